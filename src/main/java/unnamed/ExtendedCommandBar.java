package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A command bar at the top of the screen that is also its title: the title in the middle, the
 * soft-key labels at its sides, and the menu opening below it.
 */
public class ExtendedCommandBar extends CommandBar {

	/**
	 * The title; Screen.setTitle sets its text.
	 */
	public ActionEvent titleItem;

	public ExtendedCommandBar(Screen screen, Attributes style) {
		super(screen, style);
		titleItem = new FormItem(null, "", style);
		titleItem.owner = screen;
	}

	/**
	 * Room kept at each side for the wider of the two labels.
	 */
	private int labelSpace(Font f) {
		String l = leftLabel();
		String r = rightLabel();
		return Math.max(l == null ? 0 : f.stringWidth(l), r == null ? 0 : f.stringWidth(r)) + 6;
	}

	protected void updateSize(int firstLineWidth, int availableWidth, int availableHeight) {
		super.updateSize(firstLineWidth, availableWidth, availableHeight);
		int avail = Math.max(0, width - 2 * labelSpace(font()));
		height = Math.max(height, titleItem.measure(avail, avail, availableHeight));
	}

	protected void paintItem(int x, int y, int left, int right, Graphics g) {
		super.paintItem(x, y, left, right, g);
		int tx = x + (width - titleItem.width) / 2;
		titleItem.paint(tx, y + (height - titleItem.height) / 2, tx, tx + titleItem.width, g);
	}

	protected int menuTop(int y) {
		return y + height;
	}
}
