/*
 * Runs the cloud device screens from the app's start under Robolectric. signIn makes AsyncTasks
 * run inline, clears the database helper, signs in and builds MainActivity, whose start fills
 * DeviceDao for the user. openFunctions then goes from the main activity to the CCTV host, its
 * device page and one device row, ending at that device's function list. The tests branch from
 * there to the edit, name, password, upgrade and time zone screens. Many steps post their results,
 * so tests drain the main looper with idle or poll with StandInDevices.await before asserting.
 * openFunctions is static and package-visible, and CloudBindTest and TimeZoneScreenTest use it
 * too.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.buss.adddevice.SetDeviceTimeZoneTask;

import com.cloud.db.DatabaseHelper;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.commonmodule.c2dm.PushMessagingService;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the app's start: signed in to the cloud account stand-in, MainActivity fetches the
 * account's devices into the cloud database and its device page lists them; a device tapped there
 * is renamed on its name screen, its time
 * zone is read on the time zone screen and the upgrade the stand-in offers runs to done from the
 * device's function list.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDevicesTest {
    /**
     * USER is both the account signed in and the key DeviceDao is read with.
     */
    private static final String USER = "tester@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks queued on the main looper; without it, posted results such as a saved name or
     * a fetched list are not applied before the assertions read them.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signIn() throws Exception {
        // Runs each AsyncTask's background work directly on the calling thread; its results are
        // still posted to the main looper, which is why idle follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        StandInDevices.signIn(USER);
        // Building MainActivity starts the fetch of the account's devices, and idle lets that
        // fetch land in DeviceDao before any test reads it.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /** From the app's start, the CCTV host's device page: the device of serial sn tapped opens its function list. */
    static DeviceFunctionActivity<?> openFunctions(String sn) throws Exception {
        // Each call builds a new MainActivity; the activity it starts is used to build the CCTV
        // host.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Each pass moves the paused looper's clock forward 600 ms until the guard no longer
        // reports a fast click; without this the menu tap below could be ignored.
        while (CommonUtils3.isFastClick()) { // the menu's guard keeps the last tap's time, of this test or an earlier one
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Opens the device page by clicking the menu entry at the position findMenuPosition(3)
        // returns.
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(3));
        // Cleared so the next started activity read below is the one the row tap starts, not one
        // queued by the menu.
        shadowOf(host).clearNextStartedActivities();
        ListView list = host.findViewById(R.id.device_listview);
        // Waits for more than one item, because the loop below skips items that are not
        // DeviceInfo.
        assertTrue(StandInDevices.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        // Every row whose serial matches sn is clicked; if none matches, no row is tapped.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof DeviceInfo && sn.equals(((DeviceInfo) list.getItemAtPosition(i)).getSn())) {
                list.performItemClick(null, i, i);
            }
        }
        return Robolectric.buildActivity(DeviceFunctionActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The camera's function list, edit, then its name screen. */
    private CloudDeviceNameActivity nameScreen() throws Exception {
        // Camera 4C0123PAZ00001 goes through its function list and edit screen to its name row.
        DeviceFunctionActivity<?> functions = openFunctions("4C0123PAZ00001");
        functions.findViewById(R.id.device_function_edit).performClick();
        CloudDeviceEditActivity edit = Robolectric.buildActivity(CloudDeviceEditActivity.class,
                shadowOf(functions).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.name_text_layout).performClick();
        return Robolectric.buildActivity(CloudDeviceNameActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
    }

    @Test
    public void startFetchesTheAccountDevices() {
        // The start fetch stores both of the account's devices for this user.
        assertEquals(2, DeviceDao.getInstance(app, USER).getALLDeviceList().size());
    }

    @Test
    public void deviceIsRenamedOnItsNameScreen() throws Exception {
        CloudDeviceNameActivity screen = nameScreen();
        ((EditText) screen.findViewById(R.id.name_text)).setText("Garage");
        screen.findViewById(R.id.title_right_image).performClick();
        // idle lets the rename be applied before DeviceDao is read.
        idle();

        assertEquals("Garage", DeviceDao.getInstance(app, USER).getDeviceBySN("4C0123PAZ00001").getDeviceName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefusedWithTheAppsMessage() throws Exception {
        CloudDeviceNameActivity screen = nameScreen();
        ((EditText) screen.findViewById(R.id.name_text)).setText("  ");
        screen.findViewById(R.id.title_right_image).performClick();

        assertEquals(app.getString(R.string.dev_msg_name_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offeredUpgradeRunsToDoneOnTheUpgradeScreen() throws Exception {
        DeviceFunctionActivity<?> functions = openFunctions("4C0123PAZ00001");
        TextView offer = functions.findViewById(R.id.device_function_cloud_upgrade_value);
        // Waits until the upgrade row reports a new version, which needs the device check to have
        // answered.
        assertTrue(StandInDevices.await(() -> app.getString(R.string.device_function_upgrade_has_new).equals(offer.getText().toString())));
        // A failed device login would have shown this toast.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.common_msg_pwd_modify_login_error))); // checked with its password
        functions.findViewById(R.id.device_function_cloud_upgrade).performClick();
        // The upgrade screen is started only after the tap's work answers, so the test waits for
        // it.
        assertTrue(StandInDevices.await(() -> shadowOf(functions).peekNextStartedActivity() != null));
        CloudUpgradeActivity upgrade = Robolectric.buildActivity(CloudUpgradeActivity.class,
                shadowOf(functions).getNextStartedActivity()).setup().get();
        TextView current = upgrade.findViewById(R.id.current_version);
        assertEquals("2.600.0000000.1", current.getText().toString());
        assertEquals("2.800.0000000.2", ((TextView) upgrade.findViewById(R.id.latest_version)).getText().toString());

        assertReachable(upgrade.findViewById(R.id.upgrade));
        upgrade.findViewById(R.id.upgrade).performClick();
        // The upgrade button first asks in a dialog, and only the confirm button starts the
        // upgrade.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        // The current version text switches to the latest one once the upgrade is done.
        assertTrue(StandInDevices.await(() -> "2.800.0000000.2".equals(current.getText().toString())));
        assertEquals(app.getString(R.string.device_settings_cloud_upgrade_success), ShadowToast.getTextOfLatestToast());
        // The version query, given the serial in a JSON array, must answer the new SWVersion; this
        // shows the change reached the account side and not only the screen.
        assertTrue(Easy4IpComponentApi.instance().getDeviceVersion("{\"DeviceSN\":[\"4C0123PAZ00001\"]}")
                .contains("\"SWVersion\":\"2.800.0000000.2\""));
    }

    @Test
    public void anUpgradeResultPushedForTheDeviceIsShownOnItsUpgradeScreen() throws Exception {
        DeviceFunctionActivity<?> functions = openFunctions("4C0123PAZ00001");
        TextView offer = functions.findViewById(R.id.device_function_cloud_upgrade_value);
        assertTrue(StandInDevices.await(() -> app.getString(R.string.device_function_upgrade_has_new).equals(offer.getText().toString())));
        functions.findViewById(R.id.device_function_cloud_upgrade).performClick();
        assertTrue(StandInDevices.await(() -> shadowOf(functions).peekNextStartedActivity() != null));
        CloudUpgradeActivity upgrade = Robolectric.buildActivity(CloudUpgradeActivity.class,
                shadowOf(functions).getNextStartedActivity()).setup().get();

        // the account server pushes the result of an upgrade the device ran
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("msg", "{\"msgType\":\"upgradeSuccess\",\"did\":\"4C0123PAZ00001\",\"cid\":\"0\"}");
        // create and startCommand hand the push intent straight to the service; idle then lets the
        // update it posts reach the upgrade screen that is open.
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
        idle();

        // The open screen shows the new version and the success toast without any tap.
        assertEquals("2.800.0000000.2", ((TextView) upgrade.findViewById(R.id.current_version)).getText().toString());
        assertEquals(app.getString(R.string.device_settings_cloud_upgrade_success), ShadowToast.getTextOfLatestToast());
    }

    /** The recorder's function list, edit, then its password screen: the old and the new password saved. */
    private String changeRecorderPassword(String oldPassword, String newPassword) throws Exception {
        // Returns the latest toast's text; if an attempt shows no toast, the text of an earlier
        // one comes back instead.
        DeviceFunctionActivity<?> functions = openFunctions("4C0123PAZ00002");
        functions.findViewById(R.id.device_function_edit).performClick();
        CloudDeviceEditActivity edit = Robolectric.buildActivity(CloudDeviceEditActivity.class,
                shadowOf(functions).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.modify_pwd).performClick();
        CloudDeviceModifyPwdActivity screen = Robolectric.buildActivity(CloudDeviceModifyPwdActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.password_old_text)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.password_new_text)).setText(newPassword);
        screen.findViewById(R.id.title_right_image).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aDirectDevicesPasswordIsChangedWithItsOldOne() throws Exception {
        // a recorder the app logs in to itself (platform 0) takes the change only with its old password
        assertEquals(app.getString(R.string.common_msg_pwd_modify_pwd_error), changeRecorderPassword("Wrong1234", "Admin4567"));
        // Order matters here: this change must succeed for the next call, whose old password is
        // the new one here. That last call also puts admin123 back.
        assertEquals(app.getString(R.string.common_msg_pwd_modify_success), changeRecorderPassword("admin123", "Admin4567"));
        // the device keeps the new one: the change back is made with it
        assertEquals(app.getString(R.string.common_msg_pwd_modify_success), changeRecorderPassword("Admin4567", "admin123"));
    }

    @Test
    public void timeZoneSetOnTheDeviceIsShown() {
        // The camera entity comes from the DeviceDao rows the start fetch filled.
        DeviceEntity camera = DeviceDao.getInstance(app, USER).getDeviceBySN("4C0123PAZ00001");
        // Sets the zone on the device first; execute runs inline because of the executor override,
        // the callback ignores the code, and idle applies what the task posts. For this JSON the
        // screen must show "(GMT+01:00)Berlin".
        new SetDeviceTimeZoneTask("{\"AreaIndex\":1,\"TimeZone\":1,\"BeginSumTime\":\"03-27-02-00-00\",\"EndSumTime\":\"10-30-03-00-00\"}",
                camera, code -> { }).execute("");
        idle();
        // The screen is built directly with the deviceEntity and type extras, not from the
        // function list.
        CloudDeviceTimeZoneActivity screen = Robolectric.buildActivity(CloudDeviceTimeZoneActivity.class,
                new Intent(app, CloudDeviceTimeZoneActivity.class).putExtra("deviceEntity", camera).putExtra("type", 1)).setup().get();
        // idle lets the screen's read of the device's zone land before the label is checked.
        idle();

        assertEquals("(GMT+01:00)Berlin", ((TextView) screen.findViewById(R.id.add_device_timezone_utc)).getText().toString());
    }

    @Test
    public void summerTimePickedOnItsScreenIsKeptByTheDevice() throws Exception {
        DeviceFunctionActivity<?> functions = openFunctions("4C0123PAZ00001");
        functions.findViewById(R.id.device_function_cloud_time_zone).performClick();
        Intent open = shadowOf(functions).getNextStartedActivity();
        CloudDeviceTimeZoneActivity zone = Robolectric.buildActivity(CloudDeviceTimeZoneActivity.class, open).setup().get();
        zone.findViewById(R.id.add_device_summer_time_select).performClick();
        // The zone screen starts the summer time screen for a result. Robolectric does not pass
        // results between activities built this way, so receiveResult hands it back by hand below.
        ShadowActivity.IntentForResult pick = shadowOf(zone).getNextStartedActivityForResult();
        CloudDeviceSumTimeActivity summer = Robolectric.buildActivity(CloudDeviceSumTimeActivity.class, pick.intent).setup().get();
        assertReachable(summer.findViewById(R.id.summer_time_to_layout));
        summer.findViewById(R.id.summer_time_from_layout).performClick();
        DatePicker from = summer.findViewById(R.id.from_date_picker);
        assertTrue(from.isShown() && !summer.findViewById(R.id.to_date_picker).isShown());
        // DatePicker months are zero-based, so month 3 with day 5 is April 5, later shown as
        // "04-05".
        from.updateDate(from.getYear(), 3, 5);
        summer.findViewById(R.id.title_right_image).performClick();
        shadowOf(zone).receiveResult(pick.intent, shadowOf(summer).getResultCode(), shadowOf(summer).getResultIntent());
        // The switch is clicked only when it is off, because a click on a selected switch would
        // turn summer time off.
        if (!zone.findViewById(R.id.add_device_summer_time_switch).isSelected()) {
            zone.findViewById(R.id.add_device_summer_time_switch).performClick();
        }
        // This button sends the zone and summer time to the device; idle lets the save complete.
        zone.findViewById(R.id.add_device_tiem_zone_preview).performClick();
        idle();

        // A new screen built from the same intent reads the device again, so the from-date must
        // come from what the device kept.
        CloudDeviceTimeZoneActivity again = Robolectric.buildActivity(CloudDeviceTimeZoneActivity.class, open).setup().get();
        idle();
        assertEquals("04-05 00:00", ((TextView) again.findViewById(R.id.add_device_date_time_from)).getText().toString());
    }
}
