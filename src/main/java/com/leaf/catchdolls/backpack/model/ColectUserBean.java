/*
 * Plain serializable record of public fields describing a user and a collectionid; createtime is
 * kept both as a raw int and as preformatted text.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class ColectUserBean implements Serializable{

    public int id;

    public int status;
    public int collectionid;
    public String nickname;
    public int userid;
    public int type;
    public int createtime;
    public String headimgurl;
    public String formatcreatetime;
    public String slogan;
}
