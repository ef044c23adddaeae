/*
 * Serializable event that passes the user's MyCoinInfo object to listeners.
 */
package com.leaf.catchdolls.event;

import com.leaf.catchdolls.backpack.model.MyCoinInfo;

import java.io.Serializable;

// 我的币
public class MyCoinEvent implements Serializable {
    public MyCoinInfo coinInfo;

    public  MyCoinEvent(MyCoinInfo info){
        coinInfo = info;
    }
}
