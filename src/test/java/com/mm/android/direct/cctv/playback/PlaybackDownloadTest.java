package com.mm.android.direct.cctv.playback;

import android.os.Environment;
import android.view.View;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** J5: a cut of a playing record, marked on the time bar, is downloaded from the stand-in device into a file with its body. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDownloadTest {

    /** The clips written, each with its body. */
    private static int clips(File dir) {
        File[] clips = dir.listFiles((d, name) -> name.endsWith(".dav") && new File(d, name).length() > 0);
        return clips == null ? 0 : clips.length;
    }

    @Test
    public void aCutOfTheRecordIsDownloadedIntoAFile() throws InterruptedException {
        PlaybackFragment playback = PlaybackTest.openPlaybackTab();
        final View screen = playback.getView();
        final PlayWindow window = screen.findViewById(R.id.playwindow);
        StandInDevice.add(INetSDK.setting("password"));
        PlaybackTest.pick(playback, PlaybackTest.yesterday());
        StandInDevice.await(() -> window.isStreamPlayed(0));
        RecordQueryResult records = (RecordQueryResult) window.getFlag(0, "winCell");

        // cut mode, which needs the user's backup right on the device, puts its buttons in place of the controls
        final View controls = screen.findViewById(R.id.playback_control_scroll_layout);
        assertEquals(View.VISIBLE, controls.getVisibility());
        PlaybackTest.tap(screen.findViewById(R.id.playback_menucut));
        StandInDevice.await(() -> controls.getVisibility() == View.GONE);
        assertEquals(View.GONE, controls.getVisibility());
        PlaybackTest.tap(screen.findViewById(R.id.cut_start));
        long tenMinutesOn = records.getStartDate().getTime() / 1000 + 600;
        playback.onSeekBarStop(null, tenMinutesOn, 0);
        StandInDevice.await(() -> window.getCurTime(0) == tenMinutesOn);
        PlaybackTest.tap(screen.findViewById(R.id.cut_stop));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();

        File dir = new File(Environment.getExternalStorageDirectory(), "snapshot/video");
        StandInDevice.await(() -> clips(dir) == 1);
        assertEquals(1, clips(dir));
    }
}
