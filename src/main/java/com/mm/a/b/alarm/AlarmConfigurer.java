/*
 * Keeps one shared object whose setConfig logs in to a device, runs getNewDevConfig with command
 * "Alarm" for one channel, then releases the login and returns 0 on success or an error code.
 */
package com.mm.a.b.alarm;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.DeviceInfo;

public class AlarmConfigurer
{
	private static AlarmConfigurer instance;

	/**
	 * Creates the instance on first call; synchronized so two threads calling at once cannot build
	 * two instances.
	 */
	public static synchronized AlarmConfigurer getInstance()
	{
		if (instance == null)
		{
			instance = new AlarmConfigurer();
		}
		return instance;
	}

	public int setConfig(CFG_ALARMIN_INFO info, DeviceInfo loginDevice, int channel)
	{
		LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(loginDevice);
		// A zero handle means login failed, so its error code is returned and release below is
		// skipped.
		if (loginHandle.handle == 0L)
			return loginHandle.errorCode;
		CallInfoParams request = new CallInfoParams();
		request.command = "Alarm";
		request.channel = channel;
		CallRequest response = new CallRequest();
		// info goes in as the response's data object for getNewDevConfig.
		response.data = info;
		boolean result = ConfigHelper.getInstance().getNewDevConfig(loginHandle.handle, request, response);
		// Runs whether or not the call succeeded, keyed by the device id as a string.
		LoginManager.instance().release(String.valueOf(loginDevice.getId()));
		if (!result)
		{
			return response.error;
		}
		return 0;
	}

}
