/*
 * Provides one shared helper whose setConfig logs in to a device, calls getNewDevConfig with
 * command "ExAlarm" for one channel with info as the response data, releases the login, and
 * returns 0 or an error code.
 */
package com.mm.a.b.exalarm;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.DeviceInfo;

public class ExAlarmConfigurer
{
	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private ExAlarmConfigurer()
	{
	}

	public static ExAlarmConfigurer getInstance()
	{
		return Holder.instance;
	}

	public int setConfig(CFG_EXALARMINPUT_INFO info, DeviceInfo loginDevice, int channel)
	{
		LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(loginDevice);
		// A zero handle means login failed: its error code is returned and release is never
		// called.
		if (loginHandle.handle == 0L)
			return loginHandle.errorCode;
		CallInfoParams request = new CallInfoParams();
		request.command = "ExAlarm";
		request.channel = channel;
		CallRequest response = new CallRequest();
		response.data = info;
		boolean result = ConfigHelper.getInstance().getNewDevConfig(loginHandle.handle, request, response);
		// Released after the call whether it succeeded or not.
		LoginManager.instance().release(String.valueOf(loginDevice.getId()));
		if (!result)
			return response.error;
		return 0;
	}

	/**
	 * Holder is initialised by the JVM on the first getInstance call, giving lazy creation of
	 * exactly one instance without a lock.
	 */
	private static class Holder
	{
		private static final ExAlarmConfigurer instance = new ExAlarmConfigurer();
	}
}
