/*
 * Holds a round result: the round index, totals and the current user's score, ranking and gift.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class GameSportsResult implements Serializable {

    public int roundindex;
    public UserResultBean userResult;
    public String op;

    /**
     * Success, total and unplayed counts for the round.
     */
    public int successcount;
    public int totalcount;
    public int unPlayCount;

    /**
     * The user's total score, ranking, and the gift type and value with the gift itself.
     */
    public static class UserResultBean implements Serializable{

        public int totalScore;
        //排名
        public int ranking;
        public int gifttype;
        public GiftBean gift;
        public int giftvalue;

        /**
         * Name, image and id of the awarded gift.
         */
        public static class GiftBean implements Serializable {

            public String name;
            public String imgurl;
            //奖品ID
            public int giftid;
        }
    }
}
