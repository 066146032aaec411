/*
 * Task that, once given a login handle, queries two IO control states into inputState and
 * outputState and, only if both queries succeed, runs AlarmConfigurer.setConfig for the channel
 * with a fresh info object. doTask yields an integer code, and onPostExecute hands it to the
 * callback together with the handle, both states and info.
 */
package com.mm.a.b.alarm;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

@SuppressLint({"UseValueOf"})
public class QueryAlarmTask extends AsyncLoginTask
{
	public QueryAlarmTask(DeviceInfo loginDevice, int channel, Callback callback)
	{
		this.mLoginDevice = loginDevice;
		this.channel = channel;
		this.callback = callback;
		// New objects per task, so each callback receives its own info and state values.
		this.info = new CFG_ALARMIN_INFO();
		this.inputState = new Integer(0);
		this.outputState = new Integer(0);
	}

	// Stored in doTask so deliverResult can report the handle the task ran with.
	private LoginHandle handle;
	private Integer outputState;
	private Integer inputState;
	private int channel;
	private CFG_ALARMIN_INFO info;
	private Callback callback;
	
	public static interface Callback
	{
		void onResult(int result, LoginHandle loginHandle, Integer inputState, Integer outputState, CFG_ALARMIN_INFO info);
	}
	
	protected void deliverResult(Integer result)
	{
		if (this.callback != null)
			this.callback.onResult(result.intValue(), this.handle, this.inputState, this.outputState, this.info);
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String[] params)
	{
		this.handle = loginHandle;

		// The second query runs only if the first returned true; if either fails, the SDK's last
		// error code is returned and setConfig is not reached.
		if ((INetSDK.QueryIOControlState(loginHandle.handle, 1, null, this.inputState, 5000)) && (INetSDK.QueryIOControlState(loginHandle.handle, 2, null, this.outputState, 5000)))
			return Integer.valueOf(AlarmConfigurer.getInstance().setConfig(this.info, this.mLoginDevice, this.channel));
		return Integer.valueOf(INetSDK.GetLastError());
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((Integer) result);
	}
}
