package com.mm.android.direct.cctv.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.PlayerComponentApi;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.VKAttachManager;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From MainActivity the live preview opens a channel of the stand-in device picked in the channel list and saves a snapshot. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {

    @Before
    public void setUp() throws Exception {
        onWifiWithStorage();
        // the screens' double-tap guard keeps the last tap in a static, which a fresh app process starts without
        java.lang.reflect.Field lastTap = com.mm.android.direct.commonmodule.utility.CommonUtils3.class
                .getDeclaredField("lastTapTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        com.mm.android.direct.StandInDevices.forgetLastTap();
        // the key reader a channel waits for before it plays stops for good when a test's
        // application terminates; a fresh app process starts with it running
        java.lang.reflect.Field stopped = VKAttachManager.class.getDeclaredField("stopped");
        stopped.setAccessible(true);
        if (stopped.getBoolean(VKAttachManager.getInstance())) {
            stopped.setBoolean(VKAttachManager.getInstance(), false);
            VKAttachManager.getInstance().start(RuntimeEnvironment.getApplication());
        }
    }

    /** Turns the phone ("+land" or "+port"): the host is told of the new configuration, as Android tells it. */
    public static void turn(ActivityController<?> controller, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
    }

    /** Wi-Fi connected (the preview asks before playing on mobile data) and storage mounted. */
    public static void onWifiWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps (the screens drop a tap within 500 ms of the last one, counted on the app's clock). */
    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    private static void visibleImages(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleImages(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The CCTV host opens on the live preview; the first window's open button (the one button an
     * empty window shows) starts the channel list, where the stand-in device's first channel is
     * picked.
     */
    static PlayWindow openPreview(String password) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LivePreviewFragment preview = (LivePreviewFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        StandInDevice.add(password);
        PlayWindow window = preview.getView().findViewById(R.id.playwindow);
        List<View> buttons = new ArrayList<>();
        visibleImages((View) window.getWindowByPosition(0), buttons);
        assertEquals(1, buttons.size());
        tap(buttons.get(0));

        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        ListView tree = list.findViewById(R.id.list_tree);
        // rows: favourites, devices, the stand-in device; tapping the device opens its channels below it
        assertEquals("Stand-in", ((TextView) tree.getAdapter().getView(2, null, tree)
                .findViewById(R.id.device_item_desc)).getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(tree).performItemClick(2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(tree).performItemClick(3);
        assertTrue(list.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        StandInDevice.await(() -> window.isStreamPlayed(0)
                || window.getPlayerStatus(0) == PlayerComponentApi.STATUS_FAILED);
        return window;
    }

    /**
     * The title's open button lists the channels, where the stand-in device's first two are ticked
     * and started; answers the play window once both play.
     */
    static PlayWindow openTwoChannels(CCTVMainActivity host) throws InterruptedException {
        StandInDevice.add(INetSDK.setting("password"));
        tap(host.findViewById(R.id.title_right_image));
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        ListView tree = list.findViewById(R.id.list_tree);
        // rows: favourites, devices, the stand-in device and, once tapped, its channels; two are ticked
        for (int row : new int[] {2, 3, 4}) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            shadowOf(tree).performItemClick(row);
        }
        tap(list.findViewById(R.id.start_parent));
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        PlayWindow window = host.findViewById(R.id.playwindow);
        StandInDevice.await(() -> window.isStreamPlayed(0) && window.isStreamPlayed(1));
        return window;
    }

    @Test
    public void opensTheChannelAndSavesASnapshot() throws InterruptedException {
        PlayWindow window = openPreview(INetSDK.setting("password"));
        DirectRTCamera camera = (DirectRTCamera) window.getCamera(0);
        assertEquals(INetSDK.setting("address"), camera.getLoginParam().domain);
        assertEquals(0, camera.getChannel());
        assertTrue(window.isStreamPlayed(0));

        tap(((android.app.Activity) window.getContext()).findViewById(R.id.menu_capture));
        File[] shots = new File(Environment.getExternalStorageDirectory(), "snapshot")
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);

        // the next empty window's open button starts the channel list again
        List<View> open = new ArrayList<>();
        visibleImages((View) window.getWindowByPosition(1), open);
        tap(open.get(0));
        assertEquals(DeviceListActivity.class.getName(), shadowOf((android.app.Activity) window.getContext()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** With the local settings' capture mode of three pictures, one snapshot tap saves three pictures, one a second. */
    @Test
    public void aThreePictureCaptureSavesThree() throws InterruptedException {
        com.mm.android.direct.business.config.MenuItemStore.getInstance(RuntimeEnvironment.getApplication()).setCaptureMode(1);
        PlayWindow window = openPreview(INetSDK.setting("password"));
        tap(((android.app.Activity) window.getContext()).findViewById(R.id.menu_capture));
        File dir = new File(Environment.getExternalStorageDirectory(), "snapshot");
        // the pictures are named by the second they are taken in, so the app's clock goes on as they are taken
        for (int i = 0; i < 50 && dir.listFiles((d, name) -> name.endsWith(".jpg")).length < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        assertEquals(3, dir.listFiles((d, name) -> name.endsWith(".jpg")).length);
    }

    /** The zoom buttons shown over the play window go with a snapshot and come back on the next zoom tap. */
    @Test
    public void zoomButtonsComeBackAfterASnapshot() throws InterruptedException {
        PlayWindow window = openPreview(INetSDK.setting("password"));
        android.app.Activity host = (android.app.Activity) window.getContext();
        ViewGroup overWindow = (ViewGroup) window.getParent();
        tap(host.findViewById(R.id.cloud_ptz_zoom));
        View zoom = (View) host.findViewById(R.id.child_plus).getParent();
        assertEquals(overWindow, zoom.getParent());

        tap(host.findViewById(R.id.menu_capture));
        assertEquals(null, zoom.getParent());
        tap(host.findViewById(R.id.cloud_ptz_zoom));
        assertEquals(overWindow, zoom.getParent());
    }

    /**
     * Two channels opened together from the title's open button play on through a turn
     * to landscape and back, the same screen laid out full screen and then with its controls.
     */
    @Test
    public void twoChannelsPlayOnThroughATurn() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        CCTVMainActivity host = controller.get();
        PlayWindow window = openTwoChannels(host);
        assertTrue(window.isStreamPlayed(0) && window.isStreamPlayed(1));

        turn(controller, "+land");
        StandInDevice.await(() -> false);
        assertTrue(controller.get() == host && window.isStreamPlayed(0) && window.isStreamPlayed(1));
        assertEquals(View.VISIBLE, host.findViewById(R.id.preview_landscape).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.menu_layout).getVisibility());

        turn(controller, "+port");
        StandInDevice.await(() -> false);
        assertTrue(window.isStreamPlayed(0) && window.isStreamPlayed(1));
        assertEquals(View.GONE, host.findViewById(R.id.preview_landscape).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.menu_layout).getVisibility());
    }

    /**
     * Tool mode: in landscape the bar's PTZ opens the PTZ bar, whose PTZ takes the tool mode; a
     * turn back to portrait leaves tool mode and both channels play on in the portrait layout.
     */
    @Test
    public void landscapePtzThenATurnBackKeepsBothPlaying() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        CCTVMainActivity host = controller.get();
        PlayWindow window = openTwoChannels(host);
        turn(controller, "+land");
        View cloud = host.findViewById(R.id.menu_hor_cloud);
        tap(cloud);
        StandInDevice.await(cloud::isSelected); // its tool mode is taken on a thread; the next tap's must follow it
        View ptz = host.findViewById(R.id.menu_hor_ptz);
        assertTrue(ptz.isShown());
        tap(ptz);
        StandInDevice.await(ptz::isSelected);
        assertTrue(ptz.isSelected());

        turn(controller, "+port");
        StandInDevice.await(() -> false);
        assertTrue(window.isStreamPlayed(0) && window.isStreamPlayed(1));
        assertFalse(ptz.isSelected());
        assertEquals(View.GONE, host.findViewById(R.id.preview_landscape).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.menu_layout).getVisibility());
    }
}
