/*
 * Serializable pair of a title and an enable flag, both set by the constructor and publicly
 * mutable afterwards.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class SettingItem implements Serializable {

    public SettingItem(String title, boolean enable) {
        this.title = title;
        this.enable = enable;
    }

    public String title;
    public boolean enable;
}
