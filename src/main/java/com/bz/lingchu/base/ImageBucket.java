/*
 * A folder's display name and its pictures, in the order they were read.
 */
package com.bz.lingchu.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中的一个图片文件夹
 */
public class ImageBucket {
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
