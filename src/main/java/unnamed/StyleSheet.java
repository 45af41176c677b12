/*
 * Turns style text into Attributes objects, either as a whole sheet of named blocks or as the
 * declarations of one element. The constructor strips comments, splits each block's selector list
 * by commas, and hands the block body to declare, which splits it into "property: value" pairs for
 * set. set handles the shorthand properties itself and looks up the rest in a lazily built table
 * that gives each one an Attributes key and a value type, which typed turns into an object. A
 * property whose value names another style is queued in references and resolved after every block
 * is read, so it may name a style defined later.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Parses the text of a style block into named Attributes:
 * <pre>
 * name, .other, scope name { property: value; property: value }   /* comments *&#47;
 * </pre>
 * A leading dot is dropped, and "scope name" names the style "scope_name", which is what
 * TagFactory looks up for an element inside a "scope" styled element. A name given twice adds
 * to the earlier style. The same declarations are accepted in an element's style attribute.
 */
public final class StyleSheet
{
	/**
	 * Keyed properties: name, then key and value type. Types: a style name (a), Boolean (b),
	 * ColorSource (c), Integer (i), colour as Integer (n), LengthValue (l), border painter (p),
	 * String or url(..) (s), background painter (w).
	 */
	private static final String[] PROPERTIES = {
		"title-style", "2a", "caret-color", "30c", "scrollbar-alpha", "31l", "keep-labels", "37b",
		"text-breaker", "38s", "tab-background", "47n", "screen-image", "52s", "screen-image-x", "53i",
		"screen-image-y", "54i", "min-width", "58l", "min-height", "144l", "caret-blink", "80b",
		"popup-below", "87b", "title-position", "115i", "menu", "116b", "command-bar-style", "117a",
		"sidebar", "118i", "thumb-size", "119l", "track-color", "120n", "thumb-image", "121s",
		"thumb-tile", "122b", "scroll-mode", "123i", "sidebar-style", "126a", "stretch", "138b",
		"selected-index", "147i", "item-gap", "148i", "item-margin", "149i", "reserve-bottom", "153i",
		"header-visible", "154i", "arrow-left", "155s", "arrow-right", "156s", "arrow-y", "157i",
		"arrow-x", "260i", "circular", "158b", "sidebar-visible", "258b", "scrollbar-fade", "303b",
		"animation-duration", "306i", "animation-direction", "307i", "dock-left", "314a",
		"dock-right", "315a", "dock-top", "316a", "dock-bottom", "317a", "tab-style", "330a",
		"tab-selected-style", "331a", "title-scroll", "346b", "left-decor", "350w",
		"right-decor", "351p", "underlay", "352p", "fill-rows", "357b", "thumb", "358w",
		"fit-content", "361b", "width", "362l", "height", "363l", "anchor", "364i", "footer", "365i",
		"clip-bottom", "375l", "clip-top", "376l", "extend-bottom", "377b", "text-component", "386b",
		"top-overlay", "391w", "bottom-overlay", "392w", "menu-background", "393w", "overlay", "396b",
		"thumb-min", "402l", "equal-size", "404i", "wrap", "-1b", "focus-style", "1a", "arrange", "300s",
		"padding-left", "-2l", "padding-right", "-3l", "padding-top", "-4l", "padding-bottom", "-5l",
		"margin-left", "-6l", "margin-right", "-7l", "margin-top", "-8l", "margin-bottom", "-9l"
	};
	
	/** Layout words and their bits (MIDP Item.LAYOUT_*). */
	private static final String[] LAYOUT = {
		"left", "1", "right", "2", "center", "3", "top", "16", "bottom", "32", "middle", "48",
		"vcenter", "48", "newline-before", "256", "newline-after", "512", "shrink", "1024",
		"expand", "2048", "vshrink", "4096", "vexpand", "8192", "block", "768"
	};
	
