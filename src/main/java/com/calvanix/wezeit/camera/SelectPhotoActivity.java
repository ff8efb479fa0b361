/*
 * Shows the device's gallery images in a grid, lets the user pick one, and returns its path to the
 * caller as the activity result. PhotoAsyncTask fills the image list and the album (bucket) list
 * through onLoadFinished. The image list is the same object handed to SelectPhotoAdapter, so the
 * grid changes whenever that list is edited in place and notifyDataSetChanged is called. The album
 * button opens SelectAlbumActivity with the bucket list, and the images it sends back replace the
 * grid. Both lists and a load-finished flag are saved across recreation, so a finished scan is not
 * repeated.
 */
package com.calvanix.wezeit.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.ArrayList;

/**
 * 手机图库部分功能
 */
public class SelectPhotoActivity extends Activity implements PhotoAsyncTask.LoaderCallbacks, View.OnClickListener {

    /**
     * Request code that tags results coming back from SelectAlbumActivity; onActivityResult reacts
     * only to this code.
     */
    private static final int    INTENT_RESULT_JUMP_ABLUM_PAGE      = 101;
    /**
     * Extra key under which the album page returns its image list; hanleActivityBackFromAblum
     * reads it.
     */
    public static final  String KEY_INTENT_IMAGE_LIST              = "key_intent_image_list";
    /**
     * Extra key used to send the bucket list to the album page.
     */
    public static final  String KEY_INTENT_ALBUM_LIST              = "key_intent_album_list";
    public static final  String KEY_SAVE_IMAGE_LIST                = "key_save_image_list";
    public static final  String KEY_SAVE_ALBUM_LIST                = "key_save_album_list";
    /**
     * Boolean extra read from the launching intent; it defaults to true when absent.
     */
    public static final  String KEY_IS_DIALOG_MODE                 = "KEY_IS_DIALOG_MODE";
    /**
     * Bundle key for mLoadFinished; loadData checks it to decide whether the saved lists can be
     * used or a rescan is needed.
     */
    private static final String KEY_SAVE_LOAD_FINISHED             = "key_save_load_finished";

    private GridView              mRecyclerView;
    private SelectPhotoAdapter mAdapter;
    /**
     * Passed to the adapter by reference, so it is only ever edited with clear/addAll and never
     * reassigned; a new list object would leave the grid showing stale data.
     */
    private ArrayList<ImageItem>  mDataList      = new ArrayList<>();
    private ArrayList<ImageBucket> mBucketList    = new ArrayList<>();

    private boolean mIsDialogMode = true;
    /**
     * Becomes true once the scan delivers results or lists are restored from a finished earlier
     * scan.
     */
    private boolean mLoadFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        initView();
        initWidget();
        setupListener();
        loadData(savedInstanceState);
    }

    private void initView() {
        mRecyclerView = (GridView) findViewById(R.id.recyclerview);
    }

    private void initWidget() {
        initParams();
        mAdapter = new SelectPhotoAdapter(this, mDataList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initParams() {
        Intent intent = getIntent();
        if(intent != null){
            mIsDialogMode = intent.getBooleanExtra(KEY_IS_DIALOG_MODE, true);
        }
    }

    private void setupListener() {
        findViewById(R.id.album_tv).setOnClickListener(this);
        findViewById(R.id.close_ib).setOnClickListener(this);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                handleItemClick(position);
            }
        });
    }

    /**
     * A camera entry (isCamera == 1) is returned with an empty path, which lets the caller tell
     * the camera tile apart from a real photo; otherwise the image's file path is returned.
     */
    private void handleItemClick(int position) {
        Intent data = new Intent();
        ImageItem item = mDataList.get(position);
        String path = item.getPath();
        if(item.getIsCamera() == 1){
            path = "";
        }
        data.putExtra("intent_key_image_path", path);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadData(Bundle savedInstanceState) {
        if(savedInstanceState == null || !savedInstanceState.getBoolean(KEY_SAVE_LOAD_FINISHED)){
            // The task is started on a fresh launch or when the previous scan had not finished;
            // otherwise the lists come from the saved bundle, so a rotation does not rescan the
            // gallery. Dialog mode is passed in inverted.
            new PhotoAsyncTask(this, this, !mIsDialogMode).execute();
        }else{
            // Keeps the flag true, so the next onSaveInstanceState again stores a finished state.
            mLoadFinished = true;
            onRestoreInstance(savedInstanceState);
        }
    }

    /**
     * Runs on a new activity instance whose lists are still empty, so addAll leaves exactly the
     * saved contents.
     */
    private void onRestoreInstance(Bundle savedInstanceState) {
        ArrayList<ImageItem> dataList = savedInstanceState.getParcelableArrayList(KEY_SAVE_IMAGE_LIST);
        ArrayList<ImageBucket> bucketList = savedInstanceState.getParcelableArrayList(KEY_SAVE_ALBUM_LIST);

        DebugUtils.d("save2 onRestoreInstance dataList size: " + dataList.size() + " bucketList size: " + bucketList.size());

        mDataList.addAll(dataList);
        mAdapter.notifyDataSetChanged();

        mBucketList.addAll(bucketList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DebugUtils.d("save2 onSaveInstanceState");
        // The lists are stored even before the scan finishes; in that case the stored flag is
        // false and loadData rescans instead of using them.
        outState.putParcelableArrayList(KEY_SAVE_IMAGE_LIST, mDataList);
        outState.putParcelableArrayList(KEY_SAVE_ALBUM_LIST, mBucketList);
        outState.putBoolean(KEY_SAVE_LOAD_FINISHED, mLoadFinished);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadFinished(ArrayList<ImageItem> dataList, ArrayList<ImageBucket> bucketList) {
        // The image list is cleared before filling, so the grid shows only this scan's results;
        // the bucket list is appended to.
        mLoadFinished = true;
        mDataList.clear();
        mDataList.addAll(dataList);
        mAdapter.notifyDataSetChanged();

        mBucketList.addAll(bucketList);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.album_tv){
            handleClickAlbum();
        }else if(id == R.id.close_ib){
            finish();
        }
    }

    private void handleClickAlbum() {
        jump2AlbumPage(mBucketList);
    }

    /**
     * The result comes back through onActivityResult with INTENT_RESULT_JUMP_ABLUM_PAGE.
     */
    private void jump2AlbumPage(ArrayList<ImageBucket> bucketList) {
        Intent intent = new Intent(this, SelectAlbumActivity.class);
        intent.putParcelableArrayListExtra(KEY_INTENT_ALBUM_LIST, bucketList);
        startActivityForResult(intent, INTENT_RESULT_JUMP_ABLUM_PAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case INTENT_RESULT_JUMP_ABLUM_PAGE:
                hanleActivityBackFromAblum(data);
               break;
        }

    }

    /**
     * A null intent, as when the album page finishes without setting one, leaves everything
     * unchanged. Once an intent arrives the album button is hidden even if its list is empty; an
     * empty or missing list keeps the current grid.
     */
    private void hanleActivityBackFromAblum(Intent data) {
        if(data != null){
            findViewById(R.id.album_tv).setVisibility(View.INVISIBLE);
            ArrayList<ImageItem> dataList = data.getParcelableArrayListExtra(KEY_INTENT_IMAGE_LIST);
            if(dataList != null && dataList.size() > 0 ){
                mDataList.clear();
                mDataList.addAll(dataList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
