/*
 * Hosts the fingerprint prompt as a dimmed, half-width window that holds one fragment in
 * R.id.comment, and turns identify events from the EventBus into follow-up events and fragment
 * changes. The first not-matched or retry event swaps FingerprintIdentifyFragment for
 * FingerprintIdentifyAgainFragment; later ones call showTryAgain on that fragment. Success, final
 * failure and stop each post a follow-up FingerprintEvent and close. Pausing the screen posts
 * IDENTIFY_CANCEL and closes it as well.
 */
package com.mm.android.usermodule.fingerPrint;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.config.AppConstants;
import com.mm.android.mobilecommon.eventbus.event.fingerprint.FingerprintEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.usermodule.R;

import org.greenrobot.eventbus.EventBus;

public class FingerprintIdentifyActivity extends BaseFragmentActivity {
    /**
     * The fragment currently shown. Its class records whether the retry view is already up.
     */
    private BaseFingerprintIdentifyFragment fragment;

    public void initWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 设置窗口纵向偏移
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.y = (int) -(100.0F * AppConstants.screenDensity / 3.0F);
        this.getWindow().setAttributes(lp);

        // 设置背景的宽度
        this.getWindow().setLayout(this.getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showRetryFragment() {
        fragment = new FingerprintIdentifyAgainFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.comment, fragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.user_module_common_activity);
        this.setFinishOnTouchOutside(false);
        // Only a fresh start adds the first fragment and sets the field; after a state restore the
        // field is null until showRetryFragment runs.
        if (savedInstanceState == null) {
            fragment = new FingerprintIdentifyFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Any pause cancels identification and closes the prompt, so the prompt never resumes
        // after losing the foreground.
        EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.IDENTIFY_CANCEL));
        finish();
        super.onPause();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof FingerprintEvent) {
            String type = event.getCode();
            if (FingerprintEvent.IDENTIFY_SUCCEED.equals(type)) {
                // Finishes before posting LOGIN_SUCCEED, so the login screen receives the result
                // with this prompt already closing.
                finish();
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.LOGIN_SUCCEED));
            } else if (FingerprintEvent.IDENTIFY_NOT_MATCH.equals(type) || FingerprintEvent.IDENTIFY_RETRY.equals(type)) {
                if (fragment == null) {
                    return;
                }
                // The fragment's class decides between swapping to the retry fragment and updating
                // the one already shown.
                if (fragment instanceof FingerprintIdentifyFragment) {
                    showRetryFragment();
                } else if (fragment instanceof FingerprintIdentifyAgainFragment) {
                    fragment.showTryAgain();
                }
            } else if (FingerprintEvent.IDENTIFY_FAILED.equals(type)) {
                // Exhausted attempts are passed on as WRONG_TIMES_EXCEEDED, which
                // LoginFingerprintActivity turns into the too-many-attempts guide.
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.WRONG_TIMES_EXCEEDED));
                finish();
            } else if (FingerprintEvent.IDENTIFY_STOP.equals(type)) {
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.IDENTIFY_STOP_RESULT));
                finish();
            } else if (FingerprintEvent.IDENTIFY_ABORT.equals(type) || FingerprintEvent.IDENTIFY_DISMISS.equals(type) || FingerprintEvent.IDENTIFY_CLOSE.equals(type)) {
                finish();
            }
        }
    }
}
