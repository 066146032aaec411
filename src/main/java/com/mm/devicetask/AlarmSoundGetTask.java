/*
 * A background task that reads the alarm sound setting through INetSDK.GetConfig, using the login
 * handle that AsyncLoginTask supplies. doTask stores the sound effect in a field, and
 * onPostExecute reads that field to pass the error code and the effect to the listener. On failure
 * the field keeps its earlier value, which is 0 on a fresh task.
 */
package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_ALARM_SOUND_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class AlarmSoundGetTask extends AsyncLoginTask {
	public static interface AlarmSoundGetListener {
		void onResult(int error, int soundEffect);
	}
	private AlarmSoundGetListener listener;
	private int soundEffect;
	
	public AlarmSoundGetTask(DeviceInfo info, AlarmSoundGetListener callBackListener) {
		mLoginDevice = info;
		listener = callBackListener;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onResult(result, soundEffect);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		
		NET_ALARM_SOUND_INFO alarm_sound_info = new NET_ALARM_SOUND_INFO();
		
		// Returns 0 on success, or the SDK's last error code on failure.
		if(!INetSDK.GetConfig(loginHandle.handle, 1500, -1, alarm_sound_info, 5000, null)) {
        	retErr = INetSDK.GetLastError();
        } else {
        	soundEffect = alarm_sound_info.emSoundEffect;
        	retErr = 0;
        }
		return retErr;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

}
