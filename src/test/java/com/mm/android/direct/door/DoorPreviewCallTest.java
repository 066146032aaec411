/*
 * Drives the door call screen, the start screen, the CCTV host and the door host through
 * Robolectric. Doors are stored through StandInDevices, and the device SDK's recorded controls are
 * read by reflection. The call tests feed a pushed "msg" extra that carries the stored door's id.
 * The preview tests use the DoorHostTest helpers to open the host and preview a door by its name.
 * Outcomes that arrive later, such as talking, a played stream or a toast, are polled with
 * StandInDevices.await instead of being asserted at once.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Api.PlayerComponentApi;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.PushDeviceInfo;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A door station's call screen answers (with video) and hangs up; its preview opens and the door unlocks. */
@RunWith(RobolectricTestRunner.class)
public class DoorPreviewCallTest {

    /**
     * Runs before every test, so each screen built here sees an active, connected Wi-Fi network
     * from the shadowed ConnectivityManager.
     */
    @Before
    public void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments give detailed state CONNECTED, type TYPE_WIFI, subtype 0, available true
        // and state CONNECTED; the shadow returns this as the active network info.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Follows one answered call from the ringing screen to a talking, playing preview, then opens
     * a second call screen from the same intent to check hanging up.
     */
    @Test
    public void incomingCallIsAnsweredOrHungUp() throws Exception {
        // The door is stored first because the title asserted below has to come from this stored
        // door, reached through the id placed in the message.
        PushDeviceInfo door = StandInDevices.storeDoor("Front door");
        // the call screen as the door push handler opens it
        Intent call = new Intent().putExtra("source", 8).putExtra("type", true).putExtra("NoAnswerCall", true)
                .putExtra("msg", "7::0::call::" + door.getId() + "::ring::0::2026-12-16 10:00:00::0");
        Activity ringing = Robolectric.buildActivity(DoorCallActivity.class, call).setup().get();
        assertEquals("Front door", ((TextView) ringing.findViewById(R.id.device_title)).getText().toString());
        ringing.findViewById(R.id.answer).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next started intent and never returns this one again.
        Intent answered = shadowOf(ringing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), answered.getComponent().getClassName());
        // Answering hands the pushed message on to the start screen unchanged.
        assertEquals(call.getStringExtra("msg"), answered.getStringExtra("msg"));
        assertTrue(ringing.isFinishing());
        // the answered call goes through the start screen and the CCTV host on to the door host,
        // whose preview talks with the door station
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // The record-audio permission is granted just above, before any host is built; each host
        // built from the previous intent starts the next one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, answered).setup().get();
        Intent cctv = shadowOf(main).getNextStartedActivity();
        assertEquals(CCTVMainActivity.class.getName(), cctv.getComponent().getClassName());
        CCTVMainActivity cctvHost = Robolectric.buildActivity(CCTVMainActivity.class, cctv).setup().get();
        Intent toDoor = shadowOf(cctvHost).getNextStartedActivity();
        assertEquals(DoorActivity.class.getName(), toDoor.getComponent().getClassName());
        DoorActivity host = Robolectric.buildActivity(DoorActivity.class, toDoor).setup().get();
        // The preview is the fragment in the door host's R.id.content container; the cast fails
        // the test if another fragment is shown there.
        final DoorPreviewFragment preview = (DoorPreviewFragment) host.getSupportFragmentManager().findFragmentById(R.id.content);
        // Talking begins later than setup returns, so await polls isTalking rather than asserting
        // once.
        assertTrue(StandInDevices.await(preview::isTalking));
        // a door added with its defaults previews video: the answered call shows it
        final PlayWindow window = host.findViewById(R.id.playwindow);
        assertTrue(StandInDevices.await(() -> window.isStreamPlayed(0)));

