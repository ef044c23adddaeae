// Stand-in for the game's server (not rebuilt): the websockets the app opens (claw control, room, game, home, arena).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * Every socket is kept by its path. Paths: /claw/<roomid> (the claw machine, URL given by
 * /game/into_room), /room-<roomid>/<userId>, /game-<gameid>/<userId>, /index/<userId>,
 * /sportslist/<userId>.
 * A room socket gets the room's state (who plays, who watches) on joining, and everyone in the room
 * gets it again when someone joins or leaves, and on start_game / end_game; then every home socket
 * gets that room's status and player count under each of its game's types.
 */
final class Sockets {
    private static final String[] PREFIXES = {"/claw/", "/room-", "/game-", "/index/", "/sportslist/"};

    private final GameServer server;
    private final Map<WebSocket, String> open = new ConcurrentHashMap<>();
    /** Per room prefix "/room-<roomid>/": {status, playuserid}; status 1 free, 3 in game. */
    private final Map<String, long[]> rooms = new ConcurrentHashMap<>();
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

    /** Closes the open sockets and forgets the frames received and who plays in which room. */
    void clear() {
        for (WebSocket socket : open.keySet()) {
            socket.close(1001, null);
        }
        open.clear();
        received.clear();
        rooms.clear();
    }

    private final class Listener extends WebSocketListener {
        private final String path;

        Listener(String path) {
            this.path = path;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            open.put(socket, path);
            if (path.startsWith("/room-")) {
                roomState(null);
            } else if (path.startsWith("/claw/")) {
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
            } else if (path.startsWith("/room-") && msg.has("method")) {
                roomState(msg.get("method").getAsString());
            } else if ((path.startsWith("/room-") || path.startsWith("/game-"))
                    && msg.has("awardInfo") && !msg.get("awardInfo").isJsonNull()) {
                // An award is shown to everyone in the same room or game: /room-<id>/ or /game-<id>/.
                push(path.substring(0, path.indexOf('/', 1) + 1), text);
            }
        }

        /** insert_coins (and any other request with an id) gets {"id":X,"data":{}} ({"id":X,"errcode":1,"errmsg":...} while the state has "coinRefused"); a grab "g" ends the round. */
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
                synchronized (server) {
                    if (server.state().has("coinRefused")) {
                        reply.addProperty("errcode", 1);
                        reply.addProperty("errmsg", server.state().get("coinRefused").getAsString());
                    } else {
                        reply.add("data", new JsonObject());
                    }
                }
                socket.send(reply.toString());
            }
        }

        /** start_game makes this user the player, end_game (or the player leaving) frees the room; then the state goes to the room. */
        private void roomState(String method) {
            synchronized (Sockets.this) {
                roomState(method, path.substring(0, path.indexOf('/', 1) + 1));
            }
        }

        private void roomState(String method, String room) {
            String roomid = room.substring("/room-".length(), room.length() - 1);
            long[] st = rooms.computeIfAbsent(room, k -> new long[]{1, 0});
            if ("start_game".equals(method)) {
                st[0] = 3;
                st[1] = Long.parseLong(path.substring(room.length()));
            } else if ("end_game".equals(method) || !open.containsValue(room + st[1])) {
                st[0] = 1;
                st[1] = 0;
            }
            JsonArray users = new JsonArray();
            String gameid = "";
            JsonObject index = new JsonObject();
            synchronized (server) {
                JsonObject data = server.state();
                for (String p : new TreeSet<>(open.values())) {
                    String id = p.startsWith(room) ? p.substring(room.length()) : null;
                    JsonObject u = id == null ? null : id.equals(data.getAsJsonObject("user").get("id").getAsString())
                            ? data.getAsJsonObject("user") : find(data.getAsJsonArray("users"), "id", id);
                    if (id != null) {
                        users.add(Endpoints.obj("id", Long.parseLong(id), "time", 0,
                                "name", u != null && u.has("nickname") ? u.get("nickname").getAsString() : "玩家" + id,
                                "img", u != null && u.has("headimgurl") ? u.get("headimgurl").getAsString() : ""));
                    }
                }
                JsonObject game = find(data.getAsJsonArray("games"), "roomid", roomid);
                gameid = game == null ? "" : game.get("id").getAsString();
                if (game != null) {
                    game.addProperty("status", st[0]);
                    game.addProperty("usercount", users.size());
                    JsonObject status = Endpoints.obj(roomid, Endpoints.obj("status", st[0], "usercount", users.size()));
                    for (String type : Endpoints.csv(game.get("types").getAsString())) {
                        index.add(type, status);
                    }
                }
            }
            push(room, Endpoints.obj("roomid", roomid, "gameid", gameid, "playuserid", st[1], "status", st[0],
                    "users", users).toString());
            push("/index/", index.toString());
        }

        private void closed(WebSocket socket) {
            if (open.remove(socket) != null && path.startsWith("/room-")) {
                roomState(null);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            closed(socket);
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            closed(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            closed(socket);
        }
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        for (JsonElement e : rows) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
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
