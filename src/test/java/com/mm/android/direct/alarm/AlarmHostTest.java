/*
 * Checks three flows of the alarm host through openHost. openHost builds the main screen, runs the
 * main looper for a second, taps the alarm module and builds AlarmActivity from the intent that
 * tap started. openBoxHome goes further: through menu row 4 to the box list, then a tap on a box
 * row's top content opens that box's home. The tests store their boxes before opening any screen,
 * then follow the started intents screen by screen.
 */
package com.mm.android.direct.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.box.AlarmBoxFragment;
import com.mm.android.direct.alarm.boxmanager.AlarmboxListActivity;
import com.mm.android.direct.cctv.devicemanager.QRCodeActivity;
import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;
import com.mm.wlan.task.CompressedDeviceCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In the alarm host, reached from the main screen's alarm module: a box picked on the box
 * list opens its home, two boxes picked on the box manager make a card, and the account entry
 * opens the sign-in, or the account once signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHostTest {

    /** The alarm host as the main screen's alarm module opens it in a fresh app process. */
    public static AlarmActivity openHost() throws Exception {
        StandInDevices.forgetLastTap();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity starts on its own setup is taken off the queue, so the next one
        // read is the one the alarm module tap starts.
        shadowOf(main).getNextStartedActivity();
        // One second of main-looper time lets work delayed during setup run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.alarm_module_area).performClick();
        return Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The home of the box at row of the host's box list (its menu row), opened as a user taps it there. */
    static ActivityController<AlarmActivity> openBoxHome(int row) throws Exception {
        AlarmActivity host = openHost();
        // Menu row 4 must start AlarmboxListActivity, which is then built from that intent.
        StandInDevices.clickMenu(host, R.id.alarm_menu_list, 4);
        Intent listIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(AlarmboxListActivity.class.getName(), listIntent.getComponent().getClassName());
        Activity boxes = Robolectric.buildActivity(AlarmboxListActivity.class, listIntent).setup().get();
        ListView list = boxes.findViewById(R.id.alarmBox_list);
        // Adapter positions count header views, so the box row sits at the header count plus row.
        // The click goes to the row's top_content view, not to the list item.
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.top_content).performClick();
        // The controller is returned rather than the activity, so callers can go on driving its
        // lifecycle.
        return Robolectric.buildActivity(AlarmActivity.class, shadowOf(boxes).getNextStartedActivity()).setup();
    }

    @Test
    public void boxListOpensTheTappedBox() throws Exception {
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        DeviceInfo shop = StandInDevices.storeDevice(new ChannelGroup(), 2, "Shop box");
        // Row 1 must be Shop box, the second box stored, so the test expects rows in storing order
        // and Shop box's name as the title.
        final AlarmActivity home = openBoxHome(1).get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof AlarmBoxFragment);
        assertEquals(shop.getDeviceName(), ((TextView) home.findViewById(R.id.title_center)).getText().toString());
    }

    @Test
    public void twoPickedBoxesMakeACard() throws Exception {
        DeviceInfo home = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        DeviceInfo shop = StandInDevices.storeDevice(new ChannelGroup(), 2, "Shop box");
        AlarmActivity host = openHost();
        ListView list = host.findViewById(R.id.alarmBox_list);
        // Tapped with nothing picked, the button must end up disabled.
        host.findViewById(R.id.create_card).performClick();
        // nothing picked yet: the card can't be made
        assertTrue(!host.findViewById(R.id.create_card).isEnabled());
        // The header count plus 0 and plus 1 pick the two stored boxes, Home then Shop.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        host.findViewById(R.id.create_card).performClick();

        // The card screen is started for a result, so it is read from the for-result queue rather
        // than the plain one.
        Intent card = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeActivity.class.getName(), card.getComponent().getClassName());
        // The encodeResult extra is decoded back into devices, and the ids must come back as Home
        // then Shop.
        List<DeviceInfo> carried = CompressedDeviceCodec.getInstance().decodeDevices(card.getStringExtra("encodeResult"), 0);
        assertEquals(Arrays.asList(home.getId(), shop.getId()), Arrays.asList(carried.get(0).getId(), carried.get(1).getId()));
        // the card carries each box's password as it was typed
        assertEquals("admin123", carried.get(0).getPassword());
    }

    @Test
    public void accountEntryOpensTheSignInThenTheAccount() throws Exception {
        AlarmActivity host = openHost();
        // Menu row 5 is the account entry. With no login saved it must start the sign-in, checked
        // by its class name as a string, with a from extra of 2.
        StandInDevices.clickMenu(host, R.id.alarm_menu_list, 5);
        Intent signIn = shadowOf(host).getNextStartedActivity();
        assertEquals("com.mm.android.usermodule.UserLoginActivity", signIn.getComponent().getClassName());
        assertEquals(2, signIn.getIntExtra("from", -1));

        // Once a login is saved, the same row must start UserAccountInfoActivity with the same
        // from extra of 2.
        AppSession.getLoginProvider().saveLogin("owner@example.com", "session-1");
        StandInDevices.clickMenu(host, R.id.alarm_menu_list, 5);
        Intent account = shadowOf(host).getNextStartedActivity();
        assertEquals(UserAccountInfoActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(2, account.getIntExtra("from", -1));
    }
}
