/*
 * Scrollbar element. updateThumb takes the owner's scroll extents, makes the bar active only when
 * content exceeds the view, and sets the thumb's pixel offset and length. applyAttributes loads
 * look settings by numeric key, and paint draws nothing while the bar is inactive. Pointer
 * handling expects hitTestTrack first, which sets pressed. onPress then jumps the view to the
 * pointer and starts dragging, and handlePointerDrag pages by half a viewport until dragging is
 * set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**Element paska przewijania. */
public final class ScrollBar extends ActionEvent {
	/** Minimalny rozmiar thumba */
	private int minThumbLength = 1;

	/** Tryb wyliczania thumba */
	private int scrollMode = 2;

	/** Obrazek na thumb */
	private Image thumbImage;
	/** Czy tile */
	private boolean tileThumb;

	/** Ilość obrazków */
	private int tileCount;

	/** Kolor thumba */
	private int trackColor;

	/** Szerokość thumba */
	private LengthValue thumbModel;

	/** Styl thumba */
	private Widget thumbPainter;

	/**
	 * When false and the bar is active, any press at negative x is rejected; otherwise only
	 * presses beyond the outer width to the left are rejected.
	 */
	private boolean fitToContent = true;

	/** Pozycja thumba */
	private int thumbOffset;
	private int thumbLength;

	/** Długość paska */
	protected int trackLength;

	/** Przeźroczystość */
	private int alpha = 255;

	/** Czy znikać */
	protected boolean fadeEnabled;

	/** Czy aktywny */
	protected boolean active;

	/** Rozmiar pokazany */
	private int viewSize;

	/** Całkowity rozmiar */
	private int contentSize;

	public boolean dragging;
	public boolean pressed;

	
	/** Konstruktor bezparametrowy */
	public ScrollBar() {
	}

	/** Konstruktor ogólny. */
	public ScrollBar(final Attributes attributes) {
		super(attributes);
	}

	
	public final int updateThumb(
		final int scrollViewportWidth,
		final int scrollViewportHeight,
		final int scrollContentWidth,
		final int scrollContentHeight,
		final int scrollOffsetX,
		final int scrollOffsetY,
		final int newWidth,
		final int newHeight) {
		// scrollContentWidth serves as the total content length, and scrollViewportHeight as both
		// the visible length and the track length.
		this.contentSize = scrollContentWidth;
		this.viewSize = scrollViewportHeight;
		// Jak content mniejszy niż rozmiar to nie widać go.
		if (scrollViewportHeight >= scrollContentWidth || scrollContentWidth == 0) {
			this.active = false;
			return 0;
		}
		final int oldThumbOffset = this.thumbOffset;
		final int oldThumbLength = this.thumbLength;
		this.active = true;
		int thumbOffset;
		int thumbLength;
		this.trackLength = scrollViewportHeight;
		// Example for mode 1: track 200 and newHeight 400 give percent 128, so newWidth 100 maps
		// to offset 50 and the length to 128>>>8 = 0 before the minimum applies.
		if (this.scrollMode == 1 && newWidth != -1) {
			final int percent = (scrollViewportHeight << 8) / newHeight;
			thumbOffset = (percent * newWidth) >>> 8;
			thumbLength = percent >>> 8;
		} else if (this.scrollMode == 0 && scrollOffsetY != 0) {
			thumbOffset = ((scrollOffsetX - scrollContentHeight) * scrollViewportHeight) / scrollContentWidth;
			thumbLength = (scrollOffsetY * scrollViewportHeight) / scrollContentWidth;
		} else {
			// The thumb covers view/content of the track, and the negated scrollContentHeight acts
			// as the position. Example: track 100, content 400, scrollContentHeight -200 give
			// offset 50 and length 25.
			thumbOffset = (-scrollContentHeight * scrollViewportHeight) / scrollContentWidth;
			thumbLength = (scrollViewportHeight * scrollViewportHeight) / scrollContentWidth;
		}
		if (this.tileThumb && this.thumbImage != null) {
			if (thumbLength > this.thumbImage.getHeight()) {
				this.tileCount = thumbLength / this.thumbImage.getHeight();
			} else {
				this.tileCount = 1;
			}
		}
		// A thumb above the track start loses the overshoot from its length: offset -10 with
		// length 25 becomes offset 0 with length 15.
		if (thumbOffset < 0) {
			thumbLength += thumbOffset;
			thumbOffset = 0;
		}
		this.thumbOffset = thumbOffset;
		if (!this.layoutValid || this.trackLength != this.layoutSize) {
			this.measure(scrollViewportWidth, scrollViewportWidth, scrollViewportHeight);
		}
		this.layoutSize = this.trackLength;
		// The minimum is checked first, so a negative length is raised to minThumbLength whenever
		// that minimum is positive.
		if (thumbLength < this.minThumbLength) {
			thumbLength = this.minThumbLength;
		} else if (thumbLength < 0) {
			thumbLength = 0;
		}
		// Moving or resizing the thumb drops the cached pixels and restores full alpha, so a faded
		// bar shows again.
		if (oldThumbOffset != thumbOffset || oldThumbLength != thumbLength) {
			this.pixelCache = null;
			this.currentAlpha = this.alpha;
		}
		this.thumbLength = thumbLength;
		return this.outerWidth;
	}

