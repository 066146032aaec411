/*
 * Gathers motion detection state for one channel. doTask records the login handle, queries an IO
 * control state, then reads the motion config through MotionDetectManager. deliverResult hands the
 * code, handle, IO state and config to the callback.
 */
package com.mm.motion;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

@SuppressLint("UseValueOf")
public class MotionQueryTask extends AsyncLoginTask {
	
    private MotionQueryCallback callback;
    private int channel;
    private CFG_MOTION_INFO motionInfo;
	private Integer ioState;
    /**
     * doTask saves the handle here for the callback; it is null until doTask runs.
     */
    private LoginHandle loginHandle;
    
	public static interface MotionQueryCallback{
		void onResult(int code, LoginHandle loginHandle, int ioState, CFG_MOTION_INFO motionInfo);
	}
	
	public MotionQueryTask(DeviceInfo loginDevice, int channel, MotionQueryCallback callback) {
		mLoginDevice = loginDevice;
		this.channel = channel;
		this.callback = callback;
		motionInfo = new CFG_MOTION_INFO();
		ioState = new Integer(0);
	}

	protected void deliverResult(Integer code) {
		if (callback != null) {
			callback.onResult(code, loginHandle, ioState, motionInfo);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		this.loginHandle = loginHandle;
		
		// A failed IO query does not fail the task. The returned code reflects only the motion
		// config read.
		if(!INetSDK.QueryIOControlState(loginHandle.handle, 2,  null, ioState, 5000)) {
			// fall back to 0 when the IO state cannot be queried
			ioState = 0;
		}
		return MotionDetectManager.getInstance().getMotionInfo(loginHandle.handle, channel, motionInfo);
	}

	@Override
	protected void onPostExecute(Object code) {
		deliverResult((Integer) code);
	}
}
