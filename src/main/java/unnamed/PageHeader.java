package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * A markup (scml) page: a form with the page's &lt;header&gt; block (content) docked in the top slot
 * above its scrolling body. The page is shown at once and filled when its markup is there. A modal
 * page (a notification or dialog) has no application commands.
 */
public final class PageHeader extends ScriptedScreen
{
	public boolean modal;
	/** The header block that &lt;header&gt; tags fill. */
	public Container content;
	private Container root;
	private String title;
	private Attributes style;

	public PageHeader(ScreenController parent, String url, String title)
	{
		this(parent, SocioCell.get().mediaManager.openFile(url), null);
		this.title = title;
	}

	public PageHeader(ScreenController parent, DeviceFile src)
	{
		this(parent, src, null);
	}

	public PageHeader(ScreenController parent, DeviceFile src, Attributes style)
	{
		super(src);
		parentController = parent;
		this.style = style != null ? style : CommandConstants.TITLE_STYLE;
	}

	public final void onEnter()
	{
		active = false;
		pending = true;
		if(form == null)
		{
			DockPanel page = new DockPanel(title, style);
			content = new Container(false, CommandConstants.getStyle("div"));
			content.setAttribute("header", "header");
			// no first focus of its own: the keys or the pointer focus an item (the slots, as DockPanel's
			// body, never take the focus by themselves either)
			root = new Container(false, CommandConstants.pageCommand);
			page.setSlotContent(16, content);
			page.addItem(root, null);
			addCommands(page, modal);
			form = page;
		}
		SocioCell.get().viewManager.show(this);
		load(resource);
	}

	/**
	 * Parses the markup into the page body; a source not here yet is requested and parsed when it
	 * arrives.
	 */
	public final void load(DeviceFile src)
	{
		pending = false;
		content.dispose();
		runLoader(new ScreenLoader(this, loader = new CacheLoader(src), root));
	}

	public final Container getRootContainer()
	{
		return root;
	}

	/**
	 * The page's &lt;title&gt;.
	 */
	public final void onLoad(String text)
	{
		title = text;
		if(form != null)
		{
			form.setTitle(text);
		}
	}
}
