/*
 * Feeds pushed messages through the app's messaging service and checks what follows: the record
 * kept in shared preferences, the notification posted, listener calls and the activities that the
 * notification's intent starts. receive builds the messaging intent, asserts that the manifest
 * resolves it to PushMessagingService, and then creates and starts that service so it handles the
 * "msg" extra. Messages are "::"-separated fields: a name, a serial or address, a channel, an
 * event type, a time and, for door calls, one more field. The camera test subscribes a channel
 * through PushStateManager before pushing, so only the subscribed event type gets through. The
 * door test needs MainActivity already running, because the call screen is started from it. The
 * last test lets PushTestService send its own push, then follows the notification through
 * MainActivity into the push list of CCTVMainActivity.
 */
package com.mm.android.direct.commonmodule.c2dm;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.push.PushTestService;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDatabase;
import com.mm.device.PushDeviceInfo;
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

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm pushed to the receiving service for a camera the phone subscribed to is stored,
 * shown, and opens the app at it; a door call push opens the call screen; the push test service's
 * push reaches the push list. */
@RunWith(RobolectricTestRunner.class)
public class PushReceptionTest {

    /**
     * Robolectric's application context, shared by the helper methods and the tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Firebase hands a pushed message to the service the app's manifest registers for it. */
    static void receive(String msg) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage keeps resolution inside this app, so the next assert checks this app's own
        // manifest entry for the messaging action.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("msg", msg);
        // This fails if no service in the manifest handles the action, or if another service wins
        // the resolution.
        assertEquals(PushMessagingService.class.getName(), app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        // startCommand runs onStartCommand at once with flags 0 and start id 1, so the push is
        // handled before receive returns.
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        // This returns every notification the shadow manager holds in this test, so a count
        // includes those from earlier pushes in the same test.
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
        camera.setPassword("admin123");
        camera.setDeviceName("Garden");
        camera.setPlayNum(1);
        DeviceDao2.getInstance().insertDevice(camera);
        // The database assigns the id on insert, so it is read back by the serial that was set
        // with both setIp and setSn.
        int id = DeviceDao2.getInstance().getByUid("FHV1A2B3C4D5").getId();
        ChannelDao2.getInstance().insertChannel("Cam 1", id, 0);
        // The subscription below is keyed on this channel's id together with the device id.
        int channelId = ChannelDao2.getInstance().getChannel(id, 0).getId();
        // the phone subscribed to motion alarms of this camera
        PushStateManager.getInstance().addRecord(new PushRecord(channelId, id, "FHV1A2B3C4D5", "VideoMotion", 1, 500654080L));
        final int[] told = {0};
        // A one-element array lets the lambda change the count.
        PushManager.getInstance().addListener(() -> told[0]++);

        // an alarm the phone did not subscribe to is dropped
        receive("Garden::FHV1A2B3C4D5::0::AlarmLocal::2026-12-17 03:00:00");
        assertEquals(0, notifications().size());

        receive("Garden::FHV1A2B3C4D5::0::VideoMotion::2026-12-17 03:00:00");
        // The count is 1, not 2, so the unsubscribed AlarmLocal push above never reached the
        // listener.
        assertEquals(1, told[0]);
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertTrue(shadowOf(shown).getContentTitle().toString().contains("Garden"));
        assertEquals("2026-12-17 03:00:00", shadowOf(shown).getContentText().toString());
        // The first stored push record sits under key "0" in the "pushMessage" preferences.
        String record = app.getSharedPreferences("pushMessage", 0).getString("0", null);
        // The stored record puts the database id in place of the serial, so
        // "Garden::FHV1A2B3C4D5::0::VideoMotion::…" is kept as "Garden::<id>::0::VideoMotion::…";
        // startsWith allows trailing fields.
        assertTrue(record.startsWith("Garden::" + id + "::0::VideoMotion::2026-12-17 03:00:00"));

        // The saved intent is the one wrapped in the notification's PendingIntent, which is what a
        // tap would send.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(record, open.getStringExtra("msg"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // MainActivity does not show the alarm itself; it hands on to CCTVMainActivity.
        assertEquals(CCTVMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doorCallPushOpensTheCallScreen() {
        PushDeviceInfo door = StandInDevices.storeDoor("Front door");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This drains the start that MainActivity makes at launch, so the next read sees only what
        // the push starts.
        shadowOf(main).getNextStartedActivity();

        // the door station names itself by the serial its push subscription gave it
        receive("Door::127.0.0.1::0::CallNoAnswered::2026-12-17 03:00:00::5");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(DoorCallActivity.class.getName(), call.getComponent().getClassName());
        // Door calls are kept apart from camera alarms, under key "0" of "door_pushMessages", and
        // the call screen gets that record as its "msg".
        String record = app.getSharedPreferences("door_pushMessages", 0).getString("0", null);
        assertEquals(record, call.getStringExtra("msg"));
        Activity ringing = Robolectric.buildActivity(DoorCallActivity.class, call).setup().get();
        // The title comes from the stored door's name, not from the "Door" field of the message.
        assertEquals("Front door", ((TextView) ringing.findViewById(R.id.device_title)).getText().toString());

        // a call push naming a camera is not a door call
        DeviceInfo camera = new DeviceInfo();
        camera.setGroupId(0);
        camera.setSn("10.0.0.9");
        DeviceDao2.getInstance().insertDevice(camera);
        receive("Door::10.0.0.9::0::CallNoAnswered::2026-12-17 03:01:00::6");
        // A null result means no activity was started for the camera's address.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pushTestServicePushReachesThePushList() {
        // a camera as the add screen stores it, with a random uid
        String uid = UUID.randomUUID().toString();
        DeviceInfo camera = new DeviceInfo();
        camera.setGroupId(0);
        camera.setSn("127.0.0.1");
        camera.setPort("37777");
        camera.setUsername("admin");
        camera.setPassword("admin123");
        camera.setDeviceName("Porch");
        camera.setIp(uid);
        camera.setPlayNum(1);
        DeviceDao2.getInstance().insertDevice(camera);
        // The uid is random, so the id is taken from the database's "devices" sequence rather than
        // looked up by uid.
        int id = DeviceDatabase.getInstance().getSequence("devices");
        ChannelDao2.getInstance().insertChannel("Cam 1", id, 0);
        int channelId = ChannelDao2.getInstance().getChannel(id, 0).getId();
        // subscribed to unanswered calls, as the push config screen records it
        PushStateManager.getInstance().addRecord(new PushRecord(channelId, id, uid, "CallNoAnswered", 2, 500654080L));
        // This names the device, under "deviceId" in "simlutePush", for which PushTestService is
        // to push.
        app.getSharedPreferences("simlutePush", 0).edit().putInt("deviceId", id).commit();

        Robolectric.buildService(PushTestService.class).create();
        // Advancing the main looper three seconds lets the service's scheduled push run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, notifications().size());
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = host.findViewById(R.id.device_listview);
        // Idling lets the list's adapter fill before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getAdapter().getCount() > 0);
        // Rows after the header views hold the data, so this index is the first push row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(((TextView) row.findViewById(R.id.push_device)).getText().toString().startsWith("Porch"));
    }

}
