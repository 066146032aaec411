/*
 * Background task that queries a device's hard-disk state through the SDK into its own state
 * object, then reports the error code, the device id and that object to a callback. doTask does
 * the query with the login handle its base class supplies, and onPostExecute passes the Integer
 * that doTask returned on to notifyResult.
 */
package com.mm.a.b.diskstate;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class GetDiskStateTask extends AsyncLoginTask {
	private SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();
	
	private DiskStateCallback callback;
	
	public interface DiskStateCallback {
		/**
		 * 该接口在获取硬盘状态后触发
		 * @param error 错误码
		 * @param id 设备 ID
		 * @param state 输出的硬盘状态
		 */
		void onDiskState(int error, int id, SDK_HARDDISK_STATE state);
	}
	
	public GetDiskStateTask(DeviceInfo device, DiskStateCallback callback) {
		mLoginDevice = device;
		state = new SDK_HARDDISK_STATE();
		this.callback = callback;
	}

	protected void notifyResult(Integer result) {
		if (callback != null) {
			callback.onDiskState(result, mLoginDevice.getId(), state);
		}
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... values) {
		// Returns the SDK's last error code when the query fails, otherwise 0.
		return !INetSDK.QueryDevState(handle.handle, 
				4, state, 5000)
						? INetSDK.GetLastError() : 0;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer) result);
	}
}
