/*
 * Runs the cloud login task and the device list parsing under Robolectric and checks what they
 * leave behind. It covers the result code of a refused login; the devices, channels and
 * session-encrypted device password saved in the account's database; and the removal of a device
 * and its channels once the account stops listing it. Each test logs in through UserLoginTask,
 * with tasks run inline and the main looper idled by hand.
 */
package com.cloud.buss.task;

import android.content.Context;
import android.os.Looper;

import com.cloud.buss.responseinfo.LoginInfo;
import com.cloud.db.DatabaseHelper;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud account rules behind the cloud device list and the account, against the stand-in (stubs/cloud-account.properties):
 * a wrong password is refused with its code, the device list is stored with channels and the
 * session-encrypted device password, and a device gone from the account leaves the database.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    private static final String USER = "tester@example.com";
    private static final String CAMERA = "4C0123PAZ00001";
    private final Context context = RuntimeEnvironment.getApplication();
    private int result;
    private LoginInfo info;

    @Before
    public void runTasksInline() {
        // Makes each AsyncTask run on the calling thread, so the task's work is done before
        // execute returns; the callback is then delivered when the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears the cached database helper before each test and again after it, so no test reuses
        // a helper that another test opened.
        DatabaseHelper.clearHelper();
    }

    @After
    public void closeDatabase() {
        DatabaseHelper.clearHelper();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the session token, or null when the callback gave no login info; the callback also
     * leaves the code in result for the test to check.
     */
    private String login(String password) {
        new UserLoginTask(context, USER, password, (code, loginInfo) -> {
            result = code;
            info = loginInfo;
        }).execute("");
        idle();
        return info == null ? null : info.getToken();
    }

    /** What DeviceListTask stores: the account's devices and channels, parsed and saved in the user's database. */
    private List<DeviceEntity> storeDeviceList(String token) throws Exception {
        List<DeviceEntity> devices = new ArrayList<>();
        List<ChannelEntity> channels = new ArrayList<>();
        // The parse result must be 20000, the same code a successful login reports; the call fills
        // both lists for the given user and token.
        assertEquals(20000, JsonUtil.parseJSONToDevice(Easy4IpComponentApi.instance().GetDeviceList(0, 200), devices, channels, USER, token));
        DeviceDao.getInstance(context, USER).updateAll(devices);
        ChannelDao.getInstance(context, USER).updateAll(channels);
        // Reads the devices back from the database, so the count checks what was saved.
        return DeviceDao.getInstance(context, USER).getALLDeviceList();
    }

    @Test
    public void wrongPasswordIsRefusedWithItsCode() {
        // A refused login gives no login info, so there is no token.
        assertNull(login("not-the-password"));
        assertEquals(40035, result);
    }

    @Test
    public void loginListsTheAccountDevicesAndTheirChannels() throws Exception {
        String token = login("Cloud1234");
        assertEquals(20000, result);
        assertEquals(USER, info.getUsername());

        List<DeviceEntity> devices = storeDeviceList(token);
        assertEquals(2, devices.size());
        DeviceEntity camera = DeviceDao.getInstance(context, USER).getDeviceBySN(CAMERA);
        assertEquals(JsonUtil.IPC_TYPE, camera.getDeviceType());
        assertEquals("Back Recorder", DeviceDao.getInstance(context, USER).getDeviceBySN("4C0123PAZ00002").getDeviceName());
        // The device password comes back encrypted with the session key, as the app keeps it.
        assertEquals("admin123", Easy4IpComponentApi.instance().AesDecrypt256(token, camera.getPassWord()));
        // The second device is stored with four channels, the ones the third test expects to
        // vanish.
        assertEquals(4, ChannelDao.getInstance(context, USER).getChannelListBySN("4C0123PAZ00002").size());
    }

    @Test
    public void aDeviceGoneFromTheAccountLeavesTheDatabaseWithItsChannels() throws Exception {
        String token = login("Cloud1234");
        storeDeviceList(token);
        DeviceEntity camera = DeviceDao.getInstance(context, USER).getDeviceBySN(CAMERA);

        // Calling updateAll with only the camera must delete the second device and its four
        // channels, leaving one device.
        DeviceDao.getInstance(context, USER).updateAll(Collections.singletonList(camera));
        assertEquals(1, DeviceDao.getInstance(context, USER).getALLDeviceList().size());
        assertEquals(0, ChannelDao.getInstance(context, USER).getChannelListBySN("4C0123PAZ00002").size());
    }
}
