package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Edits an hour and a minute, shown as "hh : mm" with the field being edited highlighted. Up and
 * down (or a tap on the upper or lower half of a field) change the field by one, wrapping; left,
 * right and select move between the fields; number keys type the field's digits.
 */
public final class TimePicker extends ActionEvent
{
	public int hour;
	public int minute;
	
	/** 0 the hour, 1 the minute. */
	private int field;
	private int fieldWidth;
	private int colonWidth;
	private int rowHeight;
	
	public TimePicker(String label, int hour, int minute)
	{
		super(label, 1, 0, null);
		this.hour = hour;
		this.minute = minute;
	}
	
	protected String getStyleName()
	{
		return "calendar";
	}
	
	private Font font()
	{
		return style != null ? style.getFont() : Font.getDefaultFont();
	}
	
	protected void updateSize(int firstLineWidth, int availWidth, int availHeight)
	{
		Font font = font();
		fieldWidth = font.stringWidth("00") + 8;
		colonWidth = font.stringWidth(" : ");
		rowHeight = font.getHeight() + 4;
		width = 2 * fieldWidth + colonWidth;
		height = rowHeight + (label != null ? font.getHeight() : 0);
	}
	
	protected void paintItem(int x, int y, int left, int right, Graphics g)
	{
		Font font = font();
		int color = style != null ? style.color : 0;
		g.setFont(font);
		g.setColor(color);
		if(label != null)
		{
			g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight();
		}
		g.drawString(":", x + fieldWidth + colonWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
		for(int i = 0; i < 2; i++)
		{
			int fx = x + i * (fieldWidth + colonWidth), value = i == 0 ? hour : minute;
			g.setColor(color);
			if(i == field && focused)
			{
				g.fillRect(fx, y, fieldWidth, rowHeight);
				g.setColor(~color & 0xFFFFFF);
			}
			else
			{
				g.drawRect(fx, y, fieldWidth - 1, rowHeight - 1);
			}
			g.drawString((value < 10 ? "0" : "") + value, fx + fieldWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	/** Adds delta to the field, wrapping at 24 hours or 60 minutes. */
	private void change(int which, int delta)
	{
		if(which == 0)
		{
			hour = (hour + delta + 24) % 24;
		}
		else
		{
			minute = (minute + delta + 60) % 60;
		}
		repaint();
		notifyChanged();
	}
	
	protected boolean handleKey(int keyCode, int action)
	{
		if(keyCode >= '0' && keyCode <= '9')
		{
			// the typed digit shifts in from the right: 1 then 7 gives 17
			int value = (field == 0 ? hour : minute) % 10 * 10 + keyCode - '0';
			if(value >= (field == 0 ? 24 : 60))
			{
				value = keyCode - '0';
			}
			change(field, value - (field == 0 ? hour : minute));
		}
		else if(action == Canvas.UP || action == Canvas.DOWN)
		{
			change(field, action == Canvas.UP ? 1 : -1);
		}
		else if(action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.FIRE)
		{
			field = action == Canvas.LEFT ? 0 : action == Canvas.RIGHT ? 1 : 1 - field;
			repaint();
		}
		else
		{
			return super.handleKey(keyCode, action);
		}
		return true;
	}
	
	protected boolean onPress(int x, int y)
	{
		int cx = x - leftInset, cy = y - topInset - (label != null ? font().getHeight() : 0);
		if(cy >= 0)
		{
			field = cx < fieldWidth + colonWidth / 2 ? 0 : 1;
			change(field, cy < rowHeight / 2 ? 1 : -1);
		}
		return true;
	}
}
