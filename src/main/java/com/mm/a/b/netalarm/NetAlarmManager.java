/*
 * Singleton that starts NetAlarm query and write tasks and is their callback, passing each result
 * on to a single Listener. startQuery and startWrite each make a new task with this manager as
 * callback; on completion the task calls the matching onResult overload, which forwards the values
 * as given. With no listener set, results are lost.
 */
package com.mm.a.b.netalarm;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;

public class NetAlarmManager implements QueryNetAlarmTask.Callback, WriteNetAlarmTask.Callback
{
	/**
	 * Private so only the holder's instance exists.
	 */
	private NetAlarmManager()
	{
	}

	public interface Listener
	{
		void onWriteResult(int result);

		void onQueryResult(int result, LoginHandle loginHandle, Integer inputState, Integer outputState, CFG_NETALARMIN_INFO info);
	}

	public static NetAlarmManager getInstance()
	{
		return Holder.instance;
	}

	private Listener listener = null;

	@Override
	public void onResult(int result)
	{
		if (this.listener != null)
			this.listener.onWriteResult(result);
	}

	@Override
	public void onResult(int result, LoginHandle loginHandle, Integer inputState, Integer outputState, CFG_NETALARMIN_INFO info)
	{
		if (this.listener != null)
			this.listener.onQueryResult(result, loginHandle, inputState, outputState, info);
	}

	/**
	 * Keeps one listener; a new call replaces it and null stops all forwarding.
	 */
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void startQuery(DeviceInfo loginDevice, int channel)
	{
		new QueryNetAlarmTask(loginDevice, channel, this).execute(new String[0]);
	}

	public void startWrite(DeviceInfo loginDevice, int channel, CFG_NETALARMIN_INFO info)
	{
		new WriteNetAlarmTask(loginDevice, channel, info, this).execute(new String[0]);
	}

	/**
	 * Loaded on first getInstance, which builds the instance lazily and once.
	 */
	private static class Holder
	{
		private static final NetAlarmManager instance = new NetAlarmManager();
	}
}
