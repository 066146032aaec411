/*
 * Task that uses its login handle to query two IO control states into inputState and outputState,
 * then, if both succeed, runs ExAlarmConfigurer.setConfig for the channel with a fresh
 * CFG_EXALARMINPUT_INFO. The integer outcome, plus the handle, both states and info, goes to the
 * callback from onPostExecute.
 */
package com.mm.a.b.exalarm;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

@SuppressLint({"UseValueOf"})
public class QueryExAlarmTask extends AsyncLoginTask
{
	public interface Callback
	{
		void onResult(int result, LoginHandle loginHandle, Integer inputState, Integer outputState, CFG_EXALARMINPUT_INFO info);
	}

	public QueryExAlarmTask(DeviceInfo loginDevice, int channel, Callback callback)
	{
		this.mLoginDevice = loginDevice;
		this.channel = channel;
		this.callback = callback;
		// New objects per task, so separate tasks never hand out the same info or state objects.
		this.info = new CFG_EXALARMINPUT_INFO();
		this.inputState = new Integer(0);
		this.outputState = new Integer(0);
	}

	private CFG_EXALARMINPUT_INFO info;
	private Callback callback;
	// Filled in doTask and reported in deliverResult.
	private LoginHandle handle;
	private Integer inputState;
	private Integer outputState;
	private int channel;

	protected void deliverResult(Integer result)
	{
		if (this.callback != null)
			this.callback.onResult(result.intValue(), this.handle, this.inputState, this.outputState, this.info);
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String[] params)
	{
		this.handle = loginHandle;
		// Short-circuit: the output-state query runs only after the input-state query returns
		// true; if either returns false the SDK's last error code is the result and setConfig is
		// skipped.
		if ((INetSDK.QueryIOControlState(loginHandle.handle, 1, null, this.inputState, 5000)) && (INetSDK.QueryIOControlState(loginHandle.handle, 2, null, this.outputState, 5000)))
			return Integer.valueOf(ExAlarmConfigurer.getInstance().setConfig(this.info, this.mLoginDevice, this.channel));
		return Integer.valueOf(INetSDK.GetLastError());
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((Integer) result);
	}
}
