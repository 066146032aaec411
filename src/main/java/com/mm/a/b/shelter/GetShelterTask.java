/*
 * Background task that reads a channel's BlindDetect configuration and an IO control state, then
 * hands both, together with the login handle, to a callback. doTask keeps the handle, queries the
 * IO state through the SDK using the result field, and loads the configuration into info through
 * ShelterConfig; the code that ShelterConfig returns becomes the callback's error.
 */
package com.mm.a.b.shelter;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

@SuppressLint("UseValueOf")
public class GetShelterTask extends AsyncLoginTask {
	private int channel;
	
	private LoginHandle handle;
	
	private GetShelterCallback callback;
	
	private CFG_SHELTER_INFO info;
	
	/**
	 * Starts at 0 and is passed to the callback as its result argument; doTask sets it back to 0
	 * when the IO state query fails.
	 */
	private Integer result;
	
	public interface GetShelterCallback {
		/**
		 * 该接口在获取遮挡配置信息后触发
		 * @param error 错误码
		 * @param handle 登录句柄
		 * @param result 是否使用遮挡的查询所得结果
		 * @param info 遮挡配置信息
		 */
		void onShelterResult(int error, LoginHandle handle, int result, CFG_SHELTER_INFO info);
	}
	
	public GetShelterTask(DeviceInfo device, int channel, GetShelterCallback callback) {
		mLoginDevice = device;
		this.channel = channel;
		this.callback = callback;
		info = new CFG_SHELTER_INFO();
		result = new Integer(0);
	}
	
	protected void notifyResult(Integer result) {
		if (callback != null) {
			// The error reflects only the configuration read, because a failed IO state query does
			// not change it.
			callback.onShelterResult(result, handle, this.result, info);
		}
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... values) {
		this.handle = handle;
		if (!INetSDK.QueryIOControlState(handle.handle, 2, null, result, 5000))
			result = 0;
		
		return ShelterConfig.getInstance().getShelterConfig(handle.handle, channel, info);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer) result);
	}
}
