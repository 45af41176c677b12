package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * Activity indicator of the connection, shown at the top right over the screen while a sync round
 * runs: three dots, one of them lit in turn every quarter second.
 */
public class StatusView extends ActionEvent
{
	private static final int DOT = 5;
	private int lit;

	public StatusView()
	{
		super(null, 0, Item.LAYOUT_RIGHT, null);
	}

	protected String getStyleName()
	{
		return "status";
	}

	protected void updateSize(int firstLineWidth, int availWidth, int availHeight)
	{
		this.width = DOT * 5;
		this.height = DOT;
	}

	public boolean fade()
	{
		int frame = (int)(System.currentTimeMillis() / 250 % 3);
		boolean changed = frame != this.lit;
		this.lit = frame;
		return changed | super.fade();
	}

	protected void paintItem(int x, int y, int left, int right, Graphics g)
	{
		int color = this.style != null ? this.style.color : 0;
		for(int i = 0; i < 3; i++)
		{
			g.setColor(i == this.lit ? color : ColorResolver.contrastColor(color));
			g.fillRect(x + i * DOT * 2, y, DOT, DOT);
			g.setColor(color);
			g.drawRect(x + i * DOT * 2, y, DOT - 1, DOT - 1);
		}
	}
}
