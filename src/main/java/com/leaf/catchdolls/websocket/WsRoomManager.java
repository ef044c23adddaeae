package com.leaf.catchdolls.websocket;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.leaf.catchdolls.event.RoomReceiveTextEvent;
import com.leaf.catchdolls.model.AwardInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;

/**
 * The room socket of a real claw machine: each text frame it receives is posted as a
 * RoomReceiveTextEvent (on the socket's thread). It sends plain JSON: the game's start and end and
 * an award won. Calls before init or after disconnect do nothing.
 */
public class WsRoomManager {
    private static final String TAG = "WsRoomManager";
    private static WsRoomManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private volatile WebSocket webSocket;
    private String channel;

    public static synchronized WsRoomManager getInstance() {
        if (instance == null) {
            instance = new WsRoomManager();
        }
        return instance;
    }

    /**
     * Opens the socket to url, closing one opened before; channel names the room in the log.
     */
    public synchronized void init(String url, String channel, Context context) {
        disconnect();
        this.channel = channel;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                if (isCurrent(socket)) {
                    EventBus.getDefault().post(new RoomReceiveTextEvent(text));
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                Log.e(TAG, WsRoomManager.this.channel + " failure: " + t);
            }
        });
    }

    /** Waits for init to finish, so a frame that arrives before init has kept its socket is not dropped. */
    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    public void startGame() {
        send("{\"method\":\"start_game\"}");
    }

    public void endGame() {
        send("{\"method\":\"end_game\"}");
    }

    public void sendMessage(AwardInfo awardInfo) {
        send(new Gson().toJson(awardInfo));
    }

    private synchronized void send(String text) {
        if (webSocket != null) {
            webSocket.send(text);
        }
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }
}
