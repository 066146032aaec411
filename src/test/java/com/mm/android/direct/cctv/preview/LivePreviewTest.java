package com.mm.android.direct.cctv.preview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.PlayerComponentApi;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: from MainActivity the live preview opens a channel of the stand-in device and saves a snapshot. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {

    @Before
    public void setUp() {
        onWifiWithStorage();
    }

    /** The app's VKAttachManager stops for good when a test's application terminates, so each case runs in a class (a JVM) of its own. */
    static void onWifiWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static PlayWindow openPreview(int channelId) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LivePreviewFragment preview = new LivePreviewFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("gIds", new ArrayList<>(Collections.singletonList(channelId)));
        preview.setArguments(args);
        host.switchFragment(preview);
        host.getSupportFragmentManager().executePendingTransactions();
        PlayWindow window = preview.getView().findViewById(R.id.playwindow);
        StandInDevice.await(() -> window.isStreamPlayed(0)
                || window.getPlayerStatus(0) == PlayerComponentApi.STATUS_FAILED);
        return window;
    }

    @Test
    public void opensTheChannelAndSavesASnapshot() throws InterruptedException {
        PlayWindow window = openPreview(StandInDevice.add(INetSDK.setting("password")));
        DirectRTCamera camera = (DirectRTCamera) window.getCamera(0);
        assertEquals(INetSDK.setting("address"), camera.getLoginParam().getDeviceSequence());
        assertEquals(0, camera.getChannel());
        assertTrue(window.isStreamPlayed(0));

        // the menu drops taps within 500 ms of the last one, counted on the app's clock
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((android.app.Activity) window.getContext()).findViewById(R.id.menu_capture).performClick();
        File[] shots = new File(Environment.getExternalStorageDirectory(), "snapshot")
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
    }
}
