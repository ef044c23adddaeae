package com.leaf.catchdolls.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LHttpClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private final LHttpClient client = new LHttpClient();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String send(HttpRequest request) throws Exception {
        HttpResponse response = client.sendRequest(request);
        assertTrue(response.isSuccessful());
        return new String(response.data, StandardCharsets.UTF_8);
    }

    @Test
    public void getAndPostBodiesReachServer() throws Exception {
        String url = server.url("/api").toString();
        server.enqueue(new MockResponse().setBody("got"));
        server.enqueue(new MockResponse().setBody("form"));
        server.enqueue(new MockResponse().setBody("json"));
        server.enqueue(new MockResponse().setBody("multi"));

        assertEquals("got", send(new HttpRequest(url + "?id=7")));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("/api?id=7", get.getPath());

        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", "娃娃 a&b");
        form.put("n", "1");
        assertEquals("form", send(new HttpRequest(url, HttpRequest.createFormBody(form))));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertTrue(post.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("name=%E5%A8%83%E5%A8%83+a%26b&n=1", post.getBody().readUtf8());

        assertEquals("json", send(new HttpRequest(url, HttpRequest.createJSONBody("{\"a\":1}"))));
        RecordedRequest json = server.takeRequest();
        assertEquals("application/json", json.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", json.getBody().readUtf8());

        File photo = tmp.newFile("head.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        assertEquals("multi", send(new HttpRequest(url, HttpRequest.createMultipartBody(
                Collections.singletonMap("uid", "42"), Collections.singletonMap("file", photo)))));
        RecordedRequest multi = server.takeRequest();
        String type = multi.getHeader("Content-Type");
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        String boundary = type.substring(type.indexOf('=') + 1);
        String body = multi.getBody().readString(StandardCharsets.ISO_8859_1);
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"uid\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n42\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"head.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n\u0001\u0002\u0003\u0004\r\n"
                + "--" + boundary + "--\r\n", body);
    }

    /** The platform follows same-protocol redirects itself; where it does not, the client follows one 302. */
    @Test
    public void redirectIsFollowedOnce() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/moved")));
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/again")));
        HttpURLConnection.setFollowRedirects(false);
        HttpResponse response;
        try {
            response = client.sendRequest(new HttpRequest(server.url("/old").toString(),
                    HttpRequest.createJSONBody("{}")));
        } finally {
            HttpURLConnection.setFollowRedirects(true);
        }

        assertEquals(302, response.code);
        assertEquals(server.url("/again").toString(), response.headers.get("Location"));
        assertEquals("/old", server.takeRequest().getPath());
        RecordedRequest moved = server.takeRequest();
        assertEquals("/moved", moved.getPath());
        assertEquals("{}", moved.getBody().readUtf8());
        assertEquals(2, server.getRequestCount());
    }
}
