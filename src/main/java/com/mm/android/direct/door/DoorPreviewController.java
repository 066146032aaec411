/*
 * Drives a door camera preview in a PlayWindow and reacts to its player and window callbacks. The
 * start paths fill window 0 with a direct camera built from a stored device entity, a direct
 * camera built from a pushed device record found by ID, or an RTSP camera whose URL is fetched
 * asynchronously and handled in playUrlHandler. Player results arrive through the
 * IPlayerEventListener methods and become messages on windowHandler, which switches a window
 * between cleared, refresh and locked control states. bindWindow must run before any play method,
 * since those paths use the window without a null check.
 */
package com.mm.android.direct.door;

import android.os.Handler;
import android.os.Message;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.utils.PlayWindowUtils;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cctv.preview.WinCell;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.common.util.StreamUtils;
import com.mm.device.DeviceDao2;
import com.mm.device.PushDeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.lang.ref.WeakReference;

public class DoorPreviewController implements IPlayerEventListener, IWindowListener {
    /**
     * Window that hosts the camera; set only by bindWindow and used without null checks by the
     * play and control-state methods.
     */
    private PlayWindow playWindow;
    /**
     * View callback for lock clicks and play errors; release nulls it, so each use checks it for
     * null first.
     */
    private DoorPreviewView listener;
    /**
     * Static, so the door flag and channel written by setDoorState are shared by every controller
     * instance; the channel stays -1 until the first call.
     */
    private static boolean doorStateFlag = false;
    private static int channelNum = -1;

    /**
     * Stores the window and view only; it does not register this object as the window's listener.
     */
    public void bindWindow(PlayWindow mPlayWindow, DoorPreviewView mListener) {
        playWindow = mPlayWindow;
        listener = mListener;
    }

    /**
     * Clears the window's listener and the view reference; playWindow itself stays set, so a later
     * play call works without rebinding.
     */
    public void release() {
        if (playWindow != null) {
            playWindow.setWindowListener(null);
        }
        listener = null;
    }

    /**
     * Always uses window 0: adds the camera, shows the wait spinner, then starts playback
     * asynchronously.
     */
    public void playEntityDevice(DeviceEntity mDevice) {
        DirectRTCamera camera = buildCloudCamera(mDevice);
        playWindow.addCamera(0, camera);
        playWindow.getWindow(0).showWaitProgress();
        playWindow.playAsync(0);
        playWindow.setFreezeMode(false);
    }

    /**
     * Looks the device up by ID in DeviceDao2 and casts it to PushDeviceInfo, then follows the
     * same window-0 start sequence as playEntityDevice.
     */
    public void playDirectDevice(int deviceId, int streamType) {
        DirectRTCamera camera = buildDirectCamera((PushDeviceInfo) DeviceDao2.getInstance().getDeviceById(deviceId),
                streamType);
        playWindow.addCamera(0, camera);
        playWindow.getWindow(0).showWaitProgress();
        playWindow.playAsync(0);
        playWindow.setFreezeMode(false);
    }

    /**
     * Builds a direct real-time camera for channel 0 whose login parameters come from the entity
     * and the user's AES key; a null entity yields a camera with none of these fields set.
     */
    private DirectRTCamera buildCloudCamera(DeviceEntity mDevice) {
        DirectRTCamera camera = new DirectRTCamera();
        if (mDevice != null) {
            camera.loginParam = DeviceLoginHelper.getInstance().buildLoginParam(mDevice, AppSession.getUserConfig().getAesKey());
            camera.channel = 0;
            // Preview type 3 selects stream 1 and any other value stream 0 before StreamUtils maps
            // it; e.g. previewType 3 gives toStreamType(1) and previewType 1 gives
            // toStreamType(0).
            camera.streamType = StreamUtils.toStreamType(mDevice.getPreviewType() == 3 ? 1 : 0);
            LogHelper.i("blue", "transferDirCameraByCloudChannel getPreviewType " + mDevice.getPreviewType(), null);
        }
        return camera;
    }

    /**
     * Unlike buildCloudCamera, the stream type is used as given without mapping, and the login
     * parameters come from the pushed device record alone.
     */
    public DirectRTCamera buildDirectCamera(PushDeviceInfo device, int mStreamType) {
        DirectRTCamera result = new DirectRTCamera();
        result.loginParam = DeviceLoginHelper.getInstance().buildDeviceLoginParam(device);
        result.channel = 0;
        result.streamType = mStreamType;
        return result;
    }

