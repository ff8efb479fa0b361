/*
 * Binds favourited Pager articles to list rows, showing a 240 by 160 Glide thumbnail, the title, a
 * "热度" view count, the author and a badge chosen by article type. getView reuses rows through a
 * ViewHolder in the view tag and writes the current position into each row's click area. A row
 * click marks the view selected, queues a Handler message that clears it after 500 ms, and passes
 * the position to the OnAdapterItemClickListener set through setOnHomeItemClickListener. The
 * IFavoriteItemClick callback given to the constructor is called by two other click listeners with
 * the position they read from a view tag.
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
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.Arrays;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 收藏
 */
public class MyFavoriteAdapter extends BaseAdapter {

    /**
     * Kept as an Activity so it can serve both the inflater and Glide's lifecycle-bound load.
     */
    private Activity mContext;
    private List<Pager> mDataList;
    private LayoutInflater mInflater;

    // 代替 onItemClick 的listener
    private OnAdapterItemClickListener mHomeItemClickListener;

    private Handler mHandler;

    /**
     * Given in the constructor and may be null; mClickFavoriteItemListener and
     * mClickDeleteListener check for null before calling it.
     */
    private  IFavoriteItemClick mFavoriteListener;

    /**
     * A view over Constants.articleTypes. The index found here is also used in
     * Constants.articleTypeRes, so the two arrays must line up entry for entry.
     */
    private List<String> articleTypeArray;

    public interface IFavoriteItemClick{
        public void onItemClick(int position);
        public void onClickDelete(int position);
    }


    private final int WIDTH_DEFALUT = 240;
    private final int HEIGHT_DEFALUT = 160;
    /**
     * Field initializers run before this body, so mScrollListener is already set when it is
     * registered on the list view.
     */
    public MyFavoriteAdapter(Activity context, List<Pager> items, IFavoriteItemClick listener, PullToRefreshListView listview) {
        mContext = context;
        mDataList = items;
        mInflater = LayoutInflater.from(mContext);
        mFavoriteListener = listener;
        articleTypeArray= Arrays.asList(Constants.articleTypes);
        listview.setOnScrollListener(mScrollListener);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_myfavorite, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is refreshed on every bind because a recycled row may now show a different
        // position, and the click listener reads only this tag.
        handleItemClickEvent(holder.contentRl, position);
        loadImageByDefaultSize(holder.indexIv, position);
        setTitleAndAuthor(holder.titleTv, holder.readCountTv, holder.authorTv, position);
        setHaImageView(holder.tagImageView,position);


        return convertView;
    }

    private void setTitleAndAuthor(TextView titleTv, TextView countTv, TextView authorTv, int position) {
        String title = mDataList.get(position).getTitle();
        titleTv.setText(title);
        setAuthorData(countTv, authorTv, position);
    }

    private void setAuthorData(TextView countTv,
                               TextView authorTv, int position) {
        Pager pager = mDataList.get(position);
        // For a view value of 120 this gives "热度   120", with three spaces between label and
        // number.
        String readCount = "热度" + "   " + mDataList.get(position).getView();
        countTv.setText(readCount);
        authorTv.setText(mDataList.get(position).getAuthor());
    }

