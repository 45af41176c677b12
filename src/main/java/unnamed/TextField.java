/*
 * Turns keypad and keyboard presses into editable text, either by multi-tap cycling, direct QWERTY
 * typing or digit entry. A multi-tap character is written into the text at once but stays pending
 * under the caret until fade commits it after a second with no key held. handleKey sends each
 * press to tryDelete, handleCharKey or the arrow-movement code while holding the lock that fade
 * also takes, and handleKeyRelease cycles the input mode and clears keyDown. Every text change
 * goes through setText, which formats decimal values, masks passwords while keeping realText, and
 * moves the caret before setContent. updateSize rebuilds lineTexts from the wrapped lines so caret
 * moves can map text positions to line and column, and paint draws the caret and the pending
 * character over the inherited text rendering.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Acts as its own ItemCallback because the constructor sets callback to this, so the delete and
 * clear commands come back through onCellAction.
 */
public class TextField extends FormItem implements ItemCallback, CommandHandler {

   /**
    * onCellAction empties the field when this command arrives.
    */
   public static final Command clearCommand = new Command("Clear", 8, 8);
   /**
    * Present only on editable fields, and updateDeleteCommand adds or removes it as the caret and
    * pending character change.
    */
   private static Command deleteCommand = new Command("Delete", 3, 1);
   /**
    * onCellAction flips the shared qwertyMode flag when this command arrives, after the command
    * has been forwarded.
    */
   private static Command switchKeyboardCommand = new Command("Switch keyboard", 8, 1);
   /**
    * Length cap checked by insertChar and handleCharKey before a character is added.
    */
   private int maxSize;
   /**
    * Low 16 bits pick the mode the code checks (1 email, 2 and 3 numeric, 4 url, 5 and 20 decimal,
    * 0 alpha keyboard). High bits are flags: 0x10000 password, 0x20000 read-only, 0x100000 start
    * capitalized, 0x400000 stops '.' from capitalizing the next letter.
    */
   private int constraints;
   /**
    * -1 means no caret colour yet, and applyStyle then falls back to the foreground colour.
    */
   private int caretColor = -1;
   /**
    * Marker for "nothing pending". currentChar equals it when idle, and otherwise holds the
    * multi-tap character that is already in the text at caretPos.
    */
   private char idleChar = '|';
   private char currentChar = '|';
   /**
    * Flipped by fade every 500 ms while blinking. It stays true when blinking is turned off.
    */
   protected boolean caretShown;
   private long lastBlinkTime;
   /**
    * Unmasked value of a password field; text then holds the same number of asterisks.
    */
   private String realText;
   private boolean password;
   private ItemCallback itemListener;
   /**
    * 0 plain, 1 capitalizes one character then returns to 0, 2 uppercases every character, 3 takes
    * digits directly. Release of the mode key cycles 0 to 3, and handleKey also checks for 4.
    */
   private int inputMode;
   /**
    * Set on every press and cleared on release, so fade commits only after the key is let go.
    */
   private boolean keyDown;
   /**
    * Key code that switches input mode on release: 42 (star) on device families 4 and 2, otherwise
    * 35 (pound).
    */
   private static int modeKey;
   private boolean capitalizeNext;
   /**
    * Wrapped lines with any whitespace swallowed at a break put back. Their lengths then add up to
    * positions in text, which setCaretPosition and the arrow keys rely on.
    */
   private String[] lineTexts;
   private String currentLine;
   /**
    * Index into the full text. The pending character, when present, sits at this index.
    */
   private int caretPos;
   private int caretColumn;
   private int caretLine;
   /**
    * Width of the caret line, used only to place the caret in centred or right-aligned fields.
    */
   private int lineWidth;
   private int caretX;
   private int caretY;
   /**
    * Width of the character last chosen by a key, added to caretX when that character is
    * committed.
    */
   private int charWidth;
   /**
    * Key code of the current multi-tap sequence. A press of the same key while something is
    * pending cycles instead of inserting.
    */
   private int lastKey;
   private long lastKeyTime;
   /**
    * Position within the current key's character string.
    */
   private int charIndex;
   private static String key1Chars;
   private static String key2Chars;
   private static String key3Chars;
   private static String key4Chars;
   private static String key5Chars;
   private static String key6Chars;
   private static String key7Chars;
   private static String key8Chars;
   private static String key9Chars;
   private static String key0Chars;
   private static String starChars;
   private static String hashChars;
   /**
    * Indexed by keyCode - 48, so entry 0 belongs to the 0 key. The constructor may rewrite entry
    * 0, which changes it for every field.
    */
   private static String[] defaultKeyMap;
   /**
    * Replaces defaultKeyMap in email mode so that 0 and 1 offer the symbols an address may
    * contain.
    */
   private static final String[] emailKeyMap;
   private String[] keyMap;
   private boolean numeric;
   private boolean decimal;
   private boolean email;
   private boolean url;
   private int lineHeight;
   /**
    * Shared by handleKey and fade so that a timed commit or a held-delete step cannot run in the
    * middle of a key press.
    */
   private Object lock = new Object();
   /**
    * Raised by handleNumberKey while key -8 repeats with the caret past the start. fade acts on
    * every third count, and release resets it.
    */
   private long deleteRepeatCount;
   /**
    * Divides several addresses in one field, so isAllowedChar checks only the address under the
    * caret.
    */
   protected char separator = ';';
   private boolean fireAllowed = true;
   protected boolean blinking = true;
   private boolean readOnly;
   private boolean composing = false;
   /**
    * Static, so once any field sees a printable non-keypad key, every field types characters
    * directly.
    */
   private static boolean qwertyMode;
   /**
    * Result of the last handleKey, which lets handleKeyRelease consume the matching release.
    */
   private boolean keyHandled;
   /**
    * Digits kept after the point when the mode is 20.
    */
   private int decimals = 2;
   private boolean keyboardShown;

