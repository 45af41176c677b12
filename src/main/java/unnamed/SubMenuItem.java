/*
 * A menu entry for a command that can hold a nested Container, subMenu. While expanded, keys,
 * pointer events and ticks are offered to the sub-menu first, with pointer coordinates shifted by
 * its offsetX and offsetY; while collapsed, the item mostly defers to MenuItem. setExpanded(true)
 * resets, measures and focuses the sub-menu, and resetState collapses it before the superclass
 * resets. Style attributes can override the default gap, margin, selected index and wrapping flag.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SubMenuItem extends MenuItem
{
    protected final Command command;

    private int gap = 5;
    private int margin = 5;
    private int selectedIndex = -1;

    private boolean expanded;
    /**
     * The sub-menu shown while the item is expanded.
     */
    Container subMenu;
    private boolean wrapping;

    public SubMenuItem(Command command, ActionEvent event, Attributes attributes)
    {
        // The label comes from the command, and the command's own attributes are used when none
        // are passed.
        super(null, command.getLabel(), null, (attributes == null) ? command.attributes : attributes);

        itemMode = 3;
        this.command = command;
        this.actionEvent = event;
    }

    protected final void updateSize(int width, int height, int baseLayer)
    {
        super.updateSize(width, height, baseLayer);
    }

    public final void paintItem(int x, int y, int left, int right, Graphics g)
    {
        super.paintItem(x, y, left, right, g);
    }

    protected final boolean handleKey(int keyCode, int keyAction)
    {
        // Evaluated before the expanded check, but used only while collapsed, where a back key
        // activates an item whose itemMode is non-zero.
        boolean back = getScreen().isBackKey(keyCode, keyAction);
        if(expanded)
        {
            // While expanded, a LEFT action activates this item instead of reaching the sub-menu,
            // unless it came from the '4' key, so that digit can still select the fourth entry.
            if(keyAction != Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
            {
                subMenu.active = true;
                boolean handled = subMenu.handleKey(keyCode, keyAction);

                if(!handled)
                {
                    // Keys '1' to '9' pick an entry of the sub-menu directly.
                    if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9)
                    {
                        // Key '1' maps to index 0, so '4' picks index 3. Indices past the last
                        // child fall through to activating this item, and the cast requires the
                        // chosen child to be a SubMenuItem.
                        int index = keyCode - Canvas.KEY_NUM1;

                        if(index <= subMenu.lastIndex())
                        {
                            SubMenuItem item;
                            item = (SubMenuItem) subMenu.getChild(index);
                            return item.activate();
                        }
                    }

                    activate();
                }

                return true;
            }
            else
            {
                activate();
                return true;
            }
        }
        else if(back)
        {
            if(itemMode != 0)
            {
                return activate();
            }
        }

        return super.handleKey(keyCode, keyAction);
    }

    protected final boolean handleKeyRelease(int code, int action)
    {
        // Releases are handled here only while the item is pressed or expanded; otherwise MenuItem
        // takes them.
        if(pressed || expanded)
        {
            if(expanded)
            {
                boolean handled = false;
                if(action != Canvas.LEFT || code == Canvas.KEY_NUM4)
                {
                    handled = subMenu.handleKeyRelease(code, action);
                    if(handled)
                    {
                        return true;
                    }
                    // An unhandled digit release fires the matching entry by clearing its pressed
                    // state and sending it a FIRE release with code 0. An entry with itemMode 0,
                    // or an index past the end, leaves the release unhandled.
                    if(code >= Canvas.KEY_NUM1 && code <= Canvas.KEY_NUM9)
                    {
                        int index = code - Canvas.KEY_NUM1;
                        if(index <= subMenu.lastIndex())
                        {
                            SubMenuItem item = (SubMenuItem) subMenu.getChild(index);
                            if(item.itemMode != 0)
                            {
                                item.clearPressed();
                                item.handleKeyRelease(0, Canvas.FIRE);
                                return true;
                            }
                        }

                        return false;
                    }

                    switch(action)
                    {
                    // Actions 1 and 6 are passed on without collapsing. Every other case
                    // collapses the sub-menu and consumes the command.
                    case Canvas.UP:
                    case Canvas.DOWN:
                        return false;
                    }
                }
                // Any other release, including LEFT from a key other than '4', collapses the
                // sub-menu and is consumed.
                setExpanded(false);
                clearPressed();

                return true;
            }
            else
            {
                boolean back;
                // When collapsed and pressed, a back-key release on an item with non-zero itemMode
                // sends the command straight to the screen.
                if((back = getScreen().isBackKey(code, action)) && itemMode != 0)
                {
                    clearPressed();
                    getScreen().dispatchCommand(command);
                    return true;
                }
                else
                {
                    return super.handleKeyRelease(code, action);
                }
            }
        }
        else
        {
            return super.handleKeyRelease(code, action);
        }
    }

    protected final boolean handlePointerDrag(int x, int y)
    {
        boolean handled = false;
        // While expanded, drags always stay with the sub-menu, even when it ignores them, so
        // MenuItem never sees them.
        if(expanded)
        {
            x -= subMenu.offsetX;
            y -= subMenu.offsetY;

            subMenu.handlePointerDrag(x, y);

            handled = true;
        }

        if(!handled)
        {
            handled = super.handlePointerDrag(x, y);
        }
        return handled;
    }

    protected final boolean pressPointer(int x, int y)
    {
        boolean handled = false;
        if(expanded)
        {
            x -= subMenu.offsetX;
            y -= subMenu.offsetY;

            // A press that the sub-menu rejects, or that lands outside it, collapses the sub-menu,
            // and that press is consumed rather than passed to MenuItem.
            handled = subMenu.pressPointer(x, y);
            if(!handled || !(subMenu.contains(x, y)))
            {
                setExpanded(false);
                handled = true;
            }
        }

        if(!handled && !(super.pressPointer(x, y)))
        {
            return false;
        }
        return true;
    }

    protected final boolean handlePointerRelease(int x, int y)
    {
        boolean handled = false;
        if(expanded)
        {
            // Only the sub-menu's copy of the point is shifted, so an unhandled release reaches
            // MenuItem with the original coordinates.
            handled = subMenu.handlePointerRelease(x - subMenu.offsetX, y - subMenu.offsetY);
        }

        if(!handled && !(super.handlePointerRelease(x, y)))
        {
            return false;
        }
        return true;
    }

    public final boolean contains(int px, int py)
    {
        // While expanded, the hit area also covers the sub-menu, tested in its own offset
        // coordinates, so a point over the sub-menu counts as inside this item.
        if(expanded)
        {
            if(subMenu.contains(px - subMenu.offsetX, py - subMenu.offsetY))
            {
                return true;
            }
        }
        return super.contains(px, py);
    }

    private void setExpanded(boolean expanded)
    {
        this.expanded = expanded;

        // Each opening starts fresh: the sub-menu is reset, measured against the available width
        // and focused on entry 0. Collapsing changes only the flag.
        if(expanded)
        {
            subMenu.reset();
            subMenu.measure(getAvailableWidth(), getAvailableWidth(), 0);
            subMenu.setFocus(0);
        }
    }

    public final void applyAttributes(Attributes attributes)
    {
        super.applyAttributes(attributes);
    }

    public final void applyStyle(Attributes attributes, boolean initialize)
    {
        // Each value is taken only when its attribute is present, so the defaults (gap 5, margin
        // 5, selectedIndex -1, wrapping false) remain otherwise.
        super.applyStyle(attributes, initialize);

        Integer selected;
        if((selected = attributes.getInteger(147)) != null)
        {
            selectedIndex = selected;
        }

        Integer gap;
        if((gap = attributes.getInteger(148)) != null)
        {
            this.gap = gap;
        }

        Integer margin;
        if((margin = attributes.getInteger(149)) != null)
        {
            this.margin = margin;
        }

        Boolean wrapping;
        if((wrapping = attributes.getBoolean(-1)) != null)
        {
            this.wrapping = wrapping;
        }
    }

    public final void tick(long time, ClippingRegion caller)
    {
        super.tick(time, caller);

        // The sub-menu is ticked only while it is open and this item holds focus.
        if(expanded && focused)
        {
            subMenu.tick(time, caller);
        }
    }

    protected final void refreshLayout()
    {
        super.refreshLayout();
    }

    protected final void resetState(Attributes attributes)
    {
        // Collapses first so the sub-menu is closed before MenuItem resets the item's state.
        if(expanded)
        {
            setExpanded(false);
        }

        super.resetState(attributes);
    }
}
