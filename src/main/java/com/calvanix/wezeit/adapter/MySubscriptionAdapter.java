/*
 * Shows a list of Discovery entries as rows with a nickname and an avatar. getView reuses rows
 * through a ViewHolder kept in the view tag and sets the name. If CommonUtils.isImageUrlValid
 * accepts the avatar URL, a resized avatar is requested through WezeitAPI.getThumnail and loaded
 * by Glide with a bordered GlideTransform. Otherwise pending Glide work is cleared and the
 * launcher icon is shown.
 */
package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.GlideTransform;

import java.util.ArrayList;

public class MySubscriptionAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Discovery> mDataList;

    public MySubscriptionAdapter(Context context,ArrayList<Discovery> dataList){
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Discovery getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_my_subscription, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Discovery data = getItem(position);
        holder.nameTv.setText(data.getNickname());

        // The thumbnail is always requested at 720 by 1266 pixels, whatever the size of the
        // ImageView.
        if(CommonUtils.isImageUrlValid(data.getAvatar())){
            final int WIDTH_BIG = 720;
            final int HEIGHT_BIG = 1266;
            String fullUrl = WezeitAPI.getThumnail(data.getAvatar(), WIDTH_BIG,HEIGHT_BIG);
            loadImage(holder.indexIv,fullUrl,position);
        }else{
            // Clearing first cancels any load started for this recycled view's earlier row, so
            // that load cannot replace the launcher icon later.
            Glide.clear(holder.indexIv);
            holder.indexIv.setImageResource(R.drawable.ic_launcher);
        }

        return convertView;
    }

    private void loadImage(ImageView imageView, String fullUrl, int position){

        DebugUtils.d("round2 loadImage GlideTransform position: " + position);
        // The border is 1 dp, converted to pixels by WmmUiUtil.dip2px and drawn in
        // avater_border_grey.
        Glide.with(mContext).load(fullUrl)
                .transform(new GlideTransform(mContext,WmmUiUtil.dip2px(mContext,1), R.color.avater_border_grey))
                .crossFade().into(imageView);
    }

    private class ViewHolder{

        private ImageView indexIv;
        private TextView nameTv;

        public ViewHolder(View convertView){
            indexIv = (ImageView) convertView.findViewById(R.id.index_iv);
            nameTv = (TextView) convertView.findViewById(R.id.name_tv);
        }
    }

}
