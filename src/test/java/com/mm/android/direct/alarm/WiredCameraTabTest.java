/*
 * Drives the alarm host screens end to end under Robolectric, checking that a camera linked to a
 * wired alarm's zone is the one the home's camera tab plays. A connected Wi-Fi network is faked,
 * then a device with channels and two named devices, "Home box" and "Shop alarm", are stored. The
 * box home is opened, "Shop alarm" is chosen through the device switcher, its first zone is linked
 * to a camera, and the camera tab is shown. Each screen is built from the intent the previous one
 * started, and results are handed back with receiveResult, so the steps only work in this order.
 */
package com.mm.android.direct.alarm;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectRTCamera;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.box.AlarmDeviceListActivity;
import com.mm.android.direct.alarm.box.LinkDeviceListActivity;
import com.mm.android.direct.alarm.wired.activity.ModifyZoneConfigActivity;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In the alarm host: a wired alarm is picked on a box's home; a zone of it is linked to a camera on
 * the link-camera screen (left by its back button), and the home's camera tab plays that camera. A class
 * of its own: the preview's channel worker is started once per app process.
 */
@RunWith(RobolectricTestRunner.class)
public class WiredCameraTabTest {

    @Test
    public void wiredCameraTabPlaysTheLinkedCamera() throws Exception {
        // The connectivity shadow is given a connected Wi-Fi network as the active one, so any
        // code that asks the ConnectivityManager for the active network sees a connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // StandInDevice.add stores the device and returns the id of its channel 0; the last assert
        // compares this id with the preview's "gIds" argument.
        int channelId = StandInDevice.add(INetSDK.setting("password"));
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        // The record is kept so that its id can be matched against the rows of the switcher list
        // below.
        DeviceInfo wired = StandInDevices.storeDevice(new ChannelGroup(), 3, "Shop alarm");
        // the host's box list opens a box's home, whose device switcher (once the box is read) picks the wired alarm
        final AlarmActivity home = AlarmHostTest.openBoxHome(0).get();
        // The state text showing the disarm string is awaited as the sign that the box has been
        // read; the switcher is only opened after that.
        final TextView state = home.findViewById(R.id.state_text);
        assertTrue(StandInDevices.await(() -> home.getString(R.string.alarmbox_state_disarm).equals(state.getText().toString())));
        // The title's right image starts the device switcher for a result, and the switcher
        // activity is built from that intent.
        home.findViewById(R.id.title_right_image).performClick();
        ShadowActivity.IntentForResult switcher = shadowOf(home).getNextStartedActivityForResult();
        Activity devices = Robolectric.buildActivity(AlarmDeviceListActivity.class, switcher.intent).setup().get();
        ListView list = devices.findViewById(R.id.alarmBox_list);
        // Rows whose item is not a DeviceInfo are skipped, and only the row whose id matches the
        // wired alarm is clicked; with no match nothing is clicked and the title assert fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof DeviceInfo && ((DeviceInfo) list.getItemAtPosition(i)).getId() == wired.getId()) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The switcher's result code and intent are delivered to the home by hand, because each
        // screen here is built on its own. Idling the main looper then lets the home apply the
        // choice before its title is read.
        shadowOf(home).receiveResult(switcher.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shop alarm", ((TextView) home.findViewById(R.id.title_center)).getText().toString());
        final ExpandableListView areas = home.findViewById(R.id.wired_device_list);
        // A zone can only be opened once the zone list has an adapter with at least one area
        // group.
        assertTrue(StandInDevices.await(() -> areas.getExpandableListAdapter() != null
                && areas.getExpandableListAdapter().getGroupCount() > 0));

        // the first zone, its linked camera picked on the link-camera screen, which its back button leaves
        areas.expandGroup(0);
        // Flat position 0 is the header of the expanded group 0, so position 1 is its first child,
        // which is the first zone.
        areas.performItemClick(null, 1, 0);
        Activity zone = Robolectric.buildActivity(ModifyZoneConfigActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // The related-camera row is checked with SmartConfigTest.assertReachable before it is
        // clicked.
        SmartConfigTest.assertReachable(zone.findViewById(R.id.related_ipc_rl));
        zone.findViewById(R.id.related_ipc_rl).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(zone).getNextStartedActivityForResult();
        // The link screen is built from the intent the zone screen started for a result; in its
        // camera list, flat position 1 is likewise the first camera of group 0.
        Activity link = Robolectric.buildActivity(LinkDeviceListActivity.class, pick.intent).setup().get();
        ExpandableListView cameras = link.findViewById(R.id.link_device_list);
        cameras.expandGroup(0);
        cameras.performItemClick(null, 1, 0);
        // The back button must finish the link screen; its result, carrying the pick, is then
        // passed to the zone screen.
        link.findViewById(R.id.link_device_title_back).performClick();
        assertTrue(link.isFinishing());
        shadowOf(zone).receiveResult(pick.intent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());

        // Idling after the tab click lets the fragment change settle before LivePreviewFragment is
        // looked up in fragment_content.
        home.findViewById(R.id.camera_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final LivePreviewFragment preview = (LivePreviewFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        final PlayWindow window = preview.getView().findViewById(R.id.playwindow);
        // Waits until window 0 holds a camera and its stream is played.
        assertTrue(StandInDevices.await(() -> window.getCamera(0) != null && window.isStreamPlayed(0)));
        DirectRTCamera camera = (DirectRTCamera) window.getCamera(0);
        // The camera must log in to the address the device was stored with (its serial was set
        // from the same setting) and use channel 0.
        assertEquals(INetSDK.setting("address"), camera.getLoginParam().domain);
        assertEquals(0, camera.getChannel());
        // The preview's first "gIds" entry must be the channel id returned when the device was
        // stored.
        assertEquals(channelId, preview.getArguments().getIntegerArrayList("gIds").get(0).intValue());
    }

}
