/*
 * Fills a three-column grid of discovery entries, giving each cell a left margin that depends on
 * its column and showing the entry's nickname. An ordinary entry (type 0) loads its avatar
 * thumbnail through Glide with a GlideTransform; any other type shows a fixed add icon, with a red
 * dot shown only for type 2.
 */
package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.GlideTransform;

import java.util.ArrayList;

/**
 * discovery adapter.
 *
 */
public class DiscoveryAdapter extends BaseAdapter {
    private ArrayList<Discovery> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Requested thumbnail size passed to WezeitAPI.getThumnail for ordinary entries.
     */
    private final int WIDTH_BIG = 720;
    private final int HEIGHT_BIG = 1266;
    private int mLeftMarginLeft;
    private int mRightMarginLeft;
    private int mCenterMarginLeft;

    public DiscoveryAdapter(Context context, ArrayList<Discovery> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);

        /*
        * left: 22 center: 14 right: 5
        * 0为左列 1为中间列 2为右列
        */
        mLeftMarginLeft = WmmUiUtil.dip2px(mContext, 22f);
        mRightMarginLeft = WmmUiUtil.dip2px(mContext, 5f);
        mCenterMarginLeft = WmmUiUtil.dip2px(mContext, 14f);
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_discover, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //动态设置margin left
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.contentRl.getLayoutParams();
        // Column comes from position modulo 3, so the grid must have three columns; e.g. position
        // 7 gives 1, the middle column with a 14dp margin.
        int index = position % 3;
        if (index == 0) {
            // 0为左列
            params.setMargins(mLeftMarginLeft, 0, 0, 0);
        } else if (index == 1) {
            // 中间列
            params.setMargins(mCenterMarginLeft, 0, 0, 0);
        } else {
            // 右列
            params.setMargins(mRightMarginLeft, 0, 0, 0);
        }
        // Set on every bind because a recycled cell keeps the margin of its previous column.
        holder.contentRl.setLayoutParams(params);

        Discovery data = getItem(position);
        holder.nameTv.setText(data.getNickname());
        if (data.getType() == 0) {//普通条目
            // Invalid avatar URLs clear whatever image the recycled view last showed.
            if (CommonUtils.isImageUrlValid(data.getAvatar())) {
                String imageUrl = WezeitAPI.getThumnail(data.getAvatar(), WIDTH_BIG, HEIGHT_BIG);
                loadImage(holder.indexIv, imageUrl, position);
            } else {
                Glide.clear(holder.indexIv);
                holder.indexIv.setImageDrawable(null);
            }
            holder.redCircleIv.setVisibility(View.INVISIBLE);
        } else {//添加条目,需要额外处理
            // Cancels any pending Glide load first; otherwise a late load from the cell's previous
            // entry could overwrite the add icon.
            Glide.clear(holder.indexIv);
            holder.indexIv.setImageResource(R.drawable.discovery_add);
            if (data.getType() == 2) {
                holder.redCircleIv.setVisibility(View.VISIBLE);
            } else {
                holder.redCircleIv.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    private void loadImage(ImageView mHomeIv, String url, int position) {
        DebugUtils.d("round2 loadImage GlideTransform position: " + position);
        // The URL is checked again after the thumbnail URL is built, and nothing loads if the
        // check fails.
        if (CommonUtils.isImageUrlValid(url)) {
            Glide.with(mContext).load(url)
                    .transform(new BitmapTransformation[]{new GlideTransform(mContext, WmmUiUtil.dip2px(mContext, 1f), R.color.avater_border_grey)})
                    .crossFade()
                    .into(mHomeIv);
        }
    }

    private class ViewHolder {
        ImageView indexIv;
        ImageView redCircleIv;
        TextView nameTv;
        View contentRl;

        public ViewHolder(View convertView) {
            indexIv = (ImageView) convertView.findViewById(R.id.index_iv);
            redCircleIv = (ImageView) convertView.findViewById(R.id.red_circle_iv);
            nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            contentRl = (View) convertView.findViewById(R.id.content_rl);
        }
    }

}
