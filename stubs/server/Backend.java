// Stand-in for the app's server (every host the app names, on ports 80 and 443; the API only on 443), the lock command server
// (gps.lock.example:8888) and the SMS gateway (it writes "SMS <number>: <code>" to the log). A hosts file points
// those names at 127.0.0.1, so requests are routed by path. Runs in the app's JVM: Backend.start().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static State state;

    /** A file part of a multipart request. */
    static class Part {
        String filename;
        byte[] data;
    }

    /** Starts the servers once; later calls do nothing. */
    public static synchronized void start() {
        if (state != null) {
            return;
        }
        try {
            state = State.load();
            String ip = System.getProperty("server.ip", "127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
            http.createContext("/", Backend::web);
            http.start();
            String keystore = System.getProperty("server.keystore");
            if (keystore != null) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl(keystore)));
                https.createContext("/", Backend::web);
                https.start();
            }
            HttpServer lock = HttpServer.create(new InetSocketAddress(ip, 8888), 0);
            lock.createContext("/", Backend::lock);
            lock.start();
            log("server listening on " + ip + " ports 80" + (keystore != null ? ", 443" : "") + ", 8888");
        } catch (Exception e) {
            state = null;
            throw new RuntimeException("backend stand-in did not start", e);
        }
    }

    public static State state() {
        return state;
    }

    /** The real time (System.currentTimeMillis() is a fake clock under Robolectric). */
    public static long now() {
        return new Date().getTime();
    }

    static String time(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    static String format(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(ms));
    }

    public static synchronized void log(String line) {
        System.out.println("[server] " + line);
        String file = System.getProperty("server.log");
        if (file != null) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                w.write(time(now()) + " " + line + "\n");
            } catch (IOException e) {
                System.out.println("[server] cannot write " + file + ": " + e);
            }
        }
    }

    private static SSLContext ssl(String keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The app's server: the API, the pay endpoint, the web pages and the files. */
    private static void web(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String line = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path;
        try {
            Map<String, String> form = new HashMap<>();
            Map<String, Part> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            readBody(ex, form, files);
            if ((path.startsWith("/index.php/Api/") || path.equals("/index.php/Admin/Pay/pay")) && !(ex instanceof HttpsExchange)) {
                // the API and the pay endpoint take user ids and tokens: https only, as a real server
                log(line + " -> 403 plain http");
                send(ex, 403, "text/plain; charset=utf-8", "https only".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index.php/Api/Index/index") || path.equals("/index.php/Api/Open/open")) {
                String code = form.containsKey("code") ? form.get("code") : "";
                String json = form.get("json");
                JSONObject res;
                synchronized (state) {
                    state.expire(now());
                    JSONObject j = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
                    res = path.contains("/Index/") ? Api.index(code, j, files) : Api.open(code, j);
                }
                log(line + " code=" + code + " -> " + res.optString("resCode") + " " + res.optString("resMsg"));
                send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index.php/Admin/Pay/pay")) {
                JSONObject res;
                synchronized (state) {
                    res = Api.pay(form);
                }
                log(line + " " + form + " -> " + res.optString("code"));
                send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/Public/")) {
                byte[] data;
                synchronized (state) {
                    data = state.uploads.get(path);
                }
                if (data == null) {
                    data = resource("/server" + path);
                }
                log(line + " -> " + (data != null ? 200 : 404));
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), data);
                }
            } else {
                String html;
                synchronized (state) {
                    html = Pages.page(path, form);
                }
                log(line + " -> " + (html != null ? 200 : 404));
                if (html == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            log(line + " -> 500 " + e);
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** How long a lock takes to get a command over GPRS and carry it out; the lock server answers after that. */
    static final long LOCK_COMMAND_MS = 1500;

    /** The lock command server: POST / {userid, cmd, deviceid, serialnum, sign}; "open" opens that bike's lock. */
    private static void lock(HttpExchange ex) throws IOException {
        try {
            byte[] body = read(ex.getRequestBody());
            Thread.sleep(LOCK_COMMAND_MS);
            JSONObject cmd = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String deviceId = cmd.optString("deviceid");
            State.Bike bike = null;
            synchronized (state) {
                for (State.Bike b : state.bikes.values()) {
                    if (!b.deviceId.isEmpty() && b.deviceId.equals(deviceId)) {
                        bike = b;
                    }
                }
                if (bike != null && "open".equals(cmd.optString("cmd"))) {
                    bike.lockOpen = true;
                }
            }
            JSONObject res = new JSONObject();
            if (bike == null) {
                res.put("code", "1").put("msg", "unknown device");
            } else if (!"open".equals(cmd.optString("cmd"))) {
                res.put("code", "2").put("msg", "unknown command");
            } else {
                res.put("code", "0").put("msg", "ok").put("deviceid", deviceId);
            }
            log("LOCK " + cmd.optString("cmd") + " " + deviceId + " -> " + res.optString("msg"));
            send(ex, res.optString("code").equals("0") ? 200 : 400, "application/json; charset=utf-8",
                    res.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("LOCK -> 400 " + e);
            send(ex, 400, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] resource(String name) throws IOException {
        InputStream in = Backend.class.getResourceAsStream(name);
        return in == null ? null : read(in);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.US);
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    /** Reads a form post (urlencoded or multipart/form-data) into form fields and file parts. */
    private static void readBody(HttpExchange ex, Map<String, String> form, Map<String, Part> files) throws IOException {
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && m.find()) {
            multipart(body, m.group(1), form, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, Part> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;                                   // the closing delimiter
            }
            int next = indexOf(body, delimiter, start);
            int head = indexOf(body, headEnd, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);   // CRLF before the next delimiter
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename == null) {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part p = new Part();
                p.filename = filename;
                p.data = data;
                files.put(name, p);
            }
            at = next;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
