package com.mm.android.direct.cloud;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.cloud.db.DatabaseHelper;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cloud.cloudpwd.EncryptionConfirmPwdActivity;
import com.mm.android.direct.cloud.cloudpwd.EncryptionForgetPwdActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud record password of a device is set again through the forget-password screens
 * (code sent to the account, then the new password twice); a wrong code or two different passwords
 * show the app's message.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordPasswordTest {
    private static final String USER = "tester@example.com";
    private static final String CAMERA = "4C0123PAZ00001";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Runs each AsyncTask's background work at once on the calling thread, so the screens'
        // requests complete during the taps and the awaits below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        StandInDevices.signIn(USER);
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's setup may start other screens. Clearing them leaves the started-activity
        // queue holding only what the forget screen starts later.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Builds the forget-password screen through create, start and resume, with the camera serial
     * as its "devSN" extra.
     */
    private EncryptionForgetPwdActivity forgetScreen() {
        return Robolectric.buildActivity(EncryptionForgetPwdActivity.class,
                new Intent(app, EncryptionForgetPwdActivity.class).putExtra("devSN", CAMERA)).setup().get();
    }

    /**
     * True once the latest toast's text equals the given text. equals is called on the expected
     * text, so a missing toast reads as false rather than throwing.
     */
    private static boolean toastIs(String text) throws Exception {
        return StandInDevices.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newPasswordIsSetAfterTheMailedCode() throws Exception {
        EncryptionForgetPwdActivity forget = forgetScreen();
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer at once, so the code is there when
        // the pattern reads it.
        System.setOut(new PrintStream(mail, true));
        try {
            forget.findViewById(R.id.register_code_count_down).performClick();
            assertTrue(toastIs(app.getString(R.string.user_verify_valid_code_valid_code_sent)));
        } finally {
            // Restored in finally so a failed assertion does not leave standard output captured
            // for later tests.
            System.setOut(out);
        }
        // Group 1 is the first six digits after ": " on the line naming this user; a line ending
        // in ": 482913" yields "482913".
        Matcher code = Pattern.compile("verification code for " + USER + " .*: (\\d{6})").matcher(mail.toString());
        assertTrue(code.find());
        ((EditText) forget.findViewById(R.id.register_code)).setText(code.group(1));
        forget.findViewById(R.id.register_code_next).performClick();
        // Next only starts a screen once the code is accepted. peek leaves the intent queued for
        // the get below.
        assertTrue(StandInDevices.await(() -> shadowOf(forget).peekNextStartedActivity() != null));

        Intent next = shadowOf(forget).getNextStartedActivity();
        // The confirm screen learns which camera to change only from this forwarded extra.
        assertEquals(CAMERA, next.getStringExtra("devSN"));
        EncryptionConfirmPwdActivity confirm = Robolectric.buildActivity(EncryptionConfirmPwdActivity.class, next).setup().get();
        ((EditText) confirm.findViewById(R.id.et_input_psw)).setText("Record2026");
        ((EditText) confirm.findViewById(R.id.et_input_psw_again)).setText("Record2026");
        confirm.findViewById(R.id.encryption_confirm).performClick();

        assertTrue(toastIs(app.getString(R.string.common_msg_pwd_modify_success)));
        assertTrue(confirm.isFinishing());
        assertEquals(163, shadowOf(confirm).getResultCode());
        assertTrue(Easy4IpComponentApi.instance().QueryCloudRecords(CAMERA, 0, 0, 3600_000L, 1).contains("\"Encrypted\":true"));
    }

    @Test
    public void wrongCodeShowsTheAppsMessage() throws Exception {
        EncryptionForgetPwdActivity forget = forgetScreen();
        forget.findViewById(R.id.register_code_count_down).performClick();
        assertTrue(toastIs(app.getString(R.string.user_verify_valid_code_valid_code_sent)));
        ((EditText) forget.findViewById(R.id.register_code)).setText("1234567");
        forget.findViewById(R.id.register_code_next).performClick();

        assertTrue(toastIs(app.getString(R.string.mobile_common_bec_user_invalid_valid_code)));
        // A rejected code starts no screen, so the queue cleared in setup stays empty.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void differentPasswordsShowTheAppsMessage() throws Exception {
        EncryptionConfirmPwdActivity confirm = Robolectric.buildActivity(EncryptionConfirmPwdActivity.class,
                new Intent(app, EncryptionConfirmPwdActivity.class).putExtra("devSN", CAMERA)).setup().get();
        ((EditText) confirm.findViewById(R.id.et_input_psw)).setText("Record2026");
        ((EditText) confirm.findViewById(R.id.et_input_psw_again)).setText("Record2027");
        confirm.findViewById(R.id.encryption_confirm).performClick();

        // Checked without waiting: the mismatch message must already be the latest toast when the
        // click returns.
        assertEquals(app.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
        // The screen stays open so the user can type the passwords again.
        assertFalse(confirm.isFinishing());
    }
}
