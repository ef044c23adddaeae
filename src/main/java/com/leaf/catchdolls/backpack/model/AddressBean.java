/*
 * Plain serializable data holder for one address record; every field is public with no logic, so
 * callers read and write them directly.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class AddressBean implements Serializable{
    public int id;

    public String receivername;
    public String phone;
    public String areas;
    public String province;
    public String city;
    public String address;
    public int isdefault;
    public String mapcoordinates;
}
