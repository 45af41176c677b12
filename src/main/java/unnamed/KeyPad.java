package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The keys of the on-screen keyboard. It holds several key maps and shows one of them as a grid:
 * each key (KeyItem) sits in the cell at its "column,row" and types its characters to the
 * listener. A map here lists "column,row" and the key's characters in turn; the maps of letters
 * and symbols only hold the keys that do not type text, their characters come from the
 * /keyboard_*.properties resources (see VirtualKeyboard.addKeyMap).
 */
public class KeyPad {

	/** Keys that do not type themselves: delete, shift, next map, done. */
	static final char BACKSPACE = '\u2190';
	static final char SHIFT = '\u21e7';
	static final char NEXT_MAP = '\u21c4';
	static final char DONE = '\u21b5';

	private static final String[] TEXT_KEYS = { "3,0", "\u2190", "3,1", "\u21e7", "3,2", "\u21c4", "3,3", "\u21b5" };

	public static final String[] lowerKeyMap = TEXT_KEYS;
	public static final String[] upperKeyMap = TEXT_KEYS;
	public static final String[] symbolKeyMap = TEXT_KEYS;

	public static final String[] numpadKeyMap = { "0,0", "1", "1,0", "2", "2,0", "3", "0,1", "4", "1,1", "5", "2,1", "6",
			"0,2", "7", "1,2", "8", "2,2", "9", "0,3", "-", "1,3", "0", "2,3", ".", "3,0", "\u2190", "3,3", "\u21b5" };

	/** The phone number pad. */
	public static final String[] calcKeyMap = { "0,0", "1", "1,0", "2", "2,0", "3", "0,1", "4", "1,1", "5", "2,1", "6",
			"0,2", "7", "1,2", "8", "2,2", "9", "0,3", "*", "1,3", "0+", "2,3", "#", "3,0", "\u2190", "3,3", "\u21b5" };

	public KeyPadListener handler;

	/**
	 * The key released last.
	 */
	public KeyItem focusedKey;

	/**
	 * Whether the key being released is the last one again within a second: its next character
	 * then replaces the one it typed before.
	 */
	boolean repeat;

	/**
	 * Shift: keys are shown and typed in upper case.
	 */
	boolean caps;

	private final Vector[] maps = new Vector[5];
	private final boolean[] enabled = new boolean[5];
	private int index;

	/**
	 * Size of the grid as last laid out (0: lay out again), and of its cells.
	 */
	int width;
	int height;
	private int cellWidth;
	private int cellHeight;
	private int labelHeight;

	private KeyItem pressedKey;
	private long lastRelease;

	public void setListener(KeyPadListener listener) {
		handler = listener;
	}

	public boolean isCaps() {
		return caps;
	}

	void setMap(int index, Vector keys, boolean enabled) {
		maps[index] = keys;
		this.enabled[index] = enabled;
	}

	/**
	 * Shows the map of that index.
	 */
	public void switchTo(int index) {
		this.index = index;
		focusedKey = pressedKey = null;
		if (width > 0) {
			layout(width);
		}
	}

	/**
	 * Shows the next enabled map.
	 */
	void nextMap() {
		for (int i = 1; i < maps.length; i++) {
			int j = (index + i) % maps.length;
			if (enabled[j] && maps[j] != null) {
				switchTo(j);
				return;
			}
		}
	}

	private Vector keys() {
		Vector keys = maps[index];
		return keys == null ? new Vector() : keys;
	}

	/**
	 * Lays the shown map out over that width; returns the height.
	 */
	int layout(int width) {
		Vector keys = keys();
		int columns = 1;
		int rows = 0;
		labelHeight = 0;
		for (int i = 0; i < keys.size(); i++) {
			KeyItem key = (KeyItem) keys.elementAt(i);
			columns = Math.max(columns, key.cell[0] + 1);
			rows = Math.max(rows, key.cell[1] + 1);
		}
		cellWidth = width / columns;
		for (int i = 0; i < keys.size(); i++) {
			KeyItem key = (KeyItem) keys.elementAt(i);
			key.updateSize(cellWidth, cellWidth, 0);
			labelHeight = Math.max(labelHeight, key.height);
		}
		cellHeight = labelHeight + 12;
		// Each key covers its whole cell, so a tap anywhere in the cell hits it.
		for (int i = 0; i < keys.size(); i++) {
			KeyItem key = (KeyItem) keys.elementAt(i);
			key.x = key.cell[0] * cellWidth;
			key.y = key.cell[1] * cellHeight;
			key.width = cellWidth;
			key.height = cellHeight;
		}
		this.width = width;
		return height = rows * cellHeight;
	}

	void paint(int x, int y, Graphics g) {
		Vector keys = keys();
		for (int i = 0; i < keys.size(); i++) {
			KeyItem key = (KeyItem) keys.elementAt(i);
			int kx = x + key.x;
			int ky = y + key.y;
			g.setColor(key == pressedKey ? 0xBBD4F0 : 0xEEEEEE);
			g.fillRoundRect(kx + 2, ky + 2, cellWidth - 4, cellHeight - 4, 8, 8);
			g.setColor(0x888888);
			g.drawRoundRect(kx + 2, ky + 2, cellWidth - 5, cellHeight - 5, 8, 8);
			key.paintItem(kx, ky + (cellHeight - labelHeight) / 2, kx, kx + cellWidth, g);
		}
	}

	private KeyItem keyAt(int x, int y) {
		Vector keys = keys();
		for (int i = 0; i < keys.size(); i++) {
			KeyItem key = (KeyItem) keys.elementAt(i);
			if (x >= key.x && y >= key.y && x < key.x + cellWidth && y < key.y + cellHeight) {
				return key;
			}
		}
		return null;
	}

	boolean press(int x, int y) {
		pressedKey = keyAt(x, y);
		return pressedKey != null;
	}

	/**
	 * A release on the key that was pressed types it.
	 */
	boolean release(int x, int y) {
		KeyItem key = keyAt(x, y);
		KeyItem pressed = pressedKey;
		pressedKey = null;
		if (key == null || key != pressed) {
			return pressed != null;
		}
		long now = System.currentTimeMillis();
		repeat = focusedKey == key && now - lastRelease < 1000;
		lastRelease = now;
		key.handlePointerRelease(x - key.x, y - key.y);
		return true;
	}
}
