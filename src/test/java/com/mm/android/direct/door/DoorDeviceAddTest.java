package com.mm.android.direct.door;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: a door device is added by address from the connect-type screen; an empty name is refused. */
@RunWith(RobolectricTestRunner.class)
public class DoorDeviceAddTest {

    @Test
    public void addsDoorByAddressAndRefusesEmptyName() throws Exception {
        StandInDevices.closeSessions();
        Activity types = Robolectric.buildActivity(DoorDeviceConnectTypeActivity.class).setup().get();
        types.findViewById(R.id.door_device_connect_type_ip).performClick();
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(DoorDeviceDetailActivity.class.getName(), next.getComponent().getClassName());

        final Activity detail = Robolectric.buildActivity(DoorDeviceDetailActivity.class, next).setup().get();
        detail.findViewById(R.id.preview_btn).performClick();
        StandInDevices.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.dev_msg_name_null), ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Front door");
        ((EditText) detail.findViewById(R.id.device_edit_address)).setText("127.0.0.1");
        ((EditText) detail.findViewById(R.id.device_edit_port)).setText("37777");
        ((EditText) detail.findViewById(R.id.device_edit_password)).setText("admin123");
        detail.findViewById(R.id.preview_btn).performClick();
        assertTrue(StandInDevices.await(detail::isFinishing));

        assertEquals(101, shadowOf(detail).getResultCode());
        List<DeviceInfo> doors = DeviceDao2.getInstance().getDevicesByType(1);
        assertEquals(1, doors.size());
        assertEquals("Front door", doors.get(0).getDeviceName());
        assertEquals(doors.get(0).getId(), shadowOf(detail).getResultIntent().getIntExtra("gIds", -1));
    }
}
