package com.mm.android.direct.cctv.push;

import android.content.Intent;
import android.widget.ListView;

import com.mm.android.direct.StandInDevices;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceInfo;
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

/** J9: a channel subscribed to an alarm type is kept, shown again by the push config screen and re-sent with the device. */
@RunWith(RobolectricTestRunner.class)
public class PushSubscriptionTest {

    @Test
    public void subscriptionIsKept() throws Exception {
        DeviceInfo device = StandInDevices.storeDevice(new DeviceInfo(), 0, "cam");
        ChannelDao2.getInstance().insertChannel("one", device.getId(), 0);
        ChannelDao2.getInstance().insertChannel("two", device.getId(), 1);
        PartStatus second = ChannelDao2.getInstance().getNormalChannels(device.getId()).get(1);
        PushStateManager.getInstance().addRecord(new PushRecord(second.getId(), device.getId(), "uuid", "VideoMotion", 1,
                System.currentTimeMillis() + 500654080L));

        Intent open = new Intent().putExtra("deviceId", device.getId());
        final PushConfigActivity screen = Robolectric.buildActivity(PushConfigActivity.class, open).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.common_list);
        assertTrue(StandInDevices.await(() -> list.getAdapter().getCount() > 0));

        ChannelAlarmItem basic = (ChannelAlarmItem) list.getAdapter().getItem(0);
        ChannelAlarmItem motion = null;
        for (ChannelAlarmItem type : basic.getChildren()) {
            if ("VideoMotion".equals(type.getAlarmType())) {
                motion = type;
            }
        }
        assertTrue(motion.findChildById(second.getId()).isSelected());
        assertEquals(1, countSelected(motion.getChildren()));

        PushDeviceInfo door = new PushDeviceInfo();
        door.setId(device.getId());
        assertEquals("{\"VideoMotion\":[1]}", door.getAlarmTypes());
    }

    private static int countSelected(List<ChannelAlarmItem> items) {
        int n = 0;
        for (ChannelAlarmItem item : items) {
            n += item.isSelected() ? 1 : 0;
        }
        return n;
    }
}
