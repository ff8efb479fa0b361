/*
 * Shows one article in a WebView and acts as the JavaScript bridge for that page, so page scripts
 * can ask for subscribe, vote, like, card up/down votes, quiz results, image viewing and card
 * detail pages. Bridge methods run on the WebView's bridge thread, so most of them post their work
 * to mHandler, or to the second handler built in initHandler, before touching views or calling
 * loadUrl. Results go back to the page as "javascript:" URLs such as changeUl, clientFollowed and
 * showVoteResult. The article itself is the Pager held in mData, and the signed-in user is re-read
 * into mUser at load, resume and login. Local state for subscriptions, likes, votes and card votes
 * is kept through DBManager, and the server is told in parallel without waiting for its answer.
 */
package com.calvanix.wezeit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.DP;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.CommentActivityYouUp;
import com.calvanix.wezeit.activity.ImageDetailSlideActivity;
import com.calvanix.wezeit.activity.WorkCollectionActivity;
import com.calvanix.wezeit.dialog.Li_Uup_Dialog;
import com.calvanix.wezeit.dialog.QuizResultDialog;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.QuizResult;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdLikedRecord;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.UupLikedRecord;
import com.calvanix.wezeit.entity.Vote;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.interfac.OnNewsCommentInterListener;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.DiscoverDataRequest;
import com.calvanix.wezeit.network.GetDataRequest;
import com.calvanix.wezeit.network.MoodCommentDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.view.CustomWebView;
import com.calvanix.wezeit.view.GlideTransform;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouUp_NewsFragment extends BaseFragment implements LoginRegisterInterface{

	/**
	 * Target size for the quiz share thumbnail; handleShareImage passes both values to the
	 * WezeitAPI thumbnail builders.
	 */
	private final int WIDTH_DEFALUT = 1080;
	private final int HEIGHT_DEFALUT = 1899;
	/**
	 * Used for both WorkCollectionActivity and CommentActivityYouUp, so returning from either page
	 * makes onActivityResult re-read the subscription state and push it to the page.
	 */
	private static final int CODE_JUMP_TO_WORK_COLLECTION_PAGE = 100;
	/**
	 * What-code for mHandler; sendShowQuizResultMsg sends it and handleMessage turns it into the
	 * quiz dialog.
	 */
	private final int MSG_SHOW_QUIZ_RESULT = 20;
	private CustomWebView mWebView;

	private RelativeLayout mSubscribeRl;
	private LinearLayout mHeaderLl;
	private ImageView mAvaterIv;
	private TextView mNameTv;
	private TextView mTimeTv;
	private Button mSubscribeBtn;

	private String mWebUrl;
	private DiscoverDataRequest mDataRequest;
	private ViewGroup mHeadview_container;
	private Pager mData = new Pager();
	private OnNewsCommentInterListener mOnNewsCommentInterListener;
	private boolean mIsFromSubscriptionPage = false;
	private QuizResultDialog mQuizDialog;
	private RegisteredUserData mUser = new RegisteredUserData();
	private MoodCommentDataRequest moodCommentEvent;
	/**
	 * Whether the current article is liked, recomputed from the database on each page finish and
	 * on each like tap rather than trusted between calls.
	 */
	private boolean isZaned = false;
	/**
	 * Per-tap action strings for the card vote server call: "add", "remove" or empty. wezeit_digg
	 * sets them, sends them, then resets both to empty.
	 */
	private String good = "";
	private String bad = "";
    private Li_Uup_Dialog lili;
    private Handler handler;
	/**
	 * Sort label handed to Li_Uup_Dialog as the current choice. The handler keeps it as "hot",
	 * "new" or "zhengyi", while the sort parameter sent for the third option is "dispute".
	 */
	private String hot_new_zhengyi;
	// blocks opening the card page again until onStop resets it
	public static int cardPageOpenCount = 0;
	/**
	 * Set only after handleVote runs in this fragment, and read through isVotedHere.
	 */
	private boolean mIsVotedHere = false;
	/**
	 * Placeholder counts returned by getVoteResultArr until notifyH5VotedState replaces them with
	 * real left/right counts.
	 */
	private int [] mVoteResultArr = new int[]{100, 500};
	/**
	 * When set, tapping the publisher avatar closes the host activity instead of opening the
	 * publisher's work page.
	 */
	public void setIsFromSubscriptionPage(boolean isSubscription){
		mIsFromSubscriptionPage = isSubscription;
		DebugUtils.d("discovery2 news2 setIsFromSubscriptionPage: " + mIsFromSubscriptionPage);
	}
	public static YouUp_NewsFragment newInstance(Pager data){
		// The pager is stored under the same key that onCreate reads back, so the two strings must
		// stay equal.
		YouUp_NewsFragment fragment = new YouUp_NewsFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_save_instance_pager", data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if(getArguments() != null){
			// With no arguments, mData stays the empty Pager from its field initializer.
			mData = getArguments().getParcelable("key_save_instance_pager");
		}
		// A retained instance keeps mData, mUser and the flags across configuration changes, while
		// the view and WebView are still built again in onCreateView.
		setRetainInstance(true);		
		hot_new_zhengyi = "hot";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Order matters: initView binds mWebView, initWidget configures it and creates
		// mDataRequest, setupListener needs both, and only then does initData start the first
		// load. The second handler is created last.
		View convertView = inflater.inflate(R.layout.youup_fragment_news, container, false);
		DebugUtils.d("save2 news fragment onCreateView");
		initView(convertView);
		initWidget();
		setupListener(convertView);
		initData();		
		initHandler();
		return convertView;
	}
	public void initHandler() {
		// This handler is given to Li_Uup_Dialog in wezeit_hot and also receives delayed page
		// calls. Codes 1–3 reload the page with a sort order, 23 and 25 run a queued javascript
		// URL, and 28 clears the saved card message.
		handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Each sort choice reloads the whole page through initData(type), which
                    // appends the matching sort parameter and also refreshes mUser.
                    case 1:
                    {
						initData("hot");
						hot_new_zhengyi = "hot";
                    }
                    break;
                    case 2:
                    {
						initData("new");
                                hot_new_zhengyi = "new";
                    }
                    break;
                    case 3:
					{
						initData("dispute");
                                hot_new_zhengyi = "zhengyi";
                    }
                    break;

                    // Sent by wezeit_digg 500 ms after a card vote, carrying a changeUl call with
                    // the new counts.
                    case 23:
					{
						String url = (String) msg.obj;
						mWebView.loadUrl(url);
					}
					break;
					// Sent by wezeit_card_digg_status for each card that has a saved vote record.
					case 25:
					{
						String url = (String) msg.obj;
						mWebView.loadUrl(url);
					}
					break;
					// Sent by onResume 500 ms after the saved card message was pushed to the page,
					// so the message is applied once and then removed.
					case 28:
					{
						PreferenceUtils.DeleteUupCardMessage(getActivity());
					}
					break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
	}

	private void initView(View convertView) {
		// Must run first because it binds mWebView and the container that destroyWebview later
		// empties.
		initHeaderView(convertView);
		// One dialog instance is reused for every sort menu opened by wezeit_hot.
		lili = new Li_Uup_Dialog();
		mSubscribeRl = (RelativeLayout)convertView.findViewById(R.id.subscription_rl);
		mHeaderLl = (LinearLayout)convertView.findViewById(R.id.header_ll);
		mAvaterIv = (ImageView)convertView.findViewById(R.id.avater_iv);
		mNameTv = (TextView)convertView.findViewById(R.id.name_tv);
		mTimeTv = (TextView)convertView.findViewById(R.id.time_tv);
		mSubscribeBtn = (Button)convertView.findViewById(R.id.subscribe_btn);
	}

	private void initWidget() {
		initBodyWidget();		
		// Created after the WebView settings because setupListener registers its callback right
		// away.
		mDataRequest = new DiscoverDataRequest();
	}

	private void setupListener(View view) {
		setupWebViewListener();		
		// The scroll listener reaches the WebView only if setOnWebviewScrollListener was called
		// before onCreateView.
		mWebView.setOnWebviewScrollListener(mOnWebviewScrollListener);
		mSubscribeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAddCancelSubscribe(true);
			}
		});
		mAvaterIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleClickSubscriptionAvater();
			}
		});
		setLoginRegisterInterface(this);
		// A successful publisher lookup (started from handleClickSubscriptionAvater) opens the
		// work collection page. Empty and failed results are ignored.
		mDataRequest.setOnPublisherDataRequestListener(new OnDataRequestListener<Discovery>() {

			@Override
			public void onHasNoData() {}

			@Override
			public void onDataRequsetSuccess(Discovery data) {
				jump2WorkCollectionPage(data);
			}

			@Override
			public void onDataRequsetFailed(String msg) {}
		});
	}
	private void jump2WorkCollectionPage(Discovery data){
		// The lookup finishes asynchronously, so the activity may already be gone; starting a page
		// from a finishing activity is skipped.
		if(getActivity() != null && !getActivity().isFinishing()){
			Intent intent = new Intent(getActivity(), WorkCollectionActivity.class);
			intent.putExtra("key_intent_obj", data);
			startActivityForResult(intent, CODE_JUMP_TO_WORK_COLLECTION_PAGE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CODE_JUMP_TO_WORK_COLLECTION_PAGE){
			// The other page may have changed the subscription, so the database is read again
			// instead of trusting the button's selected state.
			boolean isSubscribed = DBManager.isSubscribed(getActivity(), mData.getUid());
			handleSubscribeBtnState(isSubscribed);
			notifyH5FollowState();
		} 
	}
	
	private void handleClickSubscriptionAvater(){
		// Opened from a subscription list, the avatar simply goes back with a slide-right
		// animation. Otherwise a publisher lookup starts only when the discover field equals "2".
		if(mIsFromSubscriptionPage){
			if(getActivity() != null){
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		} else {
			DebugUtils.d("discovery2 handleClickSubscriptionAvater mData.getDiscover(): " + mData.getDiscover());
			if(String.valueOf(2).equals(mData.getDiscover())){
				mDataRequest.requestPublisherInfoById(mData.getUid());
			} 
		}
	}
	
	private void handleAddCancelSubscribe(boolean isLocal){
		// Not signed in shows the login dialog with action 20, which onLoginRegisterSuccess
		// matches to finish the subscription after login.
		boolean hasLogin = SettingManager.hasUserLogin(mUser);
		DebugUtils.d("discovery2 handleAddCancelSubscribe hasLogin: " + hasLogin);
		if(!hasLogin){
			showLoginActivityDialog(20);
		} else {
			DebugUtils.d("login3 discovery2 mSubscribeBtn.isSelected(): " + mSubscribeBtn.isSelected() + " isLocal: " + isLocal);
			// From the native button (isLocal true), the button's selected state decides, and
			// nothing happens if it is already selected. From the page, the database decides, and
			// the page is always told the resulting state, even when nothing changed.
			if(isLocal){
				if(!mSubscribeBtn.isSelected()){
					addSubscription();
				}
			} else {
				boolean isSubscribed = DBManager.isSubscribed(getActivity(), mData.getUid());
				DebugUtils.d("login3 discovery2 handleAddCancelSubscribe isSubscribed: " + isSubscribed);
				if(!isSubscribed){
					addSubscription();
				}
				notifyH5FollowState();
			}
		}
	}

	private void addSubscription(){
		// Optimistic: the button, the server request, the local record, the toast and the
		// new-follow flag are all updated without waiting for the server's answer. No path here
		// unsubscribes.
		handleSubscribeBtnState(true);
		mDataRequest.requestAddCancelSubscribe(mUser.getUid(), mData.getUid(), true);
		addCancelSubscribeRecord2Db(true);
		CommonUtils.showToast(getActivity(), R.string.subscribe_success);
		updateFellowStateWhenAddSubscription();
	}
	
	private void addCancelSubscribeRecord2Db(boolean isSubscribed){
		DBManager.addCancelSubscribeRecord2Db(getActivity(), mData.getUid(), isSubscribed);
	}
	
	private void handleSubscribeBtnState(boolean isSubscribed){
		// Selected means subscribed. The add icon shows only while not subscribed, and the label
		// switches between the two strings.
		mSubscribeBtn.setSelected(isSubscribed);
		showAdd(mSubscribeBtn, !isSubscribed);

		int i = isSubscribed ? R.string.already_subscribe : R.string.add_subscribe;
		mSubscribeBtn.setText(i);		
	}

	private void showAdd(Button btn, boolean show) {
		if (show) {
			Drawable drawable = getResources().getDrawable(R.drawable.discovery_add_red);
			// setCompoundDrawables draws a drawable only with bounds set, so they are taken from
			// its intrinsic minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			btn.setCompoundDrawables(drawable, null, null, null);
		} else {
			btn.setCompoundDrawables(null, null, null, null);
		}
	}	

	public void setOnWebviewScrollListener(CustomWebView.OnWebviewScrollListener listener) {
		mOnWebviewScrollListener = listener;
	}

	/**
	 * The third argument of getWebviewLoadUrl selects which URL variant is loaded; the second is
	 * always false here.
	 */
	private void handleTranscodingChanged(boolean isCheck) {
		DebugUtils.d("news2 handleTranscodingChanged isCheck: " + isCheck);
		String url;
		if(isCheck){
			url = AppUtils.getWebviewLoadUrl(mData, false, true);
		} else {
			url = AppUtils.getWebviewLoadUrl(mData, false, false);
		}
		loadWebviewUrl(url);
	}

	private void initData() {
		// Loads the unsorted default URL and refreshes mUser, so user data is fresh after every
		// reload path.
		String url = AppUtils.getWebviewDefaultUrl(mData, false);
		loadWebviewUrl(url);
		initTranscodingState(mData);
		mUser = SettingManager.getRegisterUserData(getActivity());
	}
	private void initData(String type) {

		String url = AppUtils.getWebviewDefaultUrl(mData, false);
		// Appended with "&", so the default URL is expected to already carry a query string; for
		// example type "new" adds "&sort=new".
		url = url + "&sort=" + type;
		loadWebviewUrl(url);
		initTranscodingState(mData);
		mUser = SettingManager.getRegisterUserData(getActivity());
	}
	private void initTranscodingState(Pager data) {
		if(AppUtils.checkShowTranscodingFunction(data)){
		}
	}
	
	public void notifyH5VotedState(){
		// The vote result is shown only when a record for this article id exists locally and the
		// parsed vote has exactly two answers.
		boolean isVoted = DBManager.isLotteryExistInDb(getActivity(), AppUtils.convertStrToInt(mData.getId()));
		DebugUtils.d("discovery2 vote2 notifyH5VotedState isSubscribed: " + isVoted + " mData.getUid(): " + mData.getUid());
		if(isVoted) {
			Vote vote = AppUtils.convertStr2VoteData(mData.getShow(), mData.getId());
			if(vote != null && vote.getAnswer() != null && vote.getAnswer().size() == 2){
				int left = vote.getAnswer().get(0).getCount();
				int right = vote.getAnswer().get(1).getCount();
				notifyH5VotedState(left, right);
			}
		} 
	}
	private void notifyH5VotedState(final int left, final int right){
		// Posted to the main thread because loadUrl on the WebView must run there and callers
		// include bridge methods.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mVoteResultArr = new int [] {left, right};
				// Raw counts are turned into two display values by getVoteRatioResult, and those
				// are passed to the page's showVoteResult.
				int[] resultArr = AppUtils.getVoteRatioResult(mVoteResultArr);
				String call = "javascript:showVoteResult(" + resultArr[0] + ", " + resultArr[1] + ")";
				DebugUtils.d("vote2 notifyH5VotedState left: " + resultArr[0] + " right: " + resultArr[1] + " call: " + call);
				mWebView.loadUrl(call);
			}
		});
	}
	
	public void notifyH5FollowState(){
		if(getActivity() != null && !getActivity().isFinishing()){
			// Skipped while the activity is finishing. The database is read inside the runnable so
			// the value sent is the one current when it runs.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					boolean isSubscribed = DBManager.isSubscribed(getActivity(), mData.getUid());
					DebugUtils.d("discovery2 notifyH5Followed isSubscribed: " + isSubscribed + " discover: " + mData.getDiscover() + " thread id: " + Thread.currentThread().getId());
						// getFollowType maps the article and subscription flag to the number that
						// clientFollowed expects.
						int type = AppUtils.getFollowType(mData, isSubscribed);
						String call = "javascript:clientFollowed(" + type + ")";
						mWebView.loadUrl(call);
						DebugUtils.d("discovery2 notifyH5Followed isSubscribed: " + isSubscribed + " call: " + call + " discover: " + mData.getDiscover());
				}
			});
		}				
	}
	
	private void initSubscribeData(Pager data) {
		if (data == null) {
			return;
		}
		if(!String.valueOf(1).equals(data.getDiscover())){
			mHeaderLl.setVisibility(View.GONE);
		} else {
			mHeaderLl.setVisibility(View.VISIBLE);
			mSubscribeRl.setVisibility(View.VISIBLE);
			if(CommonUtils.isImageUrlValid(data.getAvatar()) ){
				Glide.with(getActivity()).load(data.getAvatar()).transform(new GlideTransform(getActivity())).crossFade().into(mAvaterIv);
			} else {
				Glide.with(getActivity()).load(R.drawable.user_default).transform(new GlideTransform(getActivity())).crossFade().into(mAvaterIv);
			}
			mNameTv.setText(data.getAuthor());
			mTimeTv.setText(data.getUpdate_time());
			boolean isSubscribed = DBManager.isSubscribed(getActivity(), mData.getUid());
			handleSubscribeBtnState(isSubscribed);
		}
	}
	
	private void loadWebviewUrl(String url) {
		DebugUtils.d("discovery2 jump3 vote2 news2 current url: " + url);
		// Null or empty URLs are skipped, so a Pager without a usable URL leaves the page as it
		// is.
		if(!TextUtils.isEmpty(url)){
			mWebView.loadUrl(url);
		}
	}

	private CustomWebView.OnWebviewScrollListener mOnWebviewScrollListener;

	private void initHeaderView(View convertView) {
		mHeadview_container = (ViewGroup) convertView.findViewById(R.id.news_rl);
		mWebView = (CustomWebView) convertView.findViewById(R.id.webview);
		// Scrollbars overlay the content instead of taking layout width.
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);		
	}

	private void initBodyWidget() {
		initWebViewSetting();
	}

	private void initWebViewStorage() {
		mWebView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes of application cache. The database path reuses the
		// app's cache directory.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDatabasePath(appCachePath);
	}

	private void initWebViewSetting() {
		WebSettings webseting = mWebView.getSettings();
		webseting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// JavaScript must be on for the bridge objects and for every "javascript:" call this class
		// sends. Wide viewport with overview mode fits the page to the screen width.
		webseting.setJavaScriptEnabled(true);
		webseting.setSupportZoom(true);
		webseting.setUseWideViewPort(true);
		webseting.setLoadWithOverviewMode(true);
		initWebViewStorage();
	}

	private boolean isLikeIt(){

		int id = 0;
		// If the article id is not numeric, id stays 0 and the like lookup runs with 0.
		try{
			id = Integer.valueOf(mData.getId());

		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		// Without a stored user, the article always counts as not liked.
		if(!SettingManager.hasUser(getActivity())){
			return false;

		}
		return DBManager.isPaperLikedById(getActivity(), id);
	}

	private void setupWebViewListener() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never follows a link itself; every
				// navigation is routed through comfirmDialogInit.
				comfirmDialogInit(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				DebugUtils.d("news2 webview onReceivedSslError");
				// Cancelling aborts the load of any page whose certificate check fails.
				handler.cancel(); 
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				DP.E("news2 webview onReceivedError error:" + description);
				// A toast appears only when there is no network; other load errors are just
				// logged.
				if(!WmmNetworkUtil.isNetworkAvailable(getActivity())){
					CommonUtils.showToast(getActivity(), R.string.refresh_toast_3);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(mOnNewsCommentInterListener != null){
					mOnNewsCommentInterListener.onWebviewPageFinished();
				}
				// After each load the like state is read from the database, and the page is told
				// to show it through liked() only when it is true.
				isZaned = isLikeIt();
				Log.e("测试测试测试", "          "+ isZaned);
				if(isZaned){
					String callll = "javascript:liked()";
					mWebView.loadUrl(callll);
				}
				super.onPageFinished(view, url);			
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(mOnNewsCommentInterListener != null){
					mOnNewsCommentInterListener.onWebViewProgressChanged(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// All three names expose this same object, so every @JavascriptInterface method here can
		// be called under any of them.
		mWebView.addJavascriptInterface(this, "quiz_function");
		mWebView.addJavascriptInterface(this, "follow_function");
		mWebView.addJavascriptInterface(this, "webview_function");
	}
	
	/**
	 * Built in a field initializer, so it binds to the thread that creates the fragment, and the
	 * bridge methods use it to get back onto that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SHOW_QUIZ_RESULT : 
				showQuizResultDialog((QuizResult)msg.obj);
				break;
			}
		}
	};
	
	@JavascriptInterface
	public String click_uup_comment() {
		Intent intent1 = new Intent();
		return "ok";
	}

	@JavascriptInterface
	public String show_quiz_result(String result) {
		DebugUtils.d("quiz2 result: " + result);
		// Parsing happens on the bridge thread. A null result or an invalid activity only logs,
		// and the page still receives "ok".
		final QuizResult data = AppUtils.convertStr2QuizResultData(result);
		if(isActivityInvalid() || data == null){
			Log.e("", "quiz2 show_quiz_result result error");
		} else{
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// On the main thread the result is completed with share image, result text,
					// article id, share link and title before the dialog message is sent.
					handleShareImage(data);
					convertQuizResultTile(data);
					data.setId(mData.getId());
					data.setShareUrl(mData.getShare());
					data.setArticleTitle(mData.getTitle());
					sendShowQuizResultMsg(data);
				}
			});
		} 
		return "ok";
	}
	//UUP底下的，点击评论，跳转到评论界面
	 @JavascriptInterface
    public String wezeit_show_comments(){
		 DebugUtils.d("test2 quiz2 wezeit_show_comments");
		 // Posted because the listener's reaction touches the UI and this method runs on the
		 // bridge thread.
		 mHandler.post(new Runnable() {
			 @Override
			 public void run() {
				 if (mOnNewsCommentInterListener != null){
					 mOnNewsCommentInterListener.onClickShowMoreComment();
				 }
			 }
		 });
		 return "ok";

	 }

	@JavascriptInterface
	public String wezeit_show_image_detail(int index, String images){
		DebugUtils.d("test2 wezeit_show_image_detail images: " + images);
		// Articles whose model is "7" never open the image viewer.
		if(mData != null && "7".equals(mData.getModel())){
			return "ok";
		}
		// An empty or unparsable image list opens nothing. The index is passed on as given,
		// without a range check.
		final ArrayList<UrlSize> dataList = AppUtils.convertJsonArr2UrlSizeList(images);
		if(dataList != null && !dataList.isEmpty()){
			final int position = index;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					jump2ImageDetailPage(dataList, position);
				}
			});
		}
		return "ok";
	}
	
	@JavascriptInterface
	public String click_GZH_avatar(){
		DebugUtils.d("discovery2 click_GZH_avatar");
		// Same path as tapping the native avatar.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				handleClickSubscriptionAvater();
			}
		});
		return "ok";
	}
	
	
	@JavascriptInterface
	public String click_GZH_DYbutton(){
		DebugUtils.d("discovery2 click_GZH_DYbutton");
		// Uses the page path of handleAddCancelSubscribe, which checks the database and always
		// reports follow state back to the page.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				handleAddCancelSubscribe(false);
			}
		});
		return "ok";
	}

	@JavascriptInterface
	public String wezeit_hot(String aa){
		// The argument is only logged. The sort dialog gets the current label and the handler that
		// reloads the page for the chosen order.
		Log.e("llllllllllllllllllllllllll","           " + aa);
		lili.show(getActivity(), handler, hot_new_zhengyi);
		return "ok";
	}
	private void sendMoodData2Server(){
		moodCommentEvent = new MoodCommentDataRequest(getActivity());
		RegisteredUserData data = SettingManager.getRegisterUserData(getActivity());
		if(data!=null || mData != null) {
			DebugUtils.d("mood2 zan begin");
			moodCommentEvent.updateMoodComment(mData.getId(), "good", mData.getModel(), data.getUid());
		}
	}
	@JavascriptInterface
	public String wezeit_star(String aa){
		// Without a stored user, the login screen is opened and "error" is returned instead of
		// toggling the like.
		if(!SettingManager.hasUser(getActivity())){
			DebugUtils.d("login2 favorite not login, so show dialog");
			Intent intent_main = new Intent(getActivity(), Li_MainActivity.class);
			startActivity(intent_main);
			return "error";
		}
		handleClickLiLike();
		return "ok";			
	}
	private void handleClickLiLike() {

		// Toggles from the database state: not liked sends "add" and stores a record, liked sends
		// "remove" and deletes the record.
		isZaned = isLikeIt();
		if (!isZaned) {
			sendMoodData2Server("add");
			addLiLiked2DbCache();

		} else {

			sendMoodData2Server("remove");
			DBManager.deletePaperFromLikedDb(getActivity(), AppUtils.convertStrToInt(mData.getId()));
		}
	}

	private void addLiLiked2DbCache() {
		if(mData == null){
			return;
		}
		SimpleIdLikedRecord record = AppUtils.getSimpleLikedRecord(mData.getId());
		DBManager.addPaper2LikedDb(getActivity(), record);
		// Keeps the field in step with the record just written, so a later read before the next
		// page load sees the like.
		isZaned = true;
	}
	private void addUup2DbCache(String card_id, String red) {
		if(mData == null){
			return;
		}
		// Stores which side, "good" or "bad", is highlighted for this card.
		UupLikedRecord record = AppUtils.getUupZanCaiRecord(card_id,red);
		DBManager.addUup2LikedDb(getActivity(), record);

	}
	private void sendMoodData2Server(String action){
		moodCommentEvent = new MoodCommentDataRequest(getActivity());
		RegisteredUserData data = SettingManager.getRegisterUserData(getActivity());
		if(data!=null || mData != null) {
			DebugUtils.d("mood2 zan begin");
			// Sends article id, action, model and the stored user's uid.
			moodCommentEvent.updateMoodComment(mData.getId(), action, mData.getModel(), data.getUid());
		}
	}
	@JavascriptInterface
	public String wezeit_digg(String aa){
		// Same login gate as wezeit_star.
		if(!SettingManager.hasUser(getActivity())){
			DebugUtils.d("login2 favorite not login, so show dialog");
			Intent intent_main = new Intent(getActivity(), Li_MainActivity.class);
			startActivity(intent_main);
			return "error";

		}
		try {
			// Expects keys red, type, id, good, bad and comment. Only JSONException is caught, so
			// a non-numeric good, bad or id throws NumberFormatException out of this method.
			JSONObject dataJson = new JSONObject(aa);
			String nowred = dataJson.getString("red");
			String clicktype = dataJson.getString("type");
			String card_id = dataJson.getString("id");
			int goodnum = Integer.parseInt(dataJson.getString("good"));
			int badnum = Integer.parseInt(dataJson.getString("bad"));
			String commentnum = dataJson.getString("comment");
			//点的是赞
			if(clicktype.equals("good")){
				if (nowred.equals("")){
					good = "add";
                    //赞的数据加1
					goodnum++;
					//锁定为红
					nowred = "good";
					// Each change first deletes the card's stored record and writes a new one only
					// when a side stays red, so the database holds at most the latest side per
					// card.
					DBManager.deletePaperFromUupDb(getActivity(), card_id);
					addUup2DbCache(card_id,"good");
				} else if (nowred.equals("good")) {
					good = "remove";

                    //赞的数据减1
					if(goodnum != 0)
                        goodnum--;
					nowred = "";
					DBManager.deletePaperFromUupDb(getActivity(), card_id);
				} else if (nowred.equals("bad")) {
					good = "add";
					bad = "remove";
                    //赞的数据加1
					goodnum++;
					//踩的数据减1
					if (badnum > 0) {
						badnum--;
					}
					nowred = "good";
					DBManager.deletePaperFromUupDb(getActivity(), card_id);
					addUup2DbCache(card_id,"good");
				}
			}
			else if(clicktype.equals("bad")){
				// Mirrors the good branch with the sides swapped. A type or red value outside
				// these cases leaves counts, red and actions unchanged, but the page update and
				// server call below still happen.
				if (nowred.equals("")){
					bad = "add";
                    //踩的数据加1
					badnum++;
					nowred = "bad";
					DBManager.deletePaperFromUupDb(getActivity(), card_id);
					addUup2DbCache(card_id, "bad");
				} else if (nowred.equals("bad")) {
					bad = "remove";
                    //踩的数据减1
					if (badnum > 0)

						badnum--;
					nowred = "";
					DBManager.deletePaperFromUupDb(getActivity(), card_id);
				} else if (nowred.equals("good")) {
                    good = "remove";
                    bad = "add";
                    //踩的数据加1
                    badnum++;
                    //赞的数据减1
					if(goodnum > 0)
                        goodnum--;
                    nowred = "bad";
					DBManager.deletePaperFromUupDb(getActivity(), card_id);
					addUup2DbCache(card_id,"bad");
				}
			}
			int cid = Integer.parseInt(card_id);
			JSONObject resultJson = new JSONObject();
			resultJson.put("id", cid);
			resultJson.put("good", goodnum);
			resultJson.put("bad", badnum);
			resultJson.put("red", nowred);
			// A numeric comment count goes back as a JSON number, anything else as the original
			// string.
			resultJson.put("comment", toJsonNumberOrString(commentnum));
			String finaljson = resultJson.toString();
			String call3 = "javascript:changeUl(" + finaljson + ")";

			Message mm = new Message();
			mm.what = 23;
			mm.obj = call3;
			// The page update is delayed 500 ms through the second handler, while the server call
			// is made at once.
			handler.sendMessageDelayed(mm,500);
			sendUupMoodData2Server(cid, good, bad);
			// Reset so the next tap starts with no pending actions.
			good = "";
			bad = "";
		} catch (JSONException e) {
			System.out.println ("Something wrong...");
			e.printStackTrace();
		}
		return "ok";

	}

	/**
	 * Example: "12" gives Long 12, "12a" gives "12a", and null makes parseLong throw, so null is
	 * returned.
	 */
	private static Object toJsonNumberOrString(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	private void sendUupMoodData2Server(int card_id, String gogood, String gobad){
		moodCommentEvent = new MoodCommentDataRequest(getActivity());
		RegisteredUserData data = SettingManager.getRegisterUserData(getActivity());
		if(data != null || mData != null) {
			// Sends article id, card id, both action strings and the stored user's uid.
			moodCommentEvent.update_Uup_Card_Zan(mData.getId(), card_id, gogood, gobad, data.getUid());
		}
	}
	@JavascriptInterface
	public String wezeit_show_card(String a){
		// Only the first call opens the card page; cardPageOpenCount is raised after the start and
		// reset to 0 in onStop, so repeated taps before the screen is left are ignored.
		if(cardPageOpenCount == 0) {
			// The counter is static, so this gate is shared by every instance of this fragment.
			Log.e("zhiqianzhiqianzhiqian", "    " + a);
			Intent intent = new Intent(getActivity(), CommentActivityYouUp.class);
			Bundle bundle = new Bundle();
			Pager p = new Pager();
			try {
				JSONObject cardJson = new JSONObject(a);
				Log.e("zzzzzzzzz", "   " + cardJson.getInt("id"));
				Log.e("zzzzzzzzz", cardJson.getString("nickname"));
				Log.e("zzzzzzzzz", cardJson.getString("avatar"));

				p.setCard_id(cardJson.getInt("id"));
				p.setTitle(mData.getTitle());
				String shareUrl = mData.getShare();
				// Example: share "base?card_id=7" with card id 9 gives "base?card_id=9", and with
				// card id 0 gives "base".
				if(shareUrl != null && shareUrl.contains("?card_id=")){
					shareUrl = shareUrl.substring(0, shareUrl.indexOf("?card_id="));
				}

				if(cardJson.getInt("id")!=0){
					shareUrl = shareUrl +"?card_id="+cardJson.getInt("id");
				}
				// mData keeps the extended share link; a second card opened from this fragment
				// drops the earlier card id before adding its own.
				mData.setShare(shareUrl);
				p.setShare(shareUrl);
				p.setId(mData.getId());
				p.setName(cardJson.getString("nickname"));
				p.setUpdate_time(cardJson.getString("update_time"));
				p.setAvatar(cardJson.getString("avatar"));
				p.setComment(cardJson.getString("content"));
				p.setCommentnum(cardJson.getString("comment"));
				p.setGood(cardJson.getString("good"));
				p.setBad(cardJson.getString("bad"));

				// The card is sent both as a Pager and as separate extras with the same values.
				bundle.putParcelable("uup_send_data", p);
				bundle.putInt("uup_send_card_id", cardJson.getInt("id"));
				bundle.putString("uup_send_name", cardJson.getString("nickname"));
				bundle.putString("uup_send_updatetime", cardJson.getString("update_time"));

				bundle.putString("uup_send_avatar", cardJson.getString("avatar"));
				bundle.putString("uup_send_comment", cardJson.getString("content"));
				bundle.putString("uup_send_goodnum", cardJson.getString("good"));
				bundle.putString("uup_send_badnum", cardJson.getString("bad"));
				bundle.putString("uup_send_commentnum", cardJson.getString("comment"));

				bundle.putString("uup_send_nowred", cardJson.getString("red"));
			} catch (JSONException e1) {
				// If the JSON is incomplete, the bundle keeps whatever was set before the failing
				// key, and the page still opens with mData.
				e1.printStackTrace();
			}
			// mData, which already carries the updated share link, is passed as well.
			bundle.putParcelable("key_intent_obj", mData);
			intent.putExtras(bundle);
			startActivityForResult(intent, CODE_JUMP_TO_WORK_COLLECTION_PAGE);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
			// Raised only after a page was started, and set back to 0 in onStop.
			cardPageOpenCount++;
		}
		return "ok";
	}
	@JavascriptInterface
	public String checkfollowed(){
		DebugUtils.d("discovery2 checkfollowed");
		// The follow state is posted to the main thread. The vote check reads the database on the
		// bridge thread and posts only its page call.
		notifyH5FollowState();
		notifyH5VotedState();
		return "ok";
	}
	
	@JavascriptInterface
	public String refreshTg(){
		DebugUtils.d("discovery2 refreshTg mWebView null: " + (mWebView == null));
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Reloads the unsorted default URL, so a sort chosen earlier is dropped.
				String url = AppUtils.getWebviewDefaultUrl(mData, false);
				loadWebviewUrl(url);			
			}
		});
		return "ok";
	}

	@JavascriptInterface
	public String wezeit_card_digg_status(String aa){
		Log.e("zzzzzzzzzzzzzzzz","          "+aa);
		try {
			// Expects {"id":[...]}. For each card with a stored record, a changeUl call with only
			// id and red is queued 500 ms later; cards without records get nothing.
			JSONObject request = new JSONObject(aa);
			JSONArray ids= request.getJSONArray("id");
			int length = ids.length();
			Log.e("sizesize", "   "+length);
			for (int i = 0;i < length; i++){
				String cardId = ids.getString(i);

				Log.e("wwwwwwwwwwwwwwww", "   " + cardId);
				UupLikedRecord paper = DBManager.findUupZanCaiById(getActivity(), cardId, 8);
				if (paper!=null){
					JSONObject statusJson = new JSONObject();
					statusJson.put("id", toJsonNumberOrString(String.valueOf(paper.getCard_id())));
					statusJson.put("red", String.valueOf(paper.getRed()));
					String finaljson = statusJson.toString();
					String call2 = "javascript:changeUl(" + finaljson + ")";
					Log.e("传给后台的Uup字符串", "      " + finaljson + "    " + paper.getId());
					Message msg2 = new Message();
					msg2.what = 25;
					msg2.obj = call2;
					handler.sendMessageDelayed(msg2,500);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "ok";
	}
	public void refreshWebview(){
		// Reloads the current page in place, keeping any sort parameter already in its URL.
		if(mWebView != null){
			mWebView.reload();
		}
	}

	public int[] getVoteResultArr(){
		return mVoteResultArr;
	}
	
	public boolean isVotedHere(){
		return mIsVotedHere;
	}
	
	@JavascriptInterface
	public String clickVote(int index) {
		DebugUtils.d("discovery2 vote2 clickVote index: " + index);
		final Vote vote = AppUtils.convertStr2VoteData(mData.getShow(), mData.getId());
		// Votes are handled only when the article's vote data parses to exactly two answers. Index
		// 0 means left, any other value means right.
		if(vote == null || vote.getAnswer() == null || vote.getAnswer().size() != 2){
			return "ok";
		}
		final boolean isTargetLeft = index == 0 ? true : false;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				DebugUtils.d("vote2 news click onClickVote");
				if(SettingManager.hasUser(getActivity())){
					handleVote(vote.getAnswer().get(0), vote.getAnswer().get(1), mUser.getUid(), isTargetLeft);						
				} else {
					// Not signed in shows the login notice with action 16 instead of voting.
					showLoginNoticeDialog(16);
				}					
			}
		});
		return "ok";
	}

	private void handleVote(VoteOption leftVote, VoteOption rightVote, String uid, boolean isTargetLeft){
		VoteOption targetVoteOption = rightVote;
		if(isTargetLeft){
			targetVoteOption = leftVote;
		}
		if(targetVoteOption != null){
			GetDataRequest request = new GetDataRequest(new GetDataRequest.OnGetRequestListener() {
				
				@Override
				public void onRequestOk() {
					DebugUtils.d("vote2 onRequestOk");
				}
				
				@Override
				public void onRequestFailed(String msg) {
					DebugUtils.d("vote2 onRequestFailed msg: " + msg);
				}
			});
			request.vote(uid, targetVoteOption.getPostId(), targetVoteOption.getQ_index(), targetVoteOption.getA_index());
			saveVoteRecord2Db(targetVoteOption.getPostId());
			// Counts come from the article data, not the server. Example: left 10, right 4 and a
			// left vote show 11 and 4.
			int left = leftVote.getCount();
			int right = rightVote.getCount();
			DebugUtils.d("vote2 handleVote left: " + left + " right: " + right + " isTargetLeft: " + isTargetLeft);
			if(isTargetLeft){
				left++;
			} else {
				right++;
			}
			notifyH5VotedState(left, right);
			mIsVotedHere = true;
		} 
	}
	
	private void saveVoteRecord2Db(String idStr){
		SimpleIdRecord record = new SimpleIdRecord();
		int id = AppUtils.convertStrToInt(idStr);
		// A value of -1 from convertStrToInt stores nothing.
		if(id != -1){
			record.setPostId(id);
			DebugUtils.d("lot2 vote2 saveLotteryRecord2Bb record.getId(): " + record.getPostId());
			DBManager.addLottery2DbAynsc(getActivity(), record);
		}
	}
	
	private void handleShareImage(QuizResult data){
		String thumbnail = data.getImage();
		if(thumbnail != null){
			// The builder is chosen by the ".gif" suffix. A null image leaves the share image
			// unset.
			if(thumbnail.endsWith(".gif")){
				thumbnail = WezeitAPI.getThumnailGif(thumbnail, WIDTH_DEFALUT, HEIGHT_DEFALUT);
			} else {
				thumbnail = WezeitAPI.getThumnail(thumbnail, WIDTH_DEFALUT, HEIGHT_DEFALUT);
			}
			data.setShareImage(thumbnail);
		}
	}
	
	private void jump2ImageDetailPage(ArrayList<UrlSize> dataList, int position){
		// Skipped when the activity is no longer valid, because the post may run after the screen
		// has gone.
		if(!isActivityInvalid()){
			Intent intent = new Intent();
			intent.setClass(getActivity(), ImageDetailSlideActivity.class);
			intent.putParcelableArrayListExtra("key_intent_obj", dataList);
			intent.putExtra("key_intent_cur_index", position);
			startActivity(intent);
			getActivity().overridePendingTransition(0, R.anim.finish_alpha_anim);
		}
	}
	
	private void convertQuizResultTile(QuizResult data){
		// Answers take priority over right. With neither, the article title is used as the result
		// text.
		if(!TextUtils.isEmpty(data.getAnswers())){ //最多答案
			String result = "你从" + data.getCounts() + "中选择了" + data.getAnswers() + "个";
			data.setResult(result);
		} else if(!TextUtils.isEmpty(data.getRight())){
			String result = data.getCounts() + "道题中你答对了" + data.getRight() + "道";
			data.setResult(result);
		} else {
			data.setResult(mData.getTitle());
		}
	}
	
	private void sendShowQuizResultMsg(QuizResult data){
		// Even when already on the main thread, the dialog is shown through a message, one loop
		// pass later.
		Message msg = mHandler.obtainMessage(MSG_SHOW_QUIZ_RESULT, data);
		mHandler.sendMessage(msg);
	}
	
	private void showQuizResultDialog(QuizResult data){
		// Created lazily against the current activity. If a dialog is already showing, the new
		// result is dropped.
		if(mQuizDialog == null){
			mQuizDialog = new QuizResultDialog(getActivity());
		}
		if(!mQuizDialog.isShowing()){
			mQuizDialog.show();
			mQuizDialog.updateData(data);
		}
	}
	
	private void dismissQuizResultDialog(){
		if(mQuizDialog != null && mQuizDialog.isShowing()){
			mQuizDialog.dismiss();
		}
	}
	public void updatePagerData(Pager data){
		// Replaces the article data without reloading the page.
		mData = data;
	}
	private final String BLACK_ON = "blackOn";
	private final String BLACK_CLOSE = "blackClose";
	private final String STATUS_H5_JUMP_TO_COMMENT_PAGE = "wezeit_show_coment";
	private void comfirmDialogInit(String url) {
		DebugUtils.d("jump3 discovery2 news2 comfirmDialogInit jump url--------: " + url);
		mWebUrl = url;
		// Order decides: the two dialog markers win over everything, then app URLs, then all other
		// links.
		if(!TextUtils.isEmpty(mWebUrl) && mWebUrl.contains(BLACK_ON)){
			handleShowWebDialog(true);
		} else if(!TextUtils.isEmpty(mWebUrl) && mWebUrl.contains(BLACK_CLOSE)){
			handleShowWebDialog(false);
		} else if(AppUtils.isWezeitUrl(mWebUrl)) {
			handleInnerLink();
		} else {
			handleExtenalLink(mWebUrl);
		}
	}
	
	private long mLastClickRecommendTime;
	private void handleInnerLink(){
		// An app URL with no article id falls through to the external handling.
		int id = AppUtils.getPagerIdByUrl(mWebUrl);
		DebugUtils.d("jump2 handleInnerLink id: " + id);
		if(id != -1){
			DebugUtils.d("jump2 handleInnerLink");
			// Two-second guard: taps at t and t+1500 ms open once, a tap at t+2500 ms opens again.
			// Ignored taps do not move the timestamp.
			if (System.currentTimeMillis() - mLastClickRecommendTime < 2000) {
				DebugUtils.d("jump2 handleInnerLink click too quick, so return");
				return;
			}
			mLastClickRecommendTime = System.currentTimeMillis();
			handleClickRecommendPager(id + "");
		} else {
			handleExtenalLink(mWebUrl);
		}
	}
	
	private void handleExtenalLink(String url){
		// Only http URLs open in the in-app browser, and only when their jump type is not "-1".
		// Anything else is dropped.
		if(AppUtils.isHttpUrl(url)){
			String jumpType = AppUtils.getJumpTypeInUrl(url);
			DebugUtils.d("jump2 handleInnerLink jumpType: " + jumpType);
			if(!"-1".equals(jumpType)) { //-1 IGNORE when loading url
				WmmNetworkUtil.openInWezeitBrowser(getActivity(), url);
			}
		} 
	}
	
	private void handleClickRecommendPager(String postId){
		DebugUtils.d("news2 recomm2 handleClickRecommendPager postId: " + postId);
		if(mOnNewsCommentInterListener != null){
			// The host decides how the recommended article opens; without a listener the tap does
			// nothing.
			mOnNewsCommentInterListener.onClickRecommentArticle(postId);
		}
	}
	
	private void handleShowWebDialog(boolean isShow){
		if(mOnNewsCommentInterListener != null){
			mOnNewsCommentInterListener.onWebViewDialogShow(isShow);
		}
	}


	@Override
	public void onDestroy() {		
		// With a retained instance this runs only when the fragment is really finished, not on a
		// configuration change.
		destroyWebview();
		super.onDestroy();
	}	

	private void destroyWebview() {		
		if(mWebView != null) {
			// The WebView is detached from its parent and emptied before destroy.
			mHeadview_container.removeAllViews();
			mWebView.removeAllViews();
			mWebView.destroy(); 
		}
	}	
	
	public void setOnNewsCommentInterListener(OnNewsCommentInterListener listener) {
		this.mOnNewsCommentInterListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		DebugUtils.d("save2 news fragment onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugUtils.d("save2 news fragment onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStop() {
		DebugUtils.d("save2 news fragment onStop");
		// Leaving the screen allows the card page to be opened again.
		cardPageOpenCount = 0;
		super.onStop();
	}

	@Override
	public void onResume() {
		if(mWebView != null){
			mWebView.onResume();
		}
		// Re-read so a login made on another screen is seen.
		mUser = SettingManager.getRegisterUserData(getActivity());

		String savedCardMessage = PreferenceUtils.getUupCardMessage(getActivity());
		// A card change saved by the card page is pushed to this page, and message 28 deletes it
		// 500 ms later so it is applied only once.
		if(savedCardMessage != null  && !("").equals(savedCardMessage)) {
			String call2 = "javascript:changeUl(" + savedCardMessage + ")";

			mWebView.loadUrl(call2);

			Log.e("eee", "  " + savedCardMessage);
			Message rr = new Message();
			rr.what = 28;

			handler.sendMessageDelayed(rr,500);

		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if(mWebView != null){
			DebugUtils.d("save2 recomm2 news fragment onPause");			
			// Pauses the WebView together with the fragment.
			mWebView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		DebugUtils.d("save2 news fragment onDestroyView");
		// The dialog belongs to the old activity, so it is dismissed and dropped, and the next
		// result builds a new one.
		dismissQuizResultDialog();
		mQuizDialog = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		DebugUtils.d("save2 news fragment onDetach");
		super.onDetach();
	}

	@Override
	public void onTouristRegisterSuccess() {}

	@Override
	public void onTouristRegisterFailed(int code, String msg) {}

	@Override
	public void onLoginRegisterSuccess(int action) {
		mUser = SettingManager.getRegisterUserData(getActivity());
		// Action 20 is the code used by handleAddCancelSubscribe when asking for login, so the
		// interrupted subscription is completed here.
		if(action == 20){
			addSubscription();
			notifyH5FollowState();
		} 
	}
	
	private void updateFellowStateWhenAddSubscription(){
		int fellow = SettingManager.getNewFellowValue(getActivity());
		DebugUtils.d("discovery2 sub2 updateFellowState fellow: " + fellow);
		// The new-follow value is set to 1 only when it is still 0, so later subscriptions leave
		// it unchanged.
		if(fellow == 0){
			SettingManager.saveNewFellowValue(getActivity(), 1);
		} 
	}
}
