/*
 * Lets the user rename one PGM or siren output of a wired alarm device and switch that output on
 * or off. onCreate reads the output and the alarm box from the intent extras, looks up the views,
 * then fills them. The switch sends each new state to the device on a worker thread, and the
 * outcome comes back through the handler on the UI thread. Names are kept in per-device shared
 * preferences and are written when the user leaves through the title back button or the system
 * back key, while a watcher keeps the name field below 64 UTF-8 bytes as the user types.
 */
package com.mm.android.direct.alarm.wired.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.NET_IN_SET_OUTPUT_STATE;
import com.mm.android.direct.alarm.wired.WiredDeviceManager;
import com.mm.android.direct.alarm.wired.model.PGMDataBean;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.SwitchButton;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;

import java.io.UnsupportedEncodingException;

public class ModifyPGMConfigActivity extends Activity {

    private ImageView leftImage;
    /**
     * Message codes for the handler: msgSetState carries the confirmed switch state in obj as a
     * Boolean, and msgShowToast carries a string resource ID in obj.
     */
    private final int msgSetState = 222;
    private final int msgShowToast = 12334;
    private EditText nameEditText;
    private SwitchButton switchButton;
    private PGMDataBean pgmData;
    private DeviceInfo alarmBox;
    /**
     * The field is created while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and handleMessage runs on the UI thread, where
     * the switch and toasts may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgSetState:
                boolean mCurrentOpenState = (Boolean) msg.obj;
                // The switch is set to the state the device accepted, not to a state read back
                // from the device.
                if (mCurrentOpenState) {
                    switchButton.setOpened(true);
                } else {
                    switchButton.setOpened(false);
                }
                break;
            case msgShowToast:
                int strID = (Integer) msg.obj;
                Toast.makeText(ModifyPGMConfigActivity.this, strID, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    };

    private void showToast(int resID) {
        Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
    }

    /**
     * The device call runs off the UI thread, and the result goes to the UI thread as a message: a
     * switch update on success, or setpgmconfig_failed as a toast on failure.
     */
    private void setPgmState(final boolean open) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean result = WiredDeviceManager.getInstance().setOutputState(buildOutputState(open));
                Message msg = null;
                if (result) {
                    msg = handler.obtainMessage();
                    msg.what = msgSetState;
                    msg.obj = open;
                } else {
                    msg = handler.obtainMessage();
                    msg.what = msgShowToast;
                    msg.obj = R.string.setpgmconfig_failed;
                }
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Maps the output to the SDK request: action carries the wanted on/off state, nChannel carries
     * the output's channel, and emType picks the output kind, 1 for a siren and 2 for a PGM
     * output.
     */
    private NET_IN_SET_OUTPUT_STATE buildOutputState(boolean open) {
        NET_IN_SET_OUTPUT_STATE state = new NET_IN_SET_OUTPUT_STATE();
        if (open) {
            state.action = true;
        } else {
            state.action = false;
        }
        state.nChannel = pgmData.getChannel();
        if (pgmData.isSiren()) {// 警号
            state.emType = 1;
        } else
            state.emType = 2;// PGM
        return state;
    }

