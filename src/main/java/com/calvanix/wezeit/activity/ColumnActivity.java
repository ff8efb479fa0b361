/*
 * Hosts a single list fragment chosen by the column type passed in the intent, and titles the
 * screen to match. onCreate reads the id and title extras, initWidget reads the column type, and
 * loadData then sets the title, reuses or builds the fragment and shows it. initWidget must run
 * before loadData, which depends on mColumnType. When the screen pauses, a hosted VideoFragment is
 * told to destroy its video.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.fragment.AudioFragment;
import com.calvanix.wezeit.fragment.BaseRefreshFragment;
import com.calvanix.wezeit.fragment.DiscoveryFragment;
import com.calvanix.wezeit.fragment.HomeFragment;
import com.calvanix.wezeit.fragment.Li_HomeFragmentHot;
import com.calvanix.wezeit.fragment.Li_HomeFragmentYouUp;
import com.calvanix.wezeit.fragment.MsgFragment;
import com.calvanix.wezeit.fragment.MySubscribedArticleFragment;
import com.calvanix.wezeit.fragment.MySubscriptionFragment;
import com.calvanix.wezeit.fragment.QuizFragment;
import com.calvanix.wezeit.fragment.VideoFragment;
import com.calvanix.wezeit.fragment.VoteFragment;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;

public class ColumnActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays "6" if the intent is missing, and is reset to "6" when the column type extra is absent
     * or empty.
     */
    private String mColumnType = "6";

    private TextView mTitleTypeTv;

    private BaseRefreshFragment mFragment;
    /**
     * Optional extra; in column type 6 it replaces the type as the argument of the hot-list
     * fragment.
     */
    private String id;
    /**
     * Optional extra; when non-empty it overrides the title chosen from the column type.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column);

        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");

        initView();
        initWidget();
        setupListener();
        loadData();
    }

    private void initView() {
        mTitleTypeTv = (TextView) WmmUiUtil.findViewById(this, R.id.title_type_tv);
        initReturnButton();
        initCommonView();
        setSwipeBackEnable(true);
    }

    private void initWidget() {
        initParams();
    }

    private void setupListener() {

    }

    private void loadData() {
        initTitleTypeValue(mColumnType);

        FragmentManager fm = getSupportFragmentManager();

        DebugUtils.d("save2 loadData mFragment null before: " + (mFragment == null));

        // The fragment is tagged with its column type, so after the activity is recreated, the
        // existing fragment is found here and reused instead of being built again.
        mFragment = (BaseRefreshFragment) fm.findFragmentByTag(mColumnType);
        if (mFragment == null) {
            mFragment = loadFragment(mColumnType);
        }

        DebugUtils.d("save2 loadData mFragment null: " + (mFragment == null) + " mColumnType: " + mColumnType);

        // loadFragment returns null for types it does not know, such as "abc"; the screen then
        // shows only its title and no content.
        if (mFragment != null) {
            // Asks the fragment to run its first refresh, passing 1000, before the transaction
            // that attaches it.
            mFragment.firstRefresh(1000);

            FragmentTransaction ft = fm.beginTransaction();
            DebugUtils.d("save2 loadData mFragment mFragment.isAdded(): " + mFragment.isAdded());
            // Adding only when not yet added keeps a reused fragment from being added a second
            // time, which the fragment manager would reject.
            if (!mFragment.isAdded()) {
                ft.add(R.id.fragment_content_fl, mFragment, mColumnType);
            }

            ft.show(mFragment);

            ft.commit();
        }
    }

    /**
     * Picks a title string resource for known column types. Type "56" has no case here, so its
     * title comes from the layout unless the title extra is set. Type 26 uses the title extra
     * directly.
     */
    private void initTitleTypeValue(String columnType) {

        if ("7".equals(columnType)) {
            mTitleTypeTv.setText(R.string.quiz);
        } else if ("6".equals(columnType)) {
            mTitleTypeTv.setText(R.string.more_hot_column);
        } else if ("2".equals(columnType)) {
            mTitleTypeTv.setText(R.string.video);
        } else if ("18".equals(columnType)) {
            mTitleTypeTv.setText(R.string.audio);
        } else if ("message".equals(columnType)) {
            mTitleTypeTv.setText(R.string.msg);
        } else if ("201".equals(columnType)) {
            mTitleTypeTv.setText(R.string.discovery);
        } else if ("202".equals(columnType)) {
            mTitleTypeTv.setText(R.string.my_suscription);
        } else if ("203".equals(columnType)) {
            mTitleTypeTv.setText(R.string.my_suscribed_article);
        } else if ("13".equals(columnType)) {
            mTitleTypeTv.setText(R.string.vote);
        } else if ("26".equals(columnType)) {
            mTitleTypeTv.setText(title);
        }
        
        mTitleTypeTv = (TextView) WmmUiUtil.findViewById(this, R.id.title_type_tv);
        
        // A non-empty title extra takes priority over every type-based title set above.
        if (title != null && title.length()>0){
        	mTitleTypeTv.setText(title);
        }
        
        if (title != null && title.length()>0){
        	mTitleTypeTv.setText(title);
        }
        
    }

    /**
     * Maps the column type to a new fragment. Most receive the type itself, while 56 and 26
     * receive "0". Type 6 receives the id extra when it is non-empty, so type 6 with id "123"
     * builds Li_HomeFragmentHot("123").
     */
    private BaseRefreshFragment loadFragment(String columnType) {
        if ("7".equals(columnType)) {
        	return new QuizFragment(columnType);
        } else if ("56".equals(columnType)){
        	return new Li_HomeFragmentYouUp("0");
        } else if ("6".equals(columnType)) {
            return new Li_HomeFragmentHot(TextUtils.isEmpty(id) ? columnType : id);
        } else if ("2".equals(columnType)) {
        	return new VideoFragment(columnType);
        } else if ("18".equals(columnType)) {
            return new AudioFragment(columnType);
        } else if ("message".equals(columnType)) {
            return new MsgFragment(columnType);
        } else if ("201".equals(columnType)) {
            return DiscoveryFragment.newInstance(columnType);
        } else if ("202".equals(columnType)) {
            return MySubscriptionFragment.newInstance(columnType);
        } else if ("203".equals(columnType)) {
        	return MySubscribedArticleFragment.newInstance(columnType);
        } else if ("13".equals(columnType)) {
        	return VoteFragment.newInstance(columnType);
        } else if ("26".equals(columnType)) {
        	return new HomeFragment("0");
        } else {
            return null;
        }
    }

    private void initParams() {
        Intent intent = getIntent();

        if (intent != null) {
            mColumnType = intent.getStringExtra("intent_key_column_type");
            
            if (TextUtils.isEmpty(mColumnType)) {
                mColumnType = "6";
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ic_back:
            back();
            break;
        default:
            break;
        }

    }

    /**
     * Finishes with no enter animation and slides this screen out to the right.
     */
    private void back() {
    	finish();
    	overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
    }

    private void clickBack() {
        finish();
    }

    /**
     * Only VideoFragment holds a video to release; other fragment types are left alone.
     */
    private void destroyVideo() {
        if (mFragment instanceof VideoFragment) {
            VideoFragment vf = (VideoFragment) mFragment;
            vf.destroyVideo();
        }
    }

    @Override
    protected void onPause() {
        DebugUtils.d("video2 column activity onpause");
        // The video is destroyed before super.onPause(), so playback stops whenever the screen
        // leaves the foreground.
        destroyVideo();

        super.onPause();
    }
}
