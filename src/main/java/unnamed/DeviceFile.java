package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A media file on the device that can be read or written as a data stream.
 */
public abstract class DeviceFile
{

	/**
	 * Forwarded application data.
	 */
	public Object tag;
	public String name;

	public abstract boolean isOpen();

	public abstract InputStream openInput();

	public abstract void close();

	public abstract OutputStream openOutput() throws IOException;

	public abstract int size();


	public abstract void discard();

	/**
	 * Reads the media file as a menu.
	 */
	public final Menu read()
	{
		// close() runs here and again in finally, so subclasses must accept a repeated close. Only
		// IOException leads to onError() and a null result; other exceptions propagate.
		try
		{
			Menu menu = new Menu();
			menu.readFrom( new DataInputStream( openInput() ) );
			close();
			return menu;
		}
		catch ( IOException err )
		{
			onError();
			return null;
		}
		finally
		{
			try
			{
				close();
			}
			catch ( Exception err )
			{
			}
		}
	}
	
	public abstract void onError();
	
	public abstract int getCapacity();
	
	/**
	 * Removes the scheme and host part and substitutes slashes with underscores.
	 * @param sourceUri the file address as a URI
	 * @return the file name on the device
	 */
	public static String toFileName( String sourceUri )
	{
		return sourceUri.substring( "smp:device://".length() ).replace( '/', '_' );
	}
	
}
