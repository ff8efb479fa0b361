/*
 * Binds a caller-owned list of picture posts to a staggered grid, each cell showing a thumbnail
 * and passing a tap with its position to the listener. Cell height is recomputed on every bind
 * from largeMode, so setLargeMode reaches each cell on its next getView. getImages returns the
 * same list the adapter reads, which lets the owner change posts in place.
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

import third.com.etsy.android.grid.StaggeredGridView;

/**
 * Picture grid of MepoFragment: each picture post's picture; a tap goes to the listener with the
 * cell's position. Cells are taller in large mode (fewer columns).
 */
public class MepoImageAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MyImage> images;
    private final ImageAdapterListener listener;
    private final StaggeredGridView gridView;
    private final LayoutInflater inflater;
    /**
     * False by default, which gives the shorter cell height.
     */
    private boolean largeMode;

    public MepoImageAdapter(Context context, ArrayList<MyImage> images, ImageAdapterListener listener,
                            StaggeredGridView gridView) {
        this.context = context;
        this.images = images;
        this.listener = listener;
        this.gridView = gridView;
        this.inflater = LayoutInflater.from(context);
    }

    public void setLargeMode(boolean largeMode) {
        this.largeMode = largeMode;
    }

    /** The adapter's own list: changes to it show after notifyDataSetChanged. */
    public ArrayList<MyImage> getImages() {
        return images;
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
        return images.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
        }
        // Height in dp is converted to pixels with the screen density: 180 dp at density 2.0 is
        // 360 px, and 120 dp at 1.5 is 180 px.
        int height = Math.round((largeMode ? 180 : 120) * context.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        // A view without layout params keeps its own height; only views that have params get the
        // computed value.
        if (lp != null) {
            lp.height = height;
        }
        MyImage image = images.get(position);
        ImageView picture = (ImageView) convertView.findViewById(R.id.image_grid_picture);
        if (!TextUtils.isEmpty(image.getThumbnail())) {
            Glide.with(context).load(image.getThumbnail()).centerCrop().into(picture);
        } else {
            picture.setImageDrawable(null);
        }
        // The whole cell is the tap target; the listener is replaced on each bind so recycled
        // cells report their current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(position);
                }
            }
        });
        return convertView;
    }
}
