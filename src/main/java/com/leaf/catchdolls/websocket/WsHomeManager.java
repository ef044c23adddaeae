/*
 * A process-wide singleton over WsManager: init opens the socket, or reopens it if one is already
 * open, and the inherited disconnect closes it.
 */
package com.leaf.catchdolls.websocket;

import android.content.Context;

import com.leaf.catchdolls.event.HomeReceiveTextEvent;

/**
 * 首页房间状态的websocket: 每条文本消息作为HomeReceiveTextEvent发到EventBus(在OkHttp的线程上)
 */
public class WsHomeManager extends WsManager {
    private static WsHomeManager instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized WsHomeManager getInstance() {
        if (instance == null) {
            instance = new WsHomeManager();
        }
        return instance;
    }

    public void init(String url, Context context) {
        // The url also serves as the socket's name in failure logs.
        open(url, url);
    }

    @Override
    protected Object toEvent(String text) {
        return new HomeReceiveTextEvent(text);
    }
}
