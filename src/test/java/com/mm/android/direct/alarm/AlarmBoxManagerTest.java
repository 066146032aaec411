package com.mm.android.direct.alarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxConfigActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxConfigPeriodActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxConfigPeriodSettingActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: an alarm box is added from the add-device chooser; its arm schedule is edited from the box manager and read back. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBoxManagerTest {

    @Test
    public void addsAlarmBox() throws Exception {
        StandInDevices.closeSessions();
        Activity chooser = Robolectric.buildActivity(AddAlarmDeviceActivity.class).setup().get();
        chooser.findViewById(R.id.alarm_box_device).performClick();
        Activity add = Robolectric.buildActivity(AddAlarmBoxActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.alarmbox_type_p2p).performClick();
        final Activity detail = Robolectric.buildActivity(AlarmBoxDetailActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ((EditText) detail.findViewById(R.id.alarmbox_edit_name)).setText("Garage box");
        ((EditText) detail.findViewById(R.id.alarmbox_edit_serial)).setText("FHV1A2B3C4D5");
        ((EditText) detail.findViewById(R.id.alarmbox_edit_user_name)).setText("admin");
        ((EditText) detail.findViewById(R.id.alarmbox_edit_password)).setText("admin123");
        detail.findViewById(R.id.preview_btn).performClick();
        assertTrue(StandInDevices.await(detail::isFinishing));

        assertEquals(101, shadowOf(detail).getResultCode());
        DeviceInfo box = DeviceDao2.getInstance().getDeviceById(shadowOf(detail).getResultIntent().getIntExtra("box_id", -1));
        assertEquals("Garage box", box.getDeviceName());
    }

    @Test
    public void editsArmScheduleAndReadsItBack() throws Exception {
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        Intent period = readSchedule();
        Activity view = Robolectric.buildActivity(AlarmBoxConfigPeriodActivity.class, period).setup().get();
        view.findViewById(R.id.title_right_image).performClick();
        final Activity editor = Robolectric.buildActivity(AlarmBoxConfigPeriodSettingActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.detect_time1_check).performClick();
        editor.findViewById(R.id.title_right_image).performClick();
        assertTrue(StandInDevices.await(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        NET_CFG_ARMSCHEDULE_INFO kept = (NET_CFG_ARMSCHEDULE_INFO) readSchedule().getSerializableExtra("time");
        assertEquals(1, kept.stuTimeSection[0][0].bEnable);
    }

    /** The box manager's row of the box, unfolded, opens its config, whose period row reads the schedule. */
    private static Intent readSchedule() throws Exception {
        AlarmActivity host = AlarmHostTest.openHost();
        // a search opened and cancelled lists the boxes again
        host.findViewById(R.id.device_search_normal).performClick();
        host.findViewById(R.id.device_search_cancel).performClick();
        ListView list = (ListView) host.findViewById(R.id.alarmBox_list);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.top_content).performClick();
        row.findViewById(R.id.alarmbox_config).performClick();
        final Activity config = Robolectric.buildActivity(AlarmBoxConfigActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        config.findViewById(R.id.alarmbox_config_period_row).performClick();
        StandInDevices.await(() -> shadowOf(config).peekNextStartedActivity() != null);
        Intent next = shadowOf(config).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
