package com.mm.android.direct.cctv.playback;

import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * J5 error path: a device stored with a wrong password gives no record to play. A class of its
 * own: the screens' tap guards keep the last tap time in statics, beyond the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackLoginTest {

    @Test
    public void aWrongPasswordFindsNothingToPlay() throws InterruptedException {
        PlaybackFragment playback = PlaybackTest.openPlaybackTab();
        PlayWindow window = playback.getView().findViewById(R.id.playwindow);
        StandInDevice.add("wrong");
        PlaybackTest.pick(playback, PlaybackTest.yesterday());
        StandInDevice.await(() -> false);
        assertNull(window.getCamera(0));
        assertFalse(window.isStreamPlayed(0));
    }
}
