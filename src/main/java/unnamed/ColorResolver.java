package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Colour arithmetic on 0xAARRGGBB values.
 */
public final class ColorResolver
{
	private ColorResolver()
	{
	}

	/**
	 * Black or white, whichever contrasts with rgb: a character drawn on a box of that colour
	 * stays readable. The brightness weighs red 3, green 6 and blue 1.
	 */
	public static int contrastColor(int rgb)
	{
		int brightness = (((rgb >> 16) & 0xFF) * 3 + ((rgb >> 8) & 0xFF) * 6 + (rgb & 0xFF)) / 10;
		return brightness > 127 ? 0x000000 : 0xFFFFFF;
	}

	/**
	 * steps colours from start to end, both included; every channel, alpha too, is interpolated
	 * linearly.
	 */
	public static int[] createGradient(int start, int end, int steps)
	{
		int[] colors = new int[steps];
		for(int i = 0; i < steps; i++)
		{
			int color = 0;
			for(int shift = 0; shift < 32; shift += 8)
			{
				int a = (start >>> shift) & 0xFF;
				int b = (end >>> shift) & 0xFF;
				color |= (steps == 1 ? a : a + (b - a) * i / (steps - 1)) << shift;
			}
			colors[i] = color;
		}
		return colors;
	}

	/**
	 * Draws a horizontal or vertical line. An opaque colour uses drawLine; a translucent one
	 * blends a row of pixels with drawRGB.
	 */
	public static void drawLine(int argb, int x1, int y1, int x2, int y2, Graphics g)
	{
		if((argb >>> 24) == 0xFF)
		{
			g.setColor(argb);
			g.drawLine(x1, y1, x2, y2);
			return;
		}
		int w = Math.abs(x2 - x1) + 1;
		int h = Math.abs(y2 - y1) + 1;
		int[] pixels = new int[w * h];
		for(int i = 0; i < pixels.length; i++)
		{
			pixels[i] = argb;
		}
		g.drawRGB(pixels, 0, w, Math.min(x1, x2), Math.min(y1, y2), w, h, true);
	}
}
