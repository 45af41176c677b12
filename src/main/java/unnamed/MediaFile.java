package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A post file in the phone's file system (JSR-75), for recordings that a record control writes
 * by URL.
 */
public class MediaFile extends DeviceFile implements Message
{
	private String url;
	private FileConnection connection;
	private InputStream input;
	private OutputStream output;

	/**
	 * The file goes into the recordings folder, else into the first root.
	 */
	public MediaFile( String uri )
	{
		name = uri;
		tag = uri;
		String folder = System.getProperty( "fileconn.dir.recordings" );
		url = ( folder != null ? folder : "file:///" + FileSystemRegistry.listRoots().nextElement() ) + toFileName( uri );
	}

	/**
	 * The connection to the file, which need not exist yet.
	 */
	public FileConnection getConnection() throws IOException
	{
		if ( connection == null )
		{
			connection = (FileConnection)Connector.open( url, Connector.READ_WRITE );
		}
		return connection;
	}

	public boolean isOpen()
	{
		try
		{
			return getConnection().exists();
		}
		catch ( IOException e )
		{
			return false;
		}
	}

	public InputStream openInput()
	{
		try
		{
			return input = getConnection().openInputStream();
		}
		catch ( IOException e )
		{
			return new ByteArrayInputStream( new byte[0] );
		}
	}

	public OutputStream openOutput() throws IOException
	{
		if ( !getConnection().exists() )
		{
			connection.create();
		}
		return output = connection.openOutputStream();
	}

	public void close()
	{
		try
		{
			if ( input != null )
			{
				input.close();
			}
			if ( output != null )
			{
				output.close();
			}
		}
		catch ( IOException e )
		{
		}
		input = null;
		output = null;
	}

	public int size()
	{
		try
		{
			return (int)getConnection().fileSize();
		}
		catch ( IOException e )
		{
			return 0;
		}
	}

	/**
	 * Closes the connection; the file stays.
	 */
	public void discard()
	{
		try
		{
			connection.close();
		}
		catch ( Exception e )
		{
		}
		connection = null;
	}

	/**
	 * Deletes the file, and its upload when not sent yet.
	 */
	public void onError()
	{
		try
		{
			if ( getConnection().exists() )
			{
				connection.delete();
			}
		}
		catch ( IOException e )
		{
		}
		ServerMessageHandler server = SocioCell.get().serverConnection;
		if ( server != null )
		{
			server.remove( this );
		}
	}

	public int getCapacity()
	{
		try
		{
			return (int)Math.min( Integer.MAX_VALUE, getConnection().availableSize() );
		}
		catch ( IOException e )
		{
			return 0;
		}
	}

	public void write( DataOutputStream out ) throws IOException
	{
		MediaManager.writePost( this, out );
	}
}
