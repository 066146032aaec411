/*
 * Signs in to an account through StandInDevices, opens the push tab's subscription list and checks
 * that only the account's camera is listed there. It then picks that camera, turns its cloud push
 * config on, chooses motion detection on the first channel and saves. Each screen is built by hand
 * from the intent the previous one started, and the channel pick is handed back with
 * receiveResult. Finally it asks Easy4IpComponentApi for the camera's motion status on channel 0
 * and expects it to be on.
 */
package com.mm.android.direct.cctv.push;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.DatabaseHelper;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signed in to the account stand-in: the push tab's Subscribe lists the account's cameras; the
 * camera's cloud push config subscribes motion detection on its channel, which the account keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class PushCloudSubscriptionTest {
    /**
     * The serial of the account's camera; it is used to query the channel's ability status after
     * the save.
     */
    private static final String CAMERA = "4C0123PAZ00001";

    @Test
    public void motionIsSubscribedOnTheAccountsCamera() throws Exception {
        // AsyncTasks run at once on the calling thread, so each screen's loading is done when
        // setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        StandInDevices.signIn("tester@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // fetches the account's devices
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, 6); // the push events
        // push_config starts DevicePushActivity with a plain start, not for a result, so it is
        // read with getNextStartedActivity.
        host.findViewById(R.id.push_config).performClick();
        DevicePushActivity devices = Robolectric.buildActivity(DevicePushActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        ListView list = devices.findViewById(R.id.device_listview);
        List<String> names = new ArrayList<>();
        int row = -1;
        // Position 0 is the pull-to-refresh header and has no device_push_desc view, so the scan
        // starts at 1.
        for (int i = 1; i < list.getAdapter().getCount(); i++) { // after the pull-to-refresh header
            TextView desc = list.getAdapter().getView(i, null, list).findViewById(R.id.device_push_desc);
            // The hint must parse as an integer, or parseInt throws and the test fails. Only rows
            // whose hint is at least 1000000 are collected, and row keeps the last of them.
            if (Integer.parseInt(String.valueOf(desc.getHint())) >= 1000000) {
                names.add(desc.getText().toString());
                row = i;
            }
        }
        // Exactly one such row is expected, so row now points at the camera's row.
        assertEquals("the account's camera is listed", java.util.Arrays.asList("Front Camera"), names);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Picking the camera starts PushCloudConfigActivity for a result.
        ShadowActivity.IntentForResult open = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(PushCloudConfigActivity.class.getName(), open.intent.getComponent().getClassName());
        PushCloudConfigActivity config = Robolectric.buildActivity(PushCloudConfigActivity.class, open.intent).setup().get();

        // The enable switch is turned on before a type is chosen.
        config.findViewById(R.id.push_config_enable_img).performClick();
        ListView types = config.findViewById(R.id.common_list);
        // Position 0 of the type list is the motion detection entry.
        types.performItemClick(null, 0, 0); // motion detection
        // Choosing a type starts CommonSpinnerActivity for a result, to pick the type's channels.
        ShadowActivity.IntentForResult openChannels = shadowOf(config).getNextStartedActivityForResult();
        CommonSpinnerActivity channels = Robolectric.buildActivity(CommonSpinnerActivity.class, openChannels.intent).setup().get();
        ((ListView) channels.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The back button finishes the channel list and leaves the picked channels as its result,
        // which is passed to the config screen on the next line.
        channels.findViewById(R.id.title_left_image).performClick();
        shadowOf(config).receiveResult(openChannels.intent, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
        // The title's right button saves the subscription; the screen finishes once the save is
        // done.
        config.findViewById(R.id.title_right_image).performClick();
        // await returns whether the condition became true, so a save that never finishes fails
        // here.
        assertTrue(StandInDevices.await(config::isFinishing));
        assertEquals(config.getString(R.string.push_push_success), ShadowToast.getTextOfLatestToast());

        // The query JSON asks for the motionDetect status on channel 0 of the camera.
        String kept = Easy4IpComponentApi.instance().GetChannelAbilityStatus(CAMERA,
                "{\"channels\":[{\"channleId\":0,\"type\":[\"motionDetect\"]}]}");
        // The returned JSON is also the failure message, so a failed run shows what was kept.
        assertTrue(kept, kept.contains("\"enable\":\"on\""));
    }
}
