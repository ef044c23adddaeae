/*
 * Shared constants for the websocket link: close codes with their reason texts, integer connection
 * states, and the method names of server-pushed messages that PlayerManager compares against the
 * "method" field of incoming JSON.
 */
package com.pridatra.wawajisdk.core;

public class Constants {
    public static final String TEXT_CODE_NORMAL_CLOSE = "normal close";
    public static final String TEXT_CODE_ABNORMAL_CLOSE = "abnormal close";
    /**
     * These are the numeric counterparts of the two reason texts above; 1000 is the standard
     * WebSocket normal-closure code.
     */
    public static final int CODE_NORMAL_CLOSE = 1000;
    public static final int CODE_ABNORMAL_CLOSE = 1001;

    public static final int STATUS_DISCONNECTED = -1;   //websocket已关闭
    public static final int STATUS_CONNECTING = 0;      //websocket正在连接
    public static final int STATUS_CONNECTED = 1;       //websocket已连接
    public static final int STATUS_RECONNECT = 2;       //websocket异常关闭,重新连接哦

    /**
     * Each name is matched with equals, so its spelling must equal the server's method string
     * exactly.
     */
    public static final String WEBSOCKET_METHOD_ROOM_READY = "room_ready";
    public static final String WEBSOCKET_METHOD_GAME_RECONNECT = "game_reconnect";
    public static final String WEBSOCKET_METHOD_ROOM_ERROR = "room_error";
    public static final String WEBSOCKET_METHOD_GAME_RESULT = "game_result";
    public static final String WEBSOCKET_METHOD_ROOM_QUEUE_STATUS = "room_queue_status";
    public static final String WEBSOCKET_METHOD_GAME_READY = "game_ready";
    public static final String WEBSOCKET_METHOD_ROOM_QUEUE_KICK_OFF = "room_queue_kick_off";
}
