/*
 * Shows one article inside a YouUp_NewsFragment and surrounds it with a bottom bar for favorite,
 * mood, comment and share, plus a share sheet and a dialog with seven mood counters. The article
 * comes either as a Pager parcel from an in-app list or as a bare id from a notification. In the
 * notification case mData holds only the id and an H5 URL, so actions that need the title first
 * call MsgDataRequest.fetchPagerById, and its listener fills mData. onCreate must run views, then
 * widgets (request objects and the mood dialog), then listeners, and last initData, which reads
 * the intent or saved state before it builds the fragment and the footer state. mData, nowPagerID,
 * mZanCaiRecord and mCurMood are shared by all handlers, and mZanCaiRecord is written to the
 * database in onDestroy.
 */
package com.calvanix.wezeit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.CommentParam;
import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.ZanCaiRecord;
import com.calvanix.wezeit.fragment.YouUp_NewsFragment;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnNewsCommentInterListener;
import com.calvanix.wezeit.interfac.OnPageDataRequestListener;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.FavoriteDataRequest;
import com.calvanix.wezeit.network.GetDataRequest;
import com.calvanix.wezeit.network.MoodCommentDataRequest;
import com.calvanix.wezeit.network.MsgDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.FileUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;
import com.calvanix.wezeit.utils.TextCommonUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.CustomWebView;
import com.calvanix.wezeit.view.RoundCornerProgressBar;
import com.calvanix.wezeit.view.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class YouUp_NewsActivity extends BaseActivity implements OnClickListener, LoginRegisterInterface {

    /**
     * Fragment tag used by initFragment to find a fragment the system restored, so a recreated
     * activity reuses it instead of adding a second one to the same container.
     */
    private static final String KEY_NEWS_FRAGMENT = "KEY_NEWS_FRAGMENT";

    /**
     * 加载图标的最短显示时间(ms)
     */
    private static final long TIME_LOADING = 300;

    private RelativeLayout mShareRl;
    private YouUp_NewsFragment mNewsFragment;
    private ProgressBar mloadingProgressBar;
    /**
     * Set from AppUtils.showFooter(mData) on a local start or on restore, and left true on a
     * notification start; it decides whether the footer is shown and whether mood counts are
     * fetched when the page finishes.
     */
    private boolean mShowFooter = true;
    /**
     * True whenever the intent lacks key_intent_is_from_local=true. mData then starts with only an
     * id and an H5 URL, and an empty title makes the click handlers fetch the full Pager first.
     */
    private boolean mIsFromNotification = false;
    private MsgDataRequest mPagerEvent;// 若没成功解析pagerdata, 用来解析新闻
    /**
     * Starts as an empty Pager so the notification path in initParams can call setId and setHtml5
     * on it. The intent parcel, saved state or a fetch result can replace it.
     */
    private Pager mData = new Pager();

    // 点赞数据部分
    private MoodCommentInfo mCurMood = new MoodCommentInfo();// 情绪部分数据
    private Dialog mMoodDialog;// 心情dialog

    /**
     * Set only when the fragment reports a click on a recommended article. It tells the shared
     * fetch listener to open a new article page instead of updating this one, and that listener
     * resets it after every result.
     */
    private boolean mClickRecommendItem = false;
	/**
	 * Numeric article id used for database lookups and for re-fetching a notification article; it
	 * keeps its old value whenever a conversion yields -1.
	 */
	private int nowPagerID;
	/**
	 * Like/mood record for this article, read in loadFooterBarData, changed in place by mood
	 * clicks and saved to the database in onDestroy.
	 */
	private ZanCaiRecord mZanCaiRecord;
	private LinearLayout mCircleMenuLayout;
	/**
	 * Debounce timestamps: the share background accepts one tap per 2000 ms, and the share button
	 * accepts one tap per 1000 ms.
	 */
	private long mLastClickBgTime;
	private long mLastClickTime;
	private int mIndex;

	private ViewGroup mMoodView;

	private ImageButton mHaMoodIb;
	private ImageButton mFavoriteBtn;
	private ImageButton mCommentIb;

	private Button mCommentCountBtn;
	private TextView mCommentCountTv;

	private MoodCommentDataRequest moodCommentEvent;

	private ImageView mHaTv;
	private ImageView mWowTv;
	private ImageView mYesTv;
	private ImageView mMengTv;
	private ImageView mCaoTv;
	private ImageView mZanTv;
	private ImageView mCaiTv;

	/**
	 * Time of the last jump to DoCommentActivity. It is reset to 0 when that page returns no data,
	 * so the 20-second limit does not block an immediate retry.
	 */
	private long mLastCommentTime;

	private ImageButton uUpComment;

	private String user_id;
	/**
	 * onResume and onPause set these, and onPause reports their difference as the read time in
	 * seconds.
	 */
	private long starttime;
	private long endtime;
	private FavoriteDataRequest mFetchFavoriteEvent;
	private RelativeLayout uupdialog;
	
	private static final int THRESHOLD = 486;

    /**
     * The order matters: initData must run last, because onRestoreData hides mloadingProgressBar,
     * and loadFooterBarData selects the mood icons that initWidget created through the mood
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youup_activity_fragment_news);
        initView();
        initWidget();
        setupListener();
        initData(savedInstanceState);
    }

    private void initView() {
        initBottomBarView();
        initShareView();
        initReturnButton();
        initCommonView();
        uupdialog = (RelativeLayout) findViewById(R.id.uup_dialog);
        uUpComment = (ImageButton) findViewById(R.id.add_comment);
        mloadingProgressBar = (ProgressBar) findViewById(R.id.pb);
        mCommentCountBtn = (Button) findViewById(R.id.comment_number_btn);
        mCommentCountTv = (TextView) findViewById(R.id.comment_count_tv);
    }

    private void initShareView() {
        mShareRl = (RelativeLayout) WmmUiUtil.findViewById(this, R.id.share_rl);
        mCircleMenuLayout = (LinearLayout) WmmUiUtil.findViewById(mShareRl, R.id.id_menulayout);
    }

	private void initBottomBarView() {
		mFavoriteBtn = (ImageButton) findViewById(R.id.like_button);
		mHaMoodIb = (ImageButton) findViewById(R.id.ha_button);

		mCommentIb = (ImageButton) findViewById(R.id.comment_button);
	}

    /**
     * ShareSDK is initialised here, before any share item can be clicked. The mood dialog and its
     * request object are built before setupListener and initData use them.
     */
    private void initWidget() {
        ShareSDK.initSDK(this);

        initTools();

        initHaMoodDialog();

        initBottomWidget();
    }

    private void initTools() {
        mPagerEvent = new MsgDataRequest(this);
        setupNotifiListener();
    }

    /**
     * One listener serves every fetchPagerById call: the notification re-fetch in the like, mood,
     * share and comment handlers, and recommended-article clicks. Only the first Pager of a
     * non-empty list is used, and mClickRecommendItem picks between opening a new page and
     * updating this one. An empty list, a failure and no data all just clear the flag.
     */
    private void setupNotifiListener() {
        mPagerEvent.setDataRequestListener(new OnPageDataRequestListener() {

            @Override
            public void onLoadDataSuccess(ArrayList<Pager> dataList) {
                DebugUtils.d("news2 onLoadDataSuccess");
                if (dataList != null && dataList.size() > 0) {
                    DebugUtils.d("news2 onLoadDataSuccess data ok, mClickRecommendItem: " + mClickRecommendItem);
                    Pager data = dataList.get(0);
                    if (mClickRecommendItem) {
                        handleFetchCommentArticleDone(data);
                    } else {
                        updateDataWhenPagerGet(data);
                    }
                }
                mClickRecommendItem = false;
            }

            @Override
            public void onLoadDataFailded(String msg) {
                mClickRecommendItem = false;
                DebugUtils.d("news2 onLoadDataFailded msg: " + msg);
            }

            @Override
            public void onHasNoData() {
                mClickRecommendItem = false;
                DebugUtils.d("news2 onHasNoData");
            }
        });
    }

    /**
     * Marks the new page as local with index 0, so its initParams reads the parcel instead of
     * treating the start as a notification.
     */
    protected void gotoNewsActivity(Pager data) {
        Intent intent = new Intent(this, NewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("key_intent_cur_index", 0);
        bundle.putString("nowCategory", data.getModel());
		bundle.putBoolean("key_intent_is_from_local", true);
		bundle.putParcelable("key_intent_obj", data);
		intent.putExtras(bundle);

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

    /**
     * The new article page is started first. This page finishes only when the application reports
     * more than one news activity; a count of 1 leaves it on the back stack under the new page.
     */
    private void handleFetchCommentArticleDone(Pager data) {
        gotoNewsActivity(data);
        WezeitApplication app = (WezeitApplication) getApplication();
        int count = app.getNewsActivityCount();
        DebugUtils.d("news2 recomm2 handleFetchCommentArticleDone, activity count: " + count);
        if (count > 1) {
            finish();
        }
    }

    /**
     * Replaces mData with the fetched Pager. An id that converts to -1 leaves nowPagerID as it was
     * and skips the follow-up. For a notification start the mood counts are fetched; otherwise the
     * fragment gets the new data.
     */
    private void updateDataWhenPagerGet(Pager p) {
		mData = p;
		int id = AppUtils.convertStrToInt(mData.getId());
		if (id != -1) {
			nowPagerID = id;
            if (mIsFromNotification) {
                fetchMoodData();
            } else {
                handleWhenGetPagerDataDone(mData);
            }
        }
    }

    private void handleWhenGetPagerDataDone(Pager data) {
        if (mNewsFragment != null) {
            mNewsFragment.updatePagerData(data);
        }
    }

	/**
	 * Favorite add and remove requests share mSimleRequestListener, which only logs the outcome.
	 */
	private void initBottomWidget() {
        mFetchFavoriteEvent = new FavoriteDataRequest(this);
		mFetchFavoriteEvent.setOnSimpleRequestListener(mSimleRequestListener);
	}

    private void setupListener() {
        setupBottomBarListener();
        setupShareLayoutListener();
        findViewById(R.id.comment_number_btn).setOnClickListener(this);
        setLoginRegisterInterface(this);
    }

    private void setupShareLayoutListener() {
        mShareRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 2000 ms of the last accepted one is ignored; for example, taps at t
                // and t+1500 close the sheet once, and the second tap does nothing.
                if (System.currentTimeMillis() - mLastClickBgTime >= 2000) {
                    mLastClickBgTime = System.currentTimeMillis();
                    visibleShareLayout(false);
                }
            }
        });
        // Opens UupDoCommentActivity with the whole Pager under uup_send_data, using request code
        // 105.
        findViewById(R.id.add_comment).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(YouUp_NewsActivity.this,UupDoCommentActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putParcelable("uup_send_data", mData);
		        intent.putExtras(bundle);
			    startActivityForResult(intent, 105);
			}
		});
        findViewById(R.id.share_wechat_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_wechatmoment_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_sinaweibo_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_qq_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_qzone_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_email_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_copy_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.cancel_share_btn).setOnClickListener(mShareClickListener);
        // The menu area gets its own listener so a tap inside it is consumed there.
        // handleShareItemClick returns early for it, so the background listener does not close the
        // sheet.
        findViewById(R.id.id_menulayout).setOnClickListener(mShareClickListener);
    }

    private OnClickListener mShareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            handleShareItemClick(v.getId());
        }
    };

    private ShareTools.OnShareListener mShareListener = new ShareTools.OnShareListener() {

        @Override
        public void onShareResult(String msg) {
            CommonUtils.showToast(YouUp_NewsActivity.this, msg);
        }
    };

    /**
     * Each platform item passes mData and a new platform instance to ShareTools.onSharing, and the
     * result message appears as a toast; copy goes to the clipboard. Every id except the menu
     * area, including cancel, then closes the sheet.
     */
    private void handleShareItemClick(int resId) {
        switch (resId) {
            case R.id.id_menulayout:
                return;
            case R.id.share_wechat_rl:
                ShareTools.onSharing(true, mData, this, new Wechat(this), mShareListener);
                break;
            case R.id.share_wechatmoment_rl:
                ShareTools.onSharing(true, mData, this, new WechatMoments(this), mShareListener);
                break;
            case R.id.share_sinaweibo_rl:
                ShareTools.onSharing(true, mData, this, new SinaWeibo(this), mShareListener);
                break;
            case R.id.share_qq_rl:
                ShareTools.onSharing(true, mData, this, new QQ(this), mShareListener);
                break;
            case R.id.share_qzone_rl:
                ShareTools.onSharing(true, mData, this, new QZone(this), mShareListener);
                break;
            case R.id.share_email_rl:
                ShareTools.onSharing(true, mData, this, new Email(this), mShareListener);
                break;
            case R.id.share_copy_rl:
                handleClickCopy();
                break;
        }
        visibleShareLayout(false);
    }

	/**
	 * Copies the Pager's share text, not its title or URL, and shows a success toast.
	 */
	private void handleClickCopy() {
		if (mData != null) {
			// 复制分享内容到剪贴板
			CommonUtils.copyStr2Clipboard(this, mData.getShare());
			CommonUtils.showToast(this, R.string.copy_success);
		}
	}

    private void setupBottomBarListener() {
        findViewById(R.id.share_button).setOnClickListener(mBottomBarListener);
        findViewById(R.id.comment_button).setOnClickListener(mBottomBarListener);
        mHaMoodIb.setOnClickListener(mBottomBarListener);
        mFavoriteBtn.setOnClickListener(mBottomBarListener);
    }

	/**
	 * Routes the four bottom-bar buttons by view id; setupBottomBarListener registers exactly
	 * these four.
	 */
	private OnClickListener mBottomBarListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.like_button:
                    handleClickLike(v);
                    break;
                case R.id.comment_button:
                    handleClickComment(v);
                    break;
                case R.id.ha_button:
                    handleClickHa(v);
                    break;
                case R.id.share_button:
                    handleClickShare(v);
                    break;
            }
        }
    };

	/**
	 * Cached favorite state, read from the database again on each like click, so a change made
	 * elsewhere is taken into account.
	 */
	private boolean isLike = false;
	/**
	 * Three outcomes: a notification article without a title is fetched and the click stops there,
	 * so the user must tap again; without a user the login screen opens; otherwise the database
	 * state picks add or remove. After a toggle an analytics event is sent and an event object is
	 * built with post id, device id and the user_info avatar_id, which defaults to a single space.
	 */
	private void handleClickLike(View v) {
		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById(nowPagerID + "");
			DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
        } else {
			// 检查用户是否登录
			if (!SettingManager.hasUser(this)) {
                Intent intent = new Intent(this, Li_MainActivity.class);
                startActivity(intent);
            } else {// 如果已经登陆
                isLike = isFavorite();

				if (!isLike) {
					handleAddFavorite();
	            } else {// 如果已收藏，则取消收藏
					cancelFavorite();
	            }
				// umeng
				MobclickAgent.onEvent(this, "likeClick");

                SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                String user_id = sp.getString("avatar_id", " ");
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("post_id", mData.getId());
                    eventObject.put("device_id", CommonUtils.getDeviceId(this));
                    eventObject.put("user_id", user_id);
                    eventObject.put("action", "collection");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * The button is unselected first. articleId is read from nowPagerID before the in-app check,
	 * and an in-app id that converts to -1 returns without touching the database. Otherwise the id
	 * is deleted from the favorite table and the preference cache, and a removal with the current
	 * time in milliseconds and the device id is sent when a user id is stored.
	 */
	private void cancelFavorite() {
		mFavoriteBtn.setSelected(false);

		int articleId = nowPagerID;
		if (!mIsFromNotification) {
            int id = AppUtils.convertStrToInt(mData.getId());
            if (id == -1) {
				return;
            } else {
				nowPagerID = id;
			}
		}

		DBManager.deletePaperFromFavoriteDb(this, articleId);
		CacheManager.deleteFavorite2PrefCache(this, articleId, "favorite_article");

        String userId = PreferenceUtils.getUserId(this);
		CommonUtils.showToast(this, R.string.favorite_remove);
		DebugUtils.d("push2 cancel like articleId: " + articleId + " mIsFromNotification: " + mIsFromNotification);

		// 如果有userData,则从服务器删除收藏
		if (userId != null) {
			mFetchFavoriteEvent.removeFavoriteFromServer(articleId, userId, mData.getModel(), System.currentTimeMillis() + "", CommonUtils.getDeviceId(this));
		}
	}

	/**
	 * The database and cache change first and the button is selected before the server call, so
	 * the UI reflects the favorite even if sync is skipped or fails.
	 */
	private void handleAddFavorite() {
		addFavorite2DbCache();
		mFavoriteBtn.setSelected(true);

		handleAddFavorite2Server();

		CommonUtils.showToast(this, R.string.favorite_toast_1);
	}

	/**
	 * Syncs only when a user exists, registered user data is stored and it has a uid; if any of
	 * these is missing, the server step is skipped without a message.
	 */
	private void handleAddFavorite2Server() {
		// 已登录用户将收藏同步到服务器
		if (SettingManager.hasUser(this)) {
            RegisteredUserData touristData = SettingManager.getRegisterUserData(this);
			if (touristData != null) {
				String userId = touristData.getUid();
				DebugUtils.d("wezeit2 favorite userId: " + userId);
				if (userId != null) {
					mFetchFavoriteEvent.addFavorite2Server(mData.getId(), userId, mData.getModel());
					DebugUtils.d("wezeit2 favorite tourist register ok, and add 2 server ok");
				}
			}
		}
	}

	/**
	 * Saves an id record to the favorite table and the whole Pager to the preference cache under
	 * favorite_article. With mData null nothing is stored, but the caller still selects the
	 * button.
	 */
	private void addFavorite2DbCache() {
		if (mData != null) {
			SimpleIdRecord record = AppUtils.getSimpleRecord(mData.getId());
			DBManager.addPaper2FavoriteDb(this, record);

			isLike = true;
			// 收藏同时把文章pager数据放入缓存中
            CacheManager.addFavorite2PrefCache(this, mData, "favorite_article");
        }
    }
	/**
	 * A non-numeric id throws NumberFormatException, which is caught, so the lookup runs with id
	 * 0.
	 */
	private boolean isFavorite() {
		boolean isFavorite;
        int id = 0;
        try {
            id = Integer.valueOf(mData.getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        isFavorite = DBManager.isPaperFavoritedById(this, id);

        DebugUtils.d("favorite2 isFavorite");
        return isFavorite;
    }

    /**
     * Same gate as the like button: fetch a notification article with no title, send a user
     * without an account to login, and otherwise log analytics and open the mood dialog.
     */
    private void handleClickHa(View v) {
        DebugUtils.d("push2 mood2 click mood mIsFromNotification: " + mIsFromNotification);
        // 根据情况选择是否需要从服务器获取数据
        if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
            mPagerEvent.fetchPagerById(nowPagerID + "");
            DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
        } else {
            DebugUtils.d("push2 click mood share, page data not null, mIsFromNotification: " + mIsFromNotification);
            // 检查用户是否登录
            if (!SettingManager.hasUser(this)) {
                Intent intent = new Intent(this, Li_MainActivity.class);
                startActivity(intent);
            } else {// 用户已登陆
                // umeng
                MobclickAgent.onEvent(this, "haClick");
                showMoodDialogPop(v);
            }
        }
    }

    /**
     * The pressed button stays selected while the dialog is open; the dismiss listener clears
     * mHaMoodIb when it closes.
     */
    private void showMoodDialogPop(View v) {
        mMoodDialog.show();
        v.setSelected(true);
    }

    private void handleClickComment(View v) {
		handleClickCommentCountBtn();
		MobclickAgent.onEvent(this, "commentClick");
	}

	/**
	 * An empty pid makes this a top-level comment rather than a reply.
	 */
	private void handleDoComment(String originalcomment) {
        CommentParam params = getCommentParams(originalcomment, "");
        jump2DoCommentPage(params);
    }

	/**
	 * Returns null when no registered user data is stored, and DoCommentActivity then receives a
	 * null params extra. Post id and model come from mData, so mData must be set.
	 */
	public CommentParam getCommentParams(String orignComment, String pid) {
        CommentParam params = null;
        RegisteredUserData userData = SettingManager.getRegisterUserData(this);
        if (userData != null) {
            params = new CommentParam();
            DebugUtils.d("comment2 post2 pid: " + pid);
            params.setPost_id(mData.getId());
            params.setUid(userData.getUid());
            params.setContent(orignComment);
            params.setPid(pid);
            params.setModel(mData.getModel());
        }
        return params;
    }

    /**
     * Integer seconds since the last jump: 19,999 ms gives 19, which is under 20 and blocked;
     * 20,000 ms gives 20 and passes. mLastCommentTime starts at 0, so the first jump always
     * passes. The time is stored only after a successful start.
     */
    private void jump2DoCommentPage(CommentParam params) {
        if ((System.currentTimeMillis() - mLastCommentTime) / 1000 < 20) {
            CommonUtils.showToast(this, R.string.comment_frequent_notice);
        } else {
            Intent intent = new Intent(this, DoCommentActivity.class);
            intent.putExtra("key_intent_comment_params", params);
            intent.putExtra("key_intent_pager", mData);
            intent.putExtra("key_intent_action", 104);
            startActivityForResult(intent, 101);
            mLastCommentTime = System.currentTimeMillis();
            DebugUtils.d("comment3 news jump2DoCommentPage");
        }
    }

    /**
     * Code 101 comes from jump2DoCommentPage: no data means the comment was not posted, so the
     * throttle resets; otherwise the new count is shown and the comment list opens. Code 100 comes
     * from jump2CommentPage and only updates the count. In both cases a missing count extra falls
     * back to the current count in mData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugUtils.d("comment3 news page onActivityResult arg0: " + requestCode + " arg1: " + resultCode);
        if (requestCode == 101) {
            if (data == null) {
                mLastCommentTime = 0;
            } else {
                int count = data.getIntExtra("key_intent_comment_count", AppUtils.getCommentCount(mData));
                handleUpdateCommentCountWhenBack(count);
                DebugUtils.d("comment3 news page onActivityResult count: " + count);
                jump2CommentPage(mData);
            }
        } else if (requestCode == 100) {
            if (data != null) {
                int count = data.getIntExtra("key_intent_comment_count", AppUtils.getCommentCount(mData));
                handleUpdateCommentCountWhenBack(count);
                DebugUtils.d("comment3 news page onActivityResult count: " + count);
            }
        }
    }

    /**
     * Writes the count back into mData as a string, so later reads of mData.getComment, including
     * the result sent on back, see the new value.
     */
    private void handleUpdateCommentCountWhenBack(int count) {
        if (mData != null) {
            mData.setComment(count + "");
            updateCommentCount(mData);
        }
    }

    private void updateCommentCount(Pager data) {
        if (data != null) {
            updateCommentCount(AppUtils.convertStrToInt(data.getComment()));
        }
    }

    /**
     * The button shows the count followed by a fixed label, and the badge shows the bare number. A
     * positive count makes the badge visible; zero or less hides both. The comment icon resource
     * is the same in both branches.
     */
    private void updateCommentCount(int count) {
        DebugUtils.d("comment3 updateCommentCount count: " + count);
        mCommentCountBtn.setText(count + " 条评论");
        mCommentCountTv.setText(count + "");
        if (count > 0) {
            if (mCommentCountBtn.getVisibility() != View.VISIBLE) {
            }
            if (mCommentCountTv.getVisibility() != View.VISIBLE) {
                mCommentCountTv.setVisibility(View.VISIBLE);
            }
            mCommentIb.setImageResource(R.drawable.li_comment);
        } else {
            if (mCommentCountBtn.getVisibility() == View.VISIBLE) {
                mCommentCountBtn.setVisibility(View.INVISIBLE);
            }
            if (mCommentCountTv.getVisibility() == View.VISIBLE) {
                mCommentCountTv.setVisibility(View.INVISIBLE);
            }
            mCommentIb.setImageResource(R.drawable.li_comment);
        }
    }

    /**
     * This handler and the three after it run from onLoginRegisterSuccess after the login screen
     * returns. Each one does nothing, apart from logging, if there is still no user.
     */
    private void handleShowCommentPageWhenActivityBack() {
        if (!SettingManager.hasUser(this)) {
            DebugUtils.d("login2 handleShowMoodWhenActivityBack not register, so return");
        } else {
            jump2CommentPage(mData);
        }
    }

    private void handleShowMoodWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleShowMoodWhenActivityBack not register, so return");
		} else {
			showMoodDialogPop(mHaMoodIb);
		}
	}

    private void handleCommentArticleWhenActivityBack() {
        if (!SettingManager.hasUser(this)) {
            DebugUtils.d("login2 handleCommentArticleWhenActivityBack not register, so return");
        } else {
            handleDoComment("");
        }
    }

    private void handleAddFavoriteWhenActivityBack() {
        if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleAddFavoriteWhenActivityBack not register, so return");
        } else {
            handleAddFavorite();
        }
    }

	/**
	 * A notification article with no title is fetched instead. Otherwise the sheet opens at most
	 * once per 1000 ms, and the web progress bar is hidden for as long as it is open.
	 */
	private void handleClickShare(View v) {
		DebugUtils.d("push2 share2 click share mIsFromNotification: " + mIsFromNotification);
        if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
            mPagerEvent.fetchPagerById(nowPagerID + "");
			DebugUtils.d("push2 share2 click share, but not get data, so fetch data and return");
        } else if ((System.currentTimeMillis() - mLastClickTime) >= 1000) {
            DebugUtils.d("push2 share2 click share, page data not null, mIsFromNotification: " + mIsFromNotification);
            MobclickAgent.onEvent(this, "shareClick");
            mLastClickTime = System.currentTimeMillis();
			visibleShareLayout(true);
			mloadingProgressBar.setVisibility(View.GONE);// 分享，文章去掉加载图标
        }
    }

    /**
     * Animates only on an actual visibility change, so a show while visible or a hide while hidden
     * does not replay the 300 ms animation.
     */
    private void visibleShareLayout(boolean show) {
        int during = 300;

		if (show) {
            if (mShareRl.getVisibility() != View.VISIBLE) {
				visibleViewWithAlphaAnim(mShareRl, true, during);
                visibleViewWithTranslateAnim(mCircleMenuLayout, true, during);
            }
		} else {
            if (mShareRl.getVisibility() == View.VISIBLE) {
                visibleViewWithAlphaAnim(mShareRl, false, during);
                visibleViewWithTranslateAnim(mCircleMenuLayout, false, during);
            }
        }
    }

    /**
     * The view is made visible first so the slide is seen in both directions. Showing slides up
     * from 300 px below, and hiding slides down by 300 px. The menu does not hide itself at the
     * end; it disappears when its parent, the share sheet, goes GONE after fading out.
     */
    private void visibleViewWithTranslateAnim(final View view, final boolean visble, int duration) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation anim;
        if (visble) {
            anim = new TranslateAnimation(0, 0, 300, 0);
        } else {
            anim = new TranslateAnimation(0, 0, 0, 300);
        }
        anim.setDuration(duration);
        view.startAnimation(anim);
    }

    /**
     * Visibility is set before the start so a fade-out can play. The final state is applied in
     * onAnimationEnd: VISIBLE after a fade-in and GONE after a fade-out.
     */
    private void visibleViewWithAlphaAnim(final View view, final boolean visble, int duration) {
        view.setVisibility(View.VISIBLE);
        Animation anim = ViewUtils.getVisibleAnim(visble, duration);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (visble) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
        view.startAnimation(anim);
    }

    /**
     * initParams reads the intent and onRestoreData may then replace mData with saved state. The
     * title, fragment, layout and footer all use the final mData, and handleLoading starts the
     * loading timer last.
     */
    private void initData(Bundle savedInstanceState) {
        initParams();
        onRestoreData(savedInstanceState);
        initTitleData();
        initFragment(savedInstanceState);
        initFragmentLayoutPos(mData);
        loadFooterBarData();// 加载收藏和情绪数据
        addMepoClickCountById(mData);

        handleLoading();
        mTitleBarRl.setBackgroundResource(R.color.black);
    }

    private boolean mIsFixedTitleBar = false;
	private boolean mIsFromSubscriptionPage = false;

	/**
	 * mIsFixedTitleBar also makes the fragment's webview scroll callback return early.
	 */
	private void initFragmentLayoutPos(Pager data) {
		mIsFixedTitleBar = AppUtils.isExternalLink(data) || "13".equals(data.getModel());
		// 外链或 model 为 13 的页面固定显示titlebar，内容区域下移titlebar的高度
		if (mIsFixedTitleBar) {
            View contentFl = findViewById(R.id.fragment_content_fl);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFl.getLayoutParams();
			params.setMargins(0, (int) getResources().getDimension(R.dimen.titlebar_height), 0, 0);
		}
	}

    /**
     * A stored entry whose path is empty or whose file is gone is cleared, so later loads go
     * straight to the default. Both branches record mLoadingStartTime for the 300 ms minimum
     * display time.
     */
    private void handleLoading() {
		// 显示默认loading还是gif loading，是根据保存在本地的loading图片数据来决定的，如果没有就展示默认的loading页面
		AdConfig data = SettingManager.getNewsLoadingImageData(this);
		DebugUtils.d("loading2 handleLoading data null: " + (data == null));
        if (data == null) {
            handleDefaultLoading();
			mLoadingStartTime = System.currentTimeMillis();// 记录loading开始显示的时间
		} else {
			String path = data.getImagePath();
			DebugUtils.d("loading2 home page load wezeit ad, imagePath: " + path);
			if (TextUtils.isEmpty(path) || !FileUtils.isFileExistByFullPath(path)) {// 此时要将loading图片数据清空，并且返回默认loading界面
				SettingManager.clearNewLoadingImageData(this);
				handleDefaultLoading();
			} else {
				if (path.endsWith(".gif")) {
					DebugUtils.d("loading2 gif");
					handleGifLoading(data);
				} else {
					DebugUtils.d("loading2 not gif");
					handlePngLoading(data);
                }
            }
			mLoadingStartTime = System.currentTimeMillis();
        }
    }

    private void handleDefaultLoading() {
    }

	/**
	 * If the image file fails to decode, it falls back to the default loading.
	 */
	private void handlePngLoading(AdConfig data) {
		String path = data.getImagePath();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        DebugUtils.d("loading2 home page handlePngLoading bitmap != null: " + (bitmap != null));
		if (bitmap == null) {
			handleDefaultLoading();
        }
    }

    private void handleGifLoading(AdConfig data) {
		DebugUtils.d("loading2 handleGifLoading data image: " + data.getImagePath());
    }

    private void initTitleData() {
        mTitleTypeTv.setText(mData.getColumns());
    }

    /**
     * An analytics event with the article map and device id is always sent; the server click-count
     * URL is requested for every model except "1". Here data and mData are the same object.
     */
    private void addMepoClickCountById(Pager data) {
        HashMap<String, String> map = AppUtils.getAnalyzeMap(mData, CommonUtils.getDeviceId(this));
        MobclickAgent.onEventValue(this, "viewArticleJSSJ", map, 1);
        if (data != null && !"1".equals(data.getModel())) {
            String url = WezeitAPI.getAddNewsClickUrl("" + mData.getId());
            new GetDataRequest(this).run(url);
        }
    }

	@Override
	protected void onResume() {
		starttime = System.currentTimeMillis();
		super.onResume();
	}

	/**
	 * Read time is whole seconds between resume and pause; for example, 65,400 ms gives 65. The
	 * event also carries category, article id, device id and the stored avatar_id, which defaults
	 * to a single space.
	 */
	@Override
	protected void onPause() {
		endtime = System.currentTimeMillis();
		super.onPause();
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		user_id = sp.getString("avatar_id", " ");
		Intent intent = new Intent();
		setResult(120, intent);

        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("category", mData.getModel());
            eventObject.put("readtime", (endtime - starttime) / 1000);
            eventObject.put("article_id", mData.getId());
            eventObject.put("device_id", CommonUtils.getDeviceId(this));
            eventObject.put("user_id", user_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Footer state comes from the database by nowPagerID. The record is logged through toString,
     * so getZanCaiStatusById must return a non-null record.
     */
    private void loadFooterBarData() {
        showFavoriteState();
        mZanCaiRecord = DBManager.getZanCaiStatusById(this, nowPagerID);
        initHaState(mZanCaiRecord);
        DebugUtils.d("zan2 loadFooterBarData record toString: " + mZanCaiRecord.toString());
    }

	private void showFavoriteState() {
        isLike = isFavorite();
        mFavoriteBtn.setSelected(isLike);
    }

    /**
     * On success the server counts replace mCurMood, which later mood clicks increment, and the
     * dialog is redrawn; failures are only logged.
     */
    private void initMoodDialogWidget() {
		moodCommentEvent = new MoodCommentDataRequest(this);
		moodCommentEvent.setMoodCommentListener(new MoodCommentDataRequest.MoodCommentListener() {
			@Override
			public void onLoadDataSuccess(MoodCommentInfo data) {
				DebugUtils.d("mood2 onLoadDataSuccess");
				mCurMood = data;
				updateMoodStatus(data);
			}

			@Override
			public void onLoadDataFailded(String msg) {
				Log.e("", "mood2 request error: " + msg);
			}
		});
	}

    /**
     * After recreation the fragment is found by tag and reused; otherwise a new one is built from
     * mData. The subscription flag and both listeners are set in either case, and add runs only
     * when the fragment is not already attached.
     */
    private void initFragment(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
		DebugUtils.d("save2 hello initFragment new NewsFragment, mNewsFragment null: " + (mNewsFragment == null));
		mNewsFragment = (YouUp_NewsFragment) fm.findFragmentByTag(KEY_NEWS_FRAGMENT);
		if (mNewsFragment == null) {
			mNewsFragment = YouUp_NewsFragment.newInstance(mData);
        }

		mNewsFragment.setIsFromSubscriptionPage(mIsFromSubscriptionPage);

        mNewsFragment.setOnWebviewScrollListener(new CustomWebView.OnWebviewScrollListener() {

            @Override
            public void onScroll(int y) {
                if (mIsFixedTitleBar) {
                    return;
                }
            }
        });
        mNewsFragment.setOnNewsCommentInterListener(mOnNewsCommentInterListener);

        FragmentTransaction ft = fm.beginTransaction();
		DebugUtils.d("save2 initFragment mNewsFragment.isAdded(): " + mNewsFragment.isAdded());
		if (!mNewsFragment.isAdded()) {
			ft.add(R.id.fragment_content_fl, mNewsFragment, KEY_NEWS_FRAGMENT);
		}
		ft.show(mNewsFragment);

        ft.commit();
    }

	/**
	 * Bridges fragment events to this activity: web page finished, progress, recommended-article
	 * clicks, web dialog visibility and the more-comments link.
	 */
	public OnNewsCommentInterListener mOnNewsCommentInterListener = new OnNewsCommentInterListener() {

        @Override
        public void onWebviewPageFinished() {
            handleWebviewPageFinished();
        }

        @Override
        public void onWebViewProgressChanged(int newProgress) {
            handleWebViewProgressChange(newProgress);
        }

        @Override
        public void onClickRecommentArticle(String id) {
            // The flag is set before the fetch so the shared listener opens the result as a new
            // page.
            mClickRecommendItem = true;
            mPagerEvent.fetchPagerById(id);
        }

        @Override
        public void onWebViewDialogShow(boolean isShow) {
            handleWebViewDialogShow(isShow);
        }

        @Override
        public void onClickShowMoreComment() {
            handleClickCommentCountBtn();
        }
    };

    @Override
    public void onFlingFromRight() {
    }

    /**
     * On model "2" pages a vertical fling shows the comment count again after the delayed hide.
     */
    @Override
    public void onFlingUpDown() {
		if (mData != null && "2".equals(mData.getModel())) {
			showCommentNum(true);
		}
	}

	private void handleClickCommentCountBtn() {
		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById(nowPagerID + "");
			DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
		} else {
			jump2CommentPage(mData);
		}
	}

	/**
	 * Sends the Pager under two keys plus separate card id, name, update time, avatar, excerpt,
	 * vote counts and comment count, with an empty nowred value. It is started with code 100, so
	 * onActivityResult updates the count when the page returns.
	 */
	private void jump2CommentPage(Pager data) {
        Intent intent = new Intent(this, CommentActivityYouUp.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("key_intent_obj", data);
		bundle.putParcelable("uup_send_data", data);
		bundle.putInt("uup_send_card_id", data.getCard_id());
		bundle.putString("uup_send_name", data.getName());
		bundle.putString("uup_send_updatetime", data.getUpdate_time());
		bundle.putString("uup_send_avatar", data.getAvatar());
		bundle.putString("uup_send_comment", data.getExcerpt());
		bundle.putString("uup_send_goodnum", data.getGood());
		bundle.putString("uup_send_badnum", data.getBad());
		bundle.putString("uup_send_commentnum", data.getComment());
		bundle.putString("uup_send_nowred", "");
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

    /**
     * Saves the Pager and the notification flag under the keys that onRestoreData reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
		DebugUtils.d("save2 news2 news activity onSaveInstanceState");
		outState.putParcelable("key_save_instance_pager", mData);
		outState.putBoolean("key_save_instance_from_notification", mIsFromNotification);
		super.onSaveInstanceState(outState);
    }

    /**
     * With saved state, mData comes from the bundle. If it is present, the footer flag and
     * nowPagerID are derived from it again. The notification flag is restored, and the progress
     * bar is hidden because the page is rebuilt.
     */
    public void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 news activity onRestoreData savedInstanceState null: " + (savedInstanceState == null));
		if (savedInstanceState != null) {
			mData = savedInstanceState.getParcelable("key_save_instance_pager");
			DebugUtils.d("save2 onRestoreData mData null: " + (mData == null ? true : false));

			if (mData != null) {
				mShowFooter = AppUtils.showFooter(mData);
				nowPagerID = AppUtils.convertStrToInt(mData.getId());
			}

			mIsFromNotification = savedInstanceState.getBoolean("key_save_instance_from_notification");
			DebugUtils.d("save2 onRestoreData mIsFromNotification: " + mIsFromNotification);
			mloadingProgressBar.setVisibility(View.GONE);
		}
    }

    /**
     * With no extras, the main screen opens and this page finishes. A local start takes the Pager
     * parcel and index, and an id of -1 returns before nowPagerID is set. A notification start
     * keeps the string of the last key the loop visits as the article id. It opens the network
     * error page if offline, and otherwise gives mData only that id and its H5 URL, leaving the
     * title empty.
     */
    private void initParams() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
			boolean isFromLocal = b.getBoolean("key_intent_is_from_local", false);
			mIsFromSubscriptionPage = b.getBoolean("KEY_INTENT_IS_FROM_SUBSCRIPTION_PAGE", false);
            mIsFromNotification = (!isFromLocal);
            DebugUtils.d("news2 msg2 isFromLocal: " + isFromLocal);

            if (isFromLocal) {
				mData = (Pager) b.getParcelable("key_intent_obj");
				mIndex = b.getInt("key_intent_cur_index", 0);
				int temp = AppUtils.convertStrToInt(mData.getId());
				mShowFooter = AppUtils.showFooter(mData);// 是否显示底部收藏点赞评论等栏
				if (temp == -1) {
					return;
                } else {
					nowPagerID = temp;
				}
			} else {
				String value = null;
				Set<String> keySet = b.keySet();
				if (keySet != null) {
					for (String key : keySet) {
						value = b.getString(key);
					}
				}
				DebugUtils.d("push2 value: " + value);

                if (!WmmNetworkUtil.isNetworkAvailable(this)) {
                    startActivity(new Intent(this, NetErrorActivity.class));
                    finish();
                    return;
                }
                nowPagerID = TextCommonUtils.convertStr2Integer(value);
                mData.setId(value);
                mData.setHtml5(getH5UrlById(value));
            }
            DebugUtils.d("jump2 footer2 push2 initParams mShowFooter: " + mShowFooter);
		} else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Builds the article URL from the post id and appends the fixed parameter through
     * WezeitAPI.addParams2WezeitUrl.
     */
    private String getH5UrlById(String postid) {
        return WezeitAPI.addParams2WezeitUrl(WezeitAPI.getArticleUrlById(postid), "0");
    }

    /**
     * The footer is hidden while a dialog from the web page is shown and restored when it closes.
     */
    private void handleWebViewDialogShow(boolean isShow) {
        showFooterBar(!isShow);
    }

    /**
     * Ensures the delayed hide of the loading view is posted only once across the many progress
     * callbacks.
     */
    private boolean mHasGoneLoading = false;
	// 加载图片的起始时间
	private long mLoadingStartTime;
    /**
     * Above 50 and online, the footer follows mShowFooter. At 80 or more, loading hides at once if
     * 300 ms have passed since mLoadingStartTime; otherwise one hide is posted after the elapsed
     * time. For example, progress 85 at 500 ms hides at once, while progress 80 at 120 ms posts a
     * hide 120 ms later. The bar is removed at 100.
     */
    private void handleWebViewProgressChange(int newProgress) {
		if (newProgress > 50 && WmmNetworkUtil.isNetworkAvailable(this)) {
			showFooterBar(mShowFooter);
			if (mShowFooter) {
				// model 为 2 的页面延时隐藏评论数
				handleVideoPageCommentCountDismissDelay();
            }
        }

		if (newProgress >= 80) {
			int delta = (int) (System.currentTimeMillis() - mLoadingStartTime);
			DebugUtils.d("loading2 time delta: " + delta);
			//webview加载到80的时候,去掉loading图片
			if (delta >= TIME_LOADING) {
                goneLoadingView();
            } else if (!mHasGoneLoading) {
				mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goneLoadingView();
                    }
                }, delta);
                mHasGoneLoading = true;
            }
        }
        mloadingProgressBar.setProgress(newProgress);
		if (newProgress == 100) {
			mloadingProgressBar.setVisibility(View.GONE);
        }
    }

	private void goneLoadingView() {
	}

    /**
     * Shows or hides the footer; the share button is set visible in both branches, so only the
     * comment count changes with show.
     */
    private void showFooterBar(boolean show) {
		DebugUtils.d("jump2 showFooterBar show: " + show);
		if (show) {
			if (findViewById(R.id.share_button).getVisibility() != View.VISIBLE) {
				findViewById(R.id.share_button).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.share_button).setVisibility(View.VISIBLE);
		}
		showCommentNum(show);
    }

    /**
     * Showing redraws from mData's stored count; hiding makes the button and badge invisible
     * rather than GONE, so the layout keeps their space.
     */
    private void showCommentNum(boolean show) {
        if (show) {
			DebugUtils.d("comment2 num: " + mData.getComment());
			updateCommentCount(mData);
		} else {
			if (mCommentCountBtn.getVisibility() == View.VISIBLE) {
				mCommentCountBtn.setVisibility(View.INVISIBLE);
			}

			if (mCommentCountTv.getVisibility() == View.VISIBLE) {
				mCommentCountTv.setVisibility(View.INVISIBLE);
			}
			mCommentIb.setImageResource(R.drawable.li_comment);
		}
    }

	/**
	 * Message id and delay for hiding the comment count on model "2" pages 3000 ms after the
	 * footer appears.
	 */
	private final int MSG_DISMISS_COMMENT_COUNT_BTN = 100;
	private final int DELAY_MSG_DISMISS_COMMENT_COUNT_BTN = 3 * 1000;

	/**
	 * Each progress callback above 50 on a model "2" page queues another hide message; they all
	 * end in the same hidden state.
	 */
	private void handleVideoPageCommentCountDismissDelay() {
        if (mData != null && "2".equals(mData.getModel())) {
			mHandler.sendEmptyMessageDelayed(MSG_DISMISS_COMMENT_COUNT_BTN, DELAY_MSG_DISMISS_COMMENT_COUNT_BTN);
        }
    }

    /**
     * Only in-app pages with a footer fetch mood counts here; a notification start fetches them
     * from updateDataWhenPagerGet once the Pager arrives.
     */
    private void handleWebviewPageFinished() {
		DebugUtils.d("ha2 handleWebviewPageFinished");
		if (!mIsFromNotification && mShowFooter) {
			fetchMoodData();
        }
    }

    private void fetchMoodData() {
        if (mData != null) {
			moodCommentEvent.getMoodCommentCountAction(mData.getId(), mData.getModel());
		}
	}

    /**
     * Views must exist before listeners are attached to them; the request object is created last.
     */
    private void initHaMoodDialog() {
        initMoodDialogView();
        setupMoodDialogListener();
        initMoodDialogWidget();
    }

    private void setupMoodDialogListener() {
        setupProgressBarListener();
        setupMoodSymbolListener();
        mMoodDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mHaMoodIb != null) {
                    mHaMoodIb.setSelected(false);
                }
            }
        });
    }

	/**
	 * A tap on any of the seven bars closes the dialog.
	 */
	private OnClickListener mProgressBarClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissMoodDialog();
        }
    };

	private void dismissMoodDialog() {
		if (mMoodDialog != null && mMoodDialog.isShowing()) {
			mMoodDialog.dismiss();
		}
	}

    private void setupProgressBarListener() {
        mHaPb.setOnClickListener(mProgressBarClickListener);
        mWowPb.setOnClickListener(mProgressBarClickListener);
        mYesPb.setOnClickListener(mProgressBarClickListener);
        mMengPb.setOnClickListener(mProgressBarClickListener);
        mCaoPb.setOnClickListener(mProgressBarClickListener);
        mZanPb.setOnClickListener(mProgressBarClickListener);
        mCaiPb.setOnClickListener(mProgressBarClickListener);
    }

    private void setupMoodSymbolListener() {
        mHaTv.setOnClickListener(mMoodClickListener);
        mWowTv.setOnClickListener(mMoodClickListener);
        mYesTv.setOnClickListener(mMoodClickListener);
        mMengTv.setOnClickListener(mMoodClickListener);
        mCaoTv.setOnClickListener(mMoodClickListener);
        mZanTv.setOnClickListener(mMoodClickListener);
        mCaiTv.setOnClickListener(mMoodClickListener);
    }

	/**
	 * Like and dislike exclude each other: a recorded state of 1 or 2 shows the matching notice
	 * and returns. The other five moods return when AppUtils.isMoodOverMax reports the cap. A
	 * click that passes updates the record, counter and bar locally before the server call. The
	 * wow icon sends the type "dian".
	 */
	private OnClickListener mMoodClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mData != null) {
				String mood_type = "";
				int state;
				switch (v.getId()) {
					case R.id.zan_count:
						mood_type = "good";
						state = DBManager.getZanCaiState(mZanCaiRecord);
						if (DBManager.isAlreadyZanOrCai(state)) {
							if (state == 1) {
								CommonUtils.showToast(YouUp_NewsActivity.this, R.string.already_zan_notice);
							} else if (state == 2) {
								CommonUtils.showToast(YouUp_NewsActivity.this, R.string.already_cai_notice);
							}
							return;
						} else {
							handleMoodDataWhenClick(mZanTv, mZanAddoneTv, mZanTicketTv, mZanPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.ha_count:
						mood_type = "ha";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(YouUp_NewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mHaTv, mHaAddoneTv, mHaTicketTv, mHaPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.cao_count:
						mood_type = "cao";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(YouUp_NewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mCaoTv, mCaoAddoneTv, mCaoTicketTv, mCaoPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.meng_count:
						mood_type = "meng";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(YouUp_NewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mMengTv, mMengAddoneTv, mMengTicketTv, mMengPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.wow_count:
						mood_type = "dian";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(YouUp_NewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mWowTv, mWowAddoneTv, mWowTicketTv, mWowPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.yes_count:
						mood_type = "yes";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(YouUp_NewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mYesTv, mYesAddoneTv, mYesTicketTv, mYesPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.cai_count:
						mood_type = "bad";
						state = DBManager.getZanCaiState(mZanCaiRecord);
						if (DBManager.isAlreadyZanOrCai(state)) {
							if (state == 1) {
								CommonUtils.showToast(YouUp_NewsActivity.this, R.string.already_zan_notice);
							} else if (state == 2) {
								CommonUtils.showToast(YouUp_NewsActivity.this, R.string.already_cai_notice);
							}
							return;
						} else {
							handleMoodDataWhenClick(mCaiTv, mCaiAddoneTv, mCaiTicketTv, mCaiPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
				}
				// Blocked clicks returned earlier, so only clicks that changed the local state
				// reach the server.
				sendMoodData2Server(mood_type);
			}
		}
	};

    /**
     * The layout is inflated without a parent because the dialog becomes its container; every find
     * call below depends on mMoodView being set here first.
     */
    private void initMoodDialogView() {
		mMoodView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_mood, null);
		initMootProgressView();
		initMoodSymbol();
        initMoodTicketTv();
        initMoodAddoneTv();

        // 创建对话框
		mMoodDialog = new Dialog(this, R.style.DialogNoticeStyle);
		mMoodDialog.setContentView(mMoodView);
	}

	private TextView mZanAddoneTv;
	private TextView mHaAddoneTv;
	private TextView mCaoAddoneTv;
	private TextView mMengAddoneTv;
	private TextView mWowAddoneTv;
	private TextView mYesAddoneTv;
	private TextView mCaiAddoneTv;

    private void initMoodAddoneTv() {
        mZanAddoneTv = (TextView) mMoodView.findViewById(R.id.zan_addone_tv);
        mHaAddoneTv = (TextView) mMoodView.findViewById(R.id.ha_addone_tv);
        mCaoAddoneTv = (TextView) mMoodView.findViewById(R.id.cao_addone_tv);
        mMengAddoneTv = (TextView) mMoodView.findViewById(R.id.meng_addone_tv);
        mWowAddoneTv = (TextView) mMoodView.findViewById(R.id.wow_addone_tv);
        mYesAddoneTv = (TextView) mMoodView.findViewById(R.id.yes_addone_tv);
        mCaiAddoneTv = (TextView) mMoodView.findViewById(R.id.cai_addone_tv);
    }

	private TextView mZanTicketTv = null;
	private TextView mHaTicketTv = null;
	private TextView mCaoTicketTv = null;
	private TextView mMengTicketTv = null;
	private TextView mWowTicketTv = null;
	private TextView mYesTicketTv = null;
	private TextView mCaiTicketTv = null;

    private void initMoodTicketTv() {
        mZanTicketTv = (TextView) mMoodView.findViewById(R.id.zan_ticket_tv);
        mHaTicketTv = (TextView) mMoodView.findViewById(R.id.ha_ticket_tv);
        mCaoTicketTv = (TextView) mMoodView.findViewById(R.id.cao_ticket_tv);
        mMengTicketTv = (TextView) mMoodView.findViewById(R.id.meng_ticket_tv);
        mWowTicketTv = (TextView) mMoodView.findViewById(R.id.wow_ticket_tv);
        mYesTicketTv = (TextView) mMoodView.findViewById(R.id.yes_ticket_tv);
        mCaiTicketTv = (TextView) mMoodView.findViewById(R.id.cai_ticket_tv);
    }

    private void initMoodSymbol() {
        mHaTv = (ImageView) mMoodView.findViewById(R.id.ha_count);
        mWowTv = (ImageView) mMoodView.findViewById(R.id.wow_count);
        mYesTv = (ImageView) mMoodView.findViewById(R.id.yes_count);
        mMengTv = (ImageView) mMoodView.findViewById(R.id.meng_count);
        mCaoTv = (ImageView) mMoodView.findViewById(R.id.cao_count);
        mZanTv = (ImageView) mMoodView.findViewById(R.id.zan_count);
        mCaiTv = (ImageView) mMoodView.findViewById(R.id.cai_count);
    }

	private RoundCornerProgressBar mZanPb = null;
	private RoundCornerProgressBar mHaPb = null;
	private RoundCornerProgressBar mCaoPb = null;
	private RoundCornerProgressBar mMengPb = null;
	private RoundCornerProgressBar mWowPb = null;
	private RoundCornerProgressBar mYesPb = null;
	private RoundCornerProgressBar mCaiPb = null;

    private void initMootProgressView() {
        mHaPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.ha_numberbar);
        mWowPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.wow_numberbar);
        mYesPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.yes_numberbar);
        mMengPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.meng_numberbar);
        mCaoPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.cao_numberbar);
        mZanPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.zan_numberbar);
        mCaiPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.cai_numberbar);
    }

	/**
	 * The five mood icons are selected when their per-article cap is reached. Like and dislike are
	 * cleared first, then one is selected when the state is 1 or 2.
	 */
	private void initHaState(ZanCaiRecord record) {
		setSpecificMoodState(mHaTv, "ha", record);
		setSpecificMoodState(mCaoTv, "cao", record);
		setSpecificMoodState(mMengTv, "meng", record);
		setSpecificMoodState(mWowTv, "dian", record);
		setSpecificMoodState(mYesTv, "yes", record);
		mZanTv.setSelected(false);
		mCaiTv.setSelected(false);
		int state = DBManager.getZanCaiState(record);
		DebugUtils.d("zan2 initHaState zancai state: " + state);
		if (state == 1) {
			mZanTv.setSelected(true);
		} else if (state == 2) {
			mCaiTv.setSelected(true);
        }
    }

    private void setSpecificMoodState(ImageView moodTv, String type, ZanCaiRecord record) {
		boolean isOver = AppUtils.isMoodOverMax(record, type);
		if (isOver) {
			moodTv.setSelected(true);
		} else {
			moodTv.setSelected(false);
		}
	}

    /**
     * handleEmotionRate must run first because it fills the rate fields that every call below
     * reads from mInfo.
     */
    private void updateMoodStatus(MoodCommentInfo mInfo) {
        AppUtils.handleEmotionRate(mInfo);// 处理并获取各情绪的百分比
        updateTicketAndPb(mHaTicketTv, mHaPb, mInfo.getHa(), mInfo.getHaRate());
        updateTicketAndPb(mCaoTicketTv, mCaoPb, mInfo.getCao(), mInfo.getCaoRate());
        updateTicketAndPb(mMengTicketTv, mMengPb, mInfo.getMeng(), mInfo.getMengRate());
        updateTicketAndPb(mWowTicketTv, mWowPb, mInfo.getDian(), mInfo.getWowRate());
        updateTicketAndPb(mYesTicketTv, mYesPb, mInfo.getYes(), mInfo.getYesRate());
        updateTicketAndPb(mZanTicketTv, mZanPb, mInfo.getGood(), mInfo.getHeartRate());
        updateTicketAndPb(mCaiTicketTv, mCaiPb, mInfo.getBad(), mInfo.getBreakHeartRate());
    }

    private void updateTicketAndPb(TextView ticketTv, RoundCornerProgressBar pb, String ticketCount, int pbValue) {
		ticketTv.setText(AppUtils.getMoodTicketTextByCount(ticketCount));
        pb.setProgress(pbValue);
    }

    /**
     * Updates the record, refreshes the icon, shows +1, increments the count in moodInfo, then
     * reads that count and its rate back. The increment of 1 on the bar is then replaced by
     * setProgress with the new rate.
     */
    private void handleMoodDataWhenClick(ImageView moodTv, TextView addOneTv, TextView tickeTv, RoundCornerProgressBar pb, String type,
                                         ZanCaiRecord record, MoodCommentInfo moodInfo) {
		AppUtils.updateZanCaiRecordByOne(type, record);
		setSpecificMoodState(moodTv, type, record);
		handleAddOneAnim(addOneTv);
		AppUtils.updateMoodCountWhenClick(moodInfo, type);
		pb.incrementProgressBy(1);
		String ticket = AppUtils.getTicketByType(moodInfo, type);
		int rate = AppUtils.getTicketRateByType(moodInfo, type);
		DebugUtils.d("zan2 handleMoodDataWhenClick ticket: " + ticket + " rate: " + rate);
		updateTicketAndPb(tickeTv, pb, ticket, rate);
	}

    /**
     * Only comment_number_btn registers this activity as its click listener, so this handles just
     * that button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_number_btn:
                handleClickCommentCountBtn();
                break;
        }
    }

    /**
     * Requires stored registered user data and mData; without either, the click stays local and is
     * not sent.
     */
    private void sendMoodData2Server(String mood_type) {
        RegisteredUserData data = SettingManager.getRegisterUserData(this);
        if ((data != null) && (mData != null)) {
            DebugUtils.d("mood2 zan begin");
			moodCommentEvent.updateMoodComment(mData.getId(), mood_type, mData.getModel(), data.getUid());
		}
	}

    /**
     * Created with the constructing thread's looper, so delayed UI messages run on that thread. It
     * hides the comment count, or clears a +1 label passed as msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_COMMENT_COUNT_BTN:
                    showCommentNum(false);
                    break;
                case MSG_HIDE_ADDONE_TV:
                    if (msg.obj instanceof TextView) {
						((TextView) msg.obj).setText("");
                    }

                    break;
            }

        }
    };

	/**
	 * Distinct from MSG_DISMISS_COMMENT_COUNT_BTN (100) so handleMessage can tell the two delayed
	 * actions apart.
	 */
	private static final int MSG_HIDE_ADDONE_TV = 10;

	/**
	 * Shows +1 on the label and queues its own message to clear it after 1000 ms.
	 */
	private void handleAddOneAnim(TextView moodTv) {
		moodTv.setText("+1");
		Message msg = mHandler.obtainMessage(MSG_HIDE_ADDONE_TV, moodTv);
		mHandler.sendMessageDelayed(msg, 1000);
	}

    /**
     * Writes the record that mood clicks changed in memory, so the caps and like/dislike state
     * hold on the next visit.
     */
    @Override
    protected void onDestroy() {
		DebugUtils.d("save2 activity onDestroy");
		DBManager.addZanCai2Db(this, mZanCaiRecord);
		super.onDestroy();
    }

    /**
     * Back press on key down is always consumed: it first closes an open share sheet, and
     * otherwise leaves the page. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handler = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mShareRl.getVisibility() == View.VISIBLE) {
				visibleShareLayout(false);
			} else {
				handleClickBack();
			}
		} else {
			handler = super.onKeyDown(keyCode, event);
        }
        return handler;

    }

    /**
     * Both the swipe-to-finish and the base class back action end in handleClickBack, so every
     * exit builds the same result.
     */
    @Override
    public void scrollToFinishActivity() {
        super.scrollToFinishActivity();
        handleClickBack();
    }

    @Override
    protected void handleDataWhenClickBack() {
        super.handleDataWhenClickBack();
        handleClickBack();
    }

    /**
     * Opened from a notification with no main screen alive, it starts the main screen instead of
     * setting a result. Otherwise result 200 carries the comment count, the list index and, if the
     * user voted here, the vote result array. Both paths finish with the slide-out animation.
     */
    private void handleClickBack() {
		DebugUtils.d("activity2 vote2 isHomePageExist: " + isHomePageExist());
		if (mIsFromNotification && !isHomePageExist()) {// 从通知进入且主页面不存在时，返回到主页面
            startActivity(new Intent(YouUp_NewsActivity.this, MainActivity.class));
		} else {
			Intent data = new Intent();
			data.putExtra("key_intent_comment_count", AppUtils.convertStrToInt(mData.getComment()));
			data.putExtra("key_intent_cur_index", mIndex);
			// 如果投票了，则把投票结果返回给上一页面
			if (mNewsFragment != null && mNewsFragment.isVotedHere()) {
				data.putExtra("KEY_INTENT_ACTION_IN_NEWS", 16);
				data.putExtra("KEY_INTENT_VOTE_RESULT_ARR", mNewsFragment.getVoteResultArr());
			}
            setResult(200, data);
        }
		finish();
		overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
    }

    /**
     * True when the application holds a state entry for MainActivity; a missing application object
     * yields false.
     */
    private boolean isHomePageExist() {
        boolean result = false;

        WezeitApplication app = (WezeitApplication) getApplication();
        if (app != null) {
            result = (app.findActivityState(MainActivity.class.getName()) != null);
        }

        return result;
    }

    @Override
    public void onTouristRegisterSuccess() {
    }

    @Override
    public void onTouristRegisterFailed(int status_code, String msg) {
    }

    /**
     * Dispatches the code that login returns with to the matching retry handler; unknown codes are
     * ignored.
     */
    @Override
    public void onLoginRegisterSuccess(int action) {
        switch (action) {
            case 4:
                handleCommentArticleWhenActivityBack();
                break;
            case 1:
                handleShowMoodWhenActivityBack();
                break;
            case 2:
                handleAddFavoriteWhenActivityBack();
                break;
            case 17:
                handleShowCommentPageWhenActivityBack();
                break;
        }
    }

    /**
     * Shared by favorite add and remove requests; success and failure are only logged, and local
     * state is not rolled back.
     */
    private OnSimpleRequestListener mSimleRequestListener = new OnSimpleRequestListener() {

        @Override
        public void onSimpleRequestSuccess() {
            DebugUtils.d("wezeit2 favorite add success");
        }

        @Override
        public void onSimpleRequestFailed(String why) {
            DebugUtils.d("wezeit2 favorite add failed");
        }
    };
}
