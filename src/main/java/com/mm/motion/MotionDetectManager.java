/*
 * Lazily created singleton that reads and writes the "MotionDetect" configuration of one channel
 * through ConfigHelper. Each helper call becomes an int code: 0 on success, otherwise the error
 * the helper left in its result object.
 */
package com.mm.motion;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.device.config2.ConfigHelper;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

public class MotionDetectManager {
	private static MotionDetectManager instance;
	
	/**
	 * The constructor is private, so getInstance is the only way to get an instance.
	 */
	private MotionDetectManager(){
		super();
	}
	
	public static MotionDetectManager getInstance() {
		if (instance == null) {
			instance = new MotionDetectManager();
		}
		return instance;
	}
	
	/**
	 * 获取动检信息
	 * @param netSdkHandle
	 * @param channel
	 * @param motionInfo
	 * @return
	 */
	public int getMotionInfo(long netSdkHandle, int channel, CFG_MOTION_INFO motionInfo) {
		CallInfoParams pParam = new CallInfoParams();
    	pParam.channel = channel;
    	pParam.command = "MotionDetect";
    	CallRequest pRet = new CallRequest();
    	// motionInfo is the read target, so on success the caller's object holds the channel's
    	// motion settings.
    	pRet.data = motionInfo;
		if (ConfigHelper.getInstance().getNewDevConfig(netSdkHandle, pParam, pRet)) {
			return 0;
		}else{
			return pRet.error;
		}
	}
	
	/**
	 * 设置动检
	 * @param netSdkHandle
	 * @param channel
	 * @param motionInfo
	 * @return
	 */
	public int setMotionInfo(long netSdkHandle, int channel, CFG_MOTION_INFO motionInfo) {
		
		PacketParam param = new PacketParam();
		param.channel = channel;
		param.command = "MotionDetect";
    	// The caller's motionInfo is written as given.
    	param.config = motionInfo;
    	SetConfigResult pRet = new SetConfigResult();
		if (ConfigHelper.getInstance().setNewDevConfig(netSdkHandle, param, pRet)) {
			return 0;
		}else{
			return pRet.error;
		}
	}

}
