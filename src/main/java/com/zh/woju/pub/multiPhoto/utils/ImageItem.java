/*
 * Pairs a picked image's bitmap with its file path; GridAdapter draws the bitmap in its cells.
 */
package com.zh.woju.pub.multiPhoto.utils;

import android.graphics.Bitmap;

/**
 * 一张已选图片：图片和它的文件路径
 */
public class ImageItem {
	private Bitmap bitmap;
	private String imagePath;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
