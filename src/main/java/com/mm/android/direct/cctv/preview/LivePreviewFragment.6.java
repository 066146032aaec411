package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CFG_ANALYSEGLOBAL_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.playwindow.PlayWindowPolicy;
import com.mm.android.direct.cctv.preview.control.PreviewController;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.talk.task.TalkController;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, CoaxialControlTask.Callback,
	VideoColorManager.VideoColorListener, RainBrushQueryTask.RainBrushQueryCallback,
	RainBrushControlTask.RainBrushControlCallback, ConfigDispatcher.ConfigDispatchListener,
	TalkController.TalkListener, PreviewAssistant.PreviewCallbackExtra, PreviewListener, PreviewCallback2,
	CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler {

	/* UI handles */
	private Activity activity;
	private PlayWindow playWindow;
	private View rootView;

	private ImageView cloudIcon2, captureButton, recordIcon, audioIcon2, focusIcon, rotateIcon;
	private View bottomBar2, cloudMenuLayout, toolButton, toolBarButton;
	public  static LivePreviewFragment instance;
	private ImageView selectedButton;
	private ImageView fishEyeButton, bottomIcon, playbackIcon, playIcon;
	private LinearLayout bottomBar3;
	private PopupWindow popupWindow;
	private View soundButton;
	/**
	 * Static, so it is shared across instances. initPlayWindow resets it to 4.
	 */
	private static int splitCount = 4;
	private View splitButton;
	private View mBtnFullscreenLandscape;

	private RelativeLayout controlLayout;

	private RelativeLayout bottomLayout;
	private Animation showAnimation;
	private Animation hideAnimation;

	/*
	 * Guide UI
	 */
	private View guidePtzGesture1View;
	private View guidePtzGesture2View;
	private View guidePtzGesture3View;
	private View pushOverlay;
	private View favoriteSwitchView;
	private View ptzControlMenu;

	private PreviewController previewController;
	private LivePreviewManager controller;
	private boolean autoHideEnabled = false;
	private boolean isPushMode = false;
	private boolean isPlaybackMode = false;
	private boolean interceptBack = false;
	private boolean isAudioOn = false;
	private boolean isPortrait = true;
	private boolean cloudMode = false;
	private boolean isFishEyeActive = false;
	private boolean isPanelShown = false;
	private boolean isSingleCell = false;
	private boolean maximized = false;
	private int captureMode = 0;
	/**
	 * 5 matches the default read from the "ptz" preference.
	 */
	private int ptzMode = 5;
	/**
	 * 30 matches the default index 5 used in initFragment.
	 */
	private int maxRetryCount = 30;
	private int controlViewWidth;
	private String deviceAbilities;

	private int[] linkChannelNums;
	private enum WindowMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
	}

	/**
	 * Counts seconds while hideTimerRunning is set and hides the auto-hide layout once, when the
	 * count reaches exactly 5. The view work is posted to uiHandler because this thread must not
	 * touch views. An interrupt is only logged, and the loop keeps going.
	 */
	private class AutoHideThread extends Thread {
		@Override
		public void run() {
			while(hideTimerRunning) {
				elapsedSeconds++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (elapsedSeconds == 5) {
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							// The layout is hidden only in landscape, so it stays visible in
							// portrait.
							if (!isPortrait) {
								autoHideLayout.setVisibility(View.GONE);
								autoHideLayout.startAnimation(hideAnimation);
							}
						}
					});
				}
			}
		}
	}

	private void togglePlaybackView(View pbButton, boolean isForce) {
		if (!isForce && controller.isSelectedLocalDevice()) {
			return;
		}

		// The index is captured here, before the posted task runs, so the task acts on the window
		// that was selected at click time.
		final int windowIndex = playWindow.getSelectedWindowIndex();
		if (selectedButton == pbButton) {
			isPanelShown = false;
			return;
		}

		// No stream should not be allowed to click on playback button.
		if (!playWindow.isStreamPlayed(windowIndex)) {
			return;
		}

		showProgress(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
		// The worker thread only posts back to uiHandler, so all view changes and dismissProgress
		// run on the UI thread after the progress dialog is shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						exitPtzMode(false);
						exitFishEyeMode(false);
						setupZoomControls(ptzControlMenu);

						playWindow.setIdentity(windowIndex);
						playWindow.stopToolbarBtnFlash(windowIndex, 0,
								IWindowComponent.FlashMode.Normal);
						playWindow.disableEZoom(windowIndex);

						isPanelShown = true;

						// Maximize window
						if (playWindow.getPageCellNumber() == 1) {
							isSingleCell = true;
						} else {
							isSingleCell = false;
							maximized = true;
							playWindow.maximizeWindow(windowIndex);
						}

						if (!autoHideEnabled && isPushMode) {
							return;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * This does nothing unless cloudMode is set, so it is safe to call repeatedly. With isResume,
	 * a maximized multi-cell window is restored.
	 */
	private void exitPtzMode(boolean isResume) {
		// Cloud Menu handle
		if (cloudMode) {
			hideOverlays();
			int windowIndex = playWindow.getSelectedWindowIndex();
			playWindow.disablePTZ(windowIndex);
			playWindow.enableEZoom(windowIndex);
			if (isResume) {
				if (!isSingleCell) {
					maximized = true;
					playWindow.resumeWindow(windowIndex);
				}
			}

			cloudMode = false;
			// The bottom bars are only swapped back in landscape.
			if (!isPortrait) {
				bottomBar2.setVisibility(View.VISIBLE);
				bottomBar3.setVisibility(View.VISIBLE);
				cloudMenuLayout.setVisibility(View.GONE);
			}
		}
	}

	private boolean setupAnalyseGlobal(LoginHandle loginHandle, int index) {
		// The read is done first so that only the scene fields change when the config is written
		// back. The write is skipped when the read fails, and the read result is returned
		// unchanged. szSceneType must hold at least the 7 bytes of "LeTrack".
		CFG_ANALYSEGLOBAL_INFO info = new CFG_ANALYSEGLOBAL_INFO(10, 10);
		boolean ret = getDevConfig("VideoAnalyseGlobal", info, loginHandle.handle, index, 4096);
		if (ret) {
			byte[] cfgStr = "LeTrack".getBytes();
			System.arraycopy(cfgStr, 0, info.szSceneType, 0, cfgStr.length);
			info.szSceneTypeList[0] = "".getBytes();
			ret = setNewDevConfig("VideoAnalyseGlobal", info, loginHandle.handle, index, 4096);
		}

		return ret;
	}

	/**
	 * Bind all widgets about PTZ guide
	 */
	private void bindPtzGuide(View rootView) {
		guidePtzGesture1View = rootView.findViewById(R.id.guide_ptz_gesture1);
		guidePtzGesture2View = rootView.findViewById(R.id.guide_ptz_gesture2);
		guidePtzGesture3View = rootView.findViewById(R.id.guide_ptz_gesture3);

		initPtzGuideHints();
	}

	private void toggleToolView(final View v, boolean isForce) {
		if (!isForce && controller.isSelectedLocalDevice()) {
			return;
		}

		final int windowIndex = playWindow.getSelectedWindowIndex();
		// A second tap on the selected tool button closes the panel and resumes the window. A
		// first tap is ignored when the selected stream is not playing.
		if (v.isSelected()) {
			isPanelShown = false;
			v.setSelected(false);
			resetPanels();
			exitPtzMode(true);
		} else {
			if (!controller.isSelectedStreamPlayed()) {
				return;
			}

			showProgress(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// Every mode is left and its window resumed before this window is
							// maximized again below.
							exitAllModes(true);

							dismissProgress();

							exitPtzMode(false);
							setupZoomControls(ptzControlMenu);
							exitFishEyeMode(false);

							playWindow.setIdentity(windowIndex);
							playWindow.stopToolbarBtnFlash(windowIndex, 0,
									IWindowComponent.FlashMode.Normal);
							playWindow.disableEZoom(windowIndex);

							isPanelShown = true;

							// Maximize window
							if (playWindow.getPageCellNumber() == 1) {
								isSingleCell = true;
							} else {
								isSingleCell = false;
								maximized = true;
								playWindow.maximizeWindow(windowIndex);
							}

							v.setSelected(true);
							selectedButton = (ImageView) v;
							// While the tool panel is open, the auto-hide timer is stopped.
							stopHideTimer();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * This does nothing unless isFishEyeActive is set. The flag is cleared last, after the window
	 * has been restored.
	 */
	private void exitFishEyeMode(boolean isResume) {
		if (isFishEyeActive) {
			int windowIndex = playWindow.getSelectedWindowIndex();
			// Disable fish eye
			playWindow.disableFishEye(windowIndex);
			playWindow.enableEZoom(windowIndex);
			fishEyeButton.setSelected(false);
			bottomIcon.setSelected(false);
			if (isResume) {
				if (!isSingleCell) {
					maximized = true;
					playWindow.resumeWindow(windowIndex);
				}
			}

			isFishEyeActive = false;
		}
	}

	private void bindSwitchViews(View rootView) {
		mBtnFullscreenLandscape = rootView.findViewById(R.id.start_switch);
		splitButton = rootView.findViewById(R.id.stream_switch);
		soundButton = rootView.findViewById(R.id.sound_switch);
		pushOverlay = rootView.findViewById(R.id.spilt_switch);
		favoriteSwitchView = rootView.findViewById(R.id.favorite_switch);

		mBtnFullscreenLandscape.setOnClickListener(this);
		splitButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		pushOverlay.setOnClickListener(this);
		favoriteSwitchView.setOnClickListener(this);
	}

	/**
	 * Fish eye is disabled here whatever isFishEyeActive says, and that flag is not changed.
	 */
	private void exitToolMode(boolean isResume) {
		if (isPanelShown) {
			toolButton.setSelected(false);
			toolBarButton.setSelected(false);
			recordIcon.setSelected(false);
			audioIcon2.setSelected(false);

			removeOverlayViews();

			// dismiss is only called while the popup is showing.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			if (!isPortrait) {
				resetPanels();
			}

			// Enable digital zoom and exit fish eye mode
			int windowIndex = playWindow.getSelectedWindowIndex();
			playWindow.disableFishEye(windowIndex);
			playWindow.enableEZoom(windowIndex);

			if (isResume) {
				if (!isSingleCell) {
					maximized = true;
					playWindow.resumeWindow(windowIndex);
				}
			}

			isPanelShown = false;
		}
	}

	private CommonAlertDialog repushDialog;
	private void showRepushDialog() {
		// A previous dialog is dismissed and dropped only while it is showing. A hidden one is
		// simply replaced.
		if (repushDialog != null) {
			if (repushDialog.isShowing()) {
				repushDialog.dismiss();
				repushDialog = null;
			}
		}

		repushDialog = new CommonAlertDialog.Builder(activity)
									.setCancelable2(false)
									.setMessage(R.string.alarm_repush_content)
									.setConfirmButton(R.string.alarm_repush_ok, new CommonAlertDialog.ClickListener() {
										@Override
										public void onClick(CommonAlertDialog dialog, int which) {
											// This assumes the host activity is CCTVMainActivity.
											CCTVMainActivity mainActivity = (CCTVMainActivity)getActivity();
											mainActivity.switchPage(0, 0);
										}
									})
									.setCancelButton(R.string.common_cancel, new CommonAlertDialog.ClickListener() {
										@Override
										public void onClick(CommonAlertDialog dialog, int which) {
											dialog.dismiss();
										}
									})
									.setCheckMessage(R.string.alarm_repush_content)
									.setCheckVisible(true)
									.setChecked(true)
									.setCheckBox(R.string.alarm_repush_tag, new CommonAlertDialog.CheckListener() {
										@Override
										public void onCheck(CommonAlertDialog dialog, boolean isCheck) {
										}
									})
									.show();
	}

	private void initPlayWindow(View rootView) {
		// splitCount is static and shared by every instance, so it is reset here before the layout
		// is chosen.
		splitCount = 4;

		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.playwindow_parent);
		playWindow = (PlayWindow) rootView.findViewById(R.id.playwindow);
		// The cell grid depends on the mode flags, checked in this order. With auto-hide, linked
		// channels get 4x4 and otherwise a single frozen cell. Push and playback get one cell with
		// no open button. Otherwise it is 16 with splitCount, or, when interceptBack is set, 4x4,
		// or one frozen cell if audio is on.
		if(autoHideEnabled == true) {
			if(linkChannelNums != null && linkChannelNums.length > 0) {
				playWindow.init(4, 4, 0);
			} else {
				playWindow.init(1, 1, 0);
				playWindow.setFreezeMode(true);
			}
		} else {
			if(isPushMode == true || isPlaybackMode == true) {
				playWindow.init(1, 1, 0);
				playWindow.getWindowByPosition(0).hideOpenBtn();
			} else {
				if(interceptBack == false){
					playWindow.init(16, splitCount, 0);
				} else {
					if(isAudioOn == false) {
						playWindow.init(4, 4, 0);
					} else {
						playWindow.init(1, 1, 0);
						playWindow.getWindowByPosition(0).hideOpenBtn();
						playWindow.setFreezeMode(true);
					}
				}
			}
		}

		// The listeners and policy are attached only after init, and the controller gets the
		// window and handler before PreviewController is built on them.
		playWindow.setWindowListener(controller);
		playWindow.setPlayerEventListener(controller);
		playWindow.setWindowPolicy(new PlayWindowPolicy());
		playWindow.setCellSelected(0); //Default is first cell
		controller.setPlayWindow(playWindow);
		controller.setPostHandler(uiHandler);
		previewController = new PreviewController(getActivity(), playWindow, this);
	}

	/**
	 * The order is menus first, then PTZ, fish eye and tool mode. Each step checks its own flag,
	 * so modes that are not active are skipped.
	 */
	private void exitAllModes(boolean isResume) {
		// Menu UI handle
		hideAllMenus();
		// Exit PTZ mode
		exitPtzMode(isResume);
		// Exit Fish-eye mode
		exitFishEyeMode(isResume);
		// Tool mode
		exitToolMode(isResume);
	}

	private SharedPreferences preferences;
	private SharedPreferences.Editor guideEditor;

	private void initFragment() {
		this.activity = getActivity();

		controller = new LivePreviewManager(activity);
		controller.setCallback(this);

		// The screen is kept on for as long as this activity's window shows the preview.
		this.activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// Set screen
																// always on

		SharedPreferences preferences = activity.getSharedPreferences(
				"dss_config", Context.MODE_PRIVATE);
		captureMode = preferences.getInt("captureMode", 0);
		ptzMode = preferences.getInt("ptz", 5);

		// The guide flags live in a separate "preview_guide" file, which this field and the editor
		// hold.
		this.preferences = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
		guideEditor = this.preferences.edit();

		// The index is read from "dss_config" through the local preferences, not from the
		// "preview_guide" field. Indexes 0 to 11 map to (index + 1) * 5, e.g. 3 gives 20 and the
		// stored default 5 gives 30. Any other index falls back to 15.
		int index = preferences.getInt("prePlaybackTime", 5);
		switch (index) {
		case 0:
			maxRetryCount = 5;
			break;
		case 1:
			maxRetryCount = 10;
			break;
		case 2:
			maxRetryCount = 15;
			break;
		case 3:
			maxRetryCount = 20;
			break;
		case 4:
			maxRetryCount = 25;
			break;
		case 5:
			maxRetryCount = 30;
			break;
		case 6:
			maxRetryCount = 35;
			break;
		case 7:
			maxRetryCount = 40;
			break;
		case 8:
			maxRetryCount = 45;
			break;
		case 9:
			maxRetryCount = 50;
			break;
		case 10:
			maxRetryCount = 55;
			break;
		case 11:
			maxRetryCount = 60;
			break;
		default:
			maxRetryCount = 15;
			break;
		}

		// Player sound
		SoundPlayer player = new SoundPlayer(this.activity);
		player.load(0, R.raw.capture);
		controller.setSoundPlayer(player);

		// Initialize UI
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		// A square display counts as portrait.
		isPortrait = display.getWidth() <= display.getHeight();
		hideAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.alpha_over);
		showAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.alpha_on);

		getResources().getDimensionPixelOffset(
				R.dimen.control_view_height);
		controlViewWidth = getResources().getDimensionPixelOffset(
				R.dimen.control_view_width);

		loadChannelList();

		deviceAbilities = CommonUtils3.getCctvFeatureList();
	}
}
