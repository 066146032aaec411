package com.mm.android.direct.alarm;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.mm.android.direct.StandInDevices;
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

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: from the main screen's alarm module, the alarm events of a box are listed from the event menu, and one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEventsTest {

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
            AlarmMessage message = new AlarmMessage();
            message.setDeviceSN(box.getSn());
            message.setChannelNum(0);
            message.setAlarmType("AlarmLocal");
            message.setAlarmTime(time);
            MessageDao.getInstance().saveMessage(message);
        }

        // the app's start opens the CCTV host first; the alarm module is tapped on the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity();
        // a click within 500 ms of the last one on the app's clock is ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.alarm_module_area).performClick();
        final AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        StandInDevices.clickMenu(activity, R.id.alarm_menu_list, 1);
        StandInDevices.await(() -> activity.findViewById(R.id.messages_list) != null);
        final ListView list = (ListView) activity.findViewById(R.id.messages_list);
        assertTrue(StandInDevices.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(StandInDevices.await(() -> list.getAdapter().getCount() == 1));
        assertEquals(1, MessageDao.getInstance().getMessageCountBySn(box.getSn()));
    }
}
