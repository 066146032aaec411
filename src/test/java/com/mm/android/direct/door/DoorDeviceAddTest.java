/*
 * Drives the door add flows with Robolectric activities: each screen is built from the intent the
 * previous screen started, its fields are filled, and its button is clicked. The address test
 * checks which rows the detail screen hides and the empty-name toast. It then checks a stored door
 * with a fresh id, handed back in the result. The smart config test reports a connected Wi-Fi
 * network and walks the scanner, serial entry and config steps to the detail screen. It then
 * passes each screen's result back up the chain by hand, and plays the new door through
 * DoorHostTest's helpers.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.commonmodule.smartconfig.SmartCaptureActivity;
import com.mm.android.direct.commonmodule.smartconfig.SmartConfigActivity;
import com.mm.android.direct.commonmodule.smartconfig.SmartEditActivity;
import com.mm.android.direct.commonmodule.smartconfig.Step3Fragment;
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A door device is added by address from the connect-type screen, an empty name is refused;
 * a door configured by smart config from the connect-type screen is added by its serial, an empty
 * serial refused, and plays.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorDeviceAddTest {

    @Test
    public void addsDoorByAddressAndRefusesEmptyName() throws Exception {
        StandInDevices.closeSessions();
        Activity types = Robolectric.buildActivity(DoorDeviceConnectTypeActivity.class).setup().get();
        types.findViewById(R.id.door_device_connect_type_ip).performClick();
        Intent next = shadowOf(types).getNextStartedActivity();
        // The IP choice opens the detail screen directly, with no scanner or serial step in
        // between.
        assertEquals(DoorDeviceDetailActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent so the extras the connect-type screen put there reach the
        // detail screen.
        final Activity detail = Robolectric.buildActivity(DoorDeviceDetailActivity.class, next).setup().get();
        // only the rows the door's add screen fills show
        for (int unused : new int[]{R.id.register_mode_row, R.id.live_preview_row, R.id.playback_row, R.id.title_right_image}) {
            assertEquals(View.GONE, detail.findViewById(unused).getVisibility());
        }
        // Every field is still empty, so the check that fails first is the name, and the toast is
        // the name-null message.
        detail.findViewById(R.id.preview_btn).performClick();
        StandInDevices.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.dev_msg_name_null), ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Front door");
        ((EditText) detail.findViewById(R.id.device_edit_address)).setText("127.0.0.1");
        ((EditText) detail.findViewById(R.id.device_edit_port)).setText("37777");
        ((EditText) detail.findViewById(R.id.device_edit_password)).setText("admin123");
        detail.findViewById(R.id.preview_btn).performClick();
        // The screen finishes once the add completes, so the store is read only after the save.
        assertTrue(StandInDevices.await(detail::isFinishing));

        assertEquals(101, shadowOf(detail).getResultCode());
        List<DeviceInfo> doors = DeviceDao2.getInstance().getDevicesByType(1);
        assertEquals(1, doors.size());
        assertEquals("Front door", doors.get(0).getDeviceName());
        // a new door gets its own id, which its push subscription names
        assertEquals(36, doors.get(0).getUuid().length());
        // The result intent carries the new door's database id under gIds, which must match the
        // stored row.
        assertEquals(doors.get(0).getId(), shadowOf(detail).getResultIntent().getIntExtra("gIds", -1));
    }

    @Test
    public void addsDoorBySmartConfigAndPlaysIt() throws Exception {
        StandInDevices.closeSessions();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The per-type entry and the active network get the same connected Wi-Fi info, so code
        // asking either way sees Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNet);
        shadowOf(cm).setActiveNetworkInfo(wifiNet);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, the form WifiInfo.getSSID uses for names that
        // decode as UTF-8.
        shadowOf(info).setSSID("\"HomeWiFi\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        // the connect-type screen's smart config opens the scanner, whose serial entry opens the
        // serial screen; an empty serial is refused there
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION");
        Activity types = Robolectric.buildActivity(DoorDeviceConnectTypeActivity.class).setup().get();
        types.findViewById(R.id.door_device_connect_type_smart_cinfig).performClick();
        // Smart config is started for a result, so the scanner's reply later comes back to this
        // screen through receiveResult.
        ShadowActivity.IntentForResult toScan = shadowOf(types).getNextStartedActivityForResult();
        Activity scan = Robolectric.buildActivity(SmartCaptureActivity.class, toScan.intent).setup().get();
        scan.findViewById(R.id.input_sn_btn).performClick();
        ShadowActivity.IntentForResult toSerial = shadowOf(scan).getNextStartedActivityForResult();
        Activity serial = Robolectric.buildActivity(SmartEditActivity.class, toSerial.intent).setup().get();
        serial.findViewById(R.id.enter_code_next).performClick();
        // The toast is read at once, with no await, because the empty-serial check runs inside the
        // click.
        assertEquals(serial.getString(R.string.dev_msg_sn_null), ShadowToast.getTextOfLatestToast());
        ((EditText) serial.findViewById(R.id.enter_code)).setText("FHV1A2B3C4D5");
        serial.findViewById(R.id.enter_code_next).performClick();
        ShadowActivity.IntentForResult toSteps = shadowOf(serial).getNextStartedActivityForResult();
        SmartConfigActivity config = Robolectric.buildActivity(SmartConfigActivity.class, toSteps.intent).setup().get();
        // The config steps are fragments swapped into the fragment_comment container; the first
        // one holds the Wi-Fi password field.
        Fragment step = config.getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        ((EditText) step.getView().findViewById(R.id.wifi_pwd)).setText("home-pass");
        step.getView().findViewById(R.id.next).performClick();
        // Polls up to 200 rounds, each idling the main looper 100 ms and sleeping 10 ms of real
        // time. The step therefore gets up to 20 s of looper time and about 2 s of wall time to
        // become Step3Fragment. The shown fragment is read again after each round.
        for (int i = 0; i < 200 && !(step instanceof Step3Fragment); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            step = config.getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        }
        // Step 3's start preview button opens the detail screen for a result.
        step.getView().findViewById(R.id.start_preview).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(DoorDeviceDetailActivity.class.getName(), toDetail.intent.getComponent().getClassName());

        final Activity detail = Robolectric.buildActivity(DoorDeviceDetailActivity.class, toDetail.intent).setup().get();
        // The serial typed on the serial screen arrives prefilled in the detail screen.
        assertEquals("FHV1A2B3C4D5", ((EditText) detail.findViewById(R.id.device_edit_sn)).getText().toString());
        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Porch door");
        ((EditText) detail.findViewById(R.id.device_edit_password)).setText("admin123");
        detail.findViewById(R.id.preview_btn).performClick();
        assertTrue(StandInDevices.await(detail::isFinishing));
        // the added door is handed back through each step to the connect-type screen
        shadowOf(config).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(serial).receiveResult(toSteps.intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        shadowOf(scan).receiveResult(toSerial.intent, shadowOf(serial).getResultCode(), shadowOf(serial).getResultIntent());
        shadowOf(types).receiveResult(toScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(types.isFinishing());
        // The connect-type screen finishes with result code 1000 and forwards the gIds extra,
        // which is used to look the door up by id.
        assertEquals(1000, shadowOf(types).getResultCode());
        DeviceInfo door = DeviceDao2.getInstance().getDeviceById(shadowOf(types).getResultIntent().getIntExtra("gIds", -1));
        assertEquals("FHV1A2B3C4D5", door.getSn());
        // The door added through this flow is stored with state 0.
        assertEquals(0, door.getState());

        // the added door plays in the door preview
        StandInDevices.closeSessions();
        // openHost and previewDoor go through the start screen and the door device list, and pick
        // the door by the name typed above.
        final PlayWindow window = DoorHostTest.previewDoor(DoorHostTest.openHost(), "Porch door");
        assertTrue(StandInDevices.await(() -> window.isStreamPlayed(0)));
    }
}
