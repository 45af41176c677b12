/*
 * Base for drawable items that paint into a given rectangle and save and restore only their index,
 * as one int.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Widget implements Persistable {
	
	public int index;
	
	public Widget() {
	}
	
	public abstract void paint(int x, int y, int width, int height, Graphics g);
	
	public void reset() {}
	
	/**
	 * Must read what writeState writes, in the same order.
	 */
	public void readState(DataInputStream s) throws IOException {
		index = s.readInt();
	}

	public void writeState(DataOutputStream s) throws IOException {
		s.writeInt(index);
	}
}
