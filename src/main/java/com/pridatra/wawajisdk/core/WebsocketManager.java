/*
 * Built by its Builder, the manager holds at most one current socket. startConnect calls
 * buildConnect; OkHttp's thread then calls mWebSocketListener, which updates the status and socket
 * under this object's lock and forwards each event to the main thread through post. A failure of
 * the current socket clears it and may schedule reconnectRunnable, which calls buildConnect again
 * on the main thread. stopConnect sets isManualClose, so no later reconnect runs, and drops its
 * socket reference before closing, so isCurrent filters that socket's remaining frames.
 */
package com.pridatra.wawajisdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pridatra.wawajisdk.core.listener.PlayerWebsocketListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * One OkHttp websocket to wsUrl. Its status is one of the STATUS values in Constants; listener
 * callbacks run on the main thread. With needReconnect, a failure that stopConnect did not cause
 * is followed by a new connection after a delay that grows with each attempt (5 s, 10 s, ... up to
 * 60 s). Frames of a socket that was stopped are not delivered, apart from its close.
 */
public class WebsocketManager implements WebsocketManagerInterface {
    /**
     * Base step of the reconnect delay: attempt n waits n times this, capped at
     * RECONNECT_MAX_TIME.
     */
    private static final long RECONNECT_INTERVAL = 5 * 1000;
    private static final long RECONNECT_MAX_TIME = 60 * 1000;

    private final String wsUrl;
    private final OkHttpClient mOkHttpClient;
    private final boolean isNeedReconnect;
    /**
     * All listener callbacks and reconnect attempts run on the main looper through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Socket whose events are delivered; null when disconnected, failed or stopped. Read and
     * written under this object's lock.
     */
    private WebSocket mWebSocket;
    private int mCurrentStatus = Constants.STATUS_DISCONNECTED;
    /**
     * Set by stopConnect and cleared by startConnect; while set, tryReconnect and buildConnect do
     * nothing.
     */
    private boolean isManualClose;
    /**
     * Reconnect attempts scheduled since the last successful open; onOpen resets it to 0.
     */
    private int reconnectCount;
    private PlayerWebsocketListener mListener;

    /**
     * Posted with a delay by tryReconnect; tells the listener first, then rebuilds. buildConnect
     * still checks isManualClose, so a stop that lands after scheduling wins.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onReconnect();
            }
            buildConnect();
        }
    };

    private WebsocketManager(Builder builder) {
        wsUrl = builder.wsUrl;
        // Without a client from the Builder, each manager makes its own OkHttpClient.
        mOkHttpClient = builder.mOkHttpClient != null ? builder.mOkHttpClient : new OkHttpClient();
        isNeedReconnect = builder.needReconnect;
    }

    public void setPlayerWebsocketListener(PlayerWebsocketListener listener) {
        mListener = listener;
    }

    /**
     * Checked under the lock, so frames of a socket that was replaced or stopped are dropped.
     */
    private synchronized boolean isCurrent(WebSocket webSocket) {
        return webSocket == mWebSocket;
    }

