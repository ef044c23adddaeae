/*
 * Holds the user's profile data, close to UserInfo but with gender as an int.
 */
package com.leaf.catchdolls.model;

public class UserProfile {

    public int id;
    public String username;
    public String headimgurl;
    public String nickname;
    public String openid;
    public String unionid;

    public String password;
    public int gender;
    public String mobile;
    public String province;
    public String city;
    public String slogan;
    public int status;
    public int createtime;
    public String platcode;
    public String uuid;
    public String referrercode;
    public int referrerid;
    public String ext1;
    public String ext2;
    public int type;
    public int lastlogintime;
    public String lastloginip;
    public String realname;
    /**
     * Display-ready forms of createtime and lastlogintime.
     */
    public String formatcreatetime;
    public String formatlastlogintime;
    public String tagidlist;
}
