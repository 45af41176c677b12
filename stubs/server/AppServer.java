/*
 * Stand-in for the SocioCell app server (not part of the phone client). It speaks SyncClient's
 * protocol on POST /mobileApi and answers the ad fetchers on GET /ads/..; see stubs/README.md.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

/** HTTP front, request framing, sessions and the handling of each request chunk. */
public final class AppServer {
    /** Option names the client's OptionsManager reads. */
    static final String USERNAME_OPTION = "username", HOME_OPTION = "home";
    /** The phone's option that names the newest post it was told of; set by the server (message 5). */
    static final String SEEN_OPTION = "seen-post";
    static final String HOME_SCRIPT = "smp.openTabs('smp:sociocell://home')";

    /** One client, known by the status string the server gave it. */
    static final class Session {
        final String status;
        String user;
        final Map<String, String> options = new HashMap<>();
        final List<byte[]> queued = new ArrayList<>();
        /** Others' post notifications (message 4), written only when a round ends with a user logged in. */
        final List<byte[]> notices = new ArrayList<>();
        /** The id of the newest post the phone was told of, from the options of its first round. */
        int seen;
        Session(String status) { this.status = status; }
    }

    final Store store;
    final Pages pages;
    final Map<String, Session> sessions = new HashMap<>();
    final Random rand = new Random();

    AppServer(File dir, File dataDir) throws IOException {
        store = new Store(dataDir);
        pages = new Pages(dir, store);
    }

    /** Starts the server on the loopback port (0 = any free port), pages under dir, data under dir/data. */
    public static HttpServer start(int port, String dir) throws IOException {
        return start(port, dir, new File(dir, "data").getPath());
    }

    public static HttpServer start(int port, String dir, String dataDir) throws IOException {
        AppServer app = new AppServer(new File(dir), new File(dataDir));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/mobileApi", app::api);
        http.createContext("/ads/", app.pages::ads);
        http.createContext("/media/", app.pages::media);
        http.start();
        app.pages.base = "http://127.0.0.1:" + http.getAddress().getPort();
        return http;
    }

    /** Arguments: port dir [dataDir]. */
    public static void main(String[] args) throws IOException {
        HttpServer http = args.length > 2 ? start(Integer.parseInt(args[0]), args[1], args[2]) : start(Integer.parseInt(args[0]), args[1]);
        System.out.println("SocioCell server stand-in at http://127.0.0.1:" + http.getAddress().getPort());
    }

    private void api(HttpExchange ex) throws IOException {
        byte[] reply;
        try {
            reply = answer(readAll(ex.getRequestBody()));
        } catch (IOException e) {
            System.err.println("mobileApi: " + e);
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Request: int payloadLength, UTF digest (CRC-32 of the payload, 8 lowercase hex digits), UTF
     * status, payload = { int length; chunk }*. Reply (gzip): int bodyLength, UTF "", UTF status,
     * body = { int length; message }*, always ending with message 0.
     */
    synchronized byte[] answer(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        byte[] payload = new byte[in.readInt()];
        String digest = in.readUTF();
        String status = in.readUTF();
        in.readFully(payload);
        CRC32 crc = new CRC32();
        crc.update(payload);
        if (!digest.equals(String.format("%08x", crc.getValue()))) {
            throw new IOException("digest " + digest + " does not match the payload");
        }
        boolean fresh = "none".equals(status) || status.length() == 0;
        if (fresh) {
            status = "s" + Long.toHexString(rand.nextLong() & Long.MAX_VALUE);
        }
        Session session = sessions.computeIfAbsent(status, Session::new);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataInputStream chunks = new DataInputStream(new ByteArrayInputStream(payload));
        while (chunks.available() > 0) {
            byte[] chunk = new byte[chunks.readInt()];
            chunks.readFully(chunk);
            try {
                handle(session, new DataInputStream(new ByteArrayInputStream(chunk)), body);
            } catch (IOException | RuntimeException e) {
                System.err.println("mobileApi: bad chunk skipped: " + e);
            }
        }
        if (fresh) { // a phone that was off learns which pages the posts made meanwhile changed
            for (Store.Post post : store.posts.subList(Math.min(session.seen, store.posts.size()), store.posts.size())) {
                session.queued.addAll(changed(post));
            }
        }
        for (byte[] m : session.queued) {
            body.write(m);
        }
        session.queued.clear();
        if (session.user != null) {
            for (byte[] m : session.notices) {
                body.write(m);
            }
        }
        session.notices.clear();
        body.write(message(0));

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(zipped))) {
            out.writeInt(body.size());
            out.writeUTF("");
            out.writeUTF(session.status);
            body.writeTo(out);
        }
        return zipped.toByteArray();
    }

