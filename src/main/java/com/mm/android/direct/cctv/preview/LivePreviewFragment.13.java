package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.Event;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.RootTagUtils;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.talk.task.TalkController;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, CoaxialControlTask.Callback,
        VideoColorManager.VideoColorListener, RainBrushQueryTask.RainBrushQueryCallback,
        RainBrushControlTask.RainBrushControlCallback, ConfigDispatcher.ConfigDispatchListener,
        TalkController.TalkListener, AccountHandler.PreviewCallbackExtra, PreviewNotifier.PreviewCallback2,
        PreviewListener, CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler {
    public static LivePreviewFragment instance;
    private ImageView talkButton;
    private ImageView recordButton;
    private ImageView snapshotIcon;
    private ImageView ptzButton;
    private ImageView captureButton;
    private ImageView streamButton;
    private ImageView cloudIcon;
    private ImageView playIcon;
    private ImageView audioButton;
    private ImageView selectedButton;
    private View bottomPanel;
    private View titleLayout;
    private int playLayoutHeight;
    private ImageView fullscreenButton;
    private PopupWindow cloudPopup;
    private PopupWindow netAdaptPopup;
    private AccountHandler accountHandler;
    private View rootTagView;
    private View rootTagCancelView;
    private Animation showAnimation;
    private View bottomBar2;
    private ImageView backButton;
    private LivePreviewManager controller;
    private Activity activity;
    private View rootView;
    private RelativeLayout playLayout;
    private PlayWindow playWindow;
    private PopupWindow deletePopup;
    private RelativeLayout autoHideLayout;
    private LinearLayout bottomBar3;
    private View cloudMenuLayout;
    private ImageView cloudIcon2;
    private ImageView fishEyeButton;
    private View toolbarLayout;
    private boolean isPushMode = false;
    private boolean isPlaybackMode = false;
    private boolean isChannelPushMode = false;
    private boolean interceptBack = false;
    private boolean isPortrait = true;
    private boolean isPlaybackSwitching = false;
    private boolean cloudMode = false;
    private boolean isFishEyeActive = false;
    private boolean isPanelShown = false;
    private boolean maximized = false;
    private boolean firstStart = true;
    private boolean isDestroyed = false;
    private int currentWindowIndex = 0;
    private int talkWindowIndex = -1;
    private boolean doubleClickFlag = false;

    /**
     * Hides the landscape control layout once five seconds have passed.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            // Loops while hideTimerRunning is set; the counter rises once per second and the
            // layout is hidden only when it reaches exactly 5, so the hide fires once per run and
            // restarting it needs elapsedSeconds reset to below 5.
            while (hideTimerRunning) {
                elapsedSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (elapsedSeconds == 5) {
                    // Views may only be touched on the UI thread, so the hide is posted to
                    // uiHandler instead of being run on this background thread.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Hides only in landscape; if the device turned to portrait during the
                            // five seconds, nothing is hidden.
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

    private enum WindowMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW
    }

    public enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playWindow.resetDrag();
        removeOverlayViews();
        hideOverlays();
        hideTabPanels();
        refreshToolbar(true);
        dismissPopups();
        // Any orientation other than landscape or portrait leaves isPortrait unchanged, and the
        // rest of this method still runs with its old value.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            isPortrait = false;
            if (CommonUtils3.isCctvStateOn(this)) {
                CommonUtils3.setCctvMode(this, false);
            }
            if (cloudPopup != null && cloudPopup.isShowing()){
                cloudPopup.dismiss();
            }
            if (netAdaptPopup != null && netAdaptPopup.isShowing()){
                netAdaptPopup.dismiss();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            captureButton.setSelected(false);
            isPortrait = true;
        }
        // Runs after isPortrait has been updated above, so fullscreen and layout height follow the
        // new orientation.
        toggleFullscreen();
        adjustLayoutHeight();
        if (isPanelShown) {
            exitToolMode(false);
        }
        if (isFishEyeActive) {
            fishEyeButton.setSelected(true);
            cloudIcon.setSelected(true);
        } else {
            fishEyeButton.setSelected(false);
            cloudIcon.setSelected(false);
        }
        // Cloud mode survives rotation: in portrait it reopens through the bottom panel, and in
        // landscape it stops the auto-hide timer so the cloud menu stays visible.
        if (cloudMode){
            cloudIcon2.setSelected(true);
            snapshotIcon.setSelected(true);
            if (isPortrait) {
                hideAllMenus();
                selectedButton = (ImageView) rootView.findViewById(R.id.menu_cloud);
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.startAnimation(showAnimation);
            } else {
                AnimationUtils.loadAnimation(activity, R.anim.menu_slide_right);
                stopHideTimer();
                bottomBar2.setVisibility(View.GONE);
                bottomBar3.setVisibility(View.GONE);
                cloudMenuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            selectedButton = null;
            cloudIcon2.setSelected(false);
            snapshotIcon.setSelected(false);
        }
        playIcon.setSelected(false);
        updateAudioState();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Static reference for other code to reach the live fragment; onDestroy sets it back to
        // null.
        instance = this;
        initArguments();
        initController();
        super.setEventBusEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        PlayWindow.isDoorMode = false;
        LogHelper.d("LivePreviewFragment", this.toString() + ":onCreateView", null);
        rootView = inflater.inflate(R.layout.preview32, group, false);
        initViews(rootView);
        rootTagView = rootView.findViewById(R.id.root_tag);
        rootTagCancelView = rootView.findViewById(R.id.root_tag_cancle);
        rootTagView.setVisibility(RootTagUtils.isShowRootTag() ? View.VISIBLE : View.GONE);
        rootTagCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                rootTagView.setVisibility(View.GONE);
            }
        });
        // Any push or playback entry, or a back intercept, puts the window into PUSH_WINDOW mode;
        // onMoveWindowBegin checks the same flags to block window dragging.
        if (isPushMode || isPlaybackMode || isChannelPushMode || interceptBack) {
            setWindowMode(WindowMode.PUSH_WINDOW);
        }
        VideoColorManager.getInstance().setListener(this);
        TalkController.getInstance().setTalkListener(this);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        // A square display (width equal to height) counts as portrait.
        isPortrait = defaultDisplay.getWidth() <= defaultDisplay.getHeight();
        if (!isPortrait) {
            toggleFullscreen();
            updatePageTips();
        }
        if (isChannelPushMode || interceptBack) {
            // Reads channel_id from the arguments, so getArguments() must be non-null in these
            // modes; the channel plays only through runIfNetworkAllowed.
            final int channelId = getArguments().getInt("channel_id");
            runIfNetworkAllowed(new Runnable() {

                @Override
                public void run() {
                    controller.playPushChannel(currentWindowIndex, channelId);
                }
            });
        }
        if (PreferenceHelper.shouldShowGuide(getContext())) {
            // The guide flag is cleared before the device count is checked, so with zero devices
            // the guide is skipped and will not be offered again.
            PreferenceHelper.clearShowGuide(getContext());
            if (DeviceDao2.getInstance().getDeviceCount() != 0) {
                // The guide is posted 200 ms later rather than shown straight away.
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showFirstUseGuide();
                    }
                }, 200L);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        dismissPopups();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onDestroy", null);
        // Records are stopped before players, and both before release(), so recordings close while
        // their players still exist.
        controller.stopAllRecords();
        controller.stopAllPlayers();
        controller.release();
        instance = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        super.onMessageEvent(event);
        Bundle data = event.getExtras();
        if (data != null) {
            String IsNewPwd = data.getString("IsNewPwd");
            // This password event replays the selected window with an encrypted PSK and returns,
            // so checkShare handling is skipped for it; the selected camera must be an RTSPCamera
            // or the cast throws.
            if ("IsNewPwd".equals(IsNewPwd)) {
                LogHelper.i("blue", "livepreview cloud confirm pwd", null);
                RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                camera.setEncrypt(true);
                camera.setPsk(CryptoUtils.encrypt(data.getString("CloudPwd")));
                playWindow.addCamera(playWindow.getSelectedWindowIndex(), camera);
                playWindow.playAsync(playWindow.getSelectedWindowIndex());
                return;
            }
        }

        // Clears the window tip for each camera whose device is no longer in the database; windows
        // whose device is still found, and other camera types, are skipped by continue.
        if ("checkShare".equals(event.getName())) {//关于设备共享的通知的处理
            Map<Integer, Camera> camerasMaps = playWindow.getAllCameras();
            for (Map.Entry<Integer, Camera> entry : camerasMaps.entrySet()) {
                if (entry.getValue() instanceof RTSPCamera) {
                    RTSPCamera rtspCamera = (RTSPCamera) entry.getValue();
                    DeviceEntity de = DeviceDao.getInstance(getActivity(), AppSession.getCurrentSession().getUsername(3)).getDeviceBySN(rtspCamera.getSn());
                    if (de != null) {
                        continue;
                    }
                } else if (entry.getValue() instanceof DirectRTCamera) {
                    DirectRTCamera directRTCamera = (DirectRTCamera) entry.getValue();
                    // Device ids above 1000000 are offset; the database id is the id minus
                    // 1000000, for example 1000042 looks up 42. DirectRTCamera ids not above
                    // 1000000 are never cleared here.
                    if (Integer.parseInt(directRTCamera.getLoginParam().getDeviceID()) > 1000000) {
                        DeviceEntity entity = DeviceDao.getInstance(getActivity(), AppSession.getCurrentSession().getUsername(3)).getDeviceById(Integer.parseInt(directRTCamera.getLoginParam().getDeviceID()) - 1000000);
                        if (entity != null) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                controller.setWindowTip(entry.getKey(), "");
            }

        }

    }

    @Override
    public void onMoveWindowBegin(int index) {
        if (cloudMode || isFishEyeActive || isPanelShown || isPushMode || isPlaybackMode || isChannelPushMode || interceptBack)
        return;
        // A negative y offset of the window height puts the delete popup over the top of the play
        // window instead of below it.
        deletePopup.showAsDropDown(playWindow, 0, -playWindow.getHeight());
    }

    @Override
    public boolean onMoveWindowEnd(int index, float x, float y) {
        LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:" + index, null);
        if (getActivity().isFinishing()) {
            return true;
        }
        if (deletePopup != null && deletePopup.getContentView().isSelected()) {
            // A door call running in the removed window is ended before its tip and playback are
            // cleared.
            if (talkWindowIndex == index) {
                handleDoorCall(true);
            }
            controller.setWindowTip(index, "");
            controller.setControlOpening(false);
            dismissPopup(deletePopup);
            if (controller.isPlaybackActive() && controller.getPendingWindowIndex() == index) {
                controller.stopPlayback(index, false);
            }
            if(selectedButton != null){
                hideAllMenus();
                showMainMenu();
            }
            setStartSelected(false);
            return true;
        }
        dismissPopup(deletePopup);
        return false;
    }

    @Override
    public void onMovingWindow(int index, float x, float y) {
        if (!deletePopup.isShowing()) {
            return;
        }
        int[] location = new int[2];
        playWindow.getLocationOnScreen(location);
        // y is compared with a screen coordinate: with the window top at 300 and a popup 120 high,
        // y of 420 or less selects the delete area and anything lower clears it.
        if (y > (location[1] + deletePopup.getContentView().getHeight())) {
            deletePopup.getContentView().setSelected(false);
        } else {
            deletePopup.getContentView().setSelected(true);
        }
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int curMaxPageNum) {
        LogHelper.d("changepage", "onpaggeChange： newPage：" + newPage + " ,  oldPage:" + oldPage, null);
        updateWindowStates(playWindow.getPageCellNumber(), newPage);
        updatePageTips();
        // A page change caused by a double click does not reconnect RTSP; the flag is cleared here
        // so only that one change is skipped.
        if (!doubleClickFlag &&!cloudMode && !isPanelShown) {
            controller.reconnectRtspPage(playWindow.getPageCellNumber(), newPage);
        }
        if (doubleClickFlag) {
            doubleClickFlag = false;
        } else {
            playWindow.hideAllRecordbar();
        }
    }

    @Override
    public void onPlayerResult(final int winId, final int err, final int what) {
        // Player ids are mapped to window indexes first; winId itself is kept because ids from
        // 10000 up mark the playback player.
        final int index = controller.toRealWinIndex(winId);
        LogHelper.d("LivePreviewFragment", "播放结果回调，index：" + index + "code=" + err + "type=" + what, null);
        int selectedWin = playWindow.getSelectedWindowIndex();
        // what of 1 is handled entirely on the UI thread and never reaches the error and title
        // handling below.
        if (what == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (talkWindowIndex == index) {
                        handleDoorCall(true);
                    }
                    // window ids from 10000 up belong to the playback player of a window
                    if (winId >= 10000 && controller.isPlaybackActive()) {
                        controller.stopPlayback(index, false);
                        playWindow.switchPlayer(index, false);
                    }
                    playWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
                }
            });
            return;
        }
        // err of -1 sends message 110 and then still goes on to the per-camera handling below.
        if (err == -1) {
            sendMessageWithArg2(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), 110, err);
        }
        if (playWindow.getCamera(index) instanceof RTSPCamera) {
            RTSPCamera camera = ((RTSPCamera) playWindow.getCamera(index));
            if (camera == null) {
                sendMessageWithArg2(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), 103, err);
                return;
            }
            LogHelper.i("blue", "rtsp camera code = " + err + "type=" + what, null);
            String title = "";
            DeviceEntity device = DeviceDao.getInstance(activity, AppSession.getCurrentSession().getUsername(3)).getDeviceBySN(camera.getSn());
            ChannelEntity channel = ChannelDao.getInstance(activity, AppSession.getCurrentSession().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
            if (device == null || channel == null) {
                sendMessageWithArg2(index, getString(R.string.push_chn_not_exist), 103, err);
                return;
            }
            int what2 = 109;
            // err 7 maps to message 113, err 4 to 108, and every other code to 109, each with the
            // device and channel name in the title.
            if (err == 7) {
                title = getString(R.string.preview_cloud_pwd_error) + " - " + device.getDeviceName() + "-" + channel.getName();
                what2 = 113;
            } else if (err == 3) {
                title = getString(R.string.common_msg_pwd_modify_login_error) + " - " + device.getDeviceName() + "-" + channel.getName();
            } else if (err == 4) {
                title = device.getDeviceName() + "-" + channel.getName();
                what2 = 108;
                // For err 4 only what 0 sends a message and may start audio on the selected
                // window; any other what returns without a message.
                if (what == 0) {
                    if (selectedWin == index) {
                        controller.playAudioIfOn(index);
                    }
                }else {
                    return;
                }
            } else {
                title = ErrorMessageUtils.getErrorMessage(err, getActivity()) + " - " + device.getDeviceName() + "-" + channel.getName();
            }
            sendMessageWithArg2(index, title, what2, err);
        } else {
            DirectBaseCamera direct = ((DirectBaseCamera) playWindow.getCamera(index));
            if (direct == null) {
                sendMessageWithArg2(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), 103, err);
                return;
            }
            // A missing or empty device id returns early, so Integer.valueOf below never sees an
            // empty string.
            if (direct.loginParam.deviceID == null || direct.loginParam.deviceID.equals("")) {
                sendMessageWithArg2(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), 103, err);
                return;
            }
            String title = "";
            int what2 = 103;
            int devId = Integer.valueOf(direct.loginParam.deviceID);
            // Same offset as in checkShare, but here 1000000 itself is included and looked up as
            // database id 0.
            if (devId >= 1000000) {
                DeviceEntity de = DeviceDao.getInstance(getActivity(), AppSession.getCurrentSession().getUsername(3)).getDeviceById(devId - 1000000);
                if (de == null) {
                    sendMessageWithArg2(index, getString(R.string.push_chn_not_exist), 103, err);
                    return;
                }
                ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getCurrentSession().getUsername(3)).getChannelBySNAndNum(de.getSN(), direct.channel);
                if (channelEntity == null) {
                    sendMessageWithArg2(index, getString(R.string.push_chn_not_exist), 103, err);
                    return;
                }
                title = de.getDeviceName() + "-" + channelEntity.getName();
                // err 1 sends message 102 only when what is 0; other what values return silently.
                if (err == 1) {
                    if (what == 0) {
                        if (selectedWin == index) {
                            controller.playAudioIfOn(index);
                        }
                        sendMessageWithArg2(index, title, 102, err);
                    }
                    return;
                }
                title = ErrorMessageUtils.getErrorMessage(err, getActivity()) + " - " + title;
            } else {
                PartStatus partStatus = controller.getChannelInfo(direct);
                DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(devId);
                if (partStatus == null || deviceInfo == null) {
                    sendMessageWithArg2(index, getString(R.string.push_chn_not_exist), 103, err);
                    return;
                }
                title = deviceInfo.getPassword() + "-" + partStatus.getSn();
                // Windows off the current page still get their error reported, and playback-player
                // ids go through sendErrorMessage with 1003.
                if (!controller.isWindowOnCurrentPage(index)) {
                    if (winId >= 10000) {
                        sendErrorMessage(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), title, 1003, err);
                        return;
                    } else {
                        sendMessageWithArg2(index, ErrorMessageUtils.getErrorMessage(err, getActivity()) + " - " + title, 103, err);
                        return;
                    }
                }
                if (winId >= 10000) {
                    // A playback-player result while playback is inactive switches the window to
                    // its playback player and replays it, but only if it holds a DirectPBCamera.
                    if (!controller.isPlaybackActive()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Camera camera = playWindow.getCamera(index);
                                if (camera != null && camera instanceof DirectPBCamera) {
                                    playWindow.switchPlayer(index, true);
                                    playWindow.playAsync(index);
                                }
                            }
                        });
                        return;
                    }
                    if (err == 1) {
                        if (what == 0) {
                            controller.getWinCellInfo(index).setPlayback(true);
                            if (selectedWin == index){
                                controller.playAudioIfOn(index);
                            }
                            LogHelper.d("playback","即时回放成功",null);
                            sendMessageWithArg2(index, title, 1002, err);
                            return;
                        }
                        return;
                    } else if (err == -2147483624 && !isPlaybackSwitching) {
                        isPlaybackSwitching = true;
                        final DirectPBCamera brotherCamera = (DirectPBCamera) playWindow.getCamera(index);
                        LogHelper.d("playback", "即时回放，切换码流",null);
                        brotherCamera.setStreamType(brotherCamera.getStreamType() == 1 ? 2 : 1);
                        playWindow.switchPlayer(index, false);
                        playWindow.addBrotherCamera(index, 10000, brotherCamera);
                        playWindow.switchPlayer(index, false);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                playWindow.playAsync(index);
                            }
                        });
                        return;
                    } else {
                        sendErrorMessage(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), title, 1003, err);
                        return;
                    }
                }
                if (err == 1) {
                    if (what == 0) {
                        if (selectedWin == index) {
                            controller.playAudioIfOn(index);
                        }
                        sendMessageWithArg2(index, title, 102, err);
                        return;
                    }
                    return;
                } else {
                    title = ErrorMessageUtils.getErrorMessage(err, getActivity()) + " - " + title;
                }
            }
            sendMessageWithArg2(index, title, what2, err);
        }
    }

    @Override
    public void onRecordStop(int winId, int err) {
        setRecordingSelected(false);
        int index = controller.toRealWinIndex(winId);
        String msg = getString(R.string.pb_record_finish);
        // Any non-zero err is reported with the SD card full text.
        if (err == 0) {
            msg = getString(R.string.pb_record_finish);
        } else {
            msg = getString(R.string.common_msg_sdcard_full);
        }
        sendMessage(index, msg, 106);
    }

    @Override
    public void onResume() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onResume", null);
        super.onResume();
        controller.setInBackground(false);
        if (accountHandler != null) {
            accountHandler.setLoginInfo(AppSession.getActiveSession().getLoginState());
        }
    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
        if (controller.isSelectedStreamPlayed()) {
            setStartSelected(true);
        } else {
            setStartSelected(false);
        }
        LogHelper.d("LivePreviewFragment", "onSelectWinIndexChange:newWinIndex:" + newWinIndex + ",oldWinIndex:" + oldWinIndex, null);
        currentWindowIndex = newWinIndex;
        // The first selection change after maximizing is consumed here with no panel toggle,
        // button update or audio.
        if (maximized) {
            maximized = false;
            return;
        }
        // Selecting the window that is already selected toggles the right panel instead of
        // switching audio.
        if (newWinIndex == oldWinIndex) {
            toggleRightPanel();
        } else {
            if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE)
                resetHideAnimation();
            updateButtonStates(controller.isPlaybackActive(), newWinIndex);
            if (selectedButton != null) {
                hideAllMenus();
                showMainMenu();
            }
            controller.playAudioIfOn(newWinIndex);
        }
    }

    @Override
    public void onStart() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStart", null);
        if (firstStart) {
            // Auto-play of all channels happens only on the first start and only when no arguments
            // were given; push and playback entries always pass arguments.
            if (getArguments() == null) {
                autoPlayAllChannels();
            }
            firstStart = false;
        } else {
            // Later starts replay the current page from a posted runnable, so it runs after
            // super.onStart() has returned.
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    playWindow.playCurPageAsync();
                    controller.refreshCameras();
                }
            });
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStop", null);
        controller.stopPreviewTasks();
        // Door calls and tool modes end before the pending playback and the current page are
        // stopped, so nothing keeps running while the fragment is not visible.
        handleDoorCall(true);
        exitAllModes(false);
        showMainMenu();
        int pendingWindow = controller.getPendingWindowIndex();
        controller.stopPlayback(pendingWindow, true);
        playWindow.stopCurPageAsync();
        setStartSelected(false);
    }
}
