/*
 * Shows the home screen for one alarm device: a status panel with scene state, link, SIM and
 * battery icons and a grid or list of parts when the device's group id is 2, or a bottom radio bar
 * that swaps security, camera and PGM pages when it is 3. A load starts in loadCommGlobalInfo,
 * which asks ConfigDispatcher for the "CommGlobal" config. The answer arrives in
 * onGetConfigResult. That method updates the state view, then on a worker thread logs in, records
 * part enable states, posts link, SIM and power results to the handler, and starts
 * WirelessDeviceListTask. The task's onResult merges stored parts with live wireless info into
 * both adapters. alarmDevice, commGlobalInfo, sceneInfo and partStateMap are shared across these
 * steps, and onResume registers the fragment as the dispatcher listener. Pull-to-refresh, a mode
 * change, and results from child screens with request code 110 all restart the same chain.
 */
package com.mm.android.direct.alarm.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_IN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AddAlarmDeviceActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.wired.fragment.PGMFragment;
import com.mm.android.direct.alarm.wired.fragment.SecurityFragment;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.devicetask.WirelessDeviceListTask;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Home page of alarm device, whatever wired or wireless
 * */
public class AlarmBoxFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, WirelessDeviceListTask.WirelessDeviceListListener,
        ConfigDispatcher.ConfigDispatchListener, BoxModeChangeFragment.OnModeSelectedListener {

    private TextView titleText;
    private DeviceInfo alarmDevice;
    /**
     * Last CommGlobal config received in onGetConfigResult; updateBoxState and onResult read it,
     * and onClick passes it to the mode dialog.
     */
    private CFG_COMMGLOBAL_INFO commGlobalInfo;
    /**
     * Scene chosen by updateBoxState from stuScense for the current scene; it stays null while the
     * box is disarmed, and onResult then uses an empty channel array.
     */
    private CFG_SCENE_INFO sceneInfo;

    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    private RecyclerView gridRecyclerView;
    private RecyclerView listRecyclerView;
    private ImageView simStateImage;
    private ImageView wifiStateImage;
    private ImageView powerStateImage;
    private ImageView contactImage;

    private LinearLayout alarmBoxLayout;
    private LinearLayout wiredDeviceLayout;

    private View gridModeView;
    private View listModeView;
    private View changeModeLayout;
    private AlarmPartAdapter gridAdapter;
    private AlarmPartAdapter listAdapter;
    /**
     * 0 selects the grid view and 1 the list view; onResult uses it to pick which RecyclerView
     * becomes visible.
     */
    private int displayMode;
    /**
     * Size of parts after the last onResult; zero shows the no-part view instead of the mode
     * switch.
     */
    private int partCount;
    /**
     * The one merged list handed to both adapters; onResult clears and rebuilds it each time.
     */
    private List<AlarmPart> parts = new ArrayList<AlarmPart>();
    /**
     * Enable flags in the order the worker thread loaded the parts; they are refilled only when
     * that load returns at least one part.
     */
    private List<Boolean> partStates = new ArrayList<Boolean>();
    /**
     * Maps part serial to its enable flag; the worker thread writes it and onResult reads it, and
     * both hold the map's lock while doing so.
     */
    private HashMap<String, Boolean> partStateMap = new HashMap<String, Boolean>();
    private View mode1View;

    private ImageView stateImage;
    private View noPartView;
    private View addLayout;
    private View titleView;
    private View usernameErrorView;

    private RadioGroup bottomRadioGroup;
    private FrameLayout wiredContent;
    private RadioButton securityRadio;
    private RadioButton cameraRadio;
    private RadioButton pgmRadio;
    private SecurityFragment securityFragment;


    private final int PAGE_SECURITY = 111;
    private final int PAGE_CAMERA = 222;
    private final int PAGE_PGM = 333;
    private final int MAX_GRID_PARTS = 4;
    /**
     * Restored from the "alarm_page" argument in onCreate and passed on to LivePreviewFragment so
     * that page can report which tab it came from.
     */
    private int currentPage = PAGE_SECURITY;
    private View mode2View;
    /**
     * Keys are preference keys and values are channel ids; the TreeMap keeps them ordered by key
     * string.
     */
    private Map<String, Integer> zoneChannels;

    /**
     * Reads the preferences file named after the device serial and keeps entries whose key
     * contains the IPC channel id marker and whose value is not -1. Matching keys must hold int
     * values, because the cast throws otherwise. When the fragment is detached, it returns null
     * and leaves the field as a new empty map.
     */
    private Map<String, Integer> loadZoneChannels() {
        zoneChannels = new TreeMap<>();
        if (getActivity() == null) {
            return null;
        }
        SharedPreferences zonePrefs = getActivity().getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + alarmDevice.getSn(), Context.MODE_PRIVATE);
        if (zonePrefs == null) {
            return null;
        }
        Map<String, ?> map =  zonePrefs.getAll();
        if (map != null) {
            Set<? extends Map.Entry<String, ?>> set = map.entrySet();
            for (Iterator<? extends Map.Entry<String, ?>> iterator = set.iterator(); iterator.hasNext();) {
                Map.Entry<String, ?> entry = iterator.next();
                if (entry.getKey().contains("WIRED_ALARM_DEVICE_ZONE_IPC_CHANNELID_") && (int)entry.getValue() != -1) {
                    zoneChannels.put(entry.getKey(), (int)entry.getValue());
                }
            }
        }
        // Copies the entries, sorts them by key string and puts them back. Keys compare as text,
        // so keys ending in _1, _10 and _2 come out in that order, not in numeric order.
        List<Entry<String, Integer>> infoIds = new ArrayList<>(zoneChannels.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Entry<String, Integer> o1, Entry<String, Integer> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        zoneChannels.clear();
        for (Entry<String, Integer> entry:infoIds
                ) {
            zoneChannels.put(entry.getKey(), entry.getValue());
        }
        return zoneChannels;
    }

    /**
     * Runs from onCreateView before any field it sets is used. initTitleBar provides titleText,
     * initListViews provides refreshLayout and the adapters, and bindModeRadios provides the
     * bottom bar.
     */
    private void bindViews(View view) {
        titleView = view.findViewById(R.id.title);
        alarmBoxLayout = (LinearLayout) view.findViewById(R.id.alarm_box_ll);
        wiredDeviceLayout = (LinearLayout) view.findViewById(R.id.wired_alarm_device_ll);
        addLayout = view.findViewById(R.id.alarmbox_add_layout);
        view.findViewById(R.id.alarmbox_add_img).setOnClickListener(this);
        initTitleBar(view);
        initListViews(view);
        bindModeRadios(view);
    }

    /**
     * Needs commGlobalInfo and an attached activity, and otherwise does nothing. It hides the
     * link, SIM, power and contact icons until the handler messages show them again, resizes the
     * state image to 100dp square, and picks the image, text and scene from the armed flag and
     * emCurrentScene.
     */
    private void updateBoxState() {
        if (commGlobalInfo == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        contactImage.setOnClickListener(this);
        simStateImage.setVisibility(View.GONE);
        wifiStateImage.setVisibility(View.INVISIBLE);
        powerStateImage.setVisibility(View.INVISIBLE);
        contactImage.setVisibility(View.INVISIBLE);
        stateImage = (ImageView) rootView.findViewById(R.id.state_img);
        ViewGroup.LayoutParams params = stateImage.getLayoutParams();
        params.height = CommonUtils3.dipToPx(getActivity(), 100.0F);
        params.width = CommonUtils3.dipToPx(getActivity(), 100.0F);
        stateImage.setLayoutParams(params);
        TextView stateText = (TextView) rootView.findViewById(R.id.state_text);
        stateText.setVisibility(View.VISIBLE);
        // Local variable that shadows the field. It is copied into the field at the end, so a
        // disarmed box leaves this.sceneInfo null.
        CFG_SCENE_INFO sceneInfo = null;
        // Tag 0 makes a tap on the state image open the mode dialog in onClick, because only tags
        // 1 and -1 are handled differently there.
        stateImage.setTag(0);
        if (commGlobalInfo.bEnable) {
            // Scenes 1 and 5 both show the outdoor state with stuScense[1]. Scene 8 shows the
            // custom state with stuScense[2]. Scene 2 and every other value show the indoor state
            // with stuScense[0].
            switch (commGlobalInfo.emCurrentScene) {
                case 1:
                    stateImage.setImageResource(R.drawable.alarmbox_body_model_goout_h);
                    stateText.setText(R.string.alarmbox_state_outdoor);
                    sceneInfo = commGlobalInfo.stuScense[1];
                    break;
                case 2:
                    stateImage.setImageResource(R.drawable.alarmbox_body_model_home_h);
                    stateText.setText(R.string.alarmbox_state_indoor);
                    sceneInfo = commGlobalInfo.stuScense[0];
                    break;
                case 5:
                    stateImage.setImageResource(R.drawable.alarmbox_body_model_goout_h);
                    stateText.setText(R.string.alarmbox_state_outdoor);
                    sceneInfo = commGlobalInfo.stuScense[1];
                    break;
                case 8:
                    stateImage.setImageResource(R.drawable.alarmbox_body_model_custom_h);
                    stateText.setText(R.string.alarmbox_state_mystyle);
                    sceneInfo = commGlobalInfo.stuScense[2];
                    break;
                default:
                    stateImage.setImageResource(R.drawable.alarmbox_body_model_home_h);
                    stateText.setText(R.string.alarmbox_state_indoor);
                    sceneInfo = commGlobalInfo.stuScense[0];
                    break;
            }
        } else {
            stateImage.setImageResource(R.drawable.alarmbox_body_model_disarm_h);
            stateText.setText(R.string.alarmbox_state_disarm);
        }
        this.sceneInfo = sceneInfo;
    }

    /**
     * The left icon goes back. The right icon opens the device list with request code 110, so the
     * choice returns through onActivityResult.
     */
    private void initTitleBar(View rootView) {
        titleText = (TextView) rootView.findViewById(R.id.title_center);
        rootView.findViewById(R.id.title_left_image).setOnClickListener(this);
        View ivAdd = rootView.findViewById(R.id.title_right_image);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setOnClickListener(this);
    }

    /**
     * A null device only ends the progress dialog and the pull spinner. Otherwise the request is
     * asynchronous, for channel -1 into a fresh buffer, and its answer comes back through
     * onGetConfigResult.
     */
    private void loadCommGlobalInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            dismissProgress();
            // The spinner is changed through post so the change runs on the view's thread after
            // any pending layout.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }

            });
            return;
        }
        CFG_COMMGLOBAL_INFO infoDTO = new CFG_COMMGLOBAL_INFO(50);
        ConfigDispatcher.getInstance().getConfig(deviceInfo, -1, "CommGlobal", infoDTO);
    }

    /**
     * Called at the end of the worker thread in onGetConfigResult. The task's result reaches
     * onResult, and without a device the spinner is simply stopped.
     */
    private void fetchDeviceStatus() {
        if (alarmDevice != null) {
            new WirelessDeviceListTask(alarmDevice, this)
                    .execute("");
        } else {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }

            });
        }
    }

    /**
     * Security and PGM build a child fragment with the device as its "device" argument and replace
     * wired_content. An unknown index places an empty Fragment there. The camera case hands a
     * preview to the host activity instead and returns early, so neither currentPage nor the child
     * container changes.
     */
    private void switchPage(int pageIndex) {
        Fragment pageFragment = new Fragment();
        switch (pageIndex) {
            case PAGE_SECURITY:
                Fragment securityFragment = new SecurityFragment();
                pageFragment = securityFragment;
                Bundle bundle = new Bundle();
                bundle.putSerializable("device",alarmDevice);
                securityFragment.setArguments(bundle);
                titleView.setVisibility(View.VISIBLE);
                break;
            case PAGE_CAMERA:
                ArrayList<Integer> ids = new ArrayList<>();
                // Collects up to four distinct channel ids in key order. For example, channel
                // values 5, 5, 7, 9 and 11 give [5, 7, 9, 11].
                zoneChannels = loadZoneChannels();
                if (zoneChannels != null && zoneChannels.entrySet().size() != 0) {
                    for (Entry<String, Integer> entry:zoneChannels.entrySet()
                            ) {
                        if (!ids.contains(entry.getValue())) {
                            ids.add(entry.getValue());
                        }
                        if (ids.size() >= 4) {
                            break;
                        }
                    }
                }
                Fragment cameraFragmnet = new LivePreviewFragment();
                Bundle idsBundle = new Bundle();
                idsBundle.putIntegerArrayList("gIds", ids);
                idsBundle.putSerializable("alarm_device",alarmDevice);
                idsBundle.putInt("alarm_page", currentPage);
                idsBundle.putBoolean("isPushWireAlarm", true);
                cameraFragmnet.setArguments(idsBundle);
                // Only a CCTVMainActivity host can show the preview, so under any other host
                // nothing happens.
                if (getActivity() != null && getActivity() instanceof CCTVMainActivity) {
                    ((CCTVMainActivity) getActivity()).switchFragment(cameraFragmnet);
                }
                return;
            case PAGE_PGM:
                PGMFragment pgmFragment = new PGMFragment();
                Bundle pgmBundle = new Bundle();
                pgmBundle.putSerializable("device",alarmDevice);
                pgmFragment.setArguments(pgmBundle);
                pageFragment = pgmFragment;
                titleView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Keeps a reference to the security page only when that page is the one being shown.
        if (pageFragment instanceof SecurityFragment) {
            securityFragment = (SecurityFragment) pageFragment;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.wired_content, pageFragment);
        // Allowing state loss lets the swap run even after the host saved its state, but the swap
        // is then not restored with that state.
        fragmentTransaction.commitAllowingStateLoss();
        this.currentPage = pageIndex;
    }

    /**
     * Message codes for the handler. The three state codes carry a Boolean in obj, and MSG_TOAST
     * carries a string resource id.
     */
    private final int MSG_WIFI_STATE = 1111;
    private final int MSG_SIM_STATE = 2222;
    private final int MSG_POWER_STATE = 3333;
    private final int MSG_TOAST = 2234343;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case MSG_WIFI_STATE: {
                boolean wifiOn = (Boolean) msg.obj;
                if (!wifiOn) {
                    wifiStateImage.setVisibility(View.INVISIBLE);
                } else {
                    wifiStateImage.setVisibility(View.VISIBLE);
                    wifiStateImage.setImageResource(R.drawable.alarm_body_wifi_n);
                }
            }
                break;
            case MSG_SIM_STATE:
                boolean showSim = (Boolean) msg.obj;
                if (showSim) {
                    // The SIM icon appears only when the flag is true and the SIM mode
                    // AlarmBoxHelper stored is 2. Otherwise it is removed from layout with GONE,
                    // not left invisible.
                    int emMode = AlarmBoxHelper.simStateInfo.emMode;
                    if (emMode == 2) {
                        simStateImage.setVisibility(View.VISIBLE);
                        simStateImage.setImageResource(R.drawable.alarm_body_signal_n);
                    } else {
                        simStateImage.setVisibility(View.GONE);
                    }
                } else {
                    simStateImage.setVisibility(View.GONE);
                }
                break;
            case MSG_POWER_STATE:
                boolean powerOn = (Boolean) msg.obj;
                if (powerOn) {
                    powerStateImage.setVisibility(View.VISIBLE);
                    // Battery buckets: 0 to 24 gives n4, 25 to 49 gives n3, 50 to 74 gives n2, and
                    // 75 to 100 gives n1. For example, 60 gives n2. A value outside 0 to 100 keeps
                    // whatever image was set before.
                    int percent = AlarmBoxHelper.powerStatus.stuBatteries[0].nPercent;
                    if (percent >= 0 && percent < 25) {
                        powerStateImage.setImageResource(R.drawable.alarm_body_electricity_n4);
                    } else if (percent >= 25 && percent < 50) {
                        powerStateImage.setImageResource(R.drawable.alarm_body_electricity_n3);
                    } else if (percent >= 50 && percent < 75) {
                        powerStateImage.setImageResource(R.drawable.alarm_body_electricity_n2);
                    } else if (percent >= 75 && percent <= 100) {
                        powerStateImage.setImageResource(R.drawable.alarm_body_electricity_n1);
                    }
                } else {
                    powerStateImage.setVisibility(View.INVISIBLE);
                }
                break;
            case MSG_TOAST:
                int msgId = (Integer) msg.obj;
                // The Integer in obj must be a string resource id, because it is passed to the
                // resource-id overload of makeText.
                Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds both part adapters over the same click handling, wires the SwipeRefreshLayout to
     * onRefresh, and binds the mode buttons, the state image and the change-password link to
     * onClick.
     */
    private void initListViews(View rootView) {
        simStateImage = (ImageView) rootView.findViewById(R.id.sim_state);
        wifiStateImage = (ImageView) rootView.findViewById(R.id.wifi_state);
        powerStateImage = (ImageView) rootView.findViewById(R.id.power_state);
        contactImage = (ImageView) rootView.findViewById(R.id.contact_namelist);
        changeModeLayout = rootView.findViewById(R.id.change_mode_layout);
        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.holo_blue_light);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
        gridRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_grid);
        gridAdapter = new AlarmPartAdapter(getActivity());
        gridAdapter.setOnItemClickListener(new AlarmPartAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(AlarmPart alarmPart) {
                // Drops rapid repeated taps so only one detail screen opens.
                if (CommonUtils3.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmPartInfo", alarmPart);
                intent.putExtras(bundle);
                // Request code 110 is shared with the add and list screens. onActivityResult
                // treats every OK result for it the same way and reads a "device" extra.
                startActivityForResult(intent, 110);
            }
        });
        gridRecyclerView.setAdapter(gridAdapter);
        // Two columns for the grid view.
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getActivity(), 2);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        listRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_list);
        listAdapter = new AlarmPartAdapter(getActivity());
        // View type 1 makes this adapter use its list row layout.
        listAdapter.setViewType(1);
        listAdapter.setOnItemClickListener(new AlarmPartAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AlarmPart alarmPart) {
                if (CommonUtils3.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmPartInfo", alarmPart);
                intent.putExtras(bundle);
                startActivityForResult(intent, 110);
            }
        });
        listRecyclerView.setAdapter(listAdapter);
        FullyLinearLayoutManager listLayoutManager = new FullyLinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(listLayoutManager);
        // bind mode change buttons
        gridModeView = rootView.findViewById(R.id.gird_mode);
        gridModeView.setOnClickListener(this);
        listModeView = rootView.findViewById(R.id.list_mode);
        listModeView.setOnClickListener(this);
        // Starts with grid selected, matching the default displayMode of 0.
        gridModeView.setSelected(true);
        rootView.findViewById(R.id.state_img).setOnClickListener(this);
        mode1View = rootView.findViewById(R.id.mode1);
        mode2View = rootView.findViewById(R.id.mode2);
        ImageView stateImageView = (ImageView) rootView.findViewById(R.id.state_img);
        noPartView = rootView.findViewById(R.id.no_part);
        usernameErrorView = rootView.findViewById(R.id.username_error);
        rootView.findViewById(R.id.change_pwd).setOnClickListener(this);
    }

    /**
     * Reached from the change-password link on the username error view. It passes the device name,
     * serial, id, state as "type", and action 0 to the detail screen.
     */
    private void openBoxDetail() {
        Intent intent = new Intent(getActivity(), AlarmBoxDetailActivity.class);
        intent.putExtra("name", alarmDevice.getDeviceName());
        intent.putExtra("sn", alarmDevice.getSn());
        intent.putExtra("id", alarmDevice.getId());
        intent.putExtra("type", alarmDevice.getState());
        intent.putExtra("action", 0);
        startActivity(intent);
    }

    private void bindModeRadios(View rootView) {
        wiredContent = (FrameLayout) rootView.findViewById(R.id.wired_content);
        bottomRadioGroup = (RadioGroup) rootView.findViewById(R.id.bottom_rg);
        securityRadio = (RadioButton) rootView.findViewById(R.id.security_rb);
        cameraRadio = (RadioButton) rootView.findViewById(R.id.camera_rb);
        pgmRadio = (RadioButton) rootView.findViewById(R.id.pgm_rb);
        // The saved page is checked before the listener is attached, so this first check does not
        // call switchPage. Later checks go through the listener.
        switch (currentPage) {
            case PAGE_SECURITY:
                bottomRadioGroup.check(R.id.security_rb);
                break;
            case PAGE_CAMERA:
                bottomRadioGroup.check(R.id.camera_rb);
                break;
            case PAGE_PGM:
                bottomRadioGroup.check(R.id.pgm_rb);
                break;
            default:
                break;
        }
        bottomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.security_rb:
                        switchPage(PAGE_SECURITY);
                        break;
                    case R.id.camera_rb:
                        switchPage(PAGE_CAMERA);
                        break;
                    case R.id.pgm_rb:
                        switchPage(PAGE_PGM);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onSetNewConfigResult(int i) {

    }

    @Override
    public void onGetConfigResult(int result, int what, Object config) {
        LogHelper.i("info", "result2:" + result, null);
        dismissProgress();
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        if (result != 0) {
            TextView stateText = (TextView) rootView.findViewById(R.id.state_text);
            stateText.setText(R.string.alarmbox_state_offline);
            ImageView imgState = (ImageView) rootView.findViewById(R.id.state_img);
            imgState.setImageResource(R.drawable.alarmbox_body_outline);
            // Tag -1 makes onClick ignore taps on the state image while the box is offline.
            imgState.setTag(-1);
            ViewGroup.LayoutParams params = imgState.getLayoutParams();
            params.height = CommonUtils3.dipToPx(getActivity(), 100.0F);
            params.width = CommonUtils3.dipToPx(getActivity(), 100.0F);
            imgState.setLayoutParams(params);
            // these two results mean the login user of the box is wrong
            if (result != -2147483548 && result != -2147483547) {
                noPartView.setVisibility(View.GONE);
                mode1View.setVisibility(View.GONE);
                mode2View.setVisibility(View.GONE);
                gridRecyclerView.setVisibility(View.GONE);
                listRecyclerView.setVisibility(View.GONE);
                changeModeLayout.setVisibility(View.GONE);
                return;
            }
            noPartView.setVisibility(View.GONE);
            mode1View.setVisibility(View.GONE);
            mode2View.setVisibility(View.GONE);
            gridRecyclerView.setVisibility(View.GONE);
            listRecyclerView.setVisibility(View.GONE);
            usernameErrorView.setVisibility(View.VISIBLE);
            changeModeLayout.setVisibility(View.GONE);
            // Pull-to-refresh is turned off, so the user is left with the change-password link.
            refreshLayout.setEnabled(false);
            return;
        }
        if (!(config instanceof CFG_COMMGLOBAL_INFO)) {
            showToastResource(R.string.common_connect_failed);
            TextView stateText = (TextView) rootView.findViewById(R.id.state_text);
            stateText.setText(R.string.alarmbox_state_offline);
            return;
        }
        commGlobalInfo = (CFG_COMMGLOBAL_INFO) config;
        // alarmDevice must be a ChannelGroup here, because the cast throws otherwise.
        AlarmBoxHelper.applySceneConfig(commGlobalInfo, (ChannelGroup) alarmDevice);
        updateBoxState();
        // The spinner is turned back on while the worker thread runs. onResult, or the null-device
        // branch of fetchDeviceStatus, turns it off.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Login and device queries run off the calling thread. Their view updates are sent back
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(alarmDevice);
                ArrayList<AlarmPart> partList = AlarmBoxHelper.loadAlarmParts(getContext(), handle, (ChannelGroup) alarmDevice);
                // An empty or null part list leaves partStates and partStateMap as they were from
                // the previous load.
                if (partList != null && partList.size() > 0) {
                    partStates.clear();
                    for (AlarmPart part : partList) {
                        partStates.add(part.isEnabled());
                    }
                    synchronized (partStateMap) {
                        partStateMap.clear();
                        for (AlarmPart part : partList) {
                            partStateMap.put(part.getSn(), part.isEnabled());
                        }
                    }
                    // Merging into the DAO is what lets onResult read these parts back by box
                    // serial.
                    AlarmPartDao.getInstance().mergeParts(partList);
                }
                Message wifiMessage = handler.obtainMessage();
                // Each query result is posted as a Boolean message, which the matching handler
                // case casts back.
                wifiMessage.obj = AlarmBoxHelper.checkNetworkLink(handle);
                wifiMessage.what = MSG_WIFI_STATE;
                handler.sendMessage(wifiMessage);
                Message simMessage = handler.obtainMessage();
                simMessage.obj = AlarmBoxHelper.querySimState(handle);
                simMessage.what = MSG_SIM_STATE;
                handler.sendMessage(simMessage);
                Message powerMessage = handler.obtainMessage();
                powerMessage.obj = AlarmBoxHelper.queryPowerStatus(handle);
                powerMessage.what = MSG_POWER_STATE;
                handler.sendMessage(powerMessage);
                AlarmBoxHelper.loadMmsConfig(handle);
                // Runs last, so the wireless list is requested only after the link, SIM and power
                // messages are queued.
                fetchDeviceStatus();
            }
        }).start();
    }

    @Override
    public void onResult(int result, int what, List<NET_WIRELESS_DEVICE_INFO> devices) {
        if (getActivity() == null) {
            return;
        }
        LogHelper.i("info", "result=" + result, null);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        if (devices == null) {
            return;
        }
        if (result != 0) {
            showToast(ErrorMessageUtils.getErrorMessage(result, getActivity()));
            return;
        }
        Map<String, AlarmPart> partsMap = AlarmPartDao.getInstance().mapPartsByBox(alarmDevice.getSn());
        for (Iterator<Entry<String, AlarmPart>> iterator = partsMap.entrySet().iterator(); iterator.hasNext(); ) {
            Entry<String, AlarmPart> entry = iterator.next();
            LogHelper.i("info", "1:" + entry.getKey(), null);
        }
        parts.clear();
        int[] channels = new int[0];
        if (sceneInfo != null) {
            // Takes the first nRetAlarmInChannelsCount alarm-in channels of the current scene;
            // without a scene the array stays empty.
            channels = ArrayUtils.subarray(sceneInfo.pnAlarmInChannels, 0, sceneInfo.nRetAlarmInChannelsCount);
        }
        LogHelper.i("info", ArrayUtils.toString(channels), null);
        LogHelper.i("info", "a=" + partStates.size() + ",b=" + devices.size(), null);
        List<AlarmPart> partsFromDb = AlarmPartDao.getInstance().listPartsByBox(alarmDevice.getSn());
        for (int i = 0; i < partsFromDb.size(); i++) {
            AlarmPart part = partsFromDb.get(i);
            // Parts of type 9 take their online flag from the box scene, not from the wireless
            // list, and are always marked enabled.
            if (partsFromDb.get(i).getType() == 9) {
                AlarmPart mapPart = partsMap.get(part.getSn());
                // HOME is the default. emCurrentScene 2 gives HOME, 1 gives OUTSIDE and 8 gives
                // CUSTOM, and any other value, such as 5, keeps HOME. A disarmed box marks these
                // parts offline.
                AlarmBoxHelper.SceneMode sceneMode = AlarmBoxHelper.SceneMode.HOME;
                if (commGlobalInfo.bEnable) {
                    switch (commGlobalInfo.emCurrentScene) {
                    case 2:
                        sceneMode = AlarmBoxHelper.SceneMode.HOME;
                        break;
                    case 1:
                        sceneMode = AlarmBoxHelper.SceneMode.OUTSIDE;
                        break;
                    case 8:
                        sceneMode = AlarmBoxHelper.SceneMode.CUSTOM;
                        break;
                    default:
                        break;
                    }
                    boolean sceneBitSet = AlarmBoxHelper.isSceneBitSet(sceneMode, partsFromDb.get(i));
                    mapPart.setOnline(sceneBitSet);
                } else {
                    mapPart.setOnline(false);
                }
                mapPart.setEnabled(true);
                parts.add(mapPart);
            }
        }
        for (int i = 0; i < devices.size(); i++) {
            NET_WIRELESS_DEVICE_INFO info = devices.get(i);
            String sn = "";
            try {
                // The decoded serial is the lookup key into partsMap, so a wireless device without
                // a stored part is skipped.
                sn = new String(info.szSerialNumber, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogHelper.i("info", "2:" + sn, null);
            AlarmPart part = partsMap.get(sn);
            if (part != null) {
                // State value 2 counts as online, and in the same way power state 2 counts as
                // powered.
                part.setOnline(info.emOnlineState == 2);
                synchronized (partStateMap) {
                    if (partStateMap.containsKey(part.getSn())) {
                        // The enable flag comes from the worker's map only when that map holds the
                        // serial. Otherwise the stored value stays.
                        part.setEnabled(partStateMap.get(part.getSn()));
                    }
                }
                part.setPowerOn(info.emPowerState == 2);
                parts.add(part);
            }
        }
        // Any stored part for this box that was not added above is deleted from the DAO. This uses
        // contains, so it depends on AlarmPart equality.
        for (AlarmPart part : partsMap.values()) {
            if (!parts.contains(part)) {
                AlarmPartDao.getInstance().deletePart(part.getSn(), part.getBoxSn());
            }
        }
        partCount = parts.size();
        usernameErrorView.setVisibility(View.GONE);
        noPartView.setVisibility(View.GONE);
        mode1View.setVisibility(View.GONE);
        mode2View.setVisibility(View.GONE);
        gridRecyclerView.setVisibility(View.GONE);
        listRecyclerView.setVisibility(View.GONE);
        // For example, displayMode 1 makes only the list view visible after the others are hidden.
        RecyclerView recyclerView = displayMode == 0 ? gridRecyclerView : listRecyclerView;
        recyclerView.setVisibility(View.VISIBLE);
        // Both adapters receive the same list instance, so switching mode needs no reload.
        gridAdapter.setParts(parts);
        listAdapter.setParts(parts);
        if (partCount > 0) {
            LogHelper.i("info", "mPartCount=" + partCount, null);
            noPartView.setVisibility(View.GONE);
            changeModeLayout.setVisibility(View.VISIBLE);
        } else {
            noPartView.setVisibility(View.VISIBLE);
            changeModeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleHostMessage(Message message) {
    }

    /**
     * Switches the screen to another device and needs the view to exist already. The state image
     * gets tag -1, so taps are ignored until updateBoxState sets tag 0. The state text stays
     * hidden until the new config arrives.
     */
    public void setAlarmDevice(DeviceInfo dto) {
        alarmDevice = dto;
        ImageView imgState = (ImageView) rootView.findViewById(R.id.state_img);
        imgState.setImageResource(-1);
        imgState.setTag(-1);
        ViewGroup.LayoutParams params = imgState.getLayoutParams();
        params.height = CommonUtils3.dipToPx(getActivity(), 100.0F);
        params.width = CommonUtils3.dipToPx(getActivity(), 100.0F);
        imgState.setLayoutParams(params);
        TextView stateText = (TextView) rootView.findViewById(R.id.state_text);
        stateText.setVisibility(View.GONE);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadCommGlobalInfo(alarmDevice);
    }

    /**
     * Opens a preview of a single channel. The boolean flag key depends on the group: group 3 sets
     * "isPushWireAlarm", and any other group sets "isPushAlarmBox".
     */
    public void openLivePreview(DeviceInfo deviceInfo, int channelId) {
        alarmDevice = deviceInfo;
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(channelId);
        Fragment cameraFragmnet = new LivePreviewFragment();
        Bundle idsBundle = new Bundle();
        idsBundle.putSerializable("alarm_device", alarmDevice);
        idsBundle.putIntegerArrayList("gIds", ids);
        idsBundle.putInt("alarm_page", currentPage);
        idsBundle.putBoolean(deviceInfo.getGroupId() == 3 ? "isPushWireAlarm" : "isPushAlarmBox", true);
        cameraFragmnet.setArguments(idsBundle);
        if (getActivity() != null && getActivity() instanceof CCTVMainActivity) {
            ((CCTVMainActivity) getActivity()).switchFragment(cameraFragmnet);
        }
    }

    @Override
    public void onModeSelected(final int index) {
        showProgress(R.string.alarmbox_state_changing, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(alarmDevice);
                if (handle.handle == 0) {
                    dismissProgress();
                    showToastResource(R.string.common_login_failed);
                    return;
                }
                CTRL_ARM_DISARM_PARAM_EX armParam = new CTRL_ARM_DISARM_PARAM_EX();
                armParam.stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
                armParam.stuIn.szDevID = alarmDevice.getSn();
                armParam.stuIn.szDevPwd = alarmDevice.getPassword();
                switch (index) {
                    case 0:
                        armParam.stuIn.emState = 0;
                        armParam.stuIn.emSceneMode = 2;
                        break;
                    case 1:
                        armParam.stuIn.emState = 1;
                        armParam.stuIn.emSceneMode = 2;
                        break;
                    case 2:
                        armParam.stuIn.emState = 1;
                        armParam.stuIn.emSceneMode = 1;
                        break;
                    case 3:
                        armParam.stuIn.emState = 1;
                        armParam.stuIn.emSceneMode = 6;
                        break;
                    default:
                        break;
                }
                // On success the config is reloaded, and onGetConfigResult later ends the progress
                // dialog. On failure the dialog is ended here.
                if (INetSDK.ControlDevice(handle.handle, 265, armParam, 5000)) {
                    loadCommGlobalInfo(alarmDevice);
                } else {
                    dismissProgress();
                    showToastResource(R.string.alarmbox_state_change_failed);
                }
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addLayout.setVisibility(View.GONE);
        if (getArguments() != null) {
            alarmDevice = (DeviceInfo) getArguments().getSerializable("alarmBoxInfo");
        }
        if (alarmDevice != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            loadCommGlobalInfo(alarmDevice);
            titleText.setText(alarmDevice.getDeviceName());
        }
        else {
            List<DeviceInfo> boxDinfo = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
            List<DeviceInfo> wireDinfo = DeviceDao2.getInstance().getDecryptedDevicesByType(3);
            // Wired devices are appended before boxes. With one wired device and two boxes, the
            // wired one becomes current.
            if (wireDinfo != null && wireDinfo.size() > 0) {
                devices.addAll(wireDinfo);
            }
            if (boxDinfo != null && boxDinfo.size() > 0) {
                devices.addAll(boxDinfo);
            }
            if (devices != null && devices.size() > 0) {
                alarmDevice = devices.get(0);
                if (alarmDevice != null) {
                    if (alarmDevice.getGroupId() == 2) {
                        alarmBoxLayout.setVisibility(View.VISIBLE);
                        wiredDeviceLayout.setVisibility(View.GONE);
                        titleText.setText(alarmDevice.getDeviceName());
                    } else if (alarmDevice.getGroupId() == 3) {
                        alarmBoxLayout.setVisibility(View.GONE);
                        wiredDeviceLayout.setVisibility(View.VISIBLE);
                        bottomRadioGroup.setVisibility(View.VISIBLE);
                        bottomRadioGroup.check(R.id.security_rb);
                        switchPage(PAGE_SECURITY);
                        titleText.setText(alarmDevice.getDeviceName());
                    }
                }
                loadCommGlobalInfo(alarmDevice);
            } else {
                titleText.setText(getString(R.string.main_menu_alarm_all));
                bottomRadioGroup.setVisibility(View.GONE);
                wiredDeviceLayout.setVisibility(View.GONE);
                alarmBoxLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Filled by the fallback branches of onActivityCreated and onActivityResult, and its first
     * entry becomes alarmDevice.
     */
    public List<DeviceInfo> devices = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        addLayout.setVisibility(View.GONE);
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            DeviceInfo deviceInfo = (DeviceInfo) data.getSerializableExtra("device");
            alarmDevice = deviceInfo;
            // An OK result for 110 must carry a non-null device extra, because its name is read
            // here.
            LogHelper.d("blue", alarmDevice.getDeviceName(), null);
            titleText.setText(alarmDevice.getDeviceName());
            Bundle bundle = new Bundle();
            bundle.putSerializable("alarmBoxInfo", alarmDevice);
            if (alarmDevice != null) {
                if (alarmDevice.getGroupId() == 2) {
                    alarmBoxLayout.setVisibility(View.VISIBLE);
                    wiredDeviceLayout.setVisibility(View.GONE);
                    titleText.setText(alarmDevice.getDeviceName());
                } else if (alarmDevice.getGroupId() == 3) {
                    alarmBoxLayout.setVisibility(View.GONE);
                    wiredDeviceLayout.setVisibility(View.VISIBLE);
                    bottomRadioGroup.setVisibility(View.VISIBLE);
                    bottomRadioGroup.check(R.id.security_rb);
                    switchPage(PAGE_SECURITY);
                    titleText.setText(alarmDevice.getDeviceName());
                }
            }
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            loadCommGlobalInfo(alarmDevice);
        } else {
            // Keeping the current device only restarts the spinner here. The load itself happens
            // at the end of this branch.
            if (alarmDevice != null) {
                titleText.setText(alarmDevice.getDeviceName());
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            } else {
                List<DeviceInfo> boxDinfo1 = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
                List<DeviceInfo> wireDinfo1= DeviceDao2.getInstance().getDecryptedDevicesByType(3);
                if (wireDinfo1 != null && wireDinfo1.size() > 0) {
                    devices.addAll(wireDinfo1);
                }
                if (boxDinfo1 != null && boxDinfo1.size() > 0) {
                    devices.addAll(boxDinfo1);
                }
                if (devices != null && devices.size() > 0) {
                    alarmDevice = devices.get(0);
                    if (alarmDevice != null) {
                        if (alarmDevice.getGroupId() == 2) {
                            alarmBoxLayout.setVisibility(View.VISIBLE);
                            wiredDeviceLayout.setVisibility(View.GONE);
                            titleText.setText(alarmDevice.getDeviceName());
                        } else if (alarmDevice.getGroupId() == 3) {
                            alarmBoxLayout.setVisibility(View.GONE);
                            wiredDeviceLayout.setVisibility(View.VISIBLE);
                            bottomRadioGroup.setVisibility(View.VISIBLE);
                            bottomRadioGroup.check(R.id.security_rb);
                            switchPage(PAGE_SECURITY);
                            titleText.setText(alarmDevice.getDeviceName());
                        }
                    }
                } else {
                    addLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
            loadCommGlobalInfo(alarmDevice);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.contact_namelist:
                Intent intent1 = new Intent(getActivity(), ContactNameListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmBoxInfo", alarmDevice);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            case R.id.state_img:
                if (v.getTag() != null && (int) v.getTag() == 1) {
                    intent = new Intent(getActivity(), AddAlarmDeviceActivity.class);
                    startActivityForResult(intent, 110);
                } else if (v.getTag() != null && (int) v.getTag() == -1) {
                } else {
                    Bundle bundle1 = new Bundle();
                    // Needs alarmDevice to be a ChannelGroup, because the cast throws otherwise.
                    bundle1.putSerializable("alarmBoxInfo", (ChannelGroup) alarmDevice);
                    bundle1.putSerializable("alarmBoxStateInfo", commGlobalInfo);
                    BoxModeChangeFragment changeModeFragmnet = new BoxModeChangeFragment();
                    // Passes this fragment, which implements OnModeSelectedListener, so the chosen
                    // index can come back to onModeSelected.
                    changeModeFragmnet.openModeSetting(this);
                    changeModeFragmnet.setArguments(bundle1);
                    changeModeFragmnet.show(getChildFragmentManager(), "1");
                }
                break;
            case R.id.gird_mode:
                if (displayMode == 0) {
                    break;
                }
                gridModeView.setSelected(true);
                listModeView.setSelected(false);
                displayMode = 0;
                gridRecyclerView.setVisibility(View.VISIBLE);
                listRecyclerView.setVisibility(View.GONE);
                break;
            case R.id.list_mode:
                if (displayMode == 1) {
                    break;
                }
                gridModeView.setSelected(false);
                listModeView.setSelected(true);
                displayMode = 1;
                listRecyclerView.setVisibility(View.VISIBLE);
                gridRecyclerView.setVisibility(View.GONE);
                mode1View.setVisibility(View.GONE);
                mode2View.setVisibility(View.GONE);
                break;
            case R.id.change_pwd:
                openBoxDetail();
                break;
            case R.id.alarmbox_add_img:
                intent = new Intent(getActivity(), AddAlarmDeviceActivity.class);
                startActivityForResult(intent, 110);
                break;
            case R.id.title_left_image:
                CommonUtils3.handleBackPressed(this);
                break;
            case R.id.title_right_image:
                intent = new Intent(getActivity(), AlarmDeviceListActivity.class);
                startActivityForResult(intent, 110);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            alarmDevice = (ChannelGroup) getArguments().getSerializable("alarmBoxInfo");
            currentPage = getArguments().getInt("alarm_page", PAGE_SECURITY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.setLandscape(false);
        // Inflated without a parent, so the root's layout params come from the host that adds it.
        rootView = inflater.inflate(R.layout.alarm_box, null);
        bindViews(rootView);
        if (alarmDevice != null) {
            if (alarmDevice.getGroupId() == 2) {
                alarmBoxLayout.setVisibility(View.VISIBLE);
                wiredDeviceLayout.setVisibility(View.GONE);
                titleText.setText(alarmDevice.getDeviceName());
            } else if (alarmDevice.getGroupId() == 3) {
                alarmBoxLayout.setVisibility(View.GONE);
                wiredDeviceLayout.setVisibility(View.VISIBLE);
                switch (currentPage) {
                    case PAGE_SECURITY:
                        bottomRadioGroup.check(R.id.security_rb);
                        break;
                    case PAGE_CAMERA:
                        bottomRadioGroup.check(R.id.camera_rb);
                        break;
                    case PAGE_PGM:
                        bottomRadioGroup.check(R.id.pgm_rb);
                        break;
                    default:
                        break;
                }
                // Called directly because the tab check above may not trigger the listener when
                // that tab is already checked.
                switchPage(currentPage);
                titleText.setText(alarmDevice.getDeviceName());
            }
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        if (alarmDevice != null) {
            loadCommGlobalInfo(alarmDevice);
        } else {
            refreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ConfigDispatcher.getInstance().setListener(this);
    }

}
