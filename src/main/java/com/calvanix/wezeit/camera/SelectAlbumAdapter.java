/*
 * Grid adapter over a list of ImageBucket that the caller owns and changes. Each cell shows the
 * bucket name, its count and its first image as a cover loaded with Glide. Cells are reused
 * through a view holder stored as the view's tag, and a tap reports the cell position to the
 * OnItemClickListener.
 */
package com.calvanix.wezeit.camera;

import android.app.Activity;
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
import java.util.ArrayList;

public class SelectAlbumAdapter extends BaseAdapter {
    private ArrayList<ImageBucket> mDataList;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public SelectAlbumAdapter(Context context, ArrayList<ImageBucket> dataList) {
        mContext = context;
        // The list is kept by reference, so changes made by the owner show up after
        // notifyDataSetChanged.
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NiceViewHolder viewHolder =null;
        // Only a fresh view is inflated and given a holder; recycled views take their holder from
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_album, null);
            viewHolder = new NiceViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (NiceViewHolder) convertView.getTag();
        }

        updateData(viewHolder,position);
        return convertView;
    }


    private void updateData(final NiceViewHolder viewHolder, final int position) {
       ImageBucket data = mDataList.get(position);
        viewHolder.nameTv.setText(data.getName());
        viewHolder.countTv.setText(""+ data.getCount());
        // Needs each bucket to hold at least one image; buckets built by PhotoAsyncTask always do,
        // since a bucket is created only as its first row is added.
        loadImage( viewHolder.imageView,data.getDataList().get(0).getPath());

        // Set again on every bind so a recycled cell reports its current position, not the one it
        // was first built for.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(position);
            }
        });
    }
    /**
     * 加载图片，如果是gif 以静态Bitmap加载，否则淡入显示
     *
     * @param imageview 目标控件
     * @param path 图片路径
     */
    private void loadImage(final ImageView imageview, final String path) {
        // The context is cast to Activity for Glide, so this adapter must be built with an
        // Activity. The ".gif" check is case-sensitive.
        File file = new File(path);
        if (path.endsWith(".gif"))
            Glide.with((Activity)mContext).load(file).asBitmap().centerCrop().into(imageview);
        else
            Glide.with((Activity)mContext).load(file).centerCrop().crossFade().into(imageview);
    }


    public void setOnItemClickListener(final OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    static class NiceViewHolder{
        View itemView;
        ImageView imageView;
        TextView nameTv;
        TextView countTv;

        public NiceViewHolder(View view) {
            itemView = view;
            imageView = (ImageView) view.findViewById(R.id.imageview);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            countTv = (TextView) view.findViewById(R.id.count_tv);
        }
    }
}
