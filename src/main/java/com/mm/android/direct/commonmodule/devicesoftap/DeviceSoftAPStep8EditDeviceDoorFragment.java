/*
 * Handles the last soft-AP step for a door station. onClick checks the entered name, then either
 * binds a door bell on the signed-in cloud account through CloudDeviceAdder or stores the station
 * locally. The local path, startAddDevice, builds and inserts a PushDeviceInfo from the step-7
 * arguments on a worker thread, then opens DoorActivity and closes the flow. The cloud path ends
 * in the AddDeviceView callbacks: an error shows a toast and keeps the screen open, a successful
 * bind closes it with no local record, and submit falls back to the local path.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.cctv.devicemanager.view.AddDeviceView;
import com.mm.android.direct.commonmodule.devicesoftap.cloud.CloudDeviceAdder;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.device.PushDeviceInfo;


/**
 * Last step of the soft-AP add flow for a door station: it saves the station under the entered
 * name, with the sound-only choice, then opens the door screen.
 */
public class DeviceSoftAPStep8EditDeviceDoorFragment extends BaseFragment implements OnClickListener, AddDeviceView {
	private CustomEditText nameEdit;
	private ImageView soundOnlyImage;
	private Bundle arguments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((DeviceSoftAPActivity) getActivity()).setCurrentFragment(this);
		// The step-7 arguments carry deviceSN, userName, password and isDB, which prepareDevice
		// and onClick read later.
		arguments = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_soft_ap_step8_edit_device, container, false);
		View titleView = view.findViewById(R.id.deivce_soft_ap_step8_edit_device_title);
		((TextView) titleView.findViewById(R.id.title_center)).setText(R.string.smartconfig_step2);
		titleView.findViewById(R.id.title_left_image).setVisibility(View.GONE);
		titleView.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		nameEdit = (CustomEditText) view.findViewById(R.id.deivce_soft_ap_step8_edit_device_edit_name);
		// the check goes with the row that holds its label
		((View) view.findViewById(R.id.deivce_soft_ap_step8_edit_device_check).getParent()).setVisibility(View.GONE);
		view.findViewById(R.id.deivce_soft_ap_step8_edit_device_preview_btn).setOnClickListener(this);
		view.findViewById(R.id.door_soundOnly).setVisibility(View.VISIBLE);
		soundOnlyImage = (ImageView) view.findViewById(R.id.soundOnlyImage);
		// Each tap flips the image's selected state, and prepareDevice reads that state as the
		// sound-only mode.
		soundOnlyImage.setOnClickListener(this);
		return view;
	}

	@Override
	public void handleHostMessage(Message msg) {
	}

	public String getDeviceName() {
		// The name is trimmed, so a name made only of spaces counts as empty in onClick's first
		// check.
		return nameEdit.getText().toString().trim();
	}

	/**
	 * Stores the door station as a group-1 device on port 37777, with the serial and credentials
	 * from the arguments. Mode 1 means sound only.
	 */
	public PushDeviceInfo prepareDevice() {
		PushDeviceInfo door = new PushDeviceInfo();
		door.setGroupId(1);
		door.setDeviceName(getDeviceName());
		door.setSn(arguments.getString("deviceSN"));
		door.setState(0);
		door.setUsername(arguments.getString("userName"));
		door.setPassword(arguments.getString("password"));
		door.setPort("37777");
		door.setStatus(soundOnlyImage.isSelected() ? 1 : 0);
		// The insert runs on the calling thread; both callers run it on a worker thread while the
		// progress dialog is shown.
		DeviceDao2.getInstance().insertDevice(door);
		return door;
	}

	/**
	 * Stores the station but opens nothing.
	 */
	public void finishWithoutAdd() {
		showProgress(getString(R.string.common_msg_wait), false);
		new Thread() {
			@Override
			public void run() {
				prepareDevice();
				dismissProgress();
				getActivity().finish();
			}
		}.start();
	}

	private void startAddDevice() {
		showProgress(getString(R.string.common_msg_wait), false);
		new Thread() {
			@Override
			public void run() {
				prepareDevice();
				dismissProgress();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getActivity(), DoorActivity.class);
				startActivity(intent);
				// The add-flow activity closes after the door screen starts, so Back does not
				// return to this step.
				getActivity().finish();
			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		if (CommonUtils3.isFastTap()) {
			return;
		}
		switch (view.getId()) {
		case R.id.deivce_soft_ap_step8_edit_device_preview_btn:
			// The checks run in order: an empty name, a name that is not a legal file name, then a
			// name already stored for device type 1. The first check that fails shows its toast,
			// and nothing is stored.
			if ("".equals(getDeviceName())) {
				showToastResource(R.string.device_soft_ap_step8_device_name_null);
			} else if (!CommonUtils3.isLegalFileName(getDeviceName())) {
				showToastResource(R.string.common_name_invalid);
			} else if (DeviceDao2.getInstance().existsByNameAndType(getDeviceName(), 1)) {
				showToastResource(R.string.dev_msg_dev_exsit);
			} else if (arguments.getBoolean("isDB") && !TextUtils.isEmpty(AppSession.getUserService().getUserId())) {
				// A door bell ("isDB" from step 7) is bound on the signed-in cloud account.
				showProgress(getString(R.string.common_msg_wait), false);
				// The adder reports back through the AddDeviceView callbacks below, and each of
				// them dismisses the progress dialog shown just above.
				CloudDeviceAdder adder = new CloudDeviceAdder(this, getActivity());
				adder.buildDeviceEntity(arguments.getString("deviceSN"), arguments.getString("userName"),
						arguments.getString("password"), getDeviceName(), 1, 1);
				adder.checkDoorDevice(arguments.getString("deviceSN"));
			} else {
				// Without isDB or a signed-in user, the station is stored locally and the door
				// screen opens.
				startAddDevice();
			}
			break;
		case R.id.soundOnlyImage:
			soundOnlyImage.setSelected(!soundOnlyImage.isSelected());
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartLogin() {
	}

	@Override
	public void onLoginError(int errorCode, int leftLogTimes) {
		dismissProgress();
		// ErrorMessageUtils turns the error code into text; the count of login attempts left is
		// not shown.
		showToast(ErrorMessageUtils.getErrorMessage(errorCode, getActivity()));
	}

	@Override
	public void onCloudError(int errorCode, Object message) {
		dismissProgress();
		// A String message is shown as it is and takes priority over the code. Codes 700, 701, 704
		// and 707 each map to their own text, and any other code gets the generic connect-failed
		// text.
		if (message instanceof String) {
			showToast((String) message);
		} else if (errorCode == 700) {
			showToastResource(R.string.cloud_add_device_no_register);
		} else if (errorCode == 701) {
			showToastResource(R.string.cloud_add_device_bound_by_self);
		} else if (errorCode == 704) {
			showToastResource(R.string.cloud_add_device_p2p_offline);
		} else if (errorCode == 707) {
			showToastResource(R.string.cloud_add_device_not_support);
		} else {
			showToastResource(R.string.common_connect_failed);
		}
	}

	@Override
	public void onCloudDeviceAdded(String deviceSn) {
		// A finished cloud add ends the same way as onAddFinished: the progress dialog is
		// dismissed and the activity closes.
		onAddFinished();
	}

	/**
	 * Bound on the account, so nothing is stored locally.
	 */
	@Override
	public void onAddFinished() {
		dismissProgress();
		getActivity().finish();
	}

	/**
	 * The cloud leaves the device to the local add.
	 */
	@Override
	public void submit() {
		dismissProgress();
		// Here the local path runs after all: startAddDevice shows a new progress dialog, stores
		// the station and opens the door screen.
		startAddDevice();
	}
}
