/*
 * A background task that writes a caller-supplied arm schedule with SetConfig command 2600, the
 * same code ArmScheduleGetTask reads. The listener gets 0 or the SDK's last error.
 */
package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class ArmScheduleSetTask extends AsyncLoginTask {

	public static interface ArmScheduleSetListener {
		void onResult(int error);
	}
	private ArmScheduleSetListener listener;
	private NET_CFG_ARMSCHEDULE_INFO armSchedule;
	
	public ArmScheduleSetTask(DeviceInfo info, ArmScheduleSetListener callBackListener, NET_CFG_ARMSCHEDULE_INFO info2) {
		mLoginDevice = info;
		listener = callBackListener;
		armSchedule = info2;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		
		// Changes the caller's own struct: the schedule is always sent enabled, whatever bEnable
		// held before. A null schedule throws here.
		armSchedule.bEnable=true;
    	if (!INetSDK.SetConfig(loginHandle.handle, 2600, -1, armSchedule, 5000, null, null)) {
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
