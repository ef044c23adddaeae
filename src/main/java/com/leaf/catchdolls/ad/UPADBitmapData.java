/*
 * Ad material that also carries a decoded Bitmap alongside the inherited fields.
 */
package com.leaf.catchdolls.ad;

import android.graphics.Bitmap;

/**
 * 带有Bitmap数据的UPADMaterial子分类
 * 
 */
public class UPADBitmapData extends UPADMaterial {
	
	public Bitmap bitmap; // 保存Bitmap数据

}
