package com.mm.android.direct.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AlarmboxListActivity;
import com.mm.android.direct.alarm.eventmanager.DeviceListPopup;
import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.direct.cloud.util.CloudLoginUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.adapter.MenuListSwipeRecyclerAdapter;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.data.MenuItem2;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm tab host: a title bar, a left menu (alarm boxes, events, local files, settings, the box
 * list that opens a box, the account) and the screen picked in it. Started with "box_id" it opens
 * that alarm box. On the events screen the title names the box shown: tapped, it drops the boxes
 * down to pick another, and its delete word offers to delete the shown box's messages. It is a
 * CCTV host, so the alarm box's camera page and the live preview switch
 * screens here as they do there.
 */
public class AlarmActivity extends CCTVMainActivity {
    private static final String[] SCREENS = {
            "com.mm.android.direct.alarm.boxmanager.BoxManagerFragment",
            "com.mm.android.direct.alarm.eventmanager.EventMessageFragment",
            "com.mm.android.direct.cctv.localfile.view.LocalFileFragment",
            "com.mm.android.direct.gdmssphone.setting.UniSettingFragment"};
    private static final int MENU_EVENTS = 1;
    private static final int MENU_BOX_LIST = 4;
    private static final int MENU_ACCOUNT = 5;

    private View sideMenu;
    private View titleBar;
    private TextView titleText;
    private View titleDelete;
    /** The boxes the events screen can show, empty on other screens; eventBox is the one shown. */
    private List<DeviceInfo> eventBoxes = new ArrayList<>();
    private int eventBox;
    /** Null until this host's views are up. */
    private MenuListSwipeRecyclerAdapter menuAdapter;
    private final List<MenuItem2> menuItems = new ArrayList<>();
    /** The alarm box shown, -1 while none is. */
    private int boxId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the CCTV host's set-up points its instance here; it stays the open CCTV host, if any
        CCTVMainActivity cctvHost = instance;
        super.onCreate(savedInstanceState);
        instance = cctvHost;
        setContentView(R.layout.alarm_main_layout);
        titleBar = findViewById(R.id.alarm_title_bar);
        titleText = (TextView) findViewById(R.id.alarm_title);
        findViewById(R.id.alarm_title_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLeftMenu();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventBoxes();
            }
        });
        titleDelete = findViewById(R.id.alarm_title_delete);
        titleDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToEvents(101);
            }
        });

        int[] names = {R.string.fun_dev_manage, R.string.fun_event_list, R.string.fun_local_file,
                R.string.fun_general_setting, R.string.fun_alarm_box, R.string.user_account_manager};
        for (int i = 0; i < names.length; i++) {
            menuItems.add(new MenuItem2(i, getString(names[i]), 0));
        }
        final RecyclerView menuList = (RecyclerView) findViewById(R.id.alarm_menu_list);
        sideMenu = menuList;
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
                            onMenuRow(position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });

        if (savedInstanceState == null) {
            int id = getIntent().getIntExtra("box_id", -1);
            DeviceInfo box = id == -1 ? null : DeviceDao2.getInstance().getDeviceById(id);
            if (box != null) {
                openAlarmBox(box);
            } else {
                openMenuItem(0, getIntent().getExtras());
            }
        }
    }

    /** The box list opens a tapped box in a host of its own; the account row opens the account. */
    private void onMenuRow(int position) {
        toggleSideMenu(false);
        if (position == MENU_BOX_LIST) {
            startActivity(new Intent(this, AlarmboxListActivity.class));
        } else if (position == MENU_ACCOUNT) {
            if (CloudLoginUtils.isLoggedIn(this)) {
                startActivity(new Intent(this, UserAccountInfoActivity.class).putExtra("from", 2));
            } else {
                showCloudStorageLogin(2);
            }
        } else {
            openMenuItem(position, null);
        }
    }

    private void openMenuItem(int position, Bundle args) {
        boxId = -1;
        showTitleBar();
        eventBoxes = position == MENU_EVENTS ? DeviceDao2.getInstance().getDecryptedDevicesByType(2)
                : new ArrayList<DeviceInfo>();
        eventBox = 0;
        titleDelete.setVisibility(eventBoxes.isEmpty() ? View.GONE : View.VISIBLE);
        titleText.setText(eventBoxes.isEmpty() ? menuItems.get(position).getName()
                : getString(R.string.alarm_event_box_title, eventBoxes.get(0).getDeviceName()));
        switchFragment(Fragment.instantiate(this, SCREENS[position], args));
        menuAdapter.setSelectedPosition(position);
        menuAdapter.notifyDataSetChanged();
    }

    /** The events screen's boxes, dropped down from the title; the one picked is shown (message 100). */
    private void showEventBoxes() {
        if (eventBoxes.isEmpty()) {
            return;
        }
        DeviceListPopup popup = new DeviceListPopup(this, eventBoxes, titleBar.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setListener(new DeviceListPopup.DeviceListListener() {
            @Override
            public void onClick(int position) {
                eventBox = position;
                titleText.setText(getString(R.string.alarm_event_box_title, eventBoxes.get(position).getDeviceName()));
                sendToEvents(100);
            }

            @Override
            public void onDismissed() {
            }
        });
        popup.showAsDropDown(titleBar);
    }

    /** Hands the events screen a message about the box shown: 100 shows it, 101 deletes its messages. */
    private void sendToEvents(int what) {
        ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content))
                .handleHostMessage(Message.obtain(null, what, eventBoxes.get(eventBox).getId()));
    }

    private void openAlarmBox(DeviceInfo box) {
        boxId = box.getId();
        hideTitleBar(); // the box home has a title bar of its own
        titleText.setText(box.getDeviceName());
        Bundle args = new Bundle();
        args.putSerializable("alarmBoxInfo", box);
        switchFragment(Fragment.instantiate(this, "com.mm.android.direct.alarm.box.AlarmBoxFragment", args));
        menuAdapter.setSelectedPosition(-1);
        menuAdapter.notifyDataSetChanged();
    }

    /** The CCTV host's start screen, which its set-up opens, is not shown here. */
    @Override
    public void switchFragment(Fragment fragment) {
        if (menuAdapter != null) {
            super.switchFragment(fragment);
        }
    }

    @Override
    public void toggleSideMenu(boolean open) {
        sideMenu.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSideMenuOpen() {
        return sideMenu.getVisibility() == View.VISIBLE;
    }

    public void toggleLeftMenu() {
        toggleSideMenu(!isSideMenuOpen());
    }

    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Told that an alarm box was removed: if it is the one shown, the box list comes back.
     */
    public void refreshAlarmBoxTitle(int removedId) {
        if (removedId == boxId) {
            openMenuItem(0, null);
        }
    }

    /** The tab the user is on, which a forced sign-out returns to (MultiLoginListenerService). */
    @Override
    protected void onResume() {
        super.onResume(); // the CCTV host saves its own tab first
        PreferenceHelper.saveInMemoryPosition(getApplicationContext(), "ALARM");
    }
}
