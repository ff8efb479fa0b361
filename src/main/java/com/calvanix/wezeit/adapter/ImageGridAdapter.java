/*
 * Grid of pictures from a caller-owned list, with a delete mark whose visibility depends on edit
 * mode and on a select listener being present. setEditMode only stores the flag; cells change on
 * their next bind, so callers need notifyDataSetChanged afterwards. The mark's selected state
 * mirrors each image's isSelected value. Taps on the mark go to the listener with the cell
 * position, leaving selection bookkeeping to the listener.
 */
package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.MyImage;

import java.util.ArrayList;

/**
 * Picture grid of MyImageActivity and SameTagActivity. In edit mode each cell shows a delete mark
 * that tells the select listener (when there is one) the cell's position.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MyImage> images;
    private final ImageSelectListener selectListener;
    private final LayoutInflater inflater;
    /**
     * False by default, so the delete marks start hidden.
     */
    private boolean editMode;

    public ImageGridAdapter(Context context, ArrayList<MyImage> images, ImageSelectListener selectListener) {
        this.context = context;
        this.images = images;
        this.selectListener = selectListener;
        this.inflater = LayoutInflater.from(context);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public MyImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the image's own id, not its position.
        return images.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
        }
        MyImage image = images.get(position);
        ImageView picture = (ImageView) convertView.findViewById(R.id.image_grid_picture);
        if (!TextUtils.isEmpty(image.getThumbnail())) {
            Glide.with(context).load(image.getThumbnail()).centerCrop().into(picture);
        } else {
            // Clearing the image stops a recycled cell from showing the previous picture.
            picture.setImageDrawable(null);
        }
        View delete = convertView.findViewById(R.id.image_grid_delete);
        // The mark shows only in edit mode and when there is a listener to receive taps.
        delete.setVisibility(editMode && selectListener != null ? View.VISIBLE : View.GONE);
        // Selected only when the image's flag equals 1; any other value shows it unselected.
        delete.setSelected(image.getIsSelected() == 1);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onImageSelected(position);
                }
            }
        });
        return convertView;
    }
}
