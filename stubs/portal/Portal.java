// Stand-in for the ring-back tone portal www.rbt-portal.example, which can't be had here.
// It serves the catalogue in songs.txt (CODE|TITLE|ARTIST a line) over HTTP, reached through the JVM's
// proxy setting, so requests arrive with the whole URL. main starts it on a free port, points
// http.proxyHost/http.proxyPort at it and runs MicroEmulator's org.microemu.app.Main with the arguments.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Portal {
    private final String operator;
    private final List<String[]> songs = new ArrayList<>();
    private final Map<String, Integer> ratings = new HashMap<>();

    private Portal(String operator, String catalogue) throws IOException {
        this.operator = operator;
        for (String line : Files.readAllLines(Paths.get(catalogue), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) songs.add(line.split("\\|"));
        }
    }

    /** Starts the portal on 127.0.0.1:port (0 for a free one), answering the given operator. */
    public static HttpServer start(int port, String operator) throws IOException {
        Portal portal = new Portal(operator, "stubs/portal/songs.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", portal::handle); // one dispatcher thread: handle runs one request at a time
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(0, System.getProperty("operator", "TSEL"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        org.microemu.app.Main.main(args);
    }

    private void handle(HttpExchange ex) throws IOException {
        System.out.println("portal: " + ex.getRequestURI());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String body;
        if (path.equals("/mywap/myip.php")) {
            body = operator;
        } else if (path.equals("/waprbt/lagu.php")) {
            body = list(q);
        } else if (path.equals("/waprbt/rating.php")) {
            ratings.merge(q.get("kdlagu"), 1, Integer::sum);
            body = "OK";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String list(Map<String, String> q) {
        String artist = q.get("a"), title = q.get("j");
        boolean top = artist == null && title == null;
        List<String[]> found = new ArrayList<>();
        for (String[] song : songs) {
            if (top || (artist != null ? contains(song[2], artist) : contains(song[1], title))) found.add(song);
        }
        if (top) found.sort((x, y) -> ratings.getOrDefault(y[0], 0) - ratings.getOrDefault(x[0], 0));
        if (found.isEmpty()) return "Pencarian Tidak Ditemukan*;";
        StringBuilder out = new StringBuilder();
        for (String[] song : found) out.append(song[1]).append('*').append(song[0]).append(';');
        return out.toString();
    }

    private static boolean contains(String field, String text) {
        return field.toLowerCase().contains(text.toLowerCase());
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
