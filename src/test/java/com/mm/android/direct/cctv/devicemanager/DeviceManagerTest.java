/*
 * Drives the device manager screens under Robolectric. Devices are added through the wired type
 * screen's IP entry and the detail form, then checked in DeviceDao2 and in the list views of the
 * CCTV host's device tab. The static helpers openAddByIp, submit, openFunctions, openEdit and
 * await are shared with GatewayTest, which reaches a device's function screen the same way. Work
 * that finishes later is waited on with await, which advances the main looper's clock between
 * polls. The @After method logs out each type-0 device, so no login is still held for an id that
 * the next test's devices reuse.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Devices are added by IP from the wired type screen and listed by the device manager tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /**
     * Polls result up to 500 times. Each round first advances the main looper by 50 ms of virtual
     * time, so posted and delayed callbacks run, and then calls result. Any non-null value other
     * than Boolean.FALSE ends the wait and is returned, so a callable may answer either a Boolean
     * or a found object. Otherwise the real thread sleeps 20 ms, which gives threads outside the
     * looper real time to progress. After the last round, about 25 s of looper time, the method
     * fails with an AssertionError.
     */
    static <T> T await(Callable<T> result) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            T value = result.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the device");
    }

    /** Logins are kept per device id beyond a test; the next test's devices reuse the ids. */
    @After
    public void logOut() {
        // Only type-0 devices are logged out; the tests read back the devices they add by IP under
        // that same type.
        for (DeviceInfo device : DeviceDao2.getInstance().getDevicesByType(0)) {
            DeviceLoginHelper.getInstance().logoutDevice(device.getId());
        }
    }

    /**
     * Clicks the wired screen's IP entry and asserts that the intent it starts targets
     * DeviceDetailActivity. That same intent then builds the detail screen, so the screen receives
     * whatever the wired screen put into it.
     */
    static DeviceDetailActivity openAddByIp() {
        WiredTypeActivity wired = Robolectric.buildActivity(WiredTypeActivity.class).setup().get();
        wired.findViewById(R.id.device_type_ip).performClick();
        Intent add = shadowOf(wired).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), add.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceDetailActivity.class, add).setup().get();
    }

    /**
     * Fills all five form fields, taking port and user name from INetSDK.setting, then clicks
     * preview_btn, which submits the form. It returns without waiting, so callers await the screen
     * finishing, a toast or a dialog afterwards.
     */
    static void submit(DeviceDetailActivity screen, String name, String address, String password) {
        ((EditText) screen.findViewById(R.id.device_edit_name)).setText(name);
        ((EditText) screen.findViewById(R.id.device_edit_address)).setText(address);
        ((EditText) screen.findViewById(R.id.device_edit_port)).setText(INetSDK.setting("port"));
        ((EditText) screen.findViewById(R.id.device_edit_user_name)).setText(INetSDK.setting("user"));
        ((EditText) screen.findViewById(R.id.device_edit_password)).setText(password);
        screen.findViewById(R.id.preview_btn).performClick();
    }

    /** The ids of the devices the lists under view show. */
    private static List<Integer> listed(View view, List<Integer> found) {
        // Walks the view tree depth-first. An AdapterView that has an adapter adds the ids of its
        // DeviceInfo items and its children are not visited; any other ViewGroup is recursed into.
        // Items of other types, such as headers, are skipped. The same found list is appended to
        // throughout and returned, so ids gather across the recursion.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof DeviceInfo) {
                    found.add(((DeviceInfo) adapter.getItem(i)).getId());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listed(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Adds two devices in turn, each on a fresh detail screen. Each screen must finish with result
     * code 101 before the next is opened. Both devices must then be stored in the order they were
     * added, and both ids must be shown by the device tab.
     */
    @Test
    public void twoDevicesAddedByIpAreListed() throws Exception {
        // the stand-in device answers on its address and as localhost: two devices by IP
        String[][] devices = {{"Front door", INetSDK.setting("address")}, {"Garage", "localhost"}};
        for (String[] device : devices) {
            final DeviceDetailActivity screen = openAddByIp();
            submit(screen, device[0], device[1], INetSDK.setting("password"));
            // The add completes after the click returns, so the result code is read only once the
            // screen is finishing.
            await(screen::isFinishing);
            assertEquals(101, shadowOf(screen).getResultCode());
        }
        // The name checks by index rely on this call returning the devices in the order they were
        // added.
        List<DeviceInfo> stored = DeviceDao2.getInstance().getDecryptedDevicesByType(0);
        assertEquals(2, stored.size());
        assertEquals("Front door", stored.get(0).getDeviceName());
        assertEquals("Garage", stored.get(1).getDeviceName());

        final CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        // Switches to menu entry 3 by its position. The list fills later, so the lambda returns
        // null until at least two ids are shown, which keeps await polling.
        cctv.switchPage(cctv.findMenuPosition(3), 0);
        List<Integer> shown = await(() -> {
            List<Integer> ids = listed(cctv.getWindow().getDecorView(), new ArrayList<Integer>());
            return ids.size() >= 2 ? ids : null;
        });
        // Uses contains rather than positions, because the tab's rows need not follow the stored
        // order.
        assertTrue(shown.contains(stored.get(0).getId()));
        assertTrue(shown.contains(stored.get(1).getId()));
    }

    /** Opens a device's function screen as a user does: the app's start, the device tab, the device's row. */
    static DeviceFunctionActivity<?> openFunctions(int deviceId) throws Exception {
        // The host is built from the intent that MainActivity starts, so it gets what the start
        // screen passes it. Idling 300 ms lets the guide screen start. Clearing the started
        // activities then drops it, so the later getNextStartedActivity returns the function
        // screen's intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // the preview tab opens the first-use guide once there are devices; it goes first
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        shadowOf(cctv).clearNextStartedActivities();
        cctv.switchPage(cctv.findMenuPosition(3), 0);
        // Waits until deviceList finds the first AdapterView that holds DeviceInfo items.
        AdapterView<?> list = await(() -> deviceList(cctv.getWindow().getDecorView()));
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks the row whose item has deviceId, passing its position as both position and id
            // and no row view.
            if (list.getItemAtPosition(i) instanceof DeviceInfo && ((DeviceInfo) list.getItemAtPosition(i)).getId() == deviceId) {
                list.performItemClick(null, i, i);
            }
        }
        Intent functions = shadowOf(cctv).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceFunctionActivity.class, functions).setup().get();
    }

    /** Opens the edit screen as a user does: the device list, the device's function screen, edit. */
    static DeviceDetailActivity openEdit(int deviceId) throws Exception {
        // The edit screen is built from the intent that the function screen's edit button starts,
        // so it opens with that device's stored values rather than an empty form.
        DeviceFunctionActivity<?> function = openFunctions(deviceId);
        function.findViewById(R.id.device_function_edit).performClick();
        Intent edit = shadowOf(function).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceDetailActivity.class, edit).setup().get();
    }

    /**
     * Depth-first search for the first AdapterView in which listed finds at least one DeviceInfo.
     * It returns null when there is none, which keeps await polling. The loop condition checks
     * instanceof each round, so views that are not groups skip the loop.
     */
    private static AdapterView<?> deviceList(View view) {
        if (view instanceof AdapterView && !listed(view, new ArrayList<Integer>()).isEmpty()) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = deviceList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds a device, checks that its stored play count equals the channels setting, renames it
     * through the edit screen, and checks that the name changed while the play count stayed the
     * same.
     */
    @Test
    public void aCameraWithMoreChannelsThanStreamsIsEdited() throws Exception {
        DeviceDetailActivity add = openAddByIp();
        submit(add, "Front door", INetSDK.setting("address"), INetSDK.setting("password"));
        await(add::isFinishing);
        int id = DeviceDao2.getInstance().getDecryptedDevicesByType(0).get(0).getId();
        // the login keeps the device's own channel count apart from the preview stream (0 or 1)
        int channels = Integer.parseInt(INetSDK.setting("channels"));
        // Requiring more than two channels means the count cannot equal either preview stream
        // value, so the equality checks cannot pass by coincidence.
        assertTrue(channels > 2);
        assertEquals(channels, DeviceDao2.getInstance().getDeviceById(id).getPlayNum());

        DeviceDetailActivity edit = openEdit(id);
        EditText name = edit.findViewById(R.id.device_edit_name);
        assertEquals("Front door", name.getText().toString());
        name.setText("Back door");
        // Only the name is changed; the other fields keep what the edit screen loaded, and the
        // same preview_btn saves them.
        edit.findViewById(R.id.preview_btn).performClick();
        await(edit::isFinishing);

        DeviceInfo stored = DeviceDao2.getInstance().getDeviceById(id);
        assertEquals("Back door", stored.getDeviceName());
        assertEquals(channels, stored.getPlayNum());
        // Opens the edit screen again through the whole user path, checking that the new name is
        // read back into the form.
        assertEquals("Back door", ((EditText) openEdit(id).findViewById(R.id.device_edit_name)).getText().toString());
    }

    /** The serial row's scan opens the QR scanner; the serial it reads comes back into the field. */
    @Test
    public void aScannedSerialFillsTheSerialField() throws Exception {
        // The p2p entry opens the detail screen that has the serial row, which is reached here
        // instead of the IP form.
        WiredTypeActivity wired = Robolectric.buildActivity(WiredTypeActivity.class).setup().get();
        wired.findViewById(R.id.device_type_p2p).performClick();
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                shadowOf(wired).getNextStartedActivity()).setup().get();
        // The camera permission is granted before the click, and the click is then expected to
        // start CaptureActivity for a result.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        View scan = screen.findViewById(R.id.device_edit_sn_scan);
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());

        // the scanner view hands on the code it read from the camera
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        // The scanner is handed the text "SN:" + serial + ";DT:DVR". It is expected to take out
        // the serial, set it as its result and finish.
        capture.onScanSuccess("SN:" + INetSDK.setting("serial") + ";DT:DVR", null, 0, 0);
        assertTrue(capture.isFinishing());
        // Passes the scanner's result code and intent back to the detail screen, keyed by the
        // request intent, just as onActivityResult would receive them.
        shadowOf(screen).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(INetSDK.setting("serial"), ((EditText) screen.findViewById(R.id.device_edit_sn)).getText().toString());
        // a valid serial opens the port field
        assertEquals("35000", ((EditText) screen.findViewById(R.id.device_edit_port)).getText().toString());
    }

    /**
     * An empty name must show the dev_msg_name_null toast, and no device may be stored.
     */
    @Test
    public void anEmptyNameIsRefused() throws Exception {
        DeviceDetailActivity screen = openAddByIp();
        submit(screen, "", INetSDK.setting("address"), INetSDK.setting("password"));
        assertEquals(screen.getString(R.string.dev_msg_name_null), await(ShadowToast::getTextOfLatestToast));
        assertTrue(DeviceDao2.getInstance().getDevicesByType(0).isEmpty());
    }

    @Test
    public void aWrongPasswordKeepsNoDevice() throws Exception {
        final DeviceDetailActivity screen = openAddByIp();
        // Any password other than the configured one must make the login fail.
        submit(screen, "Front door", INetSDK.setting("address"), "not-the-password");
        // the login is refused: its message replaces the progress dialog
        await(() -> !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        // A refused login leaves no device of type 0 stored.
        assertTrue(DeviceDao2.getInstance().getDevicesByType(0).isEmpty());
    }
}
