package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VIDEOIN_IMAGE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.business.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.app.settings.PlaybackSettings;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.widget.scrollview.CustomHorizontalScrollView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.NetworkUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.config.CoaxialControlTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.talk.task.TalkController;
import com.mm.device.DeviceInfo;
import com.mm.model.DeviceManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * Live preview (real-time monitoring)
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements
        View.OnClickListener, CoaxialControlTask.Callback,
        VideoColorManager.VideoColorListener, RainBrushQueryTask.RainBrushQueryCallback,
        RainBrushControlTask.RainBrushControlCallback,
        ConfigDispatcher.ConfigDispatchListener, TalkController.TalkListener,
        PreviewCallback.PreviewCallbackExtra, PreviewNotifier.PreviewListener,
        PreviewWindowCallback, CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler {

    public static LivePreviewFragment instance;
    private ImageView playbackIcon;
    private ImageView audioIcon;
    private ImageView ivLeftArrow;
    private ImageView autoTrackButton;
    private ImageView snapshotIcon;
    private ImageView captureButton;
    private ImageView alarmButton;
    private ImageView bottomRecordIcon;
    private ImageView talkButton;
    private ImageView fishEyeButton;
    private ImageView canvasChangeButton;
    private ImageView cloudIcon;
    private ImageView netAdaptIcon;
    private ImageView alarmOutButton;
    private ImageView flashlightButton;
    private ImageView selectedButton;
    private View bottomPanel;
    private View helpView;
    private ImageView rotateButton;
    private ImageView cruiseIcon;
    private ImageView splitModeIcon;
    private ImageView speakerIcon;
    private ImageView homeRecordIcon;
    private View streamPanel;
    private ImageView memoryIcon;
    private ImageView homeFavoriteIcon;
    private ImageView audioButton;
    private View pushOverlay;
    private int linkChannelNums[];
    private String deviceAbilities;
    private View idlePanel;
    private Animation showAnimation;
    private int imageAdjustMode;
    private View subStreamItem;
    private View mainStreamItem;
    private ImageView playIcon;
    private LivePreviewManager controller;
    private Activity activity;
    private RelativeLayout bottomLayout;
    private ImageView fullscreenIcon;
    private PlayWindow playWindow;
    private RelativeLayout controlLayout;
    private LinearLayout container;
    private RelativeLayout footerLayout;
    private ImageView cloudControlIcon;
    private ImageView bottomIcon;
    private ImageView splitButton;
    private String pendingSerial = null;
    private boolean autoHideEnabled = false;
    private boolean isPushMode = false;
    private boolean cloudMode = false;
    private boolean isSingleCell = false;
    private boolean maximized = false;
    private boolean isBusy = false;
    private boolean autoTrackDisabled = false;
    private int configResult = 0;
    private int ptzMode = 5;
    private int mScrollHalfWidth = 0;
    private boolean isLoginPending = false;

    /**
     * Counts seconds while hideTimerRunning stays true and hides the auto-hide layout once the
     * count reaches five. Views may only be touched on the main thread, so the hide is posted to
     * uiHandler instead of being run here.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            while (hideTimerRunning) {
                elapsedSeconds++;
                try {
                    // Interrupting this thread does not stop it, because the exception is only
                    // logged and the loop goes on. Only clearing hideTimerRunning ends the loop.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // hide the layout after five seconds
                if (elapsedSeconds == 5) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The layout is only hidden in landscape; in portrait the tick passes
                            // with no visible effect.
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

    /**
     * Selects which toolbar icons applyWindowMode enables or dims.
     */
    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    /**
     * Stores the adjust mode and asks ConfigDispatcher for the selected window's image settings on
     * that camera's channel. The reply comes back through this fragment's ConfigDispatchListener
     * callback. If the window has no stream playing, the menus are reset to the main menu instead.
     */
    private void requestImageInfo(View button, int adjustMode) {
        imageAdjustMode = adjustMode;
        int windowIndex = playWindow.getSelectedWindowIndex();

        if (playWindow.isStreamPlayed(windowIndex)) {
            showLoadingDialog(R.string.common_msg_wait, false);
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
            DeviceInfo deviceInfo = null;

            // deviceID must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException for anything else.
            int deviceId = Integer.parseInt(camera.loginParam.deviceID);
            // Ids at or above 1000000 are resolved through the user's DeviceDao after subtracting
            // the offset. For example, id 1000007 loads entity 7. Smaller ids come from
            // DeviceManager unchanged.
            if (deviceId >= 1000000) {
                DeviceDao dao = DeviceDao.getInstance(activity, AppSession.getUserManager().getUsername(3));
                DeviceEntity entity = dao.getDeviceById(deviceId - 1000000);
                // The entity's stored password is decrypted with the session AES key. The result
                // replaces the password on the DeviceInfo built from the entity, so the request
                // carries the decrypted value.
                String deviceBlow = AppSession.getCryptoManager().getAesKey();
                String blowfish = entity.getPassWord();
                blowfish = Easy4IpComponentApi.instance().AesDecrypt256(deviceBlow, blowfish);
                deviceInfo = entity.toDevice();
                deviceInfo.setPassword(blowfish);
            } else {
                deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
            }
            NET_VIDEOIN_IMAGE_INFO videoInImage = new NET_VIDEOIN_IMAGE_INFO();
            // The listener is registered before the request is sent, so the reply is delivered to
            // this fragment.
            ConfigDispatcher.getInstance().setListener(this);
            ConfigDispatcher.getInstance().getP2pConfig(getActivity(), deviceInfo, camera.channel, 1302, videoInImage);
        } else {
            hideAllMenus();
            showMainMenu();
        }
    }

    /**
     * When flag is true, the stream type is read from the window's "winCell" info; otherwise it is
     * read from the camera. With flag false, local devices are ignored. Tapping the button that is
     * already selected closes the menus. A new selection requires the selected window to be
     * playing.
     */
    private void selectStreamButton(View button, boolean flag) {
        if (!flag && controller.isSelectedLocalDevice()) {
            return;
        }
        if (selectedButton == button) {
            hideAllMenus();
            showMainMenu();
            return;
        }
        if (!controller.isSelectedWindowPlaying()) {
            return;
        }
        // Other modes are left only when the help view is not yet showing, so switching between
        // buttons inside the panel keeps it open.
        if (helpView.getVisibility() != View.VISIBLE) {
            exitAllModes(true);
            helpView.setVisibility(View.VISIBLE);
        }
        selectedButton = (ImageView) button;
        button.setSelected(true);
        int windowIndex = playWindow.getSelectedWindowIndex();
        streamPanel.setVisibility(View.VISIBLE);
        int streamType = flag
                ? ((WinCellInfo) playWindow.getFlag(windowIndex, "winCell")).getStreamType()
                : ((DirectBaseCamera) playWindow.getCamera(windowIndex)).getStreamType();
        View selectedItem;
        // Stream type 2 highlights the sub-stream item, and any other value highlights the main
        // stream item. Exactly one of the two stays selected.
        if (streamType == 2) {
            mainStreamItem.setSelected(false);
            selectedItem = subStreamItem;
        } else {
            subStreamItem.setSelected(false);
            selectedItem = mainStreamItem;
        }
        selectedItem.setSelected(true);
    }

    /**
     * The PTZ support check runs on a background thread, and its result is applied on uiHandler.
     * With flag true the check is skipped and configResult stays 0, so PTZ mode is entered
     * directly. Tapping the selected button again leaves all modes.
     */
    private void fetchConfigAndSelect(View button, boolean flag) {
        if (!flag && (controller.isSelectedLocalDevice())) {
            return;
        }
        int windowIndex = playWindow.getSelectedWindowIndex();
        if (selectedButton != button) {
            // Check if stream is playing
            if (!playWindow.isStreamPlayed(windowIndex)) {
                // Nothing happens when the selected window is not streaming; no progress dialog is
                // shown.
                return;
            }
            showProgress(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset before each check so that a result from an earlier check cannot carry
                    // over into this one.
                    configResult = 0;
                    if (!flag) {
                        configResult = controller.checkPtzSupport();
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            // Result 5 shows the SDK's last error and 4 shows the no-permission
                            // message. Any other value enters PTZ mode.
                            if (configResult == 5) {
                                showToast(ErrorMessageUtils.getErrorMessage(INetSDK.GetLastError(),
                                        getActivity()));
                            } else if (configResult == 4) {
                                showToastMessage(R.string.common_msg_no_permission);
                            } else {
                                hideAllMenus();
                                exitFishEyeMode(false);
                                playWindow.setIdentity(windowIndex);
                                playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                                playWindow.disableEZoom(windowIndex);
                                playWindow.enablePTZ(windowIndex);
                                cloudMode = true;
                                // A single-cell page is already full size. On a multi-cell page
                                // the selected window is maximized and maximized is set to true.
                                if (playWindow.getPageCellNumber() == 1) {
                                    isSingleCell = true;
                                } else {
                                    isSingleCell = false;
                                    maximized = true;
                                    playWindow.maximizeWindow(windowIndex);
                                }
                                button.setSelected(true);
                                selectedButton = (ImageView)button;
                                idlePanel.setVisibility(View.GONE);
                                bottomPanel.setVisibility(View.VISIBLE);
                                bottomPanel.startAnimation(showAnimation);
                                if (!autoHideEnabled && isPushMode) {
                                    return;
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            exitAllModes(true);
            showMainMenu();
        }
    }

    /**
     * Does nothing for a null popup or one that is not showing. It also clears the selected state
     * of the popup's content view.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup.getContentView().setSelected(false);
        }
    }

    /**
     * If loadTrackRule succeeds, auto track is toggled. Otherwise the progress dialog is dismissed
     * on the UI thread and a toast is shown. It reads "not supported" only when auto track is not
     * disabled and the SDK reports no error (0); in every other case it reads "failed".
     */
    private void handleLoginResult(LoginHandle handle, int result) {
        if (loadTrackRule(handle, result)) {
            toggleAutoTrack(handle, result);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
            if (!autoTrackDisabled && INetSDK.GetLastError() == 0) {
                showToastMessage(R.string.auto_track_setting_not_support);
            } else {
                showToastMessage(R.string.auto_track_getting_failed);
            }
        }
    }

    /**
     * An ImageView alpha of 255 is fully opaque and marks an enabled icon, while 50 dims a
     * disabled one. pushOverlay uses View.setAlpha(float), where 0.5f means half transparent. Each
     * mode sets only the views it lists; every other view keeps its previous state. For example,
     * PLAYBACK_OTHER_WINDOW leaves fishEyeButton and bottomIcon unchanged, and PUSH_WINDOW leaves
     * most playback icons unchanged.
     */
    private void applyWindowMode(WindowMode mode) {
        switch (mode) {
            case NORMAL:
                helpView.setEnabled(true);
                memoryIcon.setEnabled(true);
                memoryIcon.setAlpha(255);
                homeFavoriteIcon.setEnabled(true);
                homeFavoriteIcon.setAlpha(255);
                audioButton.setEnabled(true);
                audioButton.setAlpha(255);
                playbackIcon.setEnabled(true);
                playbackIcon.setAlpha(255);
                snapshotIcon.setEnabled(true);
                snapshotIcon.setAlpha(255);
                fishEyeButton.setEnabled(true);
                fishEyeButton.setAlpha(255);
                captureButton.setEnabled(true);
                captureButton.setAlpha(255);
                netAdaptIcon.setEnabled(true);
                netAdaptIcon.setAlpha(255);
                cloudIcon.setEnabled(true);
                cloudIcon.setAlpha(255);
                ivLeftArrow.setSelected(false);
                memoryIcon.setSelected(false);
                fullscreenIcon.setEnabled(true);
                fullscreenIcon.setAlpha(255);
                splitModeIcon.setEnabled(true);
                splitModeIcon.setAlpha(255);
                cruiseIcon.setEnabled(true);
                cruiseIcon.setAlpha(255);
                cloudControlIcon.setEnabled(true);
                cloudControlIcon.setAlpha(255);
                bottomIcon.setEnabled(true);
                bottomIcon.setAlpha(255);
                homeRecordIcon.setEnabled(true);
                homeRecordIcon.setAlpha(255);
                speakerIcon.setEnabled(true);
                speakerIcon.setAlpha(255);
                break;
            case PLAYBACK_WINDOW:
                helpView.setEnabled(false);
                memoryIcon.setEnabled(false);
                memoryIcon.setAlpha(50);
                homeFavoriteIcon.setEnabled(false);
                homeFavoriteIcon.setAlpha(50);
                audioButton.setEnabled(false);
                audioButton.setAlpha(50);
                playbackIcon.setEnabled(false);
                playbackIcon.setAlpha(50);
                snapshotIcon.setEnabled(false);
                snapshotIcon.setAlpha(50);
                fishEyeButton.setEnabled(false);
                fishEyeButton.setAlpha(50);
                captureButton.setEnabled(false);
                captureButton.setAlpha(50);
                netAdaptIcon.setEnabled(false);
                netAdaptIcon.setAlpha(50);
                cloudIcon.setEnabled(false);
                cloudIcon.setAlpha(50);
                // In playback the left arrow and the memory icon are shown as selected; NORMAL and
                // PLAYBACK_OTHER_WINDOW clear this.
                ivLeftArrow.setSelected(true);
                memoryIcon.setSelected(true);
                fullscreenIcon.setEnabled(false);
                fullscreenIcon.setAlpha(50);
                splitModeIcon.setEnabled(false);
                splitModeIcon.setAlpha(50);
                cruiseIcon.setEnabled(false);
                cruiseIcon.setAlpha(50);
                cloudControlIcon.setEnabled(false);
                cloudControlIcon.setAlpha(50);
                bottomIcon.setEnabled(false);
                bottomIcon.setAlpha(50);
                homeRecordIcon.setEnabled(false);
                homeRecordIcon.setAlpha(50);
                speakerIcon.setEnabled(false);
                speakerIcon.setAlpha(50);
                break;
            case PLAYBACK_OTHER_WINDOW:
                helpView.setEnabled(false);
                memoryIcon.setEnabled(false);
                memoryIcon.setAlpha(50);
                homeFavoriteIcon.setEnabled(false);
                homeFavoriteIcon.setAlpha(50);
                audioButton.setEnabled(false);
                audioButton.setAlpha(50);
                snapshotIcon.setEnabled(false);
                snapshotIcon.setAlpha(50);
                playbackIcon.setEnabled(true);
                playbackIcon.setAlpha(255);
                captureButton.setEnabled(true);
                captureButton.setAlpha(255);
                netAdaptIcon.setEnabled(true);
                netAdaptIcon.setAlpha(255);
                cloudIcon.setEnabled(true);
                cloudIcon.setAlpha(255);
                ivLeftArrow.setSelected(false);
                memoryIcon.setSelected(false);
                fullscreenIcon.setEnabled(false);
                fullscreenIcon.setAlpha(50);
                fullscreenIcon.setEnabled(false);
                fullscreenIcon.setAlpha(50);
                splitModeIcon.setEnabled(false);
                splitModeIcon.setAlpha(50);
                cruiseIcon.setEnabled(false);
                cruiseIcon.setAlpha(50);
                cloudControlIcon.setEnabled(false);
                cloudControlIcon.setAlpha(50);
                homeRecordIcon.setEnabled(true);
                homeRecordIcon.setAlpha(255);
                speakerIcon.setEnabled(false);
                speakerIcon.setAlpha(50);
                break;
            case PUSH_WINDOW:
                helpView.setEnabled(false);
                splitButton.setEnabled(false);
                splitButton.setAlpha(50);
                pushOverlay.setEnabled(false);
                pushOverlay.setAlpha(0.5f);
                memoryIcon.setEnabled(false);
                memoryIcon.setAlpha(50);
                homeFavoriteIcon.setEnabled(false);
                homeFavoriteIcon.setAlpha(50);
                audioButton.setEnabled(false);
                audioButton.setAlpha(50);
                ivLeftArrow.setEnabled(false);
                ivLeftArrow.setAlpha(50);
                memoryIcon.setEnabled(false);
                memoryIcon.setAlpha(50);
                splitModeIcon.setEnabled(false);
                splitModeIcon.setAlpha(50);
                cruiseIcon.setEnabled(false);
                cruiseIcon.setAlpha(50);
                speakerIcon.setEnabled(false);
                speakerIcon.setAlpha(50);
                break;
            default:
                break;
        }
    }

    /**
     * The four straight directions send codes 0 to 3 with 0 as the first parameter and the speed
     * as the second. The diagonals send codes 32 to 35 with the speed in both parameters. Any
     * other direction sends nothing. The speed is ptzMode cast to a byte, so it must stay within
     * byte range to arrive unchanged.
     */
    private void sendPtzMove(IWindowListener.Direction direction, boolean isStart) {
        int winIndex = playWindow.getSelectedWindowIndex();
        byte speed = (byte)ptzMode;
        switch (direction) {
            case Up:
                controller.sendPtzControl(winIndex, 0, (byte) 0, speed, isStart);
                break;
            case Down:
                controller.sendPtzControl(winIndex, 1, (byte) 0, speed, isStart);
                break;
            case Left:
                controller.sendPtzControl(winIndex, 2, (byte) 0, speed, isStart);
                break;
            case Right:
                controller.sendPtzControl(winIndex, 3, (byte) 0, speed, isStart);
                break;
            case Left_up:
                controller.sendPtzControl(winIndex, 32, speed, speed, isStart);
                break;
            case Right_up:
                controller.sendPtzControl(winIndex, 33, speed, speed, isStart);
                break;
            case Left_down:
                controller.sendPtzControl(winIndex, 34, speed, speed, isStart);
                break;
            case Right_down:
                controller.sendPtzControl(winIndex, 35, speed, speed, isStart);
                break;
            default:
                break;
        }
    }

    /**
     * On Wi-Fi the action runs at once. Off Wi-Fi without a prior confirmation, the action is
     * handed to the dialog and not run here. Off Wi-Fi with confirmation, a tip is shown and then
     * the action runs.
     */
    private void runIfNetworkAllowed(Runnable action) {
        if (!NetworkUtil.isWifiConnected(activity)) {
            PlaybackSettings settings = PlaybackSettings.getInstance(activity);
            if (!settings.isNonWifiConfirmed()) {
                showNonWifiDialog(action);
                return;
            } else {
                showToastMessage(R.string.non_wifi_play_tip);
            }
        }
        action.run();
    }

    /**
     * The Message is taken from the handler's pool and carries the given bundle. It is handled on
     * the thread that owns uiHandler.
     */
    private void postMessage(int what, Bundle data) {
        Message msg = uiHandler.obtainMessage();
        msg.what = what;
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }

    /**
     * Does nothing unless "isPushEvent" is true. A missing "pushType" counts as 2, and only type 3
     * marks a login as pending. The posted task reads autoHideEnabled again when it runs, because
     * the field can change between posting and running.
     */
    private void handlePushEvent(Bundle bundle) {
        autoHideEnabled = bundle.getBoolean("isPushEvent", false);
        if (autoHideEnabled) {
            linkChannelNums = bundle.getIntArray("linkChannelNums");
            pendingSerial = bundle.getString("msg");
            int type = bundle.getInt("pushType", 2);
            if (type == 3) {
                isLoginPending = true;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (autoHideEnabled) {
                        playWindow.getWindowByPosition(0).hideOpenBtn();
                    }
                    handlePushPlay();
                }
            });
        }
    }

    /**
     * deviceAbilities must be non-null before this runs. Each capability button is shown only when
     * its token appears in it. contains is a substring match, so a token also matches inside a
     * longer name.
     */
    private void initMenuButtons(View parentView) {
        showSplitPopup(parentView);
        setupNetAdaptPopup();
        container = (LinearLayout)parentView.findViewById(R.id.speed_menu);
        footerLayout = (RelativeLayout)parentView.findViewById(R.id.menu_layout);
        // Raised above its siblings so the menu bar draws over the play window.
        footerLayout.bringToFront();
        splitButton = (ImageView)parentView.findViewById(R.id.menu_split);
        splitButton.setOnClickListener(this);
        playbackIcon = (ImageView)parentView.findViewById(R.id.menu_record);
        playbackIcon.setOnClickListener(this);
        audioIcon = (ImageView)parentView.findViewById(R.id.menu_capture);
        audioIcon.setOnClickListener(this);
        ivLeftArrow = (ImageView)parentView.findViewById(R.id.menu_playback);
        ivLeftArrow.setOnClickListener(this);
        autoTrackButton = (ImageView)parentView.findViewById(R.id.menu_autotrack);
        autoTrackButton.setOnClickListener(this);
        if (deviceAbilities.contains("SmartTrack")) {
            autoTrackButton.setVisibility(View.VISIBLE);
        } else {
            autoTrackButton.setVisibility(View.GONE);
        }
        snapshotIcon = (ImageView)parentView.findViewById(R.id.menu_cloud);
        snapshotIcon.setOnClickListener(this);
        if (deviceAbilities.contains("PTZ")) {
            snapshotIcon.setVisibility(View.VISIBLE);
        } else {
            snapshotIcon.setVisibility(View.GONE);
        }
        fishEyeButton = (ImageView)parentView.findViewById(R.id.menu_fisheye);
        fishEyeButton.setOnClickListener(this);
        if (deviceAbilities.contains("FishEye")) {
            fishEyeButton.setVisibility(View.VISIBLE);
        } else {
            fishEyeButton.setVisibility(View.GONE);
        }
        canvasChangeButton = (ImageView)parentView.findViewById(R.id.menu_canvas_change);
        canvasChangeButton.setOnClickListener(this);
        rotateButton = (ImageView)parentView.findViewById(R.id.menu_rotate);
        rotateButton.setOnClickListener(this);
        captureButton = (ImageView)parentView.findViewById(R.id.menu_stream);
        captureButton.setOnClickListener(this);

        // Alarm
        alarmButton = (ImageView)parentView.findViewById(R.id.menu_alarm);
        alarmButton.setOnClickListener(this);
        if (deviceAbilities.contains("AlarmOut")) {
            alarmButton.setVisibility(View.VISIBLE);
        } else {
            alarmButton.setVisibility(View.GONE);
        }
        netAdaptIcon = (ImageView)parentView.findViewById(R.id.menu_netadapt);
        netAdaptIcon.setOnClickListener(this);
        // Sound
        bottomRecordIcon = (ImageView)parentView.findViewById(R.id.menu_sound);
        bottomRecordIcon.setOnClickListener(this);
        talkButton = (ImageView)parentView.findViewById(R.id.menu_talk);
        talkButton.setOnClickListener(this);
        // The long press starts talk except during a push event or in push mode. Returning false
        // leaves the event unconsumed, so the click listener can still fire as well.
        talkButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (autoHideEnabled) {
                    return false;
                }
                if (isPushMode) {
                    return false;
                }
                startTalk();
                return false;
            }
        });
        // Color
        cloudIcon = (ImageView)parentView.findViewById(R.id.menu_color);
        cloudIcon.setOnClickListener(this);
        alarmOutButton = (ImageView)parentView.findViewById(R.id.menu_wiper);
        alarmOutButton.setOnClickListener(this);
        if (deviceAbilities.contains("Wiper")) {
            alarmOutButton.setVisibility(View.VISIBLE);
        } else {
            alarmOutButton.setVisibility(View.GONE);
        }
        flashlightButton = (ImageView)parentView.findViewById(R.id.menu_pir);
        flashlightButton.setOnClickListener(this);
        if (deviceAbilities.contains("LightSound")) {
            flashlightButton.setVisibility(View.VISIBLE);
        } else {
            flashlightButton.setVisibility(View.GONE);
        }

        final CustomHorizontalScrollView hScrollView = (CustomHorizontalScrollView)parentView.findViewById(R.id.hscroll_layout);
        final ImageView leftPull = (ImageView)parentView.findViewById(R.id.leftpull);
        final ImageView rightPull = (ImageView)parentView.findViewById(R.id.rightpull);
        hScrollView.setSmoothScrollingEnabled(true);

        hScrollView.setHandler(uiHandler);

        hScrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(CustomHorizontalScrollView.ScrollState state) {
                // IDLE and TOUCH_SCROLL share the edge check. FLING is ignored, so the pull
                // indicators update only while touching or once scrolling stops.
                switch (state) {
                    case IDLE:
                    case TOUCH_SCROLL:
                        Rect rect = new Rect();
                        hScrollView.getDrawingRect(rect);
                        int width = rect.right;
                        // Recomputed on every event, before the comparison below uses it.
                        computeScrollHalfWidth(hScrollView);
                        int l = hScrollView.getScrollX();
                        // The right pull is shown when the view is scrolled within 50 px of the
                        // left edge, or when the visible right edge is short of mScrollHalfWidth.
                        // Otherwise it becomes INVISIBLE, which keeps its layout space.
                        if (l <= 50 || width < mScrollHalfWidth) {
                            leftPull.setVisibility(View.GONE);
                            rightPull.setVisibility(View.VISIBLE);
                        } else {
                            leftPull.setVisibility(View.GONE);
                            rightPull.setVisibility(View.INVISIBLE);
                        }
                        LogHelper.e("Scroll边缘", "" + l, null);
                        break;
                    case FLING:
                        break;
                    default:
                        return;
                }
            }
        });
    }
}
