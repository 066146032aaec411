package com.mm.android.direct.commonmodule.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.device.DeviceDao2;
import com.mm.device.PushDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: a push for a known door station becomes a stored record and a notification that opens the app at it. */
@RunWith(RobolectricTestRunner.class)
public class PushReceptionTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedAlarmIsShownAndOpensItsScreen() {
        PushDeviceInfo door = new PushDeviceInfo();
        door.setGroupId(1);
        door.setType(1);
        door.setIp("FHV1A2B3C4D5");
        door.setSn("FHV1A2B3C4D5");
        door.setDeviceName("Front door");
        door.setPort("37777");
        door.setUsername("admin");
        door.setPassword("admin123");
        DeviceDao2.getInstance().insertDevice(door);
        final int[] told = {0};
        DoorPushHandler.getInstance().setListener(() -> told[0]++);

        // a push from a device this phone doesn't know is dropped
        DoorPushHandler.getInstance().dispatch(app, "Back door::UNKNOWN0001::0::AlarmLocal::2026-12-17 02:00:00");
        assertEquals(0, notifications().size());

        DoorPushHandler.getInstance().dispatch(app, "Front door::FHV1A2B3C4D5::0::AlarmLocal::2026-12-17 02:00:00");
        assertEquals(1, told[0]);
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertTrue(shadowOf(shown).getContentTitle().toString().endsWith("Front door"));
        assertEquals("2026-12-17 02:00:00", shadowOf(shown).getContentText().toString());
        String record = app.getSharedPreferences("door_pushMessages", 0).getString("0", null);
        assertTrue(record.startsWith("0::AlarmLocal::"));

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(record, open.getStringExtra("msg"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(CCTVMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
