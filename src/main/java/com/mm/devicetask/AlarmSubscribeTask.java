/*
 * A background task that sends an "Alarm" command through ConfigHelper.getNewDevConfig. The alarm
 * type goes in the channel field and the caller's object is the request data. The listener then
 * gets the error code together with that same object reference, including any changes made to it
 * during the request.
 */
package com.mm.devicetask;

import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;

public class AlarmSubscribeTask extends AsyncLoginTask {
	
	public static interface AlarmSubscribeListener {
		void onResult(int error, Object obj);
	}
	private int alarmType;
	private Object data;
	private AlarmSubscribeListener listener;
	
	public AlarmSubscribeTask(DeviceInfo info, int type, Object obj, AlarmSubscribeListener callBackListener) {
		alarmType = type;
		mLoginDevice = info;
		data = obj;
		listener = callBackListener;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onResult(result, data);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		CallInfoParams info = new CallInfoParams();
        info.channel = alarmType;
        info.command = "Alarm";
        
        CallRequest request = new CallRequest();
        request.data = data;
        
        boolean pwResult = com.mm.device.config2.ConfigHelper.getInstance().getNewDevConfig(loginHandle.handle, info, request);
        
        // On failure the code comes from request.error, not from INetSDK.GetLastError as in the
        // other tasks.
        if (pwResult) {
        	retErr = 0;
        } else {
        	retErr = request.error;
        }
		return retErr;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

}
