/*
 * A background task that asks the device for smart-lock registration records for one serial
 * number, starting at offset 0. It logs the counts, names and types returned, then gives the
 * listener a status and the output struct. Unlike the sibling tasks, doTask returns 1 for success
 * and -1 for failure, not 0 and an SDK code. The listener's error argument follows that rule.
 */
package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_SMART_LOCK_REGISTER_INFO;
import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

import java.io.UnsupportedEncodingException;

public class SmartLockInfoGetTask extends AsyncLoginTask {

	public static interface SmartLockInfoGetListener {
		void onResult(int error, NET_OUT_GET_SMART_LOCK_REGISTER_INFO info);
	}
	private SmartLockInfoGetListener listener;
	private NET_OUT_GET_SMART_LOCK_REGISTER_INFO registerInfo;
	private String serialNumber;
	
	public SmartLockInfoGetTask(DeviceInfo info, SmartLockInfoGetListener callBackListener, String serialNumber) {
		mLoginDevice = info;
		listener = callBackListener;
		this.serialNumber = serialNumber;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onResult(result, registerInfo);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		
		NET_IN_GET_SMART_LOCK_REGISTER_INFO in_smartlockinfo = new NET_IN_GET_SMART_LOCK_REGISTER_INFO();
		in_smartlockinfo.nOffset = 0;
		try {
			// Copies the full UTF-8 byte count of the serial. It must fit in szSerialNumber or
			// arraycopy throws IndexOutOfBoundsException.
			System.arraycopy(serialNumber.getBytes("UTF-8"), 0, in_smartlockinfo.szSerialNumber, 0, serialNumber.getBytes("UTF-8").length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Created before the call, so the listener gets a non-null struct even when the query
		// fails.
		registerInfo = new NET_OUT_GET_SMART_LOCK_REGISTER_INFO(); 
		if (INetSDK.GetSmartLockRegisterInfo(loginHandle.handle, in_smartlockinfo, registerInfo, 5000)) {
				LogHelper.i("nxw_smart_lock1", "GetSmartLockRegisterInfo returnCount:" + registerInfo.nReturnCount 
							+ ";totalCount:" + registerInfo.nTotalCount, null);
				
				StringBuilder nameBuilder = new StringBuilder();
	           // Walks the whole stuRegisterInfo array, not just nReturnCount entries. Each name
	           // is decoded from its entire byte array, so slots that were never filled are logged
	           // too.
	           for(int i = 0; i < registerInfo.stuRegisterInfo.length; i++) {
					try {
						nameBuilder.append(new String(registerInfo.stuRegisterInfo[i].szName, "UTF-8") + "  ;");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				LogHelper.i("nxw_smart_lock2", nameBuilder.toString(), null);
				
				StringBuilder typeBuilder = new StringBuilder();
				for (int i = 0; i < registerInfo.stuRegisterInfo.length; i++) {
					typeBuilder.append(registerInfo.stuRegisterInfo[i].emType + "  ;");
				}
				LogHelper.i("nxw_smart_lock22", typeBuilder.toString(), null);
				// 1 marks success for this task.
				retErr = 1;
		} else {
			// The mask clears the sign bit so the logged code is never negative. For example, -1 &
			// 0x7fffffff logs as 2147483647.
			LogHelper.i("nxw_smart_lock3", "GetSmartLockRegisterInfo failed:" + (INetSDK.GetLastError() & 0x7fffffff), null);
			retErr = -1;
		}
		return retErr;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

}
