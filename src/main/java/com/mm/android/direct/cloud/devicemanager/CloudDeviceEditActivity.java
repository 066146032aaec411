/*
 * Shows a device's serial number and name and routes the user to sub-screens that edit it: time
 * zone, password, name and PIR motion settings. The DeviceEntity comes from the launching intent's
 * "device" extra and is read in onCreate before the views are built, because initViews
 * dereferences it to fill the text fields and decide which rows are visible. The name screen is
 * started for a result, and onActivityResult swaps in the returned entity so later clicks pass the
 * renamed device on.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class CloudDeviceEditActivity extends BaseActivity {
    private TextView titleCenterText;
    private ImageView titleLeftImage;
    private TextView nameText;
    private TextView snText;
    private View startButton;
    private View pirArea;
    private ImageView titleRightImage;

    private DeviceEntity device;

    private void loadDevice() {
        // Every click handler below reads this field rather than the intent, so it must be set
        // before initViews runs.
        device = (DeviceEntity) getIntent().getSerializableExtra("device");
    }

    private void initViews(){
        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
        titleLeftImage.setVisibility(View.VISIBLE);

        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleCenterText = (TextView) findViewById(R.id.title_center);
        titleCenterText.setText(R.string.device_function_edit);

        titleRightImage = (ImageView)findViewById(R.id.title_right_image);
        titleRightImage.setVisibility(View.INVISIBLE);

        snText = (TextView) findViewById(R.id.sn_text);
        nameText = (TextView) findViewById(R.id.name_text);

        findViewById(R.id.cloud_device_timearea_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				// The time-zone screen gets the entity under the key "deviceEntity" rather than
				// "device", plus a type of 1.
				it.putExtra("deviceEntity", device);
				it.putExtra("type", 1);
				it.setClass(CloudDeviceEditActivity.this, CloudDeviceTimeZoneActivity.class);
				startActivity(it);
			}
		});

        findViewById(R.id.modify_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("device", device);
				intent.setClass(CloudDeviceEditActivity.this, CloudDeviceModifyPwdActivity.class);
				startActivity(intent);
			}
		});

		snText.setText(device.getSN());
		nameText.setText(device.getDeviceName());

		findViewById(R.id.name_text_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.putExtra("device", device);
				it.setClass(CloudDeviceEditActivity.this, CloudDeviceNameActivity.class);
				// Request code 111 is matched in onActivityResult; the name screen sets RESULT_OK
				// with an updated "device" extra only after a successful rename.
				startActivityForResult(it, 111);
			}
		});

        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });

        pirArea = findViewById(R.id.pir_area);
        pirArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// Only the serial number is passed to the motion screen, not the whole entity.
				it.putExtra("sn", device.getSN());
				it.setClass(CloudDeviceEditActivity.this, VTOMotionActivity.class);
				startActivity(it);
			}
		});

        // Platform 0 hides both the time-zone row and the PIR row; platform 2 keeps the time-zone
        // row and shows PIR only for device type 5; any other platform shows both.
        if (device.getDevPlatform() == 0) {
			findViewById(R.id.cloud_device_timearea_setting).setVisibility(View.GONE);
			pirArea.setVisibility(View.GONE);
		} else if (device.getDevPlatform() == 2) {
			if (device.getDeviceType() != 5) {
				pirArea.setVisibility(View.GONE);
			}
		} 
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			if (resultCode == RESULT_OK) {
				// Replacing the field, not just the label, makes every later click hand the
				// renamed entity to its screen. The title is overwritten with the device name as
				// well.
				device = (DeviceEntity) data.getSerializableExtra("device");
				nameText.setText(device.getDeviceName());
				titleCenterText.setText(device.getDeviceName());
			}
			break;

		default:
			break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_device_edit);
        loadDevice();
        initViews();
    }
}
