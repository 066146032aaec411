/*
 * Runs the account-and-security settings screen: a row that opens the password form, a switch for
 * the cloud decode permission held by the encrypt service, a fingerprint login switch, and a login
 * record row. onCreate needs user info, creates the handler and works out hideCloudDecode before
 * initViews and initData, since both read it. Turning fingerprint login on starts identification,
 * and 200 ms later the handler opens the identify screen. Callback outcomes go out as
 * FingerprintEvents, and events coming back through onMessageEvent settle the switch. The switch
 * state is kept in ConfigStore under "fpSwitchStatus" and read back as on only when it equals
 * "open".
 */
package com.mm.android.usermodule.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fingerprint.identify.library.core.FingerprintIdentifier;
import com.fingerprint.identify.library.core.base.BaseFingerprint;
import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.error.ErrorCodeMapper;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.account.DeviceInfo;
import com.mm.android.mobilecommon.eventbus.event.fingerprint.FingerprintEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.ConfigStore;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.fingerPrint.FingerprintNavigator;
import com.mm.android.usermodule.messaging.MessageHandler;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class AccountPasswordActivity extends BaseFragmentActivity
        implements View.OnClickListener, CommonTitle.OnTitleClickListener {
    private RelativeLayout passwordModifyLayout;
    private LinearLayout fingerLoginLayout;
    private TextView fingerSwitch;
    private RelativeLayout loginRecordLayout;
    private CommonTitle titleBar;
    private TextView decodeSwitch;
    private TextView decodeTip;
    private LinearLayout decodeLayout;
    private ProgressBar progressBar;
    /**
     * Last decode permission confirmed by the encrypt service; both service callbacks write it and
     * set the switch's selected state alongside it.
     */
    private boolean decodeEnabled;
    /**
     * Created in onCreate before initViews, which may already call toggleFingerLogin and post to
     * it.
     */
    private AccountPasswordHandler handler;
    private DeviceInfo userInfo;
    /**
     * Requested fingerprint state: onClick sets it to the opposite of the switch and
     * enableFingerLogin sets it to true. saveFingerSwitchStatus persists it only after a success
     * outcome or a close event.
     */
    boolean fingerEnabled = false;
    /**
     * True when the app type is 1; it must be set before initViews, which hides the decode and
     * login record rows by it.
     */
    boolean hideCloudDecode = false;
    private FingerprintIdentifier fingerPrintManager;
    /**
     * Mirror of the value last written under "fpSwitchStatus"; initData reads the store, not this
     * field.
     */
    private String fingerSwitchStatus = "close";
    /**
     * Callback handed to the startIdentify(5, ...) call in toggleFingerLogin. Each outcome is also
     * posted as a FingerprintEvent, so other screens in the fingerprint flow see it.
     */
    private BaseFingerprint.IdentifyListener fingerPrintCallback = new BaseFingerprint.IdentifyListener() {
        @Override
        public void onSucceeded() {
            // Only here is the on state persisted, so the switch turns on only after a matched
            // fingerprint.
            AccountPasswordActivity.this.showToastResource(R.string.user_account_safe_fingerprint_login_open_success);
            AccountPasswordActivity.this.saveFingerSwitchStatus();
            EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.ACTION_FINGERPRINT_SUCCESS));
        }

        @Override
        public void onNotMatched(int availableTimes) {
            // Neither this nor onFailed changes the switch or the stored value; only the event
            // goes out.
            EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.ACTION_FINGERPRINT_ERROR));
        }

        @Override
        public void onFailed(boolean isDeviceLocked) {
            EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.ACTION_FINGERPRINT_FAILED));
        }

        @Override
        public void onIdentifyForbidden() {
            // Drops the pending message 1000, so the identify screen does not open if the forbid
            // outcome arrives within the 200 ms delay.
            AccountPasswordActivity.this.handler.removeMessages(1000);
            AccountPasswordActivity.this.showToastResource(R.string.user_fingerprint_fingerprint_forbid_tip);
            EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.ACTION_FINGERPRINT_FORBIDDEN));
        }
    };

    /**
     * Shows the spinner in place of the switch until the reply. A reply with what 1 and arg1 0
     * carries the permission as a Boolean in obj; any other reply maps arg1 to an error text.
     * Replies that arrive while the activity is finishing change nothing.
     */
    private void loadEncryptPermission() {
        showDecodeProgress();
        AppSession.getEncryptService().getEncryptPermisson(new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (AccountPasswordActivity.this.isFinishing()) {
                    return;
                }
                AccountPasswordActivity.this.hideDecodeProgress();
                if ((msg.what == 1) && (msg.arg1 == 0)) {
                    Boolean allowed = (Boolean) msg.obj;
                    AccountPasswordActivity.this.decodeSwitch.setSelected(allowed.booleanValue());
                    AccountPasswordActivity.this.decodeEnabled = allowed.booleanValue();
                    return;
                }
                AccountPasswordActivity.this.showToastText(
                        ErrorCodeMapper.getErrorMessage(msg.arg1, AccountPasswordActivity.this));
            }
        });
    }

    /**
     * Writes "open" or "close" from fingerEnabled, so that field must already hold the outcome;
     * called on a success outcome and on ACTION_FINGERPRINT_CLOSED.
     */
    private void saveFingerSwitchStatus() {
        this.fingerSwitchStatus = (this.fingerEnabled ? "open" : "close");
        ConfigStore.getInstance(this).putString("fpSwitchStatus", fingerSwitchStatus);
        this.fingerSwitch.setSelected(this.fingerEnabled);
    }

    /**
     * Replaces fingerPrintManager with a new identifier on each call, so a cancel event reaches
     * the one last started. Turning off does not identify here: it opens the guide, and the off
     * state is saved only when ACTION_FINGERPRINT_CLOSED comes back.
     */
    private void toggleFingerLogin() {
        this.fingerPrintManager = new FingerprintIdentifier(getApplicationContext());
        if (this.fingerEnabled) {
            // If isHardwareEnabled() is false, the not-supported toast is shown. If it is true but
            // isFingerprintRegistered() is false, a toast asks the user to turn it on in system
            // settings.
            if (this.fingerPrintManager.isHardwareEnabled()) {
                if (!this.fingerPrintManager.isFingerprintRegistered()) {
                    showToastResource(R.string.user_touch_login_please_turn_on_touch_id_in_system_settings);
                    return;
                }
                // After 200 ms the handler shows the fingerprint dialog through
                // showFingerprintDialog. A forbid outcome in the callback cancels that
                // message.
                this.fingerPrintManager.startIdentify(5, this.fingerPrintCallback);
                this.handler.sendEmptyMessageDelayed(1000, 200L);
                return;
            }
            showToastResource(R.string.user_fingerprint_not_support_fingerprint);
            return;
        }
        FingerprintNavigator.startGuide(this, "FORBIT_FINGERPRINT");
    }

    private void goToUpdatePassword() {
        Intent intent = new Intent(this, UpdatePasswordActivity.class);
        intent.putExtra("password", "123456");
        startActivity(intent);
    }

    /**
     * Only turning the permission off asks for confirmation; the cancel button has no listener and
     * leaves everything as it was. An exception from the statistics call or the update is caught
     * and printed, and the switch then stays unchanged.
     */
    private void showCloseDecodeDialog() {
        new LCAlertDialog.Builder(this).setTitle(R.string.user_account_safe_determine_the_closure)
                .setCancelButton(R.string.common_button_cancel, null).setConfirmButton(
                R.string.common_button_close, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which,
                                        boolean isChecked) {
                        try {
                            AppSession.getStatisticsService().onEvent(AccountPasswordActivity.this,
                                    "I05_common_close_cloud_decode", "I05_common_close_cloud_decode");
                            AccountPasswordActivity.this.updateEncryptPermission(false);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create().show(getSupportFragmentManager(), null);
    }

    /**
     * Paired with hideDecodeProgress, which each encrypt service reply calls before it reads the
     * result.
     */
    private void showDecodeProgress() {
        this.decodeSwitch.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A restricted account gets its password row and decode controls disabled and never loads the
     * permission; an unrestricted one loads it only when the decode row is shown.
     */
    private void initData() {
        if (AppSession.getAccountService().isAccountRestricted()) {
            this.passwordModifyLayout.setEnabled(false);
            this.passwordModifyLayout.setOnClickListener(null);
            this.decodeSwitch.setEnabled(false);
            this.decodeTip.setEnabled(false);
        } else {
            this.passwordModifyLayout.setEnabled(true);
            this.passwordModifyLayout.setOnClickListener(this);
            if (!hideCloudDecode) {
                loadEncryptPermission();
            }
        }
        // An existing manager is kept, so a later cancel event reaches the running instance.
        if (this.fingerPrintManager == null) {
            this.fingerPrintManager = new FingerprintIdentifier(getApplicationContext());
        }
        // The fingerprint row is shown only when isHardwareEnabled() is true.
        this.fingerLoginLayout.setVisibility(this.fingerPrintManager.isHardwareEnabled() ? View.VISIBLE : View.GONE);
        this.fingerSwitch.setOnClickListener(this);
        // Any stored value other than "open", such as "close" or the "false" written after a
        // failed verify, shows the switch off.
        this.fingerSwitch.setSelected(ConfigStore.getInstance(this).getString("fpSwitchStatus").equals("open"));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.setting_modify_password) {
            goToUpdatePassword();
        } else if (id == R.id.decode_switch) {
            AppSession.getStatisticsService().onEvent(this, "mine_settings_allow_cloud_decode",
                    "mine_settings_allow_cloud_decode");
            // The switch's selected state, not decodeEnabled, picks the branch: on asks to confirm
            // closing, off enables at once.
            if (this.decodeSwitch.isSelected()) {
                showCloseDecodeDialog();
            } else {
                updateEncryptPermission(true);
            }
        } else if (id == R.id.finger_switch) {
            // Asks for the opposite of what the switch shows; the switch itself changes only when
            // an outcome is saved.
            this.fingerEnabled = (!this.fingerSwitch.isSelected());
            toggleFingerLogin();
        } else if (id == R.id.setting_history_login_record) {
            AppSession.getAppService().goLoginRecordActivity(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_setting_modify_password);
        userInfo = AppSession.getAccountService().getUserInfo();
        // Without user info the screen closes before the handler or views exist.
        if (userInfo == null) {
            finish();
            return;
        }
        this.handler = new AccountPasswordHandler(this);
        this.hideCloudDecode = (AppSession.getAppService().getAppType() == 1);
        initViews();
        initData();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if ((event instanceof FingerprintEvent)) {
            String code = event.getCode();
            if (FingerprintEvent.ACTION_CANCEL_FINGERPRINT.equals(code)) {
                // No identifier exists if none was created, so there is nothing to cancel.
                if (this.fingerPrintManager == null) {
                    return;
                }
                this.fingerPrintManager.cancelIdentify();
            } else if (FingerprintEvent.ACTION_FINGERPRINT_CLOSED.equals(code)) {
                // Stores "close" only if fingerEnabled is false at this point, as after the user
                // turns the switch off.
                saveFingerSwitchStatus();
                showToastResource(R.string.user_account_safe_fingerprint_login_close_success);
            } else if (FingerprintEvent.ACTION_FINGERPRINT_VERIFY_FAILED.equals(code)) {
                this.fingerSwitch.setSelected(false);
                // The stored "false" is not "open", so the switch also reads off the next time
                // initData runs.
                this.fingerSwitchStatus = "false";
                ConfigStore.getInstance(this).putString("fpSwitchStatus", fingerSwitchStatus);
                showToastResource(R.string.user_account_safe_fingerprint_verify_failed);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onTitleClick(int id) {
        // Only the back button is handled.
        switch (id) {
            default:
                break;
            case CommonTitle.ID_LEFT:
                finish();
                break;
        }
    }

    /**
     * Reached from the handler 200 ms after startIdentify begins.
     */
    public void showFingerprintDialog() {
        FingerprintNavigator.startIdentify(this);
    }

    private void initViews() {
        // Arriving with FROM_FINGER_GUIDE true starts identification at once, as if the switch
        // were turned on; the handler from onCreate must already exist for this.
        if (getIntent().getBooleanExtra("FROM_FINGER_GUIDE", false)) {
            enableFingerLogin();
        }
        this.passwordModifyLayout = ((RelativeLayout) findViewById(R.id.setting_modify_password));
        this.titleBar = ((CommonTitle) findViewById(R.id.title));
        this.titleBar.initView(R.drawable.user_module_title_back, 0,
                R.string.user_account_safe_account_and_security);
        this.titleBar.setOnTitleClickListener(this);
        this.decodeSwitch = ((TextView) findViewById(R.id.decode_switch));
        this.decodeLayout = ((LinearLayout) findViewById(R.id.setting_allow_lc_decode));
        this.fingerSwitch = ((TextView) findViewById(R.id.finger_switch));
        this.progressBar = ((ProgressBar) findViewById(R.id.decode_pb));
        this.decodeTip = ((TextView) findViewById(R.id.tv_allow_lc_decode));
        loginRecordLayout = ((RelativeLayout) findViewById(R.id.setting_history_login_record));
        this.fingerLoginLayout = ((LinearLayout) findViewById(R.id.setting_allow_finger_login));
        // Hidden rows get no click listener, so onClick never sees their ids.
        if (hideCloudDecode) {
            this.decodeLayout.setVisibility(View.GONE);
            loginRecordLayout.setVisibility(View.GONE);
        } else {
            this.decodeSwitch.setOnClickListener(this);
            loginRecordLayout.setOnClickListener(this);
        }
    }

    /**
     * Sets the decode permission. The switch follows enabled only on a success reply whose
     * obj is true. A success reply with false leaves the switch unchanged and shows nothing.
     */
    private void updateEncryptPermission(final boolean enabled) {
        showDecodeProgress();
        AppSession.getEncryptService().setEncryptPermisson(enabled, new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (AccountPasswordActivity.this.isFinishing()) {
                    return;
                }
                AccountPasswordActivity.this.hideDecodeProgress();
                if ((msg.what == 1) && (msg.arg1 == 0)) {
                    if (((Boolean) msg.obj).booleanValue()) {
                        AccountPasswordActivity.this.decodeEnabled = enabled;
                        AccountPasswordActivity.this.decodeSwitch.setSelected(AccountPasswordActivity.this.decodeEnabled);
                        return;
                    }
                } else {
                    AccountPasswordActivity.this.showToastText(
                            ErrorCodeMapper.getErrorMessage(msg.arg1,
                                    AccountPasswordActivity.this));
                }
            }
        });
    }

    private void hideDecodeProgress() {
        this.decodeSwitch.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    private void enableFingerLogin() {
        this.fingerEnabled = true;
        toggleFingerLogin();
    }

    /**
     * Holds the activity weakly, so a pending delayed message does not keep a closed activity in
     * memory; if the activity is gone, the message is dropped.
     */
    private static class AccountPasswordHandler extends Handler {
        WeakReference<AccountPasswordActivity> accountPasswordActivityWeakReference;

        public AccountPasswordHandler(AccountPasswordActivity activity) {
            this.accountPasswordActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message opens the identify screen because msg.what is not checked; 1000 is the
            // only message posted.
            super.handleMessage(msg);
            AccountPasswordActivity activity = accountPasswordActivityWeakReference.get();
            if (activity != null) {
                activity.showFingerprintDialog();
            }
        }
    }
}
