package com.mm.android.direct.alarm;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.part.KeyDisplayActivity;
import com.mm.android.direct.alarm.part.KeyDisplayDetailActivity;
import com.mm.android.direct.alarm.part.KeyManagerActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: a smart lock's code keys are listed, one is renamed on the device and the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmKeysTest {

    @Test
    public void listsAndRenamesKeys() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        NET_OUT_GET_SMART_LOCK_REGISTER_INFO info = new NET_OUT_GET_SMART_LOCK_REGISTER_INFO();
        String[][] keys = {{"Anna", "11"}, {"Ben", "12"}, {"Card", "13"}};
        int[] types = {2, 2, 1};
        for (int i = 0; i < keys.length; i++) {
            info.stuRegisterInfo[i].emType = types[i];
            System.arraycopy(keys[i][0].getBytes(), 0, info.stuRegisterInfo[i].szName, 0, keys[i][0].length());
            System.arraycopy(keys[i][1].getBytes(), 0, info.stuRegisterInfo[i].szUserID, 0, keys[i][1].length());
        }
        Intent intent = new Intent().putExtra("outGetParam", info).putExtra("device", box).putExtra("partSN", "LOCK1");
        Activity manager = Robolectric.buildActivity(KeyManagerActivity.class, intent).setup().get();
        manager.findViewById(R.id.alarm_key_manager_code).performClick();

        Activity display = Robolectric.buildActivity(KeyDisplayActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        ListView list = (ListView) display.findViewById(R.id.alarm_key_display_list);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        final Activity detail = Robolectric.buildActivity(KeyDisplayDetailActivity.class, shadowOf(display).getNextStartedActivity()).setup().get();
        ((EditText) detail.findViewById(R.id.alarm_key_display_detail_edit)).setText("Anna B");
        detail.findViewById(R.id.title_right_image).performClick();
        assertTrue(StandInDevices.await(detail::isFinishing));

        shadowOf(display).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_item_desc);
        assertEquals("Anna B", first.getText().toString());
    }
}
