/*
 * Background task that reads a channel's VideoColor configuration into an AV_CFG_ChannelVideoColor
 * object and reports only an error code to a callback. If the caller passed null, doTask creates
 * its own object, which the caller never receives, so the values come back only through a non-null
 * object passed in and read after the callback fires.
 */
package com.mm.a.b.videocolor;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;

public class GetVideoColorTask extends AsyncLoginTask {
	private int channel;

	private AV_CFG_ChannelVideoColor color;

	public interface GetVideoColorCallback {
		/**
		 * 该接口在获取视频颜色配置信息后触发
		 * @param error 错误码
		 */
		void onVideoColorGetDone(int error);
	}

	private GetVideoColorCallback callback;

	public GetVideoColorTask(DeviceInfo device, int channel, AV_CFG_ChannelVideoColor color,
			GetVideoColorCallback callback) {
		mLoginDevice = device;
		this.channel = channel;
		this.color = color;
		this.callback = callback;
	}

	protected void notifyResult(Integer result) {
		if (callback != null) {
			callback.onVideoColorGetDone(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... values) {
		if (color == null)
			color = new AV_CFG_ChannelVideoColor();

		CallInfoParams inParam = new CallInfoParams();
		inParam.command = "VideoColor";
		inParam.channel = channel;

		CallRequest outParam = new CallRequest();
		outParam.data = color;

		// Returns the error the dispatcher stored in outParam on failure, 0 on success.
		return !ConfigDispatcher.getInstance().getNewDevConfig(handle.handle, inParam, outParam)
				? outParam.error : 0;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer) result);
	}
}
