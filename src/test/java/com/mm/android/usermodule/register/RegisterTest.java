package com.mm.android.usermodule.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.buss.task.UserLoginTask;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27: registering a phone account through the verification screens against the stand-in cloud
 * account, which writes the code it sends to the log, as the SMS would carry it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Register123";
    private final Context context = RuntimeEnvironment.getApplication();
    private int loginResult;

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View step2(UserVerificationActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserVerificationStep2Fragment) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void registerWithTheSentCodeAfterAWrongOne() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        // the sign-in screen's register entry
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, new Intent().putExtra("from", 0)).setup().get();
        login.findViewById(R.id.user_login_register).performClick();
        final UserVerificationActivity screen = Robolectric.buildActivity(UserVerificationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.account_username, R.id.user_verification_password, R.id.protocol, R.id.submit_button}) {
            assertReachable(screen.findViewById(id));
        }
        ((EditText) screen.findViewById(R.id.account_username)).setText(PHONE);
        ((EditText) screen.findViewById(R.id.user_verification_password)).setText(PASSWORD);
        screen.findViewById(R.id.protocol).performClick();
        screen.findViewById(R.id.submit_button).performClick();
        waitFor(() -> step2(screen) != null);
        System.setOut(out);
        Matcher m = Pattern.compile("verification code for " + PHONE + " \\(Register\\): (\\d{6})").matcher(log.toString());
        assertTrue(log.toString(), m.find());
        String code = m.group(1);

        View step2 = step2(screen);
        assertReachable(step2.findViewById(R.id.submit_button));
        EditText codeInput = (EditText) ((ViewGroup) step2.findViewById(R.id.user_verification_valid_code)).getChildAt(0);
        final TextView error = step2.findViewById(R.id.user_verification_error);
        codeInput.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        step2.findViewById(R.id.submit_button).performClick();
        waitFor(() -> error.getText().length() > 0);
        assertEquals(context.getString(R.string.mobile_common_bec_user_invalid_valid_code), error.getText().toString());
        assertTrue(!screen.isFinishing());

        codeInput.setText(code);
        ShadowToast.reset();
        step2.findViewById(R.id.submit_button).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(context.getString(R.string.user_register_register_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new UserLoginTask(context, PHONE, PASSWORD, (result, info) -> loginResult = result).execute("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20000, loginResult);
    }
}
