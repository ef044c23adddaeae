/*
 * Holds one entry in a list of sections: an id, a title, an image resource and a divider flag.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class SectionBean implements Serializable {

    public boolean showDivider;
    public String title;
    public int id;
    public int imgResourceID;
    /**
     * Neither constructor sets data, so it stays null until assigned.
     */
    public String data;

    public SectionBean(int id, String title, int imgResourceID, boolean showDivider) {
        this.id = id;
        this.title = title;
        this.imgResourceID = imgResourceID;
        this.showDivider = showDivider;
    }
    /**
     * Same as the four-argument constructor with showDivider false.
     */
    public SectionBean(int id, String title, int imgResourceID) {
        this.id = id;
        this.title = title;
        this.imgResourceID = imgResourceID;
        this.showDivider = false;
    }
}
