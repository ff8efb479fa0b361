/*
 * Binds hot-article rows, each showing a column name, a title and a heat count. Each row's
 * container stores its position as its tag and shares a single click listener. That listener marks
 * the view selected and forwards the position to the registered OnAdapterItemClickListener, and a
 * handler message clears the selection 500 ms later. Thumbnail helpers pick a gif or a static
 * thumbnail URL and load it with Glide, with a solid background when there is no image.
 */
package com.calvanix.wezeit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * home page adapter.
 */
@SuppressLint("ResourceAsColor")
public class HotAdapter extends BaseAdapter {
    private ArrayList<Pager> mDataList;
    private Activity mContext;
    private LayoutInflater mInflater;
    private final int WIDTH_DEFALUT = 240;
    private final int HEIGHT_DEFALUT = 160;

    public HotAdapter(Activity context, ArrayList<Pager> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
        // Arrays.asList wraps Constants.articleTypes in a fixed-size list backed by that array.
        articleTypeArray = Arrays.asList(Constants.articleTypes);
    }

    /**
     * Returns the live list itself, so a caller that changes it must call notifyDataSetChanged.
     */
    public ArrayList<Pager> getItemDataList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Pager getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    private List<String> articleTypeArray;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.li_item_home_hot, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // handle item click event.
        handleItemClickEvent(holder.hotRl, position);

        Pager pager = mDataList.get(position);
        setTitleAndAuthor(position, holder);


        return convertView;
    }


    private OnAdapterItemClickListener mHomeItemClickListener;// send item click event to up.

    /**
     * handle item click event.
     *
     * @param view
     * @param tag
     */
    private void handleItemClickEvent(View view, int tag) {
        if (view != null) {
            view.setTag(tag);
            view.setOnClickListener(mItemClickEventListener);
        }
    }

    // item click event listener.
    private View.OnClickListener mItemClickEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view is selected at once for feedback, and the delayed message clears it.
            v.setSelected(true);
            sendCancelViewSelectedStateMsg(v);
            // The Integer tag set by handleItemClickEvent.
            int position = (Integer) v.getTag();
            if (mHomeItemClickListener != null) {
                mHomeItemClickListener.onItemClick(position);
            }
        }
    };

    public void setOnHomeItemClickListener(OnAdapterItemClickListener listener) {
        mHomeItemClickListener = listener;
    }

    /**
     * send cancel view selected state message.
     *
     * @param v
     */
    private void sendCancelViewSelectedStateMsg(View v) {
        // Message 502 carries the clicked view, and mHandler deselects it after 500 ms.
        Message msg = mHandler.obtainMessage(502, v);
        mHandler.sendMessageDelayed(msg, 500L);
    }

    private void handleCancelViewSelectedState(View v) {
        if (v != null) {
            v.setSelected(false);
        }
    }

    /**
     * Bound to the constructing thread's Looper, so deselection runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 502:
                    handleCancelViewSelectedState((View) msg.obj);
                    break;
            }
        };
    };

    private void setTitleAndAuthor(int position, ViewHolder holder) {
        holder.authorTv.setText(mDataList.get(position).getColumns ());
        holder.titleTv.setText(mDataList.get(position).getTitle());
        // e.g. a view count of 120 shows "热度   120".
        holder.readCountTv.setText("热度   " + mDataList.get(position).getView());
    }

    private class ViewHolder {
        TextView authorTv;
        TextView titleTv;
        TextView readCountTv;
        RelativeLayout hotRl;

        public ViewHolder(View convertView) {
            authorTv = (TextView) convertView.findViewById(R.id.hot_column);
            titleTv = (TextView) convertView.findViewById(R.id.hot_title);
            readCountTv = (TextView) convertView.findViewById(R.id.hot_hotdegree);
            hotRl = (RelativeLayout) convertView.findViewById(R.id.hot_rl);
        }
    }

    private String getTargetUrl(String url, int reqWidth, int reqHeight) {
        if (url != null) {
            // A ".gif" suffix selects the gif thumbnail endpoint; a null URL is returned
            // unchanged.
            if (url.endsWith(".gif")) {
                url = WezeitAPI.getThumnailGif(url, reqWidth, reqHeight);
            } else {
                url = WezeitAPI.getThumnail(url, reqWidth, reqHeight);
            }
        }
        return url;
    }

    private void loadImageByDefaultSize(ImageView imageView, int position) {
        loadSpecificSizeImage(imageView, position, WIDTH_DEFALUT, HEIGHT_DEFALUT);
    }

    /**
     * @param imageView
     * @param position
     * @param reqWidth
     * @param reqHeight
     */
    private void loadSpecificSizeImage(ImageView imageView, int position, int reqWidth, int reqHeight) {
        if (imageView != null) {
            String imageUrl = mDataList.get(position).getThumbnail();
            // An empty URL, or one containing "null" anywhere, counts as having no image.
            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("null")) {
                imageUrl = getTargetUrl(imageUrl, reqWidth, reqHeight);
                loadImage(imageView, imageUrl, position);
            } else {
                // Cancels a pending load so a recycled view does not later receive an old image.
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.color.firstpager_no_image);
            }
        }
    }

    /**
     * @param imageView
     * @param url
     * @param position
     */
    private void loadImage(ImageView imageView, String url, int position) {
        // The placeholder color shows until the Glide load finishes, then the image cross-fades
        // in.
        Glide.with(mContext).load(url).placeholder(R.color.firstpager_no_image).crossFade().into(imageView);
    }

    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}
