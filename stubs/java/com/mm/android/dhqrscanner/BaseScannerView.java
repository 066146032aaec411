// Stands in for the maker's QR scanner library (com.mm.android.dhqrscanner): a camera preview that
// decodes each frame with the served zxing core and reports the first code it finds.
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Opens the default camera on startScan and receives its preview frames, decoding each one's
 * luminance plane as a QR code with zxing. The first decoded code clears the scanning flag and
 * goes to the listener, so later frames are ignored until startScan runs again. A camera that
 * fails to open is reported through onScanFailed.
 */
public abstract class BaseScannerView extends FrameLayout implements Camera.PreviewCallback {
    private Camera camera;
    private ScanResultListener listener;
    private boolean scanning;

    public BaseScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleDecodeResuleListener(ScanResultListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        scanning = true;
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
            if (listener != null) {
                listener.onScanFailed();
            }
        }
    }

    public void stopScan() {
        scanning = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void setFlashlight(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public void release() {
        stopScan();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || listener == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                    size.width, size.height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            scanning = false;
            listener.onScanResult(result.getText(), result.getRawBytes(), size.width, size.height);
        } catch (Exception e) {
            // no code in this frame; the next one is tried
        }
    }

    public interface ScanResultListener {
        void onScanFailed();

        void onScanResult(String result, byte[] rawResult, int width, int height);
    }

    /**
     * The listener under the name the device-list scanner uses; a result arrives as onScanSuccess.
     */
    public interface HandleDecodeResultListener extends ScanResultListener {
        void onScanSuccess(String result, byte[] rawResult, int barcodeWidth, int barcodeHeight);

        @Override
        default void onScanResult(String result, byte[] rawResult, int width, int height) {
            onScanSuccess(result, rawResult, width, height);
        }
    }
}
