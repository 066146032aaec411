/*
 * Stores a VideoMotion push record for the second channel of a device added through StandInDevice,
 * then opens PushConfigActivity for that device. It checks that the screen selects that channel
 * again and no other under motion detection. It also checks that a PushDeviceInfo for the same
 * device id reports VideoMotion in its alarm types.
 */
package com.mm.android.direct.cctv.push;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.PartStatus;
import com.mm.device.PushDeviceInfo;
import com.mm.device.PushRecord;
import com.mm.device.PushStateManager;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A channel subscribed to an alarm type is kept, shown again by the push config screen and re-sent with the device. */
@RunWith(RobolectricTestRunner.class)
public class PushSubscriptionTest {

    @Test
    public void subscriptionIsKept() throws Exception {
        // Closes device sessions left open by earlier tests, so the screen opens its own.
        StandInDevices.closeSessions();
        StandInDevice.add(INetSDK.setting("password"));
        // The devices table's sequence is used as the id of the device just added.
        int deviceId = DeviceDatabase.getInstance().getSequence("devices");
        // Index 1 of the normal channels is the second channel; its id is the one the record and
        // the later checks use.
        PartStatus second = ChannelDao2.getInstance().getNormalChannels(deviceId).get(1);
        // The record is stored before the screen opens, so the screen has to restore it instead of
        // getting it from a tap.
        PushStateManager.getInstance().addRecord(new PushRecord(second.getId(), deviceId, "uuid", "VideoMotion", 1,
                System.currentTimeMillis() + 500654080L));

        Intent open = new Intent().putExtra("deviceId", deviceId);
        final PushConfigActivity screen = Robolectric.buildActivity(PushConfigActivity.class, open).setup().get();
        final ListView list = screen.findViewById(R.id.common_list);
        // the save button shows once the device's items are built and the kept selection restored
        assertTrue(StandInDevices.await(() -> screen.findViewById(R.id.title_right_image).getVisibility() == View.VISIBLE));

        // Searches every group's children for the VideoMotion type and keeps the last match. If
        // none is found, motion stays null and the next assertion throws.
        ChannelAlarmItem motion = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (ChannelAlarmItem type : ((ChannelAlarmItem) list.getAdapter().getItem(i)).getChildren()) {
                if ("VideoMotion".equals(type.getAlarmType())) {
                    motion = type;
                }
            }
        }
        assertTrue(motion.findChildById(second.getId()).isSelected());
        // Only the one restored channel may be selected under motion detection.
        assertEquals(1, countSelected(motion.getChildren()));

        PushDeviceInfo door = new PushDeviceInfo();
        door.setId(deviceId);
        // The kept VideoMotion subscription must show in the alarm types of a PushDeviceInfo that
        // carries only the device id.
        assertEquals("{\"VideoMotion\":[1]}", door.getAlarmTypes());
    }

    /**
     * Counts only the items in the given list, not their children.
     */
    private static int countSelected(List<ChannelAlarmItem> items) {
        int n = 0;
        for (ChannelAlarmItem item : items) {
            n += item.isSelected() ? 1 : 0;
        }
        return n;
    }
}
