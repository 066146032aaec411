/*
 * Runs two-way audio talk with a door device over RTSP as a process-wide singleton. init supplies
 * the context, play window and result listener, and must come before toggleTalk and the
 * window-based queries. toggleTalk either stops the current talker or derives a PSK, records the
 * selected window and requests a talk URL; talkHandler builds an AudioTalker from the reply and
 * reports failures, while onTalkState passes the talker's state to the listener. A PSK set through
 * setPendingPsk overrides the derived one for the next start only.
 */
package com.mm.android.direct.door;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.utils.TalkUtils;
import com.cloud.saas.utils.Utils;
import com.mm.Api.RTSPCamera;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.audiotalk.AudioTalker;
import com.mm.audiotalk.ITalkerListerner;
import com.mm.audiotalk.target.RTSPTalkTarget;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.PlayWindow;

public class DoorTalkManager implements ITalkerListerner {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static DoorTalkManager sInstance = new DoorTalkManager();
    private Context context;
    private AudioTalker audioTalker;
    /**
     * Only setTalking sets this true; stopping through toggleTalk sets it false.
     */
    private boolean talking = false;
    /**
     * Tracks whether audio sampling is on; it changes only when a talker exists.
     */
    private boolean audioEnabled = true;
    private PlayWindow playWindow;
    private String talkSn;
    /**
     * One-shot override from setPendingPsk, consumed by the next toggleTalk that gets past its
     * null check.
     */
    private boolean hasPendingPsk = false;
    private String pendingPsk;
    private boolean pendingEncrypt = false;
    private TalkResultListener callback;
    /**
     * These three hold values captured by toggleTalk for the asynchronous reply and state
     * callbacks: the encrypt flag and PSK for the talk target, and the window index for the
     * success report.
     */
    private boolean encryptEnabled;
    private String psk;
    private int windowIndex;

    private DoorTalkManager() {
        super();
    }

    public static DoorTalkManager getInstance() {
        return sInstance;
    }

    public void init(Context aContext, PlayWindow aPlayWindow, TalkResultListener aListener) {
        context = aContext;
        playWindow = aPlayWindow;
        callback = aListener;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }

    /**
     * isTalking true means stop: the talker is stopped, destroyed and dropped, then onTalkStop
     * follows. onTalkStart is sent first in both directions. Otherwise a talk URL is requested and
     * the outcome arrives later through talkHandler and onTalkState.
     */
    public void toggleTalk(boolean isTalking, DeviceEntity mDevice) {

        callback.onTalkStart();
        if (isTalking) {
            LogHelper.d("blue", "onPAASStartTalk stop", null);
            talking = false;
            if (audioTalker != null) {
                LogHelper.d("blue", "mAudioTalker not null", null);
                audioTalker.stopTalk();
                audioTalker.destroy();
                audioTalker = null;
            }
            callback.onTalkStop();
            return;
        }
        String deviceSn = mDevice.getSN();
        String userName = mDevice.getUserName();
        String pwd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getUserConfig().getAesKey(), mDevice.getPassWord());

