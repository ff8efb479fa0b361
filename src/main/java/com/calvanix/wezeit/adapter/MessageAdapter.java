/*
 * Binds a list of Message entries to swipeable ListView rows and turns each entry into either a
 * system-notice row or a normal interaction row. getView reuses rows through a ViewHolder kept in
 * the view tag. Entries of type "7" get a freshly inflated system layout inside the multi
 * container, and all others fill the normal layout with a coloured sender name, an unread dot, a
 * Glide thumbnail, a Volley-loaded avatar and a type icon. Each row's delete button carries its
 * current position in its tag and forwards clicks to the registered OnAdapterClickDeleteListener.
 * Click handlers share one Handler that clears a view's selected state 500 ms after a click.
 */
package com.calvanix.wezeit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Message;
import com.calvanix.wezeit.interfac.OnAdapterClickDeleteListener;
import com.calvanix.wezeit.interfac.OnScrollDirectionListener;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.CircleImageView;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MessageAdapter extends BaseAdapter {

    /**
     * First visible index last passed to hanleSlideDirection; it starts at 0 and is compared with
     * the next index to tell the scroll direction.
     */
    private int mLastFirstIndex;

    private OnScrollDirectionListener mScrollDirectionListener;

    private Context mContext;
    /**
     * The caller's list, held by reference rather than copied, so the caller's changes show here
     * once the adapter is refreshed; every position passed to this adapter indexes into it.
     */
    private ArrayList<Message> mDataList;
    private LayoutInflater mInflater;

    private RequestQueue mRequestQueue;
    /**
     * Volley image loader over the shared request queue with a BitmapLruCache; it is used only for
     * avatars through CircleImageView.setImageUrl, while thumbnails go through Glide.
     */
    private ImageLoader mImageLoader;

    // 用户头像的默认数组
    private int[] USER_HEADER = {R.drawable.user_header_1, R.drawable.user_header_2,
            R.drawable.user_header_3, R.drawable.user_header_4};

    /**
     * Thumbnail size in pixels requested from the WezeitAPI thumbnail URL builders for every
     * normal row: 240 wide by 160 high.
     */
    private final int WIDTH_DEFALUT = 240;
    private final int HEIGHT_DEFALUT = 160;

    // 代替 onItemClick 的listener
    private OnAdapterClickDeleteListener mHomeItemClickListener;

    /**
     * Assigned in the instance initializer near the end of the class; it receives what=502
     * messages whose obj is the view to unselect.
     */
    private Handler mHandler;

    /**
     * Field initializers and the instance initializer run before this body, so mScrollListener and
     * mHandler already exist when the scroll listener is registered here. The parameter is typed
     * Activity because loadImage casts mContext back to Activity for Glide.
     */
    public MessageAdapter(Activity context, ArrayList<Message> dataList, PullToRefreshListView listview) {
        mContext = context;
        mDataList = dataList;
        mRequestQueue = BaseDataRequest.getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
        mInflater = LayoutInflater.from(mContext);
        listview.setOnScrollListener(mScrollListener);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Message getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the root's layout_ attributes from the XML are not turned into
            // LayoutParams.
            convertView = mInflater.inflate(R.layout.item_message_swipe, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position tag is rewritten on every bind because a recycled row may now show a
        // different position, and the delete listener reads only this tag.
        handleDeleteClickEvent(holder.deleteLl, position);

        // The string constant is the receiver of equals, so a null type safely falls to the normal
        // branch like any value other than "7".
        if ("7".equals(mDataList.get(position).getType())) {
            // 系统特殊消息
            handleSystemMsgType(holder, position);
        } else {
            handleNormalType(holder, position);
        }
        return convertView;
    }

    /**
     * 处理系统特殊消息类型
     * @param holder
     * @param position
     */
    private void handleSystemMsgType(ViewHolder holder, int position) {
        // A recycled row may come from either branch, so the normal layout is hidden and the
        // container is emptied before one new system view is inflated into it. Without
        // removeAllViews, each rebind would stack another copy.
        holder.normalLayoutRl.setVisibility(View.GONE);
        holder.multiLayoutLl.removeAllViews();
        holder.multiLayoutLl.setVisibility(View.VISIBLE);
        View view = mInflater.inflate(R.layout.layout_system_msg, null);
        holder.multiLayoutLl.addView(view);
        TextView contentTv = (TextView) WmmUiUtil.findViewById(view, R.id.comment_item_content_tv);
        TextView timeTv = (TextView) WmmUiUtil.findViewById(view, R.id.comment_item_time_tv);
        ImageView redCircleIv = (ImageView) WmmUiUtil.findViewById(view, R.id.red_circle_iv);
        Message data = mDataList.get(position);
        DebugUtils.d("msg2 ada content: " + data.getContent() + " position: " + position + " time: " + data.getCreate_time());
        // Only the exact string "0" means unread; any other value, including null, hides the dot
        // with INVISIBLE so the layout keeps its space.
        if ("0".equals(data.getIs_read())) {
            redCircleIv.setVisibility(View.VISIBLE);
        } else {
            redCircleIv.setVisibility(View.INVISIBLE);
        }
        contentTv.setText(data.getContent());
        timeTv.setText(data.getCreate_time());
    }

    private void handleNormalType(ViewHolder holder, int position) {
        // This undoes what handleSystemMsgType may have left on a recycled row: it empties and
        // hides the multi container and shows the normal layout again.
        holder.multiLayoutLl.removeAllViews();
        holder.multiLayoutLl.setVisibility(View.GONE);
        holder.normalLayoutRl.setVisibility(View.VISIBLE);
        Message data = mDataList.get(position);
        String content = data.getContent();
        if (AppUtils.isLikeMsg(data.getType())) {
            holder.contentTv.setVisibility(View.GONE);
        } else {
            holder.contentTv.setText(content);
            holder.contentTv.setVisibility(View.VISIBLE);
        }

        // The span covers only the sender name. For example, name "Ann" and title "liked" give
        // "Ann liked", and characters 0 to 3 are coloured black.
        String eventStr = data.getFrom_username() + " " + data.getTitle();
        int strColor = Color.BLACK;
        int nameLength = data.getFrom_username().length();
        SpannableStringBuilder style = new SpannableStringBuilder(eventStr);
        style.setSpan(new ForegroundColorSpan(strColor), 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.actionContentTv.setText(style);
        holder.timeTv.setText(data.getCreate_time());
        if ("0".equals(data.getIs_read())) {
            holder.redCircleIv.setVisibility(View.VISIBLE);
        } else {
            holder.redCircleIv.setVisibility(View.INVISIBLE);
        }

        // The read flag changes only on this in-memory entity and only after the dot was chosen
        // above, so a like message shows its dot on this bind and hides it when the row is bound
        // again.
        if (AppUtils.isLikeMsg(data.getType())) {
            data.setIs_read("1");
        }
        loadImageByDefaultSize(holder.indexIv, position);
        setHeaderImage(holder.iconIv, position);
        setActionImageType(holder.timeTv, data.getType());
    }

    /**
     * msg_grey is the default: types "2", "4" and "5" switch to heart_grey, while "1", "3", "6"
     * and any other type keep msg_grey.
     */
    private void setActionImageType(TextView tv, String type) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.msg_grey);
        if ("4".equals(type) || "5".equals(type) || "2".equals(type)) {
            drawable = mContext.getResources().getDrawable(R.drawable.heart_grey);
        } else if ("3".equals(type) || "1".equals(type) || "6".equals(type)) {
            drawable = mContext.getResources().getDrawable(R.drawable.msg_grey);
        }
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size before it is attached.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
        tv.setCompoundDrawables(drawable, null, null, null);//画在左边
    }

    private void setHeaderImage(CircleImageView iv, int position) {
        String headerUrl = getItem(position).getAvatar();
        if (headerUrl != null && !TextUtils.isEmpty(headerUrl) && headerUrl.contains("http://")) {
            iv.setImageUrl(headerUrl, mImageLoader);
        } else {
            int size = USER_HEADER.length;
            // The default is chosen by position modulo 4, so position 6 gives index 2,
            // user_header_3, and the same row keeps the same picture.
            iv.setImageResource(USER_HEADER[position % size]);
        }
    }

    /**
     * A null thumbnail is returned unchanged. A URL ending in ".gif" goes to the GIF thumbnail
     * builder and any other goes to the plain one, each with the requested width and height.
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

    private void loadImageByDefaultSize(ImageView imageView, int position) {
        loadSpecificSizeImage(imageView, position, WIDTH_DEFALUT, HEIGHT_DEFALUT);
    }


    private void loadSpecificSizeImage(ImageView imageView, int position,
                                       int width, int height) {
        if (imageView != null) {
            String thumbnail = mDataList.get(position).getThumbnail();
            // An empty value, or one that contains the text "null" anywhere, counts as no image.
            if (!TextUtils.isEmpty(thumbnail) && !thumbnail.contains("null")) {
                thumbnail = getTargetUrl(thumbnail, width, height);
                loadImage(imageView, thumbnail, position);
            } else {
                // Clearing Glide's request for this view stops a pending load for the recycled
                // row's previous entry from landing here after the grey background is set.
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.color.firstpager_no_image);
            }
        }
    }

    private void loadImage(ImageView imageView, String thumbnail, int position) {
        // Loading through the Activity ties the request to its lifecycle; the placeholder colour
        // shows until the centre-cropped image fades in.
        Glide.with((Activity) mContext).load(thumbnail)
                .centerCrop()
                .placeholder(R.color.firstpager_no_image)
                .crossFade()
                .into(imageView);
    }

    /**
     * If the new index is larger, listeners get PULL_UP; if smaller, PULL_DOWN; if equal, nothing.
     * For example, a last index of 3 and a new one of 5 sends PULL_UP. The index is stored in
     * every case.
     */
    private void hanleSlideDirection(int firstIndex) {
        if (mLastFirstIndex != firstIndex) {
            if (firstIndex > mLastFirstIndex) {
                DebugUtils.d("ada2 result down");
                if (mScrollDirectionListener != null) {
                    mScrollDirectionListener.onScrollDirection(OnScrollDirectionListener.Direction.PULL_UP);
                }
            } else if (firstIndex < mLastFirstIndex) {
                DebugUtils.d("ada2 result up");
                if (mScrollDirectionListener != null) {
                    mScrollDirectionListener.onScrollDirection(OnScrollDirectionListener.Direction.PULL_DOWN);
                }
            }
        }
        mLastFirstIndex = firstIndex;
    }

    public void setOnScrollDirectionListener (OnScrollDirectionListener listener) {
        mScrollDirectionListener = listener;
    }

    /**
     *
     * @param view 整行
     * @param position 在ListView中对应的position
     */
    private void handleItemClickEvent(View view, int position) {
        // This only tags the view with its position; no click listener is attached here.
        if (view != null) {
            view.setTag(position);
        }
    }

    /**
     *
     * @param view 删除按钮
     * @param position 在ListView中对应的position
     */
    private void handleDeleteClickEvent(View view, int position) {
        if (view != null) {
            view.setTag(position);
            view.setOnClickListener(mDeleteClickEventListener);
        }
    }

    /**
     * Every branch of both callbacks is empty, so registering it in the constructor only replaces
     * the list view's own scroll listener.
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

    /**
     * The listener gets onDeleteClick from delete buttons and onItemClick from
     * mItemClickEventListener; each call checks it for null first.
     */
    public void setOnHomeItemClickListener(OnAdapterClickDeleteListener listener) {
        mHomeItemClickListener = listener;
    }

    private View.OnClickListener mItemClickEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 新增Selected效果展示
            v.setSelected(true);
            // 发送一个Handler消息，在某一些特定的情景下，取消Selected效果展示
            sendCancelViewSelectedStateMsg(v);

            // The tag must be the Integer set by handleItemClickEvent or handleDeleteClickEvent at
            // bind time.
            int position = (Integer) v.getTag();
            if (mHomeItemClickListener != null) {
                mHomeItemClickListener.onItemClick(position);
            }
        }
    };

    private View.OnClickListener mDeleteClickEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag written in handleDeleteClickEvent during the last
            // bind of this row.
            int position = (Integer) v.getTag();
            if (mHomeItemClickListener != null) {
                mHomeItemClickListener.onDeleteClick(position);
            }
        }
    };

    /**
     * 给目标View发送一个Handler消息
     * @param v
     */
    private void sendCancelViewSelectedStateMsg(View v) {
        // The message carries the view as obj; after 500 ms the Handler below passes it to
        // handleCancelViewSelectedState.
        android.os.Message msg = mHandler.obtainMessage(502, v);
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

    {
        // The no-argument Handler binds to the Looper of the thread that constructs the adapter,
        // so the adapter must be built on a thread with a Looper, normally the main thread, where
        // the delayed unselect then runs.
        mHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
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
    };

    /**
     * Holds lookups for the normal layout and the delete button. The system layout's views are
     * found anew on each bind because they are inflated fresh every time.
     */
    private class ViewHolder {
        ImageView indexIv;
        RelativeLayout contentRl;
        TextView actionContentTv;

        CircleImageView iconIv;
        TextView timeTv;
        TextView contentTv;
        ImageView redCircleIv;

        RelativeLayout normalLayoutRl;
        LinearLayout multiLayoutLl;

        LinearLayout deleteLl;

        public ViewHolder(View convertView) {
            indexIv = (ImageView) convertView.findViewById(R.id.comment_item_img_iv);
            iconIv = (CircleImageView) convertView.findViewById(R.id.main_character_icon_iv);
            actionContentTv = (TextView) convertView.findViewById(R.id.action_content_tv);
            multiLayoutLl = (LinearLayout) convertView.findViewById(R.id.multi_layout_ll);
            normalLayoutRl = (RelativeLayout) convertView.findViewById(R.id.normal_msg_rl);
            contentTv = (TextView) convertView.findViewById(R.id.comment_item_content_tv);
            timeTv = (TextView) convertView.findViewById(R.id.comment_item_time_tv);
            redCircleIv = (ImageView) convertView.findViewById(R.id.red_circle_iv);
            contentRl = (RelativeLayout) convertView.findViewById(R.id.content_rl);
            deleteLl = (LinearLayout) convertView.findViewById(R.id.delete_ll);
        }
    }
}
