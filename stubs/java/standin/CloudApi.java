// Stand-in for the SDK's cloud: the signed REST API that com.norriro.smart.sdk.android calls (endusers, device feeds,
// an enduser's feed data, analytics queries and their outputs), on the stand-in server's state. Every request must carry
// a NORRIRO-SV1 signature made with a key pair that the cloud knows; others are refused with {code, message}.
package standin;

import standin.StandInServer.Obj;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static standin.StandInServer.GSON;

public class CloudApi {

    /** The key pair that the app signs with (CollectvoiceActivity, CollectVoiceService). */
    public static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    public static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
    /** The topic of the sound-sleep recorder's frames, and the analysis worked out from them. */
    public static final String FRAME_TOPIC = "sys_soundsleepv1_frame";
    public static final String SHORT_TERM = "SoundSleepShortTermAnalyticsV1";
    /** A frame lasts 64 ms; loud frames less than a second apart make one span. */
    static final long FRAME_MS = 64, GAP_MS = 1000;

    /** The cloud's state: state.part(CloudApi.Cloud.class), read under synchronized (state). */
    public static class Cloud {
        /** Secrets by access key id. */
        public final Map<String, String> keys = new HashMap<String, String>();
        /** Endusers by id: the fields that saveEnduser sent, with the id. */
        public final Map<String, Obj> endusers = new LinkedHashMap<String, Obj>();
        /** Data points by "productId/deviceSerial/topic", in the order they came. */
        public final Map<String, List<Point>> feeds = new LinkedHashMap<String, List<Point>>();
        /** Analytics queries, the oldest first. */
        public final List<Query> queries = new ArrayList<Query>();

        public Cloud() {
            keys.put(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
        }

        /** The frames that the enduser's sound-sleep sessions uploaded with from <= at < to, by time. */
        public List<Point> frames(String enduserId, long from, long to) {
            List<Point> found = new ArrayList<Point>();
            for (List<Point> feed : feeds.values()) {
                for (Point p : feed) {
                    if (p.topic.equals(FRAME_TOPIC) && p.enduserId.equals(enduserId) && p.at >= from && p.at < to) {
                        found.add(p);
                    }
                }
            }
            found.sort(Comparator.comparingLong(p -> p.at));
            return found;
        }
    }

    /** A data point, in the form the SDK sends and reads. */
    public static class Point {
        public String topic, enduserId;
        public long at;
        public Map<String, Object> attributes;
    }

    public static class Query {
        public String id, enduserId, analytics;
        public Map<String, Object> parameters;
        public long createTime;
        /** What the analysis worked out. */
        public Obj output;
    }

    static void install(StandInServer s) {
        s.register("/endusers", CloudApi::endusers);
        s.register("/endusers/", CloudApi::endusers);
        s.register("/products/", CloudApi::products);
    }

    static Cloud cloud(Request r) {
        return r.state.part(Cloud.class);
    }

    // ---- the short-term analysis ----

    /**
     * The window's frames and its spans of loud sound: frames with at least half of their samples out of the noise
     * band (the frame's noise), less than GAP_MS apart. A span is a snore when most of its spectral energy lies below
     * 1 kHz (the two lowest 500 Hz bands of the features), else a noise. Spans are {start, end} in epoch ms.
     */
    public static Obj shortTerm(List<Point> frames, long windowStart, long windowEnd) {
        List<Obj> snore = new ArrayList<Obj>(), noise = new ArrayList<Obj>();
        long start = -1, end = -1;
        double low = 0, all = 0;
        for (Point p : frames) {
            if (((Number) p.attributes.get("noise")).doubleValue() < 0.5) {
                continue;
            }
            if (start >= 0 && p.at - end > GAP_MS) {
                (low * 2 > all ? snore : noise).add(new Obj().with("start", start).with("end", end));
                start = -1;
            }
            if (start < 0) {
                start = p.at;
                low = all = 0;
            }
            end = p.at + FRAME_MS;
            String[] bands = String.valueOf(p.attributes.get("features")).split(",");
            for (int i = 0; i < bands.length; i++) {
                double e = Double.parseDouble(bands[i].trim());
                all += e;
                low += i < 2 ? e : 0;
            }
        }
        if (start >= 0) {
            (low * 2 > all ? snore : noise).add(new Obj().with("start", start).with("end", end));
        }
        return new Obj().with("windowStart", windowStart).with("windowEnd", windowEnd).with("frames", frames.size())
                .with("snore", snore).with("noise", noise);
    }

    // ---- /endusers ----

