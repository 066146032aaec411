/*
 * Builds the app from MainActivity each time and follows every tap through the started-intent
 * queues of the screens' shadows. In one test the account entry leads to the sign-in, where a
 * wrong and then the right password are typed. In the other, sign-in goes through UserLoginTask
 * directly, then the account screen is opened and its sign-out confirmed. Before each test,
 * AsyncTasks are made to run inline and the database helper is cleared. openAccount,
 * assertOneMainPage and signIn are public so the account tests reuse them.
 */
package com.mm.android.usermodule;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.buss.task.UserLoginTask;
import com.cloud.db.DatabaseHelper;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.session.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the app's start: the CCTV host's account entry opens the sign-in while signed out; a
 * wrong password shows the app's message, the right one signs in against the account stand-in and
 * goes back to the host. Signed in, the entry opens the account screen, whose sign-out returns to
 * the host.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    private static final String USER = "tester@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // AsyncTasks such as the login task run to the end inside execute, so their results are in
        // once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
    }

    /**
     * MainActivity starts the CCTV host; the host is built from the intent MainActivity started.
     */
    private static CCTVMainActivity host() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Signed in, the CCTV host's account entry opens the account screen, to come back to the host (from 0). */
    public static UserAccountInfoActivity openAccount() {
        CCTVMainActivity host = host();
        host.findViewById(com.mm.android.direct.qseeplus.R.id.cctv_account).performClick();
        // The account entry opens the account screen only while signed in; signed out it opens the
        // sign-in instead.
        Intent intent = next(host, UserAccountInfoActivity.class);
        // -1 stands for a missing extra, so this fails unless the entry puts from = 0.
        assertEquals(0, intent.getIntExtra("from", -1));
        return Robolectric.buildActivity(UserAccountInfoActivity.class, intent).setup().get();
    }

    /**
     * Takes the next started intent off the screen's queue and checks its class; if nothing was
     * started, it fails with a NullPointerException.
     */
    private static Intent next(android.app.Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The main page the intent opens takes the place of the one open (CLEAR_TOP) instead of standing over it. */
    public static void assertOneMainPage(Intent intent) {
        assertEquals(CCTVMainActivity.class.getName(), intent.getComponent().getClassName());
        // Checks the flag bit, whatever other flags are set.
        assertTrue("one main page stands", (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Types the account and password on the sign-in and taps sign in; the toast it shows, if any. */
    public static String signIn(UserLoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.user_login_account)).setText(USER);
        ((EditText) login.findViewById(R.id.user_login_password)).setText(password);
        // Cleared first, so that a toast from an earlier try is not read as this one's.
        ShadowToast.reset();
        login.findViewById(R.id.user_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text is read from the toast's own view, R.id.toast_text; the result is null when no
        // toast was shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void accountEntrySignsInAndComesBack() {
        CCTVMainActivity host = host();
        host.findViewById(com.mm.android.direct.qseeplus.R.id.cctv_account).performClick();
        Intent intent = next(host, UserLoginActivity.class);
        assertEquals(0, intent.getIntExtra("from", -1));
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();

        // The wrong password shows the account-or-password error and leaves the session signed
        // out.
        assertEquals(login.getString(R.string.mobile_common_bec_account_password_error), signIn(login, "Wrong1234"));
        assertFalse(AppSession.getInstance().isLoggedIn());

        signIn(login, "Cloud1234");
        assertTrue(AppSession.getInstance().isLoggedIn());
        // The argument 3 is passed to getUsername as the session takes it.
        assertEquals(USER, AppSession.getInstance().getUsername(3));
        assertTrue(login.isFinishing());
        assertOneMainPage(shadowOf(login).getNextStartedActivity());
        // A second read of the queue is empty: the sign-in starts exactly one screen.
        assertEquals("and only one is opened", null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signedInTheEntryOpensTheAccountWhoseSignOutReturnsToTheHost() throws Exception {
        String[] token = new String[1];
        new UserLoginTask(app, USER, "Cloud1234", (code, info) -> token[0] = info.getToken()).execute("");
        shadowOf(Looper.getMainLooper()).idle();
        // Saving the login marks the session signed in without going through the sign-in screen.
        AppSession.getLoginManager().saveLogin(USER, token[0]);

        UserAccountInfoActivity account = openAccount();
        assertEquals(USER, ((TextView) account.findViewById(com.mm.android.direct.qseeplus.R.id.account_info_name)).getText().toString());

        account.findViewById(com.mm.android.direct.qseeplus.R.id.account_logout).performClick();
        // Tapping the dialog's common_alertdialog_cancel button is followed by the sign-out.
        ShadowDialog.getLatestDialog().findViewById(com.mm.android.direct.qseeplus.R.id.common_alertdialog_cancel).performClick();
        // The sign-out starts the host later, so the test waits; peek leaves the intent on the
        // queue for the next line.
        assertTrue(StandInDevices.await(() -> shadowOf(account).peekNextStartedActivity() != null));
        Intent host = shadowOf(account).getNextStartedActivity();
        assertOneMainPage(host);
        // The host is told that it comes from a sign-out.
        assertTrue(host.getBooleanExtra("logout", false));
        assertFalse(AppSession.getInstance().isLoggedIn());
    }
}
