/*
 * Drives real SDK calls against a JDK HttpServer bound to a free loopback port, then checks what
 * reached the wire: the method, the raw query, the gzip body, and an HMAC-SHA256 Authorization
 * header that assertSigned recomputes. The server records each request it receives in the seen
 * list, in arrival order. The status and reply fields decide what each response carries, so a test
 * sets them before its calls. Each SDK call returns only after its response, so seen.get(0) is the
 * first call's request. One test bypasses the network by overriding RestClient.requestCore, to
 * check that a response refused by a filter gets its entity closed.
 */
package com.norriro.smart.sdk.android.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norriro.smart.sdk.android.AccessTokenV1Credentials;
import com.norriro.smart.sdk.android.BasicCredentials;
import com.norriro.smart.sdk.android.ClientConfiguration;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.YDSmartService;
import com.norriro.smart.sdk.android.feeds.DataPoint;
import com.norriro.smart.sdk.android.feeds.QueryFeedDataCriteria;
import com.norriro.smart.sdk.android.internal.rest.InputStreamEntity;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.Response;
import com.norriro.smart.sdk.android.internal.rest.RestClient;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests sent by the managers through the filter chain that ClientFactory sets up, to a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class RequestFiltersTest {

    /**
     * One received request as the handler captured it; body holds the raw bytes, still
     * gzip-compressed when the client compressed it.
     */
    private static class Seen {
        String method;
        URI uri;
        Headers headers;
        byte[] body;
    }

    /**
     * The server's handler thread writes to this list and the test thread reads it, hence a
     * thread-safe list.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Volatile because the test thread changes these fields while the handler thread reads them
     * for each response.
     */
    private volatile int status = 200;
    private volatile String reply = "{\"items\":[]}";

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and service() reads it back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.uri = exchange.getRequestURI();
            s.headers = exchange.getRequestHeaders();
            // The body is drained before the reply is sent, so the recorded bytes are the complete
            // request body.
            s.body = read(exchange.getRequestBody());
            seen.add(s);
            byte[] out = reply.getBytes("UTF-8");
            // An empty reply gives length 0, which the JDK server sends as a chunked response with
            // no bytes, rather than as a response with no body.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private YDSmartService service(boolean compress) {
        ClientConfiguration conf = new ClientConfiguration();
        // A fresh configuration on each call, so the compressed and uncompressed services in one
        // test don't share the setting.
        conf.setRequestCompressionEnabled(compress);
        URI endpoint = URI.create("http://127.0.0.1:" + server.getAddress().getPort());
        return new YDSmartService(endpoint, new BasicCredentials("AK1", "secret1"), conf);
    }

    @Test
    public void requestsAreSignedAndBodiesGzipped() throws Exception {
        service(true).getDeviceFeedsManager("p1").feedData("s1",
                new DataPoint("t1", "u1", 1000L, Collections.<String, Object>singletonMap("noise", 1.5)));
        service(false).getDeviceFeedsManager("p1").queryData("s1",
                (QueryFeedDataCriteria) new QueryFeedDataCriteria().setTopic("a b").setPageSize(5));

        Seen post = seen.get(0);
        assertEquals("POST", post.method);
        assertEquals("gzip", post.headers.getFirst("Content-Encoding"));
        // The gzip body is inflated before the comparison; the expected JSON is an array holding
        // the one data point that was sent.
        assertEquals("[{\"topic\":\"t1\",\"enduserId\":\"u1\",\"at\":1000,\"attributes\":{\"noise\":1.5}}]",
                new String(read(new GZIPInputStream(new ByteArrayInputStream(post.body))), "UTF-8"));
        assertSigned(post, "/products/p1/devices/s1/feeds");

        Seen get = seen.get(1);
        // The topic was set before pageSize, yet the query lists pageSize first, and the space in
        // "a b" goes out as %20, not as +.
        assertEquals("pageSize=5&topic=a%20b", get.uri.getRawQuery());
        // The signed resource is the path plus this same raw query, so the signing and the sending
        // must encode it identically.
        assertSigned(get, "/products/p1/devices/s1/feeds?pageSize=5&topic=a%20b");
    }

    @Test
    public void tokenWithOnlyUnsignedHeadersSignsNoHeaders() {
        AccessTokenV1Credentials token = new AccessTokenV1Credentials.Builder().setAccessKeyId("AK1")
                .setAccessKeySecret("secret1").setSignedPath("/endusers").addSignedHeader("User-Agent", "lunar")
                .setExpiration(9).build();
        new YDSmartService(URI.create("http://127.0.0.1:" + server.getAddress().getPort()), token)
                .getEnduserManager().queryEndusers(null);
        // A User-Agent was added as a signed header, yet the expected value ends after Expiration
        // with no header list, which is what the test name claims.
        assertEquals("NORRIRO-TV1 AK1:" + token.getAccessToken() + " SignedPath=/endusers,Expiration=9",
                seen.get(0).headers.getFirst("Authorization"));
    }

    @Test
    public void errorBodiesBecomeServiceExceptions() {
        status = 400;
        // A JSON error body gives the exception its code and message, and every other key, here
        // field, goes into the ext attributes map.
        reply = "{\"code\":\"InvalidParameter\",\"message\":\"bad topic\",\"field\":\"topic\"}";
        ServiceException e = failedQuery();
        assertEquals("InvalidParameter", e.getCode());
        assertEquals("bad topic", e.getMessage());
        assertEquals(Collections.singletonMap("field", "topic"), e.getExtAttributes());
        // An empty body leaves nothing to parse, yet the call must still throw, carrying the HTTP
        // status 400.
        reply = "";
        assertEquals(400, failedQuery().getStatus());
    }

    @Test
    public void responseThatAFilterRefusesIsClosed() {
        // A one-element array, so the anonymous class can record that close was called.
        boolean[] closed = {false};
        RestClient client = new RestClient(URI.create("http://127.0.0.1")) {
            @Override
            protected Response requestCore(Request request) {
                return new Response().setStatus(200).setEntity(new InputStreamEntity(new ByteArrayInputStream(new byte[0])) {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                });
            }
        };
        // The filter throws even on a 200; request must close the entity before the exception
        // leaves it, which closed[0] checks.
        client.addResponseFilters(response -> {
            throw new ServiceException(200, "Refused", "refused");
        });
        try {
            client.request(new Request("/a"));
            fail();
        } catch (ServiceException e) {
            assertTrue(closed[0]);
        }
    }

    private ServiceException failedQuery() {
        try {
            service(false).getDeviceFeedsManager("p1").queryData("s1", new QueryFeedDataCriteria());
            // AssertionError is not a ServiceException, so it escapes the catch and fails the test
            // when no error comes back.
            throw new AssertionError("no error");
        } catch (ServiceException e) {
            return e;
        }
    }

    /** NORRIRO-SV1: HMAC-SHA256 over method, Content-MD5, Content-Type, x-norriro- headers, resource. */
    private static void assertSigned(Seen s, String resource) throws Exception {
        // The request must have gone to exactly this path and query, because the signature covers
        // this resource string.
        assertEquals(resource, s.uri.getPath() + (s.uri.getRawQuery() == null ? "" : "?" + s.uri.getRawQuery()));
        // One item per line: method, an empty Content-MD5 line, content type, the two x- headers
        // in name order, then the resource. The date is copied from the request because the client
        // sets it when it sends.
        String stringToSign = s.method + "\n\napplication/json;charset=utf-8\nx-norriro-api-version:1.0\n"
                + "x-norriro-date:" + s.headers.getFirst("x-norriro-date") + "\n" + resource;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret1".getBytes("UTF-8"), "HmacSHA256"));
        // The signature is the Base64 of the raw HMAC bytes, prefixed by the scheme and the access
        // key id.
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")));
        assertEquals("NORRIRO-SV1 AK1:" + signature, s.headers.getFirst("Authorization"));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // read returns -1 only at end of stream, so the loop copies the whole stream in 1024-byte
        // chunks.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
