/*
 * A two-step password recovery screen: the user enters a phone number, asks for a verification
 * code, then submits the number and code to move on to Li_Findpwd2Fragment. Both requests go
 * through RegisterFindpwdDataRequest, which is handed the fragment's handler so it can post
 * results back. initHandler then updates the shared request_id, shows error text, or opens the
 * next step. A 120-second countdown hides the get-code button, and a delayed message 15 on the
 * same handler shows it again. phnum and request_id are static, so every instance of this class
 * shares them.
 */
package com.calvanix.wezeit.li;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.network.RegisterFindpwdDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.ui.Li_TimerTextView;
import com.calvanix.wezeit.utils.AppUtils;

public class Li_FindpwdFragment extends Fragment implements View.OnClickListener{

	private TextView showmsg;
	private EditText findpwd_phonenum;
	private TextView findpwdgetcode;
	private EditText findpwd_code;
	private Button btn_findpwd;
	/**
	 * Static, so the phone number and request id are shared across instances and outlive the view
	 * that set them.
	 */
	public static String phnum;
	public String code;
	public static String request_id;//获取验证码时请求返回的id
	/**
	 * Built in initHandler; receives both the request results and the delayed countdown-end
	 * message.
	 */
	private Handler handler;
	private ImageView login_back1;
	private TextView registertitle;
	private TextView register;
	
