/*
 * Holds one play-history entry: the game and sports round, the result, timing and the player's
 * nickname and avatar.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class PlayHistroyBean implements Serializable {

    public int id;
    public int sportsid;
    public int createtime;
    public int gameid;
    public int status;
    public int userid;
    public int gameovertime;
    public int jionconditioncount;
    public int result;

    /**
     * Display-ready creation time, kept as a String next to the int createtime.
     */
    public String formatcreatetime;

    public String remark;

    public String headimgurl;
    public String nickname;

    public int giftid;
    public int jionconditiontype;
}
