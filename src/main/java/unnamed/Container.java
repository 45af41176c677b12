package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An item holding other items, placed by its layout strategy: a plain Layout (top to bottom)
 * unless the style's "arrange" key names "flow", "stack" or "swing". It keeps one focused child,
 * moves the focus with the direction keys and passes keys, commands and pointer events to the
 * children. With a viewport height (setHeight) it is a scroll view: scrollOffset (at most 0)
 * shifts the content, the focused item is kept in view and pointer drags scroll.
 */
public class Container extends ActionEvent {
	/** Style key naming the layout strategy. */
	static final int LAYOUT_STYLE = 300;

	public final GrowableList children = new GrowableList();
	public int focusIndex = -1;
	public ActionEvent focusedItem;
	/** Focus moves from the last item to the first and back. */
	public boolean cyclic;
	/** The first focusable child takes the focus when the container is shown or laid out. */
	public boolean autoScroll;
	public boolean active;
	/** Directions the keys move the focus in. */
	public boolean horizontal = true;
	public boolean vertical = true;
	public int scrollOffset;
	public int scrollStart;
	public int scrollEnd;
	public int scrollLooped = -1;
	public int viewportHeight;
	/** Position of a sub-menu relative to the item that opened it. */
	public int offsetX;
	public int offsetY;
	public Object cachedState;
	public Object pendingLoader;

	private Layout arrangement;
	private int targetOffset;
	private boolean scrollEnabled = true;
	private int contentWidth;
	private int contentHeight;
	private ActionEvent pointerTarget;
	private int pressY;
	private int lastY;
	private boolean dragging;

	public Container(boolean autoScroll) {
		this(autoScroll, null);
	}

	/** Without a style the container takes the plain container style, which FlowLayout reads. */
	public Container(boolean autoScroll, Attributes style) {
		super(style != null ? style : CommandConstants.CONTAINER_STYLE);
		this.autoScroll = autoScroll;
		arrangement = new Layout();
		arrangement.owner = this;
	}

	public ActionEvent[] getItems() {
		ActionEvent[] items = new ActionEvent[children.size];
		System.arraycopy(children.elements, 0, items, 0, items.length);
		return items;
	}

	public int getChildCount() {
		return children.size;
	}

	public ActionEvent getChild(int index) {
		return (ActionEvent) children.get(index);
	}

	public int lastIndex() {
		return children.size - 1;
	}

	public int indexOfItem(ActionEvent item) {
		return children.indexOf(item);
	}

	public void addItem(ActionEvent item) {
		children.add(item);
		item.parent = this;
		firstChild = getChild(0);
		if (visible) {
			item.show();
		}
		refreshLayout();
	}

	public void removeItem(ActionEvent item) {
		int index = children.indexOf(item);
		if (index < 0) {
			return;
		}
		children.removeAt(index);
		if (item == focusedItem) {
			setFocus(-1);
		} else if (index < focusIndex) {
			focusIndex--;
		}
		item.hide();
		item.parent = null;
		firstChild = children.size > 0 ? getChild(0) : null;
		refreshLayout();
	}

	/** Replaces the children with item, styled with style unless that is null. */
	public void setItem(ActionEvent item, Attributes style) {
		dispose();
		if (style != null) {
			item.applyAttributes(style);
		}
		addItem(item);
	}

	/** Replaces the children with items. */
	public void setContent(ActionEvent[] items) {
		dispose();
		for (int i = 0; i < items.length; i++) {
			addItem(items[i]);
		}
	}

	/** The content of source changed: lays out again and focuses from direction. */
	public void update(int event, ActionEvent source, int direction) {
		refreshLayout();
		if (focusedItem == null && (autoScroll || source.attached)) {
			focusEdge(direction);
		}
	}

	/**
	 * Focuses the child at index, coming from direction. A child with itemMode 0 is only focused
	 * when force is set.
	 */
	public void focusChild(int index, ActionEvent item, int direction, boolean force) {
		// the first focus of a page or a tap (direction -1) only goes to an item in view
		if (item == null || item.itemMode == 0 && !force || direction == -1 && !scrollTo(-1, item, false)) {
			return;
		}
		if (item != focusedItem) {
			if (focusedItem != null) {
				focusedItem.resetState(focusedItem.attributes);
			}
			focusIndex = index;
			focusedItem = item;
			arrangement.bindItem(index, item, direction,
					item.attributes != null ? (Attributes) item.attributes.get(FOCUS_STYLE) : null);
		}
		if (!fixed) {
			scrollTo(direction, item, true);
		}
		repaint();
	}

