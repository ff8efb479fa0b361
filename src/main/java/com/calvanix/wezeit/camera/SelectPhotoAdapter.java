/*
 * Binds the shared list of ImageItem objects to grid cells. Each cell is inflated once and reused
 * through a tagged holder. A camera entry shows a fixed camera icon, while other entries load
 * their file with Glide, center-cropped. Taps are passed as the item's position to the
 * OnItemClickListener that was set.
 */
package com.calvanix.wezeit.camera;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择适配器
 */
public class SelectPhotoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so edits the caller makes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ImageItem> mDataList;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public SelectPhotoAdapter(Context c, ArrayList<ImageItem> dataList) {
        mContext = c;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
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
        // The position doubles as the id, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        NiceViewHolder niceViewHolder;
        // Recycled cells keep their holder in the view tag, which avoids repeated findViewById
        // calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_photo, null);
            niceViewHolder = new NiceViewHolder(convertView);
            convertView.setTag(niceViewHolder);
        } else {
            niceViewHolder = (NiceViewHolder) convertView.getTag();
        }

        updateData(niceViewHolder, position);

        return convertView;
    }

    private void updateData(NiceViewHolder niceViewHolder, final int position) {
        ImageItem data = mDataList.get(position);

        if(data.getIsCamera() == 1){
            niceViewHolder.imageView.setImageResource(R.drawable.ic_action_camera);
        }else{
            loadImage(niceViewHolder.imageView, data.getPath());
        }

        // The listener is replaced on every bind, so a recycled cell reports its current position.
        // Taps made before a listener is set are ignored.
        niceViewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * mContext is cast to Activity, so the adapter must be built with an Activity context. GIF
     * files are loaded as a bitmap (a still image) without the cross-fade used for other images.
     */
    private void loadImage(ImageView imageview, String path) {
        File file = new File(path);
        if(path.endsWith(".gif")){
            Glide.with((Activity)mContext).load(file).asBitmap().centerCrop().into(imageview);
        }else{
            Glide.with((Activity)mContext).load(file).centerCrop().crossFade().into(imageview);
        }
    }

    static class NiceViewHolder {

        ImageView imageView;
        View view;

        public NiceViewHolder(View view) {
            this.view = view;
            imageView = (ImageView) view.findViewById(R.id.imageview);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
