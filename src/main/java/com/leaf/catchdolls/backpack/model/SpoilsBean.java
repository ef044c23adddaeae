/*
 * Plain serializable record of public fields that links a user, game, play, gift and
 * useraddressid, with gettime and createtime kept both as raw ints and as preformatted strings.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class SpoilsBean implements Serializable {


    public int userid;

    public String formatgettime;
    public String imgurl;
    public String formatcreatetime;
    public int gameid;
    public String name;
    public int giftid;
    public int createtime;
    public int getmothed;
    public int gettime;
    public int playid;
    public int id;
    public int type;
    public int status;
    public int useraddressid;
    public int equalgoldcoins;
    public String jdorderno;
}
