/*
 * Singleton that launches ExAlarm query and write tasks and implements both task callbacks,
 * relaying each result to the one registered Listener. Each startQuery or startWrite call creates
 * a new task with this manager as callback; when the task finishes it calls the matching onResult
 * overload, which forwards its arguments unchanged. Results arriving while no listener is set are
 * discarded.
 */
package com.mm.a.b.exalarm;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;

public class ExAlarmManager implements QueryExAlarmTask.Callback, WriteExAlarmTask.Callback
{
	public interface Listener
	{
		void onExAlarmWriteResult(int result);

		void onQueryResult(int result, LoginHandle loginHandle, Integer inputState, Integer outputState, CFG_EXALARMINPUT_INFO info);
	}

	/**
	 * Private so the holder's instance is the only one.
	 */
	private ExAlarmManager()
	{
	}

	public static ExAlarmManager getInstance()
	{
		return Holder.instance;
	}

	private Listener listener = null;

	@Override
	public void onResult(int result)
	{
		if (this.listener != null)
			this.listener.onExAlarmWriteResult(result);
	}

	@Override
	public void onResult(int result, LoginHandle loginHandle, Integer inputState, Integer outputState, CFG_EXALARMINPUT_INFO info)
	{
		if (this.listener != null)
			this.listener.onQueryResult(result, loginHandle, inputState, outputState, info);
	}

	/**
	 * Holds a single listener; setting another replaces it, and null silences both result paths.
	 */
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void startQuery(DeviceInfo loginDevice, int channel)
	{
		new QueryExAlarmTask(loginDevice, channel, this).execute(new String[0]);
	}

	public void startWrite(DeviceInfo loginDevice, int channel, CFG_EXALARMINPUT_INFO info)
	{
		new WriteExAlarmTask(loginDevice, channel, info, this).execute(new String[0]);
	}

	/**
	 * Initialised on first getInstance, so the instance is built lazily and only once.
	 */
	private static class Holder
	{
		private static final ExAlarmManager instance = new ExAlarmManager();
	}
}