	public final void resetAlpha() {
		this.currentAlpha = this.alpha;
	}

	/**
	 * Each qualifying call lowers alpha by 10 and rewrites the alpha byte of every cached pixel;
	 * at 0 the pixels are left unchanged. The | operator is not short-circuit, so super.fade is
	 * always evaluated.
	 */
	public final boolean fade() {
		boolean needsLayout = false;
		int[] pixels = this.pixelCache;
		if (this.active && this.fadeEnabled && pixels != null && this.currentAlpha > 0) {
			this.currentAlpha -= 10;
			if (this.currentAlpha <= 0) {
				this.currentAlpha = 0;
			} else {
				int mask = this.currentAlpha << 24;
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = (pixels[i] & 0x00FFFFFF) | mask;
				}
			}
			needsLayout = true;
		}
		return needsLayout | super.fade();
	}

	/** Wylicza rozmiary paska. */
	protected final void updateSize(final int firstLineWidth, final int availWidth,
			final int availHeight) {
		// Thickness comes from thumbModel against the available width, else 2 pixels. Height is
		// the track length minus vertical margins, padding and borders.
		if (this.thumbModel != null) {
			this.width = this.thumbModel.resolve(availWidth);
		} else {
			this.width = 2;
		}
		this.height = this.trackLength - (this.marginTop + this.marginBottom + this.paddingTop
				+ this.paddingBottom + this.getBorderTop() + this.getBorderBottom());
	}

	public final void paint(final int x, final int y, final int w,
			final int h, final Graphics g) {
		if (!this.active) {
			return;
		}
		super.paint(x, y, w, h, g);
	}

	protected final void paintItem(
			final int x,
			final int y,
			final int w,
			final int h,
			final Graphics gc) {
		boolean clipped = false;
		int cx = 0;
		int cy = 0;
		int cw = 0;
		int ch = 0;
		// A thumb running past the bar's height is clipped to the bar's rows, and the old clip is
		// restored afterwards.
		if (this.thumbOffset + this.thumbLength > this.height) {
			clipped = true;
			cx = gc.getClipX();
			cy = gc.getClipY();
			cw = gc.getClipWidth();
			ch = gc.getClipHeight();
			gc.clipRect(cx, y, cw, this.height);
		}
		if (this.thumbPainter != null) {
			this.thumbPainter.paint(x, y + this.thumbOffset, this.width, this.thumbLength,
					gc);
		} else if (this.thumbImage != null) {
			final int tileHeight = this.thumbImage.getHeight();
			int tileCount = this.tileCount;
			while (--tileCount >= 0) {
				gc.drawImage(this.thumbImage, x, y + this.thumbOffset + tileCount * tileHeight, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			gc.setColor(this.trackColor);
			gc.fillRect(x, y + this.thumbOffset, this.width, this.thumbLength);
		}
		if (clipped) {
			gc.setClip(cx, cy, cw, ch);
		}
	}

	protected final String getStyleName() {
		return "scrollbar";
	}

	public final void applyAttributes(final Attributes attributes) {
		super.applyAttributes(attributes);
		String thumbSrc;
		if ((thumbSrc = attributes.getString(121)) != null) {
			try {
				this.thumbImage = CommandConstants.loadImage(thumbSrc, false);
				this.thumbModel = new LengthValue(this.thumbImage.getWidth());
				this.thumbLength = this.thumbImage.getHeight();
			} catch (Exception e) {
			}
		}
		Boolean tileThumb;
		if ((tileThumb = attributes.getBoolean(122)) != null) {
			this.tileThumb = tileThumb;
		}
		LengthValue thumbModel;
		if ((thumbModel = (LengthValue) attributes.get(119)) != null) {
			this.thumbModel = thumbModel;
		}
		Integer trackColor;
		if ((trackColor = attributes.getInteger(120)) != null) {
			this.trackColor = trackColor;
		}
		Integer scrollMode;
		if ((scrollMode = attributes.getInteger(123)) != null) {
			this.scrollMode = scrollMode;
		}
		LengthValue alpha;
		if ((alpha = (LengthValue) attributes.get(31)) != null) {
			this.alpha = alpha.resolve(255);
		}
		// Pełna nieprzezroczystość zamieniana na 254
		if (this.alpha == 255) {
			this.alpha = 254;
			this.currentAlpha = 254;
		}
		Boolean fadeEnabled;
		if ((fadeEnabled = attributes.getBoolean(303)) != null) {
			this.fadeEnabled = fadeEnabled;
		}
		Widget thumbPainter;
		if ((thumbPainter = (Widget) attributes.get(358)) != null) {
			this.thumbPainter = thumbPainter;
		}
		LengthValue minLength;
		if ((minLength = (LengthValue) attributes.get(402)) != null) {
			this.minThumbLength = minLength.resolve(this.height);
		}
	}
	
	/**
	 * Sets pressed as a side effect. onPress and handlePointerDrag act only after this has returned true.
	 */
	protected final boolean hitTestTrack(final int x, final int y) {
		this.pressed = false;
		// pressed is cleared first, so a miss resets it. A press counts only when content exceeds
		// the view and y lies within 0..viewSize inclusive.
		if (this.contentSize > this.viewSize && y >= 0 && y <= viewSize) {
			if (x < 0 && ((!this.fitToContent && this.active) || x < -this.outerWidth)) {
				return false;
			}
			this.pressed = true;
			return true;
		}
		return false;
	}
	
	
	protected final boolean handlePointerDrag(final int x, final int y) {
		if (this.contentSize <= this.viewSize) {
			return false;
		}
		if (this.pressed) {
			// Once a press has started a drag, the view follows the pointer, without paging.
			if (this.dragging) {
				return onPress(x, y);
			}
			// Outside a drag, a press above the thumb scrolls by plus half a viewport and a press
			// below it by minus half. A press on the thumb returns false.
			int increment = 0;

			if (y < this.thumbOffset) {
				// Skok do góry
				increment = this.scrollView.viewportHeight / 2;
			} else if (y > this.thumbOffset + this.thumbLength) {
				// Skok na dół
				increment = -(this.scrollView.viewportHeight / 2);
			}
			if (increment != 0) {
				this.scrollView.scrollBy(increment);
				return true;
			}
		}
		return false;
	}
	
	protected final boolean onPress(final int x, final int y) {
		this.dragging = false;
		if (this.contentSize <= this.viewSize) {
			return false;
		}
		if (this.pressed) {
			// Zamień na rozmiar contentu
			int offset = (y * this.contentSize) / this.viewSize;
			// Example: viewSize 100, content 400, y 90 map to 360, which is clamped to 300, so
			// scrollTo receives -300.
			if (offset < 0) {
				offset = 0;
			} else if (offset > this.contentSize - this.viewSize) {
				offset = this.contentSize - this.viewSize;
			}
			this.scrollView.scrollTo(-offset, false);
			this.dragging = true;
			return true;
		}
		return false;
	}
}
