/*
 * Singleton that holds the current AudioTalker and the login handle of the current talk. startTalk
 * builds a talk target from the login parameters, applies the stored noise-suppression setting,
 * and starts talking and sampling. stopTalk ends the session and releases the device login. Each
 * startTalk replaces talker, so callers stop the previous talk first.
 */
package com.mm.talk.task;

import android.content.Context;
import android.util.Log;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.audiotalk.AudioTalker;
import com.mm.audiotalk.target.DeviceTalkTarget;

import java.util.ArrayList;
import java.util.List;

public class TalkEngine {
	//对象
	private static byte[] lock = new byte[0];
	//单例
	private static TalkEngine instance = new TalkEngine();
	
	//音频
	private AudioTalker talker;
	//handle
	private LoginHandle loginHandle;
	
	//配置List
	private List<AudioFormat> audioConfigs;
	
	private TalkEngine() {
		//对讲支持编码
		audioConfigs = new ArrayList<AudioFormat>();
		audioConfigs.add(new AudioFormat(2, 16000, 16));
		audioConfigs.add(new AudioFormat(2, 8000, 16));
		audioConfigs.add(new AudioFormat(4, 16000, 16));
		audioConfigs.add(new AudioFormat(4, 8000, 16));
		audioConfigs.add(new AudioFormat(1, 16000, 16));
		audioConfigs.add(new AudioFormat(1, 8000, 16));
		audioConfigs.add(new AudioFormat(2, 8192, 16));
		audioConfigs.add(new AudioFormat(4, 8192, 16));
		audioConfigs.add(new AudioFormat(1, 8192, 16));
		audioConfigs.add(new AudioFormat(2, 48000, 16));
		audioConfigs.add(new AudioFormat(4, 48000, 16));
		audioConfigs.add(new AudioFormat(1, 48000, 16));
	}
	
	public static TalkEngine getInstance() {
		return instance;
	}
	
	public boolean startTalk(TalkLoginParams info, TalkResult result) {
		DeviceTalkTarget target = new DeviceTalkTarget();
		//设置登录句柄
		loginHandle = info.handle;
		if (loginHandle != null)
			target.setLoginHandle(loginHandle.handle);
		target.setAutoDecideParam(true);
		target.setPackType(0);
		
		//配置对讲参数
		if (info.transfer) {
			// In the forwarded case, targetId must be a decimal integer string, or
			// Integer.parseInt throws NumberFormatException.
			LogHelper.d("blue", "转发对讲："+Integer.parseInt(info.targetId), null);		
			target.setTalkWithChannel(true);
			target.setTalkChannel(Integer.parseInt(info.targetId));	
		}
		else{
			target.setTalkWithChannel(false);
		}
		
		talker = new AudioTalker(target);
		LogHelper.d("TalkManager", "statrt call starTtalk:", null);
		
		// The stored setting is one higher than the mode passed on: the default 5 gives mode 4,
		// and a stored 1 gives 0.
		int denoiseMode =  AppSession.getInstance().getContext().getSharedPreferences("dss_config",
				Context.MODE_PRIVATE).getInt("denoise", 5)-1;
		Log.d("tester_talkServer_mode", denoiseMode+"");
		talker.setSEnhanceMode(denoiseMode);
		int startResult = talker.startTalk();
		talker.startSampleAudio();
		
		LogHelper.d("TalkManager", "end startTalk:", null);
		// A zero from AudioTalker.startTalk counts as failure here, so the sampling just started
		// is stopped again and code 5 is reported.
		if (startResult == 0) {
			talker.stopSampleAudio();
			result.code = 5;
			return false;
		} else {
			result.code = 0;
			return true;
		}
	}
	
	public boolean stopTalk() {
		if (talker == null || loginHandle == null || loginHandle.handle == 0L)
			return true;
		//停止对讲
		loginHandle.handle = 0L;
		
		int result = talker.stopTalk();
		LoginManager.instance().release(loginHandle.deviceId);
		// As in startTalk, a non-zero result from the talker means success.
		return result != 0;
	}
	
	public void stopSound() {
		if (talker != null) {
			talker.stopSound();
		}
	}
	
	public void stopSampleAudio() {
		if (talker != null) {
			talker.stopSampleAudio();
		}
	}
	
	public void startSampleAudio() {
		if (talker != null) {
			talker.startSampleAudio();
		}
	}
}
