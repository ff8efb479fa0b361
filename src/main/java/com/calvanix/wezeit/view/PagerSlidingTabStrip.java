/*
 * Keeps a row of text tabs in a horizontal scroll view in step with a ViewPager. setViewPager adds
 * one listener to the pager that recolours the tabs and scrolls the selected tab into view on each
 * page change, and forwards all three callbacks to the delegate. It then builds the tabs through
 * notifyDataSetChanged. The row is rebuilt only by notifyDataSetChanged or setTextSize, so either
 * must be called again when the adapter's pages change.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Column tabs above HomeActivity's pager: one tab per page, titled with the adapter's page title;
 * tapping a tab shows its page, and the current page's tab has the selected text colour. Page
 * changes go on to the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    /**
     * Pixels, applied with COMPLEX_UNIT_PX, so the default 14 means 14 px, not 14 sp.
     */
    private int textSize = 14;
    private int selectedColor = 0xffffffff;
    private int normalColor = 0xffc0c0c0;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The listener is added rather than set, so other listeners on the pager keep receiving
        // events.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegate != null) {
                    delegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the selected tab's left edge meets the strip's left edge, as far
                    // as the scroll range allows.
                    smoothScrollTo(tab.getLeft(), 0);
                }
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds the tabs at once; if the pager has no adapter yet, the strip stays empty until
        // notifyDataSetChanged is called again.
        notifyDataSetChanged();
    }

    /** Text size of the tab titles, in pixels. */
    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        notifyDataSetChanged();
    }

    public void setTextColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        // Recolours the existing tabs only; no rebuild is needed.
        updateTabColors();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The delegate receives callbacks only through the listener added in setViewPager, so
        // nothing reaches it before that call.
        delegate = listener;
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Old tabs are dropped first, so with no pager or no adapter the strip ends up empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Side padding of 12 dp, converted to pixels.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tabs are built only after setViewPager stored the pager, so it is set when a
                    // tab is tapped.
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabColors();
    }

    private void updateTabColors() {
        // With no pager, tab 0 is treated as the selected tab.
        int current = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == current ? selectedColor : normalColor);
        }
    }
}
