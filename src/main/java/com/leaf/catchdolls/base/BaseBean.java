/*
 * Generic serializable wrapper holding errcode, errmsg, ret, an iscollection flag and a typed data
 * payload.
 */
package com.leaf.catchdolls.base;

import java.io.Serializable;

public class BaseBean<T> implements Serializable {
    public int errcode;
    public String errmsg;
    public int ret;
    public boolean iscollection;

    public T data;
}
