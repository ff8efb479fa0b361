/*
 * Arranges child views in rows that wrap at the available width, with one fixed gap between
 * neighbours and between rows. addNoBorderLabel rebuilds the children from a list of tags, each as
 * a TextView whose click passes its tag to the listener set with setOnLabelClickListener.
 * onMeasure and onLayout walk the children with the same wrapping rule and gap, so the rows placed
 * at layout match the ones whose height was measured.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvanix.wezeit.entity.MepoTag;

import java.util.List;

/**
 * Lays its children out left to right, starting a new row when one does not fit. Used for the
 * search screen's hot search labels: addNoBorderLabel shows one plain text label per tag, and a
 * tap on a label reports its tag.
 */
public class FlowLayout extends ViewGroup {

    private final int mSpacing;
    private OnLabelItemClickListener mOnLabelClickListener;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 8 dp in pixels (16 px at density 2), used as the gap between labels and between
        // rows and as the label padding.
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnLabelClickListener(OnLabelItemClickListener listener) {
        mOnLabelClickListener = listener;
    }

    /**
     * Shows the given tags as borderless labels, replacing the labels shown before.
     */
    public void addNoBorderLabel(List<MepoTag> tags) {
        // Old labels are dropped first, so a null list leaves the layout empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        int padH = mSpacing;
        int padV = mSpacing / 2;
        for (final MepoTag tag : tags) {
            TextView label = new TextView(getContext());
            label.setText(tag.getContent());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setTextColor(Color.DKGRAY);
            label.setSingleLine(true);
            label.setPadding(padH, padV, padH, padV);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLabelClickListener != null) {
                        mOnLabelClickListener.onLabelItemClick(tag);
                    }
                }
            });
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child fits on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A child wraps only when the row already holds something, so a child wider than the
            // row still gets a row of its own. Example: with maxWidth 100, gap 10 and three 40 px
            // children, x goes 0, 50, 100; the third child would end at 140, so it starts a second
            // row, and widest is 90.
            if (x > 0 && x + cw > maxWidth) {
                height += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            x += cw + mSpacing;
            // x includes a trailing gap after each child, which is subtracted here so the gap
            // after the last child does not count toward the width.
            widest = Math.max(widest, x - mSpacing);
            rowHeight = Math.max(rowHeight, ch);
        }
        // The last row's height is added here, since no following child closed that row.
        height += rowHeight;
        int w = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually given, with the same rule and gap as onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (x > 0 && x + cw > maxWidth) {
                y += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + cw, getPaddingTop() + y + ch);
            x += cw + mSpacing;
            rowHeight = Math.max(rowHeight, ch);
        }
    }

    public interface OnLabelItemClickListener {
        void onLabelItemClick(MepoTag label);
    }
}