	/**
	 * Colour names and their RRGGBB hex digits, in pairs; color swaps a name for its digits before
	 * parsing.
	 */
	private static final String[] COLORS = {
		"black", "000000", "white", "ffffff", "red", "ff0000", "green", "008000", "blue", "0000ff",
		"yellow", "ffff00", "orange", "ffa500", "gray", "808080", "grey", "808080",
		"silver", "c0c0c0", "navy", "000080", "maroon", "800000", "purple", "800080"
	};
	
	/**
	 * Property name to key-and-type spec, built from PROPERTIES on the first property set does not
	 * handle itself, then shared by every sheet.
	 */
	private static Hashtable properties;
	
	/**
	 * Attributes keyed by the joined selector name; a repeated name reuses its entry, so later
	 * declarations overwrite or add keys.
	 */
	private final Hashtable styles = new Hashtable();
	
	/** Style references to resolve once every block is read: Attributes, key, name. */
	private final Vector references = new Vector();
	
	/**
	 * css must not be null; its length sizes the buffer.
	 */
	public StyleSheet(String css, MediaManager media)
	{
		StringBuffer text = new StringBuffer(css.length());
		for(int i = 0, end; i < css.length(); i++)
		{
			if(css.startsWith("/*", i))
			{
				i = (end = css.indexOf("*/", i + 2)) < 0 ? css.length() : end + 1;
			}
			else
			{
				text.append(css.charAt(i));
			}
		}
		css = text.toString();
		// Selector text runs from just after the previous '}' to the '{', so stray text between
		// blocks becomes part of the next selector.
		for(int pos = 0, open, close; (open = css.indexOf('{', pos)) >= 0; pos = close + 1)
		{
			// A missing '}' makes the body run to the end; pos then passes the end, and indexOf
			// finds no further '{'.
			if((close = css.indexOf('}', open)) < 0)
			{
				close = css.length();
			}
			String body = css.substring(open + 1, close);
			for(Tokenizer names = new Tokenizer(css.substring(pos, open), ","); names.hasMore;)
			{
				String name = styleName(names.nextToken());
				// An empty name, as from "a,,b" or a blank selector, is skipped.
				if(name.length() == 0)
				{
					continue;
				}
				Attributes style = (Attributes)styles.get(name);
				if(style == null)
				{
					styles.put(name, style = new Attributes(name));
				}
				declare(style, body);
			}
		}
		// references holds triples of style, key and name; a name that no block defined falls back
		// to CommandConstants.getStyle.
		for(int i = 0; i < references.size(); i += 3)
		{
			String name = (String)references.elementAt(i + 2);
			Attributes target = (Attributes)styles.get(name);
			((Attributes)references.elementAt(i)).put(((Integer)references.elementAt(i + 1)).intValue(),
				target != null ? target : CommandConstants.getStyle(name));
		}
	}
	
	/** Styles by name. */
	public Hashtable getStyles()
	{
		return styles;
	}
	
	/** A copy of base (or a new style named name) with the declarations of a style attribute. */
	public static Attributes inline(Attributes base, String name, String declarations)
	{
		// An empty sheet, used only for its declare and references; the style names in the
		// declarations are resolved through CommandConstants alone, never against a sheet's
		// blocks.
		StyleSheet sheet = new StyleSheet("", null);
		// With a base, the declarations go to a derived copy, so the base's own values are left as
		// they were.
		Attributes style = base != null ? base.derive(true) : new Attributes(name);
		sheet.declare(style, declarations);
		for(int i = 0; i < sheet.references.size(); i += 3)
		{
			style.put(((Integer)sheet.references.elementAt(i + 1)).intValue(),
				CommandConstants.getStyle((String)sheet.references.elementAt(i + 2)));
		}
		return style;
	}
	
	/**
	 * Parts are split on whitespace and '>', and each leading dot is dropped: ".menu > item" gives
	 * "menu_item".
	 */
	private static String styleName(String selector)
	{
		StringBuffer name = new StringBuffer();
		for(Tokenizer parts = new Tokenizer(selector.trim(), " \t\r\n>"); parts.hasMore;)
		{
			String part = parts.nextToken();
			name.append(name.length() > 0 ? "_" : "").append(part.startsWith(".") ? part.substring(1) : part);
		}
		return name.toString();
	}
	
