package unnamed;

/**
 * Passes the commands of a native lcdui screen on to a CommandHandler, together with the
 * AppDisplayable they belong to.
 */
public final class CommandListener implements javax.microedition.lcdui.CommandListener {

	private final CommandHandler handler;

	private final AppDisplayable owner;

	public CommandListener(CommandHandler handler, AppDisplayable owner) {
		this.handler = handler;
		this.owner = owner;
	}

	public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
		// Commands the platform adds itself are not application commands and are ignored.
		if (c instanceof Command) {
			handler.commandAction((Command) c, owner);
		}
	}
}
