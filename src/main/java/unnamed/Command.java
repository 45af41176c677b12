package unnamed;

/**
 * An lcdui command that also carries the style of its entry in a command bar menu.
 */
public class Command extends javax.microedition.lcdui.Command {

	/**
	 * The command's own style, used by its menu entry when none is given (SubMenuItem).
	 */
	public Attributes attributes;

	public Command(String label, int type, int priority) {
		super(label, type, priority);
	}
}
