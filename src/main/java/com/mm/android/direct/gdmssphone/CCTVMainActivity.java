package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.direct.cloud.util.CloudLoginUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.adapter.MenuListSwipeRecyclerAdapter;
import com.mm.android.direct.gdmssphone.data.MenuItem2;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.session.AppSession;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CCTV tab host: the screen shown in fragment_content fills the window; a side menu (the account
 * row and the rows read from the menu list resource) opens over its left from a screen's title button
 * and closes when a row is picked or on back. Screens are made from their class names, so a screen is
 * only loaded when its row is picked.
 */
public class CCTVMainActivity extends BaseFragmentActivity {
    public static CCTVMainActivity instance;

    static final int MENU_PREVIEW = 1;
    static final int MENU_PLAYBACK = 2;
    static final int MENU_DEVICES = 3;
    static final int MENU_FAVORITE = 4;
    static final int MENU_LOCAL_FILE = 5;
    static final int MENU_SETTINGS = 6;
    static final int MENU_PUSH = 7;
    static final int MENU_CLOUD_STORAGE = 8;
    static final int MENU_DOOR_PREVIEW = 101;
    static final int MENU_ALARM_BOX = 102;

    private static final Map<Integer, String> SCREENS = new HashMap<>();

    static {
        SCREENS.put(MENU_PREVIEW, "com.mm.android.direct.cctv.preview.LivePreviewFragment");
        SCREENS.put(MENU_PLAYBACK, "com.mm.android.direct.cctv.playback.PlayBackTabFragment");
        SCREENS.put(MENU_DEVICES, "com.mm.android.direct.cctv.devicemanager.DeviceManagerFragment");
        SCREENS.put(MENU_FAVORITE, "com.mm.android.direct.cctv.favorite.view.FavoriteListFragment");
        SCREENS.put(MENU_LOCAL_FILE, "com.mm.android.direct.cctv.localfile.view.LocalFileFragment");
        SCREENS.put(MENU_SETTINGS, "com.mm.android.direct.gdmssphone.setting.UniSettingFragment");
        SCREENS.put(MENU_PUSH, "com.mm.android.direct.cctv.push.PushFragment");
        SCREENS.put(MENU_CLOUD_STORAGE, "com.mm.android.direct.cloud.storage.view.CloudStorageFragment");
        SCREENS.put(MENU_DOOR_PREVIEW, "com.mm.android.direct.door.DoorPreviewFragment");
        SCREENS.put(MENU_ALARM_BOX, "com.mm.android.direct.alarm.box.AlarmBoxFragment");
    }

    /** Told before leaving the app with the back key. */
    public interface ExitCallback {
        void prepareExit();
    }

    /** The current screen sees key presses first: false when it took the key, true to let the host go on. */
    public interface KeyDownHandler {
        boolean handleKeyDown(int keyCode, KeyEvent event);
    }