    static Object endusers(Request r) throws IOException {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        Cloud c = cloud(r);
        String[] p = r.path.split("/");
        if (p.length == 2 && r.method.equals("GET")) {
            List<Obj> found = new ArrayList<Obj>();
            for (Obj u : c.endusers.values()) {
                if ((!r.has("id") || r.get("id").equals(u.get("id")))
                        && (!r.has("mobilePhone") || r.get("mobilePhone").equals(u.get("mobilePhone")))) {
                    found.add(u);
                }
            }
            return page(found, r);
        }
        if (p.length == 3 && r.method.equals("PUT")) {
            Obj u = GSON.fromJson(new String(body(r), StandardCharsets.UTF_8), Obj.class);
            u.put("id", p[2]);
            c.endusers.put(p[2], u);
            return noContent();
        }
        if (p.length == 4 && p[3].equals("queries") && r.method.equals("POST")) {
            return createQuery(r, p[2]);
        }
        if (p.length == 4 && p[3].equals("queries") && r.method.equals("GET")) {
            List<Obj> found = new ArrayList<Obj>();
            for (Query q : c.queries) {
                if (q.enduserId.equals(p[2]) && (!r.has("id") || r.get("id").equals(q.id))) {
                    found.add(new Obj().with("id", q.id).with("analytics", q.analytics).with("parameters", q.parameters)
                            .with("createTime", q.createTime));
                }
            }
            return page(found, r);
        }
        if (p.length == 6 && p[3].equals("analytics") && p[5].equals("outputs") && r.method.equals("GET")) {
            List<String> ids = r.has("ids") ? Arrays.asList(r.get("ids").split(",")) : null;
            List<Obj> found = new ArrayList<Obj>();
            for (Query q : c.queries) {
                if (q.enduserId.equals(p[2]) && q.analytics.equals(p[4]) && (ids == null || ids.contains(q.id))
                        && (!r.has("createTime.gte") || q.createTime >= Long.parseLong(r.get("createTime.gte")))
                        && (!r.has("createTime.lt") || q.createTime < Long.parseLong(r.get("createTime.lt")))) {
                    found.add(new Obj().with("id", q.id).with("createTime", q.createTime).with("output", q.output));
                }
            }
            if (Boolean.parseBoolean(r.get("reverse"))) {
                Collections.reverse(found);
            }
            return page(found, r);
        }
        if (p.length == 6 && p[3].equals("topics") && p[5].equals("data") && r.method.equals("GET")) {
            List<Point> points = new ArrayList<Point>();
            for (List<Point> feed : c.feeds.values()) {
                for (Point d : feed) {
                    if (d.enduserId.equals(p[2]) && d.topic.equals(p[4])) {
                        points.add(d);
                    }
                }
            }
            return page(select(points, r), r);
        }
        return error(404, "ObjectDoesNotExist", "No such resource: " + r.method + " " + r.path);
    }

    /** analytics, parameters: the query; the short-term analysis is worked out at once from the uploaded frames. */
    static Object createQuery(Request r, String enduserId) throws IOException {
        Query q = GSON.fromJson(new String(body(r), StandardCharsets.UTF_8), Query.class);
        if (!SHORT_TERM.equals(q.analytics)) {
            return error(400, "InvalidParameter", "Unknown analytics: " + q.analytics);
        }
        if (q.parameters == null || !(q.parameters.get("windowStart") instanceof Number)
                || !(q.parameters.get("windowEnd") instanceof Number)) {
            return error(400, "MissingParameter", "windowStart and windowEnd are required.");
        }
        Cloud c = cloud(r);
        long from = ((Number) q.parameters.get("windowStart")).longValue();
        long to = ((Number) q.parameters.get("windowEnd")).longValue();
        q.id = String.valueOf(c.queries.size() + 1);
        q.enduserId = enduserId;
        q.createTime = System.currentTimeMillis();
        q.output = shortTerm(c.frames(enduserId, from, to), from, to);
        c.queries.add(q);
        return new Obj().with("id", q.id);
    }

    // ---- /products/{productId}/devices/{serial}/feeds ----

    static Object products(Request r) throws IOException {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        Cloud c = cloud(r);
        String[] p = r.path.split("/");
        if (p.length != 6 || !p[3].equals("devices") || !p[5].equals("feeds")) {
            return error(404, "ObjectDoesNotExist", "No such resource: " + r.method + " " + r.path);
        }
        String device = p[2] + "/" + p[4] + "/";
        if (r.method.equals("POST")) {
            for (Point d : GSON.fromJson(new String(body(r), StandardCharsets.UTF_8), Point[].class)) {
                c.feeds.computeIfAbsent(device + d.topic, k -> new ArrayList<Point>()).add(d);
            }
            return noContent();
        }
        List<Point> points = new ArrayList<Point>();
        for (Map.Entry<String, List<Point>> feed : c.feeds.entrySet()) {
            if (feed.getKey().startsWith(device)) {
                points.addAll(feed.getValue());
            }
        }
        return page(select(points, r), r);
    }

