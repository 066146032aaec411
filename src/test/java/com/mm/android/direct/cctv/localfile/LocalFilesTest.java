package com.mm.android.direct.cctv.localfile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: snapshots in the app's snapshot folder are listed by the local files tab and one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    @Test
    public void listsAndDeletesSnapshots() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "snapshot");
        dir.mkdirs();
        File first = new File(dir, "20261216100000.jpg");
        File second = new File(dir, "20261216110000.jpg");
        for (File f : new File[]{first, second}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }

        // Set up as a restored host, which opens no start screen: the tab is reached from the menu.
        final CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class).setup(new Bundle()).get();
        RecyclerView menu = (RecyclerView) host.findViewById(R.id.cctv_menu_list);
        int position = host.findMenuPosition(5); // the local files row
        menu.scrollToPosition(position);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 4000);
        // the menu ignores a tap within 500 ms of the last one, by the clock the looper moves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(StandInDevices.await(() -> host.findViewById(R.id.tag_photo) != null));
        host.findViewById(R.id.tag_photo).performClick();
        assertTrue(StandInDevices.await(() -> host.findViewById(R.id.photo_grid) != null));
        final GridView grid = (GridView) host.findViewById(R.id.photo_grid);
        assertTrue(StandInDevices.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        host.findViewById(R.id.manage).performClick();
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.localfile_manage_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(StandInDevices.await(() -> grid.getAdapter().getCount() == 1));
        assertEquals(1, dir.listFiles((d, name) -> name.endsWith(".jpg")).length);
    }
}
