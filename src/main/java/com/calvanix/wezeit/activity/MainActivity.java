package com.calvanix.wezeit.activity;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.nineoldandroids.view.ViewHelper;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.SimpleFragmentAdapter;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.camera.BaseCameraActivity;
import com.calvanix.wezeit.cooperation.AdManager;
import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.AppConfig;
import com.calvanix.wezeit.entity.ChangePersonalInfoResult;
import com.calvanix.wezeit.entity.LiSlidemenu;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.fragment.HomeFragment_Main;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.interfac.OnMainPageFragmentListener;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.MyWebViewManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.manager.SystemBarTintManager;
import com.calvanix.wezeit.network.GetDataRequest;
import com.calvanix.wezeit.network.LiSlideMenu;
import com.calvanix.wezeit.network.MsgDataRequest;
import com.calvanix.wezeit.network.PersonalDataRequest;
import com.calvanix.wezeit.network.UploadImageTo7CowTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.service.MusicService;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.FileUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.utils.WmmToastUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.GlideTransform;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.wbtech.ums.UmsAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.frakbot.imageviewex.ImageViewNext;

import org.android.agoo.client.BaseRegistrar;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseCameraLoginNoticeFragmentActivity implements View.OnClickListener, LoginRegisterInterface, BaseCameraActivity.OnSelectPhotoInterface ,ObservableScrollViewCallbacks {

    private static final int DELAY_MSG_GONE_VIDEO_VIEW = 5000;
	private static final int DELAY_MSG_KILL_SELF_WHEN_EXIT = 500;
	private static final int DELAY_MSG_SHOW_LOGO_ANIM = 3000;
	private static final int DELAY_MSG_SHOW_VIDEO_LOGO_ANIM = 2500;
	private static final int DELAY_MSG_TRANSPARENT_VIDEOVIEW = 500;
	private static final int DELAY_WELCOMEGIF_DISMISS_DELAY = 7500;
	private static final float MAX_TEXT_SCALE_DELTA = 0.3F;
	private static final int MSG_GONE_VIDEO_VIEW = 1005;
	private static final int MSG_KILL_SELF_WHEN_EXIT = 1003;
	private static final int MSG_SHOW_LOGO_ANIM = 1006;
	private static final int MSG_SHOW_USER_INFO = 1004;
	private static final int MSG_SHOW_VIDEO_LOGO_ANIM = 1007;
	private static final int MSG_TRANSPARENT_VIDEOVIEW = 1008;
	private static final int MSG_UPDATE_MSG_COUNT = 1009;
	private static final int MSG_WAIT2LOAD_SERVER_MENU_TIME_UP = 1002;
	private static final int MSG_WELCOME_FINISH = 1001;
	public static final String NOTI_MSG_SWITCH = "notiMsgOpen";
	public static final String PUSH_MSG_SWITCH = "pushMsgOpen";
	private static final int TYPE_HOME = 0;
	private static final int TYPE_MEPO = 1;
	private static final int TYPE_MSG = 2;
	public static final String USER_CENTER = "UserSetting";
	
	public static int bar_height;
	
	private static float scale;
	public static int leftThroughColumn = 0;
	public static String lastColumnId = "";
	public static boolean isdown = false;

	private View bar;
	
	private long exitTime;
	private Handler handler;
	private ListView li_column;
	private RelativeLayout li_warnmsg_iv;
	private TextView li_warnmsg_num;
	private ImageView lihotaudio;
	private ImageView lihoticon;
	private ImageView lihotquiz;
	private ImageView lihotvideo;
	private ImageView lihotvote;
	private ImageButton lipull;
	private LinearLayout logintoshow;
	
	public int mActionBarSize;
	private AdConfig mAdConfig;
	private AdManager mAdManger;
	private ImageView mAdSkip;
	private String mAdUrl;
	private View mDiscoveryCirle;
	private DrawerLayout mDrawerLayout;
	private ImageButton mFavoriteArticleIb;
	public int mFlexibleSpaceImageHeight;
	private SimpleFragmentAdapter mFragmentAdapter;
	private ArrayList<Fragment> mFragmentList;
	private HomeFragment_Main mHomeFragment;
	private ImageLoader mImageLoader;
	private long mLastClickHomeTime;
	private long mLastClickTitleBarTime;
	private long mLastFetchMsgCountTime;
	private FrameLayout mLeftDrawerContainer;
	private TextView mLeftMenuStatusView;
	public View mListBackgroundView;
	float mListBackgroundViewF;
	private TextView mLoginNoticeTv;
	private RelativeLayout mMenuTitleRl;
	private ImageView mMeterialMenu;
	private ImageButton mMsgCountIb;

	private TextView mMsgCountTv;
	private MsgDataRequest mMsgRequestEvent;
	private ImageView mMultAd;
	private ImageButton mMyCommentIb;
	private RelativeLayout mMyRelativeRl;
	public View mOverlayView;

	private LinearLayout mRelative2MeLl;
	private RelativeLayout mSettingRl;
	private TextView mSignatureTv;
	private ImageView mTitleIv;

	private TextView mTitleTv;
	
	
	
	private ImageView mUserBgIv;
	private ImageViewNext mUserBgLoadingIv;
	private ImageView mUserHeader;
	private TextView mUserNameText;
	private ViewPager mViewPager;
	private RelativeLayout mWelcomeContainer;
	private int mWelcomeImgSize;
	private RelativeLayout madrl;
	private RelativeLayout mbigtitlemenu;
	private LinearLayout mlipulled;
	private MyWebViewManager myWebViewManager;
	private TextView tologin;
	
	private int mCurType = TYPE_HOME;
	public ImageView[] mPointerViewArr = null;
	public int mCurPointerIndex = 0;
	private int[] mResIdArr = null;
	private RegisteredUserData mUser = new RegisteredUserData();
	private boolean mIsLastClickMsgBtn = false;
	public static RelativeLayout mTitlebarRl;
	boolean visible =true;

	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WELCOME_FINISH:
				handleWelcomeDismiss();
				break;
			case MSG_KILL_SELF_WHEN_EXIT:
				handleKillWhenExit();
				break;
			case MSG_SHOW_USER_INFO:
				showLoginStateView();
				break;
			case MSG_UPDATE_MSG_COUNT:
				String uid = (String) msg.obj;
				handleUpdateMsgCount(uid);
				break;
			}
		}

	};

	private boolean mIsClickHomeKey = false;
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {  
		String SYSTEM_REASON = "reason";  
		String SYSTEM_HOME_KEY = "homekey";  
		String SYSTEM_HOME_KEY_LONG = "recentapps";  

		@Override
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();  
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
				String reason = intent.getStringExtra(SYSTEM_REASON);  
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {  
					DebugUtils.d("sta2 home key pressed");
					mIsClickHomeKey = true;
					mLastClickHomeTime = System.currentTimeMillis();
				}  
			}  
		}  
	};
	private MsgDataRequest.OnLoadMsgCountListener mLoadMsgCountListener = new MsgDataRequest.OnLoadMsgCountListener() {

		@Override
		public void onLoadMsgCount(final String count) {
			// A count of "0", ignoring surrounding spaces, or the unread setting being off hides
			// both the drawer badge and the title bar badge. Any other count shows the drawer
			// number and the ringed icon. The title bar text itself is always kept invisible.
			if ("0".equals(count.trim()) || !SettingManager.isShowUnreadMsg(MainActivity.this)) {
				li_warnmsg_iv.setVisibility(View.INVISIBLE);
				li_warnmsg_num.setVisibility(View.INVISIBLE);
				mMsgCountTv.setVisibility(View.INVISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring);
			} else {
				li_warnmsg_iv.setVisibility(View.VISIBLE);
				li_warnmsg_num.setVisibility(View.VISIBLE);
				li_warnmsg_num.setText(count);
				mMsgCountTv.setText(count);
				mMsgCountTv.setVisibility(View.INVISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring_oval);
			}
		}
	};
	private MsgDataRequest.OnAppConfigListener mAppConfigListener = new MsgDataRequest.OnAppConfigListener() {

		@Override
		public void onAppConfigRequestSuccess(AppConfig data) {
			if (data != null) {
				String adId = data.getAdvertise_id();
				String lastAdId = mAdConfig.getId();
				DebugUtils.d("download2 config2 data toString: " + data.toString());
				DebugUtils.d("download2 config2 adId: " + adId + " lastAdId: " + lastAdId);


				// If the server sends no ad id, the cached ad config is dropped. If it sends an id
				// different from the cached one, a new ad is requested.
				if(adId==null){
					SettingManager.clearAdConfig(MainActivity.this);
				}else {

					if (!TextUtils.equals(adId, lastAdId)) {
						loadCooperationAd();
					}
				}

				String loadingId = data.getLoading_id();
				DebugUtils.d("loading2 loadingId: " + loadingId);
				// An empty loading id or "0" means there is no loading image, so any cached one is
				// cleared. Otherwise it is only fetched when the cached id differs.
				if (!TextUtils.isEmpty(loadingId) && !"0".equals(loadingId)) {
					AdConfig loadingData = SettingManager.getNewsLoadingImageData(MainActivity.this);
					if (loadingData == null || !loadingId.equals(loadingData.getId())) {
						handleLoadNewsLoading(loadingId);
					}
				} else {
					SettingManager.clearNewLoadingImageData(MainActivity.this);
				}
			}
		}

		@Override
		public void onAppConfigRequestFaild(String msg) {
			Log.e("eeeeee", "错误的部分");
		}
	};
	private final String MEIZU = "meizu";
    private OnMainPageFragmentListener mUpdatePageStateListener = new OnMainPageFragmentListener() {

        @Override
        public void onUpdateLoginState() {
            DebugUtils.d("login2 main onUpdateLoginState");
            sendShowUserInfoDelay(500);
        }

        @Override
        public void onShowNotice(String msg) {
            WmmToastUtil.showAppMsg(MainActivity.this, R.id.ic_msg, msg);
        }
    };
	float f = 0.0F;
	float oldT = 0.0F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static flag is reset each time the activity is created. The column item click sets
		// it to 1.
		leftThroughColumn = 0;
		// Loads mAdConfig first. checkLoadAd dereferences it, and initViews calls checkLoadAd
		// through initStatusBar and compatiSdkVersion.
		initFullScreenState();
		setContentView(R.layout.activity_main3);
		initHandler();
		initViews();
		initWidget();
		setupListener();
		loadData(savedInstanceState);
		initCobubSta();
		DBManager.activeDbDataAsync(this);
		markZhugeUserInfo();
	}

  /**
   * Converts pixels to dp, rounding to the nearest integer. At density 1.5, px 76 gives 50.67 +
   * 0.5, which truncates to 51. The density is also stored in the static scale field.
   */
  public static int px2dp(Context ctx,float px) {

	  scale = ctx.getResources().getDisplayMetrics().density;

	  return (int) (px / (scale) + 0.5f);

	 }

	public void initHandler(){
		   // This handler is shared with LiSlideMenu and HomeFragment_Main, which post the numeric
		   // codes below. Message 9 carries the slide menu list in obj.
		   handler = new Handler() {
				 @Override
				 public void handleMessage( Message msg) {
					  switch (msg.what) {
					  /*         自动获取列表高度       */
					  case 9:  //LiSlideMenu
					      DebugUtils.e("SlideMenu: ok" );
					      List<LiSlidemenu> data = (List<LiSlidemenu>) msg.obj;

                          final List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
					         // Each menu entry becomes a map with "id" and "title". Only "title"
					         // is bound to the row text, and "id" is read back on click.
					         for (LiSlidemenu item : data) {
						       HashMap<String, String> map = new HashMap<String, String>();
						       map.put("id", item.getId());
						       map.put("title", item.getTitle());
						       items.add(map);
					          }
					      if(li_column==null){
					    	  li_column = (ListView) findViewById(R.id.li_column);
					      }
					      li_column.setFocusable(false);
						final SimpleAdapter adapter = new SimpleAdapter(MainActivity.this,
									items, R.layout.li_column_item, new String[] { "title" },
									new int[] { R.id.slideMenuText });
					      li_column.setAdapter(adapter);
					      // Called after setAdapter because the height is computed from the
					      // adapter that was just set.
					      fixListViewHeight(li_column);
					      DebugUtils.e("SlideMenu: siexze" + data.size());


					      li_column.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View view,
										int position, long arg3) {
									// Marks that the user left through a column entry. onResume
									// and onCreate set the flag back to 0.
									leftThroughColumn = 1;
									Intent intent = new Intent(MainActivity.this, ColumnActivity.class);
									 // The chosen column id is also kept in the static field, so
									 // other classes can read the last opened column.
									 lastColumnId = items.get(position).get("id");
									intent.putExtra("id", items.get(position).get("id"));
									intent.putExtra("title", items.get(position).get("title"));
									intent.putExtra("intent_key_column_type", "6");
									startActivity(intent);
								}
					      });
					      break;
            /*           自动隐藏对话下拉框        */
					  case 32:
						  if (mlipulled
							.getVisibility() == View.VISIBLE) {
								TranslateAnimation ta1 = new TranslateAnimation(
										0, 0, 0, -600);
								ta1.setDuration(1200);
								mlipulled.startAnimation(ta1);
								mlipulled.setVisibility(View.GONE);
								isdown = false;
								lipull.setImageResource(R.drawable.icon_ios_down);
							}
						  break;
                       /*              触摸时收起下拉框     */
					  case 35:
							if (mlipulled
							.getVisibility() == View.VISIBLE) {
								TranslateAnimation ta1 = new TranslateAnimation(
										0, 0, 0, -600);
								ta1.setDuration(1200);
								mlipulled.startAnimation(ta1);
								mlipulled.setVisibility(View.GONE);
								// When the panel is collapsed by touch, isdown is cleared one
								// second later through message 125, instead of immediately as in
								// case 32.
								this.sendEmptyMessageDelayed(125, 1000);
								lipull.setImageResource(R.drawable.icon_ios_down);
							}
						  break;
                       /*             重置下拉状态           */
					  case 125:
						  isdown = false;
						  break;
                       /*           引导页隐藏         */
					  case 36:
						  // Message 36 is posted from a worker thread in dismissWelcomeContainer.
						  // It is handled here, on the thread that created this handler, before
						  // the view is touched.
						  mWelcomeContainer.setVisibility(View.GONE);
						  break;
					  }

					  super.handleMessage(msg);

				 }
		   };
		     }


	/**
	 * Gives the list the full height of all its rows, so it does not scroll inside its parent.
	 */
	public void fixListViewHeight(ListView listview){
		ListAdapter listAdapter=listview.getAdapter();
		int totalHeight = 0;
        if(listAdapter!=null){
            int len=listAdapter.getCount();
            for(int i=0;i<len;i++){
                View listViewItem = listAdapter.getView(i, null, listview);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listViewItem.measure(0, 0);
                totalHeight += listViewItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            // The total height is the row heights plus one divider between each pair of rows. For
            // example, three rows of 48px with a divider of 1px give 144 + 2 = 146.
            params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
            listview.setLayoutParams(params);
        }
	}


	private void initFullScreenState() {
		intAdConfig();
		boolean checkLoadAd = checkLoadAd();
		DebugUtils.d("download2 jump2 checkLoadAd: " + checkLoadAd);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean hasLogin = SettingManager.hasUser(this);
		Constants.IS_USER = hasLogin;
		leftThroughColumn = 0;
		DebugUtils.d("login2 onresume");
		showLoginStateView();
		loadMsgCount();
		mIsLastClickMsgBtn = false;
		checkForceRefreshHomeData();
	}

	public void markZhugeUserInfo() {
		SharedPreferences sp = getSharedPreferences("user_info", 0);
		JSONObject personObject = new JSONObject();
		try {
			personObject.put("avatar", sp.getString("avatar_url", ""));
			personObject.put("username", sp.getString("avatar_name", ""));
			personObject.put("gender", sp.getString("sex", ""));
			personObject.put("uid", sp.getString("avatar_id", ""));
			personObject.put("last_login_time", sp.getString(
					"last_login_time", ""));
			personObject.put("invite_card", sp.getString("INVITE_CARD", ""));
			personObject.put("signature", sp.getString("signature", ""));
            personObject.put("user_auth_sign", sp.getString("user_auth_sign", ""));
			ZhugeSDK.getInstance().identify(this.getApplicationContext(),
					sp.getString("avatar_name", ""), personObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initWidget() {
		AdConfig loadingData = SettingManager.getNewsLoadingImageData(this);
		if (loadingData == null) {
			// "0" is requested when no loading image data has been cached yet.
			handleLoadNewsLoading("0");
		}
		WezeitAPI.setDeviceId(CommonUtils.getDeviceId(this));
		WezeitAPI.setAppVersion(CommonUtils.getAppVersion(this));
		WezeitAPI.setChannel(CommonUtils.getChannelName(this));
		mFragmentList = new ArrayList<Fragment>();
		mFragmentAdapter = new SimpleFragmentAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(mFragmentAdapter);

		// Keeps up to two pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(2);

		mMsgRequestEvent = new MsgDataRequest(this);
		mMsgRequestEvent.setOnLoadMsgCountListener(mLoadMsgCountListener);
		mMsgRequestEvent.setOnAppConfigListener(mAppConfigListener);
		mMsgRequestEvent.fetchAppConfigData();
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
		mRandom = new Random();
		initThirdPartWidget();
		loadCooperationAd();
	}
	/*
	*消息获取
	* */
	private Random mRandom;
	private void loadMsgCount() {
		RegisteredUserData data = SettingManager.getRegisterUserData(this);
		DebugUtils.d("msg2 loadMsgCount mIsLastClickMsgBtn: " + mIsLastClickMsgBtn);
		if (data == null || TextUtils.isEmpty(data.getUid())) {
			li_warnmsg_iv.setVisibility(View.INVISIBLE);
			li_warnmsg_num.setVisibility(View.INVISIBLE);
			mMsgCountTv.setVisibility(View.INVISIBLE);
			DebugUtils.d("msg2 loadMsgCount not register");
		} else {
			
			// Unread counts are fetched at most once per minute (60 * 1000 ms), unless the message
			// button was just clicked.
			if (System.currentTimeMillis() - mLastFetchMsgCountTime > 60 * 1000 || mIsLastClickMsgBtn) {
				mMsgRequestEvent.fetchUnreadMsgCount(data.getUid(), null);
				requestDiscoveryNewFollow();
				mLastFetchMsgCountTime = System.currentTimeMillis();
			}
		}
		// When no user is logged in, the new-follow flag is stored as 0, which also hides the
		// discovery dot.
		if (!SettingManager.hasUserLogin(data)) {
			SettingManager.saveNewFellowValue(this, 0);
			handleRequestNewFellowSuccess(0);
		}
	}

	private void requestDiscoveryNewFollow() {

		RegisteredUserData data = SettingManager.getRegisterUserData(this);
		if (SettingManager.hasUserLogin(data)) {

			GetDataRequest request = new GetDataRequest();


			request.requestDiscoveryNewFellow(data.getUid(), AppUtils.getMySubscribeArticleRefreshTime(this), new OnDataRequestListener<Integer>() {

				@Override
				public void onDataRequsetSuccess(Integer data) {
					DebugUtils.d("disovery2 requestDiscoveryNewFollow onDataRequsetSuccess data: " + data);
					SettingManager.saveNewFellowValue(MainActivity.this, data);
					handleRequestNewFellowSuccess(data);
				}

				@Override
				public void onDataRequsetFailed(String msg) {
					DebugUtils.d("disovery2 requestDiscoveryNewFollow onDataRequsetFailed msg: " + msg);
				}

				@Override
				public void onHasNoData() {

				}
			});
		}
	}






	private void initThirdPartWidget() {
		ShareSDK.initSDK(this);
		checkVersion();
		umengconfig();
		pushConfig();
	}

	private void checkVersion() {
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				// Update dialog statuses 6 and 7 close the app when a forced update is configured.
				case 6:
				case 7:
					boolean shouldForeUpdate = SettingManager.isForceUpdate(MainActivity.this);
					if (shouldForeUpdate) {
						CommonUtils.showToast(MainActivity.this, R.string.update_check, Toast.LENGTH_LONG);
						finish();
					}
					break;
				}
			}
		});
	}

	private void umengconfig() {
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(false);

	}
	

	private void pushConfig() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		SharedPreferences PUSHPREFS = getSharedPreferences(USER_CENTER,
				MODE_PRIVATE);
		// Push is on unless the user has turned it off, because the default is true.
		boolean notiSwich = PUSHPREFS.getBoolean(PUSH_MSG_SWITCH, true);
		 
		 PushAgent.getInstance(this).onAppStart();
		 
		if (notiSwich) {
			mPushAgent.enable();
			String device_token = BaseRegistrar.getRegistrationId(this);
			Log.d("", "push2 device_token:" + device_token);
		}
	}

	/*
	 * 按钮点击
	 */
	private void setupListener() {
		findViewById(R.id.titlebar_search).setOnClickListener(this);

		/* 获取title高度 */
		bar=findViewById(R.id.activity_googlecards_titlebar);
		bar.setOnClickListener(this);
		// Reads the bar height into the static field at the time setupListener runs.
		bar_height=bar.getHeight();
		findViewById(R.id.titlebar_msg_btn).setOnClickListener(this);
		findViewById(R.id.titlebar_discovery_btn).setOnClickListener(this);
		findViewById(R.id.user_bg_iv).setOnClickListener(this);
		findViewById(R.id.li_icon_hot).setOnClickListener(this);
		findViewById(R.id.li_icon_quiz).setOnClickListener(this);
		findViewById(R.id.li_icon_video).setOnClickListener(this);
		findViewById(R.id.li_icon_audio).setOnClickListener(this);
		findViewById(R.id.li_icon_vote).setOnClickListener(this);
		setupLeftMenuListener();
		setLoginRegisterInterface(this);
		setOnSelectPhotoListener(this);
		
		findViewById(R.id.welcome_skip_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				madrl.setVisibility(View.GONE);
                // Skipping the ad hides the ad layer and restores the normal system bars.
                showFullScreen(false);
			}
		});
		
		findViewById(R.id.ad_multview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				handleClickAd();
			}
		});
	}


	private void handleClickAd() {
		myWebViewManager = new MyWebViewManager();
		if (mAdConfig != null && AppUtils.isNetworkAvailable(this)) {
			String adUrl = mAdConfig.getJump_url();
			mAdUrl = adUrl;
			if (!TextUtils.isEmpty(adUrl)) {
				Object mData = new Object();
				myWebViewManager.setOnJumpRule(this, adUrl, mData);
			}
		}
	}

	private void handleRequestNewFellowSuccess(int fellow) {
		// Only the value 2 shows the discovery dot. Any other value hides it.
		if (fellow == 2) {
			mDiscoveryCirle.setVisibility(View.VISIBLE);
		} else {
			mDiscoveryCirle.setVisibility(View.INVISIBLE);
		}
	}

	private void setupLeftMenuListener() {
		findViewById(R.id.setting_rl).setOnClickListener(this);
		findViewById(R.id.setting_iv).setOnClickListener(this);
		findViewById(R.id.setting_btn).setOnClickListener(this);
		findViewById(R.id.menu_favorite_article_rl).setOnClickListener(this);
		findViewById(R.id.menu_my_comment_rl).setOnClickListener(this);
		findViewById(R.id.menu_my_message_rl).setOnClickListener(this);
		findViewById(R.id.user_info_rl).setOnClickListener(this);
		findViewById(R.id.to_login).setOnClickListener(this);
		findViewById(R.id.signature_tv).setOnClickListener(this);
		findViewById(R.id.menu_login_header).setOnClickListener(this);
		
		mMeterialMenu = (ImageView) findViewById(R.id.titlebar_menu);
		mMeterialMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDrawer();
			}
		});
		mbigtitlemenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDrawer();
			}
		});
	}

	private void openDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 103 is the request code used by jump2SettingPage. It refreshes the message badges after
		// settings may have changed the unread option or the login state.
		if (requestCode == 103) {
			handleMsgFragmentWhenSettingActivityBack();
		}
	}

	private void handleMsgFragmentWhenSettingActivityBack() {
		if (SettingManager.hasUser(this)) {
			String count = mMsgCountTv.getText().toString();
			if (!TextUtils.isEmpty(count) && !"0".equals(count) && SettingManager.isShowUnreadMsg(this)) {
				mMsgCountTv.setVisibility(View.INVISIBLE);
				li_warnmsg_iv.setVisibility(View.VISIBLE);
				li_warnmsg_num.setVisibility(View.VISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring_oval);
			} else {
				mMsgCountTv.setVisibility(View.INVISIBLE);
				li_warnmsg_iv.setVisibility(View.INVISIBLE);
				li_warnmsg_num.setVisibility(View.INVISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring);
			}
		} else {
			if (mMsgCountTv.getVisibility() == View.VISIBLE) {
				mMsgCountTv.setVisibility(View.INVISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring);
			}
			if (li_warnmsg_iv.getVisibility() == View.VISIBLE) {
				li_warnmsg_iv.setVisibility(View.INVISIBLE);
				li_warnmsg_num.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void handleMySubscriptionWhenActivityBack() {
		boolean hasLogin = SettingManager.hasUser(this);
		if (hasLogin) {
			jump2ColumnPage("202");
		} else {
			DebugUtils.d("login2 handleAddFavoriteWhenActivityBack not register, so return");
		}
	}

	private void handleClickMsgCenterWhenActivityBack() {
		boolean hasLogin = SettingManager.hasUser(this);
		if (hasLogin) {
			showMsgFragment();
		} else {
			DebugUtils.d("login2 handleClickMsgCenterWhenActivityBack not register, so return");
		}
	}

	private void sendShowUserInfoDelay(int delay) {
		DebugUtils.d("login2 main sendShowUserInfoDelay");
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_USER_INFO, delay);
	}

	private void handleFavoriteArticleWhenActivityBack() {
		boolean hasLogin = SettingManager.hasUser(this);
		if (hasLogin) {
			jump2FavoritePage();
		} else {
			DebugUtils.d("login2 handleShowMoodWhenActivityBack not register, so return");
		}
	}

	private void showLoginStateView() {
		DebugUtils.d("login2 main showLoginStateView");
		int type = SettingManager.getUserLoginState(this);
		DebugUtils.d("header2 login2 showLoginStateView type: " + type);

		// Login state codes: 2 and 3 are shown as a registered user, 1 and 7 as a tourist, and
		// anything else as logged out.
		switch (type) {
		case 2:
		case 3:
			showLoginTouristStateView(false);
			break;
		case 1:
		case 7:
			showLoginTouristStateView(true);
			break;
		default:
			loadAvater(mUserHeader, "");
			showDefaultUserBg();
			mUserNameText.setText(R.string.login);
			logintoshow.setVisibility(View.GONE);
			tologin.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void showLoginTouristStateView(boolean isTourist) {
		RegisteredUserData data = SettingManager.getRegisterUserData(this);
		Log.e("username                   ", "........"+data.getUsername()+"");
		Log.e("nickname                 ", "........"+data.getNickName()+"");
		// The nickname is preferred. The username is shown only when the nickname is null or
		// empty.
		if(data.getNickName()!=null && !"".equals(data.getNickName())){
			mUserNameText.setText(data.getNickName());	
		}else {
			mUserNameText.setText(data.getUsername());
		}
		// A signature equal to this fixed string is treated the same as an empty one.
		if (TextUtils.isEmpty(data.getSignature()) || "\u5a23\u8bf2\u59de\u7edb\u60e7\u6095".equals(data.getSignature())) {
			mSignatureTv.setText(R.string.notice_no_signature);
		} else {
			mSignatureTv.setText(data.getSignature());
		}
		String url = data.getAvatar();
		
		DebugUtils.d("header2 data null: " + (data == null));
		DebugUtils.d("header2 url: " + url);
		DebugUtils.d("header2 mImageLoader null: " + (mImageLoader == null));
		loadAvater(mUserHeader, url);
		loadUserBg(mUserBgLoadingIv, mUserBgIv, data.getInvite_card());
		if (isTourist) {
			logintoshow.setVisibility(View.VISIBLE);
			tologin.setVisibility(View.INVISIBLE);
		} else {
			logintoshow.setVisibility(View.VISIBLE);
			tologin.setVisibility(View.INVISIBLE);
		}
		mRelative2MeLl.setVisibility(View.VISIBLE);
		showMyInfoByLoginState(!isTourist);
	}

	private void loadAvater(ImageView avaterIv, String avater) {
		DebugUtils.d("avater2 loadAvater avater: " + avater);
		if (CommonUtils.isImageUrlValid(avater)) {
			Glide.with(this).load(avater).error(R.drawable.user_default).transform(new GlideTransform(this)).crossFade().into(avaterIv);
		} else {
			Glide.with(this).load(R.drawable.user_default).transform(new GlideTransform(this)).crossFade().into(avaterIv);
		}
	}

	private void loadUserBg(final ImageViewNext loadingIv, ImageView targetIv, String url) {
		DebugUtils.d("personal2 loadUserBg url: " + url + " loadingIv.getUrl(): " + loadingIv.getUrl());
		// Skips reloading when the same background URL is already set on the loading view.
		if (!TextUtils.isEmpty(url) && url.equals(loadingIv.getUrl())) {
			DebugUtils.d("personal2 loadUserBg url equal, so return");
			return;
		}
		if (CommonUtils.isImageUrlValid(url)) {
			loadingIv.setUrl(url);
			loadingIv.setLoadCallbacks(new ImageViewNext.ImageLoadCompletionListener() {
				@Override
				public void onLoadStarted(ImageViewNext v, ImageViewNext.CacheLevel loadingFrom) {

				}

				@Override
				public void onLoadError(ImageViewNext v, ImageViewNext.CacheLevel loadingFrom) {
					showLoadingDialog(false);
				}

				@Override
				public void onLoadCompleted(ImageViewNext v, ImageViewNext.CacheLevel loadingFrom) {

					handleLoadImageDone(200);
				}
			});
		} else {
			showDefaultUserBg();
		}
	}

	private void showDefaultUserBg() {
		mUserBgIv.setImageResource(R.drawable.menu_title_bg);
		// Clearing the URL lets a later loadUserBg with a real URL run instead of hitting the
		// same-URL early return.
		mUserBgLoadingIv.setUrl("");
	}

	private void handleLoadImageDone(int delay) {

		// Waits 200 ms after the load callback before reading the drawable. The image is then
		// blurred with radius 25 into the visible background.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Drawable drawable = mUserBgLoadingIv.getDrawable();
				DebugUtils.d("personal2 furl2 showFlurImage drawable null: " + (drawable == null));
				if (drawable != null) {
					Bitmap srcBitmap = BitmapUtils.drawableToBitmap(drawable);
					Bitmap result = CommonUtils.fastblur(MainActivity.this, BitmapUtils.drawableToBitmap(drawable), 25);
					if (result != null) {
						mUserBgIv.setImageBitmap(result);
					}
				}

				showLoadingDialog(false);
			}
		}, delay);
	}

	private void showMyInfoByLoginState(boolean isLogined) {
		if (isLogined) {
			mFavoriteArticleIb.setSelected(true);
			mMyCommentIb.setSelected(true);
		} else {
			mFavoriteArticleIb.setSelected(false);
			mMyCommentIb.setSelected(false);
		}
	}

	private void loadData(Bundle savedInstanceState) {
		loadWelcomeData();
		if (savedInstanceState != null) {
			onRestoreData(savedInstanceState);
		} else {
			mCurType = TYPE_HOME;
		}
		initFragmentList();
		
		DebugUtils.test(this);
		registerHomeKeyReceiver();
	}

	private void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 home2 onRestoreData savedInstanceState null: " + (savedInstanceState == null));
		mCurType = savedInstanceState.getInt("key_save_home_cur_type", TYPE_HOME);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugUtils.d("save2 home2 savedInstanceState");
		outState.putInt("key_save_home_cur_type", mCurType);
		super.onSaveInstanceState(outState);
	}

	private void initCobubSta() {
		UmsAgent.setBaseURL("http://stats.host.example/index.php?");
		UmsAgent.setDefaultReportPolicy(this, 1);
		UmsAgent.bindUserIdentifier(this, CommonUtils.getDeviceId(this));
	}

	private void initViews() {
		Log.e("lllllllllll", "leshi");
		madrl = WmmUiUtil.findViewById(this, R.id.ad_rl);
		mAdSkip = WmmUiUtil.findViewById(this, R.id.welcome_skip_btn);
		mMultAd = WmmUiUtil.findViewById(this, R.id.ad_multview);
		mbigtitlemenu = WmmUiUtil.findViewById(this, R.id.big_titlebar_menu);
		mTitleTv = WmmUiUtil.findViewById(this, R.id.titlebar_logo);
		mTitleIv = WmmUiUtil.findViewById(this, R.id.li_wezeit_logo);
		mTitleTv.setVisibility(View.GONE);
		mTitleIv.setVisibility(View.VISIBLE);

		mMsgCountTv = WmmUiUtil.findViewById(this, R.id.msg_count_tv);
		mMsgCountIb = WmmUiUtil.findViewById(this, R.id.titlebar_msg_btn);
		mTitlebarRl =  WmmUiUtil.findViewById(this, R.id.activity_googlecards_titlebar);
		mDiscoveryCirle = WmmUiUtil.findViewById(this, R.id.discovery_circle);
		mViewPager = (ViewPager) findViewById(R.id.content);//viewpager活动页面
		li_column = (ListView) findViewById(R.id.li_column);//slidemenu
		new LiSlideMenu(this, WezeitAPI.getSlideMenuListLi(), handler).execute();

		lipull = WmmUiUtil.findViewById(this, R.id.titlebar_discovery_btn);
		mlipulled = WmmUiUtil.findViewById(this, R.id.li_pulldowned);
		lihoticon = WmmUiUtil.findViewById(this, R.id.li_icon_hot);
		lihotvideo = WmmUiUtil.findViewById(this, R.id.li_icon_video);
		lihotaudio = WmmUiUtil.findViewById(this, R.id.li_icon_audio);
		lihotquiz = WmmUiUtil.findViewById(this, R.id.li_icon_quiz);
		lihotvote = WmmUiUtil.findViewById(this, R.id.li_icon_vote);
		initStatusBar();
		mlipulled.setVisibility(View.GONE);
		initWelcomeView();
		initLeftMenu();
		compatiSdkVersion();
		mTitlebarRl.getBackground().setAlpha(0);
	}

	private void initLeftMenu() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer stays locked closed until dismissWelcomeContainer unlocks it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mLeftDrawerContainer = (FrameLayout) findViewById(R.id.left_drawer);
		FrameLayout resideMenu = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.residemenu, null);
		mLeftDrawerContainer.addView(resideMenu);
		tologin = (TextView) resideMenu.findViewById(R.id.to_login);
		logintoshow = (LinearLayout) resideMenu.findViewById(R.id.user_info_rl);

		li_warnmsg_iv = (RelativeLayout) resideMenu.findViewById(R.id.msg_warn_iv);
		li_warnmsg_num = (TextView) resideMenu.findViewById(R.id.msg_warn_num);
		mLeftMenuStatusView = (TextView) resideMenu.findViewById(R.id.statusbar_bg_layout_left);
		mFavoriteArticleIb = (ImageButton) resideMenu.findViewById(R.id.menu_favorite_article_ib);
		mMyCommentIb = (ImageButton) resideMenu.findViewById(R.id.menu_my_comment_ib);
		mSignatureTv = (TextView) resideMenu.findViewById(R.id.signature_tv);
		mRelative2MeLl = (LinearLayout) resideMenu.findViewById(R.id.relative_to_me_ll);
		mLoginNoticeTv = (TextView) resideMenu.findViewById(R.id.login_notice_tv);
		mUserNameText = (TextView) resideMenu.findViewById(R.id.menu_login_username);
		mUserHeader = (ImageView) resideMenu.findViewById(R.id.menu_login_header);
		mMyRelativeRl = (RelativeLayout) resideMenu.findViewById(R.id.menu_login_detailcontainer);
		mMenuTitleRl = (RelativeLayout) resideMenu.findViewById(R.id.menu_login_headercontainer);
		mSettingRl = (RelativeLayout) resideMenu.findViewById(R.id.setting_rl);
		mUserBgIv = (ImageView) resideMenu.findViewById(R.id.user_bg_iv);
		mUserBgLoadingIv = (ImageViewNext) resideMenu.findViewById(R.id.user_bg_loading_iv);
	}

	private void initStatusBar() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			this.setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);

		tintManager.setStatusBarTintResource(R.color.main_color_titlebar_black);

		boolean checkLoadAd = checkLoadAd();
		DebugUtils.d("video2 initStatusBar checkLoadAd: " + checkLoadAd);
		if (checkLoadAd) {
			View statusbarBgLayout = (View) findViewById(R.id.statusbar_bg_layout);
			if (statusbarBgLayout != null) {
				// This is the status bar height in pixels, used to size the fake status bar views.
				int pixelInsetTop = tintManager.getConfig().getPixelInsetTop(false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					initFakeStatusBarValue(statusbarBgLayout, pixelInsetTop);
					if (mLeftMenuStatusView != null) {
						initFakeStatusBarValue(mLeftMenuStatusView, pixelInsetTop);
					}
				} else {
					statusbarBgLayout.setVisibility(View.GONE);
					if (mLeftMenuStatusView != null) {
						mLeftMenuStatusView.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	private void initFakeStatusBarValue(View statusbarBgLayout, int pixelInsetTop) {
		ViewGroup.LayoutParams params = statusbarBgLayout.getLayoutParams();
		params.height = pixelInsetTop;
		statusbarBgLayout.setLayoutParams(params);
		statusbarBgLayout.setBackgroundResource(R.color.main_color_light_orange);
		// The fake bar gets its height and colour but starts hidden.
		statusbarBgLayout.setVisibility(View.GONE);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent status bit and leaves the other window flags
		// unchanged.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initWelcomeView() {
		mWelcomeContainer = (RelativeLayout) findViewById(R.id.welcome_container);
	}

	private void sendTransparentVideoviewMsg() {
		mHandler.sendEmptyMessageDelayed(MSG_TRANSPARENT_VIDEOVIEW, 0);
	}

	// mCurPointerIndex为上一次亮的点的index
	// desView表示 这次亮的点。
	public void setCurrentRound(int desView) {
		mPointerViewArr[desView].setEnabled(false);
		mPointerViewArr[mCurPointerIndex].setEnabled(true);
		mCurPointerIndex = desView;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.activity_googlecards_titlebar:
			clickTitleBar();
			break;
		case R.id.titlebar_msg_btn:
			clickMsgFragment();
			break;
        case R.id.titlebar_search:
            clickSearchBtn();
            break;
		case R.id.menu_my_message_rl:
		case R.id.li_user_message:
			clickMsgFragment();
			break;
		case R.id.menu_favorite_article_rl:
		case R.id.menu_favorite_article_btn:
				clickFavoriteBtn();
			break;
		case R.id.menu_my_comment_rl:
		case R.id.menu_my_comment_btn:
				clickMyCommentBtn();
			break;
		case R.id.setting_rl:
		case R.id.setting_iv:
		case R.id.setting_btn:
				clickSettingBtn();
			break;
		case R.id.titlebar_discovery_btn:
			showcategory();
			break;

		case R.id.li_icon_hot:
			Intent i = new Intent(this, ColumnActivity.class);
			i.putExtra("intent_key_column_type", "6");
			startActivity(i);
			break;

		case R.id.li_icon_video:
			Intent i1 = new Intent(this, ColumnActivity.class);
			i1.putExtra("intent_key_column_type", "2");
			startActivity(i1);

			break;

		case R.id.li_icon_audio:
			Intent i2 = new Intent(this, ColumnActivity.class);
			i2.putExtra("intent_key_column_type", "18");
			startActivity(i2);
			break;
		case R.id.li_icon_quiz:
			Intent i3 = new Intent(this, ColumnActivity.class);
			i3.putExtra("intent_key_column_type", "7");
			startActivity(i3);
			break;
		case R.id.li_icon_vote:
			Intent i4 = new Intent(this, ColumnActivity.class);
			i4.putExtra("intent_key_column_type", "13");
			startActivity(i4);
			break;

		case R.id.user_bg_iv:
		case R.id.menu_login_header:
		case R.id.signature_tv:
		case R.id.to_login:
			clickUserInfoRl();
			break;
		case R.id.user_info_rl:
			clickUserInfoRl();

			break;
		}
	}


	private void showcategory() {


		if (mlipulled.getVisibility() == View.GONE) {
			mlipulled.setVisibility(View.VISIBLE);
			isdown = true;
			// The panel slides in from 800px above over 600 ms, and the toggle icon switches to
			// match.
			TranslateAnimation ta = new TranslateAnimation(0, 0, -800, 0);
			ta.setDuration(600);
			mlipulled.startAnimation(ta);


			lipull.setImageResource(R.drawable.icon_iso_up);
        } else {
			TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0, -800);
			ta1.setDuration(600);
			mlipulled.startAnimation(ta1);
			mlipulled.setVisibility(View.GONE);
			isdown = false;

			lipull.setImageResource(R.drawable.icon_ios_down);
        }
	}

	private void downpulled(ImageView aa,int fromwhere){
		aa.setVisibility(View.VISIBLE);
		isdown = true;
		TranslateAnimation ta = new TranslateAnimation(0, 0, fromwhere, 0);
		ta.setDuration(3000);
		aa.startAnimation(ta);
	}
	private void uppulled(ImageView aa,int towhere){
		isdown = false;
		TranslateAnimation ta = new TranslateAnimation(0, 0,0, towhere);
		ta.setDuration(3000);
		aa.startAnimation(ta);
		aa.setVisibility(View.GONE);
	}

	private void handleClickUserBg() {
		mUser = SettingManager.getRegisterUserData(this);
		if (SettingManager.hasUser(mUser)) {
			startChoosePhotoByInlineMode();
		} else {
			// 7 is the login type passed to the login dialog. When login succeeds,
			// onLoginRegisterSuccess dispatches on the code it receives.
			showLoginActivityDialog(7);
		}
	}

	private void jump2MySuscriptionPage() {
			boolean hasLogin = SettingManager.hasUser(this);
			if (hasLogin) {
				jump2ColumnPage("202");
			} else {
				Intent intent  = new Intent(MainActivity.this, Li_MainActivity.class);
				startActivity(intent);
			}
	}


	private void jump2DiscoveryPage() {
		mDiscoveryCirle.setVisibility(View.INVISIBLE);
		jump2ColumnPage("201");
	}

	private void clickTitleBar() {
		DebugUtils.d("click2 home2 title bar click");

		// A first tap on the title bar only shows a hint. A second tap within 2000 ms scrolls the
		// home list back to the top.
		if (System.currentTimeMillis() - mLastClickTitleBarTime > 2000) {
			CommonUtils.showToast(this, R.string.back_to_top_when_click_again);
			mLastClickTitleBarTime = System.currentTimeMillis();
		} else {
			handleBackToTop();
		}
	}

	private void handleBackToTop() {
		mHomeFragment.titlebarClick("0");
	}

	private void clickMsgFragment() {
			boolean hasLogin = SettingManager.hasUser(this);
			if (hasLogin) {
			
				// The flag forces loadMsgCount to bypass its one-minute throttle. It stays true
				// until onResume clears it.
				mIsLastClickMsgBtn = true;
				showMsgFragment();
				loadMsgCount();
				mIsLastClickMsgBtn =true;
				
				if (mHomeFragment != null) {
					mHomeFragment.resetVideo();
				}

				MobclickAgent.onEvent(this, "message");
			} else {
				Intent intent  = new Intent(MainActivity.this, Li_MainActivity.class);
				startActivity(intent);
			}

	}

	private void sendUpdateMsgCountMsgDelay(long delay, String uid) {
		DebugUtils.d("msg2 sendUpdateMsgCountMsgDelay uid: " + uid);
		// The uid travels in msg.obj and is read back in the MSG_UPDATE_MSG_COUNT case.
		Message msg = mHandler.obtainMessage(MSG_UPDATE_MSG_COUNT, uid);
		mHandler.sendMessageDelayed(msg, delay);
	}

	private void clickFavoriteBtn() {
			boolean hasLogin = SettingManager.hasUser(this);
			if (hasLogin) {
				 jump2FavoritePage();
			} else {
				Intent intent  = new Intent(MainActivity.this, Li_MainActivity.class);
				startActivity(intent);
			}
	}

	private void clickMyCommentBtn() {
		if (!WmmNetworkUtil.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, R.string.no_network_notice);
		} else {
			boolean hasLogin = SettingManager.hasUser(this);
			if (hasLogin) {
				jump2MyCommentPage();
			} else {
				Intent intent  = new Intent(MainActivity.this, Li_MainActivity.class);
				startActivity(intent);
			}
		}

	}

	private void jump2FavoritePage() {
		Intent intent = new Intent();
		if (WmmNetworkUtil.isNetworkAvailable(this)) {
			intent.setClass(this, FavoriteArticleActivity.class);
		} else {
			intent.setClass(this, NetErrorActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	private void jump2MyCommentPage() {
		Intent intent = new Intent();
		if (WmmNetworkUtil.isNetworkAvailable(this)) {
			intent.setClass(this, MyCommentActivity.class);
		} else {
			intent.setClass(this, NetErrorActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	private void clickUserInfoRl() {
		if (!SettingManager.hasUserLogin(this)) {
			// 21 is the login type passed to the login dialog.
			showLoginActivityDialog(21);
		} else {
			jump2PersonalInfoActivity();
		}
	}

	private void jump2PersonalInfoActivity() {
		Intent i = new Intent(this, PersonalInfoActivity.class);
		startActivity(i);
	}

	private void clickSettingBtn() {
		jump2SettingPage();
	}

	private void clickSearchBtn() {
		DebugUtils.d("anim2 clickSearchBtn");
		if (!WmmNetworkUtil.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, R.string.no_network_notice);
		} else {
			jump2SearchPage();
			MobclickAgent.onEvent(this, "searchClick");
		}
	}

	private void jump2SettingPage() {
		Intent i = new Intent(this, SettingActivity.class);
		startActivityForResult(i, 103);
	}

	private void jump2SearchPage() {
		Intent i = new Intent(this, SearchActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}


	private void initFragmentList() {
		mHomeFragment = new HomeFragment_Main("0", handler);
		mHomeFragment.setMainPageFragmentListener(mUpdatePageStateListener);
		// The first load of the home fragment starts after 2000 ms.
		mHomeFragment.firstRefresh(2000);

		mFragmentList.add(mHomeFragment);
		
		mFragmentAdapter.notifyDataSetChanged();
		// Moves to the saved page index without a page animation.
		mViewPager.setCurrentItem(mCurType, false);

		// 传递下拉框状态
		Bundle lipullbundle = new Bundle();
        // Hands the current pull-down state to the home fragment as an argument.
        lipullbundle.putBoolean("isdowned", isdown);
		mHomeFragment.setArguments(lipullbundle);

		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		transaction.commit();
		DebugUtils.d("save2 home2 mCurType: " + mCurType);
	}

	

	private void showMsgFragment() {
		mCurType = TYPE_MSG;
		jump2ColumnPage("message");
	}

	private void jump2ColumnPage(String type) {
		Intent intent = new Intent(this, ColumnActivity.class);
		intent.putExtra("intent_key_column_type", type);
		startActivity(intent);
	}

	private void loadWelcomeData() {
		sendWelcomeDismissMsg();
	}

	private void intAdConfig() {
		mAdManger = new AdManager(this);
		mAdConfig = mAdManger.getWezeitWelcomeAdConfig();
	}

	private void sendWelcomeDismissMsg() {
		mHandler.sendEmptyMessage(MSG_WELCOME_FINISH);
	}

	private int getWelcomeDismissTime() {
		int time = DELAY_WELCOMEGIF_DISMISS_DELAY;
		// The ad's play time replaces the default only when the ad is within its time window and a
		// play time is set. A parsed value below 5 falls back to the 7500 default.
		if (mAdConfig != null && AppUtils.isCurTimeValid(mAdConfig.getStart_time(), mAdConfig.getEnd_time())
				&& !TextUtils.isEmpty(mAdConfig.getPlay_time())) {
			DebugUtils.d("download2 getWelcomeDismissTime mAdConfig.getPlay_time(): " + mAdConfig.getPlay_time());
			try {
				time = Integer.valueOf(mAdConfig.getPlay_time());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (time < 5) {
				time = DELAY_WELCOMEGIF_DISMISS_DELAY;
			}
		}
		DebugUtils.d("download2 getWelcomeDismissTime time: " + time);
		return time;
	}

	private int mLoadAdMode = 100;

	private void handleLoadAdData() {
		boolean checkLoadAd = checkLoadAd();
		if (checkLoadAd) {
			handleWezeitAdMode();
		}
	}

	private boolean checkLoadAd() {
		// Ads are shown only for mode 2 while the current time is inside the start and end window.
		// As a side effect, mLoadAdMode is updated.
		mLoadAdMode = mAdConfig.getMode();
		boolean isTimeValid = AppUtils.isCurTimeValid(mAdConfig.getStart_time(), mAdConfig.getEnd_time());
		DebugUtils.d("download2 handleLoadAdData mLoadAdMode: " + mLoadAdMode + " isTimeValid: " + isTimeValid);
		return mLoadAdMode == 2 && isTimeValid;
	}

	private void handleWezeitAdMode() {
		String imagePath = mAdConfig.getImagePath();
		DebugUtils.d("download2 handleWezeitAdMode imagePath: " + imagePath);
		if (imagePath != null) {
			// GIF ads only report the request to the tracking URL. Every other image is decoded
			// and shown as a still image.
			if (imagePath.endsWith(".gif")) {
				handleLoadWezeitAdGIFMode();
			} else {
				handleLoadWezeitAdJPGMode();
			}
		} else {
			SettingManager.clearAdConfig(this);
			// 100 is the mode value used when no ad is loaded.
			mLoadAdMode = 100;
		}
	}

	private void handleLoadWezeitAdJPGMode() {

		String adImagePath = mAdConfig.getImagePath();
		DebugUtils.d("download2 handleLoadWezeitAdJPGMode adImagePath: " + adImagePath);
		if (FileUtils.isFileExistByFullPath(adImagePath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(adImagePath);
			DebugUtils.d("download2 home page handleLoadAdJPGMode bitmap != null: " + (bitmap != null));
			if (bitmap != null) {
				Bitmap[] bitmapArr = new Bitmap[1];
				bitmapArr[0] = bitmap;
				madrl.setVisibility(View.VISIBLE);
				mMultAd.setImageBitmap(bitmap);
				if ("1".equals(mAdConfig.getIs_jump())) {
					mAdSkip.setVisibility(View.VISIBLE);
				} else {
					mAdSkip.setVisibility(View.INVISIBLE);
				}
				// play_time is in seconds. For example, "3" becomes 3000 ms before the ad fades
				// out.
				int time = DELAY_WELCOMEGIF_DISMISS_DELAY;
				try {
					time = Integer.parseInt(mAdConfig.getPlay_time()) * 1000;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				mHandler.postDelayed(new Runnable() {
					public void run() {
					  // The ad is only faded out if it is still visible, because the skip button
					  // may already have hidden it.
					  if(madrl.getVisibility()==View.VISIBLE)
					    dismissAdWelcomePage();
					}
				}, time);

				GetDataRequest request = new GetDataRequest(this);
				request.run(mAdConfig.getTotal_url());

			} else {
				// A file that exists but cannot be decoded is deleted, and the ad config is
				// cleared, so it is not retried on the next start.
				FileUtils.delFileByFullPath(adImagePath);
				SettingManager.clearAdConfig(this);
				mLoadAdMode = 100;
			}
		} else {
			mLoadAdMode = 100;
		}
	}

	
	private void dismissAdWelcomePage() {
		final View view = (View) findViewById(R.id.ad_rl);
		dismissWelcomeWithAnim(view, 500);
	}

	private void dismissWelcomeWithAnim(final View view, int time) {
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the fade ends, the view is removed and the normal system bars come back.
				view.setVisibility(View.GONE);
				showFullScreen(false);
			}
		});
		anim.setDuration(time);
		view.startAnimation(anim);
	}

	private void handleLoadWezeitAdGIFMode() {
		String adImagePath = mAdConfig.getImagePath();
		DebugUtils.d("download2 handleLoadWezeitAdGIFMode adImagePath: " + adImagePath);
		GetDataRequest request = new GetDataRequest(this);
		request.run(mAdConfig.getTotal_url());
	}

	private void handleUpdateMsgCount(String uid) {
		DebugUtils.d("msg2 handleUpdateMsgCount uid: " + uid);
		mMsgRequestEvent.fetchUnreadMsgCount(uid, null);
	}

	private void handleKillWhenExit() {
		DebugUtils.d("sta2 handleKillWhenExit");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void showFullScreen(boolean isFullScreen) {
		if (isFullScreen) {
			hideNavigationBar();
		} else {
			showNavigationBar();
		}
	}

	private void showNavigationBar() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	public void hideNavigationBar() {
		int uiFlags = 0x00000706; // LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN
									// | HIDE_NAVIGATION | FULLSCREEN
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			uiFlags |= 0x00001000; // SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		} else {
			uiFlags |= 0x00000001; // SYSTEM_UI_FLAG_HIDE_NAVIGATION
		}
		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

	private void handleWelcomeDismiss() {
		boolean isVisible = false;
		// The welcome container is dismissed only if it is still shown, visible or invisible.
		if (mWelcomeContainer != null && mWelcomeContainer.getVisibility() != View.GONE) {
			isVisible = true;
		}
		if (isVisible) {
			dismissWelcomeContainer();
		}

		if (!WmmNetworkUtil.isNetworkAvailable(this)) {
			WmmToastUtil.showAppMsg(this, R.id.ic_msg, getResources().getString(R.string.network_state_1));
		}
		boolean checkLoadAd = checkLoadAd();
		if (!checkLoadAd) {
            showFullScreen(false);
			mLoadAdMode = 100;
		} else {
            showFullScreen(false);
			handleWezeitAdMode();
		}
	}

	private void dismissWelcomeContainer() {
		DebugUtils.d("download2 dismissWelcomeContainer");
		if (mWelcomeContainer.getVisibility() != View.GONE) {
			 
			
			   // The hide runs through handler message 36 instead of touching the view directly
			   // from this thread.
			   new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                           Message msg = handler.obtainMessage();  
                           msg.what = 36; 
                           handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
			
			// From this point the user can swipe the drawer open.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first back press only shows a hint. A second press within 2000 ms is passed on to
			// the default back handling. The key is always reported as consumed.
			if (System.currentTimeMillis() - exitTime > 2000) {
				WmmToastUtil.showAppMsg(this, R.id.ic_msg, "再按一次返回退出当前界面");
				exitTime = System.currentTimeMillis();
			} else {
				DebugUtils.d("wezeit2 photo2 onkey down, click back press");
				super.onKeyDown(keyCode, event);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void clearApplicationActivityList() {
		((WezeitApplication) getApplication()).clearActivityStateList();
	}

	private void checkForceRefreshHomeData() {
		DebugUtils.d("home3 checkForceRefreshHomeData mIsClickHomeKey: " + mIsClickHomeKey);
		if (mIsClickHomeKey) {
			long delta = System.currentTimeMillis() - mLastClickHomeTime;
			DebugUtils.d("home3 checkForceRefreshHomeData force refresh: " + (System.currentTimeMillis() - mLastClickHomeTime > 15 * 60 * 1000) + " delta: " + delta);
			// 15 * 60 * 1000 ms is 15 minutes. Returning from the home screen after that long
			// forces the home data to reload. The flag is cleared either way.
			if (System.currentTimeMillis() - mLastClickHomeTime > 15 * 60 * 1000) {
				mHomeFragment.forceRefresh();
			}
			mIsClickHomeKey = false;
		}
	}

	private void registerHomeKeyReceiver() {  
		DebugUtils.d("sta2 registerHomeKeyReceiver");
		// The close-system-dialogs broadcast carries reason "homekey" when Home is pressed. The
		// receiver uses this to record when the user left.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));  
	}  

	private void unRegisterHomeKeyReceiver() {  
		DebugUtils.d("sta2 unRegisterHomeKeyReceiver");
		unregisterReceiver(mHomeKeyEventReceiver);  
	}  

	@Override
	protected void onDestroy() {
		DebugUtils.d("save2 onLowMemory home activity destroy---------------");
		clearApplicationActivityList();
		unRegisterHomeKeyReceiver();
		// When the activity is finishing, the process is killed 500 ms later through
		// MSG_KILL_SELF_WHEN_EXIT, after the remaining cleanup in this method has run.
		if (isFinishing()) {
			sendKillSelfMsg();
		}
		
		Intent stopMusicServiceIntent = new Intent(this, MusicService.class);
		this.stopService(stopMusicServiceIntent);
		DBManager.deleteAllNumLikedRecord(this);
		ZhugeSDK.getInstance().flush(this);
		super.onDestroy();
	}

	private void sendKillSelfMsg() {
		mHandler.sendEmptyMessageDelayed(MSG_KILL_SELF_WHEN_EXIT, DELAY_MSG_KILL_SELF_WHEN_EXIT);
	}

	private void loadCooperationAd() {
		mAdManger.requestAdData();
	}

	private void handleLoadNewsLoading(String loadingId) {
		DebugUtils.d("loading2 handleLoadNewsLoading loadingId: " + loadingId);
		mAdManger.requestNewsLoadingImage(loadingId);
	}
	
	private boolean isDeviceSony(String deviceMode) {
		boolean isSony = false;
		if (deviceMode != null) {
			String[] sonyArr = {"sony_d5833", "sony_c6903"};
			for (String temp : sonyArr) {
				// The model name is lower-cased before matching, so the check is not case
				// sensitive.
				if (deviceMode.toLowerCase().contains(temp)) {
					isSony = true;
					break;
				}
			}
		}
		return isSony;
	}
	
	private void compatiSdkVersion() {
		boolean checkLoadAd = checkLoadAd();
		DebugUtils.d("jump2 compatiSdkVersion checkLoadAd: " + checkLoadAd);
		
		boolean hasNavag = CommonUtils.checkDeviceHasNavigationBar(this);
		String deviceMode = CommonUtils.getDeviceModel();
		// Meizu models are always treated as having no navigation bar, and the listed Sony models
		// as having one, whatever the device check returns. The navigation bar height is only
		// logged.
		if (deviceMode != null && deviceMode.toLowerCase().contains("meizu")) {
			hasNavag = false;
		} else if (isDeviceSony(deviceMode)) {
			hasNavag = true;
		}
		int navagBarHeight = 0;
		DebugUtils.d("jump2 hasNavag: " + hasNavag + " deviceMode: " + deviceMode + " navagBarHeight: " + navagBarHeight);
		if (hasNavag) {
			navagBarHeight = CommonUtils.getNavigationBarHeight(this);
		}
		int value;
			value = CommonUtils.getStatusbarHeight(this);

		RelativeLayout.LayoutParams titlebarParams = (RelativeLayout.LayoutParams) mTitlebarRl.getLayoutParams();
		// Both the main title bar and the drawer header get a top margin equal to the status bar
		// height, so they sit below the translucent status bar.
		titlebarParams.setMargins(0, value, 0, 0);
		mTitlebarRl.setLayoutParams(titlebarParams);
		LinearLayout.LayoutParams menuTitleParams = (LinearLayout.LayoutParams) mMenuTitleRl.getLayoutParams();
		menuTitleParams.setMargins(0, value, 0, 0);
		mMenuTitleRl.setLayoutParams(menuTitleParams);
		DebugUtils.d("status2 hasNavag: " + hasNavag);
		DebugUtils.d("status2 statusbarHeight: " + value);
		DebugUtils.d("status2 navagBarHeight: " + navagBarHeight);
	}

	@Override
	public void onTouristRegisterSuccess() {

	}

	@Override
	public void onTouristRegisterFailed(int id, String msg) {

	}

	@Override
	public void onLoginRegisterSuccess(int loginType) {
		// These codes select which page to open once login from that entry point succeeds.
		switch (loginType) {
		case 11:
			jump2MyCommentPage();
			break;
		case 14:
			handleClickMsgCenterWhenActivityBack();
			break;
		case 8:
			handleFavoriteArticleWhenActivityBack();
			break;
		case 19:
			handleMySubscriptionWhenActivityBack();
			break;

		}
	}

	@Override
	public void onCropImageCancel() {

	}

	@Override
	public void onCropImageDone(String imagePath) {
		Bitmap bitmap = BitmapUtils.getBitmapAutoResize(imagePath, this);
		if (bitmap != null) {
			// The loading dialog is only shown when the cropped image decodes. Every failure path
			// below hides it again.
			showLoadingDialog(true);
			uploadDataTo7Cow(imagePath, bitmap);
		}
	}

	private void uploadDataTo7Cow(String imagePath, Bitmap bitmap) {
		DebugUtils.d("personal2 uploadDataTo7Cow start");
		UploadImageTo7CowTask uploadDataTask = new UploadImageTo7CowTask(this, mUser.getUid(), bitmap, imagePath, new UploadImageTo7CowTask.IUploadTo7Cow() {

			@Override
			public void onUploadImageSuccess(String key, String imageWidthHeigh) {
				DebugUtils.d("personal2 onUploadImageSuccess key: " + key);
				uploadMsg2WezeitServer(key);
			}

			@Override
			public void onUploadImageFailed(String msg) {
				DebugUtils.d("personal2 onUploadImageFailed msg: " + msg);
				showLoadingDialog(false);
			}

			@Override
			public void onFetch7CowTokenSuccess() {

			}

			@Override
			public void onFetch7CowTokenFailed() {
				showLoadingDialog(false);
			}

		});
		uploadDataTask.execute();
	}

	private void uploadMsg2WezeitServer(String key) {
		HashMap<String, String> params = WezeitAPI.getChangeUserDataParams(mUser.getUid(), "invite_card", key);

		PersonalDataRequest personaldatarequest = new PersonalDataRequest(new OnDataRequestListener<ChangePersonalInfoResult>() {

			@Override
			public void onDataRequsetFailed(String msg) {
				DebugUtils.d("personal2 onDataRequsetFailed onDataRequsetSuccess msg: " + msg);
				showLoadingDialog(false);
			}

			@Override
			public void onDataRequsetSuccess(ChangePersonalInfoResult data) {
				DebugUtils.d("personal2 uploadMsg2WezeitServer onDataRequsetSuccess data null: " + (data == null));
				if (data != null) {
					DebugUtils.d("personal2 uploadMsg2WezeitServer onDataRequsetSuccess data.getInvite_card(): " + data.getInvite_card());
					// The new background key is stored first, then loaded. loadUserBg's completion
					// callback hides the loading dialog.
					SettingManager.updateUserBg(MainActivity.this, data.getInvite_card());
					loadUserBg(mUserBgLoadingIv, mUserBgIv, data.getInvite_card());
				} else {
					showLoadingDialog(false);
				}
			}

			@Override
			public void onHasNoData() {
			}

		});

		personaldatarequest.requestChangeInviteCardData(params);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// The flexible header height is recomputed on every scroll as 1.3 times the screen width.
		// For example, a width of 1080 gives 1080*13/10 = 1404.
		mFlexibleSpaceImageHeight=getWindowManager().getDefaultDisplay().getWidth()*13/10;
		float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
		// Translate overlay and image
		int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
		// Moves the overlay up with the scroll, clamped between minOverlayTransitionY and 0 so it
		// never slides down.
		ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
		// The list background follows the header bottom and never goes above 0. With a height of
		// 1404 and scrollY 400, it sits at 1004.
		mListBackgroundViewF=Math.max(0, -scrollY + mFlexibleSpaceImageHeight);
		// f and oldT only track values while less than half the header has scrolled away. Beyond
		// that point they keep the last value from the first half.
		if(scrollY<mFlexibleSpaceImageHeight/2){
			f = mListBackgroundViewF;
			oldT=ScrollUtils.getFloat(-scrollY/2, minOverlayTransitionY, 0);
		}
		ViewHelper.setTranslationY(mListBackgroundView,	mListBackgroundViewF);

		// titlebar background alpha follows the scroll position
		int opaqueScrollY = mFlexibleSpaceImageHeight*250/270;
		String s = null;

		if (scrollY >= opaqueScrollY) {
			s = "FF";
		} else {
			// Maps the scroll offset onto an alpha byte of 0–250 written as hex. With a screen
			// width of 1080, the flexible height is 1404 and opaqueScrollY is 1404*250/270 = 1300,
			// so scrollY 650 gives 650*250/1300 = 125, which is "7d". Any scrollY of 1300 or more
			// jumps straight to "FF".
			s = Integer.toHexString(scrollY*250/opaqueScrollY);
		}
		// Overscroll can make scrollY negative, so the bar is forced fully transparent instead of
		// converting a negative number to hex.
		if (scrollY < 0) {
			s = "00";
		}
		// Integer.toHexString drops the leading zero, so small values are padded to keep two
		// digits. For example, scrollY 10 gives 10*250/1300 = 1, so "1" becomes "01". Without the
		// padding, the "#" + s + "1C1C1C" string would have the wrong length for an ARGB colour.
		if (s.length() == 1) {
			s = "0" + s;
		}
		// The first two hex digits are the alpha, and the remaining six are the fixed dark bar
		// colour.
		bar.setBackgroundColor(Color.parseColor("#" + s + "1C1C1C"));
		// Change alpha of overlay
		ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));
	}

	@Override
	public void onDownMotionEvent() {
		// Any touch on the scroll view collapses the pull-down panel through message 35.
		Message msg = handler.obtainMessage();
		msg.what = 35;
		handler.sendMessage(msg);
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}
}
