/*
 * Plain record of public fields for one list row: image, title, link, owner, status and times.
 */
package com.leaf.catchdolls.backpack.model;

public class CouponForFreeGameItem
{
    public int advid;
    public String imgurl;
    public int createtime;
    public String advtitle;
    public String linkurl;
    public int id;
    public String formatcreatetime;
    public int status;
    public int userid;

}
