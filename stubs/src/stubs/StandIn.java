// Stand-in for all the servers the program talks to (none can be reached here): the API
// (api.vkontakte.ru, see Api), sign-in (login.vk.com, m.vk.com, vk.com/login.php and apps.php,
// login.userapi.com), userapi.com/data, the ad and statistics hosts (stats.example,
// metrics.example), the video player pages and the file/upload host. It is an HTTP proxy on a
// loopback port: the program's JVM reaches it through http(s).proxyHost/proxyPort, plain requests
// arrive by absolute URL, https ones through CONNECT and TLS with a key made by keytool at start.
// Usage: java stubs.StandIn [--port N] [--data stubs/data.json] [--dir DIR]
//   prints "port N" and "truststore FILE" and writes DIR/port and DIR/truststore.jks.
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandIn {
    /** An API error: code and message as the program's FacebookError reads them. */
    public static final class ApiError extends RuntimeException {
        final int code;
        public ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    /** One part of a multipart body. */
    static final class Part { String name, filename; byte[] data; }

    static final class Request {
        String method, host, path, query = "";
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
        final Map<String, String> params = new LinkedHashMap<>();
    }

    static final class Response {
        int status = 200;
        String type = "text/html; charset=utf-8";
        final List<String[]> headers = new ArrayList<>();
        byte[] body = new byte[0];
        Response text(String s) { body = s.getBytes(StandardCharsets.UTF_8); return this; }
        Response json(String s) { type = "application/json; charset=utf-8"; return text(s); }
        Response redirect(String location) { status = 302; headers.add(new String[] {"Location", location}); return this; }
    }

    public final Api api;
    public final int port;
    public final String trustStore;
    private final ServerSocket server;
    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
    private final Map<String, Long> remix = new ConcurrentHashMap<>();      // remixsid cookie -> uid
    private final Map<String, String> settingsHash = new ConcurrentHashMap<>(); // remixsid -> app_settings_hash
    private final Map<String, String> checkHash = new ConcurrentHashMap<>();    // remixsid -> security check hash
    private final Map<String, Long> userApi = new ConcurrentHashMap<>();    // userapi sid -> uid
    private final Map<String, Integer> transits = new ConcurrentHashMap<>(); // banner id -> clicks
    private int bannerTurn;

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port) with the data file, keys in dir. */
    @SuppressWarnings("unchecked")
    public static StandIn start(int port, File data, File dir) throws Exception {
        Map<String, Object> db = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        Object f = db.remove("files");
        if (f instanceof Map) for (Map.Entry<String, Object> e : ((Map<String, Object>) f).entrySet()) files.put(e.getKey(), Base64.getDecoder().decode((String) e.getValue()));
        return new StandIn(new Api(db, files), port, dir);
    }

    private StandIn(Api api, int port, File dir) throws Exception {
        this.api = api;
        dir.mkdirs();
        File keys = new File(dir, "server.p12"), cert = new File(dir, "server.cer"), trust = new File(dir, "truststore.jks");
        keys.delete(); cert.delete(); trust.delete();
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=vk.com",
                "-ext", "SAN=dns:vk.com,dns:login.vk.com,dns:m.vk.com,dns:login.userapi.com,dns:userapi.com,dns:api.vkontakte.ru,dns:localhost",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
        keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", keys.getPath(), "-storepass", "changeit", "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore", trust.getPath(), "-storetype", "JKS", "-storepass", "changeit");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        trustStore = trust.getAbsolutePath();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.port = server.getLocalPort();
        Files.write(new File(dir, "port").toPath(), String.valueOf(this.port).getBytes());
        pool.execute(() -> {
            while (!server.isClosed()) {
                try { Socket s = server.accept(); pool.execute(() -> serve(s)); } catch (IOException e) { /* closed */ }
            }
        });
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        for (String a : args) cmd.add(a);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(bytes(p.getInputStream(), Integer.MAX_VALUE));
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    public void stop() throws IOException { server.close(); pool.shutdownNow(); }

    /** Points this JVM's http(s) traffic at the stand-in and trusts its key (for tests run in-process). */
    public void useAsProxy() throws Exception {
        for (String s : new String[] {"http", "https"}) {
            System.setProperty(s + ".proxyHost", "127.0.0.1");
            System.setProperty(s + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        KeyStore ts = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(trustStore)) { ts.load(in, null); }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
    }

    public static void main(String[] args) throws Exception {
        int port = 8888;
        String data = "stubs/data.json";
        File dir = Files.createTempDirectory("standin").toFile();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
            else if (args[i].equals("--dir")) dir = new File(args[i + 1]);
        }
        StandIn s = start(port, new File(data), dir);
        System.out.println("port " + s.port);
        System.out.println("truststore " + s.trustStore);
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket sock) {
        // Each connection carries one request and one response, and the response is always sent
        // with "Connection: close", so unlike an HTTP/1.1 server or proxy this one never serves
        // keep-alive or pipelined requests on the same socket.
        try (Socket s = sock) {
            s.setSoTimeout(30000);
            Request rq = read(s.getInputStream(), null);
            if (rq == null) return;
            if (rq.method.equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                out.flush();
                String host = rq.path.split(":")[0];
                try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    // Inside the CONNECT tunnel only one request is read too, so a client that
                    // reuses the TLS connection for a second request gets no answer.
                    Request inner = read(ssl.getInputStream(), host);
                    if (inner != null) write(ssl.getOutputStream(), route(inner, "https"));
                }
                return;
            }
            write(s.getOutputStream(), route(rq, "http"));
        } catch (Exception e) {
            if (!(e instanceof java.net.SocketException) && !(e instanceof javax.net.ssl.SSLException)) e.printStackTrace();
        }
    }

    /** Up to n bytes, fewer at the end of the stream. */
    private static byte[] bytes(InputStream in, int n) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int k; n > 0 && (k = in.read(buf, 0, Math.min(buf.length, n))) > 0; n -= k) b.write(buf, 0, k);
        return b.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString("ISO-8859-1");
    }

    private static Request read(InputStream in, String tunnelHost) throws IOException {
        String first = line(in);
        if (first == null || first.isEmpty()) return null;
        String[] rl = first.split(" ");
        Request rq = new Request();
        rq.method = rl[0];
        String target = rl[1];
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) rq.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        Matcher abs = Pattern.compile("https?://([^/:?]+)(?::\\d+)?(.*)").matcher(target);
        if (abs.matches()) { rq.host = abs.group(1); target = abs.group(2).isEmpty() ? "/" : abs.group(2); }
        else rq.host = tunnelHost != null ? tunnelHost : rq.headers.getOrDefault("host", "").split(":")[0];
        int q = target.indexOf('?');
        rq.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) rq.query = target.substring(q + 1);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(rq.headers.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) body.write(bytes(in, n));
            line(in);
        } else if (rq.headers.containsKey("content-length")) body.write(bytes(in, Integer.parseInt(rq.headers.get("content-length"))));
        rq.body = body.toByteArray();
        decodeForm(rq.query, rq.params);
        if (s(rq.headers.get("content-type")).startsWith("application/x-www-form-urlencoded") || rq.headers.get("content-type") == null && rq.method.equals("POST"))
            decodeForm(new String(rq.body, StandardCharsets.ISO_8859_1), rq.params);
        return rq;
    }

    private static String s(String v) { return v == null ? "" : v; }

    /** Form decoding; %XX bytes are read as the modified UTF-8 the program's UrlCodec writes (plain UTF-8 for BMP text). */
    static void decodeForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            into.put(unescape(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : unescape(pair.substring(e + 1)));
        }
    }

    static String unescape(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) { b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
            else if (c == '+') b.write(' ');
            else b.write(c);
        }
        byte[] bytes = b.toByteArray();
        if (bytes.length < 65536) {
            ByteArrayOutputStream w = new ByteArrayOutputStream();
            w.write(bytes.length >> 8);
            w.write(bytes.length);
            w.write(bytes, 0, bytes.length);
            try { return new java.io.DataInputStream(new java.io.ByteArrayInputStream(w.toByteArray())).readUTF(); } catch (IOException ignored) { /* plain UTF-8 below */ }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, Response r) throws IOException {
        // The reason phrase is "Error" for every status but 200 and 302, so a 404 goes out as "404
        // Error" rather than the standard "Not Found".
        StringBuilder h = new StringBuilder("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : r.status == 302 ? " Found" : " Error") + "\r\n");
        h.append("Content-Type: ").append(r.type).append("\r\nContent-Length: ").append(r.body.length).append("\r\nConnection: close\r\n");
        for (String[] x : r.headers) h.append(x[0]).append(": ").append(x[1]).append("\r\n");
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(r.body);
        out.flush();
    }

    // ---------------------------------------------------------------- routing

    Response route(Request rq, String scheme) throws IOException {
        Response r = new Response();
        Map<String, String> p = rq.params;
        switch (rq.host) {
            case "api.vkontakte.ru":
                if (rq.path.equals("/api.php")) return r.json(api.handle(p));
                if (rq.path.equals("/captcha.php")) return png(r, text(api.captchas.get(p.get("sid"))));
                break;
            case "login.vk.com": return wapLogin(rq, r);
            case "m.vk.com":
                if (rq.path.equals("/login"))
                    return r.text("<html><body><form method=\"post\" action=\"https://login.vk.com/?act=login&amp;to=&amp;from_host=m.vk.com&amp;pda=1\">"
                            + "<input name=\"email\"/><input type=\"password\" name=\"pass\"/></form></body></html>");
                return r.text("<html><body>m.vk.com</body></html>");
            case "vk.com":
                if (rq.path.equals("/login.php")) return appLogin(rq, r);
                if (rq.path.equals("/apps.php")) return saveSettings(rq, r);
                if (rq.path.equals("/video_ext.php")) return videoPage(p, r);
                Matcher doc = Pattern.compile("/doc(-?\\d+)_(\\d+)").matcher(rq.path);
                if (doc.matches()) {
                    Map<String, Object> d;
                    synchronized (api) { d = api.find("docs", "did", doc.group(2)); }
                    if (d != null && Api.s(d.get("owner_id")).equals(doc.group(1)))
                        return r.redirect(Api.FILES + "/u" + doc.group(1) + "/doc/" + doc.group(2) + "/" + d.get("title"));
                }
                return r.text("<html><body>vk.com</body></html>");
            case "login.userapi.com": {
                Map<String, Object> u = api.userByEmail(s(p.get("email")));
                if (u == null || !s(p.get("pass")).equals(Api.s(u.get("password")))) return r.redirect("http://userapi.com/?act=login&error=1");
                String sid = Api.hex(16);
                userApi.put(sid, Api.l(u.get("uid")));
                return r.redirect("http://userapi.com/?act=login&sid=" + sid);
            }
            case "userapi.com":
                if (rq.path.equals("/data") && "captcha".equals(p.get("act"))) return png(r, text(Api.s(api.cfg("captcha").get("answer"))));
                if (rq.path.equals("/data")) return r.json(userApiData(p));
                break;
            case "stats.example":
                return stats(rq.path, p, r);
            case "metrics.example":
                return r.json("{\"response\":1}");
            case "cs1.vkontakte.ru":
                if (rq.path.equals("/upload.php")) return r.json(api.upload(p, multipart(rq)));
                return file(rq.path, r);
            default:
        }
        r.status = 404;
        return r.text("<html><body>not found</body></html>");
    }

    private Response wapLogin(Request rq, Response r) {
        Map<String, Object> u = api.userByEmail(s(rq.params.get("email")));
        if (u == null || !s(rq.params.get("pass")).equals(Api.s(u.get("password"))))
            return r.text("<html><body><div id=\"error\">Incorrect login or password</div>"
                    + "<form method=\"post\" action=\"https://login.vk.com/?act=login&amp;pda=1\"></form></body></html>");
        String sid = Api.hex(16);
        remix.put(sid, Api.l(u.get("uid")));
        r.headers.add(new String[] {"Set-Cookie", "remixsid=" + sid + "; path=/; domain=.vk.com"});
        return r.redirect("http://m.vk.com/");
    }

    private String remixsid(Request rq) {
        Matcher m = Pattern.compile("remixsid=([0-9a-f]+)").matcher(s(rq.headers.get("cookie")));
        return m.find() && remix.containsKey(m.group(1)) ? m.group(1) : null;
    }

    /** vk.com/login.php: app authorization (302 with #session=) or the security check. */
    private Response appLogin(Request rq, Response r) throws IOException {
        String rs = remixsid(rq);
        if (rs == null) return r.redirect("http://m.vk.com/login");
        Map<String, Object> u = api.user(remix.get(rs));
        Map<String, String> p = rq.params;
        if ("security_check".equals(p.get("act"))) {
            if (p.containsKey("code")) {
                boolean ok = s(p.get("hash")).equals(checkHash.get(rs)) && s(p.get("code")).equals(Api.s(u.get("security_code")));
                if (ok) checkHash.put(rs, "passed");
                return r.text("<html><body>" + (ok ? "ok" : "<div id=\"error\">Wrong code</div>") + "</body></html>");
            }
            return r.text("<html><body>Security check<script>var params = {act: 'security_check', to: '', al_page: '3', hash: '"
                    + checkHash.get(rs) + "'};</script></body></html>");
        }
        if (u.get("security_code") != null && !"passed".equals(checkHash.get(rs))) {
            checkHash.put(rs, Api.hex(8));
            return r.redirect("http://vk.com/login.php?act=security_check&to=&al_page=3&hash=" + checkHash.get(rs));
        }
        if (!Api.truth(u.get("app_authorized"))) {
            settingsHash.put(rs, Api.hex(8));
            return r.text("<html><body>Allow the application access?<script>var app_settings_hash = '" + settingsHash.get(rs)
                    + "';</script></body></html>");
        }
        String[] ses = api.newSession(Api.l(u.get("uid")));
        String json = Json.write(Api.m("expire", 0L, "mid", u.get("uid"), "secret", ses[1], "sid", ses[0]));
        return r.redirect("http://vk.com/api/login_success.html#session=" + URLEncoder.encode(json, "UTF-8"));
    }

    private Response saveSettings(Request rq, Response r) {
        String rs = remixsid(rq);
        if (rs == null || !"a_save_settings".equals(rq.params.get("act")) || !s(rq.params.get("hash")).equals(settingsHash.get(rs)))
            return r.text("<html><body><div id=\"error\">Access denied</div></body></html>");
        api.user(remix.get(rs)).put("app_authorized", true);
        return r.text("<html><body>ok</body></html>");
    }

    /** userapi.com/data: {"ok":-1} for an unknown sid, {"ok":-2} when its data asks a captcha. */
    @SuppressWarnings("unchecked")
    private String userApiData(Map<String, String> p) {
        String act = s(p.get("act"));
        Long me = userApi.get(s(p.get("sid")));
        if (me == null) return "{\"ok\":-1}";
        synchronized (api) {
            Map<String, Object> captcha = api.cfg("captcha");
            if (Api.list(captcha, "userapi").contains(act) && !s(p.get("fccode")).equalsIgnoreCase(Api.s(captcha.get("answer")))) return "{\"ok\":-2}";
            Map<String, Object> u = api.user(me);
            int from = (int) Api.l(p.get("from")), to = p.containsKey("to") ? (int) Api.l(p.get("to")) : from + 20;
            List<Object> d = new ArrayList<>();
            switch (act) {
                case "history": {
                    long nm = 0;
                    for (Map<String, Object> m : api.myMessages(me)) if (Api.l(m.get("from_id")) != me && !Api.truth(m.get("read_state"))) nm++;
                    return Json.write(Api.m("nm", nm, "nf", (long) Api.list(u, "requests").size(), "nph", Api.l(u.get("nph"))));
                }
                case "photos_new": {
                    List<Map<String, Object>> ph = new ArrayList<>();
                    for (Map<String, Object> x : api.rows("photos", null, 0)) if (Api.has(Api.list(u, "friends"), x.get("owner_id"))) ph.add(x);
                    Api.newestFirst(ph, "created");
                    for (Map<String, Object> x : ph.subList(Math.min(from, ph.size()), Math.min(to, ph.size()))) {
                        Map<String, Object> o = api.photo(x, me, false);
                        d.add(Arrays.asList(o.get("owner_id") + "_" + o.get("pid"), o.get("src"), o.get("src_big")));
                    }
                    return Json.write(Api.m("d", d, "n", (long) ph.size()));
                }
                case "quick_search": {
                    String q = s(p.get("q")).toLowerCase();
                    List<Map<String, Object>> found = new ArrayList<>();
                    for (Map<String, Object> x : api.t("users"))
                        if ((Api.s(x.get("first_name")) + " " + Api.s(x.get("last_name"))).toLowerCase().contains(q)) found.add(x);
                    for (Map<String, Object> x : found.subList(Math.min(from, found.size()), Math.min(to, found.size())))
                        d.add(Arrays.asList(x.get("uid"), x.get("first_name") + " " + x.get("last_name"), api.avatar(Api.l(x.get("uid")), 's'), Api.l(x.get("online"))));
                    return Json.write(Api.m("d", d, "n", (long) found.size()));
                }
                default:
                    return "{\"ok\":-3}";
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Response stats(String path, Map<String, String> p, Response r) {
        synchronized (api) {
            if (path.endsWith("/getversion")) return r.json(Json.write(api.cfg("version")));
            if (path.endsWith("/transits")) {
                Map<String, Object> j = (Map<String, Object>) Json.parse(s(p.get("json")).isEmpty() ? "{}" : p.get("json"));
                transits.merge(Api.s(j.get("banid")), 1, Integer::sum);
                return r.json("{\"response\":1}");
            }
            List<Map<String, Object>> banners = api.t("banners");
            if (banners.isEmpty()) return r.json("{}");
            return r.json(Json.write(banners.get(bannerTurn++ % banners.size())));
        }
    }

    /** The page behind a video's "player" URL, with the flashvars VideoStreamParser reads. */
    private Response videoPage(Map<String, String> p, Response r) {
        Map<String, Object> v;
        synchronized (api) { v = api.find("video", "vid", p.get("id")); }
        if (v == null) { r.status = 404; return r.text("<html><body>no video</body></html>"); }
        String oid = Api.s(v.get("owner_id")), vid = Api.s(v.get("vid"));
        String vars = "uid=" + oid + "&amp;vid=" + vid + "&amp;oid=" + oid + "&amp;host=1&amp;vtag=v" + vid + "&amp;ltag=l" + vid
                + "&amp;vkid=" + vid + "&amp;is_vk=0&amp;md_title=" + v.get("title") + "&amp;hd=1&amp;no_flv=1";
        return r.text("<html><body><object><param name=\"flashvars\" value=\"" + vars + "\" /></object></body></html>");
    }

    private Response file(String path, Response r) throws IOException {
        byte[] b = api.files.get(path);
        Matcher m;
        if (b == null && (m = Pattern.compile("/u(-?\\d+)/a_\\w+\\.png").matcher(path)).matches()) b = api.files.get("/u" + m.group(1) + "/a");
        if (b == null && (m = Pattern.compile("/u(-?\\d+)/p(\\d+)_\\w+\\.png").matcher(path)).matches()) b = api.files.get("/u" + m.group(1) + "/p" + m.group(2));
        if (b == null && (m = Pattern.compile("/u(-?\\d+)/audio/(\\d+)\\.mp3").matcher(path)).matches()) {
            Map<String, Object> a;
            synchronized (api) { a = api.find("audio", "aid", m.group(2)); }
            b = api.files.get(a != null && a.get("source") != null ? Api.s(a.get("source")) : "/default.mp3");
            if (b == null) b = api.files.get("/default.mp3");
        }
        if (b == null && path.matches("/u\\d+/video/v\\d+\\.\\d+\\.mp4")) b = api.files.get("/default.mp4");
        if (b == null && path.matches("/u-?\\d+/doc/.*")) b = api.files.get("/default.txt");
        if (b != null) {
            r.type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            r.body = b;
            return r;
        }
        if (path.endsWith(".png")) return png(r, path);
        r.status = 404;
        return r.text("not found");
    }

    private static String text(String t) { return t == null ? "?" : t; }

    /** A generated picture: a colour from the name and the name (or captcha text) written on it. */
    private static Response png(Response r, String label) throws IOException {
        int size = label.contains("_s.") ? 50 : label.contains("_b.") || label.contains("_x") ? 200 : 100;
        boolean captcha = !label.startsWith("/");
        BufferedImage img = new BufferedImage(captcha ? 130 : size, captcha ? 50 : size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(captcha ? Color.WHITE : new Color(0x404040 | (label.hashCode() & 0xbfbfbf)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, captcha ? 24 : Math.max(9, size / 10)));
        String shown = captcha ? label : label.substring(label.lastIndexOf('/') + 1).replace(".png", "");
        g.drawString(shown, 6, img.getHeight() / 2 + 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        r.type = "image/png";
        r.body = out.toByteArray();
        return r;
    }

    static List<Part> multipart(Request rq) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(s(rq.headers.get("content-type")));
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = rq.body;
        List<Integer> at = new ArrayList<>();
        outer:
        for (int i = 0; i + delim.length <= b.length; i++) {
            for (int j = 0; j < delim.length; j++) if (b[i + j] != delim[j]) continue outer;
            at.add(i);
            i += delim.length - 1;
        }
        for (int k = 0; k + 1 < at.size(); k++) {
            int start = at.get(k) + delim.length, end = at.get(k + 1);
            if (end - 2 >= start && b[end - 2] == '\r' && b[end - 1] == '\n') end -= 2;
            String raw = new String(b, start, end - start, StandardCharsets.ISO_8859_1);
            int hdrEnd = raw.indexOf("\r\n\r\n");
            if (hdrEnd < 0) continue;
            Part part = new Part();
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(raw.substring(0, hdrEnd));
            if (n.find()) part.name = n.group(1);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(raw.substring(0, hdrEnd));
            if (fn.find()) part.filename = fn.group(1);
            int dataStart = start + hdrEnd + 4;
            part.data = Arrays.copyOfRange(b, dataStart, Math.max(dataStart, end));
            parts.add(part);
        }
        return parts;
    }
}
