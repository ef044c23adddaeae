/*
 * Wraps a page of advertisement rows together with the total count and request metadata.
 */
package com.leaf.catchdolls.model;

import java.util.List;

public class ADList {
    public String time;
    public int total;
    public String type;

    public List<ADBean> rows;
}
