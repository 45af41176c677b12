/*
 * Runs the phone client in this JVM against a local app server, with an HTTP gate of its own
 * between them that every client round passes through. The gate's handler stores each raw request
 * in rounds, parses it into readable chunk strings in chunks, optionally sleeps (holding), fails
 * one round (failOn) or forwards it and appends queued messages (extra) to the answer. Tests run
 * in name order and share one client, so each job starts from the state the previous left: job2
 * logs in dana, whose options later jobs read and write. Helpers wait on chunks and rounds to see
 * what the client sent and when.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import com.sc.mobile.app.SocioCell;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static server.AppServer.message;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * First start, register and log in, home, background sync, server pushes, options and cache, against
 * the server stand-in. The client talks to it through a gate (an HTTP server of its own) that records each
 * request's chunks and can hold, fail or add messages to a round.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncTest {
	/**
	 * The app server's own address; send and postFromElsewhere go to it directly, so their traffic
	 * never appears in rounds or chunks.
	 */
	static String base;
	/**
	 * Passed to the server as its data location; job4 reads options/dana.properties beneath it.
	 */
	static File data;
	/** Chunks the client sent: "513 url", "515 url", "514 k=v ... ; k=v ...", "516 k=v ...". */
	static final Vector chunks = new Vector();
	/** Raw request bodies, one a round. */
	static final Vector rounds = new Vector();
	/** A round carrying this text fails once (HTTP 500); failed is its index in rounds. */
	static volatile String failOn;
	/**
	 * Index in rounds of the round that was failed, -1 until one is.
	 */
	static volatile int failed = -1;
	/**
	 * Milliseconds the gate sleeps before answering each round; jobs set 1500 to keep a round open
	 * and 0 to release it.
	 */
	static volatile long holding;
	/** Messages added to the next answer, after the server's own. */
	static final Vector extra = new Vector();
	/** The number of rounds when extra messages were last sent. */
	static volatile int extraAt;

	@BeforeClass
	public static void start() throws Exception {
		int port = Harness.freePort();
		// Creating then deleting the temp file yields a unique path that does not exist yet.
		data = File.createTempFile("server", "");
		data.delete();
		server.AppServer.start(port, "stubs", data.getPath());
		base = "http://127.0.0.1:" + port;
		// Port 0 lets the system pick a free loopback port, read back at launch below.
		HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gate.createContext("/mobileApi", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] request = read(ex.getRequestBody());
				rounds.addElement(request);
				// Recording happens before the sleep, so waitForChunk can see a held round's
				// chunks while it is still unanswered.
				record(request);
				try {
					Thread.sleep(holding);
				} catch(InterruptedException e) {
				}
				byte[] reply = null;
				// failOn is cleared on the first match, so only one round fails; the client's
				// retry passes through and job4 checks it is byte-identical.
				if(failOn != null && new String(request, "UTF-8").indexOf(failOn) >= 0) {
					failOn = null;
					failed = rounds.size() - 1;
				} else {
					reply = addExtra(send(request));
				}
				// A length of -1 sends a 500 with no body.
				ex.sendResponseHeaders(reply == null ? 500 : 200, reply == null ? -1 : reply.length);
				if(reply != null) ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		gate.start();
		// The client is pointed at the gate, not the server.
		Harness.launch("http://127.0.0.1:" + gate.getAddress().getPort());
		System.setProperty("sociocell.ads", base + "/ads");
	}

	/**
	 * Copies until read returns 0 or -1, then closes the stream.
	 */
	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for(int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Posts the request bytes unchanged to the server and returns its gzip answer as is.
	 */
	static byte[] send(byte[] request) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/mobileApi").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(request);
		out.close();
		return read(c.getInputStream());
	}

	/**
	 * A request is an int (bytes of all framed chunks), two UTF strings, then chunks each prefixed
	 * by an int length; left drops by length plus 4 per chunk, e.g. a 20-byte chunk takes 24.
	 */
	static void record(byte[] request) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
		int left = in.readInt();
		in.readUTF();
		in.readUTF();
		while(left > 0) {
			byte[] c = new byte[in.readInt()];
			in.readFully(c);
			left -= c.length + 4;
			DataInputStream d = new DataInputStream(new ByteArrayInputStream(c));
			// 513 skips a byte and a string before its URL; 513 and 515 append a URL, 514 two maps
			// joined by "; ", 516 one map, any other kind only "kind ". E.g. a register form gives
			// "514 component=register ; username=dana password=pw1 ", which job2 matches.
			int kind = d.readInt();
			String s = kind + " ";
			if(kind == 513) {
				d.readByte();
				d.readUTF();
			}
			if(kind == 513 || kind == 515) s += d.readUTF();
			if(kind == 514) s += map(d) + "; ";
			if(kind == 514 || kind == 516) s += map(d);
			chunks.addElement(s);
		}
	}

	/**
	 * A count, then that many key/value string pairs, each pair followed by a space; a count of 0
	 * or less gives "".
	 */
	static String map(DataInputStream d) throws IOException {
		String s = "";
		for(int n = d.readInt(); n > 0; n--) s += d.readUTF() + "=" + d.readUTF() + " ";
		return s;
	}

	/** The answer with the extra messages after the server's. */
	static byte[] addExtra(byte[] reply) throws IOException {
		if(extra.isEmpty()) return reply;
		DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(reply)));
		byte[] body = new byte[in.readInt()];
		in.readUTF();
		String status = in.readUTF();
		in.readFully(body);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(body);
		for(int i = 0; i < extra.size(); i++) b.write((byte[]) extra.elementAt(i));
		// Queued messages go out once, in the first answer after they were added.
		extra.removeAllElements();
		// The current round is already in rounds, so rounds.size() > extraAt means a later round
		// has arrived.
		extraAt = rounds.size();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new GZIPOutputStream(z));
		out.writeInt(b.size());
		out.writeUTF("");
		out.writeUTF(status);
		b.writeTo(out);
		out.close();
		return z.toByteArray();
	}

	/**
	 * An int length followed by the message bytes, the same framing record reads.
	 */
	static byte[] framed(ByteArrayOutputStream m) throws IOException {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		new DataOutputStream(f).writeInt(m.size());
		m.writeTo(f);
		return f.toByteArray();
	}

	/** Another phone (its own session) uploads a text post by user. */
	static void postFromElsewhere(String user, String text) throws IOException {
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(c);
		byte[] content = ("<p>" + text + "</p>").getBytes("UTF-8");
		d.writeInt(517);
		d.writeUTF("smp:device://push/text/" + System.nanoTime());
		d.writeUTF("text");
		d.writeUTF(user);
		d.writeInt(content.length);
		d.write(content);
		byte[] p = framed(c);
		CRC32 crc = new CRC32();
		crc.update(p);
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		DataOutputStream rd = new DataOutputStream(r);
		rd.writeInt(p.length);
		// The CRC32 of the framed chunk as eight zero-padded hex digits.
		rd.writeUTF(String.format("%08x", crc.getValue()));
		rd.writeUTF("none");
		rd.write(p);
		send(r.toByteArray());
	}

	/**
	 * Runs a script with the current screen as its context and returns its value.
	 */
	static Value run(String script) {
		return new CommandRunner(script, SocioCell.get().viewManager.currentScreen).run();
	}

	static String option(String key) {
		return SocioCell.get().optionsManager.getOption(key);
	}

	/** The program stopped and started again (as destroyApp, then startApp of a new run): RMS stays. */
	static void restart() throws Exception {
		SocioCell.get().stop();
		SocioCell.get().start();
		// Ready once a screen exists and the display shows that screen's page.
		Harness.waitFor("the first screen", new Harness.Check() {
			public boolean ok() {
				ViewManager views = SocioCell.get().viewManager;
				return views.currentScreen != null && AppDisplay.current.getCurrent() == views.currentPage;
			}
		});
	}

	static ActionEvent find(String id) {
		return SocioCell.get().viewManager.currentScreen.getComponent(id);
	}

	/** Fills the install page's form and presses the button in the div button (register / login). */
	static void submit(String name, String password, final String button) throws Exception {
		// The button id names a container whose first child is the real button; the form is ready
		// once that child exists.
		Harness.waitFor("the install form", new Harness.Check() {
			public boolean ok() {
				return find(button) != null && ((Container) find(button)).getChildCount() > 0;
			}
		});
		((TextField) find("username")).setText(name);
		((TextField) find("password")).setText(password);
		// activate returns true when the child took the press.
		assertTrue(((Container) find(button)).getChild(0).activate());
	}

	static void waitForHome() throws Exception {
		Harness.waitFor("the home tabs", new Harness.Check() {
			public boolean ok() {
				return SocioCell.get().viewManager.currentScreen instanceof PageScreen && Harness.shown().indexOf("All posts") >= 0;
			}
		});
	}

	static void waitForChunk(String chunk) throws Exception {
		waitForChunk(0, chunk);
	}

	/** Waits for a request chunk holding the text among those sent from the index from on. */
	static void waitForChunk(final int from, final String chunk) throws Exception {
		Harness.waitFor("a request " + chunk, new Harness.Check() {
			public boolean ok() {
				// Searches the text of the sublist, so a fragment such as "username= " matches
				// inside a chunk.
				return chunks.subList(from, chunks.size()).toString().indexOf(chunk) >= 0;
			}
		});
	}

	/**
	 * Waits for count more rounds. The client handles an answer before its next round, so after 3 a
	 * round built after the call has been answered and handled, after 2 a round sent after it.
	 */
	static void waitForRounds(int count) throws Exception {
		// The target is fixed at call time, so rounds sent earlier do not count.
		final int n = rounds.size() + count;
		Harness.waitFor(count + " rounds", new Harness.Check() {
			public boolean ok() {
				return rounds.size() >= n;
			}
		});
	}

	/**
	 * First start with no user: the install page is fetched (513) and kept in the store.
	 */
	@Test
	public void job1_firstStartShowsTheInstallPageFromTheServer() throws Exception {
		Harness.waitForText("Choose a name and a password to register, or log in with yours.");
		assertTrue(Harness.shown(), Harness.shown().startsWith("Welcome to SocioCell\n"));
		assertTrue(chunks.toString(), chunks.contains("513 smp:sociocell://install/sociocell"));
		assertTrue(SocioCell.get().mediaManager.store.nameToIndex.containsKey("smp:sociocell://install/sociocell"));
		assertNull(option("username"));
	}

	/**
	 * Register, log out, a failed login that stores no user, a good login, then a restart that
	 * opens home directly.
	 */
	@Test
	public void job2_registerLogInWrongPasswordAndTheNextStartGoesHome() throws Exception {
		submit("dana", "pw1", "register");
		waitForHome();
		assertEquals("dana", option("username"));
		String sent = chunks.toString();
		assertTrue(sent, sent.indexOf("514 component=register ;") >= 0 && sent.indexOf(" username=dana ") > 0
				&& sent.indexOf(" password=pw1 ") > 0);
		run("smp.logout()");
		submit("dana", "wrong", "login");
		Harness.waitForText("Wrong password for dana.");
		assertNull(option("username"));
		submit("dana", "pw1", "login");
		waitForHome();
		restart();
		assertEquals("dana", option("username"));
		assertTrue(SocioCell.get().viewManager.screens.elementAt(0) instanceof PageScreen);
		waitForHome();
	}

	/**
	 * The home option holds the openTabs script that openHome runs.
	 */
	@Test
	public void job3_homeRunsTheHomeOptionAndOpensTheHomeTabSet() throws Exception {
		run("smp.openScml('smp:sociocell://new-post')");
		Harness.waitForText("What would you like to post?");
		assertEquals("smp.openTabs('smp:sociocell://home')", option("home"));
		run("smp.openHome()");
		waitForHome();
		PageScreen home = (PageScreen) SocioCell.get().viewManager.currentScreen;
		TabBar tabs = home.tabBar.tabStrip;
		assertEquals(2, tabs.tabs.size);
		assertEquals("Latest", ((FormItem) tabs.tabs.get(0)).getText());
		assertEquals("Post", ((FormItem) tabs.tabs.get(1)).getText());
		assertEquals(0, home.selectedIndex);
		assertTrue(Harness.shown(), Harness.shown().indexOf("No posts yet.") >= 0);
	}

	/**
	 * A 200 ms period makes rounds frequent; setting the option uploads it as a 516 chunk the
	 * server saves.
	 */
	@Test
	public void job4_syncPollsShowsItsStatusRetriesAFailedRoundAndUploadsOptions() throws Exception {
		run("smp.options().set('comm-period', '200')");
		run("view.cache('smp:device://new-post')");
		waitForChunk("516 comm-period=200 ");
		Harness.waitFor("the options on the server", new Harness.Check() {
			public boolean ok() throws Exception {
				Properties p = new Properties();
				p.load(new FileInputStream(new File(data, "options/dana.properties")));
				return "200".equals(p.getProperty("comm-period"));
			}
		});
		// four rounds come well before the default period (30 s) would allow a second
		waitForRounds(4);

		// A held round keeps the socket status view in the root view long enough to observe, and
		// it leaves once rounds answer at once.
		holding = 1500;
		final ViewManager views = SocioCell.get().viewManager;
		final ActionEvent status = (ActionEvent) views.namedViews.get("socket");
		Harness.waitFor("the status view", new Harness.Check() {
			public boolean ok() {
				return views.rootView.indexOfItem(status) >= 0;
			}
		});
		holding = 0;
		Harness.waitFor("the status view to go", new Harness.Check() {
			public boolean ok() {
				return views.rootView.indexOfItem(status) < 0;
			}
		});

		// The first round naming the profile page gets a 500; the client shows the error and
		// resends the same bytes.
		failOn = "smp:sociocell://profile";
		run("smp.openScml('smp:sociocell://profile')");
		Harness.waitForText("Connection error 0, trying again");
		Harness.waitFor("the retry", new Harness.Check() {
			public boolean ok() {
				return failed >= 0 && rounds.size() > failed + 1;
			}
		});
		assertTrue(java.util.Arrays.equals((byte[]) rounds.elementAt(failed), (byte[]) rounds.elementAt(failed + 1)));
		// Back from the error screen lands on the profile page the retry fetched.
		SocioCell.get().commandAction(SocioCell.COMM_BACK, AppDisplay.current.getCurrent());
		Harness.waitForText("Gender");
		assertEquals("Profile", ((Screen) AppDisplay.current.getCurrent()).getTitle());
	}

	@Test
	public void job4b_serverMessagesTakeEffect() throws Exception {
		// a server option; an answer not ending with message 0 is followed by a round at once, then
		// the client waits the new period
		extra.addElement(message(5, new Object[] {"comm-period", "60000"}));
		Harness.waitFor("the server's option", new Harness.Check() {
			public boolean ok() {
				return "60000".equals(option("comm-period"));
			}
		});
		Harness.waitFor("the round at once", new Harness.Check() {
			public boolean ok() {
				return rounds.size() > extraAt;
			}
		});
		Thread.sleep(1500);
		// Exactly one round in 1.5 s shows the 60 s period now rules.
		assertEquals(extraAt + 1, rounds.size());
		assertTrue(SocioCell.get().mediaManager.openFile("smp:device://comm").isOpen());
		assertTrue(SocioCell.get().mediaManager.openFile("smp:device://new-post").isOpen());
		// A message 2 naming a held file causes a 515 fetch of it; one naming an unheld file does
		// not.
		extra.addElement(message(2, new Object[] {"smp:device://comm", Boolean.FALSE, new Integer(7)}));
		extra.addElement(message(2, new Object[] {"smp:device://none", Boolean.FALSE, new Integer(1)}));
		// After this the new-post file is no longer open.
		extra.addElement(message(42, new Object[] {"smp:device://new-post", new Byte((byte) 2)}));
		extra.addElement(message(601, new Object[] {"12345", new Byte((byte) 1), "late"}));
		extra.addElement(message(9, new Object[] {Boolean.TRUE}));
		extra.addElement(message(5, new Object[] {"greeting", "hello"}));
		run("view.cache('smp:device://nothing')");
		waitForChunk("515 smp:device://comm");
		assertEquals("hello", option("greeting"));
		assertFalse(chunks.contains("515 smp:device://none"));
		assertFalse(SocioCell.get().mediaManager.openFile("smp:device://new-post").isOpen());
		Harness.waitFor("the renewed menu", new Harness.Check() {
			public boolean ok() {
				return SocioCell.get().mediaManager.openFile("smp:device://comm").isOpen();
			}
		});
		assertFalse(Harness.shown(), Harness.shown().startsWith("Oooops!"));
		// Sets the period back to 200 ms so later jobs keep fast rounds.
		extra.addElement(message(5, new Object[] {"comm-period", "200"}));
		run("view.cache('smp:device://nothing')");
	}

	@Test
	public void job4c_aGzipReplySkipsWhatItHasDecodedAndEndsWithMinusOne() throws Exception {
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		OutputStream gz = new GZIPOutputStream(z);
		gz.write("hello".getBytes("UTF-8"));
		gz.close();
		// Appending the gzip data to itself puts a second member after the first.
		z.write(z.toByteArray()); // more bytes follow the reply on the stream
		// The reader must return only the first member's "hello": 'h', skip "el", 'l', 'o', then
		// -1 on every further read.
		InputStream in = new InflaterStream(new ByteArrayInputStream(z.toByteArray()), 5000, 1, true);
		assertEquals('h', in.read());
		assertEquals(2, in.skip(2));
		assertEquals('l', in.read());
		assertEquals('o', in.read());
		assertEquals(-1, in.read());
		assertEquals(-1, in.read());
	}

	@Test
	public void job5_aNotificationFromTheServerShowsViewAndCancelAndViewOpensThePost() throws Exception {
		final Device device = DeviceFactory.getDevice();
		final Vector vibrations = new Vector();
		// A proxy around the real device records each vibrate argument and passes every call
		// through; the finally restores the device.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if(m.getName().equals("vibrate")) vibrations.addElement(args[0]);
						return m.invoke(device, args);
					}
				}));
		try {
			postFromElsewhere("erin", "Hi from erin");
			Harness.waitForText("New text post from erin\nView\nCancel\n");
		} finally {
			DeviceFactory.setDevice(device);
		}
		assertTrue(SocioCell.get().viewManager.modalView != null);
		// One vibration of 200 for the notification.
		assertEquals("[200]", vibrations.toString());
		ActionEvent view = findText(((Screen) AppDisplay.current.getCurrent()).scroller, "View");
		while(!view.activate()) view = view.parent;
		Harness.waitForText("Hi from erin");
		assertEquals("Post by erin", ((Screen) AppDisplay.current.getCurrent()).getTitle());
	}

	/**
	 * Depth-first in child order, returning the first FormItem whose text matches, or null.
	 */
	static ActionEvent findText(ActionEvent item, String text) {
		if(item instanceof FormItem && text.equals(((FormItem) item).getText())) return item;
		for(int i = 0; item instanceof Container && i < ((Container) item).getChildCount(); i++) {
			ActionEvent found = findText(((Container) item).getChild(i), text);
			if(found != null) return found;
		}
		return null;
	}

	@Test
	public void job6_optionsFromPagesAndScriptsAreKeptAcrossRestartsAndLogoutForgetsTheUser() throws Exception {
		// The set-attr tag stores color as an option that the ${color} value then reads.
		String markup = "<html><set-attr color=\"teal\"/><input id=\"c\" value=\"${color}\"/></html>";
		ScreenController.open(new PageHeader(SocioCell.get().viewManager.currentScreen, new NamedText("opts", markup), null));
		Harness.waitFor("the page", new Harness.Check() {
			public boolean ok() {
				return find("c") instanceof TextField;
			}
		});
		assertEquals("teal", ((TextField) find("c")).getText());
		assertEquals("teal", run("smp.options().get('color')").value().text);
		run("smp.options().set('mood', 'calm')");
		waitForChunk("mood=calm ");
		restart();
		waitForHome();
		assertEquals("teal", option("color"));
		assertEquals("calm", option("mood"));
		// another's post, made before the round that tells the server of the logout, brings no notification
		int n = chunks.size();
		// Holding keeps the logout round open while erin posts, so the post lands before the
		// server learns of the logout.
		holding = 1500;
		run("smp.logout()");
		waitForChunk(n, "username= ");
		postFromElsewhere("erin", "Who is there?");
		holding = 0;
		Harness.waitForText("Choose a name");
		waitForRounds(2);
		// After two more rounds no notification was opened.
		assertNull(SocioCell.get().viewManager.modalView);
		restart();
		assertNull(option("username"));
		// Logout clears the user but keeps other options across a restart.
		assertEquals("calm", option("mood"));
		Harness.waitForText("Choose a name");
	}

	@Test
	public void job7_filesAreKeptInRmsRenewedOnMessage2AndRefreshFetchesAgain() throws Exception {
		// A cached file is kept in RMS under "new-post", so after a restart opening it sends no
		// 513.
		run("view.cache('smp:device://new-post')");
		Harness.waitFor("the cached file", new Harness.Check() {
			public boolean ok() {
				return SocioCell.get().mediaManager.store.nameToIndex.containsKey("new-post");
			}
		});
		restart();
		assertTrue(SocioCell.get().mediaManager.store.nameToIndex.containsKey("new-post"));
		int n = chunks.size();
		run("smp.openScml('smp:device://new-post')");
		Harness.waitForText("What would you like to post?");
		assertFalse(chunks.subList(n, chunks.size()).contains("513 smp:device://new-post"));

		run("smp.openScml('smp:sociocell://latest')");
		Harness.waitForText("Hi from erin");
		postFromElsewhere("finn", "Fresh from finn");
		// The post leads the server to name Latest; the client fetches it again (515) without
		// redrawing, so the shown page lacks the new post until reopened.
		waitForChunk("515 smp:sociocell://latest"); // message 2: the page held in RMS is fetched again
		Thread.sleep(500);
		assertTrue(Harness.shown().indexOf("Fresh from finn") < 0);
		n = chunks.size();
		run("smp.openScml('smp:sociocell://latest')");
		Harness.waitForText("Fresh from finn");
		assertFalse(chunks.subList(n, chunks.size()).contains("513 smp:sociocell://latest"));
		final int before = chunks.size();
		// Refresh fetches the page again (513) even though a copy is held.
		SocioCell.get().viewManager.currentScreen.commandAction(SocioCell.COMM_REFRESH, AppDisplay.current.getCurrent());
		Harness.waitFor("Refresh fetching the page again", new Harness.Check() {
			public boolean ok() {
				return chunks.subList(before, chunks.size()).contains("513 smp:sociocell://latest");
			}
		});
		Harness.waitForText("Fresh from finn");

		// the home tab set: a reload keeps the embedded Latest's held copy, Refresh fetches it again
		Harness.waitFor("the answer to the Refresh", new Harness.Check() {
			public boolean ok() {
				// Waits until the Refresh's request is no longer listed as awaiting its answer, so
				// the overwrite below is not replaced by it.
				return !SocioCell.get().responseInformer.table.containsKey("smp:sociocell://latest");
			}
		});
		// Overwrites the held copy so a refetch would be visible.
		OutputStream held = SocioCell.get().mediaManager.openFile("smp:sociocell://latest").openOutput();
		held.write("<p>an old copy</p>".getBytes("UTF-8"));
		held.close();
		run("smp.openTabs('smp:sociocell://home')");
		Harness.waitForText("an old copy");
		final Screen tabs = Harness.screen();
		n = chunks.size();
		run("view.reload()");
		Harness.waitFor("the reload", new Harness.Check() {
			public boolean ok() {
				return Harness.screen() != tabs && Harness.shown().indexOf("an old copy") >= 0;
			}
		});
		// A reload of the tab set uses the held copy without a 513.
		assertFalse(chunks.subList(n, chunks.size()).contains("513 smp:sociocell://latest"));
		SocioCell.get().viewManager.currentScreen.commandAction(SocioCell.COMM_REFRESH, AppDisplay.current.getCurrent());
		Harness.waitForText("Fresh from finn");

		// a post made while the phone is off (after its last round): its first round names the held
		// pages that changed
		SocioCell.get().stop();
		final ViewManager views = SocioCell.get().viewManager;
		Harness.waitFor("the last round to end", new Harness.Check() {
			public boolean ok() {
				return views.rootView.indexOfItem((ActionEvent) views.namedViews.get("socket")) < 0;
			}
		});
		postFromElsewhere("gus", "Gus was here");
		final int stopped = chunks.size();
		restart();
		// The first round after restart makes the client fetch Latest again (515).
		Harness.waitFor("Latest fetched again", new Harness.Check() {
			public boolean ok() {
				return chunks.subList(stopped, chunks.size()).contains("515 smp:sociocell://latest");
			}
		});
		run("smp.openTabs('smp:sociocell://home')");
		Harness.waitForText("Gus was here");
	}
}
