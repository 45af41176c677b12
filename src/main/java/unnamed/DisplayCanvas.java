/*
 * Holds the AppDisplay given at construction and passes it each paint, key and pointer callback
 * unchanged, keeping no other state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen canvas that passes painting, key and pointer events to an AppDisplay.
 */
final class DisplayCanvas extends Canvas
{
    private AppDisplay screen;

    public DisplayCanvas(AppDisplay screen)
    {
        this.screen = screen;
        setFullScreenMode(true);
    }

    /**
     * Requests full-screen mode again each time the canvas is shown, not only once in the
     * constructor.
     */
    public final void showNotify()
    {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g)
    {
        screen.paint(g);
    }

    protected final void keyPressed(int keyCode)
    {
        screen.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode)
    {
        screen.keyReleased(keyCode);
    }

    protected final void keyRepeated(int keyCode)
    {
        screen.keyRepeated(keyCode);
    }

    protected final void pointerDragged(int x, int y)
    {
        screen.pointerDragged(x, y);
    }

    protected final void pointerPressed(int x, int y)
    {
        screen.pointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y)
    {
        screen.pointerReleased(x, y);
    }
}
