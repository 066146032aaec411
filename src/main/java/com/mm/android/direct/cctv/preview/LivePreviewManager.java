/*
 * Drives a multi-window live video preview on top of PlayerController, turning stored channel
 * records into cameras, placing them in play windows and relaying window and SDK events to a
 * PreviewCallback2. Channel and device ids at or above 1000000 are looked up in the per-user
 * ChannelDao/DeviceDao store after subtracting 1000000, while smaller ids go to
 * ChannelDao2/DeviceDao2. Devices whose platform is 2 are played through an RTSP URL fetched by
 * PlayWindowUtils.getRTUrl and delivered back to playUrlHandler. Each window carries a WinCellInfo
 * flag under the key "winCell", which later lookups, the VKEvent handler and the URL handler read
 * back. The layout is persisted by saveMemoryPreview and rebuilt by restorePreview through
 * playMixedList, and since several paths post work to postHandler, setPostHandler must be called
 * before them.
 */
package com.mm.android.direct.cctv.preview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.dao.MemoryPreviewDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.MemoryPreviewEntity;
import com.cloud.saas.utils.PlayWindowUtils;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.playwindow.PlayerController;
import com.mm.android.direct.cctv.playwindow.PlayerController.WindowState;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.ScreenMetrics;
import com.mm.android.direct.gdmssphone.GdmssConfig;
import com.mm.android.direct.gdmssphone.VKAttachManager;
import com.mm.android.direct.gdmssphone.VKEvent;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.common.util.StreamUtils;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.device.PreChannelDao;
import com.mm.device.PreChannelEntity;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.entity.QueryResult;
import com.mm.entity.ReplayParams;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 从UI层隔离播放器控制逻辑。<br>
 * 播放器封装。
 */
public class LivePreviewManager extends PlayerController implements CB_fMessageCallBack {
    /**
     * Sixteen density-independent pixels converted to pixels with the screen density and truncated
     * to int; at density 2.5 this gives 40.
     */
    public static final int DEFAULT_PADDING = (int) (16.0f * (ScreenMetrics.density));
    private Context context;

    /**
     * Receives every forwarded event; release sets it to null, which is why every call site checks
     * it before use.
     */
    private PreviewCallback2 callback2;

    /**
     * Set by setInBackground; while true, Control_Open clicks are ignored and saveMemoryPreview
     * returns without writing anything.
     */
    private boolean controlDisabled = false;

    /**
     * Set by onControlClick when a Control_Open is accepted and cleared only through
     * setControlOpening, so until a caller resets it every further Control_Open click is ignored.
     */
    private boolean controlOpening = false;

    /**
     * 即时回放
     */
    private boolean playbackActive = false;

    /** 多线程支持 */
    private ExecutorService executorService = null;

    /**
     * Thread on which playMixedList, playChannelListAsync, restorePreview and onPlayFinished run
     * their window work; it stays null until setPostHandler is called, and those paths need it
     * set.
     */
    private Handler postHandler;

    /**
     * Window index recorded by saveSnapshot and passed to stopPlayback by the list-playing
     * methods; -1 means none, and both stopPlayback and the start of a new instant playback reset
     * it to -1.
     */
    private int pendingWindowIndex = -1;

    /**
     *  监视预览URL 在保存实况监控窗口预览流信息的时候需要用到的唯一的key
     */
    private int previewSeq=1000000;

    /**
     * Registers this instance as the SDK message callback and as an EventBus subscriber. release
     * undoes the EventBus registration.
     */
    public LivePreviewManager(Context context) {
        // Fixed pool sized from GdmssConfig.THREAD_POOL_BASE; only sendPtzAsync submits to it, and
        // after release shuts it down the executor rejects new tasks.
        executorService = Executors.newFixedThreadPool(GdmssConfig.THREAD_POOL_BASE * 3);
        //设置SDK异步消息回调。
        INetSDK.SetDVRMessCallBack ((CB_fMessageCallBack) this);
        this.context = context;
        // Registration lets onMessageEvent receive VKEvent posts on the main thread; release is
        // the matching unregister.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds a live camera for a DeviceDao-backed channel, taking login parameters from the device
     * found by the channel's serial number. When no device matches, the camera comes back with its
     * fields unset and the callers still add it to a window.
     */
    private DirectRTCamera buildCameraFromChannel(ChannelEntity channelEntity) {
        DirectRTCamera camera = new DirectRTCamera();
        DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
        DeviceEntity device = deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
        if (device != null) {
            camera.loginParam = DeviceLoginHelper.getInstance().buildLoginParam(device, AppSession.getSecurityInfo().getAesKey());
            camera.channel = channelEntity.getNum();

            // Preview type 3 selects stream index 1 for StreamUtils.toStreamType and every other
            // type selects 0; the URL requests in playCloudChannelWithDevice and playRtspCamera
            // use the same mapping.
            camera.streamType =
                    StreamUtils.toStreamType(device.getPreviewType() == 3 ? 1 : 0);

            LogHelper.i("blue", "transferDirCameraByCloudChannel getPreviewType " + device.getPreviewType(), null);
        }

        return camera;
    }

    /**
     * Builds a live camera for a ChannelDao2 channel, finding its device through the channel's
     * part type; with no device found the camera is returned with its fields unset.
     */
    private DirectRTCamera buildDirectCamera(PartStatus channel) {
        DirectRTCamera camera = new DirectRTCamera();
        DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channel.getPartType());
        if (deviceInfo != null) {
            LogHelper.d("LivePreviewManager", "设备ID：" + deviceInfo.getId(), null);
            camera.loginParam = DeviceLoginHelper.getInstance().buildDeviceLoginParam(deviceInfo);
            // A negative zone selects a grouped stream: bind state 4 gives stream type 7 and
            // channel (-zone-1)*4, anything else stream type 10 and channel (-zone-1)*16, so zone
            // -3 yields channel 8 or 32. A zero or positive zone is used directly as the channel.
            if (channel.getZone()<0){
                if (channel.getBindState() == 4) {
                    camera.streamType = 7;
                    camera.channel = (-channel.getZone() - 1) * 4;
                } else {
                    //解码器
                    camera.streamType = 10;
                    camera.channel = (-channel.getZone() - 1) * 16;
                }
            }else{
                camera.channel = channel.getZone();
                camera.streamType = StreamUtils.toStreamType(deviceInfo.getChannelCount());
            }

            LogHelper.i("blue", "transferDirCamera getPreviewType " + deviceInfo.getChannelCount(), null);
        }

        return camera;
    }

