/*
 * Drives the app under Robolectric from sign-in to playback in two legs. In the first, a video
 * message is posted through the component API, opened from the message centre's video list, and
 * must play a cloud stream in MediaPlayActivity. In the second, a peripheral alarm saved straight
 * into the alarm manager is opened from its alarm list, and its linked camera record must play the
 * same way. Each tap's started screen is passed to the next step by two helpers: drain empties
 * what was started so far and moves the clock on so the next tap counts, and next waits for the
 * screen that tap starts. shown picks out the fragment the player or list screen is showing.
 */
package com.mm.android.messagemodule.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.mm.android.direct.cloud.playback.PlaybackCloudFragment;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.alarm.AlarmMessageManager;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.Api.CloudCamera;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import static com.mm.android.messagemodule.ui.activity.MessageCentreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video message plays its cloud record, a peripheral's linked record plays from the device, in MediaPlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessagePlaybackTest {
    /**
     * The one application the test runs in; started screens are read from its shadow as well as
     * from the screen that was tapped.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen the last tap started: ARouter starts it after its interceptors ran on their own thread. */
    private Intent next(Activity from) throws Exception {
        // 100 rounds, each with a 100 ms sleep, give the interceptor thread about 10 s. The looper
        // is idled each round so that a start posted back to the main thread runs.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The application's queue is checked first, then the screen's, since the start may go
            // through either context; each call takes the intent it returns off that queue.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(from).getNextStartedActivity();
            }
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        // Nothing was started within about 10 s; the caller then fails on the null intent.
        return null;
    }

    /**
     * Runs before each tap, so that next returns only what that tap starts and not a screen
     * started earlier.
     */
    private void drain() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started so far
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap comes later than the screen
    }

    /** The phone is on Wi-Fi with its storage mounted, so the players play without asking. */
    private void onWifi() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected TYPE_WIFI network, reported as available, the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The fragment the player screen shows, once it shows one of the class. */
    private static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) throws Exception {
        // A one-slot array lets the lambda hand out the fragment it finds.
        Object[] found = new Object[1];
        // await's result is not checked: if no such fragment shows within 20 s, found[0] stays
        // null and shown returns null.
        await(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getUserVisibleHint()) { // the pager also holds the days beside the one shown
                    // When several fragments match, the last one in the manager's list is
                    // returned.
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    @Test
    public void videoMessageAndPeripheralRecordPlay() throws Exception {
        // The network and storage are set before sign-in starts the host.
        onWifi();
        MessageCentreTest.signIn();
        // the account server sends a video message of the camera's channel 0
        Easy4IpComponentApi.instance().PostMessage("{\"Type\":\"VideoMessage\",\"SN\":\"" + MessageCentreTest.CAMERA
                + "\",\"ChannelID\":\"0\",\"Title\":\"Gate\",\"Content\":\"Someone at the gate\"}");

        Activity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        // The cloud tab of the message centre, opened from the door screens' event menu.
        ListView centre = MessageCentreTest.openCentre(door);
        drain();
        // The video news row opens the list of video messages.
        centre.findViewById(R.id.video_news_layout).performClick();
        // The list screen is built from the intent the row's tap started, since Robolectric does
        // not build started screens itself.
        Activity list = Robolectric.buildActivity(CommonMessageListActivity.class, next(door)).setup().get();
        PushVideoMessageFragment videos = shown((FragmentActivity) list, PushVideoMessageFragment.class);
        // Only the one posted video message is listed.
        assertTrue(await(() -> videos.adapter != null && videos.adapter.getCount() == 1));
        drain();
        // Called directly on the fragment with a null parent and view; position 1 is the single
        // message.
        videos.onItemClick(null, null, 1, 0);
        Intent play = next(list);
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());

        MediaPlayActivity screen = Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
        PlaybackCloudFragment playback = shown(screen, PlaybackCloudFragment.class);
        assertNotNull(playback);
        PlayWindow window = playback.getView().findViewById(com.mm.android.direct.qseeplus.R.id.playwindow);
        // Waits up to 20 s for window 0 to report its stream as played.
        assertTrue(await(() -> window.isStreamPlayed(0)));
        // A video message plays from the cloud, so the window's camera is a CloudCamera.
        assertTrue(window.getCamera(0) instanceof CloudCamera);

        // a peripheral's alarm: its gateway is the account's camera, whose record the cloud keeps
        String gateway = MessageCentreTest.CAMERA;
        // The alarm is dated today at 08:00:00, in the same yyyy-MM-dd form the push helper uses.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The alarm is built by hand rather than pushed: channel ap1 of type WD1 on the gateway,
        // with message id 7.
        PushMessage alarm = new PushMessage();
        alarm.setDeviceId(gateway);
        alarm.setChannelId("ap1");
        alarm.setApType("WD1");
        alarm.setAlarmMessageId(7);
        alarm.setAlarmTimeStr(today + " 08:00:00");
        alarm.setAlarmTypeStr("magnetomerAlarm");
        // Stored where the alarm list reads from, so the list shows it without a push.
        AlarmMessageManager.getInstance().saveAlarms(Collections.singletonList(alarm));

        // the peripheral's box opens its alarm list, as the message centre opens it
        Intent intent = new Intent(app, AlarmMessageActivity.class).putExtra(AlarmMessageFragment.deviceIdKey, gateway)
                .putExtra(AlarmMessageFragment.childIdKey, "ap1").putExtra("CHANNEL_NAME", "Door contact").putExtra("deviceType", "WD1");
        // Built from an intent with the same extras the message centre puts on a box's tap, plus
        // the peripheral's device type.
        AlarmMessageActivity listScreen = Robolectric.buildActivity(AlarmMessageActivity.class, intent).setup().get();
        AlarmMessageFragment page = shown(listScreen, AlarmMessageFragment.class);
        assertTrue(await(() -> page.adapter != null && page.adapter.getCount() == 1));
        drain();
        // Position 1 is the single alarm, as in the video list.
        page.onItemClick(null, null, 1, 0);
        Intent detail = next(listScreen);
        // A peripheral's alarm opens its own detail screen instead of playing at once.
        assertEquals(AlarmPeripheralMessageActivity.class.getName(), detail.getComponent().getClassName());

        AlarmPeripheralMessageActivity peripheral = Robolectric.buildActivity(AlarmPeripheralMessageActivity.class, detail).setup().get();
        ListView records = peripheral.findViewById(R.id.linkage_camera_list);
        assertTrue(await(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1)); // the camera's channel
        drain();
        // Taps the first and only linked record; the view is not needed for the list's listener.
        records.performItemClick(null, 0, 0);
        Intent record = next(peripheral);
        assertEquals(MediaPlayActivity.class.getName(), record.getComponent().getClassName());
        MediaPlayActivity recordScreen = Robolectric.buildActivity(MediaPlayActivity.class, record).setup().get();
        PlaybackCloudFragment recordPlayback = shown(recordScreen, PlaybackCloudFragment.class);
        PlayWindow recordWindow = recordPlayback.getView().findViewById(com.mm.android.direct.qseeplus.R.id.playwindow);
        // The linked record must reach a played stream in window 0 as well.
        assertTrue(await(() -> recordWindow.isStreamPlayed(0)));
    }
}
