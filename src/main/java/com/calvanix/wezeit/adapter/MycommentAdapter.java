/*
 * Binds the user's own comments to rows showing the comment text, an action line, update time, a
 * target thumbnail and a header icon. getView builds the action line from getActionType and
 * getTargetType and colors the target author's name with a span. The thumbnail loads through
 * Glide, while the header icon uses Volley's ImageLoader backed by a BitmapLruCache. A content
 * click marks the area selected, forwards the tagged position to the OnAdapterItemClickListener,
 * and posts a Handler message that deselects the area 500 ms later. The constructor also installs
 * a scroll listener on the given pull-to-refresh list.
 */
package com.calvanix.wezeit.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.MyComment;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.view.CircleImageView;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 个人历史评论适配器
 */
public class MycommentAdapter extends BaseAdapter {
	// message that clears the pressed (selected) state of a clicked item
	private static final int MSG_CANCEL_VIEW_SELECTED_STATE = 502;

	private Context mContext;
	private ArrayList<MyComment> mDataList;
	private OnAdapterItemClickListener mHomeItemClickListener;
	private String mHeaderUrl;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * Fallback header drawables, picked by position modulo 4 when no usable header URL is set.
	 */
	private int[] USER_HEADER = { R.drawable.user_header_1,
			R.drawable.user_header_2, R.drawable.user_header_3,
			R.drawable.user_header_4 };
	private final int WIDTH_DEFALUT = 240;
	private final int HEIGHT_DEFALUT = 160;

	/**
	 * Every row's header icon reads this value, but rows already on screen only change once they
	 * are bound again.
	 */
	public void setHeaderUrl(String headerUrl) {
		mHeaderUrl = headerUrl;
	}

	public MycommentAdapter(Activity activity, ArrayList<MyComment> dataList,
			PullToRefreshListView listview) {
		mContext = activity;
		mDataList = dataList;
		// Uses the request queue shared through BaseDataRequest, while each adapter builds its own
		// BitmapLruCache.
		mRequestQueue = BaseDataRequest.getRequestQueue();
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

		listview.setOnScrollListener(mScrollListener);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * @Description 根据position获取列表中的一项
	 * @param0 position
	 * @return MyComment
	 */
	@Override
	public MyComment getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_comment, null);

