/*
 * Task that ignores the login handle it is given, calls AlarmConfigurer.setConfig with a freshly
 * created info object for its channel, and passes the resulting code and that info to its
 * callback.
 */
package com.mm.a.b.alarm;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class ReadAlarmTask extends AsyncLoginTask
{
	public interface Callback
	{
		void onResult(int result, CFG_ALARMIN_INFO info);
	}

	public ReadAlarmTask(DeviceInfo loginDevice, int channel, Callback callback)
	{
		this.mLoginDevice = loginDevice;
		this.callback = callback;
		this.channel = channel;
		this.info = new CFG_ALARMIN_INFO();
	}

	private Callback callback;
	private CFG_ALARMIN_INFO info;
	private int channel;

	/**
	 * Nothing is delivered when the task was built with a null callback.
	 */
	protected void deliverResult(Integer result)
	{
		if (this.callback != null)
			this.callback.onResult(result.intValue(), this.info);
	}

	@Override
	protected Integer doTask(LoginHandle handle, String[] params)
	{
		// 0 on success; otherwise the login or config error code returned by setConfig.
		return Integer.valueOf(AlarmConfigurer.getInstance().setConfig(this.info, this.mLoginDevice, this.channel));
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((Integer) result);
	}
}
