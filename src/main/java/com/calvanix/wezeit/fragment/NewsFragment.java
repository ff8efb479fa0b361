/*
 * Shows one article (a Pager) in a CustomWebView and connects the page's JavaScript to native
 * features: likes, subscribing to the publisher, two-option votes, quiz results, the image
 * gallery, comments and in-page links. newInstance stores the Pager in the arguments and onCreate
 * reads it back. onCreateView wires the views, WebView settings and listeners in that order, then
 * loads the article URL and fixes the opening like count. Methods annotated @JavascriptInterface
 * are called by the page and mostly post their work to mHandler. Native results return to the page
 * through javascript: URLs such as liked(), clientFollowed() and showVoteResult(), and like,
 * subscription and vote state is re-read from DBManager rather than kept only in fields.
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
import com.calvanix.wezeit.activity.ImageDetailSlideActivity;
import com.calvanix.wezeit.activity.WorkCollectionActivity;
import com.calvanix.wezeit.dialog.QuizResultDialog;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.QuizResult;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdLikedRecord;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.SimpleLikedNumRecord;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.Vote;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.interfac.OnNewsCommentInterListener;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.MyWebViewManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.manager.UrlEncodedUtils;
import com.calvanix.wezeit.network.DiscoverDataRequest;
import com.calvanix.wezeit.network.GetDataRequest;
import com.calvanix.wezeit.network.MoodCommentDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.view.CustomWebView;
import com.calvanix.wezeit.view.GlideTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯详情页面
 */
public class NewsFragment extends BaseFragment implements LoginRegisterInterface{

    /**
     * Article shown by this fragment. It is replaced from the arguments in onCreate and by
     * updatePagerData, and nearly every method reads its id, uid, model or discover value.
     */
    private Pager mData = new Pager();
    /**
     * When true, tapping the publisher avatar finishes the hosting activity with a slide-out
     * instead of requesting the publisher's page.
     */
    private boolean mIsFromSubscriptionPage = false;

    public void setIsFromSubscriptionPage(boolean isSubscription) {
        this.mIsFromSubscriptionPage = isSubscription;
        DebugUtils.d("discovery2 news2 setIsFromSubscriptionPage: " + mIsFromSubscriptionPage);
    }

    private LinearLayout mHeaderLl;
    private ImageView mAvaterIv;
    private TextView mNameTv, mTimeTv;
    private Button mSubscribeBtn;
    private String mWebUrl;

    /**
     * Liked flag for the article. isLikeIt refreshes it from the liked table on each page load and
     * each star tap, and addLiLiked2DbCache sets it to true.
     */
    private boolean isZaned = false;

    /**
     * User data, read again in initData, onResume and after a login so that a login made elsewhere
     * is seen here. Its uid goes into subscribe and vote requests.
     */
    private RegisteredUserData mUser = new RegisteredUserData();

    /**
     * Set once a vote is cast from this page and exposed through isVotedHere.
     */
    private boolean mIsVotedHere = false;
    /**
     * Last vote counts pushed to the page, as left then right. It starts as 100 and 500 until
     * notifyH5VotedState(int, int) replaces it with a new array.
     */
    private int mVoteResultArr[] = new int[]{100, 500};
    /**
     * Target width and height passed to WezeitAPI when building the quiz share thumbnail URL.
     */
    private final int WIDTH_DEFALUT = 1080;
    private final int HEIGHT_DEFALUT = 1899;
    private ViewGroup mHeadview_container;
    private CustomWebView mWebView;
    private RelativeLayout mSubscribeRl;

    /**
     * The what code of the message that carries a QuizResult to showQuizResultDialog.
     */
    private final int MSG_SHOW_QUIZ_RESULT = 20;

    private QuizResultDialog mQuizDialog;
    private OnNewsCommentInterListener mOnNewsCommentInterListener;
    private CustomWebView.OnWebviewScrollListener mOnWebviewScrollListener;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. The WebView calls bridge methods on its own thread, so they post
     * here before touching views or dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_QUIZ_RESULT:
                    showQuizResultDialog((QuizResult) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Request code for the publisher page. onActivityResult matches on it to refresh the subscribe
     * state.
     */
    private static final int CODE_JUMP_TO_WORK_COLLECTION_PAGE = 100;

    /**
     * Markers looked for in a clicked URL. A URL containing either one opens or closes the web
     * dialog through the listener instead of navigating.
     */
    private final String BLACK_ON = "blackOn";
    private final String BLACK_CLOSE = "blackClose";

    private final String STATUS_H5_JUMP_TO_COMMENT_PAGE = "wezeit_show_coment";
    /**
     * Time of the last accepted in-app article link, used by handleInnerLink to ignore taps that
     * come within 2000 ms.
     */
    private long mLastClickRecommendTime;
    private DiscoverDataRequest mDataRequest;

    /**
     * Query parameters of the last clicked link, parsed in comfirmDialogInit; urlParam holds their
     * wezeit_jump value.
     */
    private Map<String,String> urlParamList =new HashMap<String, String>();
    private String urlParam = "";
    /**
     * Like count as of view creation, before any of the user's own taps. handleClickLiLike derives
     * every stored count from it, and nothing updates it afterwards.
     */
    private int zannum;

    private MoodCommentDataRequest moodCommentEvent;

    /**
     * Whether the article was already liked when the view was built. Together with zannum, it
     * tells handleClickLiLike whether zannum already includes the user's own like.
     */
    private boolean startisZaned;

    /**
     * Puts the Pager into the arguments under the key that onCreate reads, so the article is
     * available again when the system recreates the fragment.
     */
    public static NewsFragment newInstance(Pager data) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_save_instance_pager", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mData = getArguments().getParcelable("key_save_instance_pager");
        }
        // Keeps this instance across configuration changes, so fields such as mData, zannum and
        // mHandler survive while onCreateView runs again for the new view.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_news, container, false);
        DebugUtils.d("save2 news fragment onCreateView");
        // Order matters here. initView finds the WebView and buttons, initWidget configures the
        // WebView and creates mDataRequest, and only then can setupListener attach listeners to
        // both. initData loads the URL last, after the WebView clients are in place.
        initView(convertView);
        initWidget();
        setupListener(convertView);
        initData();

