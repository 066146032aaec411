/*
 * Walks one password lifecycle through PasswordSettingActivity, PasswordConfirmActivity and
 * DialogActivity, reading the "dss_password" shared preferences after each step. Results that the
 * framework would deliver are handed back with receiveResult. A return from the background is
 * played by stopping and restarting the settings controller and then moving the looper on. The
 * steps depend on their order: a password must be set before the lock can ask for it, turn it off
 * or change it. The background-lock intent saved earlier is built last as a dialog of its own.
 */
package com.mm.android.direct.more.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app password is set, confirmed, asked for on the return from the background, changed
 * through one new-password screen and turned off; Cancel on the background lock closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {

    /**
     * Opens the same preferences file on every call; the keys read are "password" and "isOpen".
     */
    private static SharedPreferences lock() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dss_password", Context.MODE_PRIVATE);
    }

    /**
     * Fills both fields and presses the title's right text to submit them.
     */
    private static void confirm(PasswordConfirmActivity confirm, String first, String second) {
        ((EditText) confirm.findViewById(R.id.new_password_edit)).setText(first);
        ((EditText) confirm.findViewById(R.id.password_confirm_edit)).setText(second);
        confirm.findViewById(R.id.title_right_text).performClick();
    }

    @Test
    public void passwordIsSetConfirmedAskedForAndTurnedOff() {
        ActivityController<PasswordSettingActivity> settingController = Robolectric.buildActivity(PasswordSettingActivity.class).setup();
        PasswordSettingActivity setting = settingController.get();
        // With the lock off, this arrow opens the confirm screen to set a password.
        setting.findViewById(R.id.device_arrow).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(PasswordConfirmActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<PasswordConfirmActivity> confirmController = Robolectric.buildActivity(PasswordConfirmActivity.class, next).setup();
        PasswordConfirmActivity confirm = confirmController.get();
        // Mismatched entries keep the screen open and show the different-passwords toast.
        confirm(confirm, "1234", "1243");
        assertEquals(confirm.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        confirm(confirm, "1234", "1234");
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Only the password's presence is checked, not the form in which it is stored.
        assertNotNull(lock().getString("password", null));
        // The confirm screen is torn down before its result is handed back, as it would be after a
        // real finish.
        confirmController.pause().stop().destroy();

        // The result is delivered by hand with null data; after RESULT_OK the settings screen has
        // isOpen at 1.
        shadowOf(setting).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(1, lock().getInt("isOpen", 0));

        // the app goes to the background and comes back: the lock asks for the password
        settingController.pause().stop();
        // Stop followed by start plays leaving and returning; 600 ms of looper time lets posted
        // work start the lock dialog.
        settingController.start();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent ask = shadowOf(setting).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        // The lock dialog receives the stored password string exactly as stored, along with flag
        // set to true.
        assertEquals(lock().getString("password", null), ask.getStringExtra("password"));
        assertTrue(ask.getBooleanExtra("flag", false));
        // Resuming completes the lifecycle, so the next clicks act on a resumed screen.
        settingController.resume();

        // turning it off goes through the same check, then the lock is off
        setting.findViewById(R.id.device_arrow).performClick();
        // With the lock on, the same arrow first asks for the password with method 102; an OK
        // answer carrying 102 sets isOpen to 0.
        Intent check = shadowOf(setting).getNextStartedActivity();
        assertEquals(102, check.getIntExtra("method", 0));
        shadowOf(setting).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("method", 102));
        assertEquals(0, lock().getInt("isOpen", 1));

        // changing it: the check answers the settings screen once, and one new-password screen opens
        setting.findViewById(R.id.pwd_modify_layout).performClick();
        Intent modify = shadowOf(setting).getNextStartedActivity();
        // The change row sends method 103, which is different from the code used for turning the
        // lock off.
        assertEquals(103, modify.getIntExtra("method", 0));
        ActivityController<DialogActivity> checkController = Robolectric.buildActivity(DialogActivity.class, modify);
        // Setting the calling activity makes the dialog answer the settings screen through its
        // result.
        shadowOf(checkController.get()).setCallingActivity(setting.getComponentName());
        DialogActivity checkDialog = checkController.setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_new_text)).setText("1234");
        dialog.findViewById(R.id.okBtn).performClick();
        // The settings screen receives exactly the result code and intent that the dialog set.
        shadowOf(setting).receiveResult(modify, shadowOf(checkDialog).getResultCode(), shadowOf(checkDialog).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(PasswordConfirmActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // A null second intent shows that only one new-password screen was started.
        assertNull(shadowOf(setting).getNextStartedActivity());

        // Cancel on the lock asked for on the return from the background closes the app
        DialogActivity backLock = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        // Cancel on the background lock finishes both that dialog and the settings screen under
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        assertTrue(backLock.isFinishing());
        assertTrue(setting.isFinishing());
    }
}
