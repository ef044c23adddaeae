/*
 * Serializable event reporting a dart score.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 点镖汇报成绩
public class GameDartReportResultEvent implements Serializable {
    // 分数
    public int score;
    // 第几轮
    public int whichInning;

    /**
     * whichInning is not set here and stays 0 until it is assigned after construction.
     */
    public GameDartReportResultEvent(int score){
        this.score = score;
    }
}
