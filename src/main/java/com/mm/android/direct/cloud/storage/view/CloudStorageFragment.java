/*
 * Shows the cloud-storage channel grid for whichever activity hosts it. On resume it either asks
 * the host to show a cloud login or gets channel groups from the presenter and starts a worker
 * thread that asks the cloud, channel by channel, whether each has a usable storage package.
 * Matching channels go to the Handler in a Bundle, and the Handler switches between the grid, the
 * empty "create" layout and the error layout on the main thread. Event-bus events start a second
 * worker that waits until waitingForDeviceList is true before scanning. Both workers share
 * queryResultCode, loginReceived and channelList, so the order of their writes decides what is
 * shown.
 */
package com.mm.android.direct.cloud.storage.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.helper.CloudWebLauncher;
import com.mm.android.direct.cloud.storage.adapter.ChannelAdapter;
import com.mm.android.direct.cloud.storage.bean.ChannelGroupItem;
import com.mm.android.direct.cloud.storage.contract.CloudStorageContract.CloudStoragePresenter;
import com.mm.android.direct.cloud.storage.contract.CloudStorageContract.CloudStorageView;
import com.mm.android.direct.cloud.storage.presenter.CloudStoragePresenterImpl;
import com.mm.android.direct.cloud.storage.ui.MyGridView;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.eventbus.event.CloudEventLoginOver;
import com.mm.android.mobilecommon.eventbus.event.AlarmEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceQueryEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is only ever bound by the unchecked cast in initPresenter, and presenter is cast back to
 * CloudStoragePresenter wherever it is used.
 */
