/*
 * Stand-in for CircularFloatingActionMenu (com.oguzdev.circularfloatingactionmenu.library, copied
 * into the app as third.com.oguzdev...; its members are obfuscated), which no registry serves: a
 * menu of sub action buttons attached to an anchor view. Tapping the anchor opens the menu (the
 * buttons are shown in the activity's content frame, in a column above the anchor) or closes it.
 * a() tells whether it is open, a(boolean) closes it.
 */
package third.com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class FloatingActionMenu {

    private final Activity activity;
    private final View anchor;
    private final List<View> subActionViews;
    private final int radius;
    private boolean open;

    FloatingActionMenu(Activity activity, View anchor, List<View> subActionViews, int radius) {
        this.activity = activity;
        this.anchor = anchor;
        this.subActionViews = subActionViews;
        this.radius = radius;
        if (anchor != null) {
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    /** True while the sub action buttons are shown. */
    public boolean a() {
        return open;
    }

    /** Closes the menu (animate is accepted for the app's calls; the buttons just go away). */
    public void a(boolean animate) {
        for (View v : subActionViews) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        open = false;
    }

    /** Opens the menu: the buttons stand in a column above the anchor, radius apart. */
    public void open() {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        int[] anchorPos = new int[2];
        int[] contentPos = new int[2];
        anchor.getLocationOnScreen(anchorPos);
        content.getLocationOnScreen(contentPos);
        int left = anchorPos[0] - contentPos[0];
        int top = anchorPos[1] - contentPos[1];
        for (int i = 0; i < subActionViews.size(); i++) {
            View v = subActionViews.get(i);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(radius, radius);
            lp.leftMargin = left;
            // The library spreads buttons on an arc between start and end angles. This stub stacks
            // radius-sized squares upward and clamps them at zero.
            lp.topMargin = Math.max(0, top - (i + 1) * radius);
            if (v.getParent() == null) {
                content.addView(v, lp);
            }
        }
        open = true;
    }

    private void toggle() {
        if (open) {
            a(true);
        } else {
            open();
        }
    }
}
