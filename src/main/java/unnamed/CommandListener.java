package unnamed;

/**
 * Passes the commands of a native lcdui screen on to a CommandHandler, together with the
 * Displayable2 they belong to.
 */
public final class CommandListener implements javax.microedition.lcdui.CommandListener {

	private final CommandHandler handler;

	private final Displayable2 owner;

	public CommandListener(CommandHandler handler, Displayable2 owner) {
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