        // A fresh call screen is built from the same intent; its hang-up button must finish it.
        Activity again = Robolectric.buildActivity(DoorCallActivity.class, call).setup().get();
        again.findViewById(R.id.hang_up).performClick();
        assertTrue(again.isFinishing());
    }

    /** A call screen opened without the pushed message closes at once. */
    @Test
    public void aCallWithoutTheMessageCloses() {
        // With an empty intent there is no message, and the screen is expected to have finished
        // itself by the time setup and destroy return.
        Activity ringing = Robolectric.buildActivity(DoorCallActivity.class, new Intent()).setup().destroy().get();
        assertTrue(ringing.isFinishing());
    }

    /** A call for a door deleted since its push closes as well. */
    @Test
    public void aCallForADeletedDoorCloses() {
        // The message matches the answered call's, so the deletion that follows is the only
        // difference from that test.
        PushDeviceInfo door = StandInDevices.storeDoor("Front door");
        Intent call = new Intent().putExtra("source", 8).putExtra("type", true).putExtra("NoAnswerCall", true)
                .putExtra("msg", "7::0::call::" + door.getId() + "::ring::0::2026-12-16 10:00:00::0");
        // The id stays in the message while the database no longer holds that door.
        DeviceDao2.getInstance().deleteDevice(door.getId());
        Activity ringing = Robolectric.buildActivity(DoorCallActivity.class, call).setup().destroy().get();
        assertTrue(ringing.isFinishing());
    }

    /** A cloud door's call whose device has left the account's devices closes as well. */
    @Test
    public void aCallForAMissingCloudDoorCloses() {
        // No door is stored in this test, so the device that the message names cannot be found.
        Intent call = new Intent().putExtra("source", 8).putExtra("type", true).putExtra("NoAnswerCall", true)
                .putExtra("msg", "8::CallBellEvent::call::1000099::ring::NULL::2026-12-16 10:00:00::0::true");
        Activity ringing = Robolectric.buildActivity(DoorCallActivity.class, call).setup().destroy().get();
        assertTrue(ringing.isFinishing());
    }

    /** A talk started and stopped leaves the device session open for the unlock. */
    @Test
    public void previewOpensTalksAndDoorUnlocks() throws Exception {
        PushDeviceInfo door = StandInDevices.storeDoor("Front door");
        // openHost and previewDoor are shared helpers; the preview is chosen by the stored door's
        // device name.
        final DoorActivity activity = DoorHostTest.openHost();
        final PlayWindow window = DoorHostTest.previewDoor(activity, door.getDeviceName());
        // Both a camera in window 0 and a played stream are awaited, so talking and unlocking
        // start only against a live preview.
        assertTrue(StandInDevices.await(() -> window.getCamera(0) != null && window.isStreamPlayed(0)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        final DoorPreviewFragment preview = (DoorPreviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The same menu button toggles talking: the first click starts it and the second stops it.
        activity.findViewById(R.id.menu_starttalk).performClick();
        assertTrue(StandInDevices.await(preview::isTalking));
        activity.findViewById(R.id.menu_starttalk).performClick();
        assertTrue(StandInDevices.await(() -> !preview.isTalking()));

        // the stand-in device keeps the last control it took under its type (254, a door opening)
        Field store = INetSDK.class.getDeclaredField("store");
        // store is a private static field, so setAccessible is needed, and get(null) reads it
        // without an instance.
        store.setAccessible(true);
        Map<?, ?> controls = (Map<?, ?>) store.get(null);
        // The earlier value is kept so that assertNotSame proves this unlock recorded a new
        // control object, not one left behind by another test.
        Object before = controls.get("ctrl/254");
        activity.findViewById(R.id.menu_unlock).performClick();
        // Unlocking asks for confirmation first; the control is sent only after the confirm button
        // is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.common_alertdialog_confirm).performClick();
        // Success shows only as the toast text, which arrives later, so it is awaited.
        assertTrue(StandInDevices.await(() -> activity.getString(R.string.open_door_success).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(controls.get("ctrl/254") instanceof NET_CTRL_ACCESS_OPEN);
        assertNotSame(before, controls.get("ctrl/254"));
    }

    /**
     * A wrong stored password makes the preview fail, and the unlock menu then opens no
     * confirmation dialog.
     */
    @Test
    public void aRefusedLoginLeavesTheDoorLocked() throws Exception {
        PushDeviceInfo door = StandInDevices.storeDoor("Front door");
        door.setPassword("wrong");
        // The host reads the door from the database, so the changed password is written back
        // before the host opens.
        DeviceDao2.getInstance().updateDevice(door);
        final DoorActivity activity = DoorHostTest.openHost();
        final PlayWindow window = DoorHostTest.previewDoor(activity, door.getDeviceName());
        // STATUS_FAILED on window 0 is how the refused login shows here.
        assertTrue(StandInDevices.await(() -> window.getPlayerStatus(0) == PlayerComponentApi.STATUS_FAILED));

        activity.findViewById(R.id.menu_unlock).performClick();
        // A null latest dialog means the unlock click opened no confirmation at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
