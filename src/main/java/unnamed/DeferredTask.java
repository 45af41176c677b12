package unnamed;

//
//  This task performs page transitions.
//

public final class DeferredTask
	implements
		ChildNode
{
	private ScreenController task;
	private boolean async = true;
	
	public DeferredTask(ScreenController task)
	{
		this.task = task;
	}
	
	/**
	 * This constructor always sets async to false, whatever is passed in.
	 */
	public DeferredTask(ScreenController task, boolean async)
	{
		this.task = task;
		
		this.async = false;
	}
	
	public final ScreenController getPage()
	{
		return task;
	}
	
	/**
	 * Does nothing if the screen is already active. The dirty flag carries async through
	 * deactivate and onEnter into the page they rebuild; its ScreenLoader clears it once the page
	 * is built.
	 */
	public final void run()
	{
		if(!task.isActive())
		{
			if(this.async && task instanceof ScriptedScreen)
			{
				if(((ScriptedScreen)this.task).loader.isReady())
				{
					((ScriptedScreen)this.task).loader.load();
				}
			}
			
			this.task.dirty = this.async;
			this.task.deactivate();
			this.task.onEnter();
		}
	}
}
