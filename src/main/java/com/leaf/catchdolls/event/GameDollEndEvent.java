/*
 * Serializable event reporting, for a doll-catching attempt, the doll's index and whether it was
 * caught.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 抓娃娃事件
public class GameDollEndEvent implements Serializable {
    // 娃娃索引
    public int dollIndex;
    // 是否抓到了
    public boolean isCatch;

    public GameDollEndEvent(int dollIndex, boolean isCatch){
        this.dollIndex = dollIndex;
        this.isCatch = isCatch;
    }
}
