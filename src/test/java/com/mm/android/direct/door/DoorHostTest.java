package com.mm.android.direct.door;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20: the door host opened from the start screen shows its preview with the menu closed; the
 * preview's menu button opens the menu, a row closes it again; the account row opens the sign-in
 * while signed out and the account screen while signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorHostTest {

    @Test
    public void menuOpensFromTheTitleAndAccountRowSignsIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInDevices.await(() -> true);
        main.findViewById(R.id.door_module_area).performClick();
        Intent toDoor = shadowOf(main).getNextStartedActivity();
        final Activity host = Robolectric.buildActivity(DoorActivity.class, toDoor).setup().get();
        View menu = host.findViewById(R.id.door_menu_list);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.playwindow).getVisibility());

        host.findViewById(R.id.title_left_image).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        StandInDevices.clickMenu(host, R.id.door_menu_list, 3);
        assertEquals(View.GONE, menu.getVisibility());
        // the local files fill the host's title bar, whose menu button opens the menu again
        assertEquals(View.VISIBLE, host.findViewById(R.id.door_tag).getVisibility());
        host.findViewById(R.id.title_left_image).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        StandInDevices.clickMenu(host, R.id.door_menu_list, 7);
        Intent signIn = shadowOf(host).getNextStartedActivity();
        assertEquals("com.mm.android.usermodule.UserLoginActivity", signIn.getComponent().getClassName());
        assertEquals(1, signIn.getIntExtra("from", -1));

        StandInDevices.signIn("tester@example.com");
        StandInDevices.clickMenu(host, R.id.door_menu_list, 7);
        Intent account = shadowOf(host).getNextStartedActivity();
        assertEquals(UserAccountInfoActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(1, account.getIntExtra("from", -1));
    }
}
