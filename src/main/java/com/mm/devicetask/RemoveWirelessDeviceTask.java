/*
 * A background task that removes a wireless peripheral by serial number. It copies the serial's
 * UTF-8 bytes into a NET_CTRL_LOWRATEWPAN_REMOVE, sends control command 420 with a 10-second
 * timeout, and reports 0 or the SDK's last error.
 */
package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_LOWRATEWPAN_REMOVE;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

import java.io.UnsupportedEncodingException;

public class RemoveWirelessDeviceTask extends AsyncLoginTask {

	public static interface RemoveWirelessDeviceListener {
		void onResult(int error);
	}
	private String serialNumber;
	private RemoveWirelessDeviceListener listener;
	
	public RemoveWirelessDeviceTask(DeviceInfo info, String string, RemoveWirelessDeviceListener callBackListener) {
		mLoginDevice = info;
		serialNumber = string;
		listener = callBackListener;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		NET_CTRL_LOWRATEWPAN_REMOVE lowwpanremove = new NET_CTRL_LOWRATEWPAN_REMOVE();
		try {
			// The copy length is serialNumber.length(), the UTF-16 character count. This equals
			// the UTF-8 byte count only when every character is one byte: "AB12" copies 4 bytes,
			// but a two-byte character makes the copy drop the last byte. The serial must fit
			// szSerialNumber or arraycopy throws. A null serial throws NullPointerException.
			System.arraycopy(serialNumber.getBytes("UTF-8"), 0, lowwpanremove.szSerialNumber, 0, serialNumber.length());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		boolean iFlag = INetSDK.ControlDevice(loginHandle.handle, 420, lowwpanremove, 10000);
		if (iFlag) {
			retErr = 0;
		} else {
			retErr = INetSDK.GetLastError();
		}
		return retErr;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

}
