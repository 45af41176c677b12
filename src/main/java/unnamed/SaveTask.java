package unnamed;

import java.util.TimerTask;

/**
 * Writes the store's name index when it has changed.
 */
final class SaveTask extends TimerTask
{
	private PersistentStore store;

	SaveTask( PersistentStore store )
	{
		this.store = store;
	}

	public final void run()
	{
		if ( store.dirty )
		{
			store.flushIndex();
		}
	}
}
