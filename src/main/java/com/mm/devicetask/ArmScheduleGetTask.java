/*
 * A background task that reads the arm schedule with GetConfig command 2600 into a new
 * NET_CFG_ARMSCHEDULE_INFO. It logs the enable flag and every time section, then gives the
 * listener the error code and the struct. The struct is created before the call, so the listener
 * gets a non-null object even on failure. In that case its contents are only what the constructor
 * set.
 */
package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class ArmScheduleGetTask extends AsyncLoginTask {

	public static interface ArmScheduleGetListener {
		void onResult(int error, NET_CFG_ARMSCHEDULE_INFO info);
	}
	private ArmScheduleGetListener listener;
	
	private NET_CFG_ARMSCHEDULE_INFO armSchedule;
	
	public ArmScheduleGetTask(DeviceInfo info, ArmScheduleGetListener callBackListener) {
		mLoginDevice = info;
		listener = callBackListener;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onResult(result, armSchedule);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		 // A new struct on each run, so a task run twice does not keep data from its previous
		 // result.
		 armSchedule = new NET_CFG_ARMSCHEDULE_INFO();
		if (!INetSDK.GetConfig(loginHandle.handle, 2600, -1, armSchedule, 5000, null)) {
        	LogHelper.i("nxw", "Get Faile"+INetSDK.GetLastError(), null);
        	retErr = INetSDK.GetLastError();
        } else {
        	retErr = 0;
        	LogHelper.i("nxw", "bEnable \uff1a"+armSchedule.bEnable, null);
        	// Logs 8 rows of 6 sections each. stuTimeSection must be at least 8 by 6, or the loop
        	// throws ArrayIndexOutOfBoundsException inside doTask.
        	for(int i=0;i<8;i++){
        		for(int j=0;j<6;j++){
        			LogHelper.i("nxw", armSchedule.stuTimeSection[i][j].iBeginHour+":"+armSchedule.stuTimeSection[i][j].iBeginMin+":"+armSchedule.stuTimeSection[i][j].iBeginSec+"-"+armSchedule.stuTimeSection[i][j].iEndHour+":"+armSchedule.stuTimeSection[i][j].iEndMin+":"+armSchedule.stuTimeSection[i][j].iEndSec+" bEnable:"+armSchedule.stuTimeSection[i][j].bEnable, null);
        		}
        	}
        }
		return retErr;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}
}
