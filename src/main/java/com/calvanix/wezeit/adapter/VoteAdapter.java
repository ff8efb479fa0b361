/*
 * Binds a list of Pager items into rows that show a title, a column, a heat count, a thumbnail and
 * an optional vote. On each bind the item's show string is parsed into a Vote and checked against
 * the records that notifyRecordDataChanged loads from the database. When DBManager finds the item
 * id among those records, the row shows result bars; otherwise it shows clickable options. Picking
 * an option with a stored user shows the result at once and writes the vote back into the item.
 * With no user, the holder, options, choice, item and vote are kept in shared fields that the
 * handleShowVoteResult overloads later use to draw the result.
 */
package com.calvanix.wezeit.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.Vote;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.view.CustomVoteLayout;
import com.calvanix.wezeit.view.VoteResultView;

import java.util.ArrayList;

public class VoteAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<Pager> mDataList;
	private OnHomeItemClickListener mHomeItemClickListener;
	/**
	 * Records from the database, refilled in place by notifyRecordDataChanged and checked on every
	 * bind to choose between results and options.
	 */
	private ArrayList<SimpleIdRecord> mRecordList = new ArrayList<SimpleIdRecord>();

	public VoteAdapter(Activity context, ArrayList<Pager> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(mContext);
		this.mLastTime = System.currentTimeMillis();
		// Loads the records here so the first getView calls already see them.
		notifyRecordDataChanged();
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
		// The id is just the position, so it does not stay stable when the list changes.
		return position;
	}

	/**
	 * Call this after the stored records change so later binds choose between results and options
	 * with fresh data; it does not call notifyDataSetChanged itself.
	 */
	public void notifyRecordDataChanged(){
		mRecordList.clear();
		mRecordList.addAll(DBManager.getLotteryItemsFromDb(mContext));
		showRecordData(mRecordList);
	}
	
	/**
	 * Only logs each record's post id for debugging.
	 */
	private void showRecordData(ArrayList<SimpleIdRecord> dataList){
		for(SimpleIdRecord data: dataList){
			DebugUtils.d("favorite2 vote2 showRecordData id: " + data.getPostId());
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VoteViewHolder holder;

		// Rows are recycled: a view is inflated, with its holder stored as the tag, only when none
		// is passed in, so every bind below must reset each view it touches.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.li_item_home_vote, null);
			holder = new VoteViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VoteViewHolder) convertView.getTag();
		}

		final Pager data = mDataList.get(position);

		// title,上部ImaveView和content
		holder.titleTv.setText(data.getTitle());
		
		holder.votecolumn.setText(data.getColumns());
		holder.votehot.setText("热度 "+data.getView());
		// 加载thumbnail小图
		loadImageByDefaultSize(holder.voteiv, position);

		DebugUtils.d("home2 vote show: " + data.getShow());
		// The vote is parsed from the item's show string on every bind. A vote is rendered and
		// wired only when it parses and has at least one answer; otherwise the vote views are
		// hidden and the row click listener is removed.
		Vote vote = AppUtils.convertStr2VoteData(data.getShow(), data.getId());
		DebugUtils.d("home2 vote null: " + (vote==null));
		if ((vote != null) && vote.getAnswer() != null&& vote.getAnswer().size() >= 1 ) {
			// Results are shown without animation here because the row is only being bound, not
			// voted on.
			boolean hasLottery = DBManager.isExistInListById(mRecordList, data.getId());
			DebugUtils.d("favorite2 vote2 has vote: "+hasLottery+" data.getId(): "+data.getId());
				if (hasLottery) {
					// Ratios come from the answers alone, with no chosen option, unlike the click
					// path.
					int[] ratioArr = AppUtils.getVoteSourceRatioResult(vote
							.getAnswer());
					String[] nameArr = AppUtils.getVoteNameArr(vote.getAnswer());
					showVoteResultView(holder, ratioArr, nameArr, false);
				} else {
					showVoteFunctionView(holder, vote.getAnswer());
				}

			// 初始化投票按钮监听
			setupVoteListener(holder, position, vote, data);
		} else {
			// Hiding both vote views and clearing the click listener matters because a recycled
			// row may still carry another item's vote and listener.
			holder.voteOptionLl.setVisibility(View.GONE);
			holder.resultCrv.setVisibility(View.GONE);
			holder.itemView.setOnClickListener(null);
		}

		return convertView;
	}

	private long mLastTime;
	
	/**
	 * Wires the option click and the row click for one bound row; holder, item and vote are
	 * captured as finals, so each listener acts on what this bind supplied.
	 */
	private void setupVoteListener(final VoteViewHolder holder,
			final int position, final Vote vote, final Pager data) {
		final ArrayList<VoteOption> voteList = vote.getAnswer();
		holder.voteOptionLl
				.setOnClickVoteOptionListener(new CustomVoteLayout.OnClickVoteOptionListener() {
					@Override
					public void onClickVoteOption(VoteOption voteOption) {
						// With a stored user, the result is drawn with animation and the vote is
						// written back into the item right away; the outside listener is told
						// about the option in both branches.
						if(SettingManager.hasUser(mContext)){
							// 调整比例
							int[] ratioArr = AppUtils.getVoteRatioResult(voteList,
									voteOption);
							String[] nameArr = AppUtils.getVoteNameArr(voteList);
							showVoteResultView(holder, ratioArr, nameArr, true);
							updateVoteResult(data, vote);
						}else{
							// no user yet: keep the vote so it can be shown once the user is available
							mVoteTempHolder = holder;
							mVoteTempOptionList = voteList;
							mVoteOption = voteOption;
							mTempPager = data;
							mTempVote = vote;
						}
						if (mHomeItemClickListener != null) {
							mHomeItemClickListener.onClickVote(voteOption);
						}
					}
				});
		// A row click stores this row as the pending target but leaves mVoteOption as it was, and
		// it forwards only the position.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DebugUtils.d("vote3 adapter onclick");
				mVoteTempHolder = holder;
				mVoteTempOptionList = voteList;
				mTempPager = data;
				mTempVote = vote;
				
				if (mHomeItemClickListener != null) {
					mHomeItemClickListener.onItemClick(position);
				}
			}
		});
	}

	/**
	 * Serializes the vote as a one-element list into the item's show string, so the next bind of
	 * this item parses the updated string instead of the old one.
	 */
	private void updateVoteResult(final Pager data, final Vote vote) {
		// save new vote data
		ArrayList<Vote> voteList = new ArrayList<Vote>();
		voteList.add(vote);
		String show = CommonUtils.convertObj2Str(voteList);
		data.setShow(show);
	}

	/**
	 * Shows the option buttons built from the current answers and hides the result bars.
	 */
	private void showVoteFunctionView(VoteViewHolder holder,
			ArrayList<VoteOption> voteList) {
		holder.voteOptionLl.addOptionItem(voteList);
		holder.voteOptionLl.setVisibility(View.VISIBLE);
		holder.resultCrv.setVisibility(View.GONE);
	}

	/**
	 * The options leave through the layout's own dismiss animation, while the result view becomes
	 * visible at once.
	 */
	private void showVoteResultView(VoteViewHolder holder, int[] ratioArr,
			String[] nameArr, boolean isAnim) {
		holder.voteOptionLl.dismissWithAnim();
		holder.resultCrv.setVisibility(View.VISIBLE);
		updateCustomRatioViewData(holder.resultCrv, ratioArr, nameArr, isAnim);
	}

	private void updateCustomRatioViewData(VoteResultView crv, int[] progressArr,
			String[] nameArr, boolean isAnim) {
		crv.setProgressAndNameData(progressArr, nameArr, isAnim);
	}

	/**
	 * Pending vote state shared across all rows: the option and row click listeners write it and
	 * the handleShowVoteResult overloads read it. Only one pending vote exists at a time, and each
	 * later click overwrites it.
	 */
	private VoteViewHolder mVoteTempHolder;
	private ArrayList<VoteOption> mVoteTempOptionList;
	private VoteOption mVoteOption;
	private Pager mTempPager;
	private Vote mTempVote;
	
	/**
	 * Draws the pending vote once a user is available. It acts only when every pending field is
	 * set and there are exactly two options; otherwise it does nothing. The pending fields are not
	 * cleared afterwards.
	 */
	public void handleShowVoteResult(boolean isAnim){
		if (mVoteTempHolder != null && mVoteTempOptionList != null && mVoteTempOptionList.size() == 2 && mVoteOption != null && mTempPager != null && mTempVote != null) {
			// 调整比例
			int[] ratioArr = AppUtils.getVoteRatioResult(mVoteTempOptionList,
					mVoteOption);
			String[] nameArr = AppUtils.getVoteNameArr(mVoteTempOptionList);
			showVoteResultView(mVoteTempHolder, ratioArr, nameArr, isAnim);
			updateVoteResult(mTempPager, mTempVote);
		}
	}
	
	/**
	 * Takes counts from outside: ratioArr[0] and ratioArr[1] overwrite the left and right answer
	 * counts of the pending vote, the same array drives the result bars, and the vote is saved
	 * into the item. For example {30, 70} sets the counts to 30 and 70 and draws bars from 30 and
	 * 70. It needs no chosen option, but ratioArr must hold at least two entries.
	 */
	public void handleShowVoteResult(boolean isAnim, int[] ratioArr){
		if (mVoteTempHolder != null && mVoteTempOptionList != null && mVoteTempOptionList.size() == 2 && mTempPager != null && mTempVote != null && mTempVote.getAnswer() != null && mTempVote.getAnswer().size() == 2 ) {
			VoteOption leftOption = mTempVote.getAnswer().get(0);
			VoteOption rightOption = mTempVote.getAnswer().get(1);
			DebugUtils.d("vote2 handleShowVoteResult origin data left: "+leftOption.getCount()+" right: "+rightOption.getCount());
					
			leftOption.setCount(ratioArr[0]);
			rightOption.setCount(ratioArr[1]);
			DebugUtils.d("vote2 handleShowVoteResult after data left: "+leftOption.getCount()+" right: "+rightOption.getCount());
			DebugUtils.d("vote2 handleShowVoteResult");
			String[] nameArr = AppUtils.getVoteNameArr(mVoteTempOptionList);
			showVoteResultView(mVoteTempHolder, ratioArr, nameArr, isAnim);
			updateVoteResult(mTempPager, mTempVote);
		}
	}

	/**
	 * Caches a row's child views once per inflated view so recycled binds skip findViewById.
	 */
	private class VoteViewHolder {
		ImageView voteiv;

		View itemView;
		TextView titleTv,votecolumn,votehot;
	
		VoteResultView resultCrv;
		CustomVoteLayout voteOptionLl;

		public VoteViewHolder(View convertView) {
			itemView = convertView;
			titleTv = (TextView) convertView
					.findViewById(R.id.li_item_vote_title);
	
			resultCrv = (VoteResultView) convertView
					.findViewById(R.id.vote_result_crv);
			voteOptionLl = (CustomVoteLayout) convertView
					.findViewById(R.id.vote_ll);

			voteiv = (ImageView) convertView.findViewById(R.id.li_item_vote_iv);
			
			votecolumn =(TextView) convertView.findViewById(R.id.li_item_vote_author);
			votehot = (TextView) convertView.findViewById(R.id.li_item_vote_hotdegree);
		}
	}

	/**
	 * One click handler shared by all share icons: the view id picks the platform passed to
	 * ShareTools, and the tag supplies the row whose item is shared.
	 */
	private View.OnClickListener mShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be the boxed Integer position that setupShareListener sets; any other
			// tag makes this cast fail.
			int index = (Integer) v.getTag();
			Pager data = mDataList.get(index);

			DebugUtils.d("share2 index: " + index);
			switch (v.getId()) {

			case R.id.share_qzone_iv:
				ShareTools.onSharing(true, data, mContext, new QZone(mContext),
						mShareBackListener);
				break;
			case R.id.share_wechat_iv:
				ShareTools.onSharing(true, data, mContext,
						new Wechat(mContext), mShareBackListener);

				break;
			case R.id.share_wechatmoments_iv:
				ShareTools.onSharing(true, data, mContext,
						new WechatMoments(mContext), mShareBackListener);

				break;

			case R.id.share_qq_iv:
				ShareTools.onSharing(true, data, mContext, new QQ(mContext),
						mShareBackListener);

				break;
			case R.id.share_sina_iv:
				ShareTools.onSharing(true, data, mContext, new SinaWeibo(
						mContext), mShareBackListener);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows each share outcome message as a toast.
	 */
	private com.calvanix.wezeit.tools.ShareTools.OnShareListener mShareBackListener = new com.calvanix.wezeit.tools.ShareTools.OnShareListener() {
		@Override
		public void onShareResult(String msg) {
			CommonUtils.showToast(mContext, msg);
		}
	};

	/**
	 * Size passed to WezeitAPI when building the thumbnail URL for these rows.
	 */
	private final int WIDTH_DEFALUT = 1080;
	private final int HEIGHT_DEFALUT = 1899;

	private void loadImageByDefaultSize(ImageView imageView, int position) {
		loadSpecificSizeImage(imageView, position, WIDTH_DEFALUT,
				HEIGHT_DEFALUT);
	}

	private void loadSpecificSizeImage(ImageView imageView, int position,
			int width, int height) {
		// A missing thumbnail, or one containing the text null, cancels any Glide load on the view
		// and drops the old drawable so a recycled row does not show another item's image; the
		// no-image colour is then set as the background.
		if (imageView != null) {
			String thumbnail = mDataList.get(position).getThumbnail();
			if (TextUtils.isEmpty(thumbnail)
					|| thumbnail.contains("null")) {
				Glide.clear(imageView);
				imageView.setImageDrawable(null);
				imageView.setBackgroundResource(R.color.firstpager_no_image);
			} else {
				thumbnail = getTargetUrl(thumbnail, width, height);
				loadImage(imageView, thumbnail, position);
			}
		}
	}

	private void loadImage(ImageView imageView, String thumbnail, int position) {
		// centerCrop fills the view, and the no-image colour shows while loading.
		Glide.with(mContext).load(thumbnail).centerCrop()
		.placeholder(R.color.firstpager_no_image).crossFade()
		.into(imageView);
	}

	public void setOnHomeItemClickListener(OnHomeItemClickListener listener) {
		this.mHomeItemClickListener = listener;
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

	/**
	 * Points each share icon at mShareListener and tags it with the row position that the listener
	 * reads back.
	 */
	private void setupShareListener(View convertView, int position) {
		convertView.findViewById(R.id.share_qzone_iv).setOnClickListener(
				mShareListener);
		convertView.findViewById(R.id.share_qzone_iv).setTag(position);
		convertView.findViewById(R.id.share_qq_iv).setOnClickListener(
				mShareListener);
		convertView.findViewById(R.id.share_qq_iv).setTag(position);
		convertView.findViewById(R.id.share_wechat_iv).setOnClickListener(
				mShareListener);
		convertView.findViewById(R.id.share_wechat_iv).setTag(position);
		convertView.findViewById(R.id.share_sina_iv).setOnClickListener(
				mShareListener);
		convertView.findViewById(R.id.share_sina_iv).setTag(position);
		convertView.findViewById(R.id.share_wechatmoments_iv)
				.setOnClickListener(mShareListener);
		convertView.findViewById(R.id.share_wechatmoments_iv).setTag(position);

	}

	/**
	 * Callbacks for the hosting screen: onClickVote follows every option click, and onItemClick
	 * follows a row click with the row's position.
	 */
	public interface OnHomeItemClickListener {
		void onClickImageDetail(ArrayList<UrlSize> dataList, int position);

		void onClickVote(VoteOption voteOption);

		void onItemClick(int position);
	}

}
