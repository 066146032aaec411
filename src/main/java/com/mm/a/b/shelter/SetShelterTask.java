/*
 * Background task that writes a caller-supplied shelter configuration for one channel through
 * ShelterConfig and reports the error code, 0 on success, to a callback. The info object is kept
 * by reference, so its contents at the time doTask runs are what gets sent.
 */
package com.mm.a.b.shelter;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class SetShelterTask extends AsyncLoginTask {
	private int channel;
	
	private CFG_SHELTER_INFO info;
	
	private SetShelterCallback callback;

	public SetShelterTask(DeviceInfo device, int channel, CFG_SHELTER_INFO info, SetShelterCallback callback) {
		mLoginDevice = device;
		this.channel = channel;
		this.info = info;
		this.callback = callback;
	}
	
	protected void notifyResult(Integer result) {
		if (callback != null) {
			callback.onShelterSet(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... values) {
		return ShelterConfig.getInstance().setShelterConfig(handle.handle, channel, info);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Unboxes the Integer returned by doTask; a null callback drops it.
		notifyResult((Integer) result);
	}
	
	public interface SetShelterCallback {
		/**
		 * 该接口在保存遮挡配置信息后触发
		 * @param result 错误码
		 */
		void onShelterSet(int result);
	}
}
