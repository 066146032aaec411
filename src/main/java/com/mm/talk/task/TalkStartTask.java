/*
 * Starts a talk session in the background from TalkParams. After stopping any running talk and
 * logging into the device, it decides whether the talk is forwarded to a channel or direct, then
 * starts the engine. The listener always receives the code, channel, device id and TalkResult,
 * because there is no stop-failure code here.
 */
package com.mm.talk.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.entity.TalkParams;
import com.mm.device.login.session.DeviceLoginHelper;

@SuppressLint("UseValueOf")
public class TalkStartTask extends AsyncTask<String, Void, Integer> {
	
	//连接监听
	public interface ConnectListener {
		void onTalkStarted(int result, int channel, int did, TalkResult code);
	}
	
	//对讲信息
	private TalkParams talkInfo;
	//监听处理
	private ConnectListener listener;
	//数据对象
	private TalkResult result;
	
	public TalkStartTask(TalkParams info, ConnectListener listener) {
		this.talkInfo = info;
		this.listener = listener;
		this.result = new TalkResult();
	}
	
	//返回值：0 成功，-3 登录失败，-2 开启对讲失败
	protected Integer connectAndStart(String... params) {
		LogHelper.d("blue_talk", talkInfo.toString(), null);
		// A talk still running is stopped first, as TalkConnectTask does, so its session and device
		// login are released before the engine takes the new ones.
		TalkEngine.getInstance().stopTalk();
		//尝试登录
		LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(talkInfo.device);
		// A zero handle means the login failed, which gives -3 with the login's error code in
		// result.
		if (loginHandle.handle == 0L) {
			result.code = loginHandle.errorCode;
			return -3;
		}
		long lhandle = loginHandle.handle;
		// Unless skipQuery is set, the device's production definition (5 s timeout) tells whether
		// talk is forwarded. A failed query or skipQuery both mean direct talk, and the choice is
		// written back into the caller's TalkParams.
		if(!talkInfo.skipQuery){
			SDK_PRODUCTION_DEFNITION definition = new SDK_PRODUCTION_DEFNITION();
			if(INetSDK.QueryProductionDefinition(lhandle, definition, 5*1000)){
				LogHelper.i("blue_", "bTalkTransfer:"+definition.bTalkTransfer, null);
				talkInfo.transfer = definition.bTalkTransfer;
			}else{
				LogHelper.i("blue_", "error:"+INetSDK.GetLastError(), null);
				talkInfo.transfer = false;
			}
		}
		else{
			talkInfo.transfer = false;
		}
		TalkLoginParams loginInfo = new TalkLoginParams();
		loginInfo.handle = loginHandle;
		// targetId is passed on only for forwarded talk, where TalkEngine parses it as the channel
		// number.
		if(talkInfo.transfer){
			LogHelper.d("blue", "VTO属于NVR转发,TargetID:"+talkInfo.targetId, null);
			loginInfo.targetId = talkInfo.targetId;
		}
		else{
			LogHelper.d("blue", "VTO属于直连", null);
		}
		loginInfo.transfer = talkInfo.transfer;
		return TalkEngine.getInstance().startTalk(loginInfo, result) ? 0 : -2;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null)
			//返回连接结果
			listener.onTalkStarted(result, talkInfo.channel, talkInfo.device.getId(), this.result);
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		return connectAndStart(params);
	}

}
