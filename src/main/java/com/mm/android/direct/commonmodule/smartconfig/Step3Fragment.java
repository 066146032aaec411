/*
 * Final setup step, shown after the device is found. It marks step 3 on the host activity and
 * selects its close button. Its one button opens a detail screen chosen by the "from" argument,
 * passing the incoming arguments along with an add-mode "type".
 */
package com.mm.android.direct.commonmodule.smartconfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.cctv.devicemanager.DeviceDetailActivity;
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

public class Step3Fragment extends BaseFragment implements View.OnClickListener {
	
	private DeviceInfo device;
	private int subscribeMode;
	private boolean alarmEnabled;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smartconfig_step3, container, false);
		readArguments();
		initViews(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SmartConfigActivity) {
			SmartConfigActivity configActivity = (SmartConfigActivity)activity;
			configActivity.setStep(3);
			configActivity.setCloseButtonSelected(true);
		}
	}
	
	private void initViews(View view) {
		TextView startPreviewButton = (TextView)view.findViewById(R.id.start_preview);
		startPreviewButton.setOnClickListener(this);
	}
	
	
	/**
	 * With no arguments, the fields keep their defaults (null, 0, false). A missing "deviceId"
	 * reads as 0.
	 */
	private void readArguments() {
		Bundle args = getArguments();
		if (args == null) return;
		int id = args.getInt("deviceId");
		subscribeMode = args.getInt("devSubscribe");
		device = DeviceDao2.getInstance().getDeviceById(id);
		alarmEnabled = args.getBoolean("alarmBoxAlarmEnable");
	}
	
	/**
	 * Extras added after putExtras replace any argument keys of the same name, so "type" and
	 * "deviceType" always take these values here.
	 */
	public void openDoorDetail() {
		Intent intent = new Intent();
		intent.putExtras(getArguments());
		intent.putExtra("type", "add");
		intent.putExtra("deviceType", 5);
		intent.setClass(getActivity(), DoorDeviceDetailActivity.class);
		startActivityForResult(intent, 146);
	}
	
	private void openDeviceDetail(Intent intent) {
	    intent.putExtra("type", "add");
        intent.setClass(getActivity(), DeviceDetailActivity.class);
        startActivityForResult(intent, 4);
	}
	
	/**
	 * The int parameter replaces any "type" that came in with the arguments.
	 */
	private void openAlarmBoxDetail(int subscribeMode) {
	    Intent intent = new Intent(getActivity(), AlarmBoxDetailActivity.class);
        intent.putExtras(getArguments());
        intent.putExtra("type", subscribeMode);
        intent.putExtra("action", 1);
        startActivityForResult(intent, 8);
	}
	
	@Override
	public void handleHostMessage(Message msg) {
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_preview:
			String from = getArguments().getString("from");
			// In this branch "deviceType" 5 is put before the arguments are copied, so an argument
			// with that key would replace it. The door branch uses the opposite order.
			if ("cctv".equals(from)) {
				Intent intent = new Intent();
				intent.putExtra("deviceType", 5);
				intent.putExtras(getArguments());
				openDeviceDetail(intent);
			} else if ("door".equals(from)) {
				openDoorDetail();
			} else if ("alarm".equals(from)) {
				// A "from" value other than these three makes the button do nothing.
				openAlarmBoxDetail(5);
			}
				
		}
	}
	
}
