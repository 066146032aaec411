/*
 * Walks from app start to a channel's cloud records, opens the calendar from the shown date, pages
 * back one month and picks day 1. It then checks the calendar closes and the record screen shows
 * that date. The main looper is paused, so the test advances its clock with idle() between taps so
 * each tap gets past the screens' fast-tap guards. Expected title and date come from a Calendar
 * set to the 1st of the previous month.
 */
package com.mm.android.direct.cloud;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cloud.db.DatabaseHelper;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.ListViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a channel's cloud records the date opens the calendar, whose one-line title names the
 * month shown; the month before is paged to and its first day picked, which the record list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordCalendarTest {

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the taps' 500 ms guards
    }

    @Test
    public void dayPickedInTheMonthBeforeIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Code that asks for the active network then sees a connected Wi-Fi link.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StandInDevices.signIn("tester@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The loop keeps advancing the clock until neither guard reports a recent tap.
        while (CommonUtils3.isFastClick() || ListViewUtils.isFastDoubleClick()) {
            idle();
        }
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(8)); // cloud storage
        host.getSupportFragmentManager().executePendingTransactions();
        GridView channels = host.findViewById(R.id.cloud_storage_gv);
        assertTrue(StandInDevices.await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 1));
        // Idling lets the grid lay out its children; without it getChildAt(0) would have no view.
        shadowOf(Looper.getMainLooper()).idle();
        channels.getChildAt(0).findViewById(R.id.channel_fl).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        Fragment query = host.getSupportFragmentManager().findFragmentByTag("tag_CloudRecordQueryFragment");
        idle();
        query.getView().findViewById(R.id.tv_choose_date).performClick();
        // Runs the child transaction the date tap queued, so the tag lookup finds the calendar.
        query.getChildFragmentManager().executePendingTransactions();
        View calendar = query.getChildFragmentManager().findFragmentByTag("RecordCalendarFragment").getView();
        idle();
        calendar.findViewById(R.id.iv_last_month).performClick();
        idle();

        Calendar month = Calendar.getInstance();
        // Moving to the 1st before going back a month makes this calendar equal the day picked
        // below. On the 15th, for example, it becomes the 1st of the month before.
        month.set(Calendar.DATE, 1);
        month.add(Calendar.MONTH, -1);
        TextView title = calendar.findViewById(R.id.title_center);
        // Calendar months count from 0, hence the +1; a MONTH of 0 expects a title ending in "-1",
        // with no zero padding.
        assertEquals(month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1), title.getText().toString());
        assertEquals(1, title.getLineCount());
        GridView days = calendar.findViewById(R.id.grid_date);
        for (int i = 7; i < days.getChildCount(); i++) {
            TextView day = days.getChildAt(i).findViewById(R.id.txt_dateName);
            // Only a visible cell whose text is exactly "1" counts, and the loop stops at the
            // first one. If none is found, nothing is clicked and the checks below fail.
            if (day.isShown() && "1".equals(day.getText().toString())) {
                assertReachable(day);
                days.getChildAt(i).findViewById(R.id.root_layout).performClick();
                break;
            }
        }
        // Runs the child transaction the day tap queued, which takes the calendar off the screen.
        query.getChildFragmentManager().executePendingTransactions();
        assertFalse(calendar.isShown());
        // The record screen shows the picked day as yyyy/MM/dd in the default locale.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(month.getTime()),
                ((TextView) query.getView().findViewById(R.id.tv_choose_date)).getText().toString());
    }
}
