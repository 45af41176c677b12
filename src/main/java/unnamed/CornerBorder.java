/*
 * Paints a shaded border along two or all four edges of a rectangle, drawing one line per step and
 * moving outward with a color taken from the gradient array. side selects the edges and the
 * margins inset the rectangle. readFrom and writeTo add steps, side and an optional color array
 * after the parent's margins, so both must keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CornerBorder extends PositionedElement {
	private int side;
	private int colors[];
	private int steps;

	public CornerBorder(int left, int right, int top, int bottom) {
		super(4, 4, 4, 4);
		this.side = 1;
		// Four colors fading from opaque black to mostly transparent black, one per step; steps
		// must not exceed this array's length.
		this.colors = ColorResolver.createGradient(0xFF000000, 0x10000000, 4);
		this.steps = 4;
		this.marginLeft = 0;
		this.marginBottom = 0;
	}

	public final void paint(final int x, final int y, final int w, final int h, final Graphics gc) {
		// The top-left corner moves one pixel up and left and is inset by the left and top
		// margins; the bottom-right is inset by the right and bottom margins. Example: x=10,
		// w=100, left margin 0 and right margin 4 give X=9 and X2=106.
		final int X = x - 1 + this.marginLeft;
		final int Y = y - 1 + this.marginTop;
		final int X2 = x + w - this.marginRight;
		final int Y2 = y + h - this.marginBottom;
		for (int l = 0; l < this.steps; l++) {
			int color = this.colors[l];
			switch (this.side) {
				// Dół i prawa
				case 0:
					ColorResolver.drawLine(color, X2 + l, Y + l, X2 + l, Y2 + l, gc);
					ColorResolver.drawLine(color, X + l, Y2 + l, X2 + l, Y2 + l, gc);
					break;
				// Góra i prawa
				case 1:
					ColorResolver.drawLine(color, X2 + l, Y - l, X2 + l, Y2 - l, gc);
					ColorResolver.drawLine(color, X + l, Y - l, X2 + l, Y - l, gc);
					break;
				// Dół i lewa
				case 2:
					ColorResolver.drawLine(color, X - l, Y + l, X - l, Y2 + l, gc);
					ColorResolver.drawLine(color, X - l, Y2 + l, X2 - l, Y2 + l, gc);
					break;
				// Góra i lewa
				case 3:
					ColorResolver.drawLine(color, X - l, Y - l, X - l, Y2 - l, gc);
					ColorResolver.drawLine(color, X - l, Y - l, X2 - l, Y - l, gc);
					break;
				// Wszystkie cztery boki
				case 4:
					// Lewa
					ColorResolver.drawLine(color, X - l, Y + 1 + l, X - l, Y2 - l, gc);
					// Prawa
					ColorResolver.drawLine(color, X2 + l, Y + 1 + l, X2 + l, Y2 - l, gc);
					// Dół
					ColorResolver.drawLine(color, X + 1 + l, Y2 + l, X2 - l, Y2 + l, gc);
					// Góra
					ColorResolver.drawLine(color, X + 1 + l, Y - l, X2 - l, Y - l, gc);

					break;
			}
		}
	}

	/** Konstruktor bezparametrowy. */
	public CornerBorder() {
	}

	public final void readFrom(final DataInputStream in) throws IOException {
		super.readFrom(in);
		this.steps = in.readInt();
		this.side = in.readInt();
		// Colors are read only when the flag is true; otherwise the current array is kept.
		if (in.readBoolean()) {
			int l = in.readInt();
			this.colors = new int[l];
			for (int i = 0; i < l; i++) {
				this.colors[i] = in.readInt();
			}
		}
	}

	public final void writeTo(final DataOutputStream out) throws IOException {
		super.writeTo(out);
		out.writeInt(this.steps);
		out.writeInt(this.side);
		if (this.colors == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			int l = this.colors.length;
			out.writeInt(l);
			for (int i = 0; i < l; i++) {
				out.writeInt(this.colors[i]);
			}
		}
	}
}
