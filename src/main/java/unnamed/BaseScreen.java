package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a single MIDP screen.
 */
public abstract class BaseScreen implements AppDisplayable
{

	/**
	 * A notification handler for this screen.
	 */
	private CommandHandler listener;
	/**
	 * Represents the command buttons of this screen.
	 */
	public GrowableList commands;
	private String title;
	boolean shown;

	public void setFullScreen( boolean mode )
	{
		try
		{
			// always switches to full screen mode
			if ( AppDisplay.current != null )
			{
				AppDisplay.current.setFullScreenMode( true );
			}
		}
		catch ( Exception err )
		{
		}
	}

	protected void onKeyPressed( int key )
	{
	}

	protected void onKeyReleased( int key )
	{
	}

	protected void onKeyRepeated( int key )
	{
	}

	protected void onPointerPressed( int x, int y )
	{
	}

	protected void onPointerDragged( int x, int y )
	{
	}

	protected void onPointerReleased( int x, int y )
	{
	}

	public static void repaintCurrent()
	{
		AppDisplay display = AppDisplay.current;
		if ( display != null )
		{
			display.repaint();
		}
	}

	/**
	 * commands.elements may have spare slots, and the first null ends the list. Full-screen mode
	 * is left only when commands exist. AppDisplay.current must be set.
	 */
	protected final void showCommands()
	{
		if ( this.commands != null )
		{
			Object[] elements = this.commands.elements;
			AppDisplay display = AppDisplay.current;
			display.setFullScreenMode( false );
			for ( int i = 0; i < elements.length; i++ )
			{
				Command cmd = (Command)elements[i];
				if ( cmd == null )
				{
					break;
				}
				display.addCommand( cmd );
			}
			display.setHandler( this.listener );
		}
		if ( this.title != null )
		{
			AppDisplay.current.setTitle( this.title );
		}
		// shown is set before onShow so overrides see the screen as shown.
		shown = true;
		this.onShow();
	}

	protected final void hideCommands()
	{
		if ( this.commands != null )
		{
			Object[] elements = this.commands.elements;
			// Hide the button only if another screen doesn't use it too
			AppDisplay display = AppDisplay.current;
			// Commands also held by previousScreen stay on the display.
			BaseScreen below = display.previousScreen;
			for ( int i = 0; i < elements.length; i++ )
			{
				Command cmd = (Command)elements[i];
				if ( cmd == null )
				{
					break;
				}
				if ( below == null || below.commands == null
						|| !below.commands.contains( cmd ) )
				{
					display.removeCommand( cmd );
				}
			}
		}
		shown = false;
		this.onHide();
	}

	protected final void detach()
	{
		this.hideCommands();
	}

	/**
	 * Invoked if the screen will be set visible on the current MIDlet.
	 */
	protected void onShow()
	{
	}

	/**
	 * Invoked if the screen will not be set visible on the current MIDlet any
	 * further.
	 */
	protected void onHide()
	{
	}

	/**
	 * Writes a text or image to the display.
	 * 
	 * @param display a window graphics
	 */
	protected abstract void paint( Graphics display );

	public void sizeChanged( int width, int height )
	{
	}

	public void setListener( CommandHandler listener )
	{
		this.listener = listener;
	}

	public void addCommand( Command cmd )
	{
		if ( this.commands == null )
		{
			this.commands = new GrowableList();
		}
		// The display gets the command only when this screen did not already hold it and is shown.
		boolean hidden = !this.commands.contains( cmd );
		this.commands.add( cmd );
		if ( hidden && this.shown )
		{
			AppDisplay.current.addCommand( cmd );
		}
	}

	public void removeCommand( Command cmd )
	{
		if ( this.commands == null )
		{
			return;
		}
		// It is taken off the display only if the list no longer contains it after this removal.
		this.commands.remove( cmd );
		if ( this.shown && !this.commands.contains( cmd ) )
		{
			AppDisplay.current.removeCommand( cmd );
		}
	}

	/**
	 * Gets the commands defined for this feature.
	 */
	public Object[] getCommands()
	{
		// Null if no command was ever added. The array may end in null slots.
		if ( this.commands == null )
		{
			return null;
		}
		return this.commands.elements;
	}

	public void setTitle( String text )
	{
		this.title = text;
		// While hidden, the title is applied later by showCommands.
		if ( this.shown )
		{
			AppDisplay.current.setTitle( text );
		}
	}

	public String getTitle()
	{
		return this.title;
	}
}
