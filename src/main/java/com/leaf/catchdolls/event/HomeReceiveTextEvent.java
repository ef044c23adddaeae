/*
 * Serializable wrapper carrying a received text message for the home page.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 首页接收文本消息
public class HomeReceiveTextEvent implements Serializable {
    // 收到的消息
    public String result;
    public HomeReceiveTextEvent(String msg){
        result = msg;
    }
}
