/*
 * Scans a QR code with the camera to get a device serial number, with a flashlight toggle and a
 * button for manual entry. A successful scan is cut down to the serial and handed to EditActivity
 * together with all the extras this screen received, so flags such as isWifi and isAP carry
 * through. Scanning runs only while the activity is resumed, and the scanner is released on
 * destroy. Result code 40004 from EditActivity is passed back so the calling screens can close.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dhqrscanner.BaseScannerView;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class WifiCaptureActivity extends BaseActivity implements BaseScannerView.ScanResultListener {

    private DHScannerView scannerView;
    private ImageView flashlightButton;
    /**
     * Tracks the torch state so the button can toggle it and show the matching icon.
     */
    boolean flashOn = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_capture);

        scannerView = (DHScannerView) findViewById(R.id.dh_scanview);
        // Decoded results arrive through onScanResult and failures through onScanFailed.
        scannerView.setHandleDecodeResuleListener(WifiCaptureActivity.this);

        TextView title = (TextView) findViewById(R.id.title_center);
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_image);
        flashlightButton = (ImageView) findViewById(R.id.title_right_image);

        title.setText(getResources().getString(R.string.dev_scan));
        backBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        flashlightButton.setVisibility(View.VISIBLE);
        flashlightButton.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiCaptureActivity.this.finish();
            }
        });

        flashlightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, then the scanner and the icon are set from the new value,
                // so the two stay in step.
                flashOn = !flashOn;
                scannerView.setFlashlight(flashOn);

                int bgRes = flashOn ? R.drawable.common_nav_lighting_h : R.drawable.common_nav_flashlight_close_selector;
                flashlightButton.setBackgroundResource(bgRes);
            }
        });

        //Input SN button
        TextView inputSnBtn = (TextView) findViewById(R.id.input_sn_btn);
        inputSnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty serial makes EditActivity leave its field empty and editable for
                // typing.
                returnSnResult("");
            }
        });
    }


    @Override
    public void onScanFailed() {
        // An empty decoded string gets the same toast in handleScanResult.
        showToast("Scan failed!");
    }


    @Override
    public void onScanResult(final String str, byte[] results, int p_data_size, int format) {
        // Only the decoded text is used; the raw bytes, size and format are ignored.
        handleScanResult(str);
    }

    public void handleScanResult(String resultString) {
        if (resultString.equals("")) {
            showToast("Scan failed!");
        } else {
            String sn;
            // If "SN:" is present, the serial is the run of letters and digits right after it;
            // e.g. "ID:9 SN:4K0123XY,V2" gives "4K0123XY". With no such marker the whole text is
            // used.
            if (resultString.indexOf("SN:") != -1) {
                int end = resultString.length();
                // end defaults to the string's length, so a serial that runs to the end of the
                // text is kept whole.
                for(int i = resultString.indexOf("SN:") + 3; i < resultString.length(); i++) {
                    if (!Character.isDigit(resultString.charAt(i)) && !Character.isLetter(resultString.charAt(i))) {
                        end = i;
                        break;
                    }
                }
                sn = resultString.substring(resultString.indexOf("SN:") + 3, end);
            } else {
                sn = resultString;
            }
            // Either way the serial goes through AlarmBoxHelper.stripAfterColon before it is
            // passed on.
            returnSnResult(AlarmBoxHelper.stripAfterColon(sn));
        }
    }

    private void returnSnResult(final String sn) {
        // The torch is switched off and its icon reset before leaving, so it is not left on behind
        // EditActivity.
        scannerView.setFlashlight(false);
        flashOn = false;
        flashlightButton.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);

        Intent i = new Intent(WifiCaptureActivity.this, EditActivity.class);
        // This reuses the received extras, so the launching screen must have passed some, and all
        // of its flags reach EditActivity along with the serial.
        Bundle kk = getIntent().getExtras();
        kk.putString("result", sn);
        kk.putBoolean("fromAlarmBox", WifiCaptureActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
        i.putExtras(kk);
        startActivityForResult(i, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 40004) {
            setResult(40004);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning starts on every resume, including coming back from EditActivity, so the user
        // can scan again.
        scannerView.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning is stopped while the screen is not in the foreground.
        scannerView.stopScan();
    }

    @Override
    protected void onDestroy() {
        // Releasing before super.onDestroy frees the scanner while the activity is still being
        // torn down.
        scannerView.release();
        super.onDestroy();
    }
}
