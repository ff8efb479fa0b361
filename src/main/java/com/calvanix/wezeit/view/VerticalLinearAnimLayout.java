/*
 * Stacks its children in one column and can animate them as a group. onMeasure takes the first
 * child's width as the item size, and onLayout and both animations read that value, so a measure
 * pass must come before either one. Showing slides every child up from near the bottom with an
 * overshoot. Hiding slides every child down while fading it out. Visibility is set when the
 * returned animation ends.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

public class VerticalLinearAnimLayout extends ViewGroup {

	/**
	 * The width of the first child, set in onMeasure; it is also used as the vertical step between
	 * children.
	 */
	private int mItemSize;

	private int mAnimDurTime = 500;

	public VerticalLinearAnimLayout(Context context) {
		this(context, null);
	}

	public VerticalLinearAnimLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalLinearAnimLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Children start half an item down. With mItemSize 100, tops are 50, 150 and 250.
			int top =  mItemSize * i + mItemSize / 2;
			int left = 0;
			child.layout(left, top, left + child.getMeasuredWidth(), top
					+ child.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		if (count >= 1) {
			View child = getChildAt(0);
			mItemSize = child.getMeasuredWidth();
			// The width ignores the spec and matches the first child. The height leaves one spare
			// item: 3 children at 100 give 400. With no children, super's size is kept.
			setMeasuredDimension(mItemSize, mItemSize * (count +1));
		}
	}
	
	public void visibleWithAnim(final boolean show) {
		// Made visible first so the children can be seen while they animate, including when
		// hiding.
		setVisibility(View.VISIBLE);
		Animation anim = null;
		if(show) {
			anim = handleApproach2TopByAnim();
		}else {
			anim = handleExpand2BottomByAnim();
		}
		// Only the last child's set gets the listener, so visibility is settled when that child's
		// animation ends.
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(show){
					setVisibility(View.VISIBLE);
				}else {
					setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private Animation handleApproach2TopByAnim() {
		int count = getChildCount();
		Animation animation = null;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Places each child's start at height minus half an item. For height 400, item 100,
			// top 50: 400-50-50 = 300, so it starts at y 350.
			int heightDy = getMeasuredHeight() - mItemSize / 2 - child.getTop();
			// Passing true makes the set's OvershootInterpolator apply to the animations inside
			// it.
			animation = new AnimationSet(true);
			((AnimationSet) animation).setInterpolator(new OvershootInterpolator(2));
			Animation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, heightDy, Animation.ABSOLUTE, 0);
			((AnimationSet) animation).addAnimation(translateAnimation);

			animation.setDuration(mAnimDurTime);
			child.startAnimation(animation);
		}

		return animation;
	}

	private Animation handleExpand2BottomByAnim() {
		int count = getChildCount();
		Animation animation = null;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Each child ends at height minus one item. For height 400, item 100, top 150:
			// 400-100-150 = 150, so it ends at y 300.
			int heightDy = getMeasuredHeight() - mItemSize - child.getTop();
			animation = new AnimationSet(true);
			((AnimationSet) animation)
					.setInterpolator(new OvershootInterpolator(1));
			Animation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, heightDy);

			// The fade is added to the same set, so it runs together with the slide for the same
			// duration.
			Animation alphaAnimation = new AlphaAnimation(1,0);
			
			((AnimationSet) animation).addAnimation(alphaAnimation);
			((AnimationSet) animation).addAnimation(translateAnimation);

			animation.setDuration(mAnimDurTime);
			child.startAnimation(animation);
		}

		return animation;
	}

}
