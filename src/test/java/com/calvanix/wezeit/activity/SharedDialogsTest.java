/*
 * Tests behaviour that lives in the shared base classes and dialogs, either by subclassing them
 * here or by building them on a bare host activity. Two nested subclasses expose base-class calls:
 * GuardedFragment opens the login notice for an action code, and PickerActivity starts the photo
 * flow and keeps the cropped path. The tests then act as the user. They click views in the latest
 * dialog, feed activity results back through Robolectric's shadows, or advance the main looper,
 * and then assert what reached the listener or the next started intent.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.camera.CropImageActivity;
import com.calvanix.wezeit.camera.SelectPhotoActivity;
import com.calvanix.wezeit.dialog.Li_Uup_Dialog;
import com.calvanix.wezeit.dialog.QuizResultDialog;
import com.calvanix.wezeit.dialog.ReportTypeDialog;
import com.calvanix.wezeit.dialog.SelectSexDialog;
import com.calvanix.wezeit.entity.QuizResult;
import com.calvanix.wezeit.fragment.BaseFragment;
import com.calvanix.wezeit.ui.Li_TimerTextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shared dialogs and the base classes' jobs: the login notice of a guarded action opens the
 * login dialog, the photo path goes picker -> crop -> listener, the choice dialogs report.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {

    /** A screen's fragment with a guarded action (as the app's fragments have). */
    public static class GuardedFragment extends BaseFragment {
        /**
         * The action code passed here must come back as the login intent's target extra once the
         * notice's button is clicked.
         */
        void guard(int action) {
            showLoginNoticeDialog(action);
        }
    }

    /** A screen picking a photo (as the profile screen does). */
    public static class PickerActivity extends BaseCameraSwipeBackActivity {
        /**
         * Written only by onCropImageDone; it stays null if the crop is cancelled or never
         * returns.
         */
        String cropped;

        void pick() {
            // The listener is set before the flow starts because the crop result is delivered to
            // it.
            setOnSelectPhotoListener(new OnSelectPhotoInterface() {
                @Override
                public void onCropImageDone(String photoImagePath) {
                    cropped = photoImagePath;
                }

                @Override
                public void onCropImageCancel() {
                }
            });
            // In inline mode the picker activity is started directly, and its result drives the
            // crop step.
            startChoosePhotoByInlineMode();
        }
    }

    @Test
    public void guardedActionOpensTheLoginDialog() {
        // commitNow attaches the fragment synchronously, so guard can open a dialog on its host
        // right away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuardedFragment fragment = new GuardedFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "guarded").commitNow();

        // The same code 18 is expected back as the intent extra below.
        fragment.guard(18);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.notice_report_but_not_login),
                ((TextView) notice.findViewById(R.id.dialog_login_notice_tv)).getText().toString());
        // The register button must both start the login dialog activity and dismiss the notice.
        notice.findViewById(R.id.dialog_login_register_btn).performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(18, started.getIntExtra("key_intent_login_register_target", 0));
        assertFalse(notice.isShowing());
    }

    @Test
    public void pickedPhotoIsCroppedAndReported() {
        // setup() leaves the activity resumed, so it can start the picker and receive results.
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class).setup().get();
        activity.pick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), picker.getComponent().getClassName());

        // receiveResult delivers this as if the picker had returned; the image path it carries
        // must be forwarded unchanged to the crop screen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_image_path", "/sdcard/a.jpg"));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("/sdcard/a.jpg", crop.getStringExtra("intent_key_image_path"));

        // The second result ends the chain, and the cropped path, not the picked one, reaches the
        // listener.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_croped_image_path", "/sdcard/b.jpg"));
        assertEquals("/sdcard/b.jpg", activity.cropped);
    }

    @Test
    public void choiceDialogsReport() {
        // NetErrorActivity serves here only as a window-bearing host for the dialogs.
        Activity host = Robolectric.buildActivity(NetErrorActivity.class).setup().get();

        SelectSexDialog sex = new SelectSexDialog(host);
        // One-element arrays let the lambdas write results out; the Boolean slot starts null, so a
        // listener that never fires fails the check.
        final Boolean[] male = new Boolean[1];
        sex.setOnSelectSexListener(isMale -> male[0] = isMale);
        sex.show();
        // The choice is reported only on confirm: picking female then confirming yields false.
        sex.findViewById(R.id.female_rl).performClick();
        sex.findViewById(R.id.confirm_tv).performClick();
        assertEquals(Boolean.FALSE, male[0]);

        ReportTypeDialog report = new ReportTypeDialog(host);
        final int[] type = new int[1];
        report.setOnReportListener(t -> type[0] = t);
        report.show();
        // One click on this option both reports type 3 and closes the dialog.
        report.findViewById(R.id.attack_btn).performClick();
        assertEquals(3, type[0]);
        assertFalse(report.isShowing());

        final int[] sort = new int[1];
        // This dialog reports its choice as a Message's what code posted to the handler, so the
        // looper must run before the value is visible.
        new Li_Uup_Dialog().show(host, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                sort[0] = msg.what;
            }
        }, "hot");
        ShadowDialog.getLatestDialog().findViewById(R.id.uup_new).performClick();
        // Runs the posted message; without this sort would still read 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sort[0]);
    }

    @Test
    public void quizResultDialogShowsTheResult() {
        Activity host = Robolectric.buildActivity(NetErrorActivity.class).setup().get();
        QuizResultDialog dialog = new QuizResultDialog(host);
        dialog.show();
        QuizResult result = new QuizResult();
        result.setResult("A");
        // The data is bound after show(), so the result view already exists when updateData sets
        // its text.
        dialog.updateData(result);
        assertEquals("A", ((TextView) dialog.findViewById(R.id.quiz_result_tv)).getText().toString());
    }

    @Test
    public void timerTextCountsDown() {
        Activity host = Robolectric.buildActivity(NetErrorActivity.class).setup().get();
        // Attached to the activity's content view before counting starts.
        Li_TimerTextView timer = new Li_TimerTextView(host, null);
        ((android.view.ViewGroup) host.findViewById(android.R.id.content)).addView(timer);
        timer.setTimes(3);
        // With times set to 3, run() shows the first step at once, so the text reads 2 seconds
        // rather than 3.
        timer.run();
        assertEquals("2秒", timer.getText().toString());
        // Advancing the main looper by 1000 ms runs exactly one more step, from 2 to 1; the view
        // is still visible because the count has not reached zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("1秒", timer.getText().toString());
        assertEquals(android.view.View.VISIBLE, timer.getVisibility());
    }
}
