package com.mm.android.direct.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.box.BoxModeFragment;
import com.mm.android.direct.alarm.box.BoxModeSettingActivity;
import com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An alarm box tapped in the alarm host's box list opens with its parts and state; it is armed at home and
 * disarmed again, a part is put in the home scene and two in the outside scene, and each scene arms its own; a
 * wrong password is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmBoxHomeTest {

    @Test
    public void listsPartsArmsAndDisarms() throws Exception {
        StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        ActivityController<AlarmActivity> home = AlarmHostTest.openBoxHome(0);
        final AlarmActivity activity = home.get();
        final TextView state = activity.findViewById(R.id.state_text);
        final RecyclerView parts = activity.findViewById(R.id.recyclerView_grid);

        assertTrue(StandInDevices.await(() -> activity.getString(R.string.alarmbox_state_disarm).equals(state.getText().toString())));
        assertTrue(StandInDevices.await(() -> parts.getAdapter().getItemCount() == 4));
        // the box's state and its parts fill the host below its title
        SmartConfigTest.assertReachable(activity.findViewById(R.id.state_img));
        SmartConfigTest.assertReachable(parts.getChildAt(3));

        chooseMode(activity, 1);
        assertTrue(StandInDevices.await(() -> activity.getString(R.string.alarmbox_state_indoor).equals(state.getText().toString())));

        chooseMode(activity, 0);
        assertTrue(StandInDevices.await(() -> activity.getString(R.string.alarmbox_state_disarm).equals(state.getText().toString())));

        // the mode dialog's setting button: the first part is put in the home scene, the second and third in
        // the outside scene, and saved on the box
        FragmentActivity setting = openSceneSetting(activity);
        String name = tapParts(setting, 0);
        setting.findViewById(R.id.outside_mode_setting_view).performClick();
        setting.getSupportFragmentManager().executePendingTransactions();
        tapParts(setting, 1, 2);
        setting.findViewById(R.id.title_right_image).performClick();
        assertTrue(StandInDevices.await(setting::isFinishing));
        home.pause().resume();

        // armed at home, the home screen's part list reads the scenes back: only the home part is on guard;
        // armed outside, only the two outside parts
        final RecyclerView list = activity.findViewById(R.id.recyclerView_list);
        chooseMode(activity, 1);
        assertTrue(StandInDevices.await(() -> guarded(activity, list).equals(Arrays.asList(0))));
        assertEquals(name, row(list, 0, R.id.location_text));
        chooseMode(activity, 2);
        assertTrue(StandInDevices.await(() -> activity.getString(R.string.alarmbox_state_outdoor).equals(state.getText().toString())));
        assertTrue(StandInDevices.await(() -> guarded(activity, list).equals(Arrays.asList(1, 2))));
    }

    /** The mode dialog's setting button opens the scene setting on the scene chosen last. */
    private static FragmentActivity openSceneSetting(AlarmActivity activity) throws Exception {
        activity.findViewById(R.id.state_img).performClick();
        StandInDevices.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StandInDevices.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(BoxModeSettingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** Taps the given rows of the scene shown in the setting screen into it; answers the first one's name. */
    private static String tapParts(FragmentActivity setting, int... rows) {
        ListView partList = (ListView) ((ViewGroup) setting.findViewById(R.id.mode_container)).getChildAt(0);
        for (int row : rows) {
            partList.getAdapter().getView(row, null, partList).findViewById(R.id.device_arrow).performClick();
        }
        return ((BoxModeFragment) setting.getSupportFragmentManager().findFragmentById(R.id.mode_container))
                .getDevices().get(rows[0]).getName();
    }

    /** The rows of the home screen's part list that show their part on guard. */
    private static List<Integer> guarded(AlarmActivity activity, RecyclerView list) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (activity.getString(R.string.part_state_online).equals(row(list, i, R.id.defend_text))) {
                rows.add(i);
            }
        }
        return rows;
    }

    @Test
    public void wrongPasswordShowsTheUserError() throws Exception {
        DeviceInfo box = new ChannelGroup();
        StandInDevices.storeDevice(box, 2, "Home box");
        box.setPassword("wrong");
        DeviceDao2.getInstance().updateDevice(box);
        final AlarmActivity activity = AlarmHostTest.openBoxHome(0).get();
        final TextView state = activity.findViewById(R.id.state_text);

        assertTrue(StandInDevices.await(() -> activity.getString(R.string.alarmbox_state_offline).equals(state.getText().toString())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.username_error).getVisibility());
    }

    private static String row(RecyclerView list, int position, int viewId) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    private static void chooseMode(AlarmActivity activity, int index) throws Exception {
        ShadowDialog.reset();
        activity.findViewById(R.id.state_img).performClick();
        StandInDevices.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }
}
