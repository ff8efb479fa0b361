/*
 * Album picker that shows the bucket list passed under "key_intent_album_list" in a grid. When a
 * bucket is tapped, it returns that bucket's image list under "key_intent_image_list" with
 * RESULT_OK. The adapter wraps mDataList itself, so filling that list and calling
 * notifyDataSetChanged is how data reaches the grid. The list is also saved to and restored from
 * instance state.
 */
package com.calvanix.wezeit.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.calvanix.wezeit.R;

import java.util.ArrayList;

/**
 * 选择相册页面
 */
public class SelectAlbumActivity extends Activity {

    private SelectAlbumAdapter mAdapter;
    private GridView mRecyclerView;
    /**
     * Shared with the adapter by reference; it is changed in place rather than replaced so the
     * adapter keeps seeing it.
     */
    private ArrayList<ImageBucket> mDataList = new ArrayList<>();
    public static final String KEY_SAVE_IMAGE_LIST = "key_save_image_list";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);

        // initWidget must run before setupListener and loadData, since both use mAdapter.
        initView();
        initWidget();
        setupListener();
        loadData(savedInstanceState);
    }

    private void initView() {
        mRecyclerView = (GridView) findViewById(R.id.recyclerview);
    }

    /**
     * 构造GridView子项的数据源和事件处理
     */
    private void initWidget() {
        mAdapter = new SelectAlbumAdapter(this, mDataList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setupListener() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                handleItemClick(position);
            }
        });

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    private void handleItemClick(final int position) {
        Intent data = new Intent();
        // The position indexes mDataList directly, matching the adapter's item order.
        data.putParcelableArrayListExtra("key_intent_image_list", mDataList.get(position).getDataList());
        setResult(RESULT_OK, data);

        finish();
    }
    private void loadData(final Bundle savedInstanceState) {
        // A fresh start reads the intent; a recreated activity takes the saved list instead.
        if (savedInstanceState == null)
            initParams();
        else
            onRestoreInstance(savedInstanceState);
    }

    private void onRestoreInstance(final Bundle savedInstanceState) {
        ArrayList<ImageBucket> bucketList = savedInstanceState.getParcelableArrayList(KEY_SAVE_IMAGE_LIST);
        mDataList.addAll(bucketList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Passing mDataList here requires ImageBucket to be Parcelable.
        outState.putParcelableArrayList(KEY_SAVE_IMAGE_LIST, mDataList);
        super.onSaveInstanceState(outState);
    }

    private void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<ImageBucket> dataList = intent.getParcelableArrayListExtra("key_intent_album_list");

            mDataList.clear();
            mDataList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
        }
    }


}
