package unnamed;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sc.mobile.app.SocioCell;

import static unnamed.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Reading a markup page, and the screen chrome around it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PageTest {

	@BeforeClass
	public static void start() throws Exception {
		Harness.launch(Harness.startServer());
		Harness.waitForText("Welcome to SocioCell");
		// a picture on the device for <img>
		OutputStream out = SocioCell.get().mediaManager.openFile("smp:device://pic").openOutput();
		out.write(Files.readAllBytes(Paths.get("stubs/ads/banner-draw.png")));
		out.close();
	}

	static void tap(ActionEvent item) {
		Harness.painted();
		Harness.tap(item.posX + 2, item.posY + 2);
	}

	/** Opens markup as a page, the way smp.openScml opens one, and waits until its title shows. */
	static PageHeader open(String markup, final String title) throws Exception {
		final PageHeader page = new PageHeader(view(), new NamedText("test", markup), null);
		ScreenController.open(page);
		Harness.waitFor("page " + title, new Harness.Check() {
			public boolean ok() {
				return page.createPage() == AppDisplay.current.getCurrent() && title.equals(screen().getTitle());
			}
		});
		return page;
	}

	/** The text item showing text, on the current screen (slots or body). */
	static FormItem text(String text) {
		ActionEvent[] slots = screen().getChildren();
		for(int i = 0; i < slots.length; i++) {
			FormItem f = find(slots[i], text);
			if(f != null) return f;
		}
		return find(screen().scroller, text);
	}

	static FormItem find(ActionEvent e, String text) {
		if(e instanceof FormItem && ((FormItem) e).getText() != null && text.equals(((FormItem) e).getText().trim())) return (FormItem) e;
		for(int i = 0; e instanceof Container && i < ((Container) e).getChildCount(); i++) {
			FormItem f = find(((Container) e).getChild(i), text);
			if(f != null) return f;
		}
		return null;
	}

	/** Whether the text's item (a link's text) is where the keys' focus is. */
	static boolean focused(String text) {
		FormItem f = text(text);
		return f != null && f.parent != null && f.parent.focused && ((Container) f.parent.parent).focusedItem == f.parent;
	}

	static void waitForFocus(final String text) throws Exception {
		Harness.waitFor("the focus on " + text, new Harness.Check() {
			public boolean ok() {
				return focused(text);
			}
		});
	}

	static String option(String name) {
		return SocioCell.get().optionsManager.getOption(name);
	}

	static final String FILLER = "<p>line</p><p>line</p><p>line</p><p>line</p><p>line</p><p>line</p><p>line</p><p>line</p>"
			+ "<p>line</p><p>line</p><p>line</p><p>line</p><p>line</p><p>line</p><p>line</p><p>line</p>";

	@Test
	public void job1ReadingAPage() throws Exception {
		PageHeader page = open("<html><head><title>Wrong</title></head><script>smp.logout()</script>"
				+ "<style>box { border: 1px solid #008000; padding: 2 } box string { color: #0000ff } bar { arrange: stack }"
				+ " slide { arrange: swing }</style><title>Reading</title><header><string>Top line</string></header>"
				+ "<p>Plain <b>bold</b> text<br/>next line</p><div class='box'>Boxed</div>"
				+ "<ul><li>First item</li><li>Second item</li></ul><blockquote>Quoted</blockquote><span>Span</span>"
				+ "<div class='bar'><string>left</string><string>right</string></div><div class='slide'>Sliding</div>"
				+ "<p if='true'>Shown if</p><p if='false'>Hidden if</p><p unless='false'>Shown unless</p><p unless='true'>Hidden unless</p>"
				+ "<p style='display:none'>Not displayed</p><string id='named'>Named</string><label for='named'>Caption</label>"
				+ "<img id='pic' src='smp:device://pic' size='40'/><iframe src='smp:sociocell://latest'/>"
				+ "<onload call=\"smp.options().set('loaded', 'yes')\"/><p timer='100' call=\"smp.options().set('timer', 'fired')\">Timed</p>"
				+ FILLER + "<a href='smp:sociocell://new-post'>Post link</a></html>", "Reading");
		Harness.waitForText("People");
		String shown = Harness.shown();
		String[] seen = {"Top line", "Plain", "bold", "next line", "Boxed", "First item", "Second item", "Quoted", "Span", "left",
			"Sliding", "Shown if", "Shown unless", "Named", "Timed", "All posts", "Post link"};
		for(int i = 0; i < seen.length; i++) assertTrue(seen[i] + " in " + shown, shown.indexOf(seen[i]) >= 0);
		assertFalse(shown, shown.indexOf("Hidden") >= 0 || shown.indexOf("Wrong") >= 0);
		assertEquals("script and the embedded page's title skipped", "Reading", screen().getTitle());
		assertEquals(0, text("Not displayed").parent.getHeight());
		assertEquals("Caption", page.getComponent("named").getLabel());
		// styles: bold, class scoped text, links
		assertTrue(text("bold").font.isBold());
		assertEquals(0x0000ff, text("Boxed").foreground);
		assertNotNull(text("Boxed").parent.getStyle().border);
		assertEquals(0x1155cc, text("Post link").foreground);
		// layouts: a flowing paragraph, a stacked row, the header docked above the body
		assertEquals(text("Plain").y, text("bold").parent.y);
		assertEquals(text("left").y, text("right").y);
		assertTrue(text("right").x > text("left").x);
		assertTrue(text("Top line").posY < screen().scroller.y);
		Harness.waitFor("the picture, 40 wide", new Harness.Check() {
			public boolean ok() {
				return ((ImageNode) view().getComponent("pic")).icon != null && view().getComponent("pic").getWidth() == 40;
			}
		});
		assertEquals("yes", option("loaded"));
		Harness.waitFor("the timer script", new Harness.Check() {
			public boolean ok() {
				return "fired".equals(option("timer"));
			}
		});

		// the arrow keys move the focus to the link and scroll the page to it
		for(int i = 0; i < 40 && !focused("Post link"); i++) gameKey(Canvas.DOWN);
		assertTrue("the focus reaches the link", focused("Post link"));
		assertTrue(screen().scroller.getScrollPosition() < 0);
		// the link runs its script: view.open loads the page in place of this one
		gameKey(Canvas.FIRE);
		Harness.waitForText("What would you like to post?");
		assertSame(page, view());
		assertEquals("New post", screen().getTitle());
		assertFalse("the old header goes: " + Harness.shown(), Harness.shown().indexOf("Top line") >= 0);
	}

	/** A control's onchange runs when the user changes it; a percentage with a decimal digit. */
	@Test
	public void job1ChangesAndLengths() throws Exception {
		PageHeader page = open("<html><style>half { min-width: 50% } more { min-width: 50.5% }</style>"
				+ "<input type='checkbox' id='tick' label='Tick' onchange=\"smp.options().set('ticked', 'yes')\"/>"
				+ "<input class='half' id='half'/><input class='more' id='more'/><title>Lengths</title></html>", "Lengths");
		tap(page.getComponent("tick"));
		assertEquals("yes", option("ticked"));
		int half = page.getComponent("half").getWidth(), more = page.getComponent("more").getWidth();
		assertTrue(half + " then " + more, more >= half && more <= half + 3);
	}

	@Test
	public void job3ScreenChrome() throws Exception {
		open("<html><title>Chrome</title><header><a onclick=\"smp.openScml('smp:sociocell://new-post')\">Top link</a></header>"
				+ "<p><a onclick=\"smp.notifyScml('Hello there', 'smp:sociocell://latest')\">Notify</a></p></html>", "Chrome");
		final Screen chrome = screen();
		CommandBar bar = chrome.commandBar;
		assertEquals("Options", bar.leftLabel());
		assertEquals("Back", bar.rightLabel());
		// the left soft key opens the menu; each command once; the right soft key closes it
		key(-6);
		assertTrue(bar.capturing);
		String labels = "";
		for(int i = 0; i < bar.size(); i++) labels += ((Command) bar.toArray()[i]).getLabel() + ",";
		assertTrue(labels, labels.indexOf("Home,") >= 0 && labels.indexOf("Refresh,") >= 0 && labels.indexOf("People,") >= 0);
		assertEquals(labels, labels.indexOf("Home,"), labels.lastIndexOf("Home,"));
		assertEquals("Cancel", bar.rightLabel());
		key(-7);
		assertFalse(bar.capturing);

		// down focuses the body's link; up goes to the docked header slot, down comes back
		gameKey(Canvas.DOWN);
		waitForFocus("Notify");
		gameKey(Canvas.UP);
		waitForFocus("Top link");
		assertFalse(text("Notify").parent.focused);
		gameKey(Canvas.DOWN);
		waitForFocus("Notify");
		assertFalse("one focus only", text("Top link").parent.focused);

		// a popup: the notification is a dialog painted over this page; back closes it
		gameKey(Canvas.FIRE);
		Harness.waitForText("Hello there");
		assertNotSame(chrome, screen());
		assertSame(chrome, field(screen(), "parent"));
		gameKey(Canvas.DOWN);
		waitForFocus("View");
		key(-7);
		Harness.waitForText("Notify");
		assertSame(chrome, screen());

		// a tap on the header's link runs it
		tap(text("Top link"));
		Harness.waitForText("What would you like to post?");
		key(-7);
		Harness.waitForText("Notify");
	}

	static void assertNotSame(Object a, Object b) {
		assertTrue(a != b);
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = Screen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A long page opens at its top, and stays where the user put it: keys, drags, the scroll bar. */
	@Test
	public void scrollingKeepsTheViewWhereTheUserPutIt() throws Exception {
		open("<html><title>Long</title><header><string>Head</string></header><p>first</p>" + FILLER + FILLER
				+ "<a onclick='view.refresh()'>far link</a>" + FILLER + "<p>last</p></html>", "Long");
		final Screen s = screen();
		final Container body = s.scroller;
		Thread.sleep(300);
		assertEquals("the page opens at its top", 0, body.getScrollPosition());
		assertFalse(text("far link").parent.focused);
		// a tap on plain text in the tall body keeps the view
		body.scrollTo(-150, false);
		Harness.tap(text("first").posX + 2, s.sidebar.y + 40);
		assertEquals(-150, body.getScrollPosition());
		// a tap on the scroll bar's track moves the view there; a drag along it follows the pointer
		final ScrollBar bar = s.sidebar;
		Harness.tap(bar.x + 1, bar.y + bar.height - 1);
		assertEquals(body.viewportHeight - body.getHeight(), body.getScrollPosition());
		onEventThread(new Runnable() {
			public void run() {
				AppDisplay.current.pointerPressed(bar.x + 1, bar.y + 1);
			}
		});
		int start = body.getScrollPosition();
		onEventThread(new Runnable() {
			public void run() {
				AppDisplay.current.pointerDragged(bar.x + 1, bar.y + 20);
				AppDisplay.current.pointerDragged(bar.x + 1, bar.y + 40);
				AppDisplay.current.pointerReleased(bar.x + 1, bar.y + 40);
			}
		});
		assertTrue(start + " then " + body.getScrollPosition(), body.getScrollPosition() < start);
		assertEquals(-40 * body.getHeight() / body.viewportHeight, body.getScrollPosition());
		// the keys reach the far link, scrolling as they go
		body.scrollTo(0, false);
		for(int i = 0; i < 80 && !focused("far link"); i++) gameKey(Canvas.DOWN);
		assertTrue(focused("far link"));
		key(-7);
	}
}
