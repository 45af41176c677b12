/*
 * Part of the app server stand-in (stubs/server): the content behind each URL the client loads
 * (markup files, menus and tab sets built from stubs/menus/*.txt, feed and people pages built from
 * the stored posts, the posts' media) and the ad services' answers (stubs/ads/*.ad).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.imageio.ImageIO;

final class Pages {
    static final int PAGE_SIZE = 5;

    private final File dir;
    private final Store store;
    private final Map<String, Integer> adTurns = new HashMap<>();
    /** http://host:port of this server, for the directsrc pictures of a post page. */
    String base = "";

    Pages(File dir, Store store) {
        this.dir = dir;
        this.store = store;
    }

    /**
     * Content of smp:<scheme>://<path>, null when there is none. Menu files (for openFeed/openList):
     * feed[/user] (a page of PAGE_SIZE posts an item, newest first), people. Markup: latest (the
     * newest posts), post/<id>. media/<id>: a post's content. Else pages/<path>.scml, else
     * menus/<path>.txt as a Menu file: its first line the menu's name, then an item a line,
     * "label|action|help", '#' starting a comment line.
     */
    synchronized byte[] content(String url) throws IOException {
        String path = url.substring(url.indexOf("://") + 3);
        String[] parts = path.split("/");
        if (path.contains("..")) {
            return null;
        }
        if (parts[0].equals("feed")) {
            return feed(parts.length > 1 ? parts[1] : null);
        }
        if (path.equals("people")) {
            return people();
        }
        if (path.equals("latest")) {
            List<Store.Post> posts = posts(null);
            return page("Latest posts", posts.subList(0, Math.min(PAGE_SIZE, posts.size())), "src",
                    "<p><a onclick=\"smp.openFeed('smp:sociocell://feed')\">All posts</a></p>"
                    + "<p><a onclick=\"smp.openList('smp:sociocell://people')\">People</a></p>"
                    + "<p><a onclick=\"smp.openScml('smp:sociocell://profile')\">Profile</a></p>");
        }
        Store.Post post = parts.length > 1 && parts[1].matches("\\d+") ? store.find(Integer.parseInt(parts[1])) : null;
        if (parts[0].equals("post")) {
            return post == null ? null : page("Post by " + post.user, Collections.singletonList(post), "directsrc", "");
        }
        if (parts[0].equals("media")) {
            return post == null ? null : "drawing".equals(post.type) ? png(store.data(post)) : store.data(post);
        }
        File page = new File(dir, "pages/" + path + ".scml");
        if (page.isFile()) {
            return Files.readAllBytes(page.toPath());
        }
        File f = new File(dir, "menus/" + path + ".txt");
        if (!f.isFile()) {
            return null;
        }
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                items.add(line.split("\\|", 4));
            }
        }
        return menu(items.remove(0)[0], items);
    }

    /** The posts, newest first; only the user's when user is not null. */
    private List<Store.Post> posts(String user) {
        List<Store.Post> posts = new ArrayList<>();
        for (int i = store.posts.size() - 1; i >= 0; i--) {
            if (user == null || user.equals(store.posts.get(i).user)) {
                posts.add(store.posts.get(i));
            }
        }
        return posts;
    }

    /** The paged feed: one item a page, label = the page's title, help = its markup. */
    private byte[] feed(String user) throws IOException {
        List<Store.Post> posts = posts(user);
        List<String[]> pages = new ArrayList<>();
        int count = Math.max(1, (posts.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        for (int i = 0; i < count; i++) {
            String title = (user == null ? "Feed " : user + " ") + (i + 1) + "/" + count;
            List<Store.Post> some = posts.subList(i * PAGE_SIZE, Math.min(posts.size(), (i + 1) * PAGE_SIZE));
            pages.add(new String[] {title, "", new String(page(title, some, "uri", ""), StandardCharsets.UTF_8)});
        }
        return menu(user == null ? "Feed" : "Posts by " + user, pages);
    }

    /** Everyone who posted, newest poster first; choosing one opens their feed. */
    private byte[] people() throws IOException {
        Map<String, int[]> count = new LinkedHashMap<>();
        for (Store.Post p : posts(null)) {
            count.computeIfAbsent(p.user, u -> new int[1])[0]++;
        }
        List<String[]> items = new ArrayList<>();
        for (Map.Entry<String, int[]> e : count.entrySet()) {
            int n = e.getValue()[0];
            items.add(new String[] {e.getKey() + " (" + n + (n == 1 ? " post)" : " posts)"),
                    "smp.openFeed('smp:sociocell://feed/" + e.getKey().replaceAll("['\"\\\\/]", "") + "')", ""});
        }
        if (items.isEmpty()) {
            items.add(new String[] {"Nobody has posted yet: make the first post", "smp.openScml('smp:sociocell://new-post')", ""});
        }
        return menu("People", items);
    }

    /**
     * A markup page showing the posts, then the extra markup. Pictures are img elements with the
     * attribute img: src, uri, or directsrc (then fetched straight from this server's /media/).
     */
    private byte[] page(String title, List<Store.Post> posts, String img, String extra) throws IOException {
        StringBuilder b = new StringBuilder("<html><title>").append(esc(title)).append("</title>");
        if (posts.isEmpty()) {
            b.append("<p>No posts yet.</p>");
        }
        for (Store.Post p : posts) {
            b.append("<div class=\"post\"><p><b>").append(esc(p.user)).append("</b> ").append(date(p.time)).append("</p>");
            String src = "smp:sociocell://media/" + p.id;
            if ("text".equals(p.type)) {
                b.append(esc(new String(store.data(p), StandardCharsets.UTF_8))
                        .replace("&lt;p&gt;", "<p>").replace("&lt;/p&gt;", "</p>").replace("&lt;br/&gt;", "<br/>"));
            } else if ("audio".equals(p.type)) {
                b.append("<audio src=\"").append(src).append("\"/>");
            } else {
                b.append("<img ").append(img).append("=\"").append(img.equals("directsrc") ? base + "/media/" + p.id : src).append("\"/>");
            }
            b.append("</div>");
        }
        return utf8(b.append(extra).append("</html>").toString());
    }

    /**
     * Menu file: UTF name; int count; count x (UTF label; UTF action; UTF help; int len; bytes); the
     * items are {label, action, help[, icon]}, the data part is the icon file under menus/ (a tab's
     * icon) or empty.
     */
    private byte[] menu(String name, List<String[]> items) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeInt(items.size());
        for (String[] item : items) {
            for (int i = 0; i < 3; i++) {
                out.writeUTF(i < item.length ? item[i].trim() : "");
            }
            byte[] icon = item.length > 3 ? Files.readAllBytes(new File(dir, "menus/" + item[3].trim()).toPath()) : new byte[0];
            out.writeInt(icon.length);
            out.write(icon);
        }
        return bytes.toByteArray();
    }

    /** A drawing upload (int width, int height, ARGB pixels, all little-endian) as a PNG. */
    private static byte[] png(byte[] raw) throws IOException {
        IntBuffer ints = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        int w = ints.get(0), h = ints.get(1);
        int[] pixels = new int[w * h];
        ints.position(2);
        ints.get(pixels);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** GET /media/<id>: a post's content as media/<id>, for directsrc. */
    void media(HttpExchange ex) throws IOException {
        byte[] body = content("smp:sociocell:/" + ex.getRequestURI().getPath());
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /**
     * GET /ads/buzzcity?site=..&size=.. and /ads/adfonic: the next ad of stubs/ads/*.ad in turn
     * (buzzcity size 1 takes text ads, other sizes image ads), as lines type=, value= or image=
     * (absolute URL), target=. Any other /ads/<file> is that file (the ads' images).
     */
    void ads(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/ads/".length());
        String query = ex.getRequestURI().getQuery();
        byte[] body;
        if (name.equals("buzzcity") || name.equals("adfonic")) {
            String kind = !name.equals("buzzcity") ? null : query != null && query.matches("(.*&)?size=1(&.*)?") ? "text" : "image";
            body = ad(name, kind, "http://" + ex.getRequestHeaders().getFirst("Host") + "/ads/");
        } else {
            File f = new File(dir, "ads/" + name);
            body = name.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized byte[] ad(String service, String kind, String base) throws IOException {
        File[] files = new File(dir, "ads").listFiles((d, n) -> n.endsWith(".ad"));
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        List<Properties> ads = new ArrayList<>();
        for (File f : files) {
            Properties ad = new Properties();
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                ad.load(r);
            }
            if (kind == null || kind.equals(ad.getProperty("type"))) {
                ads.add(ad);
            }
        }
        if (ads.isEmpty()) {
            return null;
        }
        int turn = adTurns.merge(service, 1, Integer::sum) - 1;
        Properties ad = ads.get(turn % ads.size());
        String line = "image".equals(ad.getProperty("type")) ? "image=" + base + ad.getProperty("image") : "value=" + ad.getProperty("value");
        return utf8("type=" + ad.getProperty("type") + "\n" + line + "\ntarget=" + ad.getProperty("target") + "\n");
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
