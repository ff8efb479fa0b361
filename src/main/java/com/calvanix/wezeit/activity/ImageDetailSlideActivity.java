/*
 * Shows a full-screen, swipeable gallery of the UrlSize images passed in, starting at a given
 * index. Each non-null entry gets its own ImageDetailFragment in a ViewPager, with an "n/total"
 * counter and buttons to save the current image or close. The list and index come from the
 * launching intent; after recreation, the saved state overrides them, since onSaveInstanceState
 * writes both back under the same keys. mIndex follows the selected page and picks the image to
 * download.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.SimpleFragmentStatePagerAdapter;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.fragment.ImageDetailFragment;
import com.calvanix.wezeit.service.DownloadService;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;

import java.util.ArrayList;

public class ImageDetailSlideActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView mIndexTv;
	private ArrayList<UrlSize> mDataList;

	private SimpleFragmentStatePagerAdapter mAdapter;
	/**
	 * Shared with the pager adapter and refilled in place by initFragmentData.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	
	private int mIndex;
	private int mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		initView();
		initWidget();
		setupListener();
		loadData(savedInstanceState);
	}

	private void initView() {
		initStatusBar(R.color.black);
		mViewPager = (ViewPager) findViewById(R.id.fragment_detail_vp);
		mIndexTv = (TextView) findViewById(R.id.index_tv);
	}

	private void initWidget() {
		mAdapter = new SimpleFragmentStatePagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(mAdapter);
		// Keeps two pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(2);
	}

	private void setupListener() {
		setViewPagerChangeListener();
		findViewById(R.id.mepo_bigpicture_download).setOnClickListener(this);
		findViewById(R.id.fork_ib).setOnClickListener(this);
	}

	private void setViewPagerChangeListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				DebugUtils.d("view2 onPageScrolled arg0: " + arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				DebugUtils.d("view2 onPageScrollStateChanged arg0: " + arg0);
			}

			@Override
			public void onPageSelected(int position) {
				updateDataWhenPageSelected(position);
			}
		});
	}

	private void updateDataWhenPageSelected(final int position) {
		mIndex = position;
		// Example: position 0 with 5 images shows "1/5".
		mIndexTv.setText((mIndex + 1) + "/" + mCount);
	}

	private void loadData(Bundle savedInstanceState) {
		// The intent is read first, then the saved state, so a restored list and index win.
		initParams();
		onRestoreInstance(savedInstanceState);	
		initFragmentData();
	}

	private void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			mDataList = intent.getParcelableArrayListExtra("key_intent_obj");
			mIndex = intent.getIntExtra("key_intent_cur_index", 0);
			DebugUtils.d("detail2 mDataList null: " + (mDataList == null));
			if (mDataList != null) {
				DebugUtils.d("detail2 mDataList size: " + mDataList.size());
			}
		}	
	}

	private void initFragmentData() {
		// With no images, no fragments are made and the counter text is never set.
		if (mDataList == null || mDataList.isEmpty()) {
			return;
		}
		mFragmentList.clear();
		mCount = mDataList.size();
		// A null entry gets no fragment but still counts in mCount.
		for (int i = 0; i < mCount; i++) {
			UrlSize data = mDataList.get(i);
			if (data != null) {
				ImageDetailFragment detailFragment = new ImageDetailFragment(data, i);
				if (i == mIndex) {
					// Marks the fragment for the starting index as the clicked one.
					detailFragment.setCurClickItem();
				}
				mFragmentList.add(detailFragment);
			}
		}
		
		mViewPager.setCurrentItem(mIndex);
		mAdapter.notifyDataSetChanged();
		
		// setCurrentItem does not fire onPageSelected when the page does not change (for example
		// index 0 on a new pager), so the counter is set here directly.
		updateDataWhenPageSelected(mIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the same keys as the intent extras, so onRestoreInstance reads them back the same
		// way.
		outState.putParcelableArrayList("key_intent_obj", mDataList);
		outState.putInt("key_intent_cur_index", mIndex);
		super.onSaveInstanceState(outState);
	}

	private void onRestoreInstance(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mDataList = savedInstanceState.getParcelableArrayList("key_intent_obj");
			mIndex = savedInstanceState.getInt("key_intent_cur_index");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mepo_bigpicture_download:
			clickDownload();
			break;
		case R.id.fork_ib:
			clickForkIb();
			break;
		}
	}

	private void clickForkIb() {
		finish();
	}

	private void clickDownload() {
		startDownloadService();
	}

	private void startDownloadService() {
		// Uses mIndex as the position in mDataList. If there is no image at that position nothing happens.
		if (mDataList == null || mIndex < 0 || mIndex >= mDataList.size()) {
			return;
		}
		UrlSize data = mDataList.get(mIndex);
		String url = data.getUrl();
		// An image that is already saved gets a long toast with its save path and is not
		// downloaded again.
		boolean isImageExist = AppUtils.isMepoImageAlreadySaved(url);
		if (isImageExist) {
			CommonUtils.showToast(ImageDetailSlideActivity.this, "图片已存在" + AppUtils.getImageSavePathByUrl(url),
					android.widget.Toast.LENGTH_LONG);
		} else if(WmmNetworkUtil.isNetworkAvailable(ImageDetailSlideActivity.this)){
			// The URL goes to DownloadService under path_download_url; the "saved" toast is shown
			// as soon as the service is started.
			Intent intent = new Intent(ImageDetailSlideActivity.this, DownloadService.class);
			intent.putExtra("path_download_url", url);
			startService(intent);
			CommonUtils.showToast(ImageDetailSlideActivity.this,
					"图片已保存到 " + AppUtils.getImageSavePathByUrl(url), android.widget.Toast.LENGTH_LONG);
		}else{
			CommonUtils.showToast(ImageDetailSlideActivity.this, R.string.network_state_1);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit animation with a fade for every way this screen closes.
		this.overridePendingTransition(0, R.anim.finish_alpha_anim);
	}
}
