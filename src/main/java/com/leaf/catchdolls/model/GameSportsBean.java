/*
 * Holds the reply to a sports-round request: a result code, an error code and message, a wait time
 * and the round's state.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class GameSportsBean implements Serializable {

    public int waittime;
    public int ret;
    public SportsBean sports;
    public int errcode;
    public String errmsg;

    public static class SportsBean implements Serializable {

        public int starttime;
        public int joincount;
        public int id;
        /**
         * Typed as Object, so code reading it must check or cast the value.
         */
        public Object createtime;
        public int gameid;
        public int status;
        public int startpeoplecount;
    }
}
