package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The command bar of a screen: the soft-key labels at the bottom. The right soft key fires the
 * back command (the BACK, CANCEL or EXIT command with the lowest priority value); the left one
 * fires the only other command, or opens a menu of all the others when there are more. While
 * the menu is open the bar captures the keys: up and down move the highlight, fire or the left
 * soft key choose, the right soft key closes the menu, and 1 to 9 choose an entry directly.
 * Tapping a label or a menu entry does the same.
 */
public class CommandBar extends ActionEvent {

	private static final int PAD = 3;

	/**
	 * True while the menu is open: the content then gets no keys and no ticks.
	 */
	public boolean capturing;

	/**
	 * True while the menu is open: keys the bar does not use are not passed on either.
	 */
	public boolean consumesInput;

	protected final Screen screen;

	private final GrowableList commands = new GrowableList();

	/**
	 * The menu entry of each command, at the same index.
	 */
	private final GrowableList items = new GrowableList();

	/**
	 * Items placed in the menu although they are no command (Screen.addItem).
	 */
	private final GrowableList hosted = new GrowableList();

	/**
	 * The entries of the open menu, and their tops relative to the menu.
	 */
	private final GrowableList menu = new GrowableList();
	private int[] tops = new int[0];
	private int menuWidth;
	private int menuHeight;
	private int focus;
	/**
	 * How far the entries of a menu taller than the screen are moved from their place, so that
	 * the highlighted one shows.
	 */
	private int menuShift;

	/**
	 * The key whose press the bar took, so its release is taken too; the menu entry or the side
	 * (-1 left, 1 right) where the pointer went down.
	 */
	private int pressedKey;
	private int pressedEntry = -1;
	private int pressedSide;

	public CommandBar(Screen screen, Attributes style) {
		super(style);
		this.screen = screen;
		this.owner = screen;
	}

	/**
	 * The style for command entries, when the bar's style names one (its text style, key 2).
	 */
	public Attributes getDefaultStyle() {
		return style == null ? null : (Attributes) style.get(2);
	}

	public void addCommand(Command c, Attributes ds) {
		SubMenuItem item = new SubMenuItem(c, this, ds);
		item.owner = screen;
		commands.add(c);
		items.add(item);
		if (capturing) {
			buildMenu();
		}
	}

	public void removeCommand(Command c) {
		int i = commands.indexOf(c);
		if (i != -1) {
			commands.remove(c);
			items.remove(items.get(i));
			if (capturing) {
				buildMenu();
			}
		}
	}

	/**
	 * The commands; slots after the last one are null.
	 */
	public Object[] toArray() {
		return commands.elements;
	}

	public int size() {
		return commands.size;
	}

	public boolean containsCommand(Command c) {
		return commands.contains(c);
	}

	/**
	 * Clears the highlight; unless keepOpen, the menu also closes.
	 */
	public void resetFocus(boolean keepOpen) {
		focus = 0;
		if (!keepOpen) {
			close();
		}
	}

	/**
	 * Shows the item in the menu, highlighted: an entry of this bar, or an item the content has
	 * no place for.
	 */
	public void addItem(ActionEvent item) {
		if (item instanceof SubMenuItem && items.contains(item)) {
			open();
		} else {
			if (!hosted.contains(item)) {
				hosted.add(item);
			}
			item.owner = screen;
			open();
		}
		focus = Math.max(0, menu.indexOf(item));
	}

	/**
	 * The back command, or null.
	 */
	protected final Command backCommand() {
		Command back = null;
		for (int i = 0; i < commands.size; i++) {
			Command c = (Command) commands.get(i);
			int type = c.getCommandType();
			if ((type == Command.BACK || type == Command.CANCEL || type == Command.EXIT)
					&& (back == null || c.getPriority() < back.getPriority())) {
				back = c;
			}
		}
		return back;
	}

	/**
	 * The left soft key's command when it fires one directly; null when it opens the menu or has
	 * nothing to do.
	 */
	private Command leftCommand() {
		return commands.size - (backCommand() == null ? 0 : 1) == 1 ? (Command) menuEntries().get(0) : null;
	}

	/**
	 * The commands of the left soft key, best (lowest priority value) first.
	 */
	private GrowableList menuEntries() {
		Command back = backCommand();
		GrowableList list = new GrowableList(commands.size);
		for (int i = 0; i < commands.size; i++) {
			Command c = (Command) commands.get(i);
			if (c != back) {
				// insertion sort, stable for equal priorities
				int j = list.size;
				list.add(c);
				for (; j > 0 && ((Command) list.get(j - 1)).getPriority() > c.getPriority(); j--) {
					list.elements[j] = list.elements[j - 1];
				}
				list.elements[j] = c;
			}
		}
		return list;
	}

