package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 (and J2's delete): a camera's function list opened from the device tab; it leads to the editor and deletes the camera. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionTest {

    /** The list under view that shows a device, and its row. */
    private static int[] deviceRow;

    private static AdapterView<?> deviceList(View view) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            android.widget.Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof DeviceInfo && ((DeviceInfo) adapter.getItem(i)).getId() >= 0) {
                    deviceRow = new int[]{i, ((DeviceInfo) adapter.getItem(i)).getId()};
                    return (AdapterView<?>) view;
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = deviceList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void functionListOpensTheEditorAndDeletesTheDevice() throws Exception {
        DeviceDetailActivity add = DeviceManagerTest.openAddByIp();
        DeviceManagerTest.submit(add, "Front door", INetSDK.setting("address"), INetSDK.setting("password"));
        DeviceManagerTest.await(add::isFinishing);
        DeviceLoginHelper.getInstance().logoutDevice(DeviceDao2.getInstance().getDevicesByType(0).get(0).getId());
        final CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        // with a device stored, the preview opens its first-use guide 200 ms after it starts
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        cctv.switchPage(cctv.findMenuPosition(3), 0);
        AdapterView<?> list = DeviceManagerTest.await(() -> deviceList(cctv.getWindow().getDecorView()));
        int row = deviceRow[0];
        final int deviceId = deviceRow[1];
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(cctv).getNextStartedActivityForResult().intent;
        assertEquals(DeviceFunctionActivity.class.getName(), open.getComponent().getClassName());

        DeviceFunctionActivity<?> functions = Robolectric.buildActivity(DeviceFunctionActivity.class, open).setup().get();
        // a local camera: preview and remote config, no cloud sharing
        assertEquals(View.VISIBLE, functions.findViewById(R.id.device_function_start_preview).getVisibility());
        assertEquals(View.VISIBLE, functions.findViewById(R.id.device_function_cloud_remote_config).getVisibility());
        assertEquals(View.GONE, functions.findViewById(R.id.device_function_share).getVisibility());

        // a camera is edited in the camera editor
        functions.findViewById(R.id.device_function_edit).performClick();
        assertEquals(DeviceDetailActivity.class.getName(),
                shadowOf(functions).getNextStartedActivityForResult().intent.getComponent().getClassName());

        functions.findViewById(R.id.device_function_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(functions.isFinishing());
        DeviceManagerTest.await(() -> DeviceDao2.getInstance().getDeviceById(deviceId) == null);
    }
}
