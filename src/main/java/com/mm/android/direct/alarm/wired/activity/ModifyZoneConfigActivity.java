/*
 * Edits one zone of a wired alarm device: its name, its bypass state on the device, and the IPC
 * camera channel linked to it, with a button that opens live preview for that channel. onCreate
 * reads the zone and the alarm box from the intent extras, looks up the views, then fills them
 * from the zone and from shared preferences. The bypass switch talks to the device on a worker
 * thread and reports back through the handler on the UI thread. The name and the IPC link share
 * the preferences file WIRED_ALARM_DEVICE_ZONE_ plus the alarm box serial, and the channelId field
 * mirrors the stored link, with -1 meaning no IPC.
 */
package com.mm.android.direct.alarm.wired.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.NET_IN_SET_BYPASSMODE;
import com.mm.android.direct.alarm.box.LinkDeviceListActivity;
import com.mm.android.direct.alarm.wired.WiredDeviceManager;
import com.mm.android.direct.alarm.wired.model.WiredArea;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.SwitchButton;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.io.UnsupportedEncodingException;

public class ModifyZoneConfigActivity extends Activity implements View.OnClickListener {

    private EditText nameEditText;
    private TextView sensorStateTv;
    private TextView relatedIpcTv;
    private RelativeLayout relatedIpcLayout;
    private SwitchButton bypassSwitch;
    private ImageView leftImage;
    private WiredArea.WiredZone zoneBean;
    private DeviceInfo alarmBox;
    /**
     * Message codes for the handler: msgSetState carries a Boolean bypass state, and msgShowToast
     * carries a string resource ID.
     */
    private final int msgSetState = 222;
    private final int msgShowToast = 123232;
    private final int codeFive = 5;
    private final int codeSix = 6;
    private TextView startPreviewTv;
    /**
     * Holds the channel of the linked IPC, or -1 when there is none. initViewsFromZone loads it
     * from preferences, each picker result replaces it, and both the preview button and the picker
     * request read it.
     */
    private int channelId = -1;

