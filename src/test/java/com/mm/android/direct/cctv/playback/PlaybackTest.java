package com.mm.android.direct.cctv.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectPBCamera;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the playback screen finds the records of a chosen day on the stand-in device, plays and seeks one. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private PlaybackFragment playback;
    private PlayWindow window;

    @Before
    public void openPlayback() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        playback = new PlaybackFragment();
        host.switchFragment(playback);
        host.getSupportFragmentManager().executePendingTransactions();
        window = playback.getView().findViewById(R.id.playwindow);
    }

    /** The channel and day as the channel picker hands them back. */
    private void pick(int channelId, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, dayOfMonth, 0, 0, 0);
        Date start = day.getTime();
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        Intent picked = new Intent();
        picked.putExtra("channelId", channelId);
        picked.putExtra("playbackType", -1);
        picked.putExtra("startTime", start);
        picked.putExtra("endTime", day.getTime());
        playback.onActivityResult(120, Activity.RESULT_OK, picked);
    }

    @Test
    public void findsAndPlaysARecordOfTheDayAndSeeks() throws InterruptedException {
        pick(StandInDevice.add(INetSDK.setting("password")), 1);
        StandInDevice.await(() -> window.isStreamPlayed(0));
        DirectPBCamera camera = (DirectPBCamera) window.getCamera(0);
        RecordQueryResult records = (RecordQueryResult) window.getFlag(0, "winCell");
        assertFalse(records.getFiles().isEmpty());
        Calendar begin = Calendar.getInstance();
        begin.setTime(records.getStartDate());
        assertEquals(1, begin.get(Calendar.DAY_OF_MONTH));
        assertTrue(window.isStreamPlayed(0));
        assertEquals(records.getStartDate().getTime() / 1000, window.getCurTime(0));

        // the seek bar reports seconds since 1970
        long noon = records.getStartDate().getTime() / 1000 + 12 * 3600;
        playback.onSeekBarStop(null, noon, 0);
        StandInDevice.await(() -> window.getCurTime(0) == noon);
        assertEquals(noon, window.getCurTime(0));
        assertEquals(DirectPBCamera.class, camera.getClass());
    }

    @Test
    public void aWrongPasswordFindsNothingToPlay() throws InterruptedException {
        pick(StandInDevice.add("wrong"), 2);
        StandInDevice.await(() -> false);
        assertNull(window.getCamera(0));
        assertFalse(window.isStreamPlayed(0));
    }
}
