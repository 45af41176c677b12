package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * A parse session: builds markup into a container of a screen through a TagReader, the TagStack,
 * the TagFactory and the ElementAttributeBinder. One is kept by the ViewManager.
 */
public final class PageContext
{
	/** The screen the next load builds into. */
	public ScreenController currentScreen;
	
	/** The screen being built. */
	public ScreenController screen;
	
	/** The container the markup is built into. */
	public Container rootElement;
	
	public TagStack tagStack;
	public final TagFactory factory;
	public final ElementAttributeBinder binder;
	
	/** The binder that configures tasks built by the factory (the same binder). */
	public final ElementAttributeBinder attacher;
	
	/** True from the start of a full page load until its first element clears the page. */
	public boolean pending;
	
	/** True while a page loads (set by ScreenLoader). */
	public boolean loading;
	
	/** Set when an element marked "stop" is clicked: the page being parsed stops there. */
	public boolean stopped;
	
	/** True while an embedded page (iframe, scml) is built: its title is not the screen's. */
	public boolean embedded;
	
	public PageContext()
	{
		factory = new TagFactory(this);
		binder = attacher = new ElementAttributeBinder(this);
		tagStack = new TagStack();
		tagStack.host = this;
	}
	
	/** Loads a whole page into page, for currentScreen; the old content goes at the first element. */
	public void load(Container page, Reader in) throws IOException
	{
		parse(page, TagReader.read(in), true);
	}
	
	/** Adds an inline fragment to container, for currentScreen; nothing is cleared. */
	public void show(Container container, TextBody body)
	{
		parse(container, body.markup, false);
	}
	
	private void parse(Container root, String markup, boolean page)
	{
		ScreenController oldScreen = screen;
		Container oldRoot = rootElement;
		TagStack oldStack = tagStack;
		boolean oldPending = pending, oldEmbedded = embedded;
		try
		{
			screen = currentScreen;
			rootElement = root;
			tagStack = new TagStack();
			tagStack.host = this;
			tagStack.setRoot(root);
			pending = page;
			embedded = !page;
			stopped = false;
			new TagReader(this, markup).parse();
		}
		finally
		{
			screen = oldScreen;
			rootElement = oldRoot;
			tagStack = oldStack;
			pending = oldPending;
			embedded = oldEmbedded;
		}
	}
	
	/**
	 * Plain page text: the label of an open choice, the text of an open text item (string,
	 * textarea), or else a text node in the open container.
	 */
	public void appendText(String text)
	{
		Object current = tagStack.current;
		if(current instanceof ChoiceItem)
		{
			// as in HTML, an option without a value has its text as value
			((ChoiceItem)current).setLabel(text.trim());
			if(((ChoiceItem)current).getAttribute("value") == null)
			{
				((ChoiceItem)current).setAttribute("value", text.trim());
			}
		}
		else if(current instanceof FormItem)
		{
			((FormItem)current).setText(text.trim());
		}
		else if(current instanceof Container)
		{
			factory.attach(new FormItem(null, text, factory.lookupHandler(null, "string", "string")), current);
		}
	}
}
