/*
 * Checks the Cancel path of the fingerprint identify dialog. With fingerprint login switched on by
 * FingerprintLoginTest's setup, starting MainActivity offers LoginFingerprintActivity, which opens
 * FingerprintIdentifyActivity after a short delay. Tapping Cancel finishes the dialog; once it is
 * paused, the fingerprint manager shadow has no authentication pending, so a simulated match
 * throws. The "use password" button stays reachable on the screen behind.
 */
package com.mm.android.usermodule.fingerPrint;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.usermodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The identify dialog over the fingerprint screen the app's start offers: its Cancel closes it and
 * stops the identifying, and "use password" is reachable again.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintDialogTest {

    @Test
    public void cancelClosesTheDialog() throws Exception {
        // Reuses the other test's @Before to enable the fingerprint hardware, sign in and switch
        // fingerprint login on; that setup also makes AsyncTasks run inline, which this class
        // doesn't do on its own.
        new FingerprintLoginTest().fingerprintLoginOn();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent offered;
        // Pops the application's started activities until the fingerprint screen turns up,
        // skipping the main page and any other screen the start opened.
        do {
            offered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!LoginFingerprintActivity.class.getName().equals(offered.getComponent().getClassName()));
        LoginFingerprintActivity screen = Robolectric.buildActivity(LoginFingerprintActivity.class, offered).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the identify dialog opens
        ActivityController<FingerprintIdentifyActivity> dialog = Robolectric.buildActivity(FingerprintIdentifyActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();

        assertReachable(dialog.get().findViewById(R.id.tv_cancel_fp));
        dialog.get().findViewById(R.id.tv_cancel_fp).performClick();
        assertTrue(dialog.get().isFinishing());
        // The dialog is paused, as it would be when leaving it, before the check that no
        // authentication is still awaited.
        dialog.pause();
        ShadowFingerprintManager finger = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // The shadow's authenticationSucceeds throws IllegalStateException when no authenticate
        // call is waiting, so the throw shows that identification was stopped.
        assertThrows("no finger is awaited any more", IllegalStateException.class, finger::authenticationSucceeds);
        assertReachable(screen.findViewById(R.id.use_pwd_login));
    }
}
