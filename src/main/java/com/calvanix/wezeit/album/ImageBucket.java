/*
 * Groups album images under one bucket name, with a count field.
 */
package com.calvanix.wezeit.album;

import java.util.List;

/**
 * 图片分类列表
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
