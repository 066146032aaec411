/*
 * Drives the app from its main screen to a camera's remote config menu and on to the light screen
 * of one channel, then checks that an enabled light and a schedule period saved there come back
 * from the device for that channel only. The static helpers are shared with FlashlightConfigTest
 * and RemoteConfigTest: openRemoteConfig builds each screen in turn from the intent the previous
 * one started, tapRows picks menu rows by their shown titles and answers the channel chooser, and
 * await polls the main looper until a device answer shows up. Rows are matched by exact text, so
 * the helpers depend on the shown strings.
 */
package com.mm.android.direct.cctv.remoteconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.cctv.remoteconfig.pir.LightConfigActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The light row of a camera's remote config finds the channel's light among the device's caps; the light is
 * turned on with an evening schedule for one channel, and the row read again shows it on that channel alone.
 */
@RunWith(RobolectricTestRunner.class)
public class PirLightTest {

    /**
     * Each of at most 500 rounds advances the main looper by 50 ms and then sleeps 20 ms of real
     * time, so tasks working off the main thread can post back; a null or Boolean.FALSE result
     * means not yet, so both lookups and yes/no conditions can be awaited. After about 10 s of
     * real time it fails the test with an AssertionError.
     */
    private static <T> T await(Callable<T> result) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = result.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the device");
    }

    /**
     * Depth-first search for the first list that already holds an item; it returns null while the
     * device list is still empty, so await keeps polling.
     */
    private static AdapterView<?> deviceList(View view) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getCount() > 0) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = deviceList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device tab's row of the camera opens its functions, whose remote config row opens the config menu. */
    static ActivityController<TeleConfigListActivity> openRemoteConfig() throws Exception {
        // MainActivity starts CCTVMainActivity on creation, so its first started intent builds the
        // next screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the preview's first-use guide
        // Drops what the main screen started on creation, so the intent read after the device row
        // is tapped is that row's.
        shadowOf(cctv).clearNextStartedActivities();
        // Opens the side menu's entry at findMenuPosition(3), the device tab, whose list is then
        // searched below.
        StandInDevices.clickMenu(cctv, R.id.cctv_menu_list, cctv.findMenuPosition(3));
        AdapterView<?> list = await(() -> deviceList(cctv.getWindow().getDecorView()));
        for (int i = 0; i < list.getCount(); i++) {
            // Only a row holding a DeviceInfo with an id of zero or more is tapped, and only the
            // first such row.
            if (list.getItemAtPosition(i) instanceof DeviceInfo && ((DeviceInfo) list.getItemAtPosition(i)).getId() >= 0) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        // The device row starts the functions screen for a result; that intent builds
        // DeviceFunctionActivity.
        Intent open = shadowOf(cctv).getNextStartedActivityForResult().intent;
        DeviceFunctionActivity<?> functions = Robolectric.buildActivity(DeviceFunctionActivity.class, open).setup().get();
        functions.findViewById(R.id.device_function_cloud_remote_config).performClick();
        final ActivityController<TeleConfigListActivity> config = Robolectric.buildActivity(TeleConfigListActivity.class,
                shadowOf(functions).getNextStartedActivityForResult().intent).setup();
        // The menu's rows appear only after the device has answered, so the menu is returned once
        // its list has an item.
        await(() -> config.get().getListView().getAdapter().getCount() > 0);
        return config;
    }

    /**
     * True when the view or any view beneath it is a TextView whose text equals text exactly; used
     * both to find menu rows and to check disk rows.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The menu's rows titled as given, tapped in turn; the channel chooser answered with the channel. */
    static void tapRows(TeleConfigListActivity config, int channel, int... titles) {
        ListView view = config.getListView();
        for (int title : titles) {
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                // Only the first row showing the title is tapped; a title with no matching row is
                // skipped here and then shows up as a failed chooser check below.
                if (shows(view.getAdapter().getView(i, null, view), config.getString(title))) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the menu's double-tap guard
                    view.performItemClick(null, i, i);
                    break;
                }
            }
        }
        // The last tapped row must start the channel chooser for a result; its target class is
        // asserted before it is answered.
        ShadowActivity.IntentForResult chooser = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(ChannelChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // Cleared before answering, so a later getNextStartedActivity yields the config screen the
        // menu starts for the channel, not the chooser.
        shadowOf(config).clearNextStartedActivities();
        // Hands back the channel as channelNum with RESULT_OK, and the menu goes on with that
        // channel.
        shadowOf(config).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("channelNum", channel));
    }

    /** The light screen of a channel, opened with the config the device answers. */
    private static Intent openLight(TeleConfigListActivity config, int channel, boolean groupOpen) throws Exception {
        // The alarm group's row needs a tap only on the first visit; later visits in the same menu
        // tap the PIR row alone.
        if (groupOpen) {
            tapRows(config, channel, R.string.remote_type_alarm_PIR);
        } else {
            tapRows(config, channel, R.string.tele_config_alarm, R.string.remote_type_alarm_PIR);
        }
        Intent light = await(() -> shadowOf(config).getNextStartedActivity());
        assertEquals(LightConfigActivity.class.getName(), light.getComponent().getClassName());
        return light;
    }

    /**
     * The light config travels as the serialized LightPara extra of the screen's intent.
     */
    private static NET_CFG_COAXIAL_LIGHT_INFO light(Intent open) {
        return (NET_CFG_COAXIAL_LIGHT_INFO) open.getSerializableExtra("LightPara");
    }

    @Test
    public void aChannelsLightIsTurnedOnWithItsScheduleAndReadBack() throws Exception {
        StandInDevice.add(INetSDK.setting("password"));
        ActivityController<TeleConfigListActivity> menu = openRemoteConfig();
        TeleConfigListActivity config = menu.get();
        // Channel 1's light starts off, so the saved change is visible in the read-back.
        Intent open = openLight(config, 1, false);
        assertFalse(light(open).bEnable);
        menu.pause();
        // The screen is built from the menu's own intent, so it starts with the config the device
        // answered.
        LightConfigActivity screen = Robolectric.buildActivity(LightConfigActivity.class, open).setup().get();
        screen.findViewById(R.id.enable_btn).performClick();
        // the schedule: Monday's first period becomes 18:00-23:30
        screen.findViewById(R.id.detect_time_layout).performClick();
        ShadowActivity.IntentForResult show = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DetectShowActivity.class.getName(), show.intent.getComponent().getClassName());
        ArrayList<String> times = show.intent.getStringArrayListExtra("time");
        // Index 6 is read back as stuTimeSection[1][0], the first period of day 1 at six entries
        // per day; its leading 1 comes back as that period's bEnable value 1.
        times.set(6, "1 18:00:00-23:30:00");
        // Answers the schedule screen with the edited list, as a confirmed edit would.
        shadowOf(screen).receiveResult(show.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("time", times));
        screen.findViewById(R.id.title_right_image).performClick();
        // The screen finishes only after the save is answered; isFinishing returns false until
        // then, which await treats as not yet.
        assertTrue(await(screen::isFinishing));
        assertEquals(screen.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        menu.resume();

        // Read again through the still open group, channel 1 now shows the light enabled with the
        // 18:00 to 23:30 period.
        NET_CFG_COAXIAL_LIGHT_INFO after = light(openLight(config, 1, true));
        assertTrue(after.bEnable);
        assertEquals(1, after.stuTimeSection[1][0].bEnable);
        assertEquals(18, after.stuTimeSection[1][0].iBeginHour);
        assertEquals(23, after.stuTimeSection[1][0].iEndHour);
        assertEquals(30, after.stuTimeSection[1][0].iEndMin);
        // Channel 0 stays off, so the save reached only the chosen channel.
        assertFalse(light(openLight(config, 0, true)).bEnable);
    }
}
