/*
 * Shows the alarm push messages of one device channel for a single day in a pull-to-refresh list.
 * It reads an initial page from the local message repository, fetches newer messages from the
 * server on pull-down and older ones on pull-up, and lets the user delete messages or mark them
 * read. It also shows a tip when a matching new alarm is pushed. Background work goes through
 * `taskManager` on an IO thread, and results come back to `MessageHandlerBase` handlers, where
 * `what` 1 means success and 2 means failure. EventBus `ResultEvent`s carry edit-mode, select-all,
 * delete and mark commands from the host screen. The `destroyed` flag and `isInactive` drop
 * results that arrive after the fragment is gone or hidden.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.presenter.MessagePageCache;
import com.mm.android.messagemodule.presenter.MessageRepository;
import com.mm.android.messagemodule.handler.MessageHandlerBase;
import com.mm.android.messagemodule.support.MessageAlertUtils;
import com.mm.android.messagemodule.support.MessageJson;
import com.mm.android.messagemodule.ui.adapter.AlarmMessageAdapter;
import com.mm.android.mobilecommon.error.ErrorCodeMapper;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.DeviceSummary;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.b.ResultEvent;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.android.mobilecommon.utils.AppLogger;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.mobilecommon.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import rx.Subscriber;

public class AlarmMessageFragment extends BaseMessageFragment<PushMessage>
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BaseListAdapter.AdapterCallback {
    /**
     * Argument keys shared by `newInstance` and `loadArguments`; the device type goes under the
     * literal key "deviceType" instead.
     */
    public static String childIdKey = "childId";
    public static String childNameKey = "childName";
    public static String deviceIdKey = "deviceId";
    public static String alarmTimeKey = "alarmTime";
    /**
     * Lower and upper bounds of the day window in "yyyy-MM-dd HH:mm:ss", both set in
     * `loadArguments`; server queries convert them with `formatTimestamp`, while repository calls
     * receive them unchanged.
     */
    private String startTime = null;
    private String endTime = null;
    /**
     * An empty or null `deviceType` makes `isSweepEnabled` look up the channel instead of the
     * device; `MessagePageCache.getMessageType(deviceType).ordinal()` is the message type passed
     * to every repository and query call.
     */
    private String deviceType;
    private String deviceId;
    private String childId;
    private String childName;
    // new message
    private TextView newMsgCountView;
    private View newMsgLayout;
    /**
     * Number of pushes for this device and channel since the last reset, shown in the tip text by
     * `updateNewMsgTip`.
     */
    private int newMsgCount;

    /**
     * Created only in `loadArguments` and nulled in `onDestroy`; each task launch checks it for
     * null, so nothing starts without arguments or after destruction.
     */
    private TaskScheduler taskManager;
    /**
     * `loadHandler` and `loadMoreHandler` are created lazily and reused across refreshes;
     * background subscribers check them for null before posting, so nulling them in `onDestroy`
     * silences late results.
     */
    private MessageHandlerBase initHandler;
    private MessageHandlerBase loadHandler;
    private MessageHandlerBase loadMoreHandler;
    private boolean destroyed;

    /**
     * A null `alarmTime` is allowed; `loadArguments` then uses the whole current day as the
     * window.
     */
    public static AlarmMessageFragment newInstance(Date alarmTime, String childId, String deviceId, String deviceType, String childName) {
        AlarmMessageFragment listFragment = new AlarmMessageFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(alarmTimeKey, alarmTime);
        arguments.putString(childIdKey, childId);
        arguments.putString(deviceIdKey, deviceId);
        arguments.putString(childNameKey, childName);
        arguments.putString("deviceType", deviceType);
        listFragment.setArguments(arguments);
        return listFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.message_module_alarm_message_layout;
    }


    @Override
    protected BaseListAdapter<PushMessage> createAdapter(ArrayList<PushMessage> dataList) {
        // Swipe-to-delete on items follows the same rule that `postSweepEnable` reports to the
        // host.
        AlarmMessageAdapter mAdapter = new AlarmMessageAdapter(R.layout.message_module_listitem_alarm_msg, dataList, deviceType, getActivity(), this);
        boolean sweepEnabled = isSweepEnabled(deviceType, deviceId, childId);
        mAdapter.setSwipeEnabled(sweepEnabled);
        return mAdapter;
    }

    @Override
    protected void showEmptyView() {
        // With no items, the host is told to forbid edit mode, and only pull-down stays enabled,
        // because pull-up pages back from the last shown item.
        EventBus.getDefault().post(new ResultEvent("event_message_forbid_editmode"));
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        super.showEmptyView();
    }

    @Override
    protected void hideEmptyView() {
        // Once items exist, edit mode is allowed again and both pull directions are enabled.
        EventBus.getDefault().post(new ResultEvent("event_message_allow_editmode"));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        super.hideEmptyView();
    }

    @Override
    protected void updateData(Message msg) {
        if (adapter == null) return;
        // `msg.obj` must hold a `List<PushMessage>`; the adapter takes it as its item list, and
        // the first-item key is recomputed before redrawing.
        List<PushMessage> items = (List<PushMessage>) msg.obj;
        adapter.setItems(items);
        ((AlarmMessageAdapter) adapter).refreshFirstItemKey();
        adapter.notifyDataSetChanged();
    }

    protected boolean hasItems() {
        return adapter != null && adapter.getCount() > 0;
    }

    @Override
    public void onDeleteItem(int type, int index, int position) {
        showProgressView(R.layout.message_module_common_progressdialog_layout);
        PushMessage pushMessage = adapter.getItem(position);
        List<PushMessage> messages = new ArrayList<>();
        messages.add(pushMessage);
        deleteMessages(false, messages);
    }

    @Override
    protected void onPullDown() {
        if (isInactive()) {
            stopRefresh();
            return;
        }
        // The new-message tip is cleared because this refresh fetches the newest messages anyway.
        resetNewMsgCount();
        refreshMessages();
    }

    /**
     * Pull-up pages to older messages; an inactive fragment just ends the refresh animation.
     */
    @Override
    protected void onPullUp() {
        if (isInactive()) {
            stopRefresh();
            return;
        }
        loadMoreMessages();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Tapping the tip stops loading, clears the count and posts the refresh event, which
        // `onMessageEvent` turns into `scheduleRefresh` while the fragment is active.
        if (resId == R.id.unknow_new_layout) {
            stopLoading();
            resetNewMsgCount();
            prepareRefresh();
            EventBus.getDefault().post(new ResultEvent("event_message_new_alarm_message_refresh"));
        } else if (resId == R.id.dissmiss) {
            // Hiding the tip keeps `newMsgCount`, so leaving edit mode can show it again.
            newMsgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be read before `onViewCreated` starts the initial load, which needs
        // `taskManager` and the time window they set.
        loadArguments();
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadInitialMessages();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // `destroyed` is set before cleanup so tasks whose blocking query is still running see it
        // and return without caching.
        destroyed = true;

        if (taskManager != null) {
            taskManager.unsubscribeAll();
            taskManager = null;
        }
        if (loadHandler != null) {
            loadHandler.cancel();
            loadHandler = null;
        }
        if (loadMoreHandler != null) {
            loadMoreHandler.cancel();
            loadMoreHandler = null;
        }
        if (initHandler != null) {
            initHandler.cancel();
            initHandler = null;
        }
        // Stops any refresh animation that is still running when the fragment is destroyed.
        stopRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions from the refreshable `ListView` are one higher than adapter indices, so row 1
        // maps to item 0; the long-click handler uses the same offset.
        int position = i - 1;
        // In edit mode a tap only toggles the row's checkbox and reports the selected and total
        // counts to the host; it never opens a detail page.
        if (((AlarmMessageAdapter) adapter).editMode) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_checkbox);
            if (checkBox != null) checkBox.toggle();
            int selectedCount = ((AlarmMessageAdapter) adapter).getSelectedItems().size();
            int count = adapter.getCount();
            EventBus.getDefault().post(new ResultEvent("event_message_selectcount_change", selectedCount, count));
            return;
        }
        // Taps are ignored while the adapter is busy or when they come too quickly after the
        // previous one.
        if (adapter.isBusy()) return;
        if (ListViewUtils.isFastClick()) return;

        PushMessage pushMessage = adapter.getItem(position);
        // An unread message is marked read locally before any detail page opens; `markAsRead` also
        // ends edit mode.
        if (pushMessage.getStatus() != Message2.MessageStatus.Readed) {
            List<PushMessage> markMessages = new ArrayList<>();
            markMessages.add(pushMessage);
            markAsRead(markMessages);

        }
        // Ap / BoxChild messages open the peripheral detail page
        if (MessagePageCache.getMessageType(deviceType) == ChannelMessage.MessageSourceType.Ap || MessagePageCache.getMessageType(deviceType) == ChannelMessage.MessageSourceType.BoxChild) {
            // For these source types the peripheral page opens only when the message itself
            // reports read.
            if (pushMessage.isRead()) {
                openPeripheralDetail(pushMessage);
            }
        } else {
            // Other types open a page only when the display-time value passes
            // `isNotAbnormalAlert`; electric types go to the general `DetailActivity`, all others
            // to the routed event page.
            if (MessageAlertUtils.isNotAbnormalAlert(pushMessage.getDisplayTime())) {
                if (MessageAlertUtils.isElectricType(pushMessage.getDisplayTime())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DetailActivity.class);
                    intent.putExtra("general_message_detail", true);
                    intent.putExtra("MESSAGE_INFO", pushMessage);
                    startActivity(intent);
                } else {
                    openEventDetail(pushMessage);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter index is taken with the same minus-one offset as in `onItemClick`.
        final PushMessage pushMessage = adapter.getItem(i - 1);
        // Returning false leaves the long press unconsumed: that happens when there is no item, or
        // when its device is read-only. `fillItemInfo` put the device id into the title.
        if (pushMessage == null) {
            return false;
        }
        if (AppSession.getDeviceHelper().isReadOnlyDevice(pushMessage.getTitle())) {
            return false;
        }

        // The confirm dialog cannot be dismissed by tapping outside it; confirming deletes only
        // this one message, not the edit-mode selection.
        new CommonAlertDialog.Builder(getContext())
                .setMessage(R.string.message_msg_del_confirm)
                .setConfirmButton(R.string.mobile_common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                        showProgressView(R.layout.message_module_common_progressdialog_layout);
                        List<PushMessage> pushMessages = new ArrayList<>();
                        pushMessages.add(pushMessage);
                        deleteMessages(false, pushMessages);
                    }
                }).setCancelButton(R.string.mobile_common_cancel, null).setCancelable3(false)
                .show();
        return true;
    }

    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        super.onMessageEvent(baseEvent);
        // Commands from the host are dropped while the fragment is destroyed, detached or not
        // visible.
        if (isInactive()) {
            return;
        }
        if (baseEvent instanceof ResultEvent) {
            String eventName = baseEvent.getEventName();
            ResultEvent resultEvent = (ResultEvent) baseEvent;
            Bundle extras = resultEvent.getExtras();
            switch (eventName) {
                case "event_message_editmode":
                    if (extras != null) {
                        setEditMode(extras.getBoolean("edit", false));
                    }
                    break;
                case "event_message_select_all":
                    Bundle selectExtras = resultEvent.getExtras();
                    if (selectExtras != null) {
                        boolean all = selectExtras.getBoolean("selectAll", false);
                        selectAll(all);
                    }
                    break;
                case "event_message_delete":
                    // These early returns leave the whole method when there is no adapter or
                    // nothing is selected; `deleteAll` follows the adapter's all-selected state.
                    if (adapter == null) return;
                    List<PushMessage> deleteMessages = ((AlarmMessageAdapter) adapter).getSelectedItems();
                    if (deleteMessages == null || deleteMessages.size() == 0) return;
                    boolean deleteAll = ((AlarmMessageAdapter) adapter).isAllSelected();
                    deleteMessages(deleteAll, deleteMessages);
                    break;
                case "event_message_mark":
                    if (adapter == null) return;
                    List<PushMessage> markMessages = ((AlarmMessageAdapter) adapter).getSelectedItems();
                    if (markMessages == null || markMessages.isEmpty()) return;
                    markAsRead(markMessages);
                    break;
                case "event_message_new_alarm_message":
                    // The event data is the raw JSON text of the push, parsed in `handleNewAlarm`.
                    handleNewAlarm((String) resultEvent.getData());
                    break;
                case "event_message_new_alarm_message_refresh":
                    scheduleRefresh();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // Recomputes the first-item key before the base resume so the list redraws with current
        // markers.
        if (adapter != null) {
            ((AlarmMessageAdapter) adapter).refreshFirstItemKey();
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    private void loadArguments() {
        // Without arguments nothing is set, not even `taskManager`, so no loading task can run.
        if (getArguments() == null) return;
        destroyed = false;
        childId = getArguments().getString(childIdKey);
        deviceId = getArguments().getString(deviceIdKey);
        deviceType = getArguments().getString("deviceType");
        childName = getArguments().getString(childNameKey);

        // Example: an `alarmTime` at 14:30:00 gives a window from 14:30:00 to 23:59:59 of that
        // same day; the start keeps the alarm's own time rather than midnight.
        Date startDate = (Date) getArguments().getSerializable(alarmTimeKey);
        Calendar calendar = Calendar.getInstance();
        Date endDate;
        if (startDate != null) {
            calendar.setTime(startDate);
        } else {
            // With no alarm time the window starts at 00:00:00 today; milliseconds are not
            // cleared, but the seconds-only format drops them.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            startDate = calendar.getTime();
        }
        // The end always falls on the same calendar day as the start, at 23:59:59.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 23, 59, 59);
        endDate = calendar.getTime();
        startTime = DateFormatter.format(startDate, "yyyy-MM-dd HH:mm:ss");
        endTime = DateFormatter.format(endDate, "yyyy-MM-dd HH:mm:ss");
        taskManager = new TaskScheduler();

        // Reports the swipe rule to the host as soon as the ids are known, before any list is
        // shown.
        postSweepEnable(deviceType, deviceId, childId);
    }

    private void initViews(View parentView) {
        setupListView();
        bindViews(parentView);
        // The list starts in its empty state until the initial load delivers items.
        showEmptyView();
    }

    private void setupListView() {
        ListView realView = listView.getRefreshableView();
        // Item clicks and long clicks go to the inner `ListView`, not the pull-to-refresh wrapper.
        realView.setOnItemLongClickListener(this);
        // A transparent cache color hint keeps the list background transparent while scrolling.
        realView.setCacheColorHint(Color.TRANSPARENT);
        realView.setOnItemClickListener(this);
    }

    private void bindViews(View parentView) {
        // Tapping the tip layout triggers a refresh through `onClick`; the dismiss view only hides
        // the tip.
        newMsgCountView = (TextView) parentView.findViewById(R.id.unknow_message_num);
        newMsgLayout = parentView.findViewById(R.id.unknow_new_layout);
        parentView.findViewById(R.id.dissmiss).setOnClickListener(this);
        newMsgLayout.setOnClickListener(this);
    }

    private void loadInitialMessages() {
        // Runs on the main thread. It builds a fresh adapter only when the repository returned
        // items, yet schedules a server refresh either way. Any `what` other than 1 shows the
        // init-failed toast.
        initHandler = new MessageHandlerBase() {
            @Override
            public void onHandleMessage(Message msg) {
                // A result that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                dismissProgressDialog();
                if (msg.what == 1) {
                    List<PushMessage> dataList = (List<PushMessage>) msg.obj;
                    if (dataList != null && !dataList.isEmpty()) {
                        hideEmptyView();
                        // The list is copied, so the adapter does not share the repository's list.
                        adapter = createAdapter(new ArrayList<>(dataList));
                        listView.setAdapter(adapter);
                    }
                    scheduleRefresh();
                } else {
                    showToastResource(R.string.message_message_initfailed);
                }
            }
        };
        HandlerOnSubscribe subscribe = new HandlerOnSubscribe(initHandler) {
            @Override
            public void execute() throws ErrorInfo {
                // Reads the cached messages for the day window on the IO thread; items are stamped
                // before posting so the UI gets messages that already carry device fields.
                List<PushMessage> dataList = MessageRepository.getInstance().loadAndCacheMessages(MessagePageCache.getMessageType(deviceType).ordinal(), deviceId, childId, startTime, endTime);
                fillItemInfo(deviceId, childId, childName, dataList);
                if (initHandler != null) {
                    initHandler.obtainMessage(1, dataList).sendToTarget();
                }
            }
        };
        if (taskManager != null) {
            taskManager.runOnIo(subscribe);
        }
    }

    /**
     * Posts the swipe rule as a Bundle with key "enable" under "event_message_sweep_enable".
     */
    private void postSweepEnable(String deviceType, String deviceId, String childId) {
        Bundle bundleProvisioned = new Bundle();
        boolean sweepEnabled = isSweepEnabled(deviceType, deviceId, childId);
        bundleProvisioned.putBoolean("enable", sweepEnabled);
        EventBus.getDefault().post(new ResultEvent("event_message_sweep_enable", bundleProvisioned));
    }

    private void selectAll(boolean selectAll) {
        if (adapter == null) {
            return;
        }
        ((AlarmMessageAdapter) adapter).selectAll(selectAll);
    }

    /**
     * With a device type, it returns true only if the device summary exists and has a channel
     * count of 4. Without one, it returns true when the channel is unknown or its type is 4.
     * Lookup errors also give true. Example: a typed device with 2 channels gives false.
     */
    private boolean isSweepEnabled(final String type, String did, String cid) {
        try {
            if (!TextUtils.isEmpty(type)) {
                DeviceSummary deviceInfoBySnCode = (DeviceSummary) AppSession.getDeviceManager().getDeviceInfoBySnCode(did);
                if (deviceInfoBySnCode != null && deviceInfoBySnCode.getChannelCount() == 4) {
                    return true;
                }
            } else {
                ChannelInfo channelInfo = (ChannelInfo) AppSession.getChannelManager().getChannelInfo(did, cid);
                if (channelInfo == null) return true;
                if (channelInfo.getType() == 4) {
                    return true;
                }
            }
            return false;
        } catch (NumberFormatException | ErrorInfo e) {
            e.printStackTrace();
        }
        return true;
    }

    private void handleNewAlarm(String message) {
        String did, cid;
        try {
            // A push that is not valid JSON is logged and ignored; the count stays unchanged.
            MessageJson messageJson = new MessageJson.Builder(message).build();
            did = messageJson.getDid();
            cid = messageJson.getCid();
            // Only pushes for this fragment's device and channel are counted.
            if (deviceId.equals(did) && childId.equals(cid)) {
                ++newMsgCount;
                // 如果处于编辑状态则只增加 newMsgCount 的值，并不显示 tip
                if (adapter == null || (adapter != null && !((AlarmMessageAdapter) adapter).editMode)) {
                    updateNewMsgTip(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resetNewMsgCount() {
        // The tip is hidden before the count is zeroed, so its text is not refreshed to zero.
        updateNewMsgTip(View.GONE);
        newMsgCount = 0;
    }

    private void updateNewMsgTip(int state) {
        // Skips the update while the host activity is absent or finishing, because `getString` and
        // view changes need a live activity.
        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;
        if (newMsgCountView != null)
            newMsgCountView.setText(getString(R.string.message_message_list_newmsgandclickedupdate, newMsgCount));
        if (newMsgLayout != null) newMsgLayout.setVisibility(state);
    }

    private void openPeripheralDetail(PushMessage pushMessage) {
        Intent intent = new Intent(getActivity(), AlarmPeripheralMessageActivity.class);
        intent.putExtra("MESSAGE_INFO", pushMessage);
        intent.putExtra("deviceType", deviceType);
        // The peripheral page receives the message, the device type and a fixed switch-support
        // flag.
        intent.putExtra("is_message_switch_support", true);
        startActivity(intent);
    }

    private void openEventDetail(PushMessage pushMessage) {
        // Door devices, looked up by the device id held in the title, open the door events page;
        // all others open the general push events page.
        Postcard postcard = AppSession.getDeviceHelper().
                isDoorDevice(pushMessage.getTitle()) ? ARouter.getInstance().build("/MainModule/activity/DoorPushEventsTabActivityPath") : ARouter.getInstance().build("/MainModule/activity/PushEventsTabActivity");
        // "msg" carries the message fields joined with "::", in the push record's order: name,
        // device id, channel, event type and time
        postcard.withString("msg", pushMessage.getSubtitle() + "::" +
                deviceCode(pushMessage.getTitle()) + "::" +
                pushMessage.getContent()
                + "::" + pushMessage.getDisplayTime()
                + "::" + pushMessage.getTimeText())
                .navigation();
    }

    /** The id the events screen finds the device by: the phone's own device, else the account's (offset 1000000). */
    static int deviceCode(String serial) {
        // Tries the local device table by uid first, then the account's device table by serial;
        // returns -1 when neither has the device.
        DeviceInfo device = DeviceDao2.getInstance().getByUid(serial);
        if (device == null) {
            DeviceEntity entity = DeviceDao.getInstance(AppSession.getInstance().getContext(),
                    AppSession.getInstance().getUsername(3)).getDeviceBySN(serial);
            device = entity == null ? null : entity.toDevice();
        }
        return device == null ? -1 : device.getId();
    }

    /**
     * Fetches at most 100 messages per call with the shared timeout. The Ap source type uses the
     * channel query, all others the plain one. Results are stamped with this fragment's ids before
     * return.
     */
    private List<PushMessage> queryMessages(int type, String deviceId, String childId, String startTime, String endTime, long targetId, long targetId2) throws ErrorInfo {
        List<PushMessage> queryResult;
        if (ChannelMessage.MessageSourceType.Ap.ordinal() == type) { // 报警外设
            queryResult = AppSession.getMessageManager().queryChannelMessages(deviceId, childId, startTime, endTime, targetId, targetId2, 100, MessagePageCache.timeout);
        } else {
            queryResult = AppSession.getMessageManager().queryMessages(deviceId, childId, startTime, endTime, targetId, targetId2, 100, MessagePageCache.timeout);
        }
        fillItemInfo(deviceId, childId, childName, queryResult);
        return queryResult;
    }

    /**
     * Overwrites title, content, subtitle and url on every message with device id, channel id,
     * name and type, which later code reads back; null or empty lists are left as they are.
     */
    private void fillItemInfo(String deviceId, String childId, String devName, List<PushMessage> messageList) {
        if (messageList != null && !messageList.isEmpty()) {
            for (PushMessage pushMessage : messageList) {
                pushMessage.setTitle(deviceId);
                pushMessage.setContent(childId);
                pushMessage.setSubtitle(devName);
                pushMessage.setUrl(deviceType);
            }
        }
    }

    /**
     * Requires a non-empty list. The first item always gets flag two. If `pivotId` is -1 (nothing
     * shown yet), the last item gets flag one. A page under 100 clears flag one on the cached
     * pivot and saves its status. A page of 100 or more flags both ends and clears the cache
     * first. Always returns true.
     */
    private boolean cacheMessages(List<PushMessage> messageList, int msgType, long pivotId) {
        MessageRepository messageCache = MessageRepository.getInstance();
        PushMessage oldestMsg = messageList.get(0);
        PushMessage latestMsg = messageList.get(messageList.size() - 1);
        MessageAlertUtils.setFlagTwo(oldestMsg);
        if (pivotId == -1) {
            MessageAlertUtils.setFlagOne(latestMsg);
        } else {
            if (messageList.size() < 100) {
                PushMessage pivotMessage = messageCache.getMessageById(msgType, pivotId);
                if (pivotMessage != null) {
                    MessageAlertUtils.clearFlagOne(pivotMessage);
                    MessageRepository.getInstance().setMessageStatus(msgType, pivotMessage.getMessageId(), pivotMessage.getPriority());
                }
            } else {
                MessageAlertUtils.setFlagTwo(oldestMsg);
                MessageAlertUtils.setFlagOne(latestMsg);
                messageCache.clearCache();
            }
        }
        messageCache.updateMessages(msgType, messageList);
        return true;
    }

    /**
     * Requires a non-empty list. The last item gets flag one, and the cached message for `pivotId`
     * (the last shown item) loses flag two and has its status saved before the page is stored.
     */
    private boolean cacheOlderMessages(List<PushMessage> messageList, int msgType, long pivotId) {
        MessageRepository messageCache = MessageRepository.getInstance();
        PushMessage latestMsg = messageList.get(messageList.size() - 1);
        MessageAlertUtils.setFlagOne(latestMsg);
        PushMessage pivotMessage = messageCache.getMessageById(msgType, pivotId);
        if (pivotMessage != null) {
            MessageAlertUtils.clearFlagTwo(pivotMessage);
            MessageRepository.getInstance().setMessageStatus(msgType, pivotMessage.getMessageId(), pivotMessage.getPriority());
        }
        messageCache.updateMessages(msgType, messageList);
        return true;
    }

    /**
     * Callers pass the last shown item's id as `anchorId` and the cached anchor as `baseId`. Flag
     * one is cleared on the `baseId` message and flag two on the `anchorId` message, with each
     * status saved. The page is stored only if non-empty, and the full range is then reloaded into
     * the cache.
     */
    private boolean cacheMessagesRange(List<PushMessage> messageList, int msgType, String did, String cid, String outboundStartTime, String outboundEndTime, long anchorId, long baseId) {
        MessageRepository messageCache = MessageRepository.getInstance();
        PushMessage boundMsg = messageCache.getMessageById(msgType, baseId);
        if (boundMsg != null) {
            MessageAlertUtils.clearFlagOne(boundMsg);
            MessageRepository.getInstance().setMessageStatus(msgType, boundMsg.getMessageId(), boundMsg.getPriority());
        }
        PushMessage oldestMsg = messageCache.getMessageById(msgType, anchorId);
        if (oldestMsg != null) {
            MessageAlertUtils.clearFlagTwo(oldestMsg);
            MessageRepository.getInstance().setMessageStatus(msgType, oldestMsg.getMessageId(), oldestMsg.getPriority());
        }

        if (messageList != null && !messageList.isEmpty()) messageCache.updateMessages(msgType, messageList);
        MessageRepository.getInstance().loadAndCacheMessages(msgType, did, cid, outboundStartTime, outboundEndTime);
        return true;
    }

    private void setEditMode(boolean editMode) {
        if (adapter != null) {
            ((AlarmMessageAdapter) adapter).setEditMode(editMode);
            adapter.notifyDataSetChanged();
        }
        // Any running refresh is stopped before the pull mode changes, so the animation does not
        // survive the switch.
        stopRefresh();
        if (editMode) {
            // In edit mode only pull-up stays enabled and the tip is hidden; leaving restores both
            // directions and shows the tip if pushes arrived meanwhile.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            updateNewMsgTip(View.GONE);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            if (newMsgCount > 0) updateNewMsgTip(View.VISIBLE);
        }
    }

    /**
     * Deletes on the server in the background and then updates the local repository; the
     * main-thread handler then updates the list. A server failure leaves both the repository and
     * the list unchanged.
     */
    private void deleteMessages(final boolean deleteAll, final List<PushMessage> deleteMessages) {
        showProgressView(R.layout.message_module_common_progressdialog_layout);
        final Handler deleteMsgHandler = new MessageHandlerBase() {
            @Override
            public void onHandleMessage(Message msg) {
                if (isInactive()) {
                    return;
                }
                cancelProgressDialog();
                if (msg.what == 1) {
                    ((AlarmMessageAdapter) adapter).deleteSelected();
                    EventBus.getDefault().post(new ResultEvent("event_message_delete_change"));
                    EventBus.getDefault().post(new ResultEvent("event_message_exit_editmode"));
                    setEditMode(false);
                    if (deleteAll) {
                        adapter.clearItems();
                    } else {
                        adapter.getItems().removeAll(deleteMessages);
                    }
                    // An emptied list switches to the empty view and schedules a refresh, which
                    // can pull in messages beyond the deleted ones.
                    if (adapter.getCount() == 0) {
                        showEmptyView();
                        scheduleRefresh();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // `arg1` carries the error code; a plain `obtainMessage(2)` leaves it at 0.
                    AppLogger.e("Message", "error code:" + ErrorCodeMapper.getErrorMessage(msg.arg1, getActivity()));
                    showToastResource(R.string.message_message_deletefailed);
                }
            }
        };

        HandlerOnSubscribe taskOperation = new HandlerOnSubscribe(deleteMsgHandler) {
            @Override
            public void execute() throws ErrorInfo {
                boolean deleted;
                // Delete-all removes the whole day window by range, converting the stored window
                // strings to timestamps first.
                if (deleteAll) { //全部
                    if (ChannelMessage.MessageSourceType.Ap.ordinal() == MessagePageCache.getMessageType(deviceType).ordinal()) {
                        deleted = AppSession.getMessageManager().deleteMessagesByRange(deviceId, childId, DateFormatter.formatTimestamp(DateFormatter.parse(startTime, "yyyy-MM-dd HH:mm:ss").getTime()), DateFormatter.formatTimestamp(DateFormatter.parse(endTime, "yyyy-MM-dd HH:mm:ss").getTime()), MessagePageCache.timeout);
                    } else {
                        deleted = AppSession.getMessageManager().deleteChannelMessagesByRange(deviceId, childId, DateFormatter.formatTimestamp(DateFormatter.parse(startTime, "yyyy-MM-dd HH:mm:ss").getTime()), DateFormatter.formatTimestamp(DateFormatter.parse(endTime, "yyyy-MM-dd HH:mm:ss").getTime()), MessagePageCache.timeout);
                    }
                } else {
                    // Otherwise only the given messages are deleted, by their ids.
                    List<Long> messageIds = new ArrayList<>();
                    for (PushMessage pushMessage : deleteMessages) {
                        messageIds.add(pushMessage.getMessageId());
                    }
                    if (ChannelMessage.MessageSourceType.Ap.ordinal() == MessagePageCache.getMessageType(deviceType).ordinal()) {
                        deleted = AppSession.getMessageManager().deleteMessages(deviceId, childId, messageIds, MessagePageCache.timeout);
                    } else {
                        deleted = AppSession.getMessageManager().deleteChannelMessages(deviceId, childId, messageIds, MessagePageCache.timeout);
                    }
                }
                if (!deleted) {
                    deleteMsgHandler.obtainMessage(2).sendToTarget();
                    return;
                }
                // Local cleanup runs only after the server delete succeeded. Delete-all removes
                // the cached window. Otherwise the deleted messages are passed to `saveMessages`,
                // and the ends of `getMessages(true)` get statuses: 3 for a single remaining
                // message, else 2 for the first and 1 for the last.
                if (deleteAll) {
                    MessageRepository.getInstance().deleteMessagesByQuery(MessagePageCache.getMessageType(deviceType).ordinal(), deviceId, childId, startTime, endTime);
                } else {
                    MessageRepository.getInstance().saveMessages(MessagePageCache.getMessageType(deviceType).ordinal(), deleteMessages);
                    List<PushMessage> newMessageList = MessageRepository.getInstance().getMessages(true);
                    if (newMessageList != null && !newMessageList.isEmpty()) {
                        if (newMessageList.size() == 1) { // 最后一条消息
                            MessageRepository.getInstance().setMessageStatus(MessagePageCache.getMessageType(deviceType).ordinal(), newMessageList.get(0).getMessageId(), 3);
                        } else {
                            MessageRepository.getInstance().setMessageStatus(MessagePageCache.getMessageType(deviceType).ordinal(), newMessageList.get(0).getMessageId(), 2);
                            MessageRepository.getInstance().setMessageStatus(MessagePageCache.getMessageType(deviceType).ordinal(), newMessageList.get(newMessageList.size() - 1).getMessageId(), 1);
                        }
                    }
                }
                deleteMsgHandler.obtainMessage(1).sendToTarget();
            }
        };


        if (taskManager != null) {
            taskManager.runOnIo(taskOperation);
        }
    }

    /**
     * Updates only local data through `dataManager`, with no server call, and always ends edit
     * mode, even for a single tapped message.
     */
    private void markAsRead(List<PushMessage> markMessages) {
        List<Long> markIds = new ArrayList<>();
        for (PushMessage pushMessage : markMessages) {
            markIds.add(pushMessage.getMessageId());
        }
        dataManager.updateMessages(MessagePageCache.getMessageType(deviceType).ordinal(), markIds);
        EventBus.getDefault().post(new ResultEvent("event_message_exit_editmode"));
        setEditMode(false);
    }

    private void refreshMessages() {
        if (loadHandler == null) {
            loadHandler = new MessageHandlerBase() {
                @Override
                public void onHandleMessage(Message msg) {
                    if (isInactive()) {
                        return;
                    }
                    onLoadResult(msg);
                }
            };
        }

        // Runs on the IO thread; `firstMessageId` is the id of the first shown item, or -1 with an
        // empty list, and is passed as the second target id.
        HandlerOnSubscribe taskOperation2 = new HandlerOnSubscribe(loadHandler) {
            @Override
            public void execute() throws ErrorInfo {
                long firstMessageId = -1;
                List<PushMessage> messageCache;
                if (adapter != null && (messageCache = adapter.getItems()) != null && !messageCache.isEmpty()) {
                    firstMessageId = messageCache.get(0).getMessageId();
                }
                // The query blocks, which is why `destroyed` is checked right after it before
                // anything is cached.
                List<PushMessage> pushMessages = queryMessages(MessagePageCache.getMessageType(deviceType).ordinal(), deviceId, childId, DateFormatter.formatTimestamp(DateFormatter.parse(startTime, "yyyy-MM-dd HH:mm:ss").getTime()), DateFormatter.formatTimestamp(DateFormatter.parse(endTime, "yyyy-MM-dd HH:mm:ss").getTime()), -1, firstMessageId);
                if (destroyed) {
                    return;
                }
                if (pushMessages != null && !pushMessages.isEmpty()) {
                    cacheMessages(pushMessages, MessagePageCache.getMessageType(deviceType).ordinal(), firstMessageId);
                }
                // The screen reads the window back from local data, not the raw server page.
                // Non-empty results go to `onLoadResult` with `what` 1. Empty results go with
                // `what` 2 and code 4003 in both args, and errors with a bare 2.
                dataManager.loadMessages(MessagePageCache.getMessageType(deviceType).ordinal(), deviceId, childId, startTime, endTime, new Subscriber<List<PushMessage>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadHandler != null) {
                            loadHandler.obtainMessage(2).sendToTarget();
                        }
                    }

                    @Override
                    public void onNext(List<PushMessage> msgInfos) {
                        if (loadHandler == null) {
                            return;
                        }
                        if (msgInfos != null && !msgInfos.isEmpty()) {
                            loadHandler.obtainMessage(1, 0, 0, msgInfos).sendToTarget();
                        } else {
                            loadHandler.obtainMessage(2, 4003, 4003, msgInfos).sendToTarget();
                        }
                    }
                });
            }
        };
        if (taskManager != null) {
            taskManager.runOnIo(taskOperation2);
        }
    }

    private void loadMoreMessages() {
        if (loadMoreHandler == null) {
            loadMoreHandler = new MessageHandlerBase() {
                @Override
                public void onHandleMessage(Message msg) {
                    if (isInactive()) {
                        return;
                    }
                    onUpdateResult(msg);
                }
            };
        }
        HandlerOnSubscribe taskOperation3 = new HandlerOnSubscribe(loadMoreHandler) {
            @Override
            public void execute() throws ErrorInfo {
                // Example: if the last shown item is at 10:15:30, the cache lookup ends at
                // 10:15:29. `fetchEndTime` only bounds that lookup; the server query still uses
                // the full window.
                String fetchEndTime = endTime;
                List<PushMessage> adapterCache;
                long outboundEarliestMessageId = -1;
                if (adapter != null && (adapterCache = adapter.getItems()) != null && !adapterCache.isEmpty()) {
                    PushMessage earliestMessage = adapterCache.get(adapterCache.size() - 1);
                    fetchEndTime = DateFormatter.format(DateFormatter.parse(earliestMessage.getTimeText(), "yyyy-MM-dd HH:mm:ss").getTime() - 1000, "yyyy-MM-dd HH:mm:ss");
                    outboundEarliestMessageId = earliestMessage.getMessageId();
                }
                // `anchorId` is the id of the message `findMessage` returns for the window ending
                // before the last shown item, or -1 when there is none.
                PushMessage latestCachedMessage = MessageRepository.getInstance().findMessage(MessagePageCache.getMessageType(deviceType).ordinal(), deviceId, childId, startTime, fetchEndTime);
                long anchorId = -1;
                if (latestCachedMessage != null) {
                    anchorId = latestCachedMessage.getMessageId();
                }
                List<PushMessage> pullMessages = queryMessages(MessagePageCache.getMessageType(deviceType).ordinal(), deviceId, childId, DateFormatter.formatTimestamp(DateFormatter.parse(startTime, "yyyy-MM-dd HH:mm:ss").getTime()), DateFormatter.formatTimestamp(DateFormatter.parse(endTime, "yyyy-MM-dd HH:mm:ss").getTime()), outboundEarliestMessageId, anchorId);
                if (destroyed) {
                    return;
                }
                if (pullMessages != null && !pullMessages.isEmpty()) {
                    // A short page with a cached anchor joins the two ranges; any other non-empty
                    // page is stored as older messages.
                    if (anchorId != -1 && pullMessages.size() < 100) {
                        cacheMessagesRange(pullMessages, MessagePageCache.getMessageType(deviceType).ordinal(), deviceId, childId, startTime, endTime, outboundEarliestMessageId, anchorId);
                    } else {
                        cacheOlderMessages(pullMessages, MessagePageCache.getMessageType(deviceType).ordinal(), outboundEarliestMessageId);
                    }
                } else {
                    // With no new messages and no anchor, nothing older exists, so it reports
                    // `what` 2 with code 4003 and skips the reload.
                    if (anchorId == -1) {
                        if (loadMoreHandler != null) {
                            loadMoreHandler.obtainMessage(2, 4003, 4003, pullMessages).sendToTarget();
                        }
                        return;
                    }
                    // An empty page with an anchor still clears the boundary flags and reloads the
                    // cached range.
                    cacheMessagesRange(pullMessages, MessagePageCache.getMessageType(deviceType).ordinal(), deviceId, childId, startTime, endTime, outboundEarliestMessageId, anchorId);
                }
                dataManager.loadMessages(MessagePageCache.getMessageType(deviceType).ordinal(), deviceId, childId, startTime, endTime, new Subscriber<List<PushMessage>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadMoreHandler != null) {
                            loadMoreHandler.obtainMessage(2).sendToTarget();
                        }
                    }

                    @Override
                    public void onNext(List<PushMessage> pushMessages) {
                        // Reloaded items are stamped again before `onUpdateResult` receives them
                        // with `what` 1.
                        fillItemInfo(deviceId, childId, childName, pushMessages);
                        if (loadMoreHandler != null) {
                            loadMoreHandler.obtainMessage(1, 0, 0, pushMessages).sendToTarget();
                        }
                    }
                });
            }
        };
        if (taskManager != null) {
            taskManager.runOnIo(taskOperation3);
        }
    }

    private void scheduleRefresh() {
        // Ends any running refresh first so the delayed call can start a new one.
        stopRefresh();
        if (listView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 200 ms, the mode is set to pull-from-start so `setRefreshing` shows
                    // the top header, then both directions are restored.
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    listView.setRefreshing(true);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }, 200);
        }
    }

    private void stopRefresh() {
        // Safe before the views exist, because it does nothing without `listView`.
        if (listView != null) listView.onRefreshComplete();
    }

    private boolean isInactive() {
        // A hidden fragment counts as inactive, so pulls, events and load results are ignored
        // while it is not visible.
        return destroyed || getActivity() == null || !isVisible();
    }
}
