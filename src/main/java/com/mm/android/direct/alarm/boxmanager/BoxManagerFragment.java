/*
 * Hosts the alarm box list. It puts a BoxManagerAdapter on the pull-to-refresh list and acts as
 * that adapter's listener for delete, edit, config and row expansion. The first press of the
 * create-card view switches the same list to an AlarmBoxAdapter for multi-selection, with its own
 * title bar. A second press encodes the chosen devices and opens QRCodeActivity. A search bar
 * feeds SearchWatcher, which calls back here to filter the adapter. onResume reloads the list,
 * updates the empty view and closes the search bar, so changes made in other screens show on
 * return.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.cctv.devicemanager.QRCodeActivity;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.wlan.task.CompressedDeviceCodec;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.MessageDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoxManagerFragment extends BaseFragment implements
                                View.OnClickListener,
                                BoxManagerAdapter.BoxActionListener,
                                SearchWatcher.SearchTextListener {
    PullToRefreshListView boxListView;
    BoxManagerAdapter adapter;
    /**
     * hostActivity is captured in initViews and later used by the delete dialog and by the delete
     * worker's runOnUiThread call.
     */
    Activity hostActivity;
    /**
     * The device last acted on. onDelete, onEdit and onConfig set it, and the delete worker thread
     * reads it later.
     */
    ChannelGroup selectedDevice;

    LinearLayout emptyView;
    ImageView addButton, titleLeftImage, titleRightImage;
    View createCardView, titleView;
    AlarmBoxAdapter selectAdapter;

    private View rootView;

    /**
     * selectMode is true while the list shows selectAdapter. It changes together with titleView
     * visibility, and onClick checks both values to choose a branch.
     */
    boolean selectMode = false;

    private View normalSearchView;
    private View searchView;
    private View cancelSearchView;
    private EditText searchEdit;
    private SearchWatcher searchWatcher;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The watcher is created before the views so that initViews can attach it to searchEdit.
        searchWatcher = new SearchWatcher(this);
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alarm_boxmanager, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View content) {
        titleView = content.findViewById(R.id.alarm_device_card_title);
        TextView alarmDeviceCardTitle = (TextView) content.findViewById(R.id.title_center);
        alarmDeviceCardTitle.setText(getString(R.string.dev_device_card_title));
        titleLeftImage = (ImageView) content.findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.door_palyback_title_cancel);
        titleRightImage = (ImageView) content.findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
        titleRightImage.setVisibility(View.VISIBLE);
        // Leaves select mode without making a card. It puts back the normal adapter and title bar
        // and re-enables search and the create-card view.
        titleLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AlarmActivity) getActivity()).showTitleBar();
                titleView.setVisibility(View.GONE);
                selectMode = false;
                boxListView.setAdapter(adapter);
                createCardView.setEnabled(true);
                createCardView.clearAnimation();
                normalSearchView.setClickable(true);
            }
        });
        titleRightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state flips between select all and clear all. Clearing disables
                // create card and fades it, because nothing is left to encode.
                if (titleRightImage.isSelected()) {
                    titleRightImage.setSelected(false);
                    titleRightImage.setBackgroundResource(R.drawable.common_nav_cancelall_n);
                    selectAdapter.selectAll(false);
                    createCardView.setEnabled(false);
                    createCardView.setAnimation(CommonUtils3.createFadeAnimation());
                } else {
                    titleRightImage.setSelected(true);
                    titleRightImage.setBackgroundResource(R.drawable.common_nav_selectall_n);
                    selectAdapter.selectAll(true);
                    createCardView.setEnabled(true);
                    createCardView.clearAnimation();
                }
            }
        });
        hostActivity = getActivity();
        boxListView = (PullToRefreshListView) content.findViewById(R.id.alarmBox_list);
        emptyView = (LinearLayout) content.findViewById(R.id.alarmbox_no_info);

        addButton = (ImageView) content.findViewById(R.id.add_btn);
        createCardView = content.findViewById(R.id.create_card);
        addButton.setOnClickListener(this);
        createCardView.setOnClickListener(this);

        // The adapter gets the list view so it can scroll an opened row into sight.
        adapter = new BoxManagerAdapter(getActivity(), this, boxListView);
        boxListView.setAdapter(adapter);
        boxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Only select mode uses item clicks. In normal mode, the adapter's own row
                // listeners handle taps.
                if (!selectMode) {
                    return;
                }
                // The click position is lowered by one before use, so a click at position 3
                // toggles item 2 of selectAdapter.
                selectAdapter.toggleItem(position - 1);
                boolean isAllSelect = selectAdapter.isAllSelected();
                titleRightImage.setSelected(isAllSelect);
                titleRightImage.setBackgroundResource(isAllSelect ? R.drawable.common_nav_selectall_n
                        : R.drawable.common_nav_cancelall_n);
                // Create card is enabled exactly when at least one row is selected. Otherwise it
                // is disabled and fading.
                if (selectAdapter.getSelectedPositions().size() > 0) {
                    createCardView.setEnabled(true);
                    createCardView.clearAnimation();
                } else {
                    createCardView.setEnabled(false);
                    createCardView.setAnimation(CommonUtils3.createFadeAnimation());
                }
            }
        });

        // 搜索入口
        normalSearchView = content.findViewById(R.id.device_search_normal);
        normalSearchView.setOnClickListener(this);

        // 点击搜索时隐藏搜索图标,显示输入栏
        searchView = content.findViewById(R.id.device_search_search);

        cancelSearchView = content.findViewById(R.id.device_search_cancel);
        cancelSearchView.setOnClickListener(this);

        // 搜索输入栏
        searchEdit = (EditText) content.findViewById(R.id.device_search_search_edit);
        searchEdit.addTextChangedListener(searchWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateEmptyState reads the adapter count, so it must run after the reload.
        adapter.loadDevices();
        updateEmptyState();
        resetSearchView();
    }

    /**
     * Also shows create card again, which opening the search hides.
     */
    private void resetSearchView() {
        createCardView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        normalSearchView.setVisibility(View.VISIBLE);
        cancelSearchView.setVisibility(View.GONE);
        searchEdit.setText("");
        hideKeyboard();
    }

    /**
     * Shows the no-info view instead of the list when the adapter has no rows, for example after
     * the last box is deleted.
     */
    private void updateEmptyState() {
        if (0 == adapter.getCount()) {
            emptyView.setVisibility(View.VISIBLE);
            boxListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            boxListView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onItemExpanded() {
        hideKeyboard();
    }
    
    @Override
    public void onDelete(int position) {
        hideKeyboard();
        // position indexes the adapter's current rows, which may be a filtered search result.
        selectedDevice = (ChannelGroup) adapter.getItem(position);
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(hostActivity);
        builder.setMessage(R.string.device_delete_push_cancel).setConfirmButton(R.string.common_title_del,
                new CommonAlertDialog.OnAlertButtonClickListener() {

                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        // The progress dialog is shown before the worker starts. The worker's
                        // UI-thread step dismisses it after the list has been reloaded.
                        showProgress(R.string.common_msg_connecting, false);
                        // Device login and the database deletes run off the UI thread. The list
                        // refresh comes back through runOnUiThread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                //先关闭推送，再删除设备
                                if (selectedDevice.isPushEnabled()) {
                                    // releaseDevice needs a login handle, so the device is logged
                                    // in first. Only boxes with push enabled go through this
                                    // login.
                                    LoginHandle logdin = DeviceLoginHelper.getInstance().loginDevice(selectedDevice);
                                    releaseDevice(selectedDevice, logdin.handle);
                                }
                                // Deletes the device record, then its parts and messages by serial
                                // number. The id and sn are read from the in-memory
                                // selectedDevice, so they are still available after the record is
                                // gone.
                                DeviceDao2.getInstance().deleteDevice(selectedDevice.getId());
                                AlarmPartDao.getInstance().deletePartsByBox(selectedDevice.getSn());
                                MessageDao.getInstance().deleteBySn(selectedDevice.getSn());
                                hostActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ((AlarmActivity) hostActivity).refreshAlarmBoxTitle(selectedDevice.getId());
                                        adapter.loadDevices();
                                        updateEmptyState();
                                        dismissProgress();
                                    }
                                });

                            }
                        }).start();

                    }
                }).setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {

            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                // The delete button already marked this row closed in the adapter's expanded map;
                // reloading redraws the row closed.
                adapter.loadDevices();
                dialog.dismiss();
            }
        }).show();
    }
    
    /**
     * Sends a push configuration for this device with an empty event map, then releases the device
     * login by id. The name passed is the package name with dots turned to underscores plus
     * _alarmbox, so a.b.c gives a_b_c_alarmbox.
     */
    public void releaseDevice(ChannelGroup device, long loginDeviceId){
    	String registerId = PushManager.getInstance().getRegisterId(getActivity());
    	// With no registration id, nothing is sent, but the device login is still released.
    	if(null == registerId){
    		LoginManager.instance().release(String.valueOf(device.getId()));
    		return;
    	}
    	HashMap<String,ArrayList<Integer>> eventsMap = new HashMap<String,ArrayList<Integer>>();
    	String packageName = getActivity().getPackageName().replace(".", "_");
    	int pushType = 2;
    	PushManager.getInstance().setPushConfig(loginDeviceId,registerId,packageName+"_alarmbox",1000L,eventsMap,device.getPushTag(), device.getName(), pushType);
    	LoginManager.instance().release(String.valueOf(device.getId()));
    }

    @Override
    public void onSearchTextChanged(String keyword) {
        if (null != adapter) {
            adapter.filterDevices(keyword);
        }
    }

    @Override
    public void onConfig(int position) {
        selectedDevice = (ChannelGroup) adapter.getItem(position);
        Intent it = new Intent(getActivity(), AlarmBoxConfigActivity.class);
        it.putExtra("device", selectedDevice);
        startActivity(it);
    }

    @Override
    public void onEdit(int position) {
        hideKeyboard();
        selectedDevice = (ChannelGroup) adapter.getItem(position);
        Intent it = new Intent(getActivity(), AlarmBoxDetailActivity.class);
        it.putExtra("name", selectedDevice.getName());
        it.putExtra("sn", selectedDevice.getSn());
        it.putExtra("id", selectedDevice.getId());
        it.putExtra("type", selectedDevice.getType());
        it.putExtra("action", 0);
        startActivity(it);
    }
    
    @Override
    public void handleHostMessage(Message msg) {
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an add, only the empty state is recomputed here. The list itself is reloaded by
        // onResume.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            updateEmptyState();
        }
        // Returning from the QR code screen resets the select-all button to its plain look,
        // whatever the result code.
        if (requestCode == 300) {
            titleRightImage.setSelected(false);
            titleRightImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
        }
    }

    @Override
    public void onClick(View arg0) {
        ArrayList<Integer> list;
        switch (arg0.getId()) {
        case R.id.add_btn:
            Intent addIntent = new Intent(getActivity(), AddAlarmBoxActivity.class);
            startActivityForResult(addIntent, 111);
            break;
        case R.id.create_card:
            // The same view both enters select mode and confirms it, so selectMode and titleView
            // visibility tell the two steps apart. Create card starts disabled and faded until a
            // row is chosen.
            if (titleView.getVisibility() == View.GONE && !selectMode) { // 进入选择摸式
                selectMode = true;
                ((AlarmActivity) getActivity()).hideTitleBar();
                titleView.setVisibility(View.VISIBLE);
                selectAdapter = new AlarmBoxAdapter(getActivity());
                boxListView.setAdapter(selectAdapter);
                createCardView.setEnabled(false);
                createCardView.setAnimation(CommonUtils3.createFadeAnimation());
                normalSearchView.setClickable(false);
            } else if (titleView.getVisibility() == View.VISIBLE && selectMode) { // 保存并创建卡片
                // An empty selection, or one with more than 10 rows, returns early and stays in
                // select mode. The over-limit case also shows a toast.
                list = selectAdapter.getSelectedPositions();
                // Selected positions index into this freshly loaded full list of type 2, not into
                // the normal adapter's possibly filtered rows. For example, positions 0 and 2 pick
                // the first and third boxes of that list.
                List<DeviceInfo> devices = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
                if (list.isEmpty()) {
                    return;
                }
                if (list.size() > 10) {
                    showToastResource(R.string.dev_ouput_max); // 告警小于10
                    return;
                }
                ((AlarmActivity) getActivity()).showTitleBar();
                titleView.setVisibility(View.GONE);
                selectMode = false;
                boxListView.setAdapter(adapter);
                createCardView.setEnabled(true);
                createCardView.clearAnimation();
                normalSearchView.setClickable(true);
                ArrayList<DeviceInfo> selectDevices = new ArrayList<DeviceInfo>();
                for(int i =0;i<list.size();i++){
                	selectDevices.add(devices.get(list.get(i)));
                }
                // The encoded string goes to QRCodeActivity under request code 300, which
                // onActivityResult uses to reset the select-all button.
                String encodeResult = CompressedDeviceCodec.getInstance().encodeDevices(selectDevices, "");
                Intent intent2 = new Intent(getActivity(), QRCodeActivity.class);
                intent2.putExtra("encodeResult", encodeResult);
                startActivityForResult(intent2, 300);
            }
            break;
        case R.id.device_search_normal:
            // Opening the search hides create card, so select mode cannot start while filtering.
            // The cancel button and resetSearchView show it again.
            searchView.setVisibility(View.VISIBLE);
            normalSearchView.setVisibility(View.GONE);
            cancelSearchView.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            createCardView.setVisibility(View.GONE);
            showKeyboard();
            break;
        case R.id.device_search_cancel:
            searchView.setVisibility(View.GONE);
            normalSearchView.setVisibility(View.VISIBLE);
            cancelSearchView.setVisibility(View.GONE);
            searchEdit.setText("");
            createCardView.setVisibility(View.VISIBLE);
            hideKeyboard();
            // The reload replaces any filtered result with the full device list.
            adapter.loadDevices();
            break;
        default:
            break;
        }
    }
}
