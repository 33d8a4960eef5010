// Stand-in for the app's backend (the lamp API under Url.BASE_URL), the SMS gateway behind its captcha and the SDK's
// cloud (CloudApi, at the server's root): one small HTTP server on 127.0.0.1 that does the work on its own in-memory State.
// Areas install their endpoints with register().
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final String BASE_PATH = "/lamp_api/index.php/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One endpoint: answers a Map (or any object Gson writes) as JSON, or a Reply. */
    public interface Endpoint {
        Object answer(Request r) throws IOException;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state = new State();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        AccountApi.install(this);
        SleepApi.install(this);
        CardApi.install(this);
        AlarmApi.install(this);
        SolarApi.install(this);
        NorriroApi.install(this);
        CloudApi.install(this);
    }

    /** Starts the server on 127.0.0.1 (port 0: a free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The app's Url.BASE_URL for this server (set it as the system property lunar.base.url). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE_PATH;
    }

    public State getState() {
        return state;
    }

    /** The code that the SMS gateway last sent to this phone, or null. */
    public String getLastCaptcha(String phone) {
        synchronized (state) {
            return state.sentCaptchas.get(phone);
        }
    }

    /**
     * Adds an endpoint. A path without a leading "/" is under the base path ("app/user/login"),
     * one with it is absolute ("/v1/..."); a path ending in "/" takes every path below it.
     */
    public void register(String path, Endpoint endpoint) {
        endpoints.put(path.startsWith("/") ? path : BASE_PATH + path, endpoint);
    }

    /** Arguments: the port (8080), then the SDK cloud's access key id and secret (the app's pair). */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 2) {
            Map<String, String> keys = s.state.part(CloudApi.Cloud.class).keys;
            keys.clear();
            keys.put(args[1], args[2]);
        }
        System.out.println("Stand-in server: " + s.getBaseUrl());
        System.out.println("SDK cloud (norriro.sdk.endpoint): http://127.0.0.1:" + s.getPort());
        new CountDownLatch(1).await();
    }

    private Endpoint find(String path) {
        Endpoint e = endpoints.get(path);
        for (int i = path.length() - 1; e == null && i > 0; i--) {
            if (path.charAt(i - 1) == '/') {
                e = endpoints.get(path.substring(0, i));
            }
        }
        return e;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(this, ex);
            Endpoint e = find(r.path);
            Object answer;
            if (e == null) {
                answer = new Reply(404, "text/plain; charset=utf-8", ("no endpoint " + r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (state) {
                    answer = e.answer(r);
                }
            }
            Reply reply = answer instanceof Reply ? (Reply) answer
                    : new Reply(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            System.out.println("[standin] " + r.method + " " + r.path + " " + r.params.keySet() + " -> " + reply.code);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (RuntimeException | IOException t) {
            t.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    // ---- answers ----

    /** A JSON object whose keys keep their order. */
    public static class Obj extends LinkedHashMap<String, Object> {
        public Obj with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    /** {"status": status, "notice": notice}: the form of every answer of the lamp API. */
    public static Obj status(int status, String notice) {
        return new Obj().with("status", status).with("notice", notice);
    }

    /** A raw answer: status code, content type and bytes. */
    public static class Reply {
        public final int code;
        public final String type;
        public final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", new byte[0]);
        }
    }

    // ---- requests ----

    /** A request: its method, absolute path, parameters (query and form body, URL-decoded), headers and raw body. */
    public static class Request {
        public final StandInServer server;
        public final State state;
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final byte[] body;
        public final HttpExchange exchange;

        Request(StandInServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.state = server.state;
            this.exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = header("Content-Type");
            if (type == null) {
                type = "";
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params);
            }
        }

        /** The parameter's value, "" when absent. */
        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The account that uid and code name, or null when they name none (not logged in). */
        public State.Account account() {
            return state.session(get("uid"), get("code"));
        }
    }

    /** The answer to a request whose uid and code name no logged-in account. */
    public static Obj notLoggedIn() {
        return status(0, "登录已失效，请重新登录");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /** The text fields of a multipart/form-data body. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headEnd < 0 || name < 0 || name > headEnd) {
                continue;
            }
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            into.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
