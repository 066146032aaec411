package com.mm.logic.task.gateway;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GATEWAY_INFO;
import com.company.NetSDK.NET_GET_GATEWAY_LIST;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.GatewayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's gateways and lists the camera and USB ones it answers, each named by its kind
 * and its channel counted from 1. The device's answer decides: nothing finds the capability flags
 * the function screen passes before this query.
 */
public class GatewayLoadTask extends AsyncLoginTask {
	/** The device state query that lists the gateways. */
	public static final int NET_DEVSTATE_GATEWAY = 0x1610;

	public static interface GatewayLoadListener {
		void onItemsLoaded(int rspCode, List<GatewayItem> items);
	}

	private String usbName, cameraName;
	private GatewayLoadListener listener;
	private List<GatewayItem> items;

	public GatewayLoadTask(DeviceInfo device, String usbName, String cameraName, boolean usbCapable,
			boolean cameraCapable, GatewayLoadListener listener) {
		this.mLoginDevice = device;
		this.usbName = usbName;
		this.cameraName = cameraName;
		this.listener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		NET_GET_GATEWAY_LIST list = new NET_GET_GATEWAY_LIST(32);
		if (!INetSDK.QueryDevState(loginHandle.handle, NET_DEVSTATE_GATEWAY, list, 10000)) {
			return INetSDK.GetLastError();
		}
		items = new ArrayList<GatewayItem>();
		for (int i = 0; i < list.nRetNum; i++) {
			NET_GATEWAY_INFO info = list.stuGateways[i];
			if (info.emType == 0) {
				items.add(new GatewayItem(String.valueOf(info.nChannel), cameraName + (info.nChannel + 1), 0));
			} else if (info.emType == 1) {
				items.add(new GatewayItem(String.valueOf(info.nChannel), usbName + (info.nChannel + 1), 1));
			}
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			listener.onItemsLoaded(result, items);
		}
	}
}
