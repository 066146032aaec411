/*
 * Final step of a soft-AP device-adding flow: the user names the device, and the fragment saves it
 * to the local device table, logs in to it, merges its alarm parts, pushes NTP with the phone's
 * time zone, then opens the main screen. onCreate reads the host activity's module name and the
 * setup bundle (serial, user name, password), and a DOOR module also shows a sound-only toggle.
 * The preview button validates the name and runs startAddDevice on a worker thread. prepareDevice
 * writes the record and, on insert, sets boxId, which the later login and jumpToMain read.
 * finishWithoutAdd saves the record and then simply finishes the host.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceSoftAPStep8EditDeviceFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * Id of the saved device row; assigned by prepareDevice when it inserts, then used to reload
	 * the device for login and passed to the main screen as box_id.
	 */
	private int boxId;
	private CustomEditText nameEdit;
	private ImageView checkBox;
	/**
	 * Setup bundle from getArguments; prepareDevice reads its deviceSN, userName and password
	 * keys.
	 */
	private Bundle arguments;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView and onViewCreated, so deviceType is set by the time
		// initSoundOnly compares it; the host must be a DeviceSoftAPActivity or the cast throws.
		initArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.device_soft_ap_step8_edit_device, container, false);
		initViews(view);
		// Must follow initViews, which assigns checkBox; the box starts selected on each new view.
		selectCheck();
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initSoundOnly(view);
	}

	private void initSoundOnly(View view) {
		// Only the DOOR module shows the sound-only row and wires its image, so soundOnlyImage
		// stays null for other modules.
		if(deviceType.equals("DOOR")){
			view.findViewById(R.id.door_soundOnly).setVisibility(View.VISIBLE);
			soundOnlyImage = (ImageView) view.findViewById(R.id.soundOnlyImage);
			soundOnlyImage.setOnClickListener(this);
		}
	}
	private ImageView soundOnlyImage;
	private String deviceType;
	private void initViews(View view) {
		View mTitleView = view
				.findViewById(R.id.deivce_soft_ap_step8_edit_device_title);
		TextView title = (TextView) mTitleView.findViewById(R.id.title_center);
		title.setText(R.string.smartconfig_step2);
		ImageView titleLeftImage = (ImageView) mTitleView
				.findViewById(R.id.title_left_image);
		// Both title images are hidden; the right one still gets this click listener, and its case
		// in onClick needs a non-empty name before showing the exit dialog.
		titleLeftImage.setVisibility(View.GONE);
		ImageView titleRightImage = (ImageView) mTitleView
				.findViewById(R.id.title_right_image);
		titleRightImage.setBackgroundResource(R.drawable.common_title_close);
		titleRightImage.setVisibility(View.GONE);
		titleRightImage.setOnClickListener(this);

		nameEdit = (CustomEditText) view.findViewById(R.id.deivce_soft_ap_step8_edit_device_edit_name);

		checkBox = (ImageView) view
				.findViewById(R.id.deivce_soft_ap_step8_edit_device_check);
		checkBox.setOnClickListener(this);
		view.findViewById(R.id.deivce_soft_ap_step8_edit_device_preview_btn)
				.setOnClickListener(this);
	}

	/**
	 * Reads the device's NTP config for channel -1 into ntp, then writes that same object back
	 * with NTP enabled and the phone's time-zone index, so other fields keep the values read. The
	 * outcome is only logged: ntp ok, or the SDK's last error prefixed error1 for a failed read
	 * and error2 for a failed write.
	 */
	private void NTP(final LoginHandle loginHandle) {
		CFG_NTP_INFO ntp = new CFG_NTP_INFO();

		// 读NTP当前状态
		CallInfoParams param = new CallInfoParams();
		param.channel = -1;
		param.command = "NTP";
		// 传入的对象指定一下

		CallRequest res = new CallRequest();
		// 请求对象指定一下
		res.data = ntp;

		boolean result = ConfigDispatcher.getInstance().getNewDevConfig(loginHandle.handle, param, res);
		String nettip = "";
		if (result) {
			// 写NTP当前状态
			ntp.bEnable = true;
			ntp.emTimeZoneType = getTimeZoneIndex();
			PacketParam param2 = new PacketParam();
			param2.channel = -1;// 通道号
			param2.command = "NTP";
			// 传入的对象指定一下
			param2.config = ntp;

			SetConfigResult res2 = new SetConfigResult();
			boolean result2 = ConfigDispatcher.getInstance()
					.setNewDevConfig(loginHandle.handle, param2, res2);
			if (result2) {
				nettip = "ntp ok";
			} else {
				nettip = "error2:" + INetSDK.GetLastError();
			}
		} else {
			nettip = "error1:" + INetSDK.GetLastError();
		}
		LogHelper.i("info", nettip, null);
	}

	private void initArguments() {
		if (getActivity() != null) {
			((DeviceSoftAPActivity) getActivity()).setCurrentFragment(this);
		}
		arguments = getArguments();
		deviceType = ((DeviceSoftAPActivity)getActivity()).getModuleName();
	}

	private void selectCheck() {
		checkBox.setSelected(true);
	}

	@Override
	public void handleHostMessage(Message msg) {
	}

	/**
	 * Shows a wait dialog and does all database and network work on a new thread: save the record,
	 * reload it by boxId, log in, and on success merge alarm parts and set NTP. A failed login
	 * (handle 0) only shows a toast, and the flow still ends on the main screen.
	 */
	private void startAddDevice() {
		showProgress(getString(R.string.common_msg_wait), false);
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Must run first: on insert it sets boxId, which the next line reads.
				prepareDevice();
				ChannelGroup channelGroup = (ChannelGroup) DeviceDao2
						.getInstance().getDeviceById(boxId);
				final LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(channelGroup);
				LoginHandle result = loginHandle;
				if (result.handle == 0) {
					showToast(ErrorMessageUtils.getErrorMessage(
							result.errorCode, getActivity()));
				} else {
					ArrayList<AlarmPart> arrayList = AlarmBoxHelper.loadAlarmParts(getActivity(), result, channelGroup);
					// Null or empty part lists are skipped, so mergeParts only gets loaded parts.
					if (arrayList!=null && arrayList.size()>0) {
						AlarmPartDao.getInstance().mergeParts(arrayList);
					}
					NTP(loginHandle);
				}

				// Either branch dismisses the dialog, and jumpToMain runs whatever the check box
				// state or login result.
				if (checkBox.isSelected()
						&& !DeviceDao2.getInstance().getDeviceById(boxId)
								.isLive()) {
					dismissProgress();
				} else {
					dismissProgress();
				}
				jumpToMain();
			}
		};
		thread.start();
	}

	/**
	 * Maps the default zone's raw UTC offset, which leaves out daylight saving, to a device
	 * time-zone index. Example: UTC+8 gives 28800000 ms, 28800 s, index 13; UTC-5 gives -18000 s,
	 * index 25. Offsets absent from the table, such as -9000 s, fall to -1.
	 */
	private int getTimeZoneIndex() {
		TimeZone zone = TimeZone.getDefault();
		int millSeconds = zone.getRawOffset();
		int Seconds = millSeconds / 1000;
		switch(Seconds) {
		case 0:
			return 0;
		case 3600:
			return 1;
		case 7200:
			return 2;
		case 10800:
			return 3;
		case 12600:
			return 4;
		case 14400:
			return 5;
		case 16200:
			return 6;
		case 18000:
			return 7;
		case 19800:
			return 8;
		case 20700:
			return 9;
		case 21600:
			return 10;
		case 23400:
			return 11;
		case 25200:
			return 12;
		case 28800:
			return 13;
		case 32400:
			return 14;
		case 34200:
			return 15;
		case 36000:
			return 16;
		case 39600:
			return 17;
		case 43200:
			return 18;
		case 46800:
			return 19;
		case -3600:
			return 20;
		case -7200:
			return 21;
		case -10800:
			return 22;
		case -12600:
			return 23;
		case -14400:
			return 24;
		case -18000:
			return 25;
		case -21600:
			return 26;
		case -25200:
			return 27;
		case -28800:
			return 28;
		case -32400:
			return 29;
		case -36000:
			return 30;
		case -39600:
			return 31;
		case -43200:
			return 32;
		default:
			return -1;
		}
	}

	/**
	 * Passes the saved device id as "box_id" and finishes the host, so Back does not return into
	 * the add flow; the main page already open opens anew with the box in its place (CLEAR_TOP).
	 */
	private void jumpToMain() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("source", 11);
		intent.putExtra("box_id", boxId);
		intent.setClass(getActivity(), CCTVMainActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	public String getDeviceName() {
		// Trimmed, so a name of only spaces counts as empty in onClick's checks.
		return nameEdit.getText().toString().trim();
	}

	/**
	 * Still calls prepareDevice, so the typed name and setup credentials are saved. Login, alarm
	 * parts, NTP and the main-screen jump are skipped.
	 */
	public void finishWithoutAdd() {
		showProgress(getString(R.string.common_msg_wait), false);
		Thread thread = new Thread() {
			@Override
			public void run() {
				prepareDevice();
				dismissProgress();
				getActivity().finish();
			}
		};
		thread.start();
	}

	/**
	 * Builds a group-2 record with a fresh random UUID, the typed name, the bundle's serial and
	 * credentials, and port 37777. If a record already matches that name, port and group, the new
	 * object takes the id of the record found by getDeviceByIp on the name and overwrites it;
	 * otherwise it is inserted. Returns the group either way.
	 */
	public DeviceInfo prepareDevice() {
		ChannelGroup group = new ChannelGroup();
		group.setUuid(UUID.randomUUID().toString().trim());
		group.setGroupId(2);
		group.setName(nameEdit.getText().toString().trim());
		group.setSn(arguments.getString("deviceSN"));
		group.setState(0);
		group.setUsername(arguments.getString("userName"));
		group.setPassword(arguments.getString("password"));
		group.setPort("37777");
		if (DeviceDao2.getInstance().existsByIpPortType(group.getName(),
				group.getPort(), group.getGroupId())) {
			DeviceInfo channelGroup = DeviceDao2.getInstance()
					.getDeviceByIp(group.getName());
			if (channelGroup != null) {
				group.setDeviceId(channelGroup.getId());
				DeviceDao2.getInstance().updateDevice(group);
			}
		} else {
			DeviceDao2.getInstance().insertDevice(group);
			// Read from the devices table sequence right after the insert, so it is the new row's
			// id; boxId is assigned only here.
			boxId = DeviceDatabase.getInstance().getSequence("devices");
			group.setDeviceId(boxId);
		}
		return group;
	}

	@Override
	public void onClick(View view) {
		// Taps arriving too soon after the last one are dropped before any case runs.
		if (CommonUtils3.isFastTap()) {
			return;
		}
		switch (view.getId()) {
		case R.id.deivce_soft_ap_step8_edit_device_check:
			checkBox.setSelected(!checkBox.isSelected());
			break;
		case R.id.deivce_soft_ap_step8_edit_device_preview_btn:
			// Saving needs a non-empty name that passes isLegalFileName and is not used by another
			// type-2 device. Each failure shows its own toast and nothing is saved.
			if ("".equals(getDeviceName())) {
				showToastResource(R.string.device_soft_ap_step8_device_name_null);
				break;
			}
			if (CommonUtils3.isLegalFileName(getDeviceName())) {
				if (!DeviceDao2.getInstance().existsByNameAndType(
						getDeviceName(), 2)) {
					startAddDevice();
				} else {
					showToastResource(R.string.dev_msg_dev_exsit);
				}
			} else {
				showToastResource(R.string.common_name_invalid);
			}
			break;
		case R.id.soundOnlyImage:
			soundOnlyImage.setSelected(!soundOnlyImage.isSelected());
			break;

		case R.id.title_right_image:
			if ("".equals(getDeviceName())) {
				showToastResource(R.string.device_soft_ap_step8_device_name_null);
				break;
			}
			if (getActivity() != null) {
				((DeviceSoftAPActivity) getActivity()).showExitDialog();
			}
			break;
		default:
			break;
		}
	}
}
