// Stand-in for the outside servers the app talks to, which can't be had: the image-generation API
// (text2img, img2img, super_resolution and their fetch step), the user API, the image gallery and the
// file store. Image generation is a renderer, so this is a plain stand-in: it renders its images from
// the request itself (a colour field and a circle derived from the prompt and seed; a remix tints the
// uploaded image towards the prompt's colour; super resolution scales the image up).
// JDK only; runnable alone with `java stubs/server/apistub/ApiServer.java PORT` from the repo root.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final String IMAGES = "/api/v1/images/", FETCH = "/api/v3/fetch/";
    private static final Pattern GALLERY_NAME = Pattern.compile("gallery-([1-9]\\d{0,5})\\.png");
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String base;
    private final List<String> gallery = loadGallery();
    private final Map<Long, Map<String, Object>> users = new LinkedHashMap<>(); // guarded by this
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
    private final AtomicLong userIds = new AtomicLong();
    private final AtomicInteger uploadIds = new AtomicInteger(), jobIds = new AtomicInteger();

    private record Reply(int status, String type, byte[] body) {
    }

    /** A generation job; source names the input image of img2img and super_resolution. */
    private static final class Job {
        final int id;
        final String kind, source;
        final Map<String, Object> params;
        boolean fetched; // the first fetch only reports progress
        String output;   // the URL of the rendered image, once rendered

        Job(int id, String kind, Map<String, Object> params, String source) {
            this.id = id;
            this.kind = kind;
            this.params = params;
            this.source = source;
        }
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Test hook: a copy of the stored user with this device id (numbers as Long), or null. */
    public synchronized Map<String, Object> user(String deviceId) {
        Map<String, Object> u = findByDevice(deviceId);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply r;
            try {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex);
            } catch (IllegalArgumentException e) {
                r = json(400, error("bad request: " + e.getMessage()));
            } catch (Exception e) {
                r = json(500, error(String.valueOf(e)));
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        }
    }

    private Reply route(String method, String path, HttpExchange ex) throws IOException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (get && path.equals("/rest-api/v1/users/read")) return readUsers(str(form(ex.getRequestURI().getRawQuery()).get("device_id")));
        if (post && path.equals("/rest-api/v1/users/create")) return createUser(body(ex));
        if (post && path.equals("/rest-api/v1/users/update")) return updateUser(body(ex));
        if (get && path.equals("/rest-api/v1/image-gallery/items/read")) return galleryItems();
        if (post && path.equals("/api/v1/file-upload.php")) return upload(ex);
        if (get && path.startsWith(IMAGES)) return image(path.substring(IMAGES.length()));
        if (post && path.equals("/api/v3/text2img")) return submit("text2img", body(ex));
        if (post && path.equals("/api/v3/img2img")) return submit("img2img", body(ex));
        if (post && path.equals("/api/v3/super_resolution")) return submit("super_resolution", body(ex));
        if (post && path.startsWith(FETCH)) return fetch(path.substring(FETCH.length()));
        return json(404, error("not found"));
    }

    // ---- users ----

    private synchronized Reply readUsers(String deviceId) {
        Map<String, Object> u = findByDevice(deviceId);
        return json(200, obj("users", u == null ? List.of() : List.of(u)));
    }

    private synchronized Reply createUser(Map<String, Object> in) {
        String device = str(in.get("device_id"));
        if (device == null || device.isEmpty()) return json(400, obj("message", "failed", "error", "device_id is required"));
        Map<String, Object> existing = findByDevice(device), reply;
        if (existing != null) {
            reply = obj("message", "failed");
            reply.putAll(existing);
            return json(200, reply);
        }
        long id = userIds.incrementAndGet();
        Map<String, Object> u = obj("id", id, "name", strOr(in.get("name"), ""), "email", strOr(in.get("email"), ""),
                "user_credits", num(in.get("user_credits"), 0), "daily_limit", num(in.get("daily_limit"), 0),
                "device_id", device, "created", CREATED.format(LocalDateTime.now(ZoneOffset.UTC)), "isRemoveWatermark", "false");
        users.put(id, u);
        reply = new LinkedHashMap<>(u);
        reply.put("message", "success");
        return json(200, reply);
    }

    private synchronized Reply updateUser(Map<String, Object> in) {
        Map<String, Object> u = users.get(num(in.get("id"), -1));
        if (u == null) return json(404, obj("message", "not found"));
        for (String key : List.of("name", "email", "device_id")) {
            if (in.get(key) != null) u.put(key, str(in.get(key)));
        }
        for (String key : List.of("user_credits", "daily_limit")) {
            if (in.get(key) != null) u.put(key, num(in.get(key), (Long) u.get(key)));
        }
        return json(200, new LinkedHashMap<>(u));
    }

    private Map<String, Object> findByDevice(String deviceId) {
        for (Map<String, Object> u : users.values()) {
            if (deviceId != null && deviceId.equals(u.get("device_id"))) return u;
        }
        return null;
    }

    // ---- gallery and files ----

    private static List<String> loadGallery() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/gallery.txt")) {
            String text = in != null ? new String(in.readAllBytes(), UTF_8) : Files.readString(Path.of("stubs/server/apistub/gallery.txt"));
            return text.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList();
        } catch (IOException e) {
            throw new UncheckedIOException("gallery.txt is neither on the classpath nor in stubs/server/apistub", e);
        }
    }

    private Reply galleryItems() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < gallery.size(); i++) {
            items.add(obj("url", base + IMAGES + "gallery-" + (i + 1) + ".png", "prompt", gallery.get(i)));
        }
        return json(200, obj("images", items));
    }

    /** The PNG bytes of a stored image; a gallery image is rendered from its prompt on first request. */
    private byte[] lookup(String name) {
        byte[] bytes = images.get(name);
        Matcher m = GALLERY_NAME.matcher(name);
        if (bytes != null || !m.matches() || Integer.parseInt(m.group(1)) > gallery.size()) return bytes;
        int index = Integer.parseInt(m.group(1)) - 1;
        return images.computeIfAbsent(name, k -> png(text2img(gallery.get(index), index + 1, 512, 512)));
    }

    private Reply image(String name) {
        byte[] bytes = lookup(name);
        return bytes == null ? json(404, error("image not found")) : new Reply(200, "image/png", bytes);
    }

    private Reply upload(HttpExchange ex) throws IOException {
        byte[] data = multipartPart(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"), "image");
        if (data == null || data.length == 0) return json(400, error("no image"));
        String name = "upload-" + uploadIds.incrementAndGet() + ".png";
        images.put(name, data);
        return json(200, obj("file_name", name));
    }

    /** The content of the multipart/form-data part with this name, or null. */
    static byte[] multipartPart(byte[] body, String contentType, String wanted) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
        Matcher b = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (!b.find()) return null;
        byte[] delim = ("\r\n--" + (b.group(1) != null ? b.group(1) : b.group(2))).getBytes(ISO_8859_1);
        byte[] data = new byte[body.length + 2], headEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        data[0] = '\r'; // a leading CRLF lets the first delimiter match like the others
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Pattern partName = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
        for (int pos = indexOf(data, delim, 0); pos >= 0; ) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') return null; // closing delimiter
            int headers = indexOf(data, headEnd, start);
            int next = headers < 0 ? -1 : indexOf(data, delim, headers + 4);
            if (next < 0) return null;
            Matcher n = partName.matcher(new String(data, start, headers - start, ISO_8859_1));
            if (n.find() && n.group(1).equals(wanted)) return Arrays.copyOfRange(data, headers + 4, next);
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = from; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- generation ----

    private Reply submit(String kind, Map<String, Object> in) {
        String prompt = str(in.get("prompt")), source = null;
        if (!kind.equals("super_resolution") && (prompt == null || prompt.isBlank())) return json(200, error("prompt is required"));
        if (kind.equals("img2img") && (source = imageName(in.get("init_image"))) == null) return json(200, error("init_image not found"));
        if (kind.equals("super_resolution") && (source = imageName(in.get("url"))) == null) return json(200, error("url not found"));
        int id = jobIds.incrementAndGet();
        jobs.put(id, new Job(id, kind, in, source));
        return json(200, obj("status", "processing", "id", id, "fetch_result", base + FETCH + id, "eta", 1));
    }

    /** The name of a known image from a URL whose path holds /api/v1/images/NAME, or null. */
    private String imageName(Object url) {
        String s = str(url);
        int at = s == null ? -1 : s.indexOf(IMAGES);
        if (at < 0) return null;
        String name = URLDecoder.decode(s.substring(at + IMAGES.length()).replaceAll("[?#].*$", ""), UTF_8);
        return lookup(name) != null ? name : null;
    }

    private Reply fetch(String idText) {
        Job job = idText.matches("\\d{1,9}") ? jobs.get(Integer.parseInt(idText)) : null;
        if (job == null) return json(200, error("job not found"));
        synchronized (job) {
            if (!job.fetched) {
                job.fetched = true;
                return json(200, obj("status", "processing", "id", job.id, "fetch_result", base + FETCH + job.id));
            }
            if (job.output == null) {
                try {
                    images.put("gen-" + job.id + ".png", png(render(job)));
                } catch (IOException e) {
                    return json(200, error(e.getMessage()));
                }
                job.output = base + IMAGES + "gen-" + job.id + ".png";
            }
            return json(200, obj("status", "success", "id", job.id, "output", List.of(job.output)));
        }
    }

    private BufferedImage render(Job job) throws IOException {
        Map<String, Object> in = job.params;
        String prompt = strOr(in.get("prompt"), "");
        long seed = num(in.get("seed"), 0);
        if (job.kind.equals("text2img")) return text2img(prompt, seed, dim(in.get("width"), 512), dim(in.get("height"), 512));
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(lookup(job.source)));
        if (src == null) throw new IOException("the input image could not be read");
        if (job.kind.equals("img2img")) {
            return remix(src, prompt, seed, dim(in.get("width"), src.getWidth()), dim(in.get("height"), src.getHeight()));
        }
        int scale = (int) Math.max(1, Math.min(4, num(in.get("scale"), 2)));
        while (scale > 1 && Math.max(src.getWidth(), src.getHeight()) * scale > 4096) scale--;
        return scaled(src, src.getWidth() * scale, src.getHeight() * scale);
    }

    /** Mixes prompt and seed into 64 well-spread bits: the low 16 give the hue, the rest place the circle. */
    private static long mix(String prompt, long seed) {
        long h = prompt.hashCode() * 0x9E3779B97F4A7C15L + seed;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    private static Color colour(long mix, float hueShift, float saturation, float brightness) {
        return new Color(Color.HSBtoRGB((mix & 0xFFFF) / 65536f + hueShift, saturation, brightness));
    }

    static BufferedImage text2img(String prompt, long seed, int w, int h) {
        long mix = mix(prompt, seed);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colour(mix, 0f, 0.6f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(colour(mix, 0.5f, 0.8f, 0.95f)); // the opposite hue
        int r = Math.max(1, (int) (Math.min(w, h) * (0.2 + ((mix >>> 16) & 0xFF) / 1275.0))); // 20-40% of the short side
        int cx = r + (int) (((mix >>> 24) & 0xFFFF) % Math.max(1, w - 2 * r));
        int cy = r + (int) (((mix >>> 40) & 0xFFFF) % Math.max(1, h - 2 * r));
        g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
        g.dispose();
        return img;
    }

    static BufferedImage remix(BufferedImage src, String prompt, long seed, int w, int h) {
        BufferedImage img = scaled(src, w, h);
        Graphics2D g = img.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f)); // 40% towards the prompt's colour
        g.setColor(colour(mix(prompt, seed), 0f, 0.6f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    static BufferedImage scaled(BufferedImage src, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE); // transparent areas become white, not black
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return img;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int dim(Object value, int fallback) {
        long n = num(value, fallback);
        return (int) (n <= 0 ? fallback : Math.min(2048, Math.max(8, n)));
    }

    // ---- request and JSON helpers ----

    private static Map<String, Object> form(String raw) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return m;
    }

    /** The request body as a map: a JSON object (whatever the Content-Type says), or else a form-encoded body. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (text.isEmpty()) return new LinkedHashMap<>();
        if (!text.startsWith("{") && type.contains("x-www-form-urlencoded")) return form(text);
        Object[] value = new Object[1];
        int end;
        try {
            end = readJson(text, 0, value);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("the body is not JSON: " + e.getMessage(), e);
        }
        if (!(value[0] instanceof Map) || end != text.length()) throw new IllegalArgumentException("the body is not a JSON object");
        return (Map<String, Object>) value[0];
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> error(String message) {
        return obj("status", "error", "message", message);
    }

    private static String str(Object v) {
        return v == null ? null : v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : v.toString();
    }

    private static String strOr(Object v, String fallback) {
        return v == null ? fallback : str(v);
    }

    /** A whole number from a JSON number or a numeric string ("768"); the fallback otherwise. */
    private static long num(Object v, long fallback) {
        if (v instanceof Number n) return n.longValue();
        try {
            return v instanceof String s ? (long) Double.parseDouble(s.trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Reply json(int status, Object value) {
        StringBuilder b = new StringBuilder();
        writeJson(b, value);
        return new Reply(status, "application/json; charset=utf-8", b.toString().getBytes(UTF_8));
    }

    private static void writeJson(StringBuilder b, Object v) {
        if (v instanceof Map<?, ?> || v instanceof Collection<?>) {
            boolean map = v instanceof Map<?, ?>;
            b.append(map ? '{' : '[');
            int n = 0;
            for (Object o : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                if (n++ > 0) b.append(',');
                if (o instanceof Map.Entry<?, ?> e && map) {
                    writeJson(b, String.valueOf(e.getKey()));
                    b.append(':');
                    o = e.getValue();
                }
                writeJson(b, o);
            }
            b.append(map ? '}' : ']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    /**
     * A small JSON reader: reads the value at i into out[0] (objects, arrays, strings, numbers as Long or
     * Double, booleans, null) and returns the index after it and any following space.
     */
    private static int readJson(String s, int i, Object[] out) {
        i = skipSpace(s, i);
        char c = s.charAt(i);
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            char close = c == '{' ? '}' : ']';
            i = skipSpace(s, i + 1);
            while (s.charAt(i) != close) {
                Object[] key = new Object[1];
                if (c == '{') {
                    i = readJson(s, i, key);
                    if (!(key[0] instanceof String) || s.charAt(i++) != ':') throw new IllegalArgumentException("bad key at " + i);
                }
                i = readJson(s, i, out);
                if (c == '{') map.put((String) key[0], out[0]);
                else list.add(out[0]);
                if (s.charAt(i) == ',') i = skipSpace(s, i + 1);
                else if (s.charAt(i) != close) throw new IllegalArgumentException("expected ',' or '" + close + "' at " + i);
            }
            out[0] = c == '{' ? map : list;
            return skipSpace(s, i + 1);
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (i++; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                int u = e == 'u' ? Integer.parseInt(s.substring(i, i += 4), 16) : -1;
                b.append(u >= 0 ? (char) u : e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
            }
            out[0] = b.toString();
            return skipSpace(s, i);
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                out[0] = word.equals("null") ? null : Boolean.valueOf(word);
                return skipSpace(s, i + word.length());
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String t = s.substring(start, i);
        if (t.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
        out[0] = t.matches("-?\\d{1,18}") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
        return skipSpace(s, i);
    }
}
