package unnamed;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInput extends TextBox implements Displayable2 {
    
    public TextInput(String title, String text, int maxSize, int constraint) {
        super(title, null, 4096, TextField.ANY);
    }
    
    public final void attachCommand(Command command) {
            super.addCommand(command);
    }
    public final void setScreenListener(CommandHandler commandListener) {
            // The handler is wrapped together with this display.
            super.setCommandListener(new CommandListener(commandListener, this));
    } 
    /**
     * Size changes are ignored.
     */
    public final void sizeChanged(int w, int h) {
    }
    
}
