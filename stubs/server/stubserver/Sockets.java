// Stand-in for the game's server (not rebuilt): the websockets the app opens (claw control, room, game, home, arena).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * Every socket is kept by its path. Paths: /claw/<roomid> (the claw machine, URL given by
 * /game/into_room), /room-<roomid>/<userId>, /game-<gameid>/<userId>, /index/<userId>,
 * /sportslist/<userId>.
 */
final class Sockets {
    private static final String[] PREFIXES = {"/claw/", "/room-", "/game-", "/index/", "/sportslist/"};

    private final GameServer server;
    private final Map<WebSocket, String> open = new ConcurrentHashMap<>();
    /** {path, text} of every frame the app sent. */
    private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());

    Sockets(GameServer server) {
        this.server = server;
    }

    /** The upgrade answer for a socket path, or null when the path is no socket. */
    MockResponse upgrade(String path) {
        for (String prefix : PREFIXES) {
            if (path.startsWith(prefix)) {
                return new MockResponse().withWebSocketUpgrade(new Listener(path));
            }
        }
        return null;
    }

    void push(String prefix, String text) {
        for (Map.Entry<WebSocket, String> e : open.entrySet()) {
            if (e.getValue().startsWith(prefix)) {
                e.getKey().send(text);
            }
        }
    }

    List<String> received(String prefix) {
        List<String> out = new ArrayList<>();
        synchronized (received) {
            for (String[] frame : received) {
                if (frame[0].startsWith(prefix)) {
                    out.add(frame[1]);
                }
            }
        }
        return out;
    }

    boolean connected(String prefix) {
        for (String path : open.values()) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    void clearReceived() {
        received.clear();
    }

    private final class Listener extends WebSocketListener {
        private final String path;

        Listener(String path) {
            this.path = path;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            open.put(socket, path);
            if (path.startsWith("/claw/")) {
                socket.send("{\"method\":\"room_ready\",\"params\":{}}");
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            received.add(new String[]{path, text});
            JsonObject msg = parse(text);
            if (msg == null) {
                return;
            }
            if (path.startsWith("/claw/")) {
                claw(socket, msg);
            } else if ((path.startsWith("/room-") || path.startsWith("/game-"))
                    && msg.has("awardInfo") && !msg.get("awardInfo").isJsonNull()) {
                // An award is shown to everyone in the same room or game: /room-<id>/ or /game-<id>/.
                push(path.substring(0, path.indexOf('/', 1) + 1), text);
            }
        }

        /** insert_coins (and any other request with an id) gets {"id":X,"data":{}}; a grab "g" ends the round. */
        private void claw(WebSocket socket, JsonObject msg) {
            String method = msg.has("method") ? msg.get("method").getAsString() : "";
            if ("control".equals(method)) {
                JsonObject params = msg.has("params") && msg.get("params").isJsonObject()
                        ? msg.getAsJsonObject("params") : new JsonObject();
                if (params.has("operation") && "g".equals(params.get("operation").getAsString())) {
                    JsonObject state = server.state();
                    boolean caught;
                    synchronized (server) {
                        caught = !state.has("catch") || state.get("catch").getAsBoolean();
                    }
                    socket.send("{\"method\":\"game_result\",\"params\":{\"is_catch\":" + (caught ? 1 : 0)
                            + ",\"game_session_id\":1}}");
                }
            } else if (msg.has("id")) {
                JsonObject reply = new JsonObject();
                reply.add("id", msg.get("id"));
                reply.add("data", new JsonObject());
                socket.send(reply.toString());
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            open.remove(socket);
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            open.remove(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            open.remove(socket);
        }
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
