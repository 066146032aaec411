/*
 * Drives the password change screen, reached from the account screen's modify-password row, with
 * AsyncTasks run inline and the main looper pumped so callbacks land before the assertions.
 * login() signs in through UserLoginTask and keeps the token when the result is 20000;
 * changePassword() opens the screen, fills both fields, taps done and polls for a toast. One test
 * shows that a wrong old password leaves the password working. The other changes the password,
 * follows the sign-out to the sign-in screen, and in its finally block changes the password back
 * so later sign-ins with the first password still work.
 */
package com.mm.android.usermodule.account;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cloud.buss.task.UserLoginTask;
import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.UserLoginActivity;
import com.mm.android.usermodule.UserLoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The password change screen, opened from the account screen, against the stand-in cloud
 * account (stubs/cloud-account.properties); a changed password asks for a sign-in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {
    private static final String USER = "tester@example.com";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the login callback; it is set to -1 before each run, so a callback that never
     * fires returns -1 rather than an earlier result.
     */
    private int loginResult;
    /**
     * The last password screen changePassword() opened, kept so a test can check after the new
     * sign-in that it is finishing.
     */
    private UpdatePasswordActivity screen;

    @Before
    public void runTasksInline() {
        // Runs AsyncTask background work on the calling thread, so execute() finishes that part at
        // once and only the posted result waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private int login(String password) {
        loginResult = -1;
        new UserLoginTask(context, USER, password, (code, info) -> {
            loginResult = code;
            // Only on result 20000 are the user and token saved in the login manager; any other
            // code leaves the stored login as it was.
            if (code == 20000) {
                AppSession.getLoginManager().saveLogin(USER, info.getToken());
            }
        }).execute("");
        // Drains the main looper so the posted callback has set loginResult before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return loginResult;
    }

    /** Opens the screen from the CCTV host's account entry and the account screen, types both passwords, taps done and waits for the answer; the account screen. */
    private UserAccountInfoActivity changePassword(String oldPassword, String newPassword) throws Exception {
        UserAccountInfoActivity account = UserLoginActivityTest.openAccount();
        // The row lives in the host app's resources, hence the other R class; under Robolectric
        // the click only records an intent, so the test reads it and builds the activity itself.
        account.findViewById(com.mm.android.direct.qseeplus.R.id.modify_account_password).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.user_module_modify_passwd_old_et)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.user_module_modify_passwd_new_et)).setText(newPassword);
        // Cleared so the wait below stops only on a toast from this submit, not one left from an
        // earlier step.
        ShadowToast.reset();
        screen.findViewById(R.id.user_module_modify_passwd_done_btn).performClick();
        // Polls up to 100 times at 20 ms, about two seconds, idling the looper each round because
        // the answer arrives off the main thread; it returns whether or not a toast came, and the
        // caller's assertions then fail.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return account;
    }

    @Test
    public void wrongOldPasswordShowsTheAppsMessage() throws Exception {
        assertEquals(20000, login("Cloud1234"));
        changePassword("Wrong1234", "NewPass5678");
        assertEquals(context.getString(R.string.mobile_common_bec_common_password_error), ShadowToast.getTextOfLatestToast());
        // Signing in with the old password still succeeds, so the refused change altered nothing.
        assertEquals(20000, login("Cloud1234"));
    }

    @Test
    public void changedPasswordAsksForASignInWithTheNewOne() throws Exception {
        assertEquals(20000, login("Cloud1234"));
        try {
            UserAccountInfoActivity account = changePassword("Cloud1234", "NewPass5678");
            assertTrue(ShadowToast.showedToast(context.getString(R.string.user_account_safe_modify_password_success)));
            // A successful change ends the session.
            assertFalse(AppSession.getInstance().isLoggedIn());
            Intent signIn = shadowOf(account).getNextStartedActivity(); // the latest, over the host
            assertEquals(UserLoginActivity.class.getName(), signIn.getComponent().getClassName());
            // The next call yields the main page started before the sign-in, which has to carry
            // the logout flag.
            Intent host = shadowOf(account).getNextStartedActivity();
            UserLoginActivityTest.assertOneMainPage(host);
            assertTrue(host.getBooleanExtra("logout", false));
            UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, signIn).setup().get();

            // The old password is refused at sign-in with the account-password error text.
            assertEquals(login.getString(R.string.mobile_common_bec_account_password_error),
                    UserLoginActivityTest.signIn(login, "Cloud1234"));
            UserLoginActivityTest.signIn(login, "NewPass5678");
            assertTrue(AppSession.getInstance().isLoggedIn());
            UserLoginActivityTest.assertOneMainPage(shadowOf(login).getNextStartedActivity());
            assertTrue("Back shows no password form", screen.isFinishing());
        } finally {
            // Restores the first password even if an assertion failed; it signs in with the new
            // one first because changePassword() works on a signed-in session.
            login("NewPass5678");
            changePassword("NewPass5678", "Cloud1234");
        }
    }
}
