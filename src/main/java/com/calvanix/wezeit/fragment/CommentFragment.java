/*
 * Shows one post's comments in a sticky-header list that is backed by separate hot and new lists,
 * both handed to CommentAdapter. The first request asks for page 1 of type "all". After that, the
 * load-more listener pages through hot comments until the request layer reports the hot end, and
 * then through new comments. A user can post from the inline box, which sends a POST whose reply
 * target comes from tapping reply on a comment, or from DoCommentActivity, which is started for
 * result 101. A posted comment is inserted into the new list and the list is scrolled by delayed
 * handler messages. Likes, reports and replies send users who are not logged in to
 * Li_MainActivity, and onLoginRegisterSuccess resumes the pending action afterwards.
 */
package com.calvanix.wezeit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.DoCommentActivity;
import com.calvanix.wezeit.adapter.CommentAdapter;
import com.calvanix.wezeit.animation.AnimatorTools;
import com.calvanix.wezeit.dialog.ReportTypeDialog;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.entity.CommentParam;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnCommentRequestListener2;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.CommentDataRequest;
import com.calvanix.wezeit.network.PostRequestTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;
import com.calvanix.wezeit.utils.WmmResUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Handles clicks on the comment button and the send text itself, and receives login results so it
 * can resume a like, comment or reply that was waiting on login.
 */
public class CommentFragment extends BaseFragment implements View.OnClickListener,LoginRegisterInterface{

	private StickyListHeadersListView mListView;
	private CommentAdapter mAdapter;
	/**
	 * Handed to the CommentAdapter constructor; the fragment appends or inserts into this list and
	 * then calls notifyDataSetChanged.
	 */
	private ArrayList<CommentInfo> mNewCommentDataList = new ArrayList<CommentInfo>();
	private ArrayList<CommentInfo> mHotCommentDataList = new ArrayList<CommentInfo>();
	private CommentDataRequest mDataRequest;
	private Button mCommentBtn;
	private EditText licommentet;
	private TextView licommentsend;
	private View rllili;
	private ReportTypeDialog mReportDialog;
	private TextView mEmptyNoticeTv;
	/**
	 * The comment waiting on a like, report or reply; it is set before the login screen or report
	 * dialog opens, and read by reportCommentRequest and the *WhenActivityBack handlers.
	 */
	private CommentInfo mCommentTemp;
	/**
	 * Set by either success callback; load-more sends nothing until this is true, so scrolling
	 * before the first response does not request a page.
	 */
	private boolean mIsFirstLoadDone = false;
	/**
	 * Both end flags are written only by the request callbacks, and they decide which list
	 * loadMoreListener pages next.
	 */
	private boolean isHotCommentEnd=false;
	private boolean isNewComeentEnd=false;
	/**
	 * Despite the names, these hold the next page number to request. Each starts at 1 and goes up
	 * by one after every non-empty page, so after one hot page arrives the next hot request asks
	 * for page 2.
	 */
	private int mHotPageSize=1;
	private int mNewPageSize=1;
	
