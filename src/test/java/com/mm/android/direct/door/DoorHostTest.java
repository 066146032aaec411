package com.mm.android.direct.door;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The door host opened from the start screen shows its preview with the menu closed; the
 * preview's menu button opens the menu, a row closes it again; the account row opens the sign-in
 * while signed out and the account screen while signed in; Back on the preview leaves the host.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorHostTest {

    /** The door host as the start screen's door module opens it. */
    public static DoorActivity openHost() throws Exception {
        StandInDevices.forgetLastTap();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // past the start screen's 500 ms tap guard; the test clock stands still
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.door_module_area).performClick();
        Intent toDoor = shadowOf(main).getNextStartedActivity();
        while (!DoorActivity.class.getName().equals(toDoor.getComponent().getClassName())) {
            toDoor = shadowOf(main).getNextStartedActivity();
        }
        return Robolectric.buildActivity(DoorActivity.class, toDoor).setup().get();
    }

    /** The shown screen's own view (the host's title bar, hidden over the preview, has the same ids). */
    static View screenView(DoorActivity host, int id) {
        return host.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(id);
    }

    /** The preview's device list button, then the door named there; the preview plays it. */
    static PlayWindow previewDoor(DoorActivity host, String name) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screenView(host, R.id.title_right_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        while (!DoorDeviceListActivity.class.getName().equals(pick.intent.getComponent().getClassName())) {
            pick = shadowOf(host).getNextStartedActivityForResult();
        }
        Activity list = Robolectric.buildActivity(DoorDeviceListActivity.class, pick.intent).setup().get();
        ListView doors = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < doors.getCount(); i++) {
            if (name.equals(doors.getItemAtPosition(i))) {
                shadowOf(doors).performItemClick(i);
            }
        }
        assertTrue(list.isFinishing());
        shadowOf(host).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return (PlayWindow) host.findViewById(R.id.playwindow);
    }

    @Test
    public void menuOpensFromTheTitleAndAccountRowSignsIn() throws Exception {
        final DoorActivity host = openHost();
        View menu = host.findViewById(R.id.door_menu_list);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.playwindow).getVisibility());

        screenView(host, R.id.title_left_image).performClick();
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

    @Test
    public void backOnThePreviewLeavesTheHost() throws Exception {
        DoorActivity host = openHost();
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(host.isFinishing());
    }
}
