/*
 * Shows and edits the signed-in user's profile: avatar, signature, nickname, email, phone, sex,
 * birthday and mobile binding. onResume reads the stored RegisteredUserData from SettingManager
 * and fills the views. Each edit updates the view, sends a change request through
 * PersonalDataRequest where one exists, and writes the changed field back to the stored copy. Text
 * fields are edited in DoCommentActivity and come back through onActivityResult, keyed by the
 * ACTION_TYPE constants. A new avatar travels from the cropped image through
 * UploadImageTo7CowTask, whose returned key goes to AddMepoTask, and the saved avatar URL is then
 * reloaded with Glide.
 */
package com.calvanix.wezeit.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.ChangePersonalInfoResult;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.li.Li_ResetPwdActivity;
import com.calvanix.wezeit.li.User;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.AddMepoTask;
import com.calvanix.wezeit.network.PersonalDataRequest;
import com.calvanix.wezeit.network.RegisterFindpwdDataRequest;
import com.calvanix.wezeit.network.UploadImageTo7CowTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.GlideTransform;
import com.umeng.common.message.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 个人信息页面设计
 *
 */
public class PersonalInfoActivity extends BaseCameraSwipeBackActivity implements BaseCameraSwipeBackActivity.OnSelectPhotoInterface, View.OnClickListener {

