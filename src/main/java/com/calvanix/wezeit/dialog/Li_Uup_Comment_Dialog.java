/*
 * Shows a screen-wide AlertDialog that offers to comment or to report, and passes the choice back
 * to the caller through a Handler. A tap on comment sends a message with what 5, and a tap on
 * report sends what 6. After either message the dialog dismisses itself. The cancel view and the
 * outer container only dismiss and send nothing.
 */
package com.calvanix.wezeit.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvanix.wezeit.R;

public class Li_Uup_Comment_Dialog {

	AlertDialog alertDialog;
	/**
	 * Receives the choice messages and stays set across calls to show.
	 */
	private Handler handler;

	public void show(Context context,Handler h)  {
		// A null h keeps whatever handler an earlier call stored.
		if (h!=null){
			handler=h;
		}

		alertDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown first so that its window exists before its attributes and content
		// view are replaced below.
		alertDialog.show();
		WindowManager.LayoutParams params = alertDialog.getWindow()
				.getAttributes();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The full display width in pixels, so the dialog spans the screen horizontally.
		int width = wm.getDefaultDisplay().getWidth();
		params.width = width;
		alertDialog.getWindow().setAttributes(params);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.uup_comment_dialog_show);
		// 按钮的响应事件

		// 清除 FLAG_ALT_FOCUSABLE_IM，使对话框中可以弹出输入法
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// 关闭事件直接关闭DIALOG 不需要抛Message
		window.findViewById(R.id.uup_comment_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
		// 点击外部区域关闭对话框
		window.findViewById(R.id.uup_comment_dialog).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		// //方式选择
		//评论
		window.findViewById(R.id.uup_comment_comment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.e("asssssssssssssssssssss", "youup  评论");
						Message message= handler.obtainMessage();//创建一个message
						// The handler owner reads what 5 as the comment choice.
						message.what=5;//通过创建一个空的Message对象的what属性，把你的分类信息存储起来，以便于区分数据
						handler.sendMessage(message);//发送这个message
						alertDialog.dismiss();
					}
				});
		//举报
		window.findViewById(R.id.uup_comment_report).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.e("asssssssssssssssssssss", "举报");
						Message message= handler.obtainMessage();//创建一个message
						// The handler owner reads what 6 as the report choice.
						message.what=6;//通过创建一个空的Message对象的what属性，把你的分类信息存储起来，以便于区分数据
						handler.sendMessage(message);//发送这个message
						alertDialog.dismiss();
					}
				});
	}


}
