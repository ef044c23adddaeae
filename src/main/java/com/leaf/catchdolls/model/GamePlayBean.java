/*
 * Holds one play record of a game, with its status, result, timing, linked sports round, gift and
 * live task id.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class GamePlayBean implements Serializable {

    public int id;
    public String remark;
    public int winningrate;
    public int createtime;
    public int gameid;
    public int jionconditiontype;
    public int status;
    public int userid;
    public int gameovertime;
    public int jionconditioncount;
    /**
     * The result is an int here, while GameEndBean keeps its result as a String.
     */
    public int result;

    public int sportsid;
    public int giftid;
    public String livetaskid;

    public String formatcreatetime;
}
