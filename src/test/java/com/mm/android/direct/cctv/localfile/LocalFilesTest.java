package com.mm.android.direct.cctv.localfile;

import android.os.Environment;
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
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
        }

        final CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        Thread.sleep(600); // the menu ignores a second tap within 500 ms
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(5));
        assertTrue(StandInDevices.await(() -> host.findViewById(R.id.tag_photo) != null));
        host.findViewById(R.id.tag_photo).performClick();
        assertTrue(StandInDevices.await(() -> host.findViewById(R.id.photo_grid) != null));
        final GridView grid = (GridView) host.findViewById(R.id.photo_grid);
        assertTrue(StandInDevices.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        host.findViewById(R.id.manage).performClick();
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.localfile_manage_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(StandInDevices.await(() -> grid.getAdapter().getCount() == 1));
        assertEquals(1, dir.listFiles((d, name) -> name.endsWith(".jpg")).length);
    }
}
