/*
 * Drives a chain of asynchronous checks that bind a device, by serial number, to the signed-in
 * cloud account, and reports each outcome to an AddDeviceView. checkDoorDevice starts a device
 * check task and, in parallel, a thread that tests whether the serial is online on either of two
 * relay servers. onCheckDeviceResult sends online devices straight to submit. Otherwise it runs
 * platform, registration and binding checks, then an online check, P2P login and bind, each
 * started from the previous task's callback. Failures stop the chain with a numeric code.
 * buildDeviceEntity must run before P2P login, since later steps read its entity.
 */
package com.mm.android.direct.commonmodule.devicesoftap.cloud;

import android.content.Context;

import com.cloud.buss.adddevice.AddDeviceInfo;
import com.cloud.buss.adddevice.CheckDeviceIsOnlineTask;
import com.cloud.buss.adddevice.CheckDeviceP2PLoginResultTask;
import com.cloud.buss.adddevice.CheckDeviceTask;
import com.cloud.buss.adddevice.SetDeviceTimeZoneTask;
import com.cloud.buss.commonmodule.DeviceLoginParams;
import com.cloud.buss.commonmodule.ExtP2PInfo;
import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.buss.task.BindDeviceTask;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.view.AddDeviceView;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.provider.ProviderManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.common.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceAdder implements
		CheckDeviceIsOnlineTask.OnCheckDeviceIsOnlineListener,
		CheckDeviceP2PLoginResultTask.OnCheckDeviceP2PLoginListener,
		CheckDeviceTask.OnCheckDeviceResultListener,
		SetDeviceTimeZoneTask.OnSetDeviceTimeZoneListener,
		BindDeviceTask.OnBindDeviceResultListener {

	private Context context;
	private AddDeviceView listener;
	private DeviceEntity deviceEntity;
	/**
	 * Written by OnlineChecker on its own thread and read first in onCheckDeviceResult.
	 */
	private boolean online;

	/**
	 * Sets online before calling onCheckCloudOver, so the task is signalled only once the relay
	 * result is stored.
	 */
	public class OnlineChecker implements Runnable {
		private String sn;
		private CheckDeviceTask checkTask;

		public OnlineChecker(String sn, CheckDeviceTask checkTask) {
			this.sn = sn;
			this.checkTask = checkTask;
		}

		@Override
		public void run() {
			LogHelper.i("blue", "isVendorDeviceOnline start", null);
			online = DeviceLoginHelper.getInstance().isOnlineOnAnyServer(sn, "www.relay-alpha.example", "node.relay-beta.example");
			LogHelper.i("blue", "isVendorDeviceOnline overresult: " + online, null);
			checkTask.onCheckCloudOver();
		}
	}

	public void checkDoorDevice(String sn) {
		LogHelper.i("blue", "door checkDevice start", null);
		CheckDeviceTask checkDeviceTask = new CheckDeviceTask(this);
		// The serial goes in as the third argument; the relay check started below runs at the same
		// time.
		checkDeviceTask.execute("", "", sn);
		Thread thread = new Thread(new OnlineChecker(sn, checkDeviceTask));
		thread.start();
	}

	public CloudDeviceAdder(AddDeviceView listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	/**
	 * Replaces the stored entity that every later step reads. The password is stored as the
	 * AesEncrypt256 output with the account session. Preview and playback are shifted, so preview
	 * 0 and playback 0 become types 2 and 1.
	 */
	public DeviceEntity buildDeviceEntity(String sn, String userName,
			String password, String deviceName, int preview, int playback) {
		deviceEntity = new DeviceEntity();
		deviceEntity.setBelongModule(0);
		String encryptedPassword = Easy4IpComponentApi.instance().AesEncrypt256(
				ProviderManager.getAccountProvider().getSession(), password);
		deviceEntity.setSN(sn);
		deviceEntity.setDeviceName(deviceName);
		deviceEntity.setUserName(userName);
		deviceEntity.setPassWord(encryptedPassword);
		deviceEntity.setPreviewType(preview + 2);
		deviceEntity.setPlaybackType(playback + 1);
		deviceEntity.setPort("37777");
		deviceEntity.setAlarmSunscription("0");
		return deviceEntity;
	}

	private boolean checkRegistered(AddDeviceInfo result) {
		// Case-sensitive: only the exact string true passes; anything else, null included, reports
		// 700.
		if ("true".equals(result.getDevExist())) {
			LogHelper.i("blue", "checkRegister pass", null);
			return true;
		}
		listener.onCloudError(700, result);
		LogHelper.i("blue", "checkRegister failed", null);
		return false;
	}

	/**
	 * Passes only platform 2 with a class containing DB and a first-selected country other than US
	 * or CA; in those two countries it reports 707. Every other platform or class is handed to
	 * submit instead of the cloud chain, and false stops the caller.
	 */
	private boolean checkPlatform(AddDeviceInfo result) {
		if (result.getPlatForm() == 1) {
			LogHelper.d("blue", "device platform = 1", null);
			listener.submit();
			return false;
		}
		if (result.getPlatForm() == 2) {
			if (result.getmClass().contains("DB")) {
				String country = PreferenceHelper.getFirstSelectCountry(context);
				if ("US".equals(country) || "CA".equals(country)) {
					listener.onCloudError(707, result);
					return false;
				} else {
					return true;
				}
			} else {
				LogHelper.d("blue",
						"mClass not contain, current =" + result.getmClass(),
						null);
				listener.submit();
				return false;
			}
		}
		listener.submit();
		return false;
	}

	private boolean checkBound(AddDeviceInfo result) {
		// A null or empty user list means unbound and passes. Otherwise only the first entry is
		// compared with the current user name: the same user reports 701, and another user reports
		// 702 with that name formatted into the message, or 703 if converting or formatting
		// throws.
		List<String> bindList = result.getUsers();
		if (bindList == null || bindList.size() == 0) {
			LogHelper.i("blue", "checkBind pass", null);
			return true;
		}
		String bindName = bindList.get(0);
		String currentUserName = ProviderManager.getUserProvider().getUsername(3);
		if (bindName.equals(currentUserName)) {
			listener.onCloudError(701, result);
		} else {
			String message = context.getResources().getString(R.string.cloud_add_device_bind_by_others);
			try {
				String name = ByteUtils.toDisplayText(bindName);
				message = String.format(message, name);
				listener.onCloudError(702, message);
			}catch (Exception e) {
				listener.onCloudError(703,
					context.getResources().getString(R.string.cloud_add_device_bind_repeat));
			}

		}
		LogHelper.i("blue", "checkBind failed", null);
		return false;
	}

	private void checkOnline(AddDeviceInfo result) {
		CheckDeviceIsOnlineTask checkDeviceOnlineTask = new CheckDeviceIsOnlineTask(
				result, this);
		checkDeviceOnlineTask.execute();
	}

	private void startP2PLogin(AddDeviceInfo result) {
		List<DeviceLoginParams> deviceList = new ArrayList<DeviceLoginParams>();
		DeviceLoginParams deviceLoginParams = new DeviceLoginParams(
				deviceEntity.getSN(), 0, 37777, deviceEntity.getUserName(),
				deviceEntity.getPassWord());
		List<ExtP2PInfo> extP2PInfoList = new ArrayList<ExtP2PInfo>();
		ExtP2PInfo extP2PInfo = new ExtP2PInfo();
		// A non-positive RTSP port on the entity falls back to 554; for example 0 gives 554 and
		// 8554 stays 8554.
		int rstpPort = deviceEntity.getRtspPort() > 0 ? deviceEntity.getRtspPort() : 554;
		extP2PInfo.setDstPort(rstpPort);
		extP2PInfoList.add(extP2PInfo);
		deviceLoginParams.setExtP2PInfo(extP2PInfoList);
		deviceList.add(deviceLoginParams);
		// The device is registered with the P2P module and its port fetched before the result task
		// starts.
		LoginSAASModule.instance().addP2PDevices(deviceList);
		LoginSAASModule.instance().fetchDevicePort(deviceList);
		CheckDeviceP2PLoginResultTask checkDeviceP2PLoginResultTask = new CheckDeviceP2PLoginResultTask(
				deviceEntity, ProviderManager.getAccountProvider().getSession(), this, result, context,
				ProviderManager.getUserProvider().getUsername(3));
		checkDeviceP2PLoginResultTask.execute();
	}

	@Override
	public void onCheckDeviceIsOnlineResult(int result, AddDeviceInfo addDeviceInfo) {
		// A failed online check is tolerated only for platform 0, which goes on to P2P login;
		// other platforms report 704 with the raw result.
		if (result != 0) {
			if (addDeviceInfo.getPlatForm() == 0) {
				LogHelper.i("blue", "PlatForm 0, continue add", null);
			} else {
				listener.onCloudError(704, result);
				LogHelper.i("blue", "checkIsOnline failed", null);
				return;
			}
		} else {
			LogHelper.i("blue", "checkIsOnline pass", null);
		}
		startP2PLogin(addDeviceInfo);
	}

	@Override
	public void onCheckDeviceP2PLoginResult(int result, int errorCode,
			int channelNum, AddDeviceInfo addDeviceInfo) {
		if (result == 20000) {
			LogHelper.i("blue", "checkP2PLoginResult pass", null);
			// Lower-cased first, so No or NO also count.
			boolean isExist = "no".equals(addDeviceInfo.getDevCodeMatch()
					.toLowerCase());
			// Binding starts only when DevCodeMatch is "no" in any case. Otherwise the chain ends
			// with 706, the device can't be added to the cloud.
			if (isExist) {
				// The channel count from the login result is stored before binding, so the bound
				// entity carries it.
				deviceEntity.setChannelCount(channelNum);
				BindDeviceTask mBindDeviceTask = new BindDeviceTask(new double[2], this, "",
						deviceEntity, ProviderManager.getAccountProvider().getSession(),
						ProviderManager.getUserProvider().getUsername(3),
						context);
				mBindDeviceTask.execute();
			} else {
				listener.onCloudError(706, addDeviceInfo);
			}
		} else {
			LogHelper.i("blue", "checkP2PLoginResult failed", null);
			// Forwards both the task result and its error code unchanged.
			listener.onLoginError(result, errorCode);
		}
	}

	@Override
	public void onCheckDeviceResult(int result, AddDeviceInfo addDeviceInfo) {
		// Checked before result, so a device the relay thread found online goes to submit even
		// when the check task failed.
		if (online) {
			this.listener.submit();
			return;
		}
		if (result == 20000) {
			// Order matters: platform, then registration, then binding. Each check reports its own
			// error, so the listener hears only the first failure.
			boolean isSupportedPlatform = checkPlatform(addDeviceInfo);
			if (!isSupportedPlatform) {
				return;
			}
			boolean isRegisted = checkRegistered(addDeviceInfo);
			if (!isRegisted) {
				return;
			}
			boolean isBoundDevice = checkBound(addDeviceInfo);
			if (!isBoundDevice) {
				return;
			}
			checkOnline(addDeviceInfo);
		} else {
			listener.onCloudError(705, result);
		}
	}


	@Override
	public void onSetDeviceTimeZoneResult(int result) {
		// The time-zone result is ignored; type 6 ends with onAddFinished, and other types report
		// their serial.
		if (deviceEntity.getDeviceType() == 6) {
			listener.onAddFinished();
		} else {
			listener.onCloudDeviceAdded(deviceEntity.getSN());
		}
	}

	@Override
	public void onBindDeviceResult(int result) {
		if (result == 20000) {
			LogHelper.i("blue", "checkBindResult pass", null);
			// Platform >= 1 goes straight through the time-zone callback with -1 as its result. No
			// time-zone task is started here. A bind result other than 20000 is reported to the
			// listener as a cloud error.
			if (deviceEntity.getDevPlatform() >= 1) {
				onSetDeviceTimeZoneResult(-1);
			} else {
				// Same type-6 split as onSetDeviceTimeZoneResult, done inline for platform 0 or
				// below.
				if(deviceEntity.getDeviceType() == 6){
					listener.onAddFinished();
				}else{
					listener.onCloudDeviceAdded(deviceEntity.getSN());
				}
			}
		} else {
			LogHelper.i("blue", "checkBindResult failed", null);
			// Shares code 705 with a failed device check in onCheckDeviceResult.
			listener.onCloudError(705, result);
		}
	}
}
