/*
 * Each test builds its activity directly with Robolectric and checks what it does on start or on
 * Back. The splash test idles the main looper before reading the toast. The main-page tests read
 * the shadow's next started intent or the latest dialog. The back helper sends a whole key press
 * and then idles so that the dialog it shows can be found.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.view.KeyEvent;

import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from its Application; the splash keeps its signature check; MainActivity opens the CCTV host. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Under Robolectric the splash's signature check fails, so the splash shows its own failure
     * toast and finishes.
     */
    @Test
    public void splashRefusesAnUnsignedBuild() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the work the splash posted, so the toast exists when it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("signature verify fail", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainActivityOpensTheCctvHost() {
        // Setting up the main activity alone starts the CCTV host, with no user action.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CCTVMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backOnTheMainPageAsksBeforeLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back (down, then up) asks first; cancel keeps the main page, confirm leaves
        back(main);
        assertFalse(main.isFinishing());
        // Cancel dismisses the dialog; the next Back asks again with a new dialog, which is then
        // confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_cancel).performClick();
        assertFalse(main.isFinishing());
        back(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Sends a whole Back press, down then up, through dispatchKeyEvent, then idles the main looper
     * so the confirmation dialog is showing before the caller looks it up.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }
}
