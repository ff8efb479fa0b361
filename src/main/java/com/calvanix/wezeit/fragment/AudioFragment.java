/*
 * Shows a pull-to-refresh list of audio pagers with a bottom playback bar that works through
 * MusicService and the static flags in Constants. On start it fills the list from the cache, and a
 * second later it puts the list into refreshing state. Top pulls reset paging and bottom pulls
 * request the next page through HomeDataRequest, whose listener replaces the list for page 1
 * (delayed through mHandler) or appends later pages. Playback callbacks from the base class update
 * the bar and rebind the list.
 */
package com.calvanix.wezeit.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.NetErrorActivity;
import com.calvanix.wezeit.activity.VideoActivity;
import com.calvanix.wezeit.adapter.Li_HomeAdapter;
import com.calvanix.wezeit.adapter.Li_HomeAdapter.OnHomeItemClickListener;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.interfac.OnHomePageDataRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.network.HomeDataRequest;
import com.calvanix.wezeit.service.MusicService;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("HandlerLeak")
public class AudioFragment extends BaseRefreshFragment implements
		OnClickListener {

	/**
	 * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), the minimum gap firstRefresh requires
	 * since lastRefreshTime.
	 */
	private static final int REFRESH_INTERVAL = 60 * 60 * 1000;

	private Li_HomeAdapter mAdapter;
	private ArrayList<Pager> mDataList = new ArrayList<Pager>();
	private PullToRefreshListView mRefreshListView;
	private RelativeLayout mProgressContainer;
	private RelativeLayout mNetErrorContainer;
	private long lastRefreshTime = 0;// 上次刷新的时间

	private long mStartRefreshTime;
	private HomeDataRequest mRecentDatas;

	/**
	 * Next page to request: reset to 1 on a top pull and raised by one after each successful load,
	 * so a failed or empty load asks for the same page again.
	 */
	private int mPageIndex = 1;

	private ImageView bottom_play;
	private ImageView bottom_close;
	private TextView bottom_title;
	private TextView bottom_detail;
	private ProgressBar bottom_progressbar;
	private RelativeLayout bottom_rl;
	/**
	 * Message 1002 puts the list into refreshing state (sent by firstRefresh), and 1004 replaces
	 * the list with msg.obj (sent by sendHandleRefreshDataMsg). Other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1002:
				mRefreshListView.setRefreshing(true);
				break;

			case 1004:
				handleRefreshData((ArrayList<Pager>) msg.obj);
				break;
			}
		}
	};
	/**
	 * Category key given both to HomeDataRequest and to the cache lookup, so the cached list and
	 * the request object share one key.
	 */
	private String dddd = "36";

	public AudioFragment() {

	}

	public AudioFragment(String mCatogoryFlag) {
		this.mCatogoryFlag = mCatogoryFlag;
	}

	/**
	 * Replaces rather than appends because it handles page 1 of a top pull, then ends the refresh
	 * indicator.
	 */
	private void handleRefreshData(ArrayList<Pager> dataList) {
		DebugUtils.d("request2 handleRefreshData mPageIndex: " + mPageIndex);
		mDataList.clear();
		mDataList.addAll(dataList);
		mAdapter.notifyDataSetChanged();
		handleRefreshSmoothBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audio, container, false);
		initViews(view);
		initWidget();
		setupListener();

		return view;
	}

	/**
	 * Time of the last detail launch in jump2VideoPage. Clicks within 2000 ms of it are dropped.
	 */
	private long mLastTime = 0;

	/**
	 * Restores the bottom bar from the static Constants state so a recreated view matches a
	 * running service. Progress, texts and the play/pause icon are copied, and the bar is made
	 * visible only when ISMUSICSERVICEON is set.
	 */
	private void initViews(View view) {
		bottom_rl = (RelativeLayout) view.findViewById(R.id.bottom_audio);
		bottom_rl.setOnClickListener(this);
		bottom_play = (ImageView) view.findViewById(R.id.btn_play);
		bottom_play.setOnClickListener(this);
		view.findViewById(R.id.bottom_play_rl).setOnClickListener(this);
		bottom_close = (ImageView) view.findViewById(R.id.btn_close);
		bottom_close.setOnClickListener(this);
		view.findViewById(R.id.bottom_close_rl).setOnClickListener(this);
		bottom_title = (TextView) view.findViewById(R.id.bottom_title);
		bottom_detail = (TextView) view.findViewById(R.id.bottom_detail);
		bottom_progressbar = (ProgressBar) view
				.findViewById(R.id.bottom_progressbar);
		if (Constants.ISMUSICSERVICEON) {
			bottom_progressbar.setProgress(Constants.BOTTOM_COUNT);
			bottom_title.setText(Constants.BOTTOM_TITLE);
			bottom_detail.setText(Constants.BOTTOM_DETAIL);
			if (Constants.ISPLAYINGMUSIC) {
				bottom_play.setImageResource(R.drawable.bottom_pause);
			} else {
				bottom_play.setImageResource(R.drawable.bottom_play);
			}
			bottom_rl.setVisibility(View.VISIBLE);
		}
		mRefreshListView = (PullToRefreshListView) WmmUiUtil.findViewById(view,
				R.id.audio_refresh_lv);
		mProgressContainer = (RelativeLayout) WmmUiUtil.findViewById(view,
				R.id.progressbar_container_listview);
		mNetErrorContainer = (RelativeLayout) WmmUiUtil.findViewById(view,
				R.id.neterror_container);
	}

	private void initWidget() {
		mRecentDatas = new HomeDataRequest(getActivity(), dddd);
		mRecentDatas.setHomePageDataRequestListener(mDataRequestListener);
		mAdapter = new Li_HomeAdapter(getActivity(), mDataList, mRefreshListView);
		mRefreshListView.setAdapter(mAdapter);
		// The flag is added to the host activity's window, so it applies to the whole activity,
		// not just this fragment.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	private void setupListener() {
		setOnListViewListener();
	}

	/**
	 * Cached data is shown at once, while the refreshing state starts one second later on the main
	 * thread through mHandler.
	 */
	private void loadData() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mRefreshListView.setRefreshing(true);

			}
		}, 1000);
		loadCacheData();

	}

	private void loadCacheData() {
		ArrayList<Pager> tempList = CacheManager.getLastPagerCacheData(
				getActivity(), dddd);
		if (tempList != null && tempList.size() > 0) {
			mDataList.clear();
			mDataList.addAll(tempList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	private void setOnListViewListener() {
		mRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

						mRefreshListView.smoothScrollFromBottom();

					}
				});

		mRefreshListView
				.setOnRefreshListener(new PullToRefreshTopBottomListener());

		mRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				// ListView positions count header rows, so these are subtracted to get a data
				// index. For example, with one header, position 3 maps to mDataList index 2.
				int i = pos
						- mRefreshListView.getRefreshableView()
								.getHeaderViewsCount();
				clickItem(i);
			}
		});
		mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
	}

	private void clickItem(int pos) {
		// Indexes at or beyond the list size, such as footer rows, are ignored.
		if (pos < mDataList.size()) {
			jump2AudioPage(mDataList.get(pos), pos);
		}
	}

	@Override
	protected void jump2VideoPage(Pager data, int position) {
		// A second call within 2000 ms of the previous launch returns at once, so a double tap
		// opens one page.
		if(System.currentTimeMillis() -mLastTime <2000){
			return;
		}
		Intent intent = new Intent();
		// Without a network the error screen starts instead, with no extras but still under
		// request code 106.
		if (WmmNetworkUtil.isNetworkAvailable(getActivity())) {
			intent.setClass(getActivity(), VideoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("key_intent_cur_index", position);
			bundle.putBoolean("key_intent_is_from_local", true);
			bundle.putParcelable("key_intent_obj", data);
			intent.putExtras(bundle);
		} else {
			intent.setClass(getActivity(), NetErrorActivity.class);
		}

		startActivityForResult(intent, 106);
		getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.donoting);
		mLastTime = System.currentTimeMillis();
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		DebugUtils.d("action2 onActivityResult arg0: " + arg0);
		// Only request code 106 carries a comment count. A null Intent returns early and skips the
		// adapter refresh below, while other codes just refresh the list.
		if (arg0 == 106) {
			if (arg2 == null) {
				return;
			}
			int count = arg2.getIntExtra("key_intent_comment_count", 0);
			int index = arg2.getIntExtra("key_intent_cur_index", 0);
			DebugUtils.d("comment3 home fragment index: " + index + " count: "
					+ count);
			updatePagerCommentCount(index, count);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the count as a string on the pager. An index past the end is ignored.
	 */
	private void updatePagerCommentCount(int index, int count) {
		if (mDataList != null && index < mDataList.size()) {
			mDataList.get(index).setComment("" + count);
		}
	}

	@Override
	public void firstRefresh(int delay) {
		// For example, 90 minutes after lastRefreshTime, 5,400,000 > 3,600,000, so message 1002 is
		// sent after delay ms. At 30 minutes nothing is sent.
		if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL) {
			mHandler.sendEmptyMessageDelayed(1002, delay);
		}
	}

	@Override
	public void titlebarClick(String flag) {
		// Scrolls to the top only when the clicked flag matches this fragment's category, compared
		// first by reference and then by equals.
		if (flag == mCatogoryFlag || flag.equals(mCatogoryFlag)) {
			if (mRefreshListView != null) {
				mRefreshListView.getRefreshableView().setSelection(0);
			}
		}
	}

	@Override
	public String getNowCateGoryFlag() {
		return null;
	}

	@Override
	public void pullToRefreshFromTopEvent() {
		// Resetting paging makes the success callback take the replace path. The start time feeds
		// the minimum indicator duration.
		mPageIndex = 1;
		mStartRefreshTime = System.currentTimeMillis();

		mRecentDatas.getCategoryDate(mCatogoryFlag, mPageIndex,
				AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
	}

	@Override
	public void pullToRefreshFromBottomEvent() {
		mRecentDatas.getCategoryDate(mCatogoryFlag, mPageIndex,
				AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
	}

	private OnHomePageDataRequestListener mDataRequestListener = new OnHomePageDataRequestListener() {

		@Override
		public void onLoadDataSuccess(ArrayList<Pager> dataList) {
			// All view work is skipped when the inherited isActivityInvalid check returns true.
			if (!isActivityInvalid()) {
				DebugUtils.d("request2 onLoadDataSuccess mPageIndex: "
						+ mPageIndex);
				// Page 1 replaces the list through a delayed handler message. Later pages append
				// at once and end the indicator immediately.
				if (mPageIndex == 1) {
					sendHandleRefreshDataMsg(dataList);
				} else {
					mDataList.addAll(dataList);
					mAdapter.notifyDataSetChanged();
					handleRefreshSmoothBack();
				}
				mPageIndex++;
				mNetErrorContainer.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadDataFailded(String msg) {
			if (!isActivityInvalid()) {
				CommonUtils.showToast(getActivity(), msg);
				handleRefreshSmoothBack();
				if (mProgressContainer != null) {
					mProgressContainer.setVisibility(View.GONE);
				}

				// The error view appears only when the list is empty. With data already shown, the
				// toast alone reports the failure.
				if (mNetErrorContainer != null && mDataList.isEmpty()) {
					mNetErrorContainer.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onHasNoData() {
			if (!isActivityInvalid()) {
				CommonUtils.showToast(getActivity(), R.string.has_no_data);
				handleRefreshSmoothBack();
			}
		}

		// Top-data callbacks are left empty, so such results never reach the list.
		@Override
		public void onLoadTopDataSuccess(ArrayList<Pager> dataList) {

		}

		@Override
		public void onHasNoTopData() {

		}
	};

	private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList) {
		Message msg = mHandler.obtainMessage(1004,
				dataList);
		// For example, a request that took 1200 ms is delivered 1800 ms later. Beyond 3000 ms, or
		// with mStartRefreshTime still 0, the negative delay is treated by Handler as zero.
		long timeDx = System.currentTimeMillis() - mStartRefreshTime;
		DebugUtils.d("request2 timeDx: " + timeDx);
		// keep the refresh indicator visible for at least three seconds
		mHandler.sendMessageDelayed(msg, 3000L - timeDx);
	}

	public void destroyVideo() {
		if (mAdapter != null) {
			mAdapter.destroyVideo();
			mAdapter.initCurVideoState();
		}
	}

	private void handleRefreshSmoothBack() {
		if (mRefreshListView != null) {
			mRefreshListView.onRefreshComplete();
			mRefreshListView.smotthScrollBackBottom();
		}
	}

	private OnHomeItemClickListener mHomeItemClickListener = new OnHomeItemClickListener() {
		@Override
		public void onItemClick(int index) {
			clickItem(index);
		}

		@Override
		public void onItemZaned(TextView v, int zannum, boolean opr,
				ImageView img, int status) {
			// Swaps the icon between li_zan and li_cai by comparing drawable constant states, and
			// rewrites the count. With opr true, li_zan becomes li_cai showing zannum - 1, and
			// li_cai becomes li_zan showing zannum. With opr false, li_cai becomes li_zan showing
			// zannum + 1, and li_zan becomes li_cai showing zannum. For example, opr false, li_cai
			// shown and zannum 5 gives li_zan and 6. Any other drawable leaves both views as they
			// are.
			if (opr) {
				if (img.getDrawable()
						.getCurrent()
						.getConstantState()
						.equals(getResources()
								.getDrawable(R.drawable.li_zan)
								.getConstantState())) {
					img.setImageResource(R.drawable.li_cai);
					v.setText("" + (zannum - 1));
				} else if (img.getDrawable()
						.getCurrent()
						.getConstantState()
						.equals(getResources()
								.getDrawable(R.drawable.li_cai)
								.getConstantState())) {
					img.setImageResource(R.drawable.li_zan);
					v.setText("" + zannum);
				}
			} else {
				if (img.getDrawable()
						.getCurrent()
						.getConstantState()
						.equals(getResources()
								.getDrawable(R.drawable.li_cai)
								.getConstantState())) {
					img.setImageResource(R.drawable.li_zan);
					v.setText("" + (zannum + 1));
				} else if (img.getDrawable()
						.getCurrent()
						.getConstantState()
						.equals(getResources()
								.getDrawable(R.drawable.li_zan)
								.getConstantState())) {
					img.setImageResource(R.drawable.li_cai);
					v.setText("" + zannum);
				}
			}

		}

		@Override
		public void onClickVote(VoteOption vote) {
		}

		@Override
		public void onClickImageDetail(ArrayList<UrlSize> imgList, int imgIndex) {
		}

	};

	@Override
	protected void changePlayImg(boolean isplaying) {
		super.changePlayImg(isplaying);
		// The icon and the shared ISPLAYINGMUSIC flag are kept in step, and the adapter is rebound
		// so list rows redraw with the new state.
		if (isplaying) {
			bottom_play.setImageResource(R.drawable.bottom_pause);
			Constants.ISPLAYINGMUSIC = true;
		} else {
			bottom_play.setImageResource(R.drawable.bottom_play);
			Constants.ISPLAYINGMUSIC = false;

		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void stopmusic() {
		super.stopmusic();
		bottom_rl.setVisibility(View.INVISIBLE);
		if (bottom_rl.getVisibility() == View.VISIBLE) {
			bottom_progressbar.setProgress(0);
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 300);
			ta.setDuration(800);
			bottom_rl.startAnimation(ta);
			bottom_rl.setVisibility(View.INVISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void changemusicprogress(int count) {
		super.changemusicprogress(count);
		bottom_progressbar.setProgress(count);
	}

	@Override
	protected void showbottomtitledetail(String title, String detail) {
		super.showbottomtitledetail(title, detail);
		bottom_title.setText(title);
		bottom_detail.setText(detail);
		// Only an INVISIBLE bar is shown and animated: it slides up from 300 px below its place
		// over 800 ms. A bar that is already visible just gets the new texts.
		if (bottom_rl.getVisibility() == View.INVISIBLE) {
			bottom_rl.setVisibility(View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(0, 0, 300, 0);
			ta.setDuration(800);
			bottom_rl.startAnimation(ta);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_play_rl:
		case R.id.btn_play:
			Intent intent = new Intent(getActivity(), MusicService.class);
			String action;
			// The action comes from the shared flag, and the flag is flipped at once, before the
			// service reports back. Path, title and detail are sent as empty strings.
			if (Constants.ISPLAYINGMUSIC) {
				action = "pause";
			} else {
				action = "play";
			}
			Constants.ISPLAYINGMUSIC = !Constants.ISPLAYINGMUSIC;
			intent.putExtra("path", "");
			intent.putExtra("title", "");
			intent.putExtra("detail", "");
			intent.putExtra("action", action);
			getActivity().startService(intent);
			break;
		case R.id.bottom_audio:
			// Opens the audio page at index 0 for the pager held by the application. Nothing
			// happens when none is stored.
			Pager musicdat = ((WezeitApplication) getActivity()
					.getApplication()).getMusicdata();
			if (musicdat != null) {
				jump2AudioPage(musicdat, 0);
			}
			break;
		case R.id.bottom_close_rl:
		case R.id.btn_close:
			// MusicService stops only after the user confirms. Cancel just closes the dialog.
			new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("确定要关闭该音频吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent stopserviceintent = new Intent(getActivity(),
									MusicService.class);
							getActivity().stopService(stopserviceintent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;
		}

	}
}
