/*
 * Plain serializable gift record of public fields; marketprice is a string while equalgoldcoins
 * and ticketamount are ints, and nothing here converts between them.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class GiftBean implements Serializable
{

    public String content;
    public String imgurl;
    public String name;
    public int createtime;
    public int equalgoldcoins;
    public String style;
    public int id;
    public String size;
    public int ticketamount;
    public String marketprice;
    public int status;
    public int gifttypeid;
}
