package com.mm.a.b.videocolor;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.device.DeviceInfo;

/**
 * Serves as the callback for both tasks and forwards results to one listener, so a reply can't be
 * matched to a particular request.
 */
public class VideoColorManager implements GetVideoColorTask.GetVideoColorCallback, SetVideoColorTask.SetVideoColorCallback {
	public interface VideoColorListener {
		/**
		 * 该接口在获取视频颜色配置信息后触发
		 * @param result 错误码
		 */
		void onVideoColorGet(int result);
		/**
		 * 该接口在保存视频颜色配置信息后触发
		 * @param result 错误码
		 */
		void onVideoColorSet(int result);
	}

	private VideoColorListener listener = null;

	private static VideoColorManager instance = null;

	public synchronized static VideoColorManager getInstance() {
		if (instance == null)
			instance = new VideoColorManager();
		return instance;
	}

	@Override
	public void onVideoColorSetDone(int error) {
		if (listener != null)
			listener.onVideoColorSet(error);
	}

	/**
	 * Replaces any earlier listener; null stops forwarding.
	 */
	public void setListener(VideoColorListener listener) {
		this.listener = listener;
	}

	/**
	 * @param device 设备
	 * @param channel 查询的通道
	 * @param color 输出的视频颜色配置信息
	 */
	public void getVideoColor(DeviceInfo device, int channel, AV_CFG_ChannelVideoColor color) {
		// For channel -1 the listener gets -1 at once, and no task is run.
		if (channel == -1 && listener != null) {
			listener.onVideoColorGet(-1);
			return;
		}
		new GetVideoColorTask(device, channel, color, this).execute();
	}

	@Override
	public void onVideoColorGetDone(int error) {
		if (listener != null)
			listener.onVideoColorGet(error);
	}

	/**
	 * @param device 设备
	 * @param channel 配置的通道
	 * @param color 配置的视频颜色信息
	 */
	public void setVideoColor(DeviceInfo device, int channel, AV_CFG_ChannelVideoColor color) {
		new SetVideoColorTask(device, channel, color, this).execute();
	}
}
