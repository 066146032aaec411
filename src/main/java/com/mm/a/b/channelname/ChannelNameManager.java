/*
 * Singleton front end that passes channel-name lookups straight to the ChannelNameQuery singleton
 * and returns its error code unchanged; getInstance is synchronized, so concurrent first calls
 * create only one instance.
 */
package com.mm.a.b.channelname;

import com.mm.Component.Login.LoginHandle;

import java.util.List;

public class ChannelNameManager {
	private static ChannelNameManager instance = null;
	
	private ChannelNameManager() {
	}
	
	public synchronized static ChannelNameManager getInstance() {
		if (instance == null)
			instance = new ChannelNameManager();
		return instance;
	}
	
	/**
	 * @param handle 登录句柄
	 * @param channel 请求的通道
	 * @param names 输出的通道名
	 * @return 错误码
	 */
	public int getChannelNames(LoginHandle handle, int channel, List<String> names) {
		return ChannelNameQuery.getInstance().queryChannelNames(handle, channel, names);
	}
}
