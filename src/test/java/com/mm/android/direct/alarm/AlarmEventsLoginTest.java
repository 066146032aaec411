package com.mm.android.direct.alarm;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.eventmanager.AlarmDevicePushActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmMessage;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;
import com.mm.device.MessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the event list and its push switch name a stored alarm box and log in to it with its password. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEventsLoginTest {

    @Test
    public void eventsAndThePushSwitchNameTheBoxAndLogIn() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        AlarmMessage message = new AlarmMessage();
        message.setDeviceSN(box.getSn());
        message.setChannelNum(0);
        message.setAlarmType("AlarmLocal");
        message.setAlarmTime("2026-12-16 10:00:00");
        MessageDao.getInstance().saveMessage(message);

        // the alarm module on the main screen, then its event menu
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.alarm_module_area).performClick();
        final AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        StandInDevices.clickMenu(activity, R.id.alarm_menu_list, 1);
        StandInDevices.await(() -> activity.findViewById(R.id.messages_list) != null);
        final ListView list = (ListView) activity.findViewById(R.id.messages_list);
        assertTrue(StandInDevices.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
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
