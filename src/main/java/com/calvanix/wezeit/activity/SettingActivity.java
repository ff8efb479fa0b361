/*
 * Settings screen that shows the cache size and app version, stores push and unread-message
 * preferences, and runs feedback, update checks, an about page and logout. onCreate must run
 * initView before the other steps, because every later step reads the view fields that initView
 * fills. Row taps reach onClick, which picks an action by view id. Logout goes through a lazily
 * created confirm dialog; its right button calls userLogout, which clears stored user data and
 * then hides the logout row again.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.calvanix.wezeit.DP;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.animation.AnimatorTools;
import com.calvanix.wezeit.dialog.NormalDialog;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.DataCleanManager;
import com.calvanix.wezeit.tools.PackgeTools;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.view.SwitchButton;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

import org.android.agoo.client.BaseRegistrar;

/**
 * 配置相关界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	
    private FeedbackAgent mFeedbackAgent;

    /**
     * Bound once in initView; onClick, showCache and checkShowHideLogoutBtn all read these fields,
     * so they must not run before initView.
     */
    private RelativeLayout mClearCacheRl, mLogoutRl, mVersionRl,liabout;
    private TextView mCacheSizeTv, mVersionTv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.activity_setting);
    	
    	// The order matters: setupListener reads the stored switch states, and loadData writes
    	// into the text views found here.
    	initView();
    	initWidget();
    	setupListener();
    	loadData();
    	
    }
    
    private void initView() {
    	initReturnButton();
    	initCommonView();
    	initStatusBar(R.color.black);
    	mClearCacheRl = (RelativeLayout) findViewById(R.id.menu_clear_cache_rl);
        mCacheSizeTv = (TextView) findViewById(R.id.cache_size_tv);
        mVersionTv = (TextView) findViewById(R.id.version_tv);
        mLogoutRl = (RelativeLayout) findViewById(R.id.menu_quicksetting_logout_rl);
        mVersionRl = (RelativeLayout) findViewById(R.id.version_rl);
        liabout = (RelativeLayout) findViewById(R.id.li_about);
    }

    private void initWidget() {
    	// userLogout later calls ShareSDK.getPlatform, which relies on the SDK having been
    	// initialised here when the screen was created.
    	ShareSDK.initSDK(this);
        
        initFeedbackWidget();
    }
    
    private void setupListener() {
        setupSwitchBtnListener();
        
        // The same ids are matched in onClick, so a row added here also needs a case there, or its
        // taps do nothing.
        findViewById(R.id.menu_clear_cache_rl).setOnClickListener(this);
        findViewById(R.id.menu_feedback_rl).setOnClickListener(this);
        findViewById(R.id.version_rl).setOnClickListener(this);
        findViewById(R.id.menu_quicksetting_logout_rl).setOnClickListener(this);
        findViewById(R.id.li_about).setOnClickListener(this);
        
    }
    
    private void loadData() {
    	mTitleTypeTv.setText(R.string.setting);
    	
    	mVersionTv.setText("V " + PackgeTools.getVersionValue(this));
    	// Reads the login state so the logout row and its divider match the user when the screen
    	// opens.
    	checkShowHideLogoutBtn();
    	
    	showCache();
    }
    
    private void setupSwitchBtnListener() {
        SwitchButton pushSwitch = (SwitchButton) findViewById(R.id.menu_quicksetting_pushCheckBox);
        // The listener is attached before setChecked, so restoring the stored value may fire it
        // and write the same value back.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                SettingManager.setAllowPushMsgOrNot(SettingActivity.this, isCheck);
                setPushSwitch(isCheck);
                
            }
        });
        
        boolean isAllowPush = SettingManager.isAllowPushMsg(this);
        pushSwitch.setChecked(isAllowPush);
        // Called directly as well, so the push agent matches the stored preference even when
        // setChecked does not change the state and the listener stays silent.
        setPushSwitch(isAllowPush);
        
        SwitchButton notiSwitch = (SwitchButton) findViewById(R.id.menu_quicksetting_newmsgCheckBox);
        notiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                DebugUtils.d("wezeit2 switch2 onclick isCheck: " + isCheck);
                // Only the preference is stored; unlike the push switch, no SDK is enabled or
                // disabled here.
                SettingManager.setShowUnreadMsgOrNot(SettingActivity.this, isCheck);
                
            }
        });
        boolean showMsgSwitch = SettingManager.isShowUnreadMsg(this);
        notiSwitch.setChecked(showMsgSwitch);
    }

	/**
	 * Turns the Umeng push agent on or off; when enabling, the registration id is read only to be
	 * logged.
	 */
	private void setPushSwitch(boolean isPush) {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        if(isPush){
        	String device_token =BaseRegistrar.getRegistrationId(this);
        	DP.D("device_token:"+device_token);
        	mPushAgent.enable();
        }else{
        	mPushAgent.disable();
            
        }
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here are ignored.
        switch (v.getId()) {
            case R.id.menu_clear_cache_rl:
                // The size is read again after clearing, so the label shows the cache that
                // remains, not the old value.
                DataCleanManager.clearCache(SettingActivity.this);
                AnimatorTools.WaveAnimation(this, mClearCacheRl, false);
                showCache();
                break;
            case R.id.li_about:
            	clickAbout();
            	break;
            case R.id.menu_feedback_rl:
                clickFeedback();
                break;
            case R.id.version_rl:
                clickVersionUpdate();
                break;
            case R.id.menu_quicksetting_logout_rl:
            	handleClickLogout();
                break;
        }
    }
    
    private void clickAbout(){
    	Intent intent = new Intent(this, ServicePrivacyActivity.class);
        intent.putExtra("intent_url","http://about.host.example/single/mobile/about.html ");
        startActivity(intent);
    }
    
    private void handleClickLogout() {
    	// Uses the same state test as checkShowHideLogoutBtn, so a tap when logged out only shows
    	// a toast instead of opening the dialog.
    	int state = SettingManager.getUserLoginState(this);
		// 未登录状态
		if(state == 0 || state == 1) {
			CommonUtils.showToast(this, "请先登录");
		} else {
			clickLogout();
		}
    	
    }

    /**
     * 点击显示反馈界面
     */
    private void clickFeedback() {
    	// Without a network the feedback agent is never touched and the screen does not open.
    	if(!WmmNetworkUtil.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, R.string.no_network_notice);
			return ;
		}
    	int size=mFeedbackAgent.getDefaultConversation().getReplyList().size();
    	Conversation conversation = mFeedbackAgent.getDefaultConversation();

		List<Reply> replyList = conversation.getReplyList();
    	DebugUtils.d("wezeit2 um2 size: " + size);

    	replyList.clear();
    	mFeedbackAgent.sync();
    	DebugUtils.d("wezeit2 um2 size replyList"+replyList.size());
        mFeedbackAgent.startFeedbackActivity();
    }

    private void initFeedbackWidget() {
        // Created in onCreate, so mFeedbackAgent is never null when clickFeedback runs; the first
        // sync starts before the user opens the feedback screen.
        mFeedbackAgent = new FeedbackAgent(this);
        mFeedbackAgent.sync();
    }

    /**
     * @Title: showCache
     * @Description: 显示当前缓存
     */
    private void showCache() {
        // The empty-string prefix turns whatever getCacheSize returns into text.
        mCacheSizeTv.setText("" + DataCleanManager.getCacheSize(SettingActivity.this));
    }
    
    /**
     * 版本更新
     */
    private void clickVersionUpdate() {
    	// The wave animation runs before the network check, so the row animates even when offline.
    	AnimatorTools.WaveAnimation(this, mVersionRl, true);
    	if(!WmmNetworkUtil.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, R.string.no_network_notice);
			return ;
		}
    	// The listener is set after the check starts and is static, so it stays registered for
    	// later checks too; only state 1 shows the already-up-to-date toast, and every other state
    	// is silent here.
    	UmengUpdateAgent.forceUpdate(this);
    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int state,
					UpdateResponse arg1) {
				switch(state){
				case 1:
					DP.toast(SettingActivity.this, "已经是最新版！");
					break;
				}
			}
    		
    		
		});
    }

    /**
     * 显示登出对话框
     */
    private void clickLogout() {
    	DebugUtils.d("blur2 dialog2 clickLogout");
    	showLogoutDialog(true);
        
    }
    
    /**
     * Created on the first logout tap and reused afterwards.
     */
    private NormalDialog mLogoutDialog;
    /**
     * Each button acts only while the dialog is showing, so a late or repeated tap after dismissal
     * does nothing; right confirms logout, left only closes.
     */
    private NormalDialog.INormalDialog mLougoutListener = new NormalDialog.INormalDialog() {
		
		@Override
		public void onRightClick() {
			if(mLogoutDialog != null && mLogoutDialog.isShowing()) {
				showLogoutDialog(false);
				userLogout();
			}
		}
		
		@Override
		public void onLeftClick() {
			if(mLogoutDialog != null && mLogoutDialog.isShowing()) {
				showLogoutDialog(false);
			}
		}
		
		@Override
		public void onDismiss() {
		}
	};
    /**
     * The title and content are set after show() on every opening; hiding is a no-op when the
     * dialog is absent or already closed.
     */
    private void showLogoutDialog(boolean show) {
    	if(show) {
	    	if(mLogoutDialog == null) {
				mLogoutDialog = AppUtils.createDeleteNoticeDialog(this, mLougoutListener);
			}
			if(!mLogoutDialog.isShowing()) {
				mLogoutDialog.show();
				mLogoutDialog.setTitle(R.string.confirm_to_logout);
				mLogoutDialog.setContent(R.string.logout_notice);
			}
    	} else {
    		if(mLogoutDialog != null && mLogoutDialog.isShowing()) {
    			mLogoutDialog.dismiss();
    		}
    	}
    }
    
    /**
     * 用户登出
     */
    private void userLogout() {
    	DebugUtils.d("login2 userLogout");
    	//清除用户内容
    	DBManager.clearDbDataAsync(this);
    	Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
    	
    	if (weibo!=null) {
			weibo.removeAccount();
		}
    	Platform qZone = ShareSDK.getPlatform(this, QZone.NAME);
    	if (qZone!=null) {
			qZone.removeAccount();
		}
    	Platform weChat = ShareSDK.getPlatform(this, Wechat.NAME);
    	if (weChat!=null) {
    		weChat.removeAccount();
    	}
    	CacheManager.clearFavoriteCacheAndMepoCacheAsync(this);
    	// User settings are cleared before checkShowHideLogoutBtn runs, so it reads the logged-out
    	// state and hides the row; swapping the two would leave the row visible.
    	SettingManager.clearUserDataWhenLogout(this);
    	
    	checkShowHideLogoutBtn();
    }
    
    private void checkShowHideLogoutBtn() {
    	// States 0 and 1 hide the logout row and its divider line2; every other state shows both.
    	int state = SettingManager.getUserLoginState(this);
		// 未登录状态
		if(state == 0 || state == 1) {
			mLogoutRl.setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
		} else {
			mLogoutRl.setVisibility(View.VISIBLE);
			findViewById(R.id.line2).setVisibility(View.VISIBLE);
		}
    }

}
