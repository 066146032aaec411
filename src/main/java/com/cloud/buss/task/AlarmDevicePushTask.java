/*
 * Subscribes a device to push for both Android and iOS through MobilePushManager and reports a
 * result code to a listener. The constructor stores the device in the inherited mLoginDevice
 * field, and doTask receives a LoginHandle and uses its handle for both subscription calls.
 * onPostExecute forwards the result, the action value and this task's copy of the map.
 */
package com.cloud.buss.task;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.push.config.MobilePushManager;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmDevicePushTask extends AsyncLoginTask {
	
	private AlarmDevicePushListener mListener;
	private int mAction = 0;
	private HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();

	public interface AlarmDevicePushListener {
		public void alarmDevicePushResult(int result, int actionType, HashMap<String, ArrayList<Integer>> map);
	}
	
	public AlarmDevicePushTask(DeviceInfo deviceInfo, AlarmDevicePushListener listener, int action, HashMap<String, ArrayList<Integer>> map) {
		mListener = listener;
		mAction = action;
		mLoginDevice = deviceInfo;
		// The map was just created empty, so clear has no effect before the caller's entries are
		// copied in.
		this.map.clear();
		this.map.putAll(map);
	}
	
	@Override
	protected Integer doTask(LoginHandle handle, String... params) {
		// params[0] gets an _Android or _IOS suffix, and params[1] and params[2] go to both calls.
		// Because || short-circuits, an Android failure skips the iOS call, and the SDK's last
		// error code becomes the result; only both succeeding gives 20000.
		if (!MobilePushManager.getInstance().setAndroidSubscribe(handle.handle, params[0]+"_Android", 86400000000L, map, params[1], params[2])||
			!MobilePushManager.getInstance().setIosSubscribe(handle.handle, params[0]+"_IOS", 86400000000L, map, params[1], params[2])) {
			return INetSDK.GetLastError();
		}
		return 20000;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.alarmDevicePushResult(result, mAction, map);
		}
	}
	
}
