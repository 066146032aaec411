package com.mm.android.direct.cctv.preview;

import android.app.Activity;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** J4: the colour menu reads the playing channel's colour and input caps; a control the device lacks is refused. */
@RunWith(RobolectricTestRunner.class)
public class VideoColorTest {

    @Before
    public void setUp() {
        LivePreviewTest.onWifiWithStorage();
    }

    @Test
    public void colourControlTheDeviceLacksIsRefused() throws InterruptedException {
        PlayWindow window = LivePreviewTest.openPreview(INetSDK.setting("password"));
        Activity host = (Activity) window.getContext();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        host.findViewById(R.id.menu_color).performClick();
        // the wait dialog stays up until the colour and then the video input caps are read; the
        // stand-in device reports no colour controls among its caps
        StandInDevice.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        host.findViewById(R.id.color_bri).performClick();
        assertEquals(host.getString(R.string.livepreview_function_paas_not_support), ShadowToast.getTextOfLatestToast());
    }
}
