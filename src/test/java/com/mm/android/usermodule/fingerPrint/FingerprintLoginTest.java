/*
 * Turns fingerprint login on through the UI and then exercises what it changes. The @Before
 * enables the fingerprint manager shadow, signs in, opens the security screen from the account
 * screen, flips the switch and answers the identify dialog with a simulated match. The tests then
 * switch the setting off through the guide, rotate the security screen, or start MainActivity to
 * get the offered fingerprint screen and either match a finger or choose the password. started()
 * and offered() read the application's started-activity list and empty it as they search, so the
 * order of these calls decides what later checks can see.
 */
package com.mm.android.usermodule.fingerPrint;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.cloud.db.DatabaseHelper;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.mobilecommon.utils.ConfigStore;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.UserLoginActivity;
import com.mm.android.usermodule.UserLoginActivityTest;
import com.mm.android.usermodule.account.AccountPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With fingerprint login turned on in the account's security screen (from the account screen), the app's start (which
 * resumes the held sign-in) offers the fingerprint screen over the main page: a matched finger closes it,
 * "use password" signs out and opens the sign-in; switched off and confirmed, it is off; a turn of the
 * phone keeps the security screen open with it on.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system fingerprint manager; the tests trigger matches and failures through it,
     * and only an authenticate call pending on it receives them.
     */
    private ShadowFingerprintManager finger;
    /**
     * The security screen opened in setup, with its switch already on, shared by the tests.
     */
    private AccountPasswordActivity security;

    /**
     * Public so that FingerprintDialogTest can run it on a new instance to reach the same state.
     */
    @Before
    public void fingerprintLoginOn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        finger = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setHasEnrolledFingerprints(true);
        StandInDevices.signIn("tester@example.com");
        UserAccountInfoActivity account = UserLoginActivityTest.openAccount();
        account.findViewById(com.mm.android.direct.qseeplus.R.id.account_security).performClick();
        security = Robolectric.buildActivity(AccountPasswordActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        assertReachable(security.findViewById(R.id.finger_switch));
        // Turning the switch on opens the identify dialog after a delay, so the looper is advanced
        // before the dialog's intent is read.
        security.findViewById(R.id.finger_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the identify dialog opens
        FingerprintIdentifyActivity identify = Robolectric.buildActivity(FingerprintIdentifyActivity.class,
                shadowOf(security).getNextStartedActivity()).setup().get();
        // The simulated match reaches the dialog's pending authentication; it selects the switch
        // and finishes the dialog, as the next two checks show.
        finger.authenticationSucceeds();
        assertTrue(security.findViewById(R.id.finger_switch).isSelected());
        assertTrue("the dialog closes on the match", identify.isFinishing());
    }

    @Test
    public void confirmedSwitchOffTurnsItOff() {
        // Switching off goes through a guide screen; its confirm button unselects the switch and
        // stores "close" under fpSwitchStatus.
        security.findViewById(R.id.finger_switch).performClick();
        FingerprintGuideActivity guide = Robolectric.buildActivity(FingerprintGuideActivity.class,
                shadowOf(security).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.tv_open_fp).performClick();
        assertFalse(security.findViewById(R.id.finger_switch).isSelected());
        assertEquals("close", ConfigStore.getInstance(app).getString("fpSwitchStatus"));
    }

    @Test
    public void turningThePhoneKeepsTheSecurityScreen() {
        // A second security screen is built from the same intent so that the rotation can run
        // through an ActivityController; after the change, the activity must still be live and
        // show the switch on.
        ActivityController<AccountPasswordActivity> controller = Robolectric.buildActivity(AccountPasswordActivity.class, security.getIntent()).setup();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        AccountPasswordActivity turned = controller.configurationChange(landscape).get();
        assertFalse(turned.isFinishing());
        assertTrue(turned.findViewById(R.id.finger_switch).isSelected());
    }

    /** The next screen the app (not an activity) started of that class, or null. */
    private Intent started(Class<?> cls) {
        // Each call consumes intents from the application's list, including those of other classes
        // it skips, so a later call can't see them; it returns null when the list runs out.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private LoginFingerprintActivity offered() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent offered = started(LoginFingerprintActivity.class);
        assertTrue("the start offers the fingerprint screen", offered != null);
        // Void.class never matches, so this drains every remaining intent, and later lookups of
        // CCTVMainActivity see only screens started afterwards.
        started(Void.class); // the main page behind it
        return Robolectric.buildActivity(LoginFingerprintActivity.class, offered).setup().get();
    }

    @Test
    public void matchedFingerShowsTheMainPage() {
        LoginFingerprintActivity screen = offered();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the identify dialog opens
        Intent dialog = shadowOf(screen).getNextStartedActivity();
        assertEquals(FingerprintIdentifyActivity.class.getName(), dialog.getComponent().getClassName());
        FingerprintIdentifyActivity identify = Robolectric.buildActivity(FingerprintIdentifyActivity.class, dialog).setup().get();

        // A failed match keeps the dialog open and starts no main page.
        finger.authenticationFails();
        assertFalse(identify.isFinishing());
        assertEquals(null, started(CCTVMainActivity.class));
        finger.authenticationSucceeds();
        assertTrue(identify.isFinishing());
        // The screen finishes in a later step after the match, so the looper is advanced before
        // that is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("a matched finger shows the main page behind", screen.isFinishing());
        // The main page offered() started was already drained, so any CCTVMainActivity found here
        // would be a second one.
        assertEquals("and opens no second one", null, started(CCTVMainActivity.class));
        assertTrue(AppSession.getInstance().isLoggedIn());
    }

    @Test
    public void usePasswordOpensTheSignIn() {
        LoginFingerprintActivity screen = offered();
        assertReachable(screen.findViewById(R.id.use_pwd_login));
        // Choosing the password signs the session out, and the fingerprint screen itself starts
        // UserLoginActivity.
        screen.findViewById(R.id.use_pwd_login).performClick();
        assertFalse(AppSession.getInstance().isLoggedIn());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
