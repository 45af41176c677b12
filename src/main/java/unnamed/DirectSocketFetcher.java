package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * Reads the content of a directsrc address (socket:// or http://) straight from the network, not
 * through the server, and hands it to the callback as a loaded feed. A connection still open after
 * 30 s is closed; failures deliver nothing.
 */
public class DirectSocketFetcher extends Thread
{
	Connection connection;
	private String url;
	private ResultCallback callback;

	public DirectSocketFetcher( String url, ResultCallback callback )
	{
		this.url = url;
		this.callback = callback;
	}

	public void run()
	{
		TimerTask closer = new StreamCloseTask( this );
		SocioCell.get().timer.schedule( closer, 30000 );
		try
		{
			connection = Connector.open( url, Connector.READ );
			InputStream in = ( (InputConnection)connection ).openInputStream();
			byte[] data = MediaManager.readAll( in );
			in.close();
			connection.close();
			closer.cancel();
			DeviceFile file = SocioCell.get().mediaManager.openFile( url );
			file.openOutput().write( data );
			file.close();
			new CacheLoader( file, callback ).start();
		}
		catch ( Exception e )
		{
			closer.cancel();
		}
	}
}
