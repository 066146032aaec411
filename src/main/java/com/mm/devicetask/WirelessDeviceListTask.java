/*
 * A background task that lists wireless peripherals by paging QueryDevState command 5497 into a
 * list. It gives the listener the error code, the login device's id and the list. A null list
 * marks failure, and then doTask returns the SDK's last error.
 */
package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GET_WIRELESS_DEVICE_STATE;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

import java.util.ArrayList;
import java.util.List;

public class WirelessDeviceListTask extends AsyncLoginTask {

	public static interface WirelessDeviceListListener {
		void onResult(int error, int id, List<NET_WIRELESS_DEVICE_INFO> list);
	}
	private WirelessDeviceListListener listener;
	
	private List<NET_WIRELESS_DEVICE_INFO> devices;
	
	public WirelessDeviceListTask(DeviceInfo info, WirelessDeviceListListener callBackListener) {
		mLoginDevice = info;
		listener = callBackListener;
	}
	
	// Pages through the device list; returns null if the first query fails
	private List<NET_WIRELESS_DEVICE_INFO> queryWirelessDevices(LoginHandle loginHandle, int limitSize) {
        // The state is built with 40 entries, and the loop stops once nStartIndex reaches 40, so
        // at most that range is queried.
        NET_GET_WIRELESS_DEVICE_STATE state = new NET_GET_WIRELESS_DEVICE_STATE(40);
        List<NET_WIRELESS_DEVICE_INFO> wirelessDevices = null;
        state.nStartIndex = 0;
        do {
            boolean queryFlag = INetSDK.QueryDevState(loginHandle.handle, 5497, state, 10000);

            // A failed later page ends the loop but keeps the devices already collected, so doTask
            // reports success with a partial list.
            if (!queryFlag) {
                break;
            }

            // Created only after a successful query, which is how a first-page failure gives null
            // and not an empty list.
            if (wirelessDevices == null) {
                wirelessDevices = new ArrayList<NET_WIRELESS_DEVICE_INFO>();
            }

            for (int i = 0; i < state.nRetQueryNum; i++) {
                wirelessDevices.add(state.pstuDeviceInfo[i]);
            }
           // Moves to the next page by nQueryNum. For example, with nQueryNum at 20, pages start
           // at 0 and 20 and the loop ends at 40.
           state.nStartIndex += state.nQueryNum;
        }while (state.nStartIndex < 40);
        return wirelessDevices;
	}
	
	protected void notifyResult(Integer result) {
		if (listener != null) {
			// mLoginDevice must be non-null here because getId() is called on it when results are
			// delivered.
			listener.onResult(result, mLoginDevice.getId(), devices);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		int retErr = 0;
		
		LogHelper.i("info", "login ok", null);
		devices = queryWirelessDevices(loginHandle, 20);
		
		 if (null == devices) {
			 retErr = INetSDK.GetLastError();
		 } else {
			 retErr = 0;
		 }
		 
		return retErr;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

}
