/*
 * Shows a detail screen that hosts Li_CommentFragmentYouUp inside a swipe-back activity. Its title
 * bar has a share button that fades in a share panel and slides up the panel's menu. onCreate
 * binds the views, reads the caller's Pager from the intent, wires the listeners and then attaches
 * the fragment. The back key and the swipe-to-close gesture both end through handleBack, which
 * returns the Pager's comment count with result code 200.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.fragment.Li_CommentFragmentYouUp;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.ViewUtils;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class Li_CommentActivityYouUp extends SwipeBackActivity {

	private static final String TAG = "CommentActivity"; //$NON-NLS-1$
	private Li_CommentFragmentYouUp mFragment;
	private LinearLayout mCircleMenuLayout;
	private RelativeLayout mShareRl;
	/**
	 * The caller's Pager (key_intent_obj), whose count is sent back; empty when none is given.
	 */
	private Pager mData=new Pager();
	private ImageButton uupshare;
	private TextView commenttitle;
	private ImageButton liback;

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
		uupshare = (ImageButton)findViewById(R.id.next_step);
		commenttitle = (TextView) findViewById(R.id.title_type_tv);
		commenttitle.setText("详情");
		liback = (ImageButton)findViewById(R.id.ic_back);
		
		uupshare.setImageResource(R.drawable.li_share);
		uupshare.setVisibility(View.VISIBLE);
		
		mShareRl=(RelativeLayout) WmmUiUtil.findViewById(this,R.id.share_rl);
		// The menu is searched for within mShareRl through WmmUiUtil, not in the whole window.
		mCircleMenuLayout=(LinearLayout) WmmUiUtil.findViewById(mShareRl,R.id.id_menulayout);
	}
	/**
	 * The title-bar back button ends here, and this path sets no result, so the caller receives no
	 * comment count from it.
	 */
	private void back() {
		finish();
		overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
	}
	private void initWidget() {
		Pager data = getIntent().getParcelableExtra("key_intent_obj");
		if (data != null) {
			mData = data;
		}
	}
	

	private void setupListener() {
		liback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back();

			}
		});
		uupshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClickShare(v);
			}
		});
	}
	private void handleClickShare(View v) {
		visibleShareLayout(true);
	}
	/**
	 * Each branch acts only when the panel's visibility would change, so repeated share taps while
	 * it is shown do not restart the animations.
	 */
	private void visibleShareLayout(boolean show){
		int during=300;
		if(show){
			if(mShareRl.getVisibility()!=View.VISIBLE){
				visibleViewWithAlphaAnim(mShareRl,true,during);
				visibleViewWithTranslateAnim(mCircleMenuLayout,true,during);
			}
		}else{
			if(mShareRl.getVisibility()==View.VISIBLE){
				visibleViewWithAlphaAnim(mShareRl,false,during);
				visibleViewWithTranslateAnim(mCircleMenuLayout,false,during);
			}
		}
	}
	private void visibleViewWithTranslateAnim(final View view,final boolean visble,int duration){
		view.setVisibility(View.VISIBLE);
		Animation anim=null;
		if(visble){
			// Showing slides the menu up from 300 px below into place, and hiding slides it 300 px
			// down; the view is left VISIBLE after either slide.
			anim=new TranslateAnimation(0,0, 300, 0);
		}else{
			anim=new TranslateAnimation(0,0, 0, 300);
		}
		anim.setDuration(duration);
		view.startAnimation(anim);
	}
	private void visibleViewWithAlphaAnim(final View view,final boolean visble,int duration){
		// The view is made visible first so a fade-in is drawn; the listener sets the final state,
		// GONE after a fade-out, once the animation ends.
		view.setVisibility(View.VISIBLE);
		Animation anim=ViewUtils.getVisibleAnim(visble,duration);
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
				if(visble){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
			}
		});
		view.startAnimation(anim);
	}
	/**
	 * The fragment is added on the first onCreate; after recreation the restored one is reused.
	 */
	private void loadData() {
				FragmentManager fm = getSupportFragmentManager();
				mFragment = (Li_CommentFragmentYouUp) fm.findFragmentByTag(Li_CommentActivityYouUp.TAG);
				if (mFragment != null) {
					return;
				}
				mFragment = new Li_CommentFragmentYouUp();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fragment_content_fl, mFragment,
						Li_CommentActivityYouUp.TAG);
				ft.show(mFragment);
				ft.commit();
			}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the back key's down event is consumed; every other key, and the back key's up
		// event, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			handleBack();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void scrollToFinishActivity() {
		// The count is reported before the base class closes the activity by swipe, so a swipe
		// gives the caller the same result as the back key.
		handleBack();
		super.scrollToFinishActivity();
	}
	private void handleBack() {
		Intent data=new Intent();
		// getComment is a string, which AppUtils.convertStrToInt turns into the int extra; with no
		// Pager passed in, mData is the empty default created at the field. Result code 200 is not
		// RESULT_OK, so callers must compare against 200.
		data.putExtra("key_intent_comment_count", AppUtils.convertStrToInt(mData.getComment()));
		setResult(200,data);
		finish();
		DebugUtils.d("comment3 mData.getComment(): "+mData.getComment());
	}

}
