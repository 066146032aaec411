/*
 * Two tests of the push tab. In the first, a device is added, the push tab's device list opens
 * that device's PushConfigActivity after its login, and a save with nothing chosen is refused with
 * a toast. Motion detection is then chosen on the first and third channels through
 * PushSelectActivity and CommonSpinnerActivity and saved. The kept PushRecords must hold those two
 * channels in order. Each screen is built by hand from the intent the previous one started, and
 * each result is passed back with back(). The second test checks, through reflection, that three
 * push handlers point at the PushFragment while the push tab is shown and no longer do once
 * another tab is picked.
 */
package com.mm.android.direct.cctv.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.commonmodule.c2dm.AlarmMessageHandler;
import com.mm.android.direct.commonmodule.c2dm.DoorPushHandler;
import com.mm.android.direct.commonmodule.c2dm.PushManager;
import com.mm.android.direct.commonmodule.c2dm.PushMessageHandler;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.PushRecord;
import com.mm.device.PushStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push tab opens the push subscriptions of the phone's devices; the camera's row opens its alarm types,
 * where motion detection is subscribed on two channels and kept; a save with nothing chosen is refused. A push
 * tab that is left is let go by the push handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTabSubscriptionTest {

    /** The result the screen finished with, handed back to the one that started it. */
    private static void back(Activity from, Activity to, ShadowActivity.IntentForResult started) {
        // Robolectric does not hand a result back when a screen finishes, so the finished screen's
        // code and intent are delivered here by hand.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A tap after the screens' double-tap guard (500 ms, kept in a static from any earlier test too) has passed. */
    private static void tap(View view) throws ReflectiveOperationException {
        // The double-tap guard's static last-tap time is reset by reflection, so a tap from any
        // earlier test cannot block this one.
        java.lang.reflect.Field last = CommonUtils3.class.getDeclaredField("lastTapTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        // Moving the paused main looper on by one second advances the clock and also runs any
        // main-thread tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void motionIsSubscribedOnTwoChannelsFromThePushTab() throws Exception {
        StandInDevices.closeSessions();
        StandInDevice.add(INetSDK.setting("password"));
        int deviceId = DeviceDatabase.getInstance().getSequence("devices");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Tab position 6 is the push tab; clicking it attaches the push fragment whose push_config
        // button is used next.
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, 6); // the push events
        host.findViewById(R.id.push_config).performClick();
        Intent subscriptions = shadowOf(host).getNextStartedActivity();
        assertEquals(DevicePushActivity.class.getName(), subscriptions.getComponent().getClassName());

        DevicePushActivity devices = Robolectric.buildActivity(DevicePushActivity.class, subscriptions).setup().get();
        ListView list = devices.findViewById(R.id.device_listview);
        // the device tab's card row, in the layout this screen shares, stays hidden here
        assertEquals(View.GONE, devices.findViewById(R.id.login_layout).getVisibility());
        int row = -1;
        // Rows whose hint is the device id as text are matched, and the last match is kept. Rows
        // with no device_push_desc view give null and are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View desc = list.getAdapter().getView(i, null, list).findViewById(R.id.device_push_desc);
            if (desc != null && String.valueOf(deviceId).equals(String.valueOf(((TextView) desc).getHint()))) {
                row = i;
            }
        }
        assertTrue("the phone's camera is listed for subscribing", row >= 0);
        // Clears earlier started activities so the next one read is the one this row click starts.
        shadowOf(devices).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowActivity.IntentForResult openConfig = null;
        // The screen opens only after the device's login, which does not finish within the click.
        // The loop polls every 50 ms for up to 200 tries, about 10 seconds.
        for (int i = 0; i < 200 && openConfig == null; i++) { // after the device's login
            Thread.sleep(50);
            openConfig = shadowOf(devices).getNextStartedActivityForResult();
        }
        assertEquals(PushConfigActivity.class.getName(), openConfig.intent.getComponent().getClassName());

        final PushConfigActivity config = Robolectric.buildActivity(PushConfigActivity.class, openConfig.intent).setup().get();
        tap(config.findViewById(R.id.push_config_enable_img)); // the device's alarm types load
        assertTrue(StandInDevices.await(() -> config.findViewById(R.id.title_right_image).getVisibility() == View.VISIBLE));
        // Saving with no type or channel chosen shows push_no_data, and the screen does not
        // finish.
        tap(config.findViewById(R.id.title_right_image));
        assertEquals(config.getString(R.string.push_no_data), ShadowToast.getTextOfLatestToast());

        // the row holding motion detection opens its alarm types; motion detection opens the channels
        ListView types = config.findViewById(R.id.common_list);
        // Records the last group row whose children include VideoMotion. If none does, group stays
        // -1.
        int group = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            for (ChannelAlarmItem type : ((ChannelAlarmItem) types.getAdapter().getItem(i)).getChildren()) {
                group = "VideoMotion".equals(type.getAlarmType()) ? i : group;
            }
        }
        // ListView children are counted from the first visible row, so the adapter position is
        // shifted. For example, group 3 with row 0 first visible is child 3; with row 2 first
        // visible it is child 1.
        View typeRow = types.getChildAt(group - types.getFirstVisiblePosition());
        assertNotNull("the device's alarm types are listed once loaded", typeRow);
        types.performItemClick(typeRow, group, group);
        ShadowActivity.IntentForResult openTypes = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(PushSelectActivity.class.getName(), openTypes.intent.getComponent().getClassName());
        PushSelectActivity select = Robolectric.buildActivity(PushSelectActivity.class, openTypes.intent).setup().get();
        ListView typeList = select.findViewById(R.id.list);
        // Clicks every row whose type is VideoMotion.
        for (int i = 0; i < typeList.getAdapter().getCount(); i++) {
            if ("VideoMotion".equals(((ChannelAlarmItem) typeList.getAdapter().getItem(i)).getAlarmType())) {
                typeList.performItemClick(null, i, i);
            }
        }
        ShadowActivity.IntentForResult openChannels = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(CommonSpinnerActivity.class.getName(), openChannels.intent.getComponent().getClassName());
        CommonSpinnerActivity channels = Robolectric.buildActivity(CommonSpinnerActivity.class, openChannels.intent).setup().get();
        ListView channelList = channels.findViewById(R.id.list);
        // Positions 0 and 2 pick the first and third channels, which match channelIds index 0 and
        // index 2 checked at the end.
        channelList.performItemClick(null, 0, 0);
        channelList.performItemClick(null, 2, 2);
        // The back button finishes the channel list with the picks as its result, and back()
        // carries them up to the type list and then to the config screen.
        channels.findViewById(R.id.title_left_image).performClick();
        back(channels, select, openChannels);
        select.findViewById(R.id.title_left_image).performClick();
        back(select, config, openTypes);

        // This time the save goes through, because a type and channels are chosen.
        tap(config.findViewById(R.id.title_right_image));
        assertTrue(StandInDevices.await(config::isFinishing));
        assertEquals(config.getString(R.string.push_push_success), ShadowToast.getTextOfLatestToast());

        List<String> kept = new ArrayList<>();
        for (PushRecord record : PushStateManager.getInstance().getRecords(deviceId)) {
            // Each record becomes "type channelId" so the whole set can be compared as one list.
            kept.add(record.getEventType() + " " + record.getChannelId());
        }
        List<Integer> channelIds = new ArrayList<>();
        ChannelDao2.getInstance().getNormalChannels(deviceId).forEach(channel -> channelIds.add(channel.getId()));
        // Exactly two records are expected, in this order, one for each picked channel.
        assertEquals(java.util.Arrays.asList("VideoMotion " + channelIds.get(0), "VideoMotion " + channelIds.get(2)), kept);
    }

    @Test
    public void leavingThePushTabLetsThePushHandlersGoOfIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, 6); // the push events
        // listener is read by reflection on PushMessageHandler, so the same Field object works for
        // all three handlers.
        java.lang.reflect.Field listener = PushMessageHandler.class.getDeclaredField("listener");
        listener.setAccessible(true);
        PushMessageHandler[] handlers = {PushManager.getInstance(), DoorPushHandler.getInstance(), AlarmMessageHandler.getInstance()};
        for (PushMessageHandler handler : handlers) {
            // While the push tab is shown, all three handlers hold the push fragment as their
            // listener.
            assertTrue(listener.get(handler) instanceof PushFragment);
        }
        // Switching to the local files tab, found through findMenuPosition(5), leaves the push
        // tab.
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(5)); // the local files
        for (PushMessageHandler handler : handlers) {
            assertFalse("the push handlers keep no push tab that is gone", listener.get(handler) instanceof PushFragment);
        }
    }
}
