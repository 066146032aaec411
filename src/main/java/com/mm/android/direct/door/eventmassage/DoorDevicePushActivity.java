/*
 * Lists door devices with a push switch for each and turns alarm push on or off per device.
 * loadItems rebuilds the shared pushDevices list from the cloud and local stores, adding header
 * rows whose negative ids control folding. The adapter draws that list and stores each row's id in
 * the icon tag and the text hint so the click handlers can read it back. Local devices are toggled
 * on a background thread that logs into the device and writes its push config, then updates the
 * stored mode and the switch on the UI thread. Cloud devices first make sure a Firebase push id
 * has been obtained and sent, then set the motion-detect ability; the result is saved to the
 * databases before the list reloads.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.buss.ability.DeviceAbilityTaskServer;
import com.cloud.buss.ability.SetChannelListAbilityStatusTask;
import com.cloud.buss.task.SendPushIdTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.cloud.util.CloudState;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorDevicePushActivity extends BaseActivity implements View.OnClickListener, SetChannelListAbilityStatusTask.SetChannelAbilityStatusListener, SendPushIdTask.SendPushIdListener {
    /**
     * Reads the outer pushDevices list rather than keeping its own items. Its content changes only
     * when loadItems runs and is followed by notifyDataSetChanged.
     */
    private class DevicePushAdapter extends ArrayAdapter<Object> implements View.OnClickListener
    {
        private LayoutInflater inflater;
        private int itemLayoutRes;


        public DevicePushAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.inflater = LayoutInflater.from(context);
            this.itemLayoutRes = textViewResourceId;

        }

        /**
         * Returns 0 while loadItems has not yet created the list.
         */
        public int getCount()
        {
            if (DoorDevicePushActivity.this.pushDevices == null) {
                return 0;
            }
            return pushDevices.size();
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            DoorDevicePushActivity.DevicePushAdapter.ViewHolder holderView = null;
            // Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
            // hands it back. Each branch below therefore sets the text, size, colour and icon
            // image again, since the holder may still show another row.
            if (convertView == null)
            {
                convertView = inflater.inflate(itemLayoutRes, null);
                holderView = new DoorDevicePushActivity.DevicePushAdapter.ViewHolder();
                holderView.iconView = ((ImageView)convertView.findViewById(R.id.device_push_icon));
                holderView.descText = ((TextView)convertView.findViewById(R.id.device_push_desc));
                holderView.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holderView);
            }
            else
            {
                holderView = (DoorDevicePushActivity.DevicePushAdapter.ViewHolder)convertView.getTag();
            }
            DeviceInfo device = pushDevices.get(position);
            int deviceId = device.getId();
            // Negative ids mark the cloud (-1) and local (-2) section headers
            if (deviceId == -1)
            {
                // The hint holds the id as text so onItemClick can parse it back; header hints are
                // "-1" or "-2".
                holderView.descText.setHint(String.valueOf(deviceId));
                holderView.descText.setText(R.string.cloud_device);
                holderView.descText.setTextSize(14.0F);
                // The fold icon shows while the section is collapsed and the unfold icon while it
                // is expanded.
                if (!cloudExpanded) {
                    holderView.iconView.setImageResource(R.drawable.cameralist_body_dividefold_h);
                } else {
                    holderView.iconView.setImageResource(R.drawable.cameralist_body_divideunfold_h);
                }
                holderView.descText.setTextColor(DoorDevicePushActivity.this.getResources().getColor(R.color.common_seclist_text24_lightgray));
            } else if (deviceId == -2) {
                holderView.descText.setHint(String.valueOf(deviceId));
                holderView.descText.setText(R.string.local_device);
                holderView.descText.setTextSize(14.0F);
                if (!localExpanded) {
                    holderView.iconView.setImageResource(R.drawable.cameralist_body_dividefold_h);
                } else {
                    holderView.iconView.setImageResource(R.drawable.cameralist_body_divideunfold_h);
                }
                holderView.descText.setTextColor(DoorDevicePushActivity.this.getResources().getColor(R.color.common_seclist_text24_lightgray));
            }
            else {
                holderView.descText.setText(device.getName());
                holderView.descText.setHint(String.valueOf(deviceId));
                holderView.descText.setTextSize(18.0F);
                // -1 is opaque white as an ARGB colour int.
                holderView.descText.setTextColor(-1);
                holderView.iconView.setImageResource(R.drawable.common_body_switch);
                boolean isPush;
                // Push state comes from mode 1 for PushDeviceInfo rows and from isPushEnabled for
                // any other DeviceInfo.
                if ((device instanceof PushDeviceInfo))
                {
                    int getMode = ((PushDeviceInfo)device).getMode();
                    if (getMode == 1) {
                        isPush = true;
                    } else {
                        isPush = false;
                    }
                } else {
                    isPush = device.isPushEnabled();
                }
                if (isPush) {
                    holderView.iconView.setSelected(true);
                }
                else {
                    holderView.iconView.setSelected(false);
                }
            }

            // The icon carries the row id as an Integer tag for onClick, and the adapter is the
            // click listener for every row.
            holderView.iconView.setOnClickListener(this);
            holderView.iconView.setTag(Integer.valueOf(deviceId));

            return convertView;
        }

        public void onClick(View v)
        {
            int id = ((Integer)v.getTag()).intValue();
            // Header icons flip their section and rebuild the list. Device icons pass the opposite
            // of the icon's selected state to togglePush.
            if (id < 0)
            {
                if (id == -1) {
                    cloudExpanded = (!cloudExpanded);
                } else if (id == -2) {
                    localExpanded = (!localExpanded);
                }
                loadItems();
                adapter.notifyDataSetChanged();
                return;
            }
            boolean newState = !v.isSelected();
            togglePush(newState, ((Integer)v.getTag()).intValue(), v);
        }

        class ViewHolder
        {
            ImageView iconView;
            TextView descText;
            View divider;

            ViewHolder() {}
        }
    }

    private Handler handler = new Handler();
    private String pushId = null;
    /**
     * Holds the header placeholders with ids -1 and -2, cloud rows and local devices. loadItems
     * refills it in place and the adapter reads it.
     */
    private List<DeviceInfo> pushDevices;
    private DeviceEntity doorDevice;
    private DoorDevicePushActivity.DevicePushAdapter adapter;
    /**
     * Both flags start false, so both sections begin folded, except that loadItems forces
     * localExpanded to true when no cloud account is needed.
     */
    private boolean cloudExpanded;
    private boolean localExpanded;

    /**
     * Rows are rebuilt in this order: cloud header, cloud door devices, local header, local
     * devices. Both headers appear only when OEMMoudle needs a cloud account; otherwise
     * localExpanded is forced true so local devices are always listed. Cloud devices are added
     * only when the cloud token is non-empty and the cloud section is expanded, and then only
     * platform 2 entries. For example, with a cloud account, a token and only the local section
     * expanded, the list is the cloud header, the local header and every type 1 local device.
     */
    private void loadItems()
    {
        if (pushDevices == null) {
            pushDevices = new ArrayList();
        } else {
            pushDevices.clear();
        }
        if (OEMMoudle.instance().isNeedCloudAccount()) {
            DeviceInfo cloudIndicator = new DeviceInfo();
            cloudIndicator.setId(-1);
            pushDevices.add(cloudIndicator);
        }
        if ((!TextUtils.isEmpty(AppSession.getCloudSession().getToken())) && (cloudExpanded))
        {
            DeviceDao dao = DeviceDao.getInstance(this, AppSession.getAccountManager().getUsername(3));
            List<DeviceEntity> deviceEntities = dao.getDoorDeviceList();
            for (DeviceEntity deviceEntity : deviceEntities) {
                if (deviceEntity.getDevPlatform() == 2) {
                    pushDevices.add(deviceEntity.toDevice());
                }
            }
        }
        if (OEMMoudle.instance().isNeedCloudAccount())
        {
            DeviceInfo localIndicator = new DeviceInfo();
            localIndicator.setId(-2);
            pushDevices.add(localIndicator);
        } else {
            localExpanded = true;
        }
        if (localExpanded) {
            for (DeviceInfo device : DeviceDao2.getInstance().getDecryptedDevicesByType(1)) {
                this.pushDevices.add(device);
            }
        }
    }

    /**
     * Cloud rows, with ids above 1000000, ignore newState. After the progress dialog opens, only
     * the first missing step runs: fetching a push id, sending it, or updateMotionAbility; later
     * steps continue from their callbacks. For example, id 1000042 loads database id 42, and with
     * no push id yet only fetchPushId runs here. An id of exactly 1000000 is treated as local.
     * Local rows call enablePush or cancelPush off the UI thread.
     */
    private void togglePush(boolean newState, int deviceId, View iconView)
    {
        // Cloud devices are listed with their database id offset by 1000000
        if (deviceId > 1000000)
        {
            DeviceDao dao = DeviceDao.getInstance(this, AppSession.getAccountManager().getUsername(3));
            doorDevice = dao.getDeviceById(deviceId - 1000000);
            // An unknown id returns before the progress dialog is shown.
            if (doorDevice == null) {
                return;
            }
            showProgress(getString(R.string.common_msg_wait), false);
            if ((this.pushId == null) || (this.pushId.equals("")))
            {
                fetchPushId();
                return;
            }
            if (!CloudState.isPushIdSent())
            {
                sendPushId();
                return;
            }

            this.updateMotionAbility();

            return;
        }

        final PushDeviceInfo pushDevice = (PushDeviceInfo)DeviceDao2.getInstance().getDeviceById(deviceId);
        // The stored mode and the switch change only when the call succeeds, and the progress
        // dialog is dismissed either way.
        Thread thread; if (newState)
        {
            showProgress(R.string.common_msg_wait, false);
            thread = new Thread(new Runnable()
            {
                public void run()
                {
                    boolean result = enablePush(pushDevice);
                    dismissProgress();
                    if (result)
                    {
                        pushDevice.setMode(1);
                        DeviceDao2.getInstance().updateDevice(pushDevice);
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                ((ImageView)iconView.findViewById(R.id.device_push_icon)).setSelected(true);
                                onSpeedChanged(R.string.push_push_success);
                            }
                        });
                    }
                }
            });
        }
        else
        {
            showProgress(R.string.common_msg_wait, false);
            thread = new Thread(new Runnable()
            {
                public void run()
                {
                    boolean result = cancelPush(pushDevice);
                    dismissProgress();
                    if (result)
                    {
                        pushDevice.setMode(0);
                        DeviceDao2.getInstance().updateDevice(pushDevice);
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                ((ImageView)iconView.findViewById(R.id.device_push_icon)).setSelected(false);
                                onSpeedChanged(R.string.push_cancel_push);
                            }
                        });
                    }
                }
            });
        }
        thread.start();
    }

    /**
     * Logs into the device; a zero handle shows the message for its error code and returns false.
     * Once logged in, every path releases the login by device id before returning. Stored alarm
     * types are mapped into the push config when present; otherwise getVtoEventMap is used. The
     * argument is cast to PushDeviceInfo.
     */
    private boolean enablePush(DeviceInfo deviceInfo)
    {
        LoginHandle lh = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
        if (lh.handle == 0L) {
            showToast(ErrorMessageUtils.getErrorMessage(lh.errorCode, this));
            return false;
        }
        String registerId = PushManager.getInstance().getRegisterId(this);
        if (registerId == null)
        {
            LogHelper.d("push", "获取RegisterID失败", null);
            onSpeedChanged(R.string.push_subscribe_failed);
            LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
            return false;
        }
        PushDeviceInfo pushDevice = (PushDeviceInfo)deviceInfo;
        boolean result = false;
        if ((pushDevice.getAlarmTypes() != null) && (!"".equals(pushDevice.getAlarmTypes()))) {
            result = PushManager.getInstance().setPushConfig(lh.handle, registerId, getPackageName(), 500654080L, PushManager.getInstance().getAlarmTypeMap(pushDevice.getAlarmTypes()), deviceInfo.getSerialNumber(), deviceInfo.getName(), 1);
        } else {
            result = PushManager.getInstance().setPushConfig(lh.handle, registerId, getPackageName(), 500654080L, PushManager.getInstance().getVtoEventMap(), deviceInfo.getSerialNumber(), deviceInfo.getName(), 1);
        }
        LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
        if (result) {
            return true;
        }
        onSpeedChanged(R.string.push_push_failed);
        return false;
    }

    /**
     * Sets up the back button and title and attaches the adapter. A row tap acts only on headers,
     * so device push state changes only through the icon.
     */
    private void initViews()
    {
        ImageView backButton = (ImageView)findViewById(R.id.title_left_image);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        backButton.setOnClickListener(this);
        TextView titleText = (TextView)findViewById(R.id.title_center);
        titleText.setText(R.string.alarmbox_alarm_check);
        adapter = new DoorDevicePushActivity.DevicePushAdapter(this, R.layout.door_device_push_item);
        PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.device_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TextView indexHint = (TextView)view.findViewById(R.id.device_push_desc);
                // The id is parsed back from the hint. Only -1 and -2 act, and device rows with
                // non-negative ids are ignored.
                int tag = Integer.parseInt(indexHint.getHint().toString());
                if (tag < 0)
                {
                    if (tag == -1) {
                        cloudExpanded = (!cloudExpanded);
                    } else if (tag == -2) {
                        localExpanded = (!localExpanded);
                    }
                    loadItems();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Uses the same login, register-id and release steps as enablePush, but writes a push config
     * whose event map is empty.
     */
    private boolean cancelPush(DeviceInfo deviceInfo)
    {
        LoginHandle lh = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
        if (lh.handle == 0L) {
            showToast(ErrorMessageUtils.getErrorMessage(lh.errorCode, this));
            return false;
        }
        String registerId = PushManager.getInstance().getRegisterId(this);
        if (registerId == null)
        {
            LogHelper.d("push", "获取RegisterID失败", null);
            onSpeedChanged(R.string.push_subscribe_failed);
            LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
            return false;
        }

        HashMap<String, ArrayList<Integer>> funEnables = new HashMap();
        boolean result = PushManager.getInstance().setPushConfig(lh.handle, registerId, getPackageName(), 1000L, funEnables, deviceInfo.getSerialNumber(), deviceInfo.getName(), 1);

        LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
        if (result) {
            return true;
        }
        onSpeedChanged(R.string.push_cancel_push_failed);
        return false;
    }

    /**
     * Handles only platform 2 cloud devices. The requested motion-detect state is the opposite of
     * the stored subscription: "1" requests false and any other value requests true. Only channel
     * 0 is sent, and the result comes back in setChannelAbilityStatusResult.
     */
    private void updateMotionAbility()
    {
        if ((this.doorDevice != null) && (this.doorDevice.getDevPlatform() == 2)) {
            boolean status = !doorDevice.getAlarmSunscription().equals("1") ? true : false;

            HashMap<Integer, HashMap<String, Boolean>> abilities = new HashMap();
            HashMap<String, Boolean> channelMap = new HashMap();
            channelMap.put("motionDetect", Boolean.valueOf(status));
            abilities.put(Integer.valueOf(0), channelMap);
            DeviceAbilityTaskServer.instance().setChannelListAblityStatus(this,
                    doorDevice.getSN(), abilities);
        }
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.title_left_image) {
            finish();
        }
    }

    /**
     * pushId may come back null or empty here, in which case togglePush fetches it again.
     * loadItems runs before initViews so the list already exists when the adapter is attached.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_device_push);
        pushId = FirebaseInstanceId.getInstance().getToken();
        loadItems();
        initViews();
    }

    private void sendPushId()
    {
        // Sends the push id with the OEM sender id, client id and current time, and the result
        // comes back in onSendPushIdResult.
        SendPushIdTask task = new SendPushIdTask(OEMMoudle.instance().getSenderID(), pushId, AppSession.getAppConfig().getClientId(), DateFormatter.getCurrentTime(), this);
        task.execute(new String[] { "" });
    }

    private void fetchPushId()
    {
        // Runs the token fetch off the UI thread. An empty result shows the subscribe failure and
        // closes the progress dialog; otherwise the id is sent.
        new Thread(new Runnable()
        {
            public void run()
            {
                if ((pushId == null) || (pushId.equals("")))
                {
                    pushId = FirebaseInstanceId.getInstance().getToken();
                    if ((pushId == null) || (pushId.equals("")))
                    {
                        onSpeedChanged(R.string.push_subscribe_failed);
                        dismissProgress();
                        return;
                    }
                    sendPushId();
                }
            }
        }).start();
    }

    /**
     * Result 1 marks the id as sent in CloudState, so later cloud toggles go straight to
     * updateMotionAbility. Any other result closes the dialog and shows the push failure.
     */
    public void onSendPushIdResult(int result)
    {
        if (result == 1)
        {
            CloudState.setPushIdSent(true);
            updateMotionAbility();
        }
        else
        {
            dismissProgress();
            onSpeedChanged(R.string.push_push_failed);
        }
    }

    /**
     * On 20000 the returned abilities are saved off the UI thread. Each channel's enabled ability
     * names go to ChannelDao, and the device subscription becomes "1" if any ability on any
     * channel is true, or "0" otherwise. For example, {0: {motionDetect: false}} stores an empty
     * list for channel 0 and subscription "0", so the next toggle requests true. The list then
     * reloads through handler, which was created with the activity.
     */
    public void setChannelAbilityStatusResult(int error, String mesage, final HashMap<Integer, HashMap<String, Boolean>> abilities)
    {
        dismissProgress();
        if (error == 20000)
        {
            onSpeedChanged(R.string.push_push_success);
            Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    boolean isOpen = false;
                    for (Map.Entry<Integer, HashMap<String, Boolean>> entry : abilities.entrySet())
                    {
                        List<String> abilityList = new ArrayList();
                        for (Map.Entry<String, Boolean> abilityEntry : entry.getValue().entrySet()) {
                            if (abilityEntry.getValue().booleanValue())
                            {
                                abilityList.add(abilityEntry.getKey());
                                isOpen = true;
                            }
                        }
                        ChannelDao.getInstance(DoorDevicePushActivity.this, AppSession.getAccountManager().getUsername(3)).updateChannelAlarm(doorDevice.getSN(), entry.getKey().intValue(), abilityList);
                    }
                    // isOpen is computed across all channels, so a single enabled ability on any
                    // channel sets "1".
                    doorDevice.setAlarmSunscription(isOpen ? "1" : "0");
                    DeviceDao.getInstance(DoorDevicePushActivity.this, AppSession.getAccountManager().getUsername(3)).updateDevice(doorDevice);
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            loadItems();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            thread.start();
        }
        else
        {
            onSpeedChanged(R.string.push_push_failed);
        }
    }
}
