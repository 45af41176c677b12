/*
 * Lets the user draw with the pointer onto an off-screen image owned by a DrawingScreen model, and
 * paints that image as this item. updateSize creates the image and its Graphics on the first
 * visible layout. Until then every pointer handler returns false and nothing is painted. A press
 * marks a dot, a drag joins the last pen point to the new one, and a release ends the stroke.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Area of a drawing screen on which the user draws
 * with the pointer.
 */
public final class DrawingArea
	extends ActionEvent {
	/**
	 * penX and penY hold the last pen point; -1 means no stroke is in progress.
	 */
	private DrawingScreen model;

	public DrawingArea(
		DrawingScreen model) {
		this.model = model;
		this.layout =
			Graphics.HCENTER | Graphics.VCENTER;
	}

	public boolean pressPointer(
		int localX,
		int localY) {
		// Negative local coordinates fall outside the item and are left unhandled.
		if (localX >= 0
			&& localY >= 0) {
			DrawingScreen model =
				this.model;
			if (model.image
				!= null) {
				model.penX =
					localX;
				model.penY =
					localY;
				// Size 1 draws a one-pixel drawLine dot. Larger sizes pass penSize - 1 to
				// drawThickLine, so size 3 passes 2.
				if (model.penSize
					== 1) {
					model.graphics
						.drawLine(
							localX,
							localY,
							localX,
							localY);
				} else {
					PixelBuffer
						.drawThickLine(
							model.graphics,
							localX,
							localY,
							localX,
							localY,
							model.penSize
								- 1);
				}
				repaint();
				return true;
			}
		}
		return false;
	}

	public boolean handlePointerDrag(
		int localX,
		int localY) {
		if (localX >= 0
			&& localY >= 0) {
			final DrawingScreen model =
				this.model;
			if (model.image
				!= null) {
				// A drag with no press before it starts the segment at the current point, so the
				// first segment is a dot.
				if (model.penX
					< 0
					|| model.penY
						< 0) {
					model.penX =
						localX;
					model.penY =
						localY;
				}
				// Mode 0 of the color choice draws a thin line whatever penSize is.
				if (DrawingScreen
					.getColorChoice(
						model)
					.getMode()
					== 0) {
					model
						.graphics
						.drawLine(
							model.penX,
							model.penY,
							localX,
							localY);
				} else {
					PixelBuffer
						.drawThickLine(
							model.graphics,
							model.penX,
							model.penY,
							localX,
							localY,
							model.penSize
								- 1);
				}
				model.penX =
					localX;
				model.penY =
					localY;
				repaint();
				return true;
			}
		}
		return false;
	}

	public boolean handlePointerRelease(
		int localX,
		int localY) {
		if (localX >= 0
			&& localY >= 0) {
			DrawingScreen model =
				this.model;
			if (model.image
				!= null) {
				model.penX =
					-1;
				model.penY =
					-1;
				repaint();
				return true;
			}
		}
		return false;
	}

	protected void paintItem(
		int x,
		int y,
		int leftBorderX,
		int rightBorderX,
		Graphics g) {
		DrawingScreen model =
			this.model;
		if (model.image
			== null) {
			return;
		}
		g
			.drawImage(
				model.image,
				x,
				y,
				Graphics.LEFT | Graphics.TOP);
	}

	protected void updateSize(
		int firstLineWidth,
		int contentWidth,
		int availHeight) {
		DrawingScreen model =
			this.model;
		// While the panel is hidden no size is taken and no image is created.
		if (!DrawingScreen
			.getPanel(model)
			.isVisible()) {
			refreshLayout();
			return;
		}
		this.height =
			availHeight
				- model.form
					.measureHeight();
		this.width =
			contentWidth;
		// The image is made only once, at the size of the first visible layout. Later size changes
		// keep the old image.
		if (model.image
			== null) {
			model.image =
				Image
					.createImage(
						this.width,
						this.height);
			model.graphics =
				model
					.image
					.getGraphics();
		}
	}

	protected String getStyleName() {
		return "drawing";
	}
}
