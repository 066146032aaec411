package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mm.android.messagemodule.alarm.AlarmMessageManager2;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J28: the alarm messages the app stored are listed for their channel. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessageListTest {

    private static PushMessage alarm(long id, String channel, String time) {
        PushMessage message = new PushMessage();
        message.setDeviceId("FHV1A2B3C4D5");
        message.setChannelId(channel);
        message.setAlarmMessageId(id);
        message.setAlarmTimeStr(time);
        message.setAlarmTypeStr("videoMotion");
        return message;
    }

    @Test
    public void storedAlarmsOfTheChannelAreListed() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        AlarmMessageManager2.getInstance().saveEntities(Arrays.asList(alarm(1, "0", today + " 08:00:00"),
                alarm(2, "0", today + " 09:00:00"), alarm(3, "1", today + " 09:30:00")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmMessageActivity.class)
                .putExtra(AlarmMessageFragment.deviceIdKey, "FHV1A2B3C4D5")
                .putExtra(AlarmMessageFragment.childIdKey, "0")
                .putExtra("CHANNEL_NAME", "Garden");
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class, intent).setup().get();

        AlarmMessageFragment page = null;
        for (int i = 0; i < 200 && (page == null || page.adapter == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlarmMessageFragment) {
                    page = (AlarmMessageFragment) f;
                }
            }
        }
        assertNotNull(page.adapter);
        assertEquals(2, page.adapter.getCount()); // channel 1's alarm is not this channel's

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a tap comes later than the screen
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far
        }
        page.onItemClick(null, null, 1, 0);
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) { // ARouter runs its interceptors off the main thread first
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("com.mm.android.direct.cctv.push.PushEventsTabActivity", opened.getComponent().getClassName());
        assertEquals(Message2.MessageStatus.Readed, page.adapter.getItem(0).getStatus());
    }
}
