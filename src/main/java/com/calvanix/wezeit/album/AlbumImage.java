/*
 * One photo folder: its display name and its photos, filled by AlbumManager.
 */
package com.calvanix.wezeit.album;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册（一个图片目录）
 * 
 */
public class AlbumImage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String albumName;
	public ArrayList<PhotoItem> photoList;
}
