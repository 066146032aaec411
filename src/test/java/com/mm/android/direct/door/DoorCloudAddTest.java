/*
 * Drives the door detail screen through the connect-type screen's P2P choice while signed in, and
 * checks a cloud add by serial. The @Before step closes sessions, signs in, follows the intent the
 * P2P button started into the detail screen and fills the password. Each test then only types a
 * name and a serial and taps preview. One serial ends with the screen finishing and the door
 * stored. The other ends with a toast naming the other account and nothing stored.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in to the cloud account stand-in, a door device added by serial runs the cloud add flow first. */
@RunWith(RobolectricTestRunner.class)
public class DoorCloudAddTest {
    private Activity detail;

    @Before
    public void signInAndOpenSerialAdd() throws Exception {
        StandInDevices.closeSessions();
        // Signing in comes before the screens are built, so the detail screen opens with the
        // account already in place.
        StandInDevices.signIn("tester@example.com");

        Activity types = Robolectric.buildActivity(DoorDeviceConnectTypeActivity.class).setup().get();
        types.findViewById(R.id.door_device_connect_type_p2p).performClick();
        Intent next = shadowOf(types).getNextStartedActivity();
        // The detail screen is built from the intent the connect-type screen started, so any
        // extras that screen set carry through.
        detail = Robolectric.buildActivity(DoorDeviceDetailActivity.class, next).setup().get();
        ((EditText) detail.findViewById(R.id.device_edit_password)).setText("admin123");
    }

    @Test
    public void deviceOnTheP2PServersIsAddedDirectly() throws Exception {
        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Porch");
        ((EditText) detail.findViewById(R.id.device_edit_sn)).setText("FHV1A2B3C4D5");
        detail.findViewById(R.id.preview_btn).performClick();
        // await polls until the condition holds and returns whether it did; the screen finishing
        // is what marks the add as done here.
        assertTrue(StandInDevices.await(detail::isFinishing));

        // Result code 101 plus exactly one type-1 device carrying the entered serial show that the
        // door was stored once.
        assertEquals(101, shadowOf(detail).getResultCode());
        List<DeviceInfo> doors = DeviceDao2.getInstance().getDevicesByType(1);
        assertEquals(1, doors.size());
        assertEquals("FHV1A2B3C4D5", doors.get(0).getSn());
    }

    @Test
    public void doorBoundToAnotherAccountIsRefused() throws Exception {
        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Neighbour");
        ((EditText) detail.findViewById(R.id.device_edit_sn)).setText("6J0123PAZ00003");
        detail.findViewById(R.id.preview_btn).performClick();
        // Waiting for any toast is enough, since no toast is shown earlier in this test.
        assertTrue(StandInDevices.await(() -> ShadowToast.getLatestToast() != null));

        assertEquals(detail.getString(R.string.cloud_add_device_bind_by_others, "n***r@example.com"),
                ShadowToast.getTextOfLatestToast());
        // The refused door must not reach the device store.
        assertTrue(DeviceDao2.getInstance().getDevicesByType(1).isEmpty());
    }
}
