package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * A feed read from a Menu file: each item is one page (its label the title, its help the page
 * markup). pageIndex is the page shown; the Next and Back paging commands step through them.
 */
public final class PagingScreen extends ScriptedScreen
{
	public int pageIndex;
	private Menu pages;
	private Container root;

	public PagingScreen(ScreenController parent, DeviceFile src)
	{
		super(src);
		parentController = parent;
	}

	public final void load(DeviceFile src)
	{
		pending = false;
		if((pages = src.read()) == null)
		{
			call("back", new ScriptValue("void"));
			return;
		}
		ContainerForm page = new ContainerForm(pages.menuName, CommandConstants.TITLE_STYLE);
		root = new Container(true, CommandConstants.pageCommand);
		page.addItem(root, null);
		page.addCommand(SocioCell.COMM_PAGING_BACK);
		page.addCommand(SocioCell.COMM_PAGING_NEXT);
		addCommands(page, false);
		form = page;
		SocioCell.get().viewManager.show(this);
		showPage();
	}

	/**
	 * Loads the markup of page pageIndex (kept within the feed) into the body.
	 */
	private void showPage()
	{
		pageIndex = Math.max(0, Math.min(pageIndex, pages.itemHelp.length - 1));
		if(pages.itemHelp.length > 0)
		{
			form.setTitle(pages.itemLabels[pageIndex]);
			runLoader(new ScreenLoader(this, new CacheLoader(new NamedText("page", pages.itemHelp[pageIndex])), root));
		}
	}

	public final void commandAction(Command command, AppDisplayable display)
	{
		if(command == SocioCell.COMM_PAGING_NEXT || command == SocioCell.COMM_PAGING_BACK)
		{
			pageIndex += command == SocioCell.COMM_PAGING_NEXT ? 1 : -1;
			showPage();
		}
		else
		{
			super.commandAction(command, display);
		}
	}

	public final Container getRootContainer()
	{
		return root;
	}
}
