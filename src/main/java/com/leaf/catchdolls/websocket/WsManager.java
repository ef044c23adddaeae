package com.leaf.catchdolls.websocket;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One app websocket: each text frame it receives is posted on EventBus as the event that
 * toEvent makes (on OkHttp's thread). Sends and disconnects before open, or after disconnect,
 * do nothing.
 */
abstract class WsManager {
    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;

    protected abstract Object toEvent(String text);

    /**
     * Opens the socket to url, closing one opened before; name tells it apart in the log.
     */
    protected synchronized void open(String url, final String name) {
        disconnect();
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                // Frames of a socket closed or replaced since are dropped.
                if (isCurrent(socket)) {
                    EventBus.getDefault().post(toEvent(text));
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                Log.e(getClass().getSimpleName(), name + " failure: " + t);
            }
        });
    }

    /** Waits for open to finish, so a frame that arrives before open has kept its socket is not dropped. */
    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    protected synchronized void send(String text) {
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
