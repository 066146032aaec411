package com.mm.android.direct.cctv.push;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the push tab opens the push subscriptions of the phone's devices. */
@RunWith(RobolectricTestRunner.class)
public class PushTabSubscriptionTest {

    @Test
    public void pushTabOpensTheSubscriptions() {
        DeviceInfo camera = StandInDevices.storeDevice(new DeviceInfo(), 0, "Porch");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, 6); // the push events
        host.findViewById(R.id.push_config).performClick();
        Intent subscriptions = shadowOf(host).getNextStartedActivity();
        assertEquals(DevicePushActivity.class.getName(), subscriptions.getComponent().getClassName());

        DevicePushActivity screen = Robolectric.buildActivity(DevicePushActivity.class, subscriptions).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.device_listview);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View desc = list.getAdapter().getView(i, null, list).findViewById(R.id.device_push_desc);
            listed |= desc != null && String.valueOf(camera.getId()).equals(String.valueOf(((TextView) desc).getHint()));
        }
        assertTrue("the phone's camera is listed for subscribing", listed);
    }
}
