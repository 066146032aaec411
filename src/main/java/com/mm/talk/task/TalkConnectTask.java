/*
 * Starts a direct talk session to a device in the background. It first stops any talk the engine
 * holds, then logs in and starts the engine with channel forwarding off. A failed stop is reported
 * to the state listener; every other outcome goes to the connect listener with the TalkResult
 * filled in along the way.
 */
package com.mm.talk.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;

@SuppressLint("UseValueOf")
public class TalkConnectTask extends AsyncTask<String, Void, Integer>{

	//监听信息
	private TalkStateTask.StateListener stateListener;
	private TalkStartTask.ConnectListener listener;
	
	//设备信息
	private DeviceInfo device;
	private int channel;
	
	//分配对象
	private TalkResult result;
	
	public TalkConnectTask(DeviceInfo device, int channel, 
			TalkStateTask.StateListener stateListener, TalkStartTask.ConnectListener listener) {
		this.device = device;
		this.channel = channel;
		this.stateListener = stateListener;
		this.listener = listener;
		this.result = new TalkResult();
	}
	
	//返回值：0 成功，-1 停止对讲失败，-3 登录失败，-2 开启对讲失败
	protected Integer checkAndConnect(String... params) {
		//判断本地是否处于对讲状态
		if (!TalkEngine.getInstance().stopTalk())
			return -1;
		//尝试登录
		LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
		// A zero handle means the login failed, and its error code is kept in result so the
		// connect listener can report it.
		if (loginHandle.handle == 0L) {
			result.code = loginHandle.errorCode;
			return -3;
		}
		TalkLoginParams loginInfo = new TalkLoginParams();
		loginInfo.handle = loginHandle;
		loginInfo.transfer = false;
		//尝试开始对讲
		return TalkEngine.getInstance().startTalk(loginInfo, result) ? 0 : -2;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}
	
	protected void notifyResult(Integer result) {
		// -1 means the old talk could not be stopped, so it is reported as a state error rather
		// than a start result.
		if (result == -1) {
			if (stateListener != null)
				stateListener.onStateChecked(result);
		} else {
			if (listener != null)
				//链接处理结果
				listener.onTalkStarted(result, channel, device.getId(), this.result);
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		return checkAndConnect(params);
	}

}
