/*
 * Holds a pixel array and its width, deriving height from the array length. It also offers a
 * static routine that draws a thick line on a Graphics as a chain of rounded squares. The squares
 * step one pixel along the longer axis, and the other axis is tracked in 13-bit fixed point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelBuffer {
	public int pixels[];
	public int width;
	public int height;

	/** Ogólny konstruktor. */
	public PixelBuffer(int pixels[], int width) {
		this(pixels, width, true);
	}

	/** Tworzenie na bazie obrazka. */
	public PixelBuffer(Image image, boolean rgb888) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		this.setPixels(pixels, width, true);
	}

	private PixelBuffer(int pixels[], int width, boolean rgb888) {
		this.setPixels(pixels, width, true);
	}

	private void setPixels(int[] pixels, int width, boolean rgb888) {
		this.pixels = pixels;
		this.width = width;
		// Height is truncated: 25 pixels at width 10 give height 2. A zero width throws
		// ArithmeticException.
		this.height = pixels.length / width;
	}

	public static void drawThickLine(Graphics g, int x, int y, int xx, int yy, int lineWidth) {
		// Draw dot
		g.fillRoundRect(x - lineWidth / 2, y - lineWidth / 2, lineWidth, lineWidth, lineWidth / 2,
				lineWidth / 2);
		if (! (x == xx && y == yy)) {
			// Draw line
			int xrun;
			if (Math.abs(xx - x) > Math.abs(yy - y)) {
				if (xx > x) {
					xrun = 1;
				} else {
					xrun = -1;
				}
				// Nachylenie w stałym przecinku (13 bitów)
				int run = ((yy - y) << 13) / Math.abs(xx - x);

				int curY = y;
				int lastY = y;
				// Starting half a unit (4096) in rounds the fixed-point y to the nearest row.
				// Example: from (0,0) to (4,1), run is 2048, and fixedY goes 4096, 6144, 8192, so
				// curY becomes 1 at curX=2.
				int fixedY = (y << 13) + 4096;
				int curX = x;
				while (true) {
					// When the row changes, one extra square is drawn at the new column on the old
					// row, so diagonal steps leave no gap.
					if (curY != lastY) {
						g.drawRoundRect(curX - lineWidth / 2, lastY - lineWidth / 2, lineWidth,
								lineWidth, lineWidth / 2, lineWidth / 2);
						lastY = curY;
					}
					g.drawRoundRect(curX - lineWidth / 2, curY - lineWidth / 2, lineWidth,
							lineWidth, lineWidth / 2, lineWidth / 2);
					if (curX == xx) {
						break;
					}
					fixedY += run;
					curY = fixedY / 8192;
					curX += xrun;
				}
			} else {
				if (yy > y) {
					xrun = 1;
				} else {
					xrun = -1;
				}
				int run = ((xx - x) << 13) / Math.abs(yy - y);
				int curY = y;
				int curX = x;
				int lastX = x;
				int fixedX = (x << 13) + 4096;

				while (true) {
					if (curX != lastX) {
						g.drawRoundRect(lastX - lineWidth / 2, curY - lineWidth / 2, lineWidth,
								lineWidth, lineWidth / 2, lineWidth / 2);
						lastX = curX;
					}
					g.drawRoundRect(curX - lineWidth / 2, curY - lineWidth / 2, lineWidth,
							lineWidth, lineWidth / 2, lineWidth / 2);
					if (curY == yy) {
						break;
					}
					curY += xrun;
					fixedX += run;
					curX = fixedX / 8192;
				}
			}
		}
	}

	/** Konstruktor bezparametrowy. */
	public PixelBuffer() {
	}
}
