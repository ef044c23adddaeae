/*
 * Public-field record for one app entry; isInstalled and isfinished start false and nothing in
 * this class ever sets them, so callers must fill them in.
 */
package com.leaf.catchdolls.backpack.model;

public class HotAPPItemBean
{

    public String scheme;
    public String imgurl;
    public int createtime;
    public String desc;
    public int id;
    public String packagename;
    public String formatcreatetime;
    public int status;
    public String appname;

    public int couponid;
    public String downloadurl;
    public int type;

    public boolean isInstalled = false;
    public boolean isfinished = false;
}
