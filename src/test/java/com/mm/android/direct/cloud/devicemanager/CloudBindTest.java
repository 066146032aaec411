package com.mm.android.direct.cloud.devicemanager;

import android.content.Intent;
import android.widget.EditText;

import com.cloud.buss.task.UserLoginTask;
import com.cloud.db.dao.DeviceDao;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.devicemanager.DeviceDetailActivity;
import com.mm.android.direct.cctv.devicemanager.WiredTypeActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24: signed in to the cloud account stand-in, a camera added by serial on the add screen is
 * checked on the cloud, logged in to over P2P and bound to the account; one bound to another
 * account is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBindTest {
    private static final String USER = "tester@example.com";
    private DeviceDetailActivity add;

    @Before
    public void signInAndOpenSerialAdd() throws Exception {
        StandInDevices.closeSessions();
        String[] token = new String[1];
        new UserLoginTask(RuntimeEnvironment.getApplication(), USER, "Cloud1234",
                (code, info) -> token[0] = info.getToken()).execute("");
        assertTrue(StandInDevices.await(() -> token[0] != null));
        AppSession.getLoginManager().saveLogin(USER, token[0]);

        WiredTypeActivity wired = Robolectric.buildActivity(WiredTypeActivity.class).setup().get();
        wired.findViewById(R.id.device_type_p2p).performClick();
        Intent next = shadowOf(wired).getNextStartedActivity();
        add = Robolectric.buildActivity(DeviceDetailActivity.class, next).setup().get();
    }

    private void addBySerial(String name, String sn) {
        ((EditText) add.findViewById(R.id.device_edit_name)).setText(name);
        ((EditText) add.findViewById(R.id.device_edit_sn)).setText(sn);
        ((EditText) add.findViewById(R.id.device_edit_user_name)).setText(INetSDK.setting("user"));
        ((EditText) add.findViewById(R.id.device_edit_password)).setText(INetSDK.setting("password"));
        add.findViewById(R.id.preview_btn).performClick();
    }

    @Test
    public void deviceAddedBySerialIsBoundToTheAccount() throws Exception {
        addBySerial("Hall", "4C0123PAZ00004");
        assertTrue(StandInDevices.await(add::isFinishing));

        assertEquals(101, shadowOf(add).getResultCode());
        assertEquals("4C0123PAZ00004", shadowOf(add).getResultIntent().getStringExtra("deviceSN"));
        assertTrue(Easy4IpComponentApi.instance().GetDeviceList(0, 10).contains("\"SN\":\"4C0123PAZ00004\""));
        assertNotNull(DeviceDao.getInstance(add, USER).getDeviceBySN("4C0123PAZ00004"));
        assertEquals(Integer.parseInt(INetSDK.setting("channels")),
                DeviceDao.getInstance(add, USER).getDeviceBySN("4C0123PAZ00004").getChannelCount());
    }

    @Test
    public void cameraBoundToAnotherAccountIsRefused() throws Exception {
        addBySerial("Neighbour", "4C0123PAZ00005");
        assertTrue(StandInDevices.await(() -> ShadowToast.getLatestToast() != null));

        assertEquals(add.getString(R.string.cloud_add_device_bind_by_others, "n***r@example.com"), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(DeviceDao.getInstance(add, USER).getDeviceBySN("4C0123PAZ00005"));
        assertTrue(DeviceDao2.getInstance().getDevicesByType(0).isEmpty());
    }
}