    /**
     * Action codes are sent to DoCommentActivity as "key_intent_action" and are expected back in
     * its result, where getActionTv and saveUserData map each code to its view and field.
     */
    public static final int ACTION_TYPE_CHANGE_SIGNATURE = 1000;
    public static final int ACTION_TYPE_CHANGE_NICKNAME = 1001;
    public static final int ACTION_TYPE_BIND_EMAIL = 1002;
    public static final int ACTION_TYPE_BIND_PHONE = 1003;
    /**
     * Request code for the DoCommentActivity edit page; onActivityResult handles only this code
     * itself.
     */
    private static final int INTENT_RESULT_CHANGE_PERSONAL_DATA = 103;
    private ImageView mHeaderIv;
    /**
     * Swallows the first onItemSelected call, which a Spinner makes once after its adapter is set.
     * Without this flag, opening the page would send a sex change for position 0.
     */
    private boolean mIsOncreate = true;
    private PersonalDataRequest mDataRequest;
    /**
     * mBitmapArr, mWidthHeight and mImagePath are filled by handleUploadBitmap just before
     * uploadDataTo7Cow reads them.
     */
    private byte[] mBitmapArr;
    private String mWidthHeight;
    private ImageLoader mImageLoader;
    private TextView mSignatureTv;
    private TextView mAccountTv;
    private TextView mNickNameTv;
    private TextView mEmailTv;
    private TextView mPhoneTv;
    private TextView mSexTv;
    private TextView mBirthdayTv;
    private Spinner mSexSpinner;
    private LinearLayout mSexLl;
    private PopupWindow mSexPop;
    private ArrayList<String> mSexList = new ArrayList<>();
    private ArrayAdapter<String> mSexAdapter;
    /**
     * Last copy read from SettingManager; showUserData, saveUserData and onUpdateSuccess refresh
     * it. onClick reads the email and phone from it, so it must be set by onResume before any
     * click.
     */
    private RegisteredUserData mData;
    /**
     * Uid taken in showUserData; used as the user id in every change request and avatar upload. It
     * keeps its old value if the stored data is null.
     */
    private String mUserId;
    private String mImagePath;
    /**
     * Key returned by the image upload; uploadMsg2WezeitServer sends it to the server.
     */
    private String mKey;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_personal_info);


        // Order matters: initView must bind mSexSpinner before initWidget sets its adapter.
        // initWidget must create mDataRequest before setupListener attaches a listener to it.
        initView();
        initWidget();
        setupListener();
        initHandler();

    }

    private RelativeLayout rlmphone;
    private RelativeLayout rlmusername;
    private TextView tvmphone;
    private TextView tvmusername;
    private RelativeLayout ligoresetpwd;
    /**
     * Read once in initView and not refreshed in onResume. A value of 3 hides the username row and
     * the reset-password row, and a value of 7 refuses unbinding in clickliphone.
     */
    private int usertype;
    /**
     * Bind flag as read at creation. A value of 1 hides the username row and its divider. loadData
     * and clickliphone re-read the flag themselves.
     */
    private int bindphone;
    private View line_underuname;


    /**
     * Receives the outcome of the unbind request, since unbindphone hands this handler to
     * RegisterFindpwdDataRequest. The message codes are chosen by that request.
     */
    private void initHandler() {
        handler = new Handler(){


            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Codes 8 and 19 both clear the binding in the stored copy and reset the phone
                    // label; only their toasts differ.
                    case 8:
                        // Re-reads the store instead of using mData, so the write keeps any fields
                        // saved since the page loaded.
                        RegisteredUserData data8 = SettingManager.getRegisterUserData(getApplication());
                        data8.setBindMobile(0);
                        data8.setMobile(null);
                        SettingManager.updateUserData(getApplication(), data8);
                        tvmphone.setText("绑定");
                        Toast.makeText(getApplicationContext(), "解绑成功w", Toast.LENGTH_LONG).show();
                        break;
                    case 19:
                        Log.e("ddsd","asddddddddddddf");
                        RegisteredUserData data = SettingManager.getRegisterUserData(getApplication());
                        data.setBindMobile(0);
                        data.setMobile(null);
                        SettingManager.updateUserData(getApplication(), data);
                        tvmphone.setText("绑定");
                        Toast.makeText(getApplicationContext(), "解绑成功r！！！", Toast.LENGTH_LONG).show();
                        break;
                    case 10:
                        // msg.obj must be a String for this code; any other object type throws
                        // ClassCastException here.
                        String aa = (String) msg.obj;
                        Toast.makeText(getApplicationContext(), aa, Toast.LENGTH_LONG).show();
                        break;
                }
                // Every code, including unknown ones, is also passed to the base Handler.
                super.handleMessage(msg);
            }
        };
    }

    private Handler handler;

    private void initView() {
        initCommonView();
        initReturnButton();
        line_underuname = WmmUiUtil.findViewById(this, R.id.underuname);
        rlmphone = WmmUiUtil.findViewById(this, R.id.li_phone);
        rlmusername = WmmUiUtil.findViewById(this, R.id.li_username);
        tvmphone = WmmUiUtil.findViewById(this, R.id.li_phone_tv);
        tvmusername = WmmUiUtil.findViewById(this, R.id.li_username_tv);
        ligoresetpwd = WmmUiUtil.findViewById(this, R.id.li_goresetpwd);
        mHeaderIv = WmmUiUtil.findViewById(this, R.id.header_iv);
        mSignatureTv = WmmUiUtil.findViewById(this, R.id.signature_tv);
        mAccountTv = WmmUiUtil.findViewById(this, R.id.account_tv);
        mNickNameTv = WmmUiUtil.findViewById(this, R.id.nickname_tv);
        mEmailTv = WmmUiUtil.findViewById(this, R.id.email_tv);
        mPhoneTv = WmmUiUtil.findViewById(this, R.id.phone_tv);
        mSexTv = WmmUiUtil.findViewById(this, R.id.sex_tv);
        mBirthdayTv = WmmUiUtil.findViewById(this, R.id.birthday_tv);
        mSexSpinner = WmmUiUtil.findViewById(this, R.id.sex_spinner);
        mSexLl = WmmUiUtil.findViewById(this, R.id.sex_ll);
        // Each getter call re-reads the store. When both conditions hold, the same rows are hidden
        // twice, which has no further effect.
        usertype = SettingManager.getRegisterUserData(getApplication()).getU_type();
        bindphone= SettingManager.getRegisterUserData(getApplication()).getBindMobile();
        if (usertype==3){
            rlmusername.setVisibility(View.GONE);
            line_underuname.setVisibility(View.GONE);
            ligoresetpwd.setVisibility(View.GONE);
        }
        if (bindphone==1){
            rlmusername.setVisibility(View.GONE);
            line_underuname.setVisibility(View.GONE);
        }


    }

    private void rotateImageView(ImageView headerIv) {
        Matrix matrix = new Matrix();
        headerIv.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.postRotate(180, headerIv.getWidth() / 2, headerIv.getHeight() / 2);
        headerIv.setImageMatrix(matrix);
    }


    /**
     * The spinner list order matters: index 0 is male and index 1 is female, and the spinner
     * listener maps position 0 to male.
     */
    private void initWidget() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
        mDataRequest = new PersonalDataRequest(this);
        mSexList.add("男");
        mSexList.add("女");
        mSexAdapter = new ArrayAdapter<>(this, R.layout.item_sex_spinner, mSexList);
        mSexSpinner.setAdapter(mSexAdapter);
    }


    /**
     * Every row's click is routed to this activity's onClick, which dispatches on the view id.
     */
    private void setupListener() {
        findViewById(R.id.li_phone).setOnClickListener(this);
        findViewById(R.id.header_rl).setOnClickListener(this);
        findViewById(R.id.signature_rl).setOnClickListener(this);
        findViewById(R.id.nickname_rl).setOnClickListener(this);
        findViewById(R.id.bind_email_rl).setOnClickListener(this);
        findViewById(R.id.bind_phone_rl).setOnClickListener(this);
        findViewById(R.id.sex_rl).setOnClickListener(this);
        findViewById(R.id.birthday_rl).setOnClickListener(this);

        setOnSelectPhotoListener(this);
        findViewById(R.id.li_goresetpwd).setOnClickListener(this);


        // Change results are only logged. The view and the stored copy are updated before each
        // request and are not rolled back when it fails.
        mDataRequest.setOnChangeUserDataRequestListener(new OnDataRequestListener<ChangePersonalInfoResult>() {

            @Override
            public void onHasNoData() {

            }

            @Override
            public void onDataRequsetSuccess(ChangePersonalInfoResult data) {
                DebugUtils.d("personal2 onSimpleRequestSuccess");
            }

            @Override
            public void onDataRequsetFailed(String msg) {
                DebugUtils.d("personal2 onSimpleRequestFailed msg: " + msg);
            }
        });


        mSexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DebugUtils.d("personal2 sex2 position: " + i);
                if (mIsOncreate) {
                    mIsOncreate = false;
                } else {
                    // Position 0 means male and any other position means female, matching the
                    // order in which mSexList is filled.
                    handleSelectSex(i == 0 ? true : false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    private User user;

    private String mobile;

    /**
     * Reads the bind state through PreferenceUtils. It keeps the bound number in mobile, which
     * unbindphone later sends as the account.
     */
    private void loadData() {
        if (PreferenceUtils.getRegisterUserData(this).getBindMobile()==1){
            mobile=PreferenceUtils.getRegisterUserData(this).getMobile();
            tvmphone.setText(mobile);
        }else{
            tvmphone.setText("绑定");
            tvmphone.setTextColor(getResources().getColor(R.color.btn_red));
        }
        mTitleTypeTv.setText(R.string.personal_info);
    }

    /**
     * This method has three outcomes. A user type of 7 gets a toast and nothing else; a bound user
     * is asked to confirm an unbind; an unbound user is sent to Li_MainActivity to bind a number.
     */
    private void clickliphone() {
        if (usertype==7){
            Toast.makeText(this, "手机注册用户不可解绑！！！", Toast.LENGTH_LONG).show();
            return;
        }
        if (PreferenceUtils.getRegisterUserData(this).getBindMobile()==1) {
            new AlertDialog.Builder(this)
                    .setMessage("是否确定解绑手机号？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The negative button below does nothing beyond closing the dialog.
                            unbindphone();

                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    })
                    .show();
        } else {
            Intent intent = new Intent();
            // The "bindphone" tag tells Li_MainActivity which flow to open; onResume refreshes the
            // label after the user returns.
            intent.putExtra("tag", "bindphone");
            intent.setClass(this, Li_MainActivity.class);
            startActivity(intent);

        }

    }

    /**
     * Each empty field shows a hint text instead of a value, and that hint becomes the starting
     * value if the user opens the edit page.
     */
    private void showUserData() {
        mData = SettingManager.getRegisterUserData(this);
        if (mData != null) {
            DebugUtils.d("personal2 showUserData mData.getSignature(): " + mData.getSignature());
            if (TextUtils.isEmpty(mData.getSignature())) {
                mSignatureTv.setText("点击添加签名");
            } else {
                mSignatureTv.setText(mData.getSignature());
            }

            mAccountTv.setText(mData.getUid());


            // The nickname and username rows are filled only when the username is non-empty.
            // Otherwise the nickname row shows a hint, even if a nickname is stored.
            if (TextUtils.isEmpty(mData.getUsername())) {
                mNickNameTv.setText("点击添加昵称");

            } else {
                mNickNameTv.setText(mData.getNickName());
                tvmusername.setText(mData.getUsername());


            }

            if (TextUtils.isEmpty(mData.getEmail())) {
                mEmailTv.setText("点击编辑邮箱");
            } else {
                mEmailTv.setText(mData.getEmail());
            }

            if (TextUtils.isEmpty(mData.getPhone())) {
                mPhoneTv.setText("点击编辑电话");
            } else {
                mPhoneTv.setText(mData.getPhone());
            }

            showSexValue(mData.getSex());


            // The birthday is stored in seconds, which handleChangeBirthday writes as millis
            // divided by 1000. For example, 946684800 becomes 946684800000 ms before formatting.
            long time = mData.getBirthday();
            String birthday = CommonUtils.getBirthdayFormatTime(time * 1000);

            DebugUtils.d("personal2 time: " + time + " birthday: " + birthday);

            mBirthdayTv.setText(birthday);


            loadAvater(mHeaderIv, mData.getAvatar());

            mUserId = mData.getUid();
        }
    }

    /**
     * A URL that CommonUtils accepts is loaded only while the activity is not finishing. Anything
     * else falls back to the bundled default image. Both paths apply the same GlideTransform.
     */
    private void loadAvater(ImageView avaterIv, String avater) {
        DebugUtils.d("personal2 loadAvater avater: " + avater);
        if (CommonUtils.isImageUrlValid(avater)) {
            if (!this.isFinishing()) {
                Glide.with(this).load(avater).transform(new GlideTransform(this)).crossFade().into(avaterIv);
            }

        } else {
            Glide.with(this).load(R.drawable.user_default).transform(new GlideTransform(this)).crossFade().into(avaterIv);
        }
    }


    /**
     * Refreshing on every resume picks up changes made on other pages, such as binding a phone in
     * Li_MainActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showUserData();
        loadData();
    }

    /**
     * The result comes back on handler, whose codes 8 and 19 clear the binding locally.
     */
    public void unbindphone() {
        user = new User();
        user.setUid((PreferenceUtils.getRegisterUserData(this).getUid()));
        // mobile is set only by loadData while the phone is bound, which clickliphone also
        // requires before it shows this dialog.
        user.setAccount(mobile);
        new RegisterFindpwdDataRequest(this,handler).unBind(user);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.li_phone:
                clickliphone();
                break;
            case R.id.header_rl:
                clickHeaderLayout();
                break;
            case R.id.nickname_rl:
                // The nickname and signature cases pass the displayed text, which may be a hint,
                // while the email and phone cases pass the raw stored value, which may be null or
                // empty.
                handleClickChangeData(ACTION_TYPE_CHANGE_NICKNAME, mNickNameTv.getText().toString());
                break;
            case R.id.signature_rl:
                handleClickChangeData(ACTION_TYPE_CHANGE_SIGNATURE, mSignatureTv.getText().toString());
                break;
            case R.id.birthday_rl:
                handleClickChangeBirthday();
                break;
            case R.id.sex_rl:
                handleClickChangeSex();
                break;
            case R.id.bind_email_rl:
                handleClickChangeData(ACTION_TYPE_BIND_EMAIL, mData.getEmail());
                break;
            case R.id.bind_phone_rl:
                handleClickChangeData(ACTION_TYPE_BIND_PHONE, mData.getPhone());
                break;
            case R.id.li_goresetpwd:
                clickResetpwd();
                break;
            default:
                break;
        }
    }

    private void clickResetpwd() {
        Intent intent=new Intent(this, Li_ResetPwdActivity.class);
        startActivity(intent);
    }

    private void handleClickChangeSex() {
        showSexPop(mSexLl);
    }

    private void handleClickChangeBirthday() {
        showDatePickder();
    }

    /**
     * Show date picker dialog.
     */
    private void showDatePickder() {
        // The picker opens on today's date, not on the stored birthday.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        handleChangeBirthday(year, monthOfYear, dayOfMonth);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        dpd.show();
    }

    /**
     * In set date call back, to change date for birthday.
     *
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     */
    private void handleChangeBirthday(int year, int monthOfYear, int dayOfMonth) {
        // Calendar.getInstance keeps the current time of day, and set changes only the date, so
        // the stored seconds include today's hour and minute.
        Calendar date = Calendar.getInstance();
        date.set(year, monthOfYear, dayOfMonth);
        // For example, picking 1990, month 4, day 20 shows "1990.5.20", because month is
        // zero-based, and sends the epoch seconds of 20 May 1990 at the current clock time.
        long time = date.getTimeInMillis() / 1000;
        String timeStr = year + "." + (monthOfYear + 1) + "." + dayOfMonth;
        mBirthdayTv.setText(timeStr);

        DebugUtils.d("personal2 handleChangeBirthday time: " + time);
        HashMap<String, String> params = WezeitAPI.getChangeUserDataParams(mUserId, "birthday", "" + time);
        mDataRequest.requestChangeUserData(params);
        RegisteredUserData data = SettingManager.getRegisterUserData(this);
        // This stores the same seconds value as the time sent in the request, so showUserData
        // reformats it after time * 1000.
        data.setBirthday(date.getTimeInMillis() / 1000);
        SettingManager.updateUserData(this, data);
    }


    private void handleClickChangeData(int actionType, String value) {
        jump2ChangePersonalDataPage(actionType, value);
    }

    /**
     * The sex codes are "1" for male and "2" for female, the same codes showSexValue reads. This
     * is called from the spinner and from both pop-up choices.
     */
    private void handleSelectSex(boolean isMale) {
        mSexTv.setText(isMale ? R.string.male : R.string.female);
        String s = isMale ? "1" : "2";
        mSexTv.setGravity(Gravity.RIGHT);
        HashMap<String, String> params = WezeitAPI.getChangeUserDataParams(mUserId, "sex", s);
        mDataRequest.requestChangeUserData(params);
        RegisteredUserData data = SettingManager.getRegisterUserData(this);
        data.setSex(s);
        SettingManager.updateUserData(this, data);
    }

    /**
     * Any code other than "1" or "2", including null, shows the prompt text.
     */
    private void showSexValue(String sexSymbol) {
        if ("1".equals(sexSymbol)) {
            mSexTv.setText(R.string.male);
        } else if ("2".equals(sexSymbol)) {
            mSexTv.setText(R.string.female);
        } else {
            mSexTv.setText("选择");
        }
    }

    /**
     * The edit page gets the action code and current value. handleChangeUserDataResult expects the
     * same action key plus the new value under "key_intent_obj".
     */
    private void jump2ChangePersonalDataPage(int actionType, String value) {
        Intent intent = new Intent(this, DoCommentActivity.class);
        intent.putExtra("key_intent_action", actionType);
        intent.putExtra("key_intent_value", value);
        startActivityForResult(intent, INTENT_RESULT_CHANGE_PERSONAL_DATA);
    }

    private void clickHeaderLayout() {
        startChoosePhotoByInlineMode();
    }

    /**
     * Each result first goes to the base class, which may own other request codes such as photo
     * picking. resultCode is not checked, so only a null intent stops the update.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugUtils.d("photo2 requestCode: " + requestCode + " resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_RESULT_CHANGE_PERSONAL_DATA) {
            handleChangeUserDataResult(data);
        }
    }

    /**
     * A back press usually returns a null intent, which leaves the data alone. An unknown action
     * code updates no view, and saveUserData then writes back the stored copy unchanged.
     */
    private void handleChangeUserDataResult(Intent data) {
        if (data != null) {
            int actionType = data.getIntExtra("key_intent_action", 0);
            String value = data.getStringExtra("key_intent_obj");
            TextView tv = getActionTv(actionType);
            if (tv != null) {
                tv.setText(value);
            }
            saveUserData(actionType, value);
        }
    }

    /**
     * Returns null for any code other than the four ACTION_TYPE values.
     */
    private TextView getActionTv(int actionType) {
        return actionType == ACTION_TYPE_CHANGE_SIGNATURE ? mSignatureTv :
                actionType == ACTION_TYPE_CHANGE_NICKNAME ? mNickNameTv :
                        actionType == ACTION_TYPE_BIND_EMAIL ? mEmailTv :
                                actionType == ACTION_TYPE_BIND_PHONE ? mPhoneTv : null;
    }

    private void saveUserData(int actionType, String value) {
        mData = SettingManager.getRegisterUserData(this);
        if (actionType == ACTION_TYPE_CHANGE_SIGNATURE) {
            mData.setSignature(value);
        } else if (actionType == ACTION_TYPE_CHANGE_NICKNAME) {
            mData.setNickName(value);
        } else if (actionType == ACTION_TYPE_BIND_EMAIL) {
            mData.setEmail(value);
        } else if (actionType == ACTION_TYPE_BIND_PHONE) {
            mData.setPhone(value);
        }
        // mData is re-read from the store above, so this writes back the latest saved copy
        // together with the one changed field.
        SettingManager.updateUserData(this, mData);
    }

    /**
     * Trims 10 px from the right and bottom edges; for example, a 500x500 bitmap becomes 490x490.
     * A bitmap 10 px or less in either dimension gives a width or height of 0 or less, and
     * createBitmap then throws IllegalArgumentException.
     */
    private void handleUploadBitmap(Bitmap bitmap) {
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 10, bitmap.getHeight() - 10);
        mBitmapArr = BitmapUtils.bitmap2Bytes(tempBitmap);
        mWidthHeight = AppUtils.getBitmapWidthHeight(tempBitmap);
        mImagePath = AppUtils.getHeaderPath();
        uploadDataTo7Cow();
    }

    /**
     * Progress and results come back through mUploadTo7CowListener, whose upload success starts
     * the second step.
     */
    private void uploadDataTo7Cow() {
        new UploadImageTo7CowTask(this, mUserId, mBitmapArr, mWidthHeight,
                mUploadTo7CowListener, mImagePath).execute();
    }

    private void showHeaderIcon(Bitmap bitmap) {
        mHeaderIv.setImageBitmap(bitmap);
        DebugUtils.d("personal2 showHeaderIcon");
    }

    /**
     * Signs uid, current epoch seconds and device id with CommonUtils.getSignature, then posts
     * those values with mKey and the signature. It runs only from onUploadImageSuccess, after mKey
     * has been set.
     */
    private void uploadMsg2WezeitServer() {
        String time = (System.currentTimeMillis() / 1000) + "";
        String deviceId = CommonUtils.getDeviceId(this);
        HashMap<String, String> map = WezeitAPI.getUploadHeaderUrlMd5Map(mUserId, time, deviceId);
        String md5 = CommonUtils.getSignature(map);
        HashMap<String, String> postMsg = WezeitAPI.getUploadHeaderMap(mUserId, mKey, time, deviceId, md5);

        String url = WezeitAPI.getUploadHeaderUrl();
        new AddMepoTask(this, url, mAddMepoListener,
                postMsg, 13).execute();
    }

    /**
     * Only a successful image upload moves the chain forward. Token results and upload failures
     * are only logged, so the local preview stays on screen without being saved.
     */
    private UploadImageTo7CowTask.IUploadTo7Cow mUploadTo7CowListener = new UploadImageTo7CowTask.IUploadTo7Cow() {
        @Override
        public void onFetch7CowTokenSuccess() {
            DebugUtils.d("publish2 get 7cow token success");
        }

        @Override
        public void onFetch7CowTokenFailed() {
            DebugUtils.d("publish2 get 7cow token failed");
        }

        @Override
        public void onUploadImageSuccess(String key, String widthHeight) {
            // mKey must be set before the call, since uploadMsg2WezeitServer reads the field
            // instead of a parameter.
            mKey = key;
            uploadMsg2WezeitServer();
            DebugUtils.d("publish2 image success mKey: " + mKey);
        }

        @Override
        public void onUploadImageFailed(String msg) {
            DebugUtils.d("publish2 image failed msg: " + msg);
        }
    };


    /**
     * On success the new avatar URL is saved and re-read, and Glide then replaces the local
     * preview shown by onCropImageDone with the stored image.
     */
    private AddMepoTask.OnUpdateHeaderListener mAddMepoListener = new AddMepoTask.OnUpdateHeaderListener() {
        @Override
        public void onUpdateSuccess(String avater) {
            DebugUtils.d("personal2 publish2 onUpdateSuccess avater: " + avater);
            SettingManager.updateUserHeader(PersonalInfoActivity.this, avater);
            mData = SettingManager.getRegisterUserData(PersonalInfoActivity.this);
            loadAvater(mHeaderIv, mData.getAvatar());
        }

        @Override
        public void onUpdateFailed(String msg) {
            DebugUtils.d("publish2 onUpdateFailed msg: " + msg);
        }
    };

    @Override
    public void onCropImageCancel() {

    }

    /**
     * Shows the cropped image at once and starts the upload. The success toast appears as soon as
     * the upload starts, not when it ends. A null bitmap skips all three steps.
     */
    @Override
    public void onCropImageDone(String imagePath) {
        Bitmap bitmap = BitmapUtils.getBitmapAutoResize(imagePath, this);
        if (bitmap != null) {
            showHeaderIcon(bitmap);
            handleUploadBitmap(bitmap);
            CommonUtils.showToast(this, R.string.success);
        }
    }

    /**
     * The pop-up is built on first use and reused afterwards. It is focusable and touchable
     * outside, and has a background drawable, so tapping outside it closes it. It is placed 40 dp
     * left of the anchor's on-screen x and at the anchor's y.
     */
    private void showSexPop(View anchorView) {
        if (mSexPop == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_pop_sex, null);
            mSexPop = new PopupWindow(contentView, WmmUiUtil.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mSexPop.setFocusable(true);
            mSexPop.setOutsideTouchable(true);
            mSexPop.setBackgroundDrawable(new BitmapDrawable());

            setupPopListener(contentView);
        }

        int[] pos = new int[2];
        anchorView.getLocationOnScreen(pos);
        mSexPop.showAtLocation(anchorView, Gravity.NO_GRAVITY, pos[0] - WmmUiUtil.dip2px(this, 40), pos[1] + WmmUiUtil.dip2px(this, 0));
    }

    /**
     * The select_tv item only closes the pop-up. The male and female items first save the choice
     * through handleSelectSex.
     */
    private void setupPopListener(View contentView) {
        contentView.findViewById(R.id.select_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSexPop();
            }
        });
        contentView.findViewById(R.id.male_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSelectSex(true);
                dismissSexPop();
            }
        });
        contentView.findViewById(R.id.female_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSelectSex(false);
                dismissSexPop();
            }
        });
    }

    /**
     * The null and showing checks make this a safe no-op before the pop-up is first built or after
     * it is already closed.
     */
    private void dismissSexPop() {
        if (mSexPop != null && mSexPop.isShowing()) {
            mSexPop.dismiss();
        }
    }
}
