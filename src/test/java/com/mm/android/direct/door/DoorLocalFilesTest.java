/*
 * Checks that files made in the door preview show up in the local files screens, and that a
 * snapshot can be deleted there. External storage is mounted with free space, Wi-Fi is reported
 * connected, and a door is stored and played. The tap helper spaces the preview buttons by a real
 * second and two clock seconds. The files on disk are counted first. Then the menu's local files
 * row shows the video grid and its photo tab shows the photo grid. The photo grid's manage mode
 * deletes one item through a popup and a confirm dialog.
 */
package com.mm.android.direct.door;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.PushDeviceInfo;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The door preview's snapshots and recordings are listed in the local files, the
 * recordings with their thumbnails; a snapshot is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLocalFilesTest {

    /** Taps a door preview button once the screens' 500 ms tap guard and a second of the clock have passed. */
    private static void tap(DoorActivity host, int button) throws InterruptedException {
        Thread.sleep(1100); // files are named by the second they are taken in
        // The Robolectric clock stands still, so it is moved 2 s to get past the 500 ms tap guard;
        // the real sleep above is what the file names depend on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        DoorHostTest.screenView(host, button).performClick();
    }

    @Test
    public void listsAndDeletesSnapshots() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage reports 90000 of its 100000 blocks as free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PushDeviceInfo door = StandInDevices.storeDoor("Front door");
        // the door preview takes two snapshots and records two clips, each with its cover picture
        final DoorActivity activity = DoorHostTest.openHost();
        final PlayWindow window = DoorHostTest.previewDoor(activity, door.getDeviceName());
        assertTrue(StandInDevices.await(() -> window.isStreamPlayed(0)));
        // Each round taps snapshot once and record twice, the second record tap ending the clip
        // the first began. Two rounds therefore leave two .jpg files and two clips.
        for (int i = 0; i < 2; i++) {
            tap(activity, R.id.preview_snapshot);
            tap(activity, R.id.preview_record);
            tap(activity, R.id.preview_record);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "snapshot/door");
        // Only .jpg files directly in snapshot/door are counted; the clips sit in its video folder
        // and the covers in .thumb.
        File[] snapshots = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        assertEquals(2, snapshots.length);

        DoorHostTest.screenView(activity, R.id.title_left_image).performClick();
        StandInDevices.clickMenu(activity, R.id.door_menu_list, 3);
        StandInDevices.await(() -> activity.findViewById(R.id.video_grid) != null);
        final GridView videoGrid = activity.findViewById(R.id.video_grid);
        // The grid fills asynchronously, so the adapter count is awaited rather than read at once.
        assertTrue(StandInDevices.await(() -> videoGrid.getAdapter() != null && videoGrid.getAdapter().getCount() == 2));
        shadowOf(videoGrid).populateItems();
        // Each .dav clip needs a cover with the same base name under .thumb: a clip x.dav pairs
        // with .thumb/x.jpg.
        for (String clip : new File(dir, "video").list((d, name) -> name.endsWith(".dav"))) {
            assertTrue(new File(dir, ".thumb/" + clip.replace(".dav", ".jpg")).isFile());
        }

        StandInDevices.await(() -> activity.findViewById(R.id.door_tag_photo) != null);
        activity.findViewById(R.id.door_tag_photo).performClick();
        StandInDevices.await(() -> activity.findViewById(R.id.photo_grid) != null);
        final GridView grid = activity.findViewById(R.id.photo_grid);
        assertTrue(StandInDevices.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        // The title's right button puts the photo grid into manage mode, so the item click below
        // opens a popup holding the delete action.
        activity.findViewById(R.id.title_right_image).performClick();
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.localfile_manage_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        // The delete finishes on a worker. The XOR holds when exactly one of the two snapshot
        // files remains, whichever of them the first grid item was.
        assertTrue(StandInDevices.awaitWorker(() -> snapshots[0].exists() ^ snapshots[1].exists()));
        assertTrue(StandInDevices.await(() -> grid.getAdapter().getCount() == 1));
    }
}
