package com.leaf.catchdolls.websocket;

import android.content.Context;
import android.util.Log;

import com.leaf.catchdolls.event.SportsReceiveTextEvent;

import org.greenrobot.eventbus.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 竞技场报名人数的websocket: 每条文本消息作为SportsReceiveTextEvent发到EventBus(在OkHttp的线程上)
 */
public class WsSportsManager {
    private static final String TAG = "WsSportsManager";
    private static WsSportsManager instance;

    private final OkHttpClient mClient = new OkHttpClient();
    private WebSocket mWebSocket;

    public static synchronized WsSportsManager getInstance() {
        if (instance == null) {
            instance = new WsSportsManager();
        }
        return instance;
    }

    /**
     * 连接到url, 已有的连接先断开
     */
    public synchronized void init(String url, Context context) {
        disconnect();
        Request request = new Request.Builder().url(url).build();
        mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // 断开或被新连接替换后到达的消息不再发出
                if (isCurrent(webSocket)) {
                    EventBus.getDefault().post(new SportsReceiveTextEvent(text));
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.e(TAG, "onFailure: " + t);
            }
        });
    }

    private synchronized boolean isCurrent(WebSocket webSocket) {
        return webSocket == mWebSocket;
    }

    public synchronized void disconnect() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
            mWebSocket = null;
        }
    }
}