	/**
	 * Each ';' piece is one declaration; property names are lower-cased but values keep their
	 * case.
	 */
	private void declare(Attributes style, String body)
	{
		for(Tokenizer declarations = new Tokenizer(body, ";"); declarations.hasMore;)
		{
			String declaration = declarations.nextToken();
			int colon = declaration.indexOf(':');
			// With no colon, indexOf gives -1 and substring(0, -1) throws, which lands in the
			// catch below.
			try
			{
				set(style, declaration.substring(0, colon).trim().toLowerCase(), declaration.substring(colon + 1).trim());
			}
			catch(RuntimeException e)
			{
				// a declaration without a colon or with a value of the wrong form is skipped
			}
		}
	}
	
	private void set(Attributes style, String property, String value)
	{
		if(property.equals("background") || property.equals("background-color") || property.equals("background-image"))
		{
			// Each of the three background properties sets all three background fields to one
			// widget, which is null when the value names neither colour nor image.
			style.backdrop = style.background = style.backgroundImage = background(value);
		}
		else if(property.equals("border"))
		{
			style.border = style.borderImage = border(value);
		}
		else if(property.equals("color"))
		{
			style.color = color(value);
		}
		else if(property.equals("font-size") || property.equals("font-weight") || property.equals("font-style")
			|| property.equals("text-decoration") || property.equals("font-family"))
		{
			// Each font property adds to the font built so far, so "font-size: large" and then
			// "font-weight: bold" give a large bold font.
			style.font = font(style.font, value);
		}
		else if(property.equals("text-align") || property.equals("vertical-align") || property.equals("display")
			|| property.equals("layout"))
		{
			// Words not in LAYOUT add no bits.
			int bits = 0;
			for(Tokenizer words = new Tokenizer(value, " "); words.hasMore;)
			{
				bits |= layoutBits(words.nextToken());
			}
			// text-align replaces the horizontal bits, vertical-align the vertical ones
			int keep = property.equals("text-align") ? ~3 : property.equals("vertical-align") ? ~0x30 : -1;
			// For example, flags 0x31 (left and middle) with "text-align: right" keep 0x30 and add
			// 2, giving 0x32; display and layout keep every old bit and only add.
			style.setFlags(style.flags & keep | bits);
		}
		else if(property.equals("padding") || property.equals("margin"))
		{
			// one value for all sides, or top/bottom and left/right, or top, right, bottom, left
			Vector v = new Vector();
			for(Tokenizer t = new Tokenizer(value, " "); t.hasMore;)
			{
				v.addElement(length(t.nextToken()));
			}
			// Side keys follow PROPERTIES: -2 to -5 are padding left, right, top, bottom, and -6
			// to -9 the same for margin.
			int base = property.equals("padding") ? -2 : -6;
			if(v.size() == 1)
			{
				style.put(base == -2 ? 32712 : 32713, v.elementAt(0));
			}
			else if(v.size() >= 2)
			{
				// Two values "4 8" give top 4, right 8, bottom 4, left 8; with three, left takes
				// the second value; with four, the order is top, right, bottom, left.
				style.put(base - 2, v.elementAt(0));
				style.put(base - 1, v.elementAt(1));
				style.put(base - 3, v.elementAt(v.size() >= 3 ? 2 : 0));
				style.put(base, v.elementAt(v.size() == 4 ? 3 : 1));
			}
		}
		else
		{
			if(properties == null)
			{
				properties = new Hashtable();
				for(int i = 0; i < PROPERTIES.length; i += 2)
				{
					properties.put(PROPERTIES[i], PROPERTIES[i + 1]);
				}
			}
			// Properties not in the table are ignored.
			String spec = (String)properties.get(property);
			if(spec != null)
			{
				// The spec's last character is the type and the rest is the key: "147i" gives key
				// 147 as an Integer, "-2l" key -2 as a LengthValue.
				int key = Integer.parseInt(spec.substring(0, spec.length() - 1));
				Object typed = typed(spec.charAt(spec.length() - 1), value);
				// A style-name property is queued rather than stored, since the style it names may
				// not have been read yet.
				if(typed instanceof String && spec.endsWith("a"))
				{
					references.addElement(style);
					references.addElement(new Integer(key));
					references.addElement(typed);
				}
				else
				{
					style.put(key, typed);
				}
			}
		}
	}
	
