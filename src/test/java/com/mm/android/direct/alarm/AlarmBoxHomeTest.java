package com.mm.android.direct.alarm;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: an alarm box opens with its parts and state; it is armed at home and disarmed again; a wrong password is shown. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBoxHomeTest {

    @Test
    public void listsPartsArmsAndDisarms() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        final AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class,
                new Intent().putExtra("box_id", box.getId())).setup().get();
        final TextView state = (TextView) activity.findViewById(R.id.state_text);
        final RecyclerView parts = (RecyclerView) activity.findViewById(R.id.recyclerView_grid);

        assertTrue(StandInDevices.await(() -> activity.getString(R.string.alarmbox_state_disarm).equals(state.getText().toString())));
        assertTrue(StandInDevices.await(() -> parts.getAdapter().getItemCount() == 4));

        chooseMode(activity, 1);
        assertTrue(StandInDevices.await(() -> activity.getString(R.string.alarmbox_state_indoor).equals(state.getText().toString())));

        chooseMode(activity, 0);
        assertTrue(StandInDevices.await(() -> activity.getString(R.string.alarmbox_state_disarm).equals(state.getText().toString())));
    }

    @Test
    public void wrongPasswordShowsTheUserError() throws Exception {
        DeviceInfo box = new ChannelGroup();
        StandInDevices.storeDevice(box, 2, "Home box");
        box.setPassword("wrong");
        DeviceDao2.getInstance().updateDevice(box);
        final AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class,
                new Intent().putExtra("box_id", box.getId())).setup().get();
        final TextView state = (TextView) activity.findViewById(R.id.state_text);

        assertTrue(StandInDevices.await(() -> activity.getString(R.string.alarmbox_state_offline).equals(state.getText().toString())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.username_error).getVisibility());
    }

    private static void chooseMode(AlarmActivity activity, int index) throws Exception {
        activity.findViewById(R.id.state_img).performClick();
        StandInDevices.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }
}
