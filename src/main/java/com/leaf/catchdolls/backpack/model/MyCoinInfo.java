/*
 * Serializable holder of three public fields: ret, rightseconds and a long endtime.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class MyCoinInfo implements Serializable
{

    public int ret;
    public int rightseconds;
    public long endtime;
}
