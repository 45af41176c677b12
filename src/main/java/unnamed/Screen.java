/*
 * Lays out, paints and routes input for one full-screen view made of a title, an optional footer,
 * an optional popup text, an optional scroll container with a scroll bar, and a command bar at the
 * bottom. layout first reserves the bottom strip for the command bar, or for an overlay item that
 * takes its place. layoutContent then stacks the title, footer and popup above the content and
 * stores the view rectangle that layoutScrollArea, paint and the getters read. Key, pointer and
 * tick events go to the command bar or overlay first, then to the scroller through overridable
 * delegate methods, and end in a repaint. A private lock guards popup layout, painting, ticking
 * and key presses, and inKeyEvent holds back whole-screen repaints until the running handler
 * finishes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses must supply getDefaultTitle, and can override getChildren, onLayout, the delegate key
 * methods and the pointer methods to route input to their own items.
 */
public abstract class Screen extends BaseScreen implements Tickable {

	/**
	 * The header/title item.
	 */
	private ActionEvent text;

	/**
	 * Whether the inner area starts below the header.
	 */
	private boolean headerVisible;

	/**
	 * When set, the title is not moved to follow content that is smaller than
	 * the view.
	 */
	private boolean fitContent;

	/**
	 * Title attributes taken from the screen style by applyStyle; setTitle also applies them to a
	 * title item it creates later.
	 */
	private Attributes textStyle;

	/**
	 * Whether the title sits at the top of the content flow. Otherwise it is
	 * placed at the bottom of the available area.
	 */
	private boolean titleAtTop = true;

	/**
	 * The footer item.
	 */
	public ActionEvent footer;

	/**
	 * Height of the footer item.
	 */
	private int footerHeight;

	/**
	 * Whether the footer is placed above the content. Otherwise it is placed
	 * below it.
	 */
	private boolean footerAtTop = true;

	/**
	 * The header height.
	 */
	private int headerHeight;

	/**
	 * Backdrop widget, which fills the inner area.
	 */
	private Widget backdrop;

	/**
	 * The inner area, inside padding and border.
	 */
	private int innerX;
	/**
	 * innerX, innerY, innerWidth and innerHeight are rebuilt from scratch by layoutScrollArea and
	 * give the rectangle that paint fills with the backdrop and frames with the border.
	 */
	private int innerY;
	private int innerWidth;
	private int innerHeight;

	/**
	 * Border element; layoutContent and layoutScrollArea both shrink their areas by its four
	 * margins.
	 */
	protected PositionedElement border;

	/**
	 * Provides the padding for the entire Screen area.
	 */
	protected Attributes style;
	/**
	 * When set, paintScroller resolves it against the scroller width to size the box drawn behind
	 * the scroller; heightFactor does the same for the height.
	 */
	private LengthValue widthFactor;
	private LengthValue heightFactor;
	/**
	 * Bit set for shifting that enlarged box: bit 1 centres it horizontally, bit 4 lines up right
	 * edges, bit 2 centres it vertically and bit 0x10 lines up bottom edges, so the default 3
	 * centres on both axes.
	 */
	private int anchor = 3;

	/**
	 * leftDecor, rightDecor and underlay are painted over the same box in paintScroller, underlay
	 * first; applyStyle replaces each only when the style supplies one.
	 */
	private Widget leftDecor;
	private PositionedElement rightDecor;
	private PositionedElement underlay;

	/**
	 * Height left for content once the bottom strip is taken off; it is also the y at which the
	 * command bar is placed, and setFullScreen(true) sets it to the full height.
	 */
	protected int availableHeight;

	/**
	 * Top of the bottom strip; layout keeps availableHeight equal to bottomLimit minus any gap
	 * that was already between them.
	 */
	protected int bottomLimit;

	protected int width;

	protected String name;

	/**
	 * Receives the commands sent through dispatchCommand; dispose clears it.
	 */
	private ScreenCommandListener commandHandler;

	/**
	 * Created only when the constructor is given vscroll; every layout, key and pointer path
	 * checks it for null first.
	 */
	public Container scroller;

	/**
	 * The content container; ContainerForm and DockPanel use it as the scroller.
	 */
	protected Container content;

	/**
	 * Whether the scrolled content should be centered horizontally.
	 */
	private boolean centerAnchored;

	/**
	 * Whether the scrolled content should be aligned to the right.
	 */
	private boolean rightAnchored;

	/**
	 * Set when both 0x30 flag bits are present, and then content shorter than the view is centred
	 * vertically; bottomAnchored instead pushes such content to the bottom of the view.
	 */
	private boolean topAnchored;

	private boolean bottomAnchored;

	/**
	 * Besides aligning content, it narrows the header column to the scroller's preferred width and
	 * shrinks the backdrop area to the content width.
	 */
	private boolean fillsWidth;

	/**
	 * Shrinks the backdrop area to the content height and takes the bottom strip off it, and lets
	 * the title follow short content in layoutContent.
	 */
	private boolean fillsHeight;

	/**
	 * Cleared when the bottom strip changes height or an overlay item is set, so the next paint
	 * runs the whole layout again.
	 */
	private boolean laidOut;

	/**
	 * Full screen height; it stays 0 until layout or sizeChanged runs, and meanwhile
	 * getAvailableHeight falls back to the display height.
	 */
	private int height;

	/**
	 * The BACK, CANCEL or EXIT command with the lowest priority value; fireBackCommand sends it.
	 */
	private Command backCommand;

	/**
	 * Height reserved at the bottom for the command bar or overlay item; it stays 0 when the
	 * extended command bar is in use.
	 */
	private int bottomSpace;

	/**
	 * Taken from a style integer equal to 1; when set, the backdrop area loses the bottom strip
	 * height minus one.
	 */
	private boolean reserveBottom;
	/**
	 * The OK command with the lowest priority value; a repeated FIRE key sends it from
	 * onKeyRepeated.
	 */
	private Command selectCommand;

	/**
	 * The bottom command bar.
	 */
	final CommandBar commandBar;

	/**
	 * Item last passed to setCommands; getFocusedItem returns it when there is no scroller.
	 */
	private ActionEvent lastFocus;

	/**
	 * Scroll indicator of this screen.
	 */
	public final ScrollBar sidebar = new ScrollBar(CommandConstants.SIDEBAR_STYLE);

	/**
	 * true to show the sidebar.
	 */
	public boolean sidebarVisible = true;

	/**
	 * Whether the title is painted; cleared in full screen mode.
	 */
	private boolean titlePainted = true;

	/**
	 * Currently shown popup box.
	 */
	private ActionEvent popup;
	/**
	 * Last measured popup height; setPopupText compares a new measurement against it to skip a
	 * relayout.
	 */
	private int popupHeight;

	/**
	 * Drawn last in paint at imageX, imageY; a missing file name in the style clears it, while a
	 * load that throws IOException keeps the previous image.
	 */
	private Image image;

	private int imageX;
	private int imageY;

	/**
	 * true if popup should be placed at the bottom.
	 */
	private boolean popupBelow;

	/**
	 * x coordinate of view area.
	 */
	protected int viewX;

	/**
	 * y coordinate of view area.
	 */
	protected int viewY;

	/**
	 * width of the view area.
	 */
	protected int viewWidth;

	/**
	 * Height of the view area.
	 */
	protected int viewHeight;

	/**
	 * Padding for the left side.
	 */
	private int padLeft;
	private int padRight;
	private int padTop;
	private int padBottom;

	/**
	 * true when styled as a menu, painted over the screen below it.
	 */
	private boolean menuEnabled;

	/**
	 * Screen painted underneath when menuEnabled; chosen in onShow and also told about size
	 * changes.
	 */
	private BaseScreen parent;

	/**
	 * Layer painted over the parent before this menu; onShow creates a PixelFill for it when the
	 * style gave none.
	 */
	protected Widget menuBackground;

	private boolean keyHandled;

	private ValueListener timer;

	/**
	 * The object used for synchronized access.
	 */
	private final Object lock;

	/**
	 * Commands added by setCommands for the current item; they are removed again before the next
	 * item's commands go in, or by removeItem.
	 */
	private GrowableList pendingCommands;
	/**
	 * Time in milliseconds of the last key, pointer or show event.
	 */
	protected long lastActivity;

	/**
	 * True while a key or pointer handler runs; during that time repaintScreen only sets
	 * repaintPending and repaintRegion does nothing.
	 */
	private boolean inKeyEvent;

	/**
	 * Whether a repaint is needed.
	 */
	private boolean repaintPending;

	/**
	 * Set by markRedraw and setPopupText; paint then runs layoutContent once and clears it.
	 */
	private boolean redrawNeeded;

	/**
	 * Gets the commands that neither the scroller nor the focused item handled in handleCommand.
	 */
	CommandHandler listener;

	/**
	 * paint returns at once while it is true; destroy sets it and onShow clears it.
	 */
	public boolean destroyed;

	/**
	 * A key whose press went to the command bar; holding it triggers its
	 * repeat handling.
	 */
	private int heldKey;

	/**
	 * Time at which the held key was pressed, or 0 once the repeat ran.
	 */
	private long releaseStart;

