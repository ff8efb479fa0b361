/*
 * Hosts one screen with two modes, chosen by the "key_intent_action" extra: posting a comment on
 * an article (actions 104 and 105), or editing one field of the signed-in user's profile (1000
 * signature, 1001 nickname, 1002 email, 1003 mobile). onCreate binds the views, reads the extras
 * into mAction and its inputs, attaches the listeners, and then loadData shapes the UI and the
 * length limit for that action. In comment mode the publish button sends a signed POST through
 * PostRequestTask and can also share to Sina Weibo. On success it returns result code 200 with the
 * updated comment count to the caller. In edit mode the save button validates the trimmed text and
 * sends it through PersonalDataRequest; on success it writes the value into the stored user data
 * and finishes.
 */
package com.calvanix.wezeit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.calvanix.wezeit.DP;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.ChangePersonalInfoResult;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.entity.CommentParam;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.interfac.OnCommentRequestListener2;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.PersonalDataRequest;
import com.calvanix.wezeit.network.PostRequestTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmResUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DoCommentActivity extends BaseActivity {

    /**
     * Used as the result code passed to setResult when a comment or a profile value is handed back
     * to the caller.
     */
    private final int   MSG_FINISH_SELF             = 200;
    private final int   DELAY_MSG_FINISH_SELF       = 1000;

    /**
     * In comment modes initParams replaces this with the parcelable extra, so it can become null
     * if that extra is absent; loadData checks for null before prefilling the text.
     */
    private CommentParam mCommentParams          = new CommentParam();
    private EditText mCommentEt;
    private CheckBox mWeiboCb;
    private TextView mTextCounterTv;

    /**
     * Set when a comment POST starts and cleared in handleCommentSuccess or
     * handleDataRequestFailed, so repeated taps on publish are ignored while a request is in
     * flight.
     */
    private boolean  mIsPublishing               = false;
    /**
     * Selects the mode; 105 is also the fallback when the intent carries no action extra.
     */
    private int      mAction                     = 105;
    /**
     * loadData overwrites this before any text is set: 140 for comments, 12 for nickname, 20
     * otherwise. handleTextChanged uses it to compute the remaining count.
     */
    private int      mMaxTextCount              = 20;
    private RegisteredUserData mUser            = new RegisteredUserData();
    private PersonalDataRequest mDataRequest;
    /**
     * The caller's current profile value for the edit modes; loadData puts it in the text box.
     */
    private String   mValue                     = "";
    /**
     * Holds the value sent by handleClickSave, so the success callback writes exactly that value
     * into the stored user data.
     */
    private String   mChangeUserValue;
    private ImageView mPublishIv;

    /**
     * The article being commented on; it may stay null, which handleShare2Weibo and
     * handleCommentCountAddOne both check.
     */
    private Pager    mData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_do_comment);
        initView();
        initWidget();
        setupListener();
        loadData();
    }

    private void initView() {
        initReturnButton();
        initCommonView();
        initStatusBar(R.color.black);
        mCommentEt = (EditText) WmmUiUtil.findViewById(this, R.id.comment_et);
        mWeiboCb = (CheckBox) WmmUiUtil.findViewById(this, R.id.weibo_cb);
        mTextCounterTv = (TextView) WmmUiUtil.findViewById(this, R.id.comment_text_counter);
        mPublishIv = (ImageView) this.findViewById(R.id.next_step);
        // Made visible here; loadData hides it again in the edit modes.
        mPublishIv.setVisibility(View.VISIBLE);
    }

    private void initWidget() {
        ShareSDK.initSDK(this);
        mDataRequest = new PersonalDataRequest(this);
        initParams();
    }

    private void setupListener() {
        findViewById(R.id.next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                handlClickPublish();
            }
        });

        // The title-bar save button drives the profile edit path; loadData shows it only in the
        // edit modes.
        findViewById(R.id.titlebar_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                handleClickSave();
            }
        });

        // Only onTextChanged reacts. Every change, including the programmatic setText calls in
        // loadData and in truncation, goes through handleTextChanged.
        mCommentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                handleTextChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void afterTextChanged(final Editable s) {}
        });

        // The checkbox state is stored at once, so loadData starts the next comment screen with
        // the same choice.
        mWeiboCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingManager.setCommentShare2Weibo(DoCommentActivity.this, isChecked);
			}
		});
        // Success and failure of a profile change both arrive here; on success the mAction read
        // from the intent decides which field to update.
        mDataRequest.setOnChangeUserDataRequestListener(new OnDataRequestListener<ChangePersonalInfoResult>() {
            @Override
            public void onHasNoData() {

            }

            @Override
            public void onDataRequsetSuccess(final ChangePersonalInfoResult data) {
                handleChangeSuccess(mAction);
            }

            @Override
            public void onDataRequsetFailed(final String msg) {
                handleDataRequestFailed(msg);
            }
        });
    }



    private void handleTextChanged(final String s) {
        int size = s.length();
        int remain = mMaxTextCount - size;
        // For nickname and signature the counter is updated, the input is cut at the limit, and
        // the final GONE call leaves the counter hidden.
        if(mAction == 1001 || mAction == 1000) {
            mTextCounterTv.setVisibility(View.VISIBLE);
            mTextCounterTv.setText(String.valueOf(remain) + "字");
            // Truncate input that exceeds the allowed length
            if(size > mMaxTextCount) {
                // With mMaxTextCount 12 and a 13-character input, remain is -1 and the text is cut
                // to its first 12 characters. setText re-enters this method with size 12, which no
                // longer exceeds the limit, so the re-entry stops there.
                String result = s.substring(0, mMaxTextCount);
                mCommentEt.setText(result);
                mCommentEt.setSelection(result.length());
                CommonUtils.showToast(this, mMaxTextCount + "个字以内");
            }
            mTextCounterTv.setVisibility(View.GONE);
        } else {
            if(mAction == 1002 || mAction == 1003) {
                mTextCounterTv.setVisibility(View.GONE);
            } else {
                // In comment modes the counter appears only near the limit. With the 140 limit, 75
                // characters give remain 65 and show it, while 60 characters give 80 and hide it.
                mTextCounterTv.setVisibility(remain > 70 ? View.GONE : View.VISIBLE);
            }

            mTextCounterTv.setText(String.valueOf(remain) + "字");
            // Grey while characters remain, red from zero down; exactly 140 characters gives
            // remain 0 and turns the counter red.
            mTextCounterTv.setTextColor(remain > 0 ? 0xFFCFCFCF : 0xFFFF0000);
        }
    }

    /**
     * Runs after the server accepts a profile change. It reloads the stored user data, sets the
     * one field matching action to mChangeUserValue, saves it back and closes without setting a
     * result intent.
     */
    private void handleChangeSuccess(final int action) {
        WmmUiUtil.closeInput(this);
        CommonUtils.showToast(this, R.string.notice_modify_success);
        RegisteredUserData data = SettingManager.getRegisterUserData(this);
        if(action == 1001) {
            data.setNickName(mChangeUserValue);
        } else if(action == 1003) {
            data.setPhone(mChangeUserValue);
        } else if(action == 1002) {
            data.setEmail(mChangeUserValue);
        } else if(action == 1000) {
            data.setSignature(mChangeUserValue);
        }
        SettingManager.updateUserData(this, data);
        finish();
    }

    private boolean isShare2Weibo() {
        return mWeiboCb.isChecked();
    }

    /**
     * Comment modes take the comment parameters and the article from the intent, while edit modes
     * take only the current value. Without an intent the field defaults stay in place.
     */
    private void initParams() {
        final Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getIntExtra("key_intent_action", 105);
            if(mAction == 104 || mAction == 105) {
            	 mCommentParams = intent.getParcelableExtra("key_intent_comment_params");
            	 mData = intent.getParcelableExtra("key_intent_pager");
            } else {
            	mValue = intent.getStringExtra("key_intent_value");
            }
        }
    }





    /**
     * Checks run in order: empty text first, then a per-action check. Email and mobile are checked
     * by format, nickname by at most 12 and signature by at most 20 characters after trimming.
     * Each failure shows a toast and returns before any request is sent.
     */
    private void handleClickSave() {
        String value = mCommentEt.getText().toString().trim();
        if(TextUtils.isEmpty(value)) {
            CommonUtils.showToast(this, R.string.notice_data_empty);
            return;
        }

        if(mAction == 1002) {
            if(!CommonUtils.isEmail(value)) {
                CommonUtils.showToast(this, R.string.notice_format_error);
                return;
            }
        } else if(mAction == 1003) {
            if(!CommonUtils.isMobile(value)) {
                CommonUtils.showToast(this, R.string.notice_format_error);
                return;
            }
        } else if(mAction == 1001) {
            if(value.length() > 12) {
                CommonUtils.showToast(this, "12个字以内");
                return;
            }
        } else if(mAction == 1000){
            if(value.length() > 20) {
                CommonUtils.showToast(this, "20个字以内");
                return;
            }
        }
        // Sends the trimmed text that the validation above ran on.
        mChangeUserValue = value;
        // The uid comes from mUser, which loadData loads, and the field name comes from
        // getActionParamValue.
        HashMap<String, String> params = WezeitAPI.getChangeUserDataParams(mUser.getUid(), getActionParamValue(mAction), mChangeUserValue);
        mDataRequest.requestChangeUserData(params);
    }

    /**
     * Maps an edit action to the field name sent to the server; any other action yields null.
     */
    private String getActionParamValue(final int action) {
        if (action == 1001) {
            return "nickname";
        } else if (action == 1000) {
            return "signature";
        } else if (action == 1002) {
            return "email";
        } else if (action == 1003) {
            return "mobile";
        }
        return null;
    }

    /**
     * Publishes only when no post is in flight and the text holds 1 to 140 characters; an empty or
     * too-long text produces a toast instead.
     */
    private void handlClickPublish() {
        if(mIsPublishing) {
            DebugUtils.d("post2 handlClickPublish, but is publishing, so return");
            return;
        }

        if(mCommentEt.length() <= 0) {
            DP.toast(this, WmmResUtil.getStringRes(this, R.string.comment_no_data));
        } else {
            final String content = mCommentEt.getText().toString();
            if(mCommentEt.length() <= 140) {
                // The flag is set before the request, so a second tap during the POST returns at
                // the guard above.
                mIsPublishing = true;
                CommentThisPager(content);
                
                DebugUtils.d("comment2 isShare2Weibo: " + isShare2Weibo());
                // The Weibo share starts right after the comment request is sent, not after it
                // succeeds; handleShare2Weibo skips it when mData is null.
                if(isShare2Weibo()) {
            		handleShare2Weibo(content);
            	}
                
            } else {
                DP.toast(this,
                        WmmResUtil.getStringRes(this, R.string.comment_supertextcounter));
            }
            // The keyboard closes whenever there was text, whether or not the comment was posted.
            WmmUiUtil.closeInput(this);
        }
    }
    
    private void handleShare2Weibo(String comment) { 
    	if(mData == null) {
    		DebugUtils.d("comment2 handleShare2Weibo pager null, so return");
    		return;
    	}
    	
    	DebugUtils.d("comment2 handleShare2Weibo");
    	ShareTools.onSharing(true, mData, this, new SinaWeibo(this),
    			comment, null);
    }



    /**
     * Builds the POST body from the parameters passed in by the caller plus the user's text; pid
     * is added only when it is non-empty.
     */
    private void CommentThisPager(final String content) {
        // 注意，此处的content是用户的评论内容
        HashMap<String, String> requestParm = new HashMap<String, String>();
        requestParm.put("post_id", mCommentParams.getPost_id());
        requestParm.put("uid", mCommentParams.getUid());
        requestParm.put("content", content);
        requestParm.put("model", mCommentParams.getModel());
        // Unix time in seconds. The same time and device id are both fed into the sign and sent as
        // fields, so the posted values match the signed ones.
        String time = (System.currentTimeMillis() / 1000) + "";
        String deviceId = CommonUtils.getDeviceId(this);
        if (!TextUtils.isEmpty(mCommentParams.getPid())) {
            requestParm.put("pid", mCommentParams.getPid());
        }

        // 以下是计算SIGN的参数
        String md5 = CommonUtils.getSignature(WezeitAPI.getDoCommentUrlMd5Map(mCommentParams.getUid(), time, deviceId, mCommentParams.getPost_id()));
        requestParm.put("sign", md5);
        requestParm.put("device_id", deviceId);
        requestParm.put("time", time);
        String url;
        url = WezeitAPI.getDoCommentUrl2();
        DebugUtils.d("wezeit2 post2 comment url: "+ url);
        // The result arrives asynchronously in mCommentListener.
        new PostRequestTask(this, url, requestParm, mCommentListener, 10).execute();
        WmmUiUtil.closeInput(this);
    }

    /**
     * Success goes to handleCommentSuccess; failure goes to the same toast-and-reset path that
     * profile changes use.
     */
    private OnCommentRequestListener2 mCommentListener = new OnCommentRequestListener2() {

        @Override
        public void onCommentSuccess(final CommentInfo data) {
            handleCommentSuccess(data);
        }

        @Override
        public void onCommentFailed(final String msg) {
            handleDataRequestFailed(msg);
        }
    };

    /**
     * Clears the publishing flag, then returns the result for the caller's action. finish() only
     * schedules closing, so addCommentAnalyze still runs after the result is set. Actions other
     * than 104 and 105 only show the toast.
     */
    private void handleCommentSuccess(CommentInfo comment) {
        CommonUtils.showToast(this, R.string.comment_success);
        mIsPublishing = false;
        
        DebugUtils.d("comm2 mAction: " + mAction);
        if(mAction == 104) {
        	handleFromNewsPage();
        	addCommentAnalyze(this, mData);
        } else if(mAction == 105) {
        	handleFromCommentPage(comment);
        	addCommentAnalyze(this, mData);
        }
    }

    /**
     * Hands the edited value back to the caller as a result, rather than updating stored data as
     * handleChangeSuccess does.
     */
    private void handleChangeUserDataSuccess() {
        CommonUtils.showToast(this, R.string.comment_success);
        mIsPublishing = false;
        handleFromPersonalPage(mChangeUserValue);
    }



    /**
     * Reports one comment event to two analytics services: a Umeng event carrying post id and
     * device id with value 1, and a Zhuge event built by getEventObject.
     */
    private static void addCommentAnalyze(final Context context, final Pager data) {
        HashMap<String, String> map = getCommentAnalyzeMap(data, CommonUtils.getDeviceId(context));
        MobclickAgent.onEventValue(context, "commentJSSJ", map, 1);
        JSONObject eventObject = getEventObject(context, data);
        ZhugeSDK.getInstance().track(context, "文章互动", eventObject);;
    }

	/**
	 * Reads user_id from the "avatar_id" entry of the private "user_info" preferences, falling
	 * back to a single space. It bundles that with the post id, the device id and the fixed action
	 * "comment". A JSONException is printed and the partly filled object is still returned.
	 */
	public static JSONObject getEventObject(final Context context, final Pager data) {
		SharedPreferences sp_loged = context.getSharedPreferences(
        		"user_info", Context.MODE_PRIVATE); 
        String user_id = sp_loged.getString("avatar_id", " ");
        JSONObject eventObject = new JSONObject();
        try {
			eventObject.put("post_id", data.getId());
	        eventObject.put("device_id", CommonUtils.getDeviceId(context));
	        eventObject.put("user_id", user_id);
	        eventObject.put("action", "comment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eventObject;
	}

	/**
	 * The keys here are "postid" and "device_id", unlike the "post_id" key in the JSON event.
	 */
	public static HashMap<String, String> getCommentAnalyzeMap(
			final Pager data, final String deviceId) {
		HashMap<String, String> map = new HashMap<String, String>();
        map.put("postid", data.getId());
        map.put("device_id", deviceId);
		return map;
	}

    /**
     * Hands back the action and the edited value with result code 200, then closes.
     */
    private void handleFromPersonalPage(String value) {
        Intent data = new Intent();
        data.putExtra("key_intent_action", mAction);
        data.putExtra("key_intent_obj", value);
        setResult(MSG_FINISH_SELF, data);
        finish();
    }
    /**
     * Increments the article's count first, so the caller receives the new count along with the
     * posted comment.
     */
    private void handleFromCommentPage(CommentInfo comment) {
    	handleCommentCountAddOne(mData);

        Intent data = new Intent();
        data.putExtra("key_intent_comment_result_state", 20);
        data.putExtra("key_intent_comment_count", AppUtils.convertStrToInt(mData.getComment()));
        data.putExtra("key_intent_obj", comment);
        setResult(MSG_FINISH_SELF, data);
        finish();
    }
    /**
     * Same as the comment-page path, but without the comment object.
     */
    private void handleFromNewsPage() {
    	handleCommentCountAddOne(mData);

        Intent data = new Intent();
        data.putExtra("key_intent_comment_result_state", 20);
        data.putExtra("key_intent_comment_count", AppUtils.convertStrToInt(mData.getComment()));
        setResult(MSG_FINISH_SELF, data);
        finish();
    }

    /**
     * The count is kept as a string: "7" is parsed, incremented and stored back as "8".
     */
    private void handleCommentCountAddOne(final Pager data) {
    	if(data != null) {
    		int count = AppUtils.convertStrToInt(data.getComment());
    		data.setComment((count + 1) + "");
    	}
    }

    /**
     * Shared by both request paths; clearing the flag lets the user try publishing again.
     */
    private void handleDataRequestFailed(final String msg) {
        CommonUtils.showToast(this, msg);
        mIsPublishing = false;
    }

    /**
     * Configures the screen for mAction. mMaxTextCount is set before any setText, so the text
     * watcher counts against the right limit.
     */
    private void loadData() {
        mUser = SettingManager.getRegisterUserData(this);
        if(mAction == 105 || 
        		mAction == 104) {
            mMaxTextCount = 140;
            mTitleTypeTv.setText(R.string.comment);
            if(mCommentParams != null) {
                mCommentEt.setText(mCommentParams.getContent());
            }
            
            // Restores the saved Weibo choice. setChecked triggers the checkbox listener, which
            // stores the same value again.
            boolean isShare2Weibo = SettingManager.isCommentShare2Weibo(this);
            DebugUtils.d("comment2 loadData isShare2Weibo: " + isShare2Weibo);
            mWeiboCb.setChecked(isShare2Weibo);
                
        } else {
            // Edit modes use 20 by default and 12 for nickname; email and mobile get an empty
            // hint.
            mMaxTextCount = 20;
            if (mAction == 1001) {
                mMaxTextCount = 12;
                mCommentEt.setHint(mMaxTextCount + "个字以内");
            } else if (mAction == 1000) {
                mMaxTextCount = 20;
                mCommentEt.setHint(mMaxTextCount + "个字以内");
            } else if(mAction == 1002) {
                mCommentEt.setHint("");
            } else if(mAction == 1003) {
                mCommentEt.setHint("");
            } 
            // The edit layout hides the title, counter, Weibo row and publish button, and shows
            // the title-bar save button instead.
            mTitleTypeTv.setVisibility(View.INVISIBLE);
            mTextCounterTv.setVisibility(View.INVISIBLE);
            findViewById(R.id.weibo_ll).setVisibility(View.GONE);
            findViewById(R.id.next_step).setVisibility(View.GONE);
            findViewById(R.id.titlebar_right_tv).setVisibility(View.VISIBLE);
            mCommentEt.setText(mValue);
            // Moves the cursor to the end of the prefilled value.
            mCommentEt.setSelection(mCommentEt.getText().toString().length());
            mTextCounterTv.setTextColor(0xFFFF0000);
        }
    }

}
