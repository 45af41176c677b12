package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sc.mobile.app.SocioCell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Bluetooth scan (stand-in radios of stubs/radio), ads (stand-in ad services) and outside links. */
public class DeviceTest {
	/** The URLs handed to the platform (MicroEmulator reports each platformRequest as a message). */
	static final Vector platform = new Vector();
	/** The ids whose answer came back from the server. */
	static final Vector answered = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		radio.Radio.start(2);
		Harness.launch(Harness.startServer());
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				String prefix = "the following URL: ";
				if(text.indexOf(prefix) >= 0) platform.addElement(text.substring(text.indexOf(prefix) + prefix.length()));
			}
		});
		SocioCell.get().responseInformer.table = new Hashtable() {
			public synchronized Object remove(Object key) {
				Object o = super.remove(key);
				if(o != null) answered.addElement(key);
				return o;
			}
		};
	}

	static void run(String script) {
		new CommandRunner(script, SocioCell.get().viewManager.currentScreen).run();
	}

	@Test
	public void bluetoothScanReportsAndShowsTheDevicesInRangeAndLookAgainReopensThem() throws Exception {
		// a scan asked for while one runs waits for that one's report
		run("smp.bluetooth().scan(); smp.bluetooth().scan()");
		Harness.waitFor("the scan's finish report", new Harness.Check() {
			public boolean ok() {
				return answered.contains("smp:device://bluetooth/finish");
			}
		});
		assertTrue(Harness.shown(), Harness.shown().indexOf("Oooops!") < 0);
		// each device is reported before the finish
		int finish = answered.indexOf("smp:device://bluetooth/finish");
		int nokia = answered.indexOf("smp:device://bluetooth/0B1000000001/512/@name?name=Nokia 6300");
		int sony = answered.indexOf("smp:device://bluetooth/0B1000000002/512/@name?name=Sony Ericsson K800i");
		assertTrue(answered.toString(), nokia >= 0 && nokia < finish && sony >= 0 && sony < finish);
		// Nearby is opened from the home tab set, as the app menu does
		run("smp.openTabs('smp:sociocell://home')");
		Harness.waitFor("the tab set", new Harness.Check() {
			public boolean ok() {
				return Harness.view() instanceof PageScreen && Harness.screen() == Harness.view().createPage();
			}
		});
		final ScreenController tabs = Harness.view();
		run("smp.openScml('smp:sociocell://nearby')");
		// the page is built on the view thread: the lines are waited for
		Harness.waitForText("Nokia 6300 0B1000000001\n");
		Harness.waitForText("Sony Ericsson K800i 0B1000000002\n");
		// a tap on Look again while the view thread is busy (so that it meets "back" and the new page queued
		// together): back to the tab set, and Nearby again from there
		final ScreenController nearby = Harness.view();
		Harness.waitFor("the link laid out", new Harness.Check() {
			public boolean ok() {
				return PageTest.text("Look again").posY > 0;
			}
		});
		final Object busy = new Object();
		synchronized(busy) {
			ScreenController.show(new ChildNode() {
				public ScreenController getPage() {
					return null;
				}

				public void run() {
					synchronized(busy) {
					}
				}
			});
			PageTest.tap(PageTest.text("Look again"));
		}
		Harness.waitFor("Nearby opened again from the tab set", new Harness.Check() {
			public boolean ok() {
				return Harness.view() != nearby && Harness.view().parentController == tabs && Harness.shown().indexOf("Look again") >= 0;
			}
		});
	}

	@Test
	public void adIsShownRefreshedAndAClickOpensItsTarget() throws Exception {
		platform.removeAllElements();
		run("smp.openScml('smp:sociocell://new-post')");
		Harness.waitForText("What would you like to post?");
		final AdBanner[] found = new AdBanner[1];
		Harness.waitFor("the ad", new Harness.Check() {
			public boolean ok() {
				AdBanner b = found[0] = banner();
				return b != null && b.getChildCount() == 1 && ((ImageNode) b.getChild(0)).icon != null;
			}
		});
		final AdBanner banner = found[0];
		click(banner);
		String first = waitForPlatform(1);
		final ActionEvent shown = banner.getChild(0);
		new RefreshTask(banner).run();
		Harness.waitFor("the next ad", new Harness.Check() {
			public boolean ok() {
				return banner.getChildCount() == 1 && banner.getChild(0) != shown;
			}
		});
		click(banner);
		String second = waitForPlatform(2);
		assertTrue(first + " " + second, !first.equals(second) && (first + second).indexOf("http://example.org/draw") >= 0
				&& (first + second).indexOf("http://example.org/voice") >= 0);
	}

	@Test
	public void textBannerShowsATextAd() throws Exception {
		ScreenController view = SocioCell.get().viewManager.currentScreen;
		ScreenController.open(new PageHeader(view, new NamedText("ad", "<html><buzzcity type='text'/></html>")));
		Harness.waitFor("the text ad", new Harness.Check() {
			public boolean ok() {
				return banner() != null && banner().getChildCount() == 1;
			}
		});
		assertTrue("a text ad", !(banner().getChild(0) instanceof ImageNode));
	}

	/** The first ad banner on the screen shown, or null. */
	static AdBanner banner() {
		Vector ads = Harness.all(((Screen) AppDisplay.current.getCurrent()).scroller, AdBanner.class, new Vector());
		return ads.isEmpty() ? null : (AdBanner) ads.elementAt(0);
	}

	@Test
	public void systemHandsTheUrlToThePlatform() throws Exception {
		platform.removeAllElements();
		run("smp.system('http://example.org/outside')");
		assertEquals("http://example.org/outside", waitForPlatform(1));
		assertTrue(SocioCell.get() != null && AppDisplay.current.getCurrent() != null);
	}

	static String waitForPlatform(final int n) throws Exception {
		Harness.waitFor("a platform request", new Harness.Check() {
			public boolean ok() {
				return platform.size() >= n;
			}
		});
		return (String) platform.elementAt(n - 1);
	}

	/** Moves the focus down to the item, then presses fire on it. */
	static void click(ActionEvent item) throws Exception {
		for(int i = 0; i < 20 && !focused(item); i++) Harness.gameKey(Canvas.DOWN);
		assertTrue("focus reaches the ad", focused(item));
		Harness.gameKey(Canvas.FIRE);
	}

	static boolean focused(ActionEvent item) {
		ActionEvent f = ((Screen) AppDisplay.current.getCurrent()).getFocusedItem();
		while(f instanceof Container && ((Container) f).focusedItem != null) f = ((Container) f).focusedItem;
		for(; f != null; f = f.parent) if(f == item) return true;
		return false;
	}
}
