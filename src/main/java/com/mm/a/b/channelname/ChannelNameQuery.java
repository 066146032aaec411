/*
 * Fills a caller's list with channel names for a logged-in device, either for one channel or, with
 * -1, for every channel the handle reports. It first asks the SDK for all names at once, in
 * 32-byte slots per channel, and copies out the wanted range; if that call fails, it reads each
 * channel's ChannelTitle configuration one at a time.
 */
package com.mm.a.b.channelname;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.common.util.ByteUtils;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;

import java.util.List;

public class ChannelNameQuery {
	private static ChannelNameQuery instance = null;
	
	public static ChannelNameQuery getInstance() {
		if (instance == null)
			instance = new ChannelNameQuery();
		return instance;
	}
	
	/**
	 * @param handle 登录句柄
	 * @param channel 请求的通道，-1 则请求全部通道
	 * @param names 输出的通道名
	 * @return 错误码
	 */
	public int queryChannelNames(LoginHandle handle, int channel, List<String> names) {
		int nChnCount = handle.channelNumber;
		if (nChnCount <= 0)
			return -1;
		
		// Example: with 4 channels, -1 gives start 0 and end 4, and 2 gives start 2 and end 3; the
		// caller must pass a channel below the count.
		int start = channel == -1 ? 0 : channel;
		int end = channel == -1 ? nChnCount : channel + 1;
		
		byte[] buffer = new byte[32 * nChnCount];
		if (INetSDK.QueryChannelName(handle.handle, buffer, 32 * nChnCount, 5000)) {
			byte[] value = null;
			for (int i = start; i < end; i++) {
				value = new byte[32];
				// Slot i starts at byte offset 32*i, so channel 2 is read from bytes 64 to 95.
				System.arraycopy(buffer, 32 * i, value, 0, 32);
				names.add(ByteUtils.bytesToString(value));
			}
		} else {
			// 批量查询失败时逐个通道读取通道名配置
			CallInfoParams inParam = null;
			for (int i = start; i < end; i++) {
				inParam = new CallInfoParams();
				inParam.command = "ChannelTitle";
				inParam.channel = i;
				
				AV_CFG_ChannelName name = new AV_CFG_ChannelName();
				CallRequest outParam = new CallRequest();
				outParam.data = name;
				
				// A failed channel adds null, so list positions still line up with channel numbers
				// counted from start.
				if (ConfigDispatcher.getInstance().getNewDevConfig(handle.handle, inParam, outParam))
					names.add(ByteUtils.bytesToString(name.szName));
				else
					names.add(null);
			}
		}
		// Returns 0 whenever the count is positive, even if some names in the fallback are null.
		return 0;
	}
}
