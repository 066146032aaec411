package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CB_fAttachVK;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.NET_VKINFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.config.playback.PlaybackSettings;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.PreviewChannelRecorder;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.setting.UniSettingFragment;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.session.AppSession;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.playback.PlaybackTask;
import com.mm.business.common.talk.TalkTask;
import com.mm.device.config.CoaxialControlTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.device.Channel;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PreChannelDao;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.PlayWindow;
import com.mm.util.date.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment
		implements
		View.OnClickListener,
		CoaxialControlTask.Callback,
		VideoColorManager.VideoColorListener,
		RainBrushQueryTask.RainBrushQueryCallback,
		RainBrushControlTask.RainBrushControlCallback,
		ConfigDispatcher.ConfigDispatchListener,
		TalkTask.TalkListener,
		PreviewEvents.PreviewCallbackExtra,
		PreviewListener,
		PreviewCallback2,
		CCTVMainActivity.ExitCallback,
		CCTVMainActivity.KeyDownHandler {

	public static LivePreviewFragment instance;

	private ImageView playIcon;

	private ImageView flashlightButton;

	private ImageView bottomIcon;

	private ImageView cloudIcon2;

	private ImageView ptzButton;

	private ImageView cloudIcon;

	private ImageView selectedButton;

	private View helpView;

	private View bottomPanel;

	private int mSplitIndex;

	private ImageView alarmOutButton;

	private View controlBarB;

	private ImageView audioIconB;

	private View fullscreenPanel;

	private View mPanelB;

	private View bottomBar;

	private PopupWindow favoritePopup;

	private View mBtnFullscreenLandscape;

	private View mTabSubStream;

	private View mTabMainStream;

	private com.mm.android.direct.cctv.preview.control.PreviewController previewController;

	private ImageView fishEyeButton;

	private LivePreviewManager controller;

	private Activity activity;

	private View rootView;

	private RelativeLayout controlLayout;

	private PlayWindow playWindow;

	private LinearLayout container;

	private ImageView canvasChangeButton;

	private ImageView alarmButton2;

	private View mPanelTop;

	private boolean isPushMode = false;

	private boolean isPlaybackMode = false;

	private boolean interceptBack = false;

	// 竖屏状态
	private boolean isPortrait = true;

	private boolean isTalking = false;

	private boolean alarmOutActive = false;

	private boolean isPresetShown = false;

	private boolean firstStart = true;

	private int mTalkId = -1;

	private int mScrollHalfWidth = 0;

	/**
	 * 计时五秒后隐藏自动隐藏的布局
	 */
	private class AutoHideThread extends Thread {
		@Override
		public void run() {
			while (LivePreviewFragment.this.isAutoHideRunning) {
				LivePreviewFragment.this.idleSeconds++;
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Fires only when the count equals 5, so the hide runs once per idle period.
				// Another reset of idleSeconds to 0 is needed to arm it again. If the screen is
				// portrait at that moment, the hide is skipped until the next reset.
				if (LivePreviewFragment.this.idleSeconds == 5) {
					// View changes are posted to uiHandler because this loop runs off the UI
					// thread.
					LivePreviewFragment.this.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!LivePreviewFragment.this.isPortrait) {
								LivePreviewFragment.this.autoHideLayout.setVisibility(View.GONE);
								LivePreviewFragment.this.autoHideLayout.startAnimation(LivePreviewFragment.this.hideAnimation);
							}
						}
					});
				}
			}
		}
	}

	private enum WindowMode {
		/**
		 * 普通的画面
		 */
		NORMAL,
		/**
		 * 回放的窗口
		 */
		PLAYBACK_WINDOW,

		/**
		 * 其他的窗口
		 */
		PLAYBACK_OTHER_WINDOW,
		/**
		 * 推送窗口模式
		 */
		PUSH_WINDOW
	}

	public enum SplitMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
	}

	/**
	 * 检索录像文件
	 */
	private void searchRecordFiles() {
		DeviceInfo deviceInfo = null;
		Channel channel = null;
		WinCell cell = (WinCell) playWindow.getFlag(playWindow.getSelectedWindowIndex(), "winCell");
		int channelID = 0;
		if (previewController.isTalkSupported()) {
			if (cell != null) {
				String deviceSN = cell.getSn(); //设备 SN
				int winChannelId = cell.getChannelNum();
				// The camera attached to the window overrides the serial number and channel number
				// stored on the cell, for both cloud and direct cameras.
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
					RTSPCamera cloutCamera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					String sn = cloutCamera.getSn();
					int channelNum = cloutCamera.getChannelNum();
					deviceSN = sn;
					winChannelId = channelNum;
				} else if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof DirectBaseCamera) {
					DirectBaseCamera direct = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					String sn = direct.getLoginParam().deviceSequence;
					int channelNum = direct.getChannel();
					deviceSN = sn;
					winChannelId = channelNum;
				}
				ChannelDao channelDao = ChannelDao.getInstance(activity, AppSession.getUserInfo().getUsername(3));
				ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(deviceSN, winChannelId);
				if (channelEntity == null) {
					channelEntity = channelDao.getChannelEntityById(cell.getChannelId() - 1000000);
				}
				if (channelEntity == null) {
					return;
				}
				// Channel IDs from ChannelDao are shifted up by 1000000 on the way out, so entity
				// 7 becomes 1000007. Line 247 undoes this for the fallback lookup, and the
				// playback screen receives the shifted value.
				channelID = channelEntity.getId() + 1000000;

				channel = channelEntity.toChannel();
				DeviceDao devDao = DeviceDao.getInstance(activity, AppSession.getUserInfo().getUsername(3));
				DeviceEntity entity = devDao.getDeviceBySN(channelEntity.getDeviceSN());
				deviceInfo = entity.toDevice();
				String realUserName = Easy4IpComponentApi.instance()
						.AesDecrypt256(AppSession.getConfig().getKey(), deviceInfo.getUsername());
				deviceInfo.setUsername(realUserName);
			}
		} else {
			if (cell != null) {
				channelID = cell.getChannelId();
				channel = ChannelDao2.getInstance().getChannelById(channelID);
				deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelID);
			}
		}

		if (channel == null) {
			return;
		}

		if (deviceInfo == null) {
			return;
		}
		Date currentDate = new Date();
		// The search covers the last hour: 60 * 60 * 1000 = 3,600,000 ms before now.
		NET_TIME startTime = DateUtils.toNetTime(new Date(currentDate.getTime() - 60 * 60 * 1000));
		NET_TIME endTime = DateUtils.toNetTime(currentDate);
		showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
		// Copied into a local variable so the anonymous callback can read it.
		int channelRef = channelID;
		new PlaybackTask(playWindow.getSelectedWindowIndex(), deviceInfo, channel, startTime, endTime, -1,
				new PlaybackTask.PlaybackCallback() {
					@Override
					public void onResult(int nHandle, int nError, DeviceInfo device, Channel resultChannel, List<NET_RECORDFILE_INFO> fileList, int beginNum,
							int endNum, boolean isFinished, String error, long diffSec) {
						// The result can arrive after the fragment is detached, so the UI is
						// touched only while it is still added.
						if (isAdded()) {
							dismissProgress();
							if (fileList.size() > 0) {
								if (getActivity() != null && getActivity() instanceof CCTVMainActivity) {
									((CCTVMainActivity)getActivity()).showPlayback(channelRef);
								}
							} else {
								showToast3(com.mm.android.direct.qseeplus.R.string.pb_no_record);
							}
						}
					}
				}, false, new CB_fAttachVK() {
			@Override
			public void invoke(long arg1, long arg2, int arg3, NET_VKINFO arg4) {
			}
		}).execute();
	}

	// 顶部的TAB选中
	private void selectTab(View view) {
		if (controller.isSelectedLocalDevice()) {
			return;
		}
		if (!controller.isSelectedStreamPlayed()) {
			return;
		}
		// Tapping the tab that is already selected closes the menus and returns to the main menu.
		if (selectedButton == view) {
			hideAllMenus();
			showMainMenu();
			return;
		}
		// Other modes are left before the new tab is marked selected. The panel shown depends on
		// orientation.
		exitAllModes(true);
		selectedButton = (ImageView) view;
		view.setSelected(true);
		(isPortrait ? fullscreenPanel : mPanelB).setVisibility(View.VISIBLE);
	}

	private void takeSnapshot() {
		int windowIndex = playWindow.getSelectedWindowIndex();
		if (!playWindow.isStreamPlayed(windowIndex)) {
			return;
		}
		DirectBaseCamera windowCamera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
		DeviceInfo deviceInfo = null;
		LoginHandle loginHandle;
		// A device ID of at least 1000000 marks an entry kept in DeviceDao; the stored row ID is
		// the device ID minus 1000000, so device ID 1000012 reads row 12.
		if (Integer.parseInt(windowCamera.loginParam.deviceID) >= 1000000) {
			DeviceEntity eleDevEntity = DeviceDao.getInstance(activity, AppSession.getUserInfo().getUsername(3))
					.getDeviceById(Integer.parseInt(windowCamera.loginParam.deviceID) - 1000000);
			if (eleDevEntity != null) {
				String realUserName = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getConfig().getKey(), eleDevEntity.getPassWord());
				deviceInfo = eleDevEntity.toDevice();
				deviceInfo.setUsername(realUserName);
				loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
				// Asks the device for a key frame on this channel before recording starts. The
				// login is released right after.
				INetSDK.MakeKeyFrame(loginHandle.handle, windowCamera.channel, 0);
				LoginManager.instance().release(String.valueOf(eleDevEntity.toDevice().getId()));
			}
		} else {
			deviceInfo = controller.getDeviceByWin(playWindow.getSelectedWindowIndex());
			if (deviceInfo != null) {
				loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
				INetSDK.MakeKeyFrame(loginHandle.handle, windowCamera.channel, 0);
				LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
			}
		}

		// This toggles recording. It starts when the window is playing and not recording;
		// otherwise it stops. The start time is kept per window so an early stop can be ignored.
		if (!playWindow.isRecording(windowIndex) && playWindow.isStreamPlayed(windowIndex)) {
			String directory = null;
			// Playback, push and back-intercept sessions save into a separate "alarmbox" folder.
			if (isPlaybackMode || isPushMode || interceptBack) {
				directory  = com.mm.android.direct.commonmodule.utility.StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "alarmbox/" + "video/";
			} else {
				directory = com.mm.android.direct.commonmodule.utility.StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "video/";
			}
			controller.startRecording(windowIndex, directory, 2);
			long currentTime = System.currentTimeMillis();
			playWindow.addFlag(windowIndex, "startTime", currentTime);
		} else {
			if (playWindow.getFlag(windowIndex, "startTime") != null) {
				long startTime = (long) playWindow.getFlag(windowIndex, "startTime");
				long currentTime = System.currentTimeMillis();
				// A stop requested less than 1000 ms after the start is ignored, so a double tap
				// does not end the recording at once.
				if (currentTime - startTime < 1000) {
					return;
				}
			}
			controller.stopRecording(windowIndex, 2);
		}
	}

	/**
	 * Same recording toggle as takeSnapshot, without the key frame request.
	 */
	private void takeSnapshotOnly() {
		int windowIndex = playWindow.getSelectedWindowIndex();
		if (!playWindow.isRecording(windowIndex) && playWindow.isStreamPlayed(windowIndex)) {
			String directory = null;
			if (isPlaybackMode || isPushMode || interceptBack) {
				directory  = com.mm.android.direct.commonmodule.utility.StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "alarmbox/" + "video/";
			} else {
				directory = com.mm.android.direct.commonmodule.utility.StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "video/";
			}
			controller.startRecording(windowIndex, directory, 2);
			long currentTime = System.currentTimeMillis();
			playWindow.addFlag(windowIndex, "startTime", currentTime);
		} else {
			if (playWindow.getFlag(windowIndex, "startTime") != null) {
				long startTime = (long) playWindow.getFlag(windowIndex, "startTime");
				long currentTime = System.currentTimeMillis();
				if (currentTime - startTime < 1000) {
					return;
				}
			}
			controller.stopRecording(windowIndex, 2);
		}
	}

	private void openTalkActivity() {
		// alarmOutActive blocks a second launch while an activity started from here is still open.
		// It is shared with openChannelDialog.
		if (!alarmOutActive) {
			Intent intent = new Intent();
			intent.putExtra("talkId", mTalkId);
			intent.setClass(activity, DeviceTalkActivity.class);
			startActivityForResult(intent, 122);
			alarmOutActive = true;
		}
	}

	private void alarmOutControl() {
		if (!controller.isSelectedStreamPlayed()) {
			return;
		}
		// While talking, the button handles the door call instead of toggling audio.
		if (isTalking) {
			isPresetShown = true;
			handleDoorCall(true);
		} else {
			controller.toggleAudio(playWindow.getSelectedWindowIndex());
		}
	}

	private void showStop() {
		removeOverlayViews();
		exitPtzMode(true);
		bottomBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示收藏夹
	 */
	private void showPopupMenu() {
		loadChannelList();
		favoritePopup.showAtLocation(playWindow, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 设备通道
	 */
	private void openChannelDialog() {
		int channelId = 0;
		if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
			RTSPCamera cloutCamera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());

			ChannelDao channelDao = ChannelDao.getInstance(activity,
					AppSession.getUserInfo().getUsername(3));
			String sn = cloutCamera.getSn();
			int channelNum = cloutCamera.getChannelNum();
			ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(sn, channelNum);
			// Same 1000000 shift as in searchRecordFiles, so the dialog gets an ID in the same
			// range as the other cloud channel IDs.
			channelId = channelEntity.getId() + 1000000;
		} else {
			DirectBaseCamera windowCamera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
			if (windowCamera == null) {
				return;
			}
			// Below 1000000 the channel comes from the controller; at or above it, the channel is
			// looked up by serial number and channel number.
			if (Integer.parseInt(windowCamera.loginParam.deviceID) < 1000000) {
				Channel directChannel = controller.findPartStatus(windowCamera);
				if (directChannel == null) {
					return;
				}
				channelId = directChannel.getId();
			} else {
				ChannelDao channelDao = ChannelDao.getInstance(activity,
						AppSession.getUserInfo().getUsername(3));
				String sn = windowCamera.loginParam.deviceSequence;
				int channelNum = windowCamera.channel;
				ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(sn, channelNum);
				channelId = channelEntity.getId() + 1000000;
			}
		}
		if (!alarmOutActive) {
			Intent intent = new Intent();
			intent.putExtra("type", 5);
			intent.putExtra("channel_id", channelId);
			intent.setClass(activity, DialogActivity.class);
			startActivityForResult(intent, 5);
			alarmOutActive = true;
		}
	}

	/***
	 * 隐藏所有展开面板
	 */
	private void hideTabPanels() {
		if (selectedButton != null) {
			selectedButton.setSelected(false);
		}
		// Both panels are hidden whatever the orientation, since either one may be open.
		fullscreenPanel.setVisibility(View.GONE);
		mPanelB.setVisibility(View.GONE);

		showMainMenu();
	}

	/***
	 * 更新声音状态
	 */
	private void updateAudioState() {
		if (isPortrait) {
			mBtnFullscreenLandscape.setSelected(controller.isSelectedStreamPlayed());
		} else {
			audioIconB.setSelected(controller.isSelectedStreamPlayed());
		}

	}

	/****
	 * 播放所有通道
	 */
	private void autoPlayAllChannels() {
		// Runs only on the first start. The memory playback flag is cleared before the tip is
		// shown, so the tip appears once.
		if (firstStart) {
			if (PlaybackSettings.getInstance(activity).isMemoryPlayback() &&
					PreChannelDao.getInstance().getPreChannel() != null) {
				PlaybackSettings.getInstance(activity).setMemoryPlayback(false);
				showMemoryPlaybackTip();
			} else if (PlaybackSettings.getInstance(activity).isAllTypePlayback()) {
				Runnable playAllTypeChannelsMethod = new Runnable() {
					@Override
					public void run() {
						Log.d("LivePreviewFragment", "playAllTypeChannels end: " + System.currentTimeMillis());
						showProgress(getString(com.mm.android.direct.qseeplus.R.string.common_msg_wait), false);
						controller.restorePreview();
					}
				};
				runIfNetworkAllowed(playAllTypeChannelsMethod);
			}
		}
	}

	private void showMemoryPlaybackTip() {
		new CommonAlertDialog.Builder(getActivity())
				.setMessage(com.mm.android.direct.qseeplus.R.string.set_memory_playback_tip).setCancelable3(false)
				.setConfirmButton(com.mm.android.direct.qseeplus.R.string.set_memory_playback_sure,
						new CommonAlertDialog.OnAlertButtonClickListener() {
							@Override
							public void onClick(CommonAlertDialog dialog, int which) {
								if (getActivity() != null && getActivity() instanceof CCTVMainActivity) {
									Fragment settingFragment = new UniSettingFragment();
									Bundle args = new Bundle();
									args.putInt("general_goto", 1);
									settingFragment.setArguments(args);
									((CCTVMainActivity) getActivity()).switchFragment(settingFragment);
									((CCTVMainActivity) getActivity()).selectSettingsTab();
								}
							}
						})
				.setCancelButton(com.mm.android.direct.qseeplus.R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
					@Override
					public void onClick(CommonAlertDialog dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private int adjustLevel(int level, boolean increase) {
		if (increase) {
			level += 10;
		} else {
			level -= 10;
		}

		// The level moves in steps of 10, clamped to [0, 100]. For example, 95 up gives 100 and 5
		// down gives 0.
		if (level > 100) {
			level = 100;
		}
		if (level < 0) {
			level = 0;
		}

		return level;
	}

	private int computeScrollHalfWidth(HorizontalScrollView scrollView) {
		// The value is cached only once it is positive. Before layout the content width may be 0,
		// which gives a negative result that is computed again on the next call.
		if (mScrollHalfWidth > 0) {
			return mScrollHalfWidth;
		}

		LinearLayout contentView = (LinearLayout) scrollView.getChildAt(0);
		// Content width minus half of 82 dp. With 1000 px of content and 82 dp = 164 px, the
		// result is 1000 - 82 = 918.
		mScrollHalfWidth = contentView.getWidth();
		mScrollHalfWidth -= CommonUtils3.dipToPx(activity, 82.0F) / 2;
		return mScrollHalfWidth;
	}

	private LoginHandle loginDevice(DeviceInfo deviceInfo) {
		LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
		// A handle of 0 means the login failed. The toast is posted to the UI thread because this
		// may run on a worker thread. The handle is still returned, so callers must check it.
		if (handle.handle == 0L) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(ErrorMessageUtils.getErrorMessage(handle.errorCode, activity));
				}
			});
		}
		return handle;
	}

	/**
	 * 切换主辅码流
	 */
	private void switchStreamType(int windowIndex, int streamType, View view) {
		// In cloud mode the stream is always switched. On the direct path nothing happens when the
		// type is unchanged or no camera is attached.
		if (previewController.isCloudMode()) {
			RTSPCamera cloudCamera = (RTSPCamera) playWindow.getCamera(windowIndex);
			playWindow.stop(windowIndex);
			controller.switchCloudStream(windowIndex, cloudCamera, streamType);
		} else {
			DirectBaseCamera windowCamera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
			if (windowCamera == null) {
				return;
			}
			if (windowCamera.getStreamType() == streamType) {
				return;
			}
			// The camera is stopped, added again and replayed so the new stream type takes effect.
			// The channel is then recorded as recently previewed.
			windowCamera.setStreamType(streamType);
			playWindow.stop(windowIndex);
			playWindow.addCamera(windowIndex, windowCamera);
			playWindow.playAsync(windowIndex);
			Channel channel = ChannelDao2.getInstance().getChannelByDeviceAndNum(
					Integer.valueOf(windowCamera.loginParam.deviceID).intValue(), windowCamera.channel);
			PreviewChannelRecorder.getInstance().record(Integer.valueOf(channel.getId()));
			controller.updateStreamState(false);
		}
		View selectedTab;
		// Stream type 2 selects the sub-stream tab; any other value selects the main-stream tab.
		if (streamType == 2) {
			mTabMainStream.setSelected(false);
			selectedTab = mTabSubStream;
		} else {
			mTabSubStream.setSelected(false);
			selectedTab = mTabMainStream;
		}
		selectedTab.setSelected(true);
	}

	private void sendHandlerMessage(int arg1, String obj, int what) {
		Message message = uiHandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.obj = obj;
		uiHandler.sendMessage(message);
	}

	private void sendHandlerMessage(int arg1, String obj, int what, int arg2) {
		Message message = uiHandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.obj = obj;
		message.arg2 = arg2;
		uiHandler.sendMessage(message);
	}

	/**
	 * The values travel in the Bundle under the keys "num", "textName", "error" and "code", not in
	 * arg1 or obj.
	 */
	private void sendErrorMessage(int num, String error, String textName, int what, int code) {
		Message message = uiHandler.obtainMessage();
		message.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt("num", num);
		bundle.putString("textName", textName);
		bundle.putString("error", error);
		bundle.putInt("code", code);
		message.setData(bundle);
		uiHandler.sendMessage(message);
	}

	/**
	 * 根据参数播放云设备通道或分组通道
	 */
	private void startPreviewFromArguments(Bundle bundle) {
		String previewType = bundle.getString("previewType");
		Handler handler;
		Runnable runnable;
		// "cloud" plays every channel of one device found by serial number. Any other type plays
		// the group IDs in "gIds".
		if (previewType != null && previewType.equals("cloud")) {
			String deviceSN = bundle.getString("deviceSN");
			handler = this.uiHandler;
			runnable = new Runnable() {
				@Override
				public void run() {
					DeviceEntity deviceBySN = DeviceDao.getInstance(activity,
							AppSession.getUserInfo().getUsername(3)).getDeviceBySN(deviceSN);
					if (deviceBySN != null) {
						List<ChannelEntity> channelListBySN = ChannelDao.getInstance(activity,
								AppSession.getUserInfo().getUsername(3)).getChannelListBySN(deviceSN);
						// Devices with platform value 2 go through playPlatformChannels instead of
						// playChannels.
						if (deviceBySN.getDevPlatform() == 2) {
							controller.playPlatformChannels(channelListBySN);
							return;
						}
						controller.playChannels(channelListBySN);
					}
				}
			};
		} else {
			ArrayList<Integer> groupIds = bundle.getIntegerArrayList("gIds");
			// With no group IDs nothing is posted.
			if (groupIds == null) {
				return;
			}
			if (groupIds.isEmpty()) {
				return;
			}
			handler = this.uiHandler;
			runnable = new Runnable() {
				@Override
				public void run() {
					Runnable playTask = new Runnable() {
						@Override
						public void run() {
							controller.playGroupChannels(groupIds);
						}
					};
					// The play task is skipped if the fragment has lost its activity before the
					// posted runnable runs.
					if (getActivity() != null) {
						runIfNetworkAllowed(playTask);
					}
				}
			};
		}
		// The work is posted, not run inline, so it runs after the current UI message finishes.
		handler.post(runnable);
	}

	private void initViews(View rootView) {
		initTitleBar(rootView);
		bindPtzGuide(rootView);
		bindSwitchViews(rootView);
		initPlayWindow(rootView);
		initDeletePopup();
		initMenuButtons(rootView);
		initViews2(rootView);
		findLandscapeViews(rootView);
		toggleFullscreen();
		adjustLayoutHeight();
	}
}
