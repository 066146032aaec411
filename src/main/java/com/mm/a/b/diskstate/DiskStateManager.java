/*
 * Singleton that starts an asynchronous disk-state query for a device and relays each result to
 * one registered listener, dropping the device id that the task supplies. Set the listener before
 * querying; while none is set, results are discarded.
 */
package com.mm.a.b.diskstate;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.device.DeviceInfo;

public class DiskStateManager implements GetDiskStateTask.DiskStateCallback {
	private static DiskStateManager instance = null;
	
	private DiskStateListener listener = null;

	public static DiskStateManager getInstance() {
		if (instance == null)
			instance = new DiskStateManager();
		return instance;
	}

	@Override
	public void onDiskState(int error, int id, SDK_HARDDISK_STATE state) {
		if (listener != null)
			listener.onDiskState(error, state);
	}

	public void setListener(DiskStateListener listener) {
		this.listener = listener;
	}

	/**
	 * @param device 设备
	 */
	public void queryDiskState(DeviceInfo device) {
		// Each call runs a new task, and its result comes back through onDiskState above.
		new GetDiskStateTask(device, this).execute();
	}

	public interface DiskStateListener {
		/**
		 * 该接口在获取硬盘状态后触发
		 * @param result 错误码
		 * @param state 输出的硬盘状态
		 */
		void onDiskState(int result, SDK_HARDDISK_STATE state);
	}
}
