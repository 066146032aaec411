package com.mm.android.direct.cctv.playback;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.commonmodule.widget.timebar.DateSeekBar;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cut marked on the time bar of the window picked is downloaded from the stand-in device into a file that
 * holds that window's channel and times; the bar follows a drag into the second day of a longer search.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDownloadTest {

    /** The clips written, each with its body. */
    private static File[] clips(File dir) {
        File[] clips = dir.listFiles((d, name) -> name.endsWith(".dav") && new File(d, name).length() > 0);
        return clips == null ? new File[0] : clips;
    }

    /** A finger put on the view at (x0, y), moved through the other xs given and lifted. */
    private static void touch(View view, float y, float... xs) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch on the play window's cell at the position. */
    private static void touch(PlayWindow window, int position) {
        View cell = (View) window.getWindowByPosition(position);
        touch(window, cell.getTop() + cell.getHeight() / 2f, cell.getLeft() + cell.getWidth() / 2f);
    }

    /**
     * Drags the bar leftwards, which brings later time under its centre line, by the pixels given; the finger goes
     * past the touch slop and back, as a short drag does.
     */
    private static void drag(DateSeekBar bar, float pixels) {
        float x = bar.getWidth() - 1;
        touch(bar, bar.getHeight() / 2f, x, x - pixels - 40, x - pixels);
    }

    @Test
    public void aCutInTheSecondDayOfWindow0sSearchIsDownloadedWithItsChannelAndTimes() throws Exception {
        PlaybackFragment playback = PlaybackTest.openPlaybackTab();
        final View screen = playback.getView();
        final PlayWindow window = screen.findViewById(R.id.playwindow);
        DateSeekBar bar = screen.findViewById(R.id.playBackSeekBar);
        StandInDevice.add(INetSDK.setting("password"));
        // window 0: channel 1 from two days ago 00:00 until now; window 1, touched: channel 2 from yesterday
        Calendar twoDaysAgo = PlaybackTest.yesterday();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -1);
        PlaybackTest.pick(playback, twoDaysAgo);
        StandInDevice.await(() -> window.isStreamPlayed(0));
        RecordQueryResult records = (RecordQueryResult) window.getFlag(0, "winCell");
        touch(window, 1);
        PlaybackTest.pick(playback, PlaybackTest.yesterday(), 2);
        StandInDevice.await(() -> window.isStreamPlayed(1));
        touch(window, 0);
        assertEquals(records.getStartDate(), bar.getDateAt(0));

        // cut mode, which needs the user's backup right on the device, puts its buttons in place of the controls
        final View controls = screen.findViewById(R.id.playback_control_scroll_layout);
        PlaybackTest.tap(screen.findViewById(R.id.playback_menucut));
        StandInDevice.await(() -> controls.getVisibility() == View.GONE);
        // from 02:30 on the second day of the search to a pixel of the bar later
        long dayTwo = records.getStartDate().getTime() / 1000 + 24 * 3600;
        float secondsPerPixel = DateSeekBar.TIME_BAR_WIDTH / records.getScale() / bar.getWidth();
        drag(bar, (26.5f * 3600 - bar.getProgress()) / secondsPerPixel);
        StandInDevice.await(() -> window.getCurTime(0) > dayTwo);
        long from = window.getCurTime(0);
        assertEquals(2, (from - dayTwo) / 3600);
        PlaybackTest.tap(screen.findViewById(R.id.cut_start));
        drag(bar, 1);
        StandInDevice.await(() -> window.getCurTime(0) > from);
        long to = window.getCurTime(0);
        PlaybackTest.tap(screen.findViewById(R.id.cut_stop));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();

        File dir = new File(Environment.getExternalStorageDirectory(), "snapshot/video");
        StandInDevice.await(() -> clips(dir).length == 1);
        assertEquals(String.format(Locale.US, "channel 1 %tF %<tT - %tF %<tT%n", from * 1000, to * 1000),
                new String(Files.readAllBytes(clips(dir)[0].toPath()), "UTF-8"));
    }
}
