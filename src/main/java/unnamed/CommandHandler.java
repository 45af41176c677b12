package unnamed;

/**
 * Receives the commands of a screen: the application's counterpart of lcdui.CommandListener.
 */
public interface CommandHandler {

	void commandAction(Command command, AppDisplayable screen);
}
