/*
 * Checks that the door playback tab hands device choice to the shared playback device list and
 * plays what comes back. Two doors are stored, and the menu's playback row shows
 * PlayBackTabFragment. Manage starts the list for a result, tagged with the door source module,
 * and tapRow expands each door and picks its channel. After the list's result is fed back, both
 * play window cells must play. Each must hold a record query whose start matches the cell's
 * current time.
 */
package com.mm.android.direct.door;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.playback.RecordQueryResult;
import com.mm.android.direct.door.playback.PlayBackTabFragment;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The door playback tab's Manage button opens the door device list; the two doors picked
 * there play their records.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorPlaybackTest {

    /** Taps the list row named name; a device row opens its channel rows below it. */
    private static void tapRow(ListView tree, String name, int below) {
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            // Each row is inflated afresh with getView(i, null, tree) to read its label, without
            // relying on laid-out children.
            TextView label = tree.getAdapter().getView(i, null, tree).findViewById(R.id.device_item_desc);
            if (label != null && name.equals(label.getText().toString())) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the list drops a tap within 500 ms of the last
                // below moves the click past the matched row: 0 taps the door itself, and 1 taps
                // the row under it, which is its channel once the door is open. For a door at
                // position 2 the two calls click 2, then 3.
                shadowOf(tree).performItemClick(i + below);
                return;
            }
        }
        // A name with no matching label fails the test here instead of clicking nothing.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void manageOpensTheDoorListWhosePicksPlay() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StandInDevices.storeDoor("Front door");
        StandInDevices.storeDoor("Back door");

        final DoorActivity activity = DoorHostTest.openHost();
        DoorHostTest.screenView(activity, R.id.title_left_image).performClick();
        StandInDevices.clickMenu(activity, R.id.door_menu_list, 1);
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(tab instanceof PlayBackTabFragment);

        activity.findViewById(R.id.manage).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceListPlaybackActivity.class.getName(), request.intent.getComponent().getClassName());
        // The list is shared with other modules; the sourceModule extra carries the door value the
        // tab sets.
        assertEquals("sourcemoduledoor", request.intent.getStringExtra("sourceModule"));
        // the door list: each door opens its channel, which is picked; start plays the picks
        DeviceListPlaybackActivity list = Robolectric.buildActivity(DeviceListPlaybackActivity.class, request.intent).setup().get();
        ListView tree = list.findViewById(R.id.list_tree);
        for (String door : new String[]{"Front door", "Back door"}) {
            tapRow(tree, door, 0);
            tapRow(tree, door, 1);
        }
        // Start returns the picked channels as the list's result and finishes the list.
        list.findViewById(R.id.start_parent).performClick();
        assertTrue(list.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        final PlayWindow window = activity.findViewById(R.id.playwindow);
        // The two picked doors fill cells 0 and 1, and both must play before their records are
        // read.
        assertTrue(StandInDevices.await(() -> window.isStreamPlayed(0) && window.isStreamPlayed(1)));
        for (int cell = 0; cell < 2; cell++) {
            // Each cell keeps its record query under the winCell flag.
            RecordQueryResult records = (RecordQueryResult) window.getFlag(cell, "winCell");
            assertFalse(records.getFiles().isEmpty());
            // getTime is in milliseconds and getCurTime in seconds, so a start of 90 000 ms must
            // read as 90; playback begins at the query's start date.
            assertEquals(records.getStartDate().getTime() / 1000, window.getCurTime(cell));
        }
    }
}
