package unnamed;

import java.net.ServerSocket;
import java.util.Vector;

import com.sc.mobile.app.SocioCell;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Starts SocioCell in MicroEmulator's headless device, as the emulator joins it, and reads what it shows. */
public class Harness {

	public interface Check {
		boolean ok() throws Exception;
	}

	/** Points the client at baseUrl (null: a closed loopback port) and starts the MIDlet. */
	public static SocioCell launch(String baseUrl) throws Exception {
		System.setProperty("sociocell.server", baseUrl != null ? baseUrl : "http://127.0.0.1:" + freePort());
		if(baseUrl != null) System.setProperty("sociocell.ads", baseUrl + "/ads");
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "com.sc.mobile.app.SocioCell"});
		waitFor("the MIDlet starts", new Check() {
			public boolean ok() {
				return SocioCell.get() != null && AppDisplay.current != null && AppDisplay.current.getCurrent() != null;
			}
		});
		return SocioCell.get();
	}

	/** Starts the server stand-in on a free loopback port with a fresh data folder; returns its base URL. */
	public static String startServer() throws Exception {
		int port = freePort();
		java.io.File data = java.io.File.createTempFile("server", "");
		data.delete();
		server.AppServer.start(port, "stubs", data.getPath());
		return "http://127.0.0.1:" + port;
	}

	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	public static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		Exception last = null;
		while(System.currentTimeMillis() < end) {
			try {
				if(check.ok()) return;
			} catch(Exception e) {
				last = e;
			}
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what + (last != null ? ": " + last : "") + "; screen shows: " + shown());
	}

	/** The title and the texts of the screen on the display, one per line. */
	public static String shown() {
		AppDisplayable d = AppDisplay.current == null ? null : AppDisplay.current.getCurrent();
		StringBuffer sb = new StringBuffer();
		if(d instanceof Screen) {
			Screen s = (Screen) d;
			sb.append(s.getTitle()).append('\n');
			// docked slots (a page's header) first, then the scrolling body
			ActionEvent[] slots = s.getChildren();
			for(int i = 0; i < slots.length; i++) collect(slots[i], sb);
			collect(s.scroller, sb);
		}
		return sb.toString();
	}

	static void collect(ActionEvent item, StringBuffer sb) {
		if(item instanceof FormItem && ((FormItem) item).getText() != null) {
			sb.append(((FormItem) item).getText()).append('\n');
		}
		if(item instanceof Container) {
			Container c = (Container) item;
			for(int i = 0; i < c.getChildCount(); i++) collect(c.getChild(i), sb);
		}
	}

	/** The items of type in the tree under item, in order, added to found. */
	static Vector all(ActionEvent item, Class type, Vector found) {
		if(type.isInstance(item)) found.addElement(item);
		for(int i = 0; item instanceof Container && i < ((Container) item).getChildCount(); i++) {
			all(((Container) item).getChild(i), type, found);
		}
		return found;
	}

	public static void waitForText(final String text) throws Exception {
		waitFor("'" + text + "' on screen", new Check() {
			public boolean ok() {
				return shown().indexOf(text) >= 0;
			}
		});
	}

	static ScreenController view() {
		return SocioCell.get().viewManager.currentScreen;
	}

	static Screen screen() {
		return (Screen) AppDisplay.current.getCurrent();
	}

	/**
	 * Runs input on the emulator's event thread, where the device delivers keys and pointer events
	 * in turn with painting (which lays the screen out), and waits until it has run.
	 */
	static void onEventThread(final Runnable input) {
		final boolean[] done = {false};
		javax.microedition.lcdui.Display.getDisplay(SocioCell.get()).callSerially(new Runnable() {
			public void run() {
				try {
					input.run();
				} finally {
					synchronized(done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		synchronized(done) {
			try {
				if(!done[0]) done.wait(20000);
			} catch(InterruptedException e) {
			}
			assertTrue("the event thread runs the input", done[0]);
		}
	}

	/** Waits until the event thread has handled what was queued before, the paints that place the items too. */
	static void painted() {
		onEventThread(new Runnable() {
			public void run() {
			}
		});
	}

	static void key(final int code) {
		onEventThread(new Runnable() {
			public void run() {
				AppDisplay.current.keyPressed(code);
				AppDisplay.current.keyReleased(code);
			}
		});
	}

	/** A direction or fire key (a Canvas game action). */
	static void gameKey(int action) {
		key(AppDisplay.current.getKeyCode(action));
	}

	static void tap(final int x, final int y) {
		onEventThread(new Runnable() {
			public void run() {
				AppDisplay.current.pointerPressed(x, y);
				AppDisplay.current.pointerReleased(x, y);
			}
		});
	}

	/** Chooses the command from the menu of the left soft key with its number key, as a user does. */
	static void choose(String label) {
		key(-6);
		CommandBar bar = screen().commandBar;
		assertTrue("the menu opens", bar.capturing);
		Command[] entries = new Command[bar.size()];
		int n = 0;
		for(int i = 0; i < bar.size(); i++) {
			Command c = (Command) bar.toArray()[i];
			if(c != bar.backCommand()) {
				int j = n++;
				for(; j > 0 && entries[j - 1].getPriority() > c.getPriority(); j--) entries[j] = entries[j - 1];
				entries[j] = c;
			}
		}
		for(int i = 0; i < n; i++) {
			if(entries[i].getLabel().equals(label)) {
				key(javax.microedition.lcdui.Canvas.KEY_NUM1 + i);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
