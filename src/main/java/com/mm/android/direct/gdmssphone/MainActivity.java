/*
 * Acts as a hub that routes taps to the CCTV, door, alarm and settings screens. For the first
 * three it forwards the launch intent's extras and then strips the push-related ones. onCreate
 * opens the CCTV screen directly; for a push launch it instead marks the message read and routes
 * it by its source. onNewIntent repeats the push path for later intents. With a cloud session key,
 * country US or CA logs the account out on a background thread. Otherwise it initializes the cloud
 * SDK, logs in with the device location to fetch devices, and registers the push token until that
 * succeeds. Back asks before logging out all devices and finishing.
 */
package com.mm.android.direct.gdmssphone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.buss.task.SendPushIdTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.cctv.push.PushImageManager;
import com.mm.android.direct.cloud.CloudManager;
import com.mm.android.direct.cloud.services.MultiLoginListenerService;
import com.mm.android.direct.cloud.util.CloudLoginUtils;
import com.mm.android.direct.cloud.util.CloudState;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.eventmassage.PushMessageManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseClickListener;
import com.mm.android.direct.more.view.MoreActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.mobilecommon.utils.LocationUtils;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.messaging.MessageHandler;
import com.mm.push.PushGroup;
import com.mm.push.PushGroupManager;
import com.mm.device.PushStateManager;
import com.mm.device.login.session.DeviceLoginHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements
        SendPushIdTask.SendPushIdListener {

    private View cctvModuleArea;
    private View doorModuleArea;
    private View alarmModuleArea;
    private TextView moreButton;

    /**
     * Bound in onCreate and unbound in onDestroy; it stays null when onCreate returns early.
     */
    private MultiLoginConnection multiLoginConnection;

    /**
     * Shared by the four entry views; each case drops a tap that CommonUtils3.isFastClick flags
     * before starting its screen.
     */
    private BaseClickListener moduleClickListener = new BaseClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.cctv_module_area:
                    if (CommonUtils3.isFastClick()) {
                        return;
                    }
                    openCctvMain();
                    break;
                case R.id.door_module_area:
                    if (CommonUtils3.isFastClick()) {
                        return;
                    }
                    openDoor();
                    break;
                case R.id.alarm_module_area:
                    if (CommonUtils3.isFastClick()) {
                        return;
                    }
                    openAlarm();
                    break;
                case R.id.main_more:
                    if (CommonUtils3.isFastClick()) {
                        return;
                    }
                    openMore();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routing goes through processIntentSource, which decides from the source extra of the current
     * intent.
     */
    private void handlePushMessage(String pushType) {
        processIntentSource();
    }

    /**
     * Runs on a new thread because it walks stored push groups and devices and then logs out; the
     * caller does not wait for it.
     */
    private void handleLogout() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                LogHelper.i("blue", "onHandleLogout delete group", null);
                List<PushGroup> pgList = PushGroupManager.getInstance().getPushGroups(MainActivity.this, AppSession.getAccount().getUsername(3));
                for (PushGroup pushGroup : pgList) {
                    Map<Integer, String> imagePushDic = pushGroup.getPushMap();
                    // Ids are collected first and removed in a second loop, because removing from
                    // the map while iterating its keySet can throw
                    // ConcurrentModificationException.
                    List<Integer> delArr = new ArrayList<Integer>();
                    for (Integer pushid : imagePushDic.keySet()) {
                        // Only ids above 1000000 are dropped: 1000005 is removed while 42 stays.
                        // Device records below are cleared with device id plus the same 1000000
                        // offset.
                        if (pushid > 1000000) {
                            delArr.add(pushid);
                        }
                    }
                    for (Integer pushid : delArr) {
                        imagePushDic.remove(pushid);
                    }
                    // The trimmed map is set back and the group persisted through
                    // PushGroupManager.update.
                    pushGroup.setPushMap(imagePushDic);
                    PushGroupManager.getInstance().update(pushGroup);
                }
                LogHelper.i("blue", "onHandleLogout delete message", null);
                List<DeviceEntity> deviceList = DeviceDao.getInstance(MainActivity.this, AppSession.getAccount().getUsername(3)).getDeviceList();
                for (DeviceEntity device : deviceList) {
                    // For each device of the account, its stored push images are deleted by serial
                    // number and its push state records are cleared.
                    PushImageManager.getInstance(MainActivity.this).deleteMessages(device.toDevice().getSerialNumber());
                    PushStateManager.getInstance().clearRecords(device.getId() + 1000000);
                }
                LogHelper.i("blue", "onHandleLogout logout", null);
                // The cloud logout runs only after all push cleanup above has finished on this
                // worker thread.
                CloudLoginUtils.logout(MainActivity.this);

            }
        })).start();
    }

    /**
     * LocationUtils returns latitude at index 0 and longitude at index 1. A login reply with what
     * == 1 starts DeviceListTask with the username and current session key; any other reply logs
     * the cloud account out.
     */
    private void requestLocationAndDevices() {
        double[] locs = LocationUtils.getLocation(this);
        double lat = locs[0];
        double lng = locs[1];

        AppSession.getLoginManager().login(lat, lng, new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (msg.what == 1) {
                    String username = AppSession.getAccount().getUsername(3);
                    String sessionKey = AppSession.getLoginManager().getSessionKey();
                    new DeviceListTask(MainActivity.this, username, sessionKey, null).execute(new String[]{""});
                } else {
                    CloudLoginUtils.logout(MainActivity.this);
                }
            }
        });
    }

    private void processIntentSource() {
        openCctvFromPush();
    }

    private void openCctvFromPush() {
        // The source defaults to 0; only sources 7 through 10 open the CCTV screen. So source 8
        // opens it, while 0 or 11 leaves the hub showing.
        final int source = getIntent().getIntExtra("source", 0);
        if (source == 7 || source == 8 || source == 9 || source == 10) {
            openCctvMain();
        }
    }

    /**
     * Forwards all current extras, push ones included, to the alarm screen. It then clears the
     * push keys so a later tap does not forward the same push again.
     */
    private void openAlarm() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, AlarmActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearIntentExtras();
    }

    /**
     * Same forwarding and clearing as openAlarm, for the door screen.
     */
    private void openDoor() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, DoorActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearIntentExtras();
    }

    /**
     * Unlike the other openers, passes no extras and leaves the current intent untouched.
     */
    private void openMore() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, MoreActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * Only these five keys are removed; any other extras remain and are forwarded by the next
     * module open.
     */
    private void clearIntentExtras() {
        getIntent().removeExtra("type");
        getIntent().removeExtra("msg");
        getIntent().removeExtra("pushType");
        getIntent().removeExtra("source");
        getIntent().removeExtra("NoAnswerCall");
    }

    /**
     * Every device session is logged out and the pre-login service stopped before the hub
     * finishes.
     */
    private void logoutAndExit() {
        DeviceLoginHelper.getInstance().logoutAllDevices();
        INameSolution.instance().stopPreLoginService();
        finish();
    }

    public void openCctvMain() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, CCTVMainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearIntentExtras();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 0, RESULT_OK marks the app initialized and continues push routing, and any
        // other result finishes the hub. Request 3 reruns CCTV routing from the push source. Other
        // codes only reach the superclass.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                PreferenceHelper.setInitialized(getApplicationContext(), true);
                processIntentSource();
            } else {
                finish();
            }
        } else if (requestCode == 3) {
            openCctvFromPush();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        MyApplication.getInstance().setCurrentActivity(this);

        cctvModuleArea = findViewById(R.id.cctv_module_area);
        doorModuleArea = findViewById(R.id.door_module_area);
        alarmModuleArea = findViewById(R.id.alarm_module_area);
        moreButton = (TextView) findViewById(R.id.main_more);

        cctvModuleArea.setOnClickListener(moduleClickListener);
        doorModuleArea.setOnClickListener(moduleClickListener);
        alarmModuleArea.setOnClickListener(moduleClickListener);
        moreButton.setOnClickListener(moduleClickListener);

        // A push launch needs both "type" true and a non-null "msg"; otherwise the CCTV screen is
        // opened.
        final boolean isPush = getIntent().getBooleanExtra("type", false);
        final String pushmsg = getIntent().getStringExtra("msg");
        if (!isPush || pushmsg == null) {
            // Both branches open the CCTV screen, but only with door alarm disabled does onCreate
            // return here, skipping the service bind and cloud setup below.
            if (OEMMoudle.instance().isEnableDoorAlarm()) {
                openCctvMain();
            } else {
                openCctvMain();
                return;
            }

        } else {
            // Only the text before the first "::" names the message to mark read: "abc::xyz" marks
            // "abc", and a msg without "::" is used whole.
            final String msg = pushmsg.split("::")[0];
            PushMessageManager.getInstance().markAsRead(this.getApplicationContext(), msg);
            handlePushMessage(pushmsg);
        }

        // Binding with BIND_AUTO_CREATE creates the service if needed and keeps it alive while
        // this activity stays bound.
        multiLoginConnection = new MultiLoginConnection();
        Intent intent = new Intent();
        intent.setClass(this, MultiLoginListenerService.class);
        bindService(intent, multiLoginConnection, BIND_AUTO_CREATE);

        String sessionKey = AppSession.getLoginManager().getSessionKey();
        // Cloud setup happens only when the login manager holds a non-empty session key.
        if (!TextUtils.isEmpty(sessionKey)) {
            String nation = PreferenceHelper.getCountryCode(this);
            // For US or CA, the stored account is blanked and handleLogout cleans push data and
            // logs out in the background. Other countries go on to initialize the cloud SDK.
            if ("US".equals(nation) || "CA".equals(nation)) {
                AppSession.getLoginManager().setAccount("", "");
                handleLogout();
            } else {
                String appVersion = CommonUtils3.getVersionName(MainActivity.this);
                CloudManager.getInstance().init(MainActivity.this, true);
                String username = AppSession.getAccount().getUsername(3);
                LCSDK_RestApi.getInstance().init(AppSession.getConfig().getServerHost(), 1, "uuid\\" + username, sessionKey);
                LCSDK_RestApi.getInstance().setClientUaInfo("phone", appVersion, Build.VERSION.CODENAME, Build.BRAND, "");

                requestLocationAndDevices();
                // The token is sent only while CloudState has no recorded success. A null or empty
                // token skips sending, so a later onCreate tries again.
                if (!CloudState.isPushIdSent()) {
                    String pushToken = FirebaseInstanceId.getInstance().getToken();
                    if (pushToken != null && !pushToken.equals("")) {
                        new SendPushIdTask(OEMMoudle.instance().getSenderID(), pushToken, AppSession.getConfig().getAppId(), DateFormatter.getCurrentTime(), this).execute(new String[]{""});
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Clears the application's current-activity reference so it does not point at a destroyed
        // activity.
        MyApplication.getInstance().setCurrentActivity(null);
        // The field is null when onCreate returned before binding, and unbinding a connection that
        // was never bound throws IllegalArgumentException.
        if (multiLoginConnection != null) {
            unbindService(multiLoginConnection);
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and replaced by a non-cancelable prompt; only the
        // confirm button leads to logoutAndExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new CommonAlertDialog.Builder(this).setMessage(R.string.common_msg_exit_app).setCancelable(false)
                    .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                            logoutAndExit();
                        }
                    }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                @Override
                public void onClick(CommonAlertDialog dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which the push routing and module
        // openers read.
        setIntent(intent);

        boolean isPush = getIntent().getBooleanExtra("type", false);
        String pushmsg = getIntent().getStringExtra("msg");
        // A non-push intent is ignored here, whereas onCreate opens the CCTV screen for one.
        if (!isPush || pushmsg == null) {
            return;
        }
        String msg = pushmsg.split("::")[0];
        PushMessageManager.getInstance().markAsRead(this.getApplicationContext(), msg);
        handlePushMessage(pushmsg);
    }

    @Override
    protected void onResume() {
        // Records "MAIN" as the current page before the superclass resume runs.
        PreferenceHelper.setCurrentPage(getApplicationContext(), "MAIN");
        super.onResume();
    }

    /**
     * Holds no state and both callbacks are empty, so binding with it serves only to create the
     * service and keep it running.
     */
    private static class MultiLoginConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    }

    @Override
    public void onSendPushIdResult(int result) {
        // Only result 1 counts as sent; anything else resets the flag so the next onCreate sends
        // the token again.
        if (result == 1) {
            CloudState.setPushIdSent(true);
        } else {
            CloudState.setPushIdSent(false);
        }
    }
}
