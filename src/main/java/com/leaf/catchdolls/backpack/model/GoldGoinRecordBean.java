/*
 * Plain serializable record of one coin entry; orderid is a long while the other ids, count and
 * createtime are ints.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class GoldGoinRecordBean implements Serializable {

    public int id;
    public int userid;
    public String remark;
    public String formatcreatetime;

    public String operationname;
    public int count;
    public long orderid;
    public int gameid;
    public int createtime;
    public int payuserid;
    public int status;
}
