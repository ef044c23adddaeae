/*
 * Holds a user's account data: identity ids, platform info, profile text, location, status and the
 * last login time and IP.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class UserInfo implements Serializable{

    public int id;
    public String username;
    public String headimgurl;
    public String nickname;
    public String openid;
    public String unionid;
    public String platinfo;
    public String platform;
    public String password;
    /**
     * Gender is a String here, while UserProfile stores it as an int.
     */
    public String gender;
    public String mobile;

    /**
     * Typed as Object, as is language below, so readers must check or cast the value.
     */
    public Object country;
    public String city;
    public String province;
    public String slogan;
    public int status;
    public int createtime;
    public String tagidlist;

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

    public Object language;

}
