package unnamed;

//
//  This task performs page transitions.
//

public final class DeferredTask
	implements
		ChildNode
{
	private ScreenController page;
	private boolean async = true;
	
	public DeferredTask(ScreenController page)
	{
		this.page = page;
	}
	
	/**
	 * This constructor always sets async to false, whatever is passed in.
	 */
	public DeferredTask(ScreenController page, boolean async)
	{
		this.page = page;
		
		this.async = false;
	}
	
	public final ScreenController getPage()
	{
		return page;
	}
	
	/**
	 * Does nothing if the screen is already active. The dirty flag carries async through
	 * deactivate and onEnter into the page they rebuild; its ScreenLoader clears it once the page
	 * is built.
	 */
	public final void run()
	{
		if(!page.isActive())
		{
			if(this.async && page instanceof ScriptedScreen)
			{
				if(((ScriptedScreen)this.page).loader.isReady())
				{
					((ScriptedScreen)this.page).loader.load();
				}
			}
			
			this.page.dirty = this.async;
			this.page.deactivate();
			this.page.onEnter();
		}
	}
}
