/*
 * Reads the recording configuration of one channel through RecordManager. It delivers the code and
 * the filled CFG_RECORD_INFO to a callback.
 */
package com.mm.logic.module.record;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class RecordQueryTask extends AsyncLoginTask {

	private RecordQueryCallback callback;
	private CFG_RECORD_INFO recordInfo;
	private int channel;

	public static interface RecordQueryCallback {
		void onResult(int code, CFG_RECORD_INFO recordInfo);
	}

	public RecordQueryTask(DeviceInfo loginDevice, int channel,
			RecordQueryCallback callback) {
		this.mLoginDevice = loginDevice;
		this.channel = channel;
		this.callback = callback;
		// Each task makes a fresh object for doTask to fill. The callback receives it even when
		// the read fails, so check the code first.
		recordInfo = new CFG_RECORD_INFO();
	}

	protected void deliverResult(Integer code) {
		if (callback != null) {
			callback.onResult(code, recordInfo);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		return RecordManager.getInstance().getRecordInfo(loginHandle.handle,
				channel, recordInfo);
	}

	@Override
	protected void onPostExecute(Object code) {
		deliverResult((Integer) code);
	}
}
