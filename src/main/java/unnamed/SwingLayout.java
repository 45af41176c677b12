/*
 * Slide-in animation layout: configureSwing places the content one full width and/or height away
 * from its final position according to direction, animate moves the offsets back toward zero on
 * each frame, and the paint overrides shift the children by the current offsets while clipping to
 * the layout box. The slide starts from activate once contentHeight is nonzero, or from a layout
 * pass while restartAnimation is set, and ends when both offsets reach zero. readState and
 * writeState persist the animation in a fixed field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SwingLayout extends Layout {
    /**
     * Per-frame movement bounds in pixels; a maxStep of -1 means there is no upper cap.
     */
    private int maxStep, minStep;
    private int direction;
    private long startTime;
    /**
     * Upper bound on the slide time in milliseconds; a value of -1 turns the time limit off.
     */
    private int durationMs;

    private int offsetX, offsetY;
    private boolean settled;

    public SwingLayout() {
        super();

        this.minStep = 2;
        this.maxStep = -1;
        this.durationMs = 1600;
    }

    public final void animate(final long currentTime, final ClippingRegion repaintRegion) {
        super.animate(currentTime, repaintRegion);

        final boolean wasSettled = this.settled;
        if (!wasSettled) {
            int newOffsetY = 0;
            if (this.offsetY != 0) {
                newOffsetY = this.computeStep(this.offsetY, 0, currentTime, this.contentHeight);
            }
            final int offsetX = this.offsetX;
            int newOffsetX;
            if (offsetX != 0) {
                newOffsetX = this.computeStep(offsetX, 0, currentTime, this.contentWidth);
            } else {
                newOffsetX = 0;
            }

            // Repaints the owner with a two-pixel margin on every side, so the edges of the moving
            // content are also redrawn.
            owner.repaint(repaintRegion, -2, -2, owner.getWidth() + 4, owner.getHeight() + 4);

            this.offsetX = newOffsetX;
            this.offsetY = newOffsetY;
            if (newOffsetX == 0 && newOffsetY == 0) {
                this.settled = true;
            }
        }
    }

    /**
     * Moves offset one step toward slideOffset without overshooting it. The step is a third of the
     * distance, but at least minStep and at most maxStep. Example: offset 90 gives a step of 30
     * and a result of 60.
     */
    private int computeStep(final int offset, final int slideOffset, final long ts, final int extent) {
        final boolean cw = (offset > 0);
        final int count = Math.max(minStep, (cw ? offset : -offset) / 3);
        int step;
        if (maxStep != -1 && count > maxStep) {
            step = maxStep;
        } else {
            step = count;
        }
        int result;
        if (cw) {
            if ((result = offset - step) < slideOffset) {
                result = slideOffset;
            }
        } else {
            if ((result = offset + step) > slideOffset) {
                result = slideOffset;
            }
        }
        // With a time limit set, the result is also clamped to what a linear slide over extent
        // would have left, and it snaps to the target once durationMs has passed. Example: extent
        // 120, durationMs 1600 and dt 1200 give correctionStep 90, so a result of 60 is cut to 30.
        if (durationMs != -1) {
            final long dt = ts - startTime;
            if (dt > durationMs) {
                result = slideOffset;
            } else {
                // the offset never lags behind a linear slide over durationMs
                final long correctionStep = dt * extent / durationMs;
                if (cw) {
                    if (extent - correctionStep < result) {
                        result = (int)(extent - correctionStep);
                    }
                } else {
                    // Mirror of the positive case: with the same numbers, offset -90 is raised
                    // from -60 to -30.
                    if (correctionStep - extent > result) {
                        result = (int)(correctionStep - extent);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Direction 1 starts the content above its final position, 2 and 3 to the right and left, 4 to
     * 7 diagonally, and any other value below.
     */
    private void configureSwing() {
        switch (direction) {
        case 1:
            offsetX = 0;
            offsetY = -contentHeight;
            break;
        case 2:
            offsetX = contentWidth;
            offsetY = 0;
            break;
        case 3:
            offsetX = -contentWidth;
            offsetY = 0;
            break;
        case 4:
            offsetX = contentWidth;
            offsetY = contentHeight;
            break;
        case 5:
            offsetX = -contentWidth;
            offsetY = contentHeight;
            break;
        case 6:
            offsetX = contentWidth;
            offsetY = -contentHeight;
            break;
        case 7:
            offsetX = -contentWidth;
            offsetY = -contentHeight;
            break;
        default:
            offsetX = 0;
            offsetY = contentHeight;
        }
        // Clearing restartAnimation keeps later layout passes from restarting the slide.
        restartAnimation = false;
        settled = false;
        startTime = System.currentTimeMillis();
    }

    public final void activate() {
        super.activate();

        // Skipped while contentHeight is 0; in that case only layoutItems can start the slide, and
        // only while restartAnimation is set.
        if (this.contentHeight != 0) {
            this.configureSwing();
        }
    }

    protected final void layoutItems(final ActionEvent menuItem, final int x, final int y, final int parentProfile) {
        super.layoutItems(menuItem, x, y, parentProfile);

        if (this.restartAnimation) {
            this.configureSwing();
        }
    }

    protected final void paintChildren(final Container parentItem, final ActionEvent[] cells,
                                       int x, int y,
                                       int left, int right,
                                       final int clipX, final int clipY, final int clipWidth, final int clipHeight,
                                       final Graphics g) {

        final int offsetY;
        final int offsetX;
        // The non-short-circuit | makes both final locals definitely assigned; || would skip
        // reading offsetX whenever offsetY is nonzero.
        final boolean swings = (offsetY = this.offsetY) != 0 | (offsetX = this.offsetX) != 0;
        if (swings) {
            // Clips to the layout box plus one pixel around it, so the shifted children do not
            // paint outside it until setClip restores the caller's clip.
            g.clipRect(x - 1, y - 1, right - left + 2, contentHeight + 2);
            right += offsetX;
            left += offsetX;
            x += offsetX;
            y += offsetY;
        }

        super.paintChildren(parentItem, cells, x, y, left, right,
                clipX, clipY, clipWidth, clipHeight, g);

        if (swings) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public final void paintRegion(final Widget background, int x, int y, int clipWidth, int clipHeight, final Graphics g) {
        int offsetY = this.offsetY;
        final int offsetX;
        final int width;
        // A positive offsetX moves the left edge right; either sign shrinks the width by the size
        // of the offset.
        if ((offsetX = this.offsetX) >= 0) {
            x += offsetX;
            width = clipWidth - offsetX;
        } else {
            width = clipWidth + offsetX;
        }

        // The vertical part covers only the band that the slide has not uncovered. With a height
        // of 100, offsetY 30 paints from y+30 for 70 pixels, and offsetY -30 paints from y for 70
        // pixels.
        if (offsetY < 0) {
            clipHeight += offsetY;
            offsetY = 0;
        }

        super.paintRegion(background, x, y + offsetY, width, clipHeight - offsetY, g);
    }

    /**
     * Applies the same clip adjustment as paintRegion, here to positioned elements.
     */
    public final void paintPositioned(final PositionedElement anchor, int x, int y, int clipWidth, int clipHeight, final Graphics g) {
        int offsetY = this.offsetY;
        final int offsetX;
        final int width;
        if ((offsetX = this.offsetX) >= 0) {
            x += offsetX;
            width = clipWidth - offsetX;
        } else {
            width = clipWidth + offsetX;
        }

        if (offsetY < 0) {
            clipHeight += offsetY;
            offsetY = 0;
        }

        super.paintPositioned(anchor, x, y + offsetY, width, clipHeight - offsetY, g);
    }

    protected final void applyProperties(final Attributes source) {
        super.applyProperties(source);
        Integer duration;
        // Attribute 306 overrides the duration and attribute 307 the direction; when an attribute
        // is absent, the current value is kept.
        if ((duration = source.getInteger(306)) != null) {
            this.durationMs = duration.intValue();
        }
        Integer direction;
        if ((direction = source.getInteger(307)) != null) {
            this.direction = direction.intValue();
        }
    }

    /**
     * The field order must match writeState exactly.
     */
    public final void readState(final DataInputStream i) throws IOException {
        super.readState(i);
        this.startTime = i.readLong();
        this.direction = i.readInt();
        this.durationMs = i.readInt();
        this.settled = i.readBoolean();
        this.maxStep = i.readInt();
        this.minStep = i.readInt();
        this.offsetX = i.readInt();
        this.offsetY = i.readInt();
    }

    public final void writeState(final DataOutputStream o) throws IOException {
        super.writeState(o);
        o.writeLong(this.startTime);
        o.writeInt(this.direction);
        o.writeInt(this.durationMs);
        o.writeBoolean(this.settled);
        o.writeInt(this.maxStep);
        o.writeInt(this.minStep);
        o.writeInt(this.offsetX);
        o.writeInt(this.offsetY);
    }
}
