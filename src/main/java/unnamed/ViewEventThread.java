package unnamed;

import com.sc.mobile.app.SocioCell;

final class ViewEventThread extends Thread
{

	private ViewManager queue;

	ViewEventThread( ViewManager handler )
	{
		super();
		this.queue = handler;
	}

	public final void run()
	{
		this.setPriority( MIN_PRIORITY );
		// The loop ends once the application timer is cleared.
		while ( SocioCell.get().timer != null )
		{
			// Waits on the tasks vector's own monitor, checking for emptiness under it so that a
			// task added meanwhile is not missed. Interrupts and spurious wake-ups just re-check.
			synchronized ( this.queue.tasks )
			{
				while ( this.queue.tasks.isEmpty() )
				{
					try
					{
						this.queue.tasks.wait();
					}
					catch ( Exception err )
					{
					}
				}
			}
			try
			{
				
				// Takes the head task and removes it. A task runs only if it is not cancelled.
				this.queue.currentTask = (ChildNode)this.queue.tasks
						.elementAt( 0 );
				this.queue.tasks
						.removeElement( this.queue.currentTask );
				// cancelled tasks are dropped; background tasks run regardless of their screen
				if ( this.queue.currentTask != null
						&& ( !( this.queue.currentTask instanceof Lifecycle ) || !( (Lifecycle)this.queue.currentTask )
								.isExpired() )
						&& ( this.queue.currentTask instanceof BackgroundTask
								|| this.queue.currentTask.getPage() == null
								|| !this.queue.currentTask.getPage().active ) )
				{
					this.queue.currentTask.run();
				}
			}
			catch ( Throwable err )
			{
				SocioCell.get().appManager.error( "view thread", err );
			}
			this.queue.currentTask = null;
			// A collection is requested after every task.
			Runtime.getRuntime().gc();
		}
	}
}
