package com.mm.android.direct.cctv.preview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CFG_CAP_VIDEOINPUT_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.provider.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.preview.control.PreviewController;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;
import com.mm.device.LocalDeviceDao;
import com.mm.entity.TalkParams;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.talk.task.TalkController;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.a.b.videocolor.GetSystemInfoTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, CoaxialControlTask.Callback,
        VideoColorManager.VideoColorListener, RainBrushQueryTask.QueryCallback, RainBrushControlTask.ControlCallback,
        ConfigDispatcher.ConfigDispatchListener, TalkController.TalkListener, PreviewCallback.PreviewCallbackExtra,
        PreviewListener, WindowActionListener, CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler {

    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    private Activity activity;
    private LivePreviewManager controller;
    private PlayWindow playWindow;
    private View rootView;

    private RelativeLayout controlLayout;
    private View mTalkLayout;

    /**
     * -1 means no window currently owns the talk.
     */
    private int talkWindowIndex = -1;

    private ImageView playIcon;
    private ImageView memoryIcon;
    private ImageView snapshotIcon;
    private ImageView ptzButton;
    private ImageView talkButton;
    private ImageView talkToggleButton;
    private ImageView bottomIcon;

    private ImageView selectedButton;

    private boolean isTalking = false;
    private boolean doorCallReady = false;
    private boolean isPresetShown = false;
    private boolean cloudMode = false;

    private boolean alarmOutActive = false;
    private PreviewController previewController;
    private boolean isFishEyeActive = false;
    private boolean isPanelShown = false;
    private DeviceEntity currentDevice = null;
    private boolean maximized = false;
    private PreviewCallback accountHandler;
    private PreviewCallback deviceAdapter;

    /**
     * -1 means no talk is active.
     */
    private int mTalkId = -1;
    private CFG_CAP_VIDEOINPUT_INFO_EX videoInputInfo;
    private static int splitCount = 4;
    public static LivePreviewFragment instance;

    private boolean doubleClickFlag = false;

    public enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE;
    }

    /**
     * Fetches one config block into a buffer of bufferSize chars and parses it into info. Returns
     * false without parsing when the fetch fails, leaving info untouched.
     */
    public boolean getDevConfig(String commandType, Object info, long devHandle, int channelNum, int bufferSize) {
        Integer result = new Integer(0);
        char[] buffer = new char[bufferSize];
        boolean awaitSuccess = INetSDK.GetNewDevConfig(devHandle, commandType, channelNum, buffer, bufferSize, result, 10000);

        if (!awaitSuccess)
            return false;

        return INetSDK.ParseData(commandType, buffer, info, null);
    }

    @Override
    public void resetPreview() {
        // All 16 window slots are reset, whatever the current split shows.
        for (int i = 0; i < 16; i++) {
            controller.setPlayState(i, 2);
        }
        setStartSelected(false);
        handleDoorCall(true);
        clearSelectedMenu();
        exitToolMode(true);
        exitPtzMode(true);
        exitFishEyeMode(true);
        talkButton.setImageResource(R.drawable.menu_first_talkoff);
        talkToggleButton.setSelected(false);
        memoryIcon.setImageResource(R.drawable.livepreview_body_memoryopen_n);
        // Playback on the pending window is stopped only after the tool, PTZ and fish-eye modes
        // have been exited.
        controller.stopPlayback(controller.getPendingWindowIndex(), false);
        updatePageTips();
    }

    @Override
    public void replayWindow(final int index) {
        runIfNetworkAllowed(new Runnable() {

            @Override
            public void run() {
                // For an RTSP camera, the device and channel are re-read by serial number. Replay
                // silently does nothing if either row is gone.
                if (playWindow.getCamera(index) instanceof RTSPCamera) {
                    RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(index);
                    DeviceEntity device = DeviceDao.getInstance(activity, AppSession.getUserManager().getUsername(3))
                            .getDeviceBySN(rtspCamera.getSn());
                    if (device == null)
                        return;
                    ChannelEntity channel = ChannelDao
                            .getInstance(activity, AppSession.getUserManager().getUsername(3))
                            .getChannelBySNAndNum(rtspCamera.getSn(), rtspCamera.getChannelNum());
                    if (channel == null)
                        return;
                    controller.playCloudChannelWithDevice(index, channel, device);
                } else {
                    DirectBaseCamera dc = (DirectBaseCamera) playWindow.getCamera(index);
                    // A direct camera's device is logged out before the window replays. An empty
                    // slot is ignored.
                    if (dc != null) {
                        DeviceLoginHelper.getInstance().logoutDevice(Integer.parseInt(
                                dc.loginParam.deviceID));
                        playWindow.playAsync(index);
                    }
                }
            }
        });
    }

    @Override
    public void setTalkingState(int previousPage, int currentPage, int state) {
        controller.saveMemoryPreview(true);
        updatePageTips();
    }

    @Override
    public void onTalkFailed(long nTalkHandle) {
        // Failure handling waits 1000 ms before the door call is ended and the toast shown.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleDoorCall(false);
                showToastRes(R.string.preview_talk_failed);
            }
        }, 1000);

    }

    @Override
    public void onPtzDirection(final IWindowListener.Direction direction) {
        // In cloud PTZ mode the move goes through previewController. Otherwise sendPtzMove is
        // used.
        if (previewController.isCloudPtzMode()) {
            previewController.ptzMove(direction, false);
        } else {
            sendPtzMove(direction, true);
        }
    }

    @Override
    public void onWindowStateChanged(final boolean isForeground, final int windowIndex) {
        // Button states and the progress dialog are views, so the update runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButtonStates(isForeground, windowIndex);
                dismissProgress();
            }
        });
    }

    @Override
    public boolean onWindowDoubleClick(int windowIndex, int playState) {
        LogHelper.d("LivePreviewFragment", "onWindowDBClick:" + windowIndex + ",type:" + playState, null);
        maximized = true;
        // A zoomed window only has its zoom reset and its toolbar flash stopped. The method
        // returns true here, skipping the mode exit, page tips and doubleClickFlag below.
        if (playWindow.getScale(windowIndex) > 1) {
            playWindow.setIdentity(windowIndex);
            playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
            return true;
        }
        // Double-clicking a window in play state 1 while cloud, fish-eye or panel mode is active
        // leaves those modes and restores the main menu.
        if (playState == 1 && (cloudMode || isFishEyeActive || isPanelShown)) {
            exitAllModes(false);
            showMainMenu();
        }
        updatePageTips();
        doubleClickFlag = true;
        return false;
    }

    @Override
    public void onCloseAll() {
        // Close-all saves the memory preview with false, the opposite of the save after a window
        // move.
        memoryIcon.setImageResource(R.drawable.livepreview_body_closeall_n);
        controller.saveMemoryPreview(false);
        updatePageTips();
        dismissProgress();
    }

    @Override
    public void onResult(int result) {
        dismissProgress();
        // 0 means success. Any other code is turned into a message by ErrorMessageUtils.
        if (result == 0) {
            showToastRes(R.string.rain_brush_control_success);
            return;
        }

        showToast(ErrorMessageUtils.getErrorMessage(result, activity));
    }

    @Override
    public void onWindowMoved(int oldIndex, int newIndex) {
        LogHelper.d("LivePreviewFragment", "moveWinIndex:" + oldIndex + ",desWinIndex:" + newIndex, null);
        controller.saveMemoryPreview(true);
    }

    @Override
    public void onSingleOpen(int index) {
        openDeviceList("singleopen");
    }

    @Override
    public void onOperationStart() {
        showProgress(R.string.common_msg_wait, false);
    }

    @Override
    public void openFaq(int index) {
        String tag = (String) ((CellWindow) playWindow.getWindow(index)).getTag();
        LogHelper.i("info","tag="+tag,null);
        // The tag must be non-null and end in a decimal integer after its last "&&". Otherwise
        // split or parseInt throws. Example: a tag "a&&b&&12" yields error code 12.
        String[] tagArray = tag.split ( "&&" );
        String s = tagArray[tagArray.length - 1];
        int errorCode = Integer.parseInt( s );

        Intent intent = new Intent(getActivity(),FaqActvivity.class);
        intent.putExtra("code",errorCode);
        startActivity(intent);
    }

    @Override
    public void onOperationEnd() {
        dismissProgress();
    }

    @Override
    public void onLockClick(int index) {
        LogHelper.i("blue", "onClickLock", null);
        // Only RTSP cameras open the cloud password dialog. A click on any other window is
        // ignored.
        if ((playWindow.getCamera(index) != null) && (playWindow.getCamera(index) instanceof RTSPCamera)) {
            CloudPwdDialogFragment cloudDialog = new CloudPwdDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("devSN", ((RTSPCamera) playWindow.getCamera(index)).getSn());
            bundle.putBoolean("needDeleteForgetPwd", true);
            cloudDialog.setArguments(bundle);
            cloudDialog.show(getFragmentManager(), "cloudPwdDialogFragment");
        }
    }

    /**
     * Returns every talk field to idle: -1 means no talk window or talk id. The buttons are drawn
     * in the off state.
     */
    @Override
    public void onRelease() {
        dismissProgress();
        talkWindowIndex = -1;
        mTalkId = -1;
        doorCallReady = false;
        isTalking = false;
        talkButton.setImageResource(R.drawable.menu_first_talkoff);
        talkToggleButton.setSelected(false);
        // The selected window's audio is toggled back at most once per talk, because the flag is
        // cleared right after.
        if (isPresetShown) {
            controller.toggleAudio(playWindow.getSelectedWindowIndex());
            isPresetShown = false;
        }
    }

    @Override
    public void onWindowChanged(int winIndex) {

    }

    @Override
    public void onMaximize(final int mode) {
        // Posted through uiHandler so the window layout changes on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Mode 1 maximizes window 0. Any other value is passed to setSplitMode as a split.
                if (mode == 1) {
                    maximized = true;
                    playWindow.maximizeWindow(0);
                } else {
                    setSplitMode(mode);
                }
            }
        });

    }

    @Override
    public void onStopTalkResult(int errorCode) {
        // The result is dropped while the fragment is hidden, so no view is touched and talk state
        // is left as it was.
        if (!isVisible()) {
            return;
        }
        LogHelper.d("door", "onStopTalkResult:" + errorCode, null);
        dismissProgress();
        if (errorCode == 0) {
            isTalking = false;
            talkButton.setImageResource(R.drawable.menu_first_talkoff);
            talkToggleButton.setSelected(false);
            // -1 means no window is tied to the talk, so there is no cell flag or toolbar flash to
            // clear.
            if (talkWindowIndex != -1) {
                WinCellInfo winInfo = controller.getWinCellInfo(talkWindowIndex);
                if (winInfo != null) {
                    winInfo.setTalking(false);
                    playWindow.stopToolbarBtnFlash(talkWindowIndex, 1, IWindowComponent.FlashMode.Normal);
                }
            }
            talkWindowIndex = -1;
            mTalkId = -1;
            if (isPresetShown) {
                controller.toggleAudio(playWindow.getSelectedWindowIndex());
                isPresetShown = false;
            }
            // currentDevice is only set where a cloud talk was requested while another talk was
            // still running. Once that stop succeeds, talk is started here for the queued device.
            // It is then cleared so the queued start runs once.
            if (currentDevice != null) {
                showProgressText(getString(R.string.common_msg_connecting), false);
                // Platform-2 devices talk through previewController. Others get a decrypted
                // password and a local talk task with auto-start.
                if (currentDevice.getDevPlatform() == 2) {
                    LogHelper.i("blue", "talk cloud paas true", null);
                    previewController.toggleTalk(false, currentDevice);
                } else {
                    LogHelper.i("blue", "talk cloud paas false", null);
                    String password = Easy4IpComponentApi.instance()
                            .AesDecrypt256(AppSession.getSecurityConfig().getAesKey(), currentDevice.getPassWord());
                    DeviceInfo devInfo = currentDevice.toDevice();
                    devInfo.setPassword(password);
                    TalkParams talkParams = new TalkParams();
                    talkParams.channel = -1;
                    talkParams.device = devInfo;
                    talkParams.isTransfer = false;
                    talkParams.isRecord = false;
                    talkParams.loginHandle = null;
                    talkParams.autoStart = true;
                    TalkController.getInstance().startTalkTask(talkParams);
                }
                currentDevice = null;
            }
        }
    }

    @Override
    public void onVideoColorGet(int result) {
        dismissProgress();
        if (result != 0) {
            // Only -2147483623 reaches the message lookup unchanged. Every other nonzero result is
            // collapsed to 20003, so a failed read shows one generic message whatever the SDK
            // returned.
            if (result != -2147483623) {
                result = 20003;
            }
            showToast(ErrorMessageUtils.getErrorMessage(result, activity));
            return;
        }
        showProgress(R.string.common_msg_wait, false);
        // Assumes the selected window holds a DirectBaseCamera. The cast fails for any other
        // camera type.
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
        DeviceInfo device;
        int id = Integer.parseInt(camera.loginParam.deviceID);
        // ids from 1000000 up belong to cloud devices
        if (id >= 1000000) {
            // Cloud device rows are keyed by id minus the offset. For example, camera id 1000042
            // reads DeviceDao row 42. The stored password is AES-decrypted with the session key
            // before use.
            DeviceEntity devicee = DeviceDao.getInstance(activity,
                    AppSession.getUserManager().getUsername(3)).getDeviceById(id - 1000000);
            String psd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurityConfig().getAesKey(),
                    devicee.getPassWord());
            device = devicee.toDevice();
            device.setPassword(psd);
        } else {
            device = LocalDeviceDao.getInstance().getDeviceById(id);
        }


        CFG_CAP_VIDEOINPUT_INFO_EX capsInfo = new CFG_CAP_VIDEOINPUT_INFO_EX();
        // Fetches the input capabilities for the camera's channel. The callback stores whatever
        // info object it receives.
        new GetSystemInfoTask(device, camera.channel, "devVideoInput.getCapsEx", capsInfo,
                new GetSystemInfoTask.SystemInfoCallback() {
                    @Override
                    public void onSystemInfo(int id, int result, Object info) {
                        dismissProgress();
                        videoInputInfo = (CFG_CAP_VIDEOINPUT_INFO_EX) info;

                    }
                }).execute();

    }

    @Override
    public void onVideoColorSet(int result) {
        dismissProgress();
        if (result != 0) {
            // As in onVideoColorGet, -2147483623 passes through as-is and any other nonzero result
            // becomes 20004 before the message lookup.
            if (result != -2147483623) {
                result = 20004;
            }
            showToast(ErrorMessageUtils.getErrorMessage(result, activity));
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        alarmOutActive = false;
        super.onActivityResult(requestCode, resultCode, data);

        // Request 120 acts on any result except cancel. RESULT_OK (-1) plays one channel into the
        // selected window; 1 plays a list.
        if (requestCode == 120 && resultCode != Activity.RESULT_CANCELED) {
            runIfNetworkAllowed(new Runnable() {

                @Override
                public void run() {
                    if (resultCode == -1) {
                        int id = data.getIntExtra("channelId", -1);
                        // Channel ids below 1000000 are local and played directly. Larger ids are
                        // cloud channels: 1000007 reads ChannelDao row 7, then its device is
                        // looked up by serial number.
                        if (id < 1000000) {
                            controller.playChannel(playWindow.getSelectedWindowIndex(), id);
                        } else {
                            ChannelEntity channel = ChannelDao
                                    .getInstance(activity, AppSession.getUserManager().getUsername(3))
                                    .getChannelEntityById(id - 1000000);
                            if (channel != null) {
                                DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(),
                                        AppSession
                                                .getUserManager()
                                                .getUsername(3))
                                        .getDeviceBySN(channel.getDeviceSN());
                                if (deviceEntity.getDevPlatform() == 2) {
                                    controller.playCloudChannelWithDevice(playWindow.getSelectedWindowIndex(),
                                            channel, deviceEntity);
                                } else {
                                    controller.playCloudChannel(playWindow.getSelectedWindowIndex(), channel);
                                }
                            }
                        }

                    } else if (resultCode == 1) {
                        String previewType = data.getStringExtra("previewType");
                        // A "cloud" preview plays every channel of the device's serial number,
                        // asynchronously for platform-2 devices.
                        if (previewType != null && "cloud".equals(previewType)) {
                            String sn = data.getStringExtra("deviceSN");
                            DeviceEntity device = DeviceDao.getInstance(activity,
                                    AppSession.getUserManager().getUsername(3)).getDeviceBySN(sn);
                            if (device != null) {
                                List<ChannelEntity> channelList = ChannelDao
                                        .getInstance(activity, AppSession.getUserManager().getUsername(3))
                                        .getChannelListBySN(sn);
                                if (device.getDevPlatform() == 2) {
                                    controller.playChannelListAsync(channelList);
                                } else {
                                    controller.playChannelList(channelList);
                                }
                            }
                        } else {
                            ArrayList<Integer> ids = data.getIntegerArrayListExtra("gIds");
                            // Before a mixed list plays, a running talk is ended and any open tool
                            // menu is closed.
                            if (isTalking) {
                                showProgress(R.string.common_msg_wait, false);
                                handleDoorCall(true);
                            }
                            if (selectedButton != null) {
                                exitAllModes(true);
                                showMainMenu();
                            }
                            controller.playMixedList(ids);
                        }


                    }
                }
            });
        } else if (requestCode == 5) {
            alarmOutActive = false;
            // A changed favourites list reloads channels and refreshes both adapters.
            if (resultCode == Activity.RESULT_OK) {
                loadChannelList();
                accountHandler.notifyDataSetChanged();
                deviceAdapter.notifyDataSetChanged();
                showToastRes(R.string.fav_channel_success);
            }
        } else if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
            // Talk starts only after the RECORD_AUDIO check, and only from the b(String, int)
            // callback. The other three callbacks do nothing.
            HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO,
                    new PermissionCallback() {
                        @Override
                        public void a() {
                        }

                        @Override
                        public void a(String permission, int position) {

                        }

                        @Override
                        public void b() {

                        }

                        @Override
                        public void b(String permission, int position) {
                            showProgressText(getString(R.string.common_msg_connecting),
                                    false);
                            // Preview audio is stopped before any talk path starts, so the two do
                            // not play at once.
                            controller.stopAudio();
                            int talkId = data.getIntExtra("talkId", -1);
                            DeviceInfo dev;
                            TalkParams talkParams;
                            // Talk ids use the same split. At 1000000 and above, the id minus
                            // 1000000 is a cloud DeviceDao row. Below that, it is a LocalDeviceDao
                            // id.
                            if (talkId >= 1000000) {//cloud
                                LogHelper.i("blue", "talk cloud", null);
                                DeviceEntity deviceEntity = DeviceDao.getInstance(activity,
                                        AppSession.getUserManager().getUsername(3)).getDeviceById(
                                        talkId - 1000000);
                                // Not talking: start cloud talk directly. Talking: either toggle
                                // the current talk off, or queue this device and end the door call
                                // first.
                                if (!isTalking) {
                                    LogHelper.i("blue", "talk cloud mIsTalking false", null);
                                    previewController.toggleTalk(false, deviceEntity);
                                } else {
                                    LogHelper.i("blue", "talk cloud mIsTalking true", null);
                                    if (doorCallReady) {
                                        LogHelper.i("blue", "talk cloud mRTSPIsTalking true", null);
                                        previewController.toggleTalk(true, null);
                                    } else {
                                        LogHelper.i("blue", "talk cloud mRTSPIsTalking false", null);
                                        // The device is queued so onStopTalkResult can start talk
                                        // on it once the running talk has stopped.
                                        currentDevice = deviceEntity;
                                        handleDoorCall(true);
                                    }


                                    showProgressText(getString(R.string.common_msg_connecting), false);

                                    if (deviceEntity.getDevPlatform() == 2) {
                                        LogHelper.i("blue", "talk cloud paas true", null);
                                        // A platform-2 device without the "AudioTalk" ability is
                                        // rejected. onRelease resets all talk fields to idle
                                        // before the toast, and nothing is started.
                                        if (!previewController.hasAbility("AudioTalk", deviceEntity)) {
                                            onRelease();
                                            showToastRes(R.string.livepreview_function_paas_not_support);
                                            return;
                                        }
                                        previewController.toggleTalk(false, deviceEntity);
                                    } else {
                                        LogHelper.i("blue", "talk cloud paas false", null);
                                        String password = Easy4IpComponentApi.instance()
                                                .AesDecrypt256(AppSession.getSecurityConfig().getAesKey(), deviceEntity.getPassWord());
                                        dev = deviceEntity.toDevice();
                                        dev.setPassword(password);
                                        talkParams = new TalkParams();
                                        talkParams.channel = -1;
                                        talkParams.device = dev;
                                        talkParams.isTransfer = false;
                                        talkParams.isRecord = false;
                                        talkParams.loginHandle = null;
                                        talkParams.autoStart = true;
                                        TalkController.getInstance().startTalkTask(talkParams);
                                    }
                                }
                            } else { //normal
                                LogHelper.i("blue", "talk normal", null);
                                dev = LocalDeviceDao.getInstance().getDeviceById(talkId);
                                // A talk already running but not yet ready only connects to the
                                // device. When ready, the running talk is toggled off and a new
                                // auto-start talk task is launched.
                                if (isTalking) {
                                    LogHelper.i("blue", "talk normal mIsTalking true", null);
                                    if (!doorCallReady) {
                                        LogHelper.i("blue", "talk normal mRTSPIsTalking false", null);
                                        TalkController.getInstance().startConnect(dev, -1);
                                    } else {
                                        LogHelper.i("blue", "talk normal mRTSPIsTalking true", null);
                                        previewController.toggleTalk(true, null);
                                        showProgressText(getString(R.string.common_msg_connecting), false);
                                        talkParams = new TalkParams();
                                        talkParams.channel = -1;
                                        talkParams.device = dev;
                                        talkParams.isTransfer = false;
                                        talkParams.isRecord = false;
                                        talkParams.loginHandle = null;
                                        talkParams.autoStart = true;
                                        TalkController.getInstance().startTalkTask(talkParams);
                                    }
                                } else {
                                    LogHelper.i("blue", "talk normal mIsTalking false", null);
                                    talkParams = new TalkParams();
                                    talkParams.channel = -1;
                                    talkParams.device = dev;
                                    talkParams.isTransfer = false;
                                    talkParams.isRecord = false;
                                    talkParams.loginHandle = null;
                                    talkParams.autoStart = true;
                                    TalkController.getInstance().startTalkTask(talkParams);
                                }
                            }

                        }
                    });
        }

    }

    /**
     * Counts whole seconds while hideTimerRunning is true. An interrupt is only printed and the
     * loop continues, so the thread ends only when that flag is cleared.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            while (hideTimerRunning) {
                elapsedSeconds++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The hide is posted only when the count equals exactly 5. It therefore fires once
                // per run until elapsedSeconds is reset.
                if (elapsedSeconds == 5) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The overlay auto-hides only in landscape. In portrait, the tick
                            // passes without effect.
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
