package com.mm.android.direct.commonmodule.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PushRecord;
import com.mm.device.PushStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: an alarm pushed for a camera the phone subscribed to is stored, shown, and opens the app at it. */
@RunWith(RobolectricTestRunner.class)
public class PushReceptionTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedAlarmIsShownAndOpensItsScreen() {
        DeviceInfo camera = new DeviceInfo();
        camera.setGroupId(0);
        camera.setIp("FHV1A2B3C4D5");
        camera.setSn("FHV1A2B3C4D5");
        camera.setPort("37777");
        camera.setUsername("admin");
        camera.setPassword("Garden");
        camera.setPlayNum(1);
        DeviceDao2.getInstance().insertDevice(camera);
        int id = DeviceDao2.getInstance().getByUid("FHV1A2B3C4D5").getId();
        ChannelDao2.getInstance().insertChannel("Cam 1", id, 0);
        int channelId = ChannelDao2.getInstance().getChannel(id, 0).getId();
        // the phone subscribed to motion alarms of this camera
        PushStateManager.getInstance().addRecord(new PushRecord(channelId, id, "FHV1A2B3C4D5", "VideoMotion", 1, 500654080L));
        final int[] told = {0};
        PushManager.getInstance().addListener(() -> told[0]++);

        // an alarm the phone did not subscribe to is dropped
        PushManager.getInstance().dispatch(app, "Garden::FHV1A2B3C4D5::0::AlarmLocal::2026-12-17 03:00:00");
        assertEquals(0, notifications().size());

        PushManager.getInstance().dispatch(app, "Garden::FHV1A2B3C4D5::0::VideoMotion::2026-12-17 03:00:00");
        assertEquals(1, told[0]);
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertTrue(shadowOf(shown).getContentTitle().toString().contains("Garden"));
        assertEquals("2026-12-17 03:00:00", shadowOf(shown).getContentText().toString());
        String record = app.getSharedPreferences("pushMessage", 0).getString("0", null);
        assertTrue(record.startsWith("Garden::" + id + "::0::VideoMotion::2026-12-17 03:00:00"));

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(record, open.getStringExtra("msg"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(CCTVMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
