package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text item with an optional icon left of the text. The text is the item's title, which a
 * layout may take over and hide, leaving only the icon.
 */
public class MenuItem extends FormItem
{
	private static final int GAP = 2;
	protected Image icon;
	private boolean titleVisible = true;
	private int iconWidth;
	private int boxHeight;
	private int textHeight;

	public MenuItem(String label, String text, Attributes style)
	{
		this(label, text, null, style);
	}

	public MenuItem(String label, String text, Image icon, Attributes style)
	{
		super(label, text, 0, style);
		this.icon = icon;
	}

	public String getTitle()
	{
		return this.text;
	}

	public void setTitleVisible(boolean visible)
	{
		this.titleVisible = visible;
		refreshLayout();
	}

	protected void updateSize(int firstLineWidth, int availWidth, int availHeight)
	{
		boolean title = this.titleVisible && this.text != null && this.text.length() > 0;
		this.iconWidth = this.icon == null ? 0 : this.icon.getWidth() + (title ? GAP : 0);
		if(title)
		{
			super.updateSize(firstLineWidth - this.iconWidth, availWidth - this.iconWidth, availHeight);
		}
		else
		{
			this.lines = null;
			this.width = this.height = this.labelHeight = 0;
		}
		this.textHeight = this.height;
		this.width += this.iconWidth;
		this.height = this.boxHeight = Math.max(this.height, this.icon == null ? 0 : this.icon.getHeight());
	}

	/** The icon and the text are centred on each other vertically. */
	protected void paintItem(int x, int y, int left, int right, Graphics g)
	{
		if(this.icon != null)
		{
			g.drawImage(this.icon, x, y + (this.boxHeight - this.icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		super.paintItem(x + this.iconWidth, y + (this.boxHeight - this.textHeight) / 2, left + this.iconWidth, right, g);
	}
}
