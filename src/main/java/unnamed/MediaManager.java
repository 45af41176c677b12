package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Hands out the files of the device. Device files (smp:device://) and the files the server
 * serves (any other smp: address) are kept in the record store, or in memory when there is none;
 * the server announces a newer version of a file (message 2). The content of any other address
 * or request key lives only in its handle. A post file (OptionsManager.buildPushUri) is uploaded
 * once its post screen hands it back (PostTypeChooser).
 */
public class MediaManager
{
	private static final String DEVICE = "smp:device://";

	/** The record store of the device files; null when it could not be opened. */
	public PersistentStore store;
	/** Device files by name when there is no record store. */
	private Hashtable memory = new Hashtable();

	public MediaManager()
	{
		store = new PersistentStore( "media" );
		if ( store.recordStore == null )
		{
			store = null;
		}
	}

	/**
	 * The file for the address, with or without content. Never null.
	 */
	public DeviceFile openFile( String uri )
	{
		return new StoredFile( uri );
	}

	/**
	 * A file for a recording: in the file system when the phone has the file API, else as
	 * openFile.
	 */
	public DeviceFile getMedia( String uri )
	{
		if ( System.getProperty( "microedition.io.file.FileConnection.version" ) != null )
		{
			return new MediaFile( uri );
		}
		return openFile( uri );
	}

	static byte[] readAll( InputStream in ) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for ( int n; ( n = in.read( buffer ) ) > 0; )
		{
			out.write( buffer, 0, n );
		}
		return out.toByteArray();
	}

	/**
	 * Upload of a post file: int 517, UTF push URI, UTF type (the kind in the URI), UTF user name,
	 * int length, the content.
	 */
	static void writePost( DeviceFile file, DataOutputStream out ) throws IOException
	{
		InputStream in = file.openInput();
		byte[] data = readAll( in );
		in.close();
		String user = SocioCell.get().optionsManager.getUsername();
		int start = OptionsManager.PUSH.length();
		out.writeInt( 517 );
		out.writeUTF( file.name );
		out.writeUTF( file.name.substring( start, file.name.indexOf( '/', start ) ) );
		out.writeUTF( user != null ? user : "" );
		out.writeInt( data.length );
		out.write( data );
	}

	/**
	 * A file in the record store or in memory. What is written is kept when the output stream or
	 * the file is closed.
	 */
	final class StoredFile extends DeviceFile implements Message
	{
		/** Record name: a device file's name, or the smp: address; null for other addresses. */
		private String key;
		/** Content of a file of another address. */
		private byte[] data;
		private ByteArrayOutputStream output;

		StoredFile( String uri )
		{
			name = uri;
			tag = uri;
			if ( uri.startsWith( DEVICE ) )
			{
				key = toFileName( uri );
			}
			else if ( uri.startsWith( "smp:" ) )
			{
				key = uri;
			}
		}

		public boolean isOpen()
		{
			return key == null ? data != null : store != null ? store.nameToIndex.containsKey( key ) : memory.containsKey( key );
		}

		private byte[] content()
		{
			Object content = key == null ? data : store != null ? store.loadRecord( key ) : memory.get( key );
			return content != null ? (byte[])content : new byte[0];
		}

		public InputStream openInput()
		{
			return new ByteArrayInputStream( content() );
		}

		public OutputStream openOutput()
		{
			return output = new ByteArrayOutputStream()
			{
				public void close()
				{
					commit();
				}
			};
		}

		public void close()
		{
			commit();
		}

		private void commit()
		{
			if ( output == null )
			{
				return;
			}
			byte[] content = output.toByteArray();
			output = null;
			if ( key == null )
			{
				data = content;
			}
			else if ( store != null )
			{
				store.saveRecord( key, content );
			}
			else
			{
				memory.put( key, content );
			}
		}

		public int size()
		{
			return content().length;
		}

		/**
		 * Drops what was written and not closed; the content stays.
		 */
		public void discard()
		{
			output = null;
		}

		/**
		 * Deletes the content, and the upload of a post not sent yet.
		 */
		public void onError()
		{
			data = null;
			if ( key != null && store != null )
			{
				store.deleteRecord( key );
			}
			else if ( key != null )
			{
				memory.remove( key );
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
				return store.recordStore.getSizeAvailable();
			}
			catch ( Exception e )
			{
				return (int)Math.min( Integer.MAX_VALUE, Runtime.getRuntime().freeMemory() );
			}
		}

		public void write( DataOutputStream out ) throws IOException
		{
			writePost( this, out );
		}
	}
}
