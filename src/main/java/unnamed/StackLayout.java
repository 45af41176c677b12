package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Lays the items out side by side in one row, left to right.
 */
public final class StackLayout extends Layout {
    /** set from style attribute 138. */
    private boolean stretchToFit;
    /** when true, the items are painted aligned to the right edge (taken from the container's layout flags). */
    private boolean reversed;
    /** when true, items are stretched to the tallest item's height. */
    private boolean fillRows;
    /** when true, all items get an equal share of the available width. */
    private boolean equalSize;
    /** when true, item labels are taken off the items and shown as the screen title when an item is bound. */
    private boolean keepLabels;
    /** labels taken off the items while {@link #keepLabels} is set. */
    private String[] labels;
    /** whether the items extend past the available width. */
    private boolean overflowing;

    public StackLayout() {
        wrapItems = false;
        scrollable = true;
        stretchItems = false;
    }

    /** {@inheritDoc} */
    protected final void layoutItems(final ActionEvent parentItem,
                                     final int firstLineWidth,
                                     final int availWidth,
                                     final int availHeight) {

        final Container parentContainer = (Container) parentItem;
        final int focusIndex = parentContainer.focusIndex;

        int maxHeight = 0;
        int nextX = 0;
        final ActionEvent[] cells = parentContainer.getItems();

        // The label array is reallocated whenever the item count changes, which drops every label
        // stored before.
        if (keepLabels && (labels == null || labels.length != cells.length)) {
            labels = new String[cells.length];
        }

        int itemWidth = availWidth;
        int pxDist = 0;
        if (equalSize && cells.length > 0) {
            // Each item gets an equal share of the width left after the gaps. For example, 100 px,
            // 3 items and spacing 5 give (100 - 10) / 3 = 30.
            itemWidth = (availWidth - (cells.length - 1) * spacing) / cells.length;

            // item positions are computed in 24.8 fixed point
            pxDist = (availWidth << 8) / cells.length;
        }

        for (int i = 0; i < cells.length; i++) {
            final ActionEvent cell = cells[i];
            if (keepLabels) {
                String str;
                if ((str = cell.getLabel()) != null) {
                    labels[i] = str;
                    cell.setLabel(null);
                } else {
                    MenuItem menuItem;
                    String title = null;
                    if (cell instanceof MenuItem && (title = (menuItem = (MenuItem) cell).getTitle()) != null) {
                        labels[i] = title;
                        menuItem.setTitleVisible(false);
                    }
                }
            }
            // The share is passed as both limits. The return value is the item's height; its width
            // is read back from cell.width.
            int childHeight = cell.measure(itemWidth, itemWidth, availHeight);
            int childWidth = cell.width;
            if (equalSize) {
                childWidth = itemWidth;
            }

            if (childHeight > maxHeight) {
                maxHeight = childHeight;
            }
            final boolean finalItem = i == cells.length - 1;

            // the last item may be pushed to the far end of the available space
            if (finalItem && cell.isRightAligned() && nextX + cell.width < availWidth) {
                nextX = availWidth - cell.width;
            }
            final int pos = nextX;
            cell.x = nextX;
            cell.y = 0;

            // Advance by the item's width plus spacing, with no trailing gap after the last item.
            nextX += childWidth + (finalItem ? 0 : spacing);
            if (equalSize) {
                // Equal-size positions come from the fixed-point step rather than the running sum.
                // With 100 px and 3 items, 8533 * i >> 8 gives 33, 66 and 99, so rounding never
                // accumulates.
                nextX = pxDist * (i + 1) >> 8;
            }

            // keep the focused item in view
            if (i == focusIndex) {
                // A focused item starting left of the view is scrolled to the left edge. One
                // ending past the available width has its end aligned with the right edge.
                if (pos + scrollOffset < 0) {
                    scrollTo(-pos, true);
                } else if (nextX + targetScrollOffset > availWidth) {
                    scrollTo(availWidth - nextX, true);
                }
                focusedChild = cell;
            }
            if (cell.repaintFlags != 0) {
                repaintMode = 3;
            }
        }

        // Vertical alignment needs the tallest height, so it runs in a second pass after every
        // item is measured.
        for (int i = 0; i < cells.length; i++) {

            final ActionEvent cell = cells[i];

            if (!fillRows || cell.hasFixedHeight()) {
                if (cell.isVerticallyCentered()) {
                    // Centred items get half the spare height: with the tallest at 40 and this
                    // item at 30, y grows by 5.
                    cell.y += maxHeight - cell.height >> 1;
                } else if (cell.isBottomAligned()) {
                    cell.y += maxHeight - cell.height;
                }
            } else {
                // With fillRows, items without a fixed height are stretched to the tallest item
                // instead of aligned.
                cell.stretchHeight(maxHeight);
            }
        }
        contentHeight = maxHeight;
        // nextX now holds the total row width, spacing included.
        overflowing = nextX > availWidth;

        contentWidth = nextX;
        // Reversed only when both layout flag bits 2 and 0x800 are set.
        if ((parentContainer.getFlags() & 2) == 2 &&
            (parentContainer.getFlags() & 0x800) == 2048) {
            reversed = true;
        } else {
            reversed = false;
        }
    }

