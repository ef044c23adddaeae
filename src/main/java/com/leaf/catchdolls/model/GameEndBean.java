/*
 * Holds the end-of-game record: the result, any caught gift, the tickets given and the entry
 * condition.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class GameEndBean implements Serializable {

    public String id;
    /**
     * Nested object with only the caught gift's id and name.
     */
    public CatchGiftBean catch_gift;
    public int winningrate;
    /**
     * The number of tickets given is a String here, not an int.
     */
    public String giveTicketNum;
    public String operationname;
    public int gameid;
    public int jionconditiontype;
    public int status;
    public int userid;
    public int gameovertime;
    public int jionconditioncount;
    public String result;

    public static class CatchGiftBean implements Serializable {

        public int id;
        public String name;
    }
}
