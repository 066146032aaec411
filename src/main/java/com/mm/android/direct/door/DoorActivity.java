/*
 * Hosts the door station screens in one content container, switched from a side menu list that
 * onCreate builds. A row tap goes through openMenuItem, which closes the menu and then either
 * starts the account flow or replaces the content with a fragment made from SCREENS by class name,
 * and then marks the row. Other code reaches the host through the static instance: it stacks pages
 * with showFragment, or jumps to a row with the show* shortcuts, which use the same openMenuItem
 * path. currentFragment follows each switch, and onKeyDown asks it first, then the registered
 * listener, before back closes the menu or pops a stacked page.
 */
package com.mm.android.direct.door;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.direct.cloud.util.CloudLoginUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.adapter.MenuListSwipeRecyclerAdapter;
import com.mm.android.direct.gdmssphone.data.MenuItem2;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.session.AppSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The door station tab host: a side ("reside") menu whose rows switch the screen shown in
 * content. Screens are made from their class names when their row is picked; the last row is the
 * account entry. The menu opens from a screen's title button and closes when a row is picked or
 * on back. The title bar above the content is shown only for the screens that fill it.
 */
public class DoorActivity extends BaseFragmentActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
     * newer DoorActivity created before the old one is destroyed keeps its reference; it is null
     * when no DoorActivity exists.
     */
    public static DoorActivity instance;

    /** The shown door screen sees key presses first: false when it took the key, true to let the host go on. */
    public interface KeyHandler {
        boolean handleKey(int keyCode, KeyEvent event);
    }

    /**
     * Index i is the screen of menu row i, so this order must match the names array in onCreate.
     * There are seven entries for eight rows, and row 7 (ACCOUNT) has no screen here.
     */
    private static final String[] SCREENS = {
            "com.mm.android.direct.door.DoorPreviewFragment",
            "com.mm.android.direct.door.playback.PlayBackTabFragment",
            "com.mm.android.direct.door.eventmassage.PushDoorCenterFragment",
            "com.mm.android.direct.door.localfile.DoorLocalFileTabFragment",
            "com.mm.android.direct.cctv.devicemanager.DeviceManagerFragment",
            "com.mm.android.direct.cloud.storage.view.CloudStorageFragment",
            "com.mm.android.direct.gdmssphone.setting.UniSettingFragment"};
    /**
     * These are menu row positions, which are also indexes into SCREENS: 1 is the playback tab, 5
     * is cloud storage and 7 is the account row.
     */
    private static final int PLAYBACK = 1;
    private static final int CLOUD_STORAGE = 5;
    private static final int ACCOUNT = 7;

    private View sideMenu;
    private View titleBar;
    private MenuListSwipeRecyclerAdapter menuAdapter;
    private final List<MenuItem2> menuItems = new ArrayList<>();
    private Fragment currentFragment;
    /**
     * The listener gets keys after the shown fragment; returning false from its onKeyDown consumes
     * the key.
     */
    private CCTVMainActivity.FragmentEventListener fragmentEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.door_main_layout);

        titleBar = findViewById(R.id.title);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the menu based on its current visibility, so the same button both opens
                // and closes it.
                toggleResideMenu(!isResideMenuOpen());
            }
        });
        // The position of each name here is its row position and its MenuItem2 id, and
        // openMenuItem indexes SCREENS and the constants by that position.
        int[] names = {R.string.fun_preview, R.string.fun_playback, R.string.fun_event_list, R.string.fun_local_file,
                R.string.fun_dev_manage, R.string.fun_cloud_storage, R.string.fun_general_setting,
                R.string.user_account_manager};
        for (int i = 0; i < names.length; i++) {
            menuItems.add(new MenuItem2(i, getString(names[i]), 0));
        }
        final RecyclerView menuList = (RecyclerView) findViewById(R.id.door_menu_list);
        sideMenu = menuList;
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuAdapter = new MenuListSwipeRecyclerAdapter(menuItems, this);
        menuList.setAdapter(menuAdapter);
        // Click listeners are set as each row view attaches and cleared as it detaches, because
        // RecyclerView reuses views. The position is read at click time, so a reused view opens
        // the row it now shows; NO_POSITION (a view being removed) and fast repeat clicks are
        // ignored.
        menuList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = menuList.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION && !CommonUtils3.isFastClick()) {
                            openMenuItem(position, null);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });

        // Only a first start opens the preview, passing the launch extras as its arguments; after
        // a recreation the fragment manager restores the content instead.
        if (savedInstanceState == null) {
            openMenuItem(0, getIntent().getExtras());
        }
    }

    /**
     * Position 7 must be checked before the array lookup, because SCREENS ends at index 6; any
     * position above 7 would throw there.
     */
    private void openMenuItem(int position, Bundle args) {
        toggleResideMenu(false);
        if (position == ACCOUNT) {
            openAccount();
            return;
        }
        replaceFragment(Fragment.instantiate(this, SCREENS[position], args), R.id.content);
        // The door menu has only group 0, which updateMenuSelection ignores anyway.
        updateMenuSelection(0, position);
    }

    /** The account entry: the sign-in while signed out, the account screen while signed in. */
    private void openAccount() {
        if (CloudLoginUtils.isLoggedIn(this)) {
            startActivity(new Intent(this, UserAccountInfoActivity.class).putExtra("from", 1));
        } else {
            showCloudStorageLogin(1);
        }
    }

    /** Marks a menu row; the door menu has one group. */
    public void updateMenuSelection(int group, int position) {
        // notifyDataSetChanged redraws every row, which clears the mark of the row that was
        // selected before.
        menuAdapter.setSelectedPosition(position);
        menuAdapter.notifyDataSetChanged();
    }

    /** The shown screen changes: the title bar stays hidden unless the new screen fills it. */
    public void replaceFragment(Fragment fragment, int containerId) {
        titleBar.setVisibility(View.GONE);
        FragmentManager manager = getSupportFragmentManager();
        // Popping the whole back stack, inclusive and at once, removes the pages stacked by
        // showFragment before the replace runs, so back after a switch cannot return to a page of
        // the previous screen.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss lets a switch made after the state was saved (for example from a
        // callback) go through instead of throwing, at the cost of not surviving a recreation.
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /** Stacks a screen over the shown one; back returns to it. */
    public void showFragment(Fragment fragment) {
        showFragment(fragment, null);
    }

    /**
     * The tag is both the fragment tag and the back stack entry name; the public overload passes
     * null for both.
     */
    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, tag).addToBackStack(tag)
                .commitAllowingStateLoss();
        // Popping the page later does not reset currentFragment here; a screen can hand it back
        // through setCurrentFragment.
        currentFragment = fragment;
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    public void setFragmentEventListener(CCTVMainActivity.FragmentEventListener listener) {
        fragmentEventListener = listener;
    }

    public void showPlaybackTab() {
        openMenuItem(PLAYBACK, null);
    }

    public void showCloudStorage() {
        openMenuItem(CLOUD_STORAGE, null);
    }

    /** The cloud storage page is also where storage is taken out. */
    public void showCloudStorageCreate() {
        showCloudStorage();
    }

    public void showCloudStorageLogin(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        AppSession.getLoginProvider().startLogin(this, bundle);
    }

    public void showCloudRecordQuery(String deviceSn, String channelIndex, int parentIndex) {
        Bundle args = new Bundle();
        args.putString("DEVICE_SNCODE", deviceSn);
        args.putString("CHANNEL_INDEX", channelIndex);
        args.putInt("CLOUD_STORAGE_PARENT_INDEX", parentIndex);
        // The fixed tag lets this page be found by tag, and it also names its back stack entry.
        showFragment(Fragment.instantiate(this, "com.mm.android.direct.cloud.storage.CloudRecordQueryFragment", args),
                "tag_CloudRecordQueryFragment");
    }

    /** Back from a door screen shows the menu. */
    public void showMenuHint() {
        toggleResideMenu(true);
    }

    /**
     * GONE also takes the menu out of the layout, and isResideMenuOpen reads exactly this
     * visibility back.
     */
    public void toggleResideMenu(boolean open) {
        if (open) {
            sideMenu.setVisibility(View.VISIBLE);
        } else {
            sideMenu.setVisibility(View.GONE);
        }
    }

    public boolean isResideMenuOpen() {
        return sideMenu.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each of the three handlers consumes a key by returning false. A fragment that implements
        // both interfaces runs both of them when the first one passes the key on.
        if (currentFragment instanceof KeyHandler && !((KeyHandler) currentFragment).handleKey(keyCode, event)) {
            return true;
        }
        if (currentFragment instanceof CCTVMainActivity.KeyDownHandler
                && !((CCTVMainActivity.KeyDownHandler) currentFragment).handleKeyDown(keyCode, event)) {
            return true;
        }
        if (fragmentEventListener != null && !fragmentEventListener.onKeyDown(keyCode, event)) {
            return true;
        }
        // For back, an open menu closes first; otherwise one stacked page is popped. Only with
        // neither does the default handling run, which ends the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isResideMenuOpen()) {
                toggleResideMenu(false);
                return true;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /** The tab the user is on, which a forced sign-out returns to (MultiLoginListenerService). */
    @Override
    protected void onResume() {
        PreferenceHelper.saveInMemoryPosition(getApplicationContext(), "DOOR");
        super.onResume();
    }
}
