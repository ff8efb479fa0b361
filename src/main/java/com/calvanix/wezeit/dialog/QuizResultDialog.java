/*
 * Shows a quiz result, with an image, an optional title, the result text and an optional
 * description, above a row of share targets. onCreate inflates the layout, looks up the views,
 * sets the width to 320dp and wires seven share views to onClick. updateData fills the views and
 * stores the QuizResult. It dereferences the views without checks, so it must run after onCreate,
 * for example after show. Six share views pass that stored result and a matching ShareSDK platform
 * to ShareTools.onSharing, and the outcome message is shown as a toast. The copy view puts the
 * result's share link on the clipboard.
 */
package com.calvanix.wezeit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.QuizResult;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.AnimHorizontalScrollView;

import net.frakbot.imageviewex.ImageViewNext;

/**
 * 答题结果弹出框页面
 */
public class QuizResultDialog extends Dialog implements View.OnClickListener{

    /**
     * Also cast to Activity in updateData, so it must be an Activity.
     */
    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private ImageViewNext mImageIv;
    private TextView mResultTv, mResultDescriptionTv, mTitleTv;
    private AnimHorizontalScrollView mScrollView;
    private ScrollView mDescriptionSv;
    /**
     * Null until updateData runs; share taps before then pass null to ShareTools, and the copy tap
     * does nothing.
     */
    private QuizResult mData;

    public QuizResultDialog(Context context) {
        super(context, R.style.DialogQuizResultrStyle);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views are looked up from the inflated content before the size is set
        // and listeners are attached.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_quiz_result, null);
        setContentView(contentView);

        initView(contentView);
        initWidget();
        setupListener(contentView);
    }

    private void initWidget() {
        initWidthHeight();
    }

    private void initScreenSize() {
        // arr[0] is used as the width and arr[1] as the height.
        int[] arr = CommonUtils.getScreenWidthHeight(mContext);
        mScreenWidth = arr[0];
        mScreenHeight = arr[1];
    }

    private void initWidthHeight() {
        initScreenSize();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is fixed at 320dp converted to pixels, independent of the screen size just
        // read; the height is left to the layout.
        params.width = WmmUiUtil.dip2px(mContext, 320);
        window.setAttributes(params);
    }

    private void initView(View contentView) {
        mTitleTv = (TextView) contentView.findViewById(R.id.quiz_title_tv);
        mResultTv = (TextView) contentView.findViewById(R.id.quiz_result_tv);
        mResultDescriptionTv = (TextView) contentView.findViewById(R.id.quiz_result_description_tv);
        mScrollView = (AnimHorizontalScrollView) contentView.findViewById(R.id.share_hsv);
        mImageIv = (ImageViewNext) contentView.findViewById(R.id.quiz_img_iv);
        mDescriptionSv = (ScrollView) contentView.findViewById(R.id.description_sv);

        // Sets the class-wide error drawable as well as this view's own, both to the no-image
        // colour.
        ImageViewNext.setClassErrorDrawable(R.color.firstpager_no_image);
        Drawable errorDrawable = mContext.getResources().getDrawable(R.color.firstpager_no_image);
        mImageIv.setErrorDrawable(errorDrawable);
        mImageIv.setRadius(0);
    }

    private void setupListener(View contentView) {
        contentView.findViewById(R.id.share_wechat_iv).setOnClickListener(this);
        contentView.findViewById(R.id.share_wechatmoment_iv).setOnClickListener(this);
        contentView.findViewById(R.id.share_sinaweibo_iv).setOnClickListener(this);
        contentView.findViewById(R.id.share_qq_iv).setOnClickListener(this);
        contentView.findViewById(R.id.share_qzone_iv).setOnClickListener(this);
        contentView.findViewById(R.id.share_email_iv).setOnClickListener(this);
        contentView.findViewById(R.id.share_copy_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.share_wechat_iv:
                ShareTools.onSharing(true, mData, mContext, new Wechat(mContext), mShareListener);
                break;
            case R.id.share_wechatmoment_iv:
                ShareTools.onSharing(true, mData, mContext, new WechatMoments(mContext), mShareListener);
                break;
            case R.id.share_sinaweibo_iv:
                ShareTools.onSharing(true, mData, mContext, new SinaWeibo(mContext), mShareListener);
                break;
            case R.id.share_qq_iv:
                ShareTools.onSharing(true, mData, mContext, new QQ(mContext), mShareListener);
                break;
            case R.id.share_qzone_iv:
                ShareTools.onSharing(true, mData, mContext, new QZone(mContext), mShareListener);
                break;
            case R.id.share_email_iv:
                ShareTools.onSharing(true, mData, mContext, new Email(mContext), mShareListener);
                break;
            case R.id.share_copy_iv:
                handleClickCopy();
                break;
        }
    }

    public void updateData(QuizResult data) {
        // Returns without touching anything when the context is gone or the Activity is finishing;
        // in that case mData keeps its previous value.
        if(mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }

        mData = data;
        mResultTv.setText(data.getResult());

        // An empty or null title hides the title view entirely instead of leaving a blank line.
        if(TextUtils.isEmpty(data.getTitle())) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            mTitleTv.setText(data.getTitle());
            mTitleTv.setVisibility(View.VISIBLE);
        }

        // Requests a 450 by 500 thumbnail URL for the result image, which the image view then
        // loads.
        String thumbnail = WezeitAPI.getThumnail(data.getImage(), 450, 500);
        mImageIv.setUrl(thumbnail);
        // The share row is animated in each time data arrives.
        mScrollView.showChildWithAnim();

        if(TextUtils.isEmpty(data.getDescription())) {
            mDescriptionSv.setVisibility(View.GONE);
        } else {
            mDescriptionSv.setVisibility(View.VISIBLE);
            String description = data.getDescription();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mDescriptionSv.getLayoutParams();
            DebugUtils.d("quiz2 description size: " + description.length());
            // Worked example: a description of 120 characters gets a fixed 140dp scroll area so
            // the rest scrolls, while one of 50 characters uses WRAP_CONTENT. The limit counts
            // characters, not lines.
            if(description.length() > 80) {
                params.height = WmmUiUtil.dip2px(mContext, 140);
            } else {
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            // Reapplying the params is what makes the new height take effect.
            mDescriptionSv.setLayoutParams(params);
            mResultDescriptionTv.setText(description);
        }
    }

    private void handleClickCopy() {
        // Ignored until updateData has stored a result; a success toast follows each copy.
        if(mData != null) {
            String shareUrl = mData.getShare();
            CommonUtils.copyStr2Clipboard(mContext, shareUrl);
            CommonUtils.showToast(mContext, R.string.copy_success);
        }
    }

    /**
     * Turns each share outcome into a toast that shows ShareTools' message text as given.
     */
    private ShareTools.OnShareListener mShareListener = new ShareTools.OnShareListener() {
        @Override
        public void onShareResult(String msg) {
            CommonUtils.showToast(mContext, msg);
        }
    };
}
