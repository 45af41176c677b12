package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * The page markup parser. It reads tags, attributes, entities and text, and drives the
 * context's TagStack: a start tag gives handleTag(.., true, attributes), an end tag
 * handleTag(.., false, ..), a self-closing or void tag both. Text goes to the open TextCapture or
 * to PageContext.appendText. Comments, doctypes and processing instructions are skipped, CDATA is
 * text. Tag and attribute names are lower-cased; an attribute without a value gets its own name.
 * An end tag closes the open elements above its match; elements still open at the end are closed.
 */
public final class TagReader
{
	/** Tags that never have content (not input: an autocomplete input holds its suggestions). */
	private static final String VOID = " br img hr meta link ";
	
	private final PageContext context;
	private final String text;
	private int pos;
	private final StringBuffer pending = new StringBuffer();
	
	/** Name of the last start tag, and whether it was empty. */
	private String tag;
	private boolean empty;
	
	/** Raw text consumed by skip(). */
	private String value;
	
	public TagReader(PageContext context, String text)
	{
		this.context = context;
		this.text = text;
	}
	
	public static String read(Reader in) throws IOException
	{
		StringBuffer b = new StringBuffer();
		char[] buffer = new char[1024];
		for(int n; (n = in.read(buffer)) > 0;)
		{
			b.append(buffer, 0, n);
		}
		return b.toString();
	}
	
	/** Parses the whole text; stops early when the context is told to stop. */
	public void parse()
	{
		TagStack stack = context.tagStack;
		while(pos < text.length() && !context.stopped)
		{
			char c = text.charAt(pos);
			char next = pos + 1 < text.length() ? text.charAt(pos + 1) : ' ';
			if(c != '<' || !(Character.isLowerCase(next) || Character.isUpperCase(next) || next == '/' || next == '!' || next == '?'))
			{
				pending.append(c);
				pos++;
			}
			else if(text.startsWith("<![CDATA[", pos))
			{
				int end = find("]]>", pos + 9);
				flush();
				characters(text.substring(pos + 9, end));
				pos = end + 3;
			}
			else if(text.startsWith("<!--", pos))
			{
				pos = find("-->", pos + 4) + 3;
			}
			else if(next == '!' || next == '?')
			{
				pos = find(">", pos) + 1;
			}
			else if(next == '/')
			{
				flush();
				int end = find(">", pos);
				String name = text.substring(pos + 2, end).trim().toLowerCase();
				pos = end + 1;
				int open = stack.tagNames.lastIndexOf(name);
				while(open > 0 && stack.tagNames.size() - 1 > open)
				{
					stack.popElement();
				}
				stack.handleTag(this, name, false, new AttributeMap());
			}
			else
			{
				flush();
				startTag(stack);
			}
		}
		flush();
		while(stack.tagNames.size() > 1)
		{
			stack.popElement();
		}
	}
	
	private void startTag(TagStack stack)
	{
		pos++;
		String name = word().toLowerCase();
		AttributeMap attributes = new AttributeMap();
		empty = false;
		while(pos < text.length())
		{
			char c = text.charAt(pos);
			if(c == '>')
			{
				pos++;
				break;
			}
			else if(c == '/' && text.startsWith("/>", pos))
			{
				empty = true;
				pos += 2;
				break;
			}
			else if(c <= ' ' || c == '/')
			{
				pos++;
				continue;
			}
			String key = word().toLowerCase();
			if(key.length() == 0)
			{
				pos++;
				continue;
			}
			while(pos < text.length() && text.charAt(pos) <= ' ')
			{
				pos++;
			}
			String val = key;
			if(pos < text.length() && text.charAt(pos) == '=')
			{
				pos++;
				while(pos < text.length() && text.charAt(pos) <= ' ')
				{
					pos++;
				}
				char quote = pos < text.length() ? text.charAt(pos) : ' ';
				int start = pos, end;
				if(quote == '"' || quote == '\'')
				{
					end = find(String.valueOf(quote), ++start);
					pos = end + 1;
				}
				else
				{
					while(pos < text.length() && text.charAt(pos) > ' ' && text.charAt(pos) != '>')
					{
						pos++;
					}
					end = pos;
				}
				val = decode(text.substring(start, Math.min(end, text.length())));
			}
			attributes.put(key, val);
		}
		tag = name;
		empty |= VOID.indexOf(" " + name + " ") >= 0;
		Object before = stack.current;
		String style = (String)attributes.get("style");
		if(stack.handleTag(this, name, true, attributes) && style != null && stack.current != before
			&& stack.current instanceof ActionEvent)
		{
			ActionEvent element = (ActionEvent)stack.current;
			element.applyAttributes(StyleSheet.inline(element.getStyle(), name, style));
		}
		if("script".equals(name) && !empty)
		{
			skip();
			stack.handleTag(this, name, false, attributes);
		}
		else if(empty)
		{
			stack.handleTag(this, name, false, attributes);
		}
	}
	
