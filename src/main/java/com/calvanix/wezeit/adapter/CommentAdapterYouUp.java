/*
 * Binds comment rows for a pull-to-refresh list, showing each comment's author, time, text, reply
 * target, avatar, like button and report label. The constructor loads the locally stored
 * reported-comment records once, so every row can label itself as reported or not. The constructor
 * also attaches a scroll listener to the list, which reports whether the first visible row moved
 * up or down. A like click from a signed-in user notifies the listener, bumps the count locally,
 * disables the button and redraws the list. A click on the row body forwards only its position to
 * the listener's reply(int).
 */
package com.calvanix.wezeit.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.calvanix.wezeit.utils.TextCommonUtils;
import com.calvanix.wezeit.DP;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.animation.Techniques;
import com.calvanix.wezeit.animation.YoYo;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.interfac.OnScrollDirectionListener;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.view.CircleImageView;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CommentAdapterYouUp extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<CommentInfo> listItems_new;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * Fallback avatars picked by a comment's getRadomIndex() when it has no usable URL, so that
	 * index must be 0 to 3.
	 */
	private int[] USER_HEADER = { R.drawable.user_header_1, R.drawable.user_header_2, R.drawable.user_header_3, R.drawable.user_header_4, };
	private int mCount;
	private int mNewCount;
	/**
	 * In-memory copy of the reported records, read by isReported; it changes only when
	 * updateReportDataList runs, so report labels stay stale until that is called again.
	 */
	private ArrayList<SimpleIdRecord> mReportDataList = new ArrayList<SimpleIdRecord>();

	public CommentAdapterYouUp(Activity context, ArrayList<CommentInfo> mCommentitems_new, PullToRefreshListView mListView) {
		mContext = context;
		this.listItems_new = mCommentitems_new;
		mRequestQueue = BaseDataRequest.getRequestQueue();
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
		mInflater = LayoutInflater.from(mContext);
		// This replaces any scroll listener already set on the list, and direction callbacks
		// depend on it.
		mListView.setOnScrollListener(mScrollListener);
		// Loaded before any getView call so the first rows already carry correct report labels.
		updateReportDataList();
	}

	public void setOnCommentListener(OnCommentListener listener) {
		mOnCommentListener = listener;
	}

	/**
	 * update report data list.
	 */
	public void updateReportDataList() {
		ArrayList<SimpleIdRecord> dataList = DBManager.getReportDataList(mContext);
		// Clearing before adding makes repeated calls replace the cache instead of appending
		// duplicates; a null or empty result from the database leaves the cache empty.
		mReportDataList.clear();
		if (dataList != null && dataList.size() > 0) {
			mReportDataList.addAll(dataList);
		}
	}

	/**
	 * check report data
	 *
	 * @param id
	 * @return
	 */
	private boolean isReported(String id) {
		// Checks the cached list, not the database, so the result reflects the last
		// updateReportDataList call.
		return DBManager.isExistInListById(mReportDataList, id);
	}

	public void clear() {
		if (this == null || listItems_new == null) {
			return;
		}
		// The list is the same object the caller passed in, so the caller's data is emptied too.
		listItems_new.clear();
		notifyDataSetChanged();
	}

	public int getNewCount() {
		return mNewCount;
	}

	public int getCount() {
		int count = 0;
		if (listItems_new != null) {
			// getCount also records the size in mNewCount, so getNewCount returns the size seen at
			// the last getCount call; a null list gives 0 and leaves mNewCount unchanged.
			mNewCount = listItems_new.size();
			count = mNewCount;
		}
		return count;
	}

	public CommentInfo getItem(int position) {
		return listItems_new.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches child views only for new rows; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.comment_item_youup, null);
			holder.lireply = (TextView) convertView.findViewById(R.id.li_comment_reply);
			// The reply view is hidden once when the row is inflated and nothing here shows it
			// again.
			holder.lireply.setVisibility(View.GONE);
			holder.user_header = (CircleImageView) convertView.findViewById(R.id.comment_user_header);
			holder.user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
			holder.user_content = (TextView) convertView.findViewById(R.id.comment_user_content);
			holder.zan_button = (TextView) convertView.findViewById(R.id.comment_zan);
			holder.timeTv = (TextView) convertView.findViewById(R.id.comment_time_tv);
			holder.moreTv = (TextView) convertView.findViewById(R.id.more_data_tv);
			holder.commentRl = (RelativeLayout) convertView.findViewById(R.id.comment_rl);
			holder.lineView = convertView.findViewById(R.id.bottom_cover_line_view);
			holder.replywho = (TextView) convertView.findViewById(R.id.replywho);
			holder.reportTv = (TextView) convertView.findViewById(R.id.report_delete_tv);
			holder.lizan = (ImageView) convertView.findViewById(R.id.li_comment_zan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo data = getItem(position);
		// Enabled state is reset on every bind because a recycled row still carries the previous
		// comment's state.
		if (data.isHasZan()) {
			holder.zan_button.setEnabled(false);
		} else {
			holder.zan_button.setEnabled(true);
		}
		// Replies get an "@name  " prefix, and top-level rows clear the text so a recycled row
		// does not keep an old prefix; getPid must not be null.
		if (data.getPid().equals("0")) {// == 0 是顶级评论
			holder.replywho.setText("");
		} else
			holder.replywho.setText("@" + data.getTo_author_name() + "  ");

		holder.lizan.setVisibility(View.GONE);
		holder.user_name.setText(data.getNickname());
		holder.timeTv.setText(data.getUpdate_time());
		holder.user_content.setText(data.getContent());
		// Order of binding: avatar, click listeners, the more/comment toggle, then the report
		// label.
		setHeaderImage(position, holder);
		setListener(position, holder);
		handleShowMoreComment(holder, position);
		setupShowMoreCommentListener(holder);
		// check report data
		if (isReported(data.getId())) {
			holder.reportTv.setText(R.string.already_report);
		} else {
			holder.reportTv.setText(R.string.report);
		}
		return convertView;
	}

	private void handleShowMoreComment(ViewHolder holder, int position) {
		// Only the row at index mCount - 1 can swap its body for the "more" text, and only while
		// mShowAllNewComment is false; e.g. with mCount 5, row 4 is that row and hides its bottom
		// line.
		if (position == mCount - 1) {
			if (mShowAllNewComment) {
				showMoreComment(holder, false);
			} else {
				showMoreComment(holder, true);
			}
			holder.lineView.setVisibility(View.INVISIBLE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
			showMoreComment(holder, false);
		}
	}

	private void showMoreComment(ViewHolder holder, boolean show) {
		// true hides the comment body and shows the "more" text; false does the reverse.
		if (show) {
			holder.commentRl.setVisibility(View.GONE);
			holder.moreTv.setVisibility(View.VISIBLE);
		} else {
			holder.commentRl.setVisibility(View.VISIBLE);
			holder.moreTv.setVisibility(View.GONE);
		}
	}

	private void setupShowMoreCommentListener(ViewHolder holder) {
		// A click sets the show-all flag and redraws, so handleShowMoreComment then renders the
		// final row as a normal comment.
		holder.moreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long po = (Long) v.getTag();
				mShowAllNewComment = true;
				notifyDataSetChanged();
			}
		});
	}

	private void setHeaderImage(int position, ViewHolder holder) {
		String headerUrl = getItem(position).getAvatar();
		if (headerUrl != null && !TextUtils.isEmpty(headerUrl) && headerUrl.contains("http://")) {
			holder.user_header.setImageUrl(headerUrl, mImageLoader);
		} else {
			holder.user_header.setImageResource(USER_HEADER[getItem(position).getRadomIndex()]);
		}
	}

	private void dianZanEvent(TextView zanTv, CommentInfo c) {
		DebugUtils.d("zan2 dianZanEvent");
		if (zanTv != null && c != null) {
			// Counts the like locally before any server reply; a non-numeric count falls back to 0.
			int preCount = TextCommonUtils.convertStr2Integer(c.getGood());
			// The count is a string, so it is parsed and rewritten, e.g. "7" becomes "8".
			c.setGood("" + (preCount + 1));
			c.setHasZan(true);
			zanTv.setPressed(true);
			zanTv.setEnabled(false);
			// Message 10 makes mHandler redraw after 1000 ms, after the 550 ms Tada animation has
			// finished.
			Message msg = mHandler.obtainMessage(10, zanTv);
			mHandler.sendMessageDelayed(msg, 1000);
			YoYo.with(Techniques.Tada).duration(550).playOn(zanTv);
			// Redraws at once so the row re-renders from the updated like flag and count.
			handleSyncZanState(mClickZanIndexTemp, c.getId());
		} else {
			DebugUtils.d("zan2 dianZanEvent, zanTv, c null, so return");
		}
	}

	/**
	 * after zan success, notify UI to sync the zan state.
	 *
	 * @param index
	 * @param id
	 */
	private void handleSyncZanState(int index, String id) {
		notifyDataSetChanged();
	}

	/**
	 * Uses the button and comment remembered by the last like click; called before any click it
	 * passes nulls, and dianZanEvent only logs.
	 */
	public void dianZan() {
		dianZanEvent(mZanTv, mCommentInfo);
	}

	private TextView mZanTv;// 点赞按钮，判断处理防重复点赞
	private CommentInfo mCommentInfo;// 防重复点赞

	private void setListener(final int position, ViewHolder holder) {
		holder.zan_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CommentInfo c = getItem(position);
				// An already-liked comment shows a toast and forces the button pressed and
				// disabled.
				if (!c.isHasZan()) {
					TextView zanTv = (TextView) v;
					mZanTv = zanTv;
					mCommentInfo = c;
					// Without a signed-in user only onNotRegister fires and the count is not
					// changed locally.
					if (SettingManager.hasUser(mContext)) {
						if (mOnCommentListener != null) {
							mOnCommentListener.onClickZan(c);
						}
						DebugUtils.d("zan2 onclick");
						// Stored before dianZan because dianZanEvent reads it when syncing the
						// like state.
						mClickZanIndexTemp = position;
						dianZan();
					} else {
						if (mOnCommentListener != null) {
							mOnCommentListener.onNotRegister(c);
						} else {
							DebugUtils.d("wezeit2 favorite not login, so return");
						}
					}
				} else {
					DP.toast(mContext, "一人一票，遵纪守法！");
					v.setPressed(true);
					v.setEnabled(false);
				}
			}
		});

		// Pressed state mirrors the liked flag on every bind, so recycled rows show the right
		// state.
		holder.zan_button.setPressed(getItem(position).isHasZan());

		holder.commentRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnCommentListener != null) {
					// Row clicks pass just the position; the three-argument reply is not called
					// from this adapter.
					mOnCommentListener.reply(position);
				}
				Log.e("在此处进入子评论的处理处", "在此处进入子评论的处理处");
			}
		});
	}

	/**
	 * Of these callbacks, this adapter invokes only onClickZan, onNotRegister and reply(int).
	 */
	public interface OnCommentListener {
		void onClickZan(CommentInfo c);

		void reply(int postion, String toCommentId, String toAuthorName);

		void onNotRegister(CommentInfo c);

		void onReportComment(CommentInfo c);

		void reply(int p);

		void getMoreData(Button moreBt);
	}

	public OnCommentListener mOnCommentListener;
	private int mClickZanIndexTemp;// 标记click index，点赞成功同步comment list时有用

	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper, and the
	 * delayed redraws run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 10:
					if (msg.obj instanceof TextView) {
					}
					notifyDataSetChanged();
					break;
			}
		}
	};

	private static class ViewHolder {
		CircleImageView user_header; // 评论者头像
		TextView user_name; // 评论者姓名
		TextView timeTv; // 评论时间
		TextView user_content; // 评论内容
		TextView zan_button; // 赞
		TextView moreTv;
		TextView lireply;
		TextView replywho;
		TextView reportTv;
		RelativeLayout commentRl;
		View lineView;
		ImageView lizan;
	}

	// --------------------------handle up,down slide direction --------------------------

	private int mLastFirstIndex;

	/**
	 * Compares the first visible index with the last one seen: a larger index reports PULL_UP and
	 * a smaller one reports PULL_DOWN, e.g. 3 then 5 gives PULL_UP; an unchanged index reports
	 * nothing.
	 */
	private void hanleSlideDirection(int firstIndex, int totalCount) {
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
		// Saved on every call, so the first scroll is compared against the initial 0.
		mLastFirstIndex = firstIndex;
	}

	private OnScrollDirectionListener mScrollDirectionListener;

	public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
		mScrollDirectionListener = listener;
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			hanleSlideDirection(firstVisibleItem, visibleItemCount);
		}
	};

	public boolean mShowAllHotComment = false;// 显示所有热门评论
	/**
	 * Public, so callers can switch between the "more" row and the full list before a redraw.
	 */
	public boolean mShowAllNewComment = true;// 显示所有最新评论
}
