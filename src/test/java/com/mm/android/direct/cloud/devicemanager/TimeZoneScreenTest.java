/*
 * Checks CloudDeviceTimeZoneActivity for one cloud camera. zoneIntent does the sign-in setup and
 * returns the intent the function list's time zone row starts, and each test builds the screen
 * from that intent. One test picks a zone through the zone list and turns summer time off, then
 * builds a second screen from the same intent to read back what the device kept. The other test
 * checks that back asks before closing.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.DatabaseHelper;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the cloud device's time zone screen: its title row (back, title, save) and its rows can be
 * reached; a zone picked from the zone row and summer time switched off are kept by the device.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneScreenTest {

    @Test
    public void zonePickedInItsRowIsKeptWithSummerTimeOff() throws Exception {
        Intent open = zoneIntent();
        CloudDeviceTimeZoneActivity zone = Robolectric.buildActivity(CloudDeviceTimeZoneActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Back, save, the zone row and the summer time switch must all be reachable before
        // anything is tapped.
        for (int id : new int[]{R.id.title_left_image, R.id.add_device_tiem_zone_preview, R.id.add_device_time_zone, R.id.add_device_summer_time_switch}) {
            assertReachable(zone.findViewById(id));
        }
        // Summer time is first switched on so its select row appears and can be checked; the click
        // after that turns it off, which must hide the row.
        if (!zone.findViewById(R.id.add_device_summer_time_switch).isSelected()) {
            zone.findViewById(R.id.add_device_summer_time_switch).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertReachable(zone.findViewById(R.id.add_device_summer_time_select));
        zone.findViewById(R.id.add_device_summer_time_switch).performClick();
        assertFalse(zone.findViewById(R.id.add_device_summer_time_select).isShown());

        zone.findViewById(R.id.add_device_time_zone).performClick();
        // The zone row starts the zone list for a result, which is carried back by hand with
        // receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(zone).getNextStartedActivityForResult();
        CloudDeviceSelectTimeZoneActivity zones = Robolectric.buildActivity(CloudDeviceSelectTimeZoneActivity.class, pick.intent).setup().get();
        ListView list = zones.findViewById(R.id.time_zone_list);
        // Position 6 of the list is tapped; the label assertion below confirms which zone that row
        // holds.
        list.performItemClick(null, 6, 6); // GMT+09:00 Tokyo
        shadowOf(zone).receiveResult(pick.intent, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        assertEquals("(GMT+09:00)Tokyo", ((TextView) zone.findViewById(R.id.add_device_timezone_utc)).getText().toString());
        // Saving sends the zone to the device; after idle the screen has finished.
        zone.findViewById(R.id.add_device_tiem_zone_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(zone.isFinishing());

        CloudDeviceTimeZoneActivity again = Robolectric.buildActivity(CloudDeviceTimeZoneActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(GMT+09:00)Tokyo", ((TextView) again.findViewById(R.id.add_device_timezone_utc)).getText().toString());
        // The second screen must keep summer time off, with its select row hidden.
        assertFalse(again.findViewById(R.id.add_device_summer_time_switch).isSelected());
        assertFalse(again.findViewById(R.id.add_device_summer_time_select).isShown());
    }

    @Test
    public void backAsksBeforeTheScreenCloses() throws Exception {
        CloudDeviceTimeZoneActivity zone = Robolectric.buildActivity(CloudDeviceTimeZoneActivity.class, zoneIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the down and the up event are sent, as a real back press would.
        zone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        zone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(zone.isFinishing()); // the exit question is shown first
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirming the dialog is what closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(zone.isFinishing());
    }

    /** Signs in, opens the main page and taps the time zone row of the cloud camera's functions. */
    private static Intent zoneIntent() throws Exception {
        // Repeats CloudDevicesTest's setup inside each test, since this class has no @Before:
        // inline AsyncTasks, a cleared database helper, sign-in and the main page's device fetch.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        StandInDevices.signIn("tester@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        DeviceFunctionActivity<?> functions = CloudDevicesTest.openFunctions("4C0123PAZ00001");
        functions.findViewById(R.id.device_function_cloud_time_zone).performClick();
        return shadowOf(functions).getNextStartedActivity();
    }
}
