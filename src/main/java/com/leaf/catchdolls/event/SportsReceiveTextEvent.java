/*
 * Serializable wrapper carrying a received text message for the sports game.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 运动游戏接收文本消息
public class SportsReceiveTextEvent implements Serializable {
    // 收到的消息
    public String result;
    public SportsReceiveTextEvent(String msg){
        result = msg;
    }
}
