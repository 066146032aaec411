/*
 * Drives the app's add-device screens under Robolectric and checks what a bind leaves behind,
 * using the StandInDevices session and the Easy4IpComponentApi instance. The @Before step signs
 * in, picks P2P on the wired-type screen and builds DeviceDetailActivity from the intent that
 * screen starts. Each camera test fills that screen through addBySerial and submits it. The door
 * bell test takes the same path from DoorDeviceConnectTypeActivity, then reuses
 * CloudDevicesTest.openFunctions to reach the motion region screen. Results are read from the add
 * screen's own result, from the account's device list decrypted with the session token, and from
 * the per-user DeviceDao and ChannelDao.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.devicemanager.DeviceDetailActivity;
import com.mm.android.direct.cctv.devicemanager.WiredTypeActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.commonmodule.widget.motionareaview.MotionAreaRingView;
import com.mm.android.direct.door.DoorDeviceConnectTypeActivity;
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signed in to the cloud account stand-in, a camera added by serial on the add screen is
 * checked on the cloud, logged in to over P2P and bound to the account with the password typed;
 * one bound to another account is refused. A door bell bound on the door add screen opens its
 * motion region, and a region saved reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBindTest {
    /**
     * USER is both the account signed in and the key DeviceDao and ChannelDao are opened with, so
     * the assertions read the store the bind writes for that account.
     */
    private static final String USER = "tester@example.com";
    /**
     * The serial add screen, built fresh before each test; the camera tests type into it and then
     * check whether it finishes or stays open.
     */
    private DeviceDetailActivity add;

    @Before
    public void signInAndOpenSerialAdd() throws Exception {
        // Sessions are closed before signing in so a session opened by an earlier test does not
        // carry into this one.
        StandInDevices.closeSessions();
        StandInDevices.signIn(USER);

        WiredTypeActivity wired = Robolectric.buildActivity(WiredTypeActivity.class).setup().get();
        // Tapping the P2P type makes the wired-type screen start the next screen; that intent is
        // taken from the shadow and used to build DeviceDetailActivity, so the add screen gets
        // whatever extras this path sets.
        wired.findViewById(R.id.device_type_p2p).performClick();
        Intent next = shadowOf(wired).getNextStartedActivity();
        add = Robolectric.buildActivity(DeviceDetailActivity.class, next).setup().get();
    }

    /**
     * Fills name, serial, user and password, then taps preview; user and password come from
     * INetSDK.setting, the same settings the assertions compare against. The tap only starts the
     * add, so callers wait with StandInDevices.await for the screen to finish or for a toast.
     */
    private void addBySerial(String name, String sn) {
        ((EditText) add.findViewById(R.id.device_edit_name)).setText(name);
        ((EditText) add.findViewById(R.id.device_edit_sn)).setText(sn);
        ((EditText) add.findViewById(R.id.device_edit_user_name)).setText(INetSDK.setting("user"));
        ((EditText) add.findViewById(R.id.device_edit_password)).setText(INetSDK.setting("password"));
        add.findViewById(R.id.preview_btn).performClick();
    }

    @Test
    public void deviceAddedBySerialIsBoundToTheAccount() throws Exception {
        addBySerial("Hall", "4C0123PAZ00004");
        // The test waits through StandInDevices.await for the screen to finish before it reads the
        // result.
        assertTrue(StandInDevices.await(add::isFinishing));

        // On success the add screen hands back result code 101 and the serial in the deviceSN
        // extra.
        assertEquals(101, shadowOf(add).getResultCode());
        assertEquals("4C0123PAZ00004", shadowOf(add).getResultIntent().getStringExtra("deviceSN"));
        // The account must keep exactly the password typed on the screen, as read back by
        // accountPassword.
        assertEquals(INetSDK.setting("password"), accountPassword("4C0123PAZ00004"));
        assertNotNull(DeviceDao.getInstance(add, USER).getDeviceBySN("4C0123PAZ00004"));
        // The stored channel count must equal the "channels" setting, parsed from its string form.
        assertEquals(Integer.parseInt(INetSDK.setting("channels")),
                DeviceDao.getInstance(add, USER).getDeviceBySN("4C0123PAZ00004").getChannelCount());
        // the binding answer's channel capabilities are kept with the channel
        assertEquals("PTZ,AudioTalk", ChannelDao.getInstance(add, USER).getChannelBySNAndNum("4C0123PAZ00004", 0).getAbility());
    }

    /** The password the account keeps for one of its devices, as the device list answers it under the session key. */
    private static String accountPassword(String sn) throws Exception {
        // Scans the Devices array of the list answer for the entry whose SN matches, and decrypts
        // its DevPwd with AesDecrypt keyed by the current session token.
        JSONArray devices = new JSONObject(Easy4IpComponentApi.instance().GetDeviceList(0, 10)).getJSONArray("Devices");
        for (int i = 0; i < devices.length(); i++) {
            if (sn.equals(devices.getJSONObject(i).getString("SN"))) {
                return Easy4IpComponentApi.instance().AesDecrypt(AppSession.getInstance().getToken(),
                        devices.getJSONObject(i).getString("DevPwd"));
            }
        }
        // Gives null when no entry matches, so a password assertion fails on the value rather than
        // throwing.
        return null;
    }

    @Test
    public void bellBoundInTheAppOpensItsMotionRegionAndASavedRegionReadsBack() throws Exception {
        // The door flow mirrors the camera one: the P2P type on DoorDeviceConnectTypeActivity
        // yields the intent that builds DoorDeviceDetailActivity, and no user name is typed here.
        Activity types = Robolectric.buildActivity(DoorDeviceConnectTypeActivity.class).setup().get();
        types.findViewById(R.id.door_device_connect_type_p2p).performClick();
        Activity door = Robolectric.buildActivity(DoorDeviceDetailActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        ((EditText) door.findViewById(R.id.device_edit_name)).setText("Door");
        ((EditText) door.findViewById(R.id.device_edit_sn)).setText("6J0123PAZ00008");
        ((EditText) door.findViewById(R.id.device_edit_password)).setText(INetSDK.setting("password"));
        door.findViewById(R.id.preview_btn).performClick();
        assertTrue(StandInDevices.await(door::isFinishing));
        assertEquals(INetSDK.setting("password"), accountPassword("6J0123PAZ00008"));

        // openFunctions builds MainActivity and the CCTV host again and taps the bell's row, so
        // the bell must already be in the device list.
        DeviceFunctionActivity<?> functions = CloudDevicesTest.openFunctions("6J0123PAZ00008");
        assertEquals(View.VISIBLE, functions.findViewById(R.id.device_function_cloud_pir).getVisibility());
        functions.findViewById(R.id.device_function_cloud_pir).performClick();
        Intent motion = shadowOf(functions).getNextStartedActivity();
        VTOMotionActivity region = Robolectric.buildActivity(VTOMotionActivity.class, motion).setup().get();
        TextView range = region.findViewById(R.id.current_progress_value);
        // The range text becomes visible only once the screen has loaded the region, so the seek
        // bar is set after this wait and not before.
        assertTrue(StandInDevices.await(() -> range.getVisibility() == View.VISIBLE));

        ((SeekBar) region.findViewById(R.id.motion_range)).setProgress(60);
        assertReachable(region.findViewById(R.id.title_right_image));
        region.findViewById(R.id.title_right_image).performClick();
        // Saving closes the screen and shows the save-success toast that the next line checks.
        assertTrue(StandInDevices.await(region::isFinishing));
        assertEquals(region.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());

        // A second screen built from the same intent loads the region again, so the 60% and the
        // area states must come from what was saved, not from the first screen's views.
        VTOMotionActivity again = Robolectric.buildActivity(VTOMotionActivity.class, motion).setup().get();
        TextView rangeAgain = again.findViewById(R.id.current_progress_value);
        assertTrue(StandInDevices.await(() -> "60%".equals(rangeAgain.getText().toString())));
        SparseBooleanArray areas = ((MotionAreaRingView) again.findViewById(R.id.motion_view)).getStates();
        // Areas 0, 1 and 2 must all read back as selected.
        assertTrue(areas.get(0) && areas.get(1) && areas.get(2));
    }

    @Test
    public void cameraBoundToAnotherAccountIsRefused() throws Exception {
        addBySerial("Neighbour", "4C0123PAZ00005");
        assertTrue(StandInDevices.await(() -> ShadowToast.getLatestToast() != null));

        // The refusal toast embeds the masked owner account from the cloud answer. The screen
        // stays open, and nothing is stored in DeviceDao or in DeviceDao2's type 0 list.
        assertEquals(add.getString(R.string.cloud_add_device_bind_by_others, "n***r@example.com"), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(DeviceDao.getInstance(add, USER).getDeviceBySN("4C0123PAZ00005"));
        assertTrue(DeviceDao2.getInstance().getDevicesByType(0).isEmpty());
    }

    @Test
    public void cameraWhoseCodeDoesNotMatchIsRefused() throws Exception {
        // Uses reflection to reach the private devices map of the Easy4IpComponentApi instance,
        // and sets the codeMatch field of this serial's entry to "yes". With that value the add
        // screen refuses the device with the not-supported message.
        Object device = ((java.util.Map<?, ?>) field(Easy4IpComponentApi.instance(), "devices")).get("4C0123PAZ00004");
        java.lang.reflect.Field codeMatch = device.getClass().getDeclaredField("codeMatch");
        codeMatch.setAccessible(true);
        codeMatch.set(device, "yes");
        // The try/finally sets codeMatch back to "no" even when an assertion fails, so later tests
        // using this serial do not inherit the change.
        try {
            addBySerial("Hall", "4C0123PAZ00004");
            assertTrue(StandInDevices.await(() -> ShadowToast.getLatestToast() != null));
            assertEquals(add.getString(R.string.cloud_add_device_not_support), ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
            assertNull(DeviceDao.getInstance(add, USER).getDeviceBySN("4C0123PAZ00004"));
        } finally {
            codeMatch.set(device, "no");
        }
    }

    /**
     * Reads a field declared on the owner's own class, not an inherited one; getDeclaredField
     * throws NoSuchFieldException when the class does not declare that name.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
