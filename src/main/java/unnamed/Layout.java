package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * How a container places its children. The base stacks them top to bottom, spacing pixels apart,
 * each aligned by its own layout bits or else by the container's; subclasses place them in rows
 * (FlowLayout, StackLayout) or slide them in (SwingLayout).
 */
public class Layout implements Persistable
{
	/** The container laid out. */
	public Container owner;
	/** Items wrap onto a new line when a line is full. */
	public boolean wrapItems = true;
	/** The content may scroll sideways (scrollTo). */
	public boolean scrollable;
	/** Children are stretched to the content width. */
	public boolean stretchItems;
	/** Gap between children; style key 148. */
	public int spacing;
	public boolean centered;
	public boolean rightAligned;
	/** Horizontal scroll of the content, and where a smooth scroll is heading. */
	public int scrollOffset;
	public int targetScrollOffset;
	public ActionEvent focusedChild;
	/** Nonzero when the next animation step repaints the whole container. */
	public int repaintMode;
	public int contentWidth;
	public int contentHeight;
	/** Set by activate(); a layout with an entry animation starts it on the next layout. */
	public boolean restartAnimation;

	public Screen getScreen()
	{
		return this.owner != null ? this.owner.getScreen() : null;
	}

	/**
	 * Places the measured children of container. The content is as wide as the widest child, and
	 * as wide as availWidth when a child is centred, right-aligned or stretched.
	 */
	protected void layoutItems(ActionEvent container, int firstLineWidth, int availWidth, int availHeight)
	{
		ActionEvent[] items = ((Container)container).getItems();
		int w = 0, y = 0;
		boolean fill = this.stretchItems || this.centered || this.rightAligned;
		for(int i = 0; i < items.length; i++)
		{
			w = Math.max(w, items[i].width);
			fill |= items[i].centerAligned || items[i].rightAligned;
		}
		if(fill && availWidth > w)
		{
			w = availWidth;
		}
		for(int i = 0; i < items.length; i++)
		{
			ActionEvent c = items[i];
			if(this.stretchItems)
			{
				c.width = c.itemWidth = w;
			}
			boolean centre = c.centerAligned || !c.rightAligned && this.centered;
			c.x = centre ? (w - c.width) / 2 : c.rightAligned || this.rightAligned ? w - c.width : 0;
			c.y = y;
			y += c.height + (i < items.length - 1 ? this.spacing : 0);
		}
		this.contentWidth = w;
		this.contentHeight = y;
	}

	/**
	 * Gives item the focus, coming from direction, with focusStyle; returns the style it had.
	 */
	public Attributes bindItem(int index, ActionEvent item, int direction, Attributes focusStyle)
	{
		return item.takeFocus(focusStyle, direction);
	}

	protected void applyProperties(Attributes s)
	{
		Integer gap = s.getInteger(148);
		if(gap != null)
		{
			this.spacing = gap.intValue();
		}
		this.centered = (s.layout & 3) == 3;
		this.rightAligned = (s.layout & 3) == 2;
	}

	/**
	 * Paints the children that meet the clip, each at its place and aligned within its own width.
	 */
	protected void paintChildren(Container container, ActionEvent[] items, int x, int y, int left, int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g)
	{
		for(int i = 0; i < items.length; i++)
		{
			ActionEvent c = items[i];
			int cx = x + c.x, cy = y + c.y;
			if(cy < clipY + clipHeight && cy + c.height > clipY && cx < clipX + clipWidth && cx + c.width > clipX)
			{
				c.paint(cx, cy, cx, cx + c.width, g);
			}
		}
	}

	/** Scrolls the content sideways to offset, at once or over the next animation steps. */
	public void scrollTo(int offset, boolean smooth)
	{
		if(this.scrollable)
		{
			this.targetScrollOffset = offset;
			if(!smooth)
			{
				this.scrollOffset = offset;
			}
		}
	}

	/** Moves a smooth scroll halfway on each step and repaints what changed. */
	public void animate(long time, ClippingRegion region)
	{
		if(this.scrollOffset != this.targetScrollOffset)
		{
			int step = (this.targetScrollOffset - this.scrollOffset) / 2;
			this.scrollOffset = step == 0 ? this.targetScrollOffset : this.scrollOffset + step;
			this.repaintMode = 3;
		}
		if(this.repaintMode != 0)
		{
			this.repaintMode = 0;
			this.owner.repaint(region, 0, 0, this.owner.getWidth(), this.owner.getHeight());
		}
	}

	/** The container is shown. */
	public void activate()
	{
		this.restartAnimation = true;
	}

	public void paintRegion(Widget background, int x, int y, int w, int h, Graphics g)
	{
		background.paint(x, y, w, h, g);
	}

	public void paintPositioned(PositionedElement border, int x, int y, int w, int h, Graphics g)
	{
		border.paint(x, y, w, h, g);
	}

	public void readState(DataInputStream in) throws IOException
	{
		this.spacing = in.readInt();
		this.scrollOffset = this.targetScrollOffset = in.readInt();
		this.centered = in.readBoolean();
		this.rightAligned = in.readBoolean();
		this.wrapItems = in.readBoolean();
		this.scrollable = in.readBoolean();
		this.stretchItems = in.readBoolean();
	}

	public void writeState(DataOutputStream out) throws IOException
	{
		out.writeInt(this.spacing);
		out.writeInt(this.targetScrollOffset);
		out.writeBoolean(this.centered);
		out.writeBoolean(this.rightAligned);
		out.writeBoolean(this.wrapItems);
		out.writeBoolean(this.scrollable);
		out.writeBoolean(this.stretchItems);
	}
}
