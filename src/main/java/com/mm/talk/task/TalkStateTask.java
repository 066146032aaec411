/*
 * Stops the engine's current talk session in the background and reports the outcome to the state
 * listener on the main thread.
 */
package com.mm.talk.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.entity.TalkStateParams;

@SuppressLint("UseValueOf")
public class TalkStateTask extends AsyncTask<String, Void, Integer> {
	
	//状态监听接口
	public interface StateListener {
		void onStateChecked(int state);
	}
	
	//状态监听
	private StateListener listener;
	//状态信息
	private TalkStateParams info;
	
	//初始化
	public TalkStateTask(TalkStateParams info, StateListener listener) {
		this.listener = listener;
		this.info = info;
	}
	
	//返回值：0 成功，-1 停止对讲失败
	protected Integer checkTalkState(String... params) {
		LogHelper.d("talk", info.toString(), null);
		// stopTalk also returns true when no talk is active, so 0 covers both a finished stop and
		// nothing to stop.
		return TalkEngine.getInstance().stopTalk() ? 0 : -1;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null)
			listener.onStateChecked(result);
	}

	@Override
	protected Integer doInBackground(String... params) {
		return checkTalkState(params);
	}

}