	/** Focuses the child at index; -1 clears the focus. */
	public void setFocus(int index) {
		if (index >= 0) {
			focusChild(index, getChild(index), 0, true);
		} else if (focusedItem != null) {
			focusedItem.resetState(focusedItem.attributes);
			focusedItem = null;
			focusIndex = -1;
		}
	}

	/** Focuses the first focusable child, or the last one when coming up (direction 1). */
	private void focusEdge(int direction) {
		int n = children.size;
		for (int k = 0; k < n; k++) {
			int i = direction == 1 ? n - 1 - k : k;
			if (getChild(i).itemMode != 0) {
				focusChild(i, getChild(i), direction, false);
				return;
			}
		}
	}

	protected Attributes reformat(Attributes s, int direction, boolean base) {
		Attributes previous = super.reformat(s, direction, base);
		if (focusedItem == null) {
			focusEdge(direction);
		}
		return previous;
	}

	protected void resetState(Attributes original) {
		setFocus(-1);
		super.resetState(original);
	}

	/**
	 * With first the focus event constant, the container got the focus from direction second;
	 * otherwise the screen size changed to first x second.
	 */
	public void notifyEvent(int first, int second) {
		if (first == CommandConstants.FOCUS_COMMAND) {
			if (focusedItem == null) {
				focusEdge(second);
			}
		} else {
			resize(first, second);
		}
	}

	/**
	 * Keys go to the focused child, then move the focus; a container with commands of its own is
	 * pressed like an item.
	 */
	protected boolean handleKey(int keyCode, int action) {
		ActionEvent f = focusedItem;
		return f != null && f.handleKey(keyCode, action) || traverse(action)
				|| ownCommands() && super.handleKey(keyCode, action);
	}

	protected boolean handleKeyRelease(int keyCode, int action) {
		ActionEvent f = focusedItem;
		return f != null && f.handleKeyRelease(keyCode, action) || super.handleKeyRelease(keyCode, action);
	}

	private boolean ownCommands() {
		return commands != null && commands.size() > 0;
	}

	protected boolean keyRepeated(int keyCode, int action) {
		ActionEvent f = focusedItem;
		return f != null && f.keyRepeated(keyCode, action) || traverse(action);
	}

	/**
	 * Moves the focus to the next focusable child in the key's direction. A scroll view whose next
	 * item lies outside the view scrolls half a view towards it first.
	 */
	private boolean traverse(int action) {
		int step = vertical && action == Canvas.DOWN || horizontal && action == Canvas.RIGHT ? 1
				: vertical && action == Canvas.UP || horizontal && action == Canvas.LEFT ? -1 : 0;
		if (step == 0) {
			return false;
		}
		int n = children.size, next = -1;
		for (int k = 0, i = focusIndex; k < n; k++) {
			i += step;
			if (i < 0 || i >= n) {
				if (!cyclic) {
					break;
				}
				i = i < 0 ? n - 1 : 0;
			}
			if (getChild(i).itemMode != 0) {
				next = i;
				break;
			}
		}
		if (viewportHeight > 0 && (action == Canvas.UP || action == Canvas.DOWN)) {
			ActionEvent c = next >= 0 ? getChild(next) : null;
			int top = topInset - targetOffset;
			if (c == null || (step > 0 ? topInset + c.y > top + viewportHeight : topInset + c.y + c.height < top)) {
				int before = targetOffset;
				scrollTo(targetOffset - step * viewportHeight / 2, true);
				if (targetOffset != before) {
					return true;
				}
			}
		}
		if (next < 0) {
			return false;
		}
		focusChild(next, getChild(next), action, false);
		return true;
	}

	public boolean handleCommand(Command c) {
		ActionEvent f = focusedItem;
		return f != null && f.handleCommand(c) || super.handleCommand(c);
	}

