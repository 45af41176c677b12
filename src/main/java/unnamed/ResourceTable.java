package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The resources waiting for an answer from the server, by id (a URL, or a request's key).
 */
public class ResourceTable
{
	public Hashtable table = new Hashtable();

	/**
	 * A resource asked for again replaces the one waiting under its id, whose timeout is dropped.
	 */
	final synchronized void register( Resource resource )
	{
		Resource old = (Resource)table.put( resource.id, resource );
		if ( old != null && old != resource )
		{
			old.disarm();
		}
	}

	/**
	 * Hands the answer to the resource waiting under the id. Answers nobody waits for (late ones,
	 * after a timeout) are ignored.
	 */
	public void onResponse( String id, DataInputStream in ) throws IOException
	{
		Resource resource;
		synchronized ( this )
		{
			resource = (Resource)table.remove( id );
		}
		if ( resource != null )
		{
			resource.disarm();
			resource.readState( in );
		}
	}

	/**
	 * Stops waiting for the resource's answer.
	 */
	public synchronized void onTimeout( String id, Resource resource )
	{
		if ( table.get( id ) == resource )
		{
			table.remove( id );
		}
	}
}
