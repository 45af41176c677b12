package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays sound from an address. smp: addresses come through the file cache and the sync queue;
 * others play with the platform's player for the address, or are read and played from memory
 * where the platform has none.
 */
public class MediaPlayer implements ResultCallback
{
	private Player player;

	/**
	 * The player of a capture locator (capture://audio, capture://video). Where the platform has
	 * none, the capture stand-in capture.CapturePlayer is used when it is there.
	 */
	static Player capture( String locator ) throws IOException, MediaException
	{
		Player capture = Manager.createPlayer( locator );
		if ( capture == null )
		{
			try
			{
				capture = (Player)Class.forName( "capture.CapturePlayer" ).newInstance();
			}
			catch ( Exception e )
			{
				throw new MediaException( "no player for " + locator );
			}
		}
		return capture;
	}

	public boolean isPlaying()
	{
		return player != null && player.getState() == Player.STARTED;
	}

	/**
	 * Starts playing; an smp: address plays once its content is loaded.
	 */
	public void play( String url ) throws IOException, MediaException
	{
		stop();
		if ( url.startsWith( "smp:" ) )
		{
			new CacheLoader( SocioCell.get().mediaManager.openFile( url ), this ).start();
			return;
		}
		Player direct = Manager.createPlayer( url );
		if ( direct == null )
		{
			InputStream in = Connector.openInputStream( url );
			start( MediaManager.readAll( in ) );
			in.close();
			return;
		}
		player = direct;
		player.start();
	}

	/**
	 * The content of an smp: address is loaded.
	 */
	public void onResult( Object loaded )
	{
		try
		{
			InputStream in = ( (CacheLoader)loaded ).source.openInput();
			start( MediaManager.readAll( in ) );
			in.close();
		}
		catch ( Exception e )
		{
			SocioCell.get().error( "error playing", e );
		}
	}

	/**
	 * Plays sound data; its type is told by its first bytes (WAV, AMR, MIDI, else MP3).
	 */
	private void start( byte[] data ) throws IOException, MediaException
	{
		String head = new String( data, 0, Math.min( 4, data.length ) );
		player = Manager.createPlayer( new ByteArrayInputStream( data ), "RIFF".equals( head ) ? "audio/x-wav"
				: "#!AM".equals( head ) ? "audio/amr" : "MThd".equals( head ) ? "audio/midi" : "audio/mpeg" );
		player.start();
	}

	public void stop()
	{
		if ( player != null )
		{
			player.close();
			player = null;
		}
	}
}
