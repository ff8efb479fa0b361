/*
 * Shows a screen-wide chooser among three sort orders: hot, new and zhengyi. The hot_new_zhengyi
 * argument names the order that is currently active. That option is greyed and gets no click
 * listener, while each of the other two sends a message to the Handler and dismisses the dialog.
 * The message codes are what 1 for hot, 2 for new and 3 for zhengyi. Any value other than "hot" or
 * "new" is treated as zhengyi. Cancel and the outer area only dismiss.
 */
package com.calvanix.wezeit.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvanix.wezeit.R;

public class Li_Uup_Dialog  {
	/**
	 * Target for the sort-order messages; it is kept from an earlier call when show gets a null
	 * Handler.
	 */
	private Handler handler;
	/**
	 * The three option views, looked up again on every show because each call inflates a new
	 * dialog window.
	 */
	private TextView mosthot,mostnew,mostzhengyi;
	private Context mContext;
	private AlertDialog alertDialog;



	/**
	 * hot_new_zhengyi must be non-null, because equals is called on it. Each call creates and
	 * shows a new AlertDialog and overwrites the alertDialog field.
	 */
	@SuppressLint("ResourceAsColor")
	public void show(final Context context, Handler h, String hot_new_zhengyi) {
		if (h!=null){
			handler=h;
		}


		 // The dialog is shown before the window is resized and its content is swapped, so the
		 // window already exists when those calls run.
		 alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		WindowManager.LayoutParams params = alertDialog.getWindow()
				.getAttributes();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Full display width in pixels; only the width is changed, and the height stays as the
		// dialog default.
		int width = wm.getDefaultDisplay().getWidth();
		params.width = width;
		alertDialog.getWindow().setAttributes(params);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.uup_dialog_show);
		// 按钮的响应事件

		// 清除 FLAG_ALT_FOCUSABLE_IM，使对话框中可以弹出输入法
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		//找到3个TEXTVIEW  并判断如何用
		mosthot= (TextView) window.findViewById(R.id.uup_hot);
		mostnew= (TextView) window.findViewById(R.id.uup_new);
		mostzhengyi= (TextView) window.findViewById(R.id.uup_zhengyi);

		// Example: with "new" passed in, the new option turns grey and has no listener, hot sends
		// what 1, and zhengyi sends what 3.
		if (hot_new_zhengyi.equals("hot")){
			//点击了最热 则只需要让最新和正义显示在dialog中
			mosthot.setTextColor(context.getResources().getColor(R.color.uup_grey));
			//点击最新  通过handler告知Activity
			mostnew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Message message= handler.obtainMessage();//创建一个message
					// 2 tells the handler owner to switch to the newest order.
					message.what=2;//通过创建一个空的Message对象的what属性，把你的分类信息存储起来，以便于区分数据
					handler.sendMessage(message);//发送这个message
					alertDialog.dismiss();
				}
			});
			//点击正义  通过HANDLER告知Activity
			mostzhengyi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Message message= handler.obtainMessage();//创建一个message
					// 3 tells the handler owner to switch to the zhengyi order.
					message.what=3;//通过创建一个空的Message对象的what属性，把你的分类信息存储起来，以便于区分数据
					handler.sendMessage(message);//发送这个message
					alertDialog.dismiss();
				}
			});
		}else if(hot_new_zhengyi.equals("new")){
			//点击了最新 则只需要让最热和正义显示在dialog中
			mostnew.setTextColor(context.getResources().getColor(R.color.uup_grey));
			//点击最热
			mosthot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.e("asssssssssssssssssssss","最热");
					Message message= handler.obtainMessage();//创建一个message
					// 1 tells the handler owner to switch to the hottest order.
					message.what=1;//通过创建一个空的Message对象的what属性，把你的分类信息存储起来，以便于区分数据
					handler.sendMessage(message);//发送这个message
					alertDialog.dismiss();
				}
			});
			//点击正义
			mostzhengyi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Message message= handler.obtainMessage();//创建一个message
					message.what=3;//通过创建一个空的Message对象的what属性，把你的分类信息存储起来，以便于区分数据
					handler.sendMessage(message);//发送这个message
					alertDialog.dismiss();
				}
			});
		}else{
			//点击了正义 则只需要让最热和最新显示在dialog中
			mostzhengyi.setTextColor(context.getResources().getColor(R.color.uup_grey));
			//点击最热
			mosthot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.e("asssssssssssssssssssss","最热");
					Message message= handler.obtainMessage();//创建一个message
					// This else branch also covers any string that is neither "hot" nor "new", so
					// hot and new stay clickable here.
					message.what=1;//通过创建一个空的Message对象的what属性，把你的分类信息存储起来，以便于区分数据
					handler.sendMessage(message);//发送这个message
					alertDialog.dismiss();
				}
			});
			//点击最新
			mostnew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Message message= handler.obtainMessage();//创建一个message
					message.what=2;//通过创建一个空的Message对象的what属性，把你的分类信息存储起来，以便于区分数据
					handler.sendMessage(message);//发送这个message
					alertDialog.dismiss();
				}
			});
		}

		// 取消事件直接关闭DIALOG 不需要抛Message
		window.findViewById(R.id.uup_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
		// 点击外部区域关闭对话框
		window.findViewById(R.id.uup_dialog).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});


	}
}
