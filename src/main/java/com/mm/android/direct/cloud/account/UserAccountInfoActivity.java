/*
 * Account management screen. onCreate inflates the layout, and initViews wires the title bar and
 * the rows that open the account info, password change, security, export and cancellation screens.
 * Sign-out is reached from the confirm dialog or from a "logout" string event. Both run
 * handleLogout, which on a worker thread strips channel ids above 1000000 from saved groups,
 * clears each device's push messages and records, signs out, and reopens the host screen named by
 * the "from" extra. A ReLoginEvent instead forces sign-out and restarts sign-in with that same
 * host code.
 */
package com.mm.android.direct.cloud.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.cctv.push.PushImageManager;
import com.mm.android.direct.cloud.util.CloudLoginUtils;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.MessageEvent;
import com.mm.android.mobilecommon.eventbus.event.user.ReLoginEvent;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.account.AccountInfoActivity;
import com.mm.android.usermodule.account.AccountPasswordActivity;
import com.mm.android.usermodule.account.UpdatePasswordActivity;
import com.mm.device.DeviceGroup;
import com.mm.device.GroupDao;
import com.mm.device.PushStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号信息页面
 */
public class UserAccountInfoActivity extends BaseActivity {
    /**
     * Static, so every instance of this screen posts to the same handler. The dialog's logout and
     * the delayed progress dismissal both go through it.
     */
    private static Handler handler = new Handler();
    private ImageView titleLeftImage;

    private TextView titleCenter;

    private ImageView titleRightImage;

    private void initViews() {

        titleLeftImage = ((ImageView) findViewById(R.id.title_left_image));
        titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
        titleLeftImage.setVisibility(View.VISIBLE);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleCenter = ((TextView) findViewById(R.id.title_center));
        titleCenter.setText(R.string.user_account_manager);

        titleRightImage = ((ImageView) findViewById(R.id.title_right_image));
        titleRightImage.setVisibility(View.INVISIBLE);

        // The signed-in account; its row opens the account info (nickname, email, country).
        TextView account = (TextView) findViewById(R.id.account_info_name);
        account.setText(AppSession.getUserManager().getUsername(3));
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserAccountInfoActivity.this, AccountInfoActivity.class));
            }
        });

        findViewById(R.id.modify_account_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountInfoActivity.this, UpdatePasswordActivity.class);
                intent.putExtra("password", "123456");
                // Passes along this screen's launch extras, so the password screen receives the
                // same "from" host code this screen was opened with.
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
            }
        });

        // the account's security screen, where fingerprint login is switched on and off
        findViewById(R.id.account_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserAccountInfoActivity.this, AccountPasswordActivity.class));
            }
        });

        findViewById(R.id.account_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs from the button labeled common_confirm, which is set through
                // setCancelButton; the listener on the common_cancel button is empty.
                CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(UserAccountInfoActivity.this);
                builder.setMessage(R.string.logout_toast)
                        .setCancelButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                // Posted rather than called directly, so handleLogout starts only
                                // after the dialog's click callback has returned.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleLogout();
                                    }
                                });
                            }
                        })
                        .setConfirmButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {

                    }
                }).show();
            }
        });

        findViewById(R.id.account_info_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ARouter resolves these paths at run time, so this screen needs no direct class
                // reference to the export or cancellation activities.
                ARouter.getInstance().build("/UserModule/activity/AccountInfoExportActivity").navigation();
            }
        });

        findViewById(R.id.account_cancellation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/UserModule/activity/AccountCancellationActivity").navigation();
            }
        });
    }

    /**
     * Shows a wait progress on the calling thread, then does every cleanup step and the sign-out
     * on a new thread. The group and device lookups use the signed-in username and run before
     * CloudLoginUtils.logout.
     */
    private void handleLogout() {
        showProgress(R.string.common_msg_wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogHelper.i("blue", "onHandleLogout delete group", null);
                List<DeviceGroup> list = GroupDao.getInstance().getAllGroups(UserAccountInfoActivity.this, AppSession.getUserManager().getUsername(3));
                for (DeviceGroup group : list) {
                    Map<Integer, String> maps = group.getChannelMap();
                    List<Integer> channelsToRemove = new ArrayList<Integer>();
                    for (Integer channelId : maps.keySet()) {
                        // Ids above 1000000 are gathered into a separate list first and removed
                        // afterwards, so the map is not changed while its key set is being
                        // iterated; changing a HashMap during iteration throws
                        // ConcurrentModificationException.
                        if (channelId > 1000000){
                            channelsToRemove.add(channelId);
                        }
                    }
                    for (Integer channel : channelsToRemove) {
                        maps.remove(channel);
                    }

                    // The trimmed map is written back and every group is persisted, including
                    // groups where nothing was removed.
                    group.setChannelMap(maps);
                    GroupDao.getInstance().updateGroup(group);
                }
                LogHelper.i("blue", "onHandleLogout delete message", null);

                for (DeviceEntity device : DeviceDao.getInstance(UserAccountInfoActivity.this, AppSession.getUserManager().getUsername(3)).getDeviceList()) {
                    PushImageManager.getInstance(UserAccountInfoActivity.this).deleteMessages(device.toDevice().getSn());
                    // Push records are cleared under device id plus 1000000, the same range the
                    // channel filter above removes. For example, device id 7 clears the records
                    // for 1000007.
                    PushStateManager.getInstance().clearRecords(device.getId() + 1000000);
                }

                // The progress is dismissed 500 ms later through the static handler, however long
                // the logout below takes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                }, 500);
                LogHelper.i("blue", "onHandleLogout logout", null);
                CloudLoginUtils.logout(UserAccountInfoActivity.this);
                Intent intent = null;
                // The "from" extra picks the host to reopen: 0 opens CCTVMainActivity, 1 opens
                // DoorActivity and 2 opens AlarmActivity. A missing extra (read as -1) or any
                // other value starts nothing, but the MessageEvent is still posted.
                if(getIntent().getIntExtra("from", -1) == 0){
                    intent = new Intent(UserAccountInfoActivity.this, CCTVMainActivity.class);
                }else if(getIntent().getIntExtra("from", -1) == 1){
                    intent = new Intent(UserAccountInfoActivity.this, DoorActivity.class);
                }else if(getIntent().getIntExtra("from", -1) == 2){
                    intent = new Intent(UserAccountInfoActivity.this, AlarmActivity.class);
                }
                if (intent != null) {
                    intent.putExtra("logout", true);
                    // The screen already open (under this one) opens anew in its place, not a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                // Posted whether or not a host screen was started, with a null payload.
                EventBus.getDefault().post(new MessageEvent(null));
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_account_info);
        initViews();
    }

    /**
     * A changed password (UpdatePasswordActivity's ReLoginEvent, its code the "from" host) ends the
     * session as a forced sign-out does, back to the host, and the sign-in asks for the new password.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogin(ReLoginEvent event) {
        // getCode() must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException and nothing below runs.
        int from = Integer.parseInt(event.getCode());
        CloudLoginUtils.forceLogout(this, getString(R.string.user_login_password_changed), from);
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        // Sign-in starts with the same code under "from", the key that handleLogout reads from
        // this screen's intent.
        AppSession.getLoginProvider().startLogin(this, bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(String event) {
        // Only the exact string "logout" acts here; any other string posted on the bus is ignored.
        // This path overwrites the saved login and then runs the shared logout with no
        // confirmation dialog.
        if ("logout".equals(event)) {
            AppSession.getLoginManager().saveLogin("", "");
            handleLogout();
        }
    }
}
