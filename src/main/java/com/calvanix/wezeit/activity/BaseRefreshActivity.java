/*
 * Routes taps on feed items (Pager objects) to the matching detail screen and wires
 * pull-to-refresh gestures to abstract top/bottom refresh hooks that subclasses implement.
 * handleJumpEvent picks a path from the item's model code, and may go through handleExtenalLink or
 * handleInnerLink before one of the jump2* methods starts an activity. Every jump method shares
 * mLastTime, so a jump is ignored if another happened less than two seconds earlier. Each jump
 * opens NetErrorActivity instead of the target when no network is available. The refresh listener
 * stores the last refresh time under nowCategoryFlag and shows it once per pull.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.manager.MyWebViewManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.manager.UrlEncodedUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;

import java.util.HashMap;
import java.util.Map;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class BaseRefreshActivity extends BaseActivity {
    /**
     * Key under which the last refresh time is saved and read back; subclasses can assign their
     * own value so each category keeps a separate timestamp.
     */
    protected String nowCategoryFlag = "BaseRefreshActivity";
    /**
     * Keeps the last-refresh label from being rewritten on every onPullingDown callback during one
     * pull; each refresh callback resets it.
     */
    private boolean mIsShowedLastFreshTime = false;

    private Map<String, String> urlParamList = new HashMap<String, String>();
    private String urlParam = "";
    
    /**
     * Time of the last started jump, shared by all jump2* methods. It starts at 0, so the first
     * tap always passes the two-second check.
     */
    protected long mLastTime = 0;

    /**
     * Nothing happens unless the item has a non-empty html5 value, even for models 14, 17 and 18
     * that use other fields. getModel() is called directly, so it must not be null once html5 is
     * non-empty.
     */
    protected void handleJumpEvent(Pager data, int index) {
        String url = data.getHtml5();
        DebugUtils.d("ad3 clickAdItem url: " + url);
        if (!TextUtils.isEmpty(url)) {
            // Model 14 reads its jump parameters and check URL from link_url, and the final
            // fallback reads them from html5.
            if (data.getModel().equals("14")) {
				this.urlParamList = UrlEncodedUtils.getUrlParam(data.getLink_url());
				this.urlParam = urlParamList.get("wezeit_jump");
				
				MyWebViewManager mWebViewManager = new MyWebViewManager();
	    		// The external handler runs only when li_jumptonews returns true for this URL. The
	    		// internal branch below follows the same rule.
	    		if(mWebViewManager.li_jumptonews(this,data.getLink_url())) {
	    			handleExtenalLink(data, index);
	    		}
			} else if (data.getModel().equals("17")) {
				youup_jump2NewsActivity(data, index);
			} else if ("18".equals(data.getModel())) { 
				jump2AudioPage(data, index);
			} else {
				this.urlParamList = UrlEncodedUtils.getUrlParam(data.getHtml5());
				this.urlParam = urlParamList.get("wezeit_jump");
				
				MyWebViewManager mWebViewManager = new MyWebViewManager();
	    		if(mWebViewManager.li_jumptonews(this,data.getHtml5())) {
	    			handleInnerLink(data, index);
	    		}
			}
        }
    }
    
    protected void youup_jump2NewsActivity(Pager data, int position) {
		// Debounce example: a jump at t=10000 sets mLastTime to 10000. A tap at 11500 is 1500 ms
		// later and is dropped, while a tap at 12000 is allowed.
		if (System.currentTimeMillis() - mLastTime >= 2000) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {					
				intent.setClass(this, YouUp_NewsActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("key_intent_cur_index", position);
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				intent.putExtras(bundle);

				// Request code 108 is used here. The audio, external, video and news jumps use
				// 106.
				startActivityForResult(intent, 108);
			} else {
				intent.setClass(this, NetErrorActivity.class);
				startActivity(intent);
			}
			// The transition and the mLastTime update also run on the offline path, so opening the
			// error screen starts the two-second window too.
			overridePendingTransition(R.anim.slide_in_right, R.anim.donoting); 
			mLastTime = System.currentTimeMillis();
		} 

	}
    
    /**
     * Besides the whole Pager, passes the audio path, title and columns as separate extras. Both
     * the audio screen and the offline error screen are started with request code 106.
     */
    protected void jump2AudioPage(Pager data, int position) {
		if (System.currentTimeMillis() - mLastTime >= 2000) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {
				intent.setClass(this, AudioActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("key_intent_cur_index", position);
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				bundle.putString("path", data.getAudio());
				bundle.putString("title", data.getTitle());
				bundle.putString("column", data.getColumns());
				intent.putExtras(bundle);
			} else {
				intent.setClass(this, NetErrorActivity.class);
			}
			startActivityForResult(intent, 106);
			overridePendingTransition(R.anim.slide_in_right, R.anim.donoting); 
			mLastTime = System.currentTimeMillis();
		} 
	}
    
    /**
     * Branches on the item's wezeit_jump value. "1", and any value not listed, opens html5 in the
     * in-app browser. "2" and "3" open ExternalNewsActivity, and "-1" does nothing.
     */
    protected void handleExtenalLink(Pager data, int index) {
		String url = data.getHtml5();
		String jumpType = data.getWezeit_jump();
		DebugUtils.d("ad3 handleInnerLink jumpType: " + jumpType);
		if ("1".equals(jumpType)) {
			WmmNetworkUtil.openInWezeitBrowser(this, url);
		} else if ("2".equals(jumpType) || "3".equals(jumpType)) {
			jump2ExternalNewsActivity(data, index);
		} else if ("-1".equals(jumpType)) {
			// donothing
		} else {
			WmmNetworkUtil.openInWezeitBrowser(this, url);
		}
	}

    protected void jump2ExternalNewsActivity(Pager data, int position) {
		if (System.currentTimeMillis() - mLastTime >= 2000) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {					
				intent.setClass(this, ExternalNewsActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("key_intent_cur_index", position);
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				intent.putExtras(bundle);
			} else {
				intent.setClass(this, NetErrorActivity.class);
			}
			startActivityForResult(intent, 106);
			overridePendingTransition(R.anim.slide_in_right, R.anim.donoting); 
			mLastTime = System.currentTimeMillis();
		} 
	}
    
    /**
     * Model 2, or model 6 with video_model equal to 1, is treated as video. For example, model 6
     * with video_model 0 goes to the news page.
     */
    private void handleInnerLink(Pager data, int index) {
		if ("2".equals(data.getModel())
				|| ("6".equals(data.getModel()) && (data
						.getVideo_model() == 1))) {
			jump2VideoPage(data, index);
		} else {
			jump2NewsActivity(data, index);
		}
	}

	protected void jump2VideoPage(Pager data, int position) {
		if (System.currentTimeMillis() - mLastTime >= 2000) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {					
				intent.setClass(this, VideoActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("key_intent_cur_index", position);
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				intent.putExtras(bundle);
			} else {
				intent.setClass(this, NetErrorActivity.class);
			}
			startActivityForResult(intent, 106);
			overridePendingTransition(R.anim.slide_in_right, R.anim.donoting); 
			mLastTime = System.currentTimeMillis();
		} 
	}
    
    protected void jump2NewsActivity(Pager data, int position) {
		if (System.currentTimeMillis() - mLastTime >= 2000) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {					
				intent.setClass(this, NewsActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("key_intent_cur_index", position);
				bundle.putBoolean("key_intent_is_from_local", true);
				// This is the only jump that also flags the news page as opened from the
				// subscription page.
				bundle.putBoolean("KEY_INTENT_IS_FROM_SUBSCRIPTION_PAGE", true);
				bundle.putParcelable("key_intent_obj", data);
				intent.putExtras(bundle);
			} else {
				intent.setClass(this, NetErrorActivity.class);
			}
			startActivityForResult(intent, 106);
			// This jump slides out to the right, while the other jumps use R.anim.donoting as the
			// exit animation.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right); 
			mLastTime = System.currentTimeMillis();
		} 
	}

    public abstract void pullToRefreshFromBottomEvent();
    public abstract void pullToRefreshFromTopEvent();

    protected class PullToRefreshTopBottomListener implements PullToRefreshBase.OnRefreshListener2 {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Resetting the flag lets the next pull show a fresh last-refresh label.
            mIsShowedLastFreshTime = false;
            pullToRefreshFromTopEvent();
            // The time is saved right after the subclass refresh is started, not when it finishes,
            // so the next pull reports when this refresh began.
            SettingManager.saveLastRefreshTime(BaseRefreshActivity.this, nowCategoryFlag, System.currentTimeMillis());

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            mIsShowedLastFreshTime = false;
            DebugUtils.d("refresh2 BaseRefreshActivity pull up");
            // Pulling up replaces the last-updated label with this fixed loading text instead of a
            // timestamp.
            String label = "\u52a0\u8f7d\u4e2d...";
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            pullToRefreshFromBottomEvent();
        }

        @Override
        public void onPullingDown(PullToRefreshBase refreshView) {
            // The label is built on every pull callback, but only the first callback after a reset
            // writes it to the view.
            String label = AppUtils.getLastRefreshTimeNotice(BaseRefreshActivity.this, nowCategoryFlag);
            if (!mIsShowedLastFreshTime) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mIsShowedLastFreshTime = true;
            }
        }
    }

}
