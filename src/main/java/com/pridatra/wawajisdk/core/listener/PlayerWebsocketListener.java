package com.pridatra.wawajisdk.core.listener;

import okhttp3.Response;

import okio.ByteString;

/**
 * Events of the claw-machine websocket, delivered by WebsocketManager on the main thread.
 */
public interface PlayerWebsocketListener {
    void onOpen(Response response);

    void onMessage(String text);

    void onMessage(ByteString bytes);

    /** A reconnect attempt is about to start. */
    void onReconnect();

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure(Throwable t, Response response);
}
