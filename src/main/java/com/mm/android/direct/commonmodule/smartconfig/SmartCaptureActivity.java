/*
 * Scans a code with the camera, cuts a serial number out of the scanned text and opens
 * SmartEditActivity with it, or with an empty string when the user chooses manual entry. Scanning
 * runs only between onResume and onPause, and the view is released in onDestroy. The flashlight
 * state is kept in flashlightOn and shared by the title-bar toggle and openEditWithResult, which
 * switches the light off before leaving. Result codes that come back from the edit screen are
 * passed on to this screen's caller, and this screen then finishes.
 */
package com.mm.android.direct.commonmodule.smartconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dhqrscanner.BaseScannerView;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class SmartCaptureActivity extends BaseActivity implements BaseScannerView.ScanResultListener{

    private DHScannerView scannerView;
    private ImageView flashlightButton;
    /**
     * Mirrors the light state so the toggle knows which setting and icon to apply next.
     * openEditWithResult puts it back to false together with the light and the icon.
     */
    boolean flashlightOn = false;

    /**
     * Passes the text on as the result extra and relays the caller's from extra unchanged. The
     * request code 100 is not checked on return, because onActivityResult switches on the result
     * code only.
     */
    private void openEditWithResult(String result) {
        this.scannerView.setFlashlight(false);
        this.flashlightOn = false;
        this.flashlightButton.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);
        Intent intent = new Intent(this, SmartEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        bundle.putString("from",getIntent().getStringExtra("from"));
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code matters here. -1 (OK) and 0 (cancelled) are passed on without
        // extras, and 101 is passed on with the returned extras copied into a new Intent. Any
        // other code leaves this screen open.
        switch (resultCode) {
            case -1:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 0:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case 101:
                Intent intent = new Intent();
                intent.putExtras(data);
                setResult(101, intent);
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScanFailed(){ showToast("Scan failed!");}

    public void handleScanResult(String result){
        // An empty decode is reported like a scanner failure and does not open the edit screen.
        if (result.equals("")) {
            showToast("Scan failed!");
        } else {
            String realResult = result;
            // Example: for "ID:X SN:AB12-CD", start points just past "SN:" and the loop accepts A,
            // B, 1 and 2, then stops at '-', so the serial becomes "AB12". If only letters and
            // digits follow, end stays at the text length. Text without "SN:" is passed on whole.
            if (realResult.indexOf("SN:") != -1) {
                int end = realResult.length();
                int start = realResult.indexOf("SN:") + 3;
                int i = start;
                // the serial number ends at the first character that is neither a digit nor a letter
                while (i < realResult.length()) {
                    char ch = realResult.charAt(i);
                    if (Character.isDigit(ch) || Character.isLetter(ch)) {
                        i++;
                    } else {
                        end = i;
                        break;
                    }
                }
                realResult = realResult.substring(realResult.indexOf("SN:") + 3, end);
            }

            openEditWithResult(AlarmBoxHelper.stripAfterColon(realResult));
        }
    }
    @Override
    public void onScanResult(String result, byte[] rawResult, int width, int height){
        handleScanResult(result);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_capture);
        scannerView = (DHScannerView) findViewById(R.id.dh_scanview);
        // Decode results arrive through onScanResult, which forwards only the text to
        // handleScanResult.
        scannerView.setHandleDecodeResuleListener(this);

        TextView titleView = (TextView) findViewById(R.id.title_center);
        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        flashlightButton = (ImageView) findViewById(R.id.title_right_image);
        titleView.setText(getResources().getString(R.string.dev_scan));
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);

        flashlightButton.setVisibility(View.VISIBLE);
        flashlightButton.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashlightOn = !flashlightOn;
                scannerView.setFlashlight(flashlightOn);
                int drawable = flashlightOn ? R.drawable.common_nav_lighting_h:R.drawable.common_nav_flashlight_close_selector;
                flashlightButton.setBackgroundResource(drawable);
            }
        });

        ((TextView)findViewById(R.id.input_sn_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // An empty result makes SmartEditActivity leave the serial field editable, so the
                // user can type the serial.
                openEditWithResult("");
            }
        });

    }

    @Override
    protected void onDestroy() {
        scannerView.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps the camera idle while another screen, such as the edit screen, is in
        // front. onResume starts it again.
        scannerView.stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.startScan();
    }


}
