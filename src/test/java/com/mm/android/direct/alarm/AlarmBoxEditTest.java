/*
 * Renames a stored alarm box through the alarm host's box list and the box's detail screen, under
 * Robolectric. Two boxes are stored, and the main screen's alarm module opens the host, whose menu
 * shows the box list. The edit helper unfolds a row and builds the detail screen from the intent
 * the host recorded. A name the other box already has is refused with a toast and the screen stays
 * open. A new name closes the screen, and after the host pauses and resumes, both the list and the
 * device store carry it.
 */
package com.mm.android.direct.alarm;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A box renamed from the alarm host's box list keeps its new name, and a name another box has is refused. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBoxEditTest {

    /**
     * Inflates each data row afresh (null convert view) and reads its description text, so the
     * result follows the adapter's current data. The loop skips header and footer views. For
     * example, with one header, two boxes and no footer, the count is 3 and i runs over 1 and 2.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.alarmbox_item_desc)).getText().toString());
        }
        return names;
    }

    /** Unfolds the box's row in the list and taps its edit button. */
    private static AlarmBoxDetailActivity edit(AlarmActivity host, ListView list, int row) {
        // Row indexes count boxes only, so the header count is added to reach the adapter
        // position.
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        // Lets main-looper work queued within the next second run before the row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.findViewById(R.id.top_content).performClick();
        view.findViewById(R.id.alarmbox_edit).performClick();
        // Consumes the intent the edit button started from the host and runs the detail screen
        // through setup.
        return Robolectric.buildActivity(AlarmBoxDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aRenamedBoxIsListedByItsNewName() throws Exception {
        // The first box is kept so its stored record can be looked up by id at the end.
        DeviceInfo home = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Shop box");
        // the alarm module on the main screen opens the alarm host
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intent MainActivity starts during setup, so the next recorded intent is the
        // one the alarm module click starts.
        shadowOf(main).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.alarm_module_area).performClick();
        // The controller is kept so the host can later be paused and resumed.
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AlarmActivity host = controller.get();
        // Menu item 0 is the box list read by names.
        StandInDevices.clickMenu(host, R.id.alarm_menu_list, 0);
        ListView list = host.findViewById(R.id.alarmBox_list);
        assertEquals("Home box", names(list).get(0));

        // a name another box has is refused with the app's message
        AlarmBoxDetailActivity detail = edit(host, list, 0);
        EditText name = detail.findViewById(R.id.alarmbox_edit_name);
        assertEquals("Home box", name.getText().toString());
        name.setText("Shop box");
        detail.findViewById(R.id.preview_btn).performClick();
        assertEquals(detail.getString(R.string.dev_msg_dev_exsit), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        name.setText("Garage box");
        detail.findViewById(R.id.preview_btn).performClick();
        // The screen finishing is what shows the new name was accepted.
        assertTrue(StandInDevices.await(detail::isFinishing));
        // The pause and resume cycle is what brings the new name into the same list view read
        // below.
        controller.pause().resume();
        assertEquals("Garage box", names(list).get(0));
        assertEquals("Garage box", DeviceDao2.getInstance().getDeviceById(home.getId()).getDeviceName());
    }
}
