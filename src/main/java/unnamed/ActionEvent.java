package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every UI item: a box of margin, border and padding around content that subclasses
 * measure (updateSize) and paint (paintItem). x and y are relative to the parent's content area,
 * or to the screen for screen-level items. The pointer methods take coordinates relative to the
 * item's top-left corner. The style is applied on the first measure unless applied before, so
 * subclass field initialisers never overwrite styled values.
 */
public abstract class ActionEvent {
	/** Style key of the style an item takes while it has the focus. */
	static final int FOCUS_STYLE = 1;

	public int x;
	public int y;
	/** Content size while updateSize runs, total size after measure. */
	public int width;
	public int height;
	public int itemWidth;
	public int itemHeight;
	public int outerWidth;
	/** Total height; tabs are bottom-aligned on it. */
	public int baseline;
	/** x offset of the item inside a tab bar. */
	public int position;
	/** Where the item was painted last. */
	public int posX;
	public int posY;
	/**
	 * The area a container keeps in view: minY is its top inside the content, maxY its height. A
	 * zero maxY means the whole item. minX and maxX are the horizontal counterparts.
	 */
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	/** Margin, border and padding on each side, from the last measure. */
	public int leftInset;
	public int rightInset;
	public int topInset;
	protected int marginLeft;
	protected int marginRight;
	protected int marginTop;
	protected int marginBottom;
	protected int paddingTop;
	protected int paddingBottom;

	/** The screen this item, or the root of its parent chain, is shown on. */
	public Screen owner;
	public ActionEvent parent;
	public ActionEvent firstChild;
	/** On the focus path of its container. */
	public boolean attached;
	/** Never focused as an item, like a screen's own scroller. */
	public boolean detached;
	public boolean focused;
	public boolean pressed;
	/** Between show() and hide(). */
	public boolean visible;
	/** Interaction mode; 0 means the item never takes focus or triggers. */
	public int itemMode;
	/** MIDP Item.LAYOUT_* bits. */
	public int layout;
	/** The style in use; attributes is the item's own style, which focus styles do not replace. */
	public Attributes style;
	public Attributes attributes;
	public boolean rightAligned;
	public boolean centerAligned;
	/** The style fixes a minimum size. */
	public boolean sizeFixed;
	public boolean singleLine;
	/** The container keeps its scroll position when focus moves inside it. */
	public boolean fixed;
	/** Nonzero while the item animates. */
	public int repaintFlags;
	/** Default command, fired by activate(). */
	public Command command;
	public ItemCallback callback;
	/** The item reported to the callback in place of this one. */
	public ActionEvent actionEvent;
	public boolean readOnlyState;

	protected boolean layoutValid;
	protected int layoutSize;
	/** Painted pixels, drawn with currentAlpha while it is below 255. */
	protected int[] pixelCache;
	protected int currentAlpha = 255;
	protected Container scrollView;
	protected String label;

	Vector commands;
	private ValueListener valueListener;
	private AttributeMap map;
	private int availableWidth;
	private int availableHeight;
	private int state;
	private boolean styled;

	public ActionEvent() {
	}

	public ActionEvent(Attributes style) {
		this.style = attributes = style;
	}

	public ActionEvent(String label, int mode, int layout, Attributes style) {
		this(style);
		this.label = label;
		this.itemMode = mode;
		this.layout = layout;
	}

	/**
	 * Lays the item out and returns its total height. updateSize gets the limits less the
	 * insets and sets the content size; the total sizes are stored afterwards.
	 */
	public int measure(int firstLineWidth, int availWidth, int availHeight) {
		layoutValid = false;
		if (!styled) {
			styled = true;
			Attributes itemStyle = style;
			String type;
			if (itemStyle == null && (type = getStyleName()) != null) {
				itemStyle = CommandConstants.getStyle(type);
			}
			if (itemStyle != null) {
				applyAttributes(itemStyle);
			}
		}
		availableWidth = availWidth;
		availableHeight = availHeight;
		Attributes itemStyle = style;
		// the "hidden" style (display:none, hidden inputs) takes no room and paints nothing
		if (itemStyle != null && "hidden".equals(itemStyle.name)) {
			width = height = itemWidth = itemHeight = outerWidth = baseline = 0;
			layoutValid = true;
			return 0;
		}
		int paddingLeft = 0, paddingRight = 0;
		marginLeft = marginRight = marginTop = marginBottom = paddingTop = paddingBottom = 0;
		if (itemStyle != null) {
			marginLeft = itemStyle.leadingSpace(availWidth);
			marginRight = itemStyle.trailingSpace(availWidth);
			marginTop = itemStyle.topInset(availHeight);
			marginBottom = itemStyle.bottomInset(availHeight);
			paddingLeft = itemStyle.leadingPadding(availWidth);
			paddingRight = itemStyle.trailingPadding(availWidth);
			paddingTop = itemStyle.topPadding(availHeight);
			paddingBottom = itemStyle.bottomPadding(availHeight);
		}
		PositionedElement border = itemStyle != null ? itemStyle.border : null;
		leftInset = marginLeft + paddingLeft + (border != null ? border.marginLeft : 0);
		rightInset = marginRight + paddingRight + (border != null ? border.marginRight : 0);
		topInset = marginTop + getBorderTop() + paddingTop;
		int horizontalInsets = leftInset + rightInset;
		int verticalInsets = topInset + paddingBottom + getBorderBottom() + marginBottom;
		rightAligned = (layout & 3) == 2;
		centerAligned = (layout & 3) == 3;
		width = height = itemWidth = itemHeight = 0;
		updateSize(firstLineWidth - horizontalInsets, availWidth - horizontalInsets, availHeight - verticalInsets);
		width = itemWidth = outerWidth = Math.max(width, itemWidth) + horizontalInsets;
		height = itemHeight = baseline = Math.max(height, itemHeight) + verticalInsets;
		pixelCache = null;
		layoutValid = true;
		return height;
	}