    private void initTitleBar() {
        leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving by this button needs a non-blank, legal name; only then is the name
                // saved and RESULT_OK returned, and a rejected name keeps the screen open.
                if (nameEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(ModifyPGMConfigActivity.this, R.string.error_name_is_null, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if (!CommonUtils3.isLegalFileName(nameEditText.getText().toString().trim())) {
                    showToast(R.string.common_name_invalid);
                    nameEditText.requestFocus();
                } else {
                    saveName();
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });
        ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
        rightImage.setVisibility(View.INVISIBLE);
        TextView textView = (TextView) findViewById(R.id.title_center);
        // The title shows the name as it was when the screen opened; edits in the field do not
        // update it.
        if (pgmData != null) {
            if (pgmData.getName() != null) {
                textView.setText(pgmData.getName());
            }
        }

    }

    private void refreshView() {
        if (pgmData != null) {
            nameEditText.setText(pgmData.getName());
            // 更新当前的开关信息
            if (pgmData.getState().equals(getResources().getString(R.string.pgm_config_state_open))) {
                // A state string that matches neither localized value leaves the switch untouched.
                switchButton.setOpened(true);
            } else if (pgmData.getState().equals(getResources().getString(R.string.pgm_config_state_close))) {
                switchButton.setOpened(false);
            }
        }
    }

    /**
     * Stores the field text, untrimmed, in the preferences file WIRED_ALARM_DEVICE_PGM_ plus the
     * alarm box serial. The key is OUTPUT_ or SIREN_OUTPUT_ plus the channel, so a siren on
     * channel 2 is stored under SIREN_OUTPUT_2. commit writes synchronously on the calling thread.
     */
    private void saveName() {
        if (nameEditText.getText() == null || nameEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, R.string.error_name_is_null, Toast.LENGTH_SHORT).show();
            return;
        }
        String key = "OUTPUT_";
        if (pgmData.isSiren()) {
            key = "SIREN_OUTPUT_";
        }
        SharedPreferences.Editor pref = getSharedPreferences("WIRED_ALARM_DEVICE_" + "PGM_" + alarmBox.getSn(),
                Context.MODE_PRIVATE).edit();
        pref.putString(key + String.valueOf(pgmData.getChannel()), nameEditText.getText().toString());
        pref.commit();
    }

    public void initViews() {
        initTitleBar();
        nameEditText = (EditText) findViewById(R.id.siren_output_name_et);
        switchButton = (SwitchButton) findViewById(R.id.switch_btn);
        // The watcher is attached before refreshView fills the field, so a stored name of 64 or
        // more UTF-8 bytes is also shortened when it is shown.
        nameEditText.addTextChangedListener(new LengthLimitWatcher(nameEditText, null, 64));

        // Every toggle by the user sends the new state to the device.
        switchButton.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {

            public void onOpen(SwitchButton v) {
                setPgmState(true);
            }

            public void onClose(SwitchButton v) {
                setPgmState(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, so the name is saved while the screen
        // closes, and no RESULT_OK is set for the caller.
        super.onBackPressed();
        // Back saves only a name that also passes the file-name check of the title button.
        if (CommonUtils3.isLegalFileName(nameEditText.getText().toString().trim())) {
            saveName();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_modify_pgm_config);
        // The extras must be read before initViews, because initTitleBar uses pgmData for the
        // title.
        if (getIntent() != null) {
            pgmData = getIntent().getExtras().getParcelable("pgmdata");
            alarmBox = (DeviceInfo) getIntent().getExtras().getSerializable("alarmBoxInfo");
        }
        // initViews must run before refreshView, which writes into the views that initViews looks
        // up.
        initViews();
        refreshView();

    }

    /**
     * A text watcher that trims each insertion so the whole field stays below maxBytes UTF-8
     * bytes, then forwards every callback to an optional delegate.
     */
    public class LengthLimitWatcher implements TextWatcher {

        private EditText editText;
        private TextWatcher delegate;
        private int maxBytes;

        public LengthLimitWatcher(EditText editText, TextWatcher delegate, int maxBytes) {
            this.editText = editText;
            this.delegate = delegate;
            // A zero or negative limit is stored as 0, which turns trimming off in onTextChanged.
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
            // Only insertions (count > 0) are checked; deletions go straight to the delegate.
            if (s != null && s.toString() != null && count > 0) {
                try {
                    if (maxBytes > 0) {
                        int endIndex = count;
                        String strTmp = "";
                        // shorten the inserted text until the whole text fits into maxBytes
                        do {
                            // Each pass keeps the first endIndex inserted characters plus the text
                            // after the insertion, and drops one more character while the result
                            // is 64 bytes or more. Example with maxBytes 64: with 60 ASCII
                            // characters present and five typed at the end (start 60, count 5),
                            // the passes give 65, 64 and then 63 bytes, so endIndex ends at 3 and
                            // the cursor lands at 63.
                            strTmp = s.toString().substring(0, start + endIndex);
                            strTmp += s.toString().substring(start + count);
                        } while (strTmp.getBytes("utf-8").length >= maxBytes && endIndex-- > 0);

                        if (!strTmp.equals(s.toString())) {
                            // setText fires this watcher again with the whole text as the
                            // insertion; that text already fits, so the first pass leaves it equal
                            // to s and the re-entry changes nothing.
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
