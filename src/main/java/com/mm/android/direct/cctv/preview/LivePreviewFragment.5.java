package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.entity.ChannelEntity;
import com.company.NetSDK.CFG_ANALYSERULES_INFO;
import com.company.NetSDK.CFG_IVS_LETRACK_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.common.settings.PlaybackSettings;
import com.mm.android.direct.commonmodule.utility.CommonUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.dialog.CheckAlertDialog;
import com.mm.android.session.AppSession;
import com.mm.device.PartStatus;
import com.mm.device.config.CoaxialControlTask;
import com.mm.logic.device.preview.PreviewTask;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.talk.task.TalkController;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements
		OnClickListener, CoaxialControlTask.Callback,
		PreviewTask.Callback, ConfigDispatcher.ConfigDispatchListener,
		TalkController.TalkListener, VideoColorManager.VideoColorListener,
		RainBrushControlTask.RainBrushControlCallback, PreviewHelper.PreviewListener,
		TalkPanel.TalkListener, PreviewEventListener,
		CCTVMainActivity.KeyDownHandler, CCTVMainActivity.ExitCallback {

	private static int splitCount = 4;

	private enum WindowMode {
		NORMAL,
		PLAYBACK_WINDOW,
		PLAYBACK_OTHER_WINDOW,
		PUSH_WINDOW
	}

	public static LivePreviewFragment instance;
	private boolean isPushMode = false;
	private PopupWindow cloudPopup;
	private boolean isPlaybackMode = false;
	private boolean interceptBack = false;
	private boolean isPortrait = true;
	private Activity activity;
	private PlayWindow playWindow;

	private RelativeLayout bottomLayout;

	private ImageView alarmButton;

	private ImageView panelIcon;

	private ImageView alarmIcon;

	private ImageView fishEyeButton;

	private ImageView snapshotIcon;

	private ImageView recordIcon;

	private ImageView memoryIcon;

	private ImageView ivLeftArrow;

	private ImageView titleRightImage;

	private ImageView cloudIcon;

	private ImageView audioIcon2;
	private LinearLayout bottomBar3;

	private View cloudMenuLayout;// 云台控制菜单
	private ImageView cloudIcon2;

	private ImageView playIcon;
	private View bottomBar4;
	private ImageView selectedButton;
	private View controlBarB;
	private ImageView bottomIcon;
	private ImageView alarmButton2;
	private ImageView infoButton;
	private ImageView audioIconB;
	private ImageView fourSplitButton;
	private ImageView nineSplitButton;
	private ImageView sixteenSplitButton;
	private View bottomBar;
	private View bottomBar2;
	private ImageView focusIcon;
	private RelativeLayout titleLayout;

	private boolean isBusy = false;
	private ImageView captureButton;

	private boolean cloudMode = false;
	private boolean isSingleCell = false;
	private boolean maximized = false;
	private LivePreviewManager controller;
	private boolean autoTrackDisabled = false;
	private int configResult = 0;
	private CheckAlertDialog waitDialog;

	private int currentWindowIndex = 0;

	private String analyseRuleName = "VideoAnalyseRule";
	private CFG_ANALYSERULES_INFO analyseRuleInfo = new CFG_ANALYSERULES_INFO(100);
	private boolean autoTrackEnabled = false;
	private boolean autoTrackToggle = false;

	/**
	 * Counts seconds only while hideTimerRunning is true, and hides the layout in landscape alone.
	 * The test is == 5, so the hide is posted once per count; later ticks post nothing until the
	 * counter is reset.
	 */
	private class AutoHideThread extends Thread {
		@Override
		public void run() {
			while (hideTimerRunning) {
				elapsedSeconds++;
				// An interrupt does not end the loop; only hideTimerRunning does.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (elapsedSeconds == 5) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!isPortrait) { // 仅横屏模式下执行消失动画
								autoHideLayout.setVisibility(View.GONE);
								autoHideLayout.startAnimation(hideAnimation);
							}
						}
					});
				}
			}
		}
	}

	private void showNonWifiDialog(final Runnable action) {
		// A dialog that is still showing is dismissed before its reference is replaced, so two
		// dialogs are never stacked.
		if (waitDialog != null) {
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
				waitDialog = null;
			}
		}
		waitDialog = new CheckAlertDialog.Builder(activity).setCancelable(false)
				.setConfirmButton(R.string.non_wifi_play_sure, new CheckAlertDialog.OnCheckAlertButtonClickListener() {
					@Override
					public void onClick(CheckAlertDialog checkAlertDialog, int which) {
						// The toast appears only when the "allowed" box is ticked. The action runs
						// either way.
						if (PlaybackSettings.get(LivePreviewFragment.this.getActivity()).isAllowed()) {
							LivePreviewFragment.this.showToast(R.string.non_wifi_play_continue_tip);
						}
                        action.run();
					}
				})
				.setCancelButton(R.string.non_wifi_play_stop, new CheckAlertDialog.OnCheckAlertButtonClickListener() {
			@Override
			public void onClick(CheckAlertDialog check_alert_dialog, int which) {
				if (LivePreviewFragment.this.getActivity() != null) {
					// Cancelling also clears the stored permission. getActivity() is checked
					// because the fragment may be detached by then.
					PlaybackSettings.get(LivePreviewFragment.this.getActivity()).setAllowed(false);
				}
				check_alert_dialog.dismiss();
			}
		}).setCheckMessage(R.string.non_wifi_play_check_message)
				.setCheckLayoutVisible(true)
				.setChecked(PlaybackSettings.get(this.getActivity()).isAllowed())
				.setCheckText(R.string.non_wifi_play_check_text,
				new CheckAlertDialog.OnCheckChangedListener() {
					@Override
					public void onCheckChanged(
							CheckAlertDialog checkAlertDialog, boolean isChecked) {
						// The setting is saved as soon as the box changes, before any button is
						// pressed.
						PlaybackSettings.get(LivePreviewFragment.this.getActivity()).setAllowed(isChecked);
					}
				}).create();
		waitDialog.show();
	}

	/** 设备选择跳转 */
	private void openDeviceList(String type) {
		ArrayList<Integer> open_channels = new ArrayList<>();
		Map<Integer, Camera> all_cameras = playWindow.getAllCameras();
		Iterator<Integer> iter = all_cameras.keySet().iterator();
		while (iter.hasNext()) {
			int key = iter.next();
			int channel;
			if (all_cameras.get(key) instanceof RTSPCamera) {
				RTSPCamera camera = (RTSPCamera) all_cameras.get(key);
				ChannelEntity channelEntity = ChannelDao
						.getInstance(activity,
								AppSession.getSession().getUsername(3)).getChannelBySNAndNum(
										camera.getSn(), camera.getChannelNum());
				// Cameras with no matching database row are left out of the list instead of
				// failing the jump.
				if (channelEntity == null)
					continue;

				// RTSP cameras are reported as 1000000 plus the channel-database id, the same
				// encoding as the branch below, so codes from 1000000 up never clash with part
				// types.
				channel = 1000000 + channelEntity.getId();
				open_channels.add(channel);
			} else {
				DirectBaseCamera camera = (DirectBaseCamera) all_cameras
						.get(key);
				// The deviceID must be numeric text, or parseInt throws NumberFormatException and
				// the whole device list is never opened.
				int device_type = Integer.parseInt(camera.loginParam.deviceID);
				// ids from 1000000 on are channels stored in the channel database
				if (device_type < 1000000) {
					PartStatus part_status = controller
							.getPartStatus(camera);
					// Without a part status there is no channel code to report, so the camera is
					// skipped.
					if (part_status == null)
						continue;

					channel = part_status.getPartType();
				} else {
					ChannelEntity channelEntity = ChannelDao
							.getInstance(
									activity,
									AppSession
											.getSession()
											.getUsername(3))
							.getChannelBySNAndNum(
									camera.loginParam.deviceSequence,
									camera.channel);
					if (channelEntity == null)
						continue;

					channel = 1000000 + channelEntity.getId();
				}
				open_channels.add(channel);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("source", "live");
		intent.putIntegerArrayListExtra("openChannels", open_channels);
		intent.putExtra("mDeviceListIsRequest", MyApplication.getInstance().isReady);
		intent.setClass(activity, DeviceListActivity.class);
		// 120 is the request code the result of the device list comes back with.
		startActivityForResult(intent, 120);
	}

	private void resizePlayWindow(boolean reorder) {

		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		LogHelper
				.d("LivePreviewFragment",
						"screenWidth：" + width + ", screenHeight:"
								+ height, null);
		int lowSizeHeight = 0;
		// Small screens, such as 320 x 480, get 45 px off the height. With reorder that gives a
		// 320 x 275 area instead of a 320 x 320 square.
		if ((width < 480 && height < 800)
				|| (width < 800 && height < 480)) {
			lowSizeHeight = 45;
		}

		RelativeLayout.LayoutParams linearParams = null;
		if (reorder) {
			LogHelper.d("LivePreviewFragment", "lowSizeHeight:"
					+ lowSizeHeight, null);
			linearParams = new RelativeLayout.LayoutParams(width,
					width - lowSizeHeight);
		} else {
			linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		bottomLayout.setLayoutParams(linearParams);
	}

	/**
	 * Returns true only if the config was read and holds an auto-track rule. The rules stay in
	 * analyseRuleInfo for toggleAutoTrack to edit and send back.
	 */
	private boolean loadTrackRule(final LoginHandle loginHandle, final int uiChannel) {
		boolean result = false;
		long lLoginID = loginHandle.handle;
		int nChannelID = uiChannel;
		if(getDevConfig(analyseRuleName, analyseRuleInfo, lLoginID, nChannelID, 1024 * 1024)) {
			for (int i = 0; i < analyseRuleInfo.nRuleCount; i++) {
				// 366: auto-track rule
				if(analyseRuleInfo.pRuleBuf[i].dwRuleType != 366){
					continue;
				}
				// If several auto-track rules exist, the last one decides autoTrackEnabled.
				// autoTrackDisabled turns true whenever at least one such rule is found.
				autoTrackEnabled = ((CFG_IVS_LETRACK_INFO)analyseRuleInfo.pIvsRuleBuf[i]).bRuleEnable;
				autoTrackDisabled = true;
				result = true;
			}
		}
		return result;
	}

	public static boolean setNewDevConfig(String strCommand, Object objCfg, long lLoginID, int nChannelID, int nbufferSize) {
		Integer error = new Integer(0);
		Integer restart = new Integer(0);
		char[] buf = new char[nbufferSize];
		for (int i = 0; i < nbufferSize; i++) {
			buf[i] = '\0';
		}

		// Short-circuit: nothing is sent if packing into the buffer fails. The send waits up to
		// 5000 ms.
		if (INetSDK.PacketData(strCommand, objCfg, buf, nbufferSize)
				&& INetSDK.SetNewDevConfig(lLoginID, strCommand, nChannelID, buf, nbufferSize, error, restart, 5000)) {
			return true;
		}

		return false;
	}


	private void handleAlarmPush(final Bundle bundle) {
		isPushMode = bundle.getBoolean("isAlarmBoxPushEvent", false);
		if (isPushMode) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// Pushes that arrive while busy are dropped, not queued.
					if (isBusy) {
						return;
					}
					// The channel comes from the push bundle, but the snapshot uses
					// currentWindowIndex as it is when the action runs.
					final int channelId = bundle.getInt("ChannelID");
					Runnable action = new Runnable() {

						@Override
						public void run() {
							controller.startSnapshotTimer(currentWindowIndex, channelId);
						}
					};
					// Window 0's open button is hidden before the network check, even if playback
					// is then refused.
					playWindow.getWindowByPosition(0).hideOpenBtn();
					runIfNetworkAllowed(action);
				}
			});
		}
	}

	private void initTitleBar(View root) {
		titleLayout = (RelativeLayout) root.findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.VISIBLE);
		TextView center = (TextView) root.findViewById(R.id.title_center);
		center.setText(R.string.fun_preview);
		ImageView leftImage = (ImageView) root.findViewById(R.id.title_left_image);
		leftImage.setVisibility(View.VISIBLE);
		// In playback or intercept mode the back button opens the alarm box instead of going back.
		// The device-list button is hidden and gets no listener.
		if (isPlaybackMode || interceptBack) {
			leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		}

		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps that come too fast after the previous one are ignored.
				if(CommonUtils.isFastTap()) {
					return;
				}
				if(isPlaybackMode || interceptBack){
					openAlarmBox();
				}else {
					CommonUtils.handleBackPressed(LivePreviewFragment.this);
				}
			}
		});
		titleRightImage = (ImageView) root.findViewById(R.id.title_right_image);
		if(isPlaybackMode || interceptBack){
			titleRightImage.setVisibility(View.INVISIBLE);
		}else {
			titleRightImage.setVisibility(View.VISIBLE);
			titleRightImage.setOnClickListener(new  OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(CommonUtils.isFastTap()) {
						return;
					}
					openDeviceList("multiopen");
				}
			});
		}
	}

	private void onPtzClick(final View button, final boolean skipCheck) {
		if (!skipCheck && controller.isOperationBlocked()) {
			return;
		}
		// The index is captured before the worker thread starts, so a later selection change does
		// not move PTZ to another window.
		final int windowIndex = playWindow.getSelectedWindowIndex();
		// A second tap on the active PTZ button leaves PTZ mode instead of re-entering it.
		if (button.isSelected()) {
			resetPanels();
			exitPtzMode(true);
			return;
		}
		if (!controller.isSelectedWindowPlaying()) {
			return;
		}
		showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// configResult is written on the worker thread and read only in the runnable
				// posted after it. With skipCheck it stays 0, so both error branches are bypassed.
				configResult = 0;
				if (!skipCheck) {
					configResult = controller.queryPtzConfig();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// Result 5 shows the SDK's last error text, and result 4 shows the
						// no-permission message. Either way PTZ mode is not entered.
						if (configResult == 5) {
							showToastMessage(ErrorMessageUtils.getErrorMessage(INetSDK.GetLastError(),
									getActivity()));
							return;
						}
						if (configResult == 4) {
							showToast(R.string.common_msg_no_permission);
							return;
						}
						hideAllMenus();
						exitToolMode(false);
						exitFishEyeMode(false);
						playWindow.setIdentity(windowIndex);
						playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
						playWindow.disableEZoom(windowIndex);
						playWindow.enablePTZ(windowIndex);
						cloudMode = true;
						// In a one-cell page the window is already full size. Otherwise it is
						// maximized and the maximized flag records that.
						if (playWindow.getPageCellNumber() == 1) {
							isSingleCell = true;
						} else {
							isSingleCell = false;
							maximized = true;
							playWindow.maximizeWindow(windowIndex);
						}
						button.setSelected(true);
						selectedButton = (ImageView) button;
						AnimationUtils.loadAnimation(activity, R.anim.menu_slide_right);
						updatePtzPanel();
						bottomBar.setVisibility(View.GONE);
						bottomBar3.setVisibility(View.GONE);
						bottomBar2.setVisibility(View.GONE);
						cloudMenuLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	private void toggleAutoTrack(LoginHandle loginHandle, int uiChannel) {
		long lLoginID = loginHandle.handle;
		int nChannelID = uiChannel;
		for (int i = 0; i < analyseRuleInfo.nRuleCount; i++) {
			if(analyseRuleInfo.pRuleBuf[i].dwRuleType != 366){
				continue;
			}
			CFG_IVS_LETRACK_INFO temp = (CFG_IVS_LETRACK_INFO)analyseRuleInfo.pIvsRuleBuf[i];
			// The enable flag is flipped only when autoTrackToggle is set. The schedule below is
			// rewritten in every case.
			if (autoTrackToggle) {
                if (temp.bRuleEnable) {
                    temp.bRuleEnable = false;
                } else {
                    temp.bRuleEnable = true;
                }
			}

			// whole-day schedule for every day of the week
			for(int j = 0; j < 7; j++) {
				for(int k = 0; k < 10; k++) {
					temp.stuTimeSection[j][k].dwRecordMask = 22;
					temp.stuTimeSection[j][k].nBeginHour = 0;
					temp.stuTimeSection[j][k].nBeginMin = 0;
					temp.stuTimeSection[j][k].nBeginSec = 0;
					temp.stuTimeSection[j][k].nEndHour = 23;
					temp.stuTimeSection[j][k].nEndMin = 59;
					temp.stuTimeSection[j][k].nEndSec = 59;
				}
			}
		}

		// On success the local flag and toast follow the new state, and autoTrackToggle is
		// cleared. On failure the toggle stays set, so the next call flips the rule again.
		if (setNewDevConfig(analyseRuleName, analyseRuleInfo, lLoginID, nChannelID, 1024 * 1024)) {
			if (!setupAnalyseGlobal(loginHandle, uiChannel)) {
				int resId = R.string.auto_track_getting_failed;
				showToast(resId);
			}
			int resId;
			if (autoTrackEnabled) {
				autoTrackEnabled = false;
				resId = R.string.auto_track_detect_off;
			} else {
				autoTrackEnabled = true;
				resId = R.string.auto_track_detect_on;
			}
			showToast(resId);
			autoTrackToggle = false;
		} else {
			int resId = R.string.device_function_control_failed;
			showToast(resId);
		}

		// The progress dialog is dismissed on the UI thread whatever the outcome.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * The panels are reset in the way that fits the orientation. Then PTZ, fish-eye and tool modes
	 * are all left with the same turnOff flag.
	 */
	private void refreshToolbar(boolean turnOff) {
		if (isPortrait) {
			hideAllMenus();
			showMainMenu();
		} else {
			resetPanels();
			if (selectedButton != null) {
				selectedButton.setSelected(false);
				removeOverlayViews();
			}
		}
		exitPtzMode(turnOff);
		exitFishEyeMode(turnOff);
		exitToolMode(turnOff);
	}

	private void updateButtonStates(boolean canPlayback, int windowMode) {
		int selectedWindowIndex = playWindow.getSelectedWindowIndex();
		if (canPlayback) {
			// The playback controls stay active only when both the pending and the selected window
			// equal windowMode. Every other control is then greyed out and the method returns
			// early.
			if (controller.getPendingWindowIndex() == windowMode
					&& selectedWindowIndex == windowMode) {
				ivLeftArrow.setSelected(true);
				memoryIcon.setSelected(true);

				CommonUtils.setViewEnabledWithFade(ivLeftArrow, true);
				CommonUtils.setViewEnabledWithFade(memoryIcon, true);

				CommonUtils.setViewEnabledWithFade(captureButton, false);
				CommonUtils.setViewEnabledWithFade(panelIcon, false);
				CommonUtils.setViewEnabledWithFade(alarmButton, false);
				CommonUtils.setViewEnabledWithFade(cloudIcon, false);
				CommonUtils.setViewEnabledWithFade(snapshotIcon, false);
				CommonUtils.setViewEnabledWithFade(fishEyeButton, false);
				CommonUtils.setViewEnabledWithFade(alarmIcon, false);
				CommonUtils.setViewEnabledWithFade(cloudIcon2, false);
				CommonUtils.setViewEnabledWithFade(bottomIcon, false);
				CommonUtils.setViewEnabledWithFade(recordIcon, false);
				CommonUtils.setViewEnabledWithFade(audioIcon2, false);
				CommonUtils.setViewEnabledWithFade(bottomBar4, false);
				CommonUtils.setViewEnabledWithFade(controlBarB, false);
				CommonUtils.setViewEnabledWithFade(alarmButton2, false);
				CommonUtils.setViewEnabledWithFade(infoButton, false);
				CommonUtils.setViewEnabledWithFade(audioIconB, false);

				return;
			}

			// Playback is possible but for another window, so the arrow and memory controls are
			// disabled while the rest are enabled below.
			ivLeftArrow.setSelected(false);
			memoryIcon.setSelected(false);
			CommonUtils.setViewEnabledWithFade(ivLeftArrow, false);
			CommonUtils.setViewEnabledWithFade(memoryIcon, false);
		} else {
			ivLeftArrow.setSelected(false);
			memoryIcon.setSelected(false);
			CommonUtils.setViewEnabledWithFade(ivLeftArrow, true);
			CommonUtils.setViewEnabledWithFade(memoryIcon, true);
		}

		CommonUtils.setViewEnabledWithFade(captureButton, true);
		CommonUtils.setViewEnabledWithFade(panelIcon, true);
		CommonUtils.setViewEnabledWithFade(alarmButton, true);
		CommonUtils.setViewEnabledWithFade(cloudIcon, true);
		CommonUtils.setViewEnabledWithFade(snapshotIcon, true);
		CommonUtils.setViewEnabledWithFade(fishEyeButton, true);
		CommonUtils.setViewEnabledWithFade(alarmIcon, true);
		CommonUtils.setViewEnabledWithFade(cloudIcon2, true);
		CommonUtils.setViewEnabledWithFade(bottomIcon, true);
		CommonUtils.setViewEnabledWithFade(recordIcon, true);
		CommonUtils.setViewEnabledWithFade(audioIcon2, true);
		CommonUtils.setViewEnabledWithFade(bottomBar4, true);
		CommonUtils.setViewEnabledWithFade(controlBarB, true);
		CommonUtils.setViewEnabledWithFade(alarmButton2, true);
		CommonUtils.setViewEnabledWithFade(infoButton, true);
		CommonUtils.setViewEnabledWithFade(audioIconB, true);
	}

	private void showSplitPopup(View viewAnchor) {
		View popupRoot = View.inflate(activity,
				R.layout.preview_choose_split_layout, null);
		// The popup is only built and kept in cloudPopup here. Showing it is left to the caller.
		cloudPopup = new PopupWindow(
				popupRoot,
				getResources().getDimensionPixelOffset(
						R.dimen.popup_up_split_width),
				getResources().getDimensionPixelOffset(
						R.dimen.popup_up_split_height));
		// PopupWindow needs a background for outside touches to dismiss it.
		cloudPopup.setBackgroundDrawable(new BitmapDrawable());
		cloudPopup.setOutsideTouchable(true);
		cloudPopup.setFocusable(true);
		cloudPopup
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});

		fourSplitButton = (ImageView) popupRoot
				.findViewById(R.id.livepreview_foursplit_btn);
		fourSplitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSplitMode(4);
			}
		});

		nineSplitButton = (ImageView) popupRoot
				.findViewById(R.id.livepreview_ninesplit_btn);
		nineSplitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSplitMode(9);
			}
		});

		sixteenSplitButton = (ImageView) popupRoot
				.findViewById(R.id.livepreview_sixteensplit_btn);
		sixteenSplitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSplitMode(16);
			}
		});
	}
}
