/*
 * Shows the current account and drives fingerprint login. onCreate reads the login type, creates
 * the handler, binds views, fills in the account and starts identification; 200 ms later the
 * handler opens FingerprintIdentifyActivity as the prompt. authCallback turns library callbacks
 * into identify events for that prompt. The prompt's follow-ups and the guide's PASSWORD_LOGIN
 * come back to onMessageEvent here. It then opens the main or login screen, shows the guide,
 * cancels identification, or sets the result and closes.
 */
package com.mm.android.usermodule.fingerPrint;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fingerprint.identify.library.core.FingerprintIdentifier;
import com.fingerprint.identify.library.core.base.BaseFingerprint;
import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.account.DeviceInfo;
import com.mm.android.mobilecommon.eventbus.event.fingerprint.FingerprintEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.utils.ImageLoaderUtils;
import com.mm.android.mobilecommon.utils.ListViewUtils;
import com.mm.android.usermodule.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class LoginFingerprintActivity extends BaseFragmentActivity implements View.OnClickListener {
    private DeviceInfo fingerprintInfo;
    /**
     * Delivers the delayed message 1000 that opens the prompt. It is created in onCreate, so it
     * uses the main thread's looper.
     */
    private LoginFingerprintActivity.WeakHandler handler;
    private final int timeoutMessage;
    private TextView accountText;
    private ImageView headImage;
    /**
     * True only when the login provider's type is 1. Password login and success then start the
     * login or main screens directly.
     */
    private boolean loginEnabled;
    private TextView fingerprintIcon;
    private TextView usePwdButton;
    /**
     * Recreated on each identifyFingerprint call and null until the first one.
     */
    private FingerprintIdentifier fingerprintManager;
    private BaseFingerprint.IdentifyListener authCallback;

    public LoginFingerprintActivity() {
        this.timeoutMessage = 1000;
        this.loginEnabled = false;
        // Each callback only posts an event on the default EventBus; FingerprintIdentifyActivity
        // decides what to do with it.
        this.authCallback = new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceeded() {
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.IDENTIFY_SUCCEED));
            }

            @Override
            public void onNotMatched(int count) {
                // The count is not forwarded; listeners receive only the event type.
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.IDENTIFY_NOT_MATCH));
            }

            @Override
            public void onFailed(boolean available) {
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.IDENTIFY_FAILED));
            }

            @Override
            public void onIdentifyForbidden() {
                // Drops the pending message 1000 so the prompt is not opened after identification
                // is forbidden. This has no effect once the 200 ms have passed.
                LoginFingerprintActivity.this.handler.removeMessages(1000);
                LoginFingerprintActivity.this.showToastResource(R.string.user_fingerprint_fingerprint_forbid_tip);
            }
        };
    }

    private void loadAccountInfo() {
        this.fingerprintInfo = AppSession.getAccountProvider().getCurrentInfo();
        if (this.fingerprintInfo != null) {
            this.refreshAccountView();
        }

    }

    private void refreshAccountView() {
        // Loads the avatar from getSummaryId into headImage through the shared image loader and
        // display options.
        ImageLoader.getInstance().displayImage(this.fingerprintInfo.getSummaryId(), this.headImage, ImageLoaderUtils.getDisplayOptions());
        // Uses the first non-empty value of name, address, firmware and MAC, formatting only name
        // and address. For example, an empty name and a non-empty address give
        // AccountUtils.formatAddress(address). If all four are empty, the text is cleared.
        String account = "";
        if (!TextUtils.isEmpty(this.fingerprintInfo.getName())) {
            account = AccountUtils.formatName(this.fingerprintInfo.getName());
        } else if (!TextUtils.isEmpty(this.fingerprintInfo.getAddress())) {
            account = AccountUtils.formatAddress(this.fingerprintInfo.getAddress());
        } else if (!TextUtils.isEmpty(this.fingerprintInfo.getFirmware())) {
            account = this.fingerprintInfo.getFirmware();
        } else if (!TextUtils.isEmpty(this.fingerprintInfo.getMac())) {
            account = this.fingerprintInfo.getMac();
        }

        this.accountText.setText(account);
    }

    private void bindViews() {
        this.fingerprintIcon = (TextView) this.findViewById(R.id.iv_fingerprint);
        this.usePwdButton = (TextView) this.findViewById(R.id.use_pwd_login);
        this.accountText = (TextView) this.findViewById(R.id.user_account);
        this.headImage = (ImageView) this.findViewById(R.id.head_img);
        // Both views route to onClick, which tells them apart by id.
        this.usePwdButton.setOnClickListener(this);
        this.fingerprintIcon.setOnClickListener(this);
    }

    /**
     * Checks in order that the hardware is present, that a fingerprint is registered, and then
     * isFingerprintEnabled. The first two failures show a toast; if only the last check fails,
     * nothing happens and no prompt opens.
     */
    public void identifyFingerprint() {
        this.fingerprintManager = new FingerprintIdentifier(this.getApplicationContext());
        if (this.fingerprintManager.isHardwareEnabled()) {
            if (!this.fingerprintManager.isFingerprintRegistered()) {
                this.showToastResource(R.string.user_touch_login_please_turn_on_touch_id_in_system_settings);
                return;
            }

            if (this.fingerprintManager.isFingerprintEnabled()) {
                // Passes 5 and the shared callback to the library, then schedules message 1000 so
                // the handler opens the prompt 200 ms later.
                this.fingerprintManager.startIdentify(5, this.authCallback);
                this.handler.sendEmptyMessageDelayed(1000, 200L);
            }
        } else {
            this.showToastResource(R.string.user_fingerprint_not_support_fingerprint);
        }

    }

    public void showFingerprintDialog() {
        FingerprintNavigator.startIdentify(this);
    }

    @Override
    public void finish() {
        // Every close, including those from onMessageEvent and the password button, is delayed 200
        // ms by posting super.finish on fingerprintIcon. This needs bindViews to have run first.
        this.fingerprintIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginFingerprintActivity.super.finish();
            }
        }, 200L);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_fingerprint) {
            // Taps in quick succession are dropped, so identification is not restarted by a double
            // tap.
            if (ListViewUtils.isFastDoubleClick()) {
                return;
            }

            this.identifyFingerprint();
        } else if (id == R.id.use_pwd_login) {
            // Only login type 1 clears the current account and opens the login screen; in every
            // case this screen then closes.
            if (this.loginEnabled) {
                AppSession.getAccountProvider().clearCurrentInfo();
                AppSession.getLoginProvider().startLogin(this, null);
            }

            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_fingerprint);
        this.loginEnabled = AppSession.getLoginProvider().getLoginType() == 1;
        // The handler must exist before identifyFingerprint, and the views before
        // loadAccountInfo.
        this.handler = new LoginFingerprintActivity.WeakHandler(this);
        this.bindViews();
        this.loadAccountInfo();
        this.identifyFingerprint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key. Every other key returns false without calling super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof FingerprintEvent) {
            String type = event.getCode();
            // Posted by the guide's too-many-attempts confirm. After the optional login start, it
            // falls through to finish.
            if (FingerprintEvent.PASSWORD_LOGIN.equals(type)) {
                if (this.loginEnabled) {
                    AppSession.getAccountProvider().clearCurrentInfo();
                    AppSession.getLoginProvider().startLogin(this, null);
                }
            } else if (FingerprintEvent.LOGIN_SUCCEED.equals(type)) {
                // With login type 1 the main screen is opened and this screen stays. Otherwise
                // RESULT_OK is set before closing.
                if (this.loginEnabled) {
                    AppSession.getLoginProvider().startMain(this, null);
                    return;
                }
                this.setResult(RESULT_OK);
            } else if (FingerprintEvent.WRONG_TIMES_EXCEEDED.equals(type)) {
                // Keeps this screen open underneath the guide; the guide's confirm later comes
                // back here as PASSWORD_LOGIN.
                FingerprintNavigator.startGuide(this, "UP_TO_MAXIXUM_WRONG_TIMES");
                return;
            } else if (FingerprintEvent.IDENTIFY_CANCEL.equals(type)) {
                // fingerprintManager is only set by identifyFingerprint, so it can be null
                // before that runs.
                if (this.fingerprintManager == null) {
                    return;
                }

                // Stops the identification that identifyFingerprint started; posted by the prompt
                // when it pauses.
                this.fingerprintManager.cancelIdentify();
                return;
            } else {
                return;
            }

            // Reached only after PASSWORD_LOGIN, or after LOGIN_SUCCEED when the login type is not
            // 1.
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds the activity weakly, so a pending message does not keep a closed screen in memory, and
     * the message is ignored once the activity is collected. Any message, whatever its what, opens
     * the prompt.
     */
    private static class WeakHandler extends Handler {
        WeakReference<LoginFingerprintActivity> activityRef;

        public WeakHandler(LoginFingerprintActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginFingerprintActivity counterActivity = this.activityRef.get();
            if (counterActivity != null) {
                counterActivity.showFingerprintDialog();
            }

        }
    }
}
