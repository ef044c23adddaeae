/*
 * Serializable holder of a path, an image URL and an order index.
 */
package com.leaf.catchdolls.backpack.model;

import java.io.Serializable;

public class UploadPicBean implements Serializable
{

    public String path;
    public int orderindex;
    public String imgurl;
}