    /**
     * 需要rt url
     */
    private RTSPCamera buildRtspCamera(String url, String sn, int channelNum) {
        // Wraps an RTSP URL in an RTSPCamera for serial number sn; the device for sn has to exist
        // in DeviceDao, since its fields are read directly.
        DeviceEntity device = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3)).getDeviceBySN(sn);

        // The pre-shared key defaults to the encrypted serial number; a non-empty cloud-free
        // password replaces it as the encrypted source.
        String psk = CryptoUtils.encrypt(sn);

        if (device.getCloudFreePwd() != null && !"".equals(device.getCloudFreePwd())) {
            psk = CryptoUtils.encrypt(device.getCloudFreePwd());
        }

        LogHelper.d ("blue", "encryptMode: " + device.getEncryptMode(), null);
        LogHelper.d ("blue", "CloudFreePwd set: " + !TextUtils.isEmpty(device.getCloudFreePwd()), null);

        RTSPCamera camera = new RTSPCamera();
        camera.setRtspURL(url);
        // Every camera built here starts encrypted; playUrlHandler may then copy the flag and key
        // from the camera already sitting in the window.
        camera.setEncrypt (true);
        camera.setPsk(psk);
        camera.setSn (sn);
        camera.setChannelNum(channelNum);

        return camera;
    }

    /**
     * True only for a DirectBaseCamera whose login device id parses to 1000000 or more; RTSP
     * cameras and other types give false.
     */
    private boolean isCloudDevice(Camera camera) {
        boolean result = false;
        if (camera instanceof DirectBaseCamera) {
            // A device id that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException.
            int id = Integer.parseInt(((DirectBaseCamera) camera).loginParam.deviceID);
            if (id >= 1000000) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 清空所有winCellInfo
     */
    private void clearFlags() {
        playWindow.clearFlag();
    }

    //if index in current page
    private boolean isWindowVisible(int realWinIndex) {
        // A maximized window always counts as visible; otherwise the index must lie on the current
        // page, so split number 4 on page 2 accepts indices 8 to 11.
        boolean result = false;
        //if maximize
        if (playWindow.isWindowMaximized()) {
            result = true;
        } else {
            if (realWinIndex >= playWindow.getSplitNumber()
                    * playWindow.getCurrentPage()
                    && realWinIndex < (playWindow.getSplitNumber()
                    * (playWindow.getCurrentPage() + 1))) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Logs in to the device behind a window's camera and returns the handle, or null when the
     * window is empty or the DeviceDao row is missing. Each caller must later pass the handle's
     * deviceId to LoginManager.release, as the PTZ methods do, and the window must hold a
     * DirectBaseCamera because of the cast.
     */
    private LoginHandle getLoginHandle(int winIndex) {
        LoginHandle handle = null;
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(winIndex);
        if (camera == null)
            return handle;
        // Device ids from 1000000 up are DeviceDao row ids plus 1000000, so 1000012 reads row 12;
        // smaller ids are read from DeviceDao2 unchanged.
        if (Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
            DeviceEntity deviceEntity = deviceDao.getDeviceById(Integer.parseInt(camera.loginParam.deviceID) - 1000000);
            if (deviceEntity == null)
                return handle;

            String aesKey = AppSession.getSecurityInfo().getAesKey();
            // The session AES key decrypts the stored device password, which the login then uses.
            aesKey = Easy4IpComponentApi.instance().AesDecrypt256(aesKey, deviceEntity.getPassWord());
            DeviceInfo deviceInfo = deviceEntity.toDevice();
            deviceInfo.setPassword(aesKey);
            handle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
        } else {
            DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(Integer.parseInt(camera.loginParam.deviceID));
            handle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
        }

        return handle;
    }

    /**
     * With callback2 cleared first, every forwarding path becomes a no-op during teardown;
     * EventBus and the PTZ pool are then stopped before the base class releases its windows.
     */
    @Override
    public void release() {
        callback2 = null;
        EventBus.getDefault().unregister(this);
        executorService.shutdown();
        super.release();
    }

    /**
     * 云台设置
     */
    public void sendPtzAsync(final int winIndex, final int cmd, final byte param1, final byte param2) {
        // Runs on the worker pool and checks again that the window holds a playing direct camera,
        // since it may have changed since submission. A login handle of 0 means no session, and
        // then nothing is sent and the login is not released.
        Runnable Ptzcmd = new Runnable() {
            @Override
            public void run() {
                DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(winIndex);
                if (camera == null)
                    return;
                if (!playWindow.isStreamPlayed(winIndex))
                    return;
                LoginHandle handle = getLoginHandle(winIndex);
                if (handle != null) {
                    if (handle.handle == 0)
                        return;
                    INetSDK.SDKPTZControl(handle.handle, camera.channel, cmd, param1, param2, (byte) 0, false);
                    // The sleep is the gap between the command sent with stop false and the same
                    // command sent with stop true; an interrupt only shortens the gap and the
                    // second call still goes out.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    INetSDK.SDKPTZControl(handle.handle, camera.channel, cmd, param1, param2, (byte) 0, true);
                    LoginManager.instance().release(handle.deviceId);
                }
            }
        };

        // submit returns a Future whose string form is all that is logged; an exception thrown
        // inside the task is kept in that Future and not reported anywhere else.
        LogHelper.i("LivePreviewManager", "executorService.submit ret:" + executorService.submit(Ptzcmd), null);
    }

    /**
     * Sends one PTZ command on the caller's thread with the given stop flag, so starting and
     * stopping a movement takes two calls, each with its own login and release.
     */
    public void sendPtzControl(int winIndex, int cmd, byte param1, byte param2, boolean stop) {
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(winIndex);
        if (camera == null)
            return;
        if (!playWindow.isStreamPlayed(winIndex))
            return;
        LoginHandle handle = getLoginHandle(winIndex);
        if (handle != null) {
            if (handle.handle == 0)
                return;
            INetSDK.SDKPTZControl(handle.handle, camera.channel, cmd, param1, param2, (byte) 0, stop);
            LoginManager.instance().release(handle.deviceId);
        }

    }

    /**
     * 当前页中属于该设备的窗口通知断线，展示断线UI
     */
    public void notifyDisconnectedWindows(int deviceId, Activity activity) {
        // Positions of the current page are walked and mapped to real window indexes; with 4 cells
        // per page and page 1, positions 4 to 7 are checked.
        int currentPage = playWindow.getCurrentPage();
        int pageCellNumber = playWindow.getPageCellNumber();
        int startPosition = pageCellNumber * currentPage;
        int endPosition = pageCellNumber * (currentPage + 1);
        int realIndex;
        for (int i = startPosition; i < endPosition; i++) {
            realIndex = playWindow.getWinIndex(i);
            // RTSP and empty windows are skipped, so only DirectBaseCamera windows whose device id
            // equals deviceId are reported.
            if (playWindow.getCamera(realIndex) instanceof RTSPCamera) {
                LogHelper.i("blue", "rtsp disconnect", null);
                continue;
            }
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(realIndex);
            if (camera == null)
                continue;
            //if disconnected device of cloud or ap
            int netDeviceId = Integer.parseInt(camera.loginParam.deviceID);
            String text = "";
            if (deviceId == netDeviceId) {
                // When the DeviceDao device or its channel is gone, a 105 message with the
                // channel-not-exist text is sent and the window is not stopped.
                if (netDeviceId >= 1000000) {
                    DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                    DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
                    if (deviceEntity == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("num", realIndex);
                        text = activity.getString(R.string.push_chn_not_exist);
                        bundle.putString("textName", text);
                        if (callback2 != null)
                            callback2.onWindowMessage(105, bundle);
                        continue;
                    }

                    ChannelDao channelDao = ChannelDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                    ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(deviceEntity.getSN(), camera.channel);

                    if (channelEntity == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("num", realIndex);
                        text = activity.getString(R.string.push_chn_not_exist);
                        bundle.putString("textName", text);
                        if (callback2 != null)
                            callback2.onWindowMessage(105, bundle);
                        continue;
                    }
                    // Only when both records are found is the window stopped, and its text becomes
                    // the device name, a dash and the channel name.
                    playWindow.stopAsync(realIndex);
                    text = deviceEntity.getDeviceName() + "-" + channelEntity.getName();
                } else {
                    // For ChannelDao2 windows the channel comes from the window's channel info and
                    // the device from the channel's port; the name suffix is the channel's sn.
                    PartStatus channel = getChannelInfoAt(realIndex);
                    if (channel == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("num", realIndex);
                        text = activity.getString(R.string.push_chn_not_exist);
                        bundle.putString("textName", text);
                        if (callback2 != null)
                            callback2.onWindowMessage(105, bundle);
                        continue;
                    }
                    playWindow.stopAsync(realIndex);
                    DeviceInfo deviceEntity = DeviceDao2.getInstance().getDeviceById(channel.getPort());
                    text = deviceEntity.getDeviceName() + "-" + channel.getSn();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("num", realIndex);
                // The final text puts the disconnected string in front, giving for example
                // "<disconnected text> - Hall-Door".
                text = activity.getString(R.string.dev_state_disconnected) + " - " + text;
                bundle.putString("textName", text);
                if (callback2 != null)
                    callback2.onWindowMessage(105, bundle);

            }
        }
    }

    /**
     * Places a live camera for one DeviceDao channel in winIndex without touching other windows,
     * tags the window with the channel's id, shows progress when the window is on the current page
     * and queues the channel id with VKAttachManager.
     */
    public void playCloudChannel(int winIndex, ChannelEntity channelEntity) {

        DirectRTCamera camera = buildCameraFromChannel(channelEntity);
        playWindow.addCamera(winIndex, camera);

        WinCellInfo winCellInfo = new WinCellInfo();
        winCellInfo.setChannelId(channelEntity.getId());
        playWindow.addFlag(winIndex, "winCell", winCellInfo);
        if (isWinOnCurrentPage(winIndex)) {
            setWindowState(WindowState.PROGRESS, winIndex, null);
        }
        VKAttachManager.getInstance().enqueue(channelEntity.getId());

        if (null != callback2) {
            callback2.onPreviewRefresh();
        }
    }

    /*
     *  获取实况RTSP地址，结果交给playUrlHandler在窗口中播放
     */
    public void playCloudChannelWithDevice(final int winIndex, ChannelEntity channelEntity, DeviceEntity device) {
        // The progress state is set before the null checks, so a null channel or device leaves the
        // window showing progress with no URL request sent.
        if (isWinOnCurrentPage(winIndex)) {
            setWindowState(WindowState.PROGRESS, winIndex, null);
        }

        if (channelEntity == null) {
            return;
        }
        if (device == null) {
            return;
        }
        // Each request gets a fresh previewSeq, 1000001 for the first, and its WinCellInfo is
        // stored under that number instead of under winIndex; the same number goes to getRTUrl and
        // comes back to playUrlHandler, which uses it to find the target window.
        previewSeq++;
        WinCellInfo winCellInfo = new WinCellInfo();
        winCellInfo.setSn(channelEntity.getDeviceSN());
        winCellInfo.setChannelNum(channelEntity.getNum());
        winCellInfo.setWinIndex(winIndex);
        winCellInfo.setPreviewType(device.getPreviewType());
        saveWinCellInfo(winCellInfo);
        String pwd = device.getPassWord();
        // The stored device password is decrypted with the session AES key before it is sent with
        // the URL request.
        pwd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurityInfo().getAesKey(), pwd);

        PlayWindowUtils.getRTUrl(channelEntity.getDeviceSN(), channelEntity.getNum(), device.getUserName(), pwd
                , device.getPreviewType() == 3 ? 1 : 0, true, previewSeq,false, System.currentTimeMillis(), playUrlHandler);
    }

    /**
     * Re-requests an RTSP URL for an existing RTSPCamera with an explicit preview type; progress
     * is shown whether or not the window is on the current page, and an unknown device leaves the
     * window in that state.
     */
    public void playRtspCamera(int winIndex, RTSPCamera camera, int previewType) {
        setWindowState(WindowState.PROGRESS, winIndex, null);

        DeviceEntity device = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3)).getDeviceBySN(camera.getSn());

        if (device == null) {
            return;
        }

        previewSeq++;
        WinCellInfo winCellInfo = new WinCellInfo();
        winCellInfo.setSn(camera.getSn());
        winCellInfo.setChannelNum(camera.getChannelNum());
        winCellInfo.setWinIndex(winIndex);
        winCellInfo.setPreviewType(previewType);
        saveWinCellInfo(winCellInfo);

        String pwd = device.getPassWord();
        pwd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurityInfo().getAesKey(), pwd);

        PlayWindowUtils.getRTUrl(camera.getSn(), camera.getChannelNum(), device.getUserName(), pwd
                , previewType == 3 ? 1 : 0, true, previewSeq,false, System.currentTimeMillis(), playUrlHandler);
    }

    /**
     * Does nothing unless instant playback is active. The callback is told first, then the flags
     * are reset and the snapshot timer stopped; with restored true the window switches back and
     * live play restarts, while the list-playing methods pass false and refill the windows
     * themselves.
     */
    public void stopPlayback(final int pendingWindowIndex, boolean restored) {
        if (playbackActive) {
            LogHelper.d("playback", "关闭即时回放", null);

            // A local copy keeps the null check and the call on the same reference even if release
            // clears the field meanwhile.
            PreviewCallback2 callback = this.callback2;
            if (callback != null) {
                callback.onPlaybackStateChange(false, pendingWindowIndex);
            }

            playbackActive = false;
            this.pendingWindowIndex = -1;
            stopSnapshotTimer();

            if (restored) {
                playWindow.switchPlayer(pendingWindowIndex, true);
                playWindow.playAsync(pendingWindowIndex);
            }
        }
    }

    /**
     * Must be set before playMixedList, playChannelListAsync, restorePreview or a finished
     * playback run, as all of them post to this handler.
     */
    public void setPostHandler(Handler postHandler2) {
        postHandler = postHandler2;
    }

    /**
     * The listener goes to the base class too, so base-class events and the ones forwarded here
     * reach the same object.
     */
    public void setCallback(PreviewCallback2 callback2) {
        super.setCallback(callback2);
        this.callback2 = callback2;
    }

    /**
     * The key is the current previewSeq, not a window index; call this right after previewSeq is
     * incremented so the key matches the pending URL request.
     */
    public void saveWinCellInfo(WinCellInfo winCellInfo) {
        playWindow.addFlag(previewSeq, "winCell", winCellInfo);
    }

    /**
     * Replaces the whole layout with DeviceDao channels, window i taking element i. Flags are
     * cleared, playback is left without restore and the current page is stopped before cameras are
     * cleared for the list size; an empty list still ends with onPreviewRefresh.
     */
    public void playChannelList(List<ChannelEntity> channelEntityList) {
        clearFlags();
        stopPlayback(pendingWindowIndex, false);
        playWindow.stopCurPageAsync();
        playWindow.clearCameras(channelEntityList.size());

        for (int i = 0; i < channelEntityList.size(); i++) {
            DirectRTCamera camera = buildCameraFromChannel(channelEntityList.get(i));
            playWindow.addCamera(i, camera);
            WinCellInfo winCellInfo = new WinCellInfo();
            winCellInfo.setChannelId(channelEntityList.get(i).getId());
            playWindow.addFlag(i, "winCell", winCellInfo);
            if (isWinOnCurrentPage(i)) {
                setWindowState(WindowState.PROGRESS, i, null);
            }

            VKAttachManager.getInstance().enqueue(channelEntityList.get(i).getId());
        }

        if (null != callback2) {
            callback2.onPreviewRefresh();
        }
    }

    /**
     * Same replacement for ChannelDao2 ids; an unknown id leaves its window empty instead of
     * shifting later channels up, so ids 5, 99, 7 with 99 unknown fill windows 0 and 2.
     */
    public void playIdList(List<Integer> channelList) {
        clearFlags();
        stopPlayback(pendingWindowIndex, false);
        playWindow.stopCurPageAsync();
        playWindow.clearCameras(channelList.size());
        for (int i = 0; i < channelList.size(); i++) {
            PartStatus channel = ChannelDao2.getInstance().getChannelById(channelList.get(i));
            if (channel != null) {
                DirectRTCamera camera = buildDirectCamera(channel);
                playWindow.addCamera(i, camera);
                WinCellInfo winCellInfo = new WinCellInfo();
                winCellInfo.setChannelId(channelList.get(i));
                playWindow.addFlag(i, "winCell", winCellInfo);
                if (isWinOnCurrentPage(i)) {
                    setWindowState(WindowState.PROGRESS, i, null);
                }
                VKAttachManager.getInstance().enqueue(channelList.get(i));
            }
        }

        if (null != callback2) {
            callback2.onPreviewRefresh();
        }
    }

    /**
     * While the screen is in the background, opening windows and saving the layout are disabled.
     */
    public void setInBackground(boolean inBackground) {
        this.controlDisabled = inBackground;
    }

    public void setWindowTip(int winIndex, String text) {
        playWindow.setToolbarText(winIndex, text);
    }

    /**
     * Stops recording in every window that holds a camera and is recording, passing 2 to
     * stopRecording each time.
     */
    public void stopAllRecords() {
        for (Integer winIndex : playWindow.getAllCameras().keySet()) {
            if (playWindow.isRecording(winIndex)) {
                stopRecording(winIndex, 2);
            }
        }
    }

    /**
     * Pass false once the opened control is closed; until then onControlClick keeps refusing
     * Control_Open.
     */
    public void setControlOpening(boolean controlOpening) {
        this.controlOpening = controlOpening;
    }

    public boolean isPlaybackActive(){
        return playbackActive;
    }

    public int getPendingWindowIndex() {
        return pendingWindowIndex;
    }

    /**
     * Only records the index for later stopPlayback calls; no image is taken here.
     */
    public void saveSnapshot(int index) {
        pendingWindowIndex = index;
    }

    /**
     * The page is stopped on the calling thread, the player component's cameras are cleared on a
     * new thread, and only then are windows filled on postHandler's thread. Window i always takes
     * idList element i, and an id whose records are missing leaves its window empty.
     */
    public void playMixedList(final List<Integer> idList) {
        clearFlags();
        stopPlayback(pendingWindowIndex, false);
        playWindow.stopCurPageAsync();
        playWindow.clearCellWindow(idList.size());

        new Thread(new Runnable() {
            @Override
            public void run() {
                playWindow.getPlayerComponent().clearCameras();
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < idList.size(); i++) {
                            // Ids from 1000000 up are DeviceDao channels offset by 1000000;
                            // smaller ids are ChannelDao2 channel ids.
                            if (idList.get(i) >= 1000000) {
                                ChannelEntity channelEntity = ChannelDao.getInstance(context, AppSession.getLoginInfo().getUsername(3)).getChannelEntityById(idList.get(i) - 1000000);
                                if (channelEntity == null)
                                    continue;
                                DeviceEntity device = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3)).getDeviceBySN(channelEntity
                                        .getDeviceSN());
                                if (device == null)
                                    continue;
                                // Platform 2 devices go through the RTSP URL path and get their
                                // camera later in playUrlHandler; other devices get a direct
                                // camera at once.
                                if (device.getDevPlatform() == 2) {
                                    playCloudChannelWithDevice(i, channelEntity, device);
                                } else {
                                    DirectRTCamera camera = buildCameraFromChannel(channelEntity);
                                    playWindow.addCamera(i, camera);
                                    if (isWinOnCurrentPage(i)) {
                                        setWindowState(WindowState.PROGRESS, i, null);
                                    }

                                    VKAttachManager.getInstance().enqueue(idList.get(i));
                                }
                            } else {
                                PartStatus channel = ChannelDao2.getInstance().getChannelById(idList.get(i));
                                if (channel == null)
                                    continue;
                                DirectRTCamera camera = buildDirectCamera(channel);
                                playWindow.addCamera(i, camera);
                                if (isWinOnCurrentPage(i)) {
                                    setWindowState(WindowState.PROGRESS, i, null);
                                }

                                VKAttachManager.getInstance().enqueue(idList.get(i));
                            }

                            // The id is stored as given, offset included, and onMessageEvent
                            // compares VKEvent channel ids against this stored value.
                            WinCellInfo winCellInfo = new WinCellInfo();
                            winCellInfo.setChannelId(idList.get(i));
                            playWindow.addFlag(i, "winCell", winCellInfo);
                        }

                        if (null != callback2) {
                            callback2.onPreviewRefresh();
                        }

                        Log.d("LivePreviewManager", "playAllTypeChannels end: " + System.currentTimeMillis());
                    }
                });
            }
        }).start();
    }

    /**
     * Persists the current layout. With erase true and no cameras it returns and the previous
     * record survives; with erase false an empty layout wipes the stored rows and writes an empty
     * channel list.
     */
    public void saveMemoryPreview(boolean erase) {
        if (erase && playWindow.isCameraMapEmpty()) {
            return;
        }

        if (controlDisabled) {
            return;
        }

        PreChannelEntity preChannelEntity= new PreChannelEntity();
        MemoryPreviewDao dao = MemoryPreviewDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
        // Every earlier memory-preview row is deleted before the loop, so afterwards only the
        // cameras present now are stored.
        dao.deleteAllMemoryPreview();

        int split = playWindow.getPageCellNumber();
        preChannelEntity.setSplit(split);
        List<Integer> channelList=new ArrayList<>();
        Map<Integer, Camera> cameraMap = playWindow.getAllCameras();

        // RTSP cameras and direct cameras with device id 1000000 or more are stored as serial
        // number plus channel number, while lower ids go into the pre-channel id list.
        for (Map.Entry<Integer, Camera> entry : cameraMap.entrySet()) {
            MemoryPreviewEntity entity;
            if (entry.getValue() instanceof RTSPCamera) {
                RTSPCamera camera = (RTSPCamera) entry.getValue();
                entity = new MemoryPreviewEntity();
                entity.setSplit(split);
                entity.setSn(camera.getSn());
                entity.setChannelNum(camera.getChannelNum());
            } else {
                DirectBaseCamera camera = (DirectBaseCamera) entry.getValue();

                if (Integer.parseInt(camera.getLoginParam().getDeviceID()) < 1000000) {
                    PartStatus channelEntity = getChannelInfo(camera);
                    if (channelEntity == null)
                        continue;
                    // The part type is saved as the id that restorePreview later hands to
                    // playMixedList, which looks it up with ChannelDao2.getChannelById.
                    channelList.add(channelEntity.getPartType());
                    continue;
                }else {
                    entity = new MemoryPreviewEntity();
                    entity.setSplit(split);
                    entity.setSn(camera.getLoginParam().getDeviceSequence());
                    entity.setChannelNum(camera.getChannel());
                }

            }

            dao.add(entity);

        }
        preChannelEntity.setChannelIds(channelList);
        PreChannelEntity preChannel= PreChannelDao.getInstance().getPreChannel();
        // An existing pre-channel record holding at least one id is updated; a missing record or
        // one with an empty list leads to an insert.
        if(preChannel!=null && preChannel.getChannelIds().size()>0){
            PreChannelDao.getInstance().updatePreChannel(preChannelEntity);
        }else {
            PreChannelDao.getInstance().insertPreChannel(preChannelEntity);
        }
    }

    /**
     * 在指定窗口播放通道，通道不存在时返回false
     */
    public boolean startSnapshotTimer(int winIndex, int channelId) {
        // Plays a ChannelDao2 channel in one window, as playCloudChannel does for DeviceDao
        // channels, and returns false without changing anything when the channel id is unknown.
        boolean ret = false;
        PartStatus channelEntity = ChannelDao2.getInstance().getChannelById(channelId);
        if (channelEntity != null) {
            DirectRTCamera camera = buildDirectCamera(channelEntity);
            playWindow.addCamera(winIndex, camera);
            WinCellInfo winCellInfo = new WinCellInfo();
            winCellInfo.setChannelId(channelId);
            playWindow.addFlag(winIndex, "winCell", winCellInfo);

            if (isWinOnCurrentPage(winIndex)) {
                setWindowState(WindowState.PROGRESS, winIndex, null);
            }
            VKAttachManager.getInstance().enqueue(channelId);

            if (null != callback2) {
                callback2.onPreviewRefresh();
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Marks the window as playing the cloud channel sn/channelNum, unless it already has its cell
     * info.
     */
    public void initCloudChannel(int winIndex, String sn, int channelNum) {
        // Existing cell info wins, so a window already tagged, for example by a list-playing
        // method, keeps its info unchanged.
        if (getWinCellInfo(winIndex) != null) {
            return;
        }
        WinCellInfo winCellInfo = new WinCellInfo();
        winCellInfo.setWinIndex(winIndex);
        winCellInfo.setSn(sn);
        winCellInfo.setChannelNum(channelNum);
        playWindow.addFlag(winIndex, "winCell", winCellInfo);
    }

    /**
     * 获取窗口cell信息
     */
    public WinCellInfo getWinCellInfo(int winIndex) {
        // Returns null when the window has no cell info; the cast assumes anything stored under
        // "winCell" is a WinCellInfo.
        WinCellInfo winCellInfo = (WinCellInfo) playWindow.getFlag(winIndex, "winCell");

        return winCellInfo;
    }


    /**
     * 验证秘钥并且保持实况窗口是实时的
     */
    public void refreshCameras() {
        // Without an AES key in the session, RTSP cameras and DeviceDao-backed direct cameras are
        // removed and their windows reset to normal. With a key, RTSP cameras on platform 2
        // devices request a new URL and DeviceDao-backed direct cameras are rebuilt via
        // playCloudChannel; ChannelDao2 cameras and cameras whose records are missing are left as
        // they are.
        Map<Integer, Camera> cameraMap = playWindow.getAllCameras();
        if (cameraMap != null) {
            Iterator<Map.Entry<Integer, Camera>> iterator = cameraMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Camera> entry = iterator.next();
                boolean keepConnect = true;
                if (entry.getValue() instanceof RTSPCamera) {
                    if (!TextUtils.isEmpty(AppSession.getSecurityInfo().getAesKey())) {
                        RTSPCamera camera = (RTSPCamera) entry.getValue();
                        ChannelDao channelDao = ChannelDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                        ChannelEntity channel = channelDao.getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                        if (channel == null)
                            continue;
                        DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                        DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channel.getDeviceSN());
                        if (deviceEntity == null)
                            continue;
                        if (deviceEntity.getDevPlatform() == 2) {
                            playCloudChannelWithDevice(entry.getKey().intValue(), channel, deviceEntity);
                        }
                    } else {
                        keepConnect = false;
                    }
                } else {
                    if (isCloudDevice(entry.getValue())) {
                        if (!TextUtils.isEmpty(AppSession.getSecurityInfo().getAesKey())) {
                            DirectBaseCamera camera = (DirectBaseCamera) entry.getValue();
                            ChannelDao channelDao = ChannelDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                            ChannelEntity channel = channelDao.getChannelBySNAndNum(
                                    camera.getLoginParam().getDeviceSequence(),
                                    camera.getChannel());
                            if (channel != null) {
                                playCloudChannel(entry.getKey().intValue(), channel);
                            }
                        } else {
                            keepConnect = false;
                        }
                    }
                }
                // Removal happens only on the no-key paths; every other branch leaves keepConnect
                // true.
                if (!keepConnect) {
                    this.playWindow.removeCamera(entry.getKey().intValue());
                    this.setWindowState(WindowState.NORMAL, entry.getKey().intValue(), "");
                }
            }
        }
    }

    /**
     * 获得rtsp url放到此handler中<br>
     * 主线程中更新窗口
     * */
    private Handler playUrlHandler = new Handler() {
        // Created with the no-argument Handler constructor while this manager is built, so
        // messages run on that thread's looper, and the manager has to be constructed on a thread
        // that has one.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String rtspUrl = (String) msg.obj;
                    // arg2 is used as the flag key, matching the previewSeq under which the
                    // request's WinCellInfo was saved; an unknown key finds no info and the
                    // message is dropped, and the real target is the info's winIndex.
                    final int winIndex = msg.arg2;
                    WinCellInfo winCellInfo = getWinCellInfo(winIndex);
                    if (winCellInfo == null) {
                        return;
                    }
                    RTSPCamera camera;
                    camera = buildRtspCamera(rtspUrl, winCellInfo.getSn(), winCellInfo.getChannelNum());
                    // When the window already holds an RTSPCamera, its encryption flag and key are
                    // carried over, so a key set earlier survives a URL refresh.
                    if (playWindow.getCamera(winCellInfo.getWinIndex()) != null) {
                        if (playWindow.getCamera(winCellInfo.getWinIndex()) instanceof RTSPCamera) {
                            RTSPCamera camera1 = (RTSPCamera) playWindow.getCamera(winCellInfo.getWinIndex());
                            camera.setEncrypt(camera1.isEncrypt());
                            camera.setPsk(camera1.getPsk());
                        }
                    }
                    // The info moves from the previewSeq key to the window index, where
                    // getWinCellInfo and the other per-window lookups read it.
                    playWindow.addCamera(winCellInfo.getWinIndex(), camera);
                    playWindow.addFlag(winCellInfo.getWinIndex(), "winCell", winCellInfo);
                    // Only a visible window starts playing now; the others just receive the
                    // camera.
                    if (isWindowVisible(winCellInfo.getWinIndex()))
                        playWindow.playAsync(winCellInfo.getWinIndex());

                    if (null != callback2) {
                        callback2.onPreviewRefresh();
                        LogHelper.i("blue", winCellInfo.toString(), null);
                        LogHelper.i("blue", "url:" + rtspUrl, null);

                        // A null URL or the values "-2", "-1" or "12002" are reported as failure
                        // with -1, -1, after the camera was already added and possibly started,
                        // and only when a callback is set.
                        if (rtspUrl == null
                                || rtspUrl.equals("-2")
                                || rtspUrl.equals("-1")
                                || rtspUrl.equals("12002")) {
                            callback2.onPlayerResult(winCellInfo.getWinIndex(), -1, -1);
                        }
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public void reconnectRtspPage(int id, int mainIndexCount) {
        int startPosition = id * mainIndexCount;
        int endPosition = id * (mainIndexCount + 1);
        int realIndex;
        for (int i = startPosition; i < endPosition; i++) {
            realIndex = playWindow.getWinIndex(i);
            // Empty windows and non-RTSP cameras in the range are skipped, as are RTSP cameras
            // whose device or channel record is missing.
            if (playWindow.getCamera(realIndex) == null) {
                continue;
            }
            if (playWindow.getCamera(realIndex) instanceof RTSPCamera) {
                RTSPCamera camera = (RTSPCamera) playWindow.getCamera(realIndex);
                DeviceEntity device = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3)).getDeviceBySN(camera.getSn());
                if (device == null) {
                    continue;
                }
                ChannelEntity channel = ChannelDao.getInstance(context, AppSession.getLoginInfo().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                if (channel == null) {
                    continue;
                }
                playWindow.stopAsync(realIndex);
                // The window has to have cell info here; its preview type is set on the loaded
                // device object so the new request asks for the same stream as before.
                device.setPreviewType(getWinCellInfo(realIndex).getPreviewType());
                playCloudChannelWithDevice(realIndex, channel, device);
            }
        }
    }

    /**
     * 监视预览，将所选监视通道信息播放
     */
    public void playChannelListAsync(final List<ChannelEntity> list) {
        // A null list does nothing. Otherwise, as in playMixedList, the page is stopped here,
        // cameras are cleared on a new thread and each channel goes through the RTSP URL path on
        // postHandler's thread, window i for element i.
        if (list != null) {
            //清空所有winCellInfo
            clearFlags();
            stopPlayback(pendingWindowIndex, false);
            playWindow.stopCurPageAsync();
            playWindow.clearCellWindow(list.size());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playWindow.getPlayerComponent().clearCameras();
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                            for (int i = 0; i < list.size(); ++i) {
                                DeviceEntity device = deviceDao.getDeviceBySN(list.get(i).getDeviceSN());
                                // A channel whose device is unknown leaves its window showing
                                // progress, since playCloudChannelWithDevice returns after setting
                                // that state.
                                playCloudChannelWithDevice(i, list.get(i), device);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 监视预览，窗口预览停止，窗口底部恢复初始化状态
     */
    public void showNormalState(int winIndex) {
        //界面调整
        setWindowState(WindowState.NORMAL, winIndex, null);
        playWindow.stopToolbarBtnFlash(winIndex, 2, IWindowComponent.FlashMode.Normal); //录像
        playWindow.stopToolbarBtnFlash(winIndex, 1, IWindowComponent.FlashMode.Normal); //声音
        playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal); //放大

    }

    /**
     * 监视预览，窗口播放成功后底部按钮更新
     */
    public void updateToolbarPlaying(int winIndex) {
        // After the playing state is set, each toolbar button follows the window: button 2 flashes
        // while recording, button 1 while the cell info's talking flag is set, button 0 while the
        // scale is above 1.
        setWindowState(WindowState.PLAYING, winIndex, null);
        // save btn
        if (playWindow.isRecording(winIndex)) {
            playWindow.startToolbarBtnFlash(winIndex, 2, IWindowComponent.FlashMode.Normal);
        } else {
            playWindow.stopToolbarBtnFlash(winIndex, 2, IWindowComponent.FlashMode.Normal);
        }
        // audio btn
        boolean isFlagSet = isWinFlagSet(winIndex);
        if (isFlagSet) {
            playWindow.startToolbarBtnFlash(winIndex, 1, IWindowComponent.FlashMode.Normal);
        } else {
            playWindow.stopToolbarBtnFlash(winIndex, 1, IWindowComponent.FlashMode.Normal);
        }
        // zoom btn
        if (isZoomed(winIndex)) {
            playWindow.startToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
        } else {
            playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
        }
    }

    /**
     * Same reset as showNormalState but with the progress state; all three toolbar buttons stop
     * flashing.
     */
    public void showProgressState(int winIndex) {
        setWindowState(WindowState.PROGRESS, winIndex, null);
        playWindow.stopToolbarBtnFlash(winIndex, 2, IWindowComponent.FlashMode.Normal); //录像
        playWindow.stopToolbarBtnFlash(winIndex, 1, IWindowComponent.FlashMode.Normal); //声音
        playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal); //放大
    }

    /**
     * Resolves the selected window's device and asks it whether its user has the "MPTZ" right.
     * Returns 3 when granted, 4 when refused, and 5 when the device cannot be resolved or the
     * query reports error -7777; the selected window must hold a DirectBaseCamera.
     */
    public int checkPtzSupport() {
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
        DeviceInfo deviceEntity = null;
        // DeviceDao devices get their stored password decrypted with the session AES key, as in
        // getLoginHandle; smaller ids use the DeviceDao2 record of the selected window.
        if (Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
            DeviceEntity entity = deviceDao.getDeviceById(Integer.parseInt(camera.loginParam.deviceID) - 1000000);
            if (entity != null) {
                String aesKey = AppSession.getSecurityInfo().getAesKey();
                aesKey = Easy4IpComponentApi.instance().AesDecrypt256(aesKey, entity.getPassWord());
                deviceEntity = entity.toDevice();
                deviceEntity.setPassword(aesKey);
            }
        } else {
            deviceEntity = getSelectedDevice();
        }
        if (deviceEntity != null) {
            boolean flag = false;
            ReplayParams params = new ReplayParams();
            params.userName = deviceEntity.getUsername();
            params.rightName = new String("MPTZ");

            QueryResult queryResult = new QueryResult();
            // Each check logs in anew and releases the login before the result is examined.
            LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(deviceEntity);
            long lRealHandle = handle.handle;
            flag = ConfigHelper.getInstance().hasAuthManuRight(lRealHandle, params, queryResult);
            LoginManager.instance().release(handle.deviceId);
            // Error -7777 is tested before the right flag, so it yields 5 even when the flag came
            // back true.
            if (queryResult.error == -7777) {
                return 5;
            } else if (flag) {
                return 3;
            } else {
                return 4;
            }
        } else {
            return 5;
        }
    }

    /**
     * Same reset as showNormalState but with the refresh state.
     */
    public void showRefreshState(int winIndex) {
        setWindowState(WindowState.REFRESH, winIndex, null);
        playWindow.stopToolbarBtnFlash(winIndex, 2, IWindowComponent.FlashMode.Normal); //录像
        playWindow.stopToolbarBtnFlash(winIndex, 1, IWindowComponent.FlashMode.Normal); //声音
        playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal); //放大

    }

    /**
     * Reports whether the selected window's channel offers siren or light control: 3 for yes, 4
     * for no, 5 when the window, channel or device cannot be resolved, and otherwise the SDK error
     * from GetLastError when login or the capability query fails.
     */
    public int getCoaxialState() {
        if (playWindow == null) {
            return 5;
        }
        int winIndex = playWindow.getSelectedWindowIndex();
        if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(winIndex);
            ChannelDao channelDao = ChannelDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
            ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
            DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
            DeviceEntity deviceEntity = deviceDao.getDeviceBySN(camera.getSn());
            if (channelEntity == null) {
                return 5;
            }
            if (deviceEntity == null) {
                return 5;
            }
            // For single-channel devices the device's ability string is checked first; without
            // both "Siren" and "WhiteLight" the check falls through to the channel's own ability
            // string, where null or empty means 4.
            if (deviceEntity.getChannelCount() == 1) {
                String ability = deviceEntity.getAbility();
                if (ability.contains("Siren") && ability.contains("WhiteLight")) {
                    return 3;
                }
            }
            String ability = channelEntity.getAbility();
            if (ability == null || ability.isEmpty()) {
                return 4;
            } else if (ability.contains("Siren") && ability.contains("WhiteLight")) {
                return 3;
            } else {
                return 4;
            }
        } else {
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
            if (camera == null) {
                return 5;
            }
            DeviceInfo deviceEntity = null;
            if (Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
                DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                DeviceEntity entity = deviceDao.getDeviceById(Integer.parseInt(camera.loginParam.deviceID) - 1000000);
                if (entity != null) {
                    String aesKey = AppSession.getSecurityInfo().getAesKey();
                    aesKey = Easy4IpComponentApi.instance().AesDecrypt256(aesKey, entity.getPassWord());
                    deviceEntity = entity.toDevice();
                    deviceEntity.setPassword(aesKey);
                }
            } else {
                deviceEntity = getSelectedDevice();
            }
            if (deviceEntity == null) {
                return 5;
            }
            // Direct cameras are asked over the SDK: GetDevCaps with type 30 fills the coaxial IO
            // capability structure for the camera's channel.
            NET_IN_GET_COAXIAL_CONTROL_IO_CAPS pInBuf = new NET_IN_GET_COAXIAL_CONTROL_IO_CAPS();
            pInBuf.nChannel = camera.channel;
            LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceEntity);
            long playHandle = loginHandle.handle;
            // A login handle of 0 returns the SDK's last error after releasing the login, so
            // callers receive that code instead of 3, 4 or 5.
            if (playHandle == 0) {
                int loginError = INetSDK.GetLastError();
                LoginManager.instance().release(loginHandle.deviceId);
                return loginError;
            }
            NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS pOutBuf = new NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS();
            boolean ret = INetSDK.GetDevCaps(playHandle, 30, pInBuf, pOutBuf, 10000);
            // The last error is captured before LoginManager.release runs, which keeps the
            // returned value tied to the failed query.
            int lastError = ret ? 0 : INetSDK.GetLastError();
            LoginManager.instance().release(loginHandle.deviceId);
            if (!ret) {
                return lastError;
            } else {
                // Either light control or speaker control is enough for 3.
                if (pOutBuf.bSupportControlLight) {
                    return 3;
                } else {
                    if (pOutBuf.bSupportControlSpeaker) {
                        return 3;
                    } else {
                        return 4;
                    }
                }
            }
        }
    }

    @Override
    public void toggleAudio(int winIndex) {
        if (null == playWindow)
            return;
        // All windows are muted first, so turning audio on makes winIndex the only audible window
        // and turning it off silences every window; the new state is reported through
        // onConnectionChange.
        playWindow.closeAllAudio();
        if (audioOn) {
            // 关闭
            audioOn = false;
        } else {
            audioOn = true;
            playWindow.playAudio(winIndex);
        }

        if (null != callback2) {
            callback2.onConnectionChange(audioOn);
        }
    }

    /**
     * SDK异步消息回调
     *
     * @param nMessageId 消息类型
     */
    @Override
    public boolean invoke(int nMessageId, long user, Object any, String path,
                          int ip) {
        // Messages 12291 and 12299 are forwarded as onPlayHandleReady and onPlayHandleClosed with
        // the user value and return true; 12295 carries a DEV_PLAY_RESULT for a play handle, and
        // every path other than the first two returns false.
        LogHelper.i("blue", "invoke" + nMessageId, null);
        if (nMessageId == 12291) {
            if (this.callback2 != null)
                callback2.onPlayHandleReady(user);
            return true;
        } else if (nMessageId == 12299) {
            if (this.callback2 != null)
                callback2.onPlayHandleClosed(user);
            return true;
        } else if (nMessageId == 12295) {
            DEV_PLAY_RESULT dev_play_result = (DEV_PLAY_RESULT) any;
            final long lPlayHandle = dev_play_result.lPlayHandle;
            // The play handle maps to a window position and then to a real index; results for
            // indexes off the current page are dropped.
            int realPosition = playWindow.getWinIndexByPlayHandle(lPlayHandle);
            final int realWinIndex = playWindow.getWinIndex(realPosition);
            int currentPage = playWindow.getCurrentPage();
            int pageCellNumber = playWindow.getPageCellNumber();
            int startPosition = pageCellNumber * currentPage;
            int endPosition = pageCellNumber * (currentPage + 1);
            if (realWinIndex < startPosition || realWinIndex >= endPosition)
                return false;
            // RTSP cameras get no window message, and direct cameras whose device or channel
            // record is missing are dropped as well.
            if (playWindow.getCamera(realPosition) instanceof RTSPCamera) {

            } else {
                DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(realPosition);
                if (camera == null) {
                    return false;
                }
                //if disconnected device of cloud or ap
                int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                String text = "";
                Bundle bundle = new Bundle();
                bundle.putInt("num", realPosition);
                //设备播放结果通知
                if (deviceId >= 1000000) {
                    DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                    DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
                    //如果未找到设备
                    if (deviceEntity == null) {
                        return false;
                    }
                    ChannelDao channelDao = ChannelDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                    ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(deviceEntity.getSN(), camera.channel);
                    //如果未找到通道
                    if (channelEntity == null) {
                        return false;
                    }
                    text = deviceEntity.getDeviceName() + "-" + channelEntity.getName();
                } else {
                    DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
                    if (deviceInfo == null)
                        return false;
                    PartStatus partStatus = ChannelDao2.getInstance().getChannel(deviceId, camera.channel);
                    if (partStatus == null)
                        return false;
                    text = deviceInfo.getDeviceName() + "-" + partStatus.getSn();
                }
                bundle.putString("textName", text);
                // Result code 1 sends window message -2147483269, code 20 sends nothing, and any
                // other code sends 107, each carrying the window position and a
                // device-dash-channel name.
                if (dev_play_result.dwResultCode == 1) {
                    if (this.callback2 != null) {
                        callback2.onWindowMessage(-2147483269, bundle);
                    }
                } else if (dev_play_result.dwResultCode == 20) {
                    return false;
                } else {
                    if (this.callback2 != null) {
                        callback2.onWindowMessage(107, bundle);
                    }
                }

            }
        }

        return false;
    }

    /**
     * Saves the layout only if cameras exist, because erase is true, then clears every window
     * through the base class and tells the callback that preview has started.
     */
    public void startPreviewAfterSave() {
        saveMemoryPreview(true);
        super.clearAll();
        if (null != callback2) {
            callback2.onPreviewStarted();
        }
    }

    /**
     * Runs on a new thread: with no cameras it rebuilds the saved layout, otherwise it posts
     * startPreviewAfterSave to postHandler.
     */
    public void restorePreview() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (playWindow.getAllCameras().size() == 0) {
                    final List<Integer> idList = new ArrayList<Integer>();
                    int split = 1;
                    // Memory-preview rows are read only when the session has an AES key, each
                    // mapped to its channel id plus 1000000 so playMixedList routes it to
                    // ChannelDao; rows whose channel no longer exists are dropped.
                    if (!TextUtils.isEmpty(AppSession.getSecurityInfo().getAesKey())) {
                        ChannelDao channelDao = ChannelDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                        MemoryPreviewDao dao = MemoryPreviewDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
                        List<MemoryPreviewEntity> list = dao.getMemoryPreviewList();
                        if (list != null && list.size() > 0) {
                            // The split count comes from the first memory-preview row, a
                            // pre-channel record overrides it, and with neither it stays 1.
                            split = list.get(0).getSplit();
                            for (int i = 0; i < list.size(); i++) {
                                ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(list.get(i).getSn(), list.get(i).getChannelNum());
                                if (channelEntity == null)
                                    continue;
                                idList.add(channelEntity.getId() + 1000000);
                            }
                        }
                    }

                    // Pre-channel ids are appended after the DeviceDao ids, so they fill the later
                    // windows.
                    PreChannelEntity preChannel= PreChannelDao.getInstance().getPreChannel();

                    if(preChannel!=null){
                        split=preChannel.getSplit();
                        for (int i = 0; i < preChannel.getChannelIds().size(); i++) {
                            idList.add(preChannel.getChannelIds().get(i));
                        }
                    }

                    // With nothing to restore, onPlayHandleReady(0) is sent in place of
                    // onSplitLoaded and no windows are filled.
                    if (idList.size() == 0) {
                        if (null != callback2) {
                            callback2.onPlayHandleReady(0);
                        }
                        return;
                    }
                    // onSplitLoaded runs on this worker thread before playMixedList is posted, so
                    // the split count is announced before the windows are filled.
                    if (null != callback2) {
                        callback2.onSplitLoaded(split);
                    }
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playMixedList(idList);
                        }
                    });
                } else {
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startPreviewAfterSave();
                        }
                    });
                }
            }
        }).start();


    }

    public void showLockState(int winIndex) {
        setWindowState(WindowState.LOCK, winIndex, null);
        playWindow.stopToolbarBtnFlash(winIndex, 2, IWindowComponent.FlashMode.Normal); //录像
        playWindow.stopToolbarBtnFlash(winIndex, 1, IWindowComponent.FlashMode.Normal); //声音
        playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal); //放大

    }

    /**
     * Acts only while audio is on: mutes every window and reports the change.
     */
    public void stopAudio() {
        if (audioOn) {
            playWindow.closeAllAudio();
            audioOn = false;
            if (null != callback2) {
                callback2.onConnectionChange(audioOn);
            }
        }
    }


    //切换即时回放
    public void toggleInstantPlayback(int timeSpan) {
        int winIndex = playWindow.getSelectedWindowIndex(); // 当前选中窗口
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(winIndex); // 当前选中窗口的目录设备类
        if (camera == null)
            return;
        if (isZoomed(winIndex)) {
            playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal); // 放大停止
        }


        // When instant playback is active, the selected window leaves it and returns to live play.
        // Otherwise the window must be streaming, and the brother playback camera covers the
        // timeSpan seconds before the window's current time, so current time 1000 with timeSpan 30
        // gives 970 to 1000.
        if (playbackActive) {
            LogHelper.d("playback", "关闭即时回放，跳转到监视", null);
            stopPlayback(winIndex, true);
        } else {
            if (!playWindow.isStreamPlayed(winIndex))
                return;
            LogHelper.d("playback", "开始即时回放：", null);

            playbackActive = true;
            pendingWindowIndex = -1;

            if (null != callback2) {
                callback2.onPlaybackStateChange(true, winIndex);
            }

            // The brother camera is created on first use and later only has its range and stream
            // type updated.
            Camera camera2 = playWindow.getBrotherCamera(winIndex);
            long endTime = playWindow.getCurTime(winIndex); // 当前播放时间
            DirectPBCamera camera3;
            if (camera2 == null) {
                LogHelper.d("playback", "第一次即时回放，添加Brothercamera", null);
                camera3 = new DirectPBCamera();
                // The new playback camera shares the live camera's login parameters and channel;
                // its stream type is converted with StreamUtils.fromStreamType.
                camera3.loginParam = camera.loginParam;
                camera3.channel = camera.channel;
                camera3.streamType = StreamUtils.fromStreamType(camera.getStreamType());
                long startTime = endTime - timeSpan;
                camera3.beginTime = startTime;
                camera3.endTime = endTime;
                Date startDate = new Date(startTime * 1000);
                Date endDate = new Date(endTime * 1000);
                LogHelper.d("playback", "时间为：" + startDate.toGMTString() + "----" + endDate.toGMTString(), null);
            } else {
                LogHelper.d("playback", "即时回放，修改Brothercamera时间", null);
                camera3 = (DirectPBCamera) camera2;

                Time startTime = new Time(playWindow.getCurTime(winIndex) - timeSpan);
                Time endTime2 = new Time(playWindow.getCurTime(winIndex));
                camera3.beginTime = playWindow.getCurTime(winIndex) - timeSpan;
                camera3.endTime = playWindow.getCurTime(winIndex);
                camera3.streamType = StreamUtils.fromStreamType(camera.getStreamType());
                LogHelper.d("playback", "时间为：" + startTime.toString() + "----" + endTime2.toString() + "-----码流：" + camera3.streamType, null);

            }

            // Encryption settings are copied from the live camera each time. The brother camera is
            // registered with offset 10000, the same offset toRealWinIndex removes, and the window
            // then switches to it and starts playing.
            camera3.setEncrypt(camera.isEncrypt());
            camera3.setPsk(camera.getPsk());
            playWindow.addBrotherCamera(winIndex, 10000, camera3);
            playWindow.switchPlayer(winIndex, true);
            playWindow.playAsync(winIndex);
        }
    }

    public boolean isSelectedStreamPlayed() {
        int winIndex = playWindow.getSelectedWindowIndex();
        return playWindow.isStreamPlayed(winIndex);
    }

    /**
     * Takes a raw index, which may carry the 10000 brother offset, requires a camera at the real
     * index and checks that its position lies on the current page.
     */
    public boolean isWindowOnCurrentPage(int rawWinIndex) {
        int winIndex = toRealWinIndex(rawWinIndex);
        if (playWindow.getCamera(winIndex) == null)
            return false;

        int winPos = playWindow.getWinPosition(winIndex);
        int currentPage = playWindow.getCurrentPage();
        int pageCellNumber = playWindow.getPageCellNumber();
        if (winPos >= pageCellNumber * currentPage && winPos < pageCellNumber * (currentPage + 1))
            return true;
        return false;
    }


    /**
     * 选中窗口是否为非云设备且通道绑定状态有效
     */
    public boolean isSelectedLocalDevice() {
        // The selected window must hold a DirectBaseCamera; ids from 1000000 up are never local,
        // and lower ids need channel info whose bind state is not -1.
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
        if (camera == null)
            return false;
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        if (deviceId >= 1000000) {
            return false;
        }
        PartStatus partStatus = getSelectedChannelInfo();
        if (partStatus != null && partStatus.getBindState() != -1) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isWindowOnCurrentPage, uses the given index directly and does not require a camera,
     * so freshly filled windows can be tested.
     */
    public boolean isWinOnCurrentPage(int winIndex) {
        int position = playWindow.getWinPosition(winIndex);
        int currentPage = playWindow.getCurrentPage();
        int pageCellNumber = playWindow.getPageCellNumber();
        return (position >= pageCellNumber * currentPage && position < pageCellNumber * (currentPage + 1));
    }

    /**
     * Moves audio to winIndex when audio is on, muting every other window first.
     */
    public void playAudioIfOn(int winIndex) {
        if (audioOn) {
            playWindow.closeAllAudio();
            playWindow.playAudio(winIndex);
        }
    }

    public boolean isSelectedRecording() {
        int winIndex = playWindow.getSelectedWindowIndex();

        return playWindow.isRecording(winIndex);
    }

    @Override
    public void onControlClick(int windowIndex, final IWindowListener.ControlType controlType) {
        // Taps that CommonUtils3.isFastTap rejects are ignored for every control type.
        if (CommonUtils3.isFastTap())
            return;

        // Control_Open is refused in the background or while another open is under way; otherwise
        // controlOpening is set before the callback runs.
        if (controlType == IWindowListener.ControlType.Control_Open) {
            if (controlDisabled)
                return;
            if (controlOpening)
                return;
            controlOpening = true;
            if (null != callback2) {
                callback2.onControlOpen(windowIndex);
            }
        } else if (controlType == IWindowListener.ControlType.Control_Reflash) {
            if (null != callback2) {
                callback2.onControlReflash(windowIndex);
            }
        } else if (controlType == IWindowListener.ControlType.Control_Help) {
            if (null != callback2) {
                callback2.onControlHelp(windowIndex);
            }
        } else if (controlType == IWindowListener.ControlType.Control_Lock) {
            if (null != callback2) {
                callback2.onControlLock(windowIndex);
            }
        }
    }

    @Override
    public void onEZoomEnd(int rawWinIndex) {
        super.onEZoomEnd(rawWinIndex);
    }

    @Override
    public void onEZooming(int rawWinIndex, float newScale) {
        // Nothing changes unless the selected window is streaming; zoom button 0 then flashes
        // while the scale is above 1, on rawWinIndex as given.
        if (!isSelectedStreamPlayed())
            return;

        if (newScale <= 1f) {
            playWindow.stopToolbarBtnFlash(rawWinIndex, 0, IWindowComponent.FlashMode.Normal);
        } else {
            playWindow.startToolbarBtnFlash(rawWinIndex, 0, IWindowComponent.FlashMode.Normal);
        }
    }

    @Override
    public void onMaximineWindowSize(int rawWinIndex, int width, int height) {
        super.onMaximineWindowSize(rawWinIndex, width, height);

        if (callback2 != null)
            callback2.onMaximizeWindowSize(rawWinIndex, width, height);
    }

    /**
     * Runs on the main thread for each VKEvent. The first direct camera whose cell info carries
     * the event's channel id gets the event's key, is re-added and restarts if on the current
     * page; an empty key or "getcapsbutclosed" turns encryption off instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VKEvent event) {
        if (playWindow == null)
            return;
        if ("getcapsbutclosed".equals(event.getVk()) || "".equals(event.getVk())) {
            for (Map.Entry<Integer, Camera> entry : playWindow.getAllCameras().entrySet()) {
                // Every window holding a camera must have cell info here, as the flag is cast and
                // read without a null check.
                int channelId = ((WinCellInfo) playWindow.getFlag(entry.getKey(), "winCell")).getChannelId();
                if (channelId == event.getChannelId()) {
                    Camera camera2 = entry.getValue();
                    if (camera2 instanceof DirectBaseCamera) {
                        DirectBaseCamera camera = (DirectBaseCamera) entry.getValue();
                        //设置无加密
                        camera.setEncrypt(false);
                        camera.setPsk("");
                        playWindow.addCamera(entry.getKey(), camera);
                        // For a window off the current page the camera keeps its new settings but
                        // does not restart, and the search ends there just as break ends it for a
                        // visible one.
                        if (!isWindowOnCurrentPage(entry.getKey())) {
                            return;
                        }
                        playWindow.playAsync(entry.getKey()); //begin to play
                        break;
                    }
                }
            }
        } else {
            for (Map.Entry<Integer, Camera> entry : playWindow.getAllCameras().entrySet()) {
                int channelId = ((WinCellInfo) playWindow.getFlag(entry.getKey(), "winCell")).getChannelId();
                if (channelId == event.getChannelId()) {
                    Camera camera2 = entry.getValue();
                    if (camera2 instanceof DirectBaseCamera) {
                        DirectBaseCamera camera = (DirectBaseCamera) entry.getValue();
                        camera.setEncrypt(true);
                        camera.setPsk(event.getVk());
                        playWindow.addCamera(entry.getKey(), camera);
                        if (!isWindowOnCurrentPage(entry.getKey())) {
                            return;
                        }
                        playWindow.playAsync(entry.getKey()); //begin to play
                        break;
                    }
                }
            }
        }

    }

    /**
     * The base class always sees the move; the callback hears about it only for windows holding a
     * camera.
     */
    @Override
    public void onMoveWindowBegin(int rawWinIndex) {
        super.onMoveWindowBegin(rawWinIndex);
        if (playWindow.getCamera(rawWinIndex) == null)
            return;

        if (null != callback2) {
            callback2.onMoveWindowBegin(rawWinIndex);
        }
    }

    /**
     * The base class decides the return value in both branches; the callback is told only about
     * windows with a camera.
     */
    @Override
    public boolean onMoveWindowEnd(int rawWinIndex, float x, float y) {
        if (playWindow.getCamera(rawWinIndex) == null) {
            return super.onMoveWindowEnd(rawWinIndex, x, y);
        }

        if (null != callback2) {
            callback2.onMoveWindowEnd(rawWinIndex, x, y);
        }

        return super.onMoveWindowEnd(rawWinIndex, x, y);
    }

    @Override
    public void onMovingWindow(int rawWinIndex, float x, float y) {
        super.onMovingWindow(rawWinIndex, x, y);
        if (playWindow.getCamera(rawWinIndex) == null) {
            return;
        }

        if (null != callback2) {
            callback2.onMovingWindow(rawWinIndex, x, y);
        }
    }

    @Override
    public void onPTZZoomBegin(int rawWinIndex) {
        super.onPTZZoomBegin(rawWinIndex);
        if (null != callback2) {
            callback2.onPtzZoomBegin(rawWinIndex);
        }
    }

    @Override
    public void onPTZZoomEnd(int rawWinIndex, IWindowListener.ZoomType zoomType) {
        super.onPTZZoomEnd(rawWinIndex, zoomType);

        if (null != callback2) {
            callback2.onPtzZoomEnd(rawWinIndex, zoomType);
        }
    }

    /**
     * After the base class handles the finish, stopping playback is posted to postHandler with the
     * 10000 brother offset removed, so 10002 becomes 2, and live play is restored there.
     */
    @Override
    public void onPlayFinished(final int rawWinIndex) {
        super.onPlayFinished(rawWinIndex);

        postHandler.post(new Runnable() {
            @Override
            public void run() {
                int winIndex = toRealWinIndex(rawWinIndex);
                LogHelper.d("playback", "即时回放结束回调，跳转到监视", null);
                stopPlayback(winIndex, true);
            }
        });
    }


    /**
     * The base class is not called; the result only reaches the callback.
     */
    @Override
    public void onPlayerResult(int rawWinIndex, int errorCode, int errorDescResId) {
        LogHelper.d("LivePreviewManager", "onPlayerResult:" + rawWinIndex + ",type:" + errorDescResId, null);
        if (null != callback2) {
            callback2.onPlayerResult(rawWinIndex, errorCode, errorDescResId);
        }
    }

    @Override
    public void onRecordStop(int rawWinIndex, int result) {
        super.onRecordStop(rawWinIndex, result);
        if (null != callback2) {
            callback2.onRecordStop(rawWinIndex, result);
        }
    }

    @Override
    public void onResumeWindowSize(int rawWinIndex, int width, int height) {
        super.onResumeWindowSize(rawWinIndex, width, height);

        if (null != callback2) {
            callback2.onResumeWindowSize(rawWinIndex, width, height);
        }
    }

    @Override
    public void onSelectWinIndexChange(int rawWinIndex, int rawNewWinIndex) {
        super.onSelectWinIndexChange(rawWinIndex, rawNewWinIndex);
        if (null != callback2) {
            callback2.onSelectWinIndexChange(rawWinIndex, rawNewWinIndex);
        }
    }

    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {
        super.onSlippingBegin(direction);
        if (null != callback2) {
            callback2.onSlippingBegin(direction);
        }
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {
        super.onSlippingEnd(direction);
        if (null != callback2) {
            callback2.onSlippingEnd(direction);
        }
    }

    /**
     * Split changes go straight to the callback without calling the base class.
     */
    @Override
    public void onSplitNumber(int prevCount, int currCount, int prevPageHead, int currPageHead) {
        if (null != callback2) {
            callback2.onSplitNumber(prevCount, currCount, prevPageHead, currPageHead);
        }
    }

    @Override
    public void onSwapCell(int rawPosition, int anotherRawPosition) {
        super.onSwapCell(rawPosition, anotherRawPosition);
        if (null != callback2) {
            callback2.onSwapCell(rawPosition, anotherRawPosition);
        }
    }

    /**
     * Double clicks are left entirely to the callback; without one the click counts as unhandled.
     */
    @Override
    public boolean onWindowDBClick(int winIndex, int index) {
        if (callback2 != null) {
            return callback2.onWindowDBClick(winIndex, index);
        }

        return false;
    }

    @Override
    public boolean onWindowLongPressBegin(int winIndex, IWindowListener.Direction action) {
        if (null != callback2) {
            return callback2.onWindowLongPressBegin(winIndex, action);
        }

        return false;
    }

    @Override
    public void onWindowSelected(int rawWinIndex) {
        super.onWindowSelected(rawWinIndex);
        if (null != callback2) {
            callback2.onWindowSelected(rawWinIndex);
        }
    }


    /**
     * The selected window must hold a DirectBaseCamera; its device id is looked up as a DeviceDao2
     * id.
     */
    public DeviceInfo getSelectedDevice() {

        return getDeviceByWin(playWindow.getSelectedWindowIndex());
    }

    /**
     * True when the window's cell info has its talking flag set; a window without info gives
     * false.
     */
    public boolean isWinFlagSet(int winIndex) {
        WinCellInfo info = getWinCellInfo(winIndex);
        if (info == null)
            return false;

        return info.isTalking();
    }

    public boolean isZoomed(int winIndex) {
        float curScale = playWindow.getScale(winIndex);
        return curScale > 1f;
    }

    /**
     * Indexes of 10000 or more map back by subtracting the offset used by addBrotherCamera, so
     * 10003 gives 3 and 7 stays 7.
     */
    public int toRealWinIndex(int rawWinIndex) {
        return rawWinIndex >= 10000 ? rawWinIndex - 10000 : rawWinIndex;
    }

    /**
     * Looks the camera's device id up in DeviceDao2 without removing any offset, and returns null
     * for an empty window.
     */
    public DeviceInfo getDeviceByWin(int winIndex) {
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(winIndex);
        if (camera == null)
            return null;
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        DeviceInfo deviceEntity = DeviceDao2.getInstance().getDeviceById(deviceId);
        return deviceEntity;
    }
}