    /** {@inheritDoc} */
    public final Attributes bindItem(final int index, final ActionEvent item, final int direction, Attributes focusStyle) {
        Screen screen;
        if (keepLabels && (screen = getScreen()) != null) {
            // labels is indexed by the item index, so layoutItems must have filled at least index
            // + 1 entries.
            screen.setTitle(labels[index]);
        }
        // Binding without an item only updates the title and returns null.
        if (item != null) {
            // bring the item into view
            if (overflowing && item != null) {
                // Scroll only as far as needed: the item's left edge to 0, or its right edge to
                // the end of the content.
                if (targetScrollOffset + item.x < 0) {
                    scrollTo(-item.x, true);
                } else if (targetScrollOffset + item.x + item.width > contentWidth) {
                    scrollTo(contentWidth - item.x - item.width, true);
                }
            }
            return super.bindItem(index, item, direction, focusStyle);
        }
        return null;
    }

    protected final void applyProperties(final Attributes source) {
        super.applyProperties(source);
        Boolean bool;
        // Attributes absent from the source leave the current value untouched.
        if ((bool = source.getBoolean(138)) != null) {
            stretchToFit = bool;
        }
        if ((bool = source.getBoolean(357)) != null) {
            fillRows = bool;
        }
        if ((bool = source.getBoolean(37)) != null) {
            keepLabels = bool;
        }

        Integer integer;
        if ((integer = source.getInteger(404)) != null) {
            // Attribute 404 enables equal sizing only for the value 1.
            equalSize = integer.intValue() == 1;
        }
    }

    /** {@inheritDoc} */
    protected final void paintChildren(final Container parentItem, final ActionEvent[] cells,
                                       int x, int y, int left,
                                       int right,
                                       int clipX, int clipY,
                                       int clipWidth, int clipHeight,
                                       final Graphics g) {

        // align to the right edge if reversed
        if (reversed) {
            x = right - contentWidth;
        }

        if (overflowing) {
            // Clip to the row so scrolled-out items do not paint over neighbours; the caller's
            // clip is restored afterwards.
            g.clipRect(x, y, right - x + 1, contentHeight + 1);
        }

        super.paintChildren(parentItem, cells, x + scrollOffset, y, left, right,
                clipX, clipY, clipWidth, clipHeight, g);

        if (overflowing) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    public final void readState(final DataInputStream i) throws IOException {
        super.readState(i);
        // Fields are read in exactly the order writeState writes them, so changing one side
        // requires changing the other.
        stretchToFit = i.readBoolean();
        fillRows = i.readBoolean();
        overflowing = i.readBoolean();
        equalSize = i.readBoolean();
        reversed = i.readBoolean();
        keepLabels= i.readBoolean();
        // A flag says whether a label array follows; a null array is written as just false.
        if (i.readBoolean()) {
            int len = i.readInt();
            labels = new String[len];
            for (int n = 0; n < len; n++) {
                labels[n] = (String) Serializer.read(i);
            }
        }
    }

    public final void writeState(final DataOutputStream o) throws IOException {
        super.writeState(o);
        o.writeBoolean(stretchToFit);
        o.writeBoolean(fillRows);
        o.writeBoolean(overflowing);
        o.writeBoolean(equalSize);
        o.writeBoolean(reversed);
        o.writeBoolean(keepLabels);

        if (labels == null) {
            o.writeBoolean(false);
        } else {
            o.writeBoolean(true);
            int len = labels.length;
            o.writeInt(len);

            for (int n = 0; n < len; n++) {
                Serializer.write(labels[n], o);
            }
        }
    }
}
