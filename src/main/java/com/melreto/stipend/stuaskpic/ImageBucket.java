/*
 * Plain holder for a bucket name, its image items and a count.
 */
package com.melreto.stipend.stuaskpic;

import java.util.List;

/**
 * 图片文件夹对象
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
