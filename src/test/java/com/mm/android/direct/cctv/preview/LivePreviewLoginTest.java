package com.mm.android.direct.cctv.preview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mm.Api.DirectRTCamera;
import com.mm.Api.PlayerComponentApi;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A channel of a device stored with a wrong password does not play; the device session a talk
 * used stays open for the other windows once the talk ends.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewLoginTest {

    /**
     * As LivePreviewTest's (the app's VKAttachManager runs again), and as a fresh app process
     * starts: no device session is open.
     */
    @Before
    public void setUp() throws Exception {
        new LivePreviewTest().setUp();
        StandInDevices.closeSessions();
    }

    @Test
    public void aWrongPasswordLeavesTheWindowUnplayed() throws InterruptedException {
        PlayWindow window = LivePreviewTest.openPreview("wrong");
        assertEquals(PlayerComponentApi.STATUS_FAILED, window.getPlayerStatus(0));
        assertFalse(window.isStreamPlayed(0));
    }

    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** A finger put on the play window's cell, away from its centre's buttons, and lifted: the cell is selected. */
    private static void touch(PlayWindow window, int position) {
        View cell = (View) window.getWindowByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 4f;
        float y = cell.getTop() + cell.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTalkOnWindow0LeavesTheSessionToPtzOnWindow1AndASecondTalk() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PlayWindow window = LivePreviewTest.openTwoChannels(host);
        assertEquals(1, ((DirectRTCamera) window.getCamera(1)).getChannel());

        View talk = host.findViewById(R.id.menu_talk);
        View talking = host.findViewById(R.id.menu_h_talk);
        touch(window, 0);
        tap(talk);
        StandInDevice.await(talking::isSelected);
        assertTrue(talking.isSelected());
        tap(talk);
        StandInDevice.await(() -> !talking.isSelected());
        assertFalse(talking.isSelected());

        touch(window, 1);
        assertEquals(1, window.getSelectedWindowIndex());
        // PTZ asks the device for the user's PTZ right through the session before it opens
        View ptz = host.findViewById(R.id.menu_cloud);
        tap(ptz);
        StandInDevice.await(ptz::isSelected);
        assertTrue(ptz.isSelected());
        tap(ptz);
        tap(talk);
        StandInDevice.await(talking::isSelected);
        assertTrue(talking.isSelected());
    }
}
