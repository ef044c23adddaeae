package com.pridatra.wawajisdk.core;

import okhttp3.WebSocket;

import okio.ByteString;

/**
 * Websocket connection operations used by PlayerManager; status values are the STATUS constants in
 * Constants.
 */
public interface WebsocketManagerInterface {
    /**
     * 启动连接或重新连接
     */
    void startConnect();

    /**
     * 停止连接
     */
    void stopConnect();

    /**
     * 获取socket状态
     * @return STATUS_CONNECTED CONNECTING RECONNECT DISCONNECTED
     */
    int getCurrentStatus();

    /**
     * 设置状态
     * @param currentStatus STATUS_CONNECTED CONNECTING RECONNECT DISCONNECTED
     */
    void setCurrentStatus(int currentStatus);

    /**
     * 发送字符串类型的消息
     * @param msg 发送的字符串消息
     */
    boolean sendMessage(String msg);

    /**
     * 发送ByteString类型的消息
     * @param byteString 发送的ByteString消息
     * @return 是否发送成功
     */
    boolean sendMessage(ByteString byteString);

    /**
     * 获取okhttp的webSocket对象
     * @return 获取okhttp的webSocket对象
     */
    WebSocket getWebSocket();

    /**
     * Whether the socket is connected; PlayerManager sends nothing while this is false.
     */
    boolean isConnected();
}
