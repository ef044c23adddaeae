/*
 * Holds one game category with id and name.
 */
package com.leaf.catchdolls.model;

public class GameTypeBean {
    public int id;
    public String name;
    public int createtime;
    public int status;

    /**
     * Sets only id and name, so createtime and status stay 0.
     */
    public GameTypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

}
