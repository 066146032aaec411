package com.mm.android.direct.alarm;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmMessage;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;
import com.mm.device.MessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: from the main screen's alarm module, the alarm events of a box are listed from the event menu, and one is
 * deleted; another box, picked from the title, shows its own events, and its delete word deletes them.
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
        final ListView list = (ListView) host.findViewById(R.id.messages_list);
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
        TextView title = (TextView) host.findViewById(R.id.alarm_title);
        assertTrue(title.getText().toString().startsWith("Home box"));
        title.performClick();
        PopupWindow boxes = shadowOf(host.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) boxes.getContentView().findViewById(R.id.alarm_devicelist);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertTrue(title.getText().toString().startsWith("Shop box"));
        assertEquals(2, list.getAdapter().getCount());

        host.findViewById(R.id.alarm_title_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(StandInDevices.await(() -> list.getAdapter().getCount() == 0));
        assertEquals(0, MessageDao.getInstance().getMessageCountBySn(shop.getSn()));
    }
}
