/*
 * Holds one ranking row with the player's name, avatar, slogan, rank and result.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class RankingBean implements Serializable {

    public int sportsid;
    public int ranking;

    public String nickname;
    /**
     * Count and amount are Strings, not numbers.
     */
    public String count;
    public String headimgurl;
    public String slogan;

    public int gameid;
    public int userid;
    public int result;

    public String amount;
}
