/*
 * Plain serializable holder of one ad's fields, all public and mutable; width and height start at
 * 0 and bold starts at false.
 */
package com.leaf.catchdolls.ad;

import java.io.Serializable;

/**
 * 广告资源实体类,实现Serializable
 * 
 */

public class UPADMaterial implements Serializable{
	
	public String id;

	public String title;

	public String content;
	
	public String image;
	
	public String url;

	public String adId;

	public int width = 0;

	public int height = 0;

	public String position;

	public String tag;

	public String name;

	public String color;

	public boolean bold = false;

}
