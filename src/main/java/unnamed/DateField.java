/*
 * Edits a date, a time of day, or both as a fixed-width digit string such as "05-03-2024 09:07",
 * held in the inherited text and rebuilt from the Date by setDate. A digit key overwrites the
 * digit under the caret. Moving the caret across a separator hands the finished run of digits to
 * commitSection, which clamps it, writes it into the shared Calendar and calls setDate to rebuild
 * the text. A null date shows a placeholder until the first digit key fills in the current time. A
 * FIRE release or a tap opens a form with picker items, and commandAction writes their result
 * back.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DateField extends FormItem implements ItemCallback, CommandHandler
{
    /**
     * Values of the mode argument. format decides which sections the text has: DATE has day, month
     * and year (section indices 0 to 2), TIME has hour and minute (0 and 1), and DATE_TIME has all
     * five (0 to 4).
     */
    private static final int DATE = 1;
    private static final int TIME = 2;
    private static final int DATE_TIME = 3;
    private int format;
    /**
     * Null while the field is empty; text then holds a placeholder instead of digits.
     */
    private Date date;
    private TimeZone timeZone;
    /**
     * Toggled by fade; paintItem redraws the caret digit in color only while this is true.
     */
    private boolean blink = false;
    private long lastBlinkTime;

    private static final int FEBRUARY = 1;

    /**
     * Created lazily in the field's zone by setDate or commitSection and reused; commitSection
     * loads the current date into it before changing one field.
     */
    private Calendar calendar;
    /**
     * Indexed by the zero-based Calendar month. February allows 29 here, while the exception
     * fallback in commitSection caps it at 28.
     */
    private static final int[] daysInMonth = new int[] {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Index in text of the digit under the caret. sectionStart is where that digit's run of digits
     * begins, and sectionIndex counts the runs before it, which commitSection maps to a Calendar
     * field.
     */
    private int caretIndex;
    private int sectionStart;
    private int sectionIndex;
    private int color;

    private ItemCallback listener;
    private CalendarPicker datePicker;
    private TimePicker timePicker;

    public DateField(String label, int mode, Attributes attributes)
    {
        this(label, mode, null, attributes);
    }

    private DateField(String label, int mode, TimeZone timeZone, Attributes attributes)
    {
        super(label, null, 3, attributes);
        // The zone argument is ignored; the default zone is always used.

        this.format = mode;
        this.timeZone = TimeZone.getDefault();

        // With no date yet, this only sets the placeholder text for the chosen format.
        setDate(null);
        addCommand(TextField.clearCommand);

        // The field is its own callback: onCellAction handles the clear command added above and
        // passes any other command to the listener given to setListener.
        callback = this;
    }

    public final Date getDate()
    {
        // While focused, digits may have been typed without leaving their section. Recommitting
        // every section makes the returned Date include them, and it also moves the caret back to
        // the first digit.
        if(focused && date != null)
        {
            rebuildSections();
        }
        return date;
    }

    public final void setDate(Date date)
    {
        // A time-only field keeps just the time of day.
        if(date != null && format == TIME)
        {
            // Dates past the first day after the epoch are cut down to the same local time on 1
            // January 1970, the milliseconds since local midnight less the zone's offset on that
            // day (era 1, AD; a Thursday): 14:30 becomes 52,200,000 in UTC, 45,000,000 at UTC+2.
            // The caller's Date object is changed in place.
            if(date.getTime() > (24 * 60 * 60 * 1000))
            {
                if(calendar == null)
                {
                    calendar = Calendar.getInstance();
                    calendar.setTimeZone(timeZone);
                }

                calendar.setTime(date);

                int time = calendar.get(Calendar.MILLISECOND) +
                    (1000 * calendar.get(Calendar.SECOND)) +
                    (1000 * 60 * calendar.get(Calendar.MINUTE)) +
                    (1000 * 60 * 60 * calendar.get(Calendar.HOUR_OF_DAY));

                date.setTime(time - timeZone.getOffset(1, 1970, Calendar.JANUARY, 1, Calendar.THURSDAY, time));
            }
        }

        this.date = date;

        if(date != null)
        {
            if(calendar == null)
            {
                calendar = Calendar.getInstance();
                calendar.setTimeZone(timeZone);
            }

            calendar.setTime(date);

            // Each part is zero-padded so every section keeps a fixed position: 5 March 2024 at
            // 09:07 gives "05-03-2024 09:07".
            StringBuffer buffer = new StringBuffer(10);

            if(format == DATE || format == DATE_TIME)
            {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                if(day < 10)
                {
                    buffer.append('0');
                }
                buffer.append(day);
                buffer.append("-");

                // Calendar months are zero-based, so the test against 9 comes before adding one:
                // index 8 (September) prints "09", and index 9 prints "10".
                if(month < 9)
                {
                    buffer.append('0');
                }
                month++;
                buffer.append(month);
                buffer.append("-");

                // Years are padded to four digits, so 987 prints as "0987".
                if(year < 10)
                {
                    buffer.append("000");
                }
                else if(year < 100)
                {
                    buffer.append("00");
                }
                else if(year < 1000)
                {
                    buffer.append("0");
                }
                buffer.append(year);

                if(format == DATE_TIME)
                {
                    buffer.append(' ');
                }
            }

            if(format == TIME || format == DATE_TIME)
            {
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);

                if(hours < 10)
                {
                    buffer.append('0');
                }
                buffer.append(hours);
                buffer.append(':');

                if(minutes < 10)
                {
                    buffer.append('0');
                }
                buffer.append(minutes);
            }

            text = buffer.toString();
        }
        else
        {
            if(format == DATE || format == DATE_TIME)
            {
                text = "DD-MM-YYYY";

                if(format == DATE_TIME)
                {
                    text += " hh:mm";
                }
            }
            else if(format == TIME)
            {
                text = "hh:mm";
            }
        }

        // A size recalculation is requested only once the item is attached; the repaint happens
        // either way.
        if(isAttached())
        {
            sizeDirty = true;
            refreshLayout();
        }

        repaint();
    }

    public final void paintItem(int x, int y, int left, int right, Graphics g)
    {
        super.paintItem(x, y, left, right, g);

        if(focused)
        {
            // The caret cell starts at the width of the text before the caret. For centred or
            // right-aligned items, x is recomputed from the full text width.
            int xOffset = textWidth(text.substring(0, caretIndex));
            char digit = text.charAt(caretIndex);
            int digitWidth = measureChar(digit);

            if(centerAligned)
            {
                int centerX = left + ((right - left) / 2);
                x = centerX + scrollOffset - textWidth(text) / 2;
            }
            else if(rightAligned)
            {
                x = right - textWidth(text);
            }
            // A filled cell one pixel wider than the digit marks the caret, in whatever colour the
            // Graphics holds after super.paintItem. During the visible blink phase the digit is
            // drawn over it in the contrast colour.
            g.fillRect(x + xOffset - 1, y - 1, digitWidth + 1, getFontHeight());

            if(blink)
            {
                g.setColor(color);
                if(charRenderer != null)
                {
                    charRenderer.drawChar(digit, x + xOffset, y + getFontHeight(),
                        Graphics.BOTTOM | Graphics.LEFT,
                        g);
                }
                else
                {
                    g.drawChar(digit, x + xOffset, y + getFontHeight(), Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
    }

    protected final void updateSize(int width, int height, int baseLayer)
    {
        // Reapplies the placeholder text for an empty field before the superclass measures the
        // text.
        if(date == null)
        {
            setDate(null);
        }

        super.updateSize(width, height, baseLayer);

        // Width grows to its resolved constraint when that is larger. Height is raised to its
        // constraint when that is larger, and otherwise to at least one font height.
        if(widthConstraint != null && itemWidth < widthConstraint.resolve(width))
        {
            itemWidth = widthConstraint.resolve(width);
        }
        if(heightConstraint != null && itemHeight < heightConstraint.resolve(height))
        {
            itemHeight = heightConstraint.resolve(height);
        }
        else if(itemHeight < getFontHeight())
        {
            itemHeight = getFontHeight();
        }
    }

    protected final String getStyleName()
    {
        return "datefield";
    }

    public final void applyAttributes(Attributes attributes)
    {
        super.applyAttributes(attributes);

        // Contrast of the foreground, used to draw the blinking caret digit over the filled caret
        // cell.
        color = ColorResolver.contrastColor(foreground);
    }

    public final boolean fade()
    {
        long currentTime;
        // Flips blink at most once per 500 ms and reports whether it flipped. With the last flip
        // at 1,000 ms, a call at 1,300 returns false, and one at 1,600 flips and returns true.
        if(((currentTime = System.currentTimeMillis()) - lastBlinkTime) > 500)
        {
            lastBlinkTime = currentTime;
            blink = !blink;
            return true;
        }
        else
        {
            return false;
        }
    }

    protected final void resetState(Attributes attributes)
    {
        super.resetState(attributes);
        // Blinking restarts from the hidden phase, and any typed digits are committed into the
        // date with the caret back at the start.
        blink = false;

        if(date != null)
        {
            rebuildSections();
        }
    }

    // Commits every section of the text in turn, then puts the caret back at the start.
    private void rebuildSections()
    {
        // commitSection calls setDate, which rewrites text from the calendar. The typed text is
        // restored after each commit so that every section is read from what the user entered, at
        // the same positions.
        String saved = text;
        sectionIndex = 0;

        // Each pass takes one run of digits ending at the next non-digit: "31-02-2023" yields
        // "31", "02" and "2023" as sections 0, 1 and 2.
        for(int begin = 0, end; begin < text.length(); begin = end + 1)
        {
            end = text.length();
            for(int j = begin; j < text.length(); j++)
            {
                if(!Character.isDigit(text.charAt(j)) && j > begin)
                {
                    end = j;
                    break;
                }
            }

            // caretIndex and sectionStart are set as if the caret sat on the section's last digit.
            // Passing false for focus suppresses the change notification.
            caretIndex = end - 1;
            sectionStart = begin;
            commitSection(end, false);

            text = saved;
            sectionIndex++;
        }

        sectionIndex = 0;
        sectionStart = 0;
        caretIndex = 0;
    }

    protected final synchronized boolean handleKey(int code, int action)
    {
        // Digit keys '0' to '9'.
        if(code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9)
        {
            // The first digit typed into an empty field fills it with the current date and time,
            // so there is a digit at the caret to replace.
            if(date == null)
            {
                setDate(new Date(System.currentTimeMillis()));
            }

            String k = Integer.toString(code - Canvas.KEY_NUM0);
            char key = k.charAt(0);
            // Replaces only the character under the caret: caret 1 on "05-03-2024" with key 7
            // gives "07-03-2024". The date itself changes only when moveNext crosses the '-' and
            // commits "07" as the day.
            String newValue = text.substring(0, caretIndex) + key;

            if(caretIndex < (text.length() - 1))
            {
                newValue += text.substring(caretIndex + 1);
            }

            setText(newValue);
            moveNext(true);
        }
        else if((date != null) && (action == Canvas.LEFT || code == -8))
        {
            movePrevious(true);
        }
        else if(date != null && action == Canvas.RIGHT)
        {
            moveNext(true);
        }
        else if(action == Canvas.FIRE)
        {
            return true;
        }
        else
        {
            // Any other key is left unconsumed. One moveNext commits the current section if the
            // caret was on its last digit, and then the caret is parked on the first digit.
            if(date != null)
            {
                moveNext(true);
                caretIndex = sectionIndex = sectionStart = 0;
            }
            return false;
        }

        return true;
    }

    protected final boolean handleKeyRelease(int code, int action)
    {
        if(code == -8)
        {
            return true;
        }
        else
        {
            boolean handled = super.handleKeyRelease(code, action);
            // A release the superclass leaves unhandled opens the picker on FIRE, except for the 5
            // key, whose press already typed a digit in handleKey.
            if(!handled && action == Canvas.FIRE)
            {
                if(code != Canvas.KEY_NUM5)
                {
                    openPicker();
                }
            }
            return handled;
        }
    }

    /**
     * Moves the caret to the previous digit, committing the current section when a separator is
     * crossed and wrapping from the first digit to the last. On "05-03-2024" with the caret at 3,
     * the section end found is 5, the '-' at 2 commits "03" as the month, sectionIndex drops to 0,
     * and the caret lands on 1 with sectionStart 0.
     */
    private void movePrevious(boolean commit)
    {
        if(date == null)
        {
            return;
        }

        // Scans forward from the caret to the separator that ends the current section. Reaching
        // the end of the text gives 0, which commitSection reads as "up to the end".
        int index = caretIndex, oldCaretIndex;
        while(Character.isDigit(text.charAt(index)))
        {
            if(++index == text.length())
            {
                index = 0;
                break;
            }
        }
        oldCaretIndex = index;

        index = caretIndex - 1;
        for(;;)
        {
            // Stepping back past the first character commits the first section and wraps to the
            // last digit, taking the format's last section index.
            if(index < 0)
            {
                commitSection(oldCaretIndex, true);
                index = text.length() - 1;

                if(format == DATE)
                {
                    sectionIndex = 2;
                }
                else if(format == TIME)
                {
                    sectionIndex = 1;
                }
                else
                {
                    sectionIndex = 4;
                }
            }

            if(Character.isDigit(text.charAt(index)))
            {
                break;
            }

            commitSection(oldCaretIndex, true);
            sectionIndex--;
            index--;
        }
        caretIndex = index;

        // sectionStart is found by scanning back to the first digit of the run that contains the
        // caret.
        if(index == 0)
        {
            sectionStart = 0;
        }
        else
        {
            while(Character.isDigit(text.charAt(index)))
            {
                if(--index == -1)
                {
                    break;
                }
            }
            sectionStart = index + 1;
        }
    }

    /**
     * Moves the caret to the next digit. Crossing a separator commits the section up to it and
     * starts the next section after it. Running off the end commits the last section (end 0 reads
     * to the end of the text) and wraps to section 0. With "05-03-2024 09:07" and the caret on the
     * final 7, the minutes "07" are committed and the caret returns to 0.
     */
    private void moveNext(boolean commit)
    {
        int index = caretIndex + 1;
        for(;;index++)
        {
            if(index >= text.length())
            {
                index = 0;
                commitSection(0, true);
                sectionIndex = sectionStart = 0;
            }
            if(Character.isDigit(text.charAt(index)))
            {
                break;
            }
            commitSection(index, true);

            sectionStart = index + 1;
            sectionIndex++;
        }
        caretIndex = index;
    }

    /**
     * Parses text from sectionStart to end (end 0 means the rest of the text), clamps the number
     * for the Calendar field that sectionIndex names in this format, and writes it into the date
     * through setDate. Unparsable text such as a placeholder changes nothing, and neither does a
     * section index with no field. The local int named date holds the parsed number; this.date is
     * the field.
     */
    private void commitSection(int end, boolean focus)
    {
        String value;
        if(end == 0)
        {
            value = text.substring(sectionStart);
        }
        else
        {
            value = text.substring(sectionStart, end);
        }

        int date;
        try
        {
            date = Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
            return;
        }

        if(calendar == null)
        {
            calendar = Calendar.getInstance();
            calendar.setTimeZone(timeZone);
        }
        // Starts from the current date so that only the one field changes.
        calendar.setTime(this.date);

        int field = -1;
        // DATE and DATE_TIME share sections 0 to 2; DATE_TIME adds 3 and 4, while TIME numbers its
        // hour and minute from 0.
        if(format == DATE || format == DATE_TIME)
        {
            switch(sectionIndex)
            {
            case 0:
                field = Calendar.DAY_OF_MONTH;
                break;
            case 1:
                field = Calendar.MONTH;
                break;
            case 2:
                field = Calendar.YEAR;
                break;
            }
        }
        if(format == DATE_TIME)
        {
            switch(sectionIndex)
            {
            case 3:
                field = Calendar.HOUR_OF_DAY;
                break;
            case 4:
                field = Calendar.MINUTE;
                break;
            }
        }
        else if(format == TIME)
        {
            switch(sectionIndex)
            {
            case 0:
                field = Calendar.HOUR_OF_DAY;
                break;
            case 1:
                field = Calendar.MINUTE;
                break;
            }
        }
        if(field == -1)
        {
            return;
        }

        switch(field)
        {
        // A typed month is clamped to 1 to 12 and made zero-based: "00" becomes January (0), and
        // "15" becomes December (11).
        case Calendar.MONTH:
            if(date <= 0)
            {
                date = 1;
            }
            else if(date > 12)
            {
                date = 12;
            }
            date--;
            break;

        // A day is clamped to between 1 and the table's length for the month already in the
        // calendar: "35" in April (month 3) becomes 30.
        case Calendar.DAY_OF_MONTH:
            if(date <= 0)
            {
                date = 1;
            }
            else
            {
                int month = calendar.get(Calendar.MONTH);
                int maxDate = daysInMonth[month];

                if(date > maxDate)
                {
                    date = maxDate;
                }
            }
            break;

        // Minutes above 59 become 59. Hour 24 is read as midnight (0), and larger hours become 23.
        // Years are not clamped.
        case Calendar.MINUTE:
            if(date > 59)
            {
                date = 59;
            }
            break;

        case Calendar.HOUR_OF_DAY:
            if(date == 24)
            {
                date = 0;
            }
            else if(date > 24)
            {
                date = 23;
            }
            break;
        }

        // setDate rebuilds the text from the new calendar value, so clamped digits also show up
        // corrected in the display.
        calendar.set(field, date);
        boolean set = false;
        try
        {
            setDate(calendar.getTime());
            set = true;
        }
        catch(IllegalArgumentException e)
        {
            // When building the date throws for a day and month combination, the day is checked
            // against the month's length, with February at 28. A day that fits leaves the field
            // unchanged; a longer one is cut to the month's last day and retried, so 29 in
            // February becomes 28.
            if(field == Calendar.DAY_OF_MONTH || field == Calendar.MONTH)
            {
                int month = (field == Calendar.MONTH) ? date : calendar.get(Calendar.MONTH);
                int day = (field == Calendar.DAY_OF_MONTH) ? date : calendar.get(Calendar.DAY_OF_MONTH);
                int maxDay = daysInMonth[month];

                if(month == FEBRUARY)
                {
                    maxDay = 28;
                }
                if(day <= maxDay)
                {
                    return;
                }
                calendar.set(Calendar.DAY_OF_MONTH, maxDay);

                try
                {
                    setDate(calendar.getTime());
                    set = true;
                }
                catch(IllegalArgumentException iae) { }
            }
        }

        // Listeners are notified only for edits made with focus true, and only when a new date was
        // actually set.
        if(focus && set)
        {
            notifyChanged();
        }
    }

    /**
     * Handles the form opened by openPicker and reads the datePicker and timePicker it stored. Any
     * command other than cancel counts as confirmation: a time-only field starts from today's
     * calendar, and setDate then reduces it to the time of day. The display returns to this item's
     * screen either way.
     */
    public final void commandAction(Command command, AppDisplayable owner)
    {
        if(command != CommandConstants.cancelCommand)
        {
            Calendar c;
            if(format != TIME)
            {
                c = datePicker.getCalendar();
            }
            else
            {
                c = Calendar.getInstance();
            }

            if(format != DATE)
            {
                c.set(Calendar.HOUR_OF_DAY, timePicker.hour);
                c.set(Calendar.MINUTE, timePicker.minute);
            }

            setDate(c.getTime());
            notifyChanged();
        }
        AppDisplay.instance.setCurrent(getScreen());
    }

    public final void setListener(ItemCallback listener)
    {
        this.listener = listener;
    }

    public final void onCellAction(Command command, ActionEvent event)
    {
        // The clear command empties the field: the caret state goes back to the start and
        // setDate(null) restores the placeholder.
        if(command == TextField.clearCommand)
        {
            caretIndex = sectionIndex = sectionStart = 0;
            setDate(null);
        }
        else if(listener != null)
        {
            listener.onCellAction(command, event);
        }
    }

    protected final boolean pressPointer(int x, int y)
    {
        // A tap inside the field opens the picker rather than placing the caret.
        if(contains(x, y))
        {
            openPicker();
            return true;
        }

        return super.pressPointer(x, y);
    }

    /**
     * Builds a form with OK and Cancel whose commands come back to commandAction. The pickers
     * start from the field's date, or from now when the field is empty, and the picker fields are
     * replaced on each opening.
     */
    private void openPicker()
    {
        Calendar calendar = Calendar.getInstance();
        if(date != null)
        {
            calendar.setTime(date);
        }

        ContainerForm form = new ContainerForm(getLabel(), CommandConstants.dialogStyle);
        form.addCommand(CommandConstants.okCommand);
        form.addCommand(CommandConstants.cancelCommand);
        form.setListener((CommandHandler) this);

        if(format != TIME)
        {
            CalendarPicker datePicker = new CalendarPicker(calendar, CommandConstants.calendarStyle);
            datePicker.setLayoutHint(2, -1);
            this.datePicker = datePicker;

            form.addItem(datePicker, null);
        }
        if(format != DATE)
        {
            // The time picker takes its starting hour and minute from the same calendar as the
            // date picker.
            TimePicker timePicker = new TimePicker(null, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            form.addItem(timePicker, null);
            this.timePicker = timePicker;
        }

        AppDisplay.instance.setCurrent(form);
    }
}
