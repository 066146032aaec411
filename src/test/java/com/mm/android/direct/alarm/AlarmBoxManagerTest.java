/*
 * Exercises alarm box screens under Robolectric by building each activity from the intent its
 * caller recorded, rather than letting the framework launch it. The add test walks main screen,
 * CCTV host, add popup, chooser, box type list and detail. It then passes each result back by
 * hand, innermost first, so the CCTV host shows the new box's home. The two schedule tests edit
 * slots through the period editor and check the saved schedule. They use readSchedule twice: first
 * to get the period screen's intent, then again afterwards to load the stored schedule through a
 * fresh host. The card test checks the card button after a card is begun and cancelled.
 */
package com.mm.android.direct.alarm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxConfigActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxConfigPeriodActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxConfigPeriodSettingActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.WeekdayChooseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm box is added from the add-device chooser and opens; its arm schedule is edited from the box manager and read back. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBoxManagerTest {

    /**
     * From the app's start: the device tab's add menu, the alarm chooser, the box by serial; an empty name is
     * refused, a named box is stored and its home opens in the CCTV host.
     */
    @Test
    public void addsAlarmBoxAndOpensItsHome() throws Exception {
        StandInDevices.closeSessions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the CCTV host during setup, and that recorded intent builds it here.
        CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The menu position is looked up from entry 3 through findMenuPosition rather than taken
        // as a fixed index.
        StandInDevices.clickMenu(cctv, R.id.cctv_menu_list, cctv.findMenuPosition(3));
        cctv.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView()
                .findViewById(R.id.title_right_image).performClick();
        // The add menu is a popup window, found as the application's latest one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.device_manager_add_device_type_alarm).performClick();
        // Each for-result intent is kept so its result can later be delivered back with the same
        // intent and request.
        ShadowActivity.IntentForResult toChooser = shadowOf(cctv).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(AddAlarmDeviceActivity.class, toChooser.intent).setup().get();
        chooser.findViewById(R.id.alarm_box_device).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(chooser).getNextStartedActivityForResult();
        Activity add = Robolectric.buildActivity(AddAlarmBoxActivity.class, toAdd.intent).setup().get();
        // each of the chooser's four ways is a row a finger can tap
        for (int id : new int[]{R.id.alarmbox_type_init, R.id.alarmbox_type_p2p, R.id.alarmbox_type_smart_config, R.id.alarmbox_type_soft_ap_config}) {
            // The minimum touch height is 48 dp converted to pixels. With density 1.0 that is 48
            // px; with density 2.0 it is 96 px.
            assertTrue(add.findViewById(id).getHeight() >= 48 * add.getResources().getDisplayMetrics().density);
        }
        // the title's scan button opens the code scanner
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera permission granted, the scan button starts the scanner for a result.
        // Taking that intent here also leaves the p2p row's intent as the next one.
        add.findViewById(R.id.title_right_image).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(add).getNextStartedActivityForResult().intent.getComponent().getClassName());
        add.findViewById(R.id.alarmbox_type_p2p).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(add).getNextStartedActivityForResult();
        final Activity detail = Robolectric.buildActivity(AlarmBoxDetailActivity.class, toDetail.intent).setup().get();
        ((EditText) detail.findViewById(R.id.alarmbox_edit_serial)).setText("FHV1A2B3C4D5");
        ((EditText) detail.findViewById(R.id.alarmbox_edit_user_name)).setText("admin");
        ((EditText) detail.findViewById(R.id.alarmbox_edit_password)).setText("admin123");
        // With serial, user and password filled in but no name, saving is refused with the
        // name-null toast.
        detail.findViewById(R.id.preview_btn).performClick();
        assertEquals(detail.getString(R.string.dev_msg_name_null), ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.alarmbox_edit_name)).setText("Garage box");
        // The clock moves one second between the two taps of the same button, so they are not
        // within a second of each other.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        detail.findViewById(R.id.preview_btn).performClick();
        assertTrue(StandInDevices.await(detail::isFinishing));
        // The detail screen ends with result code 101 and the new box's id under box_id. The
        // default of -1 applies when that extra is missing.
        assertEquals(101, shadowOf(detail).getResultCode());
        DeviceInfo box = DeviceDao2.getInstance().getDeviceById(shadowOf(detail).getResultIntent().getIntExtra("box_id", -1));
        assertEquals("Garage box", box.getDeviceName());

        // Results travel back in the reverse order of the starts: detail to add, add to chooser,
        // chooser to the CCTV host.
        shadowOf(add).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(chooser).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(cctv).receiveResult(toChooser.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Runs the work those results posted on the main looper before the host's content fragment
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The CCTV host's content fragment now shows the added box's home, titled with its name.
        View home = cctv.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        assertEquals("Garage box", ((TextView) home.findViewById(R.id.title_center)).getText().toString());
        final TextView state = home.findViewById(R.id.state_text);
        assertTrue(StandInDevices.await(() -> cctv.getString(R.string.alarmbox_state_disarm).equals(state.getText().toString())));
    }

    @Test
    public void editsArmScheduleAndReadsItBack() throws Exception {
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        // readSchedule hands back the intent that carries the current schedule under time, and the
        // period screen is built from it.
        Intent period = readSchedule();
        Activity view = Robolectric.buildActivity(AlarmBoxConfigPeriodActivity.class, period).setup().get();
        view.findViewById(R.id.title_right_image).performClick();
        final Activity editor = Robolectric.buildActivity(AlarmBoxConfigPeriodSettingActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        // assertReachable is run on the first slot's check before it is tapped.
        SmartConfigTest.assertReachable(editor.findViewById(R.id.detect_time1_check));
        // Toggles the first slot of the day shown. The read-back below expects that slot enabled
        // at index [0][0].
        editor.findViewById(R.id.detect_time1_check).performClick();
        editor.findViewById(R.id.title_right_image).performClick();
        assertTrue(StandInDevices.await(editor::isFinishing));
        // A saved edit ends the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // A second readSchedule goes through a new host and config screen, so it reads the
        // schedule as stored, not the editor's copy.
        NET_CFG_ARMSCHEDULE_INFO kept = (NET_CFG_ARMSCHEDULE_INFO) readSchedule().getSerializableExtra("time");
        assertEquals(1, kept.stuTimeSection[0][0].bEnable);
    }

    /** A slot switched on Sunday stays switched when Monday is picked on the date row and edited too. */
    @Test
    public void keepsEachEditedDayOfTheArmSchedule() throws Exception {
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        Intent period = readSchedule();
        NET_CFG_ARMSCHEDULE_INFO before = (NET_CFG_ARMSCHEDULE_INFO) period.getSerializableExtra("time");
        // The starting flags are recorded so the test holds whatever they were. 1 - value turns 0
        // into 1 and 1 into 0.
        int sunday = before.stuTimeSection[0][3].bEnable, monday = before.stuTimeSection[1][1].bEnable;
        Activity view = Robolectric.buildActivity(AlarmBoxConfigPeriodActivity.class, period).setup().get();
        view.findViewById(R.id.title_right_image).performClick();
        final Activity editor = Robolectric.buildActivity(AlarmBoxConfigPeriodSettingActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        // The fourth slot of the day shown first is the flag recorded as sunday.
        editor.findViewById(R.id.detect_time4_check).performClick();
        editor.findViewById(R.id.detect_date_layout).performClick();
        // The date row starts the weekday chooser for a result.
        ShadowActivity.IntentForResult toDays = shadowOf(editor).getNextStartedActivityForResult();
        Activity days = Robolectric.buildActivity(WeekdayChooseActivity.class, toDays.intent).setup().get();
        // The weekday list is the first child of the chooser's content view. Item 1 is the day
        // whose slots are stored at index 1.
        shadowOf((ListView) ((ViewGroup) days.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(1);
        // The chosen day reaches the editor only through this delivered result.
        shadowOf(editor).receiveResult(toDays.intent, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        // The second slot of the newly chosen day is the flag recorded as monday.
        editor.findViewById(R.id.detect_time2_check).performClick();
        editor.findViewById(R.id.title_right_image).performClick();
        assertTrue(StandInDevices.await(editor::isFinishing));

        NET_CFG_ARMSCHEDULE_INFO kept = (NET_CFG_ARMSCHEDULE_INFO) readSchedule().getSerializableExtra("time");
        // Sunday's flag is still flipped after the day changed, so the first day's edit survived
        // the switch.
        assertEquals(1 - sunday, kept.stuTimeSection[0][3].bEnable);
        assertEquals(1 - monday, kept.stuTimeSection[1][1].bEnable);
    }

    /** A card begun and cancelled leaves the plain list's row taps to the rows: the card button stays usable. */
    @Test
    public void cancelledCardLeavesTheCardButtonUsable() throws Exception {
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        AlarmActivity host = AlarmHostTest.openHost();
        ListView list = host.findViewById(R.id.alarmBox_list);
        // A card is begun and then cancelled from the title's left button.
        host.findViewById(R.id.create_card).performClick();
        host.findViewById(R.id.title_left_image).performClick();
        // The first box row, after the header views, is tapped twice through the list's item-click
        // path.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        // After those taps the card button must still be enabled.
        assertTrue(host.findViewById(R.id.create_card).isEnabled());
    }

    /** The box manager's row of the box, unfolded, opens its config, whose period row reads the schedule. */
    private static Intent readSchedule() throws Exception {
        AlarmActivity host = AlarmHostTest.openHost();
        // a search opened and cancelled lists the boxes again
        host.findViewById(R.id.device_search_normal).performClick();
        // Opening and then cancelling the search is the path that brings the box rows back.
        host.findViewById(R.id.device_search_cancel).performClick();
        ListView list = host.findViewById(R.id.alarmBox_list);
        // A freshly inflated view of the first box row, after the header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The row is unfolded before its config button is tapped.
        row.findViewById(R.id.top_content).performClick();
        row.findViewById(R.id.alarmbox_config).performClick();
        final Activity config = Robolectric.buildActivity(AlarmBoxConfigActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        config.findViewById(R.id.alarmbox_config_period_row).performClick();
        // an intent started for a result earlier in the test is still logged, so wait for the period screen's own
        StandInDevices.await(() -> shadowOf(config).peekNextStartedActivity() != null
                && shadowOf(config).peekNextStartedActivity().hasExtra("time"));
        // Consumes the period screen's intent found by the wait above. The null check fails the
        // test if the wait ended without one.
        Intent next = shadowOf(config).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
