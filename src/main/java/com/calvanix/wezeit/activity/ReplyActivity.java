/*
 * Lets the user write a reply of up to 140 characters to the article whose id arrives as
 * "nowpageId", optionally prefilled from "originalComment". A live counter shows how many
 * characters remain. The sender's id comes from the "user_info" preferences when logged in, and is
 * "000" otherwise. Both the top bar text and the button call sendReply, which checks the text and
 * posts it with PostRequestTask. ReplyResultListener then either closes the screen with RESULT_OK
 * or shows the server's message.
 */
package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.interfac.OnCommentRequestListener2;
import com.calvanix.wezeit.network.PostRequestTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.util.ResourceUtils;

import java.util.HashMap;
import java.util.Random;

public class ReplyActivity extends Activity implements TextWatcher {
	/**
	 * Index 0 holds the display name and index 1 the user id. onCreate always replaces this
	 * initial value, and sendReply reads only index 1.
	 */
	String[] userInfo = new String[] { "游客", "000" };
	/**
	 * Read only in onCreate to decide whether stored profile values replace the defaults.
	 */
	private boolean loggedIn;
	// 评文ID
	int pageId;
	// 评论EditText
	EditText commentEdit;
	private TextView countView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		findViewById(R.id.divider_top_back_text).setOnClickListener(new ReplySendClickListener(this));
		// A missing extra gives post id 0.
		pageId = getIntent().getIntExtra("nowpageId", 0);
		String originalComment = getIntent().getStringExtra("originalComment");
		countView = (TextView) findViewById(R.id.activity_reply_word_count_tv);
		commentEdit = (EditText) findViewById(R.id.activity_reply_post_content_et);
		// The watcher is added before setText, so the prefilled text already triggers
		// onTextChanged and the counter is correct on first display.
		commentEdit.addTextChangedListener(this);
		commentEdit.setText(originalComment);
		commentEdit.requestFocus();

		Random rand = new Random();
		// nextInt(1000) yields 0 to 999, appended as digits to the default name.
		String defaultName = ResourceUtils.getString(this, R.string.default_avatar_header_name) + rand.nextInt(1000);
		String[] defaultUser = new String[] { defaultName, "000" };
		SharedPreferences user_info = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		loggedIn = user_info.getBoolean("haslogin", false);
		if (user_info != null && loggedIn) {
			// The stored name and id replace the defaults only when "haslogin" is true; missing
			// keys fall back to the random name and "000".
			defaultUser[0] = user_info.getString("avatar_name", defaultName);
			defaultUser[1] = user_info.getString("avatar_id", "000");
		}
		userInfo = defaultUser;

		((Button) findViewById(R.id.activity_reply_button)).setOnClickListener(new ReplySubmitClickListener(this));
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The count uses the raw field length, spaces included: 150 characters gives -10. Any
		// value of 0 or below is drawn in red.
		int wordCount = 140 - commentEdit.length();
		if (countView != null) {
			countView.setText(String.valueOf(wordCount) + "字");
			countView.setTextColor(wordCount > 0 ? 0xffcfcfcf : Color.RED);
		}
	}

	// Posts the typed reply to the article as the current user (comment/add), signed over uid,
	// time, device id and post id; an empty or over-long text is refused with a toast.
	void sendReply() {
		// The length check below works on the trimmed text, so 141 characters whose last one is a
		// space still pass, even though the counter shows -1.
		String content = commentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			CommonUtils.showToast(this, R.string.reply_empty);
			return;
		}
		if (content.length() > 140) {
			CommonUtils.showToast(this, R.string.reply_too_long);
			return;
		}
		String uid = userInfo[1];
		String postId = String.valueOf(pageId);
		// Seconds since the epoch, as a decimal string.
		String time = (System.currentTimeMillis() / 1000) + "";
		String deviceId = CommonUtils.getDeviceId(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("post_id", postId);
		params.put("uid", uid);
		params.put("content", content);
		// The signature is built from the same uid, time, deviceId and postId values that are sent
		// as separate fields, so these must be computed once and reused.
		params.put("sign", CommonUtils.getSignature(WezeitAPI.getDoCommentUrlMd5Map(uid, time, deviceId, postId)));
		params.put("device_id", deviceId);
		params.put("time", time);
		// execute runs the request off the UI thread, and the outcome comes back through
		// ReplyResultListener.
		new PostRequestTask(this, WezeitAPI.getDoCommentUrl2(), params, new ReplyResultListener(this),
				PostRequestTask.TYPE_POST_ACTION_COMMENT).execute();
	}

	// The top bar's text sends the reply.
	static class ReplySendClickListener implements View.OnClickListener {
		private final ReplyActivity activity;

		ReplySendClickListener(ReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sendReply();
		}
	}

	// The button under the text field submits the reply.
	static class ReplySubmitClickListener implements View.OnClickListener {
		private final ReplyActivity activity;

		ReplySubmitClickListener(ReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sendReply();
		}
	}

	// On success the screen closes with RESULT_OK; a refusal is shown as the server's message.
	static class ReplyResultListener implements OnCommentRequestListener2 {
		private final ReplyActivity activity;

		ReplyResultListener(ReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCommentSuccess(CommentInfo cmtInfo) {
			CommonUtils.showToast(activity, R.string.comment_success);
			// The result is set before finish so the screen that started this one receives
			// RESULT_OK.
			activity.setResult(RESULT_OK);
			activity.finish();
		}

		@Override
		public void onCommentFailed(String msg) {
			CommonUtils.showToast(activity, msg);
		}
	}
}
