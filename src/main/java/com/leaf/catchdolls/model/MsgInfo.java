/*
 * Holds a message with id, title, content and type.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class MsgInfo implements Serializable{
    public String id;
    public String title;
    public String content;
    public int type;
}
