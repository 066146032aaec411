package com.mm.android.direct.alarm;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.eventmanager.AlarmDevicePushActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the event list and its push switch name a stored alarm box and log in to it with its password. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEventsLoginTest {

    @Test
    public void eventsAndThePushSwitchNameTheBoxAndLogIn() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        AlarmEventsTest.saveAlarm(box.getSn(), "2026-12-16 10:00:00");

        // the alarm module on the main screen, then its event menu
        final AlarmActivity activity = AlarmHostTest.openHost();
        final ListView list = AlarmEventsTest.openEvents(activity, 1);
        assertEquals("Home box", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.alarm_item_device_channel)).getText().toString());

        // cancelling the alarm logs in to the box
        activity.findViewById(R.id.alarm_cancel_alarm).performClick();
        String cancelled = activity.getString(R.string.alarmbox_message_cancel_alarm_success);
        assertTrue(StandInDevices.await(() -> cancelled.equals(ShadowToast.getTextOfLatestToast())));

        // so does the push switch of its row
        activity.findViewById(R.id.alarm_subscribe).performClick();
        final Activity push = Robolectric.buildActivity(AlarmDevicePushActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView devices = (ListView) push.findViewById(R.id.device_listview);
        View row = devices.getAdapter().getView(devices.getHeaderViewsCount(), null, devices);
        assertEquals("Home box", ((TextView) row.findViewById(R.id.device_push_desc)).getText().toString());
        row.findViewById(R.id.device_push_icon).performClick();
        String subscribed = push.getString(R.string.push_push_success);
        StandInDevices.await(() -> subscribed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(subscribed, ShadowToast.getTextOfLatestToast());
    }
}
