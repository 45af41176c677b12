package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One choice: an option or item of a SelectGroup, or a checkbox. It shows its label and icon,
 * with a check box or radio mark when checkable. Selecting it (select key or tap) toggles it or
 * selects it through its group, and tells the value listeners.
 */
public class ChoiceItem extends ActionEvent
{
	/** Checked or selected. */
	public boolean selected;
	
	/** 1 item or option, 2 checkbox, 4 popup entry. */
	public int type;
	
	/** Mode of the group it is in (SelectGroup modes); checkable items show a mark. */
	public int mode;
	public boolean checkable;
	public boolean multiSelect;
	
	protected Image icon;
	
	/** The group it was registered with, or null. */
	SelectGroup group;
	
	/** Content height from the last layout. */
	private int rowHeight;
	
	public ChoiceItem(String label, Image icon, int type)
	{
		this(label, icon, type, null);
	}
	
	public ChoiceItem(String label, Image icon, int type, Attributes style)
	{
		super(label, 1, 0, style);
		this.icon = icon;
		this.type = type;
		checkable = multiSelect = type == 2;
	}
	
	protected String getStyleName()
	{
		return "choice";
	}
	
	/** Selects this choice: toggles a checkbox or multiple choice, else selects it alone. */
	public void choose()
	{
		if(group != null)
		{
			group.choose(this);
			return;
		}
		selected = type == 2 || multiSelect ? !selected : true;
		repaint();
		notifyChanged();
	}
	
	/** Chooses, then fires the item's command (onclick) if it has one. */
	public boolean activate()
	{
		choose();
		super.activate();
		return true;
	}
	
	/** A round (radio) mark rather than a box. */
	protected boolean round()
	{
		return !multiSelect && type != 2;
	}
	
	protected void updateSize(int firstLineWidth, int availWidth, int availHeight)
	{
		Font font = style != null ? style.getFont() : Font.getDefaultFont();
		int h = font.getHeight();
		width = (checkable ? h + 2 : 0) + (icon != null ? icon.getWidth() + 3 : 0)
			+ (label != null ? font.stringWidth(label) : 0);
		height = rowHeight = Math.max(h, icon != null ? icon.getHeight() : 0);
	}
	
	protected void paintItem(int x, int y, int left, int right, Graphics g)
	{
		Font font = style != null ? style.getFont() : Font.getDefaultFont();
		int h = font.getHeight(), m = h - 4;
		int lineY = y + (rowHeight - h) / 2;
		g.setColor(style != null ? style.color : 0);
		g.setFont(font);
		if(checkable)
		{
			if(round())
			{
				g.drawArc(x, lineY + 2, m, m, 0, 360);
				if(selected)
				{
					g.fillArc(x + 2, lineY + 4, m - 3, m - 3, 0, 360);
				}
			}
			else
			{
				g.drawRect(x, lineY + 2, m, m);
				if(selected)
				{
					g.fillRect(x + 2, lineY + 4, m - 3, m - 3);
				}
			}
			x += h + 2;
		}
		if(icon != null)
		{
			g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
			x += icon.getWidth() + 3;
		}
		if(label != null)
		{
			g.drawString(label, x, lineY, Graphics.TOP | Graphics.LEFT);
		}
	}
}