   static {
      // Pound switches modes unless the device family is 4 or 2, where star does.
      int key = 35;
      int family;
      if ((family = DeviceDetector.detectDeviceFamily()) == 4 || family == 2) {
         key = 42;
      }
      modeKey = key;
      key1Chars = ".,!?\u00bf:/()@_-+1'\";";
      key2Chars = "abc2\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7";
      key3Chars = "def3\u00e8\u00e9\u00ea\u00eb";
      key4Chars = "ghi4\u00ec\u00ed\u00ee\u00ef";
      key5Chars = "jkl5";
      key6Chars = "mno6\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6";
      key7Chars = "pqrs7\u00df";
      key8Chars = "tuv8\u00f9\u00fa\u00fb\u00fc";
      key9Chars = "wxyz9\u00fd";
      key0Chars = " 0";
      starChars = ".,!?\u00bf:/@_-+1'\";";
      // Pound types nothing unless a constructor on a family 4 or 2 device sets it to a space.
      hashChars = null;
      // Array order matches digit order, so keyCode - 48 selects the key's characters.
      defaultKeyMap = new String[]{key0Chars, key1Chars, key2Chars, key3Chars, key4Chars, key5Chars, key6Chars, key7Chars, key8Chars, key9Chars};
      emailKeyMap = new String[]{".-_@!#$%&'*+/=?^`{|}~0", ".-_@!#$%&'*+/=?^`{|}~1", "abc2", "def3", "ghi4", "jkl5", "mno6",
            "pqrs7", "tuv8", "wxyz9"};
      qwertyMode = false;
      new KeyboardResources();
   }

   public TextField(String label, String text, int maxSize, int constraints, Attributes attributes) {
      super(label, null, 3, attributes);
      // On device families 4 and 2 the 0 key types only "0" and pound types a space. These lines
      // write into the shared static tables, so later fields see them too.
      int key = 48;
      int family;
      if ((family = DeviceDetector.detectDeviceFamily()) == 4 || family == 2) {
         key = 35;
      }

      if (key == 35) {
         defaultKeyMap[0] = key0Chars = "0";
         hashChars = " ";
      }

      this.constraints = constraints;
      this.maxSize = maxSize;
      if ((constraints & 0x10000) == 65536) {
         this.password = true;
      }

      this.constraints = constraints;
      // Mode number without the flag bits.
      int mode = constraints & 0xffff;
      this.readOnly = (constraints & 0x20000) == 131072;
      this.readOnlyState = this.readOnly;
      this.keyMap = defaultKeyMap;
      this.email = false;
      this.url = false;
      if ((constraints & 0x10000) == 65536) {
         this.password = true;
      }

      // Modes 2 and 3 are numeric and start in input mode 3, where digit keys insert digits.
      if (mode != 2 && mode != 3) {
         this.numeric = false;
      } else {
         this.numeric = true;
         this.inputMode = 3;
      }

      // Modes 5 and 20 are decimal. They are also numeric, and star or pound inserts a single
      // point.
      if (mode != 5 && mode != 20) {
         this.decimal = false;
      } else {
         this.numeric = true;
         this.decimal = true;
         this.inputMode = 3;
      }

      if (mode == 1) {
         this.email = true;
         this.keyMap = emailKeyMap;
      }

      if (mode == 4) {
         this.url = true;
      }

      // Flag 0x100000 starts in input mode 1 with the first letter capitalized.
      if ((constraints & 0x100000) == 1048576) {
         this.inputMode = 1;
         this.capitalizeNext = true;
      }

      // The delete command is taken off first and added back only for editable fields.
      this.removeCommand(deleteCommand);
      if (this.focused) {
         this.getScreen().removeItem(this);
      }

      if (!this.readOnly) {
         this.addCommand(deleteCommand);
      }

      this.callback = this;
      if (this.focused) {
         this.refreshLayout();
      }

      // Runs last, so that masking, decimal formatting and caret placement use the flags set
      // above.
      this.setText(text);
   }

   /**
    * Never returns null. Password fields return the unmasked realText instead of the asterisks.
    */
   public final String getText() {
      if (this.password) {
         return this.realText == null ? "" : this.realText;
      } else {
         return this.text == null ? "" : this.text;
      }
   }

   public final void setText(String value) {
      if (value != null && value.length() > 0 && (this.constraints & 0xffff) == 20) {
         // decimal fields keep only digits and place the point before the last decimals
         int length = value.length();
         // Scans from the end, keeping digits only and putting a point once `decimals` digits are
         // collected. With 2 decimals, "1234" gives "12.34". "5" gives "5", and the padding loop
         // below turns it into ".05" and then "0.05".
         String source = value;
         int decimals = this.decimals;
         StringBuffer buffer = new StringBuffer(source.length() + 3);
         int digits = 0;
         int index = source.length();
         while (--index >= 0) {
            char ch;
            if ((ch = source.charAt(index)) >= '0' && ch <= '9') {
               buffer.insert(0, ch);
               if (++digits == decimals) {
                  buffer.insert(0, '.');
               }
            }
         }

         // One more than the decimal digits, so at least one integer digit stays. With "0012",
         // digits is 4 > 3, so one leading zero is dropped, giving "0.12".
         decimals++;
         for (; digits > decimals && buffer.charAt(0) == '0'; digits--) {
            buffer.deleteCharAt(0);
         }

         while (digits < decimals) {
            buffer.insert(0, '0');
            digits++;
            if (digits == decimals - 1) {
               buffer.insert(0, '.');
            }
         }

         value = buffer.toString();
         // When formatting lengthens the value the caret moves by the same amount: "5" becoming
         // "0.05" moves it 3 to the right.
         if (value.length() > length) {
            this.setCaretPosition(this.caretPos + value.length() - length);
         }
      }

      // The real value is kept and the displayed value becomes one '*' per character.
      if (this.password) {
         this.realText = value;
         if (value != null) {
            int length = value.length();
            StringBuffer buffer = new StringBuffer(length);
            for (int i = 0; i < length; i++) {
               buffer.append('*');
            }
            value = buffer.toString();
         }
      }

      if (value == null) {
         this.caretPos = 0;
         this.caretLine = 0;
         this.caretColumn = 0;
         this.caretX = 0;
         this.caretY = 0;
      } else if (this.caretPos == 0 && (this.text == null || this.text.length() == 0) || this.caretPos > value.length()
            || this.text != null && value != null && value.length() > this.text.length() + 1) {
         this.caretPos = value.length();
      }

      if (this.focused) {
         this.updateDeleteCommand(value);
      }

      this.setContent(value);
      // Emptying a field in input mode 1 re-arms capitalization for the next letter.
      if ((value == null || value.length() == 0) && this.inputMode == 1) {
         this.capitalizeNext = true;
      }
   }

   /**
    * Removes delete when there is no text, or when the caret is at the start with nothing pending.
    * Otherwise it adds delete when the field is empty or the caret is past the start.
    */
   private void updateDeleteCommand(String value) {
      if (!this.readOnly) {
         if (value == null || this.caretPos == 0 && this.currentChar == this.idleChar) {
            this.removeCommand(deleteCommand);
            return;
         }

         if (this.text == null || this.text.length() == 0 || this.caretPos > 0) {
            this.addCommand(deleteCommand);
         }
      }
   }

