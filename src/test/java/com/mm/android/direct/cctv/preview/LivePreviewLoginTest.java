package com.mm.android.direct.cctv.preview;

import com.mm.Api.PlayerComponentApi;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J4 error path: a channel of a device stored with a wrong password does not play. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewLoginTest {

    @Test
    public void aWrongPasswordLeavesTheWindowUnplayed() throws InterruptedException {
        LivePreviewTest.onWifiWithStorage();
        PlayWindow window = LivePreviewTest.openPreview(StandInDevice.add("wrong"));
        assertEquals(PlayerComponentApi.STATUS_FAILED, window.getPlayerStatus(0));
        assertFalse(window.isStreamPlayed(0));
    }
}
