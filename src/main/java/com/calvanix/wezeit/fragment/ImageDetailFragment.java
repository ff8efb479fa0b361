/*
 * Shows one image on a detail page. A loader view downloads the image from the stored UrlSize URL.
 * When loading completes, a handler message posted 50 ms later swaps in a zoomable SmoothImageView
 * that holds a bitmap copy of the loaded drawable. The zoom view gets the thumbnail's original
 * size and screen position so it can animate from there, but only on the tapped item and only when
 * isAnim is 1. A tap on either view closes the activity: at once when isAnim is 0, otherwise after
 * the zoom-out transform finishes.
 */
package com.calvanix.wezeit.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.SmoothImageView;

import net.frakbot.imageviewex.ImageViewNext;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 负责缩放的fragment
 *
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Bundle keys that onSaveInstanceState writes and onRestoreInstance reads back, so the data
	 * and index survive recreation.
	 */
	private final String SAVE_KEY_OBJ = "save_key_obj";
	private final String SAVE_KEY_INDEX = "save_key_index";
	
	private static final int MSG_SHOW_REAL_IMAGE = 100;
	/**
	 * Milliseconds between the loader's completion callback and the swap to the zoom view.
	 */
	private static final int TIME_DELAY_SHOW_REAL_IMAGE = 50;
	
	private ImageViewNext mLoadIv;
	private SmoothImageView mShowPhotoView;
	private ProgressBar mPb;
	private UrlSize mData;
	private int mIndex;
	/**
	 * Read by showZoomImageView when the swap runs, so it must be set before loading completes for
	 * transformIn to play.
	 */
	private boolean mIsClickItem = false;
	
	public ImageDetailFragment() {
		
	}
	
	/**
	 * When the system recreates a fragment it uses the empty constructor, so these fields then
	 * come only from the bundle read in loadData.
	 */
	public ImageDetailFragment(UrlSize data, int index) {
		mIndex = index;
		mData = data;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_image_detail, container, false);
		initView(convertView);
		initWidget();
		setupListener(convertView);
		return convertView;
	}
	
	public void setCurClickItem() {
		mIsClickItem = true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(savedInstanceState);
	}
	
	private void initView(View convertView) {
		ImageViewNext.setClassErrorDrawable(R.color.firstpager_no_image);
		mLoadIv = (ImageViewNext) WmmUiUtil.findViewById(convertView, R.id.load_image_iv);
		mShowPhotoView = (SmoothImageView) WmmUiUtil.findViewById(convertView, R.id.show_image_iv);
		mLoadIv.setErrorDrawable(getResources().getDrawable(R.color.firstpager_no_image));
		mPb = (ProgressBar) WmmUiUtil.findViewById(convertView, R.id.pb);
	}
	
	private void initWidget() {
	}
	
	private void setupListener(View convertView) {
		setupLoadImageListener();
		mLoadIv.setOnClickListener(this);
		mShowPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				handleClickImage();
			}
		});
		
		mShowPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				handleClickImage();
			}
		});
	}
	
	private void setupLoadImageListener() {
		mLoadIv.setLoadCallbacks(new ImageViewNext.ImageLoadCompletionListener() {
			
			@Override
			public void onLoadStarted(ImageViewNext v, ImageViewNext.CacheLevel cacheLevel) {
				
			}
			
			@Override
			public void onLoadError(ImageViewNext v, ImageViewNext.CacheLevel cacheLevel) {
				
			}
			
			@Override
			public void onLoadCompleted(ImageViewNext v, ImageViewNext.CacheLevel cacheLevel) {
				// Skips the delayed swap once the activity is gone or finishing.
				if (!isActivityInvalid()) {
					DebugUtils.d("detail2 onLoadCompleted mIndex: " + mIndex);
				 	sendShowZoomImageMsg();
				}
			}
		});
	}
	
	protected boolean isActivityInvalid() {
		return getActivity() == null || getActivity().isFinishing();
	}
	
	private void handleLoadImageDone() {
		DebugUtils.d("detail2 handleLoadImageDone mIndex: " + mIndex);
		if (mPb.getVisibility() == View.VISIBLE) {
			mPb.setVisibility(View.INVISIBLE);
		}
		
		if (mLoadIv.getVisibility() == View.VISIBLE) {
			mLoadIv.setVisibility(View.INVISIBLE);
		}
		
		// URLs ending in gif, in any letter case, stay in the loader view. Other images move to
		// the zoom view when the loader holds a drawable, and fall back to the loader view when it
		// holds none.
		if (mData != null && mData.getUrl().toLowerCase().endsWith("gif")) {
			showNormalImageView(); 
		} else {
			Drawable drawable = mLoadIv.getDrawable();
			if (drawable != null) {
				showZoomImageView(drawable);
			} else {
				showNormalImageView();
			}
		}
	}
	
	private void showNormalImageView() {
		mLoadIv.setVisibility(View.VISIBLE);
		mShowPhotoView.setVisibility(View.INVISIBLE);
	}
	
	private void showZoomImageView(Drawable drawable) {
		if (drawable != null) {
			Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
			// A failed conversion leaves the zoom view empty and skips both the original-info and
			// animation steps.
			if (bitmap == null) {
				return;
			}
			mShowPhotoView.setImageBitmap(BitmapUtils.drawableToBitmap(drawable));
		} 
		// Passes the thumbnail's width, height and on-screen position so transformIn and
		// transformOut can animate between it and the full view.
		mShowPhotoView.setOriginalInfo(mData.getWidth(), mData.getHeight(), mData.getLocationX(), mData.getLocationY());
		if (mIsClickItem && mData.getIsAnim() == 1) {
			mShowPhotoView.transformIn();
		}
	}
	
	/**
	 * Restoring runs before loadImage, so a recreated fragment loads the URL from the saved bundle
	 * instead of from empty fields.
	 */
	private void loadData(final Bundle savedInstanceState) {
		onRestoreInstance(savedInstanceState);
		loadImage();
		if (mIsClickItem) {
			
		}
	}
	
	private void sendShowZoomImageMsg() {
		mUIHandler.sendEmptyMessageDelayed(MSG_SHOW_REAL_IMAGE, TIME_DELAY_SHOW_REAL_IMAGE);
	}
	
	private void loadImage() {
		// With no data or an empty URL nothing is loaded, so no completion callback arrives and
		// the zoom view is never filled.
		if (mData == null || TextUtils.isEmpty(mData.getUrl())) {
			return;
		}
		mLoadIv.setUrl(mData.getUrl());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(SAVE_KEY_OBJ, mData);
		outState.putInt(SAVE_KEY_INDEX, mIndex);
		super.onSaveInstanceState(outState);
	}
	
	private void onRestoreInstance(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mData = savedInstanceState.getParcelable(SAVE_KEY_OBJ);
			mIndex = savedInstanceState.getInt(SAVE_KEY_INDEX);
		}
	}
	
	@Override
	public void onClick(View v) {
		DebugUtils.d("detail2 onClick");
		switch (v.getId()) {
			case R.id.load_image_iv:
				handleClickImage();
				break;
		}
	}
	
	/**
	 * Its single message type runs handleLoadImageDone on the looper of the thread that created
	 * the fragment.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_REAL_IMAGE:
					handleLoadImageDone();
					break;
			}
		}
	};
	
	private void handleClickImage() {
		DebugUtils.d("detail2 handleClickImage");
		// isAnim 0 closes the activity at once. Any other value plays the zoom-out and closes only
		// when the transform listener reports mode 2.
		if (mData.getIsAnim() == 0) {
			getActivity().finish();
		} else {
			mShowPhotoView.setOnTransformListener(new SmoothImageView.TransformListener() {
				@Override
				public void onTransformComplete(int mode) {
					if (mode == 2) {
						getActivity().finish();
					}
				}
			});
			mShowPhotoView.transformOut();
		}
	}
	
}
