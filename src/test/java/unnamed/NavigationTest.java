/*
 * Drives the running MIDlet through its navigation: before launch, a data folder holding seven
 * posts is written and the server is started on it. Each test then acts through scripts run by
 * CommandRunner, key presses and taps, and waits for text to appear on screen. The tests run in
 * name order and share one MIDlet. Each of job1 to job5 ends back on the "Welcome to SocioCell"
 * page, and job6, which runs last, ends with Exit.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sc.mobile.app.SocioCell;

import static unnamed.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Tabs, feed, list, scml pages, the app menu and the screen commands. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigationTest {

	/** Starts the server stand-in with seven text posts by ann (two feed pages), then the MIDlet. */
	@BeforeClass
	public static void start() throws Exception {
		// createTempFile followed by delete yields a unique path that does not exist yet; mkdirs
		// then creates the folder together with its posts subfolder.
		File data = File.createTempFile("server", "");
		data.delete();
		new File(data, "posts").mkdirs();
		FileWriter index = new FileWriter(new File(data, "posts.txt"));
		for(int i = 1; i <= 7; i++) {
			// Each post i gets one tab-separated line in posts.txt whose last field grows by 60000
			// per post, plus a file posts/i holding "post number i". As the feed tests assert,
			// post 7 leads the first page and post 1 is on the second.
			index.write(i + "\tpush" + i + "\ttext\tann\t" + (1700000000000L + i * 60000) + "\n");
			FileWriter post = new FileWriter(new File(data, "posts/" + i));
			post.write("post number " + i);
			post.close();
		}
		index.close();
		// freePort closes its socket before returning, so the port is only free as long as nothing
		// else takes it in between.
		int port = Harness.freePort();
		server.AppServer.start(port, "stubs", data.getPath());
		Harness.launch("http://127.0.0.1:" + port);
		Harness.waitForText("Welcome to SocioCell");
	}

	/** Runs a script on the current screen (view), once the view thread has made it current. */
	static Value run(String script) throws Exception {
		// The view thread makes a new screen current asynchronously. Running the script before
		// that happens would act on the screen that was shown before.
		Harness.waitFor("the screen shown to be current", new Harness.Check() {
			public boolean ok() {
				return view().createPage() == AppDisplay.current.getCurrent();
			}
		});
		return new CommandRunner(script, null).run();
	}

	@Test
	public void job1TabsSwitchedByScriptKeysAndPointer() throws Exception {
		// The second argument selects tab 1, so the Post tab's text is what appears first.
		run("smp.openTabs('smp:sociocell://home', 1)");
		Harness.waitForText("What would you like to post?");
		TabBar bar = ((TabBarView) screen()).tabStrip;
		assertEquals("Latest", ((ImageNode) bar.tabs.get(0)).getTitle());
		assertEquals("Post", ((ImageNode) bar.tabs.get(1)).getTitle());
		assertNotNull("icons", ((ImageNode) bar.tabs.get(0)).icon);
		assertTrue("the selected tab is bold", ((ImageNode) bar.tabs.get(1)).style.getFont().isBold());
		assertTrue(!((ImageNode) bar.tabs.get(0)).style.getFont().isBold());

		// From the selected Post tab at index 1, LEFT moves to Latest at index 0.
		gameKey(Canvas.LEFT);
		Harness.waitForText("post number 7");
		ImageNode post = (ImageNode) bar.tabs.get(1);
		tap(post.posX + 2, post.posY + 2);
		Harness.waitForText("What would you like to post?");

		// The script's value, read as text, is "3" once a third tab is added to the two.
		assertEquals("3", run("view.addTab('Hack', 'smp:mobile://hack')").value().text);
		Harness.waitForText("Developer page");
		run("view.removeTab(2)");
		Harness.waitForText("What would you like to post?");
		assertEquals(2, bar.tabs.size);
		run("view.openTab(0)");
		Harness.waitForText("post number 7");
		// an earlier tab removed: the selected one stays shown and alone bold, and Left goes on from it
		run("view.addTab('Hack', 'smp:mobile://hack')");
		Harness.waitForText("Developer page");
		// With Hack selected at index 2, removing tab 0 shifts it to index 1, so the bold style
		// has to move with it.
		run("view.removeTab(0)");
		assertBold(bar, 1);
		// the Hack page, built as the third tab and now the second, still sets the tab screen's title
		new CommandRunner("view.setState('hack', 'Hack', 'Hacking')", ((PageScreen) view()).tabViews[1]).run();
		assertEquals("Hacking", screen().getTitle());
		gameKey(Canvas.LEFT);
		Harness.waitForText("What would you like to post?");
		// the selected middle tab removed: the tab now in its place is shown and bold
		run("view.addTab('Latest', 'smp:sociocell://latest')");
		run("view.openTab(1)");
		Harness.waitForText("Developer page");
		run("view.removeTab(1)");
		Harness.waitForText("post number 7");
		assertBold(bar, 1);

		// Key -7 acts as Back here, leaving the tab set for the home page.
		key(-7);
		Harness.waitForText("Welcome to SocioCell");
	}

	/** Only the tab at index is drawn bold. */
	static void assertBold(TabBar bar, int index) {
		for(int i = 0; i < bar.tabs.size; i++) {
			assertEquals("tab " + i + " bold", i == index, ((ImageNode) bar.tabs.get(i)).style.getFont().isBold());
		}
	}

	@Test
	public void job2FeedPagedByNextAndBack() throws Exception {
		// Page index 1 is the second and last page, so it holds the oldest post and its title
		// reads "Feed 2/2".
		run("view.openFeed('smp:sociocell://feed', 1)");
		Harness.waitForText("post number 1");
		assertEquals("Feed 2/2", screen().getTitle());
		choose("Back");
		Harness.waitForText("post number 7");
		assertEquals("Feed 1/2", screen().getTitle());
		choose("Next");
		Harness.waitForText("post number 2");
		choose("Next");
		// Next on the last page changes nothing, so there is no text to wait for; a fixed pause
		// gives the client time to act before the title is checked.
		Thread.sleep(500);
		assertEquals("the last page stays", "Feed 2/2", screen().getTitle());
		assertTrue(Harness.shown(), Harness.shown().indexOf("post number 1") >= 0);
		key(-7);
		Harness.waitForText("Welcome to SocioCell");
	}

	@Test
	public void job3ListEntryRunsItsAction() throws Exception {
		run("view.openList('smp:sociocell://people')");
		Harness.waitForText("ann (7 posts)");
		// FIRE acts on the focused entry, ann, and opens her posts, which span two pages.
		gameKey(Canvas.FIRE);
		Harness.waitForText("ann 1/2");
		key(-7);
		Harness.waitForText("People");
		key(-7);
		Harness.waitForText("Welcome to SocioCell");
	}

	@Test
	public void job4PageScriptsOpenFindSetStateAndBack() throws Exception {
		run("smp.openScml('smp:mobile://hack')");
		Harness.waitForText("Developer page");
		ScreenController hack = view();
		// The markup puts the div with id box and a replace element targeting it on the same page,
		// so running the command named box swaps in "new text".
		PageHeader page = new PageHeader(hack, new NamedText("scripts", "<html><title>Scripts</title><div id='box'><p>old text</p></div>"
				+ "<replace id='box'><p>new text</p></replace><input id='name' name='name'/><p>loaded</p></html>"), null);
		ScreenController.open(page);
		Harness.waitForText("loaded");
		new CommandRunner("view.findCommand('box').run()", page).run();
		Harness.waitForText("new text");
		new CommandRunner("view.findById('name').insert('ann')", page).run();
		assertEquals("ann", ((TextField) page.getComponent("name")).getText());
		new CommandRunner("view.setState('state1', 'caption1', 'title1')", page).run();
		// The debug command opens a screen that reports the state just set; -7 then returns to the
		// page.
		page.commandAction(SocioCell.COMM_DEBUG, screen());
		Harness.waitForText("screen: state1");
		key(-7);
		Harness.waitForText("new text");
		new CommandRunner("view.open('smp:sociocell://latest')", page).run();
		Harness.waitForText("post number 7");
		// view.open shows the latest posts while the current controller stays this page, which is
		// why view.back afterwards returns to the Developer page.
		assertSame(page, view());
		new CommandRunner("view.back()", page).run();
		Harness.waitForText("Developer page");
		run("view.close()");
		Harness.waitForText("Welcome to SocioCell");
	}

	@Test
	public void job5AppMenuOnEveryScreenRunsItsActions() throws Exception {
		run("smp.openScml('smp:mobile://hack')");
		Harness.waitForText("Developer page");
		Menu menu = SocioCell.get().menu;
		assertNotNull("smp:device://comm is loaded", menu);
		choose("People");
		Harness.waitForText("ann (7 posts)");
		key(-6);
		assertTrue("the pop-up menu opens", screen().commandBar.capturing);
		key(-7);
		assertTrue("back closes it", !screen().commandBar.capturing);
		choose("Feed");
		Harness.waitForText("post number 7");
		assertEquals("Feed 1/2", screen().getTitle());
		// The same Menu object after three choices shows the menu was loaded only once.
		assertSame("loaded once", menu, SocioCell.get().menu);
		choose("Home");
		Harness.waitForText("Welcome to SocioCell");
	}

	@Test
	public void job6ScreenCommandsFormsPauseResumeAndExit() throws Exception {
		PageHeader page = new PageHeader(view(), new NamedText("refresh", "<html><div id='box'><p>old text</p></div>"
				+ "<replace id='box'><p>new text</p></replace><p>loaded</p></html>"), null);
		ScreenController.open(page);
		Harness.waitForText("loaded");
		// The bare script "box" runs the replace command, and Refresh then rebuilds the page with
		// its original text.
		new CommandRunner("box", page).run();
		Harness.waitForText("new text");
		choose("Refresh");
		Harness.waitForText("old text");

		page.commandAction(SocioCell.COMM_DEBUG, screen());
		Harness.waitForText("memory:");
		key(-7);
		Harness.waitForText("old text");
		page.commandAction(SocioCell.COMM_HACK, screen());
		Harness.waitForText("Developer page");
		key(-7);
		Harness.waitForText("old text");

		// An unknown statement opens an error screen titled "Oooops!" instead of throwing into the
		// test.
		run("view.nosuch()");
		Harness.waitForText("statement nosuch is unknown");
		assertEquals("Oooops!", screen().getTitle());
		key(-7);
		Harness.waitForText("old text");
		SocioCell.get().info("Hello from the server");
		Harness.waitForText("Hello from the server");
		key(-7);
		Harness.waitForText("old text");

		choose("Home");
		Harness.waitForText("Welcome to SocioCell");
		// Home tears the page down; Back on it before the home page is there goes home once more
		final Throwable[] thrown = {null};
		// Both commands run in one event-thread call, so Back reaches the torn-down page before
		// the home page exists. The test requires that no RuntimeException escapes.
		onEventThread(new Runnable() {
			public void run() {
				try {
					view().commandAction(SocioCell.COMM_HOME, screen());
					SocioCell.get().commandAction(SocioCell.COMM_BACK, screen());
				} catch(RuntimeException e) {
					thrown[0] = e;
				}
			}
		});
		assertNull(thrown[0]);
		Harness.waitForText("Welcome to SocioCell");
		run("smp.openTabs('smp:sociocell://home')");
		Harness.waitForText("post number 7");
		// After Minimize, a message posted while paused must not stay on top: startApp shows the
		// tab view again.
		choose("Minimize");
		SocioCell.get().info("shown while paused");
		SocioCell.get().pauseApp();
		SocioCell.get().startApp();
		Harness.waitForText("post number 7");
		assertTrue(screen() instanceof TabBarView);

		// Exit has to null both the timer and the server connection.
		choose("Exit");
		assertTrue("stopped", SocioCell.get().timer == null && SocioCell.get().serverConnection == null);
	}
}
