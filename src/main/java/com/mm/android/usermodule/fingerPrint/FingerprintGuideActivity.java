/*
 * Shows a small, dimmed, dialog-style screen. Its icon, title, message and two buttons are filled
 * from a Bundle passed under the "HELP_TO_ACT" extra, and the bundle's "Flag" string decides what
 * each button does. onCreate sizes and shifts the window, inflates the layout, then calls
 * initViews and initData in that order. initData reads the bundle and binds the click handlers.
 * Clicks post a FingerprintEvent on the default EventBus or open system Settings, then close the
 * screen, and onDestroy stores true under "device_finger_guide" in ConfigStore.
 */
package com.mm.android.usermodule.fingerPrint;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.mobilecommon.config.AppConstants;
import com.mm.android.mobilecommon.eventbus.event.fingerprint.FingerprintEvent;
import com.mm.android.mobilecommon.utils.ConfigStore;
import com.mm.android.usermodule.R;

import org.greenrobot.eventbus.EventBus;

public class FingerprintGuideActivity extends com.mm.android.mobilecommon.base.BaseFragmentActivity {
    private TextView titleView;
    private TextView messageView;
    private ImageView icon;
    private TextView openButton;
    private TextView cancelButton;
    /**
     * Copy of the bundle's "Flag" value. Both click handlers switch on it, and it stays null when
     * no bundle was passed.
     */
    private String flag;

    /**
     * Empty or null text hides the view with GONE, so it takes no layout space. Otherwise the view
     * is made visible again before the text is set.
     */
    private void setTextOrHide(TextView tv, String s) {
        if (TextUtils.isEmpty(s)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(s);
        }
    }

    /**
     * Sets the text the same way as setTextOrHide, but picks the colour from the other button's
     * text. When val is empty, the open button is hidden, and this button gets the confirm-button
     * colour; otherwise it is black. For example, the "VERIFY_FINGERPRINT" guide passes an empty
     * right text, so its Cancel is drawn in the confirm colour.
     */
    private void setTextAndColor(TextView tv, String text, String val) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
        if (TextUtils.isEmpty(val)) {
            tv.setTextColor(getResources().getColor(R.color.user_module_lc_alert_dialog_confirm_button_text_color));
        } else {
            tv.setTextColor(getResources().getColor(R.color.user_module_text_black));
        }
    }

    /**
     * Only looks up views. It must run after setContentView and before
     * initData, which writes into these fields.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.fp_tv_title);
        messageView = (TextView) findViewById(R.id.fp_tv_message);
        icon = (ImageView) findViewById(R.id.fp_icon);
        openButton = (TextView) findViewById(R.id.tv_open_fp);
        cancelButton = (TextView) findViewById(R.id.tv_cancel_fp);
    }

    private void initData() {
        // Without the bundle the method returns before binding listeners, so neither button reacts
        // to clicks and flag stays null.
        Bundle bunde = getIntent().getBundleExtra("HELP_TO_ACT");
        if (bunde == null) {
            return;
        }
        // Bundle.getInt returns 0 for a missing key, so an absent icon is treated the same as an
        // explicit 0.
        int iconResId = bunde.getInt("commonIcon");
        String title = bunde.getString("commonTitle");
        String tips = bunde.getString("commonTips");
        String leftBtnText = bunde.getString("commonLeftBtnText");
        String rightBtnText = bunde.getString("commonRightBtnText");
        flag = bunde.getString("Flag");
        // The title visibility set here is provisional: setTextOrHide below runs afterwards and
        // shows or hides titleView only by whether title is empty. With an icon and a non-empty
        // title, both would appear; FingerprintNavigator passes an empty title with every icon, so
        // only the icon shows.
        if (iconResId == 0) {
            icon.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            icon.setImageResource(iconResId);
        }

        setTextOrHide(titleView, title);
        setTextOrHide(messageView, tips);
        setTextOrHide(openButton, rightBtnText);
        // The cancel button is the left one, and its colour depends on whether the right button
        // has text.
        setTextAndColor(cancelButton, leftBtnText, rightBtnText);
        // Listeners are bound only after flag has been read, because both handlers switch on it.
        bindClickListeners();
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLeftClick();
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRightClick();
            }
        });
    }

    /**
     * Only the "first" flag reports the cancel, as GUIDE_OPEN_CANCEL; every other flag just closes
     * the screen.
     */
    private void handleLeftClick() {
        switch (flag) {
            case "first":
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.GUIDE_OPEN_CANCEL));
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * Each case posts its event and falls through to finish, with two exceptions. "third" keeps
     * the screen open until onActivityResult, and "UP_TO_MAXIXUM_WRONG_TIMES" finishes before
     * posting PASSWORD_LOGIN. Flags with no case just finish.
     */
    private void handleRightClick() {
        switch (flag) {
            case "first":
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.GUIDE_OPEN_CONFIRM));
                break;
            case "second":
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.GUIDE_HELP_CONFIRM));
                break;
            case "third":
                // Request code 9 must match the case in onActivityResult.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 9);
                return;
            case "FORBIT_FINGERPRINT":
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.GUIDE_CLOSE_CONFIRM));
                break;
            case "UP_TO_MAXIXUM_WRONG_TIMES":
                finish();
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.PASSWORD_LOGIN));
                return;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from Settings with code 9 is reported as GUIDE_OPEN_CONFIRM and closes the
        // guide, whatever resultCode is.
        switch (requestCode) {
            case 9:
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.GUIDE_OPEN_CONFIRM));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to true, so callers that omit it, such as FingerprintNavigator, get
        // portrait.
        if (getIntent().getBooleanExtra("ACTIVITY_SCREEN", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 设置窗口纵向偏移
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Moves the window up by 100 × density / 3 pixels; for example, screenDensity 3.0 gives
        // lp.y = -100.
        lp.y = (int) -(100.0F * AppConstants.screenDensity / 3.0F);
        this.getWindow().setAttributes(lp);
        // 设置背景的宽度
        this.getWindow().setLayout(this.getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.user_module_activity_main_guide_fingerprint);
        // Touches outside the half-width window do not close it, so the dialog is closed through
        // its buttons.
        setFinishOnTouchOutside(false);
        initViews();
        initData();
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
    protected void onDestroy() {
        // Runs on every destruction of this screen, whichever button closed it.
        ConfigStore.getInstance(this).putBoolean("device_finger_guide", true);
        super.onDestroy();
    }
}
