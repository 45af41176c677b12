package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sc.mobile.app.SocioCell;

import static unnamed.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The form controls of the profile page, its submits and the server's answers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormTest {

	@BeforeClass
	public static void start() throws Exception {
		Harness.launch(Harness.startServer());
		Harness.waitForText("Welcome to SocioCell");
	}

	static ActionEvent element(String id) {
		return view().getComponent(id);
	}

	static void keys(String digits) {
		for(int i = 0; i < digits.length(); i++) key(digits.charAt(i));
	}

	static void tap(ActionEvent item) {
		painted();
		Harness.tap(item.posX + item.getWidth() / 2, item.posY + item.getHeight() / 2);
	}

	/** Moves the focus to item with the arrow key, as a user does. */
	static void focus(ActionEvent item) throws Exception {
		focus(item, Canvas.DOWN);
	}

	static void focus(ActionEvent item, int direction) throws Exception {
		for(int i = 0; i < 80 && !focused(screen().scroller, item); i++) {
			gameKey(direction);
		}
		assertTrue("focus reaches " + item, focused(screen().scroller, item));
	}

	static boolean focused(ActionEvent e, ActionEvent item) {
		return e == item || e instanceof Container && ((Container) e).focusedItem != null && focused(((Container) e).focusedItem, item);
	}

	static void openProfile() throws Exception {
		new CommandRunner("smp.openScml('smp:sociocell://profile')", null).run();
		openedAgain();
	}

	static void openedAgain() throws Exception {
		Harness.waitFor("the profile page", new Harness.Check() {
			public boolean ok() {
				return view() instanceof PageHeader && element("saved") != null && screen() == view().createPage();
			}
		});
	}

	@Test
	public void job2ProfileFormValuesReachTheServerAndItsAnswerUpdatesThePage() throws Exception {
		openProfile();
		// multi-tap: 2, then 3 twice
		focus(element("nick"));
		keys("233");
		gameKey(Canvas.DOWN);
		assertEquals("ae", ((TextField) element("nick")).getText());
		// password: masked on screen
		keys("7");
		gameKey(Canvas.DOWN);
		assertEquals("p", ((TextField) element("pin")).getText());
		assertEquals("*", ((FormItem) element("pin")).text);
		// textarea with the on-screen keyboard: hold select, tap "abc2" twice, then done
		focus(element("about"));
		onEventThread(new Runnable() {
			public void run() {
				AppDisplay.current.keyRepeated(AppDisplay.current.getKeyCode(Canvas.FIRE));
			}
		});
		assertSame(element("about"), VirtualKeyboard.instance.owner);
		Thread.sleep(300);
		tapKey(1, 0);
		tapKey(1, 0);
		tapKey(3, 3);
		assertEquals("b", ((TextField) element("about")).getText());

		focus(element("public"));
		gameKey(Canvas.FIRE);
		focus((ActionEvent) view().findAllByName("gender").elementAt(1));
		gameKey(Canvas.FIRE);
		focus(((Container) element("lang")).getChild(1));
		gameKey(Canvas.FIRE);
		focus(((Container) element("likes")).getChild(0));
		gameKey(Canvas.FIRE);
		// popup: opens in place, the choice closes it, and so does leaving it open
		focus(element("city"));
		final int closed = element("city").getHeight();
		gameKey(Canvas.FIRE);
		gameKey(Canvas.DOWN);
		gameKey(Canvas.FIRE);
		gameKey(Canvas.FIRE);
		heightOfCity(true, closed);
		focus(element("born"));
		heightOfCity(false, closed);
		keys("01021990");
		focus(element("wake"));
		keys("0730");
		// autocomplete: "b" leaves Blur of the suggestions, which is chosen
		focus(element("band"));
		keys("22");
		Thread.sleep(1100);
		gameKey(Canvas.DOWN);
		gameKey(Canvas.FIRE);
		assertEquals("Blur", ((TextField) element("band")).getText());
		// choice field: a single match completes the text
		focus(element("color"));
		keys("4");
		Thread.sleep(1100);
		assertEquals("Green", ((TextField) element("color")).getText());
		// date and time pickers: a day on, then OK
		focus(element("next"), Canvas.UP);
		gameKey(Canvas.FIRE);
		Harness.waitFor("the pickers", new Harness.Check() {
			public boolean ok() {
				return screen().scroller.getChildCount() > 0 && screen().getTitle().equals("Next meeting");
			}
		});
		gameKey(Canvas.RIGHT);
		key(-6);

		focus(((Container) element("profile")).getChild(((Container) element("profile")).indexOfItem(element("preview")) - 1));
		gameKey(Canvas.FIRE);
		Harness.waitForText("Saved:");
		String shown = Harness.shown();
		String[] expected = {"nick: ae", "pin: p", "about: b", "public: true", "gender: m", "lang: fr", "likes: music",
				"city: par", "band: Blur", "color: Green", "form: profile-1"};
		for(int i = 0; i < expected.length; i++) {
			assertTrue(expected[i] + " in " + shown, shown.indexOf(expected[i] + "\n") >= 0);
		}
		Calendar born = Calendar.getInstance();
		born.setTime(new Date(Long.parseLong(shown.substring(shown.indexOf("born: ") + 6, shown.indexOf('\n', shown.indexOf("born: "))))));
		assertEquals(1 + "-" + Calendar.FEBRUARY + "-" + 1990, born.get(Calendar.DATE) + "-" + born.get(Calendar.MONTH) + "-" + born.get(Calendar.YEAR));
		Calendar next = Calendar.getInstance();
		next.setTime(new Date(Long.parseLong(shown.substring(shown.indexOf("next: ") + 6, shown.indexOf('\n', shown.indexOf("next: "))))));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(tomorrow.get(Calendar.DATE), next.get(Calendar.DATE));

		// the preview's answer fills the page's dialog and opens it (evaluate, reconfig); Back closes it
		focus(((Container) element("preview")).getChild(0));
		gameKey(Canvas.FIRE);
		Harness.waitFor("the preview dialog", new Harness.Check() {
			public boolean ok() {
				return view() instanceof DialogScreen && Harness.shown().indexOf("nick: ae\n") >= 0;
			}
		});
		key(-7);
		openedAgain();
		// the replace puts its content in place of the saved values
		focus(element("clear"));
		gameKey(Canvas.FIRE);
		Harness.waitForText("Not saved yet.");
		assertTrue(Harness.shown().indexOf("Saved:") < 0);
	}

	/** A time-only field on a phone whose zone is not UTC shows the time picked. */
	@Test
	public void job2TimePickedAwayFromUtcShowsAsPicked() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		try {
			PageTest.open("<html><title>Alarm</title><input type='time' label='Wake up'/></html>", "Alarm");
			Harness.waitForText("hh:mm");
			DateField wake = (DateField) all(screen().scroller, DateField.class, new Vector()).elementAt(0);
			focus(wake);
			gameKey(Canvas.FIRE);
			Harness.waitFor("the picker", new Harness.Check() {
				public boolean ok() {
					return screen().getTitle().equals("Wake up") && screen().scroller.getChildCount() > 0;
				}
			});
			TimePicker picker = (TimePicker) all(screen().scroller, TimePicker.class, new Vector()).elementAt(0);
			String picked = (picker.hour < 10 ? "0" : "") + picker.hour + ":" + (picker.minute < 10 ? "0" : "") + picker.minute;
			key(-6);
			assertEquals(picked, wake.text);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Flowing boxes: each row aligned on its own, a row's last item asking for the right edge put there; a row of equal shares emptied. */
	@Test
	public void job2RowsOfFlowingItems() throws Exception {
		PageTest.open("<html><title>Rows</title><style>right { arrange: flow; text-align: right } flow { arrange: flow }"
				+ " brk { layout: newline-before } edge { layout: newline-before right } even { arrange: stack; equal-size: 1 }</style>"
				+ "<div class='right'><string>A wide first row</string><string class='brk'>Next</string></div>"
				+ "<div class='flow'><string>One</string><string>Two</string><string class='edge'>End</string></div>"
				+ "<div id='row' class='even'><string>Left</string><string>Right</string></div><p><a onclick='row'>Clear row</a></p>"
				+ "<replace id='row'></replace></html>", "Rows");
		Harness.waitForText("Clear row");
		final FormItem wide = PageTest.text("A wide first row"), next = PageTest.text("Next"), two = PageTest.text("Two"), end = PageTest.text("End");
		final ActionEvent link = PageTest.text("Clear row").parent;
		Harness.waitFor("two rows in each box, painted", new Harness.Check() {
			public boolean ok() {
				return next.y > wide.y && end.y > two.y && link.posY > 0;
			}
		});
		assertEquals(wide.x + wide.width, next.x + next.width);
		assertEquals(two.x + two.width, end.x + end.width);
		// the replace empties the row of equal shares; the paint under way ends first
		painted();
		final int y = link.posY;
		tap(link);
		Harness.waitFor("the link moved up", new Harness.Check() {
			public boolean ok() {
				return PageTest.text("Left") == null && link.posY < y;
			}
		});
	}

	static void heightOfCity(final boolean open, final int closed) throws Exception {
		Harness.waitFor("the popup " + (open ? "open" : "closed"), new Harness.Check() {
			public boolean ok() {
				return element("city").getHeight() > closed == open;
			}
		});
	}

	/** Taps the key in that column and row of the on-screen keyboard's 4 x 4 grid. */
	static void tapKey(int column, int row) {
		painted();
		VirtualKeyboard k = VirtualKeyboard.instance;
		int x = k.posX + (2 * column + 1) * k.keyPad.width / 8, y = k.posY + (2 * row + 1) * k.keyPad.height / 8;
		Harness.tap(x, y);
	}
}
