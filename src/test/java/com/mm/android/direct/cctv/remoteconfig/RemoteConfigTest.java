/*
 * Exercises remote config screens end to end against the device described by the INetSDK settings:
 * each test reaches a screen through the menu or the device functions, changes it, saves, and
 * checks what comes back. Before each test addDevice stores the device in the local database and
 * keeps its id in deviceId; the save helpers then query the device directly with MotionQueryTask
 * or EncodeInfoTask for that id, so a passing check shows what the device holds rather than what a
 * screen kept. After each test the device's login is dropped. Menu navigation comes from
 * PirLightTest, whose polling await this class repeats.
 */
package com.mm.android.direct.cctv.remoteconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.cctv.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.cctv.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.motiondetect.DetectAreaActivity;
import com.mm.android.direct.cctv.remoteconfig.motiondetect.MotionDetectConfigActivity;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.widget.motionareaview.MotionAreaView;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.encode.EncodeInfoTask;
import com.mm.motion.MotionQueryTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote config of the stand-in device, opened from the device tab and the device's functions. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Id of the device stored by addDevice, taken from the devices sequence; every query, database
     * lookup and logOut uses it.
     */
    private int deviceId;

    /** Runs the main looper until the device tasks have answered. */
    static <T> T await(Callable<T> result) throws Exception {
        // Same polling as PirLightTest.await: up to 500 rounds of 50 ms looper time and a 20 ms
        // sleep, where null or FALSE means keep waiting; FlashlightConfigTest uses this copy.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            T value = result.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the device");
    }

    @Before
    public void addDevice() {
        // stored the way DeviceDetailActivity stores a device added by IP
        DeviceInfo device = new DeviceInfo();
        device.setGroupId(0);
        device.setDeviceName("Office");
        device.setSn(INetSDK.setting("address"));
        device.setPort(INetSDK.setting("port"));
        device.setUsername(INetSDK.setting("user"));
        device.setPassword(INetSDK.setting("password"));
        device.setPlayNum(1);
        device.setIp(UUID.randomUUID().toString());
        device.setType(1);
        device.setState(3);
        DeviceDao2.getInstance().insertDevice(device);
        // The devices sequence yields the id just given to the inserted row, which the channel
        // names and every later lookup use.
        deviceId = DeviceDatabase.getInstance().getSequence("devices");
        // Stores names for four channels of the device; the tests use channels 0 and 1.
        ChannelDao2.getInstance().insertChannelNames(deviceId, 4, "Channel");
    }

    /** Logins are kept per device id beyond a test; the next test's device reuses the id. */
    @After
    public void logOut() {
        DeviceLoginHelper.getInstance().logoutDevice(deviceId);
    }

    /** Opens the menu entry titled item under the group titled group, and answers the channel chooser with a channel. */
    private void choose(TeleConfigListActivity list, int group, int item, int channel) {
        // Resets StandInDevices' last tap before each menu walk, as openList does too.
        StandInDevices.forgetLastTap();
        PirLightTest.tapRows(list, channel, group, item);
    }

    /** Saves the motion detect screen and reads the channel 0 config back from the device. */
    private CFG_MOTION_INFO saveMotion(Activity screen) throws Exception {
        // The save is confirmed by the success toast; only after it shows is the config queried
        // again.
        screen.findViewById(R.id.title_right_image).performClick();
        String saved = screen.getString(R.string.common_msg_save_cfg_success);
        await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        final CFG_MOTION_INFO[] read = new CFG_MOTION_INFO[1];
        // Queries channel 0 directly; a non-zero code stores null, so await keeps polling and the
        // test ends in its AssertionError instead of comparing stale data.
        new MotionQueryTask(DeviceDao2.getInstance().getDeviceById(deviceId), 0,
                (code, handle, ioState, info) -> read[0] = code == 0 ? info : null).execute();
        return await(() -> read[0]);
    }

    /** Saves the channel encode screen and reads the channel 1 encode config back from the device. */
    private CFG_ENCODE_INFO saveEncode(ChannelConfigActivity screen) throws Exception {
        screen.findViewById(R.id.title_right_image).performClick();
        String saved = screen.getString(R.string.common_msg_save_cfg_success);
        await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        final CFG_ENCODE_INFO[] read = new CFG_ENCODE_INFO[1];
        // Channel 1 is the one the encode tests choose; as above, a failed query leaves null and
        // ends in await's AssertionError.
        new EncodeInfoTask(DeviceDao2.getInstance().getDeviceById(deviceId), 1,
                (code, channel, info, config, option) -> read[0] = code == 0 ? info : null).execute();
        return await(() -> read[0]);
    }

    /** The menu opened as a user does: the device tab's row of the device, then its remote config row. */
    private TeleConfigListActivity openList() throws Exception {
        StandInDevices.forgetLastTap();
        TeleConfigListActivity list = PirLightTest.openRemoteConfig().get();
        shadowOf(list).clearNextStartedActivities(); // the screens started on the way
        return list;
    }

    @Test
    public void motionDetectAndItsScheduleAreSavedAndReadBack() throws Exception {
        final TeleConfigListActivity list = openList();
        choose(list, R.string.tele_config_video_detect, R.string.remote_type_video_detect_motion, 0);
        Intent motion = await(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(MotionDetectConfigActivity.class.getName(), motion.getComponent().getClassName());
        // The switch's starting state is not fixed, so the check below compares with its negation.
        boolean before = ((CFG_MOTION_INFO) motion.getSerializableExtra("motionDetect")).bEnable;

        MotionDetectConfigActivity screen = Robolectric.buildActivity(MotionDetectConfigActivity.class, motion).setup().get();
        // One tap toggles motion detection.
        screen.findViewById(R.id.motion_enable_layout).performClick();
        // the schedule: Monday's first period becomes 08:00-17:30
        screen.findViewById(R.id.detect_time_layout).performClick();
        ShadowActivity.IntentForResult show = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DetectShowActivity.class.getName(), show.intent.getComponent().getClassName());
        ArrayList<String> times = show.intent.getStringArrayListExtra("time");
        // Seven days of six entries; index 6 is day 1's first period, read back as
        // stuTimeSection[1][0].
        assertEquals(42, times.size());
        times.set(6, "1 08:00:00-17:30:00");
        // Answers the schedule screen with the edited list under the same time key.
        shadowOf(screen).receiveResult(show.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("time", times));

        CFG_MOTION_INFO read = saveMotion(screen);
        // The single tap flipped the switch, and the device holds the flipped value.
        assertEquals(!before, read.bEnable);
        assertEquals(8, read.stuTimeSection[1][0].nBeginHour);
        assertEquals(17, read.stuTimeSection[1][0].nEndHour);
        assertEquals(30, read.stuTimeSection[1][0].nEndMin);
    }

    /** Drags a finger over the view from (x1, y1) to (x2, y2), in its own coordinates. */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // One move goes straight to the end point; the move and up events follow the down by 10
        // and 20 ms and share its down time, forming one gesture.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void aMotionAreaDrawnIsSavedAndReadBack() throws Exception {
        final TeleConfigListActivity list = openList();
        choose(list, R.string.tele_config_video_detect, R.string.remote_type_video_detect_motion, 0);
        Intent motion = await(() -> shadowOf(list).getNextStartedActivity());
        MotionDetectConfigActivity screen = Robolectric.buildActivity(MotionDetectConfigActivity.class, motion).setup().get();
        screen.findViewById(R.id.region_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DetectAreaActivity.class.getName(), open.intent.getComponent().getClassName());

        DetectAreaActivity area = Robolectric.buildActivity(DetectAreaActivity.class, open.intent).setup().get();
        // Idles the looper so layout runs and the views have sizes before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        MotionAreaView grid = area.findViewById(R.id.motion_areaView);
        View playWindow = area.findViewById(R.id.playwindow);
        // the grid lies over the play window, at its size
        assertTrue(grid.getWidth() > 0 && grid.getHeight() > 0);
        assertEquals(playWindow.getWidth(), grid.getWidth());
        assertEquals(playWindow.getHeight(), grid.getHeight());
        // draw the top left quarter, then erase its first cell
        drag(grid, 1, 1, grid.getWidth() / 2f, grid.getHeight() / 2f);
        // Switches the grid to erasing, so the next drag clears cells instead of setting them.
        area.findViewById(R.id.motion_delete).performClick();
        // A drag within the first cell clears that cell alone.
        drag(grid, 1, 1, 2, 2);
        byte[][] drawn = grid.getAreas();
        // Cell (0,0) was erased, (1,1) stays drawn, and the bottom right cell lies outside the
        // quarter and was never drawn.
        assertEquals(0, drawn[0][0]);
        assertEquals(1, drawn[1][1]);
        assertEquals(0, drawn[drawn.length - 1][drawn[0].length - 1]);
        // Going back sets the area screen's result, which is then handed to the motion screen as
        // its activity result.
        area.findViewById(R.id.title_left_image).performClick();
        shadowOf(screen).receiveResult(open.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());

        CFG_MOTION_INFO read = saveMotion(screen);
        // Every cell, drawn or not, must match byRegion as read from the device.
        for (int i = 0; i < drawn.length; i++) {
            for (int j = 0; j < drawn[i].length; j++) {
                assertEquals("cell " + i + "," + j, drawn[i][j], read.byRegion[i][j]);
            }
        }
    }

    /** The screen opens on the extra stream, whose bit rates the device allows from 64 to 2048 kbit/s. */
    @Test
    public void channelEncodeIsSavedAndReadBackAndAnOutOfRangeBitRateRefused() throws Exception {
        final TeleConfigListActivity list = openList();
        choose(list, R.string.tele_config_encode, R.string.tele_config_channel_encode, 1);
        Intent encode = await(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(ChannelConfigActivity.class.getName(), encode.getComponent().getClassName());

        ChannelConfigActivity screen = Robolectric.buildActivity(ChannelConfigActivity.class, encode).setup().get();
        EditText bitRate = screen.findViewById(R.id.bitrate_text);
        // 4096 lies above the allowed 2048, so the save is refused with a toast naming the range.
        bitRate.setText("4096");
        screen.findViewById(R.id.title_right_image).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("64~2048"));

        bitRate.setText("1024");
        // Within range the save goes through, and the extra stream's first format holds the new
        // rate.
        assertEquals(1024, saveEncode(screen).stuExtraStream[0].stuVideoFormat.nBitRate);
    }

    /** A resolution picked from the list, where it shows by its name (352*288 as CIF), is saved and read back. */
    @Test
    public void aResolutionPickedByItsNameIsSavedAndReadBack() throws Exception {
        final TeleConfigListActivity list = openList();
        choose(list, R.string.tele_config_encode, R.string.tele_config_channel_encode, 1);
        ChannelConfigActivity screen = Robolectric.buildActivity(ChannelConfigActivity.class,
                await(() -> shadowOf(list).getNextStartedActivity())).setup().get();
        screen.findViewById(R.id.resolution_lable).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        CommonSpinnerActivity sizes = Robolectric.buildActivity(CommonSpinnerActivity.class, pick.intent).setup().get();
        // Sizes are listed by name, so the position is looked up by the title CIF rather than by
        // width and height.
        int cif = pick.intent.getStringArrayListExtra("item_titles").indexOf("CIF");
        ((ListView) sizes.findViewById(R.id.list)).performItemClick(null, cif, cif);
        // The picker's result is forwarded to the encode screen, which then shows the picked name.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(sizes).getResultCode(), shadowOf(sizes).getResultIntent());
        TextView shown = screen.findViewById(R.id.resolution_text);
        await(() -> "CIF".equals(shown.getText().toString()));

        CFG_ENCODE_INFO read = saveEncode(screen);
        // Saved as 352 by 288, the size the list shows as CIF.
        assertEquals(352, read.stuExtraStream[0].stuVideoFormat.nWidth);
        assertEquals(288, read.stuExtraStream[0].stuVideoFormat.nHeight);
    }

    /** A tap on the stream tab already shown keeps that stream. */
    @Test
    public void theShownStreamTabKeepsItsStreamWhenTapped() throws Exception {
        final TeleConfigListActivity list = openList();
        choose(list, R.string.tele_config_encode, R.string.tele_config_channel_encode, 1);
        ChannelConfigActivity screen = Robolectric.buildActivity(ChannelConfigActivity.class,
                await(() -> shadowOf(list).getNextStartedActivity())).setup().get();
        // The screen opens on the extra stream, whose tab is tab_sub.
        assertTrue(screen.findViewById(R.id.tab_sub).isSelected());
        screen.findViewById(R.id.tab_sub).performClick();
        // Tapping the selected tab must neither deselect it nor switch to the main stream.
        assertTrue(screen.findViewById(R.id.tab_sub).isSelected());
        assertFalse(screen.findViewById(R.id.tab_main).isSelected());
    }

    /** Disk state is opened from the device functions' disk row, beside their remote config row. */
    @Test
    public void diskStateShowsEachDiskTheDeviceReports() throws Exception {
        // Built directly with the stored device as its device extra, without going through the
        // device list.
        final DeviceFunctionActivity<?> functions = Robolectric.buildActivity(DeviceFunctionActivity.class,
                new Intent().putExtra("device", DeviceDao2.getInstance().getDeviceById(deviceId))).setup().get();
        functions.findViewById(R.id.device_function_cloud_sd_manager).performClick();
        // Awaited like the other device steps; the started intent must open DiskStateActivity.
        ShadowActivity.IntentForResult open = await(() -> shadowOf(functions).getNextStartedActivityForResult());
        assertEquals(DiskStateActivity.class.getName(), open.intent.getComponent().getClassName());

        DiskStateActivity screen = Robolectric.buildActivity(DiskStateActivity.class, open.intent).setup().get();
        ViewGroup disks = screen.findViewById(R.id.disk_layout_parent);
        assertEquals(2, disks.getChildCount()); // the disks setting of device.properties
        assertTrue(PirLightTest.shows(disks.getChildAt(0), screen.getString(R.string.hdd_report_disk_status_running)));
        // The first disk shows two sizes, each with two decimals and a G suffix.
        assertTrue(PirLightTest.shows(disks.getChildAt(0), "500.00 G"));
        assertTrue(PirLightTest.shows(disks.getChildAt(0), "1863.02 G"));
        assertTrue(PirLightTest.shows(disks.getChildAt(1), screen.getString(R.string.hdd_report_disk_status_offline)));
    }

    /**
     * Opens an alarm config from the menu, turns its record switch over (under Details) and saves;
     * the same screen opened again from the menu shows what the device now holds.
     */
    private void recordSwitchIsSavedAndReadBack(int group, int item, Class<? extends Activity> screenClass) throws Exception {
        // record[0] holds the switch before the change, record[1] what a fresh visit shows
        // afterwards.
        boolean[] record = new boolean[2];
        for (int round = 0; round < 2; round++) {
            // A new menu each round, so the second round's screen is filled from a new device
            // query.
            final TeleConfigListActivity list = openList();
            choose(list, group, item, 1);
            Intent open = await(() -> shadowOf(list).getNextStartedActivity());
            assertEquals(screenClass.getName(), open.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screenClass, open).setup().get();
            // Lets the screen apply the config it was opened with before the switch's tag is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The record switch keeps its state as the view tag; any tag other than "on" counts as
            // off.
            record[round] = "on".equals(screen.findViewById(R.id.alarm_record).getTag());
            if (round == 0) {
                // The record row sits under Details, which this tap opens; the check confirms it
                // is shown.
                screen.findViewById(R.id.alarm_detail_layout).performClick();
                assertEquals(View.VISIBLE, screen.findViewById(R.id.alarm_detail_parent).getVisibility());
                screen.findViewById(R.id.alarm_record_layout).performClick();
                // Clears earlier toasts, so a success toast from a former call or test cannot
                // satisfy the wait below.
                ShadowToast.reset();
                screen.findViewById(R.id.title_right_image).performClick();
                String saved = screen.getString(R.string.common_msg_save_cfg_success);
                await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
            }
            // Each screen is finished before the next round or config, so later rounds read
            // freshly built screens.
            screen.finish();
        }
        // The fresh visit shows the opposite of the first, so the device kept the flip.
        assertEquals(!record[0], record[1]);
    }

    @Test
    public void eachAlarmConfigIsSavedAndReadBack() throws Exception {
        // Each config is flipped on channel 1 and left flipped; since each check compares with the
        // state found, the run is not tied to a starting state.
        recordSwitchIsSavedAndReadBack(R.string.tele_config_alarm, R.string.remote_type_alarm_local,
                com.mm.android.direct.cctv.remoteconfig.alarmmotion.AlarmMotionActivity.class);
        recordSwitchIsSavedAndReadBack(R.string.tele_config_alarm, R.string.remote_type_alarm_network,
                com.mm.android.direct.cctv.remoteconfig.alarmnet.AlarmNetActivity.class);
        recordSwitchIsSavedAndReadBack(R.string.tele_config_alarm, R.string.remote_type_alarm_ipc_outside,
                com.mm.android.direct.cctv.remoteconfig.alarmoutside.AlarmIpcOutsideActivity.class);
        recordSwitchIsSavedAndReadBack(R.string.tele_config_alarm, R.string.remote_type_alarm_ipc_outline,
                com.mm.android.direct.cctv.remoteconfig.alarmoutline.AlarmIpcOutlineActivity.class);
        // The alarm box input sits under its own group rather than the alarm group.
        recordSwitchIsSavedAndReadBack(R.string.fun_alarm_box, R.string.remote_type_alarmbox_alarm_in,
                com.mm.android.direct.cctv.remoteconfig.alarmboxin.AlarmboxInActivity.class);
    }

    @Test
    public void aRefusedLoginIsToldBeforeTheMenuCloses() throws Exception {
        // The stored password is changed, so the device refuses the login when the menu connects.
        DeviceInfo device = DeviceDao2.getInstance().getDeviceById(deviceId);
        device.setPassword("wrong");
        DeviceDao2.getInstance().updateDevice(device);
        // The menu is opened straight by device id, without the device list.
        final TeleConfigListActivity list = Robolectric.buildActivity(TeleConfigListActivity.class,
                new Intent().putExtra("id", deviceId)).setup().get();
        // the refusal is told in a dialog in place of the progress; the menu stays until it is confirmed
        assertNotNull(await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                ? null : org.robolectric.shadows.ShadowDialog.getLatestDialog()));
        // The menu must still be open while the refusal dialog waits to be confirmed.
        assertFalse(list.isFinishing());
    }
}
