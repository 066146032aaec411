/*
 * Singleton that starts alarm query and write tasks and serves as their callback, forwarding each
 * task's result to a single Listener. startQuery and startWrite each build a new task with this
 * manager as callback, and the task later calls one of the two onResult overloads, which pass
 * values on unchanged. With no listener set, results are dropped.
 */
package com.mm.a.b.alarm;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;

public class AlarmManager implements QueryAlarmTask.Callback, WriteAlarmTask.Callback
{
	public interface Listener
	{
		void onAlarmWriteResult(int result);

		void onQueryResult(int result, LoginHandle loginHandle, Integer inputState, Integer outputState, CFG_ALARMIN_INFO info);
	}

	private Listener listener = null;

	private static AlarmManager instance;

	public static synchronized AlarmManager getInstance()
	{
		if (instance == null)
		{
			instance = new AlarmManager();
		}
		return instance;
	}

	/**
	 * Write-task result: 0 means success, any other value is the error code from the write.
	 */
	@Override
	public void onResult(int result)
	{
		if (this.listener != null)
			this.listener.onAlarmWriteResult(result);
	}

	@Override
	public void onResult(int result, LoginHandle loginHandle, Integer inputState, Integer outputState, CFG_ALARMIN_INFO info)
	{
		if (this.listener != null)
			this.listener.onQueryResult(result, loginHandle, inputState, outputState, info);
	}

	/**
	 * Only one listener is held; a later call replaces it and null stops delivery.
	 */
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void startQuery(DeviceInfo loginDevice, int channel)
	{
		new QueryAlarmTask(loginDevice, channel, this).execute(new String[0]);
	}

	public void startWrite(DeviceInfo loginDevice, int channel, CFG_ALARMIN_INFO info)
	{
		new WriteAlarmTask(loginDevice, channel, info, this).execute(new String[0]);
	}
}
