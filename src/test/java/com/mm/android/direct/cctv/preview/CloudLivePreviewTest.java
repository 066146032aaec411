/*
 * Signs in to an account through StandInDevices, goes from MainActivity to the CCTV host's live
 * preview, taps the empty first window's open button, picks the account camera's first channel in
 * DeviceListActivity and checks that window 0 plays that camera's channel 0. Each screen is built
 * by hand from the intent the previous one started, and the pick is handed back with
 * receiveResult. The app's clock is moved on before taps so they are not dropped as repeats.
 */
package com.mm.android.direct.cctv.preview;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.DatabaseHelper;
import com.mm.Api.RTSPCamera;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** For the signed-in account: its camera (stubs/cloud-account.properties) picked in the preview's channel list plays live. */
@RunWith(RobolectricTestRunner.class)
public class CloudLivePreviewTest {

    /** The row of the channel list that reads text. */
    private static int row(ListView tree, String text) {
        // Builds a fresh row view for each adapter position and reads its description, so the
        // match is on the text the row would show. If no row matches, the result is -1.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            // Rows without a device_item_desc view, such as group headers, give null here and are
            // skipped.
            TextView desc = tree.getAdapter().getView(i, null, tree).findViewById(R.id.device_item_desc);
            if (desc != null && text.equals(desc.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void accountCameraPickedInTheChannelListPlaysLive() throws Exception {
        LivePreviewTest.onWifiWithStorage();
        // AsyncTasks run at once on the calling thread, so the account's device fetch is done
        // before the screens read it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        StandInDevices.signIn("tester@example.com");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the tasks posted to the main looper so the preview fragment is in place before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        LivePreviewFragment preview = (LivePreviewFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        PlayWindow window = preview.getView().findViewById(R.id.playwindow);
        // an empty window shows one button, its open button
        View open = null;
        // Keeps the last clickable ImageView among the cell's touchables. If the cell had none,
        // open would stay null and the click below would throw.
        for (View v : ((View) window.getWindowByPosition(0)).getTouchables()) {
            open = v instanceof ImageView && v.hasOnClickListeners() ? v : open;
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        open.performClick();

        // The open button starts DeviceListActivity for a result; its intent is used to build that
        // list here.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        ListView tree = list.findViewById(R.id.list_tree);
        int camera = row(tree, "Front Camera");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Position 2 would be the channel row only because of how the list expands; the channel
        // itself sits at camera + 1.
        shadowOf(tree).performItemClick(camera); // opens its channel below it
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(tree).performItemClick(camera + 1);
        // Passes the list's result code and intent back to the host, as Android would when the
        // list finishes.
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        StandInDevice.await(() -> window.isStreamPlayed(0));

        assertTrue(window.isStreamPlayed(0));
        RTSPCamera played = (RTSPCamera) window.getCamera(0);
        // The serial is the one the signed-in account's camera has, and channel 0 is the first
        // channel picked above.
        assertEquals("4C0123PAZ00001", played.getSn());
        assertEquals(0, played.getChannelNum());
    }
}
