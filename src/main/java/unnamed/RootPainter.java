/*
 * Static holder for the one root view painted at the canvas origin; SyncClient may replace
 * rootView, and setRootListener attaches a Screen as its owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RootPainter {
    public static ActionEvent rootView;
    private static boolean visible = true;

    static {
        rootView = new MenuItem(null, null, CommandConstants.DEFAULT);
    }

    private RootPainter() {
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setRootListener(final Screen rl) {
        rootView.owner = rl;
    }

    public static void paintRoot(final Graphics g, final int clipHeight) {
        if (!visible) {
            return;
        }

        // Paints at x=0, y=0 using the caller's clip height.
        rootView.paint(0, 0, 0, clipHeight, g);
    }
}