    private final WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            synchronized (WebsocketManager.this) {
                // An open from a socket that is no longer current, such as one stopped while
                // connecting, changes nothing and is not reported.
                if (webSocket != mWebSocket) {
                    return;
                }
                mCurrentStatus = Constants.STATUS_CONNECTED;
                reconnectCount = 0;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onOpen(response);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            if (!isCurrent(webSocket)) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onMessage(text);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            if (!isCurrent(webSocket)) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onMessage(bytes);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            // Answers the server's close with the same code to finish the handshake; this runs for
            // any socket, current or not, and is always reported.
            webSocket.close(code, null);
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onClosing(code, reason);
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            synchronized (WebsocketManager.this) {
                // Only the current socket clears state; a stopped one was already set to null by
                // stopConnect, yet its close is still passed on.
                if (webSocket == mWebSocket) {
                    mWebSocket = null;
                    mCurrentStatus = Constants.STATUS_DISCONNECTED;
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onClosed(code, reason);
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
            synchronized (WebsocketManager.this) {
                // Failures of old sockets, such as the one stopConnect's cancel produces, neither
                // reconnect nor reach the listener.
                if (webSocket != mWebSocket) {
                    return;
                }
                mWebSocket = null;
                mCurrentStatus = Constants.STATUS_DISCONNECTED;
            }
            // Runs after the lock is released; tryReconnect takes the lock itself.
            tryReconnect();
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFailure(t, response);
                }
            });
        }
    };

    /**
     * The listener is checked when the posted task runs, not when it is queued, so clearing it
     * drops events still waiting.
     */
    private void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    callback.run();
                }
            }
        });
    }

    private synchronized void tryReconnect() {
        if (!isNeedReconnect || isManualClose) {
            return;
        }
        mCurrentStatus = Constants.STATUS_RECONNECT;
        // Example: the first failure has reconnectCount 0 and waits 5000 ms; the fourth waits
        // 20000 ms; from the twelfth on, 12 * 5000 = 60000 reaches the cap.
        long delay = Math.min((reconnectCount + 1) * RECONNECT_INTERVAL, RECONNECT_MAX_TIME);
        reconnectCount++;
        mainHandler.postDelayed(reconnectRunnable, delay);
    }

    private synchronized void buildConnect() {
        // Skipped while stopped or already connecting or connected, so repeated startConnect calls
        // open no second socket; from DISCONNECTED or RECONNECT it proceeds.
        if (isManualClose || mCurrentStatus == Constants.STATUS_CONNECTED
                || mCurrentStatus == Constants.STATUS_CONNECTING) {
            return;
        }
        mCurrentStatus = Constants.STATUS_CONNECTING;
        Request request = new Request.Builder().url(wsUrl).build();
        // mWebSocket is set while the lock is held, and callbacks that compare against it wait for
        // that lock, so the new socket's first events are not dropped.
        mWebSocket = mOkHttpClient.newWebSocket(request, mWebSocketListener);
    }

    @Override
    public synchronized void startConnect() {
        isManualClose = false;
        buildConnect();
    }

    @Override
    public synchronized void stopConnect() {
        isManualClose = true;
        // Drops a pending reconnect; one already running is stopped by the isManualClose check in
        // buildConnect.
        mainHandler.removeCallbacks(reconnectRunnable);
        if (mWebSocket != null) {
            WebSocket webSocket = mWebSocket;
            // Cleared before closing, so isCurrent rejects this socket's later frames and failure.
            mWebSocket = null;
            // A socket not yet connected is cancelled outright; a connected one gets a normal
            // close and is cancelled if close returns false because closing already began.
            if (mCurrentStatus != Constants.STATUS_CONNECTED
                    || !webSocket.close(Constants.CODE_NORMAL_CLOSE, Constants.TEXT_CODE_NORMAL_CLOSE)) {
                webSocket.cancel();
            }
        }
        mCurrentStatus = Constants.STATUS_DISCONNECTED;
    }

    @Override
    public synchronized int getCurrentStatus() {
        return mCurrentStatus;
    }

    @Override
    public synchronized void setCurrentStatus(int currentStatus) {
        // Overwrites the status without touching the socket; CONNECTED with a null socket still
        // leaves isConnected false.
        mCurrentStatus = currentStatus;
    }

    @Override
    public synchronized boolean sendMessage(String msg) {
        // Returns false without sending unless connected; otherwise OkHttp's send result, which is
        // false once the socket is closing or its outgoing queue is full.
        return isConnected() && mWebSocket.send(msg);
    }

    @Override
    public synchronized boolean sendMessage(ByteString byteString) {
        return isConnected() && mWebSocket.send(byteString);
    }

    @Override
    public synchronized WebSocket getWebSocket() {
        return mWebSocket;
    }

    @Override
    public synchronized boolean isConnected() {
        return mCurrentStatus == Constants.STATUS_CONNECTED && mWebSocket != null;
    }

    /**
     * Collects the url, an optional client and the reconnect flag; build returns a DISCONNECTED
     * manager that connects only on startConnect.
     */
    public static final class Builder {
        private final Context mContext;
        private String wsUrl;
        private boolean needReconnect;
        private OkHttpClient mOkHttpClient;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder wsUrl(String url) {
            wsUrl = url;
            return this;
        }

        public Builder client(OkHttpClient client) {
            mOkHttpClient = client;
            return this;
        }

        public Builder needReconnect(boolean reconnect) {
            needReconnect = reconnect;
            return this;
        }

        public WebsocketManager build() {
            return new WebsocketManager(this);
        }
    }
}
