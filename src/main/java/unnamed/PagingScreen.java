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
	private ContainerForm form;
	private Container root;

	public PagingScreen(Screen2 parent, DeviceFile src)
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
		form = new ContainerForm(pages.menuName, CommandConstants.TITLE_STYLE);
		root = new Container(true, CommandConstants.pageCommand);
		form.addItem(root, null);
		form.addCommand(SocioCell.COMM_PAGING_BACK);
		form.addCommand(SocioCell.COMM_PAGING_NEXT);
		if(parentController != null)
		{
			form.addCommand(SocioCell.COMM_BACK);
		}
		form.addCommand(SocioCell.COMM_HOME);
		form.addCommand(SocioCell.COMM_REFRESH);
		form.addCommand(SocioCell.COMM_EXIT);
		SocioCell.get().setMenu(form);
		form.setListener(this);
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

	public final void commandAction(Command command, Displayable2 display)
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

	public final void deactivate()
	{
		super.deactivate();
		if(form != null)
		{
			form.destroy();
		}
		form = null;
	}

	public final Screen createPage()
	{
		return form;
	}

	public final Container getRootContainer()
	{
		return root;
	}
}
