package com.calvanix.wezeit.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.activity.DoCommentActivity;
import com.calvanix.wezeit.activity.PersonalInfoActivity;
import com.calvanix.wezeit.entity.RegisteredUserData;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Edit the profile: nickname (empty or taken refused), sex, birthday, email and signature; the
 * server keeps each change (a fresh login brings them back).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void editFieldsAndServerKeepsThem() {
        String other = "13800138006";
        // Registered first so that its nickname is already taken when the second account tries it
        // below.
        Screens.registerByPhone(server, other, Screens.PASSWORD);   // its nickname is its number
        // The second registration has to start from a logged-out device.
        Screens.logOutOnDevice();
        String phone = "13800138007";
        Screens.registerByPhone(server, phone, Screens.PASSWORD);

        // Opened while the second account is the one logged in.
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();

        // nickname: empty, then taken, then a free one; typed spaces around a value are dropped
        assertFalse(edit(profile, R.id.nickname_rl, ""));
        // The empty value is refused with the empty-data notice, and the page stays open.
        assertEquals(profile.getString(R.string.notice_data_empty), ShadowToast.getTextOfLatestToast());
        // The first account's number is taken as a nickname, so the server refuses it and the page
        // stays open.
        assertFalse(edit(profile, R.id.nickname_rl, other));
        assertTrue(edit(profile, R.id.nickname_rl, " 小明 "));
        // The stored nickname has the surrounding spaces dropped.
        assertEquals("小明", Screens.deviceUser().getNickName());
        assertTrue(edit(profile, R.id.bind_email_rl, " ming@example.com "));
        assertTrue(edit(profile, R.id.signature_rl, "hello world"));

        // sex, from the pop-up
        Screens.click(profile, R.id.sex_rl);
        // The sex choice is a pop-up window, so it is found through the application's shadow
        // rather than the activity's views.
        PopupWindow pop = shadowOf(profile.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.female_tv).performClick();
        assertEquals(profile.getString(R.string.female), Screens.text(profile, R.id.sex_tv));

        // birthday, from the date picker
        Screens.click(profile, R.id.birthday_rl);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so MARCH is 2 here but shows as 3 in "2000.3.1".
        picker.updateDate(2000, Calendar.MARCH, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);   // the dialog hands the click on through its handler
        assertEquals("2000.3.1", Screens.text(profile, R.id.birthday_tv));
        Screens.waitFor(1000);   // sex and birthday are sent without an answer on screen

        // the server kept them all: log in again from nothing
        Screens.logOutOnDevice();
        assertTrue(Screens.logIn(phone, Screens.PASSWORD).isFinishing());
        RegisteredUserData user = Screens.deviceUser();
        assertEquals("小明", user.getNickName());
        assertEquals("ming@example.com", user.getEmail());
        assertEquals("hello world", user.getSignature());
        // The server keeps female as "2".
        assertEquals("2", user.getSex());
        Calendar birthday = Calendar.getInstance();
        // The birthday comes back in seconds; times 1000 gives the milliseconds that Calendar
        // needs, read in the default time zone.
        birthday.setTimeInMillis(user.getBirthday() * 1000);
        assertEquals(2000, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
        assertEquals(1, birthday.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Opens the edit page of a profile row, types the value and saves; true when the page accepted
     * it and closed.
     */
    private boolean edit(PersonalInfoActivity profile, int row, String value) {
        Screens.click(profile, row);
        // Robolectric only records the started intent, so the edit page is built from it by hand.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        final DoCommentActivity page = Robolectric.buildActivity(DoCommentActivity.class, intent).setup().get();
        Screens.type(page, R.id.comment_et, value);
        // Clears earlier toasts, such as the empty-data notice, so the wait below reacts only to
        // this save.
        ShadowToast.reset();
        Screens.click(page, R.id.titlebar_right_tv);
        // Ends on either outcome: the page closes on success or stays open with a toast on
        // refusal.
        ServerRule.await(() -> page.isFinishing() || ShadowToast.getLatestToast() != null);
        return page.isFinishing();
    }
}