    private void handle(Session s, DataInputStream in, ByteArrayOutputStream out) throws IOException {
        int kind = in.readInt();
        switch (kind) {
            case 513: { // plain load: byte version, UTF id, UTF url
                in.readByte();
                in.readUTF();
                String url = in.readUTF();
                out.write(content(7, url, pages.content(url)));
                break;
            }
            case 514: // component request: component attributes, field values, then the 513 block
                component(s, readMap(in), readMap(in), in, out);
                break;
            case 515: { // pending request: UTF url, int n
                String url = in.readUTF();
                in.readInt();
                out.write(content(7, url, pages.content(url)));
                break;
            }
            case 516: { // options: int n, n x (UTF key, UTF value); a new connection sends them all
                Map<String, String> options = readMap(in);
                // a known name logs the session in, any other (Log out sends "") logs it out
                if (options.containsKey(USERNAME_OPTION)) {
                    s.user = store.password(options.get(USERNAME_OPTION)) != null ? options.get(USERNAME_OPTION) : null;
                }
                if (s.user == null) {
                    s.options.putAll(options);
                } else {
                    store.putOptions(s.user, options);
                }
                if (options.containsKey(SEEN_OPTION)) {
                    s.seen = Integer.parseInt(options.get(SEEN_OPTION));
                }
                break;
            }
            case 517: // post upload: UTF pushUri, UTF type, UTF username, int len, bytes
                upload(s, in, out);
                break;
            default:
                throw new IOException("unknown chunk kind " + kind);
        }
    }

    /** Register or log in from the install page's form. */
    private void component(Session s, Map<String, String> attrs, Map<String, String> values, DataInputStream in,
                           ByteArrayOutputStream out) throws IOException {
        in.readInt();
        in.readByte();
        String id = in.readUTF();
        in.readUTF();
        String name = values.containsKey("username") ? values.get("username").trim() : "";
        String password = values.containsKey("password") ? values.get("password") : "";
        String known = store.password(name);
        // The button's component names the job; a form without one logs in a known name, else registers.
        String act = attrs.containsKey("component") ? attrs.get("component")
                : values.containsKey("username") ? (known != null ? "login" : "register") : null;
        if ("profile".equals(act) || "preview".equals(act)) {
            out.write(content(601, id, profile(act, values)));
            return;
        }
        if (!"register".equals(act) && !"login".equals(act)) {
            out.write(content(601, id, null));
            return;
        }
        String problem = name.length() == 0 || password.length() == 0 ? "Enter a name and a password."
                : !name.matches("[A-Za-z0-9._-]{1,32}") ? "Use only letters, digits, '.', '_' and '-' in the name."
                : known == null && "login".equals(act) ? "There is no user " + name + ". Register first."
                : known != null && !known.equals(password)
                    ? ("register".equals(act) ? "The name " + name + " is taken." : "Wrong password for " + name + ".")
                : null;
        if (problem != null) {
            out.write(content(601, id, notice(problem)));
            return;
        }
        if (known == null) {
            store.addUser(name, password);
        }
        s.user = name;
        s.options.put(USERNAME_OPTION, name); // as message 5 sets it on the phone, in place of a logged-out ""
        store.putOptions(name, s.options);
        s.options.clear();
        out.write(message(5, USERNAME_OPTION, name));
        out.write(message(5, HOME_OPTION, HOME_SCRIPT));
        out.write(content(601, id, notice("Welcome, " + name + ".")));
        out.write(message(4, "smp.openHome()"));
    }

