package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.adapter.MenuListSwipeRecyclerAdapter;
import com.mm.android.direct.gdmssphone.setting.UniLocalSettingActivity;
import com.mm.android.direct.gdmssphone.setting.UniSettingFragment;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen opens the CCTV host, whose menu switches its screens; the settings
 * screen leads to the local settings, whose choices are kept for the player.
 */
@RunWith(RobolectricTestRunner.class)
public class CCTVHostTest {

    private Fragment shown(CCTVMainActivity host) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private void pick(CCTVMainActivity host, int menuId) throws Exception {
        RecyclerView menu = host.findViewById(R.id.cctv_menu_list);
        int position = host.findMenuPosition(menuId);
        menu.scrollToPosition(position);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 4000);
        // the menu ignores a second tap within 500 ms (of the looper's clock, which sleeping does not move)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The shown screen's title button; it drops a tap within 500 ms of the last one. */
    private void openMenu(CCTVMainActivity host) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        host.findViewById(R.id.title_left_image).performClick();
    }

    @Test
    public void mainOpensCctvHostAndTabsSwitch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CCTVMainActivity.class.getName(), next.getComponent().getClassName());

        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, next).setup().get();
        assertEquals(host, CCTVMainActivity.instance);
        MenuListSwipeRecyclerAdapter menu = (MenuListSwipeRecyclerAdapter)
                ((RecyclerView) host.findViewById(R.id.cctv_menu_list)).getAdapter();
        assertEquals(CCTVMainActivity.MENU_PREVIEW, menu.getSelectedId());
        assertEquals("com.mm.android.direct.cctv.preview.LivePreviewFragment", shown(host).getClass().getName());
        // the preview fills the window under the closed menu; its title button opens the menu over it
        View side = host.findViewById(R.id.cctv_side_menu);
        assertEquals(View.GONE, side.getVisibility());
        assertEquals(host.findViewById(R.id.fragment_content).getHeight(),
                ((View) host.findViewById(R.id.fragment_content).getParent()).getHeight());
        openMenu(host);
        assertTrue(host.isSideMenuOpen());

        pick(host, CCTVMainActivity.MENU_SETTINGS);
        assertTrue(shown(host) instanceof UniSettingFragment);
        assertEquals(CCTVMainActivity.MENU_SETTINGS, menu.getSelectedId());
        assertFalse(host.isSideMenuOpen());

        // back on the preview (which lets its host go on) first closes the menu, then leaves the app
        openMenu(host);
        pick(host, CCTVMainActivity.MENU_PREVIEW);
        openMenu(host);
        assertTrue(host.isSideMenuOpen());
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(host.isSideMenuOpen());
        assertFalse(host.isFinishing());
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.isFinishing());
    }

    @Test
    public void localSettingsAreKept() throws Exception {
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        // not a tap: the other test's tap, kept in the app's statics, may lie within 500 ms of the reset clock
        host.switchPage(host.findMenuPosition(CCTVMainActivity.MENU_SETTINGS), 0);
        UniSettingFragment settings = (UniSettingFragment) shown(host);
        settings.getView().findViewById(R.id.local_config).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UniLocalSettingActivity.class.getName(), next.getComponent().getClassName());

        UniLocalSettingActivity local = Robolectric.buildActivity(UniLocalSettingActivity.class, next).setup().get();
        boolean before = RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE)
                .getBoolean("harddecoding", false);
        local.findViewById(R.id.local_cfg_hard_decoding_checkbox).performClick();
        assertEquals(!before, RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE)
                .getBoolean("harddecoding", false));

        // the PTZ step is picked in the list picker and comes back as the step shown and kept
        local.findViewById(R.id.setting_ptz).performClick();
        Intent pick = shadowOf(local).getNextStartedActivityForResult().intent;
        CommonSpinnerActivity spinner = Robolectric.buildActivity(CommonSpinnerActivity.class, pick).setup().get();
        ListView list = spinner.findViewById(R.id.list);
        shadowOf(list).performItemClick(2);
        assertTrue(spinner.isFinishing());
        shadowOf(local).receiveResult(pick, shadowOf(spinner).getResultCode(), shadowOf(spinner).getResultIntent());
        assertEquals("3", ((TextView) local.findViewById(R.id.setting_ptz_value)).getText().toString());
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE)
                .getInt("ptz", 0));
    }
}
