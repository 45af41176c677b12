package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A group of choices (ChoiceItem children) under an optional label. Mode 1 is exclusive (one
 * selected), 2 multiple (each toggles), 4 popup: exclusive, shown closed as the selected choice
 * in a box; selecting the box opens the list in place and choosing closes it again. An exclusive
 * or popup group always has a selection once it has choices.
 */
public class SelectGroup extends Container
{
	private final int mode;
	
	/** A popup group showing its list. */
	private boolean expanded;
	
	/** Height of the label line above the choices. */
	private int labelHeight;
	
	public SelectGroup(String label, int mode, Attributes style)
	{
		super(false, style);
		this.label = label;
		this.mode = mode;
	}
	
	protected String getStyleName()
	{
		return "group";
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public void addOption(String label, Image image, Attributes itemStyle)
	{
		append(label, image, itemStyle);
	}
	
	/** A new choice showing label; its value is the label. */
	public void append(String label, Image image, Attributes itemStyle)
	{
		ChoiceItem item = new ChoiceItem(label, image, mode == 4 ? 4 : 1);
		item.setAttribute("value", label);
		append(item, itemStyle);
	}
	
	public void append(ChoiceItem item, Attributes itemStyle)
	{
		if(itemStyle != null)
		{
			item.applyAttributes(itemStyle);
		}
		registerChoice(item);
	}
	
	public void addChoice(ActionEvent item, Attributes itemStyle)
	{
		append((ChoiceItem)item, itemStyle);
	}
	
	public void addChoice(ChoiceItem item)
	{
		registerChoice(item);
	}
	
	/**
	 * Makes item a choice of this group (once): it takes the group's mode, and the first choice of
	 * an exclusive group, or one already selected, becomes the selection.
	 */
	public void registerChoice(ChoiceItem item)
	{
		if(item.group == this)
		{
			return;
		}
		item.group = this;
		item.mode = mode;
		item.checkable |= mode == 1 || mode == 2;
		item.multiSelect |= mode == 2;
		boolean first = getSelectedIndex() < 0;
		addItem(item);
		if(mode != 2 && item.type != 2 && (item.selected || first))
		{
			select(item);
		}
	}
	
	/** After the markup of the group: an exclusive group without a selection selects its first choice. */
	public void finish()
	{
		if(mode != 2 && getSelectedIndex() < 0 && children.size > 0)
		{
			select((ChoiceItem)getChild(0));
		}
		refreshLayout();
	}
	
	/** Index of the first selected choice, or -1. */
	public int getSelectedIndex()
	{
		for(int i = 0; i < children.size; i++)
		{
			if(getChild(i) instanceof ChoiceItem && ((ChoiceItem)getChild(i)).selected)
			{
				return i;
			}
		}
		return -1;
	}
	
	private void select(ChoiceItem item)
	{
		for(int i = 0; i < children.size; i++)
		{
			if(getChild(i) instanceof ChoiceItem && ((ChoiceItem)getChild(i)).type != 2)
			{
				((ChoiceItem)getChild(i)).selected = getChild(i) == item;
			}
		}
	}
	
	/** The user chose item: toggled in a multiple group or as a checkbox, else selected alone. */
	void choose(ChoiceItem item)
	{
		if(mode == 2 || item.type == 2)
		{
			item.selected = !item.selected;
		}
		else
		{
			select(item);
		}
		if(expanded)
		{
			expanded = false;
			setFocus(-1);
			refreshLayout();
		}
		repaint();
		item.notifyChanged();
		notifyChanged();
	}
	
	private boolean closed()
	{
		return mode == 4 && !expanded;
	}
	
	private Font font()
	{
		return style != null ? style.getFont() : Font.getDefaultFont();
	}
	
	protected void updateSize(int firstLineWidth, int availWidth, int availHeight)
	{
		Font font = font();
		labelHeight = label != null && label.length() > 0 ? font.getHeight() + 2 : 0;
		int labelWidth = labelHeight > 0 ? font.stringWidth(label) : 0;
		if(closed())
		{
			int w = 0;
			for(int i = 0; i < children.size; i++)
			{
				String l = getChild(i).getLabel();
				w = Math.max(w, l != null ? font.stringWidth(l) : 0);
			}
			itemMode = 1;
			width = Math.max(labelWidth, w + font.getHeight() + 8);
			height = labelHeight + font.getHeight() + 4;
			return;
		}
		super.updateSize(firstLineWidth, availWidth, availHeight - labelHeight);
		width = Math.max(width, labelWidth);
		height += labelHeight;
	}
	
	protected void paintItem(int x, int y, int left, int right, Graphics g)
	{
		Font font = font();
		g.setFont(font);
		g.setColor(style != null ? style.color : 0);
		if(labelHeight > 0)
		{
			g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
		}
		if(!closed())
		{
			super.paintItem(x, y + labelHeight, left, right, g);
			return;
		}
		// the box: the selected choice and a down arrow
		int h = font.getHeight(), w = width - leftInset - rightInset, top = y + labelHeight;
		g.drawRect(x, top, w - 1, h + 3);
		int selected = getSelectedIndex();
		if(selected >= 0 && getChild(selected).getLabel() != null)
		{
			g.drawString(getChild(selected).getLabel(), x + 3, top + 2, Graphics.TOP | Graphics.LEFT);
		}
		int ax = x + w - h / 2 - 4, ay = top + h / 2;
		g.fillTriangle(ax - h / 4, ay, ax + h / 4, ay, ax, ay + h / 4);
	}
	
	/** Opens a closed popup with the selected choice focused. */
	public boolean activate()
	{
		if(!closed())
		{
			return super.activate();
		}
		pressed = false;
		expanded = true;
		refreshLayout();
		int selected = getSelectedIndex();
		if(selected >= 0)
		{
			focusChild(selected, getChild(selected), 0, true);
		}
		return true;
	}
	
	/** A closed popup takes the focus itself, not one of its choices. */
	protected Attributes reformat(Attributes s, int direction, boolean base)
	{
		Attributes previous = super.reformat(s, direction, base);
		if(closed())
		{
			setFocus(-1);
		}
		return previous;
	}
	
	/** Focus leaving an open popup closes it; the selection stays. */
	protected void resetState(Attributes original)
	{
		super.resetState(original);
		if(expanded)
		{
			expanded = false;
			refreshLayout();
		}
	}
	
	protected boolean handleKey(int keyCode, int action)
	{
		if(!closed())
		{
			return super.handleKey(keyCode, action);
		}
		if(isSelectKey(keyCode, action))
		{
			select();
			return true;
		}
		return false;
	}
	
	protected boolean handleKeyRelease(int keyCode, int action)
	{
		if(!closed())
		{
			return super.handleKeyRelease(keyCode, action);
		}
		return pressed && isSelectKey(keyCode, action) && activate();
	}
	
	protected boolean pressPointer(int x, int y)
	{
		if(!closed())
		{
			return super.pressPointer(x, y - labelHeight);
		}
		if(!contains(x, y))
		{
			return false;
		}
		select();
		return true;
	}
	
	protected boolean handlePointerRelease(int x, int y)
	{
		if(!closed())
		{
			return super.handlePointerRelease(x, y - labelHeight);
		}
		if(!pressed)
		{
			return false;
		}
		if(contains(x, y))
		{
			activate();
		}
		else
		{
			clearPressed();
		}
		return true;
	}
	
	protected boolean handlePointerDrag(int x, int y)
	{
		return super.handlePointerDrag(x, y - labelHeight);
	}
}