        // Picks the opening like count. A stored local count for this user and article wins over
        // the server value; otherwise the Pager's good field is used, with null treated as 0.
        // Example: good is "10" and no record exists, so zannum is 10.
        if(isHasLikeNum(mData)){
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(this.getActivity());
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList, Integer.parseInt(mData.getId()), 12);
            zannum = paper.getNum();
        }else {
            if (mData.getGood() == null){
                zannum = 0;
            }else {
                zannum = Integer.parseInt(mData.getGood());
            }

        }
        return convertView;
    }

    private void initView(View convertView) {
        // Runs first because it assigns mWebView, which initWidget and setupListener both use.
        initHeaderView(convertView);
        mSubscribeRl = (RelativeLayout) convertView.findViewById(R.id.subscription_rl);
        mHeaderLl = (LinearLayout) convertView.findViewById(R.id.header_ll);
        mAvaterIv = (ImageView) convertView.findViewById(R.id.avater_iv);
        mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
        mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
        mSubscribeBtn = (Button) convertView.findViewById(R.id.subscribe_btn);
    }

    private void initWidget() {
        initBodyWidget();
        // Created here because setupListener registers the publisher-info callback on it.
        mDataRequest = new DiscoverDataRequest();
    }

    private void setupListener(View view) {
        setupWebViewListener();
        // The listener is only taken from the field at this point. Calling
        // setOnWebviewScrollListener after the view exists stores it but does not reach the
        // WebView.
        mWebView.setOnWebviewScrollListener(mOnWebviewScrollListener);
        mSubscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks the native button, which only adds a subscription when the button is
                // not already selected.
                handleAddCancelSubscribe(true);
            }
        });
        mAvaterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickSubscriptionAvater();
            }
        });
        // Registers for login results, so a login started from a subscribe tap can finish the
        // subscription in onLoginRegisterSuccess.
        setLoginRegisterInterface(this);
        // A successful publisher lookup from handleClickSubscriptionAvater opens the publisher
        // page. Failure and no-data results are ignored.
        mDataRequest.setOnPublisherDataRequestListener(new OnDataRequestListener<Discovery>() {
            @Override
            public void onDataRequsetSuccess(Discovery data) {
                jump2WorkCollectionPage(data);
            }
            @Override public void onDataRequsetFailed(String msg) {}
            @Override public void onHasNoData() {}
        });
    }

    private void jump2WorkCollectionPage(Discovery data) {
        // The publisher request answers asynchronously, so by then the activity may be gone or
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent(getActivity(), WorkCollectionActivity.class);
            intent.putExtra("key_intent_obj", data);
            startActivityForResult(intent, CODE_JUMP_TO_WORK_COLLECTION_PAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts. The publisher page may have changed the subscription, so the
        // button and the page are both refreshed from the database.
        if (requestCode == CODE_JUMP_TO_WORK_COLLECTION_PAGE) {
            boolean isSubscribed = DBManager.isSubscribed(getActivity(), mData.getUid());
            handleSubscribeBtnState(isSubscribed);
            notifyH5FollowState();
        }
    }

    /**
     * Reads the liked flag from the database and returns false when there is no user. If the id is
     * not numeric, the exception is printed and id 0 is looked up instead.
     */
    private boolean isLikeIt(){
        int id = 0;
        try{
            id = Integer.valueOf(mData.getId());
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        if(!SettingManager.hasUser(getActivity())) return false;
        return DBManager.isPaperLikedById(getActivity(), id);
    }


    /**
     * Saves a liked-count record built from the article id and the given count. Callers delete the
     * old record first.
     */
    private void addLiLikedDbNum(Pager mData2,int zannum2){
        if (mData2 != null) {
            SimpleLikedNumRecord record2 = AppUtils.getLikedNumRecord(mData2.getId(), zannum2);
            DBManager.add2LikedNumDb(getActivity(), record2);
        }
    }

    /**
     * Toggles the like based on the database state, not the page. oldiszaned is startisZaned and
     * zannum is the opening count, so every stored count is computed from the opening one. Not
     * liked at open with good 10: the first tap adds the like and stores 11, the second removes it
     * and stores 10. Liked at open with zannum 11: the first tap removes the like and stores 10,
     * the next adds it and stores 11.
     */
    private void handleClickLiLike(int zannum,boolean oldiszaned) {
        if(oldiszaned){
            isZaned = isLikeIt();
            if(!isZaned){
                //本地状态存储为未赞=>添加赞
                sendMoodData2Server("add");
                addLiLiked2DbCache();
                // The old count record is deleted before the new one is written, in every branch,
                // so at most one record per article remains.
                DBManager.deleteFromNumLikedDb(getActivity(), AppUtils.convertStrToInt(mData.getId()));
                this.addLiLikedDbNum(mData,zannum);
            }else{
                //本地状态存储为赞=>取消赞
                sendMoodData2Server("remove");
                DBManager.deletePaperFromLikedDb(getActivity(), AppUtils.convertStrToInt(mData.getId()));
                DBManager.deleteFromNumLikedDb(getActivity(), AppUtils.convertStrToInt(mData.getId()));
                // zannum already counts this user's like in this branch, so removing the like
                // stores one less.
                this.addLiLikedDbNum(mData,zannum - 1);
            }
        }
        else{
            isZaned = isLikeIt();
            if(!isZaned){
                //本地状态存储为未赞=>添加赞
                sendMoodData2Server("add");
                addLiLiked2DbCache();
                DBManager.deleteFromNumLikedDb(getActivity(), AppUtils.convertStrToInt(mData.getId()));
                // zannum excludes this user's like in this branch, so adding the like stores one
                // more.
                this.addLiLikedDbNum(mData,zannum + 1);
            }else{
                //本地状态存储为赞=>取消赞
                sendMoodData2Server("remove");
                DBManager.deletePaperFromLikedDb(getActivity(), AppUtils.convertStrToInt(mData.getId()));
                DBManager.deleteFromNumLikedDb(getActivity(), AppUtils.convertStrToInt(mData.getId()));
                this.addLiLikedDbNum(mData,zannum);
            }
        }
    }

    /**
     * Writes the liked record and sets isZaned. The removal branches leave isZaned as it is, and
     * it is re-read from the database before its next use.
     */
    private void addLiLiked2DbCache(){
        if (mData != null) {
            SimpleIdLikedRecord record = AppUtils.getSimpleLikedRecord(mData.getId());
            DBManager.addPaper2LikedDb(getActivity(), record);
            isZaned = true;
        }
    }

    /**
     * When opened from a subscription list, the avatar closes the hosting activity with a
     * slide-out animation. Otherwise, only articles whose discover value is "2" start a publisher
     * lookup, and its success opens the publisher page; other values do nothing.
     */
    private void handleClickSubscriptionAvater() {
        if (mIsFromSubscriptionPage) {
            if (getActivity() != null) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        } else {
            DebugUtils.d("discovery2 handleClickSubscriptionAvater mData.getDiscover(): " + mData.getDiscover());
            if (String.valueOf(2).equals(mData.getDiscover())) {
                mDataRequest.requestPublisherInfoById(mData.getUid());
            }
        }
    }

    /**
     * Without login, calls showLoginActivityDialog with action 20, which onLoginRegisterSuccess
     * picks up. isLocal true is the native button, which relies on its selected state. isLocal
     * false is the page's button, which checks the database and always pushes the result back to
     * the page. Neither path cancels an existing subscription.
     */
    private void handleAddCancelSubscribe(boolean isLocal) {
        boolean hasLogin = SettingManager.hasUserLogin(mUser);
        DebugUtils.d("discovery2 handleAddCancelSubscribe hasLogin: " + hasLogin);
        if (!hasLogin) {
            showLoginActivityDialog(20);
            return;
        }

        DebugUtils.d("login3 discovery2 mSubscribeBtn.isSelected(): "+mSubscribeBtn.isSelected() + " isLocal: " + isLocal);
        if (isLocal) {
            if (!mSubscribeBtn.isSelected()) {
                addSubscription();
            }
        } else {
            boolean isSubscribed = DBManager.isSubscribed(getActivity(), mData.getUid());
            DebugUtils.d("login3 discovery2 handleAddCancelSubscribe isSubscribed: " + isSubscribed);
            if (!isSubscribed) {
                addSubscription();
            }
            notifyH5FollowState();
        }
    }

    /**
     * Updates the button first, then sends the request. It records the subscription in the
     * database without waiting for the server, shows a toast and sets the new-follow value.
     */
    private void addSubscription() {
        handleSubscribeBtnState(true);
        mDataRequest.requestAddCancelSubscribe(mUser.getUid(), mData.getUid(), true);
        addCancelSubscribeRecord2Db(true);
        CommonUtils.showToast(getActivity(), R.string.subscribe_success);
        updateFellowStateWhenAddSubscription();
    }

    private void addCancelSubscribeRecord2Db(boolean isSubscribed) {
        DBManager.addCancelSubscribeRecord2Db(getActivity(), mData.getUid(), isSubscribed);
    }

    /**
     * Selected means subscribed. The button then shows the already-subscribed text and no plus
     * icon; otherwise it shows the add text with the red plus.
     */
    private void handleSubscribeBtnState(boolean isSubscribed) {
        mSubscribeBtn.setSelected(isSubscribed);
        showAdd(mSubscribeBtn, !isSubscribed);
        int i = isSubscribed ? R.string.already_subscribe : R.string.add_subscribe;
        mSubscribeBtn.setText(i);
    }

    private void showAdd(Button btn, boolean show) {
        if (show) {
            Drawable drawable = getResources().getDrawable(R.drawable.discovery_add_red);
            // setCompoundDrawables draws a drawable at its own bounds, so they are set to its
            // minimum size first; without bounds the icon would have no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btn.setCompoundDrawables(drawable, null, null, null);
        } else {
            btn.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setOnWebviewScrollListener(CustomWebView.OnWebviewScrollListener listener) {
        mOnWebviewScrollListener = listener;
    }

    private void handleTranscodingChanged(boolean isCheck) {
        DebugUtils.d("news2 handleTranscodingChanged isCheck: " + isCheck);
        String url;
        if (isCheck) {
            url = AppUtils.getWebviewLoadUrl(mData, false, true);
        } else {
            url = AppUtils.getWebviewLoadUrl(mData, false, false);
        }
        loadWebviewUrl(url);
    }

    private void initData() {
        // Loads the default article URL, then reads the user and records in startisZaned whether
        // the article was liked at open.
        String url = AppUtils.getWebviewDefaultUrl(mData, false);

        loadWebviewUrl(url);

        initTranscodingState(mData);
        mUser = SettingManager.getRegisterUserData(getActivity());
        if(isLikeIt(mData)){
            this.startisZaned = true;
        }else{
            this.startisZaned = false;
        }
    }

    private void initTranscodingState(Pager data) {
        if (AppUtils.checkShowTranscodingFunction(data)) {
        }
    }

    /**
     * Pushes stored vote counts to the page only when the database has a vote record for this
     * article id and the show data parses into exactly two answers. Otherwise the page is left
     * unchanged.
     */
    public void notifyH5VotedState() {
        boolean isVoted = DBManager.isLotteryExistInDb(getActivity(), AppUtils.convertStrToInt(mData.getId()));
        DebugUtils.d("discovery2 vote2 notifyH5VotedState isSubscribed: " + isVoted + " mData.getUid(): " + mData.getUid());
        if (isVoted) {
            final Vote vote = AppUtils.convertStr2VoteData(mData.getShow(), mData.getId());
            if (vote != null && vote.getAnswer() != null && vote.getAnswer().size() == 2) {
                final int left = vote.getAnswer().get(0).getCount();
                final int right = vote.getAnswer().get(1).getCount();
                notifyH5VotedState(left, right);
            }
        }
    }

    /**
     * Posted so the WebView is touched on the handler's thread. The raw counts are kept in
     * mVoteResultArr, and AppUtils.getVoteRatioResult turns them into the two numbers passed to
     * showVoteResult.
     */
    private void notifyH5VotedState(final int left, final int right) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mVoteResultArr = new int[] { left, right };
                int[] resultArr = AppUtils.getVoteRatioResult(mVoteResultArr);
                String call = "javascript:showVoteResult(" + resultArr[0] + ", " + resultArr[1] + ")";
                DebugUtils.d("vote2 notifyH5VotedState left: " + resultArr[0] + " right: " + resultArr[1] + " call: " + call);
                mWebView.loadUrl(call);
            }
        });
    }

    /**
     * Skipped when the activity is gone or finishing. The subscription is read from the database
     * inside the posted task, so the page gets the state as of when the task runs, converted by
     * AppUtils.getFollowType into the value for clientFollowed.
     */
    public void notifyH5FollowState() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isSubscribed = DBManager.isSubscribed(getActivity(), mData.getUid());
                    DebugUtils.d("discovery2 notifyH5Followed isSubscribed: " + isSubscribed +
                            " discover: " + mData.getDiscover() + " thread id: " + Thread.currentThread().getId());
                    int type = AppUtils.getFollowType(mData, isSubscribed);
                    String call = "javascript:clientFollowed(" + type + ")";
                    mWebView.loadUrl(call);
                    DebugUtils.d("discovery2 notifyH5Followed isSubscribed: " + isSubscribed +
                            " call: " + call + " discover: " + mData.getDiscover());
                }
            });
        }
    }

    private void initSubscribeData(Pager data) {
        if (data != null) {
            if (!String.valueOf(1).equals(data.getDiscover())) {
                mHeaderLl.setVisibility(View.GONE);
            } else {
                mHeaderLl.setVisibility(View.VISIBLE);
                mSubscribeRl.setVisibility(View.VISIBLE);
                if (CommonUtils.isImageUrlValid(data.getAvatar())) {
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
    }

    /**
     * Empty or null URLs are ignored, so the WebView keeps whatever it showed before.
     */
    private void loadWebviewUrl(String url){
        DebugUtils.d("discovery2 jump3 vote2 news2 current url: " + url);
        if (!TextUtils.isEmpty(url)){
            mWebView.loadUrl(url);
        }
    }


    private void initHeaderView(View convertView) {
        // Kept so destroyWebview can detach the WebView from its container.
        mHeadview_container = (ViewGroup) convertView.findViewById(R.id.news_rl);
        mWebView = (CustomWebView) convertView.findViewById(R.id.webview);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void initBodyWidget() {
        initWebViewSetting();
    }

    /**
     * Enables DOM storage, the application cache with an 8 MB limit (8 * 1024 * 1024 = 8388608
     * bytes) and databases stored under the app's cache directory.
     */
    private void initWebViewStorage() {
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDatabasePath(appCachePath);
    }

    private void initWebViewSetting() {
        // JavaScript must be on for the bridge methods to be reachable. Wide viewport with
        // overview mode lays the page out at its declared width and zooms out to fit the screen.
        WebSettings webseting = mWebView.getSettings();
        webseting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webseting.setJavaScriptEnabled(true);

        webseting.setSupportZoom(true);
        webseting.setUseWideViewPort(true);
        webseting.setLoadWithOverviewMode(true);

        initWebViewStorage();
    }

    private void setupWebViewListener() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                comfirmDialogInit(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {//证书校验失败时取消加载
                DebugUtils.d("news2 webview onReceivedSslError");
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DP.E("news2 webview onReceivedError error:" + description);
                // A load error only shows a toast when there is no network; other errors are just
                // logged.
                if (!WmmNetworkUtil.isNetworkAvailable(getActivity())) {
                    CommonUtils.showToast(getActivity(), R.string.refresh_toast_3);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Tells the host the page is done. It then re-reads the liked flag and, if the
                // article is liked, calls the page's liked() so the page matches the database on
                // each load.
                if (mOnNewsCommentInterListener != null) {
                    mOnNewsCommentInterListener.onWebviewPageFinished();
                }
                //判断是否赞过
                isZaned = isLikeIt();
                Log.e("测试测试测试", "          "+isZaned);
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
                // Forwards load progress to the host listener, if one is set.
                if (mOnNewsCommentInterListener != null) {
                    mOnNewsCommentInterListener.onWebViewProgressChanged(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // The same object is exposed under three names, so the page can reach every annotated
        // method through any of them.
        mWebView.addJavascriptInterface(this, "quiz_function");
        mWebView.addJavascriptInterface(this, "follow_function");
        mWebView.addJavascriptInterface(this, "webview_function");
    }

    @JavascriptInterface
    public String show_quiz_result(String result) {
        // Parses the page's quiz result and only logs if the activity is invalid or parsing fails.
        // Otherwise the posted task fills in the share image, result text, article id, share URL
        // and title, then sends the message that shows the dialog. The page always gets "ok".
        DebugUtils.d("quiz2 result: " + result);
        final QuizResult data = AppUtils.convertStr2QuizResultData(result);
        if (!isActivityInvalid() && data != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleShareImage(data);
                    convertQuizResultTile(data);
                    data.setId(mData.getId());
                    data.setShareUrl(mData.getShare());
                    data.setArticleTitle(mData.getTitle());
                    sendShowQuizResultMsg(data);
                }
            });
        } else {
            Log.e("", "quiz2 show_quiz_result result error");
        }
        return "ok";
    }

    @JavascriptInterface
    public String wezeit_show_comments() {
        // Asks the host to show the full comment list, on the handler's thread.
        DebugUtils.d("test2 quiz2 wezeit_show_comments");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnNewsCommentInterListener != null) {
                    mOnNewsCommentInterListener.onClickShowMoreComment();
                }
            }
        });
        return "ok";
    }

    @JavascriptInterface
    public String wezeit_show_image_detail(final int index, final String images) {
        // Opens the image gallery at index for any article model except "7", and also when mData
        // is null. images is a JSON array turned into UrlSize items; a null or empty list opens
        // nothing.
        DebugUtils.d("test2 wezeit_show_image_detail images: " + images);
        if (mData == null || !"7".equals(mData.getModel())) {
            final ArrayList<UrlSize> dataList = AppUtils.convertJsonArr2UrlSizeList(images);
            if (dataList != null && !dataList.isEmpty()) {
                final int position = index;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        jump2ImageDetailPage(dataList, position);
                    }
                });
            }
        }
        return "ok";
    }

    @JavascriptInterface
    public String click_GZH_avatar() {
        // Same action as tapping the native avatar, run on the handler's thread.
        DebugUtils.d("discovery2 click_GZH_avatar");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleClickSubscriptionAvater();
            }
        });
        return "ok";
    }

    @JavascriptInterface
    public String wezeit_star( String aa){
        // Without a stored user, starts Li_MainActivity and returns "error". Unlike most bridge
        // methods, it runs handleClickLiLike directly on the calling thread instead of posting to
        // mHandler.
        if (!SettingManager.hasUser(getActivity())) {
            DebugUtils.d("login2 favorite not login, so show dialog");
            Intent intent = new Intent(getActivity(), Li_MainActivity.class);
            startActivity(intent);
            return "error";
        }
        handleClickLiLike(zannum,startisZaned);
        return "ok";

    }

    /**
     * True only when there is a user and a stored like-count record exists for this article;
     * onCreateView then uses that local count. A non-numeric id falls back to 0.
     */
    private boolean isHasLikeNum(Pager data) {
        int id = 0;
        try{
            id = Integer.valueOf(data.getId());
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        if(!SettingManager.hasUser(getActivity())) return false;
        return DBManager.isRecodeLikedNumById(getActivity(), id);
    }


    /**
     * Same check as isLikeIt() but for the given Pager; initData uses it to set startisZaned.
     */
    private boolean isLikeIt(Pager data) {
        int id = 0;
        try{
            id = Integer.valueOf(data.getId());
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        if(!SettingManager.hasUser(getActivity())) return false;
        return DBManager.isPaperLikedById(getActivity(), id);
    }

    @JavascriptInterface
    public String hideRelate() {
        return "ok";
    }

    /**
     * Builds a new request object on each call and sends nothing when user data or the article is
     * missing. action is "add" or "remove" and is sent with the article id, model and user uid.
     */
    private void sendMoodData2Server(String action){
        moodCommentEvent = new MoodCommentDataRequest(getActivity());
        RegisteredUserData data=	SettingManager.getRegisterUserData(getActivity());
        if (data != null && mData != null) {
            DebugUtils.d("mood2 zan begin");
            moodCommentEvent.updateMoodComment(mData.getId(), action, mData.getModel(), data.getUid());
        }
    }

    @JavascriptInterface
    public String click_GZH_DYbutton() {
        // The page's subscribe button uses isLocal false, so the database decides and the page is
        // always told the result.
        DebugUtils.d("discovery2 click_GZH_DYbutton");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleAddCancelSubscribe(false);
            }
        });
        return "ok";
    }

    @JavascriptInterface
    public String checkfollowed() {
        // Answers the page's request for current state. Both notify methods post their own tasks,
        // so the page gets clientFollowed and, when a vote is stored, showVoteResult.
        DebugUtils.d("discovery2 checkfollowed");
        notifyH5FollowState();
        notifyH5VotedState();
        return "ok";
    }

    @JavascriptInterface
    public String refreshTg() {
        // Reloads the default article URL built from mData, which may differ from the page now
        // shown. refreshWebview instead reloads the current page.
        DebugUtils.d("discovery2 refreshTg mWebView null: " + (mWebView == null));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String url = AppUtils.getWebviewDefaultUrl(mData, false);
                loadWebviewUrl(url);
            }
        });
        return "ok";
    }

    public void refreshWebview() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public int[] getVoteResultArr() {
        // notifyH5VotedState assigns a new array rather than changing this one in place, so an
        // array returned earlier keeps its values.
        return mVoteResultArr;
    }

    public boolean isVotedHere() {
        return mIsVotedHere;
    }

    @JavascriptInterface
    public String clickVote(int index) {
        // Index 0 targets the left answer and any other value the right. Work happens only when
        // the show data parses into exactly two answers. Without a user, showLoginNoticeDialog
        // gets action 16, which onLoginRegisterSuccess does not resume.
        DebugUtils.d("discovery2 vote2 clickVote index: " + index);
        final Vote vote = AppUtils.convertStr2VoteData(mData.getShow(), mData.getId());
        if (vote != null && vote.getAnswer() != null && vote.getAnswer().size() == 2) {
            final boolean isTargetLeft = index == 0;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DebugUtils.d("vote2 news click onClickVote");
                    if (SettingManager.hasUser(getActivity())) {
                        handleVote(vote.getAnswer().get(0), vote.getAnswer().get(1), mUser.getUid(), isTargetLeft);
                    } else {
                        showLoginNoticeDialog(16);
                    }
                }
            });
        }
        return "ok";
    }

    private void handleVote(final VoteOption leftVote, final VoteOption rightVote, String uid, boolean isTargetLeft) {
        // The option sent to the server is the left one when isTargetLeft is true and the right
        // one otherwise. The local count below adds one to the left side when isTargetLeft is
        // true, so the option sent and the side incremented match.
        VoteOption targetVoteOption = leftVote;
        if (!isTargetLeft) {
            targetVoteOption = rightVote;
        }
        if (targetVoteOption != null) {
            new GetDataRequest(new GetDataRequest.OnGetRequestListener() {
                @Override public void onRequestOk() { DebugUtils.d("vote2 onRequestOk"); }
                @Override public void onRequestFailed(String msg) { DebugUtils.d("vote2 onRequestFailed msg: " + msg); }
            }).vote(uid, targetVoteOption.getPostId(), targetVoteOption.getQ_index(), targetVoteOption.getA_index());
            saveVoteRecord2Db(targetVoteOption.getPostId());
            // Counts come from the Pager's show data, not from the server's reply. Example: left
            // 40, right 60 with left chosen sends 41 and 60 to notifyH5VotedState.
            int left = leftVote.getCount();
            int right = rightVote.getCount();
            DebugUtils.d("vote2 handleVote left: " + left + " right: " + right + " isTargetLeft: " + isTargetLeft);
            if (isTargetLeft) {
                left++;
            } else {
                right++;
            }
            notifyH5VotedState(left, right);
            mIsVotedHere = true;
        }
    }

    /**
     * Stores the voted post id through the async DB call. An id that converts to -1 is not stored.
     */
    private void saveVoteRecord2Db(String idStr) {
        SimpleIdRecord record = new SimpleIdRecord();
        int id = AppUtils.convertStrToInt(idStr);
        if (id != -1) {
            record.setPostId(id);
            DebugUtils.d("lot2 vote2 saveLotteryRecord2Bb record.getId(): " + record.getPostId());
            DBManager.addLottery2DbAynsc(getActivity(), record);
        }
    }

    private void handleShareImage(QuizResult data) {
        // Turns the quiz image into a 1080x1899 thumbnail URL, using the GIF variant for names
        // ending in .gif. With no image, the share image stays unset.
        String thumbnail = data.getImage();
        if (thumbnail != null) {
            if (thumbnail.endsWith(".gif")) {
                thumbnail = WezeitAPI.getThumnailGif(thumbnail, WIDTH_DEFALUT, HEIGHT_DEFALUT);
            } else {
                thumbnail = WezeitAPI.getThumnail(thumbnail, WIDTH_DEFALUT, HEIGHT_DEFALUT);
            }
            data.setShareImage(thumbnail);
        }
    }

    private void jump2ImageDetailPage(ArrayList<UrlSize> dataList, int position) {
        // Passes the list and the start index to the gallery and sets a fade as the exit
        // animation. Nothing opens if the activity is invalid when the post runs.
        if (!isActivityInvalid()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ImageDetailSlideActivity.class);
            intent.putParcelableArrayListExtra("key_intent_obj", dataList);
            intent.putExtra("key_intent_cur_index", position);
            startActivity(intent);
            getActivity().overridePendingTransition(0, R.anim.finish_alpha_anim);
        }
    }

    private void convertQuizResultTile(QuizResult data) {
        String result;
        // Picks the result line: answers text wins, then the right count, then the article title.
        // Example: counts 10 and answers 3 give the chose-3-of-10 sentence; counts 10 and right 7
        // with empty answers give the 7-of-10-correct sentence.
        if (!TextUtils.isEmpty(data.getAnswers())) {
            result = "你从" + data.getCounts() + "中选择了" + data.getAnswers() + "个";
            data.setResult(result);
        } else if (!TextUtils.isEmpty(data.getRight())) {
            result = data.getCounts() + "道题中你答对了" + data.getRight() + "道";
            data.setResult(result);
        } else {
            data.setResult(mData.getTitle());
        }
    }

    private void sendShowQuizResultMsg(QuizResult data) {
        // Goes through a message rather than a direct call, so the dialog opens on a later pass of
        // the handler's queue.
        Message msg = mHandler.obtainMessage(MSG_SHOW_QUIZ_RESULT, data);
        mHandler.sendMessage(msg);
    }

    private void showQuizResultDialog(QuizResult data) {
        // The dialog is created once per view and reused. While it is showing, new results are
        // dropped, and updateData runs after show.
        if (mQuizDialog == null) {
            mQuizDialog = new QuizResultDialog(getActivity());
        }
        if (!mQuizDialog.isShowing()) {
            mQuizDialog.show();
            mQuizDialog.updateData(data);
        }
    }

    private void dismissQuizResultDialog() {
        if (mQuizDialog != null && mQuizDialog.isShowing()) {
            mQuizDialog.dismiss();
        }
    }

    public void updatePagerData(Pager data) {
        // Only swaps the data and reloads nothing, so later bridge calls and refreshTg use the new
        // Pager.
        this.mData = data;
    }

    /**
     * 处理点击网页上的链接
     */
    private void comfirmDialogInit(String url){
        // Checks in this order: blackOn, blackClose, in-app URLs, then anything else, so a URL
        // containing both markers counts as blackOn. For the last two cases, the URL's parameters
        // are saved, and MyWebViewManager.li_jumptonews decides whether this fragment handles the
        // link at all.
        DebugUtils.d("jump3 discovery2 news2 comfirmDialogInit jump url--------: " + url);
        this.mWebUrl = url;
        if (!TextUtils.isEmpty(mWebUrl) && mWebUrl.contains(BLACK_ON)){
            handleShowWebDialog(true);
        }else if (!TextUtils.isEmpty(mWebUrl) && mWebUrl.contains(BLACK_CLOSE)){
            handleShowWebDialog(false);
        }else if(AppUtils.isWezeitUrl(mWebUrl)){
            //链接内部跳转
            urlParamList = UrlEncodedUtils.getUrlParam(mWebUrl);
            urlParam = urlParamList.get("wezeit_jump");
            MyWebViewManager mWebViewManager = new MyWebViewManager();
            if( mWebViewManager.li_jumptonews(getActivity(), mWebUrl) ){
                //处理内部资讯页面跳转
                handleInnerLink();
            }
        }else{
            urlParamList = UrlEncodedUtils.getUrlParam(mWebUrl);
            urlParam = urlParamList.get("wezeit_jump");
            MyWebViewManager mWebViewManager = new MyWebViewManager();
            if( mWebViewManager.li_jumptonews(getActivity(), mWebUrl) ){
                //处理其他链接跳转
                handleExtenalLink(mWebUrl);
            }
        }
    }

    private void handleInnerLink(){
        // An article id in the URL opens that article through the host at most once per 2000 ms.
        // Taps at 0, 1500 and 2500 ms open at 0 and 2500, since only accepted taps reset the time,
        // and the first tap always passes because the time starts at 0. An id of -1 sends the URL
        // down the external path.
        int id = AppUtils.getPagerIdByUrl(mWebUrl);
        DebugUtils.d("jump2 handleInnerLink id: " + id);
        if (id != -1){
            DebugUtils.d("jump2 handleInnerLink");
            if (System.currentTimeMillis() - mLastClickRecommendTime < 2000L) {
                DebugUtils.d("jump2 handleInnerLink click too quick, so return");
            } else {
                mLastClickRecommendTime = System.currentTimeMillis();
                handleClickRecommendPager(id + "");
            }
        }else{
            handleExtenalLink(mWebUrl);
        }
    }

    private void handleExtenalLink(String url){
        // Only http URLs whose jump type is not "-1" are passed to
        // WmmNetworkUtil.openInWezeitBrowser; the rest are ignored.
        if (AppUtils.isHttpUrl(url)) {
            String jumpType = AppUtils.getJumpTypeInUrl(url);
            DebugUtils.d("jump2 handleInnerLink jumpType: " + jumpType);
            if (!"-1".equals(jumpType)) {
                WmmNetworkUtil.openInWezeitBrowser(getActivity(), url);
            }
        }
    }

    private void handleClickRecommendPager(String postId){
        DebugUtils.d("news2 recomm2 handleClickRecommendPager postId: " + postId);
        if (mOnNewsCommentInterListener != null){
            mOnNewsCommentInterListener.onClickRecommentArticle(postId);
        }
    }

    private void handleShowWebDialog(boolean isShow){
        if (mOnNewsCommentInterListener != null){
            // Receives true for blackOn links and false for blackClose links.
            mOnNewsCommentInterListener.onWebViewDialogShow(isShow);
        }
    }

    @Override
    public void onDestroy() {
        destroyWebview();
        super.onDestroy();
    }

    private void destroyWebview() {
        // Clears the container and the WebView's children before destroy, so the WebView is
        // detached from the hierarchy when it is destroyed.
        if (mWebView != null) {
            mHeadview_container.removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    public void setOnNewsCommentInterListener(OnNewsCommentInterListener l) {
        this.mOnNewsCommentInterListener = l;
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
        super.onStop();
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            // Resumes the WebView paused in onPause and reloads the user, so a login or logout
            // made on another screen applies here.
            mWebView.onResume();
        }
        mUser = SettingManager.getRegisterUserData(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            DebugUtils.d("save2 recomm2 news fragment onPause");
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        DebugUtils.d("save2 news fragment onDestroyView");
        // The dialog was built with the activity, so it is dismissed and dropped along with the
        // view; showQuizResultDialog creates a new one next time.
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
    public void onTouristRegisterSuccess() {

    }

    @Override
    public void onTouristRegisterFailed(int code, String msg) {

    }

    @Override
    public void onLoginRegisterSuccess(int action) {
        mUser = SettingManager.getRegisterUserData(getActivity());
        // 20 is the action passed by handleAddCancelSubscribe, so a login started from a subscribe
        // tap finishes the subscription and tells the page. Other codes only refresh mUser.
        if (action == 20) {
            addSubscription();
            notifyH5FollowState();
        }
    }

    private void updateFellowStateWhenAddSubscription() {
        int fellow = SettingManager.getNewFellowValue(getActivity());
        DebugUtils.d("discovery2 sub2 updateFellowState fellow: " + fellow);
        // Sets the new-follow value to 1 only when it is 0; any other value is left unchanged.
        if (fellow == 0) {
            SettingManager.saveNewFellowValue(getActivity(), 1);
        }
    }
}
