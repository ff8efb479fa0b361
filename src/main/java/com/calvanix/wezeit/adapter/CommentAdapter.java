/*
 * Binds one sticky-header list made of two comment groups, hot then new, that share a single
 * position space: positions below mHotCount belong to the hot list and the rest to the new list.
 * getCount recomputes mHotCount and mNewCount, capping a group at 3 unless its show-all flag is
 * set, and getHeaderId, getItem and the click handlers read those fields, so they depend on
 * getCount having run first. getView picks a layout by under_id: top-level comments use the row's
 * own layout with like and report controls, and other comments inflate comment_zi into a container
 * inside the row. A like tap changes the CommentInfo in place, animates the control and posts a
 * delayed Handler message that restores its look and refreshes. It also applies the like to any
 * comment with the same id in the other group, and the scroll listener installed on the list
 * reports direction changes.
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
import android.widget.LinearLayout;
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

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CommentAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Also used as the Context for inflating, resources, the database and toasts.
	 */
	private Activity mContext;

	/**
	 * 热点评论,最新评论
	 */
	private ArrayList<CommentInfo> listItems_hot;
	/**
	 * The constructor stores the caller's list objects without copying, so clear() and the like
	 * updates also change the lists the caller holds.
	 */
	private ArrayList<CommentInfo> listItems_new;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	/**
	 * Indexed by the value getHeaderId returns: 0 for the hot title, 1 for the new title.
	 */
	private String[] commentTypes = { "最热评论", "最新评论" };

	/**
	 * mZanTv, mClickZanIndexTemp and mCommentInfo are set by a like click just before dianZan or
	 * IVdianZan reads them, so those public methods act on whatever the last click stored.
	 */
	private TextView mZanTv;
	private int mClickZanIndexTemp;
	private CommentInfo mCommentInfo;

	/**
	 * mHotCount and mNewCount hold the number of rows shown per group after the cap in getCount,
	 * which can be smaller than the list sizes.
	 */
	private int mHotCount;
	private int mNewCount;
	private int mCount;
	/**
	 * Shown in the new-comments header as "N条" when it is above zero.
	 */
	private int mCommentCount;
	/**
	 * First visible position from the previous scroll callback, compared against the next one to
	 * find the direction.
	 */
	private int mLastFirstIndex;
	
	private ImageView mZanState;

	private static final int FIRSTCOMMENTCOUNT = 5;

	/**
	 * Default avatars picked by CommentInfo.getRadomIndex(), which must fall in 0..3 for these
	 * four entries.
	 */
	private int[] USER_HEADER = new int[] { R.drawable.user_header_1,
			R.drawable.user_header_2, R.drawable.user_header_3,
			R.drawable.user_header_4 };

	/**
	 * Reassigned on every getView call; the handle* methods read it, so they only work when called
	 * from getView after that assignment.
	 */
	private View mNormalLayout;

	private OnScrollDirectionListener mScrollDirectionListener;

	public static interface OnCommentListener {
		void reply(int toCid, String toAuthorName, String content);// 回复评论

		void getMoreData(Button getmoreButton);

		void onReportComment(CommentInfo c);

		void onSendMsgToFra(CommentInfo c, int indexitem);

		void onNotRegister(CommentInfo c);
		
		void onClickZan(CommentInfo c);
	}

	public OnCommentListener mOnCommentListener;

	public void setOnCommentListener(OnCommentListener l) {
		this.mOnCommentListener = l;
	}

	public CommentAdapter(Activity context,
			ArrayList<CommentInfo> mCommentitems_new,
			ArrayList<CommentInfo> mCommentitems_hot,
			StickyListHeadersListView stickylistview) {
		this.mContext = context;
		this.listItems_new = mCommentitems_new;
		this.listItems_hot = mCommentitems_hot;
		// 获取队列
		mRequestQueue = BaseDataRequest.getRequestQueue();
		// 创建图片加载器
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
		mInflater = LayoutInflater.from(mContext);

		// Installing the listener here replaces any scroll listener the list already had.
		stickylistview.setOnScrollListener(mScrollListener);
		
		// The reported ids are read from the database once here; call updateReportDataList again
		// after a new report so the labels change.
		updateReportDataList();
	}

	public void setCommentCount(int commentCount) {
		this.mCommentCount = commentCount;
	}

	/**
	 * 举报的数据列表
	 */
	private ArrayList<SimpleIdRecord> mReportDataList = new ArrayList<SimpleIdRecord>();

	/**
	 * Replaces the cached report list with the database result; a null or empty result leaves the
	 * cache empty.
	 */
	public void updateReportDataList() {
		ArrayList<SimpleIdRecord> dataList = DBManager
				.getReportDataList(mContext);
		mReportDataList.clear();
		if (dataList != null && dataList.size() > 0) {
			mReportDataList.addAll(dataList);
		}
	}

	private boolean isReported(String id) {
		boolean isReported = DBManager.isExistInListById(mReportDataList, id);
		return isReported;
	}
	
	public ArrayList<CommentInfo> getHotItems() {
		return listItems_hot;
	}
	
	/**
	 * Does nothing, not even a refresh, unless both lists exist.
	 */
	public void clear(){
		if(listItems_hot!=null&&listItems_new!=null){
			listItems_hot.clear();
			listItems_new.clear();
			notifyDataSetChanged();
		}
	}
	public int getHotCount() {
		return mHotCount;
	}

	public int getNewCount() {
		return mNewCount;
	}

	/**
	 * Also stores the visible group sizes for getHeaderId and getItem. Example: 5 hot and 7 new
	 * items, hot collapsed and new expanded, gives mHotCount 3, mNewCount 7 and a count of 10.
	 */
	public int getCount() {
		if (listItems_hot == null || listItems_new == null) {
			return 0;
		}
		mHotCount = listItems_hot.size();
		mNewCount = listItems_new.size();
		// 未展开时每组最多显示3条
		if (!mShowAllHotComment) {
			if (mHotCount >= 3) {
				mHotCount = 3;
			}
		}
		if (!mShowAllNewComment) {
			if (mNewCount >= 3) {
				mNewCount = 3;
			}
		}
		mCount = mHotCount + mNewCount;
		return mCount;
	}

	
	/**
	 * Hot positions index the hot list directly, and new positions subtract mHotCount first, so
	 * with mHotCount 3, position 4 maps to new index 1. An index past the end of a list returns an
	 * empty CommentInfo instead of throwing.
	 */
	public CommentInfo getItem(int position) {
		CommentInfo item;
		if (getHeaderId(position) == COMMENT_ID_HOT) {
			if(position < 0) {
				position = 0;
			}
			int hotCommentCnt = listItems_hot.size();
			if(hotCommentCnt == 0 || position >= hotCommentCnt) {
				item = new CommentInfo();
			}
			else {
				item = listItems_hot.get(position); 
			}
		} else {
			int realPos = position - mHotCount;
			if(realPos < 0) {
				realPos = 0;
			}
			int newCommentCnt = listItems_new.size();
			if(newCommentCnt == 0 || realPos >= newCommentCnt) {
				item = new CommentInfo();
			}
			else {
				item = listItems_new.get(realPos); 
			}
		}
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The tag on mNormalLayout holds the under_id of the item this row showed last, and it is
	 * passed on as lastType so the sub-comment path can decide whether the container's existing
	 * view can be kept.
	 */
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {

		final CommentInfo d = getItem(position);
		final String underid = d.getUnder_id();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item, null);
		}
		convertView.setTag(position);
		mNormalLayout = convertView.findViewById(R.id.comment_rl);
		LinearLayout multiLayout = (LinearLayout) convertView.findViewById(R.id.multi_layout_ll);
		
		String lastType = "0";
		if (mNormalLayout.getTag() != null) {
			lastType = (String) mNormalLayout.getTag();
		}

		// A null, empty or "0" under_id all take the top-level path; the null test comes last, but
		// equals on a literal cannot throw for null.
		if ("0".equals(underid) || "".equals(underid) || underid == null) {
			handleCommentItemData(d, multiLayout, position, convertView, lastType);
		} else {
			handleZiCommentItemData(d, multiLayout, position, convertView, lastType);
		}
		// Records this item's type for the next reuse of the row; when under_id is null the tag
		// becomes null and the next bind falls back to "0".
		mNormalLayout.setTag(underid);
		
		return convertView;
	}
	
	private void handleCommentItemData(CommentInfo d, LinearLayout multiLayout,
			int position, View convertView, String lastType) {
		mNormalLayout.setVisibility(View.VISIBLE);
		multiLayout.setVisibility(View.GONE);
		// The container's tag holds the row's holder; a ZiViewHolder left there by an earlier
		// sub-comment bind fails the instanceof test, so a new ViewHolder is built from
		// mNormalLayout.
		multiLayout.removeAllViews();
		ViewHolder holder;
			if (multiLayout.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) multiLayout.getTag();
			} else {
				holder = new ViewHolder(mNormalLayout);
				multiLayout.setTag(holder);
			}
		
		//评论赞
		if(d.isHasZan()){
			holder.zan_button.setEnabled(false);
			holder.licommentzan.setEnabled(false);
			holder.licommentzan.setImageResource(R.drawable.comment_like_p);
		}else{
			holder.zan_button.setEnabled(true);
			holder.licommentzan.setEnabled(true);
			holder.licommentzan.setImageResource(R.drawable.comment_like);
		}
		
		holder.user_name.setText(d.getNickname());
		holder.timeTv.setText(d.getUpdate_time());
		holder.user_content.setText(d.getContent());
		// A count that is not numeric is logged and shown as 0; counts below 10 get a leading
		// space, so "7" is shown as " 7".
		int zanInt = 0;
		try {

			zanInt = Integer.valueOf(d.getGood());

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String zanCount = zanInt + "";
		if (zanInt < 10) {
			zanCount = " " + zanInt;
		}
		holder.zan_button.setText(zanCount);
		setHeaderImage(position, holder);
		setListener(position, holder);
		// The label comes from the cached report list, not from a database query for each row.
		if (isReported(d.getId())) {
			holder.reportTv.setText(R.string.already_report);
		} else {
			holder.reportTv.setText(R.string.report);
		}
	}

	/**
	 * Inflates comment_zi on every call. If the row's previous item was also a sub-comment
	 * (lastType non-empty and not "0"), the holder in the container's tag is reused and the new
	 * view is not added; otherwise the container is emptied and the new view becomes its only
	 * child.
	 */
	private void handleZiCommentItemData(CommentInfo d,
			LinearLayout multiLayout, int position, View convertView,
			String lastType) {
		mNormalLayout.setVisibility(View.GONE);
			multiLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = mInflater;
		View view;
		view = inflater.inflate(R.layout.comment_zi, null);
		ZiViewHolder holder;
		if (!"0".equals(lastType) && !TextUtils.isEmpty(lastType)) {
			if (multiLayout.getTag() instanceof ZiViewHolder) {
				holder = (ZiViewHolder) multiLayout.getTag();
			} else {
				holder = new ZiViewHolder(view);
				multiLayout.setTag(holder);
			}
		} else {
			multiLayout.removeAllViews();
			multiLayout.addView(view);
			holder = new ZiViewHolder(view);
			multiLayout.setTag(holder);
		}
		
		// A pid of "0" means the reply is not aimed at another reply, so no "@name" prefix is
		// shown.
		if (d.getPid().equals("0")) {// 一级评论没有“ToWho”
			holder.replywho.setText("");
		} else {
			holder.replywho.setText("@" + d.getTo_author_name());// 二级评论有“ToWho”
		}

		holder.user_name.setText(d.getNickname());
		holder.timeTv.setText(d.getUpdate_time());
		holder.user_content.setText(d.getContent());
		setHeaderImage(position, holder);
		setListener(position, holder);
	}
	
	private void setHeaderImage(int position, ViewHolder holder) {
		String url = getItem(position).getAvatar();
		if (url == null || TextUtils.isEmpty(url)
				|| !url.contains("http://")) {
			holder.user_header.setImageResource(USER_HEADER[getItem(position).getRadomIndex()]);// 给个默认头像
		} else {
			holder.user_header.setImageUrl(url, mImageLoader);
		}
	}
	
	private void setHeaderImage(int position, ZiViewHolder holder) {
		String url = getItem(position).getAvatar();
		if (url == null || TextUtils.isEmpty(url)
				|| !url.contains("http://")) {
			holder.user_header.setImageResource(USER_HEADER[getItem(position).getRadomIndex()]);// 给个默认头像
		} else {
			holder.user_header.setImageUrl(url, mImageLoader);
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the adapter. Message 10
	 * restores the count text colour and message 15 sets the liked icon, and each then refreshes
	 * the list.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 10:
				
				if (msg.obj instanceof TextView) {
					TextView zanTv = (TextView) msg.obj;
					zanTv.setTextColor(mContext.getResources().getColor(
							R.color.comment_item_time_color));
				}

				CommentAdapter.this.notifyDataSetChanged();
				
				break;
			case 15:

				if (msg.obj instanceof ImageView) {
					ImageView licommentzan = (ImageView) msg.obj;
					licommentzan.setImageResource(R.drawable.comment_like_p);
				}

				CommentAdapter.this.notifyDataSetChanged();
				
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Example: good "9" becomes "10" and hasZan true at once; after one second, message 15 sets
	 * the liked icon again and refreshes the list. Ends by syncing the same comment id in the
	 * other group.
	 */
	private void dianZanEvent(ImageView zanTv, CommentInfo c) {
		
		DebugUtils.d("zan2 dianZanEvent");
		if (zanTv == null || c == null) {
			DebugUtils.d("zan2 dianZanEvent, zanTv, c null, so return");
			return;
		}
		// A non-numeric like count falls back to 0 here, as in the bind code.
		int preCount = TextCommonUtils.convertStr2Integer(c.getGood());
		c.setGood(preCount + 1 + "");
		c.setHasZan(true);
		zanTv.setPressed(true);
		zanTv.setEnabled(false);
		zanTv.setImageResource(R.drawable.comment_like_p);
		Message msg = mHandler.obtainMessage(15, zanTv);
		// 发送一个延迟的message
		mHandler.sendMessageDelayed(msg, 1 * 1000);
		YoYo.with(Techniques.Tada)
				.duration(550)
				.playOn(zanTv);
		
		DP.toast(mContext, "你太赞了！");
		handleSyncZanState(mClickZanIndexTemp, c.getId());
	}

	/**
	 * Shows a red "+1" for one second; message 10 then resets the colour, and the refresh rebinds
	 * the row, replacing "+1" with the new count from good.
	 */
	private void dianZanEvent(TextView zanTv, CommentInfo c) {
		DebugUtils.d("zan2 dianZanEvent");
		if (zanTv == null || c == null) {
			DebugUtils.d("zan2 dianZanEvent, zanTv, c null, so return");
			return;
		}
		
		int preCount = TextCommonUtils.convertStr2Integer(c.getGood());
		c.setGood(preCount + 1 + "");
		c.setHasZan(true);
		zanTv.setPressed(true);
		zanTv.setEnabled(false);
		zanTv.setText("+1");
		zanTv.setTextColor(mContext.getResources().getColor(R.color.red));
		Message msg = mHandler.obtainMessage(10, zanTv);
		// 发送一个延迟的message
		mHandler.sendMessageDelayed(msg, 1 * 1000);
		YoYo.with(Techniques.Tada).duration(550)
				.playOn(zanTv);
		DP.toast(mContext, "你太赞了！");
		handleSyncZanState(mClickZanIndexTemp, c.getId());
	}
	
	// 同一条评论可能同时出现在另一组中，同步那一组的赞状态
	private void handleSyncZanState(int index, String commentId) {
		// The index is the clicked position, so its group is known and only the other group's list
		// is searched for the same comment id.
		if (getHeaderId(index) == COMMENT_ID_HOT) {
			updateZanCommentState(listItems_new, commentId);
		} else {
			updateZanCommentState(listItems_hot, commentId);
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Increments every entry with a matching id, so one comment listed twice in a group would be
	 * counted twice.
	 */
	private void updateZanCommentState(ArrayList<CommentInfo> dataList,
			String commentId) {
		for (CommentInfo data : dataList) {
			if (TextUtils.equals(data.getId(), commentId)) {
				int preCount = TextCommonUtils.convertStr2Integer(data.getGood());
				data.setGood(preCount + 1 + "");
				data.setHasZan(true);
			}
		}
	}
	
	/**
	 * Logs and returns without change if no TextView or comment has been stored by a click yet.
	 */
	public void dianZan() {
		dianZanEvent(mZanTv, mCommentInfo);
	}
	
	public void IVdianZan() {
		dianZanEvent(mZanState, mCommentInfo);
	}

	/**
	 * Sub-comment rows have no like or report buttons; only long click (report) and click (open)
	 * are wired.
	 */
	private void setListener(final int position, final ZiViewHolder holder) {
		
		holder.commentRl.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				CommentInfo data = getItem(position);

				if (mOnCommentListener != null) {
					mOnCommentListener.onReportComment(data);
				}
				// Returning false leaves the long press unconsumed, so the click listener also
				// runs when the finger lifts.
				return false;
			}
		});
		
		holder.commentRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CommentInfo c = getItem(position);
				int location;
				int hotSize = listItems_hot.size();
				// location is 0 for a hot row, otherwise its 1-based place after the hot list;
				// with 5 hot items, position 6 gives 2.
				if (position < hotSize) {
					location = 0;
				} else {
					location = position - hotSize + 1;
				}
				if (mOnCommentListener != null) {
					mOnCommentListener.onSendMsgToFra(c, location);
				}
			}
		});
	}
	private void setListener(final int position, final ViewHolder holder) {
		
		// A user who is not signed in only triggers onNotRegister with no local change; a
		// signed-in user triggers onClickZan, then the local like update and animation.
		holder.licommentzan.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				final CommentInfo c = getItem(position);
				if (!c.isHasZan()) {
					
					ImageView zanIv = (ImageView) v;
					mZanState = zanIv;
					mCommentInfo = c;
					
					boolean hasUser = SettingManager.hasUser(mContext);
					if (!hasUser) {
						
						if (mOnCommentListener != null) {
							mOnCommentListener.onNotRegister(c);
						} else {
							DebugUtils.d("wezeit2 favorite not login, so return");
						}
						
					} else {
						
						if (mOnCommentListener != null) {
							mOnCommentListener.onClickZan(c);
						}
						DebugUtils.d("zan2 onclick");
						mClickZanIndexTemp = position;
						IVdianZan();
					}
					
					
				} else {
					// An already-liked comment gets a toast, and the control is disabled again in
					// case the row was rebound.
					DP.toast(mContext, "一人一票，遵纪守法！");
					v.setPressed(true);
					v.setEnabled(false);
				}
				
			}
		});
		
		holder.zan_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CommentInfo c = getItem(position);
				if (!c.isHasZan()) {

					TextView zanTv = (TextView) v;
					mZanTv = zanTv;
					mCommentInfo = c;
					
					boolean hasUser = SettingManager.hasUser(mContext);
					if (!hasUser) {
						
						if (mOnCommentListener != null) {
							mOnCommentListener.onNotRegister(c);
						} else {
							DebugUtils.d("wezeit2 favorite not login, so return");
						}
						
					} else {
						
						if (mOnCommentListener != null) {
							mOnCommentListener.onClickZan(c);
						}
						DebugUtils.d("zan2 onclick");
						mClickZanIndexTemp = position;
						dianZan();
					}
					
					
				} else {
					DP.toast(mContext, "一人一票，遵纪守法！");
					v.setPressed(true);
					v.setEnabled(false);
				}
				
			}
		});
		
		// Keeps the button's pressed look in step with the liked state each time the row is bound.
		holder.zan_button.setPressed(getItem(position).isHasZan());

		holder.reportTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentInfo data = getItem(position);

				if (mOnCommentListener != null) {
					mOnCommentListener.onReportComment(data);
				}
			}
		});

		holder.commentRl.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				CommentInfo data = getItem(position);

				if (mOnCommentListener != null) {
					mOnCommentListener.onReportComment(data);
				}
				return false;
				
			}
		});
		
		holder.commentRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CommentInfo c = getItem(position);
				int location;
				
				Log.e("positionpositionposition:    ", "    " + position);
				Log.e("ssssssssssssssssssssssss:", "     "
						+ listItems_hot.size());
				// Uses the shown hot count; with mHotCount 3, position 5 gives location 3.
				if (position < mHotCount) {
					location = 0;
				} else {
					location = position - mHotCount + 1;
				}
				if (mOnCommentListener != null) {
					mOnCommentListener.onSendMsgToFra(c, location);
				}
			}
		});
	}

	/**
	 * Views are reused through HeaderViewHolder in the view tag; the hot header hides its count,
	 * and the new header shows mCommentCount, or empty text when it is zero.
	 */
	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder=null;
		
		if(null==convertView){
			holder=new HeaderViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.comment_title, null);
			holder.titleView=(TextView)convertView.findViewById(R.id.comment_title);
			holder.titlenum=(TextView)convertView.findViewById(R.id.comment_title_num);
			convertView.setTag(holder);
		}else{
			holder=(HeaderViewHolder)convertView.getTag();
		}
		int position0=(int)getHeaderId(position);
		
		if (position0 == 0) {
			
			holder.titleView.setText(commentTypes[position0]);
			holder.titlenum.setVisibility(View.GONE);
		
		} else {
		
			String titlenum="";
			if (mCommentCount > 0) {

				titlenum =mCommentCount +"条";
				
			}
			holder.titleView.setText(commentTypes[position0]);
			holder.titlenum.setText(titlenum);
		}
		
		return convertView;
	}

	private int getNewCommentCount() {
		return listItems_new == null ? 0 : listItems_new.size();
	}

	private static class HeaderViewHolder{
		TextView titleView;
		TextView titlenum;
	}
	
	
	private static final int COMMENT_ID_HOT = 0;
	private static final int COMMENT_ID_NEW = 1;

	/**
	 * Depends on mHotCount from the last getCount call; every position at or past it belongs to
	 * the new group.
	 */
	@Override
	public long getHeaderId(int position) {
		
		if (position < mHotCount) {
			return COMMENT_ID_HOT;
		} else {
			return COMMENT_ID_NEW;
		}
	}

	/**
	 * Public and read on each getCount call, so changing a flag takes effect at the next
	 * notifyDataSetChanged. By default the hot group is collapsed to 3 and the new group shows
	 * every item.
	 */
	public boolean mShowAllHotComment = false;
	public boolean mShowAllNewComment = true;

	public boolean shouldShowAllHotComment() {
		return mShowAllHotComment;
	}
	public boolean shouldShowAllNewComment() {
		return mShowAllNewComment;
	}

	/**
	 * Bound to the comment_zi view inflated in handleZiCommentItemData.
	 */
	private static class ZiViewHolder {
		
		CircleImageView user_header;
		TextView user_name;
		TextView user_content;
		TextView timeTv;
		RelativeLayout commentRl;
		TextView replywho;
		
		public ZiViewHolder(View convertView) {
			user_header = (CircleImageView) convertView
					.findViewById(R.id.comment_user_header);
			user_name = (TextView) convertView
					.findViewById(R.id.comment_user_name);
			user_content = (TextView) convertView
					.findViewById(R.id.comment_user_content);
			timeTv = (TextView) convertView.findViewById(R.id.comment_time_tv);
			commentRl = (RelativeLayout) convertView
					.findViewById(R.id.comment_zi_rl);
			replywho = (TextView) convertView.findViewById(R.id.replywho);
		}
	}
	
	/**
	 * Built from the row's comment_rl layout, so every view it finds must sit inside that layout.
	 */
	private static class ViewHolder {
		
		CircleImageView user_header;
		TextView user_name;
		TextView user_content;
		TextView zan_button;
		TextView timeTv;
		RelativeLayout commentRl;
		ImageView licommentzan;
		TextView reportTv;
		
		public ViewHolder(View convertView) {
			user_header = (CircleImageView) convertView
					.findViewById(R.id.comment_user_header);
			user_name = (TextView) convertView
					.findViewById(R.id.comment_user_name);
			user_content = (TextView) convertView
					.findViewById(R.id.comment_user_content);
			zan_button = (TextView) convertView.findViewById(R.id.comment_zan);
			timeTv = (TextView) convertView.findViewById(R.id.comment_time_tv);
			commentRl = (RelativeLayout) convertView
					.findViewById(R.id.comment_rl);
			licommentzan = (ImageView) convertView
					.findViewById(R.id.li_comment_zan);
			reportTv = (TextView) convertView
					.findViewById(R.id.report_delete_tv);
		}
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			hanleSlideDirection(firstVisibleItem, visibleItemCount);
		}
	};
	
	/**
	 * Only a change of first visible position counts: moving from 3 to 5 sends PULL_UP and from 5
	 * to 3 sends PULL_DOWN. No listener means the change is only logged, and the new position is
	 * always stored.
	 */
	private void hanleSlideDirection(int firstVisibleItem, int visibleCount) {
		if(mLastFirstIndex != firstVisibleItem) {
			if(firstVisibleItem > mLastFirstIndex) {
				DebugUtils.d("ada2 result down");
				if(mScrollDirectionListener != null) {
					mScrollDirectionListener.onScrollDirection(OnScrollDirectionListener.Direction.PULL_UP);
				}
			}
			else if(firstVisibleItem < mLastFirstIndex) {
				DebugUtils.d("ada2 result up");
				if(mScrollDirectionListener != null) {
					mScrollDirectionListener.onScrollDirection(OnScrollDirectionListener.Direction.PULL_DOWN);
				}
			}
		}
		mLastFirstIndex = firstVisibleItem;
	}
	
	public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
		mScrollDirectionListener = listener;
	}

}
