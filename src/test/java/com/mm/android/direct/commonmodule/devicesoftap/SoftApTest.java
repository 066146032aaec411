/*
 * Drives DeviceSoftAPActivity, opened for the "ALARM" module, through its step fragments while the
 * phone is on the device's hotspot. networks() is the shared path from the guide to step 5's list,
 * and each test goes on from there. step() reads the fragment in the content container, waitFor
 * polls the main looper until the wanted step shows, and click waits past the double-tap guard
 * before tapping within the current step. The controller is kept so that a test can recreate the
 * activity in the middle of the flow.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The soft-AP steps, from the guide to the edited alarm box, on the phone's Wi-Fi and the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class SoftApTest {

    /**
     * Kept so that a test can recreate the activity the way a screen turn does.
     */
    private ActivityController<DeviceSoftAPActivity> controller;
    private DeviceSoftAPActivity activity;

    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.device_soft_ap_content);
    }

    /** Runs the main looper until the step shown is of the given class (background tasks post back to it). */
    private <T> T waitFor(Class<T> type) throws InterruptedException {
        // This polls up to 200 rounds with a 20 ms sleep each, giving background threads time to
        // post back.
        for (int i = 0; i < 200 && !type.isInstance(step()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // On timeout this fails, naming the step actually shown.
        assertEquals(type, step().getClass());
        return type.cast(step());
    }

    private void click(int id) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // past the screens' double-tap guard
        // The view is looked up in the current step's fragment, not in the activity.
        step().getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void joinDeviceHotspot() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is quoted the way WifiInfo reports it.
        shadowOf(info).setSSID("\"DAP_FHV1A2B3C4D5\"");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, the stand-in device
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** From the guide to step 5's list of the networks the device sees. */
    private ListView networks() throws Exception {
        StandInDevices.forgetLastTap(); // a fresh app process has no last tap
        joinDeviceHotspot();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSoftAPActivity.class).putExtra("module", "ALARM");
        controller = Robolectric.buildActivity(DeviceSoftAPActivity.class, intent).setup();
        activity = controller.get();

        waitFor(DeviceSoftAPStep1GuideFragment.class);
        click(R.id.deivce_soft_ap_step_prepare_next);
        waitFor(DeviceSoftAPStep2SetWifiFragment.class);
        click(R.id.deivce_soft_ap_step2_setwifi_wifi_connected_next);

        waitFor(DeviceSoftAPStep3EditInfoFragment.class);
        click(R.id.deivce_soft_ap_step3_editinfo_next_btn);
        // Next with an empty serial shows this toast and stays on step 3.
        assertEquals(activity.getString(R.string.dev_msg_sn_null), ShadowToast.getTextOfLatestToast());
        ((EditText) step().getView().findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_sn)).setText("FHV1A2B3C4D5");
        ((EditText) step().getView().findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_user_name)).setText("admin");
        ((EditText) step().getView().findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_password)).setText("admin123");
        click(R.id.deivce_soft_ap_step3_editinfo_next_btn);

        // step 4 asks the device for the networks it sees; step 5 lists them
        DeviceSoftAPStep5ShowWifiListFragment list = waitFor(DeviceSoftAPStep5ShowWifiListFragment.class);
        return list.getView().findViewById(R.id.deivce_soft_ap_step5_show_wifi_list_list);
    }

    @Test
    public void aTurnWhileTheDeviceJoinsANetworkDoesNotCrash() throws Exception {
        ListView networks = networks();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        shadowOf(networks).performItemClick(1);
        // recreate destroys the activity and builds a new one; the reference is refreshed so
        // step() reads the new one.
        activity = controller.recreate().get(); // the phone is turned before the device answers
        for (int i = 0; i < 100; i++) { // the answer reaches the list of the screen before the turn
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The test passes if the looper runs through the late answer without throwing and a step
        // is still shown.
        assertNotNull(step());
    }

    @Test
    public void stepsLeadFromTheGuideToTheEditedDevice() throws Exception {
        ListView networks = networks();
        // The device reports two networks; index 1 is the open one.
        assertEquals(2, networks.getAdapter().getCount());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        shadowOf(networks).performItemClick(1); // the open network is joined at once

        waitFor(DeviceSoftAPStep7ConfirmNetFragment.class);
        // Confirming on step 7 leads to step 8, where the device is named and saved.
        click(R.id.deivce_soft_ap_step7_confirm_net_yes);
        waitFor(DeviceSoftAPStep8EditDeviceFragment.class);
        for (int id : new int[]{R.id.deivce_soft_ap_step8_edit_device_edit_name, R.id.deivce_soft_ap_step8_edit_device_check,
                R.id.deivce_soft_ap_step8_edit_device_preview_btn}) {
            SmartConfigTest.assertReachable(step().getView().findViewById(id));
        }
        ((EditText) step().getView().findViewById(R.id.deivce_soft_ap_step8_edit_device_edit_name)).setText("Garage box");
        click(R.id.deivce_soft_ap_step8_edit_device_preview_btn);

        // Saving runs in the background, so this polls up to 200 rounds until a device of that
        // name and type 2 exists.
        for (int i = 0; i < 200 && !DeviceDao2.getInstance().existsByNameAndType("Garage box", 2); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(DeviceDao2.getInstance().existsByNameAndType("Garage box", 2));
    }
}
