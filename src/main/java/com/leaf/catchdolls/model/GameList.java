/*
 * Wraps a list of games for one mode, with a total count.
 */
package com.leaf.catchdolls.model;

import java.util.List;

public class GameList {
    public String modeid;

    public List<GameBean> rows;

    public String time;
    public int total;
}
