/*
 * Stores a door through StandInDevices and opens the door host with DoorHostTest.openHost. It then
 * switches the host's menu to entry 1 and reaches the PlaybackFragment nested in that tab's child
 * fragment manager. onOpenClick(0) starts DeviceListPlaybackActivity for a result, and the list is
 * built here from that intent. After the door tab is tapped, each tree row is rendered and its
 * device_item_desc text collected, and the stored name must be among them exactly as it was given.
 */
package com.mm.android.direct.cctv.playback;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorHostTest;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door host, opened from the app's start; its playback tab opens the channel list, whose door tab names a stored door as it was typed. */
@RunWith(RobolectricTestRunner.class)
public class DoorChannelListTest {

    @Test
    public void theDoorTabNamesTheDoor() throws Exception {
        StandInDevices.storeDoor("Front door");
        DoorActivity doors = DoorHostTest.openHost();
        StandInDevices.clickMenu(doors, R.id.door_menu_list, 1);
        Fragment tab = doors.getSupportFragmentManager().findFragmentById(R.id.content);
        // The playback fragment sits two levels down: the tab lives in content, and the playback
        // fragment lives in fragment_content of the tab's child manager.
        PlaybackFragment playback = (PlaybackFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_content);
        PlaybackTest.later();
        playback.onOpenClick(0);
        // The list screen is built from the intent that the door host started for a result.
        DeviceListPlaybackActivity list = Robolectric.buildActivity(DeviceListPlaybackActivity.class,
                shadowOf(doors).getNextStartedActivityForResult().intent).setup().get();
        PlaybackTest.tap(list.findViewById(R.id.device_playback_type_door_layout));

        ListView tree = list.findViewById(R.id.list_tree);
        List<String> names = new ArrayList<String>();
        // The adapter builds each row's view so its description text can be read. The name is
        // looked up anywhere in the list, so the door's position does not matter.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            names.add(((TextView) tree.getAdapter().getView(i, null, tree).findViewById(R.id.device_item_desc)).getText().toString());
        }
        assertTrue(names.contains("Front door"));
    }
}
