// Stand-in for the game's server (not rebuilt): answers the endpoints and websockets the app calls.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The stand-in game server: a MockWebServer on 127.0.0.1 that answers from an in-memory copy of
 * data.json ({@link #state()}), keeps what the app sends, and records every request and socket frame.
 */
public final class GameServer {

    /** One recorded HTTP request. */
    public static final class Call {
        public final String method;
        public final String path;
        /** Query, url-encoded form and multipart text fields merged (later ones win). */
        public final Map<String, String> params;
        public final byte[] body;
        public final String contentType;

        Call(String method, String path, Map<String, String> params, byte[] body, String contentType) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.body = body;
            this.contentType = contentType;
        }

        /** A parameter, or "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static GameServer instance;
    /** MockWebServer logs every request at INFO; kept quiet (a strong reference, or the setting is lost). */
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    /** Starts the server once per class loader and points the app at it (system property "catchdolls.server"). */
    public static synchronized GameServer get() {
        if (instance == null) {
            instance = new GameServer();
        }
        return instance;
    }

    private final MockWebServer server = new MockWebServer();
    private final String url;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    /** Multipart file parts, kept per upload number so /upload/<n>.jpg serves them back. */
    final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    final Sockets sockets = new Sockets(this);
    private final Endpoints endpoints = new Endpoints(this);
    private JsonObject state;

    private GameServer() {
        LOG.setLevel(java.util.logging.Level.WARNING);
        try {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return handle(request);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        url = "http://127.0.0.1:" + server.getPort();
        System.setProperty("catchdolls.server", url);
        reset();
    }

    public String url() {
        return url;
    }

    public List<Call> calls(String path) {
        List<Call> out = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.path.equals(path)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    public Call last(String path) {
        List<Call> list = calls(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Clears the records, closes the open sockets and reloads the state from data.json. */
    public synchronized void reset() {
        calls.clear();
        uploads.clear();
        sockets.clear();
        state = loadData();
    }

    /** The live data: tests may change it, e.g. state().addProperty("catch", false). */
    public synchronized JsonObject state() {
        return state;
    }

    /** Sends a text frame to every open websocket whose path starts with the prefix. */
    public void push(String socketPrefix, String text) {
        sockets.push(socketPrefix, text);
    }

    /** Text frames the app sent on sockets whose path starts with the prefix, in order. */
    public List<String> received(String socketPrefix) {
        return sockets.received(socketPrefix);
    }

    public boolean connected(String socketPrefix) {
        return sockets.connected(socketPrefix);
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject loadData() {
        try (InputStream in = GameServer.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) {
                throw new IllegalStateException("/stubserver/data.json is not on the class path");
            }
            String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", url);
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private MockResponse handle(RecordedRequest request) {
        HttpUrl requestUrl = request.getRequestUrl();
        String path = requestUrl.encodedPath();
        byte[] body = request.getBody().readByteArray();
        String contentType = request.getHeader("Content-Type");
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : requestUrl.queryParameterNames()) {
            params.put(name, requestUrl.queryParameter(name));
        }
        List<byte[]> files = new ArrayList<>();
        parseBody(body, contentType, params, files);
        Call call = new Call(request.getMethod(), path, params, body, contentType);
        calls.add(call);
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            MockResponse socket = sockets.upgrade(path);
            if (socket != null) {
                return socket;
            }
        }
        synchronized (this) {
            return endpoints.answer(call, files);
        }
    }

    private static void parseBody(byte[] body, String contentType, Map<String, String> params, List<byte[]> files) {
        if (body.length == 0 || contentType == null) {
            return;
        }
        String type = contentType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        } else if (type.startsWith("application/json")) {
            try {
                JsonElement json = new JsonParser().parse(text);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: the raw body stays in the record
            }
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, contentType, params, files);
        }
    }

    /** Splits a multipart body: text parts go to params, file parts (with a filename) to files. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, List<byte[]> files) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(head, "name");
            if (headerValue(head, "filename") != null) {
                files.add(content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
