/*
 * Builds one inflated TextView per vote option, tags each with its VoteOption, and sends taps
 * through one shared click listener to the registered OnClickVoteOptionListener. Both
 * addOptionItem overloads remove the current children first, so each call replaces the options.
 * dismissWithAnim plays separate animations on the first two children and hides the whole layout
 * when the second one finishes. setVisibility(VISIBLE) then makes every child visible again.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.ArrayList;

public class CustomVoteLayout extends LinearLayout {

    private Context mContext;
    private static final int TIME_ANIM = 200;
    private OnClickVoteOptionListener mClickVoteOptionListener;

    public CustomVoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Tags each option with a VoteOption holding only its name, so taps are reported like the
     * list overload's.
     */
    public void addOptionItem(String[] optionNames){
        if (optionNames==null || optionNames.length < 1)
            return;

        removeAllViews();

        LayoutInflater lif = LayoutInflater.from(mContext);
        int optionLen = optionNames.length;
        for (int i=0; i<optionLen; i++){
            // Inflating with this as parent but without attaching gives the item
            // LinearLayout.LayoutParams, which the cast below relies on; addView attaches it
            // afterwards.
            TextView addedTV = (TextView) lif.inflate(R.layout.item_vote_option, this, false);
            addedTV.setText(optionNames[i]);
            if (i==0){
                LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) addedTV.getLayoutParams();
                // Only the first option loses its margins; later ones keep the margins from the
                // item layout.
                params.setMargins(0,0,0,0);
            }
            addedTV.setOnClickListener(mOptionClickListener);
            VoteOption option = new VoteOption();
            option.setText(optionNames[i]);
            addedTV.setTag(option);
            addView(addedTV);
        }

        requestLayout();
    }

    public void dismissWithAnim(){
        DebugUtils.d("anim2 dismissWithAnim");
        int cCount = getChildCount();
        for (int i=0; i < cCount; i++) {
            View childV = getChildAt(i);
            // Only children 0 and 1 animate; with a single child the layout is never hidden,
            // because only the second animation's end hides it.
            if (i == 0) {
                dismissWithTranslateAlpha(childV);
            } else if (i== 1) {
                dismissWithTranslateAlpha2(childV);
            }
        }
    }

    private void dismissWithTranslateAlpha(View view)
    {
        Animation animation= AnimationUtils.loadAnimation(mContext, R.anim.vote_btn1);
        view.startAnimation(animation);
        DebugUtils.d("anim2 dismissWithTranslate");
    }

    private void dismissWithTranslateAlpha2(View view)
    {
        Animation animation= AnimationUtils.loadAnimation(mContext, R.anim.vote_btn2);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                DebugUtils.d("anim2 dismissWithTranslate start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DebugUtils.d("anim2 dismissWithTranslate end");
                // Hides the whole layout, not only the child that animated.
                if (getVisibility() != View.INVISIBLE)
                    setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(animation);
    }



    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE restores the children; any other value leaves their states as they are.
        if (visibility == VISIBLE) {
            // 当显示时，显示各附加项
            int cCount = getChildCount();
            DebugUtils.d("visi2 count: "+cCount);
            for (int i=0; i < cCount; i++) {
                View childV = getChildAt(i);
                if (childV.getVisibility() != VISIBLE)
                    childV.setVisibility(VISIBLE);
            }
        }
    }

    public void addOptionItem(ArrayList<VoteOption> voteListData){
        if (voteListData == null || voteListData.size() < 1)
            return;

        removeAllViews();

        LayoutInflater lif = LayoutInflater.from(mContext);
        int optionLen = voteListData.size();
        for (int i=0; i<optionLen; i++){
            VoteOption vOption = voteListData.get(i);
            TextView addedTV = (TextView) lif.inflate(R.layout.item_vote_option, this, false);
            addedTV.setText(vOption.getText());
            if (i==0){
                LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) addedTV.getLayoutParams();
                params.setMargins(0,0,0,0);
            }
            addedTV.setOnClickListener(mOptionClickListener);
            // The caller's own VoteOption object becomes the tag, so the listener later receives
            // that same instance.
            addedTV.setTag(vOption);
            addView(addedTV);
        }

        requestLayout();
    }


    /**
     * Every item added by either overload carries a VoteOption tag, so the cast holds for views
     * created here.
     */
    public View.OnClickListener mOptionClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            VoteOption voteOption=(VoteOption)v.getTag();
            // With no listener set, taps are ignored.
            if (mClickVoteOptionListener != null)
                mClickVoteOptionListener.onClickVoteOption(voteOption);
        }
    };

    public void setOnClickVoteOptionListener(OnClickVoteOptionListener voteOptionListener){
        mClickVoteOptionListener=voteOptionListener;
    }

    public interface OnClickVoteOptionListener{
        public void onClickVoteOption(VoteOption data);
    }
}
