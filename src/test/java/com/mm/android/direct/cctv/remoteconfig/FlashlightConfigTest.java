/*
 * Walks the remote config menu to the flash light screen, switches the light on there and checks
 * that the device keeps it. The helper open taps menu rows by their titles and waits for the
 * screen they start, whose intent carries the device's config as the flashLightInfo extra. The
 * test reads that extra before and after saving, so the second value comes from a new query rather
 * than from the screen.
 */
package com.mm.android.direct.cctv.remoteconfig;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightConfigActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flash light row of a camera's remote config opens its switch, which the device keeps. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightConfigTest {

    /** The menu's rows titled as given, tapped in turn; the screen started with the config the device answers. */
    private static Intent open(TeleConfigListActivity config, int... titles) throws Exception {
        // This helper answers no channel chooser: it expects the last tapped row to start its
        // screen itself, and a title with no matching row is skipped without failing.
        ListView view = config.getListView();
        for (int title : titles) {
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                if (PirLightTest.shows(view.getAdapter().getView(i, null, view), config.getString(title))) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the menu's double-tap guard
                    view.performItemClick(null, i, i);
                    break;
                }
            }
        }
        // Polls until the menu has started an activity; the caller must clear earlier started
        // activities first, or an older intent is returned.
        return RemoteConfigTest.await(() -> shadowOf(config).getNextStartedActivity());
    }

    @Test
    public void theFlashLightIsSwitchedOnAndReadBack() throws Exception {
        StandInDevice.add(INetSDK.setting("password"));
        ActivityController<TeleConfigListActivity> menu = PirLightTest.openRemoteConfig();
        TeleConfigListActivity config = menu.get();
        // Drops the activities started while reaching the menu, so open returns the flash light
        // screen's intent.
        shadowOf(config).clearNextStartedActivities();
        Intent open = open(config, R.string.tele_config_alarm, R.string.tele_config_flash_light);
        assertFalse(((CFG_FLASH_LIGHT) open.getSerializableExtra("flashLightInfo")).bEnable);
        // The menu is paused while the screen is in front and resumed after the screen finishes,
        // as a visit to the screen would drive its lifecycle.
        menu.pause();
        FlashlightConfigActivity screen = Robolectric.buildActivity(FlashlightConfigActivity.class, open).setup().get();
        assertEquals(screen.getString(R.string.tele_config_flash_light),
                ((TextView) screen.findViewById(R.id.title_center)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.flashlight_enable_btn)).performClick();
        String saved = screen.getString(R.string.common_msg_save_cfg_success);
        // The success toast appears only once the save has been answered, so it is awaited rather
        // than checked at once.
        RemoteConfigTest.await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.title_left_image).performClick();
        assertTrue(screen.isFinishing());
        menu.resume();

        // The alarm group is still open from the first visit, so only the flash light row is
        // tapped; the new intent must now carry bEnable true.
        Intent again = open(config, R.string.tele_config_flash_light);
        assertTrue(((CFG_FLASH_LIGHT) again.getSerializableExtra("flashLightInfo")).bEnable);
    }
}
