package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.RTSPCamera;
import com.mm.android.business.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.preview.control.PreviewController;
import com.mm.android.direct.commonmodule.utility.ClickUtils;
import com.mm.android.direct.commonmodule.utility.ErrorHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.logic.config.ptz.PTZCommandQueryContainer;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.uc.PlayWindow;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
		CoaxialControlTask.Callback,
		VideoColorManager.VideoColorListener, RainBrushQueryTask.RainBrushQueryCallback, RainBrushControlTask.RainBrushControlCallback,
		PTZCommandQueryContainer.OnPTZCommandDataFetchListener, ConfigDispatcher.ConfigDispatchListener, TalkController.TalkListener,
		PreviewCallback.PreviewCallbackExtra, PreviewListener,
		CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler {
	public enum SplitMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
	}

	private enum WindowMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
	}

	/**
	 * This static field holds a fragment instance so it can be reached without a reference.
	 */
	public static LivePreviewFragment instance;

	private LivePreviewManager controller;
	private PreviewController previewController;

	private RelativeLayout bottomLayout, autoHideLayout;
	private RelativeLayout controlLayout;
	private View rootView, flipPanel, bottomPanel, hintView;
	private LinearLayout bottomBar3;
	private PlayWindow playWindow;

	private boolean isPortrait = true;
	// 是否正在语音对讲
	private boolean isTalking = false;
	/**
	 * When set, a talk tap goes straight to the door-call talk path and skips the isTalking check.
	 */
	private boolean doorCallReady = false;
	private int captureMode = 0;

	private ImageView bottomIcon, cloudIcon2, cloudIcon, recordIconA, snapshotIcon, recordIcon, playIcon,
			fishEyeIcon, alarmButton, canvasChangeButton, audioIcon2, toolIcon, alarmOutButton, flashlightButton,
			talkButton, fishEyeButton, bottomRecordIcon, focusIcon, captureButton, autoTrackButton,
			ivLeftArrow, selectedButton;
	private View bottomBar2, mPanelTop, pushOverlay, favMenuItem, splitPanel, splitButton, floatingPanel;
	private View cloudMenuLayout, bottomBar, adaptiveMenuItem;
	private Animation hideAnimation;

	private Activity activity;

	@Override
	public void onClick(View view) {
		// Fast repeated taps are dropped so one action does not fire twice.
		if (ClickUtils.isFastDoubleClick())
			return;

		final int id = view.getId();
		// Every accepted click restarts the hide animation and closes all open panels before the
		// chosen action runs.
		resetHideAnimation();
		hideAllPanels();

		switch (id) {
		case R.id.menu_h_camera:
		case R.id.home_menu_capture:
		case R.id.menu_capture:
			removeOverlayViews();
			// The snapshot is taken from the selected window using the current captureMode.
			controller.takeSnapshotAt(captureMode, playWindow.getSelectedWindowIndex());
			break;
		case R.id.start_switch:
		case R.id.menu_hor_start:
		case R.id.home_start:
			togglePlayback(view);
			break;
		case R.id.menu_stream:
			selectStreamButton(view, previewController.isPaasDevice());
			break;
		case R.id.stream_switch:
			// Opening the stream choice closes the split panel first, and the split switch below
			// closes the stream panel, so only one of the two is shown.
			splitPanel.setVisibility(View.GONE);
			pushOverlay.setSelected(false);
			selectStreamButton(view, previewController.isPaasDevice());
			break;
		case R.id.menu_hor_stream:
			// In landscape with the toolbar shown, it is hidden with its animation and the hide
			// timer is stopped, so the timer does not act on it again while the next panel is
			// open. The same steps recur in the other landscape menu cases.
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			selectStreamButton(view, previewController.isPaasDevice());
			break;
		case R.id.menu_talk:
		case R.id.menu_h_talk:
			// The talk logic runs only in onGuarantee, after RECORD_AUDIO is granted. Close,
			// finish and deny leave the talk state unchanged.
			HiPermission.create(getActivity()).checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback()
			{
				@Override
				public void onClose() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onDeny(String permission, int position) {
				}
				@Override
				public void onGuarantee(String permission, int position) {
					LogHelper.i("blue", "talk click", (StackTraceElement)null);
					removeOverlayViews();
					// A ready door call takes priority and is switched through the preview
					// controller, whatever isTalking says.
					if (doorCallReady) {
						LogHelper.i("blue", "talk click mRTSPIsTalking true", (StackTraceElement)null);
						previewController.switchTalk(true, null);
					}
					else{
						LogHelper.i("blue", "talk click mRTSPIsTalking false", (StackTraceElement)null);
						if (isTalking) {
							LogHelper.i("blue", "talk click mIsTalking true", (StackTraceElement)null);
							onTalkToggle(view);
						}
						else {
							LogHelper.i("blue", "talk click mIsTalking false", (StackTraceElement)null);
							if (previewController.isPaasDevice()) {
								// On a PaaS device talk needs a playing stream in the selected
								// window and the AudioTalk ability; otherwise the tap does nothing
								// or shows a toast.
								if (!playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
									return;
								}
								if (!previewController.hasAbility("AudioTalk", null)) {
									showToast(R.string.livepreview_function_paas_not_support);
									return;
								}
								// The talk is prepared before the camera's PSK is set and the talk
								// is switched on with the stored device record.
								controller.prepareTalk();
								LogHelper.i("blue", "talk click paas true", (StackTraceElement)null);
								// The PaaS branch assumes the selected window holds an RTSPCamera;
								// its serial number is used to look up the stored device for the
								// current user.
								RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
								DeviceEntity device = DeviceDao.getInstance(activity, AppSession.getInstance().getUsername(3)).getDeviceBySN(camera.getSn());
								previewController.setPsk(camera.getPsk());
								previewController.switchTalk(false, device);
							} else {
								LogHelper.i("blue", "talk click paas false", (StackTraceElement)null);
								onTalkToggle(view);
							}
						}
					}
				}
			});
			break;
		case R.id.menu_autotrack:
		case R.id.menu_hor_autotrack:
			// On PaaS devices auto-track is toggled at once with no panel.
			if (previewController.isPaasDevice()) {
				previewController.toggleAutoTrack();
				return;
			}
			showAutoTrackPanel(view);
			break;
		case R.id.menu_netadapt:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
				selectWindowView(view);
			}
			break;
		case R.id.menu_playback:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			selectWindowView2(view);
			break;
		case R.id.home_menu_playback:
			if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) != null) {
				searchRecordFiles();
			}
			break;
		case R.id.menu_canvas_change:
		case R.id.menu_color:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			toggleSelectionPanel(view);
			break;
		case R.id.menu_pir:
			if (!controller.hasPlayingChannel()) {
				return;
			}
			// A second tap on the button that is already selected closes the menus instead of
			// reloading the config.
			if (selectedButton == view) {
				hideAllMenus();
				resetMenus();
				return;
			}
			if(previewController.isSharedDevice()){
				showToast(R.string.livepreview_function_share_not_support_pir);
				return;
			}
			showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
			if (controller != null) {
				// The PIR config load blocks, so it runs off the UI thread. Its result comes back
				// through uiHandler because the dialog, toasts and panel must be touched on the UI
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int configState = controller.loadPirConfig();
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								// A result of 3 opens the panel, 4 shows the not-supported toast,
								// 5 closes the dialog and nothing more, and any other value is
								// shown as the ErrorHelper message for that code.
								switch (configState) {
									case 3:
										showPirPanel(view);
										break;
									case 4:
										showToast(R.string.livepreview_function_paas_not_support);
										return;
									case 5:
										break;
									default:
										showErrorToast(ErrorHelper.getErrorMessage(configState, getActivity()));
										return;
								}

							}
						});
					}
				}).start();
			}
			// Returns rather than breaks, so the PIR panel opens later from the posted callback.
			return;
		case R.id.menu_alarm:
		case R.id.menu_hor_alarm:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			showAlarmPanel(view);
			break;
		case R.id.menu_hor_favorite:
			// When the favourites list is hidden the tap shows it and returns; when it is shown
			// the tap hides it.
			if (favMenuItem.getVisibility() == View.GONE) {
				if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
					autoHideLayout.setVisibility(View.GONE);
					autoHideLayout.startAnimation(hideAnimation);
					removeOverlayViews();
					stopHideTimer();
				}
				refreshFavorites();
				favMenuItem.setVisibility(View.VISIBLE);
				return;
			}
			favMenuItem.setVisibility(View.GONE);
			break;
		case android.support.v7.appcompat.R.id.add:
			openChannelDialog();
			// In landscape the favourites list is shown again after the channel dialog is opened.
			if (!isPortrait) {
				favMenuItem.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.favorite_switch:
		case R.id.home_favorite:
			showPopupMenu();
			break;
		case R.id.menu_split:
			toggleSplitPanel();
			break;
		case R.id.spilt_switch:
			floatingPanel.setVisibility(View.GONE);
			splitButton.setSelected(false);
			toggleSplitPanel();
			break;
		case R.id.menu_hor_window_mode:
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			toggleSplitPanel();
			break;

		case R.id.menu_hor_cloud:
			// PaaS devices must report the PTZ ability before the cloud toolbar opens; other
			// devices skip the check.
			if (previewController.isPaasDevice()) {
				if (!previewController.hasAbility("PTZ", null)) {
					showToast(R.string.livepreview_function_paas_not_support);
					return;
				}
				if (!isPortrait) {
					bottomBar2.setVisibility(View.GONE);
					bottomBar3.setVisibility(View.GONE);
					cloudMenuLayout.setVisibility(View.VISIBLE);
				}
				showWindowToolbar(view, previewController.isPaasDevice());
			} else {
				if (!isPortrait) {
					bottomBar2.setVisibility(View.GONE);
					bottomBar3.setVisibility(View.GONE);
					cloudMenuLayout.setVisibility(View.VISIBLE);
				}
				showWindowToolbar(view, false);
			}
			break;
		case R.id.menu_cloud:
			if (previewController.isPaasDevice()) {
				if (!previewController.hasAbility("PTZ", null)) {
					showToast(R.string.livepreview_function_paas_not_support);
					return;
				}
				fetchConfigAndSelect(view, previewController.isPaasDevice());
			} else {
				fetchConfigAndSelect(view, false);
			}
			break;
		case R.id.menu_rotate:
		case R.id.menu_hor_rotate:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			showRotatePanel(view);
			break;
		case R.id.rotate_reset:
			// Each rotate or flip action uses one code for both its portrait and landscape button,
			// so the two layouts behave the same.
			rotatePicture(view, 15);
			break;

		case R.id.horizontal_mirror:
		case R.id.rotate_mirror:
			flipPanel.setVisibility(View.GONE);
			rotatePicture(view, 9);
			break;
		case R.id.horizontal_rotate_90right:
		case R.id.rotate_anit_clockwise:
			flipPanel.setVisibility(View.GONE);
			rotatePicture(view, 13);
			break;
		case R.id.horizontal_rotate_90left:
		case R.id.rotate_clockwise:
			flipPanel.setVisibility(View.GONE);
			rotatePicture(view, 12);
			break;
		case R.id.horizontal_rotate_180right:
		case R.id.rotate_180:
			flipPanel.setVisibility(View.GONE);
			rotatePicture(view, 14);
			break;

		case R.id.rotate_flip:
		case R.id.horizontal_rotate_180degress:
			flipPanel.setVisibility(View.GONE);
			rotatePicture(view, 10);
			break;
		case R.id.menu_hor_ptz:
			toggleToolView(view, previewController.isPaasDevice());
			break;
		case R.id.menu_hor_ptz_locate:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			showPtzPanel();
			break;
		case R.id.menu_h_record:
		case R.id.home_menu_record:
		case R.id.menu_record:
			removeOverlayViews();
			// PaaS devices use their own recording toggle and skip the standard one.
			if (previewController.isPaasDevice()) {
				togglePaasRecord();
				return;
			}
			toggleRecord();
			break;
		case R.id.menu_ptz_zoom_s:
		case R.id.menu_ptz_zoom:
		case R.id.horizontal_zoom:
			mPanelTop.setVisibility(View.GONE);
			showZoomView(view, previewController.isPaasDevice());
			break;
		case R.id.menu_focus_s:
		case R.id.menu_focus:
		case R.id.horizontal_focusing:
			mPanelTop.setVisibility(View.GONE);
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			showFocusView(view);
			break;
		case R.id.home_memory_switch:
			// With no camera in any window the restore is routed through runIfNetworkAllowed; with
			// cameras already present it runs directly.
			if (playWindow.getAllCameras().size() == 0) {
				runIfNetworkAllowed(new Runnable() {
					@Override
					public void run() {
						controller.restorePreview();
					}
				});
			} else {
				controller.restorePreview();
			}
			break;

		case R.id.menu_fisheye:
		case R.id.menu_hor_fisheye:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			selectFishEyeView(view);
			break;
		case R.id.livepreview_sixteensplit_btn:
			splitPanel.setVisibility(View.GONE);
			// The split count passed here is the number of windows shown: 16, 9 or 4.
			setSplitMode(16);
			break;
		case R.id.livepreview_ninesplit_btn:
			splitPanel.setVisibility(View.GONE);
			setSplitMode(9);
			break;
		case R.id.livepreview_foursplit_btn:
			splitPanel.setVisibility(View.GONE);
			setSplitMode(4);
			break;
		case R.id.menu_second_imageadjustment:
			hintView.setVisibility(View.GONE);
			break;
		case R.id.menu_second_smooth:
			mPanelTop.setVisibility(View.GONE);
			break;
		case R.id.menu_second_location:
			bottomBar.setVisibility(View.GONE);
			break;
		case R.id.menu_second_picture_flip:
			flipPanel.setVisibility(View.GONE);
			break;
		case R.id.menu_second_adaptive:
			adaptiveMenuItem.setVisibility(View.GONE);
			break;
		case R.id.menu_second_stream:
			floatingPanel.setVisibility(View.GONE);
			splitButton.setSelected(false);
			recordIconA.setSelected(false);
			// Clearing selectedButton lets the next tap on any menu button open its panel again.
			selectedButton = null;
			break;
		case R.id.menu_second_windows:
			splitPanel.setVisibility(View.GONE);
			pushOverlay.setSelected(false);
			selectedButton = null;
			break;
		case R.id.menu_second_fav:
			favMenuItem.setVisibility(View.GONE);
			break;
		case R.id.menu_hor_picture_flip:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			// These landscape panels open only when no operation is in progress and a channel is
			// playing, and the tap then flips the panel's visibility.
			if (controller.isBusy()) {
				return;
			}
			if (!controller.hasPlayingChannel()) {
				return;
			}
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			flipPanel.setVisibility(flipPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_hor_smooth:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			if (controller.isBusy()) {
				return;
			}
			if (!controller.hasPlayingChannel()) {
				return;
			}
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			mPanelTop.setVisibility(mPanelTop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_hor_imageadjustment:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			if (controller.isBusy()) {
				return;
			}
			if (!controller.hasPlayingChannel()) {
				return;
			}
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			resetPanelState();
			hintView.setVisibility(hintView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_hor_adaptive:

			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			if (controller.isBusy()) {
				return;
			}
			if (!controller.hasPlayingChannel()) {
				return;
			}
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			adaptiveMenuItem.setVisibility(adaptiveMenuItem.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_hor_focus:
			if (previewController.isPaasDevice()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			showHorizontalFocusView(view);
			break;
		case R.id.menu_sound:
		case R.id.menu_hor_sound:
		case R.id.sound_switch:
			toggleSound();
			break;
		case R.id.rainbrush_once:
			sendRainBrushCommand(428);
			break;
		case R.id.rainbrush_start:
			sendRainBrushCommand(429);
			break;
		case R.id.rainbrush_stop:
			sendRainBrushCommand(430);
			break;
		case R.id.menu_wiper:
			if (previewController.isPaasDevice()) {
				showToast(R.string.rain_brush_unsupport);
				return;
			}
			showRainBrushPanel(view);
			break;

		default:
			break;
		}


	}

	// Hides the landscape toolbar once five seconds have passed
    private class AutoHideThread extends Thread {
		@Override
		public void run() {
			// The loop ends only when hideTimerRunning turns false; an interrupt is logged and the
			// loop keeps counting. The counter is bumped before the sleep, so the check below
			// first sees 5 about five seconds after a start from zero.
			while (hideTimerRunning) {
				elapsedSeconds++;
				try {
					sleep(1000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Equality, not >=, so the hide is posted once per count; a later hide needs
				// elapsedSeconds reset below 5 while the loop runs.
				if (elapsedSeconds == 5) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// Orientation is read on the UI thread when the post runs, so a switch
							// to portrait during the wait leaves the toolbar shown.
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
}