    public interface FragmentEventListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    private View sideMenu;
    private View cover;
    private MenuListSwipeRecyclerAdapter menuAdapter;
    private final List<MenuItem2> menuItems = new ArrayList<>();
    private Fragment currentFragment;
    private FragmentEventListener fragmentEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.cctv_main_layout);
        cover = findViewById(R.id.cctv_cover);

        loadMenu();
        final RecyclerView menuList = (RecyclerView) findViewById(R.id.cctv_menu_list);
        sideMenu = findViewById(R.id.cctv_side_menu);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuAdapter = new MenuListSwipeRecyclerAdapter(menuItems, this);
        menuList.setAdapter(menuAdapter);
        menuList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = menuList.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION && !CommonUtils3.isFastClick()) {
                            toggleSideMenu(false);
                            openMenuItem(menuItems.get(position).getId(), null);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });

        findViewById(R.id.cctv_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSideMenu(false);
                openAccount();
            }
        });

        if (savedInstanceState == null) {
            openStartScreen(getIntent().getExtras());
        }
    }

    /**
     * Reads the menu list resource (items of id, image and title names), keeping the ids the
     * product offers.
     */
    private void loadMenu() {
        List<String> offered = Arrays.asList(CommonUtils3.getAlarmChannelIds(getApplicationContext()));
        XmlPullParser parser = Xml.newPullParser();
        InputStream in = getResources().openRawResource(R.raw.menu_listitems);
        try {
            parser.setInput(in, "UTF-8");
            Map<String, String> item = new HashMap<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && !"item".equals(parser.getName()) && !"items".equals(parser.getName())) {
                    item.put(parser.getName(), parser.nextText().trim());
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    if (offered.contains(item.get("id"))) {
                        int image = getResources().getIdentifier(item.get("image"), null, getPackageName());
                        int title = getResources().getIdentifier(item.get("title"), null, getPackageName());
                        menuItems.add(new MenuItem2(Integer.parseInt(item.get("id")), getString(title), image));
                    }
                    item.clear();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad menu list", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A push (source 7 to 10) opens its events, an answered door call (9) also the door
     * preview; an added alarm box (source 11) the alarm box, anything else the live preview.
     */
    private void openStartScreen(Bundle extras) {
        int source = extras == null ? 0 : extras.getInt("source", 0);
        if (source == 9) {
            // An answered door call: the door host's preview takes the call's extras, which the
            // push tab does not read.
            openMenuItem(MENU_PUSH, null);
            startActivity(new Intent(this, DoorActivity.class).putExtras(extras));
        } else if (source >= 7 && source <= 10) {
            openMenuItem(MENU_PUSH, extras);
        } else if (source == 11) {
            openMenuItem(MENU_ALARM_BOX, extras);
        } else {
            openMenuItem(MENU_PREVIEW, null);
        }
    }

    /**
     * Shows the screen of menu id with the given arguments and marks its row.
     */
    void openMenuItem(int id, Bundle args) {
        String screen = SCREENS.get(id);
        if (screen == null) {
            return;
        }
        switchFragment(Fragment.instantiate(this, screen, args));
        selectMenuItem(findMenuPosition(id));
    }

    public int findMenuPosition(int id) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getTabIndex(int id) {
        return findMenuPosition(id);
    }

    /** Marks a row; -1 marks none. */
    public void selectMenuItem(int position) {
        menuAdapter.setSelectedPosition(position);
        menuAdapter.notifyDataSetChanged();
    }

    public void setCurrentTab(int position) {
        selectMenuItem(position);
    }

    public void selectSettingsTab() {
        selectMenuItem(findMenuPosition(MENU_SETTINGS));
    }

    /** Opens the menu row at position; page goes to the screen as its "page" argument. */
    public void switchPage(int position, int page) {
        if (position < 0 || position >= menuItems.size()) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("page", page);
        openMenuItem(menuItems.get(position).getId(), args);
    }

    /** Replaces the shown screen, dropping screens stacked over it. */
    public void switchFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /** Stacks a screen over the shown one; back returns to it. */
    public void showFragment(Fragment fragment) {
        showFragment(fragment, null);
    }

    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    public void setFragmentEventListener(FragmentEventListener listener) {
        fragmentEventListener = listener;
    }

    /** Playback of one channel, as the preview asks for it. */
    public void showPlayback(int channelId) {
        Bundle args = new Bundle();
        args.putBoolean("isPlaybackOneHour", true);
        args.putInt("channel_id", channelId);
        openMenuItem(MENU_PLAYBACK, args);
    }

    public void showPlaybackTab() {
        openMenuItem(MENU_PLAYBACK, null);
    }

    public void showCloudStorage() {
        openMenuItem(MENU_CLOUD_STORAGE, null);
    }

    /** The cloud storage page is also where storage is taken out. */
    public void showCloudStorageCreate() {
        showCloudStorage();
    }

    /** Sends the user to sign in; from tells the sign-in where to come back to. */
    public void showCloudStorageLogin(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        AppSession.getLoginProvider().startLogin(this, bundle);
    }

    /** The account entry: the sign-in while signed out, the account screen while signed in; both come back here. */
    void openAccount() {
        if (CloudLoginUtils.isLoggedIn(this)) {
            startActivity(new Intent(this, UserAccountInfoActivity.class).putExtra("from", 0));
        } else {
            showCloudStorageLogin(0);
        }
    }

    /** The cloud records of one channel, stacked over the page given by parentIndex. */
    public void showCloudRecordQuery(String deviceSn, String channelIndex, int parentIndex) {
        Bundle args = new Bundle();
        args.putString("DEVICE_SNCODE", deviceSn);
        args.putString("CHANNEL_INDEX", channelIndex);
        args.putInt("CLOUD_STORAGE_PARENT_INDEX", parentIndex);
        showFragment(Fragment.instantiate(this, "com.mm.android.direct.cloud.storage.CloudRecordQueryFragment", args),
                "tag_CloudRecordQueryFragment");
    }

    /** The home view is the menu. */
    public void showHomeView() {
        toggleSideMenu(true);
    }

    public void toggleSideMenu(boolean open) {
        if (open) {
            sideMenu.setVisibility(View.VISIBLE);
        } else {
            sideMenu.setVisibility(View.GONE);
        }
    }

    public boolean isSideMenuOpen() {
        return sideMenu.getVisibility() == View.VISIBLE;
    }

    public void showCover() {
        cover.setVisibility(View.VISIBLE);
    }

    public void hideCover() {
        cover.setVisibility(View.GONE);
    }

    /**
     * Back goes, in turn, to the current screen, the listening screen (each false when it took the
     * key), the open menu and the stacked screens; only then does the host close, telling the
     * screen first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment instanceof KeyDownHandler && !((KeyDownHandler) currentFragment).handleKeyDown(keyCode, event)) {
            return true;
        }
        if (fragmentEventListener != null && !fragmentEventListener.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSideMenuOpen()) {
                toggleSideMenu(false);
                return true;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                return true;
            }
            if (currentFragment instanceof ExitCallback) {
                ((ExitCallback) currentFragment).prepareExit();
            }
            finish();
            return true;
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
        PreferenceHelper.saveInMemoryPosition(getApplicationContext(), "CCTV");
        super.onResume();
    }
}