	/**
	 * Sets width and height to the content size for the given limits; the default is the size of
	 * the label.
	 */
	protected void updateSize(int firstLineWidth, int availWidth, int availHeight) {
		if (label != null) {
			Font f = getFont();
			width = f.stringWidth(label);
			height = f.getHeight();
		}
	}

	/** Content width without the insets. */
	public int preferredWidth(int firstLineWidth, int availWidth, int availHeight) {
		measure(firstLineWidth, availWidth, availHeight);
		return width - leftInset - rightInset;
	}

	/** The screen size changed: the next layout measures again. */
	public void resize(int width, int height) {
		layoutValid = false;
		pixelCache = null;
	}

	/**
	 * Paints background, border and content at x, y. left and right bound the span the item is
	 * aligned in. While currentAlpha is below 255 the item is painted once into pixelCache and
	 * drawn blended from there.
	 */
	public void paint(int x, int y, int left, int right, Graphics g) {
		posX = x;
		posY = y;
		int w = width, h = height;
		if (w <= 0 && h <= 0) {
			return;
		}
		if (currentAlpha >= 255) {
			paintBox(x, y, left, right, g);
			return;
		}
		if (currentAlpha <= 0 || w <= 0 || h <= 0) {
			return;
		}
		if (pixelCache == null) {
			Image image = Image.createImage(w, h);
			paintBox(0, 0, left - x, right - x, image.getGraphics());
			int[] pixels = new int[w * h];
			image.getRGB(pixels, 0, w, 0, 0, w, h);
			int alpha = currentAlpha << 24;
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = pixels[i] & 0xFFFFFF | alpha;
			}
			pixelCache = pixels;
		}
		g.drawRGB(pixelCache, 0, w, x, y, w, h, true);
	}

	private void paintBox(int x, int y, int left, int right, Graphics g) {
		paintFrame(x + marginLeft, y + marginTop, width - marginLeft - marginRight, height - marginTop - marginBottom, g);
		paintItem(x + leftInset, y + topInset, left + leftInset, right - rightInset, g);
	}

	/** Paints the style's background and border over the area inside the margins. */
	protected void paintFrame(int x, int y, int w, int h, Graphics g) {
		Attributes s = style;
		if (s != null && s.background != null) {
			s.background.paint(x, y, w, h, g);
		}
		if (s != null && s.border != null) {
			s.border.paint(x, y, w, h, g);
		}
	}

	/**
	 * Paints the content at its top-left corner x, y; left and right bound the alignment span.
	 * The default paints the label.
	 */
	protected void paintItem(int x, int y, int left, int right, Graphics g) {
		if (label != null) {
			g.setFont(getFont());
			g.setColor(style != null ? style.color : 0);
			g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	private Font getFont() {
		return style != null && style.font != null ? style.font : Font.getDefaultFont();
	}

	/** Name of the default style used when the item has none. */
	protected String getStyleName() {
		return null;
	}

	public int getBorderTop() {
		PositionedElement b = style != null ? style.border : null;
		return b != null ? b.marginTop : 0;
	}

	public int getBorderBottom() {
		PositionedElement b = style != null ? style.border : null;
		return b != null ? b.marginBottom : 0;
	}

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
		onHide();
	}

	/** Called when the item leaves the screen. */
	protected void onHide() {
		pressed = false;
	}

	/** One animation step: marks the item for repaint when fade() changed it. */
	public void tick(long time, ClippingRegion region) {
		boolean changed = fade();
		repaintFlags = changed ? 1 : 0;
		if (changed) {
			repaint(region, 0, 0, width, height);
		}
	}

	/** Advances a timed effect; true when the item must be painted again. */
	public boolean fade() {
		return false;
	}

	public void repaint(ClippingRegion region, int x, int y, int w, int h) {
		region.add(posX + x, posY + y, w, h);
	}

	public void repaint() {
		Screen s = getScreen();
		if (s != null && visible) {
			s.repaintRegion(posX, posY, width, height);
		}
	}

	/**
	 * Marks this item and its ancestors for layout and has the screen lay out on its next paint,
	 * also when the item waits for layout already: a change from another thread while the screen
	 * lays out must not be lost.
	 */
	protected void refreshLayout() {
		for (ActionEvent e = this; e != null; e = e.parent) {
			e.layoutValid = false;
		}
		Screen s = getScreen();
		if (s != null) {
			s.markRedraw();
			s.repaintScreen();
		}
	}

	public boolean contains(int x, int y) {
		return x >= 0 && y >= 0 && x < width && y < height;
	}

	/** Pointer press: a hit on the item (hitTestTrack) starts a press (onPress). */
	protected boolean pressPointer(int x, int y) {
		return hitTestTrack(x, y) && onPress(x, y);
	}

	protected boolean hitTestTrack(int x, int y) {
		return itemMode != 0 && contains(x, y);
	}

	protected boolean onPress(int x, int y) {
		select();
		return true;
	}

	/** Pointer release: ends a press, activating the item when released over it. */
	protected boolean handlePointerRelease(int x, int y) {
		if (!pressed) {
			return false;
		}
		if (contains(x, y)) {
			activate();
		} else {
			clearPressed();
		}
		return true;
	}

	/** Pointer drag: leaving the item cancels its press. */
	protected boolean handlePointerDrag(int x, int y) {
		if (pressed && !contains(x, y)) {
			clearPressed();
		}
		return false;
	}

	/** Key press; the select key starts a press that the release activates. */
	protected boolean handleKey(int keyCode, int action) {
		if (itemMode != 0 && isSelectKey(keyCode, action)) {
			select();
			return true;
		}
		return false;
	}

	/** Key release. */
	protected boolean handleKeyRelease(int keyCode, int action) {
		return pressed && isSelectKey(keyCode, action) && activate();
	}

	/** Key repeat: a held number key goes to handleNumberKey. */
	protected boolean keyRepeated(int keyCode, int action) {
		return handleNumberKey(keyCode, action);
	}

	protected boolean handleNumberKey(int keyCode, int action) {
		return false;
	}

	public boolean isSelectKey(int keyCode, int action) {
		return action == Canvas.FIRE;
	}

	public void select() {
		pressed = true;
		repaint();
	}

	public void clearPressed() {
		pressed = false;
		repaint();
	}

	/**
	 * Fires the default command, or else the first item command: to the callback, or without one
	 * to the screen. False when there is none.
	 */
	public boolean activate() {
		pressed = false;
		Command c = command;
		if (c == null && commands != null && commands.size() > 0) {
			c = (Command) commands.elementAt(0);
		}
		Screen s = getScreen();
		if (c == null || callback == null && s == null) {
			return false;
		}
		if (callback != null) {
			callback.onCellAction(c, actionEvent != null ? actionEvent : this);
		} else {
			s.dispatchCommand(c);
		}
		repaint();
		return true;
	}

	/** A screen command for the focused item: its own commands go to the callback. */
	public boolean handleCommand(Command c) {
		if (callback == null || commands == null || !commands.contains(c)) {
			return false;
		}
		callback.onCellAction(c, actionEvent != null ? actionEvent : this);
		return true;
	}

	/** Adds an item command, shown while the item has the focus; an item with commands takes focus. */
	public void addCommand(Command c) {
		if (commands == null) {
			commands = new Vector();
		}
		if (!commands.contains(c)) {
			commands.addElement(c);
			if (itemMode == 0) {
				itemMode = 1;
			}
			updateState();
		}
	}

	public void removeCommand(Command c) {
		if (commands != null && commands.removeElement(c)) {
			updateState();
		}
	}

	public void setAction(Command c) {
		command = c;
		addCommand(c);
	}

	public void setCallback(ItemCallback callback) {
		this.callback = callback;
	}

	public void setValueListener(ValueListener listener) {
		valueListener = listener;
	}

	/** The value changed. */
	public void notifyChanged() {
		if (valueListener != null) {
			valueListener.onValue(this);
		}
	}

	/** Adds the commands of this item and of its ancestors. */
	public void collectInto(GrowableList out) {
		for (int i = 0; commands != null && i < commands.size(); i++) {
			out.add(commands.elementAt(i));
		}
		if (parent != null) {
			parent.collectInto(out);
		}
	}

	/** Shows the commands of the focused item on its screen. */
	protected void updateState() {
		Screen s;
		if (focused && (s = getScreen()) != null) {
			GrowableList list = new GrowableList();
			collectInto(list);
			s.setCommands(list, this);
		}
	}

	/**
	 * The item gains the focus, coming from the given direction, and takes the focus style.
	 * Returns the style it had.
	 */
	protected Attributes takeFocus(Attributes focusStyle, int direction) {
		focused = attached = true;
		Attributes previous = reformat(focusStyle, direction, false);
		updateState();
		return previous;
	}

	/** Takes style s, as the item's own style when base is set; returns the previous one. */
	protected Attributes reformat(Attributes s, int direction, boolean base) {
		Attributes previous = style;
		if (s != null) {
			applyStyle(s, base);
			refreshLayout();
		}
		repaint();
		return previous;
	}

	/** The item loses the focus and gets its original style back. */
	protected void resetState(Attributes original) {
		focused = attached = pressed = false;
		if (original != null && original != style) {
			applyStyle(original, true);
			refreshLayout();
		}
		repaint();
	}

	/** Makes s the item's style and lays it out again. */
	public void applyAttributes(Attributes s) {
		if (s == null) {
			return;
		}
		applyStyle(s, true);
		refreshLayout();
	}

	/** Takes the properties of s; with base set s also becomes the item's own style. */
	public void applyStyle(Attributes s, boolean base) {
		style = s;
		styled = true;
		if (base) {
			attributes = s;
		}
		if (s.layout != 0) {
			layout = s.layout;
		}
		sizeFixed = s.get(58) != null || s.get(144) != null;
		pixelCache = null;
	}

	public Attributes getStyle() {
		return style;
	}

	public Object getAttribute(Object key) {
		return map == null ? null : map.get(key);
	}

	/** Stores a markup attribute; a null value removes it. */
	public void setAttribute(Object key, Object value) {
		if (map == null) {
			map = new AttributeMap();
		}
		map.put(key, value);
	}

	/**
	 * Consumes the event mark stored under name and runs the handler stored under "on" + name,
	 * then lays the item out again.
	 */
	public void fireEvent(String name) {
		Object handler = getAttribute("on" + name);
		setAttribute(name, null);
		if (handler instanceof ChildNode) {
			ScreenController.show((ChildNode) handler);
		}
		refreshLayout();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		refreshLayout();
	}

	/** Script access: a method name reads the attribute of that name. */
	public Value call(String name, Value argument) {
		Object v = getAttribute(name);
		return new ScriptValue(v != null ? v.toString() : null);
	}

	/** The "value" attribute, or the label. */
	public ScriptValue value() {
		Object v = getAttribute("value");
		return new ScriptValue(v != null ? v.toString() : label);
	}

	public ActionEvent getParent() {
		return parent;
	}

	/** The owner of the nearest item in the parent chain that has one. */
	public Screen getScreen() {
		for (ActionEvent e = this; e != null; e = e.parent) {
			if (e.owner != null) {
				return e.owner;
			}
		}
		return null;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isAttached() {
		return attached;
	}

	public int getAvailableWidth() {
		return availableWidth;
	}

	public int getFlags() {
		return layout;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getMinWidth() {
		LengthValue v = style != null ? (LengthValue) style.get(58) : null;
		return v != null ? v.resolve(availableWidth) : 0;
	}

	public int getMinHeight() {
		LengthValue v = style != null ? (LengthValue) style.get(144) : null;
		return v != null ? v.resolve(availableHeight) : 0;
	}

	public boolean isRightAligned() {
		return (layout & 3) == 2;
	}

	public boolean isVerticallyCentered() {
		return (layout & 0x30) == 0x30;
	}

	public boolean isBottomAligned() {
		return (layout & 0x30) == 0x20;
	}

	/** The style sets the height. */
	public boolean hasFixedHeight() {
		return style != null && style.get(144) != null;
	}

	public void stretchHeight(int h) {
		if (h > height) {
			height = itemHeight = baseline = h;
			pixelCache = null;
		}
	}

	/** Integer.MIN_VALUE once released: nothing is attached to it any more. */
	public int getState() {
		return state;
	}

	/** Clears the press and the focus. */
	public void reset() {
		pressed = false;
		if (focused) {
			resetState(attributes);
		}
	}

	/** The screen is destroyed: drops painted pixels and any press. */
	public void destroy() {
		pixelCache = null;
		pressed = false;
	}

	/** Frees the item's resources; a container also drops its children. */
	public void dispose() {
		destroy();
	}

	/** Drops the references the item holds. */
	public void release() {
		destroy();
		state = Integer.MIN_VALUE;
		map = null;
		commands = null;
		callback = null;
		valueListener = null;
		command = null;
		owner = null;
	}
}
