/*
 * Stand-in server (stubs/): NOT the real services. One small local replacement, on localhost (loopback) port 80,
 * for every host the app calls over plain http (api.kidsapp.example, api.reports.example, content.example,
 * img.youtube.com, i1.ytimg.com, www.youtube.com). stubs/hosts maps those names to this machine.
 * It dispatches on the Host header and computes every answer from the request and the data files in
 * stubs/data/ (videos.json, websites.json, games/, media/). Unknown paths or ids get 404.
 * What is POSTed (newDevice, settings, video reports) is stored under the store folder.
 *
 * Run:  java stubs/server/Server.java [dataDir] [storeDir] [port]
 *       (defaults: stubs/data, ${java.io.tmpdir}/kidsapp-stub-store, 80); or use stubs/start-server.sh.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Server {
    static Path data;
    static Path store;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args.length > 0 ? args[0] : "stubs/data").toAbsolutePath();
        store = Paths.get(args.length > 1 ? args[1]
                : System.getProperty("java.io.tmpdir") + "/kidsapp-stub-store").toAbsolutePath();
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        Files.createDirectories(store);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", Server::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stand-in server on " + server.getAddress() + " data=" + data + " store=" + store);
    }

    /** An answer: status, content type, body. */
    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
        static Reply notFound() {
            return text(404, "Not Found");
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
        if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            switch (host) {
                case "api.kidsapp.example": reply = kidsApi(method, path, body); break;
                case "api.reports.example": reply = reports(method, path, ex, body); break;
                case "content.example": reply = content(method, path); break;
                case "img.youtube.com": case "i1.ytimg.com": reply = images(method, path); break;
                case "www.youtube.com": reply = youtube(method, path, query); break;
                default: reply = Reply.notFound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "Server error: " + e);
        }
        System.out.println(method + " http://" + host + ex.getRequestURI() + " -> " + reply.status());
        send(ex, reply);
    }

    static void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] b = reply.body();
        int status = reply.status();
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.startsWith("bytes=") && b.length > 0) {
            String[] se = range.substring(6).split("-", -1);
            int start = se[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
            int end = (se[0].isEmpty() || se[1].isEmpty()) ? b.length - 1 : Math.min(Integer.parseInt(se[1]), b.length - 1);
            // A range that can't be met, such as one starting past the end, gets the whole body
            // with status 200 here, where the HTTP range standard calls for 416.
            if (start < b.length && start <= end) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
                b = java.util.Arrays.copyOfRange(b, start, end + 1);
                status = 206;
            }
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
        ex.close();
    }

    // ---------------------------------------------------------------- api.kidsapp.example

    static Reply kidsApi(String method, String path, byte[] body) throws IOException {
        String[] p = path.split("/");   // "", "api", what, ...
        if (p.length < 3 || !p[1].equals("api")) return Reply.notFound();
        if (method.equals("GET") && p[2].equals("videos") && p.length == 5) {
            int[] r = ages(p[3]);
            return r == null ? Reply.notFound() : videos(r[0], r[1], p[4]);
        }
        if (method.equals("GET") && p[2].equals("websites") && p.length == 4) {
            int[] r = ages(p[3]);
            return r == null ? Reply.notFound() : websites(r[0], r[1]);
        }
        if (method.equals("POST") && p.length == 3 && (p[2].equals("newDevice") || p[2].equals("settings"))) {
            Object sent;
            try {
                sent = readJsonBody(body);
            } catch (IllegalArgumentException e) {
                return Reply.json(400, obj("status", "ERROR", "message", "body is not JSON: " + e.getMessage()));
            }
            if (!(sent instanceof Map)) return Reply.json(400, obj("status", "ERROR", "message", "body is not a JSON object"));
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) sent;
            return p[2].equals("newDevice") ? newDevice(m) : settings(m);
        }
        return Reply.notFound();
    }

    /** "a,b" in either order -> {low, high}; null when not two ints. */
    static int[] ages(String s) {
        String[] ab = s.split(",");
        if (ab.length != 2) return null;
        try {
            int a = Integer.parseInt(ab[0].trim()), b = Integer.parseInt(ab[1].trim());
            return new int[]{Math.min(a, b), Math.max(a, b)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean meets(Map<String, Object> entry, int low, int high) {
        return num(entry.get("minAge")) <= high && num(entry.get("maxAge")) >= low;
    }

    /** Entries whose age range meets [low, high] and whose language is lang, with the categories they fill. */
    static Reply videos(int low, int high, String lang) throws IOException {
        Map<String, Object> catalogue = dataObject("videos.json");
        Map<String, Object> cats = new LinkedHashMap<>();
        List<Object> videos = new ArrayList<>();
        Set<Object> used = new LinkedHashSet<>();
        for (Object o : list(catalogue.get("videos"))) {
            Map<String, Object> v = map(o);
            if (!meets(v, low, high) || !lang.equalsIgnoreCase(String.valueOf(v.get("lang")))) continue;
            videos.add(pick(v, "id", "catId", "title", "thumb", "tubeId", "status", "type", "channelID"));
            used.add(num(v.get("catId")));
        }
        for (Object o : list(catalogue.get("categories"))) {
            Map<String, Object> c = map(o);
            if (used.contains(num(c.get("id")))) cats.put(String.valueOf(num(c.get("id"))), pick(c, "id", "sThumb", "uThumb", "type"));
        }
        return Reply.json(200, obj("status", "OK", "results", obj("categories", cats, "videos", videos)));
    }

    static Reply websites(int low, int high) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Object o : list(dataObject("websites.json").get("websites"))) {
            Map<String, Object> w = map(o);
            if (meets(w, low, high)) out.add(pick(w, "id", "url", "thumb", "minAge", "maxAge", "status"));
        }
        return Reply.json(200, obj("status", "OK", "results", out));
    }

    static synchronized Reply newDevice(Map<String, Object> sent) throws IOException {
        Path dir = Files.createDirectories(store.resolve("devices"));
        String udid = sent.get("udid") == null ? "" : String.valueOf(sent.get("udid"));
        String name = udid.isEmpty() ? "no-udid-" + System.currentTimeMillis() : udid.replaceAll("[^A-Za-z0-9._-]", "_");
        boolean known = Files.exists(dir.resolve(name + ".json"));
        Files.writeString(dir.resolve(name + ".json"), Json.write(sent));
        long count;
        try (var s = Files.list(dir)) {
            count = s.count();
        }
        return Reply.json(200, obj("status", "OK", "stored", "newDevice", "udid", udid, "updated", known,
                "kids", sent.containsKey("kids") ? list(sent.get("kids")).size() : 0,
                "apps", sent.containsKey("apps") ? list(sent.get("apps")).size() : 0, "devices", count));
    }

    /** Stores the keys sent into the settings file; answers the settings as now stored (an empty body sends none). */
    static synchronized Reply settings(Map<String, Object> sent) throws IOException {
        Path f = store.resolve("settings.json");
        Map<String, Object> now = Files.exists(f) ? map(Json.parse(Files.readString(f))) : new LinkedHashMap<>();
        now.putAll(sent);
        Files.writeString(f, Json.write(now));
        return Reply.json(200, obj("status", "OK", "stored", "settings", "received", sent.keySet().size(), "settings", now));
    }

    // ---------------------------------------------------------------- api.reports.example

    static Reply reports(String method, String path, HttpExchange ex, byte[] body) throws IOException {
        if (!method.equals("POST") || !path.equals("/videoReport.php")) return Reply.notFound();
        Map<String, String> form = parseQuery(new String(body, StandardCharsets.UTF_8));
        String report = form.get("report");
        if (report == null || report.isEmpty()) return Reply.json(400, obj("status", "ERROR", "message", "missing field report"));
        Object parsed;
        try {
            parsed = Json.parse(report);
        } catch (IllegalArgumentException e) {
            return Reply.json(400, obj("status", "ERROR", "message", "report is not JSON"));
        }
        synchronized (Server.class) {
            Path dir = Files.createDirectories(store.resolve("reports"));
            long n;
            try (var s = Files.list(dir)) {
                n = s.count() + 1;
            }
            Files.writeString(dir.resolve(String.format("report-%05d.json", n)), Json.write(parsed));
            return Reply.json(200, obj("status", "OK", "stored", "report", "number", n, "report", parsed));
        }
    }

    // ---------------------------------------------------------------- content.example (games feed)

    static Reply content(String method, String path) throws IOException {
        if (!method.equals("GET") && !method.equals("HEAD")) return Reply.notFound();
        String version = String.valueOf(dataObject("games/sdk.json").get("version"));
        if (path.equals("/sdk.json")) {
            return Reply.json(200, obj("version", version, "link", "http://content.example/games/thumbs-" + version + ".zip"));
        }
        if (path.equals("/v2.json")) {
            return new Reply(200, "application/json; charset=UTF-8", Files.readAllBytes(data.resolve("games/v2.json")));
        }
        if (path.startsWith("/thumbs/") && path.endsWith(".png")) {
            String slug = path.substring(8, path.length() - 4);
            for (Object o : list(dataObject("games/v2.json").get("Games")))
                if (slug.equals(map(o).get("slug")) && Files.exists(data.resolve("games/images/" + slug + ".png")))
                    return new Reply(200, "image/png", Files.readAllBytes(data.resolve("games/images/" + slug + ".png")));
            return Reply.notFound();
        }
        if (path.startsWith("/games/") && path.endsWith("/index.html")) {
            // a game's own page is not rebuilt: a plain page with the game's title stands in for it
            String slug = path.substring(7, path.length() - 11);
            for (Object o : list(dataObject("games/v2.json").get("Games")))
                if (slug.equals(map(o).get("slug")))
                    return new Reply(200, "text/html; charset=UTF-8", ("<html><body><h1>" + map(o).get("title")
                            + "</h1><p>Stand-in game page</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return Reply.notFound();
        }
        if (path.equals("/games/thumbs-" + version + ".zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Object o : list(dataObject("games/v2.json").get("Games"))) {
                    String slug = String.valueOf(map(o).get("slug"));
                    Path png = data.resolve("games/images/" + slug + ".png");
                    if (!Files.exists(png)) continue;
                    zip.putNextEntry(new ZipEntry(slug + ".png"));
                    zip.write(Files.readAllBytes(png));
                    zip.closeEntry();
                }
            }
            return new Reply(200, "application/zip", bytes.toByteArray());
        }
        return Reply.notFound();
    }

    // ---------------------------------------------------------------- YouTube hosts

    /** Every id the data files name: the catalogue's tube ids and the ids in the thumb URLs of both files. */
    static Set<String> knownImageIds() throws IOException {
        Set<String> ids = new LinkedHashSet<>();
        List<Object> all = new ArrayList<>(list(dataObject("videos.json").get("videos")));
        all.addAll(list(dataObject("websites.json").get("websites")));
        for (Object o : all) {
            Map<String, Object> e = map(o);
            if (e.get("tubeId") != null) ids.add(String.valueOf(e.get("tubeId")));
            String[] t = String.valueOf(e.get("thumb")).split("/");
            if (t.length >= 6 && t[3].equals("vi")) ids.add(t[4]);
        }
        return ids;
    }

    static Reply images(String method, String path) throws IOException {
        String[] p = path.split("/");   // "", "vi", id, "size.jpg"
        if (p.length != 4 || !p[1].equals("vi") || !p[3].endsWith(".jpg") || !knownImageIds().contains(p[2]))
            return Reply.notFound();
        // Every known id and every size name get the same picture, media/thumb.jpg, whereas the
        // real img.youtube.com serves each video's own thumbnail at the size named.
        return new Reply(200, "image/jpeg", Files.readAllBytes(data.resolve("media/thumb.jpg")));
    }

    static Map<String, Object> playable(String id) throws IOException {
        if (id == null) return null;
        for (Object o : list(dataObject("videos.json").get("videos"))) {
            Map<String, Object> v = map(o);
            if (id.equals(v.get("tubeId")) && num(v.get("type")) == 0) return v;
        }
        return null;
    }

    /**
     * GET /get_video_info?video_id=ID: a query string with fmt_list (comma-separated "itag/WxH") and
     * url_encoded_fmt_stream_map (comma-separated entries, each a query string "itag=N&url=ENCODED_URL&type=..."),
     * both url-encoded as values. GET /videoplayback?v=ID&itag=N: the placeholder video, for an offered itag.
     */
    static Reply youtube(String method, String path, Map<String, String> query) throws IOException {
        if (path.equals("/get_video_info") && method.equals("GET")) {
            Map<String, Object> v = playable(query.get("video_id"));
            if (v == null) return Reply.notFound();
            String id = String.valueOf(v.get("tubeId"));
            List<String> fmts = new ArrayList<>(), streams = new ArrayList<>();
            for (Object f : list(v.get("formats"))) {
                long itag = num(f);
                fmts.add(itag + "/" + size(itag));
                String url = "http://www.youtube.com/videoplayback?v=" + id + "&itag=" + itag;
                streams.add("itag=" + itag + "&url=" + enc(url) + "&type=" + enc("video/mp4"));
            }
            return Reply.text(200, "status=ok&video_id=" + enc(id) + "&title=" + enc(String.valueOf(v.get("title")))
                    + "&fmt_list=" + enc(String.join(",", fmts))
                    + "&url_encoded_fmt_stream_map=" + enc(String.join(",", streams)));
        }
        if (path.equals("/videoplayback") && (method.equals("GET") || method.equals("HEAD"))) {
            Map<String, Object> v = playable(query.get("v"));
            if (v == null) return Reply.notFound();
            for (Object f : list(v.get("formats")))
                if (String.valueOf(num(f)).equals(query.get("itag")))
                    return new Reply(200, "video/mp4", Files.readAllBytes(data.resolve("media/video.mp4")));
            return Reply.notFound();
        }
        return Reply.notFound();
    }

    static String size(long itag) {
        switch ((int) itag) {
            case 13: case 17: return "176x144";
            case 36: return "320x240";
            case 18: return "640x360";
            case 22: return "1280x720";
            case 37: return "1920x1080";
            default: return "480x360";
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> dataObject(String name) throws IOException {
        return map(Json.parse(Files.readString(data.resolve(name))));
    }

    static Object readJsonBody(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new LinkedHashMap<String, Object>() : Json.parse(s);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) if (from.containsKey(k)) m.put(k, from.get(k));
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
    }

    /** A small JSON reader and writer (objects keep their key order; numbers are Long or Double). */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        IllegalArgumentException err(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }

        Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (i < s.length() && s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') throw err("expected key");
                    String k = string();
                    ws();
                    if (i >= s.length() || s.charAt(i++) != ':') throw err("expected ':'");
                    m.put(k, value());
                    ws();
                    if (i >= s.length()) throw err("unexpected end");
                    char d = s.charAt(i++);
                    if (d == '}') return m;
                    if (d != ',') throw err("expected ',' or '}'");
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (i < s.length() && s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (i >= s.length()) throw err("unexpected end");
                    char d = s.charAt(i++);
                    if (d == ']') return l;
                    if (d != ',') throw err("expected ',' or ']'");
                }
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err("unexpected character");
            try {
                // Text such as +5 or 05 is taken as a number here (5.0 and 5), while standard JSON
                // rejects a leading plus or a leading zero.
                return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
            } catch (NumberFormatException e) {
                throw err("bad number");
            }
        }

        String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw err("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err("unterminated string");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw err("bad escape");
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    // An unknown escape such as \q gives the bare character, and raw control
                    // characters pass through unchanged, where standard JSON rejects both.
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        static void write(StringBuilder b, Object v) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else {
                b.append('"');
                for (char c : String.valueOf(v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c == '\r') b.append("\\r");
                    else if (c == '\t') b.append("\\t");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
