/*
 * A background task that sends two ControlDevice commands one after the other, each with a
 * 5-second timeout. The first uses a clear-alarm struct with a fixed event type and channel -1.
 * The second uses an alarm-bell struct on channel 0.
 */
package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ALARMBELL;
import com.company.NetSDK.NET_CTRL_CLEAR_ALARM;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class ClearAlarmTask extends AsyncLoginTask {

	public static interface ClearAlarmListener {
		void onResult(int error);
	}
	private ClearAlarmListener listener;
	
	public ClearAlarmTask(DeviceInfo info, ClearAlarmListener callBackListener) {
		mLoginDevice = info;
		listener = callBackListener;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		
		// Clear all alarms, then stop the alarm bell
		NET_CTRL_CLEAR_ALARM clear_alarm = new NET_CTRL_CLEAR_ALARM();
		clear_alarm.bEventType = true;
		clear_alarm.nEventType = 12679;
		clear_alarm.nChannelID = -1;
		boolean clearalarm = INetSDK.ControlDevice(loginHandle.handle, 236, clear_alarm, 5000);
		NET_CTRL_ALARMBELL alarmbell = new NET_CTRL_ALARMBELL();
		alarmbell.nChannelID = 0;
		// The second command is sent even if the first failed.
		boolean alarm = INetSDK.ControlDevice(loginHandle.handle, 253, alarmbell, 5000);
		// Success only when both commands returned true. Otherwise the SDK's last error is read
		// after both calls.
		if (alarm && clearalarm) {
			retErr = 0;
		} else {
			retErr = INetSDK.GetLastError();
		}
		return retErr;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

}
