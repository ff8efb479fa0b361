/*
 * Binds search results, as Pager items, to item_search rows. Each row shows a title with the
 * keyword highlighted, the author, a view count after the "热度" label, a thumbnail requested at
 * 240x160 and a type icon chosen from the item's face value. The keyword comes from the
 * constructor and can be replaced with setKeyWord. Clicking a row container marks it selected and
 * passes its tagged position to the listener from setOnHomeItemClickListener. A Handler message
 * sent 500 ms later clears the selection.
 */
package com.calvanix.wezeit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SearAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * The caller's list is kept by reference, so its current contents drive getCount and getView.
	 */
	private List<Pager> mDataList;
	private LayoutInflater mInflater;
	private final int WIDTH_DEFALUT = 240;
	private final int HEIGHT_DEFALUT = 160;
	private List<String> articleTypeArray;
	/**
	 * Used each time a title is bound. After setKeyWord, rows already on screen keep the old
	 * highlight until they are bound again.
	 */
	private String mKeyWords;
	private OnAdapterItemClickListener mHomeItemClickListener;

	public SearAdapter(Activity context, List<Pager> items,
			String keywords) {
		mContext = context;
		mDataList = items;
		mInflater = LayoutInflater.from(mContext);
		articleTypeArray = Arrays.asList(Constants.articleTypes);
		mKeyWords = keywords;
	}

	public void setKeyWord(String keyword) {
		mKeyWords = keyword;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position tag and click listener are reset on every bind, because a recycled row may
		// have held another position.
		handleItemClickEvent(holder.contentRl,position);
		setTitleAndAuthor(position, holder);
		loadImageByDefaultSize(holder.imageView, position);
		setHaImageView(position, holder);	
		return convertView;
	}

	// 加载文章标题和作者
	private void setTitleAndAuthor(int position, ViewHolder holder) {
		Pager data = mDataList.get(position);
		String title = data.getTitle();
		// The returned string is parsed by Html.fromHtml, so any markup it contains, including
		// markup already in the title, takes effect in the text view.
		String res = AppUtils.getWordsByKey(title, mKeyWords);
		holder.authorTv.setText(data.getAuthor());
		holder.titleTv.setText(Html.fromHtml(res));
		// The label and the view count are joined by two spaces.
		holder.readCountTv.setText("热度" + "  " + data.getView());
	}

	// 加载文章类型图标
	private void setHaImageView(int position, ViewHolder holder) {
		// The face value is used as the key for the type icon.
		String articleType = getItem(position).getFace();

		try {
			// A face value not found in Constants.articleTypes gives -1, which maps to 0, so an
			// unknown type such as "x" shows articleTypeRes[0].
			int index = articleTypeArray.indexOf(articleType);
			index = index != -1 ? index : 0;
			holder.tagImageView
					.setImageResource(Constants.articleTypeRes[index]);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
			// Both an empty URL and any URL containing the text "null" count as missing and get
			// the plain no-image background.
			if (TextUtils.isEmpty(thumbnail) || thumbnail.contains("null")) {
				// Cancelling the pending Glide request on a reused view stops an earlier row's
				// image from landing after the background is set.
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
		
		// Logs every load with its position and final URL.
		DebugUtils.d("img2 position: " + position + " thumbnail: " + thumbnail);
		// The image is centre-cropped to fill the view, with the no-image colour as the
		// placeholder and a cross-fade once it loads.
		Glide.with(mContext).load(thumbnail).centerCrop()
				.placeholder(R.color.firstpager_no_image).crossFade()
				.into(imageView);

	}
	// 获取目标尺寸URL
		private String getTargetUrl(String thumbnail, int width, int height) {
			// null passes through. A URL ending in ".gif" goes to getThumnailGif and any other to
			// getThumnail, both at 240x160 when reached from loadImageByDefaultSize.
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
	private void handleItemClickEvent(View view, int position) {
		if (view != null) {
			view.setTag(position);
			view.setOnClickListener(mItemClickEventListener);
		}
	}

	/**
	 * One listener is shared by all rows. It reads the position from the Integer tag written in
	 * handleItemClickEvent.
	 */
	private View.OnClickListener mItemClickEventListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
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
	 * Reacts only to code 502, unselecting the view carried in msg.obj. Other codes are ignored.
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
				// The view rides in msg.obj so the delayed handler can unselect that same view
				// after 500 ms.
				Message msg = mHandler.obtainMessage(
						502, v);
				mHandler.sendMessageDelayed(msg, 500);
	}

	private void handleCancelViewSelectedState(View v) {
		if (null != v) {
			v.setSelected(false);
		}
	}

	/**
	 * Holds the row's child views, looked up once at inflation and reused whenever the row is
	 * recycled.
	 */
	private class ViewHolder {
		RelativeLayout contentRl;
		TextView titleTv;
		TextView authorTv;
		TextView readCountTv;
		ImageView imageView;
		ImageView tagImageView;
		public ViewHolder(View convertView) {
			titleTv = (TextView) convertView
					.findViewById(R.id.article_item_title_tv);
			readCountTv = (TextView) convertView
					.findViewById(R.id.article_item_read_count_tv);
			authorTv = (TextView) convertView
					.findViewById(R.id.article_item_author_tv);
			imageView = (ImageView) convertView
					.findViewById(R.id.article_item_img_iv);
			contentRl = (RelativeLayout) convertView
					.findViewById(R.id.content_rl);
			tagImageView = (ImageView) convertView.findViewById(R.id.search_ha_iv);
		}

	}
}
