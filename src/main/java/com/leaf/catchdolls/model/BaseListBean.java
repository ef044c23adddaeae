/*
 * Generic page wrapper for any row type, with a result code and a total count.
 */
package com.leaf.catchdolls.model;

import java.util.List;

public class BaseListBean<T> {
    /**
     * Because of the initializer, ret stays 0 unless the response assigns it.
     */
    public int ret=0;
    public String time;
    public int total;
    public String type;


    public List<T> rows;

}
