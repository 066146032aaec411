/*
 * Sends a "VTOCallInfo" request through the handle given to doTask, with the caller's payload as
 * request data. It reports 0 or the request's error code to the listener, together with that same
 * payload.
 */
package com.mm.device.query;

import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;

public class CallInfoTask extends AsyncLoginTask {

	//监听器
	private CallInfoListener listener;
	//写入对象
	private Object payload;
	 
	public interface CallInfoListener {
		void onCallInfo(int result, Object payload);
	}
	 
	public CallInfoTask(DeviceInfo loginDevice, CallInfoListener listener, Object payload) {
		this.mLoginDevice = loginDevice;
		this.listener = listener;
		this.payload = payload;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null)
			listener.onCallInfo(result, payload);
	}
	
	@Override
	protected Integer doTask(LoginHandle handle, String... params) {
		//先尝试获取服务器大门信息
		CallInfoParams infoParams = new CallInfoParams();
		infoParams.channel = -1;
		infoParams.method = "VTOCallInfo";
		//尝试获取
		CallRequest request = new CallRequest();
		request.data = this.payload;
		// Success maps to 0; failure maps to whatever value request.error holds after the call.
		return ConfigHelper.getInstance().getNewDevConfig(handle.handle, infoParams, request) ? 
				0 : request.error;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// The base class declares the result as Object, so doTask's Integer is cast back here.
		notifyResult((Integer) result);
	}
	
}
