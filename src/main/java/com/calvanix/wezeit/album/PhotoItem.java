package com.calvanix.wezeit.album;

import java.io.Serializable;

/**
 * 相册中的一张照片
 * 
 */
public class PhotoItem implements Serializable {
	/**
	 * Serializable, because a list of photos travels in an Intent ("imagelist").
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Media store _ID, kept as text.
	 */
	public String photoId;
	/**
	 * File path from the DATA column.
	 */
	public String photoPath;
}