    /**
     * The badge comes from the article's face value. An unknown value, with indexOf giving -1,
     * falls back to the first badge. Any exception, such as an index beyond articleTypeRes, is
     * printed, and the recycled row keeps its old badge.
     */
    private void setHaImageView(ImageView tagImageView,int position) {
        Pager item = getItem(position);
        String articleType = item.getFace();
        try{
            int index = articleTypeArray.indexOf(articleType);
            if (index==-1){
                index=0;
            }
            tagImageView.setImageResource(Constants.articleTypeRes[index]);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A null thumbnail is returned unchanged. A URL ending in ".gif" goes to the GIF thumbnail
     * builder and any other goes to the plain one, each with the requested size.
     */
    private String getTargetUrl(String thumbnail, int width, int height) {
        if (thumbnail != null) {
            // 防止大图的加载
            if (thumbnail.endsWith(".gif")) {
                thumbnail = WezeitAPI.getThumnailGif(thumbnail, width, height);
            } else {
                thumbnail = WezeitAPI.getThumnail(thumbnail, width, height);
            }
        }
        return thumbnail;
    }

    private void loadImageByDefaultSize(ImageView indexIv, int position) {
        loadSpecificSizeImage(indexIv, position, WIDTH_DEFALUT, HEIGHT_DEFALUT);
    }


    private void loadSpecificSizeImage(ImageView indexIv, int position,
                                       int width, int height) {
        if (indexIv != null) {
            String thumbnail = mDataList.get(position).getThumbnail();
            // An empty value, or one containing the text "null", counts as missing. Glide is
            // cleared so that an earlier load for this recycled view cannot overwrite the grey
            // background.
            if (!TextUtils.isEmpty(thumbnail)&& !thumbnail.contains("null")) {
                thumbnail = getTargetUrl(thumbnail, width, height);
                loadImage(indexIv, thumbnail, position);
            } else {
                Glide.clear(indexIv);
                indexIv.setImageDrawable(null);
                indexIv.setBackgroundResource(R.color.firstpager_no_image);
            }
        }
    }

    private void loadImage(ImageView imageView, String thumbnail, int position) {
        // The Activity-bound load follows the screen's lifecycle; the placeholder colour shows
        // until the centre-cropped image fades in.
        Glide.with(mContext).load(thumbnail)
                .centerCrop()
                .placeholder(R.color.firstpager_no_image)
                .crossFade()
                .into(imageView);
    }

    /**
     *
     * @param view 整行
     * @param position 在ListView中对应的position
     */
    private void handleItemClickEvent(View view, int position) {
        // The whole row is tagged with its position and gets the shared click listener; a null
        // view is skipped.
        if (view != null) {
            view.setTag(position);
            view.setOnClickListener(mItemClickEventListener);
        }
    }

    /**
     * All callbacks are empty, so registering this only replaces any scroll listener the list view
     * had.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    public void setOnHomeItemClickListener(OnAdapterItemClickListener listener) {
        mHomeItemClickListener = listener;
    }

    private View.OnClickListener mItemClickEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 新增Selected效果展示
            v.setSelected(true);
            // 发送一个Handler消息，在某一些特定的情景下，取消Selected效果展示
            sendCancelViewSelectedStateMsg(v);
            // The tag must be the Integer written by handleItemClickEvent during the last bind.
            int position = (Integer) v.getTag();
            if (mHomeItemClickListener != null) {
                mHomeItemClickListener.onItemClick(position);
            }
        }
    };

    /**
     * 给目标View发送一个Handler消息
     * @param v
     */
    private void sendCancelViewSelectedStateMsg(View v) {
        // what=502 carries the clicked view as obj; 500 ms later the Handler below clears its
        // selected state.
        Message msg = mHandler.obtainMessage(502, v);
        mHandler.sendMessageDelayed(msg, 500L);
    }

    /**
     *
     * @param v
     */
    private void handleCancelViewSelectedState(View v) {
        if (v != null) {
            v.setSelected(false);
        }
    }

    private View.OnClickListener mClickFavoriteItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugUtils.d("wezeit2 swipe item v null: " + (v == null));
            // The tag must be an Integer position; it is logged and then passed to onItemClick if
            // a callback was given.
            int index = (Integer) v.getTag();
            DebugUtils.d("wezeit2 swipe item index: " + index);
            if (mFavoriteListener != null) {
                mFavoriteListener.onItemClick(index);
            }
        }
    };

    private View.OnClickListener mClickDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the Integer tag as the position and passes it to onClickDelete if a callback
            // was given.
            int index = (Integer) v.getTag();
            DebugUtils.d("wezeit2 swipe delete index: " + index);
            if (mFavoriteListener != null) {
                mFavoriteListener.onClickDelete(index);
            }
        }
    };

    {
        // The no-argument Handler binds to the Looper of the thread that constructs the adapter,
        // so construction must happen on a Looper thread, normally the main one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 502:
                        View v = (View) msg.obj;
                        handleCancelViewSelectedState(v);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Caches the row's view lookups once per inflated row so that rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        ImageView indexIv;
        TextView titleTv;
        TextView authorTv;
        TextView readCountTv;
        ImageView tagImageView;
        RelativeLayout contentRl;

        public ViewHolder(View convertView) {
            indexIv = (ImageView) convertView.findViewById(R.id.article_item_img_iv);
            titleTv = (TextView) convertView.findViewById(R.id.article_item_title_tv);
            authorTv = (TextView) convertView.findViewById(R.id.article_item_author_tv);
            readCountTv = (TextView) convertView.findViewById(R.id.read_count_tv);
            tagImageView = (ImageView) convertView.findViewById(R.id.article_item_ha_iv);
            contentRl = (RelativeLayout) convertView.findViewById(R.id.content_rl);
        }
    }
}
