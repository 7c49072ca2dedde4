package stubs.tools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stands in for the app's servers (every *.example host: updates, listings/adclient, push,
 * content, directory, tracker, helpdesk, corrections, app-backend), which can't be reached here.
 * One HTTP server on 127.0.0.1 answers all of them by path (the harness sends the original host in
 * X-Original-Host). It answers from its folder and from what it has received, nothing canned:
 * <ul>
 * <li>{@code POST /app/updatesxml} (and the "local" {@code /api/downloads/updatesxml}): the
 * catalogue is the folder's {@code *.list} files (ZIPs of a location's TTII.dat files), one FILE
 * each; NAME = file name, DISPLAYNAME = header tag 513 (else 258, else the name), VERSION = tag
 * 1539 (47 when absent, as the app's header reader), YEAR = tag 770 (0), RECORDID = CRC32 of the
 * file, LINK = {@code /files/<name>-<crc>.list} on the host the request came to.</li>
 * <li>{@code GET /files/X}: a file of the folder (a .list by its LINK, while its content is the same).</li>
 * <li>Every other path without a handler below: the folder's file at that path (magazine
 * header and sections, {@code magazine/send_push.php}, {@code banners/infonew.json} and banner
 * images, {@code beacons/info.json}, {@code channels/<id>.json} for the push channel info);
 * {@code IF_NONE_MATCH} equal to the file's eTag (its JSON "eTag" value, else its CRC) gives 304.</li>
 * <li>{@code GET /api/android/listing?id=ID&type=TYPE} (the remote listing lookup): the folder's
 * {@code listing/TYPE/ID.json}, 404 when it holds none.</li>
 * <li>Uploads and reports are kept in memory ({@link #received}) and counted in the reply.</li>
 * </ul>
 * Run alone: {@code java -Dstub.port=18802 -Dstub.dir=DIR stubs.tools.StubServer}.
 */
public final class StubServer {

    /** One request as received: method, path, header values, query + form fields, body. */
    public static final class Request {
        public final String method, path, body;
        public final Map<String, String> headers, fields;

        Request(String method, String path, String body, Map<String, String> headers, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
            this.fields = fields;
        }

        public String field(String name) {
            return fields.get(name);
        }

        /** The "xml" field of a tracking upload, unpacked when its compression is gzip-base64. */
        public String xml() throws IOException {
            String xml = field("xml");
            if (xml == null || !"gzip-base64".equals(field("compression"))) return xml;
            byte[] packed = Base64.getMimeDecoder().decode(xml);
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(packed))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        @Override
        public String toString() {
            return method + " " + path + " " + fields + (body.isEmpty() || !fields.isEmpty() ? "" : " " + body);
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String etag;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    private static final Pattern ETAG = Pattern.compile("\"eTag\"\\s*:\\s*\"([^\"]*)\"");

    private final File dir;
    private final HttpServer http;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final Map<String, List<Request>> received = new ConcurrentHashMap<>();
    /** device_id → push registration id (/api/device/register). */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** ad-client deviceUuid → registrationCode (/clientlocation/register). */
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    /** session tokens signed in through /google. */
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public StubServer(File dir, int port) throws IOException {
        this.dir = dir;
        Handler updates = this::updates;
        handlers.put("/app/updatesxml", updates);
        handlers.put("/api/downloads/updatesxml", updates);
        handlers.put("/tools/getPushChannelInfo.php", r -> r.field("id") == null || r.field("id").contains("/")
                ? status(400) : file("/channels/" + r.field("id") + ".json", r));
        handlers.put("/api/device/register", r -> register(r, devices, "device_id", "registration_id"));
        handlers.put("/clientlocation/register", this::clientLocation);
        handlers.put("/tracker/android", r -> stored(r, "deviceUuid"));    // ad-client rows (form) and push events (query)
        handlers.put("/api/tracker/android", r -> stored(r, "uuid", "xml"));
        handlers.put("/beacons/notify", r -> stored(r, "deviceUuid", "beaconUUID"));
        handlers.put("/api/android/analytics", r -> json(r, '{'));
        handlers.put("/api/android/analytics/unregisteredviews", r -> json(r, '['));
        handlers.put("/api/android/listing", r -> r.field("id") == null || r.field("type") == null
                || (r.field("id") + r.field("type")).matches(".*[/\\\\.].*") ? status(400)
                : file("/listing/" + r.field("type") + "/" + r.field("id") + ".json", r));
        handlers.put("/helpDeskApi/api.json.php", r -> stored(r, "message", "email"));
        handlers.put("/api/corrections/device", r -> stored(r, "uuid"));
        handlers.put("/google", this::signIn);
        handlers.put("/registration/gettoken", r -> r.field("sessionToken") == null ? status(400)
                : new Reply(200, JSON, "{\"loginSessionStatus\":\"" + sessions.contains(r.field("sessionToken")) + "\"}"));
        handlers.put("/devicelogout", r -> r.field("sessionToken") == null ? status(400) : new Reply(200, JSON,
                sessions.remove(r.field("sessionToken")) ? "{\"message\":\"Session token was deleted\"}" : "{\"message\":\"Session token not found\"}"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(null);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public File folder() {
        return dir;
    }

    /** The requests received at this path (e.g. "/tracker/android"), oldest first. */
    public List<Request> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
    }

    /** Push registration id of a device_id, or the ad-client registrationCode of a deviceUuid. */
    public String registration(String deviceId) {
        String id = devices.get(deviceId);
        return id != null ? id : clients.get(deviceId);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            Map<String, String> fields = new TreeMap<>(), headers = new TreeMap<>();
            parse(ex.getRequestURI().getRawQuery(), fields);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body, fields);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Request request = new Request(ex.getRequestMethod(), path, body, headers, fields);
            received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(request);
            Handler handler = handlers.get(path);
            Reply reply = handler != null ? handler.handle(request) : file(path, request);
            if (reply.etag != null) ex.getResponseHeaders().set("ETag", reply.etag);
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean empty = reply.body.length == 0 || "HEAD".equals(request.method) || reply.status == 304;
            ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) ex.getResponseBody().write(reply.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static Reply status(int status) {
        return new Reply(status, TEXT, status + "\n");
    }

    /** Keeps the request (exchange() already did) and counts what this path holds. */
    private Reply stored(Request r, String... required) {
        for (String name : required) {
            if (r.field(name) == null || r.field(name).isEmpty()) return status(400);
        }
        return new Reply(200, JSON, "{\"stored\":" + received(r.path).size() + "}");
    }

    private Reply json(Request r, char opening) {
        if (!"POST".equals(r.method) || !r.body.trim().startsWith(String.valueOf(opening))) return status(400);
        String count = "{\"stored\":" + received(r.path).size() + "}";
        return new Reply(200, JSON, opening == '[' ? "[" + count + "]" : count);
    }

    private Reply register(Request r, Map<String, String> into, String key, String value) {
        if (r.field(key) == null || r.field(value) == null) return status(400);
        into.put(r.field(key), r.field(value));
        return new Reply(200, JSON, "{\"registered\":\"" + r.field(key) + "\"}");
    }

    /** Token registration (deviceUuid + registrationCode) or uuid migration (deviceUuid + newUuid). */
    private Reply clientLocation(Request r) {
        String uuid = r.field("deviceUuid"), newUuid = r.field("newUuid");
        if (newUuid == null) return register(r, clients, "deviceUuid", "registrationCode");
        if (uuid == null || newUuid.isEmpty()) return status(400);
        String code = clients.remove(uuid);
        if (code != null) clients.put(newUuid, code);
        return new Reply(200, JSON, "{\"registered\":\"" + newUuid + "\"}");
    }

    /** Accepts an auth code listed in the folder's auth-codes.txt, and signs the session token in. */
    private Reply signIn(Request r) throws IOException {
        String code = r.field("code"), token = r.field("sessionToken");
        if (code == null || token == null) return status(400);
        File codes = new File(dir, "auth-codes.txt");
        if (code.isEmpty() || !codes.isFile() || !Files.readAllLines(codes.toPath()).contains(code)) {
            return new Reply(200, JSON, "{\"Error\":\"invalid_grant\"}");
        }
        sessions.add(token);
        return new Reply(200, JSON, "{\"successMessage\":\"success\"}");
    }

    /** A file of the folder at this path, or a .list by its LINK (/files/NAME-CRC.list). */
    private Reply file(String path, Request r) throws IOException {
        if (path.contains("..")) return status(400);
        File f = new File(dir, path);
        Matcher link = Pattern.compile("/files/(.+)-([0-9a-f]+)\\.list").matcher(path);
        if (link.matches()) {
            f = new File(dir, link.group(1) + ".list");
            if (!f.isFile() || !crc(f).equals(link.group(2))) return status(404);
        } else if (path.startsWith("/files/")) {
            f = new File(dir, path.substring(7));
            if (f.getName().endsWith(".list")) return status(404);
        }
        if (!f.isFile()) return status(404);
        byte[] bytes = Files.readAllBytes(f.toPath());
        Matcher m = ETAG.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        String etag = m.find() ? m.group(1) : crc(f);
        Reply reply = etag.equals(r.headers.get("if_none_match")) ? new Reply(304, null, new byte[0])
                : new Reply(200, contentType(f.getName()), bytes);
        reply.etag = etag;
        return reply;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": case "php": return JSON;
            case "html": return "text/html; charset=utf-8";
            case "xml": return "text/xml; charset=utf-8";
            case "png": case "jpeg": case "gif": case "webp": return "image/" + ext;
            case "jpg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    private static String crc(File f) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(f.toPath()));
        return Long.toHexString(crc.getValue());
    }

    /** The catalogue and download-info endpoint (form: app_name, os, action=list|download, name...). */
    private Reply updates(Request r) throws IOException {
        String action = r.field("action"), name = r.field("name");
        boolean download = "download".equals(action);
        if (!"POST".equals(r.method) || r.field("app_name") == null || r.field("os") == null
                || !(download || "list".equals(action)) || download && (name == null || name.isEmpty())) {
            return status(400);
        }
        File[] lists = dir.listFiles((d, n) -> n.endsWith(".list"));
        Arrays.sort(lists == null ? new File[0] : lists);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<UPDATES><STATUS>OK</STATUS>"
                + "<STATUSCODE>0</STATUSCODE><MESSAGE></MESSAGE>\n");
        int count = 0;
        for (File list : lists == null ? new File[0] : lists) {
            String base = list.getName().substring(0, list.getName().length() - 5);
            if (download && !base.equals(name)) continue;
            Map<Integer, Object> tags;
            try {
                tags = header(list);
            } catch (IOException broken) { // listed all the same: the app finds the fault when it installs it
                tags = new TreeMap<>();
            }
            String label = (String) tags.getOrDefault(513, tags.getOrDefault(258, base)), crc = crc(list);
            String url = "http://" + r.headers.get("host");
            xml.append("<FILE><TYPE>Database</TYPE><NAME>").append(escape(base))
                    .append("</NAME><DISPLAYNAME>").append(escape(label))
                    .append("</DISPLAYNAME><YEAR>").append(tags.getOrDefault(770, 0))
                    .append("</YEAR><VERSION>").append(tags.getOrDefault(1539, 47))
                    .append("</VERSION><RECORDID>").append(Long.parseLong(crc, 16))
                    .append("</RECORDID><LINK>").append(url).append("/files/").append(escape(base)).append('-').append(crc)
                    .append(".list</LINK><INFO>").append(url).append("/files/").append(escape(base))
                    .append(".html</INFO></FILE>\n");
            count++;
        }
        if (download && count == 0) return status(404);
        return new Reply(200, "text/xml; charset=utf-8", xml.append("</UPDATES>\n").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Tags 258, 513 (texts), 770, 1539 (ints) of the location header 0100.dat inside a .list. */
    static Map<Integer, Object> header(File list) throws IOException {
        Map<Integer, Object> tags = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(list.toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (!e.getName().toUpperCase().endsWith("0100.DAT")) continue;
                byte[] d = zip.readAllBytes();
                if (d.length < 12 || u16(d, 0) != 0xFEFF) break;
                for (int i = 0, at = u16(d, 4), size = u16(d, 6); i < u16(d, 8) && at + 4 <= d.length; i++) {
                    int tag = u16(d, at), len = u16(d, at + 2), start = at + size;
                    if (start + len > d.length) break;
                    if (tag == 258 || tag == 513) tags.put(tag, new String(d, start, len, StandardCharsets.UTF_8).trim());
                    if ((tag == 770 || tag == 1539) && len == 4) tags.put(tag, u16(d, start) | u16(d, start + 2) << 16);
                    at = start + ((len + 3) & ~3);
                }
                break;
            }
        }
        return tags;
    }

    private static int u16(byte[] d, int at) {
        return (d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(System.getProperty("stub.dir", ".")), Integer.getInteger("stub.port", 0));
        System.out.println("stub server on http://127.0.0.1:" + server.port() + " serving " + server.folder().getAbsolutePath());
    }
}
