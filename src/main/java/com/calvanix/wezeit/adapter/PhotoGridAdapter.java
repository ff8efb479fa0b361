/*
 * Shows a camera cell at position 0 followed by the device photos, so position p holds photo p -
 * 1. getCount is at least 1, even when the photo list is null. getItem returns null for the camera
 * cell, which getView uses to tell the two kinds of cell apart.
 */
package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.album.PhotoItem;

import java.io.File;
import java.util.List;

/**
 * Photos to post (MepoSelectActivity): the first cell takes a new photo with the camera, the
 * others show the device's photos; getItem is null for the camera cell.
 */
public class PhotoGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<PhotoItem> photos;
    private final LayoutInflater inflater;

    public PhotoGridAdapter(Context context, List<PhotoItem> photos) {
        this.context = context;
        this.photos = photos;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra cell for the camera: 12 photos give 13 cells, and none give 1.
        return (photos == null ? 0 : photos.size()) + 1;
    }

    @Override
    public PhotoItem getItem(int position) {
        return position == 0 ? null : photos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
        }
        ImageView picture = (ImageView) convertView.findViewById(R.id.image_grid_picture);
        PhotoItem item = getItem(position);
        if (item == null) {
            // The scale type is set on every bind because recycled cells move between the camera
            // icon and photos.
            picture.setScaleType(ImageView.ScaleType.CENTER);
            picture.setImageResource(android.R.drawable.ic_menu_camera);
        } else {
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads from the local file path rather than from a URL.
            Glide.with(context).load(new File(item.photoPath)).centerCrop().into(picture);
        }
        return convertView;
    }
}
