/*
 * Reads the media store's image table once per call, sorted by date added, newest first, and
 * builds a PhotoItem from each row's id and file path. Each photo is filed under its bucket
 * display name in an insertion-ordered map, so folders come out in the order of their newest
 * photo; getPhotoList also collects every photo in one flat list in the same pass. init must run
 * before any query: with no context both results come back empty. The singleton keeps the
 * application context, so it holds no activity.
 */
package com.calvanix.wezeit.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's photos for the mepo picking screens, read from the media store: all photos,
 * newest first, and the same photos grouped by folder (one AlbumImage per folder).
 */
public class AlbumManager {

    private static AlbumManager instance;

    private Context context;

    private AlbumManager() {
    }

    public static synchronized AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Every photo on the device, newest first. */
    public List<PhotoItem> getPhotoList() {
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        query(photos);
        return photos;
    }

    /** One entry per folder holding photos, in the order of each folder's newest photo. */
    public List<AlbumImage> getImageList() {
        // A fresh list on each call; the map's values keep the order in which folders were first
        // seen.
        return new ArrayList<AlbumImage>(query().values());
    }

    private LinkedHashMap<String, AlbumImage> query() {
        return query(null);
    }

    private LinkedHashMap<String, AlbumImage> query(List<PhotoItem> all) {
        LinkedHashMap<String, AlbumImage> albums = new LinkedHashMap<String, AlbumImage>();
        if (context == null) {
            return albums;
        }
        ContentResolver cr = context.getContentResolver();
        String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Cursor cur = null;
        try {
            cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cur != null && cur.moveToNext()) {
                PhotoItem photo = new PhotoItem();
                photo.photoId = cur.getString(0);
                photo.photoPath = cur.getString(1);
                String name = cur.getString(2);
                // Folders are matched by display name alone, so two folders with the same name
                // share one entry.
                AlbumImage album = albums.get(name);
                if (album == null) {
                    album = new AlbumImage();
                    album.albumName = name;
                    album.photoList = new ArrayList<PhotoItem>();
                    albums.put(name, album);
                }
                album.photoList.add(photo);
                if (all != null) {
                    all.add(photo);
                }
            }
        } catch (Exception e) {
            // A failing query is printed and whatever was read so far is returned; the finally
            // block closes the cursor either way.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return albums;
    }
}
