package com.mm.android.messagemodule.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.cloud.buss.task.UserLoginTask;
import com.cloud.db.DatabaseHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.alarm.AlarmMessageManager2;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.session.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J28: signed in, the message centre shows a box per channel with stored alarms; a box opens its alarm list. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    private static final String USER = "tester@example.com";
    private static final String CAMERA = "4C0123PAZ00001";
    private final Application app = RuntimeEnvironment.getApplication();

    private static PushMessage alarm(long id, String channel, String time) {
        PushMessage message = new PushMessage();
        message.setDeviceId(CAMERA);
        message.setChannelId(channel);
        message.setAlarmMessageId(id);
        message.setAlarmTimeStr(time);
        message.setAlarmTypeStr("videoMotion");
        return message;
    }

    @Test
    public void channelBoxOpensItsAlarmList() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        String[] token = new String[1];
        new UserLoginTask(app, USER, "Cloud1234", (code, info) -> token[0] = info.getToken()).execute("");
        shadowOf(Looper.getMainLooper()).idle();
        AppSession.getLoginManager().saveLogin(USER, token[0]);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        AlarmMessageManager2.getInstance().saveEntities(Arrays.asList(alarm(1, "0", today + " 08:00:00"),
                alarm(2, "0", today + " 09:00:00")));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageCenterFragment centre = new MessageCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        PullToRefreshListView refresh = centre.getView().findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true); // pulled down
        ListView list = refresh.getRefreshableView();
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertEquals(3, list.getAdapter().getCount()); // two header rows and the camera's channel 0

        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own screens
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap comes later than the screen
        list.performItemClick(null, 2, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(AlarmMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CAMERA, opened.getStringExtra(AlarmMessageFragment.deviceIdKey));
        assertEquals("0", opened.getStringExtra(AlarmMessageFragment.childIdKey));
    }
}
