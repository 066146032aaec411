/*
 * Task that writes a caller-supplied CFG_EXALARMINPUT_INFO to one channel: doTask wraps command
 * "ExAlarm", the channel and info in a PacketParam and sends it with setNewDevConfig using the
 * task's login handle. The 0-or-error code is then handed to the callback from onPostExecute.
 */
package com.mm.a.b.exalarm;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class WriteExAlarmTask extends AsyncLoginTask
{
	public interface Callback
	{
		void onResult(int result);
	}

	public WriteExAlarmTask(DeviceInfo loginDevice, int channel, CFG_EXALARMINPUT_INFO info, Callback callback)
	{
		this.mLoginDevice = loginDevice;
		this.channel = channel;
		this.callback = callback;
		// Stored by reference, so the object sent is the caller's, including any later changes
		// made before doTask runs.
		this.info = info;
	}

	private Callback callback;
	private int channel;
	private CFG_EXALARMINPUT_INFO info;

	protected void deliverResult(Integer result)
	{
		// With a null callback the result is dropped.
		if (this.callback != null)
			this.callback.onResult(result.intValue());
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String[] params)
	{
		PacketParam packet = new PacketParam();
		packet.command = "ExAlarm";
		packet.channel = channel;
		packet.config = info;
		SetConfigResult result = new SetConfigResult();
		// A false return yields the code from SetConfigResult.error; otherwise 0.
		if (!ConfigHelper.getInstance().setNewDevConfig(loginHandle.handle, packet, result))
			return Integer.valueOf(result.error);
		return Integer.valueOf(0);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((Integer) result);
	}
}
