package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.util.ResourceUtils;

import java.util.Random;

public class ReplyActivity extends Activity implements TextWatcher {
	String[] userInfo = new String[] { "游客", "000" };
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
		pageId = getIntent().getIntExtra("nowpageId", 0);
		String originalComment = getIntent().getStringExtra("originalComment");
		countView = (TextView) findViewById(R.id.activity_reply_word_count_tv);
		commentEdit = (EditText) findViewById(R.id.activity_reply_post_content_et);
		// The watcher is added before the prefilled text is set so the counter reflects
		// originalComment immediately.
		commentEdit.addTextChangedListener(this);
		commentEdit.setText(originalComment);
		commentEdit.requestFocus();

		Random rand = new Random();
		// Guests get the default name plus a number 0 to 999; a logged-in user missing avatar_name
		// also falls back to it.
		String defaultName = ResourceUtils.getString(this, R.string.default_avatar_header_name) + rand.nextInt(1000);
		String[] defaultUser = new String[] { defaultName, "000" };
		SharedPreferences user_info = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		loggedIn = user_info.getBoolean("haslogin", false);
		// Stored name and id are used only when haslogin is true; otherwise the id stays "000".
		if (user_info != null && loggedIn) {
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
		// The limit is 140 characters; at 0 or below the counter turns red, e.g. 150 typed shows
		// "-10字".
		int wordCount = 140 - commentEdit.length();
		if (countView != null) {
			countView.setText(String.valueOf(wordCount) + "字");
			countView.setTextColor(wordCount > 0 ? 0xffcfcfcf : Color.RED);
		}
	}
}
