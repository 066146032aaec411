package com.mm.android.direct.door;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.playback.RecordQueryResult;
import com.mm.android.direct.door.playback.PlayBackTabFragment;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.PushDeviceInfo;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22: the door playback tab finds a day's records of a door station and plays the first; its
 * Manage button opens the door device list.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorPlaybackTest {

    @Test
    public void findsAndPlaysADaysRecords() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PushDeviceInfo door = StandInDevices.storeDoor("Front door");
        // the door list of the channel picker gives a door station its one channel
        ChannelDao2.getInstance().syncChannelNames(door.getId(), new String[]{"Channel 01"});

        final Activity activity = Robolectric.buildActivity(DoorActivity.class).setup().get();
        StandInDevices.clickMenu(activity, R.id.door_menu_list, 1);
        Fragment tab = ((DoorActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(tab instanceof PlayBackTabFragment);

        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 3, 0, 0, 0);
        Intent picked = new Intent().putExtra("channelId", ChannelDao2.getInstance().getChannel(door.getId(), 0).getId())
                .putExtra("playbackType", -1).putExtra("startTime", day.getTime());
        day.set(Calendar.HOUR_OF_DAY, 23);
        picked.putExtra("endTime", day.getTime());
        tab.onActivityResult(120, Activity.RESULT_OK, picked);

        final PlayWindow window = (PlayWindow) activity.findViewById(R.id.playwindow);
        assertTrue(StandInDevices.await(() -> window.isStreamPlayed(0)));
        RecordQueryResult records = (RecordQueryResult) window.getFlag(0, "winCell");
        assertFalse(records.getFiles().isEmpty());
        Calendar begin = Calendar.getInstance();
        begin.setTime(records.getStartDate());
        assertEquals(3, begin.get(Calendar.DAY_OF_MONTH));
        assertEquals(records.getStartDate().getTime() / 1000, window.getCurTime(0));

        activity.findViewById(R.id.manage).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceListPlaybackActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("sourcemoduledoor", request.intent.getStringExtra("sourceModule"));
    }
}
