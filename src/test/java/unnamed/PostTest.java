/*
 * Drives the whole app against a local server started once for the class, with its own temporary
 * data folder, and registers the user "poster" before any test runs. Tests run in name order and
 * share static state: job4 and job5 set audioId and photoId, which job6 and job7 read, and press
 * records the last chooser so backOnPage can tell when the post page has been rebuilt. UI actions
 * run on the app's threads through onView or onEventThread, and the tests wait on conditions with
 * Harness.waitFor. Uploads are checked by reading the server's posts.txt and stored post files
 * straight from disk.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sc.mobile.app.SocioCell;

import static unnamed.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The post choosers, text, drawing, audio and photo posts (uploaded, stored by the server
 * stand-in, shown in the feed), audio playback and images. A user "poster" makes the posts in turn;
 * playback and images use the posts made before them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PostTest {
	/**
	 * Server data location; posts() reads posts.txt in it and waitForPost reads each post's file
	 * under posts/.
	 */
	static File data;
	/**
	 * Filled by the job4 audio and job5 photo tests; job6 and job7 assert they are set, so those
	 * two fail when run without the earlier tests.
	 */
	static String audioId, photoId;
	static final String PAGE = "What would you like to post?";

	@BeforeClass
	public static void start() throws Exception {
		// Set before the app launches; the second audio encoding is the amr choice job4 picks, and
		// the two snapshot encodings plus "default" make the three quality choices job5 expects.
		System.setProperty("audio.encodings", "encoding=pcm encoding=amr");
		System.setProperty("video.snapshot.encodings", "encoding=png&width=160&height=120 encoding=jpeg&width=80&height=60");
		// Creating then deleting the temp file leaves a unique path that does not exist; posts()
		// copes with posts.txt not being there yet.
		data = File.createTempFile("server", "");
		data.delete();
		int port = Harness.freePort();
		server.AppServer.start(port, "stubs", data.getPath());
		Harness.launch("http://127.0.0.1:" + port);
		// The register container gets its children after the form appears, and the first child is
		// activated below, so the wait needs at least one child.
		Harness.waitFor("the install form", new Harness.Check() {
			public boolean ok() {
				return view() != null && view().getComponent("register") instanceof Container
						&& ((Container) view().getComponent("register")).getChildCount() > 0;
			}
		});
		((TextField) view().getComponent("username")).setText("poster");
		((TextField) view().getComponent("password")).setText("pw");
		// activate climbs from this child to the first element that accepts activation.
		activate(((Container) view().getComponent("register")).getChild(0));
		Harness.waitForText("All posts");
	}

	/**
	 * Runs an app script on the calling thread; most callers ignore the returned value.
	 */
	static Value run(String script) {
		return new CommandRunner(script, null).run();
	}

	/** The item on the screen showing the text (as its label or text), or null. */
	static ActionEvent find(String text) {
		// Only items under the body scroller are searched, so docked slots are not found; the
		// label or text must match exactly, with no trimming.
		Vector items = all(screen().scroller, ActionEvent.class, new Vector());
		for(int i = 0; i < items.size(); i++) {
			ActionEvent a = (ActionEvent) items.elementAt(i);
			if(text.equals(a.getLabel()) || a instanceof FormItem && text.equals(((FormItem) a).getText())) return a;
		}
		return null;
	}

	/** The item showing the text, once it is painted on the screen. */
	static ActionEvent item(final String text) throws Exception {
		Harness.waitFor("'" + text + "' on screen", new Harness.Check() {
			public boolean ok() {
				// A positive posY is taken as the item having been laid out; find is called again
				// on return, so a rebuilt page can hand back a different item.
				return find(text) != null && find(text).posY > 0;
			}
		});
		return find(text);
	}

	/** The post chooser pressed last. */
	static ActionEvent chooser;

	/** Presses the item showing the text as the select key does: it, or the element around it that has an action. */
	static void press(String text) throws Exception {
		ActionEvent a = item(text);
		// Remembered so backOnPage can detect the rebuilt page by this chooser's label.
		if(a instanceof PostTypeChooser) chooser = a;
		activate(a);
	}

	/** Activates the item, or the element around it that has an action. */
	static void activate(final ActionEvent item) throws Exception {
		onView(new Runnable() {
			public void run() {
				// Walks up the parent chain until some element's activate() returns true, as the
				// select key does.
				for(ActionEvent a = item; !a.activate(); a = a.parent) ;
			}
		});
	}

	/** Runs the action on the view thread, as the UI's own tasks run (MicroEmulator's repaints race across threads). */
	static void onView(final Runnable action) throws Exception {
		// A one-element array lets the anonymous action report completion to the waiting test
		// thread.
		final boolean[] done = new boolean[1];
		// The view manager runs the node, and so the action, on its own thread; the test thread
		// then waits for the flag.
		SocioCell.get().viewManager.showNode(new ChildNode() {
			public ScreenController getPage() {
				return null;
			}

			public void run() {
				action.run();
				done[0] = true;
			}
		});
		Harness.waitFor("the view thread", new Harness.Check() {
			public boolean ok() {
				return done[0];
			}
		});
	}

	static void waitForView(final Class type) throws Exception {
		Harness.waitFor(type.getName(), new Harness.Check() {
			public boolean ok() {
				// The view must also be the one displayed, so a view that exists but is not yet
				// shown does not count.
				return type.isInstance(view()) && view().createPage() == AppDisplay.current.getCurrent();
			}
		});
	}

	/** Opens the page in a new screen and waits for its text. */
	static void open(String script, final String text) throws Exception {
		// The old screen is kept so the wait needs a new screen, since the text may already show
		// on the current one.
		final Screen old = screen();
		run(script);
		Harness.waitFor("'" + text + "' on a new screen", new Harness.Check() {
			public boolean ok() {
				return screen() != old && Harness.shown().indexOf(text) >= 0;
			}
		});
	}

	/** Back on the post page, once it is rebuilt as it is on each return. */
	static void backOnPage() throws Exception {
		Harness.waitFor("the post page again", new Harness.Check() {
			public boolean ok() throws Exception {
				// Pages are rebuilt on each return, so an item with the chooser's label that is a
				// different object marks the new page; this needs press to have set chooser first.
				ActionEvent again = find(chooser.getLabel());
				return again != null && again != chooser && again.posY > 0;
			}
		});
	}

	static void openPostPage() throws Exception {
		open("smp.openScml('smp:sociocell://new-post')", PAGE);
	}

	/** Lines of the server's posts.txt: id, push URI, type, user, time. */
	static Vector posts() throws Exception {
		Vector posts = new Vector();
		File f = new File(data, "posts.txt");
		// A missing file counts as no posts, so the count before the first upload is 0.
		String all = f.isFile() ? new String(read(f), "UTF-8") : "";
		// Only lines ending in a newline are taken, each split on tabs; for example
		// "7\tu\ttext\tposter\tt\n" gives one row with type at index 2 and user at index 3.
		for(int at = 0, end; (end = all.indexOf('\n', at)) > 0; at = end + 1) posts.addElement(all.substring(at, end).split("\t"));
		return posts;
	}

	static byte[] read(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		byte[] b = MediaManager.readAll(in);
		in.close();
		return b;
	}

	/** Waits for the post after the count stored before it; checks its type and user; its content. */
	static byte[] waitForPost(final int count, String type, String[] post) throws Exception {
		// count is the 1-based number the new post should get; after waiting for it, the exact
		// size check catches any extra post, such as one made by a cancelled screen.
		Harness.waitFor("post " + count, new Harness.Check() {
			public boolean ok() throws Exception {
				return posts().size() >= count;
			}
		});
		String[] p = (String[]) posts().elementAt(count - 1);
		assertEquals(count, posts().size());
		assertEquals(type, p[2]);
		assertEquals("poster", p[3]);
		// post works as an out parameter carrying the new post's id back to the caller.
		post[0] = p[0];
		Harness.waitForText("New " + type + " post from poster");
		// Leaves the notification and waits for the rebuilt post page, so the next step starts
		// from there.
		run("view.back()");
		backOnPage();
		return read(new File(data, "posts/" + p[0]));
	}

	/** The pictures shown, once width x height is there. */
	static void waitForPicture(final int width, final int height) throws Exception {
		Harness.waitFor("a " + width + "x" + height + " picture", new Harness.Check() {
			public boolean ok() {
				Vector images = all(screen().scroller, ImageNode.class, new Vector());
				for(int i = 0; i < images.size(); i++) {
					Image icon = ((ImageNode) images.elementAt(i)).icon;
					if(icon != null && icon.getWidth() == width && icon.getHeight() == height) return true;
				}
				return false;
			}
		});
	}

	/**
	 * Reads a little-endian 32-bit int; the top byte needs no mask since the shift by 24 drops its
	 * sign bits. Bytes 00 00 ff ff give 0xffff0000, opaque red.
	 */
	static int le(byte[] b, int at) {
		return b[at] & 0xff | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | b[at + 3] << 24;
	}

	@Test
	public void job1ChooserOpensTheScreenOfItsType() throws Exception {
		openPostPage();
		// These three arrays run in parallel: chooser label, expected view class and expected
		// title.
		String[] labels = {"Write a text", "Make a drawing", "Record a sound", "Take a photo"};
		Class[] screens = {PostHtmlScreen.class, DrawingScreen.class, AudioRecorder.class, CameraPlayer.class};
		String[] titles = {"Post HTML", null, "Record Audio", "Take Photo"}; // the drawing hides its title
		for(int i = 0; i < labels.length; i++) {
			press(labels[i]);
			waitForView(screens[i]);
			assertEquals(titles[i], screen().getTitle());
			key(-7); // Cancel / Back
			backOnPage();
		}
		// Opening and cancelling every chooser must upload nothing.
		assertEquals(0, posts().size());
	}

	@Test
	public void job2TextPostIsUploadedAndShownCancelAndBackGiveNothing() throws Exception {
		openPostPage();
		// The number the next post should get.
		int count = posts().size() + 1;
		press("Write a text");
		waitForView(PostHtmlScreen.class);
		((TextBoxScreen) screen()).setText("cancelled");
		// Three tries: Cancel, then view.back(), then OK; only the last may post, which
		// waitForPost's exact count confirms.
		choose("Cancel");
		backOnPage();
		press("Write a text");
		waitForView(PostHtmlScreen.class);
		((TextBoxScreen) screen()).setText("backed out");
		run("view.back()");
		backOnPage();
		press("Write a text");
		waitForView(PostHtmlScreen.class);
		((TextBoxScreen) screen()).setText("Hello\n\nposts\nworld");
		choose("OK");
		byte[] html = waitForPost(count, "text", new String[1]);
		// A blank line separates paragraphs and a single newline becomes a line break:
		// "Hello\n\nposts\nworld" gives two paragraphs.
		assertEquals("<p>Hello</p><p>posts<br/>world</p>", new String(html, "UTF-8"));
		open("smp.openScml('smp:sociocell://latest')", "world");
	}

	@Test
	public void job3DrawingInColourAndPenSizeIsUploadedAndShown() throws Exception {
		openPostPage();
		int count = posts().size() + 1;
		press("Make a drawing");
		waitForView(DrawingScreen.class);
		final DrawingScreen d = (DrawingScreen) view();
		// The drawing area is only looked up once the screen's image exists.
		Harness.waitFor("the drawing area", new Harness.Check() {
			public boolean ok() {
				return d.image != null;
			}
		});
		ActionEvent area = (ActionEvent) all(screen().scroller, DrawingArea.class, new Vector()).elementAt(0);
		// The black stroke is 20 px below the red one, so their rows do not overlap.
		stroke(area.posX + 10, area.posY + 40); // in the colour and size shown first: black, 1 px
		// Child indexes follow the choices' order: 1 is red in the colour choice and 3 is 5 px in
		// the size choice.
		activate(DrawingScreen.getColorChoice(d).getChild(1)); // red
		activate(DrawingScreen.getSizeChoice(d).getChild(3)); // 5 px
		stroke(area.posX + 10, area.posY + 20);
		key(-6); // OK
		byte[] raw = waitForPost(count, "drawing", new String[1]);
		// Upload format: width and height as 8 header bytes, then w*h little-endian ARGB pixels; a
		// 100x100 drawing is 8 + 40000 bytes.
		int w = le(raw, 0), h = le(raw, 4), rows = 0, reds = 0, blackRows = 0;
		assertEquals(8 + 4 * w * h, raw.length);
		for(int r = 0; r < h; r++) {
			int n = 0, blacks = 0;
			for(int c = 0; c < w; c++) {
				int pixel = le(raw, 8 + 4 * (r * w + c));
				if(pixel == 0xffff0000) n++;
				if(pixel == 0xff000000) blacks++;
			}
			reds += n;
			// A 50 px drag gives about 50 pixels per row it crosses, so a row counts as stroke at
			// 40 or more; a 5 px pen gives 4 to 6 red rows, a 1 px pen one black row.
			if(n >= 40) rows++;
			if(blacks >= 40) blackRows++;
		}
		assertTrue("a red stroke 5 px wide: " + rows + " rows", rows >= 4 && rows <= 6);
		assertEquals("a black stroke 1 px wide", 1, blackRows);
		// Caps red pixels below six rows of 60, so the red pen did not cover more than the stroke.
		assertTrue(reds < 6 * 60);
		open("smp.openScml('smp:sociocell://latest')", "Latest posts");
		// The feed must show the drawing at its own size.
		waitForPicture(w, h);
	}

	/** Drags the pointer 50 px to the right from x, y. */
	static void stroke(final int x, final int y) {
		onEventThread(new Runnable() {
			public void run() {
				AppDisplay.current.pointerPressed(x, y);
				// Ten drag events 5 px apart, then release at the end of the 50 px.
				for(int i = 5; i <= 50; i += 5) AppDisplay.current.pointerDragged(x + i, y);
				AppDisplay.current.pointerReleased(x + 50, y);
			}
		});
	}

	@Test
	public void job4AudioRecordDeleteRecordAgainAndPost() throws Exception {
		openPostPage();
		int count = posts().size() + 1;
		press("Record a sound");
		waitForView(AudioRecorder.class);
		press("start recording");
		item("stop and post");
		// Child 1 is amr and child 6 is 8000; the recording is deleted and restarted so the new
		// settings apply.
		activate(((SelectGroup) item("encoding")).getChild(1)); // amr
		activate(((SelectGroup) item("bitrate")).getChild(6)); // 8000
		press("delete");
		press("start recording"); // records as encoding=amr&rate=8000
		// The first slider in the body is taken as the volume control.
		final Slider volume = (Slider) all(screen().scroller, Slider.class, new Vector()).elementAt(0);
		onView(new Runnable() {
			public void run() {
				volume.setValue(80);
			}
		});
		// About 3 s of recording; the length check below allows 2.5 s.
		Thread.sleep(3000);
		press("stop and post");
		String[] post = new String[1];
		byte[] wav = waitForPost(count, "audio", post);
		audioId = post[0];
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		int max = 0;
		// Samples start after the 44-byte header and are read as unsigned bytes centred on 128.
		for(int i = 44; i < wav.length; i++) max = Math.max(max, wav[i] & 0xff);
		// Volume 80 gives an expected peak of 128 + (int) 101.6 = 229, within 1.
		assertEquals("the loudness of volume 80", 128 + (int) (1.27 * 80), max, 1);
		// At 8000 samples a second and one byte each, 2.5 s is 20000 bytes after the header.
		assertTrue("about 3 s of 8 kHz sound", wav.length > 44 + 8000 * 2.5);
		open("smp.openScml('smp:sociocell://latest')", "Latest posts");
		// The audio post in the feed offers a play control.
		item("play");
	}

	@Test
	public void job4RecordingThatFailedCanBeStartedAgain() throws Exception {
		openPostPage();
		press("Record a sound");
		waitForView(AudioRecorder.class);
		// Both properties are cleared again before the second start, so only the first attempt
		// meets the unopenable folder.
		System.setProperty("microedition.io.file.FileConnection.version", "1.0"); // a file system whose folder can't be opened
		System.setProperty("fileconn.dir.recordings", "file:///none/");
		press("start recording");
		Harness.waitForText("record audio");
		System.clearProperty("microedition.io.file.FileConnection.version");
		System.clearProperty("fileconn.dir.recordings");
		// The back command goes straight to the app to close the shown message.
		SocioCell.get().commandAction(SocioCell.COMM_BACK, AppDisplay.current.getCurrent());
		press("start recording");
		press("delete");
		key(-7);
		backOnPage();
	}

	@Test
	public void job4RecorderLeftForANotificationAndEnteredAgainTakesTheVolume() throws Exception {
		openPostPage();
		press("Record a sound");
		waitForView(AudioRecorder.class);
		final ScreenController recorder = view();
		press("start recording");
		item("stop and post");
		run("smp.notifyScml('New text post from erin', 'smp:sociocell://latest')");
		press("View"); // opens the post from the recorder, which stops recording and shows no error
		Harness.waitFor("the recorder left", new Harness.Check() {
			public boolean ok() {
				return recorder.isActive();
			}
		});
		Harness.waitForText("Latest posts");
		// Going back returns to the recorder, where the volume is set again before leaving with
		// Back, which posts nothing.
		run("view.back()");
		item("stop and post");
		final Slider volume = (Slider) all(screen().scroller, Slider.class, new Vector()).elementAt(0);
		onView(new Runnable() {
			public void run() {
				volume.setValue(80);
			}
		});
		key(-7);
		backOnPage();
	}

	@Test
	public void job5PhotoInTheChosenQualityIsUploadedAndShown() throws Exception {
		openPostPage();
		int count = posts().size() + 1;
		press("Take a photo");
		waitForView(CameraPlayer.class);
		Harness.waitFor("the quality list", new Harness.Check() {
			public boolean ok() {
				return view().getComponent("quality") != null;
			}
		});
		SelectGroup quality = (SelectGroup) view().getComponent("quality");
		// Two snapshot encodings from start plus "default".
		assertEquals(3, quality.getChildCount());
		assertEquals("default", quality.getChild(2).getLabel());
		activate(quality.getChild(1)); // encoding=jpeg&width=80&height=60
		key(-6); // Take Photo
		String[] post = new String[1];
		byte[] jpeg = waitForPost(count, "photo", post);
		photoId = post[0];
		// JPEG data begins with the bytes FF D8.
		assertEquals(0xff, jpeg[0] & 0xff);
		assertEquals(0xd8, jpeg[1] & 0xff);
		open("smp.openScml('smp:sociocell://latest')", "Latest posts");
		// 80x60 matches the chosen jpeg quality.
		waitForPicture(80, 60);
	}

	/**
	 * Returns the lines open on the mixer named "Speaker": one while a clip plays, none once
	 * stopped.
	 */
	static Line[] speakerLines() {
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		for(int i = 0; i < mixers.length; i++) {
			if(mixers[i].getName().equals("Speaker")) return AudioSystem.getMixer(mixers[i]).getSourceLines();
		}
		// Without that mixer the playback checks fail here instead of waiting.
		throw new AssertionError("no speaker");
	}

	@Test
	public void job6AudioPlayStartsAndStopStops() throws Exception {
		assertNotNull("the audio post of job 4", audioId);
		open("smp.openScml('smp:sociocell://post/" + audioId + "')", "Post by poster");
		press("play");
		Harness.waitFor("the sound playing", new Harness.Check() {
			public boolean ok() {
				Line[] lines = speakerLines();
				return lines.length == 1 && ((Clip) lines[0]).isRunning();
			}
		});
		press("stop");
		Harness.waitFor("the sound stopped", new Harness.Check() {
			public boolean ok() {
				return speakerLines().length == 0;
			}
		});
		// Play is offered again after stopping.
		item("play");
	}

	@Test
	public void job7ImagesBySrcUriDirectsrcAndTabIcons() throws Exception {
		assertNotNull("the photo post of job 5", photoId);
		// The same 80x60 photo is checked through three ways of giving an image's source.
		open("smp.openScml('smp:sociocell://latest')", "Latest posts"); // <img src>
		waitForPicture(80, 60);
		open("view.openFeed('smp:sociocell://feed')", "Feed 1/1"); // <img uri>
		waitForPicture(80, 60);
		open("smp.openScml('smp:sociocell://post/" + photoId + "')", "Post by poster"); // <img directsrc>, from /media/
		waitForPicture(80, 60);
		run("smp.openTabs('smp:sociocell://home')");
		Harness.waitFor("the tab icons", new Harness.Check() {
			public boolean ok() {
				// Waits until the tab view shows exactly two tabs and each tab icon is loaded 16
				// px wide.
				if(!(screen() instanceof TabBarView)) return false;
				TabBar bar = ((TabBarView) screen()).tabStrip;
				for(int i = 0; i < bar.tabs.size; i++) {
					Image icon = ((ImageNode) bar.tabs.get(i)).icon;
					if(icon == null || icon.getWidth() != 16) return false;
				}
				return bar.tabs.size == 2;
			}
		});
	}
}
