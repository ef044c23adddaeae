/*
 * Plain serializable coupon record; start, end and create times appear both as raw ints and as
 * preformatted strings, while usetime and remark are untyped Object fields.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class CouponBean implements Serializable {

    public int id;

    public int status;
    public int amount;
    public String name;
    public int couponid;
    public int endtime;
    public String formatendtime;
    public int starttime;
    public String formatstarttime;
    public String formatcreatetime;
    public String formatusetime;

    public int userid;
    public Object usetime;
    public int createtime;
    public Object remark;
    public int minamount;
}
