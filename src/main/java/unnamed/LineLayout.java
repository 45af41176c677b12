package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lines of one text laid out by a TextBreaker: spaces take the configured width, and each line
 * is painted glyph by glyph.
 */
public final class LineLayout
{
	private TextBreaker breaker;
	private final int width;
	private int anchor;
	private int lineGap;
	private int baselineAdjust;
	private int spacing;
	private int maxLines;
	private String line2Start;
	private String[] lines = new String[0];

	LineLayout(TextBreaker breaker, int width)
	{
		this.breaker = breaker;
		this.width = width;
	}

	public final void configure(int anchor, int lineGap, int baselineAdjust, int spacing)
	{
		this.anchor = anchor;
		this.lineGap = lineGap;
		this.baselineAdjust = baselineAdjust;
		this.spacing = spacing;
	}

	/**
	 * As above, keeping at most n lines (n of 0 or less keeps all) and starting every line after
	 * the first with line2Start.
	 */
	public final void configure(int anchor, int lineGap, int baselineAdjust, int spacing, int n, String line2Start, TextBreaker breaker)
	{
		configure(anchor, lineGap, baselineAdjust, spacing);
		this.maxLines = n;
		this.line2Start = line2Start;
		this.breaker = breaker;
	}

	public final String[] split(String text)
	{
		String[] all = TextRenderer.breakLines(text, this.width, this.breaker.font, this.spacing);
		int count = this.maxLines > 0 && all.length > this.maxLines ? this.maxLines : all.length;
		this.lines = new String[count];
		for(int i = 0; i < count; i++)
		{
			this.lines[i] = i > 0 && this.line2Start != null ? this.line2Start + all[i] : all[i];
		}
		return this.lines;
	}

	/**
	 * x is the left edge, the centre or the right edge as the anchor's HCENTER and RIGHT bits say.
	 */
	public final void paint(int x, int y, Graphics g)
	{
		y += this.baselineAdjust;
		for(int i = 0; i < this.lines.length; i++)
		{
			String line = this.lines[i];
			int w = 0;
			for(int j = 0; j < line.length(); j++)
			{
				w += line.charAt(j) == ' ' ? this.spacing : this.breaker.charWidth(line.charAt(j));
			}
			int cx = (this.anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (this.anchor & Graphics.RIGHT) != 0 ? x - w : x;
			for(int j = 0; j < line.length(); j++)
			{
				char c = line.charAt(j);
				if(c == ' ')
				{
					cx += this.spacing;
					continue;
				}
				this.breaker.paintChar(c, cx, y, Graphics.TOP | Graphics.LEFT, g);
				cx += this.breaker.charWidth(c);
			}
			y += this.breaker.getHeight() + this.lineGap;
		}
	}
}
