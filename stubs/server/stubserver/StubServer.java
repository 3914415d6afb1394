// Stand-in for the app's own backend and chat server, which cannot be had (stubs/server): one JDK-only
// program with its state in memory. HTTP on port 80 (the API under /index.php/, uploaded files,
// the static map image), HTTPS on 443 (the Douban event API, with a self-signed certificate this
// JVM is made to trust) and XMPP on 5222. Every host name the app names leads here (stubs/hosts).
// Tests call StubServer.start() / stop(), lastCode(cellphone), lastLogoutMid() and lastFeedback(uid).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    public static final int HTTP_PORT = 80, HTTPS_PORT = 443, XMPP_PORT = 5222;
    /** The loopback address it listens on; stubs/hosts leads every host name there. */
    static final String HOST = System.getProperty("stubserver.host", "127.0.0.1");
    /** The host the "xmppserver" API names, and the domain of the chat JIDs. */
    static final String XMPP_HOST = "im.example", CHAT_DOMAIN = "chat.example";
    /** Every host name the app's code names; stubs/hosts points each at this machine. */
    static final String[] HOSTS = {"api-server.example", "test-server.example", "static.example",
            "image.example", "image.app.example", "image.chatapp.example", "image.groupchat.example",
            "api.example", "api.douban.com", "restapi.amap.com", "chat.example", "im.example", "localhost"};
    private static final char[] PASS = "changeit".toCharArray();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4XmO4e/cuAAUyApg6yG8+AAAAAElFTkSuQmCC");
    private static StubServer running;

    final Backend backend = new Backend(this);
    /** Uploaded files by URL path, e.g. "/avatar/1/10001/avatar.jpg". */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    Xmpp xmpp;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private List<Map<String, Object>> events;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stubserver] HTTP " + HTTP_PORT + ", HTTPS " + HTTPS_PORT + ", XMPP " + XMPP_PORT);
        Thread.currentThread().join();
    }

    /**
     * Starts the servers unless this JVM (from any class loader) or another process on this machine
     * already runs them, and makes this JVM trust the stub certificate. Returns once listening.
     */
    public static synchronized void start() {
        try {
            if (running == null && !"ok".equals(control("ping"))) {
                final StubServer s = new StubServer();
                final Exception[] failure = new Exception[1];
                // Started from a daemon thread, so the servers' own threads are daemons too.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            s.listen();
                        } catch (Exception e) {
                            failure[0] = e;
                        }
                    }
                });
                t.setDaemon(true);
                t.start();
                t.join();
                if (failure[0] != null) {
                    s.close();
                    throw failure[0];
                }
                running = s;
            }
            trust();
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    /** Stops the servers (also ones another class loader of this JVM started) and frees the ports. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        } else if ("ok".equals(control("stop"))) {
            for (int k = 0; k < 50 && "ok".equals(control("ping")); k++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The last verification code "sent" to the number, or null. */
    public static String lastCode(String cellphone) {
        return control("code/" + cellphone);
    }

    /** The mid of the last logout request, or null. */
    public static String lastLogoutMid() {
        return control("logout");
    }

    /** The user's last feedback text, or null. */
    public static String lastFeedback(String uid) {
        return control("feedback/" + uid);
    }

    /** Answers in this class loader's server, else asks the running one over HTTP (null if none). */
    private static String control(String what) {
        StubServer s = running;
        if (s != null) {
            return s.answer(what);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + HTTP_PORT + "/__stub/" + what)
                    .openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(1000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) {
                return null;
            }
            String text = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
            return text.isEmpty() ? null : text;
        } catch (IOException e) {
            return null;
        }
    }

    private String answer(String what) {
        if (what.equals("ping")) {
            return "ok";
        }
        if (what.equals("stop")) {
            new Thread(new Runnable() {
                public void run() {
                    close();
                }
            }).start();
            return "ok";
        }
        if (what.startsWith("code/")) {
            return backend.lastCode(what.substring(5));
        }
        if (what.startsWith("feedback/")) {
            return backend.lastFeedback(what.substring(9));
        }
        return what.equals("logout") ? backend.lastLogoutMid() : null;
    }

    private void listen() throws Exception {
        events = loadEvents();
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver-http");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        xmpp = new Xmpp(backend);
        xmpp.listen(XMPP_PORT);
        http.start();
        https.start();
    }

    private void close() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (xmpp != null) {
            xmpp.close();
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/__stub/")) {
                String a = answer(URLDecoder.decode(path.substring(8), "UTF-8"));
                reply(ex, 200, "text/plain; charset=utf-8", (a == null ? "" : a).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/index.php/")) {
                Map<String, String> p = new HashMap<String, String>();
                Map<String, byte[]> up = new HashMap<String, byte[]>();
                form(ex.getRequestURI().getRawQuery(), p);
                body(ex, p, up);
                json(ex, 200, backend.handle(path.substring(11), p, up));
            } else if (path.startsWith("/v2/event/")) {
                Map<String, String> p = new HashMap<String, String>();
                form(ex.getRequestURI().getRawQuery(), p);
                String id = path.substring(10);
                if (id.equals("list")) {
                    json(ex, 200, eventList(p));
                } else {
                    Map<String, Object> e = null;
                    for (Map<String, Object> o : events) {
                        if (String.valueOf(o.get("id")).equals(id)) {
                            e = o;
                        }
                    }
                    json(ex, e == null ? 404 : 200, e == null ? Json.obj("msg", "event not found", "code", 404) : e);
                }
            } else if (path.startsWith("/v3/staticmap") || path.startsWith("/pics/")) {
                // The AMap static map service draws a map from the request's parameters, but this
                // stub ignores every query parameter and returns the same fixed PNG for every
                // /v3/staticmap and /pics/ request.
                reply(ex, 200, "image/png", PNG);
            } else {
                byte[] f = files.get(URLDecoder.decode(path, "UTF-8"));
                String type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".amr") ? "audio/amr"
                        : "application/octet-stream";
                reply(ex, f == null ? 404 : 200, f == null ? "text/plain" : type, f == null ? new byte[0] : f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, int status, Object reply) throws IOException {
        reply(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    private static void form(String raw, Map<String, String> p) throws IOException {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** A urlencoded or multipart body; a file part's bytes go to up, its file name to p. */
    private static void body(HttpExchange ex, Map<String, String> p, Map<String, byte[]> up) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data")) {
            form(new String(body, StandardCharsets.UTF_8), p);
            return;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replaceAll(";.*", "").replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                up.put(name.group(1), bytes);
                p.put(name.group(1), file.group(1));
            } else {
                p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ---- Douban events -------------------------------------------------------------------------

    /**
     * stubs/server/events.json (or -Dstubserver.events): its dates are moved by whole weeks so that
     * its "week_of" Monday becomes this week's Monday.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> loadEvents() throws Exception {
        String name = System.getProperty("stubserver.events");
        File f = name != null ? new File(name) : null;
        for (File dir = new File("").getAbsoluteFile(); f == null && dir != null; dir = dir.getParentFile()) {
            File c = new File(dir, "stubs/server/events.json");
            f = c.isFile() ? c : null;
        }
        if (f == null) {
            return new ArrayList<Map<String, Object>>();
        }
        Map<String, Object> file = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(f.toPath()),
                StandardCharsets.UTF_8));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar monday = Calendar.getInstance();
        monday.setTimeInMillis(System.currentTimeMillis());
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        long shiftDays = Math.round((day.parse(day.format(monday.getTime())).getTime()
                - day.parse((String) file.get("week_of")).getTime()) / 86400000.0);
        List<Map<String, Object>> list = (List<Map<String, Object>>) file.get("events");
        for (Map<String, Object> e : list) {
            for (String key : new String[] {"begin_time", "end_time"}) {
                Calendar c = Calendar.getInstance();
                c.setTime(time.parse((String) e.get(key)));
                c.add(Calendar.DAY_OF_MONTH, (int) shiftDays);
                e.put(key, time.format(c.getTime()));
            }
        }
        return list;
    }

    /** loc, type ("all" or a category), day_type (today, tomorrow, weekend, week, else upcoming), start, count. */
    private Map<String, Object> eventList(Map<String, String> p) throws Exception {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long from = now, to = Long.MAX_VALUE;
        String dayType = String.valueOf(p.get("day_type"));
        if (dayType.equals("today") || dayType.equals("tomorrow") || dayType.equals("week")) {
            c.add(Calendar.DAY_OF_MONTH, dayType.equals("tomorrow") ? 1 : 0);
            from = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, dayType.equals("week") ? 7 : 1);
            to = c.getTimeInMillis();
        } else if (dayType.equals("weekend")) {
            while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            from = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? 2 : 1);
            to = c.getTimeInMillis();
        }
        String type = p.get("type") == null ? "all" : p.get("type");
        List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : events) {
            long begin = time.parse((String) e.get("begin_time")).getTime();
            long end = time.parse((String) e.get("end_time")).getTime();
            if ((p.get("loc") == null || p.get("loc").equals(String.valueOf(e.get("loc"))))
                    && (type.equals("all") || type.equals(e.get("category"))) && begin < to && end >= from) {
                hits.add(e);
            }
        }
        Collections.sort(hits, (a, b) -> ((String) a.get("begin_time")).compareTo((String) b.get("begin_time")));
        int start = (int) num(p.get("start"), 0), count = (int) num(p.get("count"), 20);
        List<Map<String, Object>> page = hits.subList(Math.min(start, hits.size()), Math.min(start + count, hits.size()));
        return Json.obj("count", page.size(), "start", start, "total", hits.size(), "events", new ArrayList<Object>(page));
    }

    private static long num(String s, long otherwise) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- TLS -------------------------------------------------------------------------------------

    private static File certDir() {
        return new File(System.getProperty("java.io.tmpdir"), "stubserver");
    }

    /** The key pair for every host in HOSTS, made once per machine with the JDK's keytool. */
    private static KeyStore keys() throws Exception {
        File ks = new File(certDir(), "stub.p12");
        if (!ks.isFile()) {
            certDir().mkdirs();
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS) {
                san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
            }
            File tmp = new File(certDir(), "stub-" + System.nanoTime() + ".p12");
            Process pr = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.douban.com", "-ext", san.toString(), "-keystore", tmp.getPath(),
                    "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit", "-noprompt")
                    .redirectErrorStream(true).start();
            String out = new String(readAll(pr.getInputStream()), StandardCharsets.UTF_8);
            if (pr.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
            tmp.renameTo(ks);
        }
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            k.load(in, PASS);
        }
        return k;
    }

    /** The JDK's trusted certificates plus the stub certificate. */
    private static KeyStore trustStore(KeyStore keys) throws Exception {
        KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
            cacerts.load(in, PASS);
        }
        KeyStore t = KeyStore.getInstance("PKCS12");
        t.load(null, null);
        for (Enumeration<String> e = cacerts.aliases(); e.hasMoreElements(); ) {
            String alias = e.nextElement();
            Certificate c = cacerts.getCertificate(alias);
            if (c != null) {
                t.setCertificateEntry(alias, c);
            }
        }
        t.setCertificateEntry("stubserver", keys.getCertificate("stub"));
        return t;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = keys();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trustStore(keys));
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    /**
     * JVM-wide trust in the stub certificate: the default SSLContext, HttpsURLConnection's default
     * socket factory, and javax.net.ssl.trustStore for clients that build their own context.
     */
    private static void trust() throws Exception {
        if (System.getProperty("stubserver.trusted") != null) {
            return;
        }
        SSLContext ctx = sslContext();
        File store = new File(certDir(), "trust-" + System.nanoTime() + ".p12");
        try (OutputStream out = new FileOutputStream(store)) {
            trustStore(keys()).store(out, PASS);
        }
        store.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        System.setProperty("stubserver.trusted", "true");
    }
}
