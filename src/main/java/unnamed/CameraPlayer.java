/*
 * Runs the camera as a screen that takes one photo. onEnter builds the form with Take Photo and
 * Back, adds a quality list built from markup, then starts a capture player and a
 * BackgroundThread. On Take Photo, commandAction reads the chosen quality's label, snapshots in
 * that encoding, writes the bytes to a new push-URI file, records it in the options and hands the
 * file to the listener. Back closes the player and hands null; deactivate also closes it.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.OutputStream;

import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Screen for taking a photo with the camera (capture://video) in the quality chosen in its
 * photo-quality list. The snapshot is written to a new post file and handed to the listener;
 * Back hands null. The display stops ticking while the camera runs.
 */
public final class CameraPlayer extends ScreenController
{
	private ResultCallback listener;
	private ContainerForm screen;
	private Player player;

	public CameraPlayer( ResultCallback listener )
	{
		this.listener = listener;
	}

	/**
	 * Shows the form and starts the camera.
	 */
	public final void onEnter()
	{
		this.active = false;
		this.screen = new ContainerForm( "Take Photo", CommandConstants.TITLE_STYLE );
		this.screen.addCommand( SocioCell.COMM_TAKE_PHOTO );
		this.screen.addCommand( SocioCell.COMM_BACK );
		this.screen.setListener( this );
		this.screen.addLabel( "Take Photo takes the picture.", CommandConstants.INFO );
		SocioCell.get().viewManager.show( this );
		SocioCell.get().viewManager.pageContext.currentScreen = this;
		Container quality = new Container( false, CommandConstants.INFO );
		// The list gets the id 'quality', the name commandAction looks it up by.
		SocioCell.get().viewManager.pageContext.show( quality, new TextBody( "<photo-quality id='quality'/>" ) );
		this.screen.addItem( quality, null );
		try
		{
			// If the capture fails, the error is reported and player stays null.
			this.player = MediaPlayer.capture( "capture://video" );
			this.player.start();
			new BackgroundThread( this ).start();
		}
		catch ( Exception e )
		{
			SocioCell.get().error( "camera", e );
		}
	}

	public final void commandAction( Command command, AppDisplayable displayable )
	{
		if ( command == SocioCell.COMM_TAKE_PHOTO )
		{
			try
			{
				SelectGroup quality = (SelectGroup)getComponent( "quality" );
				String type = quality.getChild( quality.getSelectedIndex() ).getLabel();
				// The label "default" passes a null encoding, which asks the platform for its
				// default snapshot format.
				byte[] image = ( (VideoControl)this.player.getControl( "VideoControl" ) ).getSnapshot( "default".equals( type ) ? null : type );
				DeviceFile photo = SocioCell.get().mediaManager.openFile( OptionsManager.buildPushUri( "photo" ) );
				OutputStream out = photo.openOutput();
				out.write( image );
				out.close();
				photo.close();
				photo.discard();
				// The options keep the new file's name and the type "photo".
				SocioCell.get().optionsManager.setOption( "failedPost", photo.name );
				SocioCell.get().optionsManager.setOption( "failedType", "photo" );
				// The camera is released before the listener runs.
				this.closePlayer();
				this.listener.onResult( photo );
			}
			catch ( Exception e )
			{
				SocioCell.get().error( "take photo", e );
			}
		}
		else if ( command == SocioCell.COMM_BACK )
		{
			this.closePlayer();
			this.listener.onResult( null );
		}
		else
		{
			super.commandAction( command, displayable );
		}
	}

	public final void deactivate()
	{
		super.deactivate();
		this.closePlayer();
	}

	/**
	 * Setting player to null makes a second call do nothing, for example deactivate after Back.
	 */
	private void closePlayer()
	{
		if ( this.player != null )
		{
			this.player.close();
			this.player = null;
		}
	}

	public final Screen createPage()
	{
		return this.screen;
	}
}
