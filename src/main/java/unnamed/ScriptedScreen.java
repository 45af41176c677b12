package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * A screen built from a downloaded resource. Entering it builds the page from the local copy, else
 * starts a loader that asks the server; each time the content arrives, onResult hands it to load,
 * which builds the page.
 */
public abstract class ScriptedScreen extends ScreenController implements ResultCallback, Controller
{
	public DeviceFile resource;
	public CacheLoader loader;
	/** True from entering until the resource is loaded. */
	public boolean pending;
	/** The tab opened once the resource is loaded (second argument of openTabs). */
	public int backCommand;
	/** The page shown; null before it is built and once it is torn down. */
	protected Screen form;

	public ScriptedScreen(DeviceFile resource)
	{
		this.resource = resource;
	}

	public abstract void load(DeviceFile resource);

	public void onEnter()
	{
		active = false;
		pending = true;
		loader = new CacheLoader(resource, new CallbackTask(this, this));
		// A local copy builds the page at once: handed on through the view thread's queue, it would
		// come after, and hide, a page that the script opens from this one next (view.back().openScml(..)).
		if(resource.isOpen())
		{
			onResult(loader);
		}
		else
		{
			loader.start();
		}
	}

	/**
	 * The resource is there (the local copy, or a newer one from the server): builds the page on
	 * the view thread.
	 */
	public void onResult(Object result)
	{
		if(!active)
		{
			load(resource);
			if(backCommand > 0 && createPage() != null)
			{
				call("openTab", new ScriptValue(String.valueOf(backCommand)));
				backCommand = 0;
			}
		}
	}

	/**
	 * Adds Back (when there is a parent) and, unless modal, Home, Refresh, Exit and the app menu to
	 * the page, and listens to its commands.
	 */
	protected void addCommands(Screen page, boolean modal)
	{
		if(parentController != null)
		{
			page.addCommand(SocioCell.COMM_BACK);
		}
		if(!modal)
		{
			page.addCommand(SocioCell.COMM_HOME);
			page.addCommand(SocioCell.COMM_REFRESH);
			page.addCommand(SocioCell.COMM_EXIT);
			SocioCell.get().setMenu(page);
		}
		page.setListener(this);
	}

	public void deactivate()
	{
		super.deactivate();
		if(form != null)
		{
			form.destroy();
		}
		form = null;
	}

	public Screen createPage()
	{
		return form;
	}

	/**
	 * Runs a page loader on the view thread; it is dropped once this screen is torn down.
	 */
	public void runLoader(ScreenLoader screenLoader)
	{
		screenLoader.listener = this;
		show(screenLoader);
	}
}
