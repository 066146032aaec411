/*
 * Process-wide entry point that launches the talk tasks and relays their callbacks to a single
 * TalkListener. state holds the id of the device a talk is starting or running for. It is set
 * before a task runs, kept on success, and reset to -1 on any failure or state check.
 */
package com.mm.talk.task;

import com.mm.device.DeviceInfo;
import com.mm.entity.TalkParams;
import com.mm.entity.TalkStateParams;

public class TalkController implements TalkStartTask.ConnectListener, TalkStateTask.StateListener {
	
	//单例
	private static TalkController instance;
	
	//状态
	private int state;
	//时间戳
	private long timestamp = 0;
	
	//监听器
	public interface TalkListener {
		void onTalkStarted(int result, int channel, int did, TalkResult code);
		void onTalkError(int errType);
	}
	private TalkListener listener = null;
	
	public static TalkController getInstance() {
		if (instance == null)
			instance = new TalkController();
		return instance;
	}

	@Override
	public void onStateChecked(int state) {
		// Every state-check callback clears the state. The raw code is forwarded as errType: 0
		// when the stop worked, -1 when it failed.
		this.state = -1;
		if (listener != null)
			listener.onTalkError(state);
	}

	@Override
	public void onTalkStarted(int result, int channel, int did, TalkResult code) {
		if (result == 0)
			this.state = did;
		else 
			this.state = -1;
		
		if (listener != null) {
			listener.onTalkStarted(result, channel, did, code);
		}
	}
	
	public void setListener(TalkListener listener) {
		this.listener = listener;
	}
	
	public void startConnect(DeviceInfo info, int channel) {
		this.state = info.getId();
		new TalkConnectTask(info, channel, this, this).execute();
	}
	
	public void startTalkTask(TalkParams info) {
		this.state = info.device.getId();
		new TalkStartTask(info, this).execute();
	}
	
	public void startStateCheck(TalkStateParams info) {
		// Sound and audio sampling stop at once on the calling thread; only the session stop runs
		// in the background task.
		TalkEngine.getInstance().stopSound();
		TalkEngine.getInstance().stopSampleAudio();
		
		new TalkStateTask(info, this).execute();
	}
	
	public int getState() {
		return state;
	}
}
