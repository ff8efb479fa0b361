/*
 * Binds a list of Pager entries to article rows showing a thumbnail, author avatar, column, update
 * time, title and view count. getView inflates or reuses a row and caches its child views in a
 * ViewHolder. It then rebinds the click targets and loads both images through Glide. Clicks on the
 * content area and on the title bar go to two shared listeners. These read the row position from
 * the clicked view's tag and forward it to the OnSubscribedArticleListener. A content click also
 * marks the area selected and posts a Handler message that clears the selection 500 ms later.
 */
package com.calvanix.wezeit.adapter;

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
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.view.GlideTransform;

import java.util.ArrayList;

public class MySubscribedArticleAdapter extends BaseAdapter {

    // message that clears the pressed (selected) state of a clicked item
    private static final int MSG_CANCEL_VIEW_SELECTED_STATE = 502;

    private Activity mContext;
    private LayoutInflater mInflater;
    private ArrayList<Pager> mDataList;
    private OnSubscribedArticleListener mOnSubscribedArticleListener;
    /**
     * Default thumbnail request size in pixels, passed as width and height to the thumbnail URL
     * builders.
     */
    private final int WIDTH_DEFALUT = 240;
    private final int HEIGHT_DEFALUT = 160;

    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes to it appear
     * after notifyDataSetChanged; the Activity also serves as the Glide context.
     */
    public MySubscribedArticleAdapter(Activity activity, ArrayList<Pager> dataList){
        mContext = activity;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Returns the same list the adapter reads from.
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
        // Row ids are plain positions, so an item's id changes when entries before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle; otherwise the holder stored in the
        // tag is reused and every bound field is overwritten below.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_my_subscribed_article, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are rewritten on every bind because a recycled row would otherwise report the
        // position it showed before.
        handleItemClickEvent(holder,position);

        Pager data = mDataList.get(position);
        loadImageByDefaultSize(holder.indexIv, position);
        loadAvater(holder.avaterIv,data.getAvatar(),position);
        holder.authorTv.setText(data.getColumns());
        holder.timeTv.setText(data.getUpdate_time());
        holder.titleTv.setText(data.getTitle());
        holder.readCountTv.setText(data.getView());
        return convertView;
    }

    private class ViewHolder{

        TextView authorTv;
        ImageView indexIv;
        TextView timeTv;
        TextView titleTv;
        TextView readCountTv;

        RelativeLayout articleRl;
        RelativeLayout authorRl;
        ImageView avaterIv;

        public ViewHolder(View convertView){

            authorTv = (TextView) convertView.findViewById(R.id.author_tv);
            timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            indexIv = (ImageView) convertView.findViewById(R.id.article_item_img_iv);
            titleTv = (TextView) convertView.findViewById(R.id.article_item_title_tv);
            readCountTv = (TextView) convertView.findViewById(R.id.read_count_tv);

            authorRl = (RelativeLayout)convertView.findViewById(R.id.titlebar_rl);
            articleRl =  (RelativeLayout)convertView.findViewById(R.id.content_rl);
            avaterIv = (ImageView) convertView.findViewById(R.id.avater_iv);
        }

    }

    /**
     * Stores the position on both click areas and attaches the two shared listeners, which hold no
     * row state and depend entirely on these tags.
     */
    private void handleItemClickEvent(ViewHolder holder, final int position) {
        holder.articleRl.setTag(position);
        holder.authorRl.setTag(position);

        holder.articleRl.setOnClickListener(mItemClickEventListener);
        holder.authorRl.setOnClickListener(mAritcleTitlebarClickListener);

    }

    private View.OnClickListener mItemClickEventListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The selected state gives visual feedback; the posted message undoes it after 500 ms.
            v.setSelected(true);
            sendCancelViewSelectedStateMsg(v);
            int position = (Integer) v.getTag();
            if (mOnSubscribedArticleListener != null)
                mOnSubscribedArticleListener.onClickArticle(position);
        }
    };

    private View.OnClickListener mAritcleTitlebarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (mOnSubscribedArticleListener != null)
                mOnSubscribedArticleListener.onClickTitlebar(position);
        }
    };

    /**
     * Created with the current thread's Looper, normally the main thread, so the delayed reset
     * runs where view changes are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CANCEL_VIEW_SELECTED_STATE:
                    handleCancelViewSelectedState((View) msg.obj);
                    break;
            }
        }
    };

    private void sendCancelViewSelectedStateMsg(View v) {
        Message msg = mHandler.obtainMessage(MSG_CANCEL_VIEW_SELECTED_STATE, v);
        // A view clicked at time t is deselected at about t + 500 ms.
        mHandler.sendMessageDelayed(msg, 500);
    }

    private void handleCancelViewSelectedState(View v) {
        if (v != null)
            v.setSelected(false);
    }

    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Picks the GIF or the static thumbnail builder by the .gif suffix; a null url is returned
     * unchanged.
     */
    private String getTargetUrl(String url, int targetWidth, int targetHeight) {

        String fullUrl = url;
        if (url != null) {
            if (url.endsWith(".gif")) {
                fullUrl = WezeitAPI.getThumnailGif(url, targetWidth, targetHeight);
            } else {
                fullUrl = WezeitAPI.getThumnail(url, targetWidth, targetHeight);
            }
        }
        return fullUrl;
    }

    private void loadImageByDefaultSize(ImageView imageView, int position) {
        loadSpecificSizeImage(imageView, position, WIDTH_DEFALUT, HEIGHT_DEFALUT);
    }

    private void loadSpecificSizeImage(ImageView imageView, int position, int width, int height) {

        if (imageView != null) {
            String url = mDataList.get(position).getThumbnail();
            // Empty URLs and any containing the text null are treated as missing, so a thumbnail
            // field holding the literal string null shows the placeholder color.
            if (!TextUtils.isEmpty(url) && !url.contains("null")) {
                String fullUrl = getTargetUrl(url, width, height);
                loadImage(imageView, fullUrl, position);

            } else {
                // Any pending load and any bitmap left on a recycled view are cleared before the
                // background is set.
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.color.firstpager_no_image);
            }
        }
    }

    private void loadImage(ImageView imageView, String fullUrl, int position) {

        Glide.with(mContext).load(fullUrl).centerCrop().placeholder(R.color.firstpager_no_image).crossFade().into(imageView);

    }

    /**
     * A URL passing isImageFormatValid loads with user_default as its error image; otherwise
     * user_default is loaded directly. Both paths apply GlideTransform.
     */
    private void loadAvater(ImageView imageView, String fullUrl, int position) {

        if (AppUtils.isImageFormatValid(fullUrl)) {
            Glide.with(mContext).load(fullUrl).error(R.drawable.user_default).centerCrop()
                    .transform(new GlideTransform(mContext)).crossFade().into(imageView);
        } else {
            Glide.with(mContext).load(R.drawable.user_default)
                    .transform(new GlideTransform(mContext)).crossFade().into(imageView);
        }

    }

    public void setOnSubscribedArticleListener(OnSubscribedArticleListener listener){
        mOnSubscribedArticleListener = listener;
    }

    /**
     * Both callbacks receive the adapter position: onClickArticle from the content area,
     * onClickTitlebar from the author bar.
     */
    public interface OnSubscribedArticleListener{
        public void onClickArticle(int position);
        public void onClickTitlebar(int position);
    }

}
