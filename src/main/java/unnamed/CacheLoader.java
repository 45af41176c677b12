package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads a file: from its local copy when there is one, else from the server through the sync
 * queue (request 513), storing the answer in the file. When the content is there, the loader
 * itself is handed as the feed to the waiting callbacks and then to callback.
 */
public class CacheLoader extends Resource
{
	public ResultCallback callback;
	public DeviceFile source;
	/** What the callbacks receive: this loader, with source holding the content. */
	public AbstractFeed feed = this;
	/** The screen the load is for; null when it is for no screen. */
	public ScreenController owner;
	/** Callbacks added while loading, called under the owner's timers lock (this without owner). */
	public Vector waiting = new Vector();
	private boolean ready;
	/** The address asked for. */
	private String url;

	public CacheLoader( DeviceFile file )
	{
		this( file, null );
	}

	public CacheLoader( DeviceFile file, ResultCallback callback )
	{
		this.source = file;
		this.callback = callback;
		this.id = this.url = file.name;
	}

	public CacheLoader( String uri )
	{
		this( SocioCell.get().mediaManager.openFile( uri ) );
	}

	/**
	 * A load for the owner screen under the key. A key that is no address (a random request key)
	 * asks on behalf of the owner's page.
	 */
	public CacheLoader( ScreenController owner, String key )
	{
		this( SocioCell.get().mediaManager.openFile( key ) );
		this.owner = owner;
		if ( key.indexOf( ':' ) < 0 )
		{
			this.url = owner.getStateName();
		}
	}

	/**
	 * Asks the server for the content, also when there is a local copy: a reload.
	 */
	public void load()
	{
		ready = false;
		send();
	}

	/**
	 * Delivers the local copy when there is one, else asks the server.
	 */
	public void start()
	{
		if ( source.isOpen() )
		{
			done();
		}
		else
		{
			send();
		}
	}

	/**
	 * The content is there: delivered by this loader, or held locally under an address (content
	 * without an address can't be asked for again).
	 */
	public boolean isReady()
	{
		return ready || source.name.indexOf( ':' ) > 0 && source.isOpen();
	}

	/**
	 * A load is no longer needed once its owner screen is torn down (ScreenController.active is inverted).
	 */
	public boolean isExpired()
	{
		return owner != null && owner.isActive();
	}

	/**
	 * The content as an image, null when it is none.
	 */
	public PixelBuffer getImage()
	{
		try
		{
			InputStream in = source.openInput();
			Image image = Image.createImage( in );
			in.close();
			return new PixelBuffer( image, true );
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	/**
	 * Answer: byte status (1 found, else not found), then the content. Found content is stored in
	 * the file and delivered; without it the load stays unready.
	 */
	public void readState( DataInputStream in ) throws IOException
	{
		if ( in.readByte() != 1 )
		{
			return;
		}
		OutputStream out = source.openOutput();
		out.write( MediaManager.readAll( in ) );
		out.close();
		source.close();
		done();
	}

	private void done()
	{
		synchronized ( owner != null ? (Object)owner.timers : this )
		{
			ready = true;
			for ( int i = 0; i < waiting.size(); i++ )
			{
				( (ResultCallback)waiting.elementAt( i ) ).onResult( this );
			}
			waiting.removeAllElements();
		}
		if ( callback != null )
		{
			callback.onResult( this );
		}
	}

	public void write( DataOutputStream out ) throws IOException
	{
		saveState( out );
	}

	/**
	 * The request as sent: the version 1 form.
	 */
	public void saveState( DataOutputStream out ) throws IOException
	{
		writeState( out, (byte)1 );
	}

	/**
	 * Request 513: int 513, byte version, UTF id, UTF url.
	 */
	public void writeState( DataOutputStream out, byte version ) throws IOException
	{
		out.writeInt( 513 );
		out.writeByte( version );
		out.writeUTF( id );
		out.writeUTF( url != null ? url : "" );
	}
}
