/*
 * Serializable event carrying the integer type code of the game being started.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 开始游戏事件
public class GameStartEvent implements Serializable {
    // 游戏类型
    public int gameType;

    public GameStartEvent(int gameType){
        this.gameType = gameType;
    }
}
