package com.mm.android.direct.gdmssphone.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mm.android.direct.commonmodule.event.IntentEvent;
import com.mm.android.direct.password.PasswordDialog;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.CryptoUtil2;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen that only shows a dialog. Type 1 asks for the protection password (extras "password",
 * "isAes", and "method", which is handed back): a right password ends with RESULT_OK and posts
 * "pwd_protection_right", cancelling posts "pwd_protection_cancel".
 */
public class DialogActivity extends Activity {
    private PasswordDialog passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            showPasswordDialog();
        } else {
            finish();
        }
    }

    private void showPasswordDialog() {
        final String stored = getIntent().getStringExtra("password");
        final boolean isAes = getIntent().getBooleanExtra("isAes", false);
        passwordDialog = new PasswordDialog(this);
        passwordDialog.setConfirmVisible(false);
        passwordDialog.setTitleText(R.string.local_cfg_pwd_protect);
        passwordDialog.setCancelable(false);
        passwordDialog.setListener(new PasswordDialog.OnPasswordListener() {
            @Override
            public void onCancel() {
                EventBus.getDefault().post(new IntentEvent("pwd_protection_cancel", getIntent()));
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onConfirm(String newPassword, String confirmPassword) {
                if (isRight(newPassword, stored, isAes)) {
                    Intent data = new Intent();
                    data.putExtra("method", getIntent().getIntExtra("method", 0));
                    setResult(RESULT_OK, data);
                    EventBus.getDefault().post(new IntentEvent("pwd_protection_right", data));
                    passwordDialog.dismiss();
                    finish();
                } else {
                    Toast.makeText(DialogActivity.this, R.string.mobile_common_bec_common_password_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        passwordDialog.show();
    }

    /**
     * An aes password is kept encrypted the way the password setting screen stores it.
     */
    static boolean isRight(String input, String stored, boolean isAes) {
        if (stored == null || input == null || input.isEmpty()) {
            return false;
        }
        if (isAes) {
            try {
                return input.equals(CryptoUtil2.decrypt("YOUR_ENCRYPTION_KEY", stored));
            } catch (Exception e) {
                return false;
            }
        }
        return input.equals(stored);
    }

    @Override
    protected void onDestroy() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        super.onDestroy();
    }
}
