package com.mm.android.direct.commonmodule.devicesoftap;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in to the cloud, the soft-AP step 8 of a door bell (step 7's "isDB") runs the cloud add first. */
@RunWith(RobolectricTestRunner.class)
public class SoftApCloudAddTest {
    private DeviceSoftAPActivity activity;
    private DeviceSoftAPStep8EditDeviceDoorFragment step8;

    @Before
    public void signIn() throws Exception {
        StandInDevices.closeSessions();
        StandInDevices.signIn("tester@example.com");
    }

    /** Step 8 as step 7 hands it on after logging in to the door bell. */
    private void addDoorBell(String sn, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSoftAPActivity.class).putExtra("module", "DOOR");
        activity = Robolectric.buildActivity(DeviceSoftAPActivity.class, intent).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString("deviceSN", sn);
        arguments.putString("userName", "admin");
        arguments.putString("password", "admin123");
        arguments.putBoolean("isDB", true);
        step8 = new DeviceSoftAPStep8EditDeviceDoorFragment();
        step8.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.device_soft_ap_content, step8).commitNow();
        ((EditText) step8.getView().findViewById(R.id.deivce_soft_ap_step8_edit_device_edit_name)).setText(name);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // past the double-tap guard
        step8.getView().findViewById(R.id.deivce_soft_ap_step8_edit_device_preview_btn).performClick();
    }

    /** One test, as the screen's double-tap guard remembers taps across tests (each starts the clock anew). */
    @Test
    public void doorBellIsCheckedOnTheCloudBeforeItIsAdded() throws Exception {
        addDoorBell("6J0123PAZ00003", "Neighbour bell");
        assertTrue(StandInDevices.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(activity.getString(R.string.cloud_add_device_bind_by_others, "n***r@example.com"),
                ShadowToast.getTextOfLatestToast());
        assertTrue(!DeviceDao2.getInstance().existsByNameAndType("Neighbour bell", 1));

        // the stand-in device is on the P2P servers, so the cloud leaves it to the local add
        addDoorBell("FHV1A2B3C4D5", "Porch bell");
        Intent[] next = new Intent[1];
        assertTrue(StandInDevices.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(DoorActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(DeviceDao2.getInstance().existsByNameAndType("Porch bell", 1));
    }
}