	/** The child under the point is focused and pressed; a scroll view also starts a drag. */
	protected boolean pressPointer(int x, int y) {
		pressY = lastY = y;
		dragging = false;
		pointerTarget = null;
		int cx = x - leftInset, cy = y - topInset - scrollOffset;
		for (int i = children.size; --i >= 0;) {
			ActionEvent c = getChild(i);
			if (c.contains(cx - c.x, cy - c.y)) {
				// a tap focuses what it hits, as far as it shows: it never scrolls (direction -1)
				if (c.itemMode != 0) {
					focusChild(i, c, -1, false);
				}
				if (c.pressPointer(cx - c.x, cy - c.y)) {
					pointerTarget = c;
					return true;
				}
				break;
			}
		}
		return super.pressPointer(x, y) | (viewportHeight > 0 && contains(x, y));
	}

	protected boolean hitTestTrack(int x, int y) {
		return ownCommands() && contains(x, y);
	}

	protected boolean handlePointerRelease(int x, int y) {
		ActionEvent t = pointerTarget;
		pointerTarget = null;
		if (t != null) {
			return t.handlePointerRelease(x - leftInset - t.x, y - topInset - scrollOffset - t.y);
		}
		if (dragging) {
			pressed = false;
			return true;
		}
		return super.handlePointerRelease(x, y);
	}

	/** A drag goes to the pressed child; past 6 pixels a scroll view scrolls with it instead. */
	protected boolean handlePointerDrag(int x, int y) {
		ActionEvent t = pointerTarget;
		if (t != null && t.handlePointerDrag(x - leftInset - t.x, y - topInset - scrollOffset - t.y)) {
			return true;
		}
		if (viewportHeight <= 0 || !scrollEnabled || !dragging && Math.abs(y - pressY) < 6) {
			return false;
		}
		if (t != null) {
			t.clearPressed();
			pointerTarget = null;
		}
		pressed = false;
		dragging = true;
		scrollTo(targetOffset + y - lastY, false);
		lastY = y;
		return true;
	}

	/** The scroll position the view is at or moving to. */
	public int getScrollPosition() {
		return targetOffset;
	}

	/** Scrolls to offset, clamped to the content; smooth scrolling moves there in tick. */
	public void scrollTo(int offset, boolean smooth) {
		int min = Math.min(0, viewportHeight - height);
		targetOffset = offset > 0 ? 0 : offset < min ? min : offset;
		if (!smooth) {
			scrollOffset = targetOffset;
		}
	}

	public void scrollBy(int delta) {
		scrollTo(targetOffset + delta, false);
	}

	/**
	 * Scrolls the nearest scroll view among this container and its ancestors so that item's
	 * area (minY, maxY) is in view. A taller area shows its top, or its bottom when the focus came
	 * up (direction 1). The first focus of a page and a tap (direction -1) never scroll. True when
	 * the area was in view.
	 */
	public boolean scrollTo(int direction, ActionEvent item, boolean smooth) {
		int top = item.y, h = item.height;
		if (item.maxY > 0) {
			top += item.topInset + item.minY;
			h = item.maxY;
		}
		Container c = this;
		while (c.viewportHeight <= 0 && c.parent instanceof Container) {
			top += c.y + c.topInset;
			c = (Container) c.parent;
		}
		if (c.viewportHeight <= 0 || !c.scrollEnabled) {
			return true;
		}
		top += c.topInset;
		int view = -c.targetOffset, vh = c.viewportHeight;
		// a tall area, or any area for direction -1, counts as in view while any of it shows
		boolean out = h > vh || direction == -1 ? top >= view + vh || top + h <= view : top < view || top + h > view + vh;
		if (!out || direction == -1) {
			return !out;
		}
		if (h > vh) {
			c.scrollTo(direction == 1 ? vh - top - h : -top, smooth);
		} else if (top < view) {
			c.scrollTo(-top, smooth);
		} else {
			c.scrollTo(vh - top - h, smooth);
		}
		return false;
	}

	/** Sets the viewport height, which makes the container a scroll view. */
	public void setHeight(int h) {
		viewportHeight = scrollEnd = h;
		scrollTo(targetOffset, false);
	}

	public int getScrollRange() {
		return viewportHeight;
	}

	/** Laid out since its last change. */
	public boolean isLaidOut() {
		return layoutValid;
	}

