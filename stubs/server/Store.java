/*
 * Part of the app server stand-in (stubs/server): users, posts and options, kept in memory and
 * in plain files under the data dir (users.txt, posts.txt, posts/<id>, options/<user>.properties).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Store {
    static final class Post {
        final int id;
        final String push, type, user;
        final long time;
        Post(int id, String push, String type, String user, long time) {
            this.id = id; this.push = push; this.type = type; this.user = user; this.time = time;
        }
    }

    private final File dir;
    private final Map<String, String> users = new HashMap<>();
    final List<Post> posts = new ArrayList<>();

    Store(File dir) throws IOException {
        this.dir = dir;
        new File(dir, "posts").mkdirs();
        new File(dir, "options").mkdirs();
        for (String[] f : lines("users.txt")) {
            users.put(f[0], f[1]);
        }
        for (String[] f : lines("posts.txt")) {
            posts.add(new Post(Integer.parseInt(f[0]), f[1], f[2], f[3], Long.parseLong(f[4])));
        }
    }

    String password(String user) {
        return users.get(user);
    }

    void addUser(String user, String password) throws IOException {
        users.put(user, password);
        append("users.txt", user + "\t" + password);
    }

    Post find(String push) {
        for (Post p : posts) {
            if (p.push.equals(push)) {
                return p;
            }
        }
        return null;
    }

    Post find(int id) {
        return id > 0 && id <= posts.size() ? posts.get(id - 1) : null;
    }

    Post add(String push, String type, String user, byte[] data) throws IOException {
        Post p = new Post(posts.size() + 1, push, type, user, System.currentTimeMillis());
        Files.write(new File(dir, "posts/" + p.id).toPath(), data);
        posts.add(p);
        append("posts.txt", p.id + "\t" + push + "\t" + type + "\t" + user + "\t" + p.time);
        return p;
    }

    byte[] data(Post p) throws IOException {
        return Files.readAllBytes(new File(dir, "posts/" + p.id).toPath());
    }

    /** Merges the options into the user's options file. */
    void putOptions(String user, Map<String, String> options) throws IOException {
        if (options.isEmpty()) {
            return;
        }
        File f = new File(dir, "options/" + user + ".properties");
        Properties stored = new Properties();
        if (f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                stored.load(r);
            }
        }
        stored.putAll(options);
        try (Writer w = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
            stored.store(w, "options uploaded by " + user);
        }
    }

    private List<String[]> lines(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        File f = new File(dir, name);
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (line.length() > 0) {
                    out.add(line.split("\t", -1));
                }
            }
        }
        return out;
    }

    private void append(String name, String line) throws IOException {
        Files.write(new File(dir, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
