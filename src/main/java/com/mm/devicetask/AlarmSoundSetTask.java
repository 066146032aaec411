/*
 * A background task that writes an alarm sound effect through INetSDK.SetConfig, using the same
 * command code and channel -1 as AlarmSoundGetTask. The listener gets only the error code: 0 on
 * success, or the SDK's last error.
 */
package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_ALARM_SOUND_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class AlarmSoundSetTask extends AsyncLoginTask {

	public static interface AlarmSoundSetListener {
		void onResult(int error);
	}
	private AlarmSoundSetListener listener;
	private int soundEffect;
	
	public AlarmSoundSetTask(DeviceInfo info, AlarmSoundSetListener callBackListener, int info2) {
		mLoginDevice = info;
		listener = callBackListener;
		soundEffect = info2;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		
		NET_ALARM_SOUND_INFO alarm_sound_info = new NET_ALARM_SOUND_INFO();
		// The caller's value is sent plus one, so 0 is written as 1. AlarmSoundGetTask passes on
		// the device value without subtracting, so a value read back is one higher than the value
		// that was set.
		alarm_sound_info.emSoundEffect = soundEffect+1;
		
		if(!INetSDK.SetConfig(loginHandle.handle, 1500, -1, alarm_sound_info, 5000, null, null)) {
			retErr = INetSDK.GetLastError();
        } else {
        	retErr = 0;
        }
		return retErr;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

}
