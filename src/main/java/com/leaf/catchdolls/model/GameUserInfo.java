/*
 * Holds a game user's id, name and image.
 */
package com.leaf.catchdolls.model;

public class GameUserInfo {

    public int id;
    public String name;
    public String img;
}
