package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.color.VideoColorSettings;
import com.mm.android.direct.cctv.preview.control.PreviewController;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.cctv.playwindow.WindowState;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.EncodeOptionsPanel;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.provider.ProviderManager;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.logic.service.talk.TalkManager;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * Live preview screen. It takes stream and window callbacks from the play window, labels each
 * window with its device and channel name, and hosts the stream-type, encode-options,
 * network-adaptation, PTZ and video-color controls for the selected window.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
        CoaxialControlTask.Callback, VideoColorManager.VideoColorListener,
        RainBrushQueryTask.RainBrushQueryCallback, RainBrushControlTask.RainBrushControlCallback,
        ConfigDispatcher.ConfigDispatchListener, TalkManager.TalkListener,
        PreviewCallback.PreviewCallbackExtra, PreviewListener, PreviewCallback2, CCTVMainActivity.ExitCallback,
        CCTVMainActivity.KeyDownHandler
{
    /**
     * Seconds counted by AutoHideThread. The controls hide only when this reaches exactly 5.
     */
    private int elapsedSeconds = 0;
    
    private PlayWindow playWindow;
    private LivePreviewManager controller;
    
    private ImageView playIcon;
    private LinearLayout bottomBar3;
    private RelativeLayout autoHideLayout;
    private RelativeLayout controlLayout;
    private ImageView controlIconA;
    private PreviewController previewController;
    
    private View rootView;
    private Activity activity;
    public static LivePreviewFragment instance;
    
    private boolean isPortrait = true;
    
    private View hintView;
    private View adaptiveMenuItem;
    private ImageView rightIcon;
    private Animation hideAnimation;
    private PopupWindow popupRight;
    
    private boolean hideTimerRunning = false;
    
    /**
     * One slot per play-window index, so a window index must stay below 256. A null slot means no
     * color settings are held for that window.
     */
    private VideoColorSettings[] cameraStates = new VideoColorSettings[256];
    
    /**
     * Sent as a byte with every PTZ command from PtzTouchListener.
     */
    private int ptzMode = 5;
    
    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }
    
    public enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }
    
    /**
     * Labels the window whose stream just started. Every branch that finds both the device and the
     * channel returns early with message 1001 and a "device-channel" title. For device "NVR" and
     * channel "Lobby" the title is "NVR-Lobby". Any failed lookup falls through to the not-exist
     * message with 103.
     */
    @Override
    public void onStreamPlayed(final int realIndex)
    {
        // The start icon is set on the UI thread, and only when the played index is the selected
        // one.
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                int selectIndex = playWindow.getSelectedWindowIndex();
                if (realIndex == selectIndex) {
                    setStartSelected(true);
                }
            }
        });
        
        // The selection check above uses realIndex as given. Camera lookups and messages below use
        // the converted index.
        final int winIndex = controller.toRealWinIndex(realIndex);
        {
            // A null camera fails instanceof, so it goes to the DirectBaseCamera branch and
            // returns there.
            if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
                final RTSPCamera camera = (RTSPCamera) playWindow.getCamera(winIndex);
                if (camera == null)
                    return;
                
                if (activity == null)
                    return;
                
                DeviceDao deviceDao = DeviceDao.getInstance(activity, ProviderManager.getAccountProvider().getUsername(3));
                final DeviceEntity deviceEntity = deviceDao.getDeviceBySN(camera.getSn());
                if (deviceEntity != null) {
                    ChannelDao channelDao = ChannelDao.getInstance(activity, ProviderManager.getAccountProvider().getUsername(3));
                    ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                    if (channelEntity != null) {
                        sendMessage(winIndex, deviceEntity.getDeviceName() + "-" + channelEntity.getName(),
                                1001);
                        
                        getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // initCloudChannel runs only for devices with platform 1 or
                                // higher. It is posted to the UI thread after the title message is
                                // sent.
                                if (deviceEntity.getDevPlatform() >= 1) {
                                    controller.initCloudChannel(winIndex, camera.getSn(), camera.getChannelNum());
                                }
                            }
                        });
                        return;
                    }
                }
            }
            else {
                DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(winIndex);
                if (camera == null)
                    return;
                
                // deviceID must hold a decimal integer. Integer.valueOf throws
                // NumberFormatException otherwise.
                int deviceId = Integer.valueOf(camera.loginParam.deviceID);
                
                // ids from 1000000 up are looked up in DeviceDao after subtracting 1000000
                if (deviceId >= 1000000) {
                    DeviceDao deviceDao = DeviceDao.getInstance(activity, ProviderManager.getAccountProvider().getUsername(3));
                    DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
                    if (deviceEntity != null) {
                        ChannelDao channeldao = ChannelDao.getInstance(activity,
                                ProviderManager.getAccountProvider().getUsername(3));
                        ChannelEntity channelEntity = channeldao.getChannelBySNAndNum(deviceEntity.getSN(),
                                camera.channel);
                        if (channelEntity != null) {
                            sendMessage(winIndex, deviceEntity.getDeviceName() + "-" + channelEntity.getName(),
                                    1001);
                            return;
                        }
                    }
                }
                else {
                    // Ids below 1000000 are labelled only when both the controller's part status
                    // and the DeviceDao2 entry exist.
                    PartStatus partStatus = controller.isCloudDevice(camera);
                    DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
                    if (partStatus != null && deviceInfo != null) {
                        sendMessage(winIndex, deviceInfo.getPassword() + "-" + partStatus.getSn(),
                                1001);
                        return;
                    }
                }
            }
        }
        sendMessage(winIndex, getString(R.string.push_chn_not_exist), 103);
    }
    
    @Override
    public void onStreamStartRequest(int winIndex)
    {
        LogHelper.d("LivePreviewFragment", "onStreamStartRequest:" + winIndex, null);
        // Puts the window into the progress state until the stream reports it has played.
        controller.setWindowState(WindowState.PROGRESS, winIndex, null);
    }
    
    @Override
    public void onWindowSelected(int windowIndex) {
        LogHelper.d("LivePreviewFragment", "onWindowSelected:"+windowIndex, null);
        // Keeps the record button in step with the newly selected window.
        setRecordingSelected(playWindow.isRecording(windowIndex));
    }

    // Counts seconds while running and hides the control layout in landscape after five
    private class AutoHideThread extends Thread {
        
        @Override
        public void run() {
            // The loop only checks the flag, so clearing hideTimerRunning stops it within about
            // one second. An interrupt is caught and does not end it.
            while (hideTimerRunning) {
                elapsedSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (elapsedSeconds == 5) {
                    // The hide is posted to uiHandler because views must be changed on the UI
                    // thread.
                    uiHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Orientation is read when the posted task runs. In portrait the
                            // controls stay visible.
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
     * Opens the encode-options popup for the selected window with the stream type given at
     * construction.
     */
    class VideoColorPopupListener implements View.OnClickListener {
        
        private int streamType;
        
        public VideoColorPopupListener(int type) {
            streamType = type;
        }
        
        @Override
        public void onClick(View v) {
            if (previewController.isCloudTalkable()) {
                showToast3(R.string.livepreview_function_paas_not_support);
                return;
            }


            int winIndex = playWindow.getSelectedWindowIndex();
            // Nothing opens unless the selected window's stream is playing.
            if (!playWindow.isStreamPlayed(winIndex))
            {
                return;
            }
            
            View contentView = popupRight.getContentView();
            
            DeviceInfo deviceInfo;
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
            int deviceId = Integer.valueOf(camera.getLoginParam().deviceID);
            int chanNum = camera.getChannel();
            
            // Ids from 1000000 up are looked up in DeviceDao after subtracting 1000000. For
            // example, 1000012 reads DeviceDao id 12. Lower ids come from DeviceDao2.
            if (deviceId >= 1000000) {
                DeviceDao deviceDao = DeviceDao.getInstance(activity, ProviderManager.getAccountProvider().getUsername(3));
                DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
                String ff = Easy4IpComponentApi.instance().AesDecrypt256(ProviderManager.getSecurityProvider().getEncryptKey(),
                        deviceEntity.getPassWord());
                deviceInfo = deviceEntity.toDevice();
                deviceInfo.setUsername(ff);
            } else {

                deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
            }
            
            if (deviceInfo == null) {
                return;
            }
            
            // The panel needs both a device and a non-negative channel. Either missing leaves the
            // popup closed.
            if (chanNum < 0) {
                return;
            }
            
            final EncodeOptionsPanel panel = new EncodeOptionsPanel(activity, deviceInfo, chanNum, streamType, contentView);
            panel.setListener(new EncodeOptionsPanel.ConfigCallback() {
                
                @Override
                public void onFailed(int errorCode) {
                    // The same error code means no permission both when loading and when saving.
                    if (-2147483623 == errorCode) {
                        showToast3(R.string.common_msg_no_permission);
                        return;
                    }
                    
                    showToast3(R.string.common_msg_get_cfg_failed);
                }
                
                @Override
                public void onChanged(int returnValue) {
                    // A return value of 0 is the only success.
                    if (returnValue == 0) {
                        showToast3(R.string.common_msg_save_cfg_success);
                    }
                    else if (-2147483623 == returnValue) {
                        showToast3(R.string.common_msg_no_permission);
                    }
                    else {
                        showToast3(R.string.common_msg_save_cfg_failed);
                    }
                }
            });
            // The config request is sent before the popup is shown. Results then arrive through
            // the listener set above.
            panel.requestConfig();
            
            // The negative y offset moves the popup 100dp above the center of the play window.
            popupRight.showAtLocation(playWindow, Gravity.CENTER, 0,
                    -CommonUtils3.dipToPx(getContext(), 100.0F));
            popupRight.setOnDismissListener(new PopupWindow.OnDismissListener() {
                
                @Override
                public void onDismiss() {
                    // Clearing the listener on dismiss stops later results from reaching these
                    // toasts.
                    panel.setListener(null);
                }
            });
        }
        
    }
    
    /**
     * Switches the selected window to the given stream type. If that window is recording, the user
     * confirms first, then recording stops before the switch.
     */
    class StreamTypeClickListener implements View.OnClickListener {
        
        private int streamType;
        
        public StreamTypeClickListener(int type) {
            streamType = type;
        }
        
        @Override
        public void onClick(final View v) {
            final int windowIndex = playWindow.getSelectedWindowIndex();

            if (!controller.isSelectedStreamPlayed())
            {
                return;
            }
            
            if (controller.isSelectedRecording()) {
                if (previewController.isCloudTalkable()) {
                    RTSPCamera  camera = (RTSPCamera) playWindow.getCamera(windowIndex);
                    WindowCell obj = (WindowCell) playWindow.getFlag(windowIndex,"winCell");
                    // Tapping the stream type already in use does nothing, even while recording.
                    if ((camera == null) || (obj.getStreamType() == streamType)) {
                        return;
                    }
                } else {
                    DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
                    if (camera == null) {
                        return;
                    }
                     if (camera.getStreamType() == streamType) {
                         return;
                    }
                }
                // The dialog cannot be cancelled, so the user must confirm or press cancel.
                new CommonAlertDialog.Builder(activity)
                        .setMessage(R.string.preview_recoding)
                        .setCancelable3(false)
                        .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                        	
                        	@Override
                        	public void onClick(CommonAlertDialog dialog, int which) {
                        		activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
                                        // Recording is stopped before the switch, so it does not
                                        // carry over onto the new stream.
                                        controller.stopRecording(windowIndex, 2);
										switchStreamType(windowIndex, streamType, v);
									}
								});
                        	}
                        })
                        .setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                            
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            else {
                switchStreamType(windowIndex, streamType, v);
            }
            
        }
        
    }
    
    /**
     * Landscape ("horizontal_") and portrait buttons share one policy each. Only the third
     * setRealPlayPolicy argument differs: auto 0, hd 1, sd 2.
     */
    class NetAdaptClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            // The adaptive menu closes on any tap, even when no stream is playing.
            if (adaptiveMenuItem.getVisibility() == View.VISIBLE) {
                adaptiveMenuItem.setVisibility(View.GONE);
            }

            if (!playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex()))
            {
                return;
            }
            
            Thread pathThread = null;
            switch (v.getId()) {
                case R.id.horizontal_auto:
                case R.id.livepreview_normal_btn:
                    // A non-cancellable progress dialog covers the wait. The result comes back to
                    // uiHandler as message 1004, with the long result in obj.
                    showProgress(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
                    // The player call runs on a worker thread, which keeps it off the UI thread.
                    // The selected index is read inside the thread, so it is the selection when
                    // the thread runs.
                    pathThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long result = playWindow
                                    .getPlayerComponent()
                                    .setRealPlayPolicy(
                                            playWindow.getSelectedWindowIndex(), 255, 0, 3000, 0L);
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 1004;
                            msg.obj = result;
                            uiHandler.sendMessage(msg);
                        }
                    });
                    pathThread.start();
                    break;
                
                case R.id.horizontal_hd:
                case R.id.livepreview_time_btn:
                    showProgress(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
                    pathThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long result = playWindow
                                    .getPlayerComponent()
                                    .setRealPlayPolicy(
                                            playWindow.getSelectedWindowIndex(), 255, 1, 3000, 0L);
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 1004;
                            msg.obj = result;
                            uiHandler.sendMessage(msg);
                        }
                    });
                    pathThread.start();
                    break;
                case R.id.horizontal_sd:
                case R.id.livepreview_smooth_btn:
                    showProgress(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
                    pathThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long result = playWindow
                                    .getPlayerComponent()
                                    .setRealPlayPolicy(
                                            playWindow.getSelectedWindowIndex(), 255, 2, 3000, 0L);
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 1004;
                            msg.obj = result;
                            uiHandler.sendMessage(msg);
                        }
                    });
                    pathThread.start();
                    break;
                
                default:
                    break;
            }
        }
        
    }
    
    /**
     * Binds the shared plus/minus container to one PTZ mode. Each click rebinds the buttons'
     * codes, icons and touch listeners to this pair.
     */
    private class PtzButtonPair implements View.OnClickListener {
        
        private View container;
        private ImageView plusButton;
        private ImageView minusButton;
        private int mode;
        
        private int plusCode;
        private int minusCode;
        private int plusIcon;
        private int minusIcon;
        private RelativeLayout.LayoutParams layoutParams;
        
        public PtzButtonPair(View container, int mode) {
            this.container = container;
            plusButton = (ImageView) this.container.findViewById(R.id.child_plus);
            minusButton = (ImageView) this.container.findViewById(R.id.child_minus);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            
            this.container.bringToFront();
            this.mode = mode;
            
            // 1 zoom, 2 focus, 3 aperture
            switch (mode) {
                case 1:
                    // Codes per mode: zoom 4/5, focus 7/6 (plus is the higher code), aperture 8/9.
                    plusCode = 4;
                    minusCode = 5;
                    plusIcon = R.drawable.ptz_enlarge_big;
                    minusIcon = R.drawable.ptz_enlarge_narrow;
                    break;
                case 2:
                    plusCode = 7;
                    minusCode = 6;
                    plusIcon = R.drawable.ptz_focus_big;
                    minusIcon = R.drawable.ptz_focus_narrow;
                    break;
                
                case 3:
                    plusCode = 8;
                    minusCode = 9;
                    plusIcon = R.drawable.ptz_aperture_big;
                    minusIcon = R.drawable.ptz_aperture_narrow;
                    break;
                default:
                    // Any other mode leaves codes and icons at 0.
                    return;
            }
        }
        
        @Override
        public void onClick(View v) {
            // Aperture is refused for cloud-talkable devices. Zoom and focus still go ahead.
            if (previewController.isCloudTalkable()) {
                if (mode == 3) {
                    showToast3(R.string.livepreview_function_paas_not_support);
                    return;
                }
            }

            // The container's tag must already be a Boolean. A null tag throws when unboxed.
            Boolean isShown = (Boolean) container.getTag();
            if (!isShown) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
                // In landscape the panel sits above the bottom bar. With a 120px bar and 16px
                // padding, the bottom margin is 136px.
                int bottomMargin = (isPortrait ? LivePreviewManager.DEFAULT_PADDING : bottomBar3.getHeight())
                        + padding;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                
                layoutParams.setMargins(
                        layoutParams.leftMargin,
                        layoutParams.topMargin,
                        padding,
                        bottomMargin);
                RelativeLayout pw = (RelativeLayout) playWindow.getParent();
                // The tag is set to true after adding, so the container is added to the play
                // window's parent only once.
                pw.addView(container, layoutParams);
                container.setTag(true);
            }
            
            plusButton.setOnTouchListener(new PtzTouchListener(plusCode));
            plusButton.setBackgroundResource(plusIcon);
            minusButton.setOnTouchListener(new PtzTouchListener(minusCode));
            minusButton.setBackgroundResource(minusIcon);
        }
        
    }
    
    /**
     * Sends a PTZ start on press and a stop on release, cancel or outside. It returns false, so
     * the touch is never consumed.
     */
    private class PtzTouchListener implements View.OnTouchListener {
        
        private int code;
        
        public PtzTouchListener(int code) {
            this.code = code;
        }
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int windowIndex = playWindow.getSelectedWindowIndex();
            if (playWindow.getCamera(windowIndex) instanceof RTSPCamera) {
                // only zoom is supported for these cameras
                if ((code != 4)
                        && (code != 5))
                {
                    showToast3(R.string.livepreview_function_paas_not_support);
                    return false;
                }
                IWindowListener.ZoomType zoomType = IWindowListener.ZoomType.ZOOM_IN;
                // For RTSP cameras, code 4 maps to ZOOM_OUT and code 5 to ZOOM_IN.
                if (code == 4) {
                    zoomType = IWindowListener.ZoomType.ZOOM_OUT;
                }
                else if (code == 5) {
                    zoomType = IWindowListener.ZoomType.ZOOM_IN;
                }

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        previewController.ptzZoom(zoomType, false, true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        // The second argument is true only on release, cancel or outside.
                        previewController.ptzZoom(zoomType, true, true);
                        break;
                    default:
                        break;
                }
            }
            else {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        LogHelper.d("cloud", "ACTION_DOWN", null);
                        // The last argument is false on press and true on release, cancel or
                        // outside. Moves send nothing.
                        controller.sendPtzControl(windowIndex, code, (byte) 0, (byte) ptzMode, false);
                        break;
                    
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        LogHelper.d("cloud", "ACTION_UP", null);
                        controller.sendPtzControl(windowIndex, code, (byte) 0, (byte) ptzMode, true);
                        break;
                    
                    case MotionEvent.ACTION_MOVE:
                        LogHelper.d("cloud", "ACTION_MOVE", null);
                        break;
                    
                    default:
                        break;
                }
            }
            return false;
        }
        
    }

    
    /**
     * Steps one color value for the selected window. Modes 4–7 adjust brightness, contrast, hue
     * and saturation through adjustLevel. Mode 8 restores defaults.
     */
    private class VideoColorAdjustListener implements View.OnClickListener {

        int mode;
        boolean increase;

        public VideoColorAdjustListener(int mode, boolean isIncrease) {
            this.mode = mode;
            this.increase = isIncrease;
        }

        @Override
        public void onClick(View v) {
            int winId = playWindow.getSelectedWindowIndex();
            // Windows without color settings, or whose stream is not playing, are ignored before
            // the progress dialog appears.
            if (cameraStates[winId] == null) {
                return;
            }
            
            if (!playWindow.isStreamPlayed(winId))
            {
                return;
            }
            
            showProgressByRes(R.string.common_msg_wait, false);
            AV_CFG_VideoColor videoColor = cameraStates[winId].getColor();
            
            switch (mode) {
                case 4:
                    videoColor.nBrightness = adjustLevel(videoColor.nBrightness, increase);
                    break;
                case 5:
                    videoColor.nContrast = adjustLevel(videoColor.nContrast, increase);
                    break;
                case 6:
                    videoColor.nHue = adjustLevel(videoColor.nHue, increase);
                    break;
                case 7:
                    videoColor.nSaturation = adjustLevel(videoColor.nSaturation, increase);
                    break;
                case 8: {
                    // Mode 8 returns here, so save() is not called and the hint view stays as it
                    // is.
                    cameraStates[winId].setDefaultColor();
                    return;
                }
                default:
                    break;
            }
            
            // An unknown mode still reaches save(), with the color values unchanged.
            cameraStates[winId].save();
            
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }

        }

    }

}
