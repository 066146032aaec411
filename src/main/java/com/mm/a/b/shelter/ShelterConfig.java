/*
 * Singleton helper that reads and writes a channel's BlindDetect configuration through
 * ConfigHelper. Each method turns the helper's boolean into an error code: 0 on success, otherwise
 * the error the helper left in its result object.
 */
package com.mm.a.b.shelter;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.device.config2.ConfigHelper;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

public class ShelterConfig {
	private static ShelterConfig instance = null;
	
	public static ShelterConfig getInstance() {
		if (instance == null)
			instance = new ShelterConfig();
		return instance;
	}
	
	/**
	 * @param lLoginID 登录 ID
	 * @param nChannelID 获取的通道
	 * @param info 输出的配置信息
	 * @return 错误码
	 */
	public int getShelterConfig(long lLoginID, int nChannelID, CFG_SHELTER_INFO info) {
		CallInfoParams inParam = new CallInfoParams();
		
		inParam.channel = nChannelID;
		inParam.command = "BlindDetect";
		
		CallRequest outParam = new CallRequest();
		// The caller's info object is the output target, so after a successful read it holds the
		// device's configuration.
		outParam.data = info;
		
		if (ConfigHelper.getInstance().getNewDevConfig(lLoginID, inParam, outParam)) {
			return 0;
		}
		return outParam.error;
	}

	/**
	 * @param lLoginID 登录 ID
	 * @param nChannelID 设置的通道
	 * @param info 设置的配置信息
	 * @return 错误码
	 */
	public int setShelterConfig(long lLoginID, int nChannelID, CFG_SHELTER_INFO info) {
		PacketParam inParam = new PacketParam();
		
		inParam.channel = nChannelID;
		inParam.command = "BlindDetect";
		inParam.config = info;
		
		SetConfigResult result = new SetConfigResult();
		
		// Unlike the read path, the configuration travels in the request object, and only an error
		// code comes back.
		if (ConfigHelper.getInstance().setNewDevConfig(lLoginID, inParam, result))
			return 0;
		return result.error;
	}
}