    /**
     * Builds an RTSP camera for the given URL, serial and channel. The PSK is encoded from the
     * serial unless the stored device has a non-empty cloud-free password, in which case that
     * password is encoded instead. The device is looked up by serial in the current user's
     * DeviceDao, so the serial is expected to match a stored entity.
     */
    private RTSPCamera buildRtspCamera(String mRtspUrl, String mSn, int mChannel) {
        DeviceEntity tmp = DeviceDao.getInstance(playWindow.getContext(),
                AppSession.getCurrentUser().getUsername(3)).getDeviceBySN(mSn);
        String psk = CryptoUtils.encodePsk(mSn);
        String cloudFreePwd = tmp.getCloudFreePwd();
        if (cloudFreePwd != null && !"".equals(tmp.getCloudFreePwd())) {
            psk = CryptoUtils.encodePsk(cloudFreePwd);
        }
        LogHelper.d("blue", "encryptMode: " + tmp.getEncryptMode(), null);
        // Only whether a cloud-free password exists is logged, masked as ***, not its value.
        LogHelper.d("blue", "CloudFreePwd: " + (cloudFreePwd != null ? "***" : null), null);
        RTSPCamera rtspCamera = new RTSPCamera();
        rtspCamera.setRtspURL(mRtspUrl);
        // Encryption is always switched on here; playUrlHandler may then overwrite the encrypt
        // flag and PSK from a camera already in the window.
        rtspCamera.setEncrypt(true);
        rtspCamera.setPsk(psk);
        rtspCamera.setSn(mSn);
        rtspCamera.setChannelNum(mChannel);
        return rtspCamera;
    }

