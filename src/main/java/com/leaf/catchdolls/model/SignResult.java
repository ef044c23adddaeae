/*
 * Holds the response to a check-in request, including the coins granted and the day index.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class SignResult implements Serializable {

    public int checkindate;
    public int goldcoincount;
    public int createtime;
    public int id;
    public String formatcreatetime;
    public int checkindayindex;
    public int userid;
    /**
     * A non-zero value makes SignFragment show errmsg instead of its success message.
     */
    public int errcode;

    public String errmsg;
}
