/*
 * Lays out a form as a central content container with up to four optional slot containers docked
 * on its left, right, top and bottom. onLayout takes each slot's measured size off the form area
 * and keeps the rest as the content view. paintScroller then places and paints the slots around
 * that view and records their positions for hit testing. Keys, pointer events and commands reach
 * the focused container first, and focus moves between the content and the slots only through
 * moveFocus, which a lock can pin. setSlotContent creates slots on demand, attributes supply their
 * skins and clip lengths, and refresh drops them again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DockPanel extends ContainerForm {
    /**
     * Each slot stays null until setSlotContent first fills it, and becomes null again after
     * refresh. Callers check each one for null before use.
     */
    private Container leftSlot;
    private Container rightSlot;
    private Container topSlot;
    private Container bottomSlot;
    /**
     * Form area given to the last onLayout, before the slots are taken off it. paintScroller
     * places the slots against this area.
     */
    private int areaHeight;
    private int areaWidth;
    /**
     * Set in onLayout from layout bit 8192 of each side slot's attributes. That slot's background
     * and border images are painted only when it is set.
     */
    private boolean rightShown;
    private boolean leftShown;
    /**
     * Receives keys, commands and pointer events first. It starts as the content and changes only
     * in moveFocus.
     */
    private Container focused = content;
    /**
     * Skins from applyStyle. Each is applied to its slot when the slot is created and to existing
     * slots on a restyle.
     */
    private Attributes leftSkin;
    private Attributes rightSkin;
    private Attributes topSkin;
    private Attributes bottomSkin;
    /**
     * Optional lengths from applyLayoutStyle. They replace the height a top or bottom slot takes
     * in layout and cap the band it paints into.
     */
    private LengthValue bottomClip;
    private LengthValue topClip;
    private int areaY;
    private int areaX;
    /**
     * Set when moveFocus locks onto a slot. While set, keys the focused container leaves go to the
     * superclass, the fallback pointer targets do not take focus, and getFocusedItem reports the
     * content's item.
     */
    private boolean focusLocked;

    public DockPanel(String name, Attributes style) {
        super(name, style);
        content.autoScroll = false;
    }

    /**
     * Returns the region under a form point, testing top, bottom, left, right and then content, so
     * a corner point belongs to the top or bottom slot. Slot bounds are the positions
     * paintScroller last stored. The content is tested with coordinates relative to its own
     * origin, and null means nothing matched.
     */
    private Container findSlotAt(int x, int y) {
        if (topSlot != null && y < topSlot.posY + topSlot.height) {
            return topSlot;
        } else if (bottomSlot != null && y > bottomSlot.posY) {
            return bottomSlot;
        } else if (leftSlot != null && x < leftSlot.posX + leftSlot.width) {
            return leftSlot;
        } else if (rightSlot != null && x > rightSlot.posX) {
            return rightSlot;
        } else if (content.contains(x - content.posX, y - content.posY)) {
            return content;
        } else {
            return null;
        }
    }

    /**
     * Brings an unattached item into view by focusing each step of its ancestor path from the root
     * down. When the item is its parent's first child, the walk starts from that parent instead.
     */
    public final void addItem(ActionEvent item, boolean animated) {
        if (!item.attached) {
            ActionEvent node = item;
            if (node.parent != null && node.parent.firstChild == node) {
                node = node.parent;
            }

            // Collects the nodes from the start up to the root, leaving out the root itself.
            // Because includeAll is true, hidden nodes are collected as well.
            GrowableList path = new GrowableList();
            boolean includeAll = true;

            while(node.parent != null) {
                if (includeAll || node.isVisible()) {
                    path.add(node);
                }
                node = node.parent;
            }

            Container scroller = null;
            int savedScroll = 0;
            // The root's scroll position is saved before focus moves to it and restored after the
            // walk, so the focusing steps leave the visible scroll where it was. Passing
            // focusLocked keeps an existing lock, and a locked move skips resetting the old
            // container.
            if (node != focused && node instanceof Container) {
                scroller = (Container)node;
                savedScroll = scroller.getScrollPosition();
                moveFocus(scroller, focusLocked, 0);
            }

            // Walks the path from its end, the root's child, down to the start. Each step calls
            // focusChild for that child in its parent and then descends into it.
            for(int i = path.size; --i >= 0;) {
                ActionEvent child = (ActionEvent)path.get(i);
                if (!child.attached && node instanceof Container) {
                    Container parent;
                    int index = (parent = (Container)node).indexOfItem(child);
                    parent.focusChild(index, child, 0, includeAll);
                }
                node = child;
            }

            if (scroller != null) {
                scroller.scrollTo(savedScroll, false);
            }
        }

    }

    /**
     * After the superclass refresh, each slot is reset and dropped. The next setSlotContent builds
     * a fresh slot and applies the stored skin to it.
     */
    public final void refresh() {
        super.refresh();
        if (leftSlot != null) {
            leftSlot.reset();
            leftSlot = null;
        }

        if (rightSlot != null) {
            rightSlot.reset();
            rightSlot = null;
        }

        if (topSlot != null) {
            topSlot.reset();
            topSlot = null;
        }

        if (bottomSlot != null) {
            bottomSlot.reset();
            bottomSlot = null;
        }

        markRedraw();
    }

    /**
     * Slot codes 4, 8, 16 and 32 select left, right, top and bottom. Any other code appends the
     * item to the content through the superclass addItem. The chosen slot is created on first use,
     * and setItem replaces its item rather than adding another.
     */
    public final void setSlotContent(int slot, ActionEvent item) {
        Container selected;
        switch(slot) {
        case 4:
            if (leftSlot == null) {
                leftSlot = new Container(false, CommandConstants.SLOT_STYLE);
                if (leftSkin != null) {
                    leftSlot.applyAttributes(leftSkin);
                }
            }

            selected = leftSlot;
            break;
        case 8:
            if (rightSlot == null) {
                rightSlot = new Container(false, CommandConstants.SLOT_STYLE);
                if (rightSkin != null) {
                    rightSlot.applyAttributes(rightSkin);
                }
            }

            selected = rightSlot;
            break;
        case 16:
            if (topSlot == null) {
                topSlot = new Container(false, CommandConstants.SLOT_STYLE);
                if (topSkin != null) {
                    topSlot.applyAttributes(topSkin);
                }
            }

            selected = topSlot;
            break;
        case 32:
            if (bottomSlot == null) {
                bottomSlot = new Container(false, CommandConstants.SLOT_STYLE);
                if (bottomSkin != null) {
                    bottomSlot.applyAttributes(bottomSkin);
                }
            }

            selected = bottomSlot;
            break;
        default:
            superAppendItem(item, null);
            return;
        }

        // The slot reports to this panel as its owner and keeps autoScroll off. A redraw is
        // requested only while the panel is shown.
        selected.owner = this;
        selected.autoScroll = false;
        selected.setItem(item, null);
        if (shown) {
            markRedraw();
        }

    }

    /**
     * Takes each slot's size off the given area in turn and keeps the rest as the content view.
     * Side slots are measured with half the area width as their limit, top and bottom slots with
     * the full width, and a clip length, when set, replaces the measured height. Example: a
     * 240x320 area at 0,0 with left 60, right 40, top 30 and bottom 20 gives a view at x 60, y 30
     * with width 140 and height 270.
     */
    protected final void onLayout(int x, int y, int width, int height, Container scrollArea) {
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        if (leftSlot != null) {
            leftShown = (leftSlot.attributes.layout & 8192) == 8192;
            if (leftShown) {
                leftSlot.applyLayoutStyle(leftSlot.attributes, true);
            }

            int slotWidth = leftSlot.measureWidth(width / 2, width / 2, height);
            x += slotWidth;
            width -= slotWidth;
        }

        if (rightSlot != null) {
            rightShown = (rightSlot.attributes.layout & 8192) == 8192;
            if (rightShown) {
                rightSlot.applyLayoutStyle(rightSlot.attributes, true);
            }

            width -= rightSlot.measureWidth(areaWidth / 2, areaWidth / 2, areaHeight);
        }

        int verticalSize;
        if (topSlot != null) {
            verticalSize = topSlot.measure(areaWidth, areaWidth, areaHeight);
            if (topClip != null) {
                verticalSize = topClip.resolve(verticalSize);
            }

            y += verticalSize;
            height -= verticalSize;
        }

        if (bottomSlot != null) {
            verticalSize = bottomSlot.measure(areaWidth, areaWidth, areaHeight);
            if (bottomClip != null) {
                verticalSize = bottomClip.resolve(verticalSize);
            }

            height -= verticalSize;
        }

        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        // When the content is scrolled so far that less than a view's height of it remains, the
        // scroll area is pulled back so its end meets the view bottom. Example: position -350,
        // content height 500 and view height 300 give 150 < 300, so it scrolls to -200.
        int scrollPosition = content != null ? content.getScrollPosition() : 0;
        if (scrollArea != null && scrollPosition < 0 && scrollPosition + scrollArea.getContentHeight() < height) {
            scrollArea.scrollTo(-(scrollArea.getContentHeight() - height), false);
        }

        return;
    }

    /**
     * Paints the content and the four slots, storing each slot's posX and posY for the pointer
     * handlers. When a slot holds focus, the content is painted first so the slots draw over it.
     * When the content holds focus it is painted last, unless a top or bottom clip makes it paint
     * earlier.
     */
    protected final void paintScroller(Graphics g) {
        boolean isFocused;
        if ((isFocused = focused == content) == false) {
            super.paintScroller(g);
        }

        Attributes attr;
        int leftWidth;
        int slotY;
        if (leftSlot != null) {
            attr = leftSlot.attributes;
            if (leftShown) {
                if (attr.backgroundImage != null) {
                    attr.backgroundImage.paint(attr.leftInset(width), attr.topInset(availableHeight), leftSlot.getContentWidth(), areaHeight - attr.topInset(availableHeight) - attr.bottomInset(availableHeight), g);
                }

                if (attr.borderImage != null) {
                    attr.borderImage.paint(attr.leftInset(width), attr.topInset(availableHeight), leftSlot.getContentWidth(), areaHeight - attr.topInset(availableHeight) - attr.bottomInset(availableHeight), g);
                }
            }

            slotY = areaY;
            // With both bits of 48 set, the slot is centred in the area above the bottom inset.
            // With bit 32 alone, it is aligned to that inset; otherwise it starts at areaY.
            // Example: area height 300, bottom inset 10 and slot height 100 give an offset of 95
            // when centred and 190 when bottom aligned.
            if ((attr.layout & 48) == 48) {
                slotY += (areaHeight - attr.bottomInset(availableHeight) - leftSlot.height) / 2;
            } else if ((attr.layout & 32) == 32) {
                slotY += areaHeight - attr.bottomInset(availableHeight) - leftSlot.height;
            }

            leftSlot.posX = 0;
            leftSlot.posY = slotY;
            leftSlot.paint(0, slotY, 0, viewWidth, g);
        }

        if (rightSlot != null) {
            attr = rightSlot.attributes;
            if (rightShown) {
                leftWidth = 0;
                if (leftSlot != null) {
                    leftWidth = leftSlot.getContentWidth();
                }

                if (attr.backgroundImage != null) {
                    attr.backgroundImage.paint(viewX + viewWidth + attr.leftInset(width), attr.topInset(availableHeight), leftWidth, areaHeight - attr.topInset(availableHeight) - attr.bottomInset(availableHeight), g);
                }

                if (attr.borderImage != null) {
                    attr.borderImage.paint(viewX + viewWidth + attr.leftInset(width), attr.topInset(availableHeight), leftWidth, areaHeight - attr.topInset(availableHeight) - attr.bottomInset(availableHeight), g);
                }
            }

            slotY = areaY;
            if ((attr.layout & 48) == 48) {
                slotY += (areaHeight - attr.bottomInset(availableHeight) - rightSlot.height) / 2;
            } else if ((attr.layout & 32) == 32) {
                slotY += areaHeight - attr.bottomInset(availableHeight) - rightSlot.height;
            }

            // The right slot starts where the content view ends.
            rightSlot.posX = viewX + viewWidth;
            rightSlot.posY = slotY;
            rightSlot.paint(viewX + viewWidth, slotY, viewX + viewWidth, width, g);
        }

        if (topSlot != null) {
            topSlot.posX = areaX;
            topSlot.posY = areaY;
            slotY = areaY;
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;
            // A focused content is painted here, before the clip narrows g, and is not painted
            // again at the end.
            if (topClip != null) {
                if (isFocused) {
                    super.paintScroller(g);
                    isFocused = false;
                }

                // The current clip is saved and narrowed to a band topClip.resolve(height) tall at
                // the slot's top. It is restored after the slot paints, so later drawing is not
                // cut off.
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();
                int resolved = topSlot.height;
                int clipHeightResolved = topClip.resolve(resolved);
                g.clipRect(clipX, slotY, clipWidth, clipHeightResolved);
            }

            topSlot.paint(areaX, slotY, areaX, areaX + areaWidth, g);
            if (topClip != null) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }

        if (bottomSlot != null) {
            bottomSlot.posX = areaX;
            // The bottom slot sits directly under the content view, which is not necessarily the
            // area's bottom edge.
            bottomSlot.posY = viewY + viewHeight;
            slotY = viewY + viewHeight;
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;
            if (bottomClip != null) {
                if (isFocused) {
                    super.paintScroller(g);
                    isFocused = false;
                }

                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();
                int resolved = bottomSlot.height;
                int clipHeightResolved = bottomClip.resolve(resolved);
                g.clipRect(clipX, slotY, clipWidth, clipHeightResolved);
            }

            bottomSlot.paint(areaX, slotY, areaX, areaX + areaWidth, g);
            if (bottomClip != null) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }

        if (isFocused) {
            super.paintScroller(g);
        }

        return;
    }

    /**
     * The focused container sees the key first. Only when neither it nor AppDisplay.instance takes
     * it may focus move. Returning false lets the key propagate when no target exists.
     */
    protected final boolean delegateKeyEvent(int keyCode, int type) {
        boolean handled;
        if (!(handled = focused.handleKey(keyCode, type)) && !AppDisplay.instance.handlesKey(keyCode)) {
            if (focusLocked) {
                return super.delegateKeyEvent(keyCode, type);
            }

            Container target = null;
            // From the content, the first non-null slot with a non-zero itemMode takes focus, so
            // an empty or inactive slot is skipped. For example, LEFT tries left, then top, bottom
            // and right. Key types other than the four directions leave the target null.
            if (focused == content) {
                // Slots tried, in order, when moving out of the content in this direction
                Container[] order;
                switch(type) {
                case Canvas.UP:
                    order = new Container[]{topSlot, leftSlot, rightSlot, bottomSlot};
                    break;
                case Canvas.LEFT:
                    order = new Container[]{leftSlot, topSlot, bottomSlot, rightSlot};
                    break;
                case Canvas.RIGHT:
                    order = new Container[]{rightSlot, topSlot, bottomSlot, leftSlot};
                    break;
                case Canvas.DOWN:
                    order = new Container[]{bottomSlot, leftSlot, rightSlot, topSlot};
                    break;
                default:
                    order = null;
                }

                if (order != null) {
                    for(int index = 0; index < order.length; ++index) {
                        Container next;
                        if ((next = order[index]) != null && next.itemMode != 0) {
                            target = next;
                            break;
                        }
                    }
                }
            }

            // A slot hands focus back to the content only for the key pointing from that slot
            // toward the content, such as UP from the bottom slot, and only if the content's
            // itemMode is non-zero. Any other key pressed in a slot finds no target and returns
            // false.
            if (content.itemMode != 0 && (type == Canvas.UP && focused == bottomSlot || type == Canvas.DOWN && focused == topSlot || type == Canvas.LEFT && focused == rightSlot || type == Canvas.RIGHT && focused == leftSlot)) {
                target = content;
            }

            if (target == null) {
                return false;
            }

            moveFocus(target, false, type);
            handled = true;
        }

        return handled;
    }

    /**
     * The focused container gets the repeat first, and the superclass gets it only if the
     * container declines. The result is true when either one takes it.
     */
    protected final boolean delegateKeyRepeat(int keyCode, int type) {
        boolean handled;
        if (!(handled = focused.keyRepeated(keyCode, type)) && !super.delegateKeyRepeat(keyCode, type)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same order as key repeats: the focused container first, then the superclass.
     */
    protected final boolean delegateKeyRelease(int keyCode, int type) {
        boolean handled;
        if (!(handled = focused.handleKeyRelease(keyCode, type)) && !super.delegateKeyRelease(keyCode, type)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A focused slot gets the command first. When the content is focused, focus is null, or the
     * slot declines, the superclass handles the command.
     */
    protected final boolean handleCommand(Command command) {
        return focused != content && focused != null && focused.handleCommand(command) ? true : super.handleCommand(command);
    }

    /**
     * While focus is locked, this reports the content's item even when a slot holds focus.
     */
    public final ActionEvent getFocusedItem() {
        return !focusLocked && focused != null ? focused.focusedItem : content.focusedItem;
    }

    /**
     * The reason code comes first from the slot being left: bottom gives 1, top 6, left 5 and
     * right 2. Only when the container being left is none of the slots does the target decide:
     * bottom gives 6, top 1, left 2 and any other 5. A target with itemMode 0 gets 0.
     */
    private void focusSlot(Container slot) {
        // Direction code handed to the newly focused slot
        int reason = 0;
        if (slot.itemMode != 0) {
            if (focused == bottomSlot) {
                reason = 1;
            } else if (focused == topSlot) {
                reason = 6;
            } else if (focused == leftSlot) {
                reason = 5;
            } else if (focused == rightSlot) {
                reason = 2;
            } else if (slot == bottomSlot) {
                reason = 6;
            } else if (slot == topSlot) {
                reason = 1;
            } else if (slot == leftSlot) {
                reason = 2;
            } else {
                reason = 5;
            }
        }

        moveFocus(slot, false, reason);
    }

    /**
     * Does nothing for a null target or for the container that is already focused. Without lock,
     * the old container's state is reset first. A target with a non-zero itemMode is told of the
     * focus along with the reason code.
     */
    private void moveFocus(Container target, boolean lock, int reason) {
        if (target != null && target != focused) {
            if (!lock) {
                focused.resetState(focused.attributes);
            }

            if (target.itemMode != 0) {
                target.notifyEvent(CommandConstants.FOCUS_COMMAND, reason);
            }

            focused = target;
            if (target == content) {
                // A content taller than its view is measured again with getSidebarWidth() taken
                // off the width. If it then fits, it is measured once more at the full width;
                // otherwise the narrower measurement stays. Example: a view width of 240 and a
                // sidebar of 8 give a trial at 232.
                int originalWidth = viewWidth;
                int availableHeight = viewHeight;
                if (target.height > availableHeight) {
                    int slotWidth = originalWidth - getSidebarWidth();
                    int trialHeight = target.measure(slotWidth, slotWidth, availableHeight);
                    if (trialHeight <= availableHeight) {
                        slotWidth += getSidebarWidth();
                        target.measure(slotWidth, slotWidth, availableHeight);
                    }
                }

                layoutScrollArea(target);
            }

            // Only moves to a slot set the lock. Locking onto the content leaves focusLocked
            // unchanged.
            if (lock && target != content) {
                focusLocked = true;
            }

        }
    }

    /**
     * Offers the press first to the focused container, then to the visible slot under the point,
     * which gains focus before it is pressed. If neither takes it, the other containers are tried
     * in the order content, top, bottom, left, right. Coordinates are made relative to each
     * container's stored position, so hits depend on the last paint.
     */
    protected final boolean delegatePointerPress(int x, int y) {
        Container slotHit = findSlotAt(x, y);
        Container pressed = null;
        Container current = focused;
        if (current != null && current.pressPointer(x - current.posX, y - current.posY)) {
            pressed = current;
        } else if (slotHit != null && slotHit != current && slotHit.isVisible()) {
            focusSlot(slotHit);
            if (slotHit.pressPointer(x - slotHit.posX, y - slotHit.posY)) {
                return true;
            }
        }

        if (pressed == null) {
            if (content != current && content.pressPointer(x - content.posX, y - content.posY)) {
                pressed = content;
            } else if (topSlot != null && topSlot != current && topSlot.pressPointer(x - topSlot.posX, y - topSlot.posY)) {
                pressed = topSlot;
            } else if (bottomSlot != null && bottomSlot != current && bottomSlot.pressPointer(x - bottomSlot.posX, y - bottomSlot.posY)) {
                pressed = bottomSlot;
            } else if (leftSlot != null && leftSlot != current && leftSlot.pressPointer(x - leftSlot.posX, y - leftSlot.posY)) {
                pressed = leftSlot;
            } else if (rightSlot != null && rightSlot != current && rightSlot.pressPointer(x - rightSlot.posX, y - rightSlot.posY)) {
                pressed = rightSlot;
            }
        }

        // A fallback container that took the press gains focus unless focus is locked.
        if (!focusLocked && pressed != null && pressed != current) {
            focusSlot(pressed);
        }

        return pressed != null;
    }

    /**
     * The release goes to the focused container first, then to the content only when findSlotAt
     * places the point inside it, then to the top, bottom, left and right slots. The first one
     * that takes it gains focus unless focus is locked.
     */
    protected final boolean handlePointerRelease(int x, int y) {
        Container holdTarget = null;
        Container focusedContainer;
        if ((focusedContainer = focused) != null && focusedContainer.handlePointerRelease(x - focusedContainer.posX, y - focusedContainer.posY)) {
            holdTarget = focusedContainer;
        } else if (content != focusedContainer && findSlotAt(x, y) == content && content.handlePointerRelease(x - content.posX, y - content.posY)) {
            holdTarget = content;
        } else if (topSlot != null && topSlot != focusedContainer && topSlot.handlePointerRelease(x - topSlot.posX, y - topSlot.posY)) {
            holdTarget = topSlot;
        } else if (bottomSlot != null && bottomSlot != focusedContainer && bottomSlot.handlePointerRelease(x - bottomSlot.posX, y - bottomSlot.posY)) {
            holdTarget = bottomSlot;
        } else if (leftSlot != null && leftSlot != focusedContainer && leftSlot.handlePointerRelease(x - leftSlot.posX, y - leftSlot.posY)) {
            holdTarget = leftSlot;
        } else if (rightSlot != null && rightSlot != focusedContainer && rightSlot.handlePointerRelease(x - rightSlot.posX, y - rightSlot.posY)) {
            holdTarget = rightSlot;
        }

        if (!focusLocked && holdTarget != null && holdTarget != focusedContainer) {
            focusSlot(holdTarget);
        }

        return holdTarget != null;
    }

    /**
     * Same order as releases, except that the content is offered the drag wherever the point lies.
     */
    protected final boolean handlePointerDrag(int x, int y) {
        Container target = null;
        Container focusedTarget;
        if ((focusedTarget = focused) != null && focusedTarget.handlePointerDrag(x - focusedTarget.posX, y - focusedTarget.posY)) {
            target = focusedTarget;
        } else if (content != focusedTarget && content != null && content.handlePointerDrag(x - content.posX, y - content.posY)) {
            target = content;
        } else if (topSlot != null && topSlot != focusedTarget && topSlot.handlePointerDrag(x - topSlot.posX, y - topSlot.posY)) {
            target = topSlot;
        } else if (bottomSlot != null && bottomSlot != focusedTarget && bottomSlot.handlePointerDrag(x - bottomSlot.posX, y - bottomSlot.posY)) {
            target = bottomSlot;
        } else if (leftSlot != null && leftSlot != focusedTarget && leftSlot.handlePointerDrag(x - leftSlot.posX, y - leftSlot.posY)) {
            target = leftSlot;
        } else if (rightSlot != null && rightSlot != focusedTarget && rightSlot.handlePointerDrag(x - rightSlot.posX, y - rightSlot.posY)) {
            target = rightSlot;
        }

        if (!focusLocked && target != null && target != focusedTarget) {
            focusSlot(target);
        }

        return target != null;
    }

    /**
     * Advances the superclass and then each existing slot, using the same time and region.
     */
    public final void tick(long time, ClippingRegion region) {
        super.tick(time, region);
        if (leftSlot != null) {
            leftSlot.tick(time, region);
        }

        if (rightSlot != null) {
            rightSlot.tick(time, region);
        }

        if (topSlot != null) {
            topSlot.tick(time, region);
        }

        if (bottomSlot != null) {
            bottomSlot.tick(time, region);
        }

    }

    /**
     * Returns the existing slots in the order top, bottom, left, right, trimmed to their count.
     * For example, only top and left give a two-element array. The content is not included.
     */
    protected final ActionEvent[] getChildren() {
        Container[] children = new Container[4];
        int count = 0;
        if (topSlot != null) {
            children[count++] = topSlot;
        }

        if (bottomSlot != null) {
            children[count++] = bottomSlot;
        }

        if (leftSlot != null) {
            children[count++] = leftSlot;
        }

        if (rightSlot != null) {
            children[count++] = rightSlot;
        }

        if (count < 4) {
            Container[] trimmed = new Container[count];
            System.arraycopy(children, 0, trimmed, 0, count);
            children = trimmed;
        }

        return children;
    }

    /**
     * Reads the left, right, top and bottom skins from keys 314 to 317 and applies each one to its
     * slot when both exist. Each stored skin is replaced even when the lookup yields null, so a
     * slot created later gets no skin, while an existing slot keeps the skin it had.
     */
    public final void applyStyle(Attributes style) {
        super.applyStyle(style);
        leftSkin = (Attributes)style.get(314);
        if (leftSlot != null && leftSkin != null) {
            leftSlot.applyAttributes(leftSkin);
        }

        rightSkin = (Attributes)style.get(315);
        if (rightSlot != null && rightSkin != null) {
            rightSlot.applyAttributes(rightSkin);
        }

        topSkin = (Attributes)style.get(316);
        if (topSlot != null && topSkin != null) {
            topSlot.applyAttributes(topSkin);
        }

        bottomSkin = (Attributes)style.get(317);
        if (bottomSlot != null && bottomSkin != null) {
            bottomSlot.applyAttributes(bottomSkin);
        }

    }

    /**
     * Only non-null lengths at keys 375 (bottom) and 376 (top) replace the stored clips, so a
     * style without them keeps the earlier ones. Any change lays the content out again over the
     * full width and availableHeight.
     */
    public final void applyLayoutStyle(Attributes style, boolean inherit) {
        super.applyLayoutStyle(style, inherit);
        boolean changed = false;
        LengthValue value;
        if ((value = (LengthValue)style.get(375)) != null) {
            bottomClip = value;
            changed = true;
        }

        if ((value = (LengthValue)style.get(376)) != null) {
            topClip = value;
            changed = true;
        }

        if (changed) {
            layoutContent(0, 0, width, availableHeight);
        }

        return;
    }

    /**
     * Finds the root of the focus item and adds the commands collected from the parents of the
     * other containers. When focus lies outside the content's tree, those come from the content;
     * otherwise they come from each attached slot. The superclass then receives the root as the
     * focus.
     */
    protected final void setCommands(GrowableList commands, ActionEvent focus) {
        ActionEvent current = focus;
        for(; current.parent != null; current = current.parent) {
        }

        if (current != content) {
            collectSlotChain(content, commands);
        } else {
            if (topSlot != null && topSlot.attached) {
                collectSlotChain(topSlot, commands);
            }

            if (bottomSlot != null && bottomSlot.attached) {
                collectSlotChain(bottomSlot, commands);
            }

            if (leftSlot != null && leftSlot.attached) {
                collectSlotChain(leftSlot, commands);
            }

            if (rightSlot != null && rightSlot.attached) {
                collectSlotChain(rightSlot, commands);
            }
        }

        super.setCommands(commands, current);
    }

    /**
     * Adds what the slot's parent collects. A slot without a parent adds nothing.
     */
    private static void collectSlotChain(Container slot, GrowableList out) {
        ActionEvent parent;
        if ((parent = slot.getParent()) != null) {
            parent.collectInto(out);
        }

    }

    /**
     * Passes the new size to each existing slot through notifyEvent after the superclass has
     * handled it.
     */
    public final void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        if (leftSlot != null) {
            leftSlot.notifyEvent(w, h);
        }

        if (rightSlot != null) {
            rightSlot.notifyEvent(w, h);
        }

        if (topSlot != null) {
            topSlot.notifyEvent(w, h);
        }

        if (bottomSlot != null) {
            bottomSlot.notifyEvent(w, h);
        }

    }

    /**
     * Releases each existing slot after the superclass is destroyed. The slot fields keep their
     * references.
     */
    public final void destroy() {
        super.destroy();
        if (leftSlot != null) {
            leftSlot.release();
        }

        if (rightSlot != null) {
            rightSlot.release();
        }

        if (topSlot != null) {
            topSlot.release();
        }

        if (bottomSlot != null) {
            bottomSlot.release();
        }

    }

    /**
     * Calls onHide on each existing slot after the superclass disposes.
     */
    public final void dispose() {
        super.dispose();
        if (leftSlot != null) {
            leftSlot.onHide();
        }

        if (rightSlot != null) {
            rightSlot.onHide();
        }

        if (topSlot != null) {
            topSlot.onHide();
        }

        if (bottomSlot != null) {
            bottomSlot.onHide();
        }

    }

    /**
     * Gives setSlotContent access to the inherited addItem.
     */
    private int superAppendItem(ActionEvent item, Attributes style) {
        return super.addItem(item, style);
    }
}
