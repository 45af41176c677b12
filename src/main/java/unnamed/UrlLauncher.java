package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * Hands an address to the phone (browser, call, ...) on its own thread, since the platform request
 * may block. When the phone must close the application first, it exits.
 */
public class UrlLauncher extends Thread
{
	private SocioCell midlet;
	private Value value;

	public UrlLauncher( SocioCell midlet, Value value )
	{
		this.midlet = midlet;
		this.value = value;
	}

	public void run()
	{
		try
		{
			if ( midlet.platformRequest( value.value().text ) )
			{
				midlet.destroyApp( true );
			}
		}
		catch ( Exception e )
		{
			midlet.error( "platform request", e );
		}
	}
}
