/*
 * Runs a single-window door-station preview by binding a PlayWindow to this controller as both
 * window and player listener, and registering it for network SDK device messages. Cloud devices go
 * through an asynchronous URL request whose reply reaches messageHandler, which wraps the URL in
 * an RTSP camera and starts playback; direct devices are played from a camera built from login
 * parameters. Player results become messages for WindowHandler, which switches the window's
 * buttons between loading, replay, refresh and lock states, while user actions and SDK events are
 * passed on to the TalkCallback. A request counter links each URL reply to the WinCell stored
 * under it, and two timers drive a one-second cloud tick and a snapshot retry loop. attachView
 * must run before any method that touches the play window.
 */
package com.mm.android.direct.door;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.utils.PlayWindowUtils;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;
import com.mm.common.util.StreamUtils;
import com.mm.entity.TalkParams;
import com.mm.entity.TalkStateParams;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cctv.preview.WinCell;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.talk.task.TalkController;
import com.mm.talk.task.TalkEngine;
import com.mm.device.login.session.DeviceLoginHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance receives SDK device messages, call-state changes, open-door results and every
 * window and player event for the preview, so all of that state lives here.
 */
public class DoorPreviewController2 implements CB_fMessageCallBack, CB_fVTPCallStateCallBack, OpenDoorTask.OpenDoorCallback, IPlayerEventListener, IWindowListener {
    private static final String TAG = "door";
    /**
     * cloudTimer and cloudTask are created together by startCloudTimer and cleared together by
     * cancelTimers.
     */
    public Timer cloudTimer = null;
    public TimerTask cloudTask = null;
    /**
     * Set by the RetryTask constructor to the window index it was built for.
     */
    public int currentWindow = 0;

    private TalkCallback callback;
    private DoorPreviewFragment fragment;
    private PlayWindow playWindow;
    private RelativeLayout playWindowParent;
    /**
     * Both fields are static, so a value written through setPlaybackState on any instance is seen
     * by every instance.
     */
    private static boolean sPlaybackFlag;
    private static int sWindowState = -1;
    private Timer retryTimer;
    private TimerTask retryTask;
    /**
     * Guarded by this controller's monitor. It is set when a retry timer starts and cleared when a
     * RetryTask run ends the loop, and while it is set onPlayFailed does nothing.
     */
    private boolean retrying = false;
    private SoundPlayer captureHelper;
    private boolean alarmBox;
    private boolean freezeMode;
    protected boolean audioEnabled = false;
    /**
     * Incremented before each URL request. The new value is the key under which the WinCell is
     * stored, and the reply's arg2 is read back as this id to find that cell.
     */
    private int requestId = 1000000;
    /**
     * These three fields are set together by setEncryptOverride and used for only one camera,
     * because buildRtspCamera clears useEncryptOverride when it applies them.
     */
    private String psk;
    private boolean useEncryptOverride = false;
    private boolean encryptOverride = false;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds the controller. Replies with what 0 carry the URL string, or an error code in
     * its place, in obj.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String errorCode = (String) msg.obj;
                int requestId = msg.arg2;
                // The cell is looked up by request id. If no cell was stored under that id, the
                // reply is dropped and no camera is added.
                WinCell winCell = getCell(requestId);
                if (winCell == null) {
                    LogHelper.d("blue", "cell is null", null);
                    return;
                }
                // The camera is built even when the string is one of the error codes; the failure
                // is reported below, after playback has already been requested.
                RTSPCamera rts = buildRtspCamera(errorCode, winCell.getSn(), winCell.getChannelNum());
                // last window is RTSPCamera, use it's psk
                if (playWindow.getCamera(winCell.getWinIndex()) != null && playWindow.getCamera(winCell.getWinIndex()) instanceof RTSPCamera) {
                    RTSPCamera last = (RTSPCamera) playWindow.getCamera(winCell.getWinIndex());
                    rts.setEncrypt(last.isEncrypt());
                    rts.setPsk(last.getPsk());
                }
                playWindow.addCamera(winCell.getWinIndex(), rts);
                // Here the cell is stored again, this time under the window index, so later
                // lookups by window index, such as getCell(0) in switchStreamType, find it.
                playWindow.addFlag(winCell.getWinIndex(), "winCell", winCell);
                playWindow.playAsync(winCell.getWinIndex());

