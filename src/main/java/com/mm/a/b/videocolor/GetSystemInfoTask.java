/*
 * Background task that asks the device for a named block of system information, parses the text
 * reply into a caller-supplied object, and reports the error code, the info type and that object
 * to a callback. doTask fills the object in place, and notifyResult passes the same reference, so
 * the caller reads the parsed values from it.
 */
package com.mm.a.b.videocolor;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class GetSystemInfoTask extends AsyncLoginTask {
	private int infoType;
	
	private String commandName;
	
	private Object data;
	
	private SystemInfoCallback callback;
	
	public interface SystemInfoCallback {
		/**
		 * 该接口在获取信息后触发
		 * @param result 错误码
		 * @param infoType 信息类型
		 * @param info 获取的信息
		 */
		void onSystemInfo(int result, int infoType, Object info);
	}
	
	public GetSystemInfoTask(DeviceInfo device, int infoType, String commandName, Object data, SystemInfoCallback callback) {
		mLoginDevice = device;
		this.infoType = infoType;
		this.commandName = commandName;
		this.data = data;
		this.callback = callback;
	}
	
	protected void notifyResult(Integer result) {
		if (callback != null) {
			callback.onSystemInfo(result, infoType, data);
		}
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... values) {
		Integer error = new Integer(0);
		// The reply goes into a fixed buffer of 30720 chars; this local shadows the data field,
		// which the parse step reaches as this.data.
		char[] data = new char[30 * 1024];
		
		if (!INetSDK.QueryNewSystemInfo(handle.handle, commandName, infoType, data, error, 5000)
				|| !INetSDK.ParseData(commandName, data, this.data, null)) {
			// A failure in either the query or the parse returns the SDK's last error code.
			return INetSDK.GetLastError();
		}
		return 0;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer) result);
	}
}