	/**
	 * When set, the backdrop is painted as tall as the content and moves with the scroll offset.
	 */
	private boolean titleScroll;

	/**
	 * pressedKeys and releasedKeys are bit masks with one bit per game action, bit number equal to
	 * the action value.
	 */
	private int pressedKeys;

	private int releasedKeys;

	/**
	 * Whether the content clip extends to the bottom of the screen.
	 */
	private boolean extendToBottom;

	/**
	 * Read from the style in the constructor; when true the command bar is an ExtendedCommandBar
	 * that also serves as the title, bottomSpace stays 0 and paint draws the title in place of the
	 * bar.
	 */
	private boolean useTextComponent;

	/**
	 * topOverlay is drawn over the backdrop while content is scrolled away from its top;
	 * bottomOverlay while content reaches past the bottom of the inner area.
	 */
	private Widget topOverlay;

	private Widget bottomOverlay;

	/**
	 * When true, the overlays are shifted by five percent of the part of the inner area that the
	 * hidden content does not cover.
	 */
	private boolean overlayEnabled = true;

	protected boolean active = true;

	public ComponentBinder pointer;

	/**
	 * When set, it takes the command bar's place in layout, painting and pointer routing.
	 */
	private ActionEvent overlayItem;

	/**
	 * Delegates to the other constructor, which is given false for vscroll, so no scroll container
	 * is created.
	 */
	public Screen(String name, boolean vscroll, Attributes screenAttr) {
		this(name, screenAttr, false);
	}

	/**
	 * commandBar is created before setTitle because setTitle casts it when the extended bar is in
	 * use; lock is assigned last, and sizeChanged returns early while it is still null.
	 */
	public Screen(String name, Attributes style, boolean vscroll) {
		sidebar.owner = this;
		if (vscroll) {
			this.scroller = new Container(true);
			this.scroller.owner = this;
			this.scroller.detached = true;
		}
		this.style = style;
		if (style != null) {
			// A missing value counts as false.
			Boolean b = this.style.getBoolean(386);
			useTextComponent = b != null ? b.booleanValue() : false;
		}
		commandHandler = new ScreenCommandListener(this);
		if (useTextComponent) {
			commandBar = new ExtendedCommandBar(this, CommandConstants.COMMAND_BAR_STYLE);
			// the extended command bar doubles as the title item
			text = commandBar;
			// During construction width and the paddings are still 0, so this measurement is
			// skipped and layout measures the header later.
			int headerWidth = width - (padLeft + padRight);
			if (headerWidth > 1) {
				headerHeight = text.measure(headerWidth, headerWidth, availableHeight);
			}
			text.owner = this;
			if (laidOut || super.shown) {
				layoutContent(0, 0, width, availableHeight);
				repaintScreen();
			}
		} else {
			commandBar = new CommandBar(this, CommandConstants.COMMAND_BAR_STYLE);
		}
		setTitle(name);
		lock = new Object();
	}

	/**
	 * Performs layout.
	 */
	private void layout(int width, int height) {
		// A zero size returns without setting laidOut, so the next paint or show tries again.
		if (height == 0 || width == 0) {
			return;
		}
		// All four height values start at the full height and the bottom strip is subtracted
		// below.
		this.height = height;
		this.availableHeight = height;
		this.bottomLimit = height;
		this.width = width;

		if (style != null) {
			applyStyle(style);
		}
		// With no style the title comes from the subclass default; otherwise the name comes from
		// the style.
		if (style == null) {
			name = getDefaultTitle();
			setTitle(CommandConstants.defaultTitle(this));
		} else {
			name = style.name;
		}
		if (text != null) {
			text.resize(width, height);
		}
		commandBar.resize(width, height);

		if (footer != null) {
			footer.resize(width, height);
		}
		if (scroller != null) {
			scroller.resize(width, height);
		}

		// Horizontal paddings resolve against the width and vertical ones against the available
		// height.
		if (style != null) {
			padLeft = style.leadingPadding(this.width);
			padRight = style.trailingPadding(this.width);
			padTop = style.topPadding(availableHeight);
			padBottom = style.bottomPadding(availableHeight);
		}
		int gawidth = this.width;
		if (useTextComponent) {
			bottomSpace = 0;
		} else {
			bottomSpace = commandBar.measure(gawidth, gawidth, this.height);
		}
		// decSpace is the gap between bottomLimit and availableHeight, kept so that both move
		// together when the bottom strip is set.
		int decSpace = bottomLimit - availableHeight;
		// An overlay item is measured in place of the command bar and placed at the top of the
		// remaining space; for example a 320 px screen with a 48 px overlay gets bottomLimit 272.
		if (overlayItem != null) {
			bottomSpace = overlayItem.measure(width, width, height);
			bottomLimit = this.height - bottomSpace;
			availableHeight = bottomLimit - decSpace;
			overlayItem.y = availableHeight;
		} else {
			bottomLimit = this.height - bottomSpace;
			availableHeight = bottomLimit - decSpace;
		}
		if (scroller != null) {
			scroller.owner = this;
		}
		int headerWidth = this.width - (padLeft + padRight);
		if (border != null) {
			headerWidth -= border.marginLeft + border.marginRight;
		}
		if (text != null) {
			headerHeight = text.measure(headerWidth, headerWidth, availableHeight);
		}
		commandBar.y = availableHeight;
		layoutContent(0, 0, this.width, availableHeight);
		// The bar is measured again after content layout. If its height changed and no overlay
		// item owns the bottom, the available area and the bar's place are recomputed and content is
		// laid out a second time.
		if (!useTextComponent) {
			int barHeight = commandBar.measure(gawidth, gawidth, this.height);
			// For example, if the bar measured 30 px first and 44 px after content layout on a 320
			// px screen, availableHeight becomes 276 and the content is laid out a second time.
			if (barHeight != bottomSpace && overlayItem == null) {
				bottomSpace = barHeight;
				availableHeight = this.height - barHeight;
				bottomLimit = availableHeight;
				commandBar.y = availableHeight;
				layoutContent(0, 0, this.width, availableHeight);
			}
		}
		laidOut = true;
	}

	/**
	 * Override this to perform additional layout.
	 */
	protected void onLayout(int x, int y, int w, int h, Container c) {
	}

	/**
	 * Rebuilds the backdrop rectangle from the paddings and border margins, then places container
	 * c inside the view rectangle. For example, width 240, paddings 4 and border margins 2 give
	 * innerX 6 and innerWidth 240-6-2-4 = 228.
	 */
	protected void layoutScrollArea(Container c) {
		int lpad = 0, rpad = 0, tpad = 0, bpad = 0;
		if (border != null) {
			lpad = border.marginLeft;
			rpad = border.marginRight;
			tpad = border.marginTop;
			bpad = border.marginBottom;
		}
		innerX = padLeft + lpad;
		innerY = padTop + tpad;
		innerWidth = width - innerX - rpad - padRight;
		innerHeight = height - innerY - bpad - padBottom;
		if (reserveBottom) {
			// Either flag removes the bottom strip minus one pixel, so a 40 px bar takes 39 px.
			innerHeight -= bottomSpace - 1;
		} else if (fillsHeight) {
			innerHeight -= bottomSpace - 1;
		}
		if (headerVisible) {
			innerY += headerHeight;
			innerHeight -= headerHeight;
		}
		int x = viewX;
		int y = viewY;
		int viewWidth = this.viewWidth;
		int viewHeight = this.viewHeight;
		// setHeight gets the view height, but c.height is read back because the container may keep
		// a different height.
		if (c != null) {
			c.x = x;
			c.y = y;
			c.setHeight(viewHeight);
			int ch = c.height;
			int cw = c.width;
			// Content shorter than the view is placed by anchor. For example, with view 200 and
			// content 150, topAnchored moves it down 25 and bottomAnchored moves it down 50; with
			// fillsHeight the backdrop follows and loses the 50 spare pixels.
			if (ch < viewHeight) {
				if (topAnchored) {
					c.y = y + ((viewHeight - ch) / 2);
					if (fillsHeight) {
						innerY += ((viewHeight - ch) / 2);
					}
				} else if (bottomAnchored) {
					c.y = y + (viewHeight - ch);
					if (fillsHeight) {
						innerY += (viewHeight - ch);
					}
				}
				if (fillsHeight) {
					innerHeight -= (viewHeight - ch);
				}
			}
			// Taller content needs the scroll bar, so horizontal placement uses the width left
			// beside it.
			if (ch > viewHeight) {
				viewWidth -= getSidebarWidth();
			}
			if (cw >= viewWidth) {
				c.x = x;
			} else {
				// hpad keeps the style's leading and trailing space around content in the
				// backdrop. For example, view 228, content 180 and hpad 8, centred, give c.x =
				// x+24, innerX +20 and innerWidth -40.
				int hpad = 0;
				if (fillsWidth) {
					if (style != null) {
						hpad = style.leadingSpace(viewWidth) + style.trailingSpace(viewWidth);
					}
				}
				if (centerAnchored) {
					c.x = x + (viewWidth - cw) / 2;
					if (fillsWidth) {
						innerX += (viewWidth - cw - hpad) / 2;
					}
				} else if (rightAnchored) {
					c.x = x + (viewWidth - cw);
					if (fillsWidth) {
						innerX += viewWidth - cw - hpad;
					}
				}
				if (fillsWidth) {
					innerWidth -= (viewWidth - cw - hpad);
				}
			}
		}
	}

