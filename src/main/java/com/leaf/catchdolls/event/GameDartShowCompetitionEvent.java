/*
 * Serializable event telling listeners which dart competition round, by index, to show.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 点镖显示竞争结果
public class GameDartShowCompetitionEvent implements Serializable {
    // 第几轮
    public int competitionIndex;

    public GameDartShowCompetitionEvent(int index){
        this.competitionIndex = index;
    }
}
