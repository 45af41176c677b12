package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Font and space handling parsed from a style's text spec (key 38): words separated by spaces or
 * commas, "small", "medium", "large", "bold", "italic", "underlined", "monospace",
 * "proportional", and a number that sets the width of a space in pixels.
 */
public final class TextBreaker
{
	private static final Hashtable parsed = new Hashtable();
	final Font font;
	private final int spaceWidth;

	private TextBreaker(Font font, int spaceWidth)
	{
		this.font = font;
		this.spaceWidth = spaceWidth;
	}

	/**
	 * One breaker per spec is shared.
	 */
	public static TextBreaker parse(String spec)
	{
		TextBreaker breaker = (TextBreaker)parsed.get(spec);
		if(breaker == null)
		{
			int face = Font.FACE_SYSTEM, style = Font.STYLE_PLAIN, size = Font.SIZE_MEDIUM, space = -1;
			Tokenizer tok = new Tokenizer(spec, " ,");
			while(tok.hasMore)
			{
				String t = tok.nextToken();
				if("small".equals(t)) size = Font.SIZE_SMALL;
				else if("large".equals(t)) size = Font.SIZE_LARGE;
				else if("bold".equals(t)) style |= Font.STYLE_BOLD;
				else if("italic".equals(t)) style |= Font.STYLE_ITALIC;
				else if("underlined".equals(t)) style |= Font.STYLE_UNDERLINED;
				else if("monospace".equals(t)) face = Font.FACE_MONOSPACE;
				else if("proportional".equals(t)) face = Font.FACE_PROPORTIONAL;
				else if(Character.isDigit(t.charAt(0))) space = Integer.parseInt(t);
			}
			Font font = Font.getFont(face, style, size);
			breaker = new TextBreaker(font, space < 0 ? font.charWidth(' ') : space);
			parsed.put(spec, breaker);
		}
		return breaker;
	}

	/**
	 * A layout of text for lines of the given width, or null when not even one character fits.
	 */
	public final LineLayout layout(String text, int width)
	{
		return width < this.font.charWidth('W') ? null : new LineLayout(this, width);
	}

	/** Height of one line in pixels. */
	public final int getHeight()
	{
		return this.font.getHeight();
	}

	public final int stringWidth(String s)
	{
		int w = 0;
		for(int i = 0; i < s.length(); i++)
		{
			w += charWidth(s.charAt(i));
		}
		return w;
	}

	final int charWidth(char c)
	{
		return c == ' ' ? this.spaceWidth : this.font.charWidth(c);
	}

	public final void paintChar(char c, int x, int y, int anchor, Graphics g)
	{
		g.setFont(this.font);
		g.drawChar(c, x, y, anchor);
	}

	/** Pixels from a line's top to its glyphs: half the line gap, plus one. */
	public final int getBaselineAdjust(int lineGap)
	{
		return 1 + lineGap / 2;
	}

	/** Width of a space. */
	public final int getSpacing()
	{
		return this.spaceWidth;
	}
}
