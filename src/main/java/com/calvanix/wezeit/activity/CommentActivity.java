/*
 * Shows the comment list for one Pager item received in the launching intent, inside a swipe-back
 * activity. The back button, the hardware back key and a swipe-to-close gesture all go through
 * handleBack. handleBack returns the item's comment count as an int with result code 200 and then
 * finishes. The fragment is found by a fixed tag so it is reused after the activity is recreated.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.fragment.CommentFragment;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CommentActivity extends SwipeBackActivity {

    private static final String TAG = "CommentActivity";
    private CommentFragment mFragment;
    private Pager mData = new Pager();
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        initView();
        initWidget();
        setupListener();
        loadData();
    }

    private void initView() {
        TextView titleTypeTv = (TextView) findViewById(R.id.title_type_tv);
        titleTypeTv.setText("评论");

        back = (ImageButton) findViewById(R.id.ic_back);

    }

    private void initWidget() {

    }

    private void setupListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handleBack();
            }
        });
    }

    private void initParams() {
        Intent intent = getIntent();

        if (intent != null) {
            // This Pager replaces the empty default. It feeds both the comment fragment and the
            // count that handleBack returns.
            mData = intent.getParcelableExtra("key_intent_obj");
        }
    }

    private void loadData() {
        initParams();

        FragmentManager fm = getSupportFragmentManager();

        mFragment = (CommentFragment) fm.findFragmentByTag(TAG);

        DebugUtils.d("save2 loadData mFragment null: " + (mFragment == null));

        // A new fragment is built only when none is found under TAG, so a recreated activity keeps
        // the fragment it already had.
        if (mFragment == null) {
            mFragment = new CommentFragment(mData);
        }

        FragmentTransaction ft = fm.beginTransaction();
        DebugUtils.d("save2 loadData mFragment.isAdded(): " + mFragment.isAdded());
        if (!mFragment.isAdded()) {
            ft.add(R.id.fragment_content_fl, mFragment, TAG);
        }

        ft.show(mFragment);

        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key sends the return through handleBack, so the caller always
        // receives the comment count instead of a plain cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void scrollToFinishActivity() {
        // The result must be set before the swipe gesture finishes the activity, or the caller
        // would not get the count. handleBack already calls finish, and super then completes the
        // swipe close.
        handleBack();

        super.scrollToFinishActivity();
    }

    private void handleBack() {
        Intent data = new Intent();
        // The comment field is converted with AppUtils.convertStrToInt before it is returned, so
        // the caller reads the count as an int under key_intent_comment_count.
        data.putExtra("key_intent_comment_count", AppUtils.convertStrToInt(mData.getComment()));
        setResult(200, data);

        finish();
        
        DebugUtils.d("comment3 mData.getComment(): " + mData.getComment());
    }
}
