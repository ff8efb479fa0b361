/*
 * Stand-in for CircularFloatingActionMenu's SubActionButton.Builder (obfuscated "h" in the app's
 * copy): a(Drawable) background, a(FrameLayout.LayoutParams) the button's size and margins,
 * a(View, LayoutParams) its content view, a() builds the button.
 */
package third.com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class h {

    private final Activity activity;
    private Drawable background;
    private FrameLayout.LayoutParams layoutParams;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;

    public h(Activity activity) {
        this.activity = activity;
    }

    public h a(Drawable background) {
        this.background = background;
        return this;
    }

    public h a(FrameLayout.LayoutParams params) {
        this.layoutParams = params;
        return this;
    }

    public h a(View contentView, FrameLayout.LayoutParams params) {
        this.contentView = contentView;
        this.contentParams = params;
        return this;
    }

    /** The button: a frame with the background holding the content view. */
    public View a() {
        FrameLayout button = new FrameLayout(activity);
        // A null background or size stays unset here, while the library's button uses its own
        // default drawable and size.
        button.setBackgroundDrawable(background);
        if (layoutParams != null) {
            button.setLayoutParams(layoutParams);
        }
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            button.addView(contentView, contentParams != null ? new FrameLayout.LayoutParams(contentParams)
                    : new FrameLayout.LayoutParams(-1, -1));
        }
        return button;
    }
}
