/*
 * Queries disk state from a logged-in device and reports a status code with the first disk's used
 * and free space to a callback. doTask stores the space values in fields, and deliverResult reads
 * them later.
 */
package com.mm.devicectrl;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class DiskStateTask extends AsyncLoginTask {
	
    private DiskStateCallback callback;
    private int usedSpace;
    private int freeSpace;
    
	public static interface DiskStateCallback{
		void onResult(int code, int usedSpace, int freeSpace);
	}
	
	public DiskStateTask(DeviceInfo loginDevice, DiskStateCallback callback) {
		mLoginDevice = loginDevice;
		this.callback = callback;
	}

	protected void deliverResult(Integer code) {
		if (callback != null) {
			callback.onResult(code, usedSpace, freeSpace);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		// Result codes are -1 when the query fails, 1 when at least one disk is reported and 0
		// when none is. For -1 or 0, usedSpace and freeSpace keep their default of 0.
		int error = -1;
		SDK_HARDDISK_STATE diskinfo = new SDK_HARDDISK_STATE();
		if (!INetSDK.QueryDevState(loginHandle.handle,
				4, diskinfo, 5000)) {
			error = -1;
		} else {
			if (diskinfo.dwDiskNum > 0) {
				error = 1;
				NET_DEV_DISKSTATE[] diskstate = diskinfo.stDisks;
				NET_DEV_DISKSTATE disk = diskstate[0];
				freeSpace = disk.dwFreeSpace;
				int totalSpace = disk.dwVolume;
				// Only the first disk counts. For example, dwVolume 1000 and dwFreeSpace 300 give
				// usedSpace 700.
				usedSpace = totalSpace - freeSpace;
			}else{
				error = 0;
			}
		}
		return error;
	}

	@Override
	protected void onPostExecute(Object code) {
		deliverResult((Integer) code);
	}
}
