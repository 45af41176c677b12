package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A value from 0 to max shown as a bar under the label, the value at the right of the label line.
 * An interactive slider moves by a tenth of max with the left and right keys and follows the
 * pointer along the bar; each change is reported to the value listener.
 */
public class Slider extends ActionEvent
{
	private static final int BAR = 8;
	private final int max;
	private int value;
	private int barWidth;
	private int textHeight;

	public Slider(String label, boolean interactive, int max, int initial, Attributes style)
	{
		super(label, interactive ? 1 : 0, 0, style);
		this.max = max;
		this.value = Math.max(0, Math.min(max, initial));
	}

	public int getValue()
	{
		return this.value;
	}

	public void setValue(int value)
	{
		value = Math.max(0, Math.min(this.max, value));
		if(value != this.value)
		{
			this.value = value;
			repaint();
			notifyChanged();
		}
	}

	private Font font()
	{
		Font f = this.style != null ? this.style.getFont() : null;
		return f != null ? f : Font.getDefaultFont();
	}

	protected void updateSize(int firstLineWidth, int availWidth, int availHeight)
	{
		this.textHeight = font().getHeight() + 2;
		this.width = this.barWidth = Math.max(availWidth, BAR);
		this.height = this.textHeight + BAR;
	}

	protected void paintItem(int x, int y, int left, int right, Graphics g)
	{
		int color = this.style != null ? this.style.color : 0;
		g.setColor(color);
		g.setFont(font());
		if(this.label != null)
		{
			g.drawString(this.label, x, y, Graphics.TOP | Graphics.LEFT);
		}
		g.drawString(String.valueOf(this.value), x + this.barWidth, y, Graphics.TOP | Graphics.RIGHT);
		y += this.textHeight;
		g.drawRect(x, y, this.barWidth - 1, BAR - 1);
		g.fillRect(x + 2, y + 2, (this.barWidth - 4) * this.value / Math.max(1, this.max), BAR - 4);
	}

	protected boolean handleKey(int keyCode, int action)
	{
		if(this.itemMode != 0 && (action == Canvas.LEFT || action == Canvas.RIGHT))
		{
			setValue(this.value + (action == Canvas.RIGHT ? 1 : -1) * Math.max(1, this.max / 10));
			return true;
		}
		return super.handleKey(keyCode, action);
	}

	protected boolean keyRepeated(int keyCode, int action)
	{
		return (action == Canvas.LEFT || action == Canvas.RIGHT) && handleKey(keyCode, action) || super.keyRepeated(keyCode, action);
	}

	protected boolean onPress(int x, int y)
	{
		this.pressed = true;
		follow(x);
		return true;
	}

	protected boolean handlePointerDrag(int x, int y)
	{
		if(this.pressed)
		{
			follow(x);
			return true;
		}
		return super.handlePointerDrag(x, y);
	}

	/** Sets the value under the pointer's x, local to the item. */
	private void follow(int x)
	{
		setValue((x - this.leftInset) * this.max / Math.max(1, this.barWidth));
	}
}
