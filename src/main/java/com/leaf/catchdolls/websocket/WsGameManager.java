package com.leaf.catchdolls.websocket;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.leaf.catchdolls.event.GameReceiveTextEvent;
import com.leaf.catchdolls.model.AwardInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;

/**
 * The socket of a Cocos2d-x game room (doll, balloon): each text frame it receives is posted as a
 * GameReceiveTextEvent (on the socket's thread). It sends plain JSON: the game's start and end and
 * an award won. Calls before init or after disconnect do nothing.
 */
public class WsGameManager {
    private static final String TAG = "WsGameManager";
    private static WsGameManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private volatile WebSocket webSocket;
    private String channel;

    public static synchronized WsGameManager getInstance() {
        if (instance == null) {
            instance = new WsGameManager();
        }
        return instance;
    }

    /**
     * Opens the socket to url, closing one opened before; channel names the game in the log.
     */
    public synchronized void init(String url, String channel, Context context) {
        disconnect();
        this.channel = channel;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                if (socket == webSocket) {
                    EventBus.getDefault().post(new GameReceiveTextEvent(text));
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                Log.e(TAG, WsGameManager.this.channel + " failure: " + t);
            }
        });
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
