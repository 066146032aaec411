/*
 * Offers one shared helper whose setConfig logs in to a device, calls getNewDevConfig with command
 * "NetAlarm" for one channel with info as the response data, releases the login, and returns 0 on
 * success or an error code.
 */
package com.mm.a.b.netalarm;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.DeviceInfo;

public class NetAlarmConfigurer
{
	/**
	 * Private, so instances come only from getInstance.
	 */
	private NetAlarmConfigurer()
	{
	}

	public static NetAlarmConfigurer getInstance()
	{
		return Holder.instance;
	}

	public int setConfig(CFG_NETALARMIN_INFO info, DeviceInfo loginDevice, int channel)
	{
		LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(loginDevice);
		// A zero handle means login failed: its error code is returned and the release below does
		// not run.
		if (loginHandle.handle == 0L)
			return loginHandle.errorCode;
		CallInfoParams request = new CallInfoParams();
		request.command = "NetAlarm";
		request.channel = channel;
		CallRequest response = new CallRequest();
		response.data = info;
		boolean result = ConfigHelper.getInstance().getNewDevConfig(loginHandle.handle, request, response);
		// Runs after getNewDevConfig regardless of its outcome, keyed by the device id as a
		// string.
		LoginManager.instance().release(String.valueOf(loginDevice.getId()));
		if (!result)
			return response.error;
		return 0;
	}

	/**
	 * The JVM initialises Holder on first getInstance, so one instance is created lazily without a
	 * lock.
	 */
	private static class Holder
	{
		private static final NetAlarmConfigurer instance = new NetAlarmConfigurer();
	}
}
