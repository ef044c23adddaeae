/*
 * Serializable picture record whose only constructor takes an int resource id into imgResourceID,
 * leaving the other fields at their defaults until assigned.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class UserPicBean implements Serializable
{

    public String imgurl;
    public int orderindex;
    public int createtime;
    public int id;
    public String formatcreatetime;
    public int status;
    public int userid;

    public UserPicBean(int resource)
    {
        this.imgResourceID = resource;
    }

    public int imgResourceID;
}
