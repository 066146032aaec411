/*
 * Walks through device initialisation screen by screen: EditActivity takes a serial,
 * DeviceInitActivity a new password, and DeviceCloudUpdateActivity the cloud choices. Afterwards
 * it logs in through INetSDK and reads INetSDK's static fields to check what the device kept. Each
 * test that needs an uninitialised device sets INetSDK's static "password" by reflection and
 * restores it in finally, so a failed run does not leave the changed value for the tests that
 * follow. Work runs off the main thread and posts back, so the helpers poll the main looper with
 * short sleeps until a screen starts or finishes.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A serial and a password typed, the stand-in device found, initialised with its cloud update choices and logged in with it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInitTest {

    /**
     * This polls up to 300 times; each round runs 100 ms of main-looper tasks and sleeps 10 ms so
     * background threads can post, and it fails if nothing starts.
     */
    private static Intent waitForStart(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    private static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // past the double-tap guard
        activity.findViewById(id).performClick();
        // This runs whatever the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static void onWifi() {
        // Reports a connected Wi-Fi network as the active one before the serial screen is used.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The serial screen opened on Wi-Fi, a serial typed and Next tapped. */
    private static EditActivity serialTyped() {
        onWifi();
        // "isAP" false opens the serial screen for the flow that does not use the access point.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("isAP", false);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, start).setup().get();
        ((EditText) edit.findViewById(R.id.enter_code)).setText("FHV1A2B3C4D5");
        click(edit, R.id.enter_code_next);
        return edit;
    }

    @Test
    public void serialAndPasswordInitialiseTheDevice() throws Exception {
        // the stand-in device leaves the factory without a password
        Field password = INetSDK.class.getDeclaredField("password");
        // The field is private and static, hence setAccessible and the null receiver.
        password.setAccessible(true);
        // The current value is kept so the finally block can put it back.
        Object factory = password.get(null);
        password.set(null, "");
        try {
            initialise();
        } finally {
            password.set(null, factory);
        }
    }

    @Test
    public void theSerialScreenShowsItsControls() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("isAP", false);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.title_left_image, R.id.enter_code, R.id.device_init_tag, R.id.enter_code_next}) {
            // Each control must be shown, sized and inside the window.
            SmartConfigTest.assertReachable(edit.findViewById(id));
        }
    }

    @Test
    public void theSerialIsSearchedAgainAfterBackingOutOfTheInitScreen() throws Exception {
        Field password = INetSDK.class.getDeclaredField("password");
        password.setAccessible(true);
        Object factory = password.get(null);
        password.set(null, "");
        try {
            EditActivity edit = serialTyped();
            // The first search opens the init screen; a cancelled result then acts as the user
            // leaving it.
            Intent first = waitForStart(edit);
            shadowOf(edit).receiveResult(first, Activity.RESULT_CANCELED, null); // Back on the init screen
            click(edit, R.id.enter_code_next);

            // A second tap must search again and reopen the init screen, not stop at the earlier
            // result.
            assertEquals(DeviceInitActivity.class.getName(), waitForStart(edit).getComponent().getClassName());
        } finally {
            password.set(null, factory);
        }
    }

    @Test
    public void aCloudUpdateTheDeviceMissesIsShownAsFailed() throws Exception {
        StandInDevices.forgetLastTap(); // a fresh app process has no last tap
        Field password = INetSDK.class.getDeclaredField("password");
        password.setAccessible(true);
        Object factory = password.get(null);
        password.set(null, "");
        // "settings" is a static Properties object INetSDK reads for the device; "mac" is saved
        // for the finally block.
        Field settings = INetSDK.class.getDeclaredField("settings");
        settings.setAccessible(true);
        Properties device = (Properties) settings.get(null);
        String mac = device.getProperty("mac");
        try {
            EditActivity edit = serialTyped();
            DeviceInitActivity init = Robolectric.buildActivity(DeviceInitActivity.class, waitForStart(edit)).setup().get();
            ((EditText) init.findViewById(R.id.device_init_password)).setText("Admin1234");
            ((EditText) init.findViewById(R.id.password_confirm)).setText("Admin1234");
            click(init, R.id.device_init_sure);
            DeviceCloudUpdateActivity update = Robolectric.buildActivity(DeviceCloudUpdateActivity.class, waitForStart(init)).setup().get();
            device.setProperty("mac", "00:11:22:33:44:66"); // the device is off the network when the update is sent
            click(update, R.id.confirm);
            // This polls up to 300 rounds until the update screen finishes, since the send runs in
            // the background.
            for (int i = 0; i < 300 && !update.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals(update.getString(R.string.device_init_failed), ShadowToast.getTextOfLatestToast());
            // Besides the failure toast, the screen reports RESULT_CANCELED to the init screen.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(update).getResultCode());
        } finally {
            device.setProperty("mac", mac);
            password.set(null, factory);
        }
    }

    /**
     * Covers each rejection in order before the success: an empty serial, unequal passwords, and a
     * password of one character kind; each leaves the user on the same screen with a toast.
     */
    private void initialise() throws Exception {
        onWifi();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("isAP", false);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, start).setup().get();
        click(edit, R.id.enter_code_next);
        assertEquals(edit.getString(R.string.dev_msg_sn_null), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.enter_code)).setText("FHV1A2B3C4D5");
        click(edit, R.id.enter_code_next);

        Intent initIntent = waitForStart(edit);
        assertEquals(DeviceInitActivity.class.getName(), initIntent.getComponent().getClassName());
        DeviceInitActivity init = Robolectric.buildActivity(DeviceInitActivity.class, initIntent).setup().get();
        ((EditText) init.findViewById(R.id.device_init_password)).setText("Admin1234");
        ((EditText) init.findViewById(R.id.password_confirm)).setText("Admin4321");
        click(init, R.id.device_init_sure);
        assertEquals(init.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
        ((EditText) init.findViewById(R.id.device_init_password)).setText("abcdefgh");
        ((EditText) init.findViewById(R.id.password_confirm)).setText("abcdefgh");
        click(init, R.id.device_init_sure); // one kind of character only breaks the rules
        assertEquals(init.getString(R.string.device_password_rule_length), ShadowToast.getTextOfLatestToast());
        ((EditText) init.findViewById(R.id.device_init_password)).setText("Admin1234");
        ((EditText) init.findViewById(R.id.password_confirm)).setText("Admin1234");
        click(init, R.id.device_init_sure);

        Intent cloud = waitForStart(init);
        assertEquals(DeviceCloudUpdateActivity.class.getName(), cloud.getComponent().getClassName());
        DeviceCloudUpdateActivity update = Robolectric.buildActivity(DeviceCloudUpdateActivity.class, cloud).setup().get();
        // the cloud update: access to the cloud stays on, the upgrade check is turned off
        click(update, R.id.check2);
        click(update, R.id.confirm);
        for (int i = 0; i < 300 && !update.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Passing the update screen's OK back to the init screen must finish it as well.
        shadowOf(init).receiveResult(cloud, Activity.RESULT_OK, null);
        assertTrue(init.isFinishing());

        long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "Admin1234", 0, null, new NET_DEVICEINFO_Ex(), 0);
        assertTrue(handle != 0);
        // the device keeps the cloud update choices it was initialised with (2 on, 1 off)
        assertEquals(2, deviceByte("netAccess"));
        assertEquals(1, deviceByte("upgradeCheck"));
    }

    /**
     * Reads a private static byte field of INetSDK by reflection; getByte throws if the field is
     * not a byte.
     */
    private static byte deviceByte(String name) throws ReflectiveOperationException {
        Field field = INetSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getByte(null);
    }
}
