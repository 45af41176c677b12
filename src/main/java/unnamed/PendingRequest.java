package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fetches the newer version of a locally held file that the server announced (message 2). The
 * old copy is dropped at once, so a screen opened meanwhile waits for the answer (message 7).
 */
public class PendingRequest extends CacheLoader
{
	private int version;

	/**
	 * The handler queues the request.
	 */
	public PendingRequest( ServerMessageHandler handler, String url, int version )
	{
		super( SocioCell.get().mediaManager.openFile( url ) );
		this.version = version;
		source.onError();
		register();
	}

	/**
	 * Request 515: int 515, UTF url, int version.
	 */
	public void saveState( DataOutputStream out ) throws IOException
	{
		out.writeInt( 515 );
		out.writeUTF( id );
		out.writeInt( version );
	}
}
