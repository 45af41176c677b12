package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's options (name, home script, settings), kept in RMS. Options set on the phone wait
 * in pending until OptionsRequest uploads them; those the server sends are only stored. As the
 * script object "options": get(key), set(key, value).
 */
public class OptionsManager implements Value
{
	/** Start of the addresses of new posts. */
	static final String PUSH = "smp:device://push/";
	private static int pushCount;

	private PersistentStore store = new PersistentStore( "options" );
	private PropertyFile options = new PropertyFile();
	/** Options set on the phone and not uploaded yet. */
	PropertyFile pending = new PropertyFile();
	private boolean changed;

	public OptionsManager()
	{
		try
		{
			options.readFrom( new DataInputStream( new ByteArrayInputStream( store.loadRecord( "options" ) ) ) );
		}
		catch ( IOException e )
		{
			// nothing saved yet
		}
	}

	/**
	 * A new, unique address for the content of a post of the kind (text, drawing, audio, photo).
	 */
	public static String buildPushUri( String kind )
	{
		return PUSH + kind + "/" + System.currentTimeMillis() + "-" + pushCount++;
	}

	public String getOption( String key )
	{
		return (String)options.get( key );
	}

	/**
	 * The registered user's name; null before registration.
	 */
	public String getUsername()
	{
		return getOption( "username" );
	}

	/**
	 * The script that opens the home page.
	 */
	public String getHomeUrl()
	{
		return getOption( "home" );
	}

	/**
	 * Whether to talk to the server; on unless the option "online" is "false".
	 */
	public boolean isOnline()
	{
		return !"false".equals( getOption( "online" ) );
	}

	public long getLong( String key )
	{
		try
		{
			return Long.parseLong( getOption( key ) );
		}
		catch ( Exception e )
		{
			// unset: the sync client polls every 30 s, other values are off
			return "comm-period".equals( key ) ? 30000 : 0;
		}
	}

	/**
	 * Sets an option on the phone; it is uploaded with the next request. A null value removes it
	 * (uploaded as "").
	 */
	public synchronized void setOption( String key, Object value )
	{
		String text = value != null ? value.toString() : null;
		options.put( key, text );
		pending.put( key, text != null ? text : "" );
		changed = true;
	}

	/**
	 * Stores an option the server sent.
	 */
	public synchronized void set( String key, String value )
	{
		options.put( key, value );
		changed = true;
	}

	/**
	 * A new connection begins by handing the server all options.
	 */
	public synchronized void init()
	{
		Object[] keys = options.keys();
		for ( int i = 0; i < keys.length; i++ )
		{
			pending.put( keys[i], options.get( keys[i] ) );
		}
	}

	/**
	 * The options waiting for upload, null when there are none.
	 */
	public AttributeMap getPendingOptions()
	{
		return pending.size > 0 ? pending : null;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void setModified( boolean modified )
	{
		changed = modified;
	}

	public synchronized void save()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			options.writeTo( new DataOutputStream( bytes ) );
		}
		catch ( IOException e )
		{
			// not thrown by a byte array stream
		}
		store.saveRecord( "options", bytes.toByteArray() );
		store.flushIndex();
		changed = false;
	}

	/**
	 * Forgets the user, also on the server (the emptied name is uploaded); with home, goes back to
	 * the start, which is the registration page now.
	 */
	public void logout( boolean home )
	{
		setOption( "username", null );
		set( "home", null );
		save();
		if ( home )
		{
			SocioCell.get().goHome();
		}
	}

	public Value call( String name, Value arg )
	{
		if ( "get".equals( name ) )
		{
			return new ScriptValue( getOption( arg.value().text ) );
		}
		if ( "set".equals( name ) )
		{
			setOption( ( (ArgumentList)arg ).elementValue( 0 ).text, ( (ArgumentList)arg ).elementValue( 1 ).text );
			return this;
		}
		return null;
	}

	public ScriptValue value()
	{
		return new ScriptValue( "options" );
	}
}
