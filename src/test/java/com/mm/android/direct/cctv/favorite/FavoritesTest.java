/*
 * Walks the favourites flow through real screens: the host's favourites tab, the naming dialog,
 * the group's channel screen, and the device tree that cameras are picked from. Each child screen
 * is started for a result. answer builds the child from the intent it was started with and keeps
 * that intent in started, which receiveResult needs in order to route the result back to the
 * screen that asked. The steps must run in this order, because each answer call overwrites
 * started.
 */
package com.mm.android.direct.cctv.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.cctv.favorite.view.FavoriteGroupChannelActivity;
import com.mm.android.direct.cctv.favorite.view.FavoriteListFragment;
import com.mm.android.direct.cctv.favorite.view.FavoriteTreeActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the app's start and the favourites tab a group is made, two cameras of a device are added to it, and the group opened lists them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Runs only the main looper tasks already due; the clock is not advanced.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent of the last screen that answer built, shared with the receiveResult calls that
     * follow.
     */
    private Intent started;

    /** Runs the activity that from started for a result. */
    private <T extends Activity> T answer(Activity from, Class<T> type) {
        // Takes the next activity started for a result by from, asserts its class, and builds that
        // activity from the same intent.
        started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void groupWithTwoCamerasIsOpened() {
        StandInDevice.add(INetSDK.setting("password"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // with a device stored, the preview opens its first-use guide 200 ms after it starts
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Drops the guide screen the preview has started, so that answer later finds the
        // favourites screens.
        shadowOf(host).clearNextStartedActivities();
        // Clicks menu entry 4, after which the fragment in fragment_content is the favourites
        // list.
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(4));
        FavoriteListFragment<?> favorites = (FavoriteListFragment<?>)
                host.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        ListView groups = favorites.getView().findViewById(R.id.fav_list);

        // The count is taken before adding, so the new group's row index equals before, provided
        // the new group is appended last.
        int before = groups.getAdapter().getCount(); // the database starts with a default group
        favorites.getView().findViewById(R.id.title_right_image).performClick();
        // The title's add button starts DialogActivity for a result. Its latest AlertDialog has an
        // EditText as its view, which receives the group name.
        DialogActivity naming = answer(host, DialogActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Garden");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's work finish before the dialog screen's result code is
        // read.
        idle();
        // No result data is passed, so the group list refreshes on the result code alone.
        shadowOf(host).receiveResult(started, shadowOf(naming).getResultCode(), null);
        assertEquals(before + 1, groups.getAdapter().getCount());

        groups.performItemClick(null, before, before);
        FavoriteGroupChannelActivity<?> group = answer(host, FavoriteGroupChannelActivity.class);
        assertEquals("Garden", ((TextView) group.findViewById(R.id.title_center)).getText().toString());
        group.findViewById(R.id.title_right_image).performClick();
        FavoriteTreeActivity<?> tree = answer(group, FavoriteTreeActivity.class);
        ListView cameras = tree.findViewById(R.id.fav_list);
        // The tree's last row is taken as the device. Clicking it is expected to list its channels
        // below it, so rows device+1 and device+2 are its first two channels.
        int device = cameras.getAdapter().getCount() - 1; // the stand-in device, last of the local devices
        cameras.performItemClick(null, device, device);
        for (int row = device + 1; row <= device + 2; row++) {
            // A view is built from the adapter for each of the two rows, and its device_arrow is
            // clicked to add that channel to the group.
            cameras.getAdapter().getView(row, null, cameras).findViewById(R.id.device_arrow).performClick();
        }
        // title_right_text confirms the selection, which must finish the tree screen with a
        // result.
        tree.findViewById(R.id.title_right_text).performClick();
        assertTrue(tree.isFinishing());
        shadowOf(group).receiveResult(started, shadowOf(tree).getResultCode(), null);

        ListView channels = group.findViewById(R.id.fav_list);
        // The group now lists exactly two channels. Row 1, the second one picked, must show
        // channel 02 and the device's name.
        assertEquals(2, channels.getAdapter().getCount());
        android.view.View row = channels.getAdapter().getView(1, null, channels);
        assertEquals("Channel 02", ((TextView) row.findViewById(R.id.channel_name)).getText().toString());
        assertEquals("Stand-in", ((TextView) row.findViewById(R.id.dev_name)).getText().toString());
    }
}
