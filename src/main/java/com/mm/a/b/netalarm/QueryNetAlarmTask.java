/*
 * Task that queries two IO control states over its login handle into inputState and outputState
 * and, only when both succeed, runs NetAlarmConfigurer.setConfig for the channel with a fresh
 * CFG_NETALARMIN_INFO. onPostExecute hands the integer outcome to the callback along with the
 * handle, both states and info.
 */
package com.mm.a.b.netalarm;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

@SuppressLint({"UseValueOf"})
public class QueryNetAlarmTask extends AsyncLoginTask
{
	public interface Callback
	{
		void onResult(int result, LoginHandle loginHandle, Integer inputState, Integer outputState, CFG_NETALARMIN_INFO info);
	}

	public QueryNetAlarmTask(DeviceInfo loginDevice, int channel, Callback callback)
	{
		this.mLoginDevice = loginDevice;
		this.channel = channel;
		this.callback = callback;
		// Fresh objects per task, so each callback gets its own info and state values.
		this.info = new CFG_NETALARMIN_INFO();
		this.inputState = new Integer(0);
		this.outputState = new Integer(0);
	}

	private Callback callback;
	// Set in doTask so the callback learns which handle the task used.
	private LoginHandle handle;
	private Integer inputState;
	private Integer outputState;
	private int channel;
	private CFG_NETALARMIN_INFO info;

	protected void deliverResult(Integer result)
	{
		if (this.callback != null)
			this.callback.onResult(result.intValue(), this.handle, this.inputState, this.outputState, this.info);
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String[] params)
	{
		this.handle = loginHandle;
		// The output query runs only if the input query returned true; a false from either makes
		// the SDK's last error code the result and skips setConfig.
		if ((INetSDK.QueryIOControlState(loginHandle.handle, 1, null, this.inputState, 5000)) && (INetSDK.QueryIOControlState(loginHandle.handle, 2, null, this.outputState, 5000)))
			return Integer.valueOf(NetAlarmConfigurer.getInstance().setConfig(this.info, this.mLoginDevice, this.channel));
		return Integer.valueOf(INetSDK.GetLastError());
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((Integer) result);
	}
}
