/*
 * Holds a sports-mode game: its rules, player counts, ticket range, room and the gift it awards.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class SportsBean implements Serializable {

    public int gametype;
    public int eachroundpeoplecount;
    public int winningrate;
    public int chancecount;
    public int orderindex;
    public int giveticketmaxcount;
    public int modeid;
    public String tag;
    public int giveticketmincount;
    public int roundcount;
    public int createuser;
    public int startpeoplecount;
    public int roomid;
    public String remark;
    public String types;
    public int jionconditiontype;
    public int id;
    public String name;
    public int usercount;
    public int chanceseconds;
    public int status;
    public String imgurl;
    public int updatetime;
    public int createtime;

    /**
     * Nested gift with type, name, id, image and value, alongside the plain giftid.
     */
    public GiftBean gift;
    public int giftid;


    public int updateuser;
    public int jionconditioncount;

    public static class GiftBean implements Serializable{
        public int gifttype;
        public String name;
        public int giftid;
        public String imgurl;
        public int giftvalue;
    }
}
