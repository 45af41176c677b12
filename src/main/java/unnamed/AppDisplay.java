package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The application's display. It paints the shown BaseScreen on one full-screen DisplayCanvas and
 * passes it the keys and pointer events, shows native screens through the MIDP Display
 * (vibrator), and ticks the shown screen about every 50 ms so that it can animate.
 */
public class AppDisplay implements Runnable {

	/**
	 * The one display; current, instance and display always name the same object.
	 */
	public static AppDisplay current;
	public static AppDisplay instance;
	public static AppDisplay display;

	/**
	 * The MIDP Display side: shows the canvas or a native screen, and vibrates.
	 */
	public final DisplayWrapper vibrator;

	/**
	 * The screen a switch goes to. Its commands stay on the canvas while the screen it replaces
	 * takes its own off.
	 */
	public BaseScreen previousScreen;

	private final DisplayCanvas canvas;

	private AppDisplayable shown;

	/**
	 * The tick thread; the loop ends when this no longer names it.
	 */
	private Thread ticker;

	private int lastWidth;
	private int lastHeight;

	private AppDisplay(MIDlet midlet) {
		vibrator = DisplayWrapper.create(midlet);
		canvas = new DisplayCanvas(this);
	}

	public static AppDisplay getDisplay(MIDlet midlet) {
		if (instance == null) {
			current = instance = display = new AppDisplay(midlet);
		}
		return instance;
	}

	public static int getDisplayWidth() {
		return instance == null ? 0 : instance.canvas.getWidth();
	}

	public static int getDisplayHeight() {
		return instance == null ? 0 : instance.canvas.getHeight();
	}

	/**
	 * The left soft key: -6 on most phones, -21 or 21 on Motorola, 57345 on some others.
	 */
	public static boolean isLeftSoftKey(int keyCode, int action) {
		return keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == 57345;
	}

	/**
	 * The right soft key: -7 on most phones, -22 or 22 on Motorola, 57346 on some others.
	 */
	public static boolean isRightSoftKey(int keyCode, int action) {
		return keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == 57346;
	}

	/**
	 * True for the soft keys, which belong to the command bar whatever game action they report.
	 */
	public boolean isSoftKey(int keyCode, int action) {
		return isLeftSoftKey(keyCode, action) || isRightSoftKey(keyCode, action);
	}

	/**
	 * True if the key is the display's own (a soft key) and so never moves the focus.
	 */
	public boolean handlesKey(int keyCode) {
		return isSoftKey(keyCode, 0);
	}

	/**
	 * Null sends the application to the background. A BaseScreen replaces the shown screen on the
	 * canvas; any other AppDisplayable is a native screen and is shown instead of the canvas.
	 */
	public void setCurrent(AppDisplayable d) {
		if (d == null) {
			vibrator.setDisplayable(null);
			return;
		}
		AppDisplayable old = shown;
		if (old != d) {
			previousScreen = d instanceof BaseScreen ? (BaseScreen) d : null;
			if (old instanceof BaseScreen && ((BaseScreen) old).shown) {
				((BaseScreen) old).hideCommands();
			}
			shown = d;
			if (d instanceof BaseScreen) {
				((BaseScreen) d).showCommands();
			}
		}
		if (d instanceof BaseScreen) {
			vibrator.setScreen(canvas);
			start();
			repaint();
		} else {
			vibrator.setDisplayable(d);
		}
	}

	public AppDisplayable getCurrent() {
		return shown;
	}

	/**
	 * Native commands on the canvas go to the handler, with the shown screen.
	 */
	public void setHandler(CommandHandler handler) {
		canvas.setCommandListener(handler == null ? null : new CommandListener(handler, shown));
	}

	public void addCommand(Command c) {
		canvas.addCommand(c);
	}

	public void removeCommand(Command c) {
		canvas.removeCommand(c);
	}

	public void setTitle(String title) {
		canvas.setTitle(title);
	}

	public void setFullScreenMode(boolean mode) {
		canvas.setFullScreenMode(mode);
	}

	public void repaint() {
		repaint(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/**
	 * MicroEmulator's event dispatcher can throw a NullPointerException when a repaint asked from
	 * another thread meets it taking the scheduled paint; asking again schedules a new one.
	 */
	public void repaint(int x, int y, int width, int height) {
		try {
			canvas.repaint(x, y, width, height);
		} catch (NullPointerException e) {
			canvas.repaint(x, y, width, height);
		}
	}

	public int getGameAction(int keyCode) {
		return canvas.getGameAction(keyCode);
	}

	public int getKeyCode(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	public String getKeyName(int keyCode) {
		return canvas.getKeyName(keyCode);
	}

	/**
	 * Stops ticking, for example while the camera owns the screen. The next screen shown starts
	 * it again.
	 */
	public void stop() {
		ticker = null;
	}

	private synchronized void start() {
		if (ticker == null) {
			ticker = new Thread(this);
			ticker.start();
		}
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (ticker == me) {
			AppDisplayable d = shown;
			if (d instanceof BaseScreen && canvas.isShown()) {
				// The canvas has no size callback, so a size change is found here.
				int w = canvas.getWidth();
				int h = canvas.getHeight();
				if (lastWidth != 0 && (w != lastWidth || h != lastHeight)) {
					d.sizeChanged(w, h);
					repaint();
				}
				lastWidth = w;
				lastHeight = h;
				if (d instanceof Tickable) {
					ClippingRegion region = new ClippingRegion();
					((Tickable) d).tick(System.currentTimeMillis(), region);
					if (region.hasRegion) {
						repaint(region.minX, region.minY, region.maxX - region.minX, region.maxY - region.minY);
					}
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	private BaseScreen screen() {
		AppDisplayable d = shown;
		return d instanceof BaseScreen ? (BaseScreen) d : null;
	}

	void paint(Graphics g) {
		BaseScreen s = screen();
		// Parts the screen leaves unpainted (paddings, margins) must not show the last frame.
		g.setColor(0xFFFFFF);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		if (s != null) {
			s.paint(g);
		}
	}

	void keyPressed(int keyCode) {
		BaseScreen s = screen();
		if (s != null) {
			s.onKeyPressed(keyCode);
		}
	}

	void keyReleased(int keyCode) {
		BaseScreen s = screen();
		if (s != null) {
			s.onKeyReleased(keyCode);
		}
	}

	void keyRepeated(int keyCode) {
		BaseScreen s = screen();
		if (s != null) {
			s.onKeyRepeated(keyCode);
		}
	}

	void pointerPressed(int x, int y) {
		BaseScreen s = screen();
		if (s != null) {
			s.onPointerPressed(x, y);
		}
	}

	void pointerDragged(int x, int y) {
		BaseScreen s = screen();
		if (s != null) {
			s.onPointerDragged(x, y);
		}
	}

	void pointerReleased(int x, int y) {
		BaseScreen s = screen();
		if (s != null) {
			s.onPointerReleased(x, y);
		}
	}
}
