/*
 * Background task that writes a caller-supplied video color configuration for one channel through
 * ConfigDispatcher and reports the error code to a callback. The request carries the VideoColor
 * command, the channel and the config object; on failure the code comes from INetSDK.GetLastError
 * rather than from the SetConfigResult object.
 */
package com.mm.a.b.videocolor;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

public class SetVideoColorTask extends AsyncLoginTask {
	private int channel;

	private AV_CFG_ChannelVideoColor color;

	private SetVideoColorCallback callback;

	public interface SetVideoColorCallback {
		/**
		 * 该接口在保存视频颜色配置信息后触发
		 * @param result 错误码
		 */
		void onVideoColorSetDone(int result);
	}

	public SetVideoColorTask(DeviceInfo device, int channel, AV_CFG_ChannelVideoColor color,
			SetVideoColorCallback callback) {
		mLoginDevice = device;
		this.channel = channel;
		this.color = color;
		this.callback = callback;
	}

	/**
	 * With a null callback the result is dropped.
	 */
	protected void notifyResult(Integer result) {
		if (callback != null) {
			callback.onVideoColorSetDone(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... values) {
		PacketParam inParam = new PacketParam();
		inParam.command = "VideoColor";
		inParam.channel = channel;
		inParam.config = color;

		SetConfigResult outParam = new SetConfigResult();
		return !ConfigDispatcher.getInstance().setNewDevConfig(handle.handle, inParam, outParam)
				? INetSDK.GetLastError() : 0;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Unboxes the Integer returned by doTask and hands it to notifyResult.
		notifyResult((Integer) result);
	}
}
