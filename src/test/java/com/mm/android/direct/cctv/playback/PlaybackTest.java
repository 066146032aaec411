package com.mm.android.direct.cctv.playback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectPBCamera;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.cctv.preview.LivePreviewTest;
import com.mm.android.direct.commonmodule.widget.extendedcalendarview.Day;
import com.mm.android.direct.commonmodule.widget.timebar.DateSeekBar;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback tab finds the records of a day picked in the channel list on the stand-in device, plays and seeks one. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /** The CCTV host's playback tab, tapped in its menu, on Wi-Fi with storage mounted. */
    static PlaybackFragment openPlaybackTab() {
        return playbackTab(openHost().get());
    }

    /** The CCTV host MainActivity opens, on Wi-Fi with storage mounted. */
    static ActivityController<CCTVMainActivity> openHost() {
        LivePreviewTest.onWifiWithStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The host's playback tab, tapped in its menu. */
    static PlaybackFragment playbackTab(CCTVMainActivity host) {
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(2));
        PlayBackTabFragment tab = (PlayBackTabFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        tab.getChildFragmentManager().executePendingTransactions();
        return (PlaybackFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The screens drop a tap within 500 ms of the last one, counted on the app's clock. */
    static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    static void tap(View view) {
        later();
        view.performClick();
    }

    private static PopupWindow shownPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A time row tapped: the day picked in its calendar, then the hour (from minute 0) in its time picker. */
    private static void setTime(View row, Calendar day, int hour) {
        tap(row);
        // the calendar opens on the month of the start it shows: its header is "<", "yyyy-MM", ">"
        ViewGroup calendar = shownPopup().getContentView().findViewById(R.id.calendar);
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        if (!((TextView) header.getChildAt(1)).getText().toString()
                .endsWith(String.format("-%02d", day.get(Calendar.MONTH) + 1))) {
            tap(header.getChildAt(0));
        }
        GridView days = (GridView) calendar.getChildAt(1);
        for (int i = 0; i < days.getCount(); i++) {
            Day d = (Day) days.getItemAtPosition(i);
            if (d != null && d.getDay() == day.get(Calendar.DAY_OF_MONTH)) {
                days.performItemClick(null, i, i);
            }
        }
        tap(shownPopup().getContentView().findViewById(R.id.conform));
        TimePicker time = shownPopup().getContentView().findViewById(R.id.timepicker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(0);
        tap(shownPopup().getContentView().findViewById(R.id.conform));
    }

    /** In the channel list the window's open button starts: the day from 00:00, then the device's first channel. */
    static void pick(PlaybackFragment playback, Calendar day) {
        pick(playback, day, 1);
    }

    /** As pick, with the device's channel given (from 1). */
    static void pick(PlaybackFragment playback, Calendar day, int channel) {
        pick(playback, day, channel, 0, -1);
    }

    /** As pick, the search from the hour given to the other hour of the day (-1 leaves its end as it is). */
    static void pick(PlaybackFragment playback, Calendar day, int channel, int fromHour, int toHour) {
        CCTVMainActivity host = (CCTVMainActivity) playback.getActivity();
        later();
        playback.onOpenClick(0);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        DeviceListPlaybackActivity list = Robolectric.buildActivity(DeviceListPlaybackActivity.class, request.intent)
                .setup().get();
        setTime(list.findViewById(R.id.start_time_text), day, fromHour);
        if (toHour >= 0) {
            setTime(list.findViewById(R.id.end_time_text), day, toHour);
        }

        ListView tree = list.findViewById(R.id.list_tree);
        // rows: favourites, devices, the stand-in device; tapping the device opens its channels below it
        assertEquals("Stand-in", ((TextView) tree.getAdapter().getView(2, null, tree)
                .findViewById(R.id.device_item_desc)).getText().toString());
        later();
        shadowOf(tree).performItemClick(2);
        later();
        shadowOf(tree).performItemClick(2 + channel);
        assertTrue(list.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    static Calendar yesterday() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        return day;
    }

    @Test
    public void findsAndPlaysARecordOfTheDayAndSeeks() throws InterruptedException {
        PlaybackFragment playback = openPlaybackTab();
        PlayWindow window = playback.getView().findViewById(R.id.playwindow);
        StandInDevice.add(INetSDK.setting("password"));
        Calendar day = yesterday();
        pick(playback, day);
        StandInDevice.await(() -> window.isStreamPlayed(0));
        DirectPBCamera camera = (DirectPBCamera) window.getCamera(0);
        RecordQueryResult records = (RecordQueryResult) window.getFlag(0, "winCell");
        assertFalse(records.getFiles().isEmpty());
        Calendar begin = Calendar.getInstance();
        begin.setTime(records.getStartDate());
        assertEquals(day.get(Calendar.DAY_OF_MONTH), begin.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, begin.get(Calendar.HOUR_OF_DAY));
        assertTrue(window.isStreamPlayed(0));
        assertEquals(records.getStartDate().getTime() / 1000, window.getCurTime(0));

        // the seek bar reports seconds since 1970
        long threeOClock = records.getStartDate().getTime() / 1000 + 3 * 3600;
        playback.onSeekBarStop(null, threeOClock, 0);
        StandInDevice.await(() -> window.getCurTime(0) == threeOClock);
        assertEquals(threeOClock, window.getCurTime(0));
        assertEquals(INetSDK.setting("address"), camera.getLoginParam().domain);
    }

    /** The clock time (minutes of the day) under an x of the bar, read off its first two labels. */
    private static float clockAt(ShadowLegacyCanvas drawn, float x) {
        ShadowCanvas.TextHistoryEvent a = drawn.getDrawnTextEvent(0);
        ShadowCanvas.TextHistoryEvent b = drawn.getDrawnTextEvent(1);
        float minutesA = Integer.parseInt(a.text.substring(0, 2)) * 60 + Integer.parseInt(a.text.substring(3));
        float minutesB = Integer.parseInt(b.text.substring(0, 2)) * 60 + Integer.parseInt(b.text.substring(3));
        // a label stands 2 px right of its mark
        return minutesA + (x - (a.x - 2)) * (minutesB - minutesA) / (b.x - a.x);
    }

    private static ShadowLegacyCanvas drawn(DateSeekBar bar) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        return Shadow.extract(canvas);
    }

    /**
     * A search from 06:00 to 18:00 (in a time zone half an hour off whole hours from UTC) shows its
     * clock times under the bar's marks, and a cut marked at 09:40 lies under 09:40.
     */
    @Test
    public void theTimeBarShowsTheSearchsClockTimes() throws InterruptedException {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // as a fresh app process: past the last tap of an earlier test, which the screens keep in a
        // static while the clock starts again, and no device session open
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        StandInDevices.closeSessions();
        try {
            PlaybackFragment playback = openPlaybackTab();
            View screen = playback.getView();
            PlayWindow window = screen.findViewById(R.id.playwindow);
            DateSeekBar bar = screen.findViewById(R.id.playBackSeekBar);
            StandInDevice.add(INetSDK.setting("password"));
            pick(playback, yesterday(), 1, 6, 18);
            StandInDevice.await(() -> window.isStreamPlayed(0));
            RecordQueryResult records = (RecordQueryResult) window.getFlag(0, "winCell");
            ShadowLegacyCanvas drawn = drawn(bar);
            assertEquals("06:00", drawn.getDrawnTextEvent(0).text);
            assertEquals(6 * 60, clockAt(drawn, bar.getWidth() / 2f), 1);

            View controls = screen.findViewById(R.id.playback_control_scroll_layout);
            tap(screen.findViewById(R.id.playback_menucut));
            StandInDevice.await(() -> controls.getVisibility() == View.GONE);
            long twentyToTen = records.getStartDate().getTime() / 1000 + 3 * 3600 + 40 * 60;
            playback.onSeekBarStop(bar, twentyToTen, 0);
            StandInDevice.await(() -> window.getCurTime(0) == twentyToTen);
            tap(screen.findViewById(R.id.cut_start));
            drawn = drawn(bar);
            float cut = -1;
            for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
                if (drawn.getDrawnRect(i).paint.getAlpha() < 255) {
                    cut = drawn.getDrawnRect(i).left;
                }
            }
            assertEquals(9 * 60 + 40, clockAt(drawn, cut), 1);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
