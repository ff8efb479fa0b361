/*
 * Drives the settings screen end to end in a single test. It logs in through the login screen,
 * seeds a 2048-byte cache file, then toggles both switches, clears the cache, sends feedback,
 * checks for an update and logs out. Each effect is read back through SettingManager, the screen's
 * views, or the latest toast or dialog. All steps share one activity and one stored login, so
 * their order matters: logout comes last, which keeps the logout row visible until then.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.SettingManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: switches, cache, feedback and update stand-ins, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit applies this rule around the test, so the login, feedback and update steps all run
     * while it is active.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Robolectric's application context; the seeded file goes into its cache directory, and every
     * SettingManager read in the test goes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchesClearsCacheSendsFeedbackChecksUpdateAndLogsOut() throws Exception {
        // Without a stored user the logout row would not be shown, and the final visibility and
        // hasUser checks would not hold.
        logIn();
        // A 2048-byte file makes the shown cache size non-zero, so the "0B" check before clearing
        // proves that the size was really read.
        FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "cached.bin"));
        out.write(new byte[2048]);
        out.close();
        // setup() runs create, start and resume, so the screen has bound the switches and the
        // cache size before any click.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(context, SettingActivity.class)).setup().get();

        // switches
        boolean push = SettingManager.isAllowPushMsg(context);
        // Each toggle is compared with the value read just before it, so the check holds for
        // either default: true becomes false and false becomes true.
        activity.findViewById(R.id.menu_quicksetting_pushCheckBox).performClick();
        assertEquals(!push, SettingManager.isAllowPushMsg(context));
        boolean unread = SettingManager.isShowUnreadMsg(context);
        activity.findViewById(R.id.menu_quicksetting_newmsgCheckBox).performClick();
        assertEquals(!unread, SettingManager.isShowUnreadMsg(context));

        // cache size before and after clearing
        TextView size = (TextView) activity.findViewById(R.id.cache_size_tv);
        assertNotEquals("0B", size.getText().toString());
        activity.findViewById(R.id.menu_clear_cache_rl).performClick();
        assertEquals("0B", size.getText().toString());

        // feedback through the Umeng stand-in's dialog
        activity.findViewById(R.id.menu_feedback_rl).performClick();
        // Takes the most recent AlertDialog Robolectric recorded, so it must be the one opened by
        // the click just above.
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        // The field is located by walking the dialog's view tree rather than by an id.
        EditText text = findEditText(feedback.getWindow().getDecorView());
        text.setText("希望加上夜间模式");
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The thanks toast does not appear at once, so the test polls for its text instead of
        // checking right after the click.
        CommentsTest.await(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));

        // update check: the stand-in finds no update
        activity.findViewById(R.id.version_rl).performClick();
        CommentsTest.await(() -> "已经是最新版！".equals(ShadowToast.getTextOfLatestToast()));

        // log out through the confirm dialog
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_quicksetting_logout_rl).getVisibility());
        activity.findViewById(R.id.menu_quicksetting_logout_rl).performClick();
        // Confirms through the right-hand button of the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn_tv).performClick();
        assertFalse(SettingManager.hasUser(context));
        assertEquals(View.GONE, activity.findViewById(R.id.menu_quicksetting_logout_rl).getVisibility());
    }

    private void logIn() {
        Li_MainActivity login = Robolectric.buildActivity(Li_MainActivity.class,
                new Intent(context, Li_MainActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.loginname)).setText("demo");
        ((EditText) login.findViewById(R.id.loginpwd)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        // The click alone does not finish the login, so the test polls until the stored login
        // state is above 1 before going on.
        CommentsTest.await(() -> SettingManager.getUserLoginState(context) > 1);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none; a view that is neither an EditText nor a ViewGroup ends its branch.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
