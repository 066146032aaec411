package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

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

/** J10: a device's function list opened from the device tab; its name is edited there and the device deleted. */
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
    public void functionListEditsAndDeletesTheDevice() throws Exception {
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
        assertEquals(View.VISIBLE, functions.findViewById(R.id.device_function_cloud_remote_config).getVisibility());
        assertEquals(View.GONE, functions.findViewById(R.id.device_function_share).getVisibility());

        functions.findViewById(R.id.device_function_edit).performClick();
        Intent edit = shadowOf(functions).getNextStartedActivityForResult().intent;
        final DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, edit).setup().get();
        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Porch");
        detail.findViewById(R.id.preview_btn).performClick();
        DeviceManagerTest.await(detail::isFinishing);
        shadowOf(functions).receiveResult(edit, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("Porch", DeviceDao2.getInstance().getDeviceById(deviceId).getPassword()); // the name's column
        DeviceLoginHelper.getInstance().logoutDevice(deviceId);

        functions.findViewById(R.id.device_function_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(functions.isFinishing());
        DeviceManagerTest.await(() -> DeviceDao2.getInstance().getDeviceById(deviceId) == null);
    }
}
