/*
 * Lays its children side by side, each exactly the group's size, and moves between them by
 * scrolling this view horizontally. Each addMvgViewImg overload first resets the scroll, the page
 * and the mode flags, then adds pages. Touch handling intercepts horizontal drags and follows the
 * finger with scrollTo. On release, finishDrag picks a page by fling speed or nearest position,
 * while a tap goes to handleClick. snapToScreen animates the move with a Scroller that
 * computeScroll advances each frame, and mCurScreen is the page every other step reads.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.entity.Pager;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager of full-size images, one page per screen width: the home feed's top carousel
 * (one page per Pager, its thumbnail and title) and the welcome overlay's intro pictures or
 * splash ad. Pages follow the finger and snap to the nearest page; the listener hears the page
 * change, when a drag starts and ends (so an enclosing list can stop scrolling), and on the
 * welcome page, a tap on the ad, a tap on the last intro picture, and a drag past the last page.
 */
public class MultiViewGroup extends ViewGroup {

    /**
     * Fling speed in pixels per second, matching computeCurrentVelocity(1000), above which a
     * release turns one page whatever the position. It is compared with raw pixels, not scaled by
     * density.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    /**
     * mDownX and mDownY hold where the current gesture went down; the slop and direction checks
     * measure from here.
     */
    private float mDownX;
    private float mDownY;
    /**
     * X of the previous event; each drag move scrolls by the difference.
     */
    private float mLastX;
    /**
     * True once the gesture has been taken as a horizontal drag. It is also set on down while a
     * snap is still animating, so the group keeps that gesture.
     */
    private boolean mDragging;
    /**
     * Index of the page shown or being snapped to. snapToScreen keeps it within 0 to childCount-1.
     */
    private int mCurScreen;
    private boolean mIsWelcomePage;
    /**
     * Set only by the bitmap overload; it makes a welcome-page tap report onClickImage.
     */
    private boolean mIsAdPage;
    /**
     * Set only by the drawable overload; it makes finishDrag wrap from the last page back to the
     * first.
     */
    private boolean mLoop;
    /**
     * Filled only by the Pager overload, in the same order as the children, so handleClick can map
     * mCurScreen to its item. In the other modes it is empty, so top-image taps do nothing.
     */
    private final List<Pager> mPagerList = new ArrayList<Pager>();
    private OnMvgListener mOnMvgListener;
    private OnClickTopImageListener mOnClickTopImageListener;

    public MultiViewGroup(Context context) {
        this(context, null);
    }

    public MultiViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsWelcomePage(boolean isWelcomePage) {
        mIsWelcomePage = isWelcomePage;
    }

    public void setOnViewChangeListener(OnMvgListener listener) {
        mOnMvgListener = listener;
    }

    public void setOnTopImgClickListener(OnClickTopImageListener listener) {
        mOnClickTopImageListener = listener;
    }

