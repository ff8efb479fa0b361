/*
 * Binds Pager items into article rows that show a thumbnail, a title, a column, a view count, an
 * optional rank time and a type badge. One click listener is shared by all rows. It reads the row
 * position from the clicked view's tag, marks that view selected and posts a delayed message that
 * clears the selection 500 ms later. It then passes the position on to an optional
 * OnAdapterItemClickListener. The badge comes from finding the item's face string in
 * Constants.articleTypes and using that index into Constants.articleTypeRes.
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

@SuppressLint("ResourceAsColor")
public class WorkCollectionAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<Pager> mDataList;
	/**
	 * Constants.articleTypes wrapped as a list so indexOf can find a face string; that index is
	 * reused for articleTypeRes, so the two arrays must line up.
	 */
	private List<String> articleTypeArray;
	private OnAdapterItemClickListener mHomeItemClickListener;


	public WorkCollectionAdapter(Activity context, ArrayList<Pager> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(mContext);
		articleTypeArray = Arrays.asList(Constants.articleTypes);
	}

	/**
	 * Returns the live backing list, not a copy; changes to it show after notifyDataSetChanged.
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
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_work_collection, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The click target is tagged again on every bind, since a recycled row would otherwise
		// report its previous position.
		handleItemClickEvent(holder.contentRl,position);
		Pager pager = mDataList.get(position);
		loadImageByDefaultSize(holder.indexIv, position);
		
		// Hidden when empty and shown again otherwise, so a recycled row never keeps a stale rank
		// time.
		if(TextUtils.isEmpty(pager.getRankTime())){
			holder.rankTimeTv.setVisibility(View.GONE);
		}else{
			holder.rankTimeTv.setVisibility(View.VISIBLE);
			holder.rankTimeTv.setText(pager.getRankTime());
		}
		
		setTitleAndAuthor(position, holder);
		setTagImageView(position, holder);

		return convertView;
	}

	private void handleItemClickEvent(View view, int position) {
		if(view !=null){
			view.setTag(position);
			view.setOnClickListener(mItemClickEventListener);

		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter. Message 502 carries the view whose selected state should be cleared.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 502:
				handleCancelViewSelectedState((View)msg.obj);
				break;
			default:
				break;
			}
		};
	};
	private View.OnClickListener mItemClickEventListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 处理点击导致的视图改变（按下后特殊外观)
			v.setSelected(true);
			sendCancelViewSelectedStateMsg(v);

			// The tag is the boxed Integer position set in handleItemClickEvent.
			int position = (int)v.getTag();

			if (mHomeItemClickListener != null) {
				mHomeItemClickListener.onItemClick(position);
			}
		}
	};

	public void setOnHomeItemClickListener(OnAdapterItemClickListener listener) {
		this.mHomeItemClickListener = listener;
	}

	/**
	 * The 500 ms delay keeps the selected look visible briefly after the click.
	 */
	private void sendCancelViewSelectedStateMsg(View v){
		Message msg = mHandler.obtainMessage(502, v);
		mHandler.sendMessageDelayed(msg, 500);
	}
	private void handleCancelViewSelectedState(View v){
		if (v != null) {
			// 处理点击导致的视图改变（按下后特殊外观)
			v.setSelected(false);
		}
	}

	private void setTitleAndAuthor(int position, ViewHolder holder) {
		String author = mDataList.get(position).getColumns();
		String title = mDataList.get(position).getTitle();
		String view = mDataList.get(position).getView();
		holder.authorTv.setText(author);
		holder.textView_title.setText(title);
		holder.textView_content.setText(view);
	}

	private void setTagImageView(int position, ViewHolder holder) {
		// Rank is 1-based: position 0 shows 1. Positions 0 to 2 get the red corner and the rest
		// get blue. The label is then set INVISIBLE, so it keeps its space but is not drawn.
		holder.rankTv.setText(String.valueOf(position + 1));
		if (position < 3) {
			holder.rankTv
					.setBackgroundResource(R.drawable.shape_right_up_red_corner);
		} else {
			holder.rankTv
					.setBackgroundResource(R.drawable.shape_right_up_blue_corners);
		}
		holder.rankTv.setVisibility(View.INVISIBLE);
		// type classify
		String articleType = mDataList.get(position).getFace();
		// A face string not in the type list falls back to index 0. Any exception, such as an
		// index beyond articleTypeRes, is only printed and leaves the badge as it was.
		try {
			int index = articleTypeArray.indexOf(articleType);
			if (index == -1) {
				index = 0;
			}
			holder.tagImageView.setImageResource(Constants.articleTypeRes[index]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ViewHolder {
		ImageView tagImageView;

		TextView textView_title, textView_content, rankTv, authorTv,rankTimeTv;

		ImageView indexIv;


		RelativeLayout contentRl;

		public ViewHolder(View convertView) {
			textView_title = (TextView) convertView
					.findViewById(R.id.article_item_title_tv);

			textView_content = (TextView) convertView
					.findViewById(R.id.read_count_tv);
			
			indexIv = (ImageView) convertView
					.findViewById(R.id.article_item_img_iv);
			
			rankTv = (TextView) convertView
					.findViewById(R.id.activity_googlecards_card_rank_tv);

			tagImageView = (ImageView) convertView
					.findViewById(R.id.activity_googlecards_card_tag);

			authorTv = (TextView) convertView
					.findViewById(R.id.article_item_author_tv);
			rankTimeTv = (TextView) convertView
					.findViewById(R.id.hot_time_tv);

			contentRl  = (RelativeLayout) convertView
					.findViewById(R.id.content_rl);

			
		}
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			}  
		}

		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem,
				int visibleItemCount,
				int totalItemCount) {

		}
	};

	/**
	 * Smaller thumbnail size passed to WezeitAPI for these list images.
	 */
	private final int WIDTH_DEFALUT = 240;
	private final int HEIGHT_DEFALUT = 160;

	private void loadImageByDefaultSize(ImageView imageView, int position) {
		loadSpecificSizeImage(imageView, position, WIDTH_DEFALUT,
				HEIGHT_DEFALUT);
	}

	private void loadSpecificSizeImage(ImageView imageView, int position,
			int width, int height) {
		// A missing thumbnail, or one containing the text null, cancels any Glide load on this
		// view and sets the no-image colour as the background.
		if (imageView != null) {
			String thumbnail = mDataList.get(position).getThumbnail();
			if (TextUtils.isEmpty(thumbnail)
					|| thumbnail.contains( "null")) {
				Glide.clear(imageView);
				imageView.setBackgroundResource(R.color.firstpager_no_image);
			} else {
				thumbnail = getTargetUrl(thumbnail, width, height);
				loadImage(imageView, thumbnail, position);
			}
		}
	}

	private void loadImage(ImageView imageView, String thumbnail, int position) {
			// No crop is applied here, and the no-image colour shows while loading.
			Glide.with(mContext).load(thumbnail)
					.placeholder(R.color.firstpager_no_image).crossFade()
					.into(imageView);

	}

	/**
	 * URLs ending in .gif use the GIF thumbnail builder and all others use the plain one; a null
	 * URL is returned unchanged.
	 */
	private String getTargetUrl(String thumbnail, int width, int height) {
		if (thumbnail != null) {
			if (thumbnail.endsWith(".gif")) {
				thumbnail = WezeitAPI.getThumnailGif(thumbnail, width, height);
			} else {
				thumbnail = WezeitAPI.getThumnail(thumbnail, width, height);
			}
		}
		return thumbnail;
	}

}
