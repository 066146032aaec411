package com.mm.android.direct.cctv.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.direct.qseeplus.R;

/**
 * Asks before talk is opened on the device of the preview's talk window. Confirming returns
 * RESULT_OK with the same "talkId", from which the preview starts the talk; cancelling returns
 * nothing.
 */
public class DeviceTalkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int talkId = getIntent().getIntExtra("talkId", -1);
        new CommonAlertDialog.Builder(this)
                .setCancelable2(false)
                .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.ClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        setResult(RESULT_OK, new Intent().putExtra("talkId", talkId));
                        finish();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new CommonAlertDialog.ClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
