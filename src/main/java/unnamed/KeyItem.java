package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Provides a key item with a label at its center.
 * Pressing the key again within a second cycles
 * through the characters of the label.
 */
public class KeyItem
	extends ActionEvent {
	/**
	 * textual label such as 'abcABC123' which will be painted
	 * on top of the key.
	 */
	private String label;
	private int charIndex;
	int[] cell;
	private int labelWidth;
	private Font font;
	private String upperLabel;
	private long lastPressTime =
		-1;
	public KeyPad keyPad;

	/**
	 * coord must be "x,y". Fewer than two parts throws ArrayIndexOutOfBoundsException, and a
	 * non-number throws NumberFormatException.
	 */
	public KeyItem(
		KeyPad keypad,
		String coord,
		String label,
		Attributes style) {
		super(style);
		layout = (
			Graphics.HCENTER | Graphics.VCENTER);
		this.keyPad = keypad;
		this.label = label;
		String[] parts =
			StringUtil.split(
				coord,
				',');
		int[] coords = new int[2];
		coords[0] = Integer.parseInt(parts[0]);
		coords[1] = Integer.parseInt(parts[1]);
		this.cell = coords;
	}

	protected String getStyleName() {
		return null;
	}

	/**
	 * Resolved once and cached, falling back to the default font.
	 */
	private Font getFont() {
		if (font == null) {
			if (style != null) {
				font =
					style.getFont();
			}
			if (font == null) {
				font =
					Font.getDefaultFont();
			}
		}
		return font;
	}

	protected void updateSize(
		int firstLineWidth,
		int availWidth,
		int availHeight) {
		// Width is measured on the upper case label, while painting picks the case from
		// keyPad.isCaps().
		labelWidth =
			getFont()
				.stringWidth(
					getLabel(
						true));
		this.height =
			getFont()
				.getHeight();
		this.width =
			labelWidth;
	}

	protected void paintItem(
		int x,
		int y,
		int left,
		int right,
		Graphics g) {
		if (style != null) {
			g.setColor(
				style.getColor());
		} else {
			g.setColor(0x0);
		}
		// Centers using the span right - left from x. Example: x 10, left 0, right 40, labelWidth
		// 20 gives 20.
		int labelX =
			x
				+ ((right
					- left)
					/ 2)
				- labelWidth
					/ 2;
		g.drawString(
			getLabel(
				keyPad.isCaps()),
			labelX,
			y,
			0);
	}

	private String getLabel(boolean caps) {
		String l = this.label;
		if (caps) {
			// The upper case copy is made once and reused.
			if (upperLabel == null) {
				upperLabel =
					l.toUpperCase();

			}
			return upperLabel;
		}
		return l;
	}

	/**
	 * charIndex must stay below the label length; an empty label throws here.
	 */
	protected void typeChar(boolean repeat) {
		char nextChar =
			getLabel(
				keyPad.isCaps())
				.charAt(
					charIndex);
		keyPad.handler
			.accept(nextChar);
	}

	/**
	 * For debugging purposes only
	 */
	public String toString() {
		StringBuffer buf =
			new StringBuffer()
				.append(
					"KeyItem [")
				.append(label)
				.append(
					" : ");
		buf.append(
			cell[0])
			.append(
				"/")
			.append(
				cell[1]);
		return buf
			.append(
				"]").toString();
	}

	protected boolean handlePointerRelease(
		int x,
		int y) {
		boolean handled = false;
		if (contains(x, y)) {
			super.handlePointerRelease(x, y);
			// check for key repetition:
			final boolean repeat;
			long now =
				System
					.currentTimeMillis();
			// Every release updates lastPressTime. Only a release within 1000 ms on the key that
			// is still focused counts as a repeat.
			if (lastPressTime
				!= -1) {
				long elapsed =
					now
						- lastPressTime;
				this.lastPressTime =
					now;
				// same key pressed again within one second
				if (elapsed < 1000
				&& keyPad.focusedKey == this) {
					repeat = true;
				} else {
					repeat = false;
				}
			} else {
				lastPressTime = now;
				repeat = false;
			}
			if (repeat) {
				// Wraps at the label end. With "abc", four quick releases type a, b, c, a.
				charIndex++;
				charIndex %=
					label.length();
			} else {
				charIndex = 0;
			}
			typeChar(repeat);
			keyPad.focusedKey = this;
			handled = true;
		}
		return handled;
	}
}
