/*
 * Renders text through a TextBreaker when the applied attributes supply one, and through the
 * inherited TextRenderer behaviour otherwise. wrap asks the breaker for a LineLayout, configures
 * it with the anchor, line gap and metrics, and remembers both the layout and the returned line
 * array. paintLines reuses that layout only when it is handed the very array wrap returned; any
 * other array is joined back with newlines and laid out again. writeFields stores the remembered
 * lines but neither the breaker nor the layout, so a renderer without a layout builds one on its
 * next paint when a breaker is present.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Substitutes space and line handlings.
 */

public final class FormattedText
	extends TextRenderer
{
    private transient TextBreaker textBreaker;
    private transient LineLayout layout;
    
    private String[] lastLines;
    
    {
    	// Set for every instance, before any constructor body runs.
    	this.customLayout = true;
    }
    
	public final int getLineCount()
	{
		if(this.textBreaker == null)
		{
			return super.getLineCount();
		}
		
		// With a breaker, the line count reported is the breaker's height value.
		return this.textBreaker.getHeight();
	}
	
	public final int getStringWidth(String s)
	{
		if(this.textBreaker == null)
		{
			return super.getStringWidth(s);
		}
		return this.textBreaker.stringWidth(s);
	}
	
	public final String[] wrap(String txt, int width, Font font, int anch, int lineGap)
	{
		if(this.textBreaker == null)
		{
			return super.wrap(txt, width, font, anch, lineGap);
		}
		
		// When the breaker returns no layout, the inherited wrap is used instead.
		this.layout = this.textBreaker.layout(txt, width);
		
		if(this.layout == null)
		{
			return super.wrap(txt, width, font, anch, lineGap);
		}
		
		// Defaults used when no metrics are set: baseline adjust 1 and spacing 4.
		int baselineAdjust = 1;
		int spacing = 4;
		if(this.metrics != null)
		{
			baselineAdjust = this.metrics.getBaselineAdjust(lineGap);
			spacing = this.metrics.getSpacing();
		}
		
		this.layout.configure(anch, lineGap, baselineAdjust, spacing);
		String[] split = this.layout.split(txt);
		
		// Kept so that paintLines can tell by identity that the same array came back and reuse the
		// layout.
		this.lastLines = split;
		
		return split;
	}
	
	public final String[] wrap(String txt, int width, Font font, int anch, int lineGap, int n, String line2Start, int line2Anch)
	{
		if(this.textBreaker == null)
		{
			// Without a breaker or a layout, the five-argument inherited wrap is used and the
			// remaining arguments are dropped.
			return super.wrap(txt, width, font, anch, lineGap);
		}
		
		this.layout = this.textBreaker.layout(txt, width);
		
		if(this.layout == null)
		{
			return super.wrap(txt, width, font, anch, lineGap);
		}
		
		int baselineAdjust = 1;
		int spacing = 4;
		if(this.metrics != null)
		{
			baselineAdjust = this.metrics.getBaselineAdjust(lineGap);
			spacing = this.metrics.getSpacing();
		}
		
		this.layout.configure(anch, lineGap, baselineAdjust, spacing, n, line2Start, this.textBreaker);
		String[] split = this.layout.split(txt);
		
		this.lastLines = split;
		
		return split;
	}
	
	public final void applyAttributes(Attributes attributes)
	{
		super.applyAttributes(attributes);
		
		String val;
		// Only a non-null string under attribute key 38 replaces the breaker; otherwise any
		// earlier breaker stays.
		if((val = attributes.getString(38)) != null)
		{
			this.textBreaker = TextBreaker.parse(val);
		}
	}
	
	public final void paintLines(String[] wrapped, int width, int paintX, int paintY, int left, int right, int selectionRangeStart, int selectionRangeEnd, int alignment, Graphics g)
	{
		// Rebuilds when the lines did not come from the last wrap or no layout exists, as after
		// reset; lines {"ab","cd"} are laid out again from "ab\ncd".
		if((wrapped != this.lastLines || this.layout == null) && this.textBreaker != null)
		{
			StringBuffer all = new StringBuffer();
			for(int i = 0; i < wrapped.length; i++)
			{
				all.append(wrapped[i]);
				if(i != wrapped.length - 1)
				{
					all.append('\n');
				}
			}
			this.layout = this.textBreaker.layout(all.toString(), width);
			this.lastLines = wrapped;
		}
		
		if(this.layout == null)
		{
			super.paintLines(wrapped, width, paintX, paintY, left, right, selectionRangeStart, selectionRangeEnd, alignment, g);
			
			return;
		}
		
		// horizontal: centred between the bounds, or right edge
		if((alignment&3) == 3)
		{
			paintX = left + (right - left)/2;
		}
		else
		if((alignment&2) == 2)
		{
			paintX = right;
		}
		
		// vertical: lift by half or the whole text height
		if((alignment&0x20) == 32)
		{
			int textHeight = this.textBreaker.getHeight();
			if((alignment&0x30) == 48)
			{
				paintY -= textHeight/2;
			}
			else
			{
				paintY -= textHeight;
			}
		}

		this.layout.paint(paintX, paintY, g);
	}
	
	public final void paintString(String s, int x, int y, int a, Graphics graphics)
	{
		// Draws directly on the Graphics, bypassing the breaker even when one is set.
		graphics.drawString(s, x, y, a);
	}
	
	public final void drawChar(char c, int x, int y, int anch, Graphics g)
	{
		if(this.textBreaker == null)
		{
			super.drawChar(c, x, y, anch, g);
			return;
		}
		
		this.textBreaker.paintChar(c, x, y, anch, g);
	}
	
	public final int maxWidth(String[] lines)
	{
		// Measures through getStringWidth, so breaker widths apply; an empty array gives 0.
		int max = 0;
		for(int i = 0; i < lines.length; i++)
		{
			int width = -1;
			if((width = this.getStringWidth(lines[i])) > max)
			{
				max = width;
			}
		}
		
		return max;
	}
	
	public final void reset()
	{
		// The breaker survives reset; only the cached layout and lines are dropped.
		super.reset();
		this.layout = null;
		this.lastLines = null;
	}
	
	public final void readFields(DataInputStream in)
		throws IOException
	{
		super.readFields(in);
		
		// Reads the layout writeFields produces, which is a presence flag, then a count and that
		// many strings through Serializer; the two methods must stay in step.
		if(in.readBoolean())
		{
			this.lastLines = new String[in.readInt()];
			for(int i = 0; i < this.lastLines.length; i++)
			{
				this.lastLines[i] = (String)Serializer.read(in);
			}
		}
	}
	
	public final void writeFields(DataOutputStream out)
		throws IOException
	{
		super.writeFields(out);
		
		if(this.lastLines == null)
		{
			out.writeBoolean(false);
		}
		else
		{
			out.writeBoolean(true);
			
			int size;
			out.writeInt(size = this.lastLines.length);
			for(int i = 0; i < size; i++)
			{
				Serializer.write(this.lastLines[i], out);
			}
		}
	}

}
