package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Translucent fill: one row of ARGB pixels is blended row by row with drawRGB, for example to dim
 * the screen below a menu.
 */
public final class PixelFill extends Widget
{
	private final int argb;
	private int[] row = new int[0];

	public PixelFill(int argb)
	{
		this.argb = argb;
	}

	public final void paint(int x, int y, int w, int h, Graphics g)
	{
		if(w <= 0)
		{
			return;
		}
		if(this.row.length < w)
		{
			this.row = new int[w];
			for(int i = 0; i < w; i++)
			{
				this.row[i] = this.argb;
			}
		}
		for(int j = 0; j < h; j++)
		{
			g.drawRGB(this.row, 0, w, x, y + j, w, 1, true);
		}
	}
}
