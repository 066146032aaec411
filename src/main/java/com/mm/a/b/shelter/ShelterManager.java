package com.mm.a.b.shelter;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.device.DeviceInfo;

public class ShelterManager {
	private static ShelterManager instance = null;
	
	/**
	 * Created on first use; every later call returns the same manager.
	 */
	public static ShelterManager getInstance() {
		if (instance == null)
			instance = new ShelterManager();
		return instance;
	}
	
	/**
	 * @param device 设备
	 * @param channel 配置的通道
	 * @param info 配置信息
	 * @param callback 回调
	 */
	public void setShelter(DeviceInfo device, int channel, CFG_SHELTER_INFO info, SetShelterTask.SetShelterCallback callback) {
		// Each call starts its own task, and the outcome arrives only through the callback.
		new SetShelterTask(device, channel, info, callback).execute();
	}
	
	/**
	 * @param device 设备
	 * @param channel 查询的通道
	 * @param callback 回调
	 */
	public void getShelter(DeviceInfo device, int channel, GetShelterTask.GetShelterCallback callback) {
		new GetShelterTask(device, channel, callback).execute();
	}
}