	private FragmentManager manager;
	private User user;
	private Li_TimerTextView lifindpwdtimer;
	private LoadingDialog mUploadingDialog;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.li_fragment_findpwd, container, false);
		initView(view);
		setupListener();
		user = new User();
		manager = getFragmentManager();
		initHandler();
		return view;
	}

	private void initView(View view) {
		registertitle = (TextView) view.findViewById(R.id.li_login_titlebarname);
		register = (TextView) view.findViewById(R.id.li_login_titilebar_right);
		login_back1 = (ImageView) view.findViewById(R.id.li_login_back);
		// INVISIBLE rather than GONE, so the right-hand title-bar action keeps its space in the
		// layout while hidden.
		register.setVisibility(View.INVISIBLE);
		registertitle.setText("找回密码");
		showmsg  = (TextView) view.findViewById(R.id.showmsg);
		findpwd_phonenum = (EditText) view.findViewById(R.id.findpwd_phonenum);
		findpwdgetcode  = (TextView) view.findViewById(R.id.li_findpwd_getcode);
		findpwd_code  = (EditText) view.findViewById(R.id.findpwd_code);
		btn_findpwd = (Button) view.findViewById(R.id.btn_findpwd);
		lifindpwdtimer = (Li_TimerTextView) view.findViewById(R.id.li_findpwd_timer);
		findpwdgetcode.setClickable(false);
	}

	private void setupListener() {
		login_back1.setOnClickListener(this);
		findpwdgetcode.setOnClickListener(this);
		btn_findpwd.setOnClickListener(this);
		// Only the code field is watched, so editing just the phone number does not re-run the
		// enable check below.
		findpwd_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				showmsg.setVisibility(View.INVISIBLE);
				phnum=findpwd_phonenum.getText().toString();
				code = findpwd_code.getText().toString();
				// The submit button turns red and clickable only when both CommonUtils checks
				// pass; otherwise it is grey and unclickable.
				if(CommonUtils.isPhone(phnum) && CommonUtils.isCode(code)){
					btn_findpwd.setBackgroundResource(R.color.btn_red);
					btn_findpwd.setClickable(true);
				}else {
					btn_findpwd.setBackgroundResource(R.color.btn_grey);
					btn_findpwd.setClickable(false);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.li_findpwd_getcode: getCode(); break;
		case R.id.btn_findpwd: btnfindpwd1(); break;
		case R.id.li_login_back: 
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view there is no window token to hide the keyboard from, so that
			// step is skipped.
			if(inputMethodManager != null && getActivity().getCurrentFocus() != null){
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			getActivity().onBackPressed();

			break;
		} 
	}
	private void getCode() {
		showmsg.setVisibility(View.INVISIBLE);
		phnum=findpwd_phonenum.getText().toString();
		// An invalid number sends no request and starts no countdown; it only shows showmsg with
		// whatever text it currently holds.
		if(CommonUtils.liisphone(phnum)){
			findpwdgetcode.setVisibility(View.GONE);
			// The 120-second timer matches the 120*1000 ms delay of message 15, so the button
			// reappears when the countdown ends; change both together.
			lifindpwdtimer.setTimes(120);
			lifindpwdtimer.run();
			// show the get-code button again once the countdown is over
			Message msg = handler.obtainMessage();
			msg.what=15;
			handler.sendMessageDelayed(msg, 120*1000);
			user.setAccount(phnum);
			// The handler is passed in so the request can post its outcome back to this fragment's
			// handleMessage.
			new RegisterFindpwdDataRequest(getActivity(), handler).ligetmsgcode(user, "findpwd");
		}else{
			showmsg.setVisibility(View.VISIBLE);				
		}
	}
	private void dismissLoadingDialog() {
		 if(mUploadingDialog != null && mUploadingDialog.isShowing()) {
			 mUploadingDialog.dismiss();
		 }
	 }
	private void showUploadingDialog(String msg) {
		 // The dialog is created once and reused; show() is skipped while it is already visible,
		 // so repeated taps do not stack dialogs.
		 if(mUploadingDialog == null) {
			 mUploadingDialog = AppUtils.createLoadingDialog(getActivity(), true);
			 mUploadingDialog.setCancelable(true);
		 }

		 if(!mUploadingDialog.isShowing()) {
			 mUploadingDialog.show();
		 }
	 }
	/**
	 * Only the phone number is re-validated here; the code is sent as typed, and request_id is
	 * whatever case 0 or 12 last stored, or null if neither has run.
	 */
	private void btnfindpwd1() {
		showmsg.setVisibility(View.INVISIBLE);
		code = findpwd_code.getText().toString();
		phnum = findpwd_phonenum.getText().toString();
		
		if(CommonUtils.liisphone(phnum)){
			showUploadingDialog(getResources().getString(R.string.login_logining));
			user.setVerifyCode(code);
			user.setAccount(phnum);
			user.setRequestId(request_id);
			new RegisterFindpwdDataRequest(getActivity(), handler).ligonext(user, "findpwd");
		}else{
			showmsg.setVisibility(View.VISIBLE);
		}
		
	}
	private void initHandler() {
		// The handler is created in onCreateView, so handleMessage runs on that thread and may
		// touch the views directly.
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0:
					// Stores the id returned by the code request so btnfindpwd1 can send it with
					// the code.
					request_id = (String) msg.obj;
					break;
				// Cases 7 and 8 show a fixed network-error text; cases 9 and 10 show the String
				// carried in msg.obj.
				case 7:
				case 8:
					dismissLoadingDialog();
					showmsg.setText("网络访问出错");
					showmsg.setVisibility(View.VISIBLE);
					break;
				case 9:
				case 10:
					dismissLoadingDialog();
					String ss = (String) msg.obj;
					showmsg.setText(ss);
					showmsg.setVisibility(View.VISIBLE);
					break;
				case 15:
					findpwdgetcode.setVisibility(View.VISIBLE);
					break;
				// On success the new request_id, phone and code are bundled as arguments for the
				// second step. The back stack entry lets Back return here. commitAllowingStateLoss
				// keeps the commit from throwing if the reply arrives after the activity has saved
				// its state.
				case 12:
					dismissLoadingDialog();
					Li_Findpwd2Fragment lr2f= new Li_Findpwd2Fragment();
					request_id = (String) msg.obj;
					Log.e("hahahhahahhahahahh", request_id+"..............");
					Bundle bundle = new Bundle();
					bundle.putString("phnum", phnum);
					bundle.putString("code", code);
					bundle.putString("request_id", request_id);
					lr2f.setArguments(bundle);
				
					FragmentTransaction ft = manager.beginTransaction();
					ft.replace(R.id.mycontainer, lr2f);
					
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

}
