package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

/**
 * Reads the arm schedule config and hands the filled struct to the listener along with the error
 * code.
 */
public class ArmScheduleGetTask extends AsyncLoginTask {

	public static interface ArmScheduleGetListener {
		void onResult(int error, NET_CFG_ARMSCHEDULE_INFO info);
	}
	private ArmScheduleGetListener listener;
	
	private NET_CFG_ARMSCHEDULE_INFO fp;
	
	public ArmScheduleGetTask(DeviceInfo info, ArmScheduleGetListener callBackListener) {
		mLoginDevice = info;
		listener = callBackListener;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onResult(result, fp);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		 // Replaced on every run and passed to the listener even when GetConfig fails, so check
		 // the error before reading its fields.
		 fp = new NET_CFG_ARMSCHEDULE_INFO();
		if (!INetSDK.GetConfig(loginHandle.handle, 2600, -1, fp, 5000, null)) {
        	LogHelper.i("nxw", "Get Faile"+INetSDK.GetLastError(), null);
        	retErr = INetSDK.GetLastError();
        } else {
        	retErr = 0;
        	LogHelper.i("nxw", "bEnable \uff1a"+fp.bEnable, null);
        	// Logs an 8 by 6 grid of time sections. stuTimeSection must be at least that large, or
        	// indexing throws.
        	for(int i=0;i<8;i++){
        		for(int j=0;j<6;j++){
        			LogHelper.i("nxw", fp.stuTimeSection[i][j].iBeginHour+":"+fp.stuTimeSection[i][j].iBeginMin+":"+fp.stuTimeSection[i][j].iBeginSec+"-"+fp.stuTimeSection[i][j].iEndHour+":"+fp.stuTimeSection[i][j].iEndMin+":"+fp.stuTimeSection[i][j].iEndSec+" bEnable:"+fp.stuTimeSection[i][j].bEnable, null);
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
