/*
 * Lazily created singleton that reads and writes a channel's "Record" configuration through
 * ConfigHelper. Each method returns 0 on success, or else the error stored in the helper's result
 * object.
 */
package com.mm.logic.module.record;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.device.config2.ConfigHelper;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

public class RecordManager {
	private static RecordManager instance;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static RecordManager getInstance() {
		if (instance == null) {
			instance = new RecordManager();
		}
		return instance;
	}

	/**
	 * 获取录像配置
	 * 
	 * @param netSdkHandle
	 * @param channel
	 * @param recordInfo
	 * @return
	 */
	public int getRecordInfo(long netSdkHandle, int channel,
			CFG_RECORD_INFO recordInfo) {
		CallInfoParams param = new CallInfoParams();
		CallRequest retParam = new CallRequest();

		param.channel = channel;
		param.command = "Record";

		// The caller's recordInfo is the target of the read, so on success the configuration is
		// found in that same object.
		retParam.data = recordInfo;

		if (ConfigHelper.getInstance().getNewDevConfig(netSdkHandle, param,
				retParam)) {
			return 0;
		} else {
			return retParam.error;
		}
	}

	/**
	 * 设置录像
	 * 
	 * @param netSdkHandle
	 * @param channel
	 * @param recordInfo
	 * @return
	 */
	public int setRecordInfo(long netSdkHandle, int channel,
			CFG_RECORD_INFO recordInfo) {
		PacketParam param = new PacketParam();
		SetConfigResult ret = new SetConfigResult();

		param.channel = channel;
		param.command = "Record";
		// The caller's recordInfo object goes to ConfigHelper as the configuration to write for
		// this channel.
		param.config = recordInfo;

		if (ConfigHelper.getInstance().setNewDevConfig(netSdkHandle, param, ret)) {
			return 0;
		}else{
			return ret.error;
		}
	}

}
