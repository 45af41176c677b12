package unnamed;

import java.util.TimerTask;

/**
 * Aborts a sync round that hangs: closing the connection makes the blocked read fail, so the
 * round ends as failed and is retried.
 */
final class WatchdogTask extends TimerTask
{
	private SyncClient client;

	WatchdogTask( SyncClient client )
	{
		this.client = client;
	}

	public final void run()
	{
		try
		{
			client.connection.close();
		}
		catch ( Exception e )
		{
			// no connection yet, or already closed
		}
	}
}
