package unnamed;

/**
 * Routes a command dispatched on a screen to the screen's own handling: the scroller or the
 * focused item first, then the screen's listener.
 */
public final class ScreenCommandListener implements CommandHandler
{
	private final Screen screen;
	
	public ScreenCommandListener(Screen screen)
	{
		this.screen = screen;
	}
	
	public void commandAction(Command command, AppDisplayable display)
	{
		screen.handleCommand(command);
	}
}
