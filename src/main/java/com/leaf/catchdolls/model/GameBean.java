/*
 * Holds one game entry from a game list, covering play limits, round and player counts, ticket
 * rewards, the linked gift and room, and display data. Every field is public and mutable, and the
 * class is Serializable, so instances can be passed between components.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class GameBean implements Serializable {

    public String remark;
    public int usercount;
    public int chanceseconds;
    public String sendmothed;
    public int chancecount;
    public int eachroundpeoplecount;
    public int deviceno;
    public int giveticketmaxcount;
    public int collectionid;
    public int difficulty;
    public int roundcount;
    public int winningrate;
    public String quantity;
    public int updateuser;
    public int jionconditiontype;
    public int jionconditioncount;
    public int giveticketmincount;
    public int createuser;
    public int startpeoplecount;
    public int modeid;
    public String name;
    public int updatetime;
    public String imgurl;
    public int id;
    public int createtime;
    public int frequencyminutes;
    public String types;
    public String formatcreatetime;

    /**
     * The fields from here to the end of the class are game type, tag, ordering, gift, play
     * counters and the owning room and user ids.
     */
    public int gametype;
    public String tag;
    public int orderindex;
    public int giftid;

    public int playcount;
    public int sportstype;

    public int status;
    public int roomid;
    public int type;
    public int userid;

    /**
     * A non-static inner class, so each instance needs an enclosing GameBean. The tag field above
     * is a plain String rather than this type.
     */
    public class Tag {

        public String color;
        public String name;
    }
}
