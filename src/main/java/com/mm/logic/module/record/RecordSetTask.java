/*
 * Writes a caller-supplied recording configuration to one channel through RecordManager. It
 * reports only the resulting code, 0 meaning success, to a callback.
 */
package com.mm.logic.module.record;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class RecordSetTask extends AsyncLoginTask {

	private RecordSetCallback callback;
	private int channel;
	private CFG_RECORD_INFO recordInfo;

	public static interface RecordSetCallback {
		void onResult(int code);
	}

	public RecordSetTask(DeviceInfo loginDevice, int channel,
			CFG_RECORD_INFO recordInfo, RecordSetCallback callback) {
		this.mLoginDevice = loginDevice;
		this.channel = channel;
		// Only the reference is kept and it is sent in doTask. Any changes made to the object
		// before doTask runs are what gets written.
		this.recordInfo = recordInfo;
		this.callback = callback;
	}

	protected void deliverResult(Integer code) {
		if (callback != null) {
			callback.onResult(code);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		return RecordManager.getInstance().setRecordInfo(loginHandle.handle,
				channel, recordInfo);
	}

	@Override
	protected void onPostExecute(Object code) {
		deliverResult((Integer) code);
	}
}