	/** Consumes the raw content of the current element and its end tag; getValue() returns it. */
	public void skip()
	{
		if(empty)
		{
			value = "";
			empty = false;
			return;
		}
		int end = text.toLowerCase().indexOf("</" + tag, pos);
		if(end < 0)
		{
			end = text.length();
		}
		value = text.substring(pos, end);
		pos = Math.min(text.length(), find(">", end) + 1);
	}
	
	public String getValue()
	{
		return value;
	}
	
	private String word()
	{
		int start = pos;
		while(pos < text.length() && " \t\r\n=/>".indexOf(text.charAt(pos)) < 0)
		{
			pos++;
		}
		return text.substring(start, pos);
	}
	
	/** Index of s from a position, or the end of the text. */
	private int find(String s, int from)
	{
		int i = text.indexOf(s, from);
		return i < 0 ? text.length() : i;
	}
	
	private void flush()
	{
		if(pending.length() > 0)
		{
			String raw = pending.toString();
			pending.setLength(0);
			characters(decode(raw));
		}
	}
	
	/** Runs of white space become one space; text that is only white space is dropped. */
	private void characters(String raw)
	{
		StringBuffer b = new StringBuffer(raw.length());
		boolean blank = true;
		for(int i = 0; i < raw.length(); i++)
		{
			char c = raw.charAt(i);
			if(c <= ' ')
			{
				if(b.length() == 0 || b.charAt(b.length() - 1) != ' ')
				{
					b.append(' ');
				}
			}
			else
			{
				b.append(c);
				blank = false;
			}
		}
		if(blank)
		{
			return;
		}
		Object current = context.tagStack.current;
		if(current instanceof TextCapture)
		{
			((TextCapture)current).text.append(b.toString().trim());
		}
		else if(current != TagStack.MARKER)
		{
			context.appendText(b.toString());
		}
	}
	
	/** Replaces &amp; &lt; &gt; &quot; &apos; &nbsp; and numeric references. */
	private static String decode(String s)
	{
		int amp = s.indexOf('&');
		if(amp < 0)
		{
			return s;
		}
		StringBuffer b = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if(semi > i + 1 && semi - i < 10)
			{
				String entity = s.substring(i + 1, semi);
				int code = entity.equals("amp") ? '&' : entity.equals("lt") ? '<' : entity.equals("gt") ? '>'
					: entity.equals("quot") ? '"' : entity.equals("apos") ? '\'' : entity.equals("nbsp") ? 160 : -1;
				try
				{
					if(entity.startsWith("#x") || entity.startsWith("#X"))
					{
						code = Integer.parseInt(entity.substring(2), 16);
					}
					else if(entity.startsWith("#"))
					{
						code = Integer.parseInt(entity.substring(1));
					}
				}
				catch(NumberFormatException e)
				{
					// not a number: the text stays as written
				}
				if(code >= 0)
				{
					b.append((char)code);
					i = semi;
					continue;
				}
			}
			b.append(c);
		}
		return b.toString();
	}
}