    /** Stores an uploaded post once (a resent round finds it by its push URI) and tells everyone. */
    private void upload(Session s, DataInputStream in, ByteArrayOutputStream out) throws IOException {
        String push = in.readUTF();
        String type = in.readUTF();
        String user = in.readUTF();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        if (user.length() == 0 && s.user != null) {
            user = s.user;
        }
        Store.Post post = store.find(push);
        if (post == null) {
            post = store.add(push, type, user, data);
            List<byte[]> changed = changed(post);
            for (Session other : sessions.values()) {
                if (other != s) {
                    other.queued.addAll(changed);
                    other.notices.add(message(4, notifyScript(post)));
                }
            }
            for (byte[] m : changed) {
                out.write(m);
            }
        }
        out.write(message(42, push, (byte) 2));
        out.write(message(4, notifyScript(post)));
    }

    /**
     * Message 2 (UTF url, bool, int version: the post's id) for each page that the new post
     * changes, then 5 seen-post with its id; a client holding one of the pages fetches it again
     * (request 515).
     */
    private static List<byte[]> changed(Store.Post post) throws IOException {
        List<byte[]> messages = new ArrayList<>();
        for (String page : new String[] {"latest", "feed", "feed/" + post.user, "people"}) {
            messages.add(message(2, "smp:sociocell://" + page, false, post.id));
        }
        messages.add(message(5, SEEN_OPTION, String.valueOf(post.id)));
        return messages;
    }

    private static String notifyScript(Store.Post post) {
        String text = "New " + post.type + " post from " + post.user;
        return "smp.notifyScml('" + text.replaceAll("['\"\\\\]", "") + "', 'smp:sociocell://post/" + post.id + "')";
    }

    /**
     * The profile page's answer: the values it received, a line each. "profile" (Save) puts them in
     * place of the element "saved"; "preview" puts them into the page's dialog "preview-dialog"
     * (its element "preview-body") and opens it with an evaluate block.
     */
    private static byte[] profile(String act, Map<String, String> values) {
        boolean save = "profile".equals(act);
        String box = save ? "saved" : "preview-body";
        StringBuilder b = new StringBuilder("<ajax-response><div id=\"" + box + "\"><div id=\"" + box + "\">");
        b.append(save ? "<p>Saved:</p>" : "");
        for (Map.Entry<String, String> e : values.entrySet()) {
            b.append("<p>").append(Pages.esc(e.getKey() + ": " + e.getValue())).append("</p>");
        }
        b.append("</div></div>");
        b.append(save ? "" : "<evaluate><onload onclick=\"preview-dialog\"/></evaluate>");
        return b.append("</ajax-response>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An ajax-response that puts the text in the install page's element "msg". */
    private static byte[] notice(String text) {
        String p = "<p id=\"msg\">" + Pages.esc(text) + "</p>";
        return ("<ajax-response><div id=\"msg\">" + p + "</div></ajax-response>").getBytes(StandardCharsets.UTF_8);
    }

    /** Message 7 or >600: UTF key, byte status (1 found, 0 not found), content bytes. */
    private static byte[] content(int type, String key, byte[] data) throws IOException {
        return message(type, key, (byte) (data == null ? 0 : 1), data == null ? new byte[0] : data);
    }

    /** One length-prefixed message: int type, then each field (String as UTF, Byte, Boolean, Integer, raw byte[]). */
    public static byte[] message(int type, Object... fields) throws IOException {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(m);
        d.writeInt(type);
        for (Object f : fields) {
            if (f instanceof String) {
                d.writeUTF((String) f);
            } else if (f instanceof Byte) {
                d.writeByte((Byte) f);
            } else if (f instanceof Boolean) {
                d.writeBoolean((Boolean) f);
            } else if (f instanceof Integer) {
                d.writeInt((Integer) f);
            } else {
                d.write((byte[]) f);
            }
        }
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        new DataOutputStream(framed).writeInt(m.size());
        m.writeTo(framed);
        return framed.toByteArray();
    }

    private static Map<String, String> readMap(DataInputStream in) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (int n = in.readInt(); n > 0; n--) {
            map.put(in.readUTF(), in.readUTF());
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
