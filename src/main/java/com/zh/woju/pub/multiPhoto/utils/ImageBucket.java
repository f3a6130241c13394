/*
 * Plain data holder pairing a bucket name with image items and a count.
 */
package com.zh.woju.pub.multiPhoto.utils;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
