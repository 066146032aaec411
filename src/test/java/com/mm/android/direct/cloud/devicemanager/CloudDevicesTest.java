package com.mm.android.direct.cloud.devicemanager;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.buss.adddevice.SetDeviceTimeZoneTask;

import com.cloud.buss.task.UserLoginTask;
import com.cloud.db.DatabaseHelper;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24 from the app's start: signed in to the cloud account stand-in, MainActivity fetches the
 * account's devices into the cloud database; a device is renamed on its name screen and its time
 * zone is read on the time zone screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDevicesTest {
    private static final String USER = "tester@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signIn() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        String[] token = new String[1];
        new UserLoginTask(app, USER, "Cloud1234", (code, info) -> token[0] = info.getToken()).execute("");
        idle();
        AppSession.getLoginManager().saveLogin(USER, token[0]);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    @Test
    public void startFetchesTheAccountDevices() {
        assertEquals(2, DeviceDao.getInstance(app, USER).getALLDeviceList().size());
    }

    @Test
    public void deviceIsRenamedOnItsNameScreen() {
        DeviceEntity camera = DeviceDao.getInstance(app, USER).getDeviceBySN("4C0123PAZ00001");
        CloudDeviceNameActivity screen = Robolectric.buildActivity(CloudDeviceNameActivity.class,
                new Intent(app, CloudDeviceNameActivity.class).putExtra("device", camera)).setup().get();
        ((EditText) screen.findViewById(R.id.name_text)).setText("Garage");
        screen.findViewById(R.id.title_right_image).performClick();
        idle();

        assertEquals("Garage", DeviceDao.getInstance(app, USER).getDeviceBySN("4C0123PAZ00001").getDeviceName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefusedWithTheAppsMessage() {
        DeviceEntity camera = DeviceDao.getInstance(app, USER).getDeviceBySN("4C0123PAZ00001");
        CloudDeviceNameActivity screen = Robolectric.buildActivity(CloudDeviceNameActivity.class,
                new Intent(app, CloudDeviceNameActivity.class).putExtra("device", camera)).setup().get();
        ((EditText) screen.findViewById(R.id.name_text)).setText("  ");
        screen.findViewById(R.id.title_right_image).performClick();

        assertEquals(app.getString(R.string.dev_msg_name_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeZoneSetOnTheDeviceIsShown() {
        DeviceEntity camera = DeviceDao.getInstance(app, USER).getDeviceBySN("4C0123PAZ00001");
        new SetDeviceTimeZoneTask("{\"AreaIndex\":1,\"TimeZone\":1,\"BeginSumTime\":\"03-27-02-00-00\",\"EndSumTime\":\"10-30-03-00-00\"}",
                camera, code -> { }).execute("");
        idle();
        CloudDeviceTimeZoneActivity screen = Robolectric.buildActivity(CloudDeviceTimeZoneActivity.class,
                new Intent(app, CloudDeviceTimeZoneActivity.class).putExtra("deviceEntity", camera).putExtra("type", 1)).setup().get();
        idle();

        assertEquals("(GMT+01:00)Berlin", ((TextView) screen.findViewById(R.id.add_device_timezone_utc)).getText().toString());
    }
}