    /** The points with the asked topic and start <= at < end, by time; with query=LATEST only the newest of each topic. */
    static List<Point> select(List<Point> points, Request r) {
        List<Point> found = new ArrayList<Point>();
        for (Point d : points) {
            if ((!r.has("topic") || r.get("topic").equals(d.topic))
                    && (!r.has("start") || d.at >= Long.parseLong(r.get("start")))
                    && (!r.has("end") || d.at < Long.parseLong(r.get("end")))) {
                found.add(d);
            }
        }
        found.sort(Comparator.comparingLong(d -> d.at));
        if (r.get("query").equals("LATEST")) {
            Map<String, Point> newest = new LinkedHashMap<String, Point>();
            for (Point d : found) {
                newest.put(d.topic, d);
            }
            found = new ArrayList<Point>(newest.values());
        }
        return found;
    }

    // ---- answers ----

    /** The PagedResult form: pageSize items (100 when not asked) from nextToken (an index) on, and the next token. */
    static Obj page(List<?> items, Request r) {
        int from = r.has("nextToken") ? Integer.parseInt(r.get("nextToken")) : 0;
        int to = Math.min(items.size(), from + (r.has("pageSize") ? Integer.parseInt(r.get("pageSize")) : 100));
        return new Obj().with("items", new ArrayList<Object>(items.subList(Math.min(from, to), to)))
                .with("nextToken", to < items.size() ? String.valueOf(to) : null);
    }

    static Reply noContent() {
        return new Reply(204, "application/json; charset=utf-8", new byte[0]);
    }

    /** The error body that the SDK's ErrorResponseFilter reads. */
    static Reply error(int status, String code, String message) {
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(new Obj().with("code", code).with("message", message)).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] body(Request r) throws IOException {
        return "gzip".equalsIgnoreCase(r.header("Content-Encoding"))
                ? StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(r.body))) : r.body;
    }

    // ---- signatures ----

    /**
     * The refusal of a request that is not signed "NORRIRO-SV1 keyId:signature" with a known key, or whose signature
     * is not the HMAC-SHA256 (Base64) of its canonical string under the key's secret; null for a good one.
     */
    static Reply refusal(Request r) throws IOException {
        String auth = r.header("Authorization");
        String prefix = "NORRIRO-SV1 ";
        int colon = auth == null ? -1 : auth.lastIndexOf(':');
        String secret = auth != null && auth.startsWith(prefix) && colon > prefix.length()
                ? cloud(r).keys.get(auth.substring(prefix.length(), colon)) : null;
        if (secret == null) {
            return error(403, "InvalidAccessKeyId", "The access key id is unknown.");
        }
        if (!MessageDigest.isEqual(sign(secret, canonical(r)), auth.substring(colon + 1).getBytes(StandardCharsets.UTF_8))) {
            return error(403, "SignatureDoesNotMatch", "The request signature does not match the one calculated.");
        }
        return null;
    }

    /**
     * Method, Content-MD5, Content-Type, the x-norriro- headers (lower-cased names, sorted, "name:value"), then the
     * path with the query parameters sorted by name and their values percent-encoded, one per line.
     */
    static String canonical(Request r) throws IOException {
        StringBuilder s = new StringBuilder(r.method).append('\n');
        s.append(nz(r.header("Content-MD5"))).append('\n').append(nz(r.header("Content-Type"))).append('\n');
        Map<String, String> own = new TreeMap<String, String>();
        for (Map.Entry<String, List<String>> h : r.exchange.getRequestHeaders().entrySet()) {
            if (h.getKey().toLowerCase().startsWith("x-norriro-")) {
                own.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        for (Map.Entry<String, String> h : own.entrySet()) {
            s.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        s.append(r.path);
        Map<String, String> query = new TreeMap<String, String>();
        StandInServer.parseForm(r.exchange.getRequestURI().getRawQuery(), query);
        String sep = "?";
        for (Map.Entry<String, String> q : query.entrySet()) {
            s.append(sep).append(q.getKey()).append('=').append(URLEncoder.encode(q.getValue(), "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~"));
            sep = "&";
        }
        return s.toString();
    }

    static byte[] sign(String secret, String canonical) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encode(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