			holder = new ViewHolder(convertView);
			// The holder is stored on the time TextView rather than on the row, so both branches
			// must look it up through comment_item_time_tv.
			view = convertView.findViewById(R.id.comment_item_time_tv);
			view.setTag(holder);

		} else {
			view = convertView.findViewById(R.id.comment_item_time_tv);
			holder = (ViewHolder) view.getTag();
		}

		handleItemClickEvent(holder.contentRl, position);

		MyComment data = mDataList.get(position);

		String content = data.getContent();

		// Null or whitespace-only content hides the text. The else branch sets VISIBLE again
		// because a recycled row may have been hidden earlier.
		if (content == null || content.trim().length() < 1) {
			holder.contentTv.setVisibility(View.GONE);
		} else {
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.contentTv.setText(content);
		}

		String action = getActionType(data);
		// The name must be non-null, because its length is read below to place the color span.
		String userName = data.getTo_author_name();
		String suffix = getTargetType(data);

		String actionContent = action + " " + userName + " " + suffix;
		// Opaque black in ARGB.
		int fontColor = 0xFF000000;

		// The span covers the space after the action plus the name. For a 3-character action and
		// the name abc, start is 3 and end is 3+3+1=7, so the span covers " abc".
		int startPoint = action.length();
		int endPoint = startPoint + userName.length() + 1;
		SpannableStringBuilder span = new SpannableStringBuilder(actionContent);

		span.setSpan(new ForegroundColorSpan(fontColor), startPoint, endPoint,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.actionContentTv.setText(span);
		holder.timeTv.setText(data.getUpdate_time());

		loadImageByDefaultSize(holder.indexIv, position);
		setHeaderImage(holder, position);
		return convertView;
	}

	private String getActionType(MyComment data) {
		// A pid of "0" selects the first wording; any other value, including null, selects the
		// reply wording.
		if ("0".equals(data.getPid())) {
			return "评价了";
		} else {
			return "回复了";
		}
	}

	private String getTargetType(MyComment data) {
		// If pid is not "0", the comment suffix is used for every model. If pid is "0", model "3"
		// gives the photo suffix and any other model gives the article suffix.
		if ("3".equals(data.getModel())) {
			if ("0".equals(data.getPid())) {
				return "的照片";
			} else {
				return "的评论";
			}
		} else {
			if ("0".equals(data.getPid())) {
				return "的文章";
			} else {
				return "的评论";
			}
		}
	}

	private void setHeaderImage(ViewHolder holder, int position) {
		if (TextUtils.isEmpty(mHeaderUrl) || !mHeaderUrl.contains("http://")) {
			int resourceCount = USER_HEADER.length;
			holder.iconIv.setImageResource(USER_HEADER[position % resourceCount]);
		} else {
			holder.iconIv.setImageUrl(mHeaderUrl, mImageLoader);
		}
	}

	private String getTargetUrl(String url, int targetWidth, int targetHeight) {

		String fullUrl = url;
		if (url != null) {
			if (url.endsWith(".gif")) {
				fullUrl = WezeitAPI.getThumnailGif(url, targetWidth,
						targetHeight);
			} else {
				fullUrl = WezeitAPI
						.getThumnail(url, targetWidth, targetHeight);
			}
		}
		return fullUrl;
	}

	private void loadImageByDefaultSize(ImageView imageView, int position) {
		loadSpecificSizeImage(imageView, position, WIDTH_DEFALUT,
				HEIGHT_DEFALUT);
	}

	private void loadSpecificSizeImage(ImageView imageView, int position,
			int width, int height) {

		if (imageView != null) {

			String url = mDataList.get(position).getThumbnail();

			// Same rule as the other list adapters: empty URLs or URLs containing null fall back
			// to the no-image background after clearing Glide.
			if (!TextUtils.isEmpty(url) && !url.contains("null")) {
				String fullUrl = getTargetUrl(url, width, height);
				loadImage(imageView, fullUrl, position);

			} else {
				Glide.clear(imageView);
				imageView.setImageDrawable(null);
				imageView.setBackgroundResource(R.color.firstpager_no_image);
			}
		}
	}

	private void loadImage(ImageView imageView, String fullUrl, int position) {
		// The cast holds because the constructor only accepts an Activity.
		Glide.with((Activity) mContext).load(fullUrl).centerCrop()
				.placeholder(R.color.firstpager_no_image).crossFade()
				.into(imageView);

	}

	private class ViewHolder {

		private ImageView indexIv;
		private TextView timeTv;
		private TextView actionContentTv;
		private TextView contentTv;
		private RelativeLayout contentRl;
		private CircleImageView iconIv;

		public ViewHolder(View convertView) {
			indexIv = (ImageView) convertView
					.findViewById(R.id.comment_item_img_iv);
			iconIv = (CircleImageView) convertView
					.findViewById(R.id.main_character_icon_iv);
			actionContentTv = (TextView) convertView
					.findViewById(R.id.action_content_tv);
			contentTv = (TextView) convertView
					.findViewById(R.id.comment_item_content_tv);
			timeTv = (TextView) convertView
					.findViewById(R.id.comment_item_time_tv);
			contentRl = (RelativeLayout) convertView
					.findViewById(R.id.content_rl);

		}
	}

	private void handleItemClickEvent(View contentRl, int position) {

		// When the content area is absent nothing is bound; otherwise the position tag is
		// rewritten on each bind because rows are recycled.
		if (contentRl != null) {
			contentRl.setTag(position);
			contentRl.setOnClickListener(mItemClickEventListener);

		}
	}

	private View.OnClickListener mItemClickEventListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setSelected(true);
			sendCancelViewSelectedStateMsg(v);
			int position = (Integer) v.getTag();
			if (mHomeItemClickListener != null)
				mHomeItemClickListener.onItemClick(position);
		}
	};

	public void setOnHomeItemClickListener(
			OnAdapterItemClickListener homeItemClickListener) {
		mHomeItemClickListener = homeItemClickListener;
	}

	/**
	 * Handler bound to the constructing thread's Looper; it resets the selected state posted by
	 * sendCancelViewSelectedStateMsg.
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
		Message msg = mHandler.obtainMessage(
				MSG_CANCEL_VIEW_SELECTED_STATE, v);
		// The selected state lasts about 500 ms after the click.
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
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
}
