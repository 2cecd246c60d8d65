/*
 * Stand-in for the app's outside servers, which cannot be reached here: one small HTTP server on
 * localhost that plays the AAA API, ODI, the mobile-portal API, image and video-file hosting, the
 * GCM registration URL, the SiteStat counter and the connection-check site (google.com). Hosts
 * that the app names in code reach it as an HTTP proxy (http.proxyHost/http.proxyPort). Answers
 * are computed from each request and from the data files in stubs/data; GET /status shows what it
 * recorded (push registrations, page hits, marks).
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    public static final int PORT = 18080;

    /** The 16 bytes that the app passes to its decrypting stream as the IV. */
    private static final byte[] IV = "C85C3E6A2828390B".getBytes(StandardCharsets.US_ASCII);
    private static final int CHUNK = 4096;
    private static final Pattern DATE = Pattern.compile("\\{date:([+-]\\d+)\\}");
    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)");

    private static StandInServer running;

    private final File data;
    private final String base;
    private final ServerSocket server;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final JSONArray registrations = new JSONArray();
    private final JSONArray pages = new JSONArray();
    private final JSONArray marks = new JSONArray();

    private StandInServer(File data, int port) throws IOException {
        this.data = data;
        this.base = "http://localhost:" + port;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    workers.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stand-in server");
        acceptor.start();
    }

    /** Starts the server once per process, on PORT, with the data files in stubs/data. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(new File("stubs/data"), PORT);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            try {
                running.server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            running.workers.shutdownNow();
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in server on " + running.base + " (Ctrl-C stops it)");
    }

    /** One request and its answer on one connection. Absolute request URIs come from proxy clients. */
    private static class Exchange {
        final URI uri;
        final Map<String, String> requestHeaders = new HashMap<>();
        final Map<String, String> responseHeaders = new HashMap<>();
        final OutputStream out;
        byte[] body = new byte[0];

        Exchange(String target, OutputStream out) {
            this.uri = URI.create(target);
            this.out = out;
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            String[] requestLine = readLine(in).split(" ");
            Exchange exchange = new Exchange(requestLine[1], s.getOutputStream());
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                exchange.requestHeaders.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            // A request body is read only when Content-Length is given; a chunked body, which
            // HTTP/1.1 allows, is left unread.
            if (exchange.requestHeaders.containsKey("content-length")) {
                exchange.body = new byte[Integer.parseInt(exchange.requestHeaders.get("content-length"))];
                in.readFully(exchange.body);
            }
            handle(exchange);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private void handle(Exchange exchange) throws IOException {
        try {
            URI uri = exchange.uri;
            String host = uri.getHost() != null ? uri.getHost() : exchange.requestHeaders.get("host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            byte[] body = exchange.body;
            if (host.endsWith("google.com")) {
                send(exchange, 200, "text/html", "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (host.endsWith("sitestat.com")) {
                sitestat(exchange, uri.getRawQuery());
            } else if (path.startsWith("/api/")) {
                api(exchange, path.replaceFirst("^/api/[^/]+/application/[^/]+/", ""), uri.getRawQuery(), body);
            } else if (path.startsWith("/odi/")) {
                odi(exchange, path.replaceFirst("^/odi/[^/]+", ""), body);
            } else if (path.startsWith("/mobileportal/")) {
                String method = path.replaceFirst("^/mobileportal/[^/]+/", "");
                if (method.equals("news")) {
                    sendJson(exchange, 200, new JSONObject().put("results", load("news.json")));
                } else if (method.equals("apps/device/android")) {
                    sendJson(exchange, 200, new JSONObject().put("results", load("apps.json")));
                } else {
                    sendJson(exchange, 404, new JSONObject().put("error", "unknown method " + method));
                }
            } else if (path.startsWith("/files/")) {
                file(exchange, path);
            } else if (path.startsWith("/streams/")) {
                JSONObject video = video(path.replaceAll("\\.mp4$|\\D", ""));
                if (video == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "video/mp4", plaintext(video.optJSONObject("download") == null ? 200000
                            : video.getJSONObject("download").getInt("size_low_quality")));
                }
            } else if (path.startsWith("/images/")) {
                image(exchange, path);
            } else if (path.equals("/gcm/register")) {
                gcm(exchange, query(uri.getRawQuery()));
            } else if (path.equals("/status")) {
                synchronized (this) {
                    sendJson(exchange, 200, new JSONObject().put("registrations", registrations)
                            .put("pages", pages).put("marks", marks));
                }
            } else {
                sendJson(exchange, 404, new JSONObject().put("error", "unknown path " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- AAA API

    private void api(Exchange exchange, String method, String rawQuery, byte[] body) throws Exception {
        Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
        Matcher m;
        if (method.equals("videos") || method.equals("tips")) {
            JSONArray all = method.equals("videos") ? videos() : tips();
            Map<String, String> q = query(rawQuery);
            int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
            int page = Integer.parseInt(q.getOrDefault("page", "1"));
            JSONArray results = new JSONArray();
            for (int i = (page - 1) * limit; i < all.length() && i < page * limit; i++) {
                results.put(all.get(i));
            }
            sendJson(exchange, 200, new JSONObject().put("results", results));
        } else if (method.equals("register/customer")) {
            JSONArray members = load("members.json");
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                if (member.getString("member_id").equals(form.get("member_id"))
                        && normalise(member.getString("postal_code")).equals(normalise(form.get("postal_code")))) {
                    sendJson(exchange, 200, new JSONObject().put("uuid",
                            md5(member.getString("member_id") + ":" + normalise(member.getString("postal_code")))));
                    return;
                }
            }
            sendJson(exchange, 400, new JSONObject().put("error", "member_id and postal_code do not match"));
        } else if ((m = Pattern.compile("videos/stream/(\\d+)").matcher(method)).matches()) {
            JSONObject video = video(m.group(1));
            if (video == null || !video.getBoolean("stream")) {
                sendJson(exchange, 404, new JSONObject().put("error", "no stream for video " + m.group(1)));
            } else if (video.getBoolean("secure") && !form.containsKey("customer_hash")) {
                sendJson(exchange, 403, new JSONObject().put("error", "video " + m.group(1) + " needs a customer"));
            } else {
                String url = video.getString("stream_url");
                sendJson(exchange, 200, new JSONObject().put("url", url.length() > 0 ? url : base + "/streams/" + m.group(1) + ".mp4"));
            }
        } else if ((m = Pattern.compile("mark/(video|tip)/(\\d+)").matcher(method)).matches()) {
            JSONObject mark = new JSONObject().put("id", m.group(2)).put("type", m.group(1))
                    .put("device_token", form.getOrDefault("device_token", ""))
                    .put("date", format(new Date()));
            synchronized (this) {
                marks.put(mark);
            }
            sendJson(exchange, 200, mark);
        } else {
            sendJson(exchange, 404, new JSONObject().put("error", "unknown method " + method));
        }
    }

    private JSONArray videos() throws Exception {
        JSONArray videos = load("videos.json");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            video.put("image", base + "/images/video-" + video.getLong("id") + "{dimensions}.png");
            JSONObject download = video.optJSONObject("download");
            if (download != null) {
                for (String quality : new String[] {"low", "high"}) {
                    download.put(quality + "_quality", base + "/files/" + video.getLong("id") + "/" + quality + ".drm");
                    download.put("size_" + quality + "_quality", download.getLong("size_" + quality + "_quality") + 16);
                }
            }
        }
        return videos;
    }

    private JSONArray tips() throws Exception {
        JSONArray tips = load("tips.json");
        for (int i = 0; i < tips.length(); i++) {
            JSONObject tip = tips.getJSONObject(i);
            tip.put("image", base + "/images/tip-" + tip.getLong("id") + "{dimensions}.png");
            tip.put("video", video(String.valueOf(tip.remove("video_id"))));
        }
        return tips;
    }

    private JSONObject video(String id) throws Exception {
        return video(id, "id");
    }

    private JSONObject video(String id, String key) throws Exception {
        JSONArray videos = videos();
        for (int i = 0; i < videos.length(); i++) {
            if (String.valueOf(videos.getJSONObject(i).getLong(key)).equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- ODI

    private void odi(Exchange exchange, String path, byte[] body) throws Exception {
        JSONObject odi = load("odi.json", JSONObject.class);
        Matcher m = Pattern.compile("/video/(\\d+)").matcher(path);
        if (m.matches()) {
            // ODI knows videos by their external id, and only those in its streams list.
            JSONObject video = null;
            JSONArray streams = odi.getJSONArray("streams");
            for (int i = 0; i < streams.length(); i++) {
                if (String.valueOf(streams.getLong(i)).equals(m.group(1))) {
                    video = video(m.group(1), "external_id");
                }
            }
            if (video == null) {
                sendJson(exchange, 200, new JSONObject().put("errorcode", 404).put("wait", 0));
            } else {
                String streamPath = "/streams/" + video.getLong("id") + ".mp4";
                sendJson(exchange, 200, new JSONObject().put("errorcode", 0).put("family", "mp4").put("protocol", "http")
                        .put("server", base.substring("http://".length())).put("path", streamPath).put("wait", 0)
                        .put("url", base + streamPath));
            }
            return;
        }
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String application = request.optString("application");
        String secret = odi.getJSONObject("applications").optString(application, null);
        String expected = secret == null ? null : md5(secret + "_" + application + "_" + request.optString("device_type")
                + "_" + request.optString("video_id"));
        if (expected == null || !expected.equals(request.optString("secret"))) {
            sendJson(exchange, 403, new JSONObject().put("error", "secret does not match"));
        } else {
            sendJson(exchange, 200, new JSONObject().put("odi_url", base + exchange.uri.getPath()
                    + "/video/" + request.optString("video_id")));
        }
    }

    // ---------------------------------------------------------------- files and images

    /**
     * The .drm file of a video: the plaintext padded with 16 zero bytes, each 4096-byte chunk
     * encrypted on its own with AES/CBC (the video's key, the app's IV), whole blocks only.
     */
    private void file(Exchange exchange, String path) throws Exception {
        Matcher m = Pattern.compile("/files/(\\d+)/(low|high)\\.drm").matcher(path);
        JSONObject video = m.matches() ? video(m.group(1)) : null;
        if (video == null || video.optJSONObject("download") == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JSONObject download = video.getJSONObject("download");
        byte[] drm = Arrays.copyOf(plaintext(download.getInt("size_" + m.group(2) + "_quality") - 16),
                download.getInt("size_" + m.group(2) + "_quality"));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        SecretKeySpec key = new SecretKeySpec(hex(download.getString("key")), "AES");
        for (int offset = 0; offset < drm.length; offset += CHUNK) {
            int length = Math.min(CHUNK, drm.length - offset) & ~15;
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
            cipher.doFinal(drm, offset, length, drm, offset);
        }
        String range = exchange.requestHeaders.get("range");
        Matcher r = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        // Only the start of a Range header is used: bytes=100-199 is answered from byte 100 to the
        // end, where a standard HTTP server stops at byte 199.
        if (r != null && r.find()) {
            int start = Integer.parseInt(r.group(1));
            if (start >= drm.length) {
                exchange.responseHeaders.put("Content-Range", "bytes */" + drm.length);
                send(exchange, 416, "application/octet-stream", new byte[0]);
                return;
            }
            exchange.responseHeaders.put("Content-Range", "bytes " + start + "-" + (drm.length - 1) + "/" + drm.length);
            send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(drm, start, drm.length));
        } else {
            send(exchange, 200, "application/octet-stream", drm);
        }
    }

    /** The sample in stubs/data repeated up to the given length. */
    private byte[] plaintext(int length) throws IOException {
        byte[] sample = Files.readAllBytes(new File(data, "video-sample.txt").toPath());
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = sample[i % sample.length];
        }
        return result;
    }

    /** A plain PNG of the size that the app asked for in the name (_WxH), one colour per name. */
    private void image(Exchange exchange, String path) throws IOException {
        Matcher m = SIZE.matcher(path);
        int width = 320;
        int height = 180;
        if (m.find()) {
            width = Math.max(1, Math.min(2048, Integer.parseInt(m.group(1))));
            height = Math.max(1, Math.min(2048, Integer.parseInt(m.group(2))));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((path.replaceAll("_.*", "").hashCode() & 0xff) / 255f, 0.55f, 0.75f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- push registration, page hits

    private void gcm(Exchange exchange, Map<String, String> query) throws Exception {
        String id = query.get("id");
        if (id == null || id.isEmpty()) {
            sendJson(exchange, 400, new JSONObject().put("error", "no id"));
            return;
        }
        synchronized (this) {
            registrations.put(id);
        }
        sendJson(exchange, 200, new JSONObject().put("id", id).put("registered", true));
    }

    /** Records the counter name, the part of the query before its first parameter. */
    private void sitestat(Exchange exchange, String rawQuery) throws Exception {
        String query = rawQuery == null ? "" : rawQuery;
        String page = query.split("&", 2)[0];
        synchronized (this) {
            pages.put(new JSONObject().put("page", page).put("query", query));
        }
        send(exchange, 200, "image/gif", new byte[0]);
    }

    // ---------------------------------------------------------------- helpers

    private JSONArray load(String name) throws Exception {
        return load(name, JSONArray.class);
    }

    private <T> T load(String name, Class<T> type) throws Exception {
        String text = new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        text = text.replace("{base}", base);
        Matcher m = DATE.matcher(text);
        StringBuffer filled = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(filled, format(new Date(System.currentTimeMillis() + Long.parseLong(m.group(1)) * 86400000L)));
        }
        m.appendTail(filled);
        return type == JSONArray.class ? type.cast(new JSONArray(filled.toString())) : type.cast(new JSONObject(filled.toString()));
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    result.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }
        return result;
    }

    private static String normalise(String postalCode) {
        return postalCode == null ? "" : postalCode.replace(" ", "").toUpperCase();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static void sendJson(Exchange exchange, int code, Object json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Exchange exchange, int code, String type, byte[] body) throws IOException {
        // Every status below 400 gets the reason phrase OK and every other one Error, where
        // standard HTTP gives each code its own, such as Partial Content or Not Found.
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + (code < 400 ? "OK" : "Error") + "\r\n");
        exchange.responseHeaders.put("Content-Type", type);
        exchange.responseHeaders.put("Content-Length", String.valueOf(body.length));
        // Each connection carries one request and is then closed, where HTTP/1.1 keeps connections
        // open by default.
        exchange.responseHeaders.put("Connection", "close");
        for (Map.Entry<String, String> header : exchange.responseHeaders.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        exchange.out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        // Video files come at a network's pace (about 400 KB/s), so a download takes a while.
        int step = type.equals("application/octet-stream") ? 8192 : Math.max(1, body.length);
        for (int offset = 0; offset < body.length; offset += step) {
            exchange.out.write(body, offset, Math.min(step, body.length - offset));
            exchange.out.flush();
            if (step < body.length) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        exchange.out.flush();
    }
}