	/**
	 * The post whose comments are shown; it is replaced by the Pager constructor, by restored
	 * state or by updatePagerData.
	 */
	private Pager mData = new Pager();
	/**
	 * Wall-clock millis of the last DoCommentActivity launch, which jump2DoCommentPage uses for
	 * its 20-second throttle.
	 */
	private long mLastCommentTime;
	/**
	 * Index in the new list where the next posted comment is inserted; it is set from the tapped
	 * comment's position and reset to 0 after each insert.
	 */
	private int mposition;
	/**
	 * Limits the "no more comments" toast to once per fragment instance.
	 */
	private boolean loadmorecommentFlag = true;
	/**
	 * Pages hot comments first and new comments after. For example, with hot not ended a hot page
	 * is fetched; with hot ended and new not ended a new page is fetched; with both ended the
	 * loading state is closed and the toast may show.
	 */
	private StickyListHeadersListView.OnLoadMoreListener loadMoreListener = new StickyListHeadersListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {
			int id = AppUtils.convertStrToInt(mData.getId());
			DebugUtils.d("more2 here isHotCommentEnd: " + isHotCommentEnd+" isNewComeentEnd: "+isNewComeentEnd+" mIsFirstLoadDone: "+mIsFirstLoadDone);
			if(!isHotCommentEnd){
				if(mIsFirstLoadDone){
					mDataRequest.fetchCommentData(id, "hot", mHotPageSize);
				}
			}else{
				if(!isNewComeentEnd){
					if(mIsFirstLoadDone){
						mDataRequest.fetchCommentData(id, "new", mNewPageSize);
					}
				}else{
					DebugUtils.d("more2 onLoadMore loadMoreCompleat");
					mListView.loadMoreCompleat();
					if (loadmorecommentFlag) {
					// The toast appears only when the adapter holds at least 10 items, so short
					// threads end silently.
					if (mAdapter!=null && mAdapter.getCount() >= 10) {
						Toast.makeText(getActivity(), WmmResUtil.getStringRes(getActivity(), R.string.comment_nomorenewcomment),
								Toast.LENGTH_SHORT).show();
						loadmorecommentFlag = false;
					}
					}
				}
			}
			// The result depends only on the new-comment end flag, whichever branch ran above.
			if(!isNewComeentEnd){
				return true;
			}else{
				return false;
			}
		}
	};
	/**
	 * Reply target of the inline box: pid is the tapped comment's id and under_id its thread id.
	 * Both null means a top-level comment; both are cleared whenever the keyboard is seen as
	 * hidden.
	 */
	private String pid;
	private String under_id;

	public CommentFragment() {

	}
	/**
	 * mData must be set here or restored from saved state before onCreateView, because the first
	 * fetch reads its id.
	 */
	public CommentFragment(Pager data) {
		mData = data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_comment, container, false);
		DebugUtils.d("save2 comment fragment onCreateView");
		// initView must come first since every later step uses its views, and initWidget must come
		// before setupListener, which attaches listeners to the mDataRequest and mAdapter it
		// creates.
		initView(convertView);
		initWidget();
		setupListener();
		// Restoring before initData makes the first fetch use the restored post id.
		onRestoreData(savedInstanceState);
		initData();
		mposition = 0;
		return convertView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugUtils.d("save2 news2 comment onSaveInstanceState");
		outState.putParcelable("key_save_instance_pager", mData);
		super.onSaveInstanceState(outState);
	}

	public void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 news2 comment onRestoreData savedInstanceState null: "+(savedInstanceState == null));
		if (savedInstanceState != null) {
			// The lists and page counters are reset so the reload that follows starts at page 1
			// without duplicating retained items.
			mData = savedInstanceState.getParcelable("key_save_instance_pager");
			DebugUtils.d("save2 news2 comment onRestoreData mData null: "+(mData == null));
			mNewCommentDataList.clear();
			mHotCommentDataList.clear();
			mHotPageSize = 1;
			mNewPageSize = 1;
		}
	}
	
	private void initView(View convertView) {
		rllili = (View) convertView.findViewById(R.id.rl_lili);
		mListView = (StickyListHeadersListView) convertView.findViewById(R.id.detail_container);
		mEmptyNoticeTv = (TextView) convertView.findViewById(R.id.comment_empty);
		mCommentBtn = (Button)convertView.findViewById(R.id.comment_btn);
		licommentet = (EditText)convertView.findViewById(R.id.comment_et);
		licommentsend = (TextView)convertView.findViewById(R.id.send_tv);
	}

	private void initWidget() {
		initCommentWidget();
	}

	private void setupListener() {
		setupCommentListener();
		mEmptyNoticeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClickEmptyCommentNotice();
			}
		});
		mCommentBtn.setOnClickListener(this);
		licommentsend.setOnClickListener(this);
		rllili.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// a small height difference means the soft keyboard is hidden
						int heightDiff = rllili.getRootView().getHeight() - rllili.getHeight();
						if (heightDiff < 300) {
							Log.e("隐藏了隐藏了隐藏了软键盘", "         ");
							licommentet.setHint("");
							licommentet.setText("");
							under_id = null;
							pid = null;
						}
					}
				});
		// Registers this fragment as the receiver of login results; onLoginRegisterSuccess below
		// dispatches on the action code.
		setLoginRegisterInterface(this);
	}

	private void handleClickEmptyCommentNotice() {
		boolean hasUser = SettingManager.hasUser(getActivity());
		if(hasUser){
			handleDoComment("");
		}else{
			DebugUtils.d("login2 favorite not login, so show dialog");
			Intent intent = new Intent(getActivity(),Li_MainActivity.class);
			startActivity(intent);
		}
	}

	private void initData() {
		loadFirstAllCommentData();
	}
	
	/**
	 * Also gives the adapter the post's total comment count, parsed from the Pager's comment
	 * string.
	 */
	private void loadFirstAllCommentData() {
		int id = AppUtils.convertStrToInt(mData.getId());
		mDataRequest.fetchCommentData(id, "all" , 1);
		mAdapter.setCommentCount(AppUtils.convertStrToInt(mData.getComment()));
	}

	private void setupCommentListener() {
		setupCommentRequestListener();
		setupAdapterListener();
		mListView.setOnLoadMoreListener(loadMoreListener);
		setupListviewListener();
	}
	
	private void initCommentWidget() {
		// Needs mListView from initView, because the adapter receives the list view and is set on
		// it.
		mDataRequest = new CommentDataRequest(getActivity());
		
		mAdapter = new CommentAdapter(getActivity(), mNewCommentDataList,mHotCommentDataList,mListView);
		
		mListView.setAdapter(mAdapter);
	}
	
	private void setupCommentRequestListener(){
		mDataRequest.setOnCommentRequestListener(new CommentDataRequest.OnCommentRequestListener() {
			@Override
			public void onLoadNewDataSuccesss(ArrayList<CommentInfo> dataList) {
				// Results that arrive after the activity is gone or finishing are dropped
				// entirely.
				if(!isActivityInvalid()){
					mIsFirstLoadDone = true;
					if(dataList!=null && dataList.size()>0){
						int size=dataList.size();
						// A first new page of at most 3 items tells the adapter to show every new
						// comment; for example, 2 comments on page 1 set the flag.
						if(mNewPageSize==1  &&  size<=3){
							mAdapter.mShowAllNewComment=true;
						}
						mNewPageSize++;
						mNewCommentDataList.addAll(dataList);
						mAdapter.notifyDataSetChanged();
					}
					// Called even for a null or empty page so the list's loading state always
					// ends.
					mListView.loadMoreCompleat();
					checkHasCommentState();
				} 
			}
			
			@Override
			public void onLoadHotDataSuccesss(ArrayList<CommentInfo> dataList) {
				if(!isActivityInvalid()){
					mIsFirstLoadDone = true;
					DebugUtils.d("comment2 adjust onLoadHotDataSuccesss");
					if(dataList!=null && dataList.size()>0){
						int size=dataList.size();
						if(mNewPageSize==1  &&  size<=3){
							mAdapter.mShowAllHotComment=true;
						}
						mHotPageSize++;
						mHotCommentDataList.addAll(dataList);
						mAdapter.notifyDataSetChanged();
					}
					// Stored as the scroll target that moveItemPos uses after a comment is posted.
					mHotItemSize = mAdapter.getHotCount();
					DebugUtils.d("comment2 adjust onLoadHotDataSuccesss mHotItemSize: "+mHotItemSize);
					mListView.loadMoreCompleat();
					checkHasCommentState();
				}
			}
			
			@Override
			public void onLoadDataError() {
				if(!isActivityInvalid()){
					mListView.loadMoreCompleat();
					checkHasCommentState();
				}
			}

			@Override
			public void onHotCommentEnd(boolean isEnd) {
				DebugUtils.d("comment2 more2 here2 onHotCommentEnd isEnd: " + isEnd);
				isHotCommentEnd=isEnd;
			}

			@Override
			public void onNewCommentEnd(boolean isEnd) {
				DebugUtils.d("comment2 more2 here2 onNewCommentEnd isEnd: " + isEnd);
				isNewComeentEnd=isEnd;
			}
		});
	}
	
	@Override
	protected boolean isActivityInvalid() {
		return getActivity()==null || getActivity().isFinishing();
	}

	private void setupAdapterListener(){
		mAdapter.setOnCommentListener(new CommentAdapter.OnCommentListener() {

			@Override
			public void reply(int commentId, String commentman, String comment) {
				
			}

			@Override
			public void getMoreData(Button v) {
			}

			@Override
			public void onClickZan(CommentInfo comment) {
				handleClickZan(comment);
			}

			@Override
			public void onNotRegister(CommentInfo comment) {
				mCommentTemp = comment;
				DebugUtils.d("login2 dian zan not login, so show dialog");
				handleClickZan(comment);
			}

			@Override
			public void onReportComment(CommentInfo data) {
				handleClickReprot(data);
			}

			@Override
			public void onSendMsgToFra(CommentInfo comment,int position) {
				pid = comment.getId();
				if (!comment.getUnder_id().equals("")) {
					under_id = comment.getUnder_id();
				}else {
					under_id = comment.getId();
				}
				licommentet.setHint("@"+comment.getNickname());
				// The new comment will be inserted at this position in the new list.
				mposition = position;
				InputMethodManager inputManager = (InputMethodManager) licommentet.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(licommentet, 0);
			}
		});
	}
	
	/**
	 * Checks run in order: login, already reported in the local DB, the report rate limit, and
	 * then the dialog. The comment is kept in mCommentTemp for the dialog callback.
	 */
	private void handleClickReprot(CommentInfo data) {
		mCommentTemp = data;
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		boolean isLogin = SettingManager.hasUserLogin(user);
		if (isLogin) {
			boolean isReported = DBManager.isReported(getActivity(), mCommentTemp.getId());  
			DebugUtils.d("report2 handleClickReprot isReported: " + isReported);
			if(isReported){
				CommonUtils.showToast(getActivity(), R.string.notice_already_report);
			}else{
				
				boolean isOver = SettingManager.isReportCountOvered(getActivity());
				DebugUtils.d("report2 handleClickReprot isOver: " + isOver);
				if(isOver){
					CommonUtils.showToast(getActivity(), R.string.notice_report_too_quick);
				}else{
					showReportTypeDialog();
				}
			}
		}else {
			Intent intent = new Intent(getActivity(),Li_MainActivity.class);
			startActivity(intent);
		}
			
	}
	
	private void showReportTypeDialog() {
		// The dialog is built once and reused, so its listener is attached only at creation.
		if(mReportDialog==null){
			mReportDialog = new ReportTypeDialog(getActivity());
			setReportDialogListener(mReportDialog);
		}
		
		if(!mReportDialog.isShowing()){
			mReportDialog.show();
		}
		
	}
	
	private void setReportDialogListener(ReportTypeDialog dialog){
		dialog.setOnReportListener(new ReportTypeDialog.OnReportListener() {
			@Override
			public void onClickReport(int type) {
				 reportCommentRequest(type);
			}
		});
	}
	
	/**
	 * Sends the report, counts it toward the rate limit and records the id locally so the same
	 * comment is blocked next time. The success toast shows right after sending, before any
	 * response. Nothing happens without a uid or a stored comment.
	 */
	private void reportCommentRequest(int type){
		DebugUtils.d("report2 reportCommentRequest type: " + type);
		RegisteredUserData data = SettingManager.getRegisterUserData(getActivity());
		if(data==null || TextUtils.isEmpty(data.getUid())){
			return ;
		}
		
		if(mCommentTemp!=null){
			mDataRequest.reportCommentRequest(data.getUid(),mCommentTemp.getId(),type,mData.getId());
			
			SettingManager.reportRecordAddOne(getActivity());
			CommonUtils.showToast(getActivity(), R.string.report_success);
			
			SimpleIdRecord record = new SimpleIdRecord();
			record.setPostId(AppUtils.convertStrToInt(mCommentTemp.getId()));
			DBManager.addReportRecord2Db(getActivity(), record);
			
			mAdapter.updateReportDataList();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setupListviewListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position includes header views; for example, with 1 header a tap at
				// position 3 maps to item 2. Only comments with a non-empty pid open the reply
				// page.
				int headerCount = mListView.getHeaderViewsCount();
				DebugUtils.d("comment2 onItemClick position: "+position+" headerCount: "+headerCount);
				int i = position - headerCount;
				if(i>=0){
					CommentInfo c = mAdapter.getItem(i);
					if(c!=null && !TextUtils.isEmpty(c.getPid())){
						boolean isLogin = SettingManager.hasUser(getActivity());
						
						if(isLogin){
							handleReply(c);
						}else{
							DebugUtils.d("login2 replay, not login, so show dialog");
							mCommentTemp = c;
							Intent intent = new Intent(getActivity(),Li_MainActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});
	}
	
	/**
	 * The notice shows only when the adapter is empty, and tapping it starts a comment.
	 */
	private void checkHasCommentState() {
		if(mEmptyNoticeTv!=null){
			mEmptyNoticeTv.setVisibility(mAdapter.isEmpty() ? View.VISIBLE:View.GONE);
		}
	}
	
	private void handleReply(CommentInfo data) {
		// Prefills the reply with "//@nickname:content" and sends the tapped comment's id as pid.
		String orignComment = getReplayPrefixByComment(data);
		CommentParam params = getCommentParams(orignComment,""+data.getId());
		jump2DoCommentPage(params);
	}
	
	private void handleDoComment(String originalcomment) {
		CommentParam params = getCommentParams(originalcomment,"");
		jump2DoCommentPage(params);
	}
	
	/**
	 * Returns null when no registered user is stored; callers pass that result on as the intent
	 * extra unchanged.
	 */
	public CommentParam getCommentParams(String orignComment,String pid) {
		RegisteredUserData userData = SettingManager.getRegisterUserData(getActivity());
		CommentParam params = null;
		if(userData==null){
			return null;
		}
		params = new CommentParam();
		DebugUtils.d("comment2 post2 pid: "+pid);
		params.setPost_id(mData.getId());
		params.setUid(userData.getUid());
		params.setContent(orignComment);
		params.setPid(pid);
		params.setModel(mData.getModel());
		return params;
	}
	
	/**
	 * True from sending an inline comment until the success or failure callback clears it, so
	 * repeated taps send only once.
	 */
	private boolean mIsPublishing = false;
	
	private void handlClickPublish() {
		if(mIsPublishing){
			// ignore clicks while a comment is being published
			DebugUtils.d("post2 handlClickPublish, but is publishing, so return");
		}else{
			String content = licommentet.getText().toString();
			// Empty text gives a toast, 1 to 140 characters are sent, and 141 or more give a
			// toast; the keyboard closes for any non-empty input.
			if (content.length() <= 0) {
				Toast.makeText(getActivity(), "您输入的为空!", Toast.LENGTH_LONG).show();
			}else {
				if (content.length() <= 140) {
					mIsPublishing = true;
					CommentThisPager(content);
				}else {
					Toast.makeText(getActivity(), "输入的文字过长", Toast.LENGTH_LONG).show();
				}
				WmmUiUtil.closeInput(getActivity());
			}
		}
	}
	

	/**
	 * Assembles the request as a query string: content is Uri-encoded, pid and under_id are added
	 * only when set, and time is Unix seconds. CommonUtils turns that URL into the posted map, and
	 * the result goes to mCommentListener with task code 10.
	 */
	private void CommentThisPager(String content) {
		HashMap<String, String> requestParm = new HashMap<String, String>();
		requestParm.put("post_id", mData.getId());
		requestParm.put("model", mData.getModel());
		String uid = PreferenceUtils.getRegisterUserData(getActivity()).getUid();
		requestParm.put("uid", uid);
		requestParm.put("content", content);
		requestParm.put("pid", pid);
		requestParm.put("under_id", under_id);
		String time = (System.currentTimeMillis()/1000) +"";
		String deviceId= CommonUtils.getDeviceId(getActivity());
		String url = WezeitAPI.getDoCommentUrl2();
		Log.e("lililili", "      "+url);
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);
		buffer.append("&post_id=" +mData.getId());
		buffer.append("&model=" +mData.getModel());
		buffer.append("&uid=" +uid);
		buffer.append("&content=" +Uri.encode(content));
		if (pid != null) {
			buffer.append("&pid=" +pid);
		}
		if (under_id != null) {
			buffer.append("&under_id=" +under_id);
		}
		buffer.append("&time=" +time);
		buffer.append("&device_id=" +deviceId);
		
		String liliurl = buffer.toString();
		HashMap<String, String> maplili = CommonUtils.getMapFromUrlWithMd5(liliurl);
		String md5 = CommonUtils.getSignature(WezeitAPI.getDoCommentUrlMd5Map(mData.getUid(), time, deviceId, mData.getId()));
		requestParm.put("sign", md5);
		requestParm.put("device_id", deviceId);
		requestParm.put("time", time);
		
		new PostRequestTask(getActivity(), url, maplili, mCommentListener, 10).execute();
		WmmUiUtil.closeInput(getActivity());
	}
	
	/**
	 * Both outcomes clear mIsPublishing, so another inline comment can be sent afterwards.
	 */
	private OnCommentRequestListener2 mCommentListener = new OnCommentRequestListener2() {

		@Override
		public void onCommentSuccess(CommentInfo data) {
			handleCommentSuccess(data);
		}

		@Override
		public void onCommentFailed(String msg) {
			handleDataRequestFailed(msg);
		}
	};
	/**
	 * Counts scroll attempts after an insert; it is reset on each insert and stops rescheduling at
	 * 10.
	 */
	private int mAdjustItemCount = 0;
	private int mHotItemSize;
	
	private void handleDataRequestFailed(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		mIsPublishing = false;
	}
	
	/**
	 * Clears the publish guard first, then raises the stored comment count, inserts the comment
	 * and logs the analytics event.
	 */
	private void handleCommentSuccess(CommentInfo comment) {
		Toast.makeText(getActivity(), "评论成功！", Toast.LENGTH_LONG).show();
		mIsPublishing = false;
		handleCommentCountAddOne(mData);
		handleRefreshCommentData(comment);
		addCommentAnalyze(getActivity(),mData);
	}
	
	/**
	 * Logs the event with the post id and device id and a value of 1.
	 */
	private static void addCommentAnalyze(Context context,Pager data){
		HashMap<String, String> map = getCommentAnalyzeMap(data, CommonUtils.getDeviceId(context));
		MobclickAgent.onEventValue(context, "commentJSSJ", map, 1);
	}
	
	public static HashMap<String,String> getCommentAnalyzeMap(Pager data,String deviceId){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("postid", data.getId());
		map.put("device_id", deviceId);
		return map;
	}
	
	/**
	 * The count is stored as a string; for example "12" becomes "13". A null Pager is ignored.
	 */
	private void handleCommentCountAddOne(Pager data) {
		if(data!=null){
			int count = AppUtils.convertStrToInt(data.getComment());
			data.setComment((count+1)+"");
		}
	}
	
	private void jump2DoCommentPage(CommentParam params){
		// Integer division truncates, so 19.9 seconds counts as 19 and is still throttled. The
		// time is updated only when the activity actually starts.
		long delt = (System.currentTimeMillis() - mLastCommentTime)/1000;
		if(delt<20){
			CommonUtils.showToast(getActivity(), R.string.comment_frequent_notice);
		}else{
			Intent intent = new Intent(getActivity(), DoCommentActivity.class);
			intent.putExtra("key_intent_comment_params", params);
			intent.putExtra("key_intent_pager", mData);
			intent.putExtra("key_intent_action", 105);
			startActivityForResult(intent, 101);
			mLastCommentTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 101 matches the request code used in jump2DoCommentPage.
		if(requestCode == 101){
			handleCommentResult(intent);
		}
	}
	
	private void handleCommentResult(Intent intent) {
		// With no result data the throttle is reset so the user can open the page again at once.
		if(intent==null){
			mLastCommentTime = 0;
			return ;
		}
		// The count is always written back, defaulting to the current count. Only state 20 with a
		// returned comment inserts it; the default state 21 does not.
		int state = intent.getIntExtra("key_intent_comment_result_state", 21);
		CommentInfo data = intent.getParcelableExtra("key_intent_obj");
		int count = intent.getIntExtra("key_intent_comment_count", AppUtils.getCommentCount(mData));
		mData.setComment(""+count);
		DebugUtils.d("comment2 result state: "+state+" data != null: "+(data!=null)+" count: "+count);
		DebugUtils.d("comment3 comment fragment count: "+count);
		if(state==20 && data!=null){
			handleRefreshCommentData(data);
		}
	}
	
	/**
	 * Each *WhenActivityBack handler checks login again and does nothing if the user is still not
	 * logged in.
	 */
	private void handleCommentArticleWhenActivityBack() {
		boolean isLogin = SettingManager.hasUser(getActivity());
		if(!isLogin){
			DebugUtils.d("login2 handleCommentArticleWhenActivityBack not register, so return");
			return ;
		}
		handleDoComment("");
	}
	private void handleDianZanWhenActivityBack() {
		boolean isLogin = SettingManager.hasUser(getActivity());
		if(!isLogin){
			DebugUtils.d("login2 handleDianZanWhenActivityBack not register, so return");
			return ;
		}
		// Updates the adapter's like state first and then sends the like for the stored comment.
		mAdapter.dianZan();
		handleDianZan(mCommentTemp);
	}
	
	private void handleCommentReplyWhenActivityBack() {
		boolean isLogin = SettingManager.hasUser(getActivity());
		if(!isLogin){
			DebugUtils.d("login2 handleCommentReplyWhenActivityBack not register, so return");
			return ;
		}
		handleReply(mCommentTemp);
	}
	
	/**
	 * MSG_MOVE_ITEM runs one scroll attempt, and MSG_CHANGEITEM resets the insert position to the
	 * top.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case MSG_MOVE_ITEM:
				moveItemPos();
				break;
			case MSG_CHANGEITEM:
				mposition = 0;
				
			}
		};
	};
	
	private final int MSG_MOVE_ITEM = 11;
	private final int MSG_CHANGEITEM =12;
	
	/**
	 * The first call comes 500 ms after an insert, and each call reschedules itself at 100 ms
	 * until mAdjustItemCount reaches 10, giving at most 10 scrolls per insert.
	 */
	private void moveItemPos(){
		DebugUtils.d("comment2 adjust moveItemPos mHotItemSize: "+mHotItemSize);
		mListView.requestFocusFromTouch();
		mListView.smoothScrollToPosition(mHotItemSize);
		mAdjustItemCount++;
		if(mAdjustItemCount<10){
			adjustItemPosWhenClick(100);
		}
	}
	/**
	 * Used for both inline posts and DoCommentActivity results. The nickname falls back to the
	 * username when empty, and the avatar also comes from the local user. The comment is inserted
	 * at mposition, which is then reset to 0, so the next insert goes to the top.
	 */
	public void handleRefreshCommentData(CommentInfo data) {
		if(mAdapter!=null){
			RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
			if(user!=null){
				if(!user.getNickName().equals("")){
					data.setNickname(user.getNickName());
				}else{
					data.setNickname(user.getUsername());
				}
				data.setAvatar(user.getAvatar());
			}
			mNewCommentDataList.add(mposition,data);
			if(mNewPageSize==1  &&  mNewCommentDataList.size()<=3){
				mAdapter.mShowAllNewComment=true;
			}
			mAdapter.notifyDataSetChanged();
			checkHasCommentState();
			mAdjustItemCount = 0;
			DebugUtils.d("comment2 adjust onLoadNewDataSuccesss success");
			adjustItemPosWhenClick(500);
			mposition = 0;
		}
	}
	
	private void adjustItemPosWhenClick(int delay){
		DebugUtils.d("comment2 adjust adjustItemPosWhenClick delay: "+delay);
		mHandler.sendEmptyMessageDelayed(MSG_MOVE_ITEM, delay);
	}
	
	/**
	 * Without a user, the comment is stored so handleDianZanWhenActivityBack can like it after
	 * login.
	 */
	private void handleClickZan(CommentInfo comment) {
		DebugUtils.d("user2 handleClickZan");
		boolean isHasUser = SettingManager.hasUser(getActivity());
		if (isHasUser) {
			handleDianZan(comment);
		}else {
			mCommentTemp = comment;
			Intent intent = new Intent(getActivity(),Li_MainActivity.class);
			startActivity(intent);
			DebugUtils.d("login2 dian zan not login, so show dialog");
		}
	}
	
	/**
	 * Posts an "up" like with task code 11 and no result listener; the type field carries the
	 * post's model.
	 */
	private void handleDianZan(CommentInfo comment) {
		RegisteredUserData userData = SettingManager.getRegisterUserData(getActivity());
		HashMap<String, String> requestParm = new HashMap<String, String>();
		requestParm.put("post_id", mData.getId());
		requestParm.put("comment_id", comment.getId());
		requestParm.put("flag", "up");
		requestParm.put("type", mData.getModel());
		requestParm.put("uid",userData.getUid());
		new PostRequestTask(getActivity(), WezeitAPI.getZanUrl2(), requestParm, 11).execute();
	}
	
	private String getReplayPrefixByComment(CommentInfo c) {
		// Line breaks are removed so the quoted content stays on one line in the prefix.
		String content = AppUtils.removeNextLineSymbol(c.getContent());
		String originalcomment = "//@"+c.getNickname()+":"+content;
		return originalcomment;
	}
	/**
	 * Fades the list in over 500 ms only if it is not already visible.
	 */
	public void showListView(){
		if(mListView!=null && mListView.getVisibility()!=View.VISIBLE){
			mListView.setVisibility(View.VISIBLE);
			mListView.startAnimation(AnimatorTools.AlphaAnimationTool(0f, 1f, 500));
		}
	}
	
	/**
	 * Replaces only the post; comments already loaded are not refetched.
	 */
	public void updatePagerData(Pager data){
		this.mData = data;
	}

	@Override
	public void onAttach(Activity activity) {
		DebugUtils.d("save2 comment fragment onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugUtils.d("save2 comment fragment onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugUtils.d("save2 comment fragment onCreate");
		super.onCreate(savedInstanceState);
		// The instance survives a configuration change; onRestoreData clears its lists and paging
		// counters, and onCreateView rebuilds the views and adapter.
		setRetainInstance(true);
	}
	
	@Override
	public void onStop() {
		DebugUtils.d("save2 comment fragment onStop");
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		DebugUtils.d("save2 comment fragment onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		DebugUtils.d("save2 comment fragment onDetach");
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_btn:
			handleClickCommentBtn();
			break;
		case R.id.send_tv:
			boolean isLogin = SettingManager.hasUser(getActivity());
			if (isLogin) {
				handlClickPublish();
				// The box is cleared even when the text was rejected or ignored during publishing.
				licommentet.setText("");
			}else {
				Intent intent = new Intent(getActivity(),Li_MainActivity.class);
				startActivity(intent);
			}
			
			break;
		}
	}

	private void handleClickCommentBtn() {
		boolean isLogin = SettingManager.hasUser(getActivity());
		if(isLogin){
			handleDoComment("");
		}else{
			Intent intent = new Intent(getActivity(),Li_MainActivity.class);
			startActivity(intent);
		}
	}
	

	@Override
	public void onLoginRegisterSuccess(int action) {
		// Code 4 resumes an article comment, 3 a like and 6 a reply; any other code is ignored.
		switch(action){
		case 4:
			handleCommentArticleWhenActivityBack();
			break;
		case 3:
			handleDianZanWhenActivityBack();
			break;
		case 6:
			handleCommentReplyWhenActivityBack();
			break;
		}
	}
	@Override
	public void onTouristRegisterSuccess() {
		
	}
	@Override
	public void onTouristRegisterFailed(int errorcode, String msg) {
		
	}
}
