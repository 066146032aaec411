package com.mm.android.messagemodule.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.preview.LivePreviewTest;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.ui.adapter.AlarmMessageFragmentPagerAdapter;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static com.mm.android.messagemodule.ui.activity.MessageCentreTest.await;
import static com.mm.android.messagemodule.ui.activity.MessageCentreTest.pushAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each alarm of a channel is listed with its own type and time; a delete keeps the others; a row opens its events. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a row opens its events through ARouter, which keeps the application of a JVM's first test
public class AlarmMessageListTest {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final Application app = RuntimeEnvironment.getApplication();
    /** The list screen openList opened last, to turn the phone with. */
    private static ActivityController<AlarmMessageActivity> listScreen;

    /** The alarm list the channel's box in the message centre opens. */
    static AlarmMessageFragment openList() throws Exception {
        Activity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        ListView centre = MessageCentreTest.openCentre(door);
        assertTrue(await(() -> centre.getAdapter() != null && centre.getAdapter().getCount() == 3));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap comes later than the screen
        centre.performItemClick(centre.getAdapter().getView(2, null, centre), 2, 0);
        Intent opened = shadowOf(door).getNextStartedActivity();
        listScreen = Robolectric.buildActivity(AlarmMessageActivity.class, opened).setup();
        AlarmMessageActivity list = listScreen.get();
        AlarmMessageFragment[] page = new AlarmMessageFragment[1];
        await(() -> {
            for (Fragment f : list.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlarmMessageFragment && ((AlarmMessageFragment) f).adapter != null && f.getUserVisibleHint()) {
                    page[0] = (AlarmMessageFragment) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static String time(AlarmMessageFragment page, int position) {
        View row = page.adapter.getView(position, null, null);
        return ((TextView) row.findViewById(R.id.time_tv)).getText().toString();
    }

    @Test
    public void alarmsAreListedDeletedAndOpenedOneByOne() throws Exception {
        MessageCentreTest.signIn();
        pushAlarm("VideoMotion", "0", "06:10:00");
        pushAlarm("AlarmLocal", "0", "06:45:00");
        pushAlarm("VideoBlind", "0", "07:05:00");
        pushAlarm("VideoMotion", "0", "07:30:00");

        AlarmMessageFragment first = openList();
        assertEquals(4, first.adapter.getCount());
        String[] types = {"VideoMotion", "VideoBlind", "AlarmLocal", "VideoMotion"};
        String[] times = {"07:30:00", "07:05:00", "06:45:00", "06:10:00"};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], first.adapter.getItem(i).getAlarmType());
            assertEquals(times[i], time(first, i));
        }

        // the 06:45 alarm is deleted: the other three stay, also once the list is opened again
        long deleted = first.adapter.getItem(2).getMessageId();
        first.onDeleteItem(0, 0, 2);
        assertTrue(await(() -> first.adapter.getCount() == 3));
        AlarmMessageFragment page = openList();
        assertEquals(3, page.adapter.getCount());
        for (int i = 0; i < 3; i++) {
            assertFalse(page.adapter.getItem(i).getMessageId() == deleted);
        }

        // a tapped row is read and opens the events screen on its device, channel, type and time
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started so far
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, page.adapter.getView(1, null, null).findViewById(R.id.mark_img).getVisibility());
        page.onItemClick(null, null, 2, 0); // the 07:05 row, after the list's own header row
        Intent[] events = new Intent[1];
        await(() -> (events[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PushEventsTabActivity.class.getName(), events[0].getComponent().getClassName());
        String[] msg = events[0].getStringExtra("msg").split("::");
        assertEquals("0", msg[2]);
        assertEquals("VideoBlind", msg[3]);
        assertTrue(msg[4].endsWith(" 07:05:00"));
        assertEquals(Message2.MessageStatus.Readed, page.adapter.getItem(1).getStatus());
        assertEquals(View.GONE, page.adapter.getView(1, null, null).findViewById(R.id.mark_img).getVisibility());
        assertEquals(View.VISIBLE, page.adapter.getView(0, null, null).findViewById(R.id.mark_img).getVisibility());
        PushEventsTabActivity screen = Robolectric.buildActivity(PushEventsTabActivity.class, events[0]).setup().get();
        assertFalse(screen.isFinishing());
        PushMessage stored = com.mm.android.messagemodule.alarm.AlarmMessageManager2.getInstance()
                .getMessage(page.adapter.getItem(1).getMessageId());
        assertTrue(stored.isRead()); // kept read in the store
    }

    /** Each page the list holds: its day (starred if shown) and the times of its rows. */
    private static String pages(AlarmMessageActivity list) {
        Map<String, String> pages = new TreeMap<>();
        ViewPager pager = list.findViewById(R.id.alarm_message_viewpager);
        Fragment shown = ((AlarmMessageFragmentPagerAdapter) pager.getAdapter()).getCurrentFragment();
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            AlarmMessageFragment page = (AlarmMessageFragment) f;
            StringBuilder times = new StringBuilder();
            for (int i = 0; page.adapter != null && i < page.adapter.getCount(); i++) {
                times.append(' ').append(page.adapter.getItem(i).getTimeText());
            }
            pages.put(DAY.format(f.getArguments().getSerializable(AlarmMessageFragment.alarmTimeKey))
                    + (f == shown ? "*" : ""), times.toString().trim());
        }
        return pages.toString();
    }

    @Test
    public void eachDayOfTheStripListsItsOwnAlarms() throws Exception {
        MessageCentreTest.signIn();
        String today = DAY.format(new Date());
        String yesterday = DAY.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        String before = DAY.format(new Date(System.currentTimeMillis() - 48 * 3600 * 1000L));
        pushAlarm(MessageCentreTest.CAMERA, "VideoMotion", "0", DAY.parse(yesterday), "21:15:00");
        pushAlarm("VideoMotion", "0", "06:10:00");
        pushAlarm("VideoBlind", "0", "07:05:00");

        AlarmMessageActivity list = (AlarmMessageActivity) openList().getActivity();
        RecyclerView strip = list.findViewById(R.id.date_view_day_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap comes later than the one that opened the list
        strip.findViewHolderForAdapterPosition(5).itemView.performClick(); // yesterday, left of today
        // the pager holds the pages beside the shown one too, each listing its own day
        String expected = "{" + before + "=, " + yesterday + "*=" + yesterday + " 21:15:00, "
                + today + "=" + today + " 07:05:00 " + today + " 06:10:00}";
        await(() -> expected.equals(pages(list)));
        assertEquals(expected, pages(list));

        // a turn starts the strip on today again, and the shown page follows it
        LivePreviewTest.turn(listScreen, "+land");
        listScreen.visible(); // the new screen's window is attached, as on the phone
        AlarmMessageActivity turned = listScreen.get();
        String again = "{" + before + "=, " + yesterday + "=" + yesterday + " 21:15:00, " + today + "*=" + today + " 07:05:00 " + today + " 06:10:00}";
        await(() -> again.equals(pages(turned)));
        assertEquals(again, pages(turned));
        assertTrue(((RecyclerView) turned.findViewById(R.id.date_view_day_list)).findViewHolderForAdapterPosition(6).itemView.isSelected());
    }

    @Test
    public void theNewMessagesTipListsEachNewAlarmOnce() throws Exception {
        MessageCentreTest.signIn();
        pushAlarm("VideoMotion", "0", "06:10:00");
        AlarmMessageFragment page = openList();
        pushAlarm("VideoMotion", "0", "07:10:00");
        pushAlarm("AlarmLocal", "0", "07:20:00");
        pushAlarm("VideoBlind", "0", "07:30:00");
        View tip = page.getView().findViewById(R.id.unknow_new_layout);
        assertTrue(await(() -> tip.getVisibility() == View.VISIBLE));
        tip.performClick();
        String today = DAY.format(new Date());
        String expected = "{" + DAY.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)) + "=, " + today + "*="
                + today + " 07:30:00 " + today + " 07:20:00 " + today + " 07:10:00 " + today + " 06:10:00}";
        await(() -> expected.equals(pages((AlarmMessageActivity) page.getActivity())));
        assertEquals(expected, pages((AlarmMessageActivity) page.getActivity()));
    }

    @Test
    public void leavingDuringADeleteClosesItsProgressDialog() throws Exception {
        MessageCentreTest.signIn();
        pushAlarm("VideoMotion", "0", "06:10:00");
        pushAlarm("VideoBlind", "0", "07:05:00");
        AlarmMessageFragment page = openList();
        page.onDeleteItem(0, 0, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Back while the delete runs: the screen finishes and its dialog goes with it
        page.getActivity().findViewById(R.id.title_back).performClick();
        listScreen.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
