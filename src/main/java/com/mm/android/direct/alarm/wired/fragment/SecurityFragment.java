/*
 * Shows a wired alarm box's areas and their zones in an expandable list. Each resume or
 * swipe-refresh starts a worker thread that logs into the device and fills the static snapshots
 * held by WiredDeviceManager. The worker then posts MSG_ONLINE to the handler, or MSG_OFFLINE if
 * login fails. On MSG_ONLINE the handler builds WiredArea and WiredZone models from those
 * snapshots, adds display names stored in SharedPreferences under the device serial number, and
 * passes the models to the adapter. The device argument is read in onViewCreated, which runs
 * before onResume starts the first load. Tapping a zone opens its config screen, and that screen's
 * result can ask the parent AlarmBoxFragment to open a live preview.
 */
package com.mm.android.direct.alarm.wired.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.alarm.box.AlarmBoxFragment;
import com.mm.android.direct.alarm.wired.WiredDeviceManager;
import com.mm.android.direct.alarm.wired.activity.ModifyZoneConfigActivity;
import com.mm.android.direct.alarm.wired.adapter.WiredAreaAdapter;
import com.mm.android.direct.alarm.wired.model.WiredArea;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;

public class SecurityFragment extends BaseFragment {
    private ExpandableListView deviceList;
    private TextView errorText;
    private WiredAreaAdapter adapter;
    /**
     * Replaced with a new list on every MSG_ONLINE; stays null until the first successful load, so
     * the first adapter is built with a null list.
     */
    private ArrayList<WiredArea> areas;
    /**
     * Read from the "device" argument; used for login on the worker thread, and its serial number
     * keys the name preference files.
     */
    private ChannelGroup device;

    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    /**
     * Codes posted by the loading thread to the handler; handleMessage switches on them.
     */
    private final int MSG_ONLINE = 222;
    private final int MSG_OFFLINE = 123232;
    /**
     * Zones whose status equals this value are the ones countAlarmingZones counts;
     * getZoneStateText shows code 1 as open.
     */
    private final int STATE_ONE = 1;
    private final int STATE_TWO = 2;    //tamper
    private final int STATE_THREE = 3;  //anti-masking
    private final int STATE_FOUR = 4;   //short circuit
    /**
     * Bounds the default-name loops to eight area slots, the same eight area ids requested in
     * loadAlarmData, so the areaZones snapshot must hold at least eight entries.
     */
    private final int MAX_ZONES = 8;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ONLINE:
                    progressBar.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    deviceList.setVisibility(View.VISIBLE);
                    // This measures the list with the adapter's old data; refreshAdapter measures
                    // it again once the new areas are set.
                    fitListViewHeight(deviceList);
                    areas = new ArrayList<>();
                    // Default names are seeded first so that every getAreaName and getZoneName
                    // lookup in the loop finds a stored value.
                    initAreaNames(device.getSn());
                    initZoneNames(device.getSn());
                    // Builds one area per alarm input. i is the 0-based index, while stored and
                    // displayed area numbers are i + 1.
                    for (int i = 0; i < WiredDeviceManager.alarmCaps.nAlarmIn; i++) {
                        WiredArea area = new WiredArea();
                        ArrayList<WiredArea.WiredZone> zoneList = new ArrayList<>();
                        area.setId(i);
                        area.setName(getAreaName(device.getSn(), i));
                        // The arm-mode and area-zone arrays are indexed by the same i, so each
                        // must hold at least nAlarmIn entries.
                        area.setArmState(WiredDeviceManager.alarmMode.stuArmMode[i].emArmState);
                        area.setZoneCount(WiredDeviceManager.areaZones.stuAreaInfo[i].nZoneRet);
                        area.setAlarmingCount(countAlarmingZones(i));
                        // An area with no zones never gets a zone list; its zone count of 0 makes
                        // group clicks ignore it.
                        if (WiredDeviceManager.areaZones.stuAreaInfo[i].nZoneRet > 0) {
                            for (int k = 0; k < WiredDeviceManager.areaZones.stuAreaInfo[i].nZoneRet; k++) {
                                WiredArea.WiredZone zone = new WiredArea.WiredZone();

                                // arrZones holds 1-based zone numbers from the device, which is
                                // why the bypass array below is read at zoneIndex - 1 (zone 5
                                // reads arrModes[4]).
                                int zoneIndex = WiredDeviceManager.areaZones.stuAreaInfo[i].arrZones[k];

                                zone.setName(getZoneName(device.getSn(), zoneIndex));
                                // Looks up the zone's status in the status entry whose nArea
                                // equals i + 1; a zone that is not found gets 0 and is shown as
                                // unknown.
                                zone.setStateText(getZoneStateText(getZoneStatus(i, zoneIndex)));
                                zone.setBypassText(getBypassStateText(WiredDeviceManager.bypassMode.arrModes[zoneIndex - 1]));
                                zone.setIpcName(getZoneIpcName(device.getSn(), zoneIndex));
                                zone.setAreaNo(i + 1);
                                zone.setZoneId(zoneIndex);
                                zoneList.add(zone);
                            }
                            area.setZones(zoneList);
                        }
                        areas.add(area);
                    }
                    if (areas != null) {
                        refreshAdapter();
                    }
                    // Ends the swipe spinner when this load came from a pull-to-refresh.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                // Sent when login returns handle 0; hides the list and shows the offline text.
                case MSG_OFFLINE:
                    errorText.setVisibility(View.VISIBLE);
                    deviceList.setVisibility(View.GONE);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_layout, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe layout shows its own spinner, so the centre progress bar is hidden for
                // this path.
                progressBar.setVisibility(View.GONE);
                loadAlarmData();
            }
        });
        deviceList = (ExpandableListView) v.findViewById(R.id.wired_device_list);
        errorText = (TextView) v.findViewById(R.id.error_offline_tv);
        // Runs inside onCreateView, before onViewCreated loads the device, so the first adapter
        // gets a null device; updateData supplies it after a load.
        refreshAdapter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadDeviceArgument();
    }

    private void loadDeviceArgument() {
        if (getArguments() != null) {
            // The argument under "device" must be a ChannelGroup, or the cast fails.
            device = (ChannelGroup) getArguments().getSerializable("device");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, for example on return from the zone config
        // screen.
        progressBar.setVisibility(View.VISIBLE);
        loadAlarmData();
    }

    /**
     * Device queries run on a new thread so they stay off the UI thread. Each query fills a static
     * field of WiredDeviceManager that handleMessage reads later, and setLoginHandle comes first
     * so the queries use this login.
     */
    private void loadAlarmData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
                // A handle of 0 is treated as a failed login.
                if (loginHandle.handle == 0) {
                    handler.sendMessage(handler.obtainMessage(MSG_OFFLINE));
                } else {
                    WiredDeviceManager.getInstance().setLoginHandle(loginHandle);
                    WiredDeviceManager.getInstance().getAlarmCaps();
                    WiredDeviceManager.getInstance().getArmMode();
                    WiredDeviceManager.getInstance().getAreasStatus();
                    // Requests the zone lists for area ids 1 to 8 (count 8), the range the
                    // MAX_ZONES loops expect.
                    WiredDeviceManager.getInstance().getAreaZones(new int[]{1, 2, 3, 4, 5, 6, 7, 8}, 8);
                    WiredDeviceManager.getInstance().getBypassMode();
                    WiredDeviceManager.getInstance().getZonesTrouble();
                    handler.sendMessage(handler.obtainMessage(MSG_ONLINE));
                }
            }
        }).start();
    }

    /**
     * Builds the adapter once and afterwards only swaps its data. The adapter and both click
     * listeners are set again on every call.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new WiredAreaAdapter(getContext(), areas, deviceList, device);
        } else {
            adapter.updateData(areas, device);
        }
        deviceList.setAdapter(adapter);
        fitListViewHeight(deviceList);
        adapter.notifyDataSetChanged();

        // Works as an accordion: tapping a collapsed group that has zones expands it and collapses
        // all others, and tapping an expanded group collapses only that group. Example: with group
        // 0 open, tapping group 2 collapses 0, 1, 3 and later groups and expands 2. Returning true
        // consumes the click so the list's default toggle does not run as well.
        deviceList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (adapter.getItems().get(groupPosition).getZoneCount() > 0) {
                    if (!deviceList.isGroupExpanded(groupPosition)) {
                        for (int i = 0; i < adapter.getItems().size(); i++) {
                            if (groupPosition == i) {
                                deviceList.expandGroup(i);
                            } else {
                                deviceList.collapseGroup(i);
                            }
                        }
                    } else {
                        for (int i = 0; i < adapter.getItems().size(); i++) {
                            if (groupPosition == i) {
                                deviceList.collapseGroup(i);
                            }
                        }
                    }
                    // The list height is pinned to its content, so it has to be measured again
                    // whenever groups expand or collapse.
                    fitListViewHeight(deviceList);
                }
                return true;
            }
        });

        deviceList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Passes the device and the tapped WiredZone to the config screen;
                // onActivityResult handles request code 1223.
                Intent intent = new Intent(getContext(), ModifyZoneConfigActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmBoxInfo", device);
                bundle.putSerializable("dataBean", adapter.getItems().get(groupPosition).getZones().get(childPosition));
                intent.putExtras(bundle);
                startActivityForResult(intent, 1223);
                return false;
            }
        });
    }

    /**
     * queueNumber is a 0-based area index. The method scans the first nAlarmIn status entries,
     * keeps those with nArea == queueNumber + 1, and counts zones with status 1. Example: for
     * index 0, an entry with nArea 1 and zone statuses 1, 0, 1 gives 2.
     */
    public int countAlarmingZones(int queueNumber) {
        int alarmingZonesCount = 0;
        for (int i = 0; i < WiredDeviceManager.alarmCaps.nAlarmIn; i++) {
            if (WiredDeviceManager.areasStatus.stuAreaStatus[i].nZoneRet > 0 &&
                    WiredDeviceManager.areasStatus.stuAreaStatus[i].nArea == queueNumber + 1) {
                for (int j = 0; j < WiredDeviceManager.areasStatus.stuAreaStatus[i].nZoneRet; j++) {
                    if (WiredDeviceManager.areasStatus.stuAreaStatus[i].stuZoneStatus[j].emStatus == STATE_ONE) {
                        alarmingZonesCount++;
                    }
                }
            }
        }
        return alarmingZonesCount;
    }

    /**
     * Returns the status of the first zone whose nIndex equals indexNumber within status entries
     * for area queueNumber + 1, or 0 when there is no match.
     */
    public int getZoneStatus(int queueNumber, int indexNumber) {
        for (int i = 0; i < WiredDeviceManager.alarmCaps.nAlarmIn; i++) {
            if (WiredDeviceManager.areasStatus.stuAreaStatus[i].nZoneRet > 0 &&
                    WiredDeviceManager.areasStatus.stuAreaStatus[i].nArea == queueNumber + 1) {
                for (int j = 0; j < WiredDeviceManager.areasStatus.stuAreaStatus[i].nZoneRet; j++) {
                    if (WiredDeviceManager.areasStatus.stuAreaStatus[i].stuZoneStatus[j].nIndex == indexNumber) {
                        return WiredDeviceManager.areasStatus.stuAreaStatus[i].stuZoneStatus[j].emStatus;
                    }
                }
            }
        }
        return 0;
    }

    public String getZoneStateText(int state) {
        // getResources needs the fragment to be attached to an activity, so a detached fragment
        // gets an empty string instead.
        if (getActivity() == null) {
            return "";
        }
        switch (state) {
            case 0:
                return getResources().getString(R.string.zone_state_unknown);
            case 1:
                return getResources().getString(R.string.zone_state_open);
            case 2:
                return getResources().getString(R.string.zone_state_tamper);
            case 3:
                return getResources().getString(R.string.zone_state_antimask);
            case 4:
                return getResources().getString(R.string.zone_state_shortcircuit);
            default:
                return "";
        }
    }

    /**
     * Area names live in a preference file per serial number, keyed by the 1-based area number. A
     * missing name is first saved as a default and then read back. Example: queueNumber 2 uses key
     * suffix 3, whose default is "Area3".
     */
    public String getAreaName(String sn, int queueNumber) {
        if (getActivity() == null) {
            return "";
        }
        SharedPreferences lastSP = getActivity().getSharedPreferences("WIRED_ALARM_DEVICE_AREA_" + sn, Context.MODE_PRIVATE);
        if (lastSP == null) {
            return "";
        }
        SharedPreferences.Editor editor = lastSP.edit();
        if (lastSP.getString("WIRED_ALARM_DEVICE_AREA_" + (queueNumber + 1), "").equals("")) {
            editor.putString("WIRED_ALARM_DEVICE_AREA_" + (queueNumber + 1), "Area" + (queueNumber + 1));
        }
        editor.commit();
        return lastSP.getString("WIRED_ALARM_DEVICE_AREA_" + (queueNumber + 1), "");
    }

    /**
     * Seeds default names for area numbers 1 to 8 and saves them in a single commit.
     */
    public void initAreaNames(String sn) {
        if (getActivity() == null) {
            return;
        }
        SharedPreferences lastSP = getActivity().getSharedPreferences("WIRED_ALARM_DEVICE_AREA_" + sn, Context.MODE_PRIVATE);
        if (lastSP == null) {
            return;
        }
        SharedPreferences.Editor editor = lastSP.edit();
        for (int i = 0; i < MAX_ZONES; i++) {
            if (lastSP.getString("WIRED_ALARM_DEVICE_AREA_" + (i + 1), "").equals("")) {
                editor.putString("WIRED_ALARM_DEVICE_AREA_" + (i + 1), "Area" + (i + 1));
            }
        }
        editor.commit();
    }

    /**
     * Zone names use a separate preference file, keyed by the zone number as given with no offset;
     * a missing name defaults to "Zone" plus that number.
     */
    public String getZoneName(String sn, int indexNumber) {
        if (getActivity() == null) {
            return "";
        }
        SharedPreferences lastSP = getActivity().getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + sn, Context.MODE_PRIVATE);
        if (lastSP == null) {
            return "";
        }
        SharedPreferences.Editor editor = lastSP.edit();
        if (lastSP.getString("WIRED_ALARM_DEVICE_ZONE_NAME_" + (indexNumber), "").equals("")) {
            editor.putString("WIRED_ALARM_DEVICE_ZONE_NAME_" + (indexNumber), "Zone" + indexNumber);
        }
        editor.commit();
        return lastSP.getString("WIRED_ALARM_DEVICE_ZONE_NAME_" + (indexNumber), "");
    }

    /**
     * Walks the zone lists of the first eight areas in the areaZones snapshot and seeds a default
     * name for each zone number. A zone listed under two areas ends up with one key.
     */
    public void initZoneNames(String sn) {
        if (getActivity() == null) {
            return;
        }
        SharedPreferences lastSP = getActivity().getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + sn, Context.MODE_PRIVATE);
        if (lastSP == null) {
            return;
        }
        SharedPreferences.Editor editor = lastSP.edit();
        for (int i = 0; i < MAX_ZONES; i++) {
            if (WiredDeviceManager.areaZones.stuAreaInfo[i].nZoneRet > 0) {
                for (int k = 0; k < WiredDeviceManager.areaZones.stuAreaInfo[i].nZoneRet; k++) {
                    int zoneIndex = WiredDeviceManager.areaZones.stuAreaInfo[i].arrZones[k];
                    if (lastSP.getString("WIRED_ALARM_DEVICE_ZONE_NAME_" + (zoneIndex), "").equals("")) {
                        editor.putString("WIRED_ALARM_DEVICE_ZONE_NAME_" + (zoneIndex), "Zone" + zoneIndex);
                    }
                }
            }
        }
        editor.commit();
    }

    /**
     * 0-no state
     * 1-end of bypass
     * 2-active bypass
     * 3-bypass
     * 4-isolate
     * 5-test mode
     */
    public String getBypassStateText(int state) {
        // State 0 leaves the text empty so no bypass label is shown; unknown codes also give an
        // empty string.
        String result = "";
        if (getActivity() == null) {
            return result;
        }
        switch (state) {
            case 0:
                break;
            case 1:
                result = getResources().getString(R.string.bypass_state_off);
                break;
            case 2:
                result = getResources().getString(R.string.bypass_state_active);
                break;
            case 3:
                result = getResources().getString(R.string.bypass_state_bypassed);
                break;
            case 4:
                result = getResources().getString(R.string.bypass_state_isolated);
                break;
            case 5:
                result = getResources().getString(R.string.bypass_state_test);
                break;
            default:
                return "";
        }

        return result;
    }

    /**
     * Reads from the same zone preference file, but no default is written, so the result is empty
     * until a name has been stored under this key.
     */
    public String getZoneIpcName(String sn, int zoneId) {
        if (getActivity() == null) {
            return "";
        }
        SharedPreferences lastSP = getActivity().getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + sn, Context.MODE_PRIVATE);
        if (lastSP == null) {
            return "";
        }
        return lastSP.getString("WIRED_ALARM_DEVICE_ZONE_IPC_NAME_" + (zoneId), "");
    }

    /**
     * For an ExpandableListView, getAdapter returns the flattened view of the visible groups plus
     * the children of expanded groups, so the total height follows the current expansion.
     */
    public void fitListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the alarm data when a screen started with request code 123 returns OK.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                progressBar.setVisibility(View.VISIBLE);
                loadAlarmData();
            }
        }

        // Result of the zone config screen started in onChildClick. A live preview opens only when
        // the parent is an AlarmBoxFragment and the result carries a DeviceInfo under "device";
        // "gid" falls back to -1.
        if (requestCode == 1223 && resultCode == Activity.RESULT_OK) {
            if (getParentFragment() instanceof AlarmBoxFragment) {

                if (data != null) {
                    ((AlarmBoxFragment) getParentFragment()).openLivePreview((DeviceInfo) data.getSerializableExtra("device"), data.getIntExtra("gid", -1));
                }
            }
        }
    }

    /**
     * Host messages are ignored by this fragment.
     */
    @Override
    public void handleHostMessage(Message msg) {

    }
}
