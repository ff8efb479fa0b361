/*
 * Shows a detail screen for one card. It reads card fields and two Pager objects from the
 * launching Intent and hands them to a CommentFragmentYouUp. It also overlays a share panel that
 * slides in and fades. Tapping a platform passes one of the two Pager objects to ShareTools, and
 * the result message is shown as a toast. The Back key first hides the fragment's comment_rl2 view
 * if it is visible; otherwise it returns the comment count of mcommentData to the caller and
 * finishes. Swipe-to-finish goes through the same return path. onCreate must find views before
 * wiring listeners, and both before loadData builds the fragment.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.fragment.CommentFragmentYouUp;
import com.calvanix.wezeit.fragment.YouUp_NewsFragment;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.tools.ShareTools.OnShareListener;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.ViewUtils;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CommentActivityYouUp extends SwipeBackActivity {
	/**
	 * Both Pager defaults are replaced in initParams by the Intent's parcelable extras, which are
	 * null when the matching extra is absent.
	 */
	private Pager mcommentData = new Pager();
	private Pager mHeaderData = new Pager();
	/**
	 * Used as the fragment tag too, so loadData can find a fragment the FragmentManager restored
	 * after recreation.
	 */
	private static final String TAG = "CommentActivity";	
	private RelativeLayout mShareRl;
	private LinearLayout mCircleMenuLayout;
	/** 记录点击分享背景的时间 */
	private long mLastClickBgTime;
	private ImageButton uupshare,liback;
	private TextView commenttitle;
	private CommentFragmentYouUp mFragment;
    private RelativeLayout li_fra_et;
    /**
     * These fields are copied from the Intent extras in initParams and passed unchanged to the
     * fragment constructor.
     */
    private int card_id ;
    private String name;
    private String update_time;
    private String avatar;
    private String content;
    private String goodnum;
    private String badnum;
    private String commentnum;
    private String nowred;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_uup);
		initView();
		initWidget();
		setupListener();
		loadData();
	}

	private void initView() {
		uupshare=(ImageButton)findViewById(R.id.next_step);
		commenttitle=(TextView)findViewById(R.id.title_type_tv);
		commenttitle.setText("详情");
		liback=(ImageButton)findViewById(R.id.ic_back);
		uupshare.setImageResource(R.drawable.li_share);
		uupshare.setVisibility(View.VISIBLE);
		
		mShareRl = (RelativeLayout) WmmUiUtil.findViewById(CommentActivityYouUp.this, R.id.share_rl);
		mCircleMenuLayout = (LinearLayout) WmmUiUtil.findViewById(mShareRl, R.id.id_menulayout);// 分享中间菜单
		
		// Keeps the soft keyboard closed when the screen opens, even though the fragment holds a
		// comment input area.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
	}

	
	
	@Override
	protected void onPause() {
		// Resets a static counter on YouUp_NewsFragment each time this screen pauses, not only
		// when it finishes.
		YouUp_NewsFragment.cardPageOpenCount=0;
		super.onPause();
	}
	
	private void back() {
		finish();
		// Called after finish so the exit uses the slide-out-right animation.
		overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
	}
	private void initWidget() {

	}

	private void setupListener() {
		liback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
				
			}
		});
		uupshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClickShare(v);
			}
		});
		
		setupShareLayoutListener();	
		
	}
	
	private void setupShareLayoutListener() {
		mShareRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A background tap closes the panel at most once per 2000 ms; mLastClickBgTime
				// starts at 0, so the first tap always passes, e.g. taps at t and t+1500 ms close
				// it only once.
				if (System.currentTimeMillis() - mLastClickBgTime >= 2000) {
					mLastClickBgTime = System.currentTimeMillis();
					
					visibleShareLayout(false);
				}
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
		// The menu layout gets the listener so taps inside it are consumed rather than reaching
		// mShareRl's close-on-tap handler; handleShareItemClick returns early for it.
		findViewById(R.id.id_menulayout).setOnClickListener(mShareClickListener);
	}
	
	private OnClickListener mShareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			handleShareItemClick(v.getId());
		}
	};
	
	/**
	 * WeChat and Moments share mcommentData, while Weibo, QQ, QZone and Email share mHeaderData.
	 * Every case except the menu layout ends by hiding the panel.
	 */
	private void handleShareItemClick(final int viewId) {
		switch (viewId) {
		case R.id.share_wechat_rl:
			ShareTools.onSharing(true, mcommentData, CommentActivityYouUp.this, new Wechat(this), mShareListener );
			break;
		case R.id.share_wechatmoment_rl:
			ShareTools.onSharing(true, mcommentData, CommentActivityYouUp.this, new WechatMoments(this), mShareListener );
			break;
		case R.id.share_sinaweibo_rl:
			ShareTools.onSharing(true, mHeaderData, CommentActivityYouUp.this, new SinaWeibo(this), mShareListener );
			break;
		case R.id.share_qq_rl:
			ShareTools.onSharing(true, mHeaderData, CommentActivityYouUp.this, new QQ(this), mShareListener );
			break;
		case R.id.share_qzone_rl:
			ShareTools.onSharing(true, mHeaderData, CommentActivityYouUp.this, new QZone(this), mShareListener );
			break;
		case R.id.share_email_rl:
			ShareTools.onSharing(true, mHeaderData, CommentActivityYouUp.this, new Email(this), mShareListener );
			break;
		case R.id.share_copy_rl:
			handleClickCopy();
			break; 
		// Cancel and any unknown id do nothing themselves and fall through to the common hide
		// below the switch.
		case R.id.cancel_share_btn:
		default:
			break;
        // Returns before the hide, so a tap on the menu body leaves the panel open.
        case R.id.id_menulayout:
        	
			return;
		}
		visibleShareLayout(false);
	}
	
	/** 复制分享内容到粘贴板 */
	private void handleClickCopy() {
		if (mHeaderData != null) {
			// Copies the share text of mHeaderData, not mcommentData, matching the platforms that
			// use mHeaderData.
			CommonUtils.copyStr2Clipboard(this, mHeaderData.getShare());
			CommonUtils.showToast(this, R.string.copy_success);
		}
	}
	private void handleClickShare(View v) {
		visibleShareLayout(true);
	}
	/**
	 * 显示或隐藏分享界面，使用动画
	 */
	private void visibleShareLayout(final boolean isVisible) {
    	// The same 300 ms is used for the background fade and the menu slide so they finish
    	// together.
    	int during = 300;
    	
    	if (isVisible) {
            // The visibility check skips replaying an animation when the panel is already in the
            // requested state.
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
	
	/** 带移动动画地显示或隐藏View */
	private void visibleViewWithTranslateAnim(final View view, final boolean visble, int duration) {
		// Set visible even when hiding so the slide-out can be seen; this view is inside mShareRl,
		// which is hidden with GONE when its fade ends.
		view.setVisibility(View.VISIBLE);
		
		Animation anim;
		if (visble) {
			// Offsets are in pixels on the y axis: showing slides up from 300 below to its place,
			// hiding slides down by 300.
			anim = new TranslateAnimation(0, 0, 300, 0);
		} else {
			anim = new TranslateAnimation(0, 0, 0, 300);
		}
		
		anim.setDuration(duration);
		view.startAnimation(anim);
	}
	
	/** 带透明渐变动画地显示或隐藏View */
	private void visibleViewWithAlphaAnim(final View view, final boolean visble, int duration) {
		view.setVisibility(View.VISIBLE);
		
		Animation anim = ViewUtils.getVisibleAnim(visble, duration);
		anim.setDuration(duration);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				// The final visibility is applied only after the animation ends; setting GONE
				// earlier would cut the fade-out short.
				if (visble) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE );
				}
			}
		});
		view.startAnimation(anim);
	}
	
	private OnShareListener mShareListener = new OnShareListener() {
		@Override
		public void onShareResult(String msg) {
			CommonUtils.showToast(CommentActivityYouUp.this, msg);
		}
	};
	
	private void initParams(){
		Intent intent  = getIntent();
		if( intent != null ){
			mcommentData = intent.getParcelableExtra("key_intent_obj");
			mHeaderData = intent.getParcelableExtra("uup_send_data");
			card_id=intent.getExtras().getInt("uup_send_card_id");
			name=intent.getExtras().getString("uup_send_name");
			update_time=intent.getExtras().getString("uup_send_updatetime");
			avatar=intent.getExtras().getString("uup_send_avatar");			
			content=intent.getExtras().getString("uup_send_comment");
			goodnum=intent.getExtras().getString("uup_send_goodnum");
			badnum=intent.getExtras().getString("uup_send_badnum");
			commentnum=intent.getExtras().getString("uup_send_commentnum");	
			nowred=intent.getExtras().getString("uup_send_nowred");	
		}
	}
	
	/**
	 * initParams must run first, because the fragment constructor receives the fields it fills.
	 */
	private void loadData(){
		initParams();
		
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the restored fragment is reused, so values from the current Intent are
		// not passed to it again.
		mFragment = (CommentFragmentYouUp) fm.findFragmentByTag(TAG);
		DebugUtils.d("save2 loadData mFragment null: " + (mFragment == null));
		if (mFragment == null) {
			mFragment = new CommentFragmentYouUp(mcommentData, mHeaderData,card_id ,name,update_time,avatar,content,goodnum,badnum,commentnum,nowred);
		}
		
		FragmentTransaction ft = fm.beginTransaction();
		DebugUtils.d("save2 loadData mFragment.isAdded(): " + mFragment.isAdded());
		// Adding only when not yet attached avoids adding the same fragment twice; show makes sure
		// it is not left hidden.
		if(!mFragment.isAdded()){
			ft.add(R.id.fragment_content_fl, mFragment, TAG);
		}
		ft.show(mFragment);
		
		ft.commit();
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(li_fra_et==null){
			// Looked up lazily on the first key press, which needs the fragment's view to exist by
			// then.
			li_fra_et = (RelativeLayout) mFragment.getView().findViewById(R.id.comment_rl2);
		}
		boolean result = false;
		// A Back press is always consumed: it either closes the comment area or returns through
		// handleBack.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			    if(li_fra_et.getVisibility()==View.VISIBLE){
			    	li_fra_et.setVisibility(View.GONE);
			        result = true;
			    }else{
			        handleBack();
			        result = true;
			    }
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void scrollToFinishActivity() {
		handleBack();
		// handleBack sets the result and calls finish before the swipe layout's own finish runs.
		super.scrollToFinishActivity();
	}
	
	private void handleBack() {
		Intent data = new Intent();
		// The comment count string is turned into an int by AppUtils and returned with result code
		// 200 rather than RESULT_OK.
		data.putExtra("key_intent_comment_count", AppUtils.convertStrToInt(mcommentData.getComment()));
		setResult(200, data);
        finish();
        DebugUtils.d( "comment3 mData.getComment(): " + mcommentData.getComment() );
	}
}
