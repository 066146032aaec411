/*
 * Sends one disk-control command to a logged-in device and reports the SDK outcome to a callback.
 * doTask builds a DISKCTRL_PARAM and calls INetSDK.ControlDevice, returning 0 on success or the
 * SDK's last error, which onPostExecute passes on to deliverResult.
 */
package com.mm.devicectrl;

import com.company.NetSDK.DISKCTRL_PARAM;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class DiskFormatTask extends AsyncLoginTask {
	
    private DiskFormatCallback callback;
	
	public static interface DiskFormatCallback{
		void onResult(int code);
	}
	
	public DiskFormatTask(DeviceInfo loginDevice, DiskFormatCallback callback) {
		mLoginDevice = loginDevice;
		this.callback = callback;
	}

	protected void deliverResult(Integer code) {
		if (callback != null) {
			callback.onResult(code);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		int error = 0;
		DISKCTRL_PARAM ctrlParam = new DISKCTRL_PARAM();
		// nIndex and ctrlType are both fixed at 0, so the caller cannot pick a disk or a mode.
		ctrlParam.nIndex = 0;
		ctrlParam.ctrlType = 0;
		
		if (!INetSDK.ControlDevice(loginHandle.handle,
				2, ctrlParam, 5000)) {
			error = INetSDK.GetLastError();
		}
		return error;
	}

	@Override
	protected void onPostExecute(Object code) {
		deliverResult((Integer) code);
	}
}