	private static Object typed(char type, String value)
	{
		switch(type)
		{
			case 'b':
				// Any other word, including "false", gives FALSE.
				return (value.equals("true") || value.equals("yes") || value.equals("on") || value.equals("1")) ? Boolean.TRUE : Boolean.FALSE;
			case 'c':
				return new ColorSource(color(value));
			case 'i':
				// A trailing "px" is cut off, so "12px" gives 12; any other text that is not an
				// integer throws and the declaration is skipped.
				return new Integer(Integer.parseInt(value.endsWith("px") ? value.substring(0, value.length() - 2).trim() : value));
			case 'n':
				return new Integer(color(value));
			case 'l':
				return length(value);
			case 'p':
				return border(value);
			case 'w':
				return background(value);
			case 's':
				return url(value);
			default:
				// Style names ('a') fall through here and stay as text.
				return value;
		}
	}
	
	/** A length ("4", "4px", "50%"); one that does not parse throws here rather than in layout. */
	private static LengthValue length(String value)
	{
		LengthValue length = new LengthValue(value);
		length.resolve(0);
		return length;
	}
	
	/** url(x), 'x' or "x" gives x. */
	private static String url(String value)
	{
		if(value.startsWith("url(") && value.endsWith(")"))
		{
			value = value.substring(4, value.length() - 1).trim();
		}
		// A leading quote is stripped together with the last character: "'a.png'" gives a.png.
		if(value.length() > 1 && (value.charAt(0) == '\'' || value.charAt(0) == '"'))
		{
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}
	
	/** "#rgb", "#rrggbb", "#aarrggbb", "0x..", a colour name, or "transparent" (-1). */
	private static int color(String value)
	{
		// Lower-casing first lets names and hex digits match in any case.
		value = value.toLowerCase();
		if(value.equals("transparent") || value.equals("none"))
		{
			return -1;
		}
		for(int i = 0; i < COLORS.length; i += 2)
		{
			if(COLORS[i].equals(value))
			{
				value = COLORS[i + 1];
			}
		}
		if(value.startsWith("#"))
		{
			value = value.substring(1);
		}
		else if(value.startsWith("0x"))
		{
			value = value.substring(2);
		}
		// Short form doubles each digit: "#f80" becomes "ff8800", that is 0xff8800.
		if(value.length() == 3)
		{
			char r = value.charAt(0), g = value.charAt(1), b = value.charAt(2);
			value = "" + r + r + g + g + b + b;
		}
		// Parsing as a long lets eight digits with a high alpha byte through, and the cast keeps
		// the low 32 bits.
		return (int)Long.parseLong(value, 16);
	}
	
	private static int layoutBits(String word)
	{
		for(int i = 0; i < LAYOUT.length; i += 2)
		{
			if(LAYOUT[i].equals(word))
			{
				return Integer.parseInt(LAYOUT[i + 1]);
			}
		}
		return 0;
	}
	
	/** Colour, url(image) and position words: a fill, an image, or both. */
	private static Widget background(String value)
	{
		// No colour is -1 and the image is by default placed top left.
		int color = -1, align = Graphics.TOP | Graphics.LEFT;
		String image = null;
		for(Tokenizer t = new Tokenizer(value, " "); t.hasMore;)
		{
			String word = t.nextToken();
			if(word.startsWith("url("))
			{
				image = url(word);
			}
			else if(word.equals("center"))
			{
				// center sets both axes at once, replacing any right or bottom given before it.
				align = Graphics.HCENTER | Graphics.VCENTER;
			}
			else if(word.equals("right") || word.equals("bottom"))
			{
				// "right" swaps LEFT for RIGHT and "bottom" swaps TOP for BOTTOM, keeping the
				// other axis: "right bottom" gives RIGHT | BOTTOM.
				align = (align & ~(word.equals("right") ? Graphics.LEFT : Graphics.TOP))
					| (word.equals("right") ? Graphics.RIGHT : Graphics.BOTTOM);
			}
			else if(!word.equals("left") && !word.equals("top") && !word.equals("no-repeat"))
			{
				// Any other word is read as a colour; one that does not parse throws and the whole
				// declaration is skipped.
				color = color(word);
			}
		}
		// For example "#fff url(bg.png) right" gives colour 0xffffff, image bg.png, aligned top
		// right.
		return color == -1 && image == null ? null
			: new ImageCell(color, image, align, new LengthValue(0), new LengthValue(0));
	}
	
	/** "none", "shadow", or a width and a colour ("1px solid #000"). */
	private static PositionedElement border(String value)
	{
		if(value.equals("none"))
		{
			return null;
		}
		if(value.equals("shadow"))
		{
			return new CornerBorder(0, 0, 0, 0);
		}
		// The defaults apply to missing parts: "red" alone is a 1-pixel red frame, "3px" a width
		// of 3 in colour 0.
		int width = 1, color = 0;
		for(Tokenizer t = new Tokenizer(value, " "); t.hasMore;)
		{
			String word = t.nextToken();
			// A word starting with a digit is the width.
			if(Character.isDigit(word.charAt(0)))
			{
				width = new LengthValue(word).resolve(0);
			}
			else if(!word.equals("solid"))
			{
				color = color(word);
			}
		}
		return new Frame(width, color);
	}
	
	/** Size small/medium/large (or px), bold, italic, underline, monospace/proportional/system. */
	private static Font font(Font font, String value)
	{
		if(font == null)
		{
			font = Font.getDefaultFont();
		}
		// Starts from the current face, style and size, so each word changes only its own part.
		int face = font.getFace(), style = font.getStyle(), size = font.getSize();
		for(Tokenizer t = new Tokenizer(value.toLowerCase(), " "); t.hasMore;)
		{
			String word = t.nextToken();
			if(word.equals("small") || word.equals("medium") || word.equals("large"))
			{
				size = word.equals("small") ? Font.SIZE_SMALL : word.equals("large") ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
			}
			else if(Character.isDigit(word.charAt(0)))
			{
				int px = new LengthValue(word).resolve(0);
				// Pixel sizes map to the three MIDP sizes: below 13 small, above 16 large, 13 to
				// 16 medium.
				size = px < 13 ? Font.SIZE_SMALL : px > 16 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
			}
			else if(word.equals("bold") || word.equals("italic") || word.equals("underline"))
			{
				// Style words add to the style, so "bold italic" gives both; "normal" or "none"
				// clears them.
				style |= word.equals("bold") ? Font.STYLE_BOLD : word.equals("italic") ? Font.STYLE_ITALIC : Font.STYLE_UNDERLINED;
			}
			else if(word.equals("normal") || word.equals("none"))
			{
				style = Font.STYLE_PLAIN;
			}
			else if(word.equals("monospace") || word.equals("proportional") || word.equals("system"))
			{
				face = word.equals("monospace") ? Font.FACE_MONOSPACE : word.equals("system") ? Font.FACE_SYSTEM : Font.FACE_PROPORTIONAL;
			}
		}
		return Font.getFont(face, style, size);
	}
	
	/** A plain rectangular border of a width and a colour; its margins are the width. */
	static final class Frame extends PositionedElement
	{
		private final int color;
		
		Frame(int width, int color)
		{
			super(width, width, width, width);
			this.color = color;
		}
		
		public void paint(int x, int y, int w, int h, Graphics g)
		{
			g.setColor(color);
			// One outline per pixel of width, each inset by one: width 2 in a 10 by 10 box draws
			// 10 by 10 at (x, y) and 8 by 8 at (x+1, y+1).
			for(int i = 0; i < marginTop; i++)
			{
				g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
			}
		}
	}
}
