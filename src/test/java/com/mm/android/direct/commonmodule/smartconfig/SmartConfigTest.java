/*
 * Checks that smart config, started with a serial, ends on Step3Fragment with the phone on a Wi-Fi
 * network named HomeWiFi. The test reports Wi-Fi to ConnectivityManager and the SSID to
 * WifiManager, then types a password on the first step and taps next. assertReachable is public
 * and static because other screens' tests use it to check that each control is visible and fits in
 * the window.
 */
package com.mm.android.direct.commonmodule.smartconfig;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart config sends the phone's Wi-Fi to the device and searches until the stand-in device answers. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest {

    /** The view lies inside the window with a size, where the user can see and reach it. */
    public static void assertReachable(View view) {
        // getLocationInWindow fills this with x and y; only y is checked.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, in a root view 1920 tall, a view at y 1850 with a height of 100 ends at
        // 1950 and fails, while one at y 1800 ends at 1900 and passes.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    @Test
    public void configRunsUntilTheDeviceIsFound() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi is set both by type and as the active network, so a lookup of either kind sees it.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNet);
        shadowOf(cm).setActiveNetworkInfo(wifiNet);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"HomeWiFi\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        Intent intent = new Intent(app, SmartConfigActivity.class).putExtra("devSN", "FHV1A2B3C4D5").putExtra("type", 1);
        SmartConfigActivity activity = Robolectric.buildActivity(SmartConfigActivity.class, intent).setup().get();
        Fragment step1 = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        // The screen shows the SSID without the quotes that WifiInfo adds.
        assertEquals("HomeWiFi", ((TextView) step1.getView().findViewById(R.id.ssid)).getText().toString());
        ((EditText) step1.getView().findViewById(R.id.wifi_pwd)).setText("home-pass");
        // Idling lets layout and posted work finish before sizes and positions are measured.
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.title_left_image, R.id.step_tips, R.id.ssid, R.id.wifi_pwd, R.id.display_password, R.id.next}) {
            assertReachable(activity.findViewById(id));
        }
        step1.getView().findViewById(R.id.next).performClick();

        Fragment shown = null;
        // This polls up to 200 rounds of 100 ms of looper time and a 10 ms sleep until the search
        // reaches step 3.
        for (int i = 0; i < 200 && !(shown instanceof Step3Fragment); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        }
        assertEquals(Step3Fragment.class, shown.getClass());
        // Step 3 receives the serial and the network name as fragment arguments.
        assertEquals("FHV1A2B3C4D5", shown.getArguments().getString("devSN"));
        assertEquals("HomeWiFi", shown.getArguments().getString("ssid"));
    }
}