	/**
	 * Defers content layout to the next paint.
	 */
	protected final void markRedraw() {
		redrawNeeded = true;
	}

	/**
	 * During a handler it only records the request, and the handler repaints when it returns;
	 * otherwise it asks the display and BaseScreen for a repaint.
	 */
	public final void repaintScreen() {
		if (inKeyEvent) {
			repaintPending = true;
			return;
		}
		AppDisplay display = AppDisplay.display;
		if (display != null) {
			display.repaint();
		}
		BaseScreen.repaintCurrent();
	}

	/**
	 * During a handler the region request is dropped, not recorded.
	 */
	public final void repaintRegion(int x, int y, int w, int h) {
		if (inKeyEvent) {
			return;
		}
		AppDisplay display = AppDisplay.display;
		if (display != null) {
			display.repaint(x, y, w, h);
		}
	}

	/**
	 * Performs layout of the Screen content, which is the inner Column item and
	 * the text header.
	 */
	protected final void layoutContent(int x, int y, int width, int height) {
		// Lays out within the given rectangle; with a border, x and y are replaced by the border's
		// left and top margins and the size shrinks by all four margins.
		if (width <= 0 || height <= 0) {
			return;
		}
		if (border != null) {
			int lpad = border.marginLeft;
			x = lpad;
			width -= lpad + border.marginRight;
			int tpad = border.marginTop;
			y = tpad;
			height -= tpad + border.marginBottom;
		}
		int left = x + padLeft;
		int columnWidth = width - (padLeft + padRight);
		int top = y + padTop;
		int columnHeight = height - (padTop + padBottom);
		int fullWidth = columnWidth;
		// With fillsWidth the header column narrows to the scroller's preferred width plus its
		// insets, while fullWidth keeps the padded width used for alignment.
		if (scroller != null && fillsWidth) {
			columnWidth = scroller.preferredWidth(columnWidth, columnWidth, columnHeight) + scroller.leftInset
					+ scroller.rightInset;
		}
		boolean headerInFlow = true;
		if (text != null) {
			headerHeight = this.text.measure(columnWidth, columnWidth, columnHeight);
			this.text.x = left;
			this.text.y = top;
			// A title that is not at the top leaves the flow and sits at the bottom of the
			// available area.
			if (!titleAtTop) {
				headerInFlow = false;
				this.text.y = availableHeight - headerHeight;
			}
			// A title narrower than fullWidth is moved. For example, with fullWidth 232 and a 100
			// px title, right alignment adds 132 and centring adds 66.
			int tw = text.width;
			if (tw < fullWidth) {
				if (text.rightAligned && !fillsWidth || fillsWidth && rightAnchored) {
					text.x = left + (fullWidth - tw);
				} else if (text.centerAligned && !fillsWidth || fillsWidth && centerAnchored) {
					text.x = left + (fullWidth - tw) / 2;
				}
			}
		}
		if (headerInFlow && headerVisible) {
			innerY += headerHeight;
			innerHeight -= headerHeight;
		}
		// A footer at the top sits right below the title; otherwise it leaves the flow and is
		// placed below the content further down.
		boolean footerInFlow = true;
		if (footer != null) {
			footer.x = left;
			if (!footerAtTop) {
				footerInFlow = false;
			} else {
				footer.y = top + headerHeight;
			}
			footerHeight = footer.measure(columnWidth, columnWidth, columnHeight);
			int fw = footer.width;
			if (fw < fullWidth) {
				if (footer.rightAligned) {
					footer.x += fullWidth - fw;
				} else if (footer.centerAligned) {
					footer.x += (fullWidth - fw) / 2;
				}
			}
		}

		// contentDelta is the height stacked above the content: the popup when popupBelow, plus
		// the title and footer when in flow, while parts out of the flow shrink columnHeight. For
		// example, an in-flow 20 px title and 16 px footer with no popup put content at top+36.
		int contentDelta = 0;
		int contentTop;
		// Under the lock because setPopupText can clear the popup; a local copy is used.
		synchronized (lock) {
			ActionEvent popup = this.popup;
			if (popup != null) {
				popupHeight = popup.measure(columnWidth, columnWidth, columnHeight);
				popup.x = left;
				int pw = popup.width;
				if (pw < fullWidth) {
					if (popup.rightAligned) {
						popup.x += fullWidth - pw;
					} else if (popup.centerAligned) {
						popup.x += (fullWidth - pw) / 2;
					}
				}
			}
			if (popupBelow) {
				contentDelta = popupHeight;
			}
			if (headerInFlow) {
				contentDelta += headerHeight;
			} else {
				columnHeight -= headerHeight;
			}
			if (footerInFlow) {
				contentDelta += footerHeight;
			} else {
				columnHeight -= footerHeight;
			}
			contentTop = top + contentDelta;
			// popup.y ends as the title plus in-flow footer height either way; only with
			// popupBelow does the content start below the popup, otherwise the popup is drawn over
			// the top of the content.
			if (popup != null) {
				popup.y = contentDelta;
				if (popupBelow) {
					popup.y = contentDelta - popupHeight;
				}
			}
		}
		int contentHeight = columnHeight - contentDelta;
		// The view rectangle is stored before onLayout so an override can read or change it; the
		// values are read back afterwards.
		this.viewX = left;
		this.viewY = contentTop;
		this.viewWidth = fullWidth;
		this.viewHeight = contentHeight;
		this.onLayout(left, contentTop, fullWidth, contentHeight, scroller);
		int visibleHeight = this.viewHeight;
		int visibleWidth = this.viewWidth;
		// Measures the scroller twice at most: if it was already taller than the view it is
		// measured beside the bar and measured again at full width should it then fit; otherwise
		// it is measured at full width and again beside the bar should it overflow. A fading bar
		// takes no width.
		if (sidebarVisible) {
			if (scroller != null) {
				sidebar.trackLength = visibleHeight;
				int sbw = sidebar.preferredWidth(columnWidth, columnWidth, visibleHeight);
				if (sidebar.fadeEnabled) {
					sbw = 0;
				}
				if (this.scroller.height > visibleHeight) {
					int vw = visibleWidth - sbw;
					int measured = scroller.measure(vw, vw, visibleHeight);
					if (measured <= visibleHeight && sbw != 0) {
						scroller.measure(visibleWidth, visibleWidth, visibleHeight);
					}
				} else {
					int measured = scroller.measure(visibleWidth, visibleWidth, visibleHeight);
					if (measured > visibleHeight && sbw != 0) {
						int vw = visibleWidth - sbw;
						scroller.measure(vw, vw, visibleHeight);
					}
				}
				// Content that fits turns the bar off.
				if (this.scroller.height <= visibleHeight) {
					sidebar.active = false;
				}
			}
		} else {
			if (this.scroller != null) {
				this.scroller.measure(visibleWidth, visibleWidth, visibleHeight);
			}
			sidebar.active = false;
		}
		sidebar.x = left + columnWidth;

		if (!footerInFlow) {
			footer.y = contentTop + visibleHeight;
		}
		// When fillsHeight moves short content, the title follows it unless fitContent is set. For
		// example, view 300 and content 200 move the title down 100 when bottom-anchored with the
		// title in flow, or 50 when the content is centred.
		if (scroller != null && scroller.height < visibleHeight && !fitContent && fillsHeight && text != null) {
			if (bottomAnchored && headerInFlow) {
				this.text.y += visibleHeight - scroller.height;
			} else if (topAnchored) {
				this.text.y += (visibleHeight - scroller.height) / 2;
			}
		}
		layoutScrollArea(this.scroller);
	}

	/**
	 * The first show lays out with the display width and the current or display height. A menu
	 * screen then picks the screen to paint beneath it, and every child, the scroller, the title
	 * and the bar are shown.
	 */
	public void onShow() {
		try {
			if (!laidOut) {
				layout(AppDisplay.getDisplayWidth(), getAvailableHeight());
			}
			if (menuEnabled) {
				if (menuBackground == null) {
					menuBackground = new PixelFill(0xAA000000);
				}
				// The last shown screen is preferred, and the display's current screen is used
				// when there is none or it is this one.
				AppDisplayable backScreen = CommandConstants.current;
				if (backScreen == null || backScreen == this) {
					backScreen = AppDisplay.display.getCurrent();
				}
				if (backScreen instanceof ColorCarrier) {
					backScreen = ((ColorCarrier) backScreen).wrapped;
				}
				if (backScreen != this && backScreen instanceof BaseScreen) {
					Screen below = backScreen instanceof Screen ? (Screen) backScreen : null;
					// when this screen is already in the chain below, paint over its own parent
					search: if (below != null) {
						Screen walk = below;
						do {
							if (walk == null || !(walk.parent instanceof Screen)) {
								break search;
							}
						} while ((walk = (Screen) walk.parent) != this);
						backScreen = walk.parent;
						below = backScreen instanceof Screen ? (Screen) backScreen : null;
					}
					// A screen that already has a parent takes below as its new one, unless below
					// already points back at this, in which case below's link is cleared so the
					// two do not point at each other.
					if (parent != null && below != null) {
						if (below.parent != this) {
							parent = below;
						} else {
							below.parent = null;
						}
					} else {
						parent = (BaseScreen) backScreen;
					}
				}
			}
			ActionEvent[] items = getChildren();
			for (int i = 0; i < items.length; i++) {
				items[i].owner = this;
				items[i].show();
			}
			if (scroller != null) {
				scroller.show();
			}
			if (text != null) {
				text.show();
			}
			commandBar.show();
		} catch (Exception z) {
		}
		// Runs even when layout or showing threw, since the catch above swallows the exception.
		CommandConstants.current = this;
		RootPainter.setRootListener(this);
		lastActivity = System.currentTimeMillis();
		destroyed = false;
	}

