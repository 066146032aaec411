/*
 * Task that writes a caller-supplied alarm input config to one channel: doTask packs command
 * "Alarm", the channel and info into a PacketParam and sends it with setNewDevConfig over the
 * task's login handle. The resulting code, 0 or an error, reaches the callback through
 * onPostExecute.
 */
package com.mm.a.b.alarm;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class WriteAlarmTask extends AsyncLoginTask
{
	public WriteAlarmTask(DeviceInfo loginDevice, int channel, CFG_ALARMIN_INFO info, Callback callback)
	{
		this.mLoginDevice = loginDevice;
		this.channel = channel;
		this.callback = callback;
		// Only the reference is stored, so changes the caller makes to info before doTask runs are
		// what gets sent.
		this.info = info;
	}

	private int channel;
	private CFG_ALARMIN_INFO info;
	private Callback callback;

	public static interface Callback
	{
		void onResult(int result);
	}
	
	protected void deliverResult(Integer result)
	{
		if (this.callback != null)
			this.callback.onResult(result.intValue());
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String[] params)
	{
		PacketParam packet = new PacketParam();
		packet.command = "Alarm";
		packet.channel = channel;
		packet.config = info;
		SetConfigResult result = new SetConfigResult();
		// On failure the code from SetConfigResult.error is returned; success maps to 0.
		if (ConfigHelper.getInstance().setNewDevConfig(loginHandle.handle, packet, result) == false)
			return Integer.valueOf(result.error);
		return Integer.valueOf(0);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((Integer) result);
	}
}
