/*
 * Serializable event with no fields; its type alone signals hiding the dart competition result.
 */
package com.leaf.catchdolls.event;

import java.io.Serializable;

// 点镖隐藏竞争结果
public class GameDartHideCompetitionEvent implements Serializable {

    public GameDartHideCompetitionEvent(){

    }
}
