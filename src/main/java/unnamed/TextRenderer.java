package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps and paints text in one font. Subclasses replace the line handling (FormattedText).
 */
public class TextRenderer
{
	/** Set by subclasses that lay lines out themselves. */
	public boolean customLayout;
	/** Metrics of the style's text breaker (key 38), or null. */
	public TextBreaker metrics;
	protected Font font = Font.getDefaultFont();
	protected int lineGap;
	private int lineCount;

	public int getLineCount()
	{
		return this.lineCount;
	}

	public int getStringWidth(String s)
	{
		return this.font.stringWidth(s);
	}

	/**
	 * Breaks txt into lines no wider than width. Each line is a piece of the text; a break drops
	 * one space, tab or newline, and a word wider than the line is cut.
	 */
	public String[] wrap(String txt, int width, Font font, int anchor, int lineGap)
	{
		if(font != null)
		{
			this.font = font;
		}
		this.lineGap = lineGap;
		String[] lines = breakLines(txt, width, this.font, -1);
		this.lineCount = lines.length;
		return lines;
	}

	static String[] breakLines(String txt, int width, Font font, int spaceWidth)
	{
		java.util.Vector out = new java.util.Vector();
		int length = txt.length();
		int start = 0;
		while(start <= length)
		{
			int end = start;
			int lastSpace = -1;
			int w = 0;
			while(end < length)
			{
				char c = txt.charAt(end);
				if(c == '\n')
				{
					break;
				}
				w += c == ' ' && spaceWidth >= 0 ? spaceWidth : font.charWidth(c);
				if(w > width && end > start)
				{
					break;
				}
				if(c == ' ' || c == '\t')
				{
					lastSpace = end;
				}
				end++;
			}
			char c = end < length ? txt.charAt(end) : '\n';
			if(c != '\n' && c != ' ' && c != '\t' && lastSpace > start)
			{
				end = lastSpace;
			}
			out.addElement(txt.substring(start, end));
			if(end >= length)
			{
				break;
			}
			c = txt.charAt(end);
			start = c == ' ' || c == '\t' || c == '\n' ? end + 1 : end;
		}
		String[] lines = new String[out.size()];
		out.copyInto(lines);
		return lines;
	}

	public void applyAttributes(Attributes attributes)
	{
		Font f = attributes.getFont();
		if(f != null)
		{
			this.font = f;
		}
		String spec = attributes.getString(38);
		if(spec != null)
		{
			this.metrics = TextBreaker.parse(spec);
		}
	}

	/**
	 * Paints the lines one below the other. The align bits: 3 centres between left and right, 2
	 * aligns right, 0x20 puts the text above y and 0x30 centres it on y. Characters selStart up to
	 * selEnd (offsets into the joined lines) are painted inverted.
	 */
	public void paintLines(String[] lines, int width, int x, int y, int left, int right, int selStart, int selEnd, int align, Graphics g)
	{
		int pitch = this.font.getHeight() + this.lineGap;
		if((align & 0x20) == 0x20)
		{
			int h = lines.length * pitch - this.lineGap;
			y -= (align & 0x30) == 0x30 ? h / 2 : h;
		}
		int color = g.getColor();
		int offset = 0;
		for(int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			int lx = x;
			if((align & 3) == 3)
			{
				lx = left + (right - left - getStringWidth(line)) / 2;
			}
			else if((align & 2) == 2)
			{
				lx = right - getStringWidth(line);
			}
			int from = Math.max(selStart - offset, 0);
			int to = Math.min(selEnd - offset, line.length());
			if(from < to)
			{
				int sx = lx + getStringWidth(line.substring(0, from));
				g.fillRect(sx, y, getStringWidth(line.substring(from, to)), this.font.getHeight());
				g.setColor(ColorResolver.contrastColor(color));
				paintString(line.substring(from, to), sx, y, Graphics.TOP | Graphics.LEFT, g);
				g.setColor(color);
				paintString(line.substring(0, from), lx, y, Graphics.TOP | Graphics.LEFT, g);
				paintString(line.substring(to), sx + getStringWidth(line.substring(from, to)), y, Graphics.TOP | Graphics.LEFT, g);
			}
			else
			{
				paintString(line, lx, y, Graphics.TOP | Graphics.LEFT, g);
			}
			offset += line.length() + 1;
			y += pitch;
		}
	}

	public void paintString(String s, int x, int y, int anchor, Graphics g)
	{
		g.setFont(this.font);
		g.drawString(s, x, y, anchor);
	}

	public void drawChar(char c, int x, int y, int anchor, Graphics g)
	{
		g.setFont(this.font);
		g.drawChar(c, x, y, anchor);
	}

	public int maxWidth(String[] lines)
	{
		int max = 0;
		for(int i = 0; i < lines.length; i++)
		{
			max = Math.max(max, getStringWidth(lines[i]));
		}
		return max;
	}

	/**
	 * Forgets the last wrap.
	 */
	public void reset()
	{
		this.lineCount = 0;
	}

	public void readFields(DataInputStream in) throws IOException
	{
		this.font = Font.getFont(in.readInt(), in.readInt(), in.readInt());
		this.lineGap = in.readInt();
	}

	public void writeFields(DataOutputStream out) throws IOException
	{
		out.writeInt(this.font.getFace());
		out.writeInt(this.font.getStyle());
		out.writeInt(this.font.getSize());
		out.writeInt(this.lineGap);
	}
}