	/**
	 * Clears the held-key state so tick does not fire a repeat for a key pressed before hiding.
	 */
	public void onHide() {
		heldKey = 0;
		releaseStart = 0;

		ActionEvent[] items = getChildren();
		for (int i = 0; i < items.length; i++) {
			items[i].hide();
		}
		if (scroller != null) {
			scroller.hide();
		}
		if (text != null) {
			text.hide();
		}
		// The root listener is cleared only when this screen owns the root view.
		if (RootPainter.rootView.owner == this) {
			RootPainter.setRootListener(null);
		}
		commandBar.hide();
	}

	/**
	 * Releases the previous style when a different one comes in, then copies everything the screen
	 * reads from the style. Values the style lacks mostly keep their earlier settings, though
	 * backdrop and border are replaced even by null.
	 */
	public void applyStyle(Attributes ds) {
		if (ds != this.style && this.style != null) {
			this.style.release();
		}
		this.style = ds;
		backdrop = ds.backdrop;
		border = ds.border;
		if (scroller != null) {
			scroller.applyLayoutStyle(ds, true);
		}
		// For example, flags 0x32 contain both 0x30 bits, so topAnchored is set; 0x02 is present
		// but 0x03 is not, so rightAnchored is set.
		topAnchored = (ds.flags & 0x30) == 0x30;
		bottomAnchored = !topAnchored && (ds.flags & 0x20) == 0x20;
		centerAnchored = (ds.flags & 0x03) == 0x03;
		rightAnchored = !centerAnchored && (ds.flags & 0x02) == 0x02;
		fillsWidth = (ds.flags & 0x400) == 0x400;
		fillsHeight = (ds.flags & 0x1000) == 0x1000;
		Widget bb = (Widget) ds.get(350);
		if (bb != null) {
			leftDecor = bb;
		}
		PositionedElement cw = (PositionedElement) ds.get(351);
		if (cw != null) {
			rightDecor = cw;
		}
		PositionedElement dc = (PositionedElement) ds.get(352);
		if (dc != null) {
			underlay = dc;
		}

		// A title style is applied and the header measured again if laid out; without one, a title
		// with a fixed size is freed and measured again.
		textStyle = (Attributes) ds.get(2);
		if (textStyle != null && text != null) {
			text.applyAttributes(textStyle);
			if (laidOut) {
				int headerWidth = width - (padLeft + padRight);
				headerHeight = text.measure(headerWidth, headerWidth, availableHeight);
			}
		} else if (text != null && text.sizeFixed) {
			text.sizeFixed = false;
			if (laidOut) {
				int headerWidth = width - (padLeft + padRight);
				headerHeight = text.measure(headerWidth, headerWidth, availableHeight);
			}
		}
		// The screen style wins, with the title's own attributes as fallback; 0 puts the title at
		// the top, and a missing value keeps the previous choice.
		Integer titlePosition = ds.getInteger(115);
		if (titlePosition == null && text != null && text.attributes != null) {
			titlePosition = text.attributes.getInteger(115);
		}
		if (titlePosition != null) {
			titleAtTop = titlePosition.intValue() == 0;
		}
		Boolean fitContent = ds.getBoolean(361);
		if (fitContent != null) {
			this.fitContent = fitContent.booleanValue();
		}
		// The footer position follows the same rule: the screen style first, then the footer's
		// attributes, with 0 meaning on top.
		Integer footerPosition = ds.getInteger(365);
		if (footerPosition == null && this.footer != null && this.footer.attributes != null) {
			footerPosition = this.footer.attributes.getInteger(365);
		}
		if (footerPosition != null) {
			footerAtTop = footerPosition.intValue() == 0;
		}
		Attributes sidebarStyle = (Attributes) ds.get(126);
		if (sidebarStyle != null) {
			sidebar.applyAttributes(sidebarStyle);
		}
		Integer s = ds.getInteger(118);
		if (s == null && sidebar.attributes != null) {
			s = sidebar.attributes.getInteger(118);
		}
		if (s != null) {
			s.intValue();
		}
		Boolean sidebarVisible = ds.getBoolean(258);
		if (sidebarVisible != null) {
			this.sidebarVisible = sidebarVisible.booleanValue();
		}
		// Reads this.style, which is already ds here; the offsets keep their earlier values when
		// the style has none.
		String file = style.getString(52);
		if (file == null) {
			image = null;
		} else {
			try {
				image = CommandConstants.loadImage(file, true);
				Integer ix = style.getInteger(53);
				if (ix != null) {
					imageX = ix.intValue();
				}
				Integer iy = style.getInteger(54);
				if (iy != null) {
					imageY = iy.intValue();
				}
			} catch (IOException ex) {
			}
		}
		Boolean popupBelow = ds.getBoolean(87);
		if (popupBelow != null) {
			this.popupBelow = popupBelow.booleanValue();
		}
		Attributes barStyle = (Attributes) ds.get(117);
		if (barStyle != null) {
			commandBar.applyAttributes(barStyle);
		}
		Boolean menu = ds.getBoolean(116);
		if (menu != null) {
			menuEnabled = menu.booleanValue();
			Widget b;
			if (menuEnabled && (b = (Widget) ds.get(393)) != null) {
				menuBackground = b;
			}
		}
		Boolean titleScroll = ds.getBoolean(346);
		if (titleScroll != null) {
			this.titleScroll = titleScroll.booleanValue();
		}
		// These integer settings count as true only when equal to 1.
		Integer d = ds.getInteger(153);
		if (d != null) {
			this.reserveBottom = d.intValue() == 1;
		}
		d = ds.getInteger(154);
		if (d != null) {
			headerVisible = d.intValue() == 1;
		}
		Boolean extendToBottom = ds.getBoolean(377);
		if (extendToBottom != null) {
			this.extendToBottom = extendToBottom.booleanValue();
		}
		Widget b = (Widget) ds.get(391);
		if (b != null) {
			topOverlay = b;
		}
		b = (Widget) ds.get(392);
		if (b != null) {
			bottomOverlay = b;
		}
		Boolean overlayEnabled = ds.getBoolean(396);
		if (overlayEnabled != null) {
			this.overlayEnabled = overlayEnabled.booleanValue();
		}
		// pad is true, so only the box factors and anchor are read and the paddings set in layout
		// are left alone.
		applyLayoutStyle(ds, true);
	}

	/**
	 * When pad is false and the screen is laid out, paddings come from a shared value and then
	 * separate left, top and bottom values, with left resolved against the width and top and
	 * bottom against availableHeight. The box factors and anchor are read on every call.
	 */
	public void applyLayoutStyle(Attributes ds, boolean pad) {
		if (!pad && laidOut) {
			LengthValue length = (LengthValue) ds.get(32712);
			if (length != null) {
				int padding = length.resolve(width);
				padLeft = padding;
				padRight = padding;
				padTop = padding;
				padBottom = padding;
			}
			length = (LengthValue) ds.get(-2);
			if (length != null) {
				padLeft = length.resolve(width);
			}
			length = (LengthValue) ds.get(-4);
			if (length != null) {
				padTop = length.resolve(availableHeight);
			}
			length = (LengthValue) ds.get(-5);
			if (length != null) {
				padBottom = length.resolve(availableHeight);
			}
		}
		LengthValue length = (LengthValue) ds.get(362);
		if (length != null) {
			this.widthFactor = length;
		}
		length = (LengthValue) ds.get(363);
		if (length != null) {
			this.heightFactor = length;
		}
		Integer anchor = (Integer) ds.get(364);
		if (anchor != null) {
			this.anchor = anchor.intValue();
		}
	}