        String psk = null;
        // A decrypted password that already verifies as the PSK for this serial is used as it is;
        // otherwise its hash becomes the PSK.
        if (CryptoUtils.verifyPsk(pwd, mDevice.getSN())) {
            psk = pwd;
        } else {
            psk = CryptoUtils.hashPsk(pwd);
        }
        // Platform type 2 ignores the password: the PSK is encoded from the serial, or from the
        // cloud-free password when that is non-empty.
        if (mDevice.getDevPlatform() == 2) {
            psk = CryptoUtils.encodePsk(deviceSn);
            if (mDevice.getCloudFreePwd() != null && !"".equals(mDevice.getCloudFreePwd())) {
                psk = CryptoUtils.encodePsk(mDevice.getCloudFreePwd());
            }
        }
        // A pending PSK wins over every value derived above.
        if (hasPendingPsk) {
            psk = pendingPsk;
        }
        int type = 0;
        // Devices with more than one channel request talk type 5, all others type 0.
        if (mDevice.getChannelCount() > 1) {
            type = 5;
        }
        long requestId = Utils.generateUUID();
        LogHelper.d("LOG_TALK_STEP", requestId + "_TalkBegin_" + System.currentTimeMillis(), null);
        // The pending PSK is cleared only further down, so a return here leaves it set for the
        // next attempt.
        if (Utils.checkNUll(deviceSn, userName, pwd)) {
            LogHelper.d("LCSDK", "LCSDK_Talk error ! param is null or not set listener", null);
            return;
        }
        //用户名或密码为空时使用默认账号
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            userName = "lechange";
            pwd = "PASSWORD_PLACEHOLDER";
        }
        // With no pending PSK, encryption defaults to on; the pending flag is then cleared so the
        // override applies once.
        encryptEnabled = hasPendingPsk ? pendingEncrypt : true;
        hasPendingPsk = false;
        this.psk = psk;
        // The selected window is recorded now because onTalkState reports it on success.
        windowIndex = playWindow.getSelectedWindowIndex();
        this.talkSn = deviceSn;
        TalkUtils.getTalkUrl(deviceSn, 0, userName, pwd,
                type, true, false, requestId, talkHandler);
    }

    /**
     * Sets the encrypt flag and PSK for the next toggleTalk start; a second call before then
     * replaces the earlier values.
     */
    public void setPendingPsk(boolean encrypt, String psk) {
        hasPendingPsk = true;
        pendingEncrypt = encrypt;
        pendingPsk = psk;
    }

    /**
     * Checks whether an ability name appears in an ability string. With an entity, its own string
     * is searched. With null, the selected window decides: a camera that is not RTSP counts as
     * capable, while for an RTSP camera the device is found by serial and its device ability, then
     * its channel ability, are searched. String.contains is a substring test, so any ability
     * string containing the item matches.
     */
    public boolean hasAbility(String abilityItem, DeviceEntity deviceEntity) {
        if (deviceEntity == null) {
            int winSelected = playWindow.getSelectedWindowIndex();
            if (playWindow.getCamera(winSelected) instanceof RTSPCamera) {
                RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(winSelected);
                DeviceEntity tmp = DeviceDao.getInstance(context,
                        AppSession.getCurrentUser().getUsername(3)).getDeviceBySN(rtspCamera.getSn());

                if (tmp != null) {
                    if (tmp.getAbility() != null && tmp.getAbility().contains(abilityItem)) {
                        return true;
                    }
                    ChannelEntity channelEntity = ChannelDao.getInstance(context,
                            AppSession.getCurrentUser().getUsername(3)).getChannelBySNAndNum(rtspCamera.getSn(), rtspCamera.getChannelNum());
                    if (channelEntity != null && channelEntity.getAbility() != null) {
                        if (channelEntity.getAbility().contains(abilityItem)) {
                            return true;
                        }
                    }
                }
            } else {
                return true;
            }
        } else {
            if (deviceEntity.getAbility().contains(abilityItem)) {
                return true;
            }
        }
        return false;
    }

    public boolean isTalking() {
        return talking;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Restarts sampling on an existing talker; with no talker the flag stays as it is.
     */
    public void resumeSampleAudio() {
        if (audioTalker != null) {
            audioTalker.startSampleAudio();
            audioEnabled = true;
        }
    }

    /**
     * Stops sampling on an existing talker; with no talker the flag stays as it is.
     */
    public void pauseSampleAudio() {
        if (audioTalker != null) {
            audioTalker.stopSampleAudio();
            audioEnabled = false;
        }
    }

    /**
     * Stops and destroys the talker and drops the reference so a new one can be built; talking and
     * audioEnabled are left unchanged.
     */
    public void releaseTalker() {
        // 关闭语音播报
        if (audioTalker != null) {
            audioTalker.stopTalk();
            audioTalker.destroy();
            audioTalker = null;
        }
    }

    /**
     * 当前选中窗口的设备是否为平台类型2的设备
     */
    public boolean isPaasDevice() {
        // With no AES key the answer is false before the window is looked at.
        if (TextUtils.isEmpty(AppSession.getUserConfig().getAesKey())) {
            return false;
        }
        if (!(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
            return false;
        }
        RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
        DeviceEntity tmp = DeviceDao.getInstance(context,
                AppSession.getCurrentUser().getUsername(3)).getDeviceBySN(rtspCamera.getSn());
        return tmp.getDevPlatform() == 2;
    }

    @Override
    public void onTalkPlayReady() {
        LogHelper.i("blue", "onTalkPlayReady", null);
    }

    /**
     * State 4 starts audio sampling and reports "1" with the window index; other states report
     * "-1" with 7 for state 7 and 99 for the rest, so the second argument is a window index on
     * success but a code on failure.
     */
    @Override
    public void onTalkState(int state) {
        LogHelper.i("blue", "onTalkState :" + state, null);
        if (state == 4) {
            audioTalker.startSampleAudio();
            callback.onTalkResult("1", windowIndex, talkSn);
        } else {
            if (state == 7) {
                callback.onTalkResult("-1", 7, talkSn);
            } else {
                callback.onTalkResult("-1", 99, talkSn);
            }
        }
    }

    private Handler talkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply arrives in obj. A null reply, or one made only of digits with an optional
            // leading minus, counts as an error and is reported with 99; e.g. "-1" or "123" is an
            // error, and any other string is taken as the talk URL.
            String result = (String) msg.obj;
            if (result != null) {
                if (result.matches("^-?\\d+$")) {
                    callback.onTalkResult(result, 99, talkSn);
                } else {
                    LogHelper.i("blue", "talk url:" + result, null);
                    RTSPTalkTarget rtspTalkTarget = new RTSPTalkTarget();
                    rtspTalkTarget.setEncrypt(encryptEnabled);
                    rtspTalkTarget.setPsk(psk);
                    rtspTalkTarget.setUrl(result);
                    rtspTalkTarget.setSampleRate(8000);
                    rtspTalkTarget.setSampleDepth(16);
                    rtspTalkTarget.setEncodeType(14);
                    rtspTalkTarget.setPackType(0);
                    // Any previous talker is released first, so only one AudioTalker exists at a
                    // time.
                    releaseTalker();
                    audioTalker = new AudioTalker(rtspTalkTarget);
                    audioTalker.setListener(DoorTalkManager.this);
                    int startTalk = audioTalker.startTalk();

                    // A return of 0 from startTalk is reported as failure with code 99; other
                    // return values leave the report to onTalkState.
                    if (startTalk == 0) {
                        callback.onTalkResult("-1", 99, talkSn);
                    }
                }
            } else {
                callback.onTalkResult("-1", 99, talkSn);
            }
        }
    };
}
