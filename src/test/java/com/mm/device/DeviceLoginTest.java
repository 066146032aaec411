/*
 * Exercises device login and motion-detect config over the NetSDK classes, with a DeviceDatabase
 * opened before each test and, after it, every device session logged out and the database closed.
 * query() and MotionSetTask run their AsyncTasks inline and report through callbacks into the code
 * and readBack fields; idling the looper makes those fields current before the assertions. One
 * test writes changed fields and reads them back, one checks that a wrong password gives handle 0
 * and the app's error text, and one searches records over a time range through RecordFileFinder.
 */
package com.mm.device;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.DateUtils;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.motion.MotionQueryTask;
import com.mm.motion.MotionSetTask;
import com.mm.playback.RecordFileFinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in device (stubs/java/com/company/NetSDK/device.properties): the motion
 * detect tasks the remote config screens start log in through DeviceLoginHelper, write the
 * config and read it back; a wrong password is refused with the app's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Result of the last task callback; the successful query and set both report 0.
     */
    private int code;
    /**
     * Motion config from the last query, replaced on every query.
     */
    private CFG_MOTION_INFO readBack;

    @Before
    public void openDatabase() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DeviceDatabase.getInstance().setContext(context);
        DeviceDatabase.getInstance().openDatabase();
        DeviceDatabase.getInstance().initialize(context, DeviceDatabase.Platform.PHONE);
    }

    @After
    public void logout() {
        // Logs out every device session DeviceLoginHelper holds, so a login from one test does not
        // carry into the next.
        DeviceLoginHelper.getInstance().logoutAllDevices();
        DeviceDatabase.getInstance().close();
    }

    /** A device added by address, as DeviceDetailActivity fills it for the IP mode. */
    private DeviceInfo device(String password) {
        DeviceInfo device = new DeviceInfo();
        device.setState(1);
        // The serial field holds the loopback address, with port 37777 as text, where the device
        // answers.
        device.setSn("127.0.0.1");
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword(password);
        return device;
    }

    private void query(DeviceInfo device) {
        // Queries channel 1; the callback keeps only the result and the config and ignores the
        // handle and I/O state.
        new MotionQueryTask(device, 1, (result, handle, ioState, motionInfo) -> {
            code = result;
            readBack = motionInfo;
        }).execute();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void motionDetectConfigIsWrittenAndReadBack() {
        query(device("admin123"));
        assertEquals(0, code);
        CFG_MOTION_INFO motion = readBack;
        // Edits the config that was read back rather than a new one, so the fields left unchanged
        // keep the device's values when it is written.
        motion.bEnable = true;
        motion.nSenseLevel = 4;
        motion.byRegion[2][3] = 1;
        // The first slot of the second time-section row is set to run from hour 8 to hour 18.
        motion.stuTimeSection[1][0].nBeginHour = 8;
        motion.stuTimeSection[1][0].nEndHour = 18;

        // A fresh DeviceInfo with the same address and password is passed, so the task makes its
        // own login through DeviceLoginHelper rather than sharing a handle.
        new MotionSetTask(device("admin123"), 1, motion, result -> code = result).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, code);

        query(device("admin123"));
        assertEquals(0, code);
        assertTrue(readBack.bEnable);
        assertEquals(4, readBack.nSenseLevel);
        assertEquals(1, readBack.byRegion[2][3]);
        assertEquals(8, readBack.stuTimeSection[1][0].nBeginHour);
        assertEquals(18, readBack.stuTimeSection[1][0].nEndHour);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsMessage() {
        LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device("not-the-password"));
        // A refused login comes back as handle 0, not as an exception.
        assertEquals(0, handle.handle);

        query(device("not-the-password"));
        // The query's own login fails, so a non-zero code reaches the callback, and
        // ErrorMessageUtils maps that code to the password-error text.
        assertNotEquals(0, code);
        assertEquals(context.getString(R.string.common_msg_pwd_modify_login_error),
                ErrorMessageUtils.getErrorMessage(code, context));
    }

    /** RecordFileFinder clips the device's files to the asked range: 10:30 to 13:30 gives four. */
    @Test
    public void recordSearchIsClippedToTheQueriedRange() {
        LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device("admin123"));
        NET_TIME start = DateUtils.toNetTime(2024, 5, 6, 10, 30, 0);
        NET_TIME end = DateUtils.toNetTime(2024, 5, 6, 13, 30, 0);
        List<NET_RECORDFILE_INFO> records = new ArrayList<>();

        // Searches channel 2 with -1 as the last argument; records is filled in place, and the
        // call returns whether the search succeeded.
        assertTrue(RecordFileFinder.getInstance().queryRecordsInRange(records, handle.handle, 2, start, end, -1));
        assertEquals(4, records.size());
        // The first record starts exactly at 10:30 and the last ends exactly at 13:30, so files
        // crossing either edge were cut to the range; the second record starting in hour 11
        // follows the clipped first one.
        assertEquals(0, DateUtils.compare(start, records.get(0).starttime));
        assertEquals(0, DateUtils.compare(end, records.get(3).endtime));
        assertEquals(11, records.get(1).starttime.dwHour);
    }
}
