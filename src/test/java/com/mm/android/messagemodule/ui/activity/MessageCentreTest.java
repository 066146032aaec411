package com.mm.android.messagemodule.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.DatabaseHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.commonmodule.c2dm.PushMessagingService;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.presenter.MessageRepository;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.utils.ListViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An alarm the account server pushes for the account's camera becomes a notification and
 * the camera channel's box in the message centre, its unread badge whole, which opens its alarm list;
 * the badge counts the box's alarms since it was last opened, while each alarm stays unread until it is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    static final String CAMERA = "4C0123PAZ00001"; // the account's "Front Camera" (stubs/cloud-account.properties)

    /** Signs in to the stand-in account and starts the app behind its signature check: its CCTV host. */
    static void signIn() throws Exception {
        // the tabs and lists drop a tap within 500 ms of the last, kept in statics a fresh app process starts without
        for (java.lang.reflect.Field lastTap : new java.lang.reflect.Field[]{ListViewUtils.class.getDeclaredField("lastClickTime"),
                com.mm.android.direct.commonmodule.utility.CommonUtils3.class.getDeclaredField("lastTapTime")}) {
            lastTap.setAccessible(true);
            lastTap.setLong(null, 0L);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance"); // nor an earlier test's screens listening
        bus.setAccessible(true);
        bus.set(null, null);
        MessageRepository.getInstance().clearAll(false); // the boxes a fresh process holds in memory: none
        DatabaseHelper.clearHelper();
        StandInDevices.signIn("tester@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the receiving service the account server's alarm push for the camera's channel, today at the time. */
    static void pushAlarm(String type, String channel, String time) throws Exception {
        pushAlarm(CAMERA, type, channel, time);
    }

    /** The same for one of the account's devices. */
    static void pushAlarm(String device, String type, String channel, String time) throws Exception {
        pushAlarm(device, type, channel, new Date(), time);
    }

    /** The same on another day. */
    static void pushAlarm(String device, String type, String channel, Date date, String time) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        long seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(day + " " + time).getTime() / 1000;
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg",
                "{\"msgType\":\"" + type + "\",\"did\":\"" + device + "\",\"cid\":\"" + channel + "\",\"time\":" + seconds + "}");
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
    }

    /** Runs the main looper, its clock going on, until the condition holds or 20 s have passed. */
    static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The message centre as the door screens' event menu shows it: its cloud tab. */
    static ListView openCentre(Activity door) throws Exception {
        StandInDevices.clickMenu(door, com.mm.android.direct.qseeplus.R.id.door_menu_list, 2);
        door.findViewById(com.mm.android.direct.qseeplus.R.id.cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView refresh = door.findViewById(R.id.refresh_layout);
        return refresh.getRefreshableView();
    }

    @Test
    public void pushedAlarmIsNotifiedAndBoxedWithItsChannelTypeAndTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn();
        pushAlarm("videoMotion", "0", "08:00:00");
        pushAlarm("videoMotion", "0", "09:30:00");
        pushAlarm("videoMotion", "5", "09:00:00"); // a channel the account's camera hasn't: no box
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notices).getAllNotifications().size()); // each alarm replaces the one before
        assertTrue(shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentTitle().toString().contains("Front Camera"));

        Activity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        ListView list = openCentre(door);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        ChannelMessage box = (ChannelMessage) list.getAdapter().getItem(2); // after the two header rows
        assertEquals(CAMERA, box.getDeviceId());
        assertEquals("0", box.getChannelId());
        assertEquals("videoMotion", box.getAlarmType());
        assertTrue(box.getTimeText().endsWith(" 09:30:00"));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(box.getChannelName(), ((TextView) row.findViewById(R.id.channel_name_tv)).getText().toString());
        assertEquals("09:30", ((TextView) row.findViewById(R.id.time_tv)).getText().toString());
        // the box's unread badge lies whole in its row, beside its picture: none of it is clipped or over the text
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        TextView badge = (TextView) row.findViewById(R.id.icon_badge_view).getTag();
        ViewGroup swipe = row.findViewById(R.id.swipe);
        View text = (View) row.findViewById(R.id.channel_name_tv).getParent();
        int top = badge.getTop() + ((View) badge.getParent()).getTop();
        int right = badge.getRight() + ((View) badge.getParent()).getLeft();
        assertTrue(top + swipe.getTop() >= 0 && (top >= swipe.getPaddingTop() || !swipe.getClipToPadding()));
        assertTrue(badge.getVisibility() == View.VISIBLE && right <= text.getLeft() + text.getPaddingLeft());

        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own screens
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap comes later than the screen
        list.performItemClick(row, 2, 0);
        Intent opened = shadowOf(door).getNextStartedActivity();
        assertEquals(AlarmMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CAMERA, opened.getStringExtra(AlarmMessageFragment.deviceIdKey));
        assertEquals("0", opened.getStringExtra(AlarmMessageFragment.childIdKey));
        assertEquals(box.getChannelName(), opened.getStringExtra("CHANNEL_NAME"));
    }

    /** The message centre shown from the door screens once it has loaded its boxes: two header rows, then the camera channel's. */
    private static ListView loadedCentre(Activity door) throws Exception {
        ListView list = openCentre(door);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // it loads its boxes a second after it shows
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        return list;
    }

    /** The camera channel's row in the loaded centre. */
    private static View boxRow(ListView list) {
        return list.getAdapter().getView(2, null, list);
    }

    /** The badge of the camera channel's box, the message centre shown again from the door screens, then left. */
    private static TextView badge() throws Exception {
        ActivityController<DoorActivity> door = Robolectric.buildActivity(DoorActivity.class).setup();
        TextView badge = (TextView) boxRow(loadedCentre(door.get())).findViewById(R.id.icon_badge_view).getTag();
        door.pause().stop().destroy();
        return badge;
    }

    @Test
    public void boxCountsItsAlarmsSinceOpenedWhileEachStaysUnreadUntilOpened() throws Exception {
        signIn();
        for (int minute = 10; minute < 13; minute++) {
            pushAlarm("videoMotion", "0", "08:" + minute + ":00");
        }
        assertEquals("3", badge().getText().toString());
        assertEquals("3", badge().getText().toString()); // shown again: the same three, not counted twice

        AlarmMessageFragment page = AlarmMessageListTest.openList();
        assertEquals(3, page.adapter.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, page.adapter.getView(i, null, null).findViewById(R.id.mark_img).getVisibility());
        }
        TextView badge = badge();
        assertEquals("0", badge.getText().toString());
        assertEquals(View.GONE, badge.getVisibility());
        pushAlarm("videoMotion", "0", "08:13:00");
        assertEquals("1", badge().getText().toString());
    }

    @Test
    public void openCentreRaisesTheBadgeOfAPushedAlarm() throws Exception {
        signIn();
        pushAlarm("videoMotion", "0", "08:10:00");
        ListView list = loadedCentre(Robolectric.buildActivity(DoorActivity.class).setup().get());
        View row = boxRow(list);
        assertEquals("1", ((TextView) row.findViewById(R.id.icon_badge_view).getTag()).getText().toString());
        String type = ((TextView) row.findViewById(R.id.message_tv)).getText().toString();

        pushAlarm("videoMotion", "0", "08:11:00"); // while the centre stays open, without a pull
        shadowOf(Looper.getMainLooper()).idle();
        row = boxRow(list);
        assertEquals("2", ((TextView) row.findViewById(R.id.icon_badge_view).getTag()).getText().toString());
        assertEquals("08:11", ((TextView) row.findViewById(R.id.time_tv)).getText().toString());
        assertEquals(type, ((TextView) row.findViewById(R.id.message_tv)).getText().toString());
    }

    @Test
    public void centreLeftForABoxFollowsPushesAgainOnBack() throws Exception {
        signIn();
        pushAlarm("videoMotion", "0", "08:10:00");
        ActivityController<DoorActivity> door = Robolectric.buildActivity(DoorActivity.class).setup();
        ListView list = loadedCentre(door.get());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the screens started so far
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap comes later than the screen
        list.performItemClick(boxRow(list), 2, 0);
        door.pause();
        ActivityController<AlarmMessageActivity> box = Robolectric.buildActivity(AlarmMessageActivity.class,
                shadowOf(door.get()).getNextStartedActivity()).setup();
        door.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        box.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        box.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(box.get().isFinishing()); // Back: the box's list goes, the centre comes back
        box.pause();
        door.restart().resume();
        box.stop().destroy(); // Android's order; the box's onDestroy tells the centre it is shown again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((TextView) boxRow(list).findViewById(R.id.icon_badge_view).getTag()).getText().toString());

        for (int minute = 11; minute < 13; minute++) {
            pushAlarm("videoMotion", "0", "08:" + minute + ":00"); // without a pull
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(String.valueOf(minute - 10),
                    ((TextView) boxRow(list).findViewById(R.id.icon_badge_view).getTag()).getText().toString());
        }
    }

    /** Kept here: in AlarmMessageListTest it may run first, and ARouter, started once per process, would then open
     * that class's event screen on this test's application. */
    @Test
    public void openAlarmListTipsAlarmsPushedForItsChannelOnly() throws Exception {
        signIn();
        pushAlarm("VideoMotion", "0", "06:10:00");
        AlarmMessageFragment page = AlarmMessageListTest.openList();
        View tip = page.getView().findViewById(R.id.unknow_new_layout);
        assertEquals(View.GONE, tip.getVisibility());

        pushAlarm("VideoMotion", "0", "06:20:00"); // while the list stays open
        pushAlarm("AlarmLocal", "0", "06:25:00");
        pushAlarm("4C0123PAZ00002", "VideoMotion", "0", "06:30:00"); // the account's other camera
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_message_list_newmsgandclickedupdate, 2),
                ((TextView) page.getView().findViewById(R.id.unknow_message_num)).getText().toString());
        assertEquals(1, page.adapter.getCount()); // listed once tapped
    }
}
