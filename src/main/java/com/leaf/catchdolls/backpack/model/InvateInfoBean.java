/*
 * Serializable holder of public fields; couponamount and ticketnum are strings, while invitcount
 * is an int.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class InvateInfoBean implements Serializable{

    public String couponamount;
    public int invitcount;
    public String code;
    public String ticketnum;

}
