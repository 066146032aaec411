/*
 * Asks for a device serial number and sends the user on to the next setup screen according to
 * flags set by the earlier screens. When isAP is set, it opens the access-point flow with the
 * serial attached. For a Wi-Fi setup it opens the Wi-Fi configuration screen, asking for location
 * permission first on newer Android versions. Otherwise it repeatedly runs an INetSDK LAN device
 * search from a Handler-driven timer loop (run) and waits for the invoke callback to report a
 * device whose serial matches. The main-thread handler then stops the search and either opens
 * device initialisation or shows a failure or not-ready toast.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.ByteUtils;
import com.mm.common.util.NetUtils;

import java.io.UnsupportedEncodingException;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class EditActivity extends BaseActivity implements CB_fSearchDevicesCB, Runnable {

    private EditText sn_input;
    /**
     * Set when a match hands off to DeviceInitActivity; run checks it so the search loop stops
     * rescheduling itself.
     */
    private boolean navigated = false;
    /**
     * The matched device info, stored by invoke before message 1 so the handler can pass it on.
     */
    private DEVICE_NET_INFO_EX deviceInfo;
    /**
     * A nonzero value means an INetSDK search is running; every stop path sets it back to 0 so the
     * search is never stopped twice.
     */
    private long searchHandle = 0;
    /**
     * Counts one-second ticks of the search loop; 60 ends it with a failure.
     */
    private int retryCount;
    /**
     * Latches on the first serial match so later search callbacks for the same or other devices
     * are ignored.
     */
    private boolean isMatched;

    private String getInputSn() {
        // Input is upper-cased so the comparison with the device's serial ignores case.
        return sn_input.getText().toString().toUpperCase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_sn_edit);

        TextView title = (TextView) findViewById(R.id.title_center);
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_image);

        title.setText(getResources().getString(R.string.device_sn));
        backBtn.setBackgroundResource(R.drawable.title_manage_back_btn);

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.finish();
            }
        });

        TextView next = (TextView) findViewById(R.id.enter_code_next);
        Bundle bundle = getIntent().getExtras();
        // This reads the extras without a null check, so the launching screen must always supply
        // an extras bundle.
        final boolean isAp = bundle.getBoolean("isAP");
        if (isAp) {
            findViewById(R.id.device_init_tag).setVisibility(View.INVISIBLE);
        }
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String inputStr = getInputSn();
                // An empty entry and an entry shorter than 8 characters get different messages; 8
                // or more characters pass on to the Wi-Fi check.
                if (inputStr.length() == 0) {
                    showToast(getResources().getString(R.string.dev_msg_sn_null));
                    return;
                } else if (inputStr.length() < 8) {
                    showToast(getResources().getString(R.string.device_sn_not_exist));
                    return;
                }

                // Every branch below needs the phone on Wi-Fi, including the access-point flow.
                if(!NetUtils.isWifiConnected(EditActivity.this)){
                    showToast(getResources().getString(R.string.smartconfig_msg_no_wifi));
                    return;
                }

                Intent intent;
                Bundle bundle = getIntent().getExtras();
                boolean isWifi = bundle.getBoolean("isWifi", false);

                if (isAp) {
                    intent = new Intent(EditActivity.this, DeviceInitAPActivity.class);
                    // The serial is written into this activity's own intent, and the new intent
                    // then copies all of those extras, so the access-point activity gets "result"
                    // together with every flag passed in.
                    EditActivity.this.getIntent().putExtra("result", inputStr);
                    intent.putExtras(getIntent());
                } else if (!isWifi) {
                    // Resets the loop state before posting run, so a second tap after a failed
                    // search starts again from tick 0 with no stale match or handoff.
                    showProgress(getResources().getString(R.string.device_init_searching), false);
                    retryCount = 0;
                    isMatched = false;
                    navigated = false;
                    handler.post(EditActivity.this);

                    return;
                } else {
                    // wifi scan
                    if (Build.VERSION.SDK_INT >= 27) {
                        HiPermission.create(EditActivity.this).checkSinglePermission(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                new PermissionCallback() {
                                    @Override
                                    public void onClose() {
                                    }

                                    @Override
                                    public void onDeny(String permission, int position) {
                                    }

                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onGuarantee(String permission, int position) {
                                        Intent intent = new Intent(EditActivity.this, WifiConfigActivity.class);
                                        intent.putExtra("devSN", inputStr);
                                        startActivityForResult(intent, 100);
                                    }
                                });
                        return;
                    }

                    intent = new Intent(EditActivity.this, WifiConfigActivity.class);
                    intent.putExtra("devSN", inputStr);
                }
                startActivityForResult(intent, 100);
            }
        });
        sn_input = (EditText) findViewById(R.id.enter_code);
        final String inputDevId = getIntent().getExtras().getString("result");
        // A serial handed in by the scanner (1 to 30 characters) is shown and locked; the empty
        // string from the "Input SN" button leaves the field editable.
        if (inputDevId != null && inputDevId.length() > 0 && inputDevId.length() <= 30) {
            sn_input.setText(inputDevId);
            sn_input.setSelection(inputDevId.length());
            sn_input.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 40004 from any screen opened with request 100 is passed back up and this
        // screen closes, so the whole chain of setup screens unwinds.
        if (requestCode == 100 && resultCode == 40004) {
            setResult(40004);
            finish();
        }
    }

    private void stopSearch() {
        dismissProgress();
        // Cancelling the pending run stops the retry loop as well as the SDK search.
        handler.removeCallbacks(this);
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }

    @Override
    protected void onDestroy() {
        stopSearch();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void invoke(DEVICE_NET_INFO_EX deviceInfo) {
        try {
            // The MAC bytes are decoded only to be logged.
            String mm = new String(deviceInfo.szMac, "UTF-8").trim();
            LogHelper.i("info", "mm=" + mm, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Once a match is found, later callbacks return here before any comparison.
        if (isMatched) {
            return;
        }

        String sn = ByteUtils.bytesToString(deviceInfo.szSerialNo);
        // The device serial bytes are turned into a String and upper-cased to match the
        // upper-cased input.
        if (getInputSn().equals(sn.toUpperCase())) {
            isMatched = true;
            byte[] statusBits = CommonUtils2.byteToBits(deviceInfo.byInitStatus);
            // Only the last element of the bit array from CommonUtils2.byteToBits decides the
            // outcome: 1 sends message 1 with the stored device info, anything else sends message
            // 3.
            if (statusBits[statusBits.length - 1] == 1) {
                this.deviceInfo = deviceInfo;
                handler.obtainMessage(1).sendToTarget();
            } else {
                Message msg = handler.obtainMessage(3, statusBits[statusBits.length - 1]);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Created on the thread that builds the activity, so search results are handled there; each
     * message first stops the search and the retry loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopSearch();

            switch (msg.what) {
                case 1:
                    // Marked before starting the next screen so that a run already queued does
                    // nothing.
                    navigated = true;
                    Intent intent = new Intent(EditActivity.this, DeviceInitActivity.class);
                    intent.putExtra("devicNetInfo", deviceInfo);
                    intent.putExtra("fromAlarmBox", EditActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                    EditActivity.this.startActivityForResult(intent, 100);
                    break;
                case 2:
                    // Message 2 comes from run after 60 ticks with no match and shows the
                    // search-failed toast.
                    if (EditActivity.this == null) {
                        return;
                    } else {
                        showToast(EditActivity.this.getResources().getString(R.string.device_init_search_failed));
                    }
                break;
                case 3:
                    // Message 3 means the matching device's last status bit was not 1; its obj
                    // carries that bit, but only a toast is shown.
                    showToast(EditActivity.this.getResources().getString(R.string.device_init_not_init));
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void run() {
        //due to handler time out call
        if (navigated) {
            return;
        }

        // Every fifth tick (0, 5, 10, ...) the SDK search is stopped and started again; with a
        // one-second delay that is about every five seconds.
        if (retryCount % 5 == 0) {
            if (searchHandle != 0) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }
            searchHandle = INetSDK.StartSearchDevices(EditActivity.this);
        }

        // The modulo check also fires at tick 60, so a search starts just before message 2 makes
        // the handler stop it; that comes about sixty seconds after the first run.
        if (retryCount == 60) {
            handler.obtainMessage(2).sendToTarget(); //search device failed
        } else {
            retryCount++;
            handler.postDelayed(this, 1000);
        }
    }

}
