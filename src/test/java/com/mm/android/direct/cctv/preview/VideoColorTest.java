package com.mm.android.direct.cctv.preview;

import android.app.Activity;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectRTCamera;
import com.mm.a.b.videocolor.GetVideoColorTask;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The colour menu reads the playing channel's colour and the input's colour controls; brightness and contrast are changed on the device. */
@RunWith(RobolectricTestRunner.class)
public class VideoColorTest {

    @Before
    public void setUp() {
        LivePreviewTest.onWifiWithStorage();
    }

    private static void tap(Activity host, int id) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        host.findViewById(id).performClick();
        // each change waits until the device has taken it
        StandInDevice.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void brightnessAndContrastAreChangedAndReadBack() throws InterruptedException {
        PlayWindow window = LivePreviewTest.openPreview(INetSDK.setting("password"));
        Activity host = (Activity) window.getContext();
        // the wait dialog stays up until the colour and then the video input's caps are read
        tap(host, R.id.menu_color);

        // the panel's Colour tab shows the colour controls
        tap(host, R.id.livepreview_body_imageadjustment);
        assertTrue(host.findViewById(R.id.color_bri).isShown());
        // the device offers every colour control: brightness goes up two steps, contrast one, and
        // contrast down twice stops at the lowest level
        tap(host, R.id.color_bri);
        tap(host, R.id.child_plus);
        tap(host, R.id.child_plus);
        tap(host, R.id.color_con);
        tap(host, R.id.child_plus);
        tap(host, R.id.child_minus);
        tap(host, R.id.child_minus);
        tap(host, R.id.child_plus);

        AV_CFG_ChannelVideoColor read = new AV_CFG_ChannelVideoColor();
        int[] result = {1};
        new GetVideoColorTask(DeviceDao2.getInstance().getDeviceById(
                Integer.parseInt(((DirectRTCamera) window.getCamera(0)).getLoginParam().deviceID)), 0, read, error -> result[0] = error).execute();
        StandInDevice.await(() -> result[0] == 0);
        assertEquals(0, result[0]);
        assertEquals(20, read.stuColor[0].nBrightness);
        assertEquals(10, read.stuColor[0].nContrast);
    }
}
