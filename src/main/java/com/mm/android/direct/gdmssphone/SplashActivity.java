/*
 * Runs the launch gate in this order: verify the app signature, wait until at least 2 s have
 * passed since creation, request storage and location permissions, confirm a network, check the
 * password lock, then open MainActivity with the saved position and finish. The password result
 * can arrive either through onActivityResult with request code 1 or as an IntentEvent on EventBus.
 * The back key is swallowed so the screen cannot be dismissed early.
 */
package com.mm.android.direct.gdmssphone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.event.IntentEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.common.util.SignatureVerifier;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends Activity {

    private long startTime = 0;
    private Thread permissionThread;
    /**
     * When true, onResume posts message 1 to re-run the network and password checks.
     */
    private boolean shouldRecheckOnResume = false;

    /**
     * Finishing right after startActivity keeps the splash off the back stack.
     * overridePendingTransition then applies the zoom animation to this switch.
     */
    private void openMainActivity(String position) {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        intent.putExtra("Position", position);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * On failure it shows a toast and finishes the activity, and onCreate then starts no
     * permission thread.
     */
    private boolean verifySignature() {
        SignatureVerifier verifyHelper = new SignatureVerifier(this);
        boolean result = verifyHelper.verify();
        if (!result) {
            Toast.makeText(SplashActivity.this, "signature verify fail",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        return result;
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there
     * even when a background thread sends the message. If isNetworkReady returns false, it has
     * already shown its own dialog.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isNetworkReady()) {
                        checkPasswordLock();
                    }
                    break;
            }
        }
    };

    class PermissionCheckThread extends Thread {
        @Override
        public void run() {
            // For example, a thread that starts 300 ms after startTime sleeps 1700 ms, so the
            // splash stays up at least 2000 ms. Past 2000 ms there is no wait.
            long spanTime = System.currentTimeMillis() - startTime;
            {
                try {
                    if (spanTime < 2000) {
                        Thread.sleep(2000 - spanTime);
                    }
                    List<PermissionItem> permissonItems = new ArrayList<>();
                    permissonItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_stotage), R.drawable.permission_ic_storage));
                    permissonItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION,
                            getString(R.string.permission_location),
                            R.drawable.permission_ic_location));
                    // Both onClose and onFinish send message 1, while onDeny and onGuarantee do
                    // nothing. Denying a permission therefore still lets startup continue.
                    HiPermission.create(SplashActivity.this).permissions(permissonItems)
                            .checkMutiPermission(new PermissionCallback() {

                                @Override
                                public void onClose() {
                                    mainHandler.sendEmptyMessage(1);
                                }

                                @Override
                                public void onDeny(String permission, int position) {

                                }

                                @Override
                                public void onFinish() {
                                    mainHandler.sendEmptyMessage(1);

                                }

                                @Override
                                public void onGuarantee(String permission, int position) {

                                }
                            });
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Reads "dss_password". If "isOpen" is 1, it opens DialogActivity for result under request
     * code 1. Otherwise it goes straight on to MainActivity.
     */
    private void checkPasswordLock() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("dss_password",
                Context.MODE_PRIVATE);
        String password = sharedPreferences.getString("password", null);
        boolean isAes = sharedPreferences.getBoolean("isAes", false);
        int result = sharedPreferences.getInt("isOpen", 0);
        if (result == 1) {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("password", password);
            intent.putExtra("isAes", isAes);
            intent.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(intent, 1);

        } else {
            proceedAfterChecks();
        }
    }

    private void proceedAfterChecks() {
        launchMainWithPosition();
    }

    /**
     * Marks the user as logged in, then opens MainActivity with the "Position" string from
     * "in_memory_position", or an empty string if none is stored.
     */
    private void launchMainWithPosition() {
        PreferenceHelper.setLoginState(getApplicationContext(), true);
        String Position = getSharedPreferences("in_memory_position", MODE_PRIVATE).getString("Position", "");
        openMainActivity(Position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

       // Request 1 is the password dialog, request 2 is a return from the wireless settings
       // screen, and request 3 opens MainActivity. On API levels below 21, a result for request 1
       // does nothing here.
       if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (resultCode == Activity.RESULT_OK) {
                    proceedAfterChecks();
                } else {
                    LogHelper.d("blue", "finish4", null);
                    finish();
                }
            }
        } else if (requestCode == 2) {
            // After the user comes back from the settings screen, only the password check runs.
            // The network is not checked again.
            checkPasswordLock();
        } else if (requestCode == 3) {
            launchMainWithPosition();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher brings an existing task to the front, this extra splash instance
        // finishes at once and leaves the task as it was.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.splash);

        ImageView bottomImg = (ImageView) findViewById(R.id.splash_width_bottom);
        ImageView splash_width = (ImageView) findViewById(R.id.splash_width);
        TextView logo = (TextView) findViewById(R.id.splash_logo);

        // The literals are compared with each other, so only the "Plus" branch matches. It sets
        // the Plus drawables and hides both the width image and the logo.
        if ("Lite".equals("Plus")) {
            bottomImg.setBackgroundResource(R.drawable.splash_width_bottom_base_lite);
            splash_width.setBackgroundResource(R.drawable.splash_width_base_lite);
            logo.setVisibility(View.VISIBLE);
        } else if ("Plus".equals("Plus")) {
            bottomImg.setBackgroundResource(R.drawable.splash_width_bottom_base_plus);
            splash_width.setBackgroundResource(R.drawable.splash_width_base_plus);
            splash_width.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
        } else if ("EasyViewerLite".equals("Plus")) {
            bottomImg.setBackgroundResource(R.drawable.splash_width_bottom_oversea_lite);
            splash_width.setBackgroundResource(R.drawable.splash_width_oversea_lite);
            logo.setVisibility(View.GONE);
        } else if ("EasyViewerPlus".equals("Plus")) {
            bottomImg.setBackgroundResource(R.drawable.splash_width_bottom_oversea_plus);
            splash_width.setBackgroundResource(R.drawable.splash_width_oversea_plus);
            logo.setVisibility(View.GONE);
        }

        // startTime is recorded before config setup and the signature check, so that work counts
        // toward the 2 s minimum.
        startTime = System.currentTimeMillis();
        CommonUtils3.initAppConfig(this);
        if (verifySignature()) {

            permissionThread = new PermissionCheckThread();
            permissionThread.start();
        }
        // Registration happens even when verifySignature fails and the activity finishes, and
        // onDestroy unregisters it again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back presses are consumed. Other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // "pwd_protection_right" continues startup and "pwd_protection_cancel" closes the splash.
        // Other codes are ignored.
        if (event instanceof IntentEvent) {
            if ("pwd_protection_right".equals(event.getCode())) {
                proceedAfterChecks();
            } else if ("pwd_protection_cancel".equals(event.getCode())) {
                LogHelper.d("blue", "finish5", null);
                finish();
            }
        }
    }

    /**
     * Returns true if mobile data is connected or connecting, or if Wi-Fi is connected or
     * connecting. getNetworkInfo can return null for a type the device lacks, and a null state
     * matches none of the checks.
     */
    private boolean isNetworkReady() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobileState = null;
        if (null != cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
            mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifiState = null;
        if (null != cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
            wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // 提示没有打开网络
        if ((null != mobileState) && (
                (NetworkInfo.State.CONNECTED == mobileState)
                        || (NetworkInfo.State.CONNECTING == mobileState))) {
            return true;
        } else if (NetworkInfo.State.CONNECTED == wifiState) {
            return true;
        } else if (NetworkInfo.State.CONNECTING == wifiState) {
            return true;
        } else {

            // The dialog cannot be cancelled by touching outside it. Confirm opens wireless
            // settings under request code 2. Cancel goes straight to the password check, so having
            // no network never stops startup.
            new CommonAlertDialog.Builder(SplashActivity.this)
                    .setMessage(R.string.common_msg_no_network).setCancelable3(false)
                    .setConfirmButton(R.string.common_confirm,
                            new CommonAlertDialog.OnAlertButtonClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    startActivityForResult(intent, 2);
                                }
                            }).setCancelButton(R.string.common_cancel,
                    new CommonAlertDialog.OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                            dialog.cancel();
                            checkPasswordLock();
                        }
                    }).show();
            return false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only acts when the recheck flag is set, and then re-runs the same check that the
        // permission callbacks trigger.
        if (shouldRecheckOnResume) {
            mainHandler.sendEmptyMessage(1);
        }
    }
}