	public void setEnabled(boolean scrolling) {
		scrollEnabled = scrolling;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int measureWidth(int firstLineWidth, int availWidth, int availHeight) {
		measure(firstLineWidth, availWidth, availHeight);
		return width;
	}

	/** Measures the children, then lets the layout strategy place them. */
	protected void updateSize(int firstLineWidth, int availWidth, int availHeight) {
		ActionEvent[] items = getItems();
		int mode = ownCommands() ? 1 : 0;
		for (int i = 0; i < items.length; i++) {
			items[i].measure(availWidth, availWidth, availHeight);
			if (items[i].itemMode != 0) {
				mode = 1;
			}
		}
		itemMode = mode;
		arrangement.layoutItems(this, firstLineWidth, availWidth, availHeight);
		width = contentWidth = arrangement.contentWidth;
		height = contentHeight = arrangement.contentHeight;
		if (autoScroll && visible && focusedItem == null) {
			focusEdge(-1);
		}
	}

	public void applyStyle(Attributes s, boolean base) {
		super.applyStyle(s, base);
		if (base) {
			applyLayoutStyle(s, true);
		}
	}

	/**
	 * Takes the layout part of a style: the strategy the "arrange" key names, and the strategy's
	 * properties. Without a name the strategy stays, unless keep is false, which restores the
	 * plain layout.
	 */
	public void applyLayoutStyle(Attributes s, boolean keep) {
		String kind = s.getString(LAYOUT_STYLE);
		if (kind != null || !keep) {
			arrangement = "flow".equals(kind) ? new FlowLayout() : "stack".equals(kind) ? new StackLayout()
					: "swing".equals(kind) ? new SwingLayout() : new Layout();
			arrangement.owner = this;
		}
		arrangement.applyProperties(s);
	}

	protected void paintFrame(int x, int y, int w, int h, Graphics g) {
		Attributes s = style;
		if (s != null && s.background != null) {
			arrangement.paintRegion(s.background, x, y, w, h, g);
		}
		if (s != null && s.border != null) {
			arrangement.paintPositioned(s.border, x, y, w, h, g);
		}
	}

	/**
	 * Paints the children shifted by the scroll offset; a focused item without a focus style gets
	 * an outline.
	 */
	protected void paintItem(int x, int y, int left, int right, Graphics g) {
		y += scrollOffset;
		arrangement.paintChildren(this, getItems(), x, y, left, right, g.getClipX(), g.getClipY(), g.getClipWidth(),
				g.getClipHeight(), g);
		ActionEvent f = focusedItem;
		if (f != null && f.focused && f.style == f.attributes
				&& !(f instanceof Container && ((Container) f).focusedItem != null)) {
			g.setColor(f.style != null ? f.style.color : 0);
			g.drawRect(x + f.x, y + f.y, f.width - 1, f.height - 1);
		}
	}

	/** Moves a smooth scroll on and ticks the strategy and the children. */
	public void tick(long time, ClippingRegion region) {
		super.tick(time, region);
		if (scrollOffset != targetOffset) {
			int step = (targetOffset - scrollOffset) / 2;
			scrollOffset = step == 0 ? targetOffset : scrollOffset + step;
			repaint(region, 0, 0, width, viewportHeight > 0 ? viewportHeight : height);
		}
		arrangement.animate(time, region);
		ActionEvent[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].tick(time, region);
		}
	}

	public void show() {
		super.show();
		ActionEvent[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].show();
		}
		arrangement.activate();
		if (autoScroll && focusedItem == null) {
			focusEdge(-1);
		}
		// sizes may depend on what is shown
		refreshLayout();
	}

	protected void onHide() {
		ActionEvent[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].hide();
		}
		super.onHide();
	}

	public void resize(int w, int h) {
		super.resize(w, h);
		ActionEvent[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].resize(w, h);
		}
	}

	/** Drops the focus and goes back to the top. */
	public void reset() {
		setFocus(-1);
		scrollOffset = targetOffset = 0;
		super.reset();
	}

	public void destroy() {
		ActionEvent[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].destroy();
		}
		super.destroy();
	}

	/** Removes and disposes every child and goes back to the top. */
	public void dispose() {
		ActionEvent[] items = getItems();
		setFocus(-1);
		children.clear();
		firstChild = pointerTarget = null;
		scrollOffset = targetOffset = 0;
		for (int i = 0; i < items.length; i++) {
			items[i].parent = null;
			items[i].dispose();
		}
		super.dispose();
		refreshLayout();
	}

	public void release() {
		ActionEvent[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].release();
		}
		children.clear();
		focusedItem = firstChild = pointerTarget = null;
		super.release();
	}
}