    public ModifyZoneConfigActivity() {
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgSetState:
                boolean state = (Boolean) msg.obj;
                if (state) {
                    bypassSwitch.setOpened(true);
                } else {
                    bypassSwitch.setOpened(false);
                }
                break;
            case msgShowToast:
                int strID = (Integer) msg.obj;
                Toast.makeText(ModifyZoneConfigActivity.this, strID, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Builds a bypass request for this single zone: emType is 3 when the switch turns on and 2
     * when it turns off, nZoneNum is 1 with the zone ID in arrZones[0], and the alarm box password
     * from DeviceDao2 is copied into szPwd in the platform default charset.
     */
    private void setBypassState(final boolean state) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                NET_IN_SET_BYPASSMODE bypassmode = new NET_IN_SET_BYPASSMODE();
                bypassmode.emType = state ? 3 : 2;
                bypassmode.nZoneNum = 1;
                String password = DeviceDao2.getInstance().getPasswordById(alarmBox.getId());
                byte[] strbyte = password.getBytes();
                System.arraycopy(strbyte, 0, bypassmode.szPwd, 0, strbyte.length);
                bypassmode.arrZones[0] = zoneBean.getZoneId();
                // The switch is confirmed only when setting the mode succeeds and the following
                // getBypassMode call also returns true; otherwise a toast names the step that
                // failed.
                if (WiredDeviceManager.getInstance().setBypassMode(bypassmode)) {
                    if (WiredDeviceManager.getInstance().getBypassMode()) {
                        sendBypassResult(state);
                    } else {
                        sendErrorMessage(R.string.getzoneconfig_failed);
                    }

                } else {
                    sendErrorMessage(R.string.setzoneconfig_failed);
                }
            }
        }).start();
    }

    /**
     * Must run after initViews, because it writes into the views that initViews looks up. The
     * name, sensor state and bypass switch are filled only when the zone has a name, and the
     * switch is on only when the bypass state equals the localized bypassed string.
     */
    private void initViewsFromZone() {
        if (zoneBean != null && zoneBean.getName() != null) {
            nameEditText.setText(zoneBean.getName());
            sensorStateTv.setText(zoneBean.getSensorState());
            if (zoneBean.getBypassState().equals(getResources().getString(R.string.bypass_state_bypassed))) {
                bypassSwitch.setOpened(true);
            } else {
                bypassSwitch.setOpened(false);
            }
        }

        // The watcher is added after the name is set, so the stored name is shown in full and only
        // later edits are limited.
        nameEditText.addTextChangedListener(new LengthLimitWatcher(nameEditText, null, 64));

        // The stored IPC name decides both the label and the preview button: an empty name keeps
        // the layout's default label and greys the button out at half alpha.
        if (!getZoneIpcName(zoneBean.getZoneId()).equals("")) {
            relatedIpcTv.setText(getZoneIpcName(zoneBean.getZoneId()));
        }
        // 获取当前防区关联的IPC 通道号
        channelId = getZoneChannelId(zoneBean.getZoneId());
        if (getZoneIpcName(zoneBean.getZoneId()).equals("")) {
            startPreviewTv.setSelected(false);
            startPreviewTv.setEnabled(false);
            startPreviewTv.setAlpha(0.5f);
        } else {
            startPreviewTv.setSelected(true);
            startPreviewTv.setEnabled(true);
            startPreviewTv.setAlpha(1.0f);
        }

    }

    /**
     * Called from the worker thread; the handler applies the confirmed state to the switch on the
     * UI thread.
     */
    private void sendBypassResult(boolean state) {
        Message msg = handler.obtainMessage();
        msg.what = msgSetState;
        msg.obj = state;
        handler.sendMessage(msg);
    }

    private void initTitleBar() {
        leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Applies the same checks as the system back key, but only this path reports
                // RESULT_OK, and it keeps the screen open when the name is rejected.
                if (nameEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(ModifyZoneConfigActivity.this, R.string.error_name_is_null, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (!CommonUtils3.isLegalFileName(nameEditText.getText().toString().trim())) {
                    showToast(R.string.common_name_invalid);
                    nameEditText.requestFocus();
                    return;
                }
                saveZoneName();
                setResult(RESULT_OK);
                finish();
            }
        });
        ImageView rightImageView = (ImageView) findViewById(R.id.title_right_image);
        rightImageView.setVisibility(View.INVISIBLE);
        TextView textView = (TextView) findViewById(R.id.title_center);
        if (zoneBean != null) {
            if (zoneBean.getName() != null) {
                textView.setText(zoneBean.getName());
            }
        }

    }

    /**
     * Posts a string resource ID for the handler to show as a toast, so worker threads never touch
     * the UI.
     */
    private void sendErrorMessage(int strResId) {
        Message msg = handler.obtainMessage();
        msg.what = msgShowToast;
        msg.obj = strResId;
        handler.sendMessage(msg);
    }

    /**
     * Saves the untrimmed text under WIRED_ALARM_DEVICE_ZONE_NAME_ plus the zone ID, in the same
     * file that holds the IPC link; for zone 4 the key is WIRED_ALARM_DEVICE_ZONE_NAME_4.
     */
    private void saveZoneName() {
        SharedPreferences.Editor pref = getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + alarmBox.getSn(),
                Context.MODE_PRIVATE).edit();
        pref.putString("WIRED_ALARM_DEVICE_ZONE_NAME_" + String.valueOf(zoneBean.getZoneId()),
                nameEditText.getText().toString());
        pref.commit();
    }

    private void showToast(int resID) {
        Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the IPC name stored for the zone, or an empty string when none is stored; callers
     * treat an empty string as no link.
     */
    public String getZoneIpcName(int mZoneId) {
        String mZoneIpcName = "";
        String uid = "WIRED_ALARM_DEVICE_ZONE_" + alarmBox.getSn();
        SharedPreferences share = getSharedPreferences(uid, Context.MODE_PRIVATE);
        if (share == null) {
            return mZoneIpcName;
        }
        mZoneIpcName = share.getString("WIRED_ALARM_DEVICE_ZONE_IPC_NAME_" + mZoneId, "");
        return mZoneIpcName;
    }

    /**
     * Writes the linked IPC's serial, channel and name under keys ending in the zone ID (for zone
     * 4: WIRED_ALARM_DEVICE_ZONE_IPC_SN_4, _IPC_CHANNELID_4 and _IPC_NAME_4), commits
     * synchronously, and returns the name read back.
     */
    public String saveRelatedIpc(int mZoneId, String mZoneIpcSn, int mChannelID, String mZoneIpcName) {
        String zoneIpcName = "";
        String uid = "WIRED_ALARM_DEVICE_ZONE_" + alarmBox.getSn();
        SharedPreferences share = getSharedPreferences(uid, Context.MODE_PRIVATE);
        if (share == null) {
            return zoneIpcName;
        }

        SharedPreferences.Editor editor = share.edit();
        editor.putString("WIRED_ALARM_DEVICE_ZONE_IPC_SN_" + mZoneId, mZoneIpcSn);
        editor.putInt("WIRED_ALARM_DEVICE_ZONE_IPC_CHANNELID_" + mZoneId, mChannelID);
        editor.putString("WIRED_ALARM_DEVICE_ZONE_IPC_NAME_" + mZoneId, mZoneIpcName);
        editor.commit();

        zoneIpcName = share.getString("WIRED_ALARM_DEVICE_ZONE_IPC_NAME_" + mZoneId, "");
        return zoneIpcName;
    }

    public void initViews() {
        initTitleBar();
        nameEditText = (EditText) findViewById(R.id.zone_name_et);
        sensorStateTv = (TextView) findViewById(R.id.sensor_state_tv);
        relatedIpcTv = (TextView) findViewById(R.id.related_ipc_tv);
        relatedIpcLayout = (RelativeLayout) findViewById(R.id.related_ipc_rl);
        // The row opens the IPC picker; its clicks are handled in onClick.
        relatedIpcLayout.setOnClickListener(this);
        bypassSwitch = (SwitchButton) findViewById(R.id.bypass_btn);
        // Each toggle sends the new bypass state to the device.
        bypassSwitch.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            public void onOpen(SwitchButton v) {
                setBypassState(true);
            }

            public void onClose(SwitchButton v) {
                setBypassState(false);
            }
        });

        startPreviewTv = (TextView) findViewById(R.id.start_preview_tv);
        startPreviewTv.setOnClickListener(this);
    }

    // 获取防区关联的IPC 通道号
    public int getZoneChannelId(int mZoneId) {
        // Returns -1 when the zone has no stored channel, the same no-link value that channelId
        // uses.
        int mZoneIpcChannelId = -1;
        String uid = "WIRED_ALARM_DEVICE_ZONE_" + alarmBox.getSn();
        SharedPreferences share = getSharedPreferences(uid, Context.MODE_PRIVATE);
        if (share == null) {
            return mZoneIpcChannelId;
        }
        mZoneIpcChannelId = share.getInt("WIRED_ALARM_DEVICE_ZONE_IPC_CHANNELID_" + mZoneId, -1);
        return mZoneIpcChannelId;
    }

    /**
     * Writes the same three keys as saveRelatedIpc; onActivityResult calls it with an empty
     * serial, an empty name and channel -1 to clear the link.
     */
    public String saveRelatedIpcCopy(int mZoneId, String mZoneIpcSn, int mChannelID, String mZoneIpcName) {
        String zoneIpcName = "";
        String uid = "WIRED_ALARM_DEVICE_ZONE_" + alarmBox.getSn();
        SharedPreferences share = getSharedPreferences(uid, Context.MODE_PRIVATE);
        if (share == null) {
            return zoneIpcName;
        }

        SharedPreferences.Editor editor = share.edit();
        editor.putString("WIRED_ALARM_DEVICE_ZONE_IPC_SN_" + mZoneId, mZoneIpcSn);
        editor.putInt("WIRED_ALARM_DEVICE_ZONE_IPC_CHANNELID_" + mZoneId, mChannelID);
        editor.putString("WIRED_ALARM_DEVICE_ZONE_IPC_NAME_" + mZoneId, mZoneIpcName);
        editor.commit();

        zoneIpcName = share.getString("WIRED_ALARM_DEVICE_ZONE_IPC_NAME_" + mZoneId, "");
        return zoneIpcName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK with data, whatever the request code, clears the stored
        // link, so leaving the picker without a choice also removes an existing link.
        if (resultCode == RESULT_OK && data != null) {
            String strIpcName = data.getStringExtra("channelName");
            relatedIpcTv.setText(strIpcName);
            channelId = data.getIntExtra("channelID", -1);
            // The device found for the chosen channel supplies the serial that is stored with the
            // link.
            DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
            saveRelatedIpc(zoneBean.getZoneId(), deviceInfo.getSn(), channelId, strIpcName);
        } else {
            relatedIpcTv.setText(R.string.link_ipc_select_tip);
            // 防区未绑定IPC 把ChannelID 置为无效
            channelId = -1;
            saveRelatedIpcCopy(zoneBean.getZoneId(), "", channelId, "");
        }

        // The preview button follows the same result test as the link above: it is enabled at full
        // alpha after a choice and greyed out at half alpha after a clear.
        boolean enable = false;
        // 如果设置了ZONE关联IPC 就显示 启动预览
        if (resultCode == RESULT_OK && data != null) {
            startPreviewTv.setSelected(true);
            startPreviewTv.setAlpha(1.0f);
            enable = true;
        } else {
            startPreviewTv.setSelected(false);
            startPreviewTv.setAlpha(0.5f);
            enable = false;
        }
        startPreviewTv.setEnabled(enable);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity before the save runs, and this path does not
        // set RESULT_OK.
        super.onBackPressed();
        // Back saves only a name that passes the blank and file-name checks of the title button.
        String name = nameEditText.getText().toString().trim();
        if (!name.equals("") && CommonUtils3.isLegalFileName(name)) {
            saveZoneName();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_modify_zone_config);
        // The extras are read first because initTitleBar, called inside initViews, shows the zone
        // name; initViewsFromZone then needs the views that initViews looks up.
        if (getIntent().getExtras() != null) {
            zoneBean = (WiredArea.WiredZone) getIntent().getExtras().getSerializable("dataBean");
            alarmBox = (DeviceInfo) getIntent().getExtras().getSerializable("alarmBoxInfo");
        }
        initViews();
        initViewsFromZone();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.related_ipc_rl:
            Intent intentLinkIpc = new Intent(this, LinkDeviceListActivity.class);
            intentLinkIpc.putExtra("from", 1);
            // The current channel is passed to the picker, and request code 1 routes the answer to
            // onActivityResult.
            intentLinkIpc.putExtra("channelID", channelId);
            startActivityForResult(intentLinkIpc, 1);
            break;

        case R.id.start_preview_tv:

            // -1 means no IPC is linked, so preview needs a link first.
            if (channelId == -1) {
                showToast(R.string.part_detail_select_link_device);
                return;
            }

            DeviceInfo ipcDevcie = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
            int groupId = ipcDevcie.getGroupId();
            Bundle previewBundle = new Bundle();
            previewBundle.putBoolean("isWiredAlarmDevice", true);
            previewBundle.putInt("ChannelID", channelId);
            // These keys and "preview_key" must match what WiredPreviewActivity reads. It casts
            // "device" to DeviceInfo.
            previewBundle.putSerializable("device", alarmBox);
            Intent previewIntent = new Intent(this, WiredPreviewActivity.class);
            previewIntent.putExtra("preview_key", previewBundle);
            startActivity(previewIntent);
            ModifyZoneConfigActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);

            break;
        default:
            break;
        }
    }

    /**
     * Keeps the whole field below maxBytes UTF-8 bytes by dropping characters from the end of each
     * insertion, and passes every callback on to an optional delegate.
     */
    public class LengthLimitWatcher implements TextWatcher {

        private EditText editText;
        private TextWatcher delegate;
        private int maxBytes;

        public LengthLimitWatcher(EditText editText, TextWatcher delegate, int maxBytes) {
            this.editText = editText;
            this.delegate = delegate;
            if (maxBytes <= 0) {
                this.maxBytes = 0;
            } else {
                this.maxBytes = maxBytes;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (delegate != null) {
                delegate.afterTextChanged(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (delegate != null) {
                delegate.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Deletions, where count is 0, are never trimmed.
            if (s != null && s.toString() != null && count > 0) {
                try {
                    if (maxBytes > 0) {
                        int endIndex = count;
                        String strTmp = "";
                        // shorten the inserted text until the whole text fits into maxBytes
                        do {
                            // Example with maxBytes 64: a field holding 62 ASCII bytes plus one
                            // pasted character that takes three UTF-8 bytes (start 62, count 1)
                            // has 65 bytes, and dropping that character leaves 62, so endIndex
                            // ends at 0 and the cursor returns to 62. Because the test is >=, the
                            // field holds at most 63 bytes.
                            strTmp = s.toString().substring(0, start + endIndex);
                            strTmp += s.toString().substring(start + count);
                        } while (strTmp.getBytes("utf-8").length >= maxBytes && endIndex-- > 0);

                        if (!strTmp.equals(s.toString())) {
                            // The nested setText call re-enters this method with text that already
                            // fits, so nothing changes a second time.
                            editText.setText(strTmp);
                            editText.setSelection(endIndex + start);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if (delegate != null) {
                delegate.onTextChanged(s, start, before, count);
            }
        }
    }

}
