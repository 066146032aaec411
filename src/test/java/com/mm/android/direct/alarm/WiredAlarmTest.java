/*
 * Exercises a wired alarm device through its screens, each built from the intent the previous
 * screen queued or from an intent that carries the device. areasZonesAndOutputs reads the areas
 * into the home's expandable list, arms an area, bypasses and renames a zone, and switches an
 * output. It checks each change in WiredDeviceManager's static fields or in shared preferences.
 * addsWiredDevice fills the box detail form and expects the device in AlarmDeviceListActivity.
 * contactNumbers adds numbers through addNumber, which reports whether the add screen finished.
 * Results from the device arrive after the tap, so those checks go through StandInDevices.await.
 */
package com.mm.android.direct.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.box.AlarmDeviceListActivity;
import com.mm.android.direct.alarm.box.ContactNameListActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.wired.WiredDeviceManager;
import com.mm.android.direct.alarm.wired.activity.AddContactNameActivity;
import com.mm.android.direct.alarm.wired.activity.AddWiredAlarmDeviceActivity;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A wired alarm device shows its areas and zones; an area is armed, a zone bypassed and
 * renamed (an empty name is refused), and a PGM output switched on, each kept by the stand-in device;
 * one is added from its add screen and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class WiredAlarmTest {

    @Test
    public void areasZonesAndOutputs() throws Exception {
        final DeviceInfo wired = StandInDevices.storeDevice(new ChannelGroup(), 3, "Shop alarm");
        // The home is opened directly with the device's id under box_id instead of through the box
        // list.
        final AlarmActivity home = Robolectric.buildActivity(AlarmActivity.class,
                new Intent().putExtra("box_id", wired.getId())).setup().get();
        final ExpandableListView areas = home.findViewById(R.id.wired_device_list);
        // The adapter exists only once the areas are read, so the wait checks it for null before
        // counting four groups.
        assertTrue(StandInDevices.await(() -> areas.getExpandableListAdapter() != null
                && areas.getExpandableListAdapter().getGroupCount() == 4));
        // Group 0 is the first area, and it must hold exactly one zone; the zone steps below use
        // that zone.
        WiredArea area = (WiredArea) areas.getExpandableListAdapter().getGroup(0);
        assertEquals(1, area.getZones().size());

        // the area row's arming state opens the area's screen
        areas.getExpandableListAdapter().getGroupView(0, false, null, areas).findViewById(R.id.arming_state).performClick();
        // The arming-state tap must start ModifyAreaConfigActivity, which is built from that
        // queued intent.
        Activity areaScreen = Robolectric.buildActivity(ModifyAreaConfigActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        areaScreen.findViewById(R.id.total_btn).performClick();
        // After total_btn, the first entry of WiredDeviceManager's static alarmMode must reach an
        // emArmState of 1.
        assertTrue(StandInDevices.await(() -> WiredDeviceManager.alarmMode.stuArmMode[0].emArmState == 1));

        // The zone screen is opened directly, with the zone under dataBean and the device under
        // alarmBoxInfo.
        Intent zoneIntent = new Intent().putExtra("dataBean", area.getZones().get(0)).putExtra("alarmBoxInfo", wired);
        final Activity zoneScreen = Robolectric.buildActivity(ModifyZoneConfigActivity.class, zoneIntent).setup().get();
        zoneScreen.findViewById(R.id.bypass_btn).performClick();
        // The bypass tap must set the first entry of the static bypassMode's arrModes to 3.
        assertTrue(StandInDevices.await(() -> WiredDeviceManager.bypassMode.arrModes[0] == 3));
        ((EditText) zoneScreen.findViewById(R.id.zone_name_et)).setText(" ");
        // A name of a single space counts as empty: leaving through the title's left image shows
        // error_name_is_null and keeps the screen open.
        zoneScreen.findViewById(R.id.title_left_image).performClick();
        assertEquals(zoneScreen.getString(R.string.error_name_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(zoneScreen.isFinishing());
        ((EditText) zoneScreen.findViewById(R.id.zone_name_et)).setText("Front window");
        // Leaving with a real name stores it in preferences named after the device's serial, under
        // the key ending in NAME_1.
        zoneScreen.findViewById(R.id.title_left_image).performClick();
        assertEquals("Front window", zoneScreen.getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + wired.getSn(),
                Context.MODE_PRIVATE).getString("WIRED_ALARM_DEVICE_ZONE_NAME_1", null));

        // The PGM tab builds its list after the tap, so the test first waits for pgm_list to
        // exist.
        home.findViewById(R.id.pgm_rb).performClick();
        assertTrue(StandInDevices.await(() -> home.findViewById(R.id.pgm_list) != null));
        final ListView outputs = home.findViewById(R.id.pgm_list);
        // The test then waits for three outputs to be listed before tapping one.
        assertTrue(StandInDevices.await(() -> outputs.getAdapter().getCount() == 3));
        // Position 1 is the second output. Switching it on must make getSecondOutputState true and
        // the first entry of secondOutputState's arrStates true.
        shadowOf(outputs).performItemClick(1);
        Activity output = Robolectric.buildActivity(ModifyPGMConfigActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        output.findViewById(R.id.switch_btn).performClick();
        assertTrue(StandInDevices.await(() -> WiredDeviceManager.getInstance().getSecondOutputState()
                && WiredDeviceManager.secondOutputState.arrStates[0]));
    }

    /** A wired alarm device added from its add screen (logged in as "admin" and its password) is listed. */
    @Test
    public void addsWiredDevice() throws Exception {
        StandInDevices.closeSessions();
        Activity add = Robolectric.buildActivity(AddWiredAlarmDeviceActivity.class).setup().get();
        // Picking the p2p type must start AlarmBoxDetailActivity, which is built from that queued
        // intent.
        add.findViewById(R.id.alarmbox_type_p2p).performClick();
        final Activity detail = Robolectric.buildActivity(AlarmBoxDetailActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ((EditText) detail.findViewById(R.id.alarmbox_edit_name)).setText("Shop alarm");
        ((EditText) detail.findViewById(R.id.alarmbox_edit_serial)).setText("FHV1A2B3C4D5");
        ((EditText) detail.findViewById(R.id.alarmbox_edit_password)).setText("admin123");
        detail.findViewById(R.id.preview_btn).performClick();
        // The detail screen must finish on its own after preview_btn and leave result code 101.
        assertTrue(StandInDevices.await(detail::isFinishing));
        assertEquals(101, shadowOf(detail).getResultCode());

        Activity list = Robolectric.buildActivity(AlarmDeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.alarmBox_list);
        // ListView positions and getCount include header views, so the single added device sits at
        // the header count and the total is that plus one.
        int first = devices.getHeaderViewsCount();
        assertEquals(first + 1, devices.getCount());
        assertEquals("Shop alarm", ((DeviceInfo) devices.getItemAtPosition(first)).getDeviceName());
    }

    /** The device's MMS contact numbers: two are added and listed, an empty one is refused. */
    @Test
    public void contactNumbers() throws Exception {
        DeviceInfo wired = StandInDevices.storeDevice(new ChannelGroup(), 3, "Shop alarm");
        AlarmActivity home = Robolectric.buildActivity(AlarmActivity.class,
                new Intent().putExtra("box_id", wired.getId())).setup().get();
        // The test waits for AlarmBoxHelper's static mmsConfigs to be set before opening the
        // contact list.
        assertTrue(StandInDevices.await(() -> AlarmBoxHelper.mmsConfigs != null));
        home.findViewById(R.id.contact_namelist).performClick();
        Activity contacts = Robolectric.buildActivity(ContactNameListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView numbers = contacts.findViewById(R.id.fav_list);

        // Each number goes through its own add screen; true means that screen finished.
        assertTrue(addNumber(contacts, "5551234"));
        assertTrue(addNumber(contacts, "5559876"));
        assertEquals(2, numbers.getAdapter().getCount());
        // Numbers are listed in the order added, so the second one sits at position 1.
        assertEquals("5559876", numbers.getAdapter().getItem(1));

        // An empty number leaves the add screen open, shows setcontactlist_failed and keeps the
        // list at two entries.
        assertFalse(addNumber(contacts, ""));
        assertEquals(contacts.getString(R.string.setcontactlist_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, numbers.getAdapter().getCount());
    }

    private static boolean addNumber(Activity contacts, String number) throws Exception {
        contacts.findViewById(R.id.title_right_image).performClick();
        // The intent is kept so the result can be handed back against it.
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        final Activity add = Robolectric.buildActivity(AddContactNameActivity.class, intent).setup().get();
        // Toasts are cleared so the wait below sees only the toast from this add.
        ShadowToast.reset();
        ((EditText) add.findViewById(R.id.name_text)).setText(number);
        add.findViewById(R.id.title_right_text).performClick();
        // The await's result is not checked; the toast only marks the add as done, and the return
        // value comes from isFinishing.
        StandInDevices.await(() -> ShadowToast.getLatestToast() != null);
        // The add screen's result code is handed to the contact list with no data intent, as on a
        // return from that screen.
        shadowOf(contacts).receiveResult(intent, shadowOf(add).getResultCode(), null);
        return add.isFinishing();
    }
}
