/*
 * Stand-in for CircularFloatingActionMenu's FloatingActionMenu.Builder (obfuscated "c" in the
 * app's copy): a(View) adds a sub action button, a(int) sets the distance between buttons, a() and
 * b() keep the default start and end angles, b(View) attaches the menu to its anchor, c() builds it.
 */
package third.com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class c {

    private final Activity activity;
    private final List<View> subActionViews = new ArrayList<View>();
    private int radius = 100;
    private View anchor;

    public c(Activity activity) {
        this.activity = activity;
    }

    public c a(View subActionView) {
        subActionViews.add(subActionView);
        return this;
    }

    public c a(int radius) {
        this.radius = radius;
        return this;
    }

    /** Default start angle. */
    public c a() {
        return this;
    }

    /** Default end angle. */
    public c b() {
        return this;
    }

    public c b(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public FloatingActionMenu c() {
        return new FloatingActionMenu(activity, anchor, subActionViews, radius);
    }
}
