/*
 * Abstract base for paintable elements holding four margins, serialized as four ints in the order
 * bottom, left, right, top. Subclasses call super first and then handle their own fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class PositionedElement implements Persistable {
	protected int marginTop;
	protected int marginBottom;
	protected int marginLeft;
	protected int marginRight;

	public abstract void paint(final int x, final int y, final int w,
			final int h, final Graphics g);

	public PositionedElement(int left, int right, int top, int bottom) {
		this.marginLeft = left;
		this.marginRight = right;
		this.marginTop = top;
		this.marginBottom = bottom;
	}

	/**
	 * Leaves all margins at zero until readFrom fills them.
	 */
	public PositionedElement() {}
	
	public void readFrom(DataInputStream in) throws IOException {
		this.marginBottom = in.readInt();
		this.marginLeft = in.readInt();
		this.marginRight = in.readInt();
		this.marginTop = in.readInt();
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(this.marginBottom);
		out.writeInt(this.marginLeft);
		out.writeInt(this.marginRight);
		out.writeInt(this.marginTop);
	}
}
