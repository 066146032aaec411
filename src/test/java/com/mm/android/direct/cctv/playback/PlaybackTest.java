package com.mm.android.direct.cctv.playback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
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
import com.mm.android.direct.commonmodule.widget.extendedcalendarview.Day;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the playback tab finds the records of a day picked in the channel list on the stand-in device, plays and seeks one. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /** The CCTV host's playback tab, tapped in its menu, on Wi-Fi with storage mounted. */
    static PlaybackFragment openPlaybackTab() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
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

    /** In the channel list the window's open button starts: the day from 00:00, then the device's first channel. */
    static void pick(PlaybackFragment playback, Calendar day) {
        pick(playback, day, 1);
    }

    /** As pick, with the device's channel given (from 1). */
    static void pick(PlaybackFragment playback, Calendar day, int channel) {
        CCTVMainActivity host = (CCTVMainActivity) playback.getActivity();
        later();
        playback.onOpenClick(0);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        DeviceListPlaybackActivity list = Robolectric.buildActivity(DeviceListPlaybackActivity.class, request.intent)
                .setup().get();

        tap(list.findViewById(R.id.start_time_text));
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
        time.setCurrentHour(0);
        time.setCurrentMinute(0);
        tap(shownPopup().getContentView().findViewById(R.id.conform));

        ListView tree = (ListView) list.findViewById(R.id.list_tree);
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
}
