package unnamed;

import com.sc.mobile.app.SocioCell;

import javax.microedition.lcdui.Image;

/**
 * An AdFonic ad (the adfonic tag): fetched on its own thread from &lt;ads&gt;/adfonic, shown as an
 * image or a text, and followed when activated.
 */
public final class AdfonicAd extends Container implements ItemCallback, Runnable
{
	private String target;

	public AdfonicAd()
	{
		super( true, CommandConstants.FORM_STYLE );
		new Thread( this ).start();
	}

	public final void onCellAction( Command code, ActionEvent item )
	{
		SocioCell.get().call( "system", new ScriptValue( target ) );
	}

	public final void run()
	{
		try
		{
			Serializer ad = new Tracker( "/adfonic" ).load();
			ActionEvent item = "image".equals( ad.type ) ? new ImageNode( null, (Image)ad.value, 1, null )
					: new FormItem( null, (String)ad.value );
			setItem( item, CommandConstants.ITEM_STYLE );
			item.setAction( SocioCell.COMM_GOTO );
			item.setCallback( this );
			refreshLayout();
			target = ad.target;
		}
		catch ( Exception e )
		{
			// no ad: the element stays empty
		}
	}
}
