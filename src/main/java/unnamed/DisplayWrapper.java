/*
 * Thin adapter in which every method forwards one-to-one to the MIDP Display obtained for the
 * MIDlet, keeping no state beyond that reference.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Forwards the AppDisplay calls to the MIDP Display of one MIDlet.
 */
public class DisplayWrapper {
    public Display display;

    private DisplayWrapper(final MIDlet midlet) {
        this.display = Display.getDisplay(midlet);
    }

    public final int colorOf(final int colorCode) {
        return this.display.getColor(colorCode);
    }

    public final int getColorCount() {
        return this.display.numColors();
    }

    public final void setScreen(final DisplayCanvas screen) {
        this.display.setCurrent(screen);
    }

    public final void setDisplayable(final AppDisplayable displayable) {
        // The cast requires the AppDisplayable implementation to also be an lcdui Displayable;
        // otherwise it throws ClassCastException.
        this.display.setCurrent((Displayable)displayable);
    }

    public final boolean vibrate(final int duration) {
        return this.display.vibrate(duration);
    }

    public static DisplayWrapper create(final MIDlet midlet) {
        return new DisplayWrapper(midlet);
    }

    /**
     * Leaves display null, so the forwarding calls fail until the public field is assigned.
     */
    public DisplayWrapper() {
    }
}
