package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.video.taptapdownloader.videodownloader.tapfree.base.zase.AESUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A replacement for the app's servers (not the real ones), run on this machine. It serves, from the
 * data files in dataDir, everything the app asks its servers for:
 * - POST /Videodw/first (BaseApp.requestKaiguan): the remote config, first-&lt;country&gt;.json else first.json;
 * - POST /Videodw/keywords?lang=..&amp;country=.. (TabPresenter.getHotData): hot words,
 *   keywords-&lt;lang&gt;-&lt;country&gt;.json, else keywords-&lt;lang&gt;.json, else keywords.json;
 * - POST /Videodw/feedback (FeedbackActivity) and /Videodw/feedbackurl (NoVideoPopup): the form is stored
 *   (one line per request appended to storeDir/feedback.txt or feedbackurl.txt) and answered "ok";
 * - GET /easylist/easylist.txt (AdBlockManager): the ad-block filter list easylist.txt, as plain text.
 * The /Videodw answers are encrypted like the real ones: Base64 URL-safe of AESUtils.encrypt(text), which
 * AESUtils.decrypt opens. Other paths answer 404. Point the app at it with the system property
 * "tapfree.server" = the base URL that start(port) returns (see Constants.server).
 */
public class ReplacementServer {

    private final File dataDir;
    private final File storeDir;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private HttpServer server;

    public ReplacementServer(File dataDir, File storeDir) {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the base URL, e.g. "http://127.0.0.1:8080". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The fields (query and form, URL-decoded) of every request received on path, oldest first. */
    public List<Map<String, String>> received(String path) {
        synchronized (received) {
            List<Map<String, String>> list = received.get(path);
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> fields = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), fields);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), fields);
            synchronized (received) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(fields);
            }
            switch (path) {
                case "/Videodw/first":
                    sendEncrypted(ex, pick("first", fields.get("country")));
                    break;
                case "/Videodw/keywords":
                    sendEncrypted(ex, pick("keywords", fields.get("lang"), fields.get("country")));
                    break;
                case "/Videodw/feedback":
                case "/Videodw/feedbackurl":
                    store(path.substring(path.lastIndexOf('/') + 1), fields);
                    sendEncrypted(ex, "ok");
                    break;
                case "/easylist/easylist.txt":
                    send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(new File(dataDir, "easylist.txt").toPath()));
                    break;
                default:
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The most specific data file: name-key1-key2.json, then name-key1.json, then name.json. */
    private String pick(String name, String... keys) throws IOException {
        List<String> names = new ArrayList<>();
        String n = name;
        for (String key : keys) {
            if (clean(key) == null) break;
            n += "-" + key;
            names.add(0, n);
        }
        names.add(name);
        for (String each : names) {
            File f = new File(dataDir, each + ".json");
            if (f.isFile()) {
                return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("no " + name + ".json in " + dataDir);
    }

    /** Only plain letters make a file name part; anything else is ignored. */
    private static String clean(String s) {
        return s != null && s.matches("[A-Za-z]{1,8}") ? s : null;
    }

    private void store(String name, Map<String, String> fields) throws IOException {
        StringBuilder line = new StringBuilder(Instant.now().toString());
        for (Map.Entry<String, String> e : fields.entrySet()) {
            line.append('\t').append(e.getKey()).append('=').append(e.getValue()
                    .replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t"));
        }
        line.append('\n');
        storeDir.mkdirs();
        synchronized (this) {
            try (OutputStream out = new FileOutputStream(new File(storeDir, name + ".txt"), true)) {
                out.write(line.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void sendEncrypted(HttpExchange ex, String text) throws IOException {
        byte[] cipher = AESUtils.encrypt(text);
        if (cipher == null) {
            throw new IOException("AESUtils.encrypt failed (is the key 16, 24 or 32 bytes?)");
        }
        send(ex, 200, "text/plain; charset=utf-8",
                Base64.getUrlEncoder().encodeToString(cipher).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Arguments: [port [dataDir [storeDir]]], defaults 8080, stubs/replacementserver/data, target/replacement-server. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/replacementserver/data");
        File store = new File(args.length > 2 ? args[2] : "target/replacement-server");
        System.out.println(new ReplacementServer(data, store).start(port));
    }
}
