/*
 * Feeds a grid of photo folders: each cell shows the folder name, its photo count and, when it has
 * photos, the first photo of its list as a centre-cropped cover loaded by Glide. Cells are reused
 * through a ViewHolder kept as the view's tag, so the three child lookups run only when a cell is
 * first inflated.
 */
package com.calvanix.wezeit.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;

import java.io.File;
import java.util.List;

/**
 * Grid of the device's photo folders for the mepo album screen: the folder's newest photo as
 * cover, its name and its photo count.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Context context;
    private final List<AlbumImage> albums;
    private final LayoutInflater inflater;

    public AlbumAdapter(Context context, List<AlbumImage> albums) {
        this.context = context;
        this.albums = albums;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid; the adapter is only asked for positions below this
        // count, so getItem and getView then never run.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public AlbumImage getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a folder only while the list
        // order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing false lets the grid attach the cell itself while the parent still supplies
            // layout params.
            convertView = inflater.inflate(R.layout.item_album, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.imageview);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.count = (TextView) convertView.findViewById(R.id.count_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumImage album = albums.get(position);
        holder.name.setText(album.albumName);
        // A folder with a null photo list counts as 0 and gets no cover load.
        int count = album.photoList == null ? 0 : album.photoList.size();
        holder.count.setText(String.valueOf(count));
        if (count > 0) {
            // AlbumManager fills photoList newest first, so index 0 is the folder's newest photo.
            Glide.with(context).load(new File(album.photoList.get(0).photoPath)).centerCrop().into(holder.cover);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