   public final int getCaretPosition() {
      return this.caretPos;
   }

   public final void setCaretPosition(int position) {
      this.caretPos = position;
      if (this.visible && this.lineTexts != null) {
         int line = 0;
         int column = 0;
         int total = 0;
         for (int i = 0; i < this.lines.length; i++) {
            String lineText = this.lineTexts[i];
            if ((total += lineText.length()) >= position) {
               line = i;
               column = lineText.length() - (total - position);
               break;
            }
         }

         this.caretLine = line;
         this.caretColumn = column;
         // Pixel width comes from lines, the wrapped text without the restored whitespace.
         String lineText = this.lines[line];
         String beforeCaret;
         if (this.caretColumn < lineText.length()) {
            beforeCaret = lineText.substring(0, this.caretColumn);
         } else {
            beforeCaret = lineText;
         }

         // Password fields measure one asterisk times the count, because the display shows only
         // asterisks.
         if (this.password) {
            this.caretX = this.textWidth("*") * beforeCaret.length();
         } else {
            this.caretX = this.textWidth(beforeCaret);
         }

         // Moves the visible region to the caret's row before the layout is refreshed.
         this.minY = this.caretLine * this.lineHeight;
         this.caretY = this.minY;
         this.refreshLayout();
      }
   }

   public void paint(int x, int y, int left, int right, Graphics graphics) {
      // Caret and pending-character drawing happen only in editable, focused fields. Any other
      // state just paints the text.
      if (!this.readOnly && this.focused) {
         int available = right - left - this.leftInset - this.rightInset;
         if (this.password && !this.caretShown && !this.numeric && this.currentChar != this.idleChar) {
            // draw the text around the pending character, then the character itself in clear
            int caretLeft = this.getCaretX(x + this.leftInset, right - this.rightInset, available);
            int top = y + this.topInset + this.caretY;
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // Four clipped passes paint left of the caret, right of the character cell, above the
            // caret row and below it. This leaves the cell empty for the pending character drawn
            // in clear text.
            graphics.clipRect(x, y, caretLeft - x, clipHeight);
            super.paint(x, y, left, right, graphics);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            int cellWidth = this.charWidth;
            int starWidth;
            // The cell is as wide as the wider of the character and an asterisk, so no part of a
            // masked star shows beside it.
            if ((starWidth = this.measureChar('*')) > cellWidth) {
               cellWidth = starWidth;
            }

            if (this.caretX + cellWidth < this.width) {
               graphics.clipRect(caretLeft + cellWidth, y, clipWidth, clipHeight);
               super.paint(x, y, left, right, graphics);
               graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            if (top > y) {
               graphics.clipRect(clipX, clipY, clipWidth, top - clipY);
               super.paint(x, y, left, right, graphics);
               graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            int fontHeight = this.getFontHeight();
            if (this.caretY + fontHeight < this.height) {
               graphics.clipRect(x, top + fontHeight, clipWidth, clipHeight);
               super.paint(x, y, left, right, graphics);
               graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            graphics.setColor(this.foreground);
            int baseline = top + fontHeight;
            if (this.charRenderer != null) {
               this.charRenderer.drawChar(this.currentChar, caretLeft, baseline, Graphics.BOTTOM | Graphics.LEFT, graphics);
            } else {
               graphics.drawChar(this.currentChar, caretLeft, baseline, Graphics.BOTTOM | Graphics.LEFT);
            }
         } else {
            super.paint(x, y, left, right, graphics);
         }

         if (this.scrollable) {
            // The scroll offset is applied only to the caret's position, after the text has been
            // drawn.
            x += this.scrollOffset;
         }

         // With a pending character the caret is a filled block with the character drawn in the
         // contrasting colour. Otherwise it is a one-pixel vertical line two pixels shorter than
         // the font.
         if (this.caretShown) {
            graphics.setColor(this.caretColor);
            int caretLeft = this.getCaretX(x + this.leftInset, right - this.rightInset, available);
            int top = y + this.topInset + this.caretY;
            if (this.currentChar != this.idleChar) {
               int cellWidth = this.charWidth;
               int starWidth;
               if (this.password && (starWidth = this.measureChar('*')) > cellWidth) {
                  cellWidth = starWidth;
               }

               int fontHeight = this.getFontHeight();
               graphics.fillRect(caretLeft, top, cellWidth, fontHeight);
               graphics.setColor(ColorResolver.contrastColor(graphics.getColor()));
               int baseline = top + fontHeight;
               if (this.charRenderer == null) {
                  graphics.drawChar(this.currentChar, caretLeft, baseline, Graphics.BOTTOM | Graphics.LEFT);
                  return;
               }

               this.charRenderer.drawChar(this.currentChar, caretLeft, baseline, Graphics.BOTTOM | Graphics.LEFT, graphics);
            } else {
               graphics.drawLine(caretLeft, top, caretLeft, top + this.getFontHeight() - 2);
            }
         }

         return;
      }

      super.paint(x, y, left, right, graphics);
   }

   private int getCaretX(int x, int right, int available) {
      int result;
      if (this.centerAligned) {
         // Centred text starts half the free width in. With available 100, lineWidth 40 and caretX
         // 10, the caret sits at x + 30 + 10.
         result = x + (available - this.lineWidth >> 1) + this.caretX;
      } else if (this.rightAligned) {
         // Right-aligned lines end at `right`, so the line starts at right - lineWidth.
         result = right - this.lineWidth + this.caretX;
      } else {
         result = x + this.caretX;
      }

      return result;
   }

   protected void updateSize(int firstLineWidth, int availWidth, int availHeight) {
      this.owner = this.getScreen();
      super.updateSize(firstLineWidth, availWidth, availHeight);
      // Font metrics used for lineHeight and the caret are needed below, so a default font is set
      // when none is styled.
      if (this.font == null) {
         this.font = Font.getDefaultFont();
      }

      // Width and height grow to their constraints and never shrink. Height is at least one font
      // line.
      if (this.widthConstraint != null && this.width < this.widthConstraint.resolve(firstLineWidth)) {
         this.width = this.widthConstraint.resolve(firstLineWidth);
      }

      if (this.heightConstraint != null && this.height < this.heightConstraint.resolve(availWidth)) {
         this.height = this.heightConstraint.resolve(availWidth);
      } else if (this.height < this.getFontHeight()) {
         this.height = this.getFontHeight();
      }

      this.lineHeight = this.getFontHeight() + this.lineSpacing;
      // Rebuilds lineTexts and finds the caret's line. Empty text resets the caret in the else
      // branch.
      if (this.lines != null && this.text.length() != 0) {
         int count = this.lines.length;
         int textLength = this.text.length();
         String[] lineTexts;
         if ((lineTexts = this.lineTexts) == null || lineTexts.length != count) {
            lineTexts = new String[count];
         }

         boolean found = false;
         int caret = this.caretPos;
         int offset = 0;
         for (int i = 0; i < count; i++) {
            String lineText = this.lines[i];
            char ch;
            // keep the whitespace that the line break swallowed
            if ((offset += lineText.length()) < textLength
                  && ((ch = this.text.charAt(offset)) == ' ' || ch == '\t' || ch == '\n')) {
               lineText = new StringBuffer().append(lineText).append(ch).toString();
               offset++;
            }

            lineTexts[i] = lineText;
            if (!found && (offset > caret || offset == caret && i == count - 1)) {
               this.caretLine = i;
               this.setLineText(lineText, lineText.length() - (offset - caret));
               this.caretY = this.caretLine * this.lineHeight;
               found = true;
            }
         }

         this.lineTexts = lineTexts;
         // When no line holds the caret, it moves to the end of the first line, before any
         // trailing newline, and caretPos takes that column. A space is then appended to the first
         // wrapped line.
         if (!found) {
            this.caretLine = 0;
            String lineText;
            int length;
            if ((length = (lineText = this.lineTexts[this.caretLine]).length()) > 0 && lineText.charAt(length - 1) == '\n') {
               lineText = lineText.substring(0, length - 1);
            }

            this.setLineText(lineText, length);
            this.caretPos = this.caretColumn;
            this.caretY = 0;
            StringBuffer buffer = new StringBuffer();
            String[] lines = this.lines;
            lines[0] = buffer.append(lines[0]).append(" ").toString();
         }
      } else {
         this.caretX = 0;
         this.caretY = 0;
         this.caretPos = 0;
         this.caretColumn = 0;
         this.caretLine = 0;
         this.currentLine = "";
         this.lineTexts = null;
         if (this.scrollable) {
            this.scrollOffset = 0;
         }
      }

      // Bounds are set from the caret row, and a focused field then asks its Container parent to
      // scroll it into view.
      this.minX = 0;
      this.minY = this.caretY;
      this.maxX = this.width;
      this.maxY = this.lineHeight;
      this.owner = this.getScreen();
      if (this.focused && this.parent instanceof Container) {
         ((Container)this.parent).scrollTo(0, this, true);
      }
   }

   /**
    * Clamps the column to the line. A caret at or after a trailing newline is drawn before it,
    * which counts as the line end.
    */
   private void setLineText(String line, int column) {
      this.currentLine = line;
      int length = line.length();
      if (column > length) {
         column = length;
      }

      this.caretColumn = column;
      boolean endsWithNewline = length > 0 && line.charAt(length - 1) == '\n';
      boolean atEnd = false;
      String beforeCaret;
      if (column != length && (!endsWithNewline || column != length - 1)) {
         beforeCaret = line.substring(0, column);
      } else {
         if (endsWithNewline) {
            beforeCaret = line.substring(0, length - 1);
         } else {
            beforeCaret = line;
         }

         atEnd = true;
      }

      if (this.password) {
         this.caretX = this.textWidth("*") * beforeCaret.length();
      } else {
         this.caretX = this.textWidth(beforeCaret);
      }

      // Only alignment needs lineWidth. At the line end it equals caretX, which saves a second
      // measurement.
      if (this.centerAligned || this.rightAligned) {
         if (atEnd) {
            this.lineWidth = this.caretX;
         } else {
            this.lineWidth = this.textWidth(line);
         }
      }

      if (this.scrollable) {
         // Shifts the text left so the caret, one character width and 5 pixels fit. With
         // visibleWidth 100, caretX 130 and charWidth 8, the offset is -43.
         if (this.caretX > this.visibleWidth) {
            this.scrollOffset = this.visibleWidth - this.caretX - this.charWidth - 5;
            return;
         }

         this.scrollOffset = 0;
      }
   }

   protected final String getStyleName() {
      return "textfield";
   }

   public void applyAttributes(Attributes attributes) {
      super.applyAttributes(attributes);
      if (this.font == null) {
         this.font = Font.getDefaultFont();
      }

      Boolean value;
      if ((value = attributes.getBoolean(29)) != null) {
         value.booleanValue();
      }

      Boolean value1;
      if ((value1 = attributes.getBoolean(32)) != null) {
         value1.booleanValue();
      }

      Boolean blinking;
      // Attribute 80 turns blinking off, and the caret is then kept shown.
      if ((blinking = attributes.getBoolean(80)) != null) {
         this.blinking = blinking.booleanValue();
         if (!this.blinking) {
            this.caretShown = true;
         }
      }
   }

   public final void applyStyle(Attributes attributes, boolean inherit) {
      super.applyStyle(attributes, inherit);
      ColorSource source;
      // Attribute 30 sets the caret colour. Without it the caret takes the foreground colour, but
      // only if no colour was set before.
      if ((source = attributes.getColorSource(30)) != null) {
         this.caretColor = source.getColor();
         return;
      }

      if (this.caretColor == -1) {
         this.caretColor = this.foreground;
      }
   }

   /**
    * Filters only email fields. Digits and ASCII letters always pass, and other characters are
    * checked against the part of the address holding the caret.
    */
   private boolean isAllowedChar(char ch, int position, String s) {
      if (!this.email) {
         return true;
      }

      char toLowerCase = Character.toLowerCase(ch);
      boolean allowed;
      if (!(allowed = ch >= '0' && ch <= '9' || toLowerCase >= 'a' && toLowerCase <= 'z')) {
         boolean localPart = true;
         String address = s;
         int atIndex = -1;
         int offset = position;
         if (address != null) {
            // isolate the address under the caret
            int index;
            // Each separator before the caret drops the text up to it and shifts the offset. The
            // first separator at or after the caret cuts off the rest. For "a@b;cd" with the caret
            // at 5, the address is "cd" with offset 1.
            while ((index = address.indexOf(this.separator)) != -1) {
               if (index >= offset) {
                  address = address.substring(0, index);
                  break;
               }

               address = address.substring(index + 1);
               offset -= index + 1;
            }

            // The caret is in the domain only when an '@' lies before it in this address.
            localPart = !((atIndex = address.indexOf('@')) != -1 && atIndex < offset);
         }

         if (localPart) {
            boolean atStart = !(address != null && offset != 0);
            // In the local part the allowed symbols may appear, but '.' and '@' may not start the
            // address, and a second '@' passes only at the existing one's position. The domain
            // accepts only '.', '_' and '-'.
            allowed = ".-_@!#$%&'*+/=?^`{|}~".indexOf(ch) != -1 && (ch != '.' || !atStart)
                  && (atIndex == -1 || ch != '@' || atIndex == offset) && (ch != '@' || !atStart);
         } else {
            allowed = "._-".indexOf(ch) != -1;
         }
      }

      return allowed;
   }

   /**
    * The pending character is already in the text, so committing only moves the caret past it. A
    * character the email filter refuses stays pending.
    */
   private void commitPending() {
      String current;
      if (this.password) {
         current = this.realText;
      } else {
         current = this.text;
      }

      char pending = this.currentChar;
      if (!this.isAllowedChar(pending, this.caretPos, current)) {
         return;
      }

      this.currentChar = this.idleChar;
      this.caretPos++;
      this.caretColumn++;
      if (this.password) {
         this.caretX += this.textWidth("*");
      } else {
         // Advances by the width measured when the character was chosen, or by an asterisk in
         // password fields.
         this.caretX += this.charWidth;
      }

      // Capitalization is armed after a space while in mode 1 or already armed, and after '.' in
      // fields that are not email or url and lack flag 0x400000. Any other character disarms it.
      if ((this.inputMode != 1 && !this.capitalizeNext || pending != ' ')
            && (pending != '.' || this.email || this.url || (this.constraints & 0x400000) == 4194304)) {
         this.capitalizeNext = false;
      } else {
         this.capitalizeNext = true;
      }

      // Mode 1 capitalizes a single character and then falls back to plain mode.
      if (this.inputMode == 1) {
         this.inputMode = 0;
      }

      this.notifyChanged();
      if (!this.blinking) {
         // fade never returns true without blinking, so the layout is refreshed here.
         this.refreshLayout();
      }
   }

   /**
    * `insert` adds a character and `advance` moves the caret past it. Without insert the character
    * at the caret is replaced: with "abc" and the caret at 1, 'x' gives "axbc" when inserting and
    * "axc" when overwriting. Insertion stops at maxSize, and a character the email filter refuses
    * is dropped.
    */
   public final void insertChar(char ch, boolean insert, boolean advance) {
      if (insert && this.text != null && this.text.length() >= this.maxSize) {
         return;
      }

      String current = this.getText();
      int position = this.caretPos;
      if (!this.isAllowedChar(ch, position, current)) {
         return;
      }

      String result;
      if (current != null && current.length() != 0) {
         if (insert) {
            StringBuffer buffer = new StringBuffer(current.length() + 1);
            buffer.append(current.substring(0, position)).append(ch);
            if (position < current.length()) {
               buffer.append(current.substring(position));
            }
            result = buffer.toString();
         } else {
            StringBuffer buffer = new StringBuffer(current.length());
            buffer.append(current.substring(0, position)).append(ch);
            if (position < current.length() - 1) {
               buffer.append(current.substring(this.caretPos + 1));
            }
            result = buffer.toString();
         }
      } else {
         result = new StringBuffer().append("").append(ch).toString();
      }

      // Advancing commits the character, so the same capitalization rules as commitPending apply
      // and nothing is left pending.
      if (advance) {
         this.caretPos++;
         this.caretColumn++;
         if ((this.inputMode != 1 && !this.capitalizeNext || ch != ' ') && (ch != '.' || this.email || this.url || (this.constraints & 0x400000) == 4194304)) {
            this.capitalizeNext = false;
         } else {
            this.capitalizeNext = true;
         }

         if (this.inputMode == 1) {
            this.inputMode = 0;
         }

         this.currentChar = this.idleChar;
      }

      this.setText(result);
      if (!advance) {
         // setText moved the caret to 1 because the field was empty. Putting it back to 0 keeps a
         // first pending character under the caret.
         if (result.length() == 1) {
            this.caretPos = 0;
            return;
         }
      } else {
         // Listeners hear only about advancing inserts. Pending characters are reported later by
         // commitPending.
         this.notifyChanged();
      }
   }

   public void tick(long time, ClippingRegion region) {
      super.tick(time, region);
   }

   /**
    * Called periodically. It commits an idle pending character, runs the held-delete steps, and
    * returns true only when the caret blink state flipped.
    */
   public final boolean fade() {
      if (!this.focused) {
         return false;
      }

      long now = System.currentTimeMillis();
      synchronized (this.lock) {
         if (this.currentChar != this.idleChar) {
            // A pending character is committed once no key is held and a second has passed since
            // the last key.
            if (!this.keyDown && now - this.lastKeyTime >= 1000L) {
               this.commitPending();
            }
         } else if (this.keyDown && this.deleteRepeatCount != 0L && this.deleteRepeatCount % 3L == 0L && this.text != null && this.caretPos > 0) {
            // a held delete key removes whole words, and finally everything
            if (this.deleteRepeatCount >= 9L) {
               String text;
               if ((text = this.text) != null && text.length() > 0) {
                  this.setText(null);
                  this.notifyChanged();
               }
            } else if (this.caretPos > 0) {
               String current = this.getText();
               int start;
               // Scans back from the caret to a space or the start. In "foo bar" with the caret at
               // 7 it stops at index 3, leaving "foo".
               for (start = this.caretPos - 1; current.charAt(start) != ' ' && start > 0; start--) {
               }

               this.setText(new StringBuffer().append(current.substring(0, start)).append(current.substring(this.caretPos)).toString());
               this.notifyChanged();
            }
         }
      }

      if (this.blinking && !this.readOnly) {
         // The caret toggles at most once per 500 ms.
         if (now - this.lastBlinkTime > 500L) {
            this.lastBlinkTime = now;
            this.caretShown = !this.caretShown;
            return true;
         }

         return false;
      }

      return false;
   }

   protected boolean handleKey(int keyCode, int gameAction) {
      this.keyHandled = false;
      // In input mode 4, arrow game actions not coming from the 2, 8, 4 or 6 digit keys are left
      // to the caller. So are soft keys, unless it is fire and fire is allowed.
      if (this.inputMode == 4 && (gameAction == Canvas.UP && keyCode != 50 || gameAction == Canvas.DOWN && keyCode != 56 || gameAction == Canvas.LEFT && keyCode != 52 || gameAction == Canvas.RIGHT && keyCode != 54
            || (gameAction != Canvas.FIRE || !this.fireAllowed) && Screen.isSoftKey(keyCode, gameAction))) {
         return false;
      }

      // keyDown stops fade from committing the pending character while a key is held.
      this.keyDown = true;
      synchronized (this.lock) {
         if (this.readOnly) {
            return false;
         }

         boolean handled = false;
         // Key codes -8 and 8 delete. Anything else, or a delete with nothing to remove, falls
         // through.
         if (keyCode == -8 || keyCode == 8) {
            handled = this.tryDelete();
         }

         // The mode key is skipped here, because handleKeyRelease acts on it.
         if (!handled && keyCode != modeKey) {
            handled = this.handleCharKey(keyCode, gameAction);
         }

         if (!handled && (gameAction == Canvas.UP || gameAction == Canvas.DOWN || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE)) {
            boolean moved;
            if (this.lineTexts != null) {
               char pending;
               boolean hadPending;
               // Any pending character is committed before the caret moves, so positions count it
               // as typed.
               if (hadPending = (pending = this.currentChar) != this.idleChar) {
                  this.commitPending();
               }

               // A back key fires the field's command through the callback instead of moving the
               // caret.
               if (this.getScreen().isBackKey(keyCode, gameAction) && this.command != null && this.callback != null) {
                  this.callback.onCellAction(this.command, this);
                  moved = true;
               } else if (gameAction == Canvas.UP && keyCode != 50) {
                  if (this.caretLine != 0) {
                     this.caretLine--;
                     this.caretY -= this.lineHeight;
                     this.minY = this.caretY;
                     String lineText = this.lineTexts[this.caretLine];
                     int column = this.caretColumn;
                     this.setLineText(lineText, this.caretColumn);
                     this.caretPos -= column + (this.currentLine.length() - this.caretColumn);
                     this.minX = 0;
                     this.minY = this.caretLine * this.lineHeight;
                     this.updateDeleteCommand(this.text);
                     moved = true;
                  } else {
                     moved = false;
                  }
               } else if (gameAction == Canvas.DOWN && keyCode != 56) {
                  if (this.lines != null && this.caretLine < this.lines.length - 1) {
                     int length = this.currentLine.length();
                     this.caretLine++;
                     this.caretY += this.lineHeight;
                     this.minY = this.caretY;
                     int rest = length - this.caretColumn;
                     this.setLineText(this.lineTexts[this.caretLine], this.caretColumn);
                     // Steps forward over the rest of the old line and the new column. From
                     // position 2 on "hello " it moves 4 + 2 to position 8.
                     this.caretPos += rest + this.caretColumn;
                     this.minY = this.caretLine * this.lineHeight;
                     this.updateDeleteCommand(this.text);
                     moved = true;
                  } else {
                     moved = false;
                  }
               } else if (gameAction == Canvas.LEFT && keyCode != 52) {
                  int column;
                  if ((column = this.caretColumn) > 0) {
                     this.caretPos--;
                     column--;
                     this.setLineText(this.currentLine, column);
                     this.updateDeleteCommand(this.text);
                     moved = true;
                  } else if (this.caretLine > 0) {
                     this.caretLine--;
                     String lineText;
                     int length = (lineText = this.lineTexts[this.caretLine]).length();
                     if (lineText.charAt(length - 1) == '\n') {
                        this.caretPos--;
                        length--;
                     }

                     this.setLineText(lineText, length);
                     this.caretY -= this.lineHeight;
                     this.minY = this.caretY;
                     this.updateDeleteCommand(this.text);
                     moved = true;
                  } else {
                     moved = false;
                  }
               } else if (gameAction == Canvas.RIGHT && keyCode != 54) {
                  // Committing the pending character already moved the caret, so this press counts
                  // as a move.
                  if (hadPending) {
                     moved = true;
                  } else {
                     boolean atNewline = this.caretColumn < this.currentLine.length() && this.currentLine.charAt(this.caretColumn) == '\n';
                     if (this.caretColumn < this.currentLine.length() && !atNewline) {
                        this.caretColumn++;
                        this.caretPos++;
                        this.setLineText(this.currentLine, this.caretColumn);
                        this.updateDeleteCommand(this.text);
                        moved = true;
                     } else if (this.caretLine < this.lineTexts.length - 1) {
                        this.caretLine++;
                        if (atNewline) {
                           this.caretPos++;
                        }

                        this.currentLine = this.lineTexts[this.caretLine];
                        if (hadPending) {
                           if (this.password) {
                              this.caretX = this.textWidth("*");
                           } else {
                              this.caretX = this.textWidth(String.valueOf(pending));
                           }

                           this.caretColumn = 1;
                        } else {
                           this.setLineText(this.currentLine, 0);
                        }

                        this.caretY += this.lineHeight;
                        this.minY = this.caretY;
                        this.updateDeleteCommand(this.text);
                        moved = true;
                     } else if (hadPending) {
                        if (this.password) {
                           this.caretX += this.textWidth("*");
                        } else {
                           this.caretX += this.charWidth;
                        }

                        this.caretColumn++;
                        this.caretPos++;
                        this.updateDeleteCommand(this.text);
                        moved = true;
                     } else {
                        moved = false;
                     }
                  }
               } else {
                  moved = false;
               }
            } else {
               moved = false;
            }

            handled = moved;
            // A back key the movement code did not use activates the field's command.
            if (!moved && this.getScreen().isBackKey(keyCode, gameAction) && this.command != null) {
               this.activate();
               handled = true;
            }
         }

         this.keyHandled = handled;
         return handled;
      }
   }

   private boolean handleCharKey(int keyCode, int gameAction) {
      int length = this.text == null ? 0 : this.text.length();
      // The key code doubles as a character unless the display gives a one-character key name.
      // getKeyName throws IllegalArgumentException for a code that is not a key, and the raw code
      // is then kept.
      char ch = (char)keyCode;
      try {
         String keyName;
         if ((keyName = AppDisplay.display.getKeyName(keyCode)) != null && keyName.length() == 1) {
            ch = keyName.charAt(0);
         }
      } catch (IllegalArgumentException ignored) {
      }

      // a printable key outside the keypad means a full keyboard is present
      if (!qwertyMode && keyCode >= 32 && (keyCode < 48 || keyCode > 57) && keyCode != 35 && keyCode != 42 && keyCode <= 126 && !Screen.isSoftKey(keyCode, gameAction)) {
         qwertyMode = true;
      }

      // In QWERTY mode, non-numeric fields insert the character directly. This happens unless the
      // key is the display's code for an arrow and its character is not the keypad digit for that
      // direction.
      if (keyCode >= 32 && qwertyMode && this.inputMode != 3 && !this.numeric && (ch >= 'a' && ch <= 'z' || (gameAction != Canvas.UP || ch == '2'
            || keyCode != AppDisplay.display.getKeyCode(Canvas.UP)) && (gameAction != Canvas.DOWN || ch == '8' || keyCode != AppDisplay.display.getKeyCode(Canvas.DOWN))
            && (gameAction != Canvas.LEFT || ch == '4' || keyCode != AppDisplay.display.getKeyCode(Canvas.LEFT))
            && (gameAction != Canvas.RIGHT || ch == '6' || keyCode != AppDisplay.display.getKeyCode(Canvas.RIGHT)))) {
         if (this.capitalizeNext || this.inputMode == 2) {
            ch = Character.toUpperCase(ch);
         }

         this.insertChar(ch, true, true);
         return true;
      }

      // Input mode 3 inserts digit keys at once, and silently ignores them at maxSize.
      if (this.inputMode == 3 && !this.readOnly) {
         if (keyCode >= 48 && keyCode <= 57) {
            if (length >= this.maxSize) {
               return true;
            }

            this.insertChar(Integer.toString(keyCode - 48).charAt(0), true, true);
            return true;
         }

         // Star or pound adds the decimal point only when the field has none and is below maxSize.
         if (this.decimal && (keyCode == 35 || keyCode == 42) && (this.text == null || length < this.maxSize && this.text.indexOf('.') == -1)) {
            this.insertChar('.', true, true);
            return true;
         }
      }

      // Multi-tap is allowed below maxSize. At maxSize only a press of the same key can cycle the
      // pending character.
      if (!this.numeric && !this.readOnly && (length < this.maxSize || length == this.maxSize && this.currentChar != this.idleChar && keyCode == this.lastKey)
            && (keyCode >= 48 && keyCode <= 57 || keyCode == 35 || keyCode == 42)) {
         String chars;
         if (keyCode == 35) {
            chars = hashChars;
         } else if (keyCode == 42) {
            chars = starChars;
         } else {
            // Pound and star use their own strings. A null string, such as pound before a
            // constructor sets it, returns false.
            chars = this.keyMap[keyCode - 48];
         }

         if (chars != null && chars.length() != 0) {
            this.lastKeyTime = System.currentTimeMillis();
            int count = chars.length();
            boolean insert = false;
            // pressing the same key again cycles through its characters
            if (keyCode == this.lastKey && this.currentChar != this.idleChar) {
               this.charIndex++;
               if (this.charIndex >= count) {
                  this.charIndex = 0;
               }
            } else {
               // A different key first commits the pending character, then checks again that the
               // new one fits.
               if (this.currentChar != this.idleChar) {
                  this.commitPending();
                  if (length + 1 > this.maxSize) {
                     return true;
                  }
               }

               insert = true;
               this.charIndex = 0;
               this.lastKey = keyCode;
            }

            // Characters the email filter refuses are passed over, so that none becomes pending.
            for (int tries = 1; !this.isAllowedChar(chars.charAt(this.charIndex), this.caretPos, this.getText()); tries++) {
               if (tries == count) {
                  return true;
               }

               this.charIndex = (this.charIndex + 1) % count;
            }

            char next = chars.charAt(this.charIndex);
            if (this.inputMode == 2 || this.capitalizeNext) {
               next = Character.toUpperCase(next);
            }

            this.charWidth = this.measureChar(next);
            this.currentChar = next;
            // Keys with one character commit it at once. Others leave it pending: a fresh key
            // inserts it, and a repeated key overwrites the previous choice at the caret.
            if (count == 1) {
               this.insertChar(next, true, true);
            } else {
               this.insertChar(next, insert, false);
            }

            return true;
         }

         return false;
      }

      return false;
   }

   /**
    * Only editable fields with text delete, through backspace.
    */
   private boolean tryDelete() {
      if (this.readOnly) {
         return false;
      }

      if (this.text != null && this.text.length() > 0) {
         return this.backspace();
      }

      return false;
   }

   protected final boolean handleNumberKey(int keyCode, int gameAction) {
      if (keyCode >= 48 && keyCode <= 57) {
         if (this.numeric || this.inputMode == 3) {
            // a second 0 after a leading 0 turns it into the international prefix
            if (keyCode == 48 && this.inputMode == 3 && this.caretPos == 1 && this.text.charAt(0) == '0') {
               String current;
               if ((current = this.getText()).length() > 0 && current.charAt(0) == '0') {
                  current = current.substring(1);
               }

               this.setText(new StringBuffer().append("+").append(current).toString());
               return true;
            }

            return false;
         }

         // Outside numeric modes a digit overwrites the character at the caret as a pending
         // character, without moving the caret. Pressing the same digit again changes nothing.
         int length = this.text == null ? 0 : this.text.length();
         if (!this.readOnly && length <= this.maxSize) {
            this.lastKeyTime = System.currentTimeMillis();
            char digit = Integer.toString(keyCode - 48).charAt(0);
            this.charWidth = this.measureChar(digit);
            if (digit != this.currentChar) {
               this.currentChar = digit;
               this.insertChar(digit, false, false);
            }

            return true;
         }
      }

      // This counts delete repeats for the word and clear steps in fade.
      if (keyCode == -8 && this.caretPos > 0 && this.text != null) {
         this.deleteRepeatCount += 1L;
      }

      return false;
   }

   protected boolean handleKeyRelease(int keyCode, int gameAction) {
      this.keyDown = false;
      this.deleteRepeatCount = 0L;
      boolean isDelete = keyCode == -8;
      if (keyCode == modeKey && !this.numeric && !this.readOnly) {
         boolean switched;
         if (keyCode == modeKey && !this.numeric && !this.readOnly) {
            // Cycles modes 0, 1, 2, 3 and back to 0. In mode 0 with capitalization armed, one
            // press only disarms it.
            if (this.capitalizeNext && this.inputMode == 0) {
               this.capitalizeNext = false;
            } else {
               this.inputMode++;
            }

            if (this.inputMode > 3) {
               this.inputMode = 0;
            }

            // Committing before the mode changes keeps the pending character in the case it was
            // chosen in.
            if (this.currentChar != this.idleChar) {
               this.commitPending();
            }

            if (this.inputMode == 1) {
               this.capitalizeNext = true;
            } else {
               this.capitalizeNext = false;
            }

            switched = true;
         } else {
            switched = false;
         }

         if (!switched && !isDelete) {
            return false;
         }

         return true;
      }

      // A release is used up when its press was handled, when it is the -8 key, or when the
      // superclass takes it.
      if (!this.keyHandled && !isDelete && !super.handleKeyRelease(keyCode, gameAction)) {
         return false;
      }

      return true;
   }

   protected boolean keyRepeated(int keyCode, int gameAction) {
      // Holding the select key on a focused field opens the virtual keyboard, which then takes all
      // repeats.
      if (this.isSelectKey(keyCode, gameAction) && this.focused && !this.keyboardShown) {
         this.setKeyboardShown(true);
      }

      return this.keyboardShown || super.keyRepeated(keyCode, gameAction);
   }

   /**
    * Synchronized on the field itself, not on lock. With a character pending it removes that
    * character without moving the caret or notifying listeners. Otherwise it removes the character
    * before the caret: "abc" with the caret at 2 gives "ac" with the caret at 1.
    */
   public final synchronized boolean backspace() {
      String current;
      if (this.password) {
         current = this.realText;
      } else {
         current = this.text;
      }

      int position = this.caretPos;
      if (this.currentChar != this.idleChar) {
         String result = new StringBuffer().append(current.substring(0, position)).append(current.substring(position + 1)).toString();
         this.currentChar = this.idleChar;
         this.caretPos = position;
         this.setText(result);
         return true;
      }

      if (position > 0 && current.length() > 0) {
         position--;
         String result = new StringBuffer().append(current.substring(0, position)).append(current.substring(position + 1)).toString();
         this.caretPos = position;
         this.setText(result);
         this.notifyChanged();
         return true;
      }

      return false;
   }

   public void commandAction(Command command, AppDisplayable displayable) {
   }

   public final void setItemListener(ItemCallback listener) {
      this.itemListener = listener;
   }

   public final void onCellAction(Command command, ActionEvent event) {
      // Delete and clear are handled here. Other commands go to the item listener if set, or else
      // to the screen's command listener.
      if (command == deleteCommand) {
         if (this.text != null && this.text.length() > 0) {
            this.tryDelete();
            return;
         }
      } else if (command == clearCommand) {
         this.setText(null);
         this.notifyChanged();
      } else if (this.itemListener != null) {
         this.itemListener.onCellAction(command, event);
      } else {
         Screen current;
         if ((current = this.getScreen()) != null) {
            CommandHandler listener;
            if ((listener = current.listener) != null) {
               listener.commandAction(command, current);
            }
         }
      }

      // The keyboard-switch toggle runs after the command has been forwarded.
      if (command == switchKeyboardCommand) {
         qwertyMode = !qwertyMode;
      }
   }

   protected void resetState(Attributes attributes) {
      // Leaving the state closes the keyboard and commits any pending character, so no half-typed
      // character survives.
      if (this.keyboardShown) {
         this.setKeyboardShown(false);
      }

      super.resetState(attributes);
      if (this.idleChar != this.currentChar) {
         this.commitPending();
         this.notifyChanged();
      }
   }

   protected final Attributes reformat(Attributes attributes, int flags, boolean inherit) {
      Attributes result = super.reformat(attributes, flags, inherit);
      // Keeps the delete command in step with the text after restyling.
      this.updateDeleteCommand(this.text);
      return result;
   }

   protected final void updateState() {
      this.updateDeleteCommand(this.text);
      super.updateState();
   }

   protected final void onHide() {
      if (this.keyboardShown) {
         this.setKeyboardShown(false);
      }

      // Commits a pending character so that hiding the field cannot lose it.
      if (this.currentChar != this.idleChar) {
         this.commitPending();
      }

      super.onHide();
   }

   public Value call(String name, Value argument) {
      // Script call "insert" splices the argument's text in at the caret. setText moves the caret
      // to the end when more than one character is added.
      if ("insert".equals(name)) {
         String inserted = argument.value().text;
         StringBuffer buffer = new StringBuffer().append(this.getText().substring(0, this.caretPos)).append(inserted);
         this.setText(buffer.append(this.getText().substring(this.caretPos)).toString());
         return new ScriptValue("void");
      }

      return super.call(name, argument);
   }

   /**
    * Closing clears the screen overlay. Opening rebinds the single shared VirtualKeyboard to this
    * field with a new KeyPad. With no screen, neither happens.
    */
   public final void setKeyboardShown(boolean show) {
      if (!show && this.getScreen() != null) {
         this.getScreen().setOverlayItem(null);
         this.keyboardShown = false;
         return;
      }

      if (this.getScreen() != null) {
         this.keyboardShown = true;
         if (VirtualKeyboard.instance == null) {
            VirtualKeyboard.instance = new VirtualKeyboard();
         }

         VirtualKeyboard keyboard = VirtualKeyboard.instance;
         keyboard.owner = this;
         keyboard.setup();
         keyboard.keyPad = new KeyPad();
         keyboard.keyPad.setListener(keyboard);
         // Maps 0 to 2 are enabled for mode 0, map 3 for mode 2 and map 4 for mode 3. The starting
         // map follows the same choice, and other modes select none.
         int mode = keyboard.owner.constraints & 0xffff;
         keyboard.addKeyMap(0, KeyPad.lowerKeyMap, "/keyboard_alpha_en.properties", mode == 0);
         keyboard.addKeyMap(1, KeyPad.upperKeyMap, "/keyboard_alpha_upper_en.properties", mode == 0);
         keyboard.addKeyMap(2, KeyPad.symbolKeyMap, "/keyboard_num_en.properties", mode == 0);
         keyboard.addKeyMap(3, KeyPad.numpadKeyMap, null, mode == 2);
         keyboard.addKeyMap(4, KeyPad.calcKeyMap, null, mode == 3);
         if (mode == 0) {
            keyboard.keyPad.switchTo(0);
         } else if (mode == 2) {
            keyboard.keyPad.switchTo(3);
         } else if (mode == 3) {
            keyboard.keyPad.switchTo(4);
         }

         keyboard.attachKeyPad(keyboard.keyPad);
         this.getScreen().setOverlayItem(VirtualKeyboard.instance);
      }
   }
}
