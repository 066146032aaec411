package com.mm.android.direct.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.eventmanager.AlarmDevicePushActivity;
import com.mm.android.direct.commonmodule.c2dm.PushMessagingService;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmMessage;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;
import com.mm.device.MessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the main screen's alarm module, the alarm events of a box are listed from the event menu, and one is
 * deleted; another box, picked from the title, shows its own events, and its delete word deletes them.
 * A subscribed box's push reaches the open event list and the CCTV push list, the oldest dropped when full.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEventsTest {

    /** A local alarm of the box's channel 0 at time, kept as the box's event list reads it. */
    static void saveAlarm(String boxSn, String time) {
        AlarmMessage message = new AlarmMessage();
        message.setDeviceSN(boxSn);
        message.setChannelNum(0);
        message.setAlarmType("AlarmLocal");
        message.setAlarmTime(time);
        MessageDao.getInstance().saveMessage(message);
    }

    /** The host's event list, opened from its menu, once it lists rows events. */
    static ListView openEvents(AlarmActivity host, int rows) throws Exception {
        StandInDevices.clickMenu(host, R.id.alarm_menu_list, 1);
        StandInDevices.await(() -> host.findViewById(R.id.messages_list) != null);
        final ListView list = host.findViewById(R.id.messages_list);
        assertTrue(StandInDevices.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows));
        return list;
    }

    @Test
    public void listsAndDeletesEvents() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        AlarmPart part = new AlarmPart();
        part.setBoxSn(box.getSn());
        part.setSn("100000");
        part.setName("Door sensor");
        part.setChannel(0);
        AlarmPartDao.getInstance().savePart(part);
        for (String time : new String[]{"2026-12-16 10:00:00", "2026-12-16 11:00:00"}) {
            saveAlarm(box.getSn(), time);
        }

        // the alarm host, opened from the main screen's alarm module
        final AlarmActivity activity = AlarmHostTest.openHost();
        final ListView list = openEvents(activity, 2);

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(StandInDevices.await(() -> list.getAdapter().getCount() == 1));
        assertEquals(1, MessageDao.getInstance().getMessageCountBySn(box.getSn()));
    }

    @Test
    public void anotherBoxIsPickedFromTheTitle() throws Exception {
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        DeviceInfo shop = StandInDevices.storeDevice(new ChannelGroup(), 2, "Shop box");
        saveAlarm(shop.getSn(), "2026-12-16 10:00:00");
        saveAlarm(shop.getSn(), "2026-12-16 11:00:00");

        final AlarmActivity host = AlarmHostTest.openHost();
        final ListView list = openEvents(host, 0);
        TextView title = host.findViewById(R.id.alarm_title);
        assertTrue(title.getText().toString().startsWith("Home box"));
        title.performClick();
        PopupWindow boxes = shadowOf(host.getApplication()).getLatestPopupWindow();
        ListView rows = boxes.getContentView().findViewById(R.id.alarm_devicelist);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertTrue(title.getText().toString().startsWith("Shop box"));
        assertEquals(2, list.getAdapter().getCount());

        host.findViewById(R.id.alarm_title_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(StandInDevices.await(() -> list.getAdapter().getCount() == 0));
        assertEquals(0, MessageDao.getInstance().getMessageCountBySn(shop.getSn()));
    }

    /** Firebase hands a pushed message to the app's receiving service. */
    static void push(String msg) {
        Robolectric.buildService(PushMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", msg)).create().startCommand(0, 1);
    }

    @Test
    public void subscribedBoxesPushesReachTheirEventLists() throws Exception {
        DeviceInfo home = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        DeviceInfo shop = StandInDevices.storeDevice(new ChannelGroup(), 2, "Shop box");
        final AlarmActivity host = AlarmHostTest.openHost();
        final ListView list = openEvents(host, 0);
        // each box's push switched on in the events screen's subscription list
        host.findViewById(R.id.alarm_subscribe).performClick();
        Activity subscriptions = Robolectric.buildActivity(AlarmDevicePushActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView boxes = subscriptions.findViewById(R.id.device_listview);
        for (int row = 0; row < 2; row++) {
            ShadowToast.reset();
            boxes.getAdapter().getView(boxes.getHeaderViewsCount() + row, null, boxes).findViewById(R.id.device_push_icon).performClick();
            assertTrue(StandInDevices.await(() -> host.getString(R.string.push_push_success).equals(ShadowToast.getTextOfLatestToast())));
        }

        // the home box's push, naming it by the uid its subscription gave, shows in the open list and is notified
        push("Home::" + home.getUid() + "::0::AlarmLocal::2026-12-17 03:00:00");
        assertTrue(StandInDevices.await(() -> list.getAdapter().getCount() == 1));
        NotificationManager notices = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notices).getAllNotifications().get(0);
        assertTrue(shadowOf(shown).getContentTitle().toString().endsWith("Home box"));
        // the shop box's, naming it by its serial, lists under the shop box picked in the title
        push("Shop::" + shop.getSn() + "::1::RCEmergencyCall::2026-12-17 03:05:00");
        // a push naming a device the app doesn't hold is dropped
        push("Cabin::4C0999PAZ00009::0::AlarmLocal::2026-12-17 03:06:00");
        assertEquals(2, MessageDao.getInstance().getMessageCount());
        assertEquals(1, list.getAdapter().getCount());
        TextView title = host.findViewById(R.id.alarm_title);
        title.performClick();
        ListView picks = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.alarm_devicelist);
        picks.performItemClick(picks.getAdapter().getView(1, null, picks), 1, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Shop box_" + host.getString(R.string.remote_chn_num) + "2", ((TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.alarm_item_device_channel)).getText().toString());

        // the notification opens the CCTV push list, which lists both and marks the shop box's read
        Intent open = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView pushes = cctv.findViewById(R.id.device_listview);
        assertTrue(StandInDevices.await(() -> pushes.getAdapter() != null && pushes.getAdapter().getCount() == pushes.getHeaderViewsCount() + 2));
        String first = ((TextView) pushes.getAdapter().getView(pushes.getHeaderViewsCount(), null, pushes).findViewById(R.id.push_device)).getText().toString();
        assertTrue(first, first.startsWith("Shop box"));
        List<AlarmMessage> shops = MessageDao.getInstance().getMessagesBySn(shop.getSn());
        assertTrue(shops.get(0).isChecked());
        assertFalse(MessageDao.getInstance().getMessagesBySn(home.getSn()).get(0).isChecked());
    }

    @Test
    public void aPushAfterTheListIsLeftIsKeptTheOldestDroppedWhenFull() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        for (int i = 10; i < 60; i++) {
            saveAlarm(box.getSn(), "2026-12-16 10:" + i + ":00");
        }
        AlarmActivity host = AlarmHostTest.openHost();
        openEvents(host, 50);
        StandInDevices.clickMenu(host, R.id.alarm_menu_list, 0); // the list is left for the box list
        push("Home::" + box.getUid() + "::0::AlarmLocal::2026-12-17 03:00:00");
        List<AlarmMessage> kept = MessageDao.getInstance().getMessagesBySn(box.getSn());
        assertEquals(50, kept.size());
        assertEquals("2026-12-17 03:00:00", kept.get(0).getAlarmTime());
        assertEquals("2026-12-16 10:11:00", kept.get(49).getAlarmTime());
    }
}
