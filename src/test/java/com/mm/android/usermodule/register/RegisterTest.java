/*
 * Walks the sign-in screen's register and forgot-password entries through
 * UserVerificationActivity. step1() captures System.out while it fills in the account and password
 * and submits, waits for the step-2 fragment, then pulls the six-digit code for the action from
 * the captured output. The tests enter that code in step 2, once deliberately wrong first when
 * registering. Each test ends with a sign-in through UserLoginTask to prove the new account or new
 * password works. waitFor() is the shared poll for every asynchronous answer.
 */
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
 * Registering a phone account, and resetting a forgotten password by email, through the
 * verification screens against the stand-in cloud account, which writes the code it sends to the
 * log, as the SMS or mail would carry it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Register123";
    private final Context context = RuntimeEnvironment.getApplication();
    private int loginResult;

    /**
     * Calls done up to 150 times, sleeping 20 ms and idling the main looper each round, so it
     * gives up after about three seconds without failing; callers assert afterwards.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Step 2 is a fragment of the activity, found by type among its support fragments; null means
     * step 1 has not moved on yet, which waitFor() uses as its signal.
     */
    private static View step2(UserVerificationActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserVerificationStep2Fragment) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * From the sign-in screen's entry (register or forgot password), step 1 with the account and
     * password; the code the stand-in sent for the action.
     */
    private static String step1(UserVerificationActivity[] opened, int entry, String account, String password, String action)
            throws Exception {
        // System.out is swapped for an autoflushing buffer before the screens open, so the code
        // line printed during submit is caught; it is put back only after step 2 shows.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, new Intent().putExtra("from", 0)).setup().get();
        login.findViewById(entry).performClick();
        final UserVerificationActivity screen = Robolectric.buildActivity(UserVerificationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Handed back through a one-element array because the return value carries the code.
        opened[0] = screen;
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.account_username, R.id.user_verification_password, R.id.submit_button}) {
            assertReachable(screen.findViewById(id));
        }
        ((EditText) screen.findViewById(R.id.account_username)).setText(account);
        ((EditText) screen.findViewById(R.id.user_verification_password)).setText(password);
        // The protocol view is ticked only when it is shown, so the same step serves an entry that
        // has it and one that doesn't.
        if (screen.findViewById(R.id.protocol).isShown()) {
            screen.findViewById(R.id.protocol).performClick();
        }
        screen.findViewById(R.id.submit_button).performClick();
        waitFor(() -> step2(screen) != null);
        System.setOut(out);
        // For account 13800000001 and action Register, this matches a line such as "verification
        // code for 13800000001 (Register): 123456", and group 1 is the six digits.
        Matcher m = Pattern.compile("verification code for " + account + " \\(" + action + "\\): (\\d{6})").matcher(log.toString());
        // With no match, the whole captured log becomes the failure message.
        assertTrue(log.toString(), m.find());
        return m.group(1);
    }

    private int login(String account, String password) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new UserLoginTask(context, account, password, (result, info) -> loginResult = result).execute("");
        shadowOf(Looper.getMainLooper()).idle();
        return loginResult;
    }

    @Test
    public void registerWithTheSentCodeAfterAWrongOne() throws Exception {
        UserVerificationActivity[] opened = new UserVerificationActivity[1];
        String code = step1(opened, R.id.user_login_register, PHONE, PASSWORD, "Register");
        final UserVerificationActivity screen = opened[0];

        View step2 = step2(screen);
        assertReachable(step2.findViewById(R.id.submit_button));
        // The code field is a container, and its first child is the EditText that is typed into.
        EditText codeInput = (EditText) ((ViewGroup) step2.findViewById(R.id.user_verification_valid_code)).getChildAt(0);
        final TextView error = step2.findViewById(R.id.user_verification_error);
        // Adds one, wraps at a million and pads to six digits, so the wrong code always differs
        // from the sent one: 123456 gives 123457, and 999999 gives 000000.
        codeInput.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        step2.findViewById(R.id.submit_button).performClick();
        waitFor(() -> error.getText().length() > 0);
        assertEquals(context.getString(R.string.mobile_common_bec_user_invalid_valid_code), error.getText().toString());
        // A wrong code shows the error in step 2 and keeps the screen open for another try.
        assertTrue(!screen.isFinishing());

        codeInput.setText(code);
        // Cleared so that the toast read below comes from this submit.
        ShadowToast.reset();
        step2.findViewById(R.id.submit_button).performClick();
        waitFor(screen::isFinishing);
        // Registration ends with RESULT_OK and a toast with a custom view, whose text is read from
        // its toast_text child.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(context.getString(R.string.user_register_register_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

        assertEquals(20000, login(PHONE, PASSWORD));
    }

    @Test
    public void forgottenPasswordIsResetByEmail() throws Exception {
        UserVerificationActivity[] opened = new UserVerificationActivity[1];
        String code = step1(opened, R.id.user_login_forget, "tester@example.com", "Reset5678", "ResetPassword");
        View step2 = step2(opened[0]);
        ((EditText) ((ViewGroup) step2.findViewById(R.id.user_verification_valid_code)).getChildAt(0)).setText(code);
        ShadowToast.reset();
        step2.findViewById(R.id.submit_button).performClick();
        waitFor(opened[0]::isFinishing);
        // The reset toast is read as plain toast text, unlike the custom view registration uses.
        assertEquals(context.getString(R.string.user_forget_pwd_forget_pwd_success), ShadowToast.getTextOfLatestToast());

        assertEquals(20000, login("tester@example.com", "Reset5678"));
        // The old password is now refused with a code other than the 20000 a good sign-in returns.
        assertEquals(40035, login("tester@example.com", "Cloud1234"));
    }
}
