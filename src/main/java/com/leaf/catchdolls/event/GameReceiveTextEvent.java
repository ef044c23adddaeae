/*
 * Serializable wrapper that passes a received text message to game-side listeners.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 游戏收到文本消息
public class GameReceiveTextEvent implements Serializable {
    // 收到的消息
    public String result;

    public GameReceiveTextEvent(String msg){
        result = msg;
    }
}
