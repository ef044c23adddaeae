/*
 * Holds a gift's detail: ticket cost, gold-coin equivalent, price, size and style.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class GiftDetailBean implements Serializable {

    public int id;
    public int ticketamount;
    public String name;
    public String imgurl;
    public String size;
    public String style;
    public int equalgoldcoins;
    public String marketprice;
    public int gifttypeid;
    public int status;
    public int createtime;

}
