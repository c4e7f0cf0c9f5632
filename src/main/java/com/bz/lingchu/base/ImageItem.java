/*
 * The paths of one picture and of its thumbnail, which may be null, plus a selection flag.
 */
package com.bz.lingchu.base;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
}
