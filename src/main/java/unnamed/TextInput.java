/*
 * Wraps a platform TextBox so it can act as an AppDisplayable: commands are added directly, the
 * handler is wrapped in a CommandListener together with this box, and size changes are ignored.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;

public final class TextInput extends TextBox implements AppDisplayable {
    
    public TextInput(String title, String text, int maxSize, int constraint) {
        super(title, text, maxSize, constraint);
    }
    
    public final void attachCommand(Command command) {
            super.addCommand(command);
    }
    public final void setScreenListener(CommandHandler commandListener) {
            super.setCommandListener(new CommandListener(commandListener, this));
    } 
    public final void sizeChanged(int w, int h) {
    }
    
}
