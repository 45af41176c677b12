package unnamed;

/**
 * A screen built from a downloaded resource. Entering it starts a loader (the local copy, else the
 * server); each time the content arrives, onResult hands it to load, which builds the page.
 */
public abstract class ScriptedScreen extends Screen2 implements ResultCallback, Controller
{
	public DeviceFile resource;
	public CacheLoader loader;
	/** True from entering until the resource is loaded. */
	public boolean pending;
	/** The tab opened once the resource is loaded (second argument of openTabs). */
	public int backCommand;

	public ScriptedScreen(DeviceFile resource)
	{
		this.resource = resource;
	}

	public abstract void load(DeviceFile resource);

	public void onEnter()
	{
		active = false;
		pending = true;
		(loader = new CacheLoader(resource, new CallbackTask(this, this))).start();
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
	 * Runs a page loader on the view thread; it is dropped once this screen is torn down.
	 */
	public void runLoader(ScreenLoader screenLoader)
	{
		screenLoader.listener = this;
		show(screenLoader);
	}
}
