/*
 * Shows a QR code for a string passed in the launching Intent and lets the user save it to the
 * gallery. onCreate must call readIntent and initViews before generateQrCode, because encoding
 * reads encodeResult and writes into qrCodeImage. The encoded bitmap is kept in qrBitmap, which
 * saveToGallery later writes from a worker thread.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dhqrscanner.encode.QRCodeEncoder;
import com.mm.android.direct.commonmodule.utility.FileUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class QRCodeActivity extends BaseActivity {
	private ImageView qrCodeImage;
	private Bitmap qrBitmap;
	private String encodeResult;
	private ImageView backButton;
	private TextView titleView;
	private ImageView saveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_qrcode_layout);
		readIntent();
		initViews();
		generateQrCode();
	}
	
	private void generateQrCode() {
		showProgress(getString(R.string.common_msg_wait), false);
		// Called from onCreate on the main thread, runOnUiThread runs the Runnable at once, so
		// encoding happens synchronously before onCreate returns.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					QRCodeEncoder qrCodeEncoder = new QRCodeEncoder();
					// Builds a 400-pixel black-on-white code; if this throws, qrBitmap stays null,
					// the image is not made visible and the progress dialog is still dismissed.
					qrBitmap = qrCodeEncoder.createQRCode(encodeResult, 400, android.graphics.Color.BLACK, android.graphics.Color.WHITE);
					qrCodeImage.setVisibility(View.VISIBLE);
					qrCodeImage.setImageBitmap(qrBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissProgress();
			}
		});
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title_center);
		titleView.setText(R.string.dev_qrcode_title);
		backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_back_btn_s);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveButton = (ImageView) findViewById(R.id.title_right_image);
		saveButton.setBackgroundResource(R.drawable.common_nav_keep_selector);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveToGallery();
			}
		});
		qrCodeImage = (ImageView) findViewById(R.id.qrcode_image);
	}
	
	private void readIntent() {
		Intent intent = getIntent();
		encodeResult = intent.getStringExtra("encodeResult");
		
		// Stops a touch outside the window from finishing the activity.
		setFinishOnTouchOutside(false);
	}
	
	private void saveToGallery() {
		showProgress(R.string.common_msg_wait, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If encoding failed there is nothing to save, and the thread only dismisses the
				// progress dialog.
				if (qrBitmap != null) {
					if(FileUtils.saveBitmapToGallery(QRCodeActivity.this, qrBitmap)){
						onSpeedChanged(R.string.save_to_system_gallery);
					} else {
						onSpeedChanged(R.string.emap_save_failed);
					}
				}
				dismissProgress();
			}
		}).start();
	}
}