	protected final String leftLabel() {
		if (capturing) {
			return "Select";
		}
		Command c = leftCommand();
		return c != null ? c.getLabel() : commands.size - (backCommand() == null ? 0 : 1) > 1 ? "Options" : null;
	}

	protected final String rightLabel() {
		if (capturing) {
			return "Cancel";
		}
		Command back = backCommand();
		return back == null ? null : back.getLabel();
	}

	private void buildMenu() {
		menu.clear();
		GrowableList entries = menuEntries();
		for (int i = 0; i < entries.size; i++) {
			menu.add(items.get(commands.indexOf(entries.get(i))));
		}
		for (int i = 0; i < hosted.size; i++) {
			menu.add(hosted.get(i));
		}
		if (menu.size == 0) {
			close();
			return;
		}
		if (focus >= menu.size) {
			focus = menu.size - 1;
		}
		// Entries are as wide as the widest, at least half the bar and at most all of it.
		int w = width > 0 ? width : AppDisplay.getDisplayWidth();
		int avail = w - 2 * PAD;
		int widest = w / 2;
		tops = new int[menu.size];
		int top = PAD;
		for (int i = 0; i < menu.size; i++) {
			ActionEvent e = (ActionEvent) menu.get(i);
			tops[i] = top;
			top += e.measure(avail, avail, AppDisplay.getDisplayHeight());
			widest = Math.max(widest, e.width + 2 * PAD);
		}
		menuWidth = Math.min(w, widest);
		menuHeight = top + PAD;
	}

	private void open() {
		capturing = consumesInput = true;
		buildMenu();
	}

	private void close() {
		capturing = consumesInput = false;
		pressedEntry = -1;
		menu.clear();
	}

	/**
	 * Fires the command of a menu entry, or activates a hosted item.
	 */
	private void choose(int index) {
		if (index < 0 || index >= menu.size) {
			return;
		}
		ActionEvent e = (ActionEvent) menu.get(index);
		close();
		if (e instanceof SubMenuItem && items.contains(e)) {
			screen.dispatchCommand(((SubMenuItem) e).command);
		} else {
			e.activate();
		}
	}

	/**
	 * What a soft key does: side -1 is the left soft key, 1 the right one.
	 */
	private boolean softKey(int side) {
		if (capturing) {
			if (side < 0) {
				choose(focus);
			} else {
				close();
			}
			return true;
		}
		Command c = side < 0 ? leftCommand() : backCommand();
		if (c != null) {
			screen.dispatchCommand(c);
			return true;
		}
		if (side < 0 && leftLabel() != null) {
			focus = 0;
			open();
			return true;
		}
		return false;
	}

