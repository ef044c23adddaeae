/*
 * Wraps a list of game categories with a total count.
 */
package com.leaf.catchdolls.model;

import java.util.List;

public class GameTypeList {
    public String time;
    public int total;
    public String type;

    public List<GameTypeBean> rows;
}
