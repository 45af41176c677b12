package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * A text item: the text wrapped to the available width and painted in the style's font and
 * colour. A label shows on its own line above the text. A null text (a markup line break) is one
 * empty line that ends the row.
 */
public class FormItem extends ActionEvent implements Value
{
	protected String text;
	/** The wrapped lines of the last layout; each is a piece of text (see TextRenderer.wrap). */
	public String[] lines;
	public Font font = Font.getDefaultFont();
	/** Wraps, measures and paints the text; a FormattedText when the style has a text spec (38). */
	public TextRenderer charRenderer = new TextRenderer();
	/** Text colour. */
	public int foreground;
	/** Extra pixels between lines. */
	public int lineSpacing;
	/** Minimum content width and height from the style (keys 58 and 144), or null. */
	public LengthValue widthConstraint;
	public LengthValue heightConstraint;
	/** A single-line item: the text is not wrapped but scrolled sideways by scrollOffset. */
	public boolean scrollable;
	public int scrollOffset;
	/** Width of the text area of the last layout. */
	public int visibleWidth;
	/** The text changed since the last layout. */
	public boolean sizeDirty;
	private boolean lineBreak;
	int labelHeight;

	public FormItem(String label, String text)
	{
		this(label, text, null);
	}

	public FormItem(String label, String text, Attributes style)
	{
		this(label, text, 0, style);
		if(text == null)
		{
			this.lineBreak = true;
			this.layout = Item.LAYOUT_NEWLINE_AFTER;
		}
	}

	public FormItem(String label, String text, int mode, Attributes style)
	{
		super(label, mode, 0, style);
		this.text = text;
	}

	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		setContent(text);
	}

	/** Sets the text and, unless it is null, the style. */
	public void setText(String text, Attributes style)
	{
		setText(text);
		if(style != null)
		{
			applyAttributes(style);
		}
	}

	/** Stores the text as it is and has the item laid out again. */
	public void setContent(String text)
	{
		this.text = text;
		refreshLayout();
		repaint();
	}

	public int textWidth(String s)
	{
		return this.charRenderer.getStringWidth(s);
	}

	public int measureChar(char c)
	{
		return this.charRenderer.getStringWidth(String.valueOf(c));
	}

	/** Height of a line: of the style's text breaker when it has one, else of the font. */
	public int getFontHeight()
	{
		TextBreaker breaker = this.charRenderer.metrics;
		return breaker != null ? breaker.getHeight() : this.font.getHeight();
	}

	public void applyStyle(Attributes s, boolean base)
	{
		super.applyStyle(s, base);
		Font f = s.getFont();
		this.font = f != null ? f : Font.getDefaultFont();
		this.foreground = s.getColor();
		this.widthConstraint = (LengthValue)s.get(58);
		this.heightConstraint = (LengthValue)s.get(144);
		if(s.getString(38) != null && !(this.charRenderer instanceof FormattedText))
		{
			this.charRenderer = new FormattedText();
		}
		this.charRenderer.applyAttributes(s);
		if(this.lineBreak)
		{
			this.layout |= Item.LAYOUT_NEWLINE_AFTER;
		}
	}

	/**
	 * Wraps the text to availWidth; a single-line item keeps it on one line and shows at most
	 * availWidth of it. The label line is added to the top inset, so the content starts with the
	 * text.
	 */
	protected void updateSize(int firstLineWidth, int availWidth, int availHeight)
	{
		int lineHeight = getFontHeight();
		this.labelHeight = this.label != null && this.label.length() > 0 ? lineHeight + this.lineSpacing : 0;
		this.topInset += this.labelHeight;
		this.scrollable = this.singleLine;
		this.visibleWidth = availWidth;
		if(this.text == null)
		{
			this.lines = null;
			this.width = 0;
			this.height = lineHeight;
		}
		else
		{
			int anchor = Graphics.TOP | (this.centerAligned ? Graphics.HCENTER : this.rightAligned ? Graphics.RIGHT : Graphics.LEFT);
			this.lines = this.charRenderer.wrap(this.text, this.scrollable ? Integer.MAX_VALUE : availWidth, this.font, anchor, this.lineSpacing);
			this.width = Math.min(this.charRenderer.maxWidth(this.lines), this.scrollable ? availWidth : Integer.MAX_VALUE);
			this.height = this.lines.length * (lineHeight + this.lineSpacing) - this.lineSpacing;
		}
		if(this.labelHeight > 0)
		{
			this.width = Math.max(this.width, textWidth(this.label));
		}
		this.height += this.labelHeight;
	}

	/**
	 * Paints the label above the content and the lines from y, aligned between left and right as
	 * the layout bits say.
	 */
	protected void paintItem(int x, int y, int left, int right, Graphics g)
	{
		g.setColor(this.foreground);
		if(this.labelHeight > 0)
		{
			this.charRenderer.paintString(this.label, x, y - this.labelHeight, Graphics.TOP | Graphics.LEFT, g);
		}
		if(this.lines == null)
		{
			return;
		}
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		if(this.scrollable)
		{
			g.clipRect(x, y, this.visibleWidth, this.height);
			x += this.scrollOffset;
			left += this.scrollOffset;
			right += this.scrollOffset;
		}
		this.charRenderer.paintLines(this.lines, this.visibleWidth, x, y, left, right, -1, -1, this.centerAligned ? 3 : this.rightAligned ? 2 : 0, g);
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