	/**
	 * Does nothing until laid out. It records the scroll offset, ticks the parts (the scroller
	 * only while the bar is not capturing) and adds the scroll bar rectangle to gv when the offset
	 * moved. All exceptions are swallowed.
	 */
	public void tick(long t, ClippingRegion gv) {
		if (!this.laidOut) {
			return;
		}
		synchronized (lock) {
			try {
				int os = 0;
				if (scroller != null) {
					os = scroller.scrollOffset;
				}
				boolean capturing = isCapturing();
				commandBar.tick(t, gv);
				if (scroller != null && !capturing) {
					scroller.tick(t, gv);
				}
				if (text != null) {
					text.tick(t, gv);
				}
				if (RootPainter.rootView != null && RootPainter.isVisible()) {
					RootPainter.rootView.tick(t, gv);
				}
				sidebar.tick(t, gv);
				if (scroller != null && scroller.scrollOffset != os) {
					gv.add(sidebar.x, sidebar.y, sidebar.width, sidebar.height);
				}
				// A soft key held over 400 ms fires one repeat. For example, a press at t0
				// followed by a tick at t0+450 calls onKeyRepeated, which sets releaseStart to 0,
				// so the key's release is then swallowed; the same lock is taken again there,
				// which Java monitors allow on the holding thread.
				int h = heldKey;
				long ts = releaseStart;
				if (ts != 0 && h != 0 && t - ts > 400) {
					onKeyRepeated(h);
				}
			} catch (Exception z) {
			}
		}
	}