    /**
     * One page per item: its thumbnail, with its title along the bottom. Replaces the pages.
     */
    public void addMvgViewImg(ArrayList<Pager> dataList) {
        resetPages();
        if (dataList == null) {
            return;
        }
        // The items are copied in before the pages are built, so index i in mPagerList is child i.
        mPagerList.addAll(dataList);
        for (Pager pager : dataList) {
            FrameLayout page = new FrameLayout(getContext());
            ImageView iv = newImageView();
            page.addView(iv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (!TextUtils.isEmpty(pager.getThumbnail())) {
                Glide.with(getContext()).load(pager.getThumbnail()).centerCrop().into(iv);
            }
            if (!TextUtils.isEmpty(pager.getTitle())) {
                TextView titleTv = new TextView(getContext());
                titleTv.setText(pager.getTitle());
                titleTv.setTextColor(Color.WHITE);
                titleTv.setBackgroundColor(0x66000000);
                titleTv.setSingleLine(true);
                titleTv.setEllipsize(TextUtils.TruncateAt.END);
                // This is 8 dp in pixels, so the title gets 8 dp at the sides, 4 dp above and 16
                // dp below.
                int pad = (int) (8 * getResources().getDisplayMetrics().density);
                titleTv.setPadding(pad, pad / 2, pad, pad * 2);
                page.addView(titleTv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            addView(page);
        }
    }

    /**
     * One page per drawable (the welcome intro pictures). When loop is true a drag past the last
     * page comes back to the first; when false it reports onScrollOver.
     */
    public void addMvgViewImg(int[] resIdArr, boolean loop) {
        resetPages();
        // Assigned after resetPages, which clears both mode flags.
        mLoop = loop;
        if (resIdArr == null) {
            return;
        }
        for (int resId : resIdArr) {
            ImageView iv = newImageView();
            iv.setImageResource(resId);
            addView(iv);
        }
    }

    /**
     * One page per bitmap (the downloaded splash ad); a tap on it reports onClickImage.
     */
    public void addMvgViewImg(Bitmap[] bitmapArr) {
        resetPages();
        // Assigned after resetPages, so a later overload call turns ad mode off again.
        mIsAdPage = true;
        if (bitmapArr == null) {
            return;
        }
        for (Bitmap bitmap : bitmapArr) {
            ImageView iv = newImageView();
            iv.setImageBitmap(bitmap);
            addView(iv);
        }
    }

    /**
     * Scrolls to the given page and reports it to the listener.
     */
    public void snapToScreen(int whichScreen) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Out-of-range requests are clamped; for example, -1 becomes 0, and 5 with 3 pages becomes
        // 2.
        whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
        int width = getWidth();
        int delta = whichScreen * width - getScrollX();
        if (delta != 0) {
            // Duration is 2 ms per pixel, capped at 600 ms: a 200 px move takes 400 ms, and a full
            // 1080 px page takes 600 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
        }
        // The listener hears only real page changes; snapping back to the same page only animates.
        boolean changed = whichScreen != mCurScreen;
        mCurScreen = whichScreen;
        invalidate();
        if (changed && mOnMvgListener != null) {
            mOnMvgListener.onViewChange(mCurScreen);
        }
    }

    private ImageView newImageView() {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iv;
    }

    private void resetPages() {
        removeAllViews();
        mPagerList.clear();
        mCurScreen = 0;
        mIsAdPage = false;
        mLoop = false;
        mScroller.forceFinished(true);
        // With the scroller stopped, scrollTo(0, 0) shows the first page at once.
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every child is measured at exactly the group's size, whatever its own layout params say.
        int childW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childH = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childW, childH);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans i*width to (i+1)*width; for example, with 1080 px pages, page 2 starts
            // at 2160.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
        }
        // This runs only when no animation is running, so a relayout does not cut a snap short. It
        // keeps the current page in view after a size change.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing. While the scroller runs, each frame moves to its next position and
        // asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mLastX is set here because, once this method intercepts, onTouchEvent receives
                // the gesture from a MOVE without ever seeing its DOWN.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch on a carousel that is still moving is claimed at once, so the children
                // do not take it as a tap.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // A drag is taken only past the touch slop and when it is more horizontal than
                // vertical, so mostly vertical moves are left to the children.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = ev.getX();
                    notifyTouching(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down on the group itself stops any snap, so the finger takes over from the
                // animation.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = mLastX = x;
                mDownY = event.getY();
                // Returning true on down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is checked here, because the gesture already belongs to
                // this view.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    notifyTouching(true);
                }
                if (mDragging) {
                    // deltaX is positive when the finger moves left, which scrolls toward later
                    // pages.
                    int deltaX = (int) (mLastX - x);
                    int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                    // The scroll may overshoot either end by a third of a page; for example, 3
                    // pages of 900 px allow scrollX from -300 to 2100 (1800 + 300).
                    int target = Math.max(-getWidth() / 3, Math.min(getScrollX() + deltaX, maxX + getWidth() / 3));
                    scrollTo(target, 0);
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    finishDrag();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleClick();
                }
                mDragging = false;
                // False is reported at the end of every gesture, including a tap that never
                // reported true.
                notifyTouching(false);
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                return true;
            default:
                return true;
        }
    }

    private void finishDrag() {
        int width = getWidth();
        int count = getChildCount();
        // Pixels per second; a negative value means the finger moved left, toward later pages.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocityX = (int) mVelocityTracker.getXVelocity();
        // Past the last page means scrolled beyond its start by more than the touch slop, which
        // only the overshoot allowance in onTouchEvent makes possible.
        boolean pastLast = count > 0 && getScrollX() > (count - 1) * width + mTouchSlop;
        // A velocity of zero or below means the finger was still moving left or had stopped, not
        // flinging back.
        if (pastLast && velocityX <= 0) {
            if (mLoop) {
                // Loop mode jumps back to page 0 and skips the normal snap below.
                snapToScreen(0);
                return;
            }
            // Without loop, a welcome page reports onScrollOver but still snaps below; the
            // overshoot rounds down to the last page, so the pager settles there.
            if (mIsWelcomePage && mOnMvgListener != null) {
                mOnMvgListener.onScrollOver();
            }
        }
        // A fast fling moves exactly one page from mCurScreen, however far the finger dragged. A
        // rightward finger gives positive velocity and reveals the previous page.
        if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
            snapToScreen(mCurScreen - 1);
        } else if (velocityX < -SNAP_VELOCITY && mCurScreen < count - 1) {
            snapToScreen(mCurScreen + 1);
        } else if (width > 0) {
            // Otherwise the nearest page wins: adding half a width rounds, so scrollX 1400 with
            // 900 px pages gives (1400+450)/900 = 2. A width of 0 skips the snap.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    private void handleClick() {
        // On welcome pages only mOnMvgListener is told; the top-image listener and mPagerList are
        // not used.
        if (mIsWelcomePage) {
            if (mOnMvgListener == null) {
                return;
            }
            if (mIsAdPage) {
                mOnMvgListener.onClickImage();
            } else if (mCurScreen == getChildCount() - 1) {
                mOnMvgListener.onClickStartExp();
            }
            return;
        }
        // Checked against mPagerList, which is empty unless the Pager overload filled it.
        if (mOnClickTopImageListener != null && mCurScreen < mPagerList.size()) {
            mOnClickTopImageListener.onClickTopImage(mPagerList.get(mCurScreen));
        }
    }

    private void notifyTouching(boolean touching) {
        if (mOnMvgListener != null) {
            mOnMvgListener.onTouching(touching);
        }
        if (getParent() != null) {
            // While dragging, ancestors are asked not to intercept, so an enclosing list cannot
            // take the gesture. Passing false when the gesture ends releases them again.
            getParent().requestDisallowInterceptTouchEvent(touching);
        }
    }

    public interface OnMvgListener {
        /**
         * desView is the index of the newly shown page.
         */
        void onViewChange(int desView);

        /**
         * Called with true when a drag starts and with false when any gesture ends.
         */
        void onTouching(boolean isTouching);

        /** The welcome pages were dragged past their last page. */
        void onScrollOver();

        /** The last welcome intro picture was tapped. */
        void onClickStartExp();

        /** The welcome splash ad was tapped. */
        void onClickImage();
    }

    public interface OnClickTopImageListener {
        void onClickTopImage(Pager data);
    }
}
