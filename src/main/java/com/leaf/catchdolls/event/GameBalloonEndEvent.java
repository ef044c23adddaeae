/*
 * Serializable event carrying whether the balloon game ended with the balloon broken.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 气球结束事件
public class GameBalloonEndEvent implements Serializable {
    // 爆了吗
    public boolean isBroken;

    public GameBalloonEndEvent(boolean isBroken){
        this.isBroken = isBroken;
    }
}
