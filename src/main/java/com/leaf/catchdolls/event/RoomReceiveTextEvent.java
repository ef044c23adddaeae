/*
 * Serializable wrapper carrying a received text message for the room view.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 房间接收文本消息
public class RoomReceiveTextEvent implements Serializable {
    // 收到的消息
    public String result;
    public RoomReceiveTextEvent(String msg){
        result = msg;
    }
}
