/*
 * Shows a row of ImageNode tabs between optional left and right scroll arrows, and keeps the
 * selected tab visible through a pixel scroll offset. updateSize lays out the tabs and computes
 * that offset; paintItem draws the arrows and clips the tabs between them. Keys, on circular bars
 * only, and arrow or tab clicks change the selection. A pointer press only marks a pending tab,
 * and the release activates it and either hands it to a TabSelectionListener owner or selects it
 * directly. Focus switches the selected tab between selectedStyle and unselectedStyle.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tab bar widget.
 */
public final class TabBar
	extends ActionEvent {
	private Attributes unselectedStyle;
	private Attributes selectedStyle;
	Attributes tabStyle;
	private Attributes currentStyle;
	private boolean pressed;

	private Image leftArrow, rightArrow;
	private int backgroundColor = 0xffffff;

	/** selected tab index */
	private int selectedIndex;
	/**
	 * Tab picked by a pointer press and applied on release; setSelectedIndex keeps it equal to the
	 * selection.
	 */
	private int pendingIndex;
	private int arrowOffsetY;
	private int arrowOffsetX;

	/**
	 * When true, left and right wrap around at the ends and both arrows are always shown.
	 */
	boolean circular;

	public final GrowableList tabs;
	/** scroll offset */
	private int scroll;
	/** size of the scroll arrows */
	private int arrowSize = 10;
	/** margin around the scroll arrows */
	private int padding = 2;

	public TabBar(
		String[] labels,
		Image[] icons,
		Attributes attr) {
		super(
			null,
			0,
			Graphics.HCENTER | Graphics.VCENTER,
			attr);
		// A null array is replaced by one of nulls with the other's length; tabs are then built
		// for each icon slot.
		if (icons == null) {
			icons = new Image[labels.length];
		} else if (labels == null) {
			labels =
				new String[icons.length];
		}
		unselectedStyle =
			CommandConstants.SELECTED_TAB_STYLE;
		selectedStyle =
			CommandConstants.SELECTED_TAB_STYLE;
		tabStyle =
			CommandConstants.TAB_STYLE;
		tabs =
			new GrowableList(
				labels.length);
		for (int i = 0;
			i < icons.length;
			i++) {
			String label = labels[i];
			Image icon = icons[i];
			ImageNode im =
				new ImageNode(
					null,
					icon,
					0,
					label,
					tabStyle);
			im.parent = this;
			tabs.add(im);
		}
		currentStyle = unselectedStyle;
		((ImageNode)tabs.get(0)).style =
			currentStyle;
	}

	/**
	 * Sets new selected tab
	 * @param index
	 */
	public void setSelectedIndex(int index) {
		((ImageNode)tabs.get(
			selectedIndex)).applyAttributes(
			tabStyle);
		// The old tab goes back to tabStyle before the new one gets currentStyle, which is
		// selectedStyle while focused and unselectedStyle otherwise.
		selectedIndex = index;
		((ImageNode)tabs.get(
			selectedIndex)).applyAttributes(
			currentStyle);
		refreshLayout();
		pendingIndex = index;
	}

	/**
	 * Gaining the focus switches the selected tab to selectedStyle; resetState, on losing it,
	 * switches it back to unselectedStyle.
	 */
	protected Attributes takeFocus(
		Attributes prev,
		int code) {
		currentStyle = selectedStyle;
		((ImageNode)tabs.get(
			selectedIndex)).applyAttributes(
			selectedStyle);
		return super.takeFocus(prev, code);
	}

	protected void resetState(
		Attributes oldStyle) {
		currentStyle = unselectedStyle;
		((ImageNode)tabs.get(
			selectedIndex)).applyAttributes(
			unselectedStyle);
		super.resetState(oldStyle);
	}

	/**
	 * One arrow takes arrowSize + 2 * padding, 14 px by default. A middle tab on a non-circular
	 * bar shows both arrows, so tabs start at 28. With availWidth 176 they get 148 px. A first or
	 * last tab shows one arrow. The last tab may use the full width on the right.
	 */
	protected void updateSize(
		int baseline,
		int availWidth,
		int availHeight) {
		// room taken by one scroll arrow
		int arrowArea =
			arrowSize + 2 * padding;
		// The bar is never lower than one arrow area, even if every tab is shorter.
		int maxHeight = arrowArea;
		// right edge the selected tab has to fit in
		int visibleRight =
			availWidth - arrowArea;
		int workWidth;
		int offset;
		GrowableList tabs =
			this.tabs;
		if (!circular
			&& selectedIndex != 0
			&& selectedIndex != tabs.size - 1) {
			workWidth =
				availWidth - arrowArea * 2;
			offset = arrowArea * 2;
		} else {
			if (selectedIndex != 0
				&& !circular) {
				visibleRight = availWidth;
			}
			workWidth =
				availWidth - arrowArea;
			offset = arrowArea;
		}
		int selOff = 0, selWidth = 0;
		for (int i = 0;
			i < tabs.size;
			i++) {
			ImageNode tab =
				(ImageNode)tabs.get(i);
			int h =
				tab.measure(
					baseline,
					workWidth,
					availHeight);
			if (h > maxHeight) {
				maxHeight = h;
			}
			// Records where the selected tab starts and how wide it is, for the scroll step below.
			if (i == selectedIndex) {
				selOff = offset;
				selWidth = tab.itemWidth;
			}
			tab.position = offset;
			offset += tab.itemWidth;
		}
		this.height = maxHeight;
		// Width is the leading arrow offset plus the sum of all tab widths.
		this.width = offset;
		// how many pixels to scroll
		if (this.selectedIndex
			== 0) {
			this.scroll = 0;
		} else if (scroll
			+ selOff < arrowArea) {
			// Shifts the tabs right until the selected one starts at arrowArea.
			scroll =
				arrowArea
					- selOff;
		} else if (scroll
			+ selOff
			+ selWidth
			> visibleRight) {
			if (circular) {
				// Circular offsets start at one arrowArea, the same point paintItem draws the
				// first tab from, so the right edge lands exactly on visibleRight.
				scroll =
					visibleRight
						- selWidth
						- selOff;
			} else {
				// Non-circular middle offsets start at two arrow areas, but paintItem starts tabs
				// after one, hence the extra arrowArea. Example: arrowArea 14, availWidth 176,
				// five 50 px tabs, index 3, so selOff 178 and visibleRight 162. Scroll is 162 - 50
				// - 164 = -52, and painted from 14 px in, tab 3 spans 14 - 52 + 150 = 112 to 162.
				scroll =
					visibleRight
						- selWidth
						- (selOff
							- arrowArea);
			}
		}
	}

	protected void paintItem(
		int ax,
		int ay,
		int left,
		int right,
		Graphics g) {
		// Set here so the fallback triangle arrows are filled in backgroundColor.
		g.setColor(backgroundColor);
		int height = this.height;
		int arrowY = ay + (height - arrowSize) / 2;
		if (circular
			|| selectedIndex > 0) {
			int arrowX = ax + padding;
			if (leftArrow != null) {
				g.drawImage(
					leftArrow,
					arrowX
						+ arrowOffsetX,
					arrowY
						+ arrowOffsetY,
					Graphics.TOP | Graphics.LEFT);
			} else {
				g.fillTriangle(
					arrowX,
					arrowY + (arrowSize >> 1) - 1,
					arrowX + arrowSize,
					arrowY,
					arrowX + arrowSize,
					arrowY + arrowSize);
			}
			// Tabs start just right of the left arrow: padding + arrowSize + padding past the
			// bar's left edge.
			ax = arrowX + (arrowSize + padding);
		}
		if (circular
			|| selectedIndex < tabs.size - 1) {
			int arrowX =
				right - (arrowSize + padding);
			if (rightArrow != null) {
				g.drawImage(
					rightArrow,
					arrowX
						+ arrowOffsetX,
					arrowY
						+ arrowOffsetY,
					Graphics.TOP | Graphics.LEFT);
			} else {
				int halfHeight = arrowSize / 2;
				g.fillTriangle(
					arrowX,
					arrowY,
					arrowX,
					arrowY + arrowSize,
					arrowX + arrowSize,
					arrowY + halfHeight - 1);
			}
			// Tabs end padding px before the right arrow.
			right = arrowX - padding;
		}
		int y = arrowY - (height - arrowSize) / 2;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth =
			g.getClipWidth();
		int clipHeight =
			g.getClipHeight();
		// Limits tab painting to the strip between the arrows; the earlier clip is restored after
		// the loop.
		g
			.setClip(
				ax,
				y,
				right - ax,
				clipHeight);
		// Use scroll offset
		int x = ax + scroll;
		for (int i = 0; i < tabs.size; i++) {
			ImageNode tab =
				(ImageNode)tabs.get(i);
			tab.paint(
				x,
				y
					+ (height
						- tab.baseline),
				left,
				right,
				g);
			x += tab.itemWidth;
		}
		g
			.setClip(
				clipX,
				clipY,
				clipWidth,
				clipHeight);
	}

	protected String getStyleName() {
		return "tabbar";
	}

	/**
	 * A missing attribute keeps the current value. An arrow image sets arrowSize to its height,
	 * and so the arrow area. The right arrow is loaded last, so its height wins. A failed load
	 * keeps the previous image and height.
	 */
	public void applyAttributes(
		Attributes source) {
		// Parent attributes are applied first; then each key that is present overrides one field.
		super.applyAttributes(source);
		Integer i =
			source.getInteger(47);
		if (i != null) {
			this.backgroundColor =
				i.intValue();
		}
		String img =
			source.getString(155);
		if (img != null) {
			try {
				leftArrow =
					CommandConstants
						.loadImage(
							img,
							false);
				arrowSize =
					leftArrow
						.getHeight();
			} catch (IOException e) {
			}
		}
		img =
			source.getString(156);
		if (img != null) {
			try {
				rightArrow =
					CommandConstants
						.loadImage(
							img,
							false);
				arrowSize =
					rightArrow
						.getHeight();
			} catch (IOException e) {
			}
		}
		i =
			source.getInteger(157);
		if (i != null) {
			arrowOffsetY =
				i.intValue();
		}
		i =
			source.getInteger(260);
		if (i != null) {
			arrowOffsetX =
				i.intValue();
		}
		Boolean b = source.getBoolean(158);
		if (b != null) {
			circular = b.booleanValue();
		}
		Attributes attr =
			(Attributes)source
				.get(330);
		if (attr != null) {
			// Because currentStyle changes too, the next restyle uses this style even while
			// focused, until takeFocus sets it back.
			unselectedStyle = attr;
			currentStyle = attr;
		}
		attr =
			(Attributes)source
				.get(331);
		if (attr != null) {
			tabStyle = attr;
		}
	}

	protected boolean handleKey(
		int keyCode,
		int action) {
		int newIndex = selectedIndex;
		GrowableList tabs = this.tabs;
		// Non-circular bars change nothing here and leave the key to the superclass.
		if (circular) {
			// 5: right, 2: left
			if (action == Canvas.RIGHT) {
				if (++newIndex
					>= tabs.size) {
					newIndex = 0;
				}
			} else if (action
				== Canvas.LEFT
				&& --newIndex
					< 0) {
				newIndex =
					tabs.size - 1;
			}
		}
		if (newIndex
			!= selectedIndex) {
			setSelectedIndex(newIndex);
			refreshLayout();
			return true;
		}
		return super.handleKey(keyCode, action);
	}

	protected boolean pressPointer(
		int ax,
		int ay) {
		// Cleared first, so a press outside the bar or on the current tab cancels any pending
		// selection.
		pressed = false;
		if (!contains(ax, ay)) {
			return false;
		}
		// room taken by one scroll arrow
		int arrowArea = arrowSize + 2 * padding;
		int selected = selectedIndex;
		int newIndex = selectedIndex;

		if ((selectedIndex
			> 0
			|| circular)
			&& ax
				<= arrowArea) {
			// clicked on left arrow
			int i = selectedIndex - 1;
			// Only a circular bar reaches -1 here, and it wraps to the last tab.
			if (i < 0) {
				i = tabs.size - 1;
			}
			newIndex = i;
		} else if ((selectedIndex
			< tabs.size - 1
			|| circular)
			&& ax
				>= (this.itemWidth - arrowArea)) {
			// clicked on right arrow
			newIndex =
				(selectedIndex + 1)
					% tabs.size;
		} else {
			// Clicked on tab body:
			GrowableList tabs = this.tabs;
			for (int i = 0;
				i < tabs.size;
				i++) {
				ImageNode tab =
					(ImageNode)tabs.get(i);
				// Mirrors paintItem: each position is made relative to the first tab, then moved
				// past a shown left arrow and by scroll. Both ends are inclusive, so a pixel
				// shared by two tabs goes to the left one.
				int iLeft =
					tab.position
						- ((ImageNode)tabs.get(0)).position
						+ (selected > 0 || circular
							? arrowArea
							: 0)
						+ this.scroll;
				int iRight =
					iLeft + tab.itemWidth;
				if ((ax >= iLeft) && (ax <= iRight)) {
					newIndex = i;
					break;
				}
			}
		}
		// A press on the already selected tab returns false and leaves pressed false.
		if (newIndex != selected) {
			((ImageNode)tabs.get(
				newIndex)).select();
			pendingIndex = newIndex;
			pressed = true;
		}
		return pressed;
	}

	protected boolean handlePointerRelease(
		int x,
		int y) {
		if (pressed) {
			pressed = false;
			((ImageNode)tabs.get(
				pendingIndex)).activate();
			// With a listener owner the bar's own selection is not changed here; the listener
			// receives pendingIndex.
			if (owner instanceof TabSelectionListener) {
				((TabSelectionListener)owner)
					.onTabSelected(
						pendingIndex);
			} else {
				setSelectedIndex(pendingIndex);
				refreshLayout();
			}
			return true;
		}
		return false;
	}

	public void dispose() {
		super.dispose();
		GrowableList tabs = this.tabs;
		int size = tabs.size;
		for (int i = 0;
			i < size;
			i++) {
			ActionEvent item =
				(ActionEvent)tabs
					.get(i);
			// Each tab is disposed before the list is emptied.
			item.dispose();
		}
		tabs.clear();
	}
}