public class CloudStorageFragment<T extends CloudStoragePresenter> extends BaseMvpFragment<T> implements View.OnClickListener, CloudStorageView {
    private RelativeLayout newCloudStorageLayout;
    private RelativeLayout alarmSearchLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout searchNormalLayout;
    private RelativeLayout searchLayout;
    private LinearLayout searchCancelLayout;
    private EditText searchEdit;
    private ScrollView gridScrollView;
    private MyGridView channelGridView;
    private ChannelAdapter channelAdapter;
    private View titleLayout;
    /**
     * Message codes that the Handler maps to the grid, error and empty layouts.
     */
    private final int MSG_WHAT_CHANNELS = 123;
    private final int MSG_WHAT_ERROR = 1234;
    private final int MSG_WHAT_EMPTY = 12345;
    /**
     * Each worker replaces this with a new empty list when it starts, and the Handler sets it to
     * the posted list on the main thread. Search filtering and search cancel read it.
     */
    public volatile List<ChannelEntity> channelList = new ArrayList<>();
    /**
     * Set by updateChannelCloudState after each query and read by both workers right after each
     * call. A value of -102 makes the worker abort and show the error layout.
     */
    private int queryResultCode = -101;
    /**
     * Set by AlarmEvent and DeviceQueryEvent. While it is true, UpdateRunnable skips posting its
     * list so that only UpdateByMsgRunnable posts. UpdateByMsgRunnable clears it when it finishes
     * or aborts.
     */
    private boolean loginReceived = false;
    /**
     * UpdateByMsgRunnable loops until this is true. It is set when UpdateRunnable ends on any
     * path, and by onResume when the device list is not ready yet.
     */
    private volatile boolean waitingForDeviceList;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_CHANNELS:
                    // The key "celist" must match the key used in sendChannelListMessage.
                    ArrayList<ChannelEntity> celist = msg.getData().getParcelableArrayList("celist");
                    // The break is inside the if, so a null or empty list falls through to the
                    // MSG_WHAT_EMPTY branch and shows the create layout instead.
                    if (celist != null && celist.size() > 0) {
                        alarmSearchLayout.setVisibility(View.VISIBLE);
                        newCloudStorageLayout.setVisibility(View.GONE);
                        alarmSearchLayout.setVisibility(View.VISIBLE);
                        gridScrollView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            LogHelper.d("blue", "celist = " + celist.size(), null);
                            // If the fragment is detached, no new adapter is built and the adapter
                            // from onResume gets attached with its old contents.
                            channelAdapter = new ChannelAdapter(getActivity(), celist);
                        }
                        // Stored here on the main thread so that search filtering and cancel work
                        // on exactly the list that was posted.
                        channelList = celist;
                        channelGridView.setAdapter(channelAdapter);
                        channelAdapter.notifyDataSetChanged();
                        break;
                    }
                case MSG_WHAT_EMPTY:
                    newCloudStorageLayout.setVisibility(View.VISIBLE);
                    alarmSearchLayout.setVisibility(View.GONE);
                    gridScrollView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    break;
                case MSG_WHAT_ERROR:
                    newCloudStorageLayout.setVisibility(View.GONE);
                    gridScrollView.setVisibility(View.GONE);
                    alarmSearchLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };

    /**
     * Wraps the list in a Bundle so the Handler can read it back as a Parcelable list.
     */
    private void sendChannelListMessage(ArrayList<ChannelEntity> channelList) {
        Message message = handler.obtainMessage();
        message.what = MSG_WHAT_CHANNELS;
        Bundle data = new Bundle();
        data.putParcelableArrayList("celist", channelList);
        message.setData(data);
        handler.sendMessage(message);
    }

    private void showEmptyView() {
        Message message = handler.obtainMessage();
        message.what = MSG_WHAT_EMPTY;
        handler.sendMessage(message);
    }

    /**
     * Posts MSG_WHAT_ERROR, which hides the grid and search bar and shows the reload layout.
     */
    private void showErrorView() {
        Message message = handler.obtainMessage();
        message.what = MSG_WHAT_ERROR;
        handler.sendMessage(message);
    }

    @Override
    protected void initPresenter() {
        // Unchecked cast; the concrete presenter is always CloudStoragePresenterImpl, whatever T
        // is declared as.
        presenter = (T) new CloudStoragePresenterImpl<>(this);
    }

    @Override
    protected void initViews(View rootView) {
        initTitleBar(rootView);
        initSearchViews(rootView);
        newCloudStorageLayout = (RelativeLayout) rootView.findViewById(R.id.new_cloud_storage_rl);
        TextView createTextView = (TextView) rootView.findViewById(R.id.create_cloud_storage_tv);
        createTextView.setOnClickListener(this);
        TextView whatIsTextView = (TextView) rootView.findViewById(R.id.what_is_cloud_storage_tv);
        whatIsTextView.setOnClickListener(this);
        gridScrollView = (ScrollView) rootView.findViewById(R.id.gridview_sv);
        channelGridView = (MyGridView) rootView.findViewById(R.id.cloud_storage_gv);
        // A transparent selector removes the grid's default press highlight.
        channelGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_rl);
        ImageView reloadImg = (ImageView) rootView.findViewById(R.id.reload_img);
        reloadImg.setOnClickListener(this);
    }

    private void initTitleBar(View rootView) {
        titleLayout = rootView.findViewById(R.id.cloud_storage_layout_title);
        ImageView leftImg = (ImageView) rootView.findViewById(R.id.title_left_image);
        ImageView rightImg = (ImageView) rootView.findViewById(R.id.title_right_image);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setOnClickListener(this);
        TextView tv = (TextView) rootView.findViewById(R.id.title_center);
        tv.setText(R.string.fun_cloud_storage);
        rightImg.setBackgroundResource(R.drawable.cloudstorage_body_order_selector);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setOnClickListener(this);
    }

    private void initSearchViews(View rootView) {
        alarmSearchLayout = (RelativeLayout) rootView.findViewById(R.id.alarm_device_search_layout);
        searchNormalLayout = (RelativeLayout) rootView.findViewById(R.id.device_search_normal);
        // Entering search mode hides the title bar and empties the grid until text is typed.
        searchNormalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.setVisibility(View.VISIBLE);
                searchNormalLayout.setVisibility(View.GONE);
                searchCancelLayout.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                showKeyboard();
                titleLayout.setVisibility(View.GONE);
                // channelAdapter is first created in onResume, so this click assumes onResume has
                // already run.
                channelAdapter.setChannels(new ArrayList<ChannelEntity>());
                channelAdapter.notifyDataSetChanged();
            }
        });
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.device_search_search);
        searchCancelLayout = (LinearLayout) rootView.findViewById(R.id.device_search_cancel);
        searchCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The views are restored 100 ms after hideKeyboard, on a new Handler bound to the
                // main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchNormalLayout.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);
                        searchCancelLayout.setVisibility(View.GONE);
                        searchEdit.setText("");
                        // Puts the full channelList back, which undoes any filtering.
                        channelAdapter.setChannels(channelList);
                        channelAdapter.notifyDataSetChanged();
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        });
        searchEdit = (EditText) rootView.findViewById(R.id.device_search_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query shows a blank grid rather than all channels, matching the state
                // set when search mode opens.
                if (!s.toString().equals("")) {
                    filterChannels(s.toString());
                } else {
                    channelAdapter.setChannels(new ArrayList<ChannelEntity>());
                    channelAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 过滤通道
    private void filterChannels(String keyword) {
        // Matches the keyword case-insensitively as a substring of each channel's device name; for
        // example, "cam" matches a device named "Front CAM". The device is looked up by serial
        // number in the device database once per channel, on every keystroke.
        List<ChannelEntity> channels = new ArrayList<>();
        ChannelEntity channel;
        for (int i = 0; i < channelList.size(); i++) {
            channel = channelList.get(i);
            String deviceName = DeviceDao.getInstance(getContext(), AppSession.getUserProvider().getUsername(3)).getDeviceBySN(channel.getDeviceSN()).getDeviceName();
            // 进行通道过滤
            if (deviceName.toUpperCase().contains(keyword.toUpperCase())) {
                channels.add(channel);
            }
        }
        // The filtered list is built even without an adapter, but it is shown only if one exists.
        if (channelAdapter != null) {
            channelAdapter.setChannels(channels);
            channelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Routes the title-bar, create, help and reload clicks; create and reload depend on the
        // host activity's type.
        switch (v.getId()) {
            case R.id.title_left_image:
                CommonUtils3.handleBackPressed(this);
                break;
            case R.id.create_cloud_storage_tv:
                // The host activity opens the create screen; any other host ignores the click.
                if (getActivity() instanceof CCTVMainActivity) {
                    ((CCTVMainActivity) getActivity()).showCloudStorageCreate();
                } else if (getActivity() instanceof DoorActivity){
                    ((DoorActivity) getActivity()).showCloudStorageCreate();
                }
                break;
            case R.id.what_is_cloud_storage_tv:
                CloudWebLauncher.openHelpPage(getActivity());
                break;
            case R.id.title_right_image:
                CloudWebLauncher.openOrderPage(getActivity());
                break;
            case R.id.reload_img:
                // Reload asks for the "door" or "cctv" channel group according to the host
                // activity and reruns the full scan through UpdateRunnable.
                showLoading(R.string.common_msg_wait, false);
                if (getActivity() instanceof DoorActivity) {
                    startChannelUpdate(((CloudStoragePresenter) presenter).getChannelGroups("door"));
                } else if (getActivity() instanceof CCTVMainActivity) {
                    startChannelUpdate(((CloudStoragePresenter) presenter).getChannelGroups("cctv"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Clears the keep-screen-on flag that another screen may have set, and keeps this
            // fragment in portrait through setLandscape(false).
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.setLandscape(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_storage_layout, container, false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BaseEvent event) {
        // Events arrive on the main thread, but the work is posted 100 ms later through the
        // Handler. CloudEventLoginOver only hides the loading dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (event instanceof CloudEventLoginOver) {
                    hideLoading();
                } else if (event instanceof AlarmEvent) {
                    LogHelper.d("blue", "onMessageEvent login success", null);
                    // Setting the flag before the worker starts stops a concurrently running
                    // UpdateRunnable from posting its own list.
                    loginReceived = true;
                    showLoading(R.string.common_msg_wait, false);
                    // If the device list query has not finished, this returns with loading still
                    // shown and relies on the later DeviceQueryEvent to start the scan.
                    if (!MyApplication.getInstance().getDeviceListQueryOver()) {
                        return;
                    }
                    if (getActivity() instanceof DoorActivity) {
                        startMsgUpdate(((CloudStoragePresenter)presenter).getChannelGroups("door"));
                    } else if (getActivity() instanceof CCTVMainActivity) {
                        startMsgUpdate(((CloudStoragePresenter)presenter).getChannelGroups("cctv"));
                    }
                } else if (event instanceof DeviceQueryEvent) {
                    // Only the query-finished code starts a scan; other DeviceQueryEvent codes are
                    // ignored.
                    if ("CODE_QUERY_DEVICE_OVER".equals(event.getCode())) {
                        loginReceived = true;
                        showLoading(R.string.common_msg_wait, false);
                        LogHelper.d("blue", "onMessageEvent QueryDeviceListEvent true", null);
                        if (getActivity() instanceof DoorActivity) {
                            startMsgUpdate(((CloudStoragePresenter)presenter).getChannelGroups("door"));
                        } else if (getActivity() instanceof CCTVMainActivity) {
                            startMsgUpdate( ((CloudStoragePresenter)presenter).getChannelGroups("cctv"));
                        }
                    }
                }
            }
        }, 100);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the fragment always exits search mode and clears the query, so resuming starts
        // from the normal search bar.
        searchNormalLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        searchCancelLayout.setVisibility(View.GONE);
        searchEdit.setText("");
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (titleLayout != null) {
            titleLayout.setVisibility(View.VISIBLE);
        }
        // The new adapter starts with a null list and is attached to the grid only when the
        // Handler posts channels.
        channelAdapter = new ChannelAdapter(getActivity(), null);
        channelAdapter.notifyDataSetChanged();
        // With no cloud account, the host shows its login screen instead of a scan, passing 3 from
        // the main activity and 4 from the door activity.
        if (TextUtils.isEmpty(AppSession.getCloudAccountProvider().getCloudAccount())) {
            if (getActivity() instanceof CCTVMainActivity) {
                ((CCTVMainActivity) getActivity()).showCloudStorageLogin(3);
            } else if (getActivity() instanceof DoorActivity){
                ((DoorActivity) getActivity()).showCloudStorageLogin(4);
            }
        } else {
            showLoading(R.string.common_msg_wait, false);
            LogHelper.d("blue", "CloudStoragFragment onResume", null);
            // If the device list is ready, the scan runs now. Otherwise waitingForDeviceList is
            // set so that the worker started later by DeviceQueryEvent does not wait.
            if (MyApplication.getInstance().getDeviceListQueryOver()) {
                LogHelper.d("blue", "ismIsQueryDeviceListOver true", null);
                if (getActivity() instanceof DoorActivity) {
                    startChannelUpdate(((CloudStoragePresenter)presenter).getChannelGroups("door"));
                } else if (getActivity() instanceof CCTVMainActivity) {
                    startChannelUpdate(((CloudStoragePresenter)presenter).getChannelGroups("cctv"));
                }
            } else {
                LogHelper.d("blue", "CloudStoragFragment onResume not get device list ", null);
                waitingForDeviceList = true;
            }
            LogHelper.d("blue", "CloudStoragFragment onResume end", null);
        }
        searchEdit.setText("");
    }
    /**
     * Each call starts a new thread; concurrent workers coordinate only through the shared fields.
     */
    private void startChannelUpdate(ArrayList<ChannelGroupItem> channelInfoGroupItems) {
        new Thread(new UpdateRunnable(channelInfoGroupItems, this)).start();
    }

    private void startMsgUpdate(ArrayList<ChannelGroupItem> channelInfoGroupItems) {
        new Thread(new UpdateByMsgRunnable(channelInfoGroupItems, this)).start();
    }

    /**
     * The weak reference only decides whether the scan runs. Because this is an inner class,
     * fields such as channelList are reached through the enclosing instance.
     */
    class UpdateRunnable implements Runnable {
        private WeakReference<Fragment> fragmentRef;
        List<ChannelGroupItem> channels;
        UpdateRunnable(List<ChannelGroupItem> channels, Fragment fragment) {
            this.channels = channels;
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void run() {
            CloudStorageFragment fragment = ((CloudStorageFragment) fragmentRef.get());
            if (fragment != null) {
                try {
                    channelList = new ArrayList<>();
                    ArrayList<ChannelEntity> temporaryList = new ArrayList<>();
                    if (channels != null && channels.size() > 0) {
                        int count = channels.size();
                        for (int i = 0; i < count; i++) {
                            List<ChannelEntity> channelEntities = channels.get(i).getChannels();
                            for (ChannelEntity channelEntity : channelEntities) {
                                // Queries the cloud once for every channel, so a device with four
                                // channels is queried four times, and each call also writes
                                // queryResultCode.
                                boolean hasCloudStorage = updateChannelCloudState(channels, i, channelEntity.getNum());
                                // A value of -102 comes from a non-success Result or a JSON parse
                                // error. The worker then shows the error layout and releases the
                                // waiting message worker.
                                if (queryResultCode == -102) {
                                    hideLoading();
                                    showErrorView();
                                    waitingForDeviceList = true;
                                    return;
                                }
                                if (hasCloudStorage) {
                                    boolean isBinded = false;
                                    // A channel is skipped when channelList already has one with
                                    // the same number and device serial.
                                    for(ChannelEntity tempChannelEntity : channelList) {
                                        if (tempChannelEntity.getNum() == channelEntity.getNum() && tempChannelEntity.getDeviceSN().equals(channelEntity.getDeviceSN())) {
                                            isBinded = true;
                                        }
                                    }
                                    if (!isBinded) {
                                        temporaryList.add(channelEntity);
                                    }
                                }
                            }
                        }
                    }
                    if (temporaryList.size() > 0) {
                        LogHelper.d("blue", "UpdateRunnable isReceivedLoginMsg" + loginReceived, null);
                        // When an event-driven scan is pending, this result is dropped, but
                        // loading is still hidden below.
                        if (!loginReceived) {
                            sendChannelListMessage(temporaryList);
                        }
                    } else {
                        showEmptyView();
                    }
                    hideLoading();
                } catch(Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    showErrorView();
                }
            }
            // Set even when the fragment has been collected, so a waiting UpdateByMsgRunnable is
            // always released once this thread ends.
            waitingForDeviceList = true;
        }
    }

    /**
     * Runs the same scan as UpdateRunnable but always posts its result, and clears loginReceived
     * afterwards so that later resume-driven scans post again.
     */
    class UpdateByMsgRunnable implements Runnable {
        private WeakReference<Fragment> fragmentRef;
        List<ChannelGroupItem> channels;
        UpdateByMsgRunnable(List<ChannelGroupItem> channels, Fragment fragment) {
            this.channels = channels;
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void run() {
            // The fragment reference is read before waiting, so a fragment still alive at this
            // point is kept for the whole wait.
            CloudStorageFragment fragment = ((CloudStorageFragment) fragmentRef.get());
            // 等待首次通道更新结束
            while (!waitingForDeviceList) {

            }
            if (fragment != null) {
                channelList = new ArrayList<>();
                ArrayList<ChannelEntity> temporaryList = new ArrayList<>();
                if (channels != null && channels.size() > 0) {
                    int count = channels.size();
                    for (int i = 0; i < count; i++) {
                        List<ChannelEntity> channelEntities = channels.get(i).getChannels();
                        for (ChannelEntity channelEntity : channelEntities) {
                            boolean hasCloudStorage = updateChannelCloudState(channels, i, channelEntity.getNum());
                            if (queryResultCode == -102) {
                                hideLoading();
                                showErrorView();
                                // Clearing the flag on error lets the next UpdateRunnable post its
                                // own result.
                                loginReceived = false;
                                return;
                            }
                            if (hasCloudStorage) {
                                boolean isBinded = false;
                                for (ChannelEntity tempChannelEntity : channelList) {
                                    if (tempChannelEntity.getNum() == channelEntity.getNum() && tempChannelEntity.getDeviceSN().equals(channelEntity.getDeviceSN())) {
                                        isBinded = true;
                                    }
                                }
                                if (!isBinded) {
                                    temporaryList.add(channelEntity);
                                }
                            }
                        }
                    }
                }
                if (temporaryList.size() > 0) {
                    sendChannelListMessage(temporaryList);
                } else {
                    showEmptyView();
                }
                hideLoading();
                LogHelper.d("blue", "UpdateRunnableByMsg isReceivedLoginMsg set false", null);
                loginReceived = false;
            }
        }
    }

    /**
     * Returns whether channel channelNum of the group's device has a usable package. It records
     * the outcome in queryResultCode and, on success, sets the channel's cloud state to 2 in the
     * channel database. It expects a JSON reply with Result and a Channels array whose entries
     * hold ChannelID and either a Package object or a Package array.
     */
    private boolean updateChannelCloudState(List<ChannelGroupItem> channels, int groupNum, int channelNum) {
        ChannelDao dbHelper = ChannelDao.getInstance(getContext(), AppSession.getAccountProvider().getUsername(3));
        // 获取设备各通道的云存储套餐信息
        String info = Easy4IpComponentApi.instance().GetCloudPackage(channels.get(groupNum).device.getSN(), 0, "");
        try {
            JSONObject jsonObject = new JSONObject(info);
            // A missing Result defaults to 404, which takes the failure branch and sets -102.
            int result = jsonObject.optInt("Result", 404);
            // 解析信息，判断返回是否成功
            if (result == 20000) {
                queryResultCode = -101;
                if (jsonObject.has("Channels")) {
                    JSONArray channelsArray = jsonObject.getJSONArray("Channels");
                    for (int j = 0; j < channelsArray.length(); j++) {
                        // 判断是哪个通道
                        JSONObject channelsObject = channelsArray.getJSONObject(j);
                        int ChannelId = jsonObject.getJSONArray("Channels").getJSONObject(j).optInt("ChannelID");
                        // Only the entry whose ChannelID equals channelNum is examined. If no
                        // entry matches, the result is false and the code stays -101.
                        if (ChannelId == channelNum) {
                            // 如果该通道有package，且剩余天数不为0，则该通道可用云存储
                            if (channelsObject.optJSONObject("Package") != null) {
                                // For a single Package object, any RemainingDays string other than
                                // "0" counts as usable; for example, "30" returns true with 20000,
                                // while "0" sets -103 and keeps looking.
                                if (!"0".equals(jsonObject.getJSONArray("Channels").getJSONObject(j).optJSONObject("Package").optString("RemainingDays"))) {
                                    queryResultCode = 20000;
                                    // 更新数据库中该通道的云存储状态
                                    if (ChannelId >= 0) {
                                        ChannelEntity temp = dbHelper.getChannelBySNAndNum(channels.get(groupNum).device.getSN(), ChannelId);
                                        if (temp != null) {
                                            temp.setCloudState(2);
                                            dbHelper.updateChannel(temp);
                                        }
                                    }
                                    return true;
                                } else {
                                    queryResultCode = -103;
                                }
                                // 如果该通道有多个package，判断是否有至少一个符合条件，若有，则可以使用
                            } else if (channelsObject.optJSONArray("Package") != null) {
                                // Packages are checked in order and the first Condition of 1 or 0
                                // returns. For example, [2, 1] returns true with 20000 and updates
                                // the database, while [0, 1] returns true with -103 and leaves the
                                // database unchanged.
                                JSONArray packageArray = channelsObject.getJSONArray("Package");
                                for (int k = 0; k < packageArray.length(); k++) {
                                    JSONObject packageObject = packageArray.getJSONObject(k);
                                    if (packageObject.optInt("Condition") == 1) {
                                        queryResultCode = 20000;
                                        if (ChannelId >= 0) {
                                            ChannelEntity temp = dbHelper.getChannelBySNAndNum(channels.get(groupNum).device.getSN(), ChannelId);
                                            if (temp != null) {
                                                temp.setCloudState(2);
                                                dbHelper.updateChannel(temp);
                                            }
                                        }
                                        return true;
                                    } else if (packageObject.optInt("Condition") == 2) {
                                        queryResultCode = -101;
                                    } else if (packageObject.optInt("Condition") == 0) {
                                        queryResultCode = -103;
                                        // Condition 0 also counts as having cloud storage, but it
                                        // sets -103 and skips the database update.
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A successful reply without Channels gives false with -101, which does not
                    // abort the worker.
                    queryResultCode = -101;
                }
                // 服务器返回失败信息
            } else {
                // Any Result other than 20000 sets -102, which makes the calling worker stop and
                // show the error layout.
                queryResultCode = -102;
            }
            // JSON解析异常
        } catch (JSONException e) {
            // A parse failure is treated like a server failure, so the worker aborts the same way.
            queryResultCode = -102;
            e.printStackTrace();
        }
        // Reached when there is no matching channel, no qualifying package, or an error; only -102
        // among these makes the caller abort.
        return false;
    }

}
