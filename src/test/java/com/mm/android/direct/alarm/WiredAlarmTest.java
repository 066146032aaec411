package com.mm.android.direct.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.wired.WiredDeviceManager;
import com.mm.android.direct.alarm.wired.activity.ModifyAreaConfigActivity;
import com.mm.android.direct.alarm.wired.activity.ModifyPGMConfigActivity;
import com.mm.android.direct.alarm.wired.activity.ModifyZoneConfigActivity;
import com.mm.android.direct.alarm.wired.model.WiredArea;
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

/**
 * J17: a wired alarm device shows its areas and zones; an area is armed, a zone bypassed and
 * renamed, and a PGM output switched on, each kept by the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class WiredAlarmTest {

    @Test
    public void areasZonesAndOutputs() throws Exception {
        final DeviceInfo wired = StandInDevices.storeDevice(new ChannelGroup(), 3, "Shop alarm");
        final AlarmActivity home = Robolectric.buildActivity(AlarmActivity.class,
                new Intent().putExtra("box_id", wired.getId())).setup().get();
        final ExpandableListView areas = (ExpandableListView) home.findViewById(R.id.wired_device_list);
        assertTrue(StandInDevices.await(() -> areas.getExpandableListAdapter() != null
                && areas.getExpandableListAdapter().getGroupCount() == 4));
        WiredArea area = (WiredArea) areas.getExpandableListAdapter().getGroup(0);
        assertEquals(1, area.getZones().size());

        Intent areaIntent = new Intent().putExtra("dataBean", area).putExtra("alarmBoxInfo", wired);
        Activity areaScreen = Robolectric.buildActivity(ModifyAreaConfigActivity.class, areaIntent).setup().get();
        areaScreen.findViewById(R.id.total_btn).performClick();
        assertTrue(StandInDevices.await(() -> WiredDeviceManager.alarmMode.stuArmMode[0].emArmState == 1));

        Intent zoneIntent = new Intent().putExtra("dataBean", area.getZones().get(0)).putExtra("alarmBoxInfo", wired);
        final Activity zoneScreen = Robolectric.buildActivity(ModifyZoneConfigActivity.class, zoneIntent).setup().get();
        zoneScreen.findViewById(R.id.bypass_btn).performClick();
        assertTrue(StandInDevices.await(() -> WiredDeviceManager.bypassMode.arrModes[0] == 3));
        ((EditText) zoneScreen.findViewById(R.id.zone_name_et)).setText("Front window");
        zoneScreen.findViewById(R.id.title_left_image).performClick();
        assertEquals("Front window", zoneScreen.getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + wired.getSn(),
                Context.MODE_PRIVATE).getString("WIRED_ALARM_DEVICE_ZONE_NAME_1", null));

        home.findViewById(R.id.pgm_rb).performClick();
        final ListView outputs = (ListView) home.findViewById(R.id.pgm_list);
        assertTrue(StandInDevices.await(() -> outputs != null && outputs.getAdapter() != null && outputs.getAdapter().getCount() == 3));
        shadowOf(outputs).performItemClick(1);
        Activity output = Robolectric.buildActivity(ModifyPGMConfigActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        output.findViewById(R.id.switch_btn).performClick();
        assertTrue(StandInDevices.await(() -> WiredDeviceManager.getInstance().getSecondOutputState()
                && WiredDeviceManager.secondOutputState.arrStates[0]));
    }
}
