package com.mm.android.direct.door;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22: the local files screen lists the door recordings with their thumbnails, and the door
 * snapshots, one of which is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLocalFilesTest {

    @Test
    public void listsAndDeletesSnapshots() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File videos = new File(Environment.getExternalStorageDirectory(), "snapshot/door/video");
        videos.mkdirs();
        String[] recordings = {"20261216080000", "20261216090000"};
        for (String name : recordings) {
            new File(videos, name + ".dav").createNewFile();
            try (FileOutputStream out = new FileOutputStream(new File(videos, name + ".jpg"))) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "snapshot/door");
        dir.mkdirs();
        File first = new File(dir, "20261216100000.jpg");
        File second = new File(dir, "20261216110000.jpg");
        for (File f : new File[]{first, second}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }

        final Activity activity = Robolectric.buildActivity(DoorActivity.class).setup().get();
        StandInDevices.clickMenu(activity, R.id.door_menu_list, 3);
        StandInDevices.await(() -> activity.findViewById(R.id.video_grid) != null);
        final GridView videoGrid = (GridView) activity.findViewById(R.id.video_grid);
        assertTrue(StandInDevices.await(() -> videoGrid.getAdapter() != null && videoGrid.getAdapter().getCount() == 2));
        shadowOf(videoGrid).populateItems();
        for (String name : recordings) {
            assertTrue(new File(Environment.getExternalStorageDirectory(), "snapshot/door/.thumb/" + name + ".jpg").isFile());
        }

        StandInDevices.await(() -> activity.findViewById(R.id.door_tag_photo) != null);
        activity.findViewById(R.id.door_tag_photo).performClick();
        StandInDevices.await(() -> activity.findViewById(R.id.photo_grid) != null);
        final GridView grid = (GridView) activity.findViewById(R.id.photo_grid);
        assertTrue(StandInDevices.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        activity.findViewById(R.id.title_right_image).performClick();
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.localfile_manage_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(StandInDevices.await(() -> grid.getAdapter().getCount() == 1));
        assertTrue(first.exists() ^ second.exists());
    }
}
