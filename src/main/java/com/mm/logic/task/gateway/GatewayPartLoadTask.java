/*
 * Lists the parts under one gateway as a login task: doTask fills a part list request with the
 * gateway type and channel, queries the device state and turns each returned entry into a
 * GatewayPartItem. onPostExecute then hands the code and the list to the listener.
 */
package com.mm.logic.task.gateway;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GATEWAY_PART_INFO;
import com.company.NetSDK.NET_GET_GATEWAY_PART_LIST;
import com.mm.Component.Login.LoginHandle;
import com.mm.common.util.ByteUtils;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.GatewayPartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the parts under one gateway of the device, given by its type and channel.
 */
public class GatewayPartLoadTask extends AsyncLoginTask {
	/** The device state query that lists a gateway's parts. */
	public static final int NET_DEVSTATE_GATEWAY_PART = 0x1611;

	public static interface GatewayPartLoadListener {
		void onItemsLoaded(int rspCode, List<GatewayPartItem> items);
	}

	private int type, channel;
	private GatewayPartLoadListener listener;
	private List<GatewayPartItem> items;

	public GatewayPartLoadTask(DeviceInfo device, int type, int channel, GatewayPartLoadListener listener) {
		this.mLoginDevice = device;
		this.type = type;
		this.channel = channel;
		this.listener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		// Room for 64 parts is made, and only the first nRetNum entries the device fills are read
		// below.
		NET_GET_GATEWAY_PART_LIST list = new NET_GET_GATEWAY_PART_LIST(64);
		list.emGatewayType = type;
		list.nChannel = channel;
		if (!INetSDK.QueryDevState(loginHandle.handle, NET_DEVSTATE_GATEWAY_PART, list, 10000)) {
			// On failure items stays null, so the listener receives the error code with a null
			// list rather than an empty one.
			return INetSDK.GetLastError();
		}
		items = new ArrayList<GatewayPartItem>();
		for (int i = 0; i < list.nRetNum; i++) {
			NET_GATEWAY_PART_INFO info = list.stuParts[i];
			// The serial and name come back as byte arrays and are turned into strings, while type
			// and online state are copied as the device gives them.
			items.add(new GatewayPartItem(ByteUtils.bytesToString(info.szSerialNumber),
					ByteUtils.bytesToString(info.szName), info.emType, info.emOnlineState));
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
