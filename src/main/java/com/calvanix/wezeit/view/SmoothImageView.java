/*
 * Animates the view between its own laid-out box and the box recorded by setOriginalInfo, using
 * scale around a top-left pivot plus translation. transformIn first jumps to the recorded box,
 * then animates back to no scale and no translation. transformOut animates from the current state
 * to the recorded box. Each reports its mode to the listener when the animation ends. If the view
 * or the recorded box has no size, it reports at once without animating.
 */
package com.calvanix.wezeit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoView;

/**
 * Zoomable image that can grow out of, and shrink back into, the place the image had on the
 * screen it was opened from (set with setOriginalInfo: size and on-screen position in px).
 */
public class SmoothImageView extends PhotoView {

	/** Mode reported after transformIn. */
	public static final int STATE_TRANSFORM_IN = 1;
	/** Mode reported after transformOut. */
	public static final int STATE_TRANSFORM_OUT = 2;

	/**
	 * Animation length in milliseconds.
	 */
	private static final long DURATION = 300;

	private int mOriginalWidth;
	private int mOriginalHeight;
	private int mOriginalLocationX;
	private int mOriginalLocationY;
	private TransformListener mTransformListener;

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmoothImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Width and height are in pixels, and the location is in screen coordinates; call this before
	 * either transform.
	 */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		mOriginalWidth = width;
		mOriginalHeight = height;
		mOriginalLocationX = locationX;
		mOriginalLocationY = locationY;
	}

	/** Grows from the original place to the full view. */
	public void transformIn() {
		if (!canTransform()) {
			onTransformDone(STATE_TRANSFORM_IN);
			return;
		}
		// A top-left pivot keeps the left and top edges fixed while scaling, so the translation
		// alone places the box.
		setPivotX(0);
		setPivotY(0);
		// X and Y scale separately; for example, a 200x150 thumbnail with a 1080x1920 view starts
		// at about 0.185 by 0.078.
		setScaleX(originalScaleX());
		setScaleY(originalScaleY());
		// The translation puts the top-left corner at the recorded screen point: the screen x
		// minus the parent's screen x minus this view's left within the parent.
		setTranslationX(originalTranslationX());
		setTranslationY(originalTranslationY());
		animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(DURATION)
				.setListener(doneListener(STATE_TRANSFORM_IN)).start();
	}

	/** Shrinks back to the original place. */
	public void transformOut() {
		if (!canTransform()) {
			onTransformDone(STATE_TRANSFORM_OUT);
			return;
		}
		setPivotX(0);
		setPivotY(0);
		animate().scaleX(originalScaleX()).scaleY(originalScaleY())
				.translationX(originalTranslationX()).translationY(originalTranslationY())
				.setDuration(DURATION).setListener(doneListener(STATE_TRANSFORM_OUT)).start();
	}

	public void setOnTransformListener(TransformListener listener) {
		mTransformListener = listener;
	}

	private boolean canTransform() {
		// Both boxes need a size; otherwise originalScaleX and originalScaleY would divide by zero
		// or scale the view to nothing.
		return getWidth() > 0 && getHeight() > 0 && mOriginalWidth > 0 && mOriginalHeight > 0;
	}

	private float originalScaleX() {
		return mOriginalWidth / (float) getWidth();
	}

	private float originalScaleY() {
		return mOriginalHeight / (float) getHeight();
	}

	private float originalTranslationX() {
		// Example: an original at screen x 40, a parent at screen x 0 and a view left of 0 give a
		// translation of 40.
		return mOriginalLocationX - parentScreenLocation()[0] - getLeft();
	}

	private float originalTranslationY() {
		return mOriginalLocationY - parentScreenLocation()[1] - getTop();
	}

	private int[] parentScreenLocation() {
		int[] location = new int[2];
		// If the parent is not a View, its location counts as 0,0.
		if (getParent() instanceof View) {
			((View) getParent()).getLocationOnScreen(location);
		}
		return location;
	}

	private Animator.AnimatorListener doneListener(final int mode) {
		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// animate() returns the view's one shared animator, so the listener is cleared to
				// keep it from firing after later animations on this view.
				animate().setListener(null);
				onTransformDone(mode);
			}
		};
	}

	private void onTransformDone(int mode) {
		if (mTransformListener != null) {
			mTransformListener.onTransformComplete(mode);
		}
	}

	public interface TransformListener {
		/** mode: STATE_TRANSFORM_IN (1) or STATE_TRANSFORM_OUT (2). */
		void onTransformComplete(int mode);
	}
}
