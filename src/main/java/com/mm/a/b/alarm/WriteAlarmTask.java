package com.mm.a.b.alarm;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.config.ConfigSetRequest;
import com.mm.config.ConfigSetResponse;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.model.LoginDevice;

public class WriteAlarmTask extends AsyncLoginTask
{
	/**
	 * info is stored by reference. Edits the caller makes before doTask runs are what gets sent.
	 */
	public WriteAlarmTask(LoginDevice loginDevice, int channel, CFG_ALARMIN_INFO info, Callback callback)
	{
		this.mLoginDevice = loginDevice;
		this.channel = channel;
		this.callback = callback;
		this.info = info;
	}

	private int channel;
	private CFG_ALARMIN_INFO info;
	private Callback callback;

	public static interface Callback
	{
		void onResult(int result);
	}
	
	/**
	 * A null callback silently drops the result.
	 */
	protected void deliverResult(Integer result)
	{
		if (this.callback != null)
			this.callback.onResult(result.intValue());
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String[] params)
	{
		ConfigSetRequest packet = new ConfigSetRequest();
		packet.name = "Alarm";
		packet.channel = channel;
		packet.config = info;
		ConfigSetResponse result = new ConfigSetResponse();
		// Yields 0 when setNewDevConfig accepts "Alarm" for the channel, otherwise the response
		// errorCode.
		if (ConfigHelper.getInstance().setNewDevConfig(loginHandle.handle, packet, result) == false)
			return Integer.valueOf(result.errorCode);
		return Integer.valueOf(0);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((Integer) result);
	}
}
