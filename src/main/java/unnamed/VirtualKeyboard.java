package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The on-screen keyboard: shown by a screen in place of its command bar, it types what is tapped
 * on its key pad into the text field it serves (owner). Tapping a key again within a second
 * replaces the character it typed by its next one.
 */
public class VirtualKeyboard extends ActionEvent implements KeyPadListener {

	/**
	 * The one keyboard; each field that shows it binds it to itself.
	 */
	public static VirtualKeyboard instance;

	public TextField owner;

	public KeyPad keyPad;

	/**
	 * Whether the last key typed a character, which a repeat of that key then replaces.
	 */
	private boolean typed;

	/**
	 * Drops the key pad of the field it served before.
	 */
	public void setup() {
		keyPad = null;
		typed = false;
	}

	/**
	 * Gives the key pad a map: the keys of map (see KeyPad) plus, when a resource is named, the
	 * keys listed there ("column,row=characters" lines). Only enabled maps are reached by the
	 * next-map key.
	 */
	public void addKeyMap(int index, String[] map, String resource, boolean enabled) {
		Attributes style = CommandConstants.getStyle("key");
		Vector keys = new Vector();
		PropertyFile chars = resource == null ? null : KeyboardResources.get(resource);
		if (chars != null) {
			Object[] cells = chars.keys();
			for (int i = 0; i < cells.length; i++) {
				keys.addElement(new KeyItem(keyPad, (String) cells[i], (String) chars.get(cells[i]), style));
			}
		}
		for (int i = 0; i < map.length; i += 2) {
			keys.addElement(new KeyItem(keyPad, map[i], map[i + 1], style));
		}
		keyPad.setMap(index, keys, enabled);
	}

	/**
	 * Shows that key pad; it is laid out on the next paint.
	 */
	public void attachKeyPad(KeyPad pad) {
		keyPad = pad;
		pad.width = 0;
	}

	public void accept(char c) {
		TextField field = owner;
		if (c == KeyPad.BACKSPACE) {
			field.backspace();
			typed = false;
		} else if (c == KeyPad.SHIFT) {
			keyPad.caps = !keyPad.caps;
		} else if (c == KeyPad.NEXT_MAP) {
			keyPad.nextMap();
		} else if (c == KeyPad.DONE) {
			field.setKeyboardShown(false);
		} else {
			if (keyPad.repeat && typed) {
				field.backspace();
			}
			int before = length(field.getText());
			field.insertChar(c, true, true);
			typed = length(field.getText()) > before;
		}
	}

	private static int length(String s) {
		return s == null ? 0 : s.length();
	}

	protected void updateSize(int firstLineWidth, int availableWidth, int availableHeight) {
		width = availableWidth;
		height = keyPad == null ? 0 : keyPad.layout(availableWidth);
	}

	protected void paintItem(int x, int y, int left, int right, Graphics g) {
		if (keyPad == null) {
			return;
		}
		if (keyPad.width != width) {
			keyPad.layout(width);
		}
		g.setColor(0x444444);
		g.fillRect(x, y, width, height);
		keyPad.paint(x, y, g);
	}

	protected boolean pressPointer(int x, int y) {
		return keyPad != null && keyPad.press(x, y);
	}

	protected boolean handlePointerRelease(int x, int y) {
		return keyPad != null && keyPad.release(x, y);
	}
}
