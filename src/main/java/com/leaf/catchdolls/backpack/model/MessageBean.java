/*
 * Plain serializable message record holding sender and receiver ids, title, content, type and
 * status, with send and create times kept both raw and preformatted.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class MessageBean implements Serializable{

    public String formatcreatetime;
    public int sendtime;
    public String content;
    public String title;
    public int fromuserid;
    public int status;
    public int createtime;
    public String fromusername;
    public String formatsendtime;
    public int id;
    public int touserid;
    public int type;
    public String fromuserimgurl;
}
