package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Uploads the options set on the phone. They count as sent once written: a failed round resends
 * the same bytes.
 */
public class OptionsRequest implements Message
{
	public static boolean hasPending()
	{
		return SocioCell.get().optionsManager.getPendingOptions() != null;
	}

	/**
	 * Request 516: int 516, int n, n x (UTF key, UTF value).
	 */
	public void write( DataOutputStream out ) throws IOException
	{
		OptionsManager manager = SocioCell.get().optionsManager;
		synchronized ( manager )
		{
			Object[] keys = manager.pending.keys();
			out.writeInt( 516 );
			out.writeInt( keys.length );
			for ( int i = 0; i < keys.length; i++ )
			{
				out.writeUTF( (String)keys[i] );
				out.writeUTF( (String)manager.pending.get( keys[i] ) );
			}
			manager.pending.clear();
		}
	}
}
