/*
 * Runs a QR scanning screen that takes a code either from the live DHScannerView or from a picture
 * picked in the gallery, and hands the decoded text back to the calling activity. The intent's
 * "type" extra picks the mode. For "deviceScan" the text also goes to CompressedDeviceCodec, and
 * its result map decides whether to return the text, restart scanning after an error, or open
 * DeviceManagerDeviceCardDePwdActivity. The gallery path decodes on a worker thread and posts to
 * messageHandler, which does the UI work on the main thread; the live path acts directly. Scanning
 * follows the lifecycle: it is started in onResume, stopped in onPause and released in onDestroy.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.dhqrscanner.BaseScannerView;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.direct.cctv.devicemanager.view.DeviceManagerDeviceCardDePwdActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.wlan.task.CompressedDeviceCodec;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CaptureActivity extends BaseActivity implements View.OnClickListener,
        BaseScannerView.HandleDecodeResultListener {
    private DHScannerView scannerView;
    private ImageView backButton;
    /**
     * Mode taken from the "type" extra. Only values containing "deviceScan" run the codec step;
     * null or other values return the text as is.
     */
    private String scanType;
    /**
     * Passed unchanged to decodeAndAddDevices; it is -1 when the launching intent has no
     * "scanModuleType" extra.
     */
    private int scanModuleType;
    /**
     * Mirrors the last value sent to setFlashlight; the title-bar button flips it.
     */
    boolean flashOn = false;

    @Override
    public void onScanFailed() {
        Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanSuccess(String result, byte[] rawResult, int barcodeWidth, int barcodeHeight) {
        handleScanResult(result);
    }

    /**
     * Handles a live scan. Empty text shows a toast and finishes without setting a result, so the
     * caller gets RESULT_CANCELED. Otherwise the result carries the text under "result", plus
     * under "isDB" whether the raw text contained "DT:DB".
     */
    public void handleScanResult(String result) {
        String resultString = "";

        if (result.equals("")) {
            String errorString = "Scan failed!";
            Toast.makeText(CaptureActivity.this, errorString, Toast.LENGTH_SHORT).show();
        }
        else {
            resultString = result.toString();
            // Checked on the full text, before the serial extraction below can cut "DT:DB" away.
            boolean isDB = resultString.contains("DT:DB");

            // Keep only the alphanumeric serial number that follows "SN:"
            if (resultString.indexOf("SN:") != -1) {
                int length = resultString.length();
                // The scan stops at the first character after "SN:" that is neither a letter nor a
                // digit. For "DT:DB;SN:AB12;X" it stops at the second ';' and keeps "AB12". When
                // no such character follows, length stays the full length and the rest of the text
                // is kept.
                for (int i = resultString.indexOf("SN:") + 3; i < resultString.length(); i++) {
                    if (!Character.isDigit(resultString.charAt(i)) && !Character.isLetter(resultString.charAt(i))) {
                        length = i;
                        break;
                    }
                }
                resultString = resultString.substring(resultString.indexOf("SN:") + 3, length);

            }
            // In device-list mode the codec's map decides the outcome. The error branches return
            // without finishing, so the user can scan again.
            if (scanType != null && scanType.contains("deviceScan")) {
                HashMap<Integer, List<Integer>> resultMap = CompressedDeviceCodec.getInstance()
                        .decodeAndAddDevices(resultString, scanModuleType);

                // Here -11 is checked before -99, while the gallery path checks -99 first, so a
                // map holding both keys is handled differently by the two paths. After the
                // message, 101 restarts the scanner 2 seconds later.
                if (resultMap.containsKey(-11)) {
                    onSpeedChanged(R.string.capture_module_error);
                    Message msg = new Message();
                    msg.what = 101;
                    messageHandler.sendMessageDelayed(msg, 2000);
                    return;
                } else if (resultMap.containsKey(-99)) {
                    Message msg = new Message();
                    msg.what = 103;
                    msg.obj = resultString;
                    // 103 opens DeviceManagerDeviceCardDePwdActivity with request code 99; when it
                    // returns result code 99, onActivityResult finishes this activity too.
                    messageHandler.sendMessageDelayed(msg, 200);
                    return;
                }

                // Once both error keys are ruled out, the code expects lists under keys 0 and -1.
                // If both lists are empty, the scan yielded no device entries, and the activity
                // stays open for another try.
                List<Integer> successLists = resultMap.get(0);
                List<Integer> failedLists = resultMap.get(-1);

                if (successLists.isEmpty() && failedLists.isEmpty()) {
                    LogHelper.i("info", "empty", null);
                    onSpeedChanged(R.string.dev_qrcode_wrong_list);
                    Message msg = new Message();
                    msg.what = 101;
                    messageHandler.sendMessageDelayed(msg, 2000);
                    return;
                } else {
                    if (scannerView != null) {
                        // Detaching the listener stops further decode callbacks while the activity
                        // finishes.
                        scannerView.setHandleDecodeResuleListener(null);
                    }
                }
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            bundle.putBoolean("isDB", isDB);
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Called from onCreate after setContentView. It also reads the launch extras, so scanType and
     * scanModuleType are set before onResume starts the scanner.
     */
    protected void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.title_center);
        TextView tv = (TextView) findViewById(R.id.dev_qrcode_tips);
        scannerView = (DHScannerView) findViewById(R.id.dh_scanview);
        scannerView.setHandleDecodeResuleListener(this);
        /* add flashlight button */
        final ImageView flashLight = (ImageView) findViewById(R.id.title_right_image);
        flashLight.setVisibility(View.VISIBLE);
        flashLight.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);
        flashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashOn = !flashOn;
                scannerView.setFlashlight(flashOn);
                int res = flashOn? R.drawable.common_nav_lighting_h:R.drawable.common_nav_flashlight_close_selector;
                flashLight.setBackgroundResource(res);
            }
        });
        
        /*  photo import button */
        ImageView photoBtn = (ImageView) findViewById(R.id.title_right_image2);
        photoBtn.setBackgroundResource(R.drawable.common_nav_picture_selector);
        photoBtn.setOnClickListener(this);
        ImageView scanningarea_tip_img = (ImageView) findViewById(R.id.scanningarea_tip_img);
        scanModuleType = getIntent().getIntExtra("scanModuleType", -1);
        scanType = getIntent().getStringExtra("type");
        // Only device-list mode offers importing a picture. Reset-password mode changes the title
        // and tips text, and any other type shows the scan-area hint image.
        if (scanType != null && scanType.contains("deviceScan")) {
            titleTextView.setText(R.string.dev_import_device_list);
            photoBtn.setVisibility(View.VISIBLE);
        } else if (scanType != null && scanType.contains("resetPwd")) {
            titleTextView.setText(R.string.more_reset_pwd);
            photoBtn.setVisibility(View.GONE);
            tv.setText(R.string.more_reset_pwd_tips2);
        } else {
            titleTextView.setText(R.string.dev_scan);
            scanningarea_tip_img.setVisibility(View.VISIBLE);
            photoBtn.setVisibility(View.GONE);
            tv.setText(R.string.add_devices_capture_tips);
        }
        backButton = (ImageView) findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the gallery pick started by the photo button in onClick.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (data != null) {
                showProgress(R.string.common_msg_wait, false);
                // Decode the picked image off the UI thread
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Resolves the picked content URI to a file path through MediaStore's DATA
                        // column. A null cursor leaves the path empty; decodeQrFromFile then
                        // returns null, which leads to the decode_qr_error branch.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        String picturePath = "";
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        if (cursor == null) {
                        } else {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                            cursor.close();
                        }
                        String resultString = null;

                        if (decodeQrFromFile(picturePath) == null) {

                        } else {
                            resultString = decodeQrFromFile(picturePath).getText();
                        }
                        dismissProgress();
                        if (resultString != null) {
                            // Same codec routing as handleScanResult, except that the outcome is
                            // posted to messageHandler so the activity is finished on the main
                            // thread. The text here is not trimmed to the serial, and the returned
                            // intent has no "isDB" flag.
                            if (scanType != null && scanType.contains("deviceScan")) {
                                HashMap<Integer, List<Integer>> resultMap = CompressedDeviceCodec.getInstance()
                                        .decodeAndAddDevices(resultString, scanModuleType);

                                if (resultMap.containsKey(-99)) {
                                    Message msg = new Message();
                                    msg.what = 103;
                                    msg.obj = resultString;
                                    messageHandler.sendMessageDelayed(msg, 200);
                                    return;
                                } else if (resultMap.containsKey(-11)) {
                                    onSpeedChanged(R.string.capture_module_error);
                                    Message msg = new Message();
                                    msg.what = 101;
                                    messageHandler.sendMessageDelayed(msg, 2000);
                                    return;
                                }

                                List<Integer> successLists = resultMap.get(0);
                                List<Integer> failedLists = resultMap.get(-1);

                                if (successLists.isEmpty() && failedLists.isEmpty()) {
                                    LogHelper.i("info", "empty", null);
                                    onSpeedChanged(R.string.dev_qrcode_wrong_list);
                                    Message msg = new Message();
                                    msg.what = 101;
                                    messageHandler.sendMessageDelayed(msg, 2000);
                                    return;
                                } else {
                                    if (scannerView != null) {
                                        scannerView.setHandleDecodeResuleListener(null);
                                    }
                                }
                            }
                            // 102 returns the text under "result" and finishes, with no delay.
                            Message msg = new Message();
                            msg.what = 102;
                            msg.obj = resultString;
                            messageHandler.sendMessage(msg);
                        } else {
                            onSpeedChanged(R.string.decode_qr_error);
                        }
                    }
                }).start();
            }
        } else if (requestCode == 99 && resultCode == 99) {
            // Result code 99 from the request-99 activity started by message 103 closes the
            // scanner as well.
            CaptureActivity.this.finish();
        }
    }

    /**
     * Built with the activity on the main thread, so the no-argument Handler binds to that looper
     * and handleMessage runs there. The worker thread and the delayed restarts rely on this.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 101:
                // Resume scanning after an error message
                if (scannerView != null) {
                    scannerView.startScan();
                }
                break;
            case 102:
                String resultString = (String) msg.obj;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", resultString);
                intent.putExtras(bundle);
                CaptureActivity.this.setResult(RESULT_OK, intent);
                CaptureActivity.this.finish();
                break;
            case 103:
                intent = new Intent();
                intent.setClass(CaptureActivity.this, DeviceManagerDeviceCardDePwdActivity.class);
                intent.putExtra("resultString", (String) msg.obj);
                startActivityForResult(intent, 99);
                break;
            }
        }
    };

    /**
     * Decodes a QR code from a bitmap and recycles the bitmap.
     *
     * @param data
     */
    private Result decodeQrFromBitmap(Bitmap data) {
        Result rawResult = null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // PURE_BARCODE tells ZXing the image holds only the code, so it skips searching for it
        // inside a larger scene.
        hints.put(DecodeHintType.PURE_BARCODE, "true");

        int width = data.getWidth();
        int height = data.getHeight();
        // One ARGB int per pixel: a 4000 by 3000 photo needs 12,000,000 ints, about 48 MB, on top
        // of the bitmap itself.
        int[] pixelsArr = new int[width * height];
        data.getPixels(pixelsArr, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixelsArr);

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // Not-found, checksum and format failures are printed and leave rawResult null, so
            // callers see null for any decode failure.
            rawResult = reader.decode(bitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }

        // The bitmap is recycled here, so callers must not draw from it after this returns.
        data.recycle();

        return rawResult;
    }

    private Result decodeQrFromFile(String picturePath) {
        // An empty or null path returns null without touching the file system.
        if (TextUtils.isEmpty(picturePath)) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Sample size 1 loads the picture at full resolution. An OutOfMemoryError from loading or
        // decoding is caught below and reported as null.
        opts.inSampleSize = 1;
        Bitmap data = null;
        try {
            data = BitmapFactory.decodeFile(picturePath, opts);
            if (data == null) {
                return null;
            }
            Result result = decodeQrFromBitmap(data);
            data.recycle();
            return result;
        } catch (OutOfMemoryError e) {
            if (data != null) {
                data.recycle();
            }
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_image2:
            // Request code 111 routes the picked image to onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),111);
            break;

        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.camera);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // scannerView is set in initViews, so this relies on onCreate having completed; the
        // scanner is released before the base class tears down.
        scannerView.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending 101 so that a delayed restart cannot start the camera while the activity
        // is paused.
        messageHandler.removeMessages(101);
        scannerView.stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.startScan();
        // A new back listener is set on every resume; it finishes without setting a result, so the
        // caller gets RESULT_CANCELED.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CaptureActivity.this.finish();
            }

        });

    }
}
