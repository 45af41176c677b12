package unnamed;

import java.util.TimerTask;

/**
 * Runs a markup timer's task when the timer fires, on the view thread rather than the timer's.
 */
final class TimerTaskWrapper extends TimerTask
{
	private CommandTask task;

	TimerTaskWrapper( CommandTask task )
	{
		this.task = task;
	}

	public final void run()
	{
		ScreenController.show( task );
	}
}
