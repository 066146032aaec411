package com.mm.android.direct.cctv.playback;


import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.cctv.preview.LivePreviewTest;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.timebar.DateSeekBar;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A wrong password gives no record to play; a search lives through a turn. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackLoginTest {

    @Before
    public void setUp() throws Exception {
        // the screens' tap guard keeps the last tap in a static, which a fresh app process starts without
        java.lang.reflect.Field lastTap = CommonUtils3.class.getDeclaredField("lastTapTime");
        lastTap.setAccessible(true);
        // The field is static, so the receiver is null. A zero last tap lets the test's first tap
        // pass the guard.
        lastTap.setLong(null, 0L);
    }

    @Test
    public void aWrongPasswordFindsNothingToPlay() throws InterruptedException {
        PlaybackFragment playback = PlaybackTest.openPlaybackTab();
        PlayWindow window = playback.getView().findViewById(R.id.playwindow);
        StandInDevice.add("wrong");
        PlaybackTest.pick(playback, PlaybackTest.yesterday());
        // The condition never holds, so the checks come only after the wait ends rather than on
        // some event.
        StandInDevice.await(() -> false);
        assertNull(window.getCamera(0));
        assertFalse(window.isStreamPlayed(0));
    }

    /**
     * A search played in the playback tab goes on through a turn to landscape and back,
     * its records on the landscape time bar and then on the portrait one.
     */
    @Test
    public void aSearchSurvivesATurnWithItsTimeBar() throws InterruptedException {
        ActivityController<CCTVMainActivity> controller = PlaybackTest.openHost();
        CCTVMainActivity host = controller.get();
        PlaybackFragment playback = PlaybackTest.playbackTab(host);
        PlayWindow window = playback.getView().findViewById(R.id.playwindow);
        StandInDevice.add(INetSDK.setting("password"));
        PlaybackTest.pick(playback, PlaybackTest.yesterday());
        StandInDevice.await(() -> window.isStreamPlayed(0));
        // The window keeps the search result under this flag. It is read now so it can be compared
        // after each turn.
        RecordQueryResult records = (RecordQueryResult) window.getFlag(0, "winCell");

        LivePreviewTest.turn(controller, "+land");
        // Runs the work posted by the turn before the landscape bar is looked up.
        ShadowLooper.idleMainLooper();
        DateSeekBar bar = host.findViewById(R.id.playBackSeekBar_hor);
        // The same activity object still being current shows the turn did not recreate the host.
        assertTrue(controller.get() == host && window.isStreamPlayed(0) && bar.isShown());
        assertEquals(records, window.getFlag(0, "winCell"));
        assertEquals(records.getStartDate(), bar.getDateAt(0));

        LivePreviewTest.turn(controller, "+port");
        StandInDevice.await(() -> false);
        bar = host.findViewById(R.id.playBackSeekBar);
        assertTrue(window.isStreamPlayed(0) && bar.isShown());
        // The landscape bar must be hidden once portrait is back, not just covered by the portrait
        // one.
        assertFalse(host.findViewById(R.id.playBackSeekBar_hor).isShown());
        assertEquals(records.getStartDate(), bar.getDateAt(0));
    }
}
