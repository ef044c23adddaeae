/*
 * Holds one advertisement entry parsed from JSON, with its content, image, link, ordering and
 * status fields.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class ADBean implements Serializable {
    public String content;
    public int createtime;
    public int createuser;
    public String formatcreatetime;
    public boolean getstatus;
    public int id;
    public int linktype;
    public String linkcontent;
    public int orderindex;
    public String title;
    public int type;
    public int status;

    public String imgurl;

    /**
     * A local flag on the entry that the app can set to track whether it has been displayed.
     */
    public boolean isShowed;
}
