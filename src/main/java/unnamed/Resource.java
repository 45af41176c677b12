package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.TimerTask;

/**
 * Content asked of the server: queued as a request and registered under its id (responseInformer)
 * until the answer arrives, or until it times out or is no longer needed. Requests with the same
 * id are equal, so the queue keeps one of them.
 */
public abstract class Resource extends AbstractFeed implements Message, Lifecycle
{
	/** How long an answer is waited for, in ms. */
	private static final long TIMEOUT = 120000;

	public String id;
	private TimerTask timeout;

	/**
	 * Reads the server's answer: the rest of message 7 or > 600.
	 */
	public abstract void readState( DataInputStream in ) throws IOException;

	/**
	 * Waits for the answer under the id; the request itself is queued by the caller.
	 */
	final void register()
	{
		SocioCell.get().responseInformer.register( this );
		disarm();
		SocioCell.get().timer.schedule( timeout = new ExpiredRequestTask( this ), TIMEOUT );
	}

	/**
	 * Asks the server. Without a connection (offline) nothing is asked.
	 */
	final void send()
	{
		ServerMessageHandler server = SocioCell.get().serverConnection;
		if ( server != null )
		{
			register();
			server.enqueue( this );
		}
	}

	final void disarm()
	{
		if ( timeout != null )
		{
			timeout.cancel();
			timeout = null;
		}
	}

	/**
	 * The request was dropped unsent: no answer is waited for.
	 */
	public void expire()
	{
		disarm();
		SocioCell.get().responseInformer.onTimeout( id, this );
	}

	public boolean equals( Object o )
	{
		return o instanceof Resource && o.getClass() == getClass() && id.equals( ( (Resource)o ).id );
	}

	public int hashCode()
	{
		return id.hashCode();
	}
}
