/*
 * Serves a small HTTP file store over the JDK HttpServer. start binds the given address, where
 * port 0 picks a free one, and sends every path to serve, which dispatches on the path. stop ends
 * the server, deletes the files in the temporary directory and shuts down the four-thread pool.
 * Uploads are written under their key in that directory and read back by that key. The update, app
 * and news paths build their bytes from the Store on each request, and unknown paths or missing
 * items get 404.
 */
package imserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the IM server's HTTP side (net/FileService's paths): uploads stored under their
 * md5 key and served back, plus the files the server holds for updates, app icons and apks and
 * news (generated small placeholders: PNGs, zips and an HTML page built from the news record).
 */
final class FileServer {
    private final Store st;
    private final Path dir;
    private HttpServer server;

    FileServer(Store st) throws IOException {
        this.st = st;
        this.dir = Files.createTempDirectory("imserver-files");
    }

    int start(InetAddress lo, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(lo, port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        try (java.util.stream.Stream<Path> l = Files.list(dir)) {
            l.forEach(f -> f.toFile().delete());
            Files.delete(dir);
        } catch (IOException e) {
            System.err.println("imserver http: " + e);
        }
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/fileservice/fileupload.do") && ex.getRequestMethod().equals("POST")) upload(ex, q);
            else if (path.equals("/fileservice/filedownload.do")) {
                String key = q.getOrDefault("md5", "");
                send(ex, plain(key) && Files.isRegularFile(dir.resolve(key)) ? Files.readAllBytes(dir.resolve(key)) : null, "application/octet-stream");
            } else if (path.equals("/autoupdate/mobile/android/autoupdate.zip"))
                send(ex, zip("autoupdate.apk", zip("AndroidManifest.xml", Buf.utf8("version " + st.clientVersion))), "application/zip");
            else if (path.startsWith("/appIcon/")) send(ex, knownApp(path.substring(9), true) ? png(path.hashCode()) : null, "image/png");
            else if (path.startsWith("/appApk/") && path.endsWith(".apk")) {
                String id = path.substring(8, path.length() - 4);
                send(ex, knownApp(id, false) ? zip("AndroidManifest.xml", Buf.utf8("app " + id)) : null, "application/vnd.android.package-archive");
            } else if (path.equals("/mobile/getNewsTopicImg.do")) {
                Store.News n = news(q.get("newsId"));
                send(ex, n == null ? null : png(n.id.hashCode()), "image/png");
            } else if (path.equals("/mobile/showNewsItem.do")) {
                Store.News n = news(q.get("newsId"));
                send(ex, n == null ? null : Buf.utf8("<html><head><meta charset=\"utf-8\"><title>" + esc(n.title) + "</title></head><body><h3>"
                        + esc(n.title) + "</h3><p>" + esc(n.account) + "</p><p>" + esc(n.body) + "</p></body></html>"), "text/html; charset=utf-8");
            } else send(ex, null, null);
        } catch (RuntimeException e) {
            System.err.println("imserver http: " + e);
        }
    }

    /** multipart/form-data (fileName, md5, type, file) or a raw body; fields may also come in the query. */
    private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<>(q);
        byte[] file = body;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data") && ct.contains("boundary=")) {
            file = null;
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            byte[] sep = Buf.utf8("--" + boundary);
            // Each part runs from one boundary line to the next: its headers end at the first
            // blank line, and its value is the rest of the part minus the trailing CRLF. A part
            // with a filename attribute becomes the file, and the last such part wins; any other
            // named part becomes a field that overrides the query value of the same name.
            for (int at = indexOf(body, sep, 0); at >= 0; ) {
                int next = indexOf(body, sep, at + sep.length);
                if (next < 0) break;
                int headEnd = indexOf(body, Buf.utf8("\r\n\r\n"), at);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)); // part ends with CRLF
                String name = attr(head, "name");
                if (attr(head, "filename") != null) file = value;
                else if (name != null) p.put(name, new String(value, StandardCharsets.UTF_8));
                at = next;
            }
        }
        String key = p.get("md5");
        if (file == null) { send(ex, 400, Buf.utf8("no file"), "text/plain"); return; }
        if (key == null || key.isEmpty()) key = HexFormat.of().formatHex(md5(file)); // the client always names the key; a bare upload gets its digest
        if (!plain(key)) { send(ex, 400, Buf.utf8("bad key"), "text/plain"); return; }
        Files.write(dir.resolve(key), file);
        send(ex, 200, Buf.utf8(key), "text/plain");
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Keys stay inside the store: no separators, no "..", like FileService.isWithin on the client. */
    private static boolean plain(String key) {
        return !key.isEmpty() && !key.contains("/") && !key.contains("\\") && !key.contains("..");
    }

    private boolean knownApp(String id, boolean orGroup) {
        for (Store.App a : st.apps) if (a.id.equals(id)) return true;
        if (orGroup) for (Store.AppGroup g : st.appGroups) if (g.name.equals(id)) return true;
        return false;
    }

    private Store.News news(String id) {
        for (Store.News n : st.news) if (n.id.toString().equalsIgnoreCase(id)) return n;
        return null;
    }

    /** 200 with the bytes (206 from a "Range: bytes=n-" offset, which resumed downloads send; 416 past the end), 404 when null. */
    private static void send(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) { send(ex, 404, Buf.utf8("not found"), "text/plain"); return; }
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the open-ended "bytes=n-" form is honoured. Any other Range value is ignored and
        // the whole body goes out with 200, as it also does for n = 0. Example: 10 bytes with
        // bytes=4- give 206 with "bytes 4-9/10", and bytes=10- gives 416.
        if (range != null && range.matches("bytes=\\d+-")) {
            long from = Long.parseLong(range.substring(6, range.length() - 1));
            if (from >= data.length) { // nothing left: the resuming client takes 416 as "already complete"
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, new byte[0], type);
                return;
            }
            if (from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                send(ex, 206, java.util.Arrays.copyOfRange(data, (int) from, data.length), type);
                return;
            }
        }
        send(ex, 200, data, type);
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static byte[] md5(byte[] b) {
        try { return MessageDigest.getInstance("MD5").digest(b); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static byte[] zip(String entry, byte[] data) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) { z.putNextEntry(new ZipEntry(entry)); z.write(data); }
            return bo.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /** A 32x32 PNG in a colour taken from the seed, with a lighter diagonal band (head pictures, icons, news images). */
    static byte[] png(int seed) {
        int w = 32, r = 64 + (seed & 0x7F), g = 64 + (seed >> 8 & 0x7F), b = 64 + (seed >> 16 & 0x7F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean band = Math.abs(x - y) < 4;
                raw.write(band ? 255 : r); raw.write(band ? 255 : g); raw.write(band ? 255 : b);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(o, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return o.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
