/*
 * Checks that a cross-line push shows up in the push list and opens a detail screen with the right
 * fields. It first seeds a device and its channel in DeviceDao2 and ChannelDao2 and a push record
 * in PushStateManager. It then delivers the message through PushReceptionTest.receive and follows
 * the posted notification's content intent into MainActivity and the CCTV host. The push row whose
 * hint contains the event type is tapped. The PerimeterDetailActivity built from the started
 * intent must show the device name, channel name, time and object type.
 */
package com.mm.android.direct.commonmodule.c2dm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.push.PerimeterDetailActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cross-line push is listed in the push tab and opens its detail with its fields. */
@RunWith(RobolectricTestRunner.class)
public class CrossLinePushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads the posted notifications from the shadow NotificationManager; the test opens the first
     * one.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void crossLinePushOpensItsDetailWithItsFields() {
        // IP and serial are set to the same value, and getByUid finds the device by it to get the
        // database id the channel and record need.
        DeviceInfo camera = new DeviceInfo();
        camera.setGroupId(0);
        camera.setIp("FHV9Z8Y7X6W5");
        camera.setSn("FHV9Z8Y7X6W5");
        camera.setDeviceName("Garden");
        camera.setPlayNum(1);
        DeviceDao2.getInstance().insertDevice(camera);
        int id = DeviceDao2.getInstance().getByUid("FHV9Z8Y7X6W5").getId();
        // Channel 0 of that device is named Gate, the name the detail screen must show.
        ChannelDao2.getInstance().insertChannel("Gate", id, 0);
        int channelId = ChannelDao2.getInstance().getChannel(id, 0).getId();
        // The push record ties the channel and device ids to the serial and the CrossLineDetection
        // event type.
        PushStateManager.getInstance().addRecord(new PushRecord(channelId, id, "FHV9Z8Y7X6W5", "CrossLineDetection", 2, 500654080L));

        // The message joins device name, serial, channel 0, event type and time with "::", then
        // after "||" adds a JSON event detail whose object type is Human.
        PushReceptionTest.receive("Garden::FHV9Z8Y7X6W5::0::CrossLineDetection::2026-12-17 04:00:00::||"
                + "{\"EventDetail\":{\"Object\":{\"ObjectType\":\"Human\",\"FilePath\":\"/a.jpg\"}}}");
        // The notification's saved intent opens MainActivity, and the activity it starts builds
        // the CCTV host.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notifications().get(0).contentIntent).getSavedIntent()).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = host.findViewById(R.id.device_listview);
        shadowOf(Looper.getMainLooper()).idle();
        // idle first runs the posted work, then the clock moves forward one second before any row
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap comes later than the screen
        // Rows are counted from after the headers; getView builds each row so its push_id hint can
        // be read for the event type.
        for (int position = list.getHeaderViewsCount(); position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (((TextView) row.findViewById(R.id.push_id)).getHint().toString().contains("::CrossLineDetection::")) {
                list.performItemClick(row, position, position);
            }
        }
        // Tapping the cross-line row must start PerimeterDetailActivity.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(PerimeterDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PerimeterDetailActivity.class, detail).setup().get();
        // Each field is checked only at its end, so any label the screen puts before the value
        // does not matter.
        assertTrue(((TextView) screen.findViewById(R.id.perimeter_device)).getText().toString().endsWith("Garden"));
        assertTrue(((TextView) screen.findViewById(R.id.perimeter_channel)).getText().toString().endsWith("Gate"));
        assertTrue(((TextView) screen.findViewById(R.id.perimeter_time)).getText().toString().endsWith("2026-12-17 04:00:00"));
        assertTrue(((TextView) screen.findViewById(R.id.perimeter_object)).getText().toString()
                .endsWith(screen.getString(R.string.alarm_object_human)));
    }
}
