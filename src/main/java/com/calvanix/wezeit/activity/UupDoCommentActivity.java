/*
 * Screen for writing a "YOU UP!" comment on the post passed in as the Parcelable extra
 * "uup_send_data". On creation it focuses the text box, opens the keyboard after 700 ms and wires
 * the send button. Sending needs a logged-in user and a text of 10 to 500 characters; the fields
 * are signed through CommonUtils.getMapFromUrlWithMd5 and posted with PostRequestTask. On success
 * a delayed message 12 reaches mHandler and closes the activity.
 */
package com.calvanix.wezeit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.interfac.OnCommentRequestListener2;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.PostRequestTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ShowToast")
public class UupDoCommentActivity extends BaseActivity {
	private EditText uupet;
	private TextView uuptitle,uupright;
	private ImageButton uupback;
	private Handler mHandler;
	/**
	 * Replaced in initParams by the post from the intent; CommentThisComment reads its id for the
	 * request.
	 */
	private Pager mPager = new Pager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uup_addcomment);
		initView();
		initHandle();
		initParams();
		setupListener();
	}
	private void initView() {
		
		initReturnButton();
		uupet=(EditText) WmmUiUtil.findViewById(
				this, R.id.uup_comment_et);
		uuptitle=(TextView) WmmUiUtil.findViewById(
				this, R.id.title_type_tv);
		uupright=(TextView) WmmUiUtil.findViewById(
				this, R.id.titlebar_right_tv);
		uupback=(ImageButton) WmmUiUtil.findViewById(
				this, R.id.ic_back);
		uuptitle.setText("YOU UP!");
		uupright.setVisibility(View.VISIBLE);
		uupright.setText("发送");
		/*获取焦点并延时弹出输入法*/
		uupet.setFocusable(true);
		uupet.setFocusableInTouchMode(true);
		uupet.requestFocus();
		// CommonUtils.showInput runs 700 ms later on the Timer's own thread, after requestFocus
		// has given the box focus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

		public void run() {
		CommonUtils.showInput(uupet);
		}
		}, 700);

	}
	private void initHandle() {
		// Built on the main thread during onCreate; only what 12, sent after a successful post, is
		// handled, and it finishes the activity.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 12:
					finish();
					break;
				default:
					break;
				}
			}
		};
	}
	private void initParams(){
		Intent intent = getIntent();
		if(intent != null){
			mPager = intent.getParcelableExtra("uup_send_data");
		}
	}
	private void setupListener() {
		findViewById(R.id.titlebar_right_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						WmmUiUtil.closeInput(
								UupDoCommentActivity.this);
						handlClickPublish();
					}
				});
	}
	private void handlClickPublish() {
		// A user who is not logged in gets a toast and the login screen, while this screen stays
		// open underneath.
		boolean hasuser = SettingManager.hasUser(UupDoCommentActivity.this); 
		if(hasuser){
			String content = uupet.getText().toString();
			// Lengths count Java chars: 9 characters are rejected as too short, 10 and 500 are
			// accepted, and 501 is too long; only an accepted text is sent.
			if (content.length()<=0) {
			      Toast.makeText(this, "您输入的评论为空", Toast.LENGTH_SHORT).show();
			    }else if(content.length()<10){
			    	Toast.makeText(this,"请最少输入10个字。。。", Toast.LENGTH_SHORT).show();
			    }else if (content.length()>500) {
			       Toast.makeText(this, "您输入字数过长", Toast.LENGTH_LONG).show();
			    }else{
			    	CommentThisComment(content);
			    }
		     // The keyboard is closed after every validation result, not only after a send.
		     WmmUiUtil.closeInput(UupDoCommentActivity.this);
		}else{
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
				Intent intent=new Intent(this,Li_MainActivity.class);
				startActivity(intent);
		}
	}
    private void CommentThisComment(String content) {
    	HashMap<String, String> requestParm = new HashMap<String, String>();
		requestParm.put("post_id", mPager.getId());
		RegisteredUserData rd=PreferenceUtils.getRegisterUserData(this);
		String deviceId = CommonUtils.getDeviceId(this);
		// Milliseconds become whole seconds by integer division, so 12,345 ms is sent as "12".
		String time = "" + (System.currentTimeMillis() / 1000);
		String url=WezeitAPI.getYouUpAddCardUrl2();
        // This full query string is built only so getMapFromUrlWithMd5 can parse it into the
        // signed parameter map. Content is %-encoded, so a '&' or '=' in the text stays in it.
        // The requestParm map above is not used.
        StringBuffer buffer = new StringBuffer();
        buffer.append(url);
        buffer.append("&post_id=" + mPager.getId());
        buffer.append("&uid="+rd.getUid());
        buffer.append("&content=" + Uri.encode(content));
        buffer.append("&time=" + time);
        buffer.append("&device_id=" + deviceId);
        String liliurl = buffer.toString();
		// The signed map, not the query string, is what gets posted to url; request code 10 is
		// passed with mCommentListener, which receives the result.
		HashMap<String,String> maplili = CommonUtils.getMapFromUrlWithMd5(liliurl);
		new PostRequestTask(UupDoCommentActivity.this, url, maplili, mCommentListener, 10).execute();
		WmmUiUtil.closeInput(UupDoCommentActivity.this);
    }
    // 评论请求回调
    private OnCommentRequestListener2 mCommentListener = new OnCommentRequestListener2() {
		
		@Override
		public void onCommentSuccess(CommentInfo data) {
			// The success toast uses the application context, and the one-second delay before
			// message 12 lets it appear before the screen closes.
			Toast.makeText(getApplication(), "评论成功！", Toast.LENGTH_SHORT).show();
			Message message=new Message();
			message.what=12;
			mHandler.sendMessageDelayed(message, 1000);
		}
		
		@Override
		public void onCommentFailed(String msg) {
			// On failure the server message is shown and the screen stays open, so the text can be
			// sent again.
			Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
		}
	};
}
