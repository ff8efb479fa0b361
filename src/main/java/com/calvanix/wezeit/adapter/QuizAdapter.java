/*
 * Binds a list of Pager items to rows inflated from li_item_home_quiz, showing each item's title,
 * column text, view count and a thumbnail that Glide loads at a fixed 1080x1899 request size.
 * getView reuses rows through a ViewHolder stored in the row tag. Each bind writes the row's
 * position into the container's tag and attaches one click listener that every row shares. On
 * click, the container is marked selected and the position is passed to the listener set with
 * setOnHomeItemClickListener. A Handler message then clears the selection 500 ms later.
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
import android.widget.LinearLayout;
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

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class QuizAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * The caller's list is stored by reference, not copied, so getCount and getView read whatever
	 * it holds when they are called.
	 */
	private ArrayList<Pager> mDataList;
	private LayoutInflater mInflater;
	/**
	 * Every row asks the thumbnail URL builder for this width and the height below.
	 */
	private final int WIDTH_DEFALUT = 1080;
	private final int HEIGHT_DEFALUT = 1899;
	private List<String> articleTypeArray;
	private OnAdapterItemClickListener mHomeItemClickListener;

	public QuizAdapter(Activity context, ArrayList<Pager> items,
			PullToRefreshListView listview) {
		mContext = context;
		mDataList = items;
		mInflater = LayoutInflater.from(mContext);
		articleTypeArray = Arrays.asList(Constants.articleTypes);
		// The list view must be non-null, because the adapter registers its scroll listener on it
		// here.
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
		// The id is simply the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.li_item_home_quiz, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag and listener are set on every bind, not only on inflation, because a recycled
		// row may last have shown a different position.
		handleItemClickEvent(holder.contentRl, position);
		loadImageByDefaultSize(holder.indexIv, position);
		setTitleAndAuthor(position, holder);
		return convertView;
	}

	// 加载文章标题和作者
	private void setTitleAndAuthor(int position, ViewHolder holder) {
		// The position must lie within mDataList, or get throws IndexOutOfBoundsException.
		Pager data = mDataList.get(position);
		holder.textView_title.setText(data.getTitle());
		holder.authorTv.setText(data.getColumns());
		holder.tv_numofsupport.setText(data.getView());

	}

	// 获取目标尺寸URL
	private String getTargetUrl(String thumbnail, int width, int height) {
		// A null thumbnail is returned unchanged. A ".gif" suffix selects the GIF URL builder, so
		// "a.gif" goes to getThumnailGif("a.gif", 1080, 1899), and any other URL goes to
		// getThumnail.
		if (thumbnail != null) {
			if (thumbnail.endsWith(".gif")) {
				thumbnail = WezeitAPI.getThumnailGif(thumbnail,
						width, height);
			} else {
				thumbnail = WezeitAPI.getThumnail(thumbnail, width,
						height);
			}
		}
		return thumbnail;
	}

	private void loadImageByDefaultSize(ImageView imageView, int position) {
		loadSpecificSizeImage(imageView, position, WIDTH_DEFALUT,
				HEIGHT_DEFALUT);
	}

	// 加载指定尺寸图片
	private void loadSpecificSizeImage(ImageView imageView, int position,
			int width, int height) {
		if (imageView != null) {
			String thumbnail = mDataList.get(position).getThumbnail();
			// The check treats an empty URL, and any URL that contains the text "null", as
			// missing.
			if (TextUtils.isEmpty(thumbnail) || thumbnail.contains("null")) {
				// Clearing Glide first cancels any request still pending on a recycled view, so an
				// older image cannot arrive after the no-image background is shown.
				Glide.clear(imageView);
				imageView.setImageDrawable(null);
				imageView.setBackgroundResource(R.color.firstpager_no_image);
			} else {
				thumbnail = getTargetUrl(thumbnail, width, height);
				loadImage(imageView, thumbnail, position);
			}
		}
	}

	private void loadImage(final ImageView imageView, final String thumbnail,
			final int position) {

		// centerCrop fills the view, and the no-image colour shows until the load finishes, after
		// which crossFade blends in the image.
		Glide.with(mContext).load(thumbnail).centerCrop()
				.placeholder(R.color.firstpager_no_image).crossFade()
				.into(imageView);

	}
	
	private void handleItemClickEvent(View view, int position) {
		if (view != null) {
			view.setTag(position);
			view.setOnClickListener(mItemClickEventListener);
		}
	}

	/**
	 * A single instance serves every row. It finds the clicked position by casting the view tag
	 * that handleItemClickEvent stored.
	 */
	private View.OnClickListener mItemClickEventListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The selected state shows at once, and the delayed message sent on the next line
			// clears it.
			v.setSelected(true);
			sendCancelViewSelectedStateMsg(v);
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
	 * Only messages with code 502 are handled, and each one clears the selected state of the view
	 * in msg.obj. Other codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 502:
				handleCancelViewSelectedState((View) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	private void sendCancelViewSelectedStateMsg(View v) {
				// The clicked view travels as msg.obj, so the handler knows which view to
				// unselect.
				Message msg = mHandler.obtainMessage(
						502, v);
				mHandler.sendMessageDelayed(msg, 500);
	}

	private void handleCancelViewSelectedState(View v) {
		// The null check guards the cast of msg.obj in the handler.
		if (null != v) {
			v.setSelected(false);
		}
	}

	/**
	 * Caches the row's child views once at inflation, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView textView_title;
		ImageView indexIv;
		TextView authorTv;
		TextView tv_numofsupport;
		ImageView iv_support;
		LinearLayout contentRl;

		public ViewHolder(View convertView) {
			textView_title = (TextView) convertView
					.findViewById(R.id.image_nomal_title);
			indexIv = (ImageView) convertView
					.findViewById(R.id.li_item_quiz_iv);
			authorTv = (TextView) convertView
					.findViewById(R.id.image_top_column_name);
			contentRl = (LinearLayout) convertView
					.findViewById(R.id.li_quiz_container);
			tv_numofsupport = (TextView) convertView
					.findViewById(R.id.image_numofsupport);
			iv_support = (ImageView) convertView
					.findViewById(R.id.image_support_iv);
		}
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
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
}
