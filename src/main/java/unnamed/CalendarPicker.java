package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A month grid for picking a day: a title row "< month year >", the week days, then the weeks.
 * The direction keys move the day by one or by a week; a tap picks a day, or on the arrows of the
 * title moves to the previous or next month.
 */
public final class CalendarPicker extends ActionEvent
{
	private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
		"August", "September", "October", "November", "December"};
	private static final String DAYS = "SMTWTFS";
	
	private final Calendar calendar = Calendar.getInstance();
	private int cell;
	private int line;
	
	public CalendarPicker(Calendar initial, Attributes style)
	{
		super(null, 1, 0, style);
		calendar.setTime(initial.getTime());
	}
	
	protected String getStyleName()
	{
		return "calendar";
	}
	
	/** The picked day, at the time of day it was created with. */
	public Calendar getCalendar()
	{
		return calendar;
	}
	
	/** Sets the layout bits and, unless -1, the width. */
	public void setLayoutHint(int layout, int width)
	{
		this.layout = layout;
		if(width != -1)
		{
			cell = width / 7;
		}
	}
	
	private Font font()
	{
		return style != null ? style.getFont() : Font.getDefaultFont();
	}
	
	private static int daysIn(int month, int year)
	{
		return month == Calendar.FEBRUARY ? (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28)
			: month == Calendar.APRIL || month == Calendar.JUNE || month == Calendar.SEPTEMBER || month == Calendar.NOVEMBER ? 30 : 31;
	}
	
	/** Column of day 1 of the shown month (0 is Sunday). */
	private int firstColumn()
	{
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return ((calendar.get(Calendar.DAY_OF_WEEK) - 1 - (day - 1)) % 7 + 7) % 7;
	}
	
	protected void updateSize(int firstLineWidth, int availWidth, int availHeight)
	{
		Font font = font();
		cell = Math.max(cell, font.stringWidth("00") + 6);
		line = font.getHeight() + 2;
		width = 7 * cell;
		height = 8 * line;
	}
	
	protected void paintItem(int x, int y, int left, int right, Graphics g)
	{
		Font font = font();
		int color = style != null ? style.color : 0, anchor = Graphics.TOP | Graphics.HCENTER;
		g.setFont(font);
		g.setColor(color);
		g.drawString("<", x + cell / 2, y, anchor);
		g.drawString(">", x + 7 * cell - cell / 2, y, anchor);
		g.drawString(MONTHS[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR), x + 7 * cell / 2, y, anchor);
		for(int i = 0; i < 7; i++)
		{
			g.drawString(DAYS.substring(i, i + 1), x + i * cell + cell / 2, y + line, anchor);
		}
		int first = firstColumn(), selected = calendar.get(Calendar.DAY_OF_MONTH);
		int days = daysIn(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
		for(int day = 1; day <= days; day++)
		{
			int c = (first + day - 1) % 7, r = (first + day - 1) / 7;
			int cx = x + c * cell, cy = y + (r + 2) * line;
			g.setColor(color);
			if(day == selected)
			{
				g.fillRect(cx, cy, cell, line);
				g.setColor(~color & 0xFFFFFF);
			}
			g.drawString(String.valueOf(day), cx + cell / 2, cy + 1, anchor);
		}
	}
	
	/** Moves the picked day by days; the time of day stays. */
	private void moveDays(int days)
	{
		calendar.setTime(new Date(calendar.getTime().getTime() + days * 86400000L));
		repaint();
		notifyChanged();
	}
	
	/** Moves to the same day (or the month's last) of the month delta months away. */
	private void moveMonths(int delta)
	{
		int month = calendar.get(Calendar.MONTH) + delta, year = calendar.get(Calendar.YEAR);
		year += month < 0 ? -1 : month > 11 ? 1 : 0;
		month = (month + 12) % 12;
		int day = Math.min(calendar.get(Calendar.DAY_OF_MONTH), daysIn(month, year));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		repaint();
		notifyChanged();
	}
	
	protected boolean handleKey(int keyCode, int action)
	{
		int days = action == Canvas.LEFT ? -1 : action == Canvas.RIGHT ? 1 : action == Canvas.UP ? -7 : action == Canvas.DOWN ? 7 : 0;
		if(days == 0)
		{
			return super.handleKey(keyCode, action);
		}
		moveDays(days);
		return true;
	}
	
	protected boolean onPress(int x, int y)
	{
		int c = (x - leftInset) / cell, r = (y - topInset) / line;
		if(r == 0 && (c == 0 || c == 6))
		{
			moveMonths(c == 0 ? -1 : 1);
		}
		else if(r >= 2 && c >= 0 && c < 7)
		{
			int day = (r - 2) * 7 + c - firstColumn() + 1;
			if(day >= 1 && day <= daysIn(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)))
			{
				calendar.set(Calendar.DAY_OF_MONTH, day);
				repaint();
				notifyChanged();
			}
		}
		return true;
	}
}