    /**
     * 根据播放URL播放
     */
    private Handler playUrlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the reply to PlayWindowUtils.getRTUrl: arg2 is the request ID under
            // which playCloudDevice registered a WinCell, and obj holds the stream URL or an error
            // string.
            switch (msg.what) {
                case 0:
                    int flag = msg.arg1;
                    int requestId = msg.arg2;
                    String resultUrl = (String) msg.obj;
                    // The WinCell was stored with the request ID as its flag index, so a reply for
                    // a request with no registered cell is dropped here.
                    WinCell winCell = getWinCell(requestId);
                    if (winCell == null) {
                        return;
                    }
                    RTSPCamera rtspCamera = buildRtspCamera(resultUrl,
                            winCell.getSn(), winCell.getChannelNum());
                    //窗口中已有RTSP相机时沿用其加密信息
                    if (playWindow.getCamera(winCell.getWinIndex()) != null) {
                        // When the window already holds an RTSP camera, its encrypt flag and PSK
                        // replace the freshly derived ones, so an earlier PSK survives a URL
                        // refresh.
                        if (playWindow.getCamera(winCell.getWinIndex()) instanceof RTSPCamera) {
                            RTSPCamera cameraTemp = (RTSPCamera) playWindow.getCamera(winCell.getWinIndex());
                            rtspCamera.setEncrypt(cameraTemp.isEncrypt());
                            rtspCamera.setPsk(cameraTemp.getPsk());
                        }
                    }
                    // The WinCell is stored again under the real window index, so
                    // getWinCell(winIndex) also finds it after this point.
                    playWindow.addCamera(winCell.getWinIndex(), rtspCamera);
                    playWindow.addFlag(winCell.getWinIndex(), "winCell", winCell);
                    playWindow.playAsync(winCell.getWinIndex());
                    playWindow.setFreezeMode(false);

                    LogHelper.i("blue", winCell.toString(), null);
                    LogHelper.i("blue", "url:" + resultUrl, null);
                    // The camera is added and played before this check. A null URL or one of these
                    // error strings is then reported through onPlayerResult with code -1 and type
                    // -1; since the type is not 1 and the camera is RTSP with a code other than 4
                    // or 7, that call posts message 1002 and the refresh button appears.
                    if (resultUrl == null || resultUrl.equals("-2")
                            || resultUrl.equals("-1")
                            || resultUrl.equals("12002")
                            || resultUrl.equals("10003")
                            || resultUrl.equals("10002")) {
                        // 刷新流地址的时候出错需要执行错误码上报
                        onPlayerResult(winCell.getWinIndex(), -1, -1);
                    }
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }

    };

    /**
     * 以当前请求号登记窗口信息
     */
    public void addWinCellFlag(WinCell cell) {
        // Registers the cell under the current requestId rather than a window index, so it must
        // run after requestId is incremented and before the URL request goes out.
        playWindow.addFlag(requestId, "winCell", cell);
    }

    /**
     * Request counter; playCloudDevice increments it before each request, so the first request
     * uses 1000001. The same number keys the WinCell flag and comes back as arg2 of the URL reply.
     */
    private int requestId = 1000000;

    /**
     * Returns whatever is stored under the given flag index, which may be a window index or a
     * request ID; the cast expects a WinCell there.
     */
    public WinCell getWinCell(int winNum) {
        WinCell winCellTemp = (WinCell) playWindow
                .getFlag(winNum, "winCell");
        return winCellTemp;
    }

    /**
     * Starts an RTSP preview of channel 0 in window 0 by requesting a stream URL; playback itself
     * begins in playUrlHandler once the reply arrives. The wait spinner is shown even when the
     * entity is null and nothing is requested.
     */
    public void playCloudDevice(DeviceEntity mDevice) {
        playWindow.getWindow(0).showWaitProgress();
        if (mDevice == null) {
            return;
        }
        // Incremented first so the WinCell flag and the URL request below share the new ID.
        requestId = requestId + 1;
        WinCell rtspWinCell = new WinCell();
        rtspWinCell.setSn(mDevice.getSN());
        rtspWinCell.setChannelNum(0);
        rtspWinCell.setWinIndex(0);
        rtspWinCell.setPreviewType(mDevice.getPreviewType());
        addWinCellFlag(rtspWinCell);
        // The stored device password is AES-decrypted with the user's key before it goes into the
        // URL request.
        String pwd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getUserConfig().getAesKey(), mDevice.getPassWord());
        // Preview type 3 requests stream 1 and other types stream 0, matching buildCloudCamera;
        // the reply is posted to playUrlHandler carrying this requestId.
        PlayWindowUtils.getRTUrl(mDevice.getSN(), 0,
                mDevice.getUserName(), pwd, mDevice.getPreviewType() == 3 ? 1 : 0, true, requestId, false, System.currentTimeMillis(), playUrlHandler);
    }

    /**
     * Cleared state reached through message 1001 after a stream starts: the spinner and every
     * overlay button are hidden.
     */
    public void hideControls(int index) {
        playWindow.getWindow(index).hideWaitProgress();
        playWindow.getWindow(index).hideOpenBtn();
        playWindow.getWindow(index).hideReplayBtn();
        playWindow.getWindow(index).hideRefreshBtn();
        playWindow.getWindow(index).hideLockBtn();
    }

    /**
     * Failure state reached through message 1002: the window's render view is shown with only the
     * refresh button visible.
     */
    public void showRefreshControls(int index) {
        playWindow.showPlayRander(index);
        playWindow.getWindow(index).showRefreshBtn();
        playWindow.getWindow(index).hideWaitProgress();
        playWindow.getWindow(index).hideOpenBtn();
        playWindow.getWindow(index).hideLockBtn();
    }

    /**
     * Writes the shared static door flag and channel, which keep these values for every instance
     * until the next call.
     */
    public void setDoorState(boolean flag, int channel) {
        doorStateFlag = flag;
        channelNum = channel;
    }

    /**
     * Locked state used after a password error: the spinner and the other buttons are hidden and
     * only the lock button shows.
     */
    public void showLockedWindow(int index) {
        playWindow.getWindow(index).hideRefreshBtn();
        playWindow.getWindow(index).hideHelpBack();
        playWindow.getWindow(index).hideOpenBtn();
        playWindow.getWindow(index).hideReplayBtn();
        playWindow.getWindow(index).hideWaitProgress();
        playWindow.getWindow(index).showLockBtn();
        playWindow.showPlayRander(index);
    }

    /**
     * Opens a direct device in window 0 without restarting a stream that is already playing it. An
     * empty window starts the device; the same device ID replays only if the player is not in
     * STATUS_PLAYING; a different device removes the old camera and starts the new one. The camera
     * in window 0 is cast to DirectRTCamera, so this path expects window 0 to hold a direct
     * camera.
     */
    public void openDirectDevice(int deviceID, int streamType) {
        if (!playWindow.isCameraExist(0)) {
            playDirectDevice(deviceID, streamType);
        } else {
            // The stored device ID is a string and is parsed for the comparison; e.g. ID "12" and
            // deviceID 12 count as the same device.
            if (Integer.valueOf(((DirectRTCamera) playWindow.getCamera(0)).getLoginParam().getDeviceID()) == deviceID) {
                if (playWindow.getPlayerStatus(0) != PlayerComponentApi.STATUS_PLAYING) {
                    playWindow.getWindow(0).showWaitProgress();
                    playWindow.playAsync(0);
                }
            } else {
                playWindow.removeCamera(0);
                playDirectDevice(deviceID, streamType);
            }
        }
    }

    /**
     * The callbacks from here to onWindowUnSelected do nothing; the boolean ones return false,
     * except onWindowDBClick.
     */
    @Override
    public boolean onDirectionEvent(Direction dir) {
        return false;
    }

    @Override
    public boolean onEvent(EventType eventType, String eventName, String eventDetail) {
        return false;
    }

    @Override
    public void onEZoomBegin(int winIndex) {

    }

    @Override
    public void onEZoomEnd(int winIndex) {

    }

    @Override
    public void onEZooming(int winIndex, float scale) {

    }

    @Override
    public void onMaximineWindowSize(int winIndex, int width, int height) {

    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float left, float top) {
        return false;
    }

    @Override
    public void onMoveWindowBegin(int winIndex) {

    }

    @Override
    public void onMovingWindow(int winIndex, float left, float top) {

    }

    @Override
    public boolean onTranslateBegin(int winIndex) {
        return false;
    }

    @Override
    public void onTranslate(int winIndex, float left, float top) {

    }

    @Override
    public boolean onTranslateEnd(int winIndex) {
        return false;
    }

    @Override
    public void onResumeWindowSize(int winIndex, int width, int height) {

    }

    @Override
    public void onSlippingBegin(Direction direction) {

    }

    @Override
    public void onSlippingEnd(Direction direction) {

    }

    @Override
    public void onSwapCell(int winIndex, int winIndex2) {

    }

    /**
     * Returns true, unlike every other boolean window callback in this class.
     */
    @Override
    public boolean onWindowDBClick(int winIndex, int orientation) {
        return true;
    }

    @Override
    public boolean onWindowLongPressBegin(int winIndex, Direction direction) {
        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int winIndex, Direction direction) {
        return false;
    }

    @Override
    public boolean onWindowLongPressed(int winIndex) {
        return false;
    }

    @Override
    public boolean onWindowLongPressing(int winIndex, Direction direction) {
        return false;
    }

    @Override
    public void onWindowSelected(int winIndex) {

    }

    @Override
    public void onWindowUnSelected(int winIndex) {

    }

    /**
     * Handles taps on the window's overlay buttons; rapid repeat taps are dropped by isFastTap.
     * Refresh restarts playback the same way the camera was opened, and Lock is passed to the
     * view.
     */
    @Override
    public void onControlClick(int winIndex, ControlType controlType) {
        if (CommonUtils3.isFastTap()) {
            return;
        }
        if (controlType == ControlType.Control_Reflash) {
            if (playWindow != null && playWindow.getCamera(winIndex) != null) {
                if (!(playWindow.getCamera(winIndex) instanceof RTSPCamera)) {
                    // Direct camera: log the device out by its numeric ID, then replay the same
                    // camera with the spinner shown.
                    DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(winIndex);
                    DeviceLoginHelper.getInstance().logoutDevice(Integer.parseInt(camera.loginParam.deviceID));
                    playWindow.getWindow(winIndex).showWaitProgress();
                    playWindow.playAsync(winIndex);
                } else {
                    // RTSP camera: find the stored device by serial and run playCloudDevice again,
                    // which fetches a new URL; if the serial is no longer stored nothing is
                    // replayed.
                    RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(winIndex);
                    DeviceEntity tmp = DeviceDao.getInstance(playWindow.getContext(),
                            AppSession.getCurrentUser().getUsername(3)).getDeviceBySN(rtspCamera.getSn());
                    if (tmp != null) {
                        playCloudDevice(tmp);
                    }
                }
            }
        } else if (controlType == ControlType.Control_Lock) {
            if (listener != null) {
                listener.onLockClick(winIndex);
            }
        }


    }


    @Override
    public void onStreamStartRequest(int winIndex) {

    }

    /**
     * Posts message 1001 with the window index as arg1, so hideControls runs through
     * windowHandler's queue.
     */
    @Override
    public void onStreamPlayed(int winIndex) {
        postMessage(windowHandler, 1001, winIndex, 0);

    }

    /**
     * Maps a play result to a window state. Results of type 1 are ignored. For an RTSP camera,
     * code 4 goes straight to the view as error 4 and code 7 posts message 113 for the locked,
     * password-error state; for other cameras code 1 is ignored. Every other result posts 1002 to
     * show refresh; e.g. an RTSP result with code 2 and type 0 ends in the refresh state.
     */
    @Override
    public void onPlayerResult(int winIndex, int resultCode, int resultType) {
        LogHelper.d("blue", "winIndex=" + winIndex + " code=" + resultCode + " type=" + resultType, null);
        if (resultType == 1) {
            return;
        }
        if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
            if (resultCode == 4) {
                if (listener != null)
                    listener.onPlayError(4);
                return;
            } else if (resultCode == 7) {
                postMessage(windowHandler, 113, winIndex, 0);
                return;
            }
        } else {
            if (resultCode == 1) {
                return;
            }
        }
        postMessage(windowHandler, 1002, winIndex, 0);
    }

    @Override
    public void onLoginResult(int winIndex, int resultCode) {

    }

    @Override
    public void onSelectWinIndexChange(int fromIndex, int toIndex) {

    }

    @Override
    public void onFrameLost(int winIndex) {

    }

    @Override
    public void onSplitNumber(int closedWindow, int splitNumber, int mainIndex, int firstVisibleIndex) {

    }

    @Override
    public void onNetworkDisconnected(int winIndex) {

    }

    @Override
    public void onStreamSpeed(int winIndex, int resultCode) {

    }

    @Override
    public void notifyStop(int winIndex) {

    }

    @Override
    public void onReceiveData(int winIndex, int dataLength) {
    }

    @Override
    public void onResolutionChanged(int winIndex, int width, int height, int bps) {

    }

    @Override
    public void onPlayerTime(int winIndex, Time time) {

    }

    @Override
    public void onFileTime(int winIndex, Time beginTime, Time endTime) {

    }

    @Override
    public void onBadFile(int winIndex) {

    }

    @Override
    public void onNoMorePage(boolean noMorePage) {

    }

    @Override
    public void onPTZZoomBegin(int winIndex) {

    }

    @Override
    public void onPTZZoomEnd(int winIndex, ZoomType zoomType) {

    }

    @Override
    public void onPTZZooming(int winIndex, float scale) {

    }

    @Override
    public void onPageChange(int newPage, int prePage, int type) {

    }

    @Override
    public void onPlayFinished(int winIndex) {

    }

    @Override
    public void onRecordStop(int winIndex, int result) {

    }

    @Override
    public void onSurfaceChanged(CellWindow window, int winIndex) {

    }

    @Override
    public void onSurfaceCreated(CellWindow window, int winIndex) {

    }

    /**
     * Applies control-state messages from postMessage: 1001 clears and 1002 shows refresh for the
     * window in arg1, both through the weak reference, while 113 uses the enclosing controller's
     * fields to stop and lock window 0 and report the password-error string to the view.
     */
    public class WeakHandler extends Handler {
        WeakReference<DoorPreviewController> activityRef;

        WeakHandler(DoorPreviewController instance) {
            activityRef = new WeakReference<DoorPreviewController>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            DoorPreviewController mDirectPlayer = activityRef.get();
            switch (msg.what) {
                case 1001:
                    mDirectPlayer.hideControls(msg.arg1);
                    break;
                case 1002:
                    mDirectPlayer.showRefreshControls(msg.arg1);
                    break;
                case 113:
                    playWindow.stopAsync(0);
                    showLockedWindow(0);
                    if (listener != null) {
                        listener.onPlayError(R.string.preview_cloud_pwd_error);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built during field initialisation; Handler's no-argument constructor binds it to the looper
     * of the constructing thread, so the controller must be created on a thread that has a looper.
     */
    private WeakHandler windowHandler = new WeakHandler(this);

    /**
     * Takes a message from the handler's pool, fills what, arg1 and arg2, and queues it; obj stays
     * unset.
     */
    protected void postMessage(Handler handler, int msgId, int arg1, int arg2) {
        Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
    }

}
