/*
 * Describes one album image: its id, thumbnail and full paths, and whether it is selected;
 * Serializable, so it can be written to a stream.
 */
package com.calvanix.wezeit.album;

import java.io.Serializable;

/**
 * 图片信息
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
