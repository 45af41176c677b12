package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Background that fills its area with one opaque colour.
 */
public final class SolidFill extends Widget
{
	private final ColorSource color;

	public SolidFill(ColorSource color)
	{
		this.color = color;
	}

	public final void paint(int x, int y, int w, int h, Graphics g)
	{
		g.setColor(this.color.getColor());
		g.fillRect(x, y, w, h);
	}
}