	public boolean dispatchKeyPress(int keyCode, int action) {
		boolean handled;
		if (capturing && !AppDisplay.isLeftSoftKey(keyCode, action) && !AppDisplay.isRightSoftKey(keyCode, action)) {
			if (action == Canvas.UP || action == Canvas.DOWN) {
				focus = (focus + (action == Canvas.UP ? menu.size - 1 : 1)) % menu.size;
			} else if (action == Canvas.FIRE) {
				choose(focus);
			} else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
				choose(keyCode - Canvas.KEY_NUM1);
			}
			handled = true;
		} else {
			handled = AppDisplay.isLeftSoftKey(keyCode, action) ? softKey(-1)
					: AppDisplay.isRightSoftKey(keyCode, action) && softKey(1);
		}
		if (handled) {
			pressedKey = keyCode;
		}
		return handled;
	}

	public boolean dispatchKeyRelease(int keyCode, int action) {
		if (keyCode == pressedKey) {
			pressedKey = 0;
			return true;
		}
		return capturing;
	}

	public boolean dispatchKeyRepeat(int keyCode, int action) {
		if (capturing && (action == Canvas.UP || action == Canvas.DOWN)) {
			return dispatchKeyPress(keyCode, action);
		}
		return capturing;
	}

	protected int measureBar(Font f) {
		return commands.size == 0 ? 0 : f.getHeight() + 2 * PAD;
	}

	protected void updateSize(int firstLineWidth, int availableWidth, int availableHeight) {
		width = availableWidth;
		height = measureBar(font());
	}

	protected final Font font() {
		Font f = style == null ? null : style.getFont();
		return f == null ? Font.getDefaultFont() : f;
	}

	/**
	 * Top of the menu box: above the bar.
	 */
	protected int menuTop(int y) {
		return y - menuHeight;
	}

	/**
	 * Which soft-key label a point (relative to the bar) is on: -1 left, 1 right, 0 none.
	 */
	private int sideAt(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return 0;
		}
		int side = x < width / 2 ? -1 : 1;
		return (side < 0 ? leftLabel() : rightLabel()) != null ? side : 0;
	}

	/**
	 * The menu entry under a point relative to the bar, or -1.
	 */
	private int entryAt(int x, int y) {
		int my = y - (menuTop(0) + menuShift);
		if (!capturing || x < 0 || x >= menuWidth || y >= 0 && y < height) {
			return -1;
		}
		for (int i = menu.size - 1; i >= 0; i--) {
			if (my >= tops[i] && my < tops[i] + ((ActionEvent) menu.get(i)).height) {
				return i;
			}
		}
		return -1;
	}

	public boolean pressPointer(int x, int y) {
		pressedSide = sideAt(x, y);
		if (capturing) {
			pressedEntry = entryAt(x, y);
			if (pressedEntry != -1) {
				focus = pressedEntry;
			}
			return true;
		}
		return pressedSide != 0;
	}

	public boolean handlePointerDrag(int x, int y) {
		if (capturing) {
			int i = entryAt(x, y);
			if (i != -1 && i == pressedEntry) {
				focus = i;
			}
			return true;
		}
		return false;
	}

	/**
	 * A release where the press was chooses that entry or presses that soft key. While the menu
	 * is open, a tap anywhere else closes it.
	 */
	public boolean handlePointerRelease(int x, int y) {
		int side = sideAt(x, y);
		boolean onSide = side != 0 && side == pressedSide;
		pressedSide = 0;
		if (capturing) {
			int i = entryAt(x, y);
			if (i != -1 && i == pressedEntry) {
				choose(i);
			} else if (onSide) {
				softKey(side);
			} else if (i == -1) {
				close();
			}
			pressedEntry = -1;
			return true;
		}
		return onSide && softKey(side);
	}

	public void hide() {
		close();
		super.hide();
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		if (height > 0) {
			if (style != null && style.backdrop != null) {
				style.backdrop.paint(x, y, width, height, g);
			} else {
				g.setColor(0x333333);
				g.fillRect(x, y, width, height);
			}
			paintItem(x, y, left, right, g);
		}
		if (capturing) {
			paintMenu(x, y, g);
		}
	}

	protected void paintItem(int x, int y, int left, int right, Graphics g) {
		Font f = font();
		g.setFont(f);
		g.setColor(style == null ? 0xFFFFFF : style.getColor());
		int ty = y + (height - f.getHeight()) / 2;
		String label = leftLabel();
		if (label != null) {
			g.drawString(label, x + PAD, ty, Graphics.TOP | Graphics.LEFT);
		}
		label = rightLabel();
		if (label != null) {
			g.drawString(label, x + width - PAD, ty, Graphics.TOP | Graphics.RIGHT);
		}
	}

	private void paintMenu(int x, int y, Graphics g) {
		int top = menuTop(y);
		int winTop = Math.max(0, top);
		int winHeight = Math.min(top + menuHeight, AppDisplay.getDisplayHeight()) - winTop;
		int scroll = winTop - top - menuShift;
		ActionEvent f = (ActionEvent) menu.get(focus);
		scroll = Math.min(scroll, tops[focus] - PAD);
		scroll = Math.max(0, Math.min(menuHeight - winHeight, Math.max(scroll, tops[focus] + f.height + PAD - winHeight)));
		menuShift = winTop - top - scroll;
		top += menuShift;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, winTop, menuWidth, winHeight);
		g.setColor(0xF4F4F4);
		g.fillRect(x, top, menuWidth, menuHeight);
		g.setColor(0x333333);
		g.drawRect(x, top, menuWidth - 1, menuHeight - 1);
		for (int i = 0; i < menu.size; i++) {
			ActionEvent e = (ActionEvent) menu.get(i);
			int ey = top + tops[i];
			if (i == focus) {
				g.setColor(0xBBD4F0);
				g.fillRect(x + 1, ey, menuWidth - 2, e.height);
			}
			e.paint(x + PAD, ey, x + PAD, x + menuWidth - PAD, g);
		}
		g.setClip(cx, cy, cw, ch);
	}
}
