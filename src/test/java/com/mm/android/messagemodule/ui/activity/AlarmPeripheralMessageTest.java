package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.entity.DeviceSummary;
import com.mm.android.mobilecommon.error.ErrorCodeMapper;
import com.mm.android.mobilecommon.entity.message.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A peripheral's alarm opens with its text; signed out, its device is not looked up. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPeripheralMessageTest {

    @Test
    public void signedOutTheAlarmShowsItsTextAndTheAppsMessage() {
        PushMessage message = new PushMessage();
        message.setTitle("UNKNOWN00001"); // the serial the screen resolves
        message.setAlarmTypeStr("videoMotion");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmPeripheralMessageActivity.class)
                .putExtra("MESSAGE_INFO", message)
                .putExtra("deviceType", DeviceSummary.DeviceModel.WD1.getCode());
        AlarmPeripheralMessageActivity screen = Robolectric.buildActivity(AlarmPeripheralMessageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(screen.getString(R.string.message_msgtype_videomotion),
                ((TextView) screen.findViewById(R.id.message_title_tv)).getText().toString());
        // signed out, the device can't be looked up: the app's message for code 13 and no linked records
        assertEquals(ErrorCodeMapper.getErrorMessage(13, screen), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) screen.findViewById(R.id.linkage_camera_list)).getAdapter());
    }
}
