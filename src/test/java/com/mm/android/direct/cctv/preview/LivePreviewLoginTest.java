package com.mm.android.direct.cctv.preview;

import com.mm.Api.PlayerComponentApi;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * J4 error path: a channel of a device stored with a wrong password does not play. A class of its
 * own: the app's VKAttachManager stops for good when a test's application terminates.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewLoginTest {

    @Test
    public void aWrongPasswordLeavesTheWindowUnplayed() throws InterruptedException {
        LivePreviewTest.onWifiWithStorage();
        PlayWindow window = LivePreviewTest.openPreview("wrong");
        assertEquals(PlayerComponentApi.STATUS_FAILED, window.getPlayerStatus(0));
        assertFalse(window.isStreamPlayed(0));
    }
}
