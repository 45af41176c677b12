package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A named style: painters, layout bits, font and colour, plus properties under integer keys.
 * StyleSheet builds them from style blocks; its table names the key of each property.
 * Value types by key: LengthValue for lengths (paddings 32712 all, -2 left, -3 right, -4 top,
 * -5 bottom; margins 32713 all, -6 left, -7 right, -8 top, -9 bottom; 31, 58, 119, 144, 362,
 * 363, 375, 376, 402), Attributes for nested styles (2, 117, 126, 314-317, 330, 331), Widget
 * (350, 358, 391-393), PositionedElement (351, 352), ColorSource (30), String (38, 52, 121, 155,
 * 156), Boolean and Integer for the rest.
 */
public final class Attributes
{
	/** Style name; also the scope prefix of nested lookups ("name_key"). */
	public String name;
	
	/** Background painter; the screen reads backdrop, items and slots background/backgroundImage. */
	public Widget backdrop;
	public Widget background;
	public Widget backgroundImage;
	
	/** Border painter, whose margins are the border widths. */
	public PositionedElement border;
	public PositionedElement borderImage;
	
	/** Layout bits (the MIDP Item.LAYOUT_* values); flags and layout always hold the same. */
	public int flags;
	public int layout;
	
	/** Text font; null stands for the default font. */
	public Font font;
	
	/** Text colour, 0xRRGGBB. */
	public int color;
	
	private HashTable table = new HashTable();
	
	public Attributes(String name)
	{
		this.name = name;
	}
	
	public final void put(int key, Object value)
	{
		table.put(key, value);
	}
	
	public final Object get(int key)
	{
		return table.get(key);
	}
	
	public final Integer getInteger(int key)
	{
		return (Integer)table.get(key);
	}
	
	public final Boolean getBoolean(int key)
	{
		return (Boolean)table.get(key);
	}
	
	public final String getString(int key)
	{
		return (String)table.get(key);
	}
	
	public final ColorSource getColorSource(int key)
	{
		return (ColorSource)table.get(key);
	}
	
	/** The text font, the default font when none is set. */
	public final Font getFont()
	{
		return font != null ? font : Font.getDefaultFont();
	}
	
	public final int getColor()
	{
		return color;
	}
	
	public final void setFlags(int bits)
	{
		flags = layout = bits;
	}
	
	public final int leadingPadding(int reference)
	{
		return length(-2, 32712, reference);
	}
	
	public final int trailingPadding(int reference)
	{
		return length(-3, 32712, reference);
	}
	
	public final int topPadding(int reference)
	{
		return length(-4, 32712, reference);
	}
	
	public final int bottomPadding(int reference)
	{
		return length(-5, 32712, reference);
	}
	
	public final int leadingSpace(int reference)
	{
		return length(-6, 32713, reference);
	}
	
	public final int trailingSpace(int reference)
	{
		return length(-7, 32713, reference);
	}
	
	public final int leftInset(int reference)
	{
		return leadingSpace(reference);
	}
	
	public final int topInset(int reference)
	{
		return length(-8, 32713, reference);
	}
	
	public final int bottomInset(int reference)
	{
		return length(-9, 32713, reference);
	}
	
	/** The side's own length, else the all-sides length, resolved against reference; else 0. */
	private int length(int side, int all, int reference)
	{
		LengthValue v = (LengthValue)table.get(side);
		if(v == null && (v = (LengthValue)table.get(all)) == null)
		{
			return 0;
		}
		return v.resolve(reference);
	}
	
	/** Drops the loaded images of the painters; they load again when painted. */
	public final void release()
	{
		if(backdrop != null)
		{
			backdrop.reset();
		}
		if(background != null && background != backdrop)
		{
			background.reset();
		}
	}
	
	/**
	 * A new style with the same name, painters, bits, font and colour. With properties true it
	 * also gets its own copy of the keyed properties; otherwise it starts with none.
	 */
	public final Attributes derive(boolean properties)
	{
		Attributes copy = new Attributes(name);
		copy.backdrop = backdrop;
		copy.background = background;
		copy.backgroundImage = backgroundImage;
		copy.border = border;
		copy.borderImage = borderImage;
		copy.flags = flags;
		copy.layout = layout;
		copy.font = font;
		copy.color = color;
		for(int i = 0; properties && i < table.buckets.length; i++)
		{
			for(HashEntry e = table.buckets[i]; e != null; e = e.next)
			{
				copy.table.put(e.key, e.value);
			}
		}
		return copy;
	}
}
