package com.mm.android.direct.alarm;

import android.app.Activity;
import android.content.Intent;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event list and its push switch name a stored alarm box and log in to it with its password; the
 * switch's state is kept for the box it was switched for, on and then off.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEventsLoginTest {

    @Test
    public void eventsAndThePushSwitchNameTheBoxAndLogIn() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Shop box");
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
        Intent pushList = shadowOf(activity).getNextStartedActivity();
        View row = pushRow(pushList, 0);
        assertEquals("Home box", ((TextView) row.findViewById(R.id.device_push_desc)).getText().toString());
        row.findViewById(R.id.device_push_icon).performClick();
        String subscribed = activity.getString(R.string.push_push_success);
        StandInDevices.await(() -> subscribed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(subscribed, ShadowToast.getTextOfLatestToast());

        // the list opened again shows the box's push on, the other box's off; switched off, it shows off
        row = pushRow(pushList, 0);
        assertTrue(row.findViewById(R.id.device_push_icon).isSelected());
        assertFalse(pushRow(pushList, 1).findViewById(R.id.device_push_icon).isSelected());
        row.findViewById(R.id.device_push_icon).performClick();
        String switchedOff = activity.getString(R.string.push_cancel_push);
        assertTrue(StandInDevices.await(() -> switchedOff.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(pushRow(pushList, 0).findViewById(R.id.device_push_icon).isSelected());
    }

    /** The row of the push switch list, opened anew, for the box at index. */
    private static View pushRow(Intent pushList, int index) {
        Activity push = Robolectric.buildActivity(AlarmDevicePushActivity.class, pushList).setup().get();
        ListView devices = push.findViewById(R.id.device_listview);
        return devices.getAdapter().getView(devices.getHeaderViewsCount() + index, null, devices);
    }
}
