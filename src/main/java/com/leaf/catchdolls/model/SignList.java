/*
 * Holds the check-in list response: the coin total, the check-in count, a result code and one row
 * per day. SignFragment updates the screen only when ret is 0.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;
import java.util.List;

public class SignList implements Serializable {

    public int totalglodcoin;
    public int checkincount;
    public int ret;
    public List<SignBean> list;

    /**
     * For each row, SignFragment reads goldcoincount, istoday and ischeckin. Only one row is
     * expected to be today.
     */
    public static class SignBean implements Serializable {

        public int dayindex;
        public int id;
        public int checkindate;
        public int status;
        public int createtime;
        public int goldcoincount;

        public boolean istoday;
        public boolean ischeckin;
    }
}
