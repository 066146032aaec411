/*
 * Task that writes a caller-supplied CFG_NETALARMIN_INFO to one channel: doTask puts command
 * "NetAlarm", the channel and info into a PacketParam and sends it with setNewDevConfig over the
 * task's login handle. The code, 0 on success or an error, reaches the callback from
 * onPostExecute.
 */
package com.mm.a.b.netalarm;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class WriteNetAlarmTask extends AsyncLoginTask
{
	public interface Callback
	{
		void onResult(int result);
	}

	public WriteNetAlarmTask(DeviceInfo loginDevice, int channel, CFG_NETALARMIN_INFO info, Callback callback)
	{
		this.mLoginDevice = loginDevice;
		this.channel = channel;
		this.callback = callback;
		// Kept by reference, so the caller's object, with any changes made before doTask runs, is
		// what gets sent.
		this.info = info;
	}

	private Callback callback;
	private int channel;
	private CFG_NETALARMIN_INFO info;

	protected void deliverResult(Integer result)
	{
		// A null callback means the result is simply dropped.
		if (this.callback != null)
			this.callback.onResult(result.intValue());
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String[] params)
	{
		PacketParam packet = new PacketParam();
		packet.command = "NetAlarm";
		packet.channel = channel;
		packet.config = info;
		SetConfigResult result = new SetConfigResult();
		// On failure the code in SetConfigResult.error is returned; on success 0.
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
