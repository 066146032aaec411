package com.mm.android.direct.gdmssphone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mm.android.direct.commonmodule.event.IntentEvent;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.password.PasswordDialog;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.common.util.CryptoUtil2;
import com.mm.device.DeviceGroup;
import com.mm.device.GroupDao;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that only shows a dialog. Type 1 asks for the protection password (extras "password",
 * "isAes", and "method", which is handed back): a right password ends with RESULT_OK, or posts
 * "pwd_protection_right" when nobody waits for the result; cancelling likewise, with
 * "pwd_protection_cancel". Cancelling the lock shown on the return from the background ("flag")
 * closes the app. Type 5 adds a favourite group,
 * or with "channel_id" puts that channel into a group; type 6 renames "groupName". A saved
 * change ends with RESULT_OK.
 */
public class DialogActivity extends Activity {
    private PasswordDialog passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            showPasswordDialog();
        } else if (type == 5 && getIntent().hasExtra("channel_id")) {
            showGroupChooser(getIntent().getIntExtra("channel_id", 0));
        } else if (type == 5 || type == 6) {
            showGroupNameDialog(getIntent().getStringExtra("groupName"), -1);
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
                if (getIntent().getBooleanExtra("flag", false)) {
                    // the lock shown on the return from the background: no way past it, the app closes
                    MyApplication.getInstance().finishAllActivities();
                    finishAffinity();
                    return;
                }
                answer(RESULT_CANCELED, "pwd_protection_cancel", getIntent());
                finish();
            }

            @Override
            public void onConfirm(String newPassword, String confirmPassword) {
                if (isRight(newPassword, stored, isAes)) {
                    Intent data = new Intent();
                    data.putExtra("method", getIntent().getIntExtra("method", 0));
                    answer(RESULT_OK, "pwd_protection_right", data);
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

    /** A screen that waits for the result gets it; any other hears the event. */
    private void answer(int resultCode, String event, Intent data) {
        if (getCallingActivity() != null) {
            setResult(resultCode, data);
        } else {
            EventBus.getDefault().post(new IntentEvent(event, data));
        }
    }

    private String account() {
        return AppSession.getAccountService().getUsername(3);
    }

    /**
     * Adds the channel to the favourite group picked; with no group yet, a new one is named.
     */
    private void showGroupChooser(final int channelId) {
        final List<DeviceGroup> groups = GroupDao.getInstance().getAllGroups(this, account());
        if (groups.isEmpty()) {
            showGroupNameDialog(null, channelId);
            return;
        }
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.fun_favorite).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeviceGroup group = groups.get(which);
                List<Integer> ids = new ArrayList<>(group.getChannelIds());
                if (!ids.contains(channelId)) {
                    ids.add(channelId);
                }
                GroupDao.getInstance().setGroupChannels(group, ids, DialogActivity.this, account());
                setResult(RESULT_OK);
                finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        }).show();
    }

    /**
     * Names a new favourite group (holding the channel, when one is given), or renames the group
     * called oldName. An empty or taken name is refused and the dialog stays.
     */
    private void showGroupNameDialog(final String oldName, final int channelId) {
        final EditText input = new EditText(this);
        if (oldName != null) {
            input.setText(oldName);
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.fun_favorite).setView(input)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = input.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(DialogActivity.this, R.string.dev_msg_name_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!name.equals(oldName) && !GroupDao.getInstance().isNameAvailable(name)) {
                    Toast.makeText(DialogActivity.this, R.string.dev_msg_dev_exsit, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (oldName != null) {
                    DeviceGroup group = GroupDao.getInstance().getGroupByName(oldName, DialogActivity.this, account());
                    if (group != null) {
                        group.setName(name);
                        GroupDao.getInstance().updateGroup(group);
                    }
                } else {
                    DeviceGroup group = new DeviceGroup();
                    group.setName(name);
                    List<Integer> ids = new ArrayList<>();
                    if (channelId >= 0) {
                        ids.add(channelId);
                    }
                    GroupDao.getInstance().createGroup(group, ids, DialogActivity.this, account());
                }
                setResult(RESULT_OK);
                dialog.dismiss();
            }
        });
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
