/*
 * Writes a caller-supplied motion detection configuration to one channel through
 * MotionDetectManager. It reports the resulting code, 0 on success, to a callback.
 */
package com.mm.motion;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class MotionSetTask extends AsyncLoginTask {
	
    private MotionSetCallback callback;
    private int channel;
    private CFG_MOTION_INFO motionInfo;
	
	public static interface MotionSetCallback{
		void onResult(int code);
	}
	
	public MotionSetTask(DeviceInfo loginDevice, int channel, CFG_MOTION_INFO motionInfo, MotionSetCallback callback) {
		mLoginDevice = loginDevice;
		this.channel = channel;
		this.motionInfo = motionInfo;
		this.callback = callback;
	}

	/**
	 * Delivery is skipped when no callback was given, but the configuration is still written.
	 */
	protected void deliverResult(Integer code) {
		if (callback != null) {
			callback.onResult(code);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		return MotionDetectManager.getInstance().setMotionInfo(loginHandle.handle, channel, motionInfo);
	}

	@Override
	protected void onPostExecute(Object code) {
		// The result is cast to Integer, the type doTask returns.
		deliverResult((Integer) code);
	}
}
