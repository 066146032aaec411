/*
 * Turns the 7 by 6 grid of time sections into 42 strings and hands them to DetectShowActivity for
 * editing. It parses the returned list back into the same sections and saves the plan with
 * RecordSetTask. The screen closes after the save result, after a cancel, or when the input is
 * missing.
 */
package com.mm.android.direct.cctv.remoteconfig.recordplan;

import android.content.Intent;
import android.os.Bundle;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.logic.module.record.RecordSetTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits a channel's record plan ("recordPlan") in the week schedule screen and saves the edited
 * periods to the device.
 */
public class RecordPlanConfigActivity extends BaseActivity implements RecordSetTask.RecordSetCallback {
    private CFG_RECORD_INFO recordPlan;
    private DeviceInfo device;
    private int channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordPlan = (CFG_RECORD_INFO) getIntent().getSerializableExtra("recordPlan");
        device = DeviceDao2.getInstance().getDeviceById(getIntent().getIntExtra("deviceId", -1));
        channel = getIntent().getIntExtra("chooseChannel", 0);
        if (recordPlan == null || device == null) {
            finish();
            return;
        }
        ArrayList<String> times = new ArrayList<String>();
        // Strings are added day by day: section j of day i lands at index i*6+j, the same index
        // onActivityResult reads back.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                CFG_TIME_SECTION t = recordPlan.stuTimeSection[i][j];
                // Example: mask 1 from 8:00 to 17:30 becomes "1 08:00:00-17:30:00".
                times.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", t.dwRecordMask,
                        t.nBeginHour, t.nBeginMin, t.nBeginSec, t.nEndHour, t.nEndMin, t.nEndSec));
            }
        }
        Intent intent = new Intent(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", times);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing result intent or a missing list closes the screen without saving.
        ArrayList<String> times = data == null ? null : data.getStringArrayListExtra("time");
        if (resultCode != RESULT_OK || times == null) {
            finish();
            return;
        }
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                // Splitting on space, colon and dash gives seven fields. "1 08:00:00-17:30:00"
                // parses to 1, 8, 0, 0, 17, 30, 0.
                String[] parts = times.get(i * 6 + j).split("[ :-]");
                CFG_TIME_SECTION t = recordPlan.stuTimeSection[i][j];
                t.dwRecordMask = Integer.parseInt(parts[0]);
                t.nBeginHour = Integer.parseInt(parts[1]);
                t.nBeginMin = Integer.parseInt(parts[2]);
                t.nBeginSec = Integer.parseInt(parts[3]);
                t.nEndHour = Integer.parseInt(parts[4]);
                t.nEndMin = Integer.parseInt(parts[5]);
                t.nEndSec = Integer.parseInt(parts[6]);
            }
        }
        showProgress(R.string.common_msg_save_cfg, false);
        // recordPlan was edited in place and is sent as a whole; onResult reports the outcome.
        new RecordSetTask(device, channel, recordPlan, this).execute();
    }

    @Override
    public void onResult(int code) {
        dismissProgress();
        // Any nonzero code shows the fixed save-failure message for code 20004.
        if (code == 0) {
            showToast(getString(R.string.common_msg_save_cfg_success));
        } else {
            showToast(ErrorMessageUtils.getErrorMessage(20004, this));
        }
        // The screen closes whether the save succeeded or failed.
        finish();
    }
}
