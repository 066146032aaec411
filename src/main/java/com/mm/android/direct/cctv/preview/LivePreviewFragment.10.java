package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.NET_VIDEOIN_IMAGE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.app.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.playwindow.WindowState;
import com.mm.android.direct.cctv.preview.control.PreviewController;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.widget.rudder.Rudder;
import com.mm.android.direct.commonmodule.widget.wheel.WheelPicker;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.talk.task.TalkController;
import com.mm.talk.task.TalkResult;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.uc.IWindowComponent.FlashMode;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;
import com.mm.uc.PlayWindow;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
        CoaxialControlTask.Callback, VideoColorManager.VideoColorListener, RainBrushQueryTask.Callback,
        RainBrushControlTask.Callback, ConfigDispatcher.ConfigDispatchListener, TalkController.TalkListener,
        PreviewEvents.PreviewCallbackExtra, PreviewListener, PreviewWindowCallback, CCTVMainActivity.ExitCallback,
        CCTVMainActivity.KeyDownHandler {
    /**
     * Set elsewhere and cleared in prepareExit.
     */
    public static LivePreviewFragment sInstance;
    private Rudder mRudder;
    private View mRootView;
    private PlayWindow mPlayWindow;
    private Activity mActivity;
    private ImageView mCruiseIconA;
    private ImageView mRainBrushIcon;
    private ImageView mRecordIcon;
    private View mPtzUp;
    private View mPtzDown;
    private View mPtzLeft;
    private View mPtzRight;
    private View mPtzControlMenu;
    private boolean mAutoHideEnabled = false;
    private PreviewController mPreviewController;
    private PopupWindow mPopupWindow;
    private int mImageAdjustMode;
    private int[] mLinkChannelNums;
    private ImageView mCloudIcon;
    private ImageView mBottomIcon;
    private boolean mIsPortrait = true;
    private boolean mIsTalking = false;
    private boolean mIsDoorCallReady = false;
    private boolean mInterceptBack = false;
    private View mSoundButton;
    private ImageView mBottomRecordIcon;
    private LivePreviewManager mController;
    private ImageView mTalkButton;
    private ImageView mTalkButton2;
    private View mBottomPanel;
    private boolean mCloudMode = false;
    private LinearLayout mBottomLayout3;
    private ImageView mAudioIcon2;
    private boolean mIsFishEyeActive = false;
    private boolean mIsPanelShown = false;
    private RelativeLayout mControlLayout;
    private View mIdlePanel;
    private Animation mShowAnimation;
    private int mCurrentIndex = 0;
    /**
     * Default value sent as the last byte of zoom PTZ commands.
     */
    private int mPtzMode = 5;
    /**
     * -1 means no talk is in progress, and mTalkId uses the same value.
     */
    private int mTalkIndex = -1;
    /**
     * Unkown_Value means no rudder direction is active.
     */
    private Direction mPtzDirection = Direction.Unkown_Value;
    private int mTalkId = -1;
    private boolean mIsPushMode = false;
    private ImageView mSnapshotIcon;
    private ImageView mAudioIcon;
    private ImageView mControlIcon;
    private ImageView mMenuIcon;
    private ImageView mSelectedButton;
    private View mPreviewPanel;

    private void initCloudMenu(View parent) {
        mBottomPanel = parent.findViewById(R.id.menu_second_cloud);
        mPtzControlMenu = View.inflate(mActivity, R.layout.ptz_control_menu, null);
        mPtzControlMenu.setTag(false);

        View ptzView = View.inflate(mActivity, R.layout.ptz_view, null);
        mPopupWindow = new PopupWindow(ptzView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is given a background so that setOutsideTouchable lets a touch outside dismiss
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);

        final View wheelPanel = parent.findViewById(R.id.ptz_view_id);
        final WheelPicker wheel = new WheelPicker(mActivity, wheelPanel);

        View gpsView = wheelPanel.findViewById(R.id.conform);

        gpsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel value is sent only when the selected window has a stream playing.
                int windowindex = mPlayWindow.getSelectedWindowIndex();
                if (mPlayWindow.isStreamPlayed(windowindex)) {
                    mController.sendPtzAsync(windowindex, 10, (byte) 0, (byte) wheel.getCurrentValue());
                }
            }
        });

        mRudder = (Rudder) parent.findViewById(R.id.rudder);
        mRudder.setRudderListener(new Rudder.RudderListener() {
            @Override
            public void onRudderMove(int deltaX, Direction direction) {
                // Unkown_Value means the stick was released, which ends the move in the current
                // direction and clears mPtzDirection.
                if (direction == Direction.Unkown_Value) {
                    if (mPreviewController.isCloudTalkable()) {
                        mPreviewController.ptzMove(mPtzDirection, false);
                    } else {
                        sendPtzMove(mPtzDirection, true);
                    }
                    mPtzDirection = Direction.Unkown_Value;
                } else {
                    // A repeated report of the current direction is ignored, so the device gets no
                    // duplicate move commands while the stick is held.
                    if (direction == mPtzDirection) {
                        return;
                    }
                    // On a direction change the old direction is sent with true, as on release,
                    // before the new one is sent with false, so only one direction is ever
                    // running.
                    mPlayWindow.notifyPTZEvent(mCurrentIndex, direction);
                    if (mPreviewController.isCloudTalkable()) {
                        mPreviewController.ptzMove(mPtzDirection, false);
                    } else {
                        sendPtzMove(mPtzDirection, true);
                    }
                    mPtzDirection = direction;
                    if (!mPreviewController.isCloudTalkable())
                        sendPtzMove(direction, false);
                }
            }
        });

        mPtzUp = (ImageView) parent.findViewById(R.id.ptz_up);
        mPtzDown = (ImageView) parent.findViewById(R.id.ptz_down);
        mPtzLeft = (ImageView) parent.findViewById(R.id.ptz_left);
        mPtzRight = (ImageView) parent.findViewById(R.id.ptz_right);
        mPtzUp.setOnTouchListener(new PtzTouchListener());
        mPtzDown.setOnTouchListener(new PtzTouchListener());
        mPtzLeft.setOnTouchListener(new PtzTouchListener());
        mPtzRight.setOnTouchListener(new PtzTouchListener());

        Button zoomIn = (Button) mBottomPanel.findViewById(R.id.cloud_ptz_zoom);
        zoomIn.setOnClickListener(new PtzButtonPair(mPtzControlMenu, 1));

        Button iris = (Button) mBottomPanel.findViewById(R.id.cloud_ptz_aperture);
        iris.setOnClickListener(new PtzButtonPair(mPtzControlMenu, 3));

        mIdlePanel = mBottomPanel.findViewById(R.id.ptz_layout);
        View backCloudMenu = mBottomPanel.findViewById(R.id.back_cloud);
        backCloudMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIdlePanel.setVisibility(View.GONE);
            }
        });
        Button ptz = (Button) mBottomPanel.findViewById(R.id.cloud_ptz_ptz);
        ptz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloud-talkable devices get a not-supported toast instead of the PTZ panel.
                if (mPreviewController.isCloudTalkable()) {
                    showToastRes(R.string.livepreview_function_paas_not_support);
                    return;
                }
                removeOverlayViews();
                if (mIsPortrait) {
                    mIdlePanel.setVisibility(View.VISIBLE);
                } else {
                    // In landscape the PTZ view opens as a popup sitting just above the bottom
                    // bar, offset by its height.
                    mPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, mBottomLayout3.getHeight());
                }
            }
        });
        mRecordIcon = (ImageView) parent.findViewById(R.id.menu_focus);
        mRecordIcon.setOnClickListener(this);

        mAudioIcon2 = (ImageView) parent.findViewById(R.id.menu_ptz_zoom);
        mAudioIcon2.setOnClickListener(this);

    }

    public static enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    @Override
    public void prepareExit() {
        LogHelper.d("LivePreviewFragment", "返回键退出程序回调：实时监视界面", null);

        // Audio is stopped and the preview saved before release.
        mController.stopAudio();
        mController.startPreviewAfterSave();
        mController.release();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clears the static reference so the finished fragment is not kept reachable through
        // sInstance.
        sInstance = null;
        System.gc();
    }

    @Override
    public void onSetNewConfigResult(int nRet) {
        dismissProgress();
        if (nRet != 0) {
            // Only this one error code shows a toast, and every other non-zero result just
            // dismisses the progress.
            if (nRet == -2147483623) {
                showToast(ErrorMessageUtils.getErrorMessage(nRet, mActivity));
                return;
            }
        }
    }

    public void updateWindowStates(int splitMode, int index) {
        // Pages are splitMode cells wide, so with splitMode 4 and index 2 the loop walks cells 8
        // to 11.
        int start = splitMode * index;
        int end = start + splitMode;
        mController.playAudioIfOn(mPlayWindow.getSelectedWindowIndex());
        for (int i = start; i < end; i++) {
            int windex = mPlayWindow.getWinIndex(i);
            if (mPlayWindow.getCamera(windex) != null) {
                // Status 1 without a lock and status 4 both show the refresh state, and any status
                // not listed falls to the normal state.
                switch (mPlayWindow.getPlayerStatus(windex)) {
                case 0:
                    mController.updateToolbarPlaying(windex);
                    break;
                case 1:
                    if (mPlayWindow.isLockShow(windex)) {
                        mController.showLockState(windex);
                    } else {
                        mController.showRefreshState(windex);
                    }
                    break;
                case 3:
                    mController.showProgressState(windex);
                    break;
                case 4:
                    mController.showRefreshState(windex);
                    break;
                default:
                    mController.showNormalState(windex);
                    break;
                }
            } else {
                // An empty cell shows WindowState.NONE only when linked channels exist, otherwise
                // the normal state.
                if (mLinkChannelNums != null && mLinkChannelNums.length > 0) {
                    mController.setWindowState(WindowState.NONE, windex, null);
                } else {
                    mController.showNormalState(windex);
                }
            }
        }
    }

    @Override
    public void onLayoutChanged(int layoutMode, int oldLayoutMode, int tag) {
        mController.saveMemoryPreview(true);
        updatePageTips();
    }

    @Override
    public void onLayoutApplied(int splitMode, int index, int url, int winIndex) {
        updateWindowStates(splitMode, index);
        updatePageTips();
    }

    @Override
    public void onTalkStarted(int nRet, int index, int talkId, TalkResult result) {
        if (!isVisible()) {
            return;
        }
        LogHelper.d("door", "onStartTalkResult:" + nRet + "index = " + index, null);
        dismissProgress();

        if (nRet == 0) {
            mIsTalking = true;
            mTalkButton.setImageResource(R.drawable.menu_first_talkon);
            mTalkButton2.setSelected(true);

            // An index of -1 means the talk has no window, so only the flash on the previous talk
            // window is stopped.
            if (index == -1) {
                if (mTalkIndex != -1) {
                    mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, FlashMode.Normal);
                }
            } else {
                WinCellInfo cellInfo = mController.getWinCellInfo(index);
                if (cellInfo != null) {
                    cellInfo.setTalking(true);
                    mPlayWindow.startToolbarBtnFlash(index, 1, FlashMode.Normal); // 图标闪动，标识开启对讲
                }
            }
            mTalkIndex = index;
            mTalkId = talkId;
        } else {
            mIsTalking = false;
            mTalkButton.setImageResource(R.drawable.menu_first_talkoff);
            mTalkButton2.setSelected(false);

            if (mTalkIndex != -1) {
                mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, FlashMode.Normal);
            }
            // Result -3 is mapped through the general error table, and every other failure through
            // the talk error table.
            String nRetStr = (nRet == -3) ? //
                    ErrorMessageUtils.getErrorMessage(result.errorCode, mActivity) : //
                    ErrorMessageUtils.getTalkErrorMessage(result.errorCode, mActivity);
            showToast(nRetStr);
            mTalkIndex = -1;
            mTalkId = -1;
        }
    }

    @Override
    public void onGetConfigResult(int nRet, int channel, Object variable) {
        if (nRet != 0) {
            dismissProgress();
            showToast(ErrorMessageUtils.getErrorMessage(nRet, mActivity));
            return;
        }
        if (!(variable instanceof NET_VIDEOIN_IMAGE_INFO)) {
            showToast(ErrorMessageUtils.getErrorMessage(R.string.common_msg_dev_not_supported, mActivity));
            return;
        }
        NET_VIDEOIN_IMAGE_INFO info = (NET_VIDEOIN_IMAGE_INFO) variable;
        switch (mImageAdjustMode) {
        case 9:
            info.bMirror = info.bMirror ? false : true;
            break;
        case 10:
            info.bFlip = info.bFlip ? false : true;
            break;
        case 12:
            // (2 == nRotate90) || (0 != nRotate90) reduces to nRotate90 != 0, so any rotation (1
            // or 2) resets to 0 and only 0 becomes 1.
            if ((2 == info.nRotate90) || (0 != info.nRotate90))
                info.nRotate90 = 0;
            else
                info.nRotate90 = 1;
            break;
        case 13:
            // Same reduction as the case above: any non-zero rotation resets to 0 and only 0
            // becomes 2, so a second press undoes the first.
            if ((1 == info.nRotate90) || (0 != info.nRotate90))
                info.nRotate90 = 0;
            else
                info.nRotate90 = 2;
            break;
        case 14:
            info.bMirror = !info.bMirror;
            info.bFlip = !info.bFlip;
            break;
        // Clears mirror, flip and rotation together, then falls into default, which only breaks.
        case 15:
            info.bMirror = false;
            info.bFlip = false;
            info.nRotate90 = 0;
        default:
            break;
        }

        // Modes not handled above still write the unchanged info back to the device.
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        // Expects the selected window to hold a DirectBaseCamera whose deviceID parses as an int,
        // otherwise the cast or parseInt throws.
        int deviceId = Integer.parseInt(((DirectBaseCamera) mPlayWindow.getCamera(windowIndex)).loginParam.deviceID);
        DeviceInfo device = null;
        // cloud devices carry their database id offset by 1000000
        if (deviceId >= 1000000) {
            DeviceDao dao = DeviceDao.getInstance(mActivity, AppSession.getUserInfo().getUsername(3));
            DeviceEntity entity = dao.getDeviceById(deviceId - 1000000);
            String pwd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getAesKey(),
                    entity.getPassWord());
            device = entity.toDevice();
            device.setPassword(pwd);

        } else {
            device = DeviceManager.getInstance().getDeviceById(deviceId);
        }
        ConfigDispatcher.getInstance().setListener(this);
        // Writes back to the same channel the read reported, with this fragment as the listener
        // for the result.
        ConfigDispatcher.getInstance().setConfig(device, channel, 1302, info);
    }

    @Override
    public void onMessage(int msgId, Bundle data) {
        postMessage(msgId, data);
    }

    @Override
    public void onZoom(int windowIndex, ZoomType zoomType) {
        // Cloud-talkable devices zoom through the preview controller, and the others send code 5
        // to zoom in or 4 to zoom out with mPtzMode as the last byte.
        if (mPreviewController.isCloudTalkable()) {
            mPreviewController.ptzZoom(zoomType, false, false);
        } else {
            int ptzcode;
            if (zoomType == ZoomType.ZOOM_IN) {
                ptzcode = 5;
                mController.sendPtzAsync(windowIndex, ptzcode, (byte) 0, (byte) mPtzMode);
            } else if (zoomType == ZoomType.ZOOM_OUT) {
                ptzcode = 4;
                mController.sendPtzAsync(windowIndex, ptzcode, (byte) 0, (byte) mPtzMode);
            }
        }
    }

    @Override
    public void onResult(int errorType, Object result, View view) {
        dismissProgress();
        // Any result other than a Boolean with errorType 0 is reported as an error, and false
        // means the feature is unsupported.
        if ((errorType == 0) && (result instanceof Boolean)) {
            boolean support = (Boolean) result;
            if (support) {

                // Other modes are exited before this button is selected and its panel shown.
                exitAllModes(true);

                mSelectedButton = (ImageView) view;
                view.setSelected(true);

                mPreviewPanel.setVisibility(View.VISIBLE);
                mPreviewPanel.startAnimation(mShowAnimation);

            } else {
                showToastRes(R.string.rain_brush_unsupport);
            }
        } else {
            showToast(ErrorMessageUtils.getErrorMessage(errorType, mActivity));
        }
    }

    private class AutoHideThread extends Thread {

        @Override
        public void run() {
            // Only the flag ends the loop, because an interrupt is caught and the loop keeps
            // going.
            while (hideTimerRunning) {
                // The counter is bumped before each one-second sleep, so the check below first
                // sees 5 about five seconds after start.
                elapsedSeconds += 1;

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Uses == rather than >=, so the hide is posted once per count-up, and the count
                // has to be reset to hide again.
                if (elapsedSeconds == 5) {
                    // View changes go through uiHandler because this thread is not the UI thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // In portrait the layout is never auto-hidden.
                            if (!mIsPortrait) {
                                mAutoHideLayout.setVisibility(View.GONE);
                                mAutoHideLayout.startAnimation(mHideAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onControlDone(int statusCode, boolean isSetMode, int successMsg) {
        // The assignments to isSetMode leave its value as it was, so the record icon always
        // mirrors the argument, and only the non-set path shows a toast.
        if (!isSetMode) {
            showToastRes(successMsg);
            isSetMode = false;
        } else {
            isSetMode = true;
        }
        setRecordingSelected(isSetMode);
    }

    @Override
    public void onTalkTimeout(long talkId) {

        // Posted to the UI thread because it touches the progress dialog, and it only acts while a
        // talk is still marked active.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (mIsTalking) {
                    showProgress(R.string.common_msg_wait, false);
                    handleDoorCall(false);
                }
            }
        });
    }

    @Override
    public void onReceiveMessage(Message message) {
    }

    @Override
    public void onPtzMove(Direction direction) {
        int currentIndex = mPlayWindow.getSelectedWindowIndex();
        mPlayWindow.notifyPTZEvent(currentIndex, direction);
        // The window is always notified, but the move command goes out only for devices that are
        // not cloud-talkable.
        if (!mPreviewController.isCloudTalkable()) {
            sendPtzMove(direction, false);
        }
    }

    @Override
    public boolean isPtzLocked(int windIndex, Direction direction) {
        // Both arguments are ignored, and any one of these modes blocks PTZ for every window and
        // direction.
        return mCloudMode || mIsFishEyeActive || mIsPanelShown || mAutoHideEnabled || mIsPushMode;
    }

    @Override
    public void onTextInput(String text) {
        showToast(text);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // A back press opens the alarm box and returns false only while interception is on, and
        // every other key returns true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mInterceptBack)) {
            openAlarmBox();
            return false;
        }
        return true;
    }

    @Override
    public void onTalkResult(String recvRtspMsg, int authFalg, String sn) {

        LogHelper.i("blue", "rtsp talk result_var1: " + recvRtspMsg + "var2: " + authFalg, null);
        dismissProgress();
        // On success authFalg is used as a window index, and on failure as a reason, where 7 gets
        // its own toast.
        if (recvRtspMsg.equals("1")) {

            mIsTalking = true;
            mIsDoorCallReady = true;

            // The button images are changed on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTalkButton.setImageResource(R.drawable.menu_first_talkon);
                    mTalkButton2.setSelected(true);
                }
            });

            WinCellInfo cellInfo = mController.getWinCellInfo(authFalg);
            if (cellInfo != null) {
                cellInfo.setTalking(true);
                mPlayWindow.startToolbarBtnFlash(authFalg, 1, FlashMode.Normal); // 图标闪动，标识开启对讲
            }
            mTalkIndex = authFalg;
            DeviceEntity entity = DeviceDao.getInstance(mActivity, AppSession.getUserInfo().getUsername(3))
                    .getDeviceBySN(sn);
            // Adds the same 1000000 offset used for cloud device ids when reading config, so
            // mTalkId can be compared with dev_channel in onDeviceDisconnected.
            mTalkId = entity.getId() + 1000000;
            return;

        } else if (recvRtspMsg.equals("-1")) {
            mIsTalking = false;
            mIsDoorCallReady = false;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTalkButton.setImageResource(R.drawable.menu_first_talkoff);
                    mTalkButton2.setSelected(false);
                }
            });

            if (mTalkIndex != -1) {
                mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, FlashMode.Normal);
            }
            if (authFalg == 7) {
                showToastRes(R.string.door_paas_talk_pwd_error);
            } else {
                showToastRes(R.string.preview_talk_failed);
            }

        } else {
            mIsTalking = false;
            mIsDoorCallReady = false;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTalkButton.setImageResource(R.drawable.menu_first_talkoff);
                    mTalkButton2.setSelected(false);
                }
            });

            if (mTalkIndex != -1) {
                mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, FlashMode.Normal);
            }
            showToastRes(R.string.preview_talk_failed);
        }
        // Reached only by the two failure branches, because the "1" branch returns early and keeps
        // the talk index and id it just stored.
        mTalkIndex = -1;
        mTalkId = -1;
    }

    @Override
    public void updateSoundIcons(final boolean isOn) {
        if (isOn) {
            ((ImageView) mSoundButton).setImageResource(R.drawable.menu_first_soundon);
            mBottomRecordIcon.setImageResource(R.drawable.menu_first_soundon);
            mCruiseIconA.setImageResource(R.drawable.menu_first_soundon);
            mCruiseIconA.setSelected(true);
        } else {
            ((ImageView) mSoundButton).setImageResource(R.drawable.menu_first_soundoff);
            mBottomRecordIcon.setImageResource(R.drawable.menu_first_soundoff);
            mCruiseIconA.setImageResource(R.drawable.menu_first_soundoff);
            mCruiseIconA.setSelected(false);
        }
    }

    @Override
    public void onDeviceDisconnected(String dev_ip, int ret_id, int dev_channel) {
        LogHelper.i("blue", "onDisConnectdevIp:" + dev_ip, null);

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Menus are reset only when a sub-menu button is selected.
                if (mSelectedButton != null) {
                    hideAllMenus();
                    showMainMenu();
                }
                dismissPopups();
                // Only ends the door call when the lost channel is the one being talked to.
                if (mIsTalking && mTalkId == dev_channel) {
                    handleDoorCall(true);
                }
                mController.notifyDisconnectedWindows(dev_channel, mActivity);
                DeviceLoginHelper.getInstance().logoutDevice(dev_channel);
            }
        });

    }

    @Override
    public void onResultMessage(boolean successMsg, int currentIndex) {
        if (!successMsg) {
            showToastRes(currentIndex);
        }
    }

    @Override
    public void onResult(boolean isEnabled, int modifiedSettingId, int currentIndex, boolean taskSuccess,
            int controlFailedMsg, int setFailedMsg) {

        dismissProgress();
        // Returns after dismissing the progress when the activity is gone or finishing or the
        // fragment is hidden, so no toast is shown then.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        // Counts as success when enabling reports 20000 or disabling reports 0, and any other pair
        // is a failure.
        if ((isEnabled && modifiedSettingId == 20000) || //
                (!isEnabled && modifiedSettingId == 0)) {
            showToastRes(R.string.rain_brush_control_success);
        } else {
            showToastRes(R.string.device_function_control_failed);
        }
    }
}