	/**
	 * Lays out on the first paint, or re-runs content layout when flagged. Under the lock it draws
	 * in order: the parent and dimming layer for a menu, backdrop or white fill, border, title,
	 * footer, content, scroll bar, popup, root view, command bar or overlay, and image, so later
	 * parts cover earlier ones.
	 */
	public final void paint(Graphics gv) {
		if (destroyed) {
			return;
		}
		if (!laidOut) {
			layout(AppDisplay.getDisplayWidth(), getAvailableHeight());
		} else if (redrawNeeded) {
			redrawNeeded = false;
			layoutContent(0, 0, width, availableHeight);
		}

		synchronized (lock) {
			if (menuEnabled && parent != null) {
				parent.paint(gv);
				if (menuBackground != null) {
					menuBackground.paint(0, 0, width, height, gv);
				}
			}
			Widget b = backdrop;
			if (b != null) {
				// For example, innerY 30, innerHeight 200, content 500 and offset -400 give ch 500
				// and ncy -370; the bottom at 130 falls short of 230, so ch grows to 600. The clip
				// keeps it inside the inner band and is restored afterwards.
				if (titleScroll && scroller != null) {
					int ch = Math.max(innerHeight, scroller.height);
					int ncy = innerY + scroller.scrollOffset;
					if ((ncy + ch) < innerY + innerHeight) {
						ch += (innerY + innerHeight) - (ncy + ch);
					}
					int sy = gv.getClipY();
					int sx = gv.getClipX();
					int sw = gv.getClipWidth();
					int sh = gv.getClipHeight();
					gv.clipRect(sx, innerY, sw, innerHeight);
					b.paint(innerX, ncy, innerWidth, ch, gv);
					gv.setClip(sx, sy, sw, sh);
				} else {
					b.paint(innerX, innerY, innerWidth, innerHeight, gv);
				}
				Widget ov = topOverlay;
				if (ov != null) {
					// Drawn only while scrolled. With innerHeight 200 and offset -40, ty is 40 and
					// the overlay is raised by 160*5/100 = 8 px.
					boolean up = scroller != null && scroller.scrollOffset != 0;
					if (up) {
						int off = innerY;
						if (overlayEnabled) {
							int ty = scroller != null ? -scroller.scrollOffset : 0;
							if (ty < innerHeight) {
								off -= ((innerHeight - ty) * 5) / 100;
							}
						}
						ov.paint(innerX, off, innerWidth, innerHeight, gv);
					}
				}
				ov = bottomOverlay;
				// Drawn only while content reaches past the inner bottom. With innerHeight 200,
				// content 500 and offset -280, the overflow is 20 and the overlay drops by 9 px.
				if (ov != null && scroller != null && scroller.height + scroller.scrollOffset > innerHeight) {
					int off = innerY;
					if (overlayEnabled) {
						int ty = scroller != null && scroller.height + scroller.scrollOffset > innerHeight
								? scroller.height + scroller.scrollOffset - innerHeight
								: 0;
						if (ty < innerHeight) {
							off += ((innerHeight - ty) * 5) / 100;
						}
					}
					ov.paint(innerX, off, innerWidth, innerHeight, gv);
				}
			} else if (!menuEnabled) {
				gv.setColor(0xFFFFFF);
				gv.fillRect(innerX, innerY, innerWidth, innerHeight);
			}
			PositionedElement b2;
			if ((b2 = border) != null) {
				b2.paint(innerX - b2.marginLeft, innerY - b2.marginTop, innerWidth + b2.marginLeft + b2.marginRight,
						innerHeight + b2.marginTop + b2.marginBottom, gv);
			}

			ActionEvent t = text;
			// Skipped in full screen, when the clip starts below the title, and with the extended
			// bar, which draws the title later.
			if (t != null && titlePainted && !useTextComponent && gv.getClipY() < t.y + t.height) {
				t.paint(t.x, t.y, t.x, t.x + t.width, gv);
			}
			t = footer;
			if (t != null) {
				t.paint(t.x, t.y, t.x, t.x + t.width, gv);
			}
			paintScroller(gv);

			// The bar's position is updated whenever content is taller than the view, even when it
			// is hidden; the x comes from the width updateThumb returns.
			if (scroller != null && scroller.height > viewHeight) {
				int right = width - padRight;
				sidebar.scrollView = scroller;
				int trackX = right - sidebar.updateThumb(width, viewHeight, scroller.height, scroller.scrollOffset,
						scroller.scrollStart, scroller.scrollEnd, scroller.scrollLooped, scroller.getScrollRange());
				sidebar.x = trackX;
				sidebar.y = scroller.y;
				if (sidebarVisible) {
					sidebar.paint(trackX, sidebar.y, trackX, right, gv);
				}
			}
			if (popup != null) {
				popup.paint(popup.x, popup.y, padLeft, width - padRight, gv);
			}
			RootPainter.paintRoot(gv, width);
			if (overlayItem == null) {
				if (useTextComponent) {
					ActionEvent cb = text;
					cb.paint(cb.x, cb.y, cb.x, cb.x + cb.width, gv);
				} else {
					ActionEvent cb = commandBar;
					cb.paint(cb.x, cb.y, cb.x, cb.x + cb.width, gv);
				}
			} else {
				overlayItem.paint(overlayItem.x, overlayItem.y, overlayItem.x, width, gv);
			}
			if (image != null) {
				gv.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	protected void paintScroller(Graphics gv) {
		Container l = scroller;
		// Nothing is painted without a scroll range. A scroller that is not laid out triggers a
		// relayout first.
		if (l != null && l.getScrollRange() != 0) {
			if (!l.isLaidOut()) {
				layoutContent(0, 0, width, availableHeight);
			}
			// The clip is saved here and restored after the scroller is drawn.
			int clipX = gv.getClipX();
			int clipY = gv.getClipY();
			int clipWidth = gv.getClipWidth();
			int clipHeight = gv.getClipHeight();
			int clipAreaY = viewY;
			int clipAreaX = viewX;
			int clipAreaHeight = viewHeight;
			int clipAreaWidth = viewWidth;
			// The clip may reach the screen bottom, over the bottom strip.
			if (extendToBottom) {
				clipAreaHeight = height - viewY;
			}
			int scrollerHeight = l.height;
			gv.clipRect(clipAreaX, clipAreaY, clipAreaWidth, clipAreaHeight);
			if (gv.getClipHeight() > 0) {
				int boxX = l.x;
				int boxY = l.y;
				int boxWidth = l.width;
				int boxHeight = l.height;
				// For example, a 200 px scroller whose width factor resolves to 240, with anchor
				// bit 1, gets a box starting 20 px further left.
				if (widthFactor != null) {
					int scrollerWidth = boxWidth;
					boxWidth = widthFactor.resolve(boxWidth);
					if ((anchor & 1) == 1) {
						boxX -= (boxWidth - scrollerWidth) >> 1;
					} else if ((anchor & 4) == 4) {
						boxX -= boxWidth - scrollerWidth;
					}
				}
				if (heightFactor != null) {
					boxHeight = heightFactor.resolve(boxHeight);
					if ((anchor & 2) == 2) {
						boxY -= (boxHeight - scrollerHeight) >> 1;
					} else if ((anchor & 0x10) == 0x10) {
						boxY -= boxHeight - scrollerHeight;
					}
				}
				if (underlay != null) {
					underlay.paint(boxX, boxY, boxWidth, boxHeight, gv);
				}
				if (leftDecor != null) {
					leftDecor.paint(boxX, boxY, boxWidth, boxHeight, gv);
				}
				if (rightDecor != null) {
					rightDecor.paint(boxX, boxY, boxWidth, boxHeight, gv);
				}
				l.paint(l.x, l.y, l.x, l.x + l.width, gv);
			}
			gv.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	/**
	 * Returns null when there is no title or the title is not a FormItem.
	 */
	public final String getTitle() {
		if (text == null) {
			return null;
		}
		if (!(text instanceof FormItem)) {
			return null;
		}
		return ((FormItem) text).getText();
	}

	/**
	 * Sets the text on the extended bar's title item, on the existing FormItem, or on a new
	 * FormItem; null drops the title unless the extended bar is in use. Re-measuring and relayout
	 * happen only when laid out and shown, otherwise the next layout picks the change up.
	 */
	public final void setTitle(String t) {
		if (t != null) {
			if (useTextComponent) {
				ExtendedCommandBar ecb = (ExtendedCommandBar) commandBar;
				if (ecb.titleItem instanceof FormItem) {
					((FormItem) ecb.titleItem).setText(t, null);
				}
			} else if (this.text != null && this.text instanceof FormItem) {
				((FormItem) this.text).setText(t);
			} else {
				this.text = new FormItem(null, t, CommandConstants.TEXT_STYLE);
				this.text.owner = this;
				if (textStyle != null) {
					this.text.applyAttributes(textStyle);
				}
			}
		} else if (!useTextComponent) {
			this.text = null;
			this.headerHeight = 0;
		}

		if (laidOut && super.shown) {
			if (this.text != null) {
				int width = this.width - padLeft - padRight;
				if (border != null) {
					width -= border.marginLeft + border.marginRight;
				}
				this.headerHeight = this.text.measure(width, width, availableHeight);
			}
			layoutContent(0, 0, this.width, availableHeight);
			this.repaintScreen();
		}
	}

	/**
	 * Null clears the popup under the lock and a missing popup is created. An existing one gets
	 * new text, and while laid out, an unchanged height only moves it sideways and returns without
	 * a relayout. The other paths end by flagging a relayout for the next paint.
	 */
	public final void setPopupText(String text) {
		if (text == null) {
			synchronized (lock) {
				this.popup = null;
			}
		} else if (this.popup == null || !(this.popup instanceof FormItem)) {
			this.popup = new FormItem(null, text, CommandConstants.DESCRIPTION_STYLE);
			this.popup.owner = this;
		} else {
			FormItem ti = (FormItem) this.popup;
			ti.setText(text);
			if (laidOut) {
				int x = padLeft + (border != null ? border.marginLeft : 0);
				int width = this.width - x - padRight - (border != null ? border.marginRight : 0);
				int popupHeight = ti.measure(width, width, viewHeight);
				if (popupHeight == this.popupHeight) {
					// same height, only the horizontal position needs updating
					ti.x = x;
					if (ti.width < width) {
						if (ti.rightAligned) {
							ti.x = x + (width - ti.width);
						} else if (ti.centerAligned) {
							ti.x = x + ((width - ti.width) / 2);
						}
					}
					return;
				}
			}
		}
		ActionEvent item = this.popup;
		this.popup = item;
		// layoutContent measures only a popup that exists, so the old height is zeroed here to
		// stop it being reserved.
		if (item == null) {
			this.popupHeight = 0;
		}
		this.redrawNeeded = this.laidOut;
	}

	/**
	 * A new press cancels any pending hold repeat. The scroller gets the key first unless the bar
	 * is capturing, then the command bar; the flags are reset in the finally block even when a
	 * handler throws.
	 */
	public final void onKeyPressed(int keyCode) {
		lastActivity = System.currentTimeMillis();
		synchronized (lock) {
			heldKey = 0;
			this.inKeyEvent = true;
			try {
				boolean handled = false;
				int action = -1;
				try {
					action = AppDisplay.display.getGameAction(keyCode);
				} catch (Exception ex) {
				}
				// An action lookup that throws leaves -1, and Java masks the shift count, so 1 <<
				// -1 sets bit 31; DOWN (6) sets mask 0x40.
				if (action != 0) {
					int mask = 1 << action;
					pressedKeys |= mask;
					releasedKeys &= ~mask;
				}
				boolean capturing = commandBar.capturing;
				// A soft key that reports FIRE is treated as captured, and its action is cleared.
				if (action == Canvas.FIRE && isSoftKey(keyCode, action)) {
					capturing = true;
					action = 0;
				}
				if (!capturing) {
					handled = delegateKeyEvent(keyCode, action);
				}
				if (!handled) {
					if (commandBar.dispatchKeyPress(keyCode, action)) {
						if (isLeftSoftKey(keyCode, action) || isRightSoftKey(keyCode, action)) {
							// Only soft keys consumed by the command bar start the hold
							// timer that tick checks.
							this.heldKey = keyCode;
							releaseStart = System.currentTimeMillis();
						}
						repaintCurrent();
						return;
					} else if (commandBar.consumesInput) {
						return;
					}
				}
				// A repaintScreen call made while handling also leads to a repaint here; UP and
				// DOWN reset the scroll bar fade.
				if (handled || repaintPending) {
					repaintPending = false;
					if (action == Canvas.UP || action == Canvas.DOWN) {
						sidebar.resetAlpha();
					}
					repaintCurrent();
				}
			} finally {
				this.inKeyEvent = false;
				keyHandled = false;
			}
		}
	}

	/**
	 * The release of a held soft key whose timed repeat already fired is swallowed. Otherwise the
	 * command bar tries first, a capturing bar ends it, and then the scroller gets the release.
	 */
	public final void onKeyReleased(int keyCode) {
		if (keyCode == heldKey && releaseStart == 0) {
			return;
		}
		try {
			this.inKeyEvent = true;
			lastActivity = System.currentTimeMillis();
			boolean handled = false;
			int action = 0;
			try {
				action = AppDisplay.display.getGameAction(keyCode);
			} catch (Exception ex) {
			}
			if (commandBar.dispatchKeyRelease(keyCode, action)) {
				repaintCurrent();
				return;
			}
			if (commandBar.capturing) {
				return;
			}
			handled = delegateKeyRelease(keyCode, action);
			if (handled || repaintPending) {
				repaintPending = false;
				repaintCurrent();
			}
		} finally {
			this.inKeyEvent = false;
		}
	}

	/**
	 * A key that matches heldKey is handled once for the timed repeat from tick, which clears
	 * releaseStart, and its next repeat clears heldKey and returns. Other repeats go to the bar
	 * alone while it is capturing, otherwise to the scroller and then the bar.
	 */
	public final void onKeyRepeated(int keyCode) {
		try {
			synchronized (lock) {
				if (keyCode == heldKey) {
					if (releaseStart != 0) {
						releaseStart = 0;
					} else {
						heldKey = 0;
						return;
					}
				}
				this.inKeyEvent = true;
				lastActivity = System.currentTimeMillis();
				boolean handled = false;
				int action = 0;
				try {
					action = AppDisplay.display.getGameAction(keyCode);
				} catch (Exception ex) {
				}
				if (action != 0) {
					releasedKeys |= 1 << action;
				}
				if (isCapturing()) {
					if (commandBar.dispatchKeyRepeat(keyCode, action)) {
						repaintCurrent();
					}
					return;
				}
				handled = delegateKeyRepeat(keyCode, action);
				if (!handled && !isCapturing()) {
					handled = commandBar.dispatchKeyRepeat(keyCode, action);
				}
				// A repeated FIRE from a key other than 5 sends the OK command when nothing else
				// handled it and the scroller is detached.
				if (!handled && action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && selectCommand != null && !isCapturing()
						&& scroller != null && scroller.detached) {
					dispatchCommand(selectCommand);
					handled = true;
				}
				if (handled || repaintPending) {
					repaintPending = false;
					repaintCurrent();
				}
			}
		} finally {
			inKeyEvent = false;
		}
	}

	/**
	 * layout uses it when the screen has no style.
	 */
	protected abstract String getDefaultTitle();

	/**
	 * Items returned here are given this screen as owner and are shown and hidden with it.
	 */
	protected ActionEvent[] getChildren() {
		return new ActionEvent[0];
	}

	/**
	 * Sends a key press to the scroller; it returns false when there is none.
	 */
	protected boolean delegateKeyEvent(int keyCode, int action) {
		if (scroller == null) {
			return false;
		}
		return scroller.handleKey(keyCode, action);
	}

	protected boolean delegateKeyRelease(int keyCode, int action) {
		if (scroller == null) {
			return false;
		}
		return scroller.handleKeyRelease(keyCode, action);
	}

	protected boolean delegateKeyRepeat(int keyCode, int action) {
		if (scroller == null) {
			return false;
		}
		return scroller.keyRepeated(keyCode, action);
	}

	public void setListener(CommandHandler listener) {
		this.listener = listener;
	}

	/**
	 * Uses the command bar's default style when it has one, otherwise the shared default.
	 */
	public void addCommand(Command c) {
		Attributes ds;
		if ((ds = commandBar.getDefaultStyle()) != null) {
			registerCommand(c, ds);
			return;
		}
		registerCommand(c, CommandConstants.DEFAULT_COMMAND_STYLE);
	}

	/**
	 * A lower priority value wins, so a new EXIT with priority 1 replaces a BACK with priority 2.
	 * Commands of other types only go to the bar, and the bottom strip is re-measured if laid out.
	 */
	private void registerCommand(Command c, Attributes ds) {
		int type = c.getCommandType();
		if (type == Command.OK && (selectCommand == null || selectCommand.getPriority() > c.getPriority())) {
			selectCommand = c;
		} else if ((type == Command.BACK || type == Command.CANCEL || type == Command.EXIT)
				&& (backCommand == null || backCommand.getPriority() > c.getPriority())) {
			backCommand = c;
		}
		commandBar.addCommand(c, ds);
		if (laidOut) {
			updateBottom();
		}
		if (super.shown) {
			this.repaintScreen();
		}
	}

	/**
	 * The array may end in nulls; callers stop at the first one.
	 */
	public final Object[] getCommands() {
		return commandBar.toArray();
	}

	/**
	 * Removing the back command rescans the remaining commands for the best replacement; a removed
	 * OK command is not replaced.
	 */
	public void removeCommand(Command c) {
		if (c == backCommand) {
			backCommand = null;
			Object[] array = getCommands();
			for (int i = 0; i < array.length; i++) {
				Command d;
				if ((d = (Command) array[i]) == null) {
					break;
				}
				int type = d.getCommandType();
				if (d != c && (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT)) {
					if (backCommand == null || (d.getPriority() < backCommand.getPriority())) {
						backCommand = d;
					}
				}
			}
		}
		if (selectCommand == c) {
			selectCommand = null;
		}
		commandBar.removeCommand(c);
		if (laidOut) {
			updateBottom();
		}
		if (super.shown) {
			this.repaintScreen();
		}
	}

	/**
	 * Forces a full layout on the next paint; clearing the overlay first re-measures the command
	 * bar for the bottom strip.
	 */
	public final void setOverlayItem(ActionEvent content) {
		overlayItem = content;
		if (content == null) {
			updateBottom();
		} else {
			content.owner = this;
		}
		this.laidOut = false;
		repaintScreen();
	}

	/**
	 * When the bar height changes, the bottom values are updated and a full layout is flagged;
	 * nothing happens while the extended bar is in use.
	 */
	private void updateBottom() {
		if (this.useTextComponent) {
			return;
		}
		int oldHeight = this.commandBar.height;
		int measured = commandBar.measure(width, width, this.height);
		if (measured != oldHeight) {
			bottomSpace = measured;
			availableHeight = this.height - measured;
			commandBar.y = this.availableHeight;
			this.laidOut = false;
		}
	}

	/**
	 * Swaps the per-item commands: those added for the previous item are removed, then each new
	 * command not already on the bar is added and remembered. Commands already present are not
	 * remembered, so they stay when the item changes. A null list drops the remembered commands.
	 */
	protected void setCommands(GrowableList cmd, ActionEvent s) {
		lastFocus = s;
		if (cmd != null) {
			Object[] array = cmd.elements;
			if (pendingCommands == null) {
				pendingCommands = new GrowableList(array.length);
			} else if (pendingCommands.size > 0) {
				// drop the commands added for the previous item
				Object[] pending = pendingCommands.elements;
				for (int i = 0; i < pending.length; i++) {
					Command c;
					if ((c = (Command) pending[i]) == null) {
						break;
					}
					removeCommand(c);
				}
				if (commandBar.size() == 0) {
					bottomSpace = 0;
				}
				if (super.shown) {
					this.repaintScreen();
				}
				if (pendingCommands != null) {
					pendingCommands.clear();
				}
			}
			for (int i = 0; i < array.length; i++) {
				Command c;
				if ((c = (Command) array[i]) == null) {
					break;
				}
				if (!commandBar.containsCommand(c)) {
					addCommand(c);
					pendingCommands.add(c);
				}
			}
		} else if (pendingCommands != null) {
			removeItem(null);
		}
		if (super.shown) {
			this.repaintScreen();
		}
	}

	/**
	 * Removes every remembered command whatever item is given; lastFocus is cleared only when it
	 * equals item, which with null means a null lastFocus.
	 */
	protected final void removeItem(ActionEvent item) {
		if (this.pendingCommands == null || pendingCommands.size <= 0) {
			return;
		}
		Object[] array = pendingCommands.elements;
		for (int i = 0; i < array.length; i++) {
			Command c;
			if ((c = (Command) array[i]) == null) {
				break;
			}
			removeCommand(c);
		}
		pendingCommands.clear();
		if (commandBar.size() == 0) {
			bottomSpace = 0;
		}
		if (lastFocus == item) {
			lastFocus = null;
		}
		if (super.shown) {
			this.repaintScreen();
		}
	}

	/**
	 * Resets the bar focus, then sends the command; exceptions from the handler are swallowed.
	 */
	protected final void dispatchCommand(Command c) {
		commandBar.resetFocus(false);
		if (commandHandler != null) {
			try {
				commandHandler.commandAction(c, this);
			} catch (Exception z) {
			}
		}
	}

	/**
	 * Tries the command bar or overlay, then the footer if the point lies inside it, then the
	 * content, then the scroll bar, each with coordinates made local to it. A hit before the bar
	 * clears its pressed state so later drags skip it.
	 */
	public final void onPointerPressed(int x, int y) {
		lastActivity = System.currentTimeMillis();
		try {
			this.inKeyEvent = true;
			boolean handled = false;
			if (overlayItem == null) {
				handled = commandBar.pressPointer(x - commandBar.x, y - commandBar.y);
			} else {
				handled = overlayItem.pressPointer(x - overlayItem.x, y - overlayItem.y);
			}
			if (!handled && footer != null && footer.contains(x - footer.x, y - footer.y)) {
				handled = footer.pressPointer(x - footer.x, y - footer.y);
			}
			if (!handled) {
				handled = delegatePointerPress(x, y);
			}
			if (!handled) {
				handled = sidebar.pressPointer(x - sidebar.x, y - sidebar.y);
			} else {
				sidebar.pressed = false;
			}
			if (handled || repaintPending) {
				repaintPending = false;
				repaintCurrent();
			}
		} catch (Exception z) {
		} finally {
			this.inKeyEvent = false;
			keyHandled = false;
		}
	}

	/**
	 * The scroll bar gets the release first to finish a drag; a point inside the footer ends the
	 * chain even when the footer does not handle it.
	 */
	public final void onPointerReleased(int x, int y) {
		try {
			this.inKeyEvent = true;
			if (sidebar.handlePointerRelease(x - sidebar.x, y - sidebar.y)) {
				repaintCurrent();
			} else if (overlayItem == null && commandBar.handlePointerRelease(x - commandBar.x, y - commandBar.y)) {
				repaintCurrent();
			} else if (overlayItem != null && overlayItem.handlePointerRelease(x - overlayItem.x, y - overlayItem.y)) {
				repaintCurrent();
			} else if (footer != null && footer.contains(x - footer.x, y - footer.y)) {
				if (footer.handlePointerRelease(x - footer.x, y - footer.y)) {
					repaintCurrent();
				}
			} else if (handlePointerRelease(x, y)) {
				repaintCurrent();
			}
		} finally {
			this.inKeyEvent = false;
		}
	}

	/**
	 * Same order as a press, except that content drags are skipped while the scroll bar holds the
	 * press.
	 */
	public final void onPointerDragged(int x, int y) {
		try {
			this.inKeyEvent = true;
			lastActivity = System.currentTimeMillis();
			boolean handled = false;
			if (overlayItem == null) {
				handled = commandBar.handlePointerDrag(x - commandBar.x, y - commandBar.y);
			} else if (overlayItem != null) {
				handled = overlayItem.handlePointerDrag(x - overlayItem.x, y - overlayItem.y);
			}
			if (!handled && footer != null && footer.contains(x - footer.x, y - footer.y)) {
				handled = footer.handlePointerDrag(x - footer.x, y - footer.y);
			}
			// a drag that started on the sidebar stays there
			if (!handled && !sidebar.pressed) {
				handled = handlePointerDrag(x, y);
			}
			if (!handled) {
				handled = sidebar.handlePointerDrag(x - sidebar.x, y - sidebar.y);
			}
			if (handled || repaintPending) {
				repaintPending = false;
				repaintCurrent();
			}
		} finally {
			this.inKeyEvent = false;
		}
	}

	/**
	 * Converts the point to scroller-local coordinates.
	 */
	protected boolean delegatePointerPress(int x, int y) {
		boolean handled = false;
		if (scroller != null) {
			handled = scroller.pressPointer(x - scroller.x, y - scroller.y);
		}
		return handled;
	}

	/**
	 * For a menu, an unhandled drag outside the content fires the back command. The content box is
	 * the scroller bounds raised by the title height and cut at the view height, and its edges
	 * count as outside; without a scroller the padded screen area is used.
	 */
	protected boolean handlePointerDrag(int x, int y) {
		boolean handled = false;
		if (scroller != null) {
			handled = scroller.handlePointerDrag(x - scroller.x, y - scroller.y);
		}
		if (!handled && menuEnabled) {
			// a drag outside the menu content fires the back command
			if (scroller != null) {
				int left = scroller.x;
				int top = scroller.y;
				int right = left + this.scroller.width;
				int bottom = top + Math.min(this.viewHeight, scroller.height);
				if (this.text != null) {
					top -= this.text.height;
				}
				if (x <= left || y <= top || x >= right || y >= bottom) {
					fireBackCommand();
				}
			} else if (x <= this.padLeft || y <= this.padTop || x >= this.width - this.padRight
					|| y >= this.availableHeight - this.padBottom) {
				fireBackCommand();
			}
		}
		return handled;
	}

	/**
	 * Sends the back command, or the only command when the bar holds exactly one; it returns false
	 * in every case.
	 */
	private boolean fireBackCommand() {
		if (backCommand != null) {
			handleCommand(backCommand);
		} else {
			Object[] cmds;
			if ((cmds = getCommands()) != null) {
				int s = 0;
				for (int i = 0; i < cmds.length; i++) {
					if (cmds[i] == null) {
						break;
					}
					s++;
				}
				if (s == 1) {
					handleCommand((Command) cmds[0]);
				}
			}
		}
		return false;
	}

	protected boolean handlePointerRelease(int x, int y) {
		boolean handled = false;
		if (scroller != null) {
			handled = scroller.handlePointerRelease(x - scroller.x, y - scroller.y);
		}
		return handled;
	}

	/**
	 * The scroller, or the focused item when there is none, gets the command first; a set listener
	 * then counts as handling it.
	 */
	protected boolean handleCommand(Command c) {
		ActionEvent f;
		if ((f = scroller) == null) {
			f = getFocusedItem();
		}
		if (f != null && f.handleCommand(c)) {
			return true;
		}
		if (listener != null) {
			listener.commandAction(c, this);
			return true;
		}
		return false;
	}

	public final void setFullScreen(boolean off) {
		// Hides the title and gives the bottom space to the content; false shows and takes them back.
		this.titlePainted = !off;
		this.availableHeight = off ? this.height : this.height - bottomSpace;
		this.repaintScreen();
	}

	/**
	 * lock is assigned last in the constructor, so a call that arrives before construction ends
	 * returns here. A real size change is stored and laid out, and a menu passes it on to its
	 * parent.
	 */
	public void sizeChanged(int width, int height) {
		if (lock == null) {
			return;
		}
		int resized = (this.width != width || this.height != height ? 1 : 0);
		if (resized != 0) {
			int adj;
			// For example, growing from 300 to 360 moves position -500 to -440, and -30 becomes
			// 30, which is clamped to 0.
			if (this.height != 0 && (adj = height - this.height) > 0 && scroller != null) {
				// keep the bottom of the content in place when the screen grows
				int pos = scroller.getScrollPosition() + adj;
				if (pos > 0) {
					pos = 0;
				}
				scroller.scrollTo(pos, false);
			}
			this.height = height;
			this.availableHeight = this.height - bottomSpace;
			this.bottomLimit = this.availableHeight;
			this.width = width;
		}
		if (resized != 0) {
			layout(width, height);
		}
		if (menuEnabled && parent != null) {
			parent.sizeChanged(width, height);
		}
	}

	/**
	 * Focuses item in the scroller, or clears focus for null; detached items are ignored. A
	 * non-null item requires a scroller. An item nested deeper is reached through its ancestor
	 * that is a direct child, and an item with no such ancestor goes to the command bar.
	 */
	public void addItem(ActionEvent item, boolean focus) {
		int row;
		if (item == null) {
			row = -1;
		} else {
			if (item.detached) {
				return;
			}
			row = scroller.children.indexOf(item);
			if (row == -1) {
				// look for an ancestor that is a direct child of the scroller
				GrowableList descendants = new GrowableList();
				descendants.add(item);
				for (ActionEvent walk = item.parent; walk != null; walk = walk.parent) {
					if (walk.parent == scroller && (row = scroller.children.indexOf(walk)) != -1) {
						insertItemAt(row, walk, true);
						// For example, C inside B inside A, with A at row 3, gives descendants [C,
						// B]; A is focused, then B within A, then C within B.
						for (int i = descendants.size - 1; i >= 0; i--) {
							ActionEvent descendant = (ActionEvent) descendants.get(i);
							Container parent = (Container) descendant.parent;
							parent.focusChild(parent.indexOfItem(descendant), descendant, 0, true);
						}
						return;
					}
					descendants.add(walk);
				}
				if (row == -1) {
					commandBar.addItem(item);
					return;
				}
			}
		}
		insertItemAt(row, item, true);
	}

	/**
	 * Row -1 clears focus; an item with itemMode 0 is skipped only when notify is false, and row 0
	 * also scrolls to the top. It always repaints.
	 */
	private void insertItemAt(int row, ActionEvent item, boolean notify) {
		if (item != null && item.detached) {
			return;
		}
		if (row == -1 || item == null || (item.itemMode == 0 && !notify)) {
			if (row == -1) {
				scroller.setFocus(-1);
			}
		} else {
			scroller.focusChild(row, item, 0, notify);
			if (row == 0) {
				scroller.scrollTo(0, false);
			}
		}
		repaintCurrent();
	}

	/**
	 * Null also zeroes the footer height; a laid-out screen re-runs content layout at once.
	 */
	public final void setFooter(ActionEvent f) {
		footer = f;
		if (footer == null) {
			footerHeight = 0;
		} else {
			footer.owner = this;
		}
		if (laidOut) {
			layoutContent(0, 0, width, availableHeight);
		}
	}

	/**
	 * A cyclic scroller returns the first child at or after focusIndex whose itemMode is nonzero;
	 * otherwise the scroller's focused item, or lastFocus when there is no scroller.
	 */
	public ActionEvent getFocusedItem() {
		if (scroller != null) {
			if (scroller.cyclic) {
				ActionEvent[] children = scroller.getItems();
				for (int i = 0; i < children.length; i++) {
					if (i >= scroller.focusIndex && children[i].itemMode != 0) {
						return children[i];
					}
				}
			}
			return scroller.focusedItem;
		}
		return lastFocus;
	}

	private boolean isCapturing() {
		return commandBar.capturing;
	}

	/**
	 * Releases the painted parts and marks the screen destroyed.
	 */
	public void destroy() {
		// Takes the lock, so it waits for a paint or tick in progress.
		synchronized (lock) {
			if (backdrop != null) {
				backdrop.reset();
			}
			if (scroller != null) {
				scroller.destroy();
			}
			commandBar.destroy();
			if (text != null) {
				text.destroy();
			}
			destroyed = true;
		}
	}

	/**
	 * After destroy the scroller is disposed and both command receivers are dropped, so commands
	 * go nowhere afterwards.
	 */
	public void dispose() {
		destroy();
		if (scroller != null) {
			scroller.dispose();
		}
		if (commandHandler != null) {
			commandHandler = null;
		}
		if (listener != null) {
			listener = null;
		}
	}

	/**
	 * Moves by px from the current position at once.
	 */
	public final void scrollBy(int px) {
		if (scroller != null) {
			scroller.scrollTo(scroller.getScrollPosition() + px, false);
			this.repaintScreen();
		}
	}

	/**
	 * Zero when the bar is hidden or fades, matching the width layoutContent leaves free.
	 */
	protected final int getSidebarWidth() {
		int sw = 0;
		if (sidebarVisible && !sidebar.fadeEnabled) {
			sw = sidebar.width;
		}
		return sw;
	}

	/**
	 * Returns the view height, laying out first while it is still 0; getViewWidth and getViewY use
	 * the same test.
	 */
	public final int getScrollRange() {
		if (this.viewHeight == 0) {
			layoutContent(0, 0, width, availableHeight);
		}
		return viewHeight;
	}

	public final int getViewWidth() {
		if (this.viewHeight == 0) {
			layoutContent(0, 0, width, availableHeight);
		}
		return viewWidth;
	}

	public final int getViewY() {
		if (this.viewHeight == 0) {
			layoutContent(0, 0, width, availableHeight);
		}
		return viewY;
	}

	private int getAvailableHeight() {
		return this.height != 0 ? this.height : AppDisplay.getDisplayHeight();
	}

	/**
	 * Moves the scroller to the absolute position pos.
	 */
	public final void scrollTo(int pos, boolean smooth) {
		if (scroller != null) {
			scroller.scrollTo(pos, false);
		}
	}

	/**
	 * True for FIRE from a key other than 5 that is neither soft key.
	 */
	public final boolean isBackKey(int keyCode, int action) {
		return action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && !isLeftSoftKey(keyCode, action) && !isRightSoftKey(keyCode, action);
	}

	public static boolean isLeftSoftKey(int keyCode, int action) {
		// These four actions never count as soft keys.
		if (action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.UP || action == Canvas.DOWN) {
			return false;
		}
		return AppDisplay.isLeftSoftKey(keyCode, action);
	}

	/**
	 * Same direction filter as isLeftSoftKey, then asks AppDisplay about the right key.
	 */
	public static boolean isRightSoftKey(int keyCode, int action) {
		if (action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.UP || action == Canvas.DOWN) {
			return false;
		}
		return AppDisplay.isRightSoftKey(keyCode, action);
	}

	public static boolean isSoftKey(int keyCode, int action) {
		return AppDisplay.display.isSoftKey(keyCode, action);
	}

	public final int getHeaderHeight() {
		return headerHeight;
	}

	/**
	 * After destroy it releases the scroller and drops references; later calls then take the paths
	 * for a screen without a scroller.
	 */
	public final void releaseResources() {
		destroy();
		if (scroller != null) {
			scroller.release();
		}
		scroller = null;
		content = null;
		backdrop = null;
		lastFocus = null;
		timer = null;
		text = null;
	}
}
