/*
 * Stand-in for the AppMsg library (com.devspark.appmsg, copied into the app as
 * third.com.devspark.appmsg), which no registry serves under this name: a plain working in-app
 * message. It shows a coloured text bar at the top of a parent view (or of the activity's content)
 * for the style's duration and then removes it. Messages are shown one at a time; queued messages
 * with a higher priority come first.
 */
package third.com.devspark.appmsg;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AppMsg {

    /** Show time of a short message, in milliseconds. */
    private static final int LENGTH_SHORT = 3000;

    public static final Style STYLE_INFO = new Style(LENGTH_SHORT, Color.parseColor("#FF33B5E5"));

    private static final ArrayList<AppMsg> QUEUE = new ArrayList<AppMsg>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static AppMsg sShowing;

    private final Activity mActivity;
    private final View mView;
    private final int mDuration;
    private int mPriority;
    private ViewGroup mParent;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            removeView();
            if (sShowing == AppMsg.this) {
                sShowing = null;
            }
            showNext();
        }
    };

    private AppMsg(Activity activity, View view, int duration) {
        mActivity = activity;
        mView = view;
        mDuration = duration;
    }

    public static AppMsg makeText(Activity context, CharSequence text, Style style) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(style.background);
        return new AppMsg(context, view, style.duration);
    }

    /** Higher values are shown before lower ones that are still waiting. */
    public void setPriority(int priority) {
        mPriority = priority;
    }

    /** Shows the message inside the view group with this id instead of the activity content. */
    public void setParent(int parentId) {
        View parent = mActivity.findViewById(parentId);
        mParent = parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }

    public void show() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                int index = QUEUE.size();
                for (int i = 0; i < QUEUE.size(); i++) {
                    if (QUEUE.get(i).mPriority < mPriority) {
                        index = i;
                        break;
                    }
                }
                QUEUE.add(index, AppMsg.this);
                showNext();
            }
        });
    }

    private static void showNext() {
        if (sShowing != null && !HANDLER.hasCallbacks(sShowing.mHide)) {
            // Its hiding was dropped with the main thread's queue, so it no longer counts as shown.
            sShowing.removeView();
            sShowing = null;
        }
        if (sShowing != null || QUEUE.isEmpty()) {
            return;
        }
        AppMsg msg = QUEUE.remove(0);
        if (msg.mActivity.isFinishing()) {
            showNext();
            return;
        }
        sShowing = msg;
        msg.removeView();
        if (msg.mParent != null) {
            msg.mParent.addView(msg.mView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            msg.mActivity.addContentView(msg.mView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        HANDLER.postDelayed(msg.mHide, msg.mDuration);
    }

    private void removeView() {
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    /** Show time and background colour of a message. */
    public static class Style {
        private final int duration;
        private final int background;

        /**
         * background is a colour value here; AppMsg's own Style takes a colour resource id as its
         * second argument.
         */
        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }
}
