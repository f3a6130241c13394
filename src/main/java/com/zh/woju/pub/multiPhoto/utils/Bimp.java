/*
 * Keeps the picked images in one static list that GridAdapter reads, and MAX limits the grid.
 */
package com.zh.woju.pub.multiPhoto.utils;

import java.util.ArrayList;

/**
 * 已选图片
 */
public class Bimp {
	// 最多可选的图片张数
	public static final int MAX = 5;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
