/*
 * Feeds door pushes into the app as Firebase message intents sent to PushMessagingService. It
 * reads them back through the door menu's events list and through the door_pushMessages
 * preferences, where each message is kept as a string under its id. The first test also opens the
 * push settings screen, toggles one door's push flag twice and reads the stored device after each
 * toggle. The second test long-presses a message and pushes another while the delete dialog is
 * open. It then checks that confirming removes the pressed message, not the one now at its
 * position.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.commonmodule.c2dm.PushMessagingService;
import com.mm.android.direct.door.eventmassage.DoorDevicePushActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.PushDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The door messages pushed to the app are listed from the event menu, newest first, and one
 * is opened (read);
 * from there a door's push is switched off and on again, which leaves its preview mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorMessagesTest {

    @Test
    public void listsAndOpensMessagesAndSwitchesPush() throws Exception {
        final PushDeviceInfo door = StandInDevices.storeDoor("Front door");
        // the door station pushes an unanswered call, then a PIR alarm, as Firebase delivers them
        for (String msg : new String[]{"Door::127.0.0.1::0::CallNoAnswered::2026-12-16 10:00:00::5",
                "Door::127.0.0.1::0::ProfileAlarmTransmit::2026-12-16 11:00:00::||{\"EventDetail\":{\"SenseMethod\":\"PassiveInfrared\"}}"}) {
            // Each service instance is created and given one start command; the message travels in
            // the msg extra.
            Robolectric.buildService(PushMessagingService.class,
                    new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", msg)).create().startCommand(0, 1);
        }
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);

        final DoorActivity activity = DoorHostTest.openHost();
        final ListView list = eventList(activity);

        // Row 0 is the newest message, id 1. Opening it gives its stored entry a trailing ::1,
        // while id 0 keeps ::0.
        shadowOf(list).performItemClick(0);
        assertTrue(store.getString("1", "").endsWith("::1"));
        assertTrue(store.getString("0", "").endsWith("::0"));
        // Opening a message leaves it in the list.
        assertEquals(2, list.getAdapter().getCount());

        activity.findViewById(R.id.push_config).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity push = Robolectric.buildActivity(DoorDevicePushActivity.class, next).setup().get();
        ListView doors = push.findViewById(R.id.device_listview);
        // a new door pushes; off, then on again, its preview stays video (0)
        for (int pushFlag : new int[]{0, 1}) {
            // populateItems lays the rows out so findViewWithTag can see them; device rows are
            // tagged with the device id.
            shadowOf(doors).populateItems();
            View local = doors.findViewWithTag(-2);
            // If the door's row is not laid out but a row tagged -2 is, that row is clicked and
            // the list laid out again before the door's row is looked up.
            if (doors.findViewWithTag(door.getId()) == null && local != null) {
                local.performClick();
                shadowOf(doors).populateItems();
            }
            doors.findViewWithTag(door.getId()).performClick();
            // Each click toggles the push flag, 1 to 0 and then 0 to 1, and the device is reread
            // from the store until the flag matches.
            assertTrue(StandInDevices.await(() -> stored(door).getPushFlag() == pushFlag));
            assertEquals(0, stored(door).getPreviewMode());
        }
    }

    @Test
    public void deleteTakesTheLongPressedMessageWhenAPushComesMeanwhile() throws Exception {
        StandInDevices.storeDoor("Front door");
        push("Door::127.0.0.1::0::CallNoAnswered::2026-12-16 10:00:00::5");
        push("Door::127.0.0.1::0::CallNoAnswered::2026-12-16 11:00:00::5");
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        final DoorActivity activity = DoorHostTest.openHost();
        final ListView list = eventList(activity);

        // the newest (11:00, id 1) is long-pressed; a third call is pushed while the dialog asks
        shadowOf(list).populateItems();
        // The long-press listener is called directly with the first laid-out row at position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // This third push goes to the top while the dialog is open, so position 0 now holds a
        // different message.
        push("Door::127.0.0.1::0::CallNoAnswered::2026-12-16 12:00:00::5");
        assertTrue(StandInDevices.await(() -> list.getAdapter().getCount() == 3));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        // Confirming must delete id 1, the pressed message, and not the new one now at position 0;
        // that leaves ids 0 and 2 and two rows.
        assertFalse(store.contains("1"));
        assertTrue(store.contains("0") && store.contains("2"));
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Opens the events row of the door menu and waits for its two messages. */
    private static ListView eventList(final DoorActivity activity) throws Exception {
        DoorHostTest.screenView(activity, R.id.title_left_image).performClick();
        StandInDevices.clickMenu(activity, R.id.door_menu_list, 2);
        // The list view exists only once the events screen is shown, so it is awaited before being
        // looked up.
        StandInDevices.await(() -> activity.findViewById(R.id.list) != null);
        final ListView list = activity.findViewById(R.id.list);
        assertTrue(StandInDevices.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        return list;
    }

    private static void push(String msg) {
        Robolectric.buildService(PushMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", msg)).create().startCommand(0, 1);
    }

    /**
     * Rereads the door from the device store by id, so flag checks see the saved values rather
     * than the test's own object.
     */
    private static PushDeviceInfo stored(PushDeviceInfo door) {
        return (PushDeviceInfo) DeviceDao2.getInstance().getDeviceById(door.getId());
    }
}
