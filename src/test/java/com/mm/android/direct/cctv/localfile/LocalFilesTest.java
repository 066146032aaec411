/*
 * Exercises the local files tab against JPEG files written into the snapshot folder on external
 * storage. openHost starts the app as a user would and drops the guide screen the preview starts.
 * openPhotoGrid then opens the tab's photo grid and waits until it lists both files. The tests
 * delete one file through manage mode, open one in ImageActivity and check its pixel size, and
 * press Back twice on the video grid. Waits go through StandInDevices.await, and through
 * awaitWorker for the file count on disk.
 */
package com.mm.android.direct.cctv.localfile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.commonmodule.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Snapshots in the app's snapshot folder are listed by the local files tab, one is viewed and one is deleted;
 * Back first ends the selection, then leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    /** Two snapshots in the app's snapshot folder, each width x height pixels. */
    private static File[] storeSnapshots(int width, int height) throws Exception {
        // The folder is made under external storage; mkdirs does nothing harmful when the folder
        // already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "snapshot");
        dir.mkdirs();
        // Only these two files are written, and openPhotoGrid waits for exactly two items, so any
        // other JPEG in the folder would keep it waiting.
        File first = new File(dir, "20261216100000.jpg");
        File second = new File(dir, "20261216110000.jpg");
        for (File f : new File[]{first, second}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file is a blank ARGB bitmap compressed to JPEG at quality 90, so decoding
                // it gives back width by height; the viewer test checks 64 by 48.
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return new File[]{first, second};
    }

    /** The app started behind its start check: the host it opens. */
    private static CCTVMainActivity openHost() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the preview's first-use guide
        // Clears the guide screen that the preview started while idling, so that later
        // getNextStartedActivity calls return the tab's own starts.
        shadowOf(host).clearNextStartedActivities();
        return host;
    }

    /** The local files tab, reached from the host's menu, on its photo grid. */
    private static GridView openPhotoGrid(CCTVMainActivity host) throws Exception {
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(5)); // the local files row
        // The photo tag exists only once the tab's fragment is in place, so the test waits for it
        // before clicking.
        assertTrue(StandInDevices.await(() -> host.findViewById(R.id.tag_photo) != null));
        host.findViewById(R.id.tag_photo).performClick();
        assertTrue(StandInDevices.await(() -> host.findViewById(R.id.photo_grid) != null));
        final GridView grid = host.findViewById(R.id.photo_grid);
        // Waits for an adapter that holds exactly the two stored files.
        assertTrue(StandInDevices.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        // Lays out the grid's child views from its adapter, so that getChildAt returns the rows
        // the tests click.
        shadowOf(grid).populateItems();
        return grid;
    }

    @Test
    public void listsAndDeletesSnapshots() throws Exception {
        File dir = storeSnapshots(8, 8)[0].getParentFile();
        final CCTVMainActivity host = openHost();
        final GridView grid = openPhotoGrid(host);

        // Manage mode makes a tap select the item, so clicking item 0 shows a popup with the
        // delete action instead of opening the photo.
        host.findViewById(R.id.manage).performClick();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.localfile_manage_delete).performClick();
        // Confirms the deletion in the alert dialog that the delete action opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        // The file is checked on disk first, and the grid afterwards must drop to one item as
        // well.
        assertTrue(StandInDevices.awaitWorker(() -> dir.listFiles((d, name) -> name.endsWith(".jpg")).length == 1));
        assertTrue(StandInDevices.await(() -> grid.getAdapter().getCount() == 1));
    }

    @Test
    public void aTappedPhotoOpensFullSize() throws Exception {
        storeSnapshots(64, 48);
        final CCTVMainActivity host = openHost();
        GridView grid = openPhotoGrid(host);
        // Tapping item 1 outside manage mode starts ImageActivity, which is expected to open its
        // pager at that same index.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());

        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
        JazzyViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // The page for item 1 is fetched through the pager; its drawable is loaded later, so the
        // test waits for it before checking the size.
        final ImageView page = (ImageView) pager.findViewFromObject(1);
        assertTrue(StandInDevices.await(() -> page.getDrawable() != null));
        // The drawable must keep the file's full 64 by 48 pixels, so a scaled-down copy would fail
        // here.
        assertEquals(64, page.getDrawable().getIntrinsicWidth());
        assertEquals(48, page.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void backEndsSelectionThenLeaves() throws Exception {
        final CCTVMainActivity host = openHost();
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(5)); // the local files row, on its videos
        assertTrue(StandInDevices.await(() -> host.findViewById(R.id.video_grid) != null));
        // Manage mode shows cancel_text, which the Back presses below are checked against.
        host.findViewById(R.id.manage).performClick();
        View cancel = host.findViewById(R.id.cancel_text);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // The first Back only hides cancel_text and keeps the host open; only the second Back
        // finishes it.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, cancel.getVisibility());
        assertFalse(host.isFinishing());
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.isFinishing());
    }
}