                if (!(callback == null)) {
                    LogHelper.i("blue", "" + winCell.toString(), null);
                    LogHelper.i("blue", "url:" + errorCode, null);
                    // A null string or one of the listed codes counts as a failure. It is passed
                    // to onPlayerResult with code -1, which for an RTSP camera is neither 4 nor 7
                    // and so ends in message 1002, the refresh state.
                    if (errorCode == null || errorCode.equals("-2") || errorCode.equals("-1") || errorCode.equals("12002") || errorCode.equals("10003") || errorCode.equals("10002"))
                        onPlayerResult(winCell.getWinIndex(), -1, -1);
                }
            }
            super.handleMessage(msg);
        }
    };

    public void setFragment(DoorPreviewFragment fragment) {
        this.fragment = fragment;
    }

    public DoorPreviewController2(){
    }
    /**
     * Sets up one split with freeze mode on and registers this controller for window events,
     * player events and SDK messages. The capture sound is loaded into slot 0, which takeSnapshot
     * later plays.
     */
    public void attachView(DoorPreviewFragment fragment, View view, TalkCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
        playWindowParent = (RelativeLayout) view.findViewById(R.id.playwindow_parent);
        playWindow = (PlayWindow) view.findViewById(R.id.playwindow);
        playWindow.setSplitMode(1);
        playWindow.setFreezeMode(true);
        playWindow.enableEZoom(0);
        playWindow.setWindowListener(this);
        playWindow.setPlayerEventListener(this);
        INetSDK.SetDVRMessCallBack(this);
        captureHelper = new SoundPlayer(fragment.getActivity());
        captureHelper.load(0, R.raw.capture);
    }

    @Override
    public void onStreamStartRequest(int winIndex) {
        // Each stream start puts the window back into the loading state.
        showLoading(winIndex);
    }

    @Override
    public void onFileTime(int winIndex, Time time, Time time1) {

    }

    @Override
    public void onPlayerTime(int winIndex, Time time) {

    }

    @Override
    public void onReceiveData(int winIndex, int realSize) {

    }

    @Override
    public void onStreamPlayed(int winIndex) {
        // The success message goes through windowHandler, so the button changes run on that
        // handler's thread.
        sendWindowMessage(windowHandler, 1001, winIndex, 0);
        // For cloud RTSP streams a thumbnail is saved, but only when the stored device's platform
        // value is at least 1 and external storage is mounted. For example, serial ABC on channel
        // 0 is written to snapshot/thumb/ABC_0.jpg under the external storage path.
        if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
            final RTSPCamera camera = (RTSPCamera) playWindow.getCamera(winIndex);
            if (camera == null || fragment == null || fragment.getActivity() == null) {
                return;
            }
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is checked again inside the Runnable because the fragment or its
                    // activity can go away between posting and running.
                    if (fragment == null || fragment.getActivity() == null) {
                        // 界面已经销毁了
                        return;
                    }
                    // save thumbnails
                    DeviceEntity device = DeviceDao.getInstance(fragment.getActivity(), AppSession.getUserInfo().getUsername(3))
                            .getDeviceBySN(camera.getSn());
                    if (null != device && device.getDevPlatform() >= 1) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String thumb_name = camera.getSn() + "_" + camera.getChannelNum();
                            String thumb_path = StorageUtils.getExternalStoragePath() + "/snapshot/thumb/" + thumb_name + ".jpg";
                            playWindow.snapShot(winIndex, thumb_path);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onWindowDBClick(int winIndex, int winMode) {
        // A double click only resets the zoom when the window is scaled above 1. Returning true
        // consumes the event; otherwise the window handles it.
        if (playWindow.getScale(winIndex) > 1.0F) {
            playWindow.setIdentity(winIndex);
            return true;
        }

        return false;
    }

    @Override
    public void onSurfaceChanged(CellWindow cellWindow, int winIndex) {
    }

    @Override
    public void onMaximineWindowSize(int winIndex, int nWidth, int nHeight) {
    }

    @Override
    public void onResumeWindowSize(int winIndex, int nWidth, int nHeight) {
    }

    @Override
    public void onPTZZoomBegin(int i) {

    }

    @Override
    public void onPTZZooming(int i, float v) {

    }

    @Override
    public void onPTZZoomEnd(int i, ZoomType zoomType) {

    }

    @Override
    public void onEZoomBegin(int winIndex) {
    }

    @Override
    public void onEZooming(int winIndex, float scale) {
    }

    @Override
    public void onEZoomEnd(int winIndex) {
    }

    @Override
    public void onWindowSelected(int winIndex) {
        // Selecting a window shows or hides the fragment's controls.
        if (fragment != null) {
            fragment.toggleControls();
        }
    }

    @Override
    public void onSurfaceCreated(CellWindow cellWindow, int winIndex) {
    }

    @Override
    public void onControlClick(int winIndex, ControlType controlType) {

        // 防止重复点击
        if (CommonUtils3.isFastTap())
            return;

        if (controlType == ControlType.Control_Reflash) {
            // For a direct camera, the device is logged out before replay so that playback logs in
            // again; loginParam.deviceID must hold a decimal int, or parseInt throws.
            if (!(playWindow.getCamera(winIndex) instanceof RTSPCamera)) {
                DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(winIndex);
                DeviceLoginHelper.getInstance().logoutDevice(Integer.parseInt(camera.loginParam.deviceID));
                playWindow.getWindow(winIndex).showWaitProgress();
                playWindow.playAsync(winIndex);
            } else {
                // For an RTSP camera, the device is found by serial and playDevice requests a
                // fresh URL. If no device is stored under that serial, nothing happens.
                RTSPCamera camera = (RTSPCamera) playWindow.getCamera(winIndex);
                DeviceEntity device = DeviceDao.getInstance(fragment.getActivity(), AppSession.getUserInfo().getUsername(3))
                        .getDeviceBySN(camera.getSn());
                if (null != device) {
                    playDevice(device);
                }
            }
        } else if (controlType == ControlType.Control_Open) {
            // Open and Lock clicks are passed to the callback with the window index.
            callback.onOpenClick(winIndex);
        } else if (controlType == ControlType.Control_Lock) {
            if (callback != null)
                callback.onLockClick(winIndex);
        }
    }

    @Override
    public void onSplitNumber(int splitNumber, int PPage, int isReset, int numRemote) {

    }

    @Override
    public void onPageChange(int nCurPage, int nTotalPages, int nDirection) {

    }

    @Override
    public void onSlippingBegin(Direction direction) {

    }

    @Override
    public void onSlippingEnd(Direction direction) {

    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float xRate, float yRate) {
        // Empty windows are ignored. The fragment is told where the drag ended, and false is
        // always returned, so the window is not told the event was consumed.
        if (playWindow.getCamera(winIndex) == null) {
            return false;
        }

        if (fragment != null) {
            fragment.onMoveWindowEnd(winIndex, xRate, yRate);
        }

        return false;
    }

    @Override
    public void onMoveWindowBegin(int winIndex) {
        // The popup is shown only for windows that hold a camera.
        if (playWindow.getCamera(winIndex) == null) {
            return;
        }

        if (fragment != null) {
            fragment.showPopupAt(winIndex);
        }
    }

    @Override
    public void onMovingWindow(int winIndex, float xRate, float yRate) {
        // The popup selection follows the drag only while the window holds a camera.
        if (playWindow.getCamera(winIndex) == null) {
            return;
        }

        if (fragment != null){
            fragment.updatePopupSelection(winIndex, xRate, yRate);
        }
    }

    @Override
    public boolean onDirectionEvent(Direction direction) {
        return false;
    }

    @Override
    public boolean onWindowLongPressed(int winIndex) {
        return false;
    }

    @Override
    public boolean onWindowLongPressBegin(int winIndex, Direction direction) {
        return false;
    }

    @Override
    public boolean onWindowLongPressing(int winIndex, Direction direction) {
        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int winIndex, Direction direction) {
        return false;
    }

    @Override
    public boolean onTranslateBegin(int winIndex) {
        // This is the only gesture hook here that returns true, so translation is allowed to
        // begin.
        return true;
    }

    @Override
    public void onTranslate(int winIndex, float offsetX, float offsetY) {

    }

    @Override
    public boolean onTranslateEnd(int winIndex) {
        return false;
    }

    @Override
    public void onSwapCell(int srcWindowIndex, int destWindowIndex) {

    }

    @Override
    public void onPlayFinished(int i) {

    }

    @Override
    public void notifyStop(int i) {

    }

    @Override
    public void onWindowUnSelected(int winIndex) {
    }

    @Override
    public void onNetworkDisconnected(int winIndex) {
    }

    @Override
    public void onFrameLost(int len) {
    }

    @Override
    public void onBadFile(int len) {

    }

    @Override
    public void onStreamSpeed(int winIndex, int speed) {
    }

    @Override
    public void onResolutionChanged(int winIndex, int width, int height, int seq) {
    }

    @Override
    public void onLoginResult(int winIndex, int result) {
    }

    // code 4: play error, 7: cloud password error
    @Override
    public void onPlayerResult(int winIndex, int code, int windowMode) {
        // Mode 1 is ignored. For RTSP cameras, code 4 goes straight to the callback and code 7
        // posts message 113; for other cameras, code 1 is ignored. Every other case posts 1002,
        // which shows the refresh button.
        LogHelper.d("blue", "winIndex=" + winIndex + " code=" + code + " type=" + windowMode, null);

        if (windowMode == 1)
            return;

        if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
            if (code == 4) {
                // 设备平台出错
                if (callback != null) {
                    callback.onPlayError(4);
                }
                return;
            } else if (code == 7) { // psk错误
                sendWindowMessage(windowHandler, 113, winIndex, 0);
                return;
            }
        } else {
            if (code == 1)
                return;
        }

        sendWindowMessage(windowHandler, 1002, winIndex, 0);
    }

    protected void sendWindowMessage(Handler handler, int msgId, int arg1, int arg2) {
        // The message is taken from the handler's pool. arg1 carries the window index that
        // WindowHandler reads.
        Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onEvent(EventType eventType, String name, String detail) {
        return false;
    }

    @Override
    public void onRecordStop(int winIndex, int result) {
        // Record-stop results go straight to the callback with the window index and result.
        if (!(callback == null))
            callback.onRecordStop(winIndex, result);
    }

    @Override
    public void onNoMorePage(boolean isNoMore) {

    }

    /**
     * Becomes false only through stopLiveAudio. resumeLiveAudio restarts sampling only if sampling
     * was stopped and the fragment still reports a call in progress; start, stop and resume all
     * change this flag.
     */
    protected boolean liveAudioIdle = true;

    public void resumeLiveAudio() {// 通话没有挂断回来继续通话
        if (!liveAudioIdle && fragment != null && fragment.isTalking() ){
            TalkEngine.getInstance().startSampleAudio();
        }

        liveAudioIdle = true;
    }

    public void startLiveAudio() {
        TalkEngine.getInstance().startSampleAudio();
        liveAudioIdle = true;
    }

    public void stopLiveAudio() {
        TalkEngine.getInstance().stopSampleAudio();
        liveAudioIdle = false;
    }

    @Override
    public void onSelectWinIndexChange(int oldWinIndex, int newWinIndex) {

    }

    public void postStopEvent(boolean applyIDR, boolean needWaitIDR, String dialNum) {
        // clear parameters
        TalkStateParams param = new TalkStateParams();
        param.data = null;
        // A state check is started with null data.
        TalkController.getInstance().startStateCheck(param);
    }

    public void postDoorEvent(DeviceInfo vto, boolean hasPlayedStream, String dialNum) {
        // Starts a mode 0 talk task for the given device through the shared TalkController.
        TalkParams talkParams = new TalkParams();
        talkParams.mode = 0;
        talkParams.device = vto;
        TalkController.getInstance().startTalkTask(talkParams);
    }

    public void openDoor(PushDeviceInfo device, int channel) {
        if (device == null) {
            return;
        }
        // The door-open request runs on the shared thread-pool executor, so several can run at
        // once. Each result comes back through onOpenResult.
        new OpenDoorTask(device, channel, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Runs on the Timer's own thread, not the UI thread. The callback is read at each run, so
     * after release() clears it the ticks do nothing.
     */
    public class CallbackTask extends TimerTask {
        private int messageCode;

        public CallbackTask(int what) {
            this.messageCode = what;
        }

        @Override
        public void run() {
            // Each tick passes this task's message code to the callback.
            if (!(callback == null))
                callback.onTimerMessage(messageCode);
        }
    }

    public void startCloudTimer() {
        // Any running timer is cancelled first, so only one cloud timer ticks at a time. The new
        // task fires at once and then every 1000 ms with code 1003.
        cancelTimers();
        cloudTimer = new Timer();
        cloudTask = new CallbackTask(1003);
        cloudTimer.scheduleAtFixedRate(cloudTask, 0, 1000);
    }

    /**
     * The task is cancelled before its timer, and both are set to null. Calling this with nothing
     * scheduled does nothing.
     */
    public void cancelTimers() {
        if (cloudTask != null) {
            cloudTask.cancel();
            cloudTask = null;
        }
        if (cloudTimer != null) {
            cloudTimer.cancel();
            cloudTimer = null;
        }
    }

    @Override
    public void invoke(long lOperateHandle, NET_VTP_CALL_STATE_INFO stuIsDialingInfo) {
        // VTO主动挂断
        LogHelper.d(TAG, "VTO主动挂断,emCallState:" + stuIsDialingInfo.emCallState, null);
        if (stuIsDialingInfo.emCallState == 1 || stuIsDialingInfo.emCallState == 7) {
            if (!(callback == null))
            {}
        }
    }

    @Override
    public boolean invoke(int sdk_msgtype, long lLoginID, Object pStuEvent, String pchDVRIP, int nDVRPort) {
        LogHelper.d(TAG, "VTO异常挂断", null);
        // Returning true marks the message as handled. Only these two message types are handled;
        // any other type returns false.
        if (sdk_msgtype == 12291) { // 设备异常
            if (!(callback == null)) {
                callback.onDeviceDisconnected();
            }
            return true;
        }
        if (sdk_msgtype == 12299) { // 打断呼叫对方
            if (!(callback == null))
                callback.onDialingAborted(lLoginID);
            return true;
        }
        return false;
    }

    public boolean isLiveAudioIdle() {
        return liveAudioIdle;
    }

    /**
     * Applies only to the next camera built by buildRtspCamera. messageHandler can still replace
     * these values with those of an RTSP camera already in the window.
     */
    public void setEncryptOverride(boolean encrypt, String psk) {
        this.useEncryptOverride = true;
        this.encryptOverride = encrypt;
        this.psk = psk;
    }

    public void setPlaybackState(boolean playbackFlag, int windowState) {
        // Writes the static fields, so the state is shared by all instances.
        sPlaybackFlag = playbackFlag;
        sWindowState = windowState;
    }

    public void setFreezeMode(boolean freezeMode) {
        this.freezeMode = freezeMode;
    }

    /**
     * Freeze mode and the loading state are applied before the null check, so a null device leaves
     * window 0 showing progress. The stream flag is 1 for preview type 3 and 0 for any other type;
     * for example, type 3 requests 1.
     */
    public void playDevice(DeviceEntity dev) {
        playWindow.setFreezeMode(freezeMode);
        showLoading(0);
        if (dev == null) {
            return;
        }
        // The id must change before addWindowCell, which stores the cell under the current
        // requestId, so that the reply finds this cell.
        requestId++;
        WinCell ch = new WinCell();
        ch.setSn(dev.getSN());
        ch.setChannelNum(0);
        ch.setWinIndex(0);
        ch.setPreviewType(dev.getPreviewType());
        addWindowCell(ch);

        // The stored password is decrypted with the account's key before the URL request.
        String password = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getAccount().getDecryptKey(), dev.getPassWord());
        // add time
        PlayWindowUtils.getRTUrl(dev.getSN(), 0, dev.getUserName(), password, dev.getPreviewType() == 3 ? 1 : 0, true, requestId, false,
                System.currentTimeMillis(), messageHandler);
    }

    /**
     * Does nothing without a fragment. connType is stored as the cell's preview type and mapped
     * the same way as in playDevice: 3 gives 1, anything else gives 0.
     */
    public void playBySn(String sn, int connType) {
        if (fragment != null) {
            playWindow.setFreezeMode(freezeMode);
            showLoading(0);
            DeviceEntity dev = DeviceDao.getInstance(fragment.getActivity(), AppSession.getUserInfo().getUsername(3)).getDeviceBySN(sn);
            if (dev == null) {
                return;
            }

            requestId++;
            WinCell ch = new WinCell();
            ch.setSn(sn);
            ch.setChannelNum(0);
            ch.setWinIndex(0);
            ch.setPreviewType(connType);
            addWindowCell(ch);

            String password = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getAccount().getDecryptKey(), dev.getPassWord());
            // add time
            PlayWindowUtils.getRTUrl(sn, 0, dev.getUserName(), password, connType == 3 ? 1 : 0, true, requestId, false, System.currentTimeMillis(),
                    messageHandler);
        }
    }

    /**
     * Without an activity, a bare camera with no URL or psk is returned. Otherwise the psk comes
     * from the serial, or from the cloud-free password when that is non-empty, and the log records
     * only whether that password is set.
     */
    private RTSPCamera buildRtspCamera(String url, String sn, int channelNo) {
        if (fragment == null || fragment.getActivity() == null) {
            return new RTSPCamera();
        }
        DeviceEntity device = DeviceDao.getInstance(fragment.getActivity(), AppSession.getUserInfo().getUsername(3)).getDeviceBySN(sn);
        String psk = CryptoUtils.encodePsk(sn);
        if (device.getCloudFreePwd() != null && !"".equals(device.getCloudFreePwd())) {
            psk = CryptoUtils.encodePsk(device.getCloudFreePwd());
        }

        LogHelper.d("blue", "encryptMode: " + device.getEncryptMode(), null);
        LogHelper.d("blue", "CloudFreePwd set: " + !TextUtils.isEmpty(device.getCloudFreePwd()), null);

        RTSPCamera rtspCamera = new RTSPCamera();
        rtspCamera.setRtspURL(url);
        // The override is used once and then switched off, so the camera after this one gets the
        // default encryption again.
        if (useEncryptOverride) {
            useEncryptOverride = false;
            rtspCamera.setEncrypt(encryptOverride);
            rtspCamera.setPsk(this.psk);
        } else {
            rtspCamera.setEncrypt(true);
            rtspCamera.setPsk(psk);
        }
        rtspCamera.setSn(sn);
        rtspCamera.setChannelNum(channelNo);
        return rtspCamera;
    }

    /**
     * If window 0 is empty, playback starts directly. Otherwise the recording state is read before
     * the camera is removed and is passed to the callback with the removal.
     */
    public void replayDirectDevice(int deviceId, int streamType) {
        LogHelper.d("door_tag", "DeviceID\uff1a" + deviceId, null);
        if (!playWindow.isCameraExist(0)) {
            playDirectDevice(deviceId, streamType);
            return;
        }
        boolean isRecording = isRecording(0);
        playWindow.removeCamera(0);
        if (!(callback == null)) {
            callback.onCameraRemoved(0, isRecording);
        }
        playDirectDevice(deviceId, streamType);
    }

    /**
     * The device looked up by id is cast to PushDeviceInfo. connType is used as the stream type
     * without mapping.
     */
    public void playDirectDevice(int deviceId, int connType) {
        DirectRTCamera camera = buildCameraFromDevice((PushDeviceInfo)DeviceDao2.getInstance().getDeviceById(deviceId), connType);
        playWindow.addCamera(0, camera);
        playWindow.getWindow(0).showWaitProgress();
        playWindow.playAsync(0);
        playWindow.setFreezeMode(freezeMode);

    }

    /**
     * Plays the entity as a direct camera in window 0 and then reapplies the stored freeze mode.
     */
    public void playDirectByEntity(DeviceEntity device) {
        DirectRTCamera camera = buildDirectCamera(device);
        playWindow.addCamera(0, camera);
        playWindow.getWindow(0).showWaitProgress();
        playWindow.playAsync(0);
        playWindow.setFreezeMode(freezeMode);
    }

    /**
     * Always uses channel 0. The stream type is taken as given.
     */
    public DirectRTCamera buildCameraFromDevice(PushDeviceInfo device, int connType) {
        DirectRTCamera camera = new DirectRTCamera();
        camera.loginParam = DeviceLoginHelper.getInstance().buildDeviceLoginParam(device);
        camera.channel = 0;
        camera.streamType = connType;
        return camera;
    }

    /**
     * With a null device, the camera is returned without login parameters. Preview type 3 is
     * mapped to 1 and any other type to 0 before StreamUtils converts it.
     */
    private DirectRTCamera buildDirectCamera(DeviceEntity device) {
        DirectRTCamera camera = new DirectRTCamera();
        if (device != null) {
            camera.loginParam = DeviceLoginHelper.getInstance().buildLoginParam(device, AppSession.getAccount().getDecryptKey());
            camera.channel = 0;
            camera.streamType = StreamUtils.toStreamType(device.getPreviewType() == 3 ? 1 : 0);
            LogHelper.i("blue", "transferDirCameraByCloudChannel getPreviewType " + device.getPreviewType(), null);
        }
        return camera;
    }

    /**
     * Acts only when the selected window holds an RTSP camera. The cloud stream for that camera's
     * serial is requested again, and the cell is always placed in window 0.
     */
    public void playSelectedCamera(String sn) {
        if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
            RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
            DeviceEntity dev = DeviceDao.getInstance(fragment.getActivity(), AppSession.getUserInfo().getUsername(3)).getDeviceBySN(
                    rtspCamera.getSn());
            playWindow.setFreezeMode(freezeMode);
            showLoading(0);
            if (dev == null) {
                return;
            }
            requestId++;
            WinCell ch = new WinCell();
            ch.setSn(dev.getSN());
            ch.setChannelNum(0);
            ch.setWinIndex(0);
            ch.setPreviewType(dev.getPreviewType());
            addWindowCell(ch);

            String password = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getAccount().getDecryptKey(), dev.getPassWord());
            // add time
            PlayWindowUtils.getRTUrl(dev.getSN(), 0, dev.getUserName(), password, dev.getPreviewType() == 3 ? 1 : 0, true, requestId, false,
                    System.currentTimeMillis(), messageHandler);
        }
    }

    /**
     * 取快照
     * 
     * @return 0:快照成功 -1:快照失败
     */
    public int takeSnapshot(int winIndex) {
        // The file name has one-second resolution, so two captures in the same second use the same
        // name. Alarm-box mode saves under snapshot/alarmbox and otherwise under snapshot/door.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strPicPath = null;
        if (alarmBox) {
            strPicPath = StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "alarmbox/" + sdf.format(date) + ".jpg";
        } else {
            strPicPath = StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "door/" + sdf.format(date) + ".jpg";
        }
        int nCatch = playWindow.snapShot(winIndex, strPicPath);
        // A window result of 1 means success: the capture sound in slot 0 plays and 0 is returned.
        if (nCatch == 1) {
            captureHelper.play(0, 0);
            return 0;
        }

        return -1;
    }

    /** 打开门禁的回调 **/
    @Override
    public void onOpenResult(int requestCode) {
        // Passes the open-door request code to the fragment, if one is attached.
        if (fragment != null)
            fragment.showOpenDoorResult(requestCode);
    }

    /**
     * A delay of 1 allows 3 snapshots and a delay of 2 allows 5. Any other delay returns early
     * from the constructor, leaving maxTicks at 0, so the first run stops the timer without taking
     * a snapshot.
     */
    private class RetryTask extends TimerTask {
        int tickCount = 0;
        int maxTicks = 0;
        int windowIndex = 0;

        public RetryTask(int delayTime, int winIndex) {
            windowIndex = winIndex;
            currentWindow = winIndex;
            switch (delayTime) {
            case 1:
                maxTicks = 3;
                break;
            case 2:
                maxTicks = 5;
                break;
            default:
                return;
            }
        }

        @Override
        public void run() {
            // Locks on the outer controller, the same monitor used by onPlayFailed and
            // startRetryTimer, so retrying and the timer fields change together.
            synchronized (DoorPreviewController2.this) {
            if (!retrying) {
                tickCount = 0;
                maxTicks = 0;

                if (retryTask != null) {
                    retryTask.cancel();
                    retryTask = null;
                }
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                }
            } else {
                // With a delay of 1, snapshots are taken at 0, 1 and 2 seconds; the run at 3
                // seconds finds tickCount equal to 3, cancels the timer and falls through to clear
                // retrying.
                if (tickCount >= maxTicks) {
                    tickCount = 0;
                    maxTicks = 0;

                    if (retryTask != null) {
                        retryTask.cancel();
                        retryTask = null;
                    }
                    if (retryTimer != null) {
                        retryTimer.cancel();
                        retryTimer = null;
                    }
                } else {
                    takeSnapshot(windowIndex);
                    tickCount++;
                    return;
                }
            }
            // Reached only from the two stop paths, because the snapshot path returns before this
            // line.
            retrying = false;
            }
        }
    }

    /**
     * Of the window's controls, only the lock button is shown; the progress indicator and all
     * other buttons are hidden.
     */
    public void showLiveControls(int winIndex) {
        playWindow.getWindow(winIndex).hideRefreshBtn();
        playWindow.getWindow(winIndex).hideHelpBack();
        playWindow.getWindow(winIndex).hideOpenBtn();
        playWindow.getWindow(winIndex).hideReplayBtn();
        playWindow.getWindow(winIndex).hideWaitProgress();
        playWindow.getWindow(winIndex).showLockBtn();
        playWindow.showPlayRander(winIndex);
    }

    /**
     * Failure state: the render view and refresh button are shown, and progress, open and lock are
     * hidden.
     */
    public void showRefreshState(int winIndex) {
        playWindow.showPlayRander(winIndex);
        playWindow.getWindow(winIndex).showRefreshBtn();
        playWindow.getWindow(winIndex).hideWaitProgress();
        playWindow.getWindow(winIndex).hideOpenBtn();
        playWindow.getWindow(winIndex).hideLockBtn();
    }

    /**
     * Success state: progress and every control button are hidden.
     */
    public void showReplayState(int winIndex) {
        playWindow.getWindow(winIndex).hideWaitProgress();
        playWindow.getWindow(winIndex).hideOpenBtn();
        playWindow.getWindow(winIndex).hideReplayBtn();
        playWindow.getWindow(winIndex).hideRefreshBtn();
        playWindow.getWindow(winIndex).hideLockBtn();

    }

    /**
     * Loading state: the render view and progress are shown, and all control buttons are hidden.
     */
    public void showLoading(int winIndex) {
        playWindow.getWindow(winIndex).showPlayRander();
        playWindow.getWindow(winIndex).showWaitProgress();
        playWindow.getWindow(winIndex).hideOpenBtn();
        playWindow.getWindow(winIndex).hideReplayBtn();
        playWindow.getWindow(winIndex).hideRefreshBtn();
        playWindow.getWindow(winIndex).hideLockBtn();
    }

    /**
     * Clears the window listener and callback and unregisters the SDK message callback. The player
     * event listener stays set, so paths that check the callback for null then do nothing.
     */
    public void release() {
        playWindow.setWindowListener(null);
        callback = null;

        INetSDK.SetDVRMessCallBack(null);

    }

    public void switchStreamType() {
        // For RTSP cameras this needs the cell stored under window 0 by messageHandler. Preview
        // type 3 becomes 2 and any other type becomes 3, and a fresh URL is requested through
        // playBySn.
        if (playWindow.getCamera(0) instanceof RTSPCamera) {
            WinCell ch = getCell(0);
            int connTypeInt = ch.getPreviewType() == 3 ? 2 : 3;
            if (fragment != null) {
                fragment.updateStreamIcon(connTypeInt);
            }

            boolean isRecording = isRecording(0);
            playWindow.removeCamera(0);
            if (!(callback == null))
                callback.onCameraRemoved(0, isRecording);

            playBySn(ch.getSn(), connTypeInt);

        } else {
            // For direct cameras the same camera object has its stream type flipped between 3 and
            // 2, for example 2 becomes 3, and is then added back and replayed.
            DirectRTCamera camera = (DirectRTCamera) playWindow.getCamera(0);
            if (camera.streamType == 3) {
                camera.streamType = 2;
            } else {
                camera.streamType = 3;
            }
            if (fragment != null) {
                fragment.updateStreamIcon(camera.streamType);
            }

            boolean isRecording = isRecording(0);
            playWindow.removeCamera(0);
            if (!(callback == null))
                callback.onCameraRemoved(0, isRecording);

            playWindow.addCamera(0, camera);
            playWindow.getWindow(0).showWaitProgress();
            playWindow.playAsync(0);
        }
    }

    public void replay() {
        if (playWindow.getCamera(0) instanceof RTSPCamera) {
            // RTSP replay needs the account's decrypt key, which playDevice uses to decrypt the
            // device password. Without the key, nothing is replayed.
            if (TextUtils.isEmpty(AppSession.getAccount().getDecryptKey())) {
                return;
            }
            RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(0);
            playDevice(DeviceDao.getInstance(fragment.getActivity(), AppSession.getUserInfo().getUsername(3))
                    .getDeviceBySN(rtspCamera.getSn()));
            return;
        }
        // Non-RTSP cameras are replayed in place through the current page.
        playWindow.playCurPageAsync();
    }

    public void clearFirstWindow() {
        // The recording state is read before the camera is removed. The render view is then hidden
        // and freeze mode is set back on.
        boolean isRecording = isRecording(0);
        playWindow.removeCamera(0);
        if (!(callback == null)) {
            callback.onCameraRemoved(0, isRecording);
        }
        playWindow.hidePlayRander(0);
        playWindow.setFreezeMode(true);
    }

    public boolean isStreamPlayed(int winIndex) {
        return playWindow.isStreamPlayed(winIndex);
    }

    public boolean isRecording(int winIndex) {
        return playWindow.isRecording(winIndex);
    }

    /**
     * Ignored while a retry loop runs. A positive delay starts the timed snapshot loop; zero or a
     * negative delay takes one snapshot at once.
     */
    public synchronized void onPlayFailed(int delayTime, int winIndex) {
        if (retrying) {
            return;
        }

        if (delayTime > 0) { // 启动定时器
            startRetryTimer(delayTime, winIndex);
        } else { // 直接获取抓图
            takeSnapshot(winIndex);
        }
    }

    private synchronized void startRetryTimer(int delayTimer, int winIndex) {
        if (playWindow == null) {
            return;
        }
        // The loop starts only once the stream has played. A task already in place means a loop is
        // running, so no second one starts; the first run happens at once and then one per second.
        if (playWindow.isStreamPlayed(winIndex)) {
            if (retryTask != null) { // retry task is running
                return;
            }
            retrying = true;
            retryTimer = new Timer();
            retryTask = new RetryTask(delayTimer, winIndex);
            retryTimer.scheduleAtFixedRate(retryTask, 0, 1000);
        }
    }

    public void closeAudio() {
        // Acts only when audio is on, and then tells the callback the new state is off.
        if (audioEnabled) {
            playWindow.closeAllAudio();
            audioEnabled = false;
            if (!(callback == null)) {
                callback.onAudioStateChanged(audioEnabled);
            }
        }
    }

    public boolean startRecord(int winIndex) {
        String strPicPath = null;
        if (alarmBox) {
            strPicPath = StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "alarmbox/" + "video/";
        } else {
            strPicPath = StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "door/" + "video/";
        }
        // From the generated names, index 1 is the cover snapshot path and index 0 is the
        // recording file. The free storage space is passed as the recording limit.
        String[] strFileNames = StorageUtils.createPhotoFileNames(strPicPath);
        playWindow.snapShot(winIndex, strFileNames[1]);
        long fileLimitedSpace = StorageUtils.getAvailableSpace();

        int recordResult = playWindow.startRecordEx(winIndex, strFileNames[0], 0, fileLimitedSpace);
        playWindow.recordbarGone(winIndex);
        if (recordResult != 1) {
            return false;
        }
        long startTime = System.currentTimeMillis();
        // The start time is stored under the window index so stopRecord can enforce its minimum
        // length.
        playWindow.addFlag(winIndex, "startTime", startTime);
        return true;
    }

    public boolean stopRecord(int winIndex) {

        if (playWindow.getFlag(winIndex, "startTime") != null) {
            long startTime = (Long) playWindow.getFlag(winIndex, "startTime");
            // A stop less than 1000 ms after the start is refused. For example, a stop 600 ms in
            // returns false and recording goes on; without a stored start time, recording stops at
            // once.
            if ((System.currentTimeMillis() - startTime) < 1000) {
                return false;
            }
        }
        playWindow.stopRecord(winIndex);
        return true;
    }

    /**
     * Flags can be keyed by window index or by request id, so this returns whichever cell was
     * stored under the given number.
     */
    public WinCell getCell(int winIndex) {
        return (WinCell) playWindow.getFlag(winIndex, "winCell");
    }

    public void addWindowCell(WinCell cell) {
        // The key is the current requestId, not the cell's window index, so callers increment
        // requestId first.
        playWindow.addFlag(requestId, "winCell", cell);
    }

    public void adjustLayout(boolean onConfigChanged) {
        if (fragment == null)
            return;
        Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        int nWidth = display.getWidth();
        int nHeight = display.getHeight();
        int height = 0;
        // Screens below 480x800 in either orientation lose 45 pixels of height. For example,
        // 320x480 gives a 320x275 parent, while 480x800 matches neither test and gives 480x480.
        if ((nWidth < 480 && nHeight < 800) || (nWidth < 800 && nHeight < 480)) {
            height = 45;
        }
        if (onConfigChanged) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nWidth, nWidth - height);
            this.playWindowParent.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.playWindowParent.setLayoutParams(params);
        }
    }

    /**
     * Also created with the no-argument Handler constructor, so window messages are handled on the
     * constructing thread's Looper.
     */
    private WindowHandler windowHandler = new WindowHandler(this);

    public void setAlarmBox(boolean b) {
        alarmBox = b;
    };

    public class WindowHandler extends Handler {
        /**
         * Messages 1001 and 1002 reach the controller through this weak reference, while 113 goes
         * through the enclosing instance.
         */
        WeakReference<DoorPreviewController2> owner;

        WindowHandler(DoorPreviewController2 controller) {
            owner = new WeakReference<DoorPreviewController2>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 113:// 云服务错误
                // Stops window 0, shows the lock-only controls and reports the cloud password
                // error string to the callback.
                DoorPreviewController2.this.playWindow.stopAsync(0);
                DoorPreviewController2.this.showLiveControls(0);
                if (!(DoorPreviewController2.this.callback == null)) {
                    DoorPreviewController2.this.callback.onPlayError(R.string.preview_cloud_pwd_error);
                }
                break;

            case 1001: // 播放成功
                // arg1 holds the window index set by sendWindowMessage.
                owner.get().showReplayState(msg.arg1);
                break;
            case 1002: // 播放失败
                owner.get().showRefreshState(msg.arg1);
                break;
            default:
                break;
            }
        }

    }
}
