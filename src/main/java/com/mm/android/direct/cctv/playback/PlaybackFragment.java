/*
 * Runs the playback screen. It drives four playback windows in a PlayWindow through a
 * PlaybackController, and sends each chosen channel either to a device record stream
 * (DirectPBCamera) or to a cloud record stream (RTSPCamera fed by a PlaybackRecordManager).
 * Channel choices arrive as fragment arguments, push bundles or activity results. Each passes a
 * Wi-Fi check, then sets the per-window playback type, channel id, "cloudDeviceState" flag and
 * camera before playback starts. Player, SDK and record callbacks, often on other threads, reach
 * the UI through uiHandler, which keeps window text, the play icon and the portrait and landscape
 * seek bars in step. readArguments must run before any view or push handling because it creates
 * the controller, and adapterMap, which every cloud path reads, exists only after onCreateView.
 */
package com.mm.android.direct.cctv.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.CB_fDataCallBack;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fTimeDownLoadPosCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.storage.preference.PlaybackSettings;
import com.mm.android.direct.cctv.callback.PlaybackEventListener;
import com.mm.android.direct.cctv.callback.PlaybackUiCallback;
import com.mm.android.direct.cctv.playback2.PlaybackRecordManager;
import com.mm.android.direct.cctv.playwindow.PlayWindowPolicy;
import com.mm.android.direct.cctv.playwindow.PlayerController.WindowState;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.cloud.helper.CloudWebLauncher;
import com.mm.android.direct.cloud.storage.CloudRecordQueryFragment;
import com.mm.android.direct.commonmodule.utility.CctvUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.commonmodule.widget.timebar.ClipRect;
import com.mm.android.direct.commonmodule.widget.timebar.DateSeekBar;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.Event;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.dialog.CheckAlertDialog;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.eventbus.event.QueryOverEvent;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.NetworkUtil;
import com.mm.android.session.AppSession;
import com.mm.common.util.DateUtils;
import com.mm.playback.BackupCheckTask;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 对应PlayBackTabFragment，实现回放视频播放逻辑
 */
public class PlaybackFragment extends BaseFragment implements View.OnClickListener, CB_fDataCallBack, CB_fMessageCallBack,
        CB_fTimeDownLoadPosCallBack, BackupCheckTask.ResultCallback, PlaybackUiCallback, PlaybackEventListener, // UI 响应
        PlaybackWindowCallback, // 窗口消息回调函数
        DateSeekBar.SeekBarListener, // 进度条响应事件
        CCTVMainActivity.ExitCallback // 返回键退出程序
{

    private static final String TAG = "PlaybackFragment";

    /**
     * Request code shared by openDeviceList and onManageClick; onActivityResult uses it with
     * RESULT_OK for a single channel picked into the selected window and with RESULT_FIRST_USER
     * for a group spread across windows.
     */
    private static final int INTENT_MOFIDY_GROUP_CODE = 120;

    /**
     * Play state for which setPlayIcon shows the pause icon; states 1 to 4 show the play icon
     * instead, and any other value leaves the icon unchanged.
     */
    private static final int DATA_STATE_COMPLETE = 0;

    /**
     * Milliseconds the cloud-storage button waits for a QueryOverEvent before the waiting thread
     * gives up and shows a timeout toast.
     */
    private static final int REQUEST_TIMEOUT = 10000;

    /**
     * Error code passed to ErrorMessageUtils when a device play result reports code 1, and
     * compared in onResult to choose the no-permission message over the generic connect-failed
     * one.
     */
    private static final int NO_AUTH_ERROR = -2147483269;

    // UI消息类型
    private static final int MSG_PLAY_STARTED = 102;
    /**
     * Each MSG_* value is a uiHandler "what" code; arg1 carries the window index and obj the text
     * shown in that window. MSG_PLAY_STARTED, MSG_RECORD_STOPPED and MSG_PLAY_STOPPED are also
     * registered with playWindow.addStrategy in initPlayWindow, so their values are shared with
     * the PlayWindow.
     */
    private static final int MSG_PLAY_STOPPED = 103;
    private static final int MSG_RECORD_STOPPED = 106;
    private static final int MSG_RTSP_SUCCEEDED = 108;
    private static final int MSG_RTSP_FAILED = 109;
    private static final int MSG_PLAY_FAILED = 110;
    private static final int MSG_STREAM_PLAYED = 112;
    private static final int MSG_WINDOW_LOCKED = 113;
    private static final int MSG_PLAY_NEXT_SEGMENT = 114;

    /**
     * Capture mode read from the "dss_config" preferences in readArguments and passed unchanged to
     * every snapshot request.
     */
    private int captureMode = 0;
    /**
     * Set from the display size in readArguments and onCreateView and from onConfigurationChanged;
     * it chooses which seek bar receives updates and gates every hide-timer method, which do
     * nothing in portrait.
     */
    private boolean isPortrait = true;
    /**
     * Set from the "isPushEvent" argument in handlePushEvent; together with isAlarmBoxPush it puts
     * the PlayWindow into single-cell freeze mode, disables the close buttons, hides the cut menu
     * and makes failures show a refresh state.
     */
    private boolean isPushEvent = false;
    private int timerCount = 0;
    /**
     * Playback type per window index, with -100 meaning none chosen yet. updateTimeBar maps 0, 1,
     * 2, 3 and -1 to fill colours, and downloadClip sends -1 to the SDK as 0.
     */
    private int[] playbackTypes = {-100, -100, -100, -100};
    /**
     * Channel id per window from the latest selection, -100 when unset; downloadClip reads it to
     * find the device and channel, treating ids of 1000000 or more as ChannelDao rows offset by
     * 1000000.
     */
    private int[] channelIds = {-100, -100, -100, -100};
    /**
     * Both maps are keyed by the download handle from DownloadByTimeEx2. downloadLoginHandles
     * keeps the login to log out when the position callback reports the end (size -1), and
     * downloadFileNames keeps the base name passed to the listener with each progress value.
     */
    private HashMap<Long, String> downloadFileNames = new HashMap<Long, String>(); // 下载的文件名，key值为下载句柄
    private HashMap<Long, Long> downloadLoginHandles = new HashMap<Long, Long>();
    private boolean isAlarmBoxPush;
    /**
     * One-shot request read from "isPlaybackOneHour"; onResume consumes it by clearing it and
     * playing the last hour of channelIdArg.
     */
    private boolean isOneHourPlayback;

    /**
     * Channel id from the "channel_id" argument, used only for the one-hour playback started in
     * onResume.
     */
    private int channelIdArg;

    /**
     * Last text shown in each window, passed to changeSpeedAsync and written back to the toolbar
     * after a frame step.
     */
    private SparseArray<String> windowNames = new SparseArray<String>();
    /**
     * Text of the most recent started, stopped or failed window; while it is still null,
     * frame-step clicks on window 0 are ignored.
     */
    private String lastWindowName;

    // 播放回调构造及其UI响应
    private Handler uiHandler = new Handler() {
        // The Handler is built without a looper, so it runs on the thread that constructs the
        // fragment. Background callbacks reach the UI through sendUiMessage or post, and every
        // message is dropped while the fragment is not visible, so window text posted in that time
        // is lost.
        @Override
        public void handleMessage(Message msg) {
            if (!isVisible()) {
                return;
            }

            int windowIndex;
            String show;
            switch (msg.what) {
            // 开始播放窗口
            case MSG_PLAY_STARTED:
                // The non-Wi-Fi toast appears only while the tip setting is on and the device is
                // off Wi-Fi; with the setting off, runIfWifiAllowed has already asked through a
                // dialog.
                if (getActivity() != null && PlaybackSettings.getInstance(getActivity()).isNonWifiTipEnabled()
                        && !NetworkUtil.isWifiConnected(getActivity())) {
                    showToast(R.string.non_wifi_play_tip);
                }
                windowIndex = msg.arg1;
                show = (String) msg.obj;
                // The controller updates the window first, so the icon and time-bar refresh below
                // read the new state; updateTimeBar itself ignores windows other than the selected
                // one.
                controller.onPlayStarted(windowIndex, show);
                updatePlayPauseIcon(windowIndex);
                updateTimeBar(windowIndex, false);
                windowNames.put(windowIndex, show);
                lastWindowName = show;
                // The global stop listener is notified on start as well as on stop.
                if (PlaybackListeners.stopListener != null) {
                    PlaybackListeners.stopListener.onStopped();
                }
                // Clearing cellPlaying ends the "loading" period, so onPageChange no longer
                // restores the progress state for this window once any result has arrived.
                cellPlaying[windowIndex] = false;
                break;
            // 停止播放窗口
            case MSG_PLAY_STOPPED:
                windowIndex = msg.arg1;
                show = (String) msg.obj;
                controller.stopWindow(windowIndex, show);
                lastWindowName = show;
                windowNames.put(windowIndex, show);
                if (PlaybackListeners.stopListener != null) {
                    PlaybackListeners.stopListener.onStopped();
                }
                cellPlaying[windowIndex] = false;
                break;
            // 停止录像后显示
            case MSG_RECORD_STOPPED:
                windowIndex = msg.arg1;
                show = (String) msg.obj;
                // Recording has ended, so seek-bar dragging is allowed again for the selected
                // window; onStreamStateChange locks the bars when recording starts.
                playWindow.stopToolbarBtnFlash(windowIndex, 1, IWindowComponent.FlashMode.Normal);
                showToast(show);
                if (windowIndex == playWindow.getSelectedWindowIndex()) {
                    seekBar.setCanTouch(true);
                    seekBarHor.setCanTouch(true);
                }
                break;
            // 非无线网络播放提示
            case MSG_RTSP_SUCCEEDED:
                if (getActivity() != null && PlaybackSettings.getInstance(getActivity()).isNonWifiTipEnabled()
                        && !NetworkUtil.isWifiConnected(getActivity())) {
                    showToast(R.string.non_wifi_play_tip);
                }
                break;
            // 播放异常提示
            case MSG_RTSP_FAILED:
                // The RTSP stream is stopped before the error text is shown. arg2 is never set by
                // sendUiMessage, so refreshWindow receives 0 here.
                windowIndex = msg.arg1;
                show = (String) msg.obj;
                playWindow.stopAsync(windowIndex);
                controller.refreshWindow(windowIndex, show, msg.arg2);
                lastWindowName = show;
                windowNames.put(windowIndex, show);
                // Status 4 falls in the 1 to 4 range of setPlayIcon, which shows the play icon on
                // both bars.
                setPlayIcon(4);
                break;
            case MSG_PLAY_FAILED:
                windowIndex = msg.arg1;
                show = (String) msg.obj;
                controller.refreshWindow(windowIndex, show, msg.arg2);
                lastWindowName = show;
                windowNames.put(windowIndex, show);
                setPlayIcon(4);
                break;
            // 视频流开始播放
            case MSG_STREAM_PLAYED:
                // Same UI refresh as MSG_PLAY_STARTED, sent by onStreamPlayed for cloud windows,
                // without the non-Wi-Fi toast or the stop-listener call.
                windowIndex = msg.arg1;
                show = (String) msg.obj;
                controller.onPlayStarted(windowIndex, show);
                updatePlayPauseIcon(windowIndex);
                updateTimeBar(windowIndex, false);
                windowNames.put(windowIndex, show);
                lastWindowName = show;
                cellPlaying[windowIndex] = false;
                break;
            // 锁定后显示窗口
            case MSG_WINDOW_LOCKED:
                windowIndex = msg.arg1;
                show = (String) msg.obj;
                playWindow.stopAsync(windowIndex);
                // The lock state's text is the window name and arg2 joined by "&&"; the stream is
                // stopped first so the locked window shows no picture.
                controller.setWindowState(WindowState.LOCK, windowIndex, show + "&&" + msg.arg2);
                lastWindowName = show;
                windowNames.put(windowIndex, show);
                break;
            // 播放下一个片段
            case MSG_PLAY_NEXT_SEGMENT:
                windowIndex = msg.arg1;
                // Any recording on the window is stopped before switching, then the window shows
                // the progress state while the manager advances its index by one and starts the
                // next cloud segment.
                if (playWindow.isRecording(windowIndex)) {
                    controller.stopRecording(windowIndex, 1);
                }
                playWindow.showPlayRander(windowIndex);
                controller.setWindowState(WindowState.PROGRESS, windowIndex, null);
                cellPlaying[windowIndex] = true;
                // Relies on adapterMap holding a PlaybackRecordManager for this window, which only
                // playCloudChannel and playCloudGroup put there.
                PlaybackRecordManager manager = (PlaybackRecordManager) adapterMap.get(windowIndex);
                manager.setCurrentIndex(manager.getCurrentIndex() + 1);
                manager.playNextSegment();
                break;
            default:
                break;
            }
            // Handler's default handleMessage does nothing, so this call changes no behaviour.
            super.handleMessage(msg);
        }
    };

    /**
     * Greys out frame step, slow, fast (both orientations) and cut at half alpha when the selected
     * window plays a cloud channel whose device has type 5, and restores them to full alpha
     * otherwise. The device is found by looking up the channel id minus 1000000 in ChannelDao,
     * then its serial in DeviceDao.
     */
    private void refreshCloudButtons() {
        CloudDeviceState cloudDeviceState = (CloudDeviceState) playWindow.getFlag(playWindow.getSelectedWindowIndex(), "cloudDeviceState");
        boolean isVodStream = false;
        if (cloudDeviceState != null && cloudDeviceState.isCloud()) {
            ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3)).getChannelEntityById(cloudDeviceState.getChannelId() - 1000000);
            if (channelEntity != null) {
                DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3)).getDeviceBySN(channelEntity.getDeviceSN());
                if (deviceEntity.getDeviceType() == 5) {
                    isVodStream = true;
                }
            }
        }

        if (isVodStream) {
            playFrameButton.setEnabled(false);
            playFrameButtonHor.setEnabled(false);
            playSlowButton.setEnabled(false);
            playSlowButtonHor.setEnabled(false);
            playFastButton.setEnabled(false);
            playFastButtonHor.setEnabled(false);

            menuCutButton.setEnabled(false);
            float alphaValue = 0.5f;
            playFrameButton.setAlpha(alphaValue);
            playFrameButtonHor.setAlpha(alphaValue);
            playSlowButton.setAlpha(alphaValue);
            playSlowButtonHor.setAlpha(alphaValue);
            playFastButton.setAlpha(alphaValue);
            playFastButtonHor.setAlpha(alphaValue);
            menuCutButton.setAlpha(alphaValue);
        } else {
            playFrameButton.setEnabled(true);
            playFrameButtonHor.setEnabled(true);
            playSlowButton.setEnabled(true);
            playSlowButtonHor.setEnabled(true);
            playFastButton.setEnabled(true);
            playFastButtonHor.setEnabled(true);

            menuCutButton.setEnabled(true);
            float alphaValue = 1f;
            playFrameButton.setAlpha(alphaValue);
            playFrameButtonHor.setAlpha(alphaValue);
            playSlowButton.setAlpha(alphaValue);
            playSlowButtonHor.setAlpha(alphaValue);
            playFastButton.setAlpha(alphaValue);
            playFastButtonHor.setAlpha(alphaValue);
            menuCutButton.setAlpha(alphaValue);
        }

    }

    /**
     * Enables the cloud-storage button when the selected window counts as cloud. An empty window
     * counts when its channel id is 1000000 or more, for example 1000012. A window with a camera
     * counts when its "cloudDeviceState" flag says so, and with no flag it stays disabled at half
     * alpha.
     */
    private void refreshGoCloudButton() {
        boolean isCloud = false;
        if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) == null) {
            int channelId = playWindow.getChannelId(playWindow.getSelectedWindowIndex());
            LogHelper.d("blue", "camera channelId = " + channelId, null);
            if (channelId >= 1000000) {
                isCloud = true;
            }
        } else {
            CloudDeviceState cloudDeviceState = (CloudDeviceState) playWindow.getFlag(playWindow.getSelectedWindowIndex(), "cloudDeviceState");
            if (cloudDeviceState != null) {
                isCloud = cloudDeviceState.isCloud();
                LogHelper.d("blue", "channelId = " + cloudDeviceState.getChannelId(), null);
            }
        }

        if (isCloud) {
            goCloudStorageView.setEnabled(true);
            goCloudStorageView.setAlpha(1f);
        } else {
            goCloudStorageView.setEnabled(false);
            goCloudStorageView.setAlpha(0.5f);
        }
    }

    /**
     * Finds the ChannelEntity of the selected window from the channel id minus 1000000. A cloud
     * state of 2 opens the record query in whichever host activity holds the fragment. Any other
     * state, or no entity, shows a dialog whose confirm button opens the channel page through
     * CloudWebLauncher.
     */
    private void goToCloudStorage() {
        int channelId;

        ChannelEntity channelEntity;
        boolean isOpenCloud;
        if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) == null) {
            channelId = playWindow.getChannelId(playWindow.getSelectedWindowIndex());
            LogHelper.d("blue", "camera channelId = " + channelId, null);
            channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                    .getChannelEntityById(channelId - 1000000);
            isOpenCloud = channelEntity == null ? false : (channelEntity.getCloudState() == 2);
        } else {
            // With a camera present the channel id comes from the "cloudDeviceState" flag rather
            // than the window, so the flag must exist for any window that has a camera.
            channelId = ((CloudDeviceState) playWindow.getFlag(playWindow.getSelectedWindowIndex(), "cloudDeviceState")).getChannelId();
            channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                    .getChannelEntityById(channelId - 1000000);
            isOpenCloud = channelEntity == null ? false : (channelEntity.getCloudState() == 2);
        }

        if (isOpenCloud) {
            if (getActivity() instanceof CCTVMainActivity) {
                ((CCTVMainActivity) getActivity()).showCloudRecordQuery(channelEntity.getDeviceSN(), "" + channelEntity.getNum(), 1);
            } else if (getActivity() instanceof DoorActivity) {
                ((DoorActivity) getActivity()).showCloudRecordQuery(channelEntity.getDeviceSN(), "" + channelEntity.getNum(), 1);
            } else if (getActivity() instanceof PushEventsTabActivity) {
                ((PushEventsTabActivity) getActivity()).setTopBarVisible(false);
                CloudRecordQueryFragment cloudRecordQueryFragment = new CloudRecordQueryFragment();

                Bundle bundle1 = new Bundle();
                bundle1.putString("CHANNEL_INDEX", "" + channelEntity.getNum());
                bundle1.putString("DEVICE_SNCODE", channelEntity.getDeviceSN());
                bundle1.putInt("CLOUD_STORAGE_PARENT_INDEX", 2);

                cloudRecordQueryFragment.setArguments(bundle1);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_content, cloudRecordQueryFragment, "tag_CloudRecordQueryFragment");
                // commitAllowingStateLoss keeps the replace from throwing if the activity has
                // already saved its state.
                transaction.commitAllowingStateLoss();
            }
        } else {
            // Copied into a final local so the anonymous confirm listener can read it.
            final ChannelEntity entity = channelEntity;
            new CommonAlertDialog.Builder(getActivity())
                    .setMessage(R.string.cloud_no_package_tips)
                    .setCancelable(false)
                    .setConfirmButton(R.string.cloud_no_package_go_buy, new CommonAlertDialog.OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int what) {
                            CloudWebLauncher.openChannelDetails(PlaybackFragment.this.getActivity(), entity.getNum(), entity.getDeviceSN());

                        }
                    })
                    .setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int what) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Turns record start and end times (milliseconds) into second offsets from startDate for the
     * time bar. With startDate at midnight, a record from 01:00:00 to 01:30:00 becomes
     * ClipRect(3600, 5400). A null list gives null, and records before startDate give negative
     * offsets.
     */
    private ArrayList<ClipRect> toTimeBarRects(ArrayList<RecordInfo> result, Date startDate) {
        if (result == null) {
            return null;
        }
        ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
        for (RecordInfo info : result) {
            long start = (info.getStartTime() - startDate.getTime()) / 1000;
            long end = (info.getEndTime() - startDate.getTime()) / 1000;
            rects.add(new ClipRect(start, end));
        }
        return rects;
    }

    /**
     * Last RTSP progress computed in onPlaybackTime, updated even while the bar is pressed;
     * onSeekBarStop snaps the bar back to it when a drop lands outside every cloud segment.
     */
    private float lastSeekProgress;

    /**
     * Same conversion as toTimeBarRects for SDK record files, whose NET_TIME start and end are
     * converted to Date by DateUtils.toDate first.
     */
    private ArrayList<ClipRect> toRecordTimeBarRects(List<NET_RECORDFILE_INFO> result, Date startDate) {
        if (result == null) {
            return null;
        }
        ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
        for (NET_RECORDFILE_INFO info : result) {
            long start = (DateUtils.toDate(info.starttime).getTime() - startDate.getTime()) / 1000;
            long end = (DateUtils.toDate(info.endtime).getTime() - startDate.getTime()) / 1000;
            rects.add(new ClipRect(start, end));
        }
        return rects;
    }

    /**
     * Registers an RTSPCamera for a cloud channel. The PSK is the encrypted cloud password stored
     * on the device entity, or the encrypted serial when none is stored. The URL is left empty
     * here, and the serial and channel number identify the stream.
     */
    private void addCloudCamera(int windowIndex, String deviceSn, int ch) {
        DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3));
        DeviceEntity deviceEntity = deviceDao.getDeviceBySN(deviceSn);
        String getPsk = CryptoUtils.encryptPassword(deviceSn);

        String psk;

        if (deviceEntity.getCloudFreePwd() == null || "".equals(deviceEntity.getCloudFreePwd())) {
            psk = getPsk;
        } else {
            psk = CryptoUtils.encryptPassword(deviceEntity.getCloudFreePwd());
        }

        LogHelper.d("blue", "encryptMode: " + deviceEntity.getEncryptMode(), null);
        LogHelper.d("blue", "CloudFreePwd set: " + !TextUtils.isEmpty(deviceEntity.getCloudFreePwd()), null);
        RTSPCamera camera = new RTSPCamera();
        camera.setRtspURL("");
        camera.setEncrypt(true);
        camera.setPsk(psk);
        camera.setSn(deviceSn);
        camera.setChannelNum(ch);
        playWindow.addCamera(windowIndex, camera);
    }

    // 更新进度条
    private void updateTimeBar(final int windowIndex, final boolean finished) {
        // Both seek bars are shared by all windows, so only the selected window may redraw them;
        // calls for other windows return at once.
        if (windowIndex != playWindow.getSelectedWindowIndex()) {
            return;
        }

        // Fill colour follows the window's playback type; a type outside 0, 1, 2, 3 and -1, such
        // as the unset -100, keeps the colour from before.
        if (playbackTypes[windowIndex] == 0) {
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_greeen_timebg_n));
            seekBarHor.setFillColoe(getResources().getColor(R.color.colour_video_greeen_timebg_n));
        } else if (playbackTypes[windowIndex] == 1) {
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_red_timebg_n));
            seekBarHor.setFillColoe(getResources().getColor(R.color.colour_video_red_timebg_n));
        } else if (playbackTypes[windowIndex] == 2) {
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_yellow_timebg_n));
            seekBarHor.setFillColoe(getResources().getColor(R.color.colour_video_yellow_timebg_n));
        } else if (playbackTypes[windowIndex] == -1) {
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_all_timebg_n));
            seekBarHor.setFillColoe(getResources().getColor(R.color.colour_video_all_timebg_n));
        } else if (playbackTypes[windowIndex] == 3) {
            // 智能回放
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_smart_timebg_n));
            seekBarHor.setFillColoe(getResources().getColor(R.color.colour_video_smart_timebg_n));
        }

        if (seekBar == null || seekBarHor == null) {
            return;
        }

        // An empty window resets both bars and play icons, keeping only the bar's window index.
        boolean isCameraExist = playWindow.isCameraExist(windowIndex);// 判断摄像头是否存在
        if (!isCameraExist) {
            seekBar.setWinIndex(windowIndex);
            seekBarHor.setWinIndex(windowIndex);

            resetPlayIcons();
            return;
        }

        // Cloud windows take their segments from the PlaybackRecordManager in adapterMap. The work
        // is posted to uiHandler so the bars are touched on its thread and after any pending
        // record updates already queued there.
        if (playWindow.getCamera(windowIndex) instanceof RTSPCamera) {// 如果是rtsp协议摄像头
            final int index = windowIndex;
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    PlaybackRecordManager manager = (PlaybackRecordManager) adapterMap.get(index);
                    ArrayList<RecordInfo> records = manager.getRecords();
                    if (records == null || records.size() <= 0) {
                        return;
                    }

                    // 播放完毕时从第一个片段开始
                    int seekIndex = !finished ? manager.getCurrentIndex() : 0;
                    // 如果视频窗口此时显示重播按钮，指示器跳转到起始位置
                    if (playWindow.isReplayShow(index)) {
                        seekIndex = 0;
                    }
                    long startTime = records.get(seekIndex).getStartTime();

                    // 时间跨度格式化为秒
                    long duration = (records.get(records.size() - 1).getEndTime() - startTime) / 1000;
                    if (duration == 0) {
                        duration = 1;
                    }

                    // 进度条每秒缩放宽度
                    float baseScale = (float) DateSeekBar.TIME_BAR_WIDTH / (float) duration;
                    // 进度条起始进度
                    float baseProgress = (startTime - manager.getDay().getTime()) / 1000.0f;

                    ArrayList<ClipRect> rects;
                    rects = toTimeBarRects(records, manager.getDay());
                    // Only the bar of the current orientation is filled; the other is filled when
                    // a rotation calls updateOrientationLayout, which calls this method again.
                    if (isPortrait) {
                        seekBar.setWinIndex(index);
                        seekBar.setStartDate(manager.getDay());
                        seekBar.setClipRects(rects);
                        seekBar.setScale(baseScale);
                        seekBar.setProgress(baseProgress);
                    } else {
                        seekBarHor.setWinIndex(index);
                        seekBarHor.setStartDate(manager.getDay());
                        seekBarHor.setClipRects(rects);
                        seekBarHor.setScale(baseScale);
                        seekBarHor.setProgress(baseProgress);
                    }

                }
            });
            return;
        }

        // 如果存在回放视频流
        if (playWindow.getFlag(windowIndex, "winCell") == null) {
            resetPlayIcons();
            return;
        }

        // Device playback keeps its files, start date, scale and progress in a RecordQueryResult
        // stored under "winCell", so switching windows or rotating redraws the bar exactly from
        // that flag.
        final RecordQueryResult flag = (RecordQueryResult) playWindow.getFlag(windowIndex, "winCell");
        if (flag != null) {// 进度条内容赋值和显示
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    ArrayList<ClipRect> rects = toRecordTimeBarRects(flag.getFiles(), flag.getStartDate());
                    if (isPortrait) {
                        seekBar.setWinIndex(windowIndex);
                        seekBar.setStartDate(flag.getStartDate());
                        seekBar.setClipRects(rects);
                        seekBar.setScale(flag.getScale());
                        seekBar.setProgress(flag.getProgress());

                    } else {
                        seekBarHor.setWinIndex(windowIndex);
                        seekBarHor.setStartDate(flag.getStartDate());
                        seekBarHor.setClipRects(rects);
                        seekBarHor.setScale(flag.getScale());
                        seekBarHor.setProgress(flag.getProgress());
                    }
                }

            });
        } else {
            seekBar.setWinIndex(windowIndex);
            seekBarHor.setWinIndex(windowIndex);
            resetPlayIcons();
        }
    }

    /**
     * playbackAdapter is built in onCreateView. adapterMap maps a window index to the
     * PlaybackRecordManager of a cloud window, and each new cloud play replaces the old entry.
     */
    private PlaybackRecordManager playbackAdapter;
    private Map<Integer, Object> adapterMap;

    /**
     * Builds a DirectPBCamera for one window. Cloud channels (id minus 1000000) are resolved
     * through ChannelDao and DeviceDao by serial, and local ones through ChannelDao2 and
     * DeviceDao2. If either lookup fails the window gets no camera and nothing is reported. The
     * stream type is the playback type, and the times are converted with DateUtils.toTimeValue.
     */
    private void addPlaybackCamera(int windowIndex, boolean isCloud, int channelId, int playbackType, NET_TIME startDate, NET_TIME endDate) {
        PartStatus partStatus;
        DeviceInfo deviceInfo;
        if (isCloud) {
            ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3)).getChannelEntityById(channelId - 1000000);
            if (channelEntity == null) {
                return;
            }
            partStatus = channelEntity.toChannel();
            DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3));
            if (deviceDao.getDeviceBySN(partStatus.getChannelEntity().getDeviceSN()) == null) {
                return;
            }
            deviceInfo = deviceDao.getDeviceBySN(partStatus.getChannelEntity().getDeviceSN()).toDevice();
        } else {
            partStatus = ChannelDao2.getInstance().getChannelById(channelId);
            deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
        }

        if (partStatus != null && deviceInfo != null) {
            // Login details come from DeviceLoginHelper, so the camera logs in the same way as
            // other device connections.
            LoginParam param = DeviceLoginHelper.getInstance().buildDeviceLoginParam(deviceInfo);
            DirectPBCamera camera = new DirectPBCamera();
            camera.loginParam = param;
            camera.channel = partStatus.getZone();
            camera.streamType = playbackType;
            camera.beginTime = DateUtils.toTimeValue(startDate);
            camera.endTime = DateUtils.toTimeValue(endDate);
            playWindow.addCamera(windowIndex, camera);
        }
    }

    /**
     * Plays one channel into the selected window; onResume uses it for one-hour playback. Type and
     * channel id are recorded before the emptiness check, so an empty bundle stores 0 and -1.
     * Cloud ids whose device has type 5 clear the window's camera, set type -1 and go through
     * playCloudChannel; all others use playLocalOrCloud.
     */
    private void playFromBundle(Bundle bundle) {

        playbackTypes[playWindow.getSelectedWindowIndex()] = bundle.getInt("playbackType");
        channelIds[playWindow.getSelectedWindowIndex()] = bundle.getInt("channelId", -1);

        if (!bundle.isEmpty()) {
            if (bundle.getInt("channelId", -1) >= 1000000) {
                ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                        .getChannelEntityById(bundle.getInt("channelId", -1) - 1000000);
                DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3));
                int deviceType = deviceDao.getDeviceBySN(channelEntity.getDeviceSN()).getDeviceType();
                if (deviceType == 5) {// 播放云窗口
                    playWindow.removeCamera(playWindow.getSelectedWindowIndex());
                    playbackTypes[playWindow.getSelectedWindowIndex()] = -1;
                    playCloudChannel(bundle);
                } else {
                    playLocalOrCloud(bundle);
                }
            } else {
                playLocalOrCloud(bundle);
            }
        }
    }

    /**
     * Order matters. initPlayWindow needs the controller from readArguments. Later steps fill the
     * buttons, bars and layouts that updateOrientationLayout and updateTimeBar read, and
     * controlScrollLayout must be set before any cut-mode change.
     */
    private void initViews(View view) {
        initParentViews(view);// 父视图部分实现
        initPlayWindow(view);
        initDeleteWindow();
        initSeekBars(view);
        initMenus(view);
        initHorizontalViews(view);
        controlScrollLayout = view.findViewById(R.id.playback_control_scroll_layout);
        updateOrientationLayout();
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the hide animation ends in landscape, the menu is removed from layout and
                // the timer stopped, so only a window tap brings it back through
                // toggleLandscapeMenu.
                if (!isPortrait) {
                    menuLayoutLandscape.setVisibility(View.GONE);
                    stopHideTimer();
                }
            }
        });
    }

    /**
     * Drop target shown at the top of the play window while a cell is dragged; its content view is
     * marked selected while the finger is over it, and onMoveWindowEnd stops the window when
     * released there.
     */
    private PopupWindow deleteWindowPopup;

    /**
     * Also clears the content view's selected state, so the next drag starts unselected even when
     * the dismiss listener has not yet run.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
                View contentView = popup.getContentView();
                contentView.setSelected(false);
            }
        }
    }

    /**
     * On Wi-Fi the action runs at once. Off Wi-Fi with the tip setting on, a toast is shown and
     * the action still runs. With it off, the action waits for the dialog's confirm button. So
     * dialog and toast never both appear for one call.
     */
    private void runIfWifiAllowed(Runnable run) {
        boolean wifiConnected = NetworkUtil.isWifiConnected(getActivity());
        if (!wifiConnected) {
            if (!PlaybackSettings.getInstance(getActivity()).isNonWifiTipEnabled()) {
                showNonWifiDialog(run);
                return;
            } else {
                showToast(R.string.non_wifi_play_tip);
            }
        }
        run.run();
    }

    // 删除文件
    private void deleteFile(String imagePath) {
        // Removes the thumbnail written by downloadClip when its download cannot start; a missing
        // file is ignored.
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            boolean delete = imageFile.delete();
            if (!delete) {
            }
        }
    }

    // 发送UI消息
    private void sendUiMessage(int winIndex, String show, int what) {
        // obtainMessage takes a pooled message bound to uiHandler, so this is callable from any
        // thread; arg2 is left at 0.
        Message message = uiHandler.obtainMessage();
        message.what = what;
        message.arg1 = winIndex;
        message.obj = show;
        uiHandler.sendMessage(message);
    }

    /**
     * Both push kinds post their work, so it runs on the handler's thread after onCreate returns
     * and only if the fragment is not yet destroyed. Push playback always uses window 0 with type
     * -1 and hides that cell's open button. Ordinary pushes route device type 5 cloud channels to
     * playCloudChannel.
     */
    private void handlePushEvent(final Bundle bundle) {

        isPushEvent = bundle.getBoolean("isPushEvent", false);
        if (isPushEvent) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!destroyed) {// 判断是否已经退出播放
                        LogHelper.d(TAG, "open push", null);
                        playbackTypes[0] = -1;
                        channelIds[0] = bundle.getInt("channelId", -1);

                        int channelId = bundle.getInt("channelId", -1);
                        if (playWindow != null) {
                            playWindow.getWindowByPosition(0).hideOpenBtn();
                        }
                        if (channelId >= 1000000) {
                            ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                                    .getChannelEntityById(channelId - 1000000);
                            DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3));
                            int deviceType = deviceDao.getDeviceBySN(channelEntity.getDeviceSN()).getDeviceType();
                            if (deviceType == 5) {
                                // 播放云窗口
                                channelIds[0] = bundle.getInt("channelId", -1);
                                playCloudChannel(bundle);
                            } else {
                                playLocalOrCloud(bundle);
                            }
                        } else {
                            playLocalOrCloud(bundle);
                        }

                    } else {
                        LogHelper.d(TAG, "already destroyed", null);
                    }
                }
            });
        }

        // Alarm-box pushes skip the device-type check and always go through playLocalOrCloud.
        if (isAlarmBoxPush) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!destroyed) {
                        LogHelper.d(TAG, "open alarmbox push", null);
                        playbackTypes[0] = -1;
                        channelIds[0] = bundle.getInt("channelId", -1);

                        if (playWindow != null) {
                            playWindow.getWindowByPosition(0).hideOpenBtn();
                        }

                        playLocalOrCloud(bundle);

                    } else {
                        LogHelper.d(TAG, "already destroyed", null);
                    }
                }
            });

        }

    }

    private View horizontalLayout;
    private RelativeLayout menuLayoutLandscape;
    private LinearLayout menuLayoutHor;

    private View cloudStorageLayout;

    /**
     * These title buttons belong to the parent fragment's view; without a parent fragment they are
     * not looked up and stay null.
     */
    private void initParentViews(View view) {
        // PlayBackTabFragment引用
        if (getParentFragment() != null) {
            manageButton = (Button) getParentFragment().getView().findViewById(R.id.manage);
            titleBackButton = (Button) getParentFragment().getView().findViewById(R.id.title_back);
            titleSelectButton = (Button) getParentFragment().getView().findViewById(R.id.title_select);
            titleSelectButton.setBackgroundResource(R.drawable.playback_title_select);
            titleSelectButton.setOnClickListener(this);
        }
    }

    /**
     * Confirm runs the deferred action, adding a toast if the tip setting is on by then. Cancel
     * turns the setting off and drops the action. The checkbox writes the setting directly and
     * starts from its current value, which is off whenever this dialog is reached.
     */
    private void showNonWifiDialog(final Runnable onClick) {
        new CheckAlertDialog.Builder(getActivity()).setCancelable(false)
                .setConfirmButton(R.string.non_wifi_play_sure, new CheckAlertDialog.OnCheckAlertButtonClickListener() {

                    @Override
                    public void onClick(CheckAlertDialog dialog, int which) {
                        if (PlaybackSettings.getInstance(getActivity()).isNonWifiTipEnabled()) {
                            showToast(R.string.non_wifi_play_continue_tip);
                        }
                        onClick.run();
                    }
                }).setCancelButton(R.string.non_wifi_play_stop, new CheckAlertDialog.OnCheckAlertButtonClickListener() {

                    @Override
                    public void onClick(CheckAlertDialog dialog, int which) {
                        PlaybackSettings.getInstance(getActivity()).setNonWifiTipEnabled(false);
                        dialog.dismiss();
                    }
                }).setMessage(R.string.non_wifi_play_check_message).setCheckLayoutVisible(true)
                .setChecked(PlaybackSettings.getInstance(getActivity()).isNonWifiTipEnabled())
                .setCheckText(R.string.non_wifi_play_check_text, new CheckAlertDialog.OnCheckChangedListener() {

                    @Override
                    public void onCheckChanged(CheckAlertDialog dialog, boolean isChecked) {
                        PlaybackSettings.getInstance(getActivity()).setNonWifiTipEnabled(isChecked);
                    }
                }).show();
    }

    // 门禁模块播放多个通道
    private void playCloudGroup(final Bundle bundle) {
        // Plays a door-module group, putting channel i in window i. Cloud entries get their own
        // PlaybackRecordManager, record search and RTSPCamera. Device entries are queued in
        // pendingPlays, started at once, and then the head of the queue is removed. retryCount
        // starts at 0 and grows by one for each device entry.
        runIfWifiAllowed(new Runnable() {

            @Override
            public void run() {
                List<Integer> channelIds = bundle.getIntegerArrayList("gIds");
                int playbackType = bundle.getInt("playbackType");

                Date startDate = (Date) bundle.getSerializable("startTime");
                Date endDate = (Date) bundle.getSerializable("endTime");

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                long startTimeInMillis = calendar.getTimeInMillis();
                calendar.setTime(endDate);
                long endTimeInMillis = calendar.getTimeInMillis();

                LogHelper.d("blue", "startTimeInMillis = " + startTimeInMillis, null);
                LogHelper.d("blue", "endTimeInMillis = " + endTimeInMillis, null);

                NET_TIME netStartTime = DateUtils.toNetTime(startDate);
                NET_TIME netEndTime = DateUtils.toNetTime(endDate);

                if (channelIds != null) {
                    PlaybackController.retryCount = 0;
                    for (int i = 0; i < channelIds.size(); i++) {
                        controller.setWindowState(WindowState.PROGRESS, i, null);
                        cellPlaying[i] = true;
                        if (channelIds.get(i) >= 1000000) {// 播放云窗口
                            ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                                    .getChannelEntityById(channelIds.get(i) - 1000000);
                            // A cloud id with no stored channel is skipped, and the window keeps
                            // the progress state set above with cellPlaying true.
                            if (channelEntity == null) {
                                continue;
                            }
                            PlaybackRecordManager manager = new PlaybackRecordManager(getActivity(), playWindow, PlaybackFragment.this);
                            adapterMap.put(i, manager);
                            manager.searchRecords(startTimeInMillis, endTimeInMillis, channelEntity.getDeviceSN(), channelEntity.getNum(), i);
                            CloudDeviceState state = new CloudDeviceState();
                            state.setCloud(true);
                            state.setChannelId(channelIds.get(i));
                            // The bundle is shared by every window of the group, so each state's
                            // bundle ends up carrying the last cloud channel id written here.
                            bundle.putInt("channelId", channelIds.get(i));
                            state.setBundle(bundle);
                            playWindow.setChannelId(i, channelIds.get(i));
                            playWindow.addFlag(i, "cloudDeviceState", state);
                            addCloudCamera(i, channelEntity.getDeviceSN(), channelEntity.getNum());

                            refreshGoCloudButton();
                            refreshCloudButtons();
                        } else {// 播放本地窗口
                            PlaybackController.retryCount++;
                            PlaybackController.pendingPlays.add(new PendingPlayRequest(i, channelIds.get(i), netStartTime, netEndTime, playbackType, true));

                            CloudDeviceState state = new CloudDeviceState();
                            state.setCloud(false);
                            state.setChannelId(channelIds.get(i));
                            playWindow.setChannelId(i, channelIds.get(i));
                            playWindow.addFlag(i, "cloudDeviceState", state);

                            addPlaybackCamera(i, false, channelIds.get(i), playbackType, netStartTime, netEndTime);
                            controller.startPlayTask(i, channelIds.get(i), netStartTime, netEndTime, playbackType, true);
                            PlaybackController.pendingPlays.remove(0);

                            refreshGoCloudButton();
                            refreshCloudButtons();
                        }
                    }
                }
            }

        });
    }

    private PlayWindow playWindow;
    private PlaybackController controller;

    // 初始化播放窗口
    private void initPlayWindow(View view) {
        // Normal use calls init(4, 4, 0); a push, an alarm-box push or a true "flag" argument
        // calls init(1, 1, 0) and turns on freeze mode. The controller is both window and player
        // listener, and is then given the window and selects window 0. Every per-window array in
        // this class has four slots.
        playWindow = (PlayWindow) view.findViewById(R.id.playwindow);
        if (!isPushEvent && !isAlarmBoxPush && (getArguments() == null || !getArguments().getBoolean("flag"))) {
            playWindow.init(4, 4, 0);
        } else {
            playWindow.init(1, 1, 0);
            playWindow.setFreezeMode(true);
        }
        playWindow.setWindowListener(controller);
        playWindow.setPlayerEventListener(controller);
        playWindow.setWindowPolicy(new PlayWindowPolicy());
        playWindow.setCellSelected(0);
        playWindow.setUIControlMode(3, 1);
        for (int i = 0; i < 4; ++i) {
            playWindow.hideToolbarBitRateText(i);
        }
        playWindow.addStrategy(1002, 0, MSG_PLAY_STARTED);
        playWindow.addStrategy(1002, 1, MSG_RECORD_STOPPED);
        playWindow.addStrategy(1003, 0, MSG_PLAY_STOPPED);
        controller.setPlayWindow(playWindow);
        controller.selectWindow(0);

    }

    /**
     * Portrait height is the screen height minus the title, control-bar and menu heights, capped
     * at the width so the window is never taller than wide. For example, 1080x1920 with 150, 200
     * and 150 px bars gives 1420, capped to 1080, so 1080x1080. Landscape fills the parent.
     */
    private void updatePlayWindowLayout(boolean portrait) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        RelativeLayout.LayoutParams params = null;
        if (portrait) {
            int inwidth = width;
            int inheight = height
                    - getResources().getDimensionPixelOffset(R.dimen.common_title_height)
                    - getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height)
                    - getResources().getDimensionPixelOffset(R.dimen.common_menu_height);

            if (inheight > inwidth) {
                inheight = inwidth;
            }

            params = new RelativeLayout.LayoutParams(inwidth, inheight);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        playWindow.setLayoutParams(params);
    }

    // 播放云通道视频
    private void playCloudChannel(final Bundle bundle) {
        // Searches cloud records for the selected window over the bundle's time range, stores a
        // new PlaybackRecordManager in adapterMap, and installs the RTSPCamera and cloud state.
        // The bundle is kept in the state so onRefreshClick and onCloudReplay can replay it. An
        // unknown channel leaves the window in the progress state.
        runIfWifiAllowed(new Runnable() {

            @Override
            public void run() {
                controller.setWindowState(WindowState.PROGRESS, playWindow.getSelectedWindowIndex(), null);
                int channelId = bundle.getInt("channelId", -1);

                Date startDate = (Date) bundle.getSerializable("startTime");
                Date endDate = (Date) bundle.getSerializable("endTime");

                // The Calendar round trip yields the same epoch milliseconds as the Date objects
                // themselves.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                long startTimeInMillis = calendar.getTimeInMillis();
                calendar.setTime(endDate);
                long endTimeInMillis = calendar.getTimeInMillis();

                LogHelper.d("blue", "startTimeInMillis = " + startTimeInMillis, null);
                LogHelper.d("blue", "endTimeInMillis = " + endTimeInMillis, null);

                ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                        .getChannelEntityById(channelId - 1000000);
                if (channelEntity != null) {
                    PlaybackRecordManager manager = new PlaybackRecordManager(getActivity(), playWindow, PlaybackFragment.this);
                    adapterMap.put(playWindow.getSelectedWindowIndex(), manager);
                    manager.searchRecords(startTimeInMillis, endTimeInMillis, channelEntity.getDeviceSN(), channelEntity.getNum(), playWindow.getSelectedWindowIndex());
                    cellPlaying[playWindow.getSelectedWindowIndex()] = true;
                    CloudDeviceState state = new CloudDeviceState();
                    state.setCloud(true);
                    state.setChannelId(channelId);
                    state.setBundle(bundle);
                    playWindow.setChannelId(playWindow.getSelectedWindowIndex(), channelId);
                    playWindow.addFlag(playWindow.getSelectedWindowIndex(), "cloudDeviceState", state);
                    addCloudCamera(playWindow.getSelectedWindowIndex(), channelEntity.getDeviceSN(), channelEntity.getNum());

                    refreshGoCloudButton();
                    refreshCloudButtons();
                }

            }

        });
    }

    private DateSeekBar seekBar;
    private DateSeekBar seekBarHor;
    private ImageView playPauseButton;
    private ImageView playFrameButton;
    private ImageView playFastButton;
    private ImageView playSlowButton;
    private View goCloudStorageView;

    private ImageView playPauseButtonHor;
    private ImageView playFrameButtonHor;
    private ImageView playFastButtonHor;
    private ImageView playSlowButtonHor;

    // 进度条相关属性
    private void initSeekBars(View view) {
        // 竖屏进度条初始化
        seekBar = (DateSeekBar) view.findViewById(R.id.playBackSeekBar);
        // Both bars start at midnight of the current local day at window 0 until a window's
        // records replace the start date.
        seekBar.setWinIndex(0);
        Date date = new Date(System.currentTimeMillis());
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        seekBar.setStartDate(date);
        seekBar.setOnSeekBarChangeListener(this);

        // 播放按钮
        playPauseButton = (ImageView) view.findViewById(R.id.playBackPlay);
        playPauseButton.setOnClickListener(this);

        // 逐帧播放
        playFrameButton = (ImageView) view.findViewById(R.id.playBackframe);
        playFrameButton.setOnClickListener(this);

        // 快放
        playFastButton = (ImageView) view.findViewById(R.id.playBackfast);
        playFastButton.setOnClickListener(this);

        // 慢放
        playSlowButton = (ImageView) view.findViewById(R.id.playBackslow);
        playSlowButton.setOnClickListener(this);

        // 跳转云存储
        goCloudStorageView = view.findViewById(R.id.playback_go_cloud_storeage);
        goCloudStorageView.setOnClickListener(this);
        // Starts disabled at half alpha until refreshGoCloudButton finds a cloud channel in the
        // selected window.
        goCloudStorageView.setAlpha(0.5f);
        goCloudStorageView.setEnabled(false);

        cloudStorageLayout = view.findViewById(R.id.playback_cloud_storage_layout);
        // The cloud-storage row shows only when the OEM module needs a cloud account;
        // onConfigurationChanged repeats this check on return to portrait.
        cloudStorageLayout.setVisibility(OEMMoudle.instance().isNeedCloudAccount() ? View.VISIBLE
                : View.GONE);
        ImageView playback_go_help = (ImageView) view.findViewById(R.id.playback_go_help);
        playback_go_help.setOnClickListener(this);

    }

    /**
     * Keeps the record icon selection the same in both orientations.
     */
    private void setRecordingState(final boolean recording) {
        menuRecordButton.setSelected(recording);
        menuRecordButtonHor.setSelected(recording);
    }

    /**
     * Runs in onCreate before handleArguments and before any view exists. It keeps the screen on,
     * reads the flags, builds the controller with this as listener (alarm-box files get an
     * "alarmbox/" prefix), registers this host with PlayBackTabFragment and loads the capture
     * sound used for snapshots.
     */
    private void readArguments() {
        if (getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            isAlarmBoxPush = arguments.getBoolean("isAlarmBoxPushEvent", false);
            isOneHourPlayback = arguments.getBoolean("isPlaybackOneHour", false);
            channelIdArg = arguments.getInt("channel_id");

        }
        controller = new PlaybackController();
        controller.setPlaybackListener(this);
        if (isAlarmBoxPush) {
            controller.setFilePrefix("alarmbox/");
        }
        PlayBackTabFragment.setPlaybackHost(this);
        SharedPreferences config = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        captureMode = config.getInt("captureMode", 0);
        SoundPlayer player = new SoundPlayer(getActivity());
        player.load(0, R.raw.capture);
        controller.setSnapshotListener(player);

        // 判断是否竖屏
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // A square display counts as portrait; onCreateView recomputes the value once the views
        // exist.
        isPortrait = width <= height;

        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
    }

    // 播放单个通道回放
    private void playLocalOrCloud(final Bundle bundle) {
        // Plays one channel into the selected window. Ids of 1000000 or more start through
        // startPlayTaskFromDb with the session username and are marked cloud; others use
        // startPlayTask. Both paths then set the window's channel id, flag and DirectPBCamera, and
        // finally refresh the cloud buttons and mark the cell as loading.
        runIfWifiAllowed(new Runnable() {

            @Override
            public void run() {
                controller.setWindowState(WindowState.PROGRESS, playWindow.getSelectedWindowIndex(), null);
                int channelId = bundle.getInt("channelId", -1);
                int playbackType = bundle.getInt("playbackType");

                Date startDate = (Date) bundle.getSerializable("startTime");
                Date endDate = (Date) bundle.getSerializable("endTime");

                NET_TIME netStartTime;
                NET_TIME netEndTime;

                // Without a "startTime" Date, the range is built from separate date and time
                // fields, each defaulting to 0 when absent, with the same day for start and end.
                if (startDate == null) {
                    int year = bundle.getInt("year", 0);
                    int month = bundle.getInt("month", 0);
                    int day = bundle.getInt("day", 0);
                    int startHour = bundle.getInt("startHour", 0);
                    int startMinute = bundle.getInt("startMinute", 0);
                    int startSecond = bundle.getInt("startSecond", 0);
                    int endHour = bundle.getInt("endHour", 0);
                    int endMinute = bundle.getInt("endMinute", 0);
                    int endSecond = bundle.getInt("endSecond", 0);
                    netStartTime = DateUtils.toNetTime(year, month, day, startHour, startMinute, startSecond);
                    netEndTime = DateUtils.toNetTime(year, month, day, endHour, endMinute, endSecond);
                } else {
                    netStartTime = DateUtils.toNetTime(startDate);
                    netEndTime = DateUtils.toNetTime(endDate);
                }

                if (channelId >= 1000000) {
                    controller.startPlayTaskFromDb(playWindow.getSelectedWindowIndex(), channelId, netStartTime, netEndTime, playbackType, false, getActivity(), AppSession
                            .getSession().getUsername(3));

                    CloudDeviceState state = new CloudDeviceState();
                    state.setCloud(true);
                    state.setChannelId(channelId);
                    playWindow.setChannelId(playWindow.getSelectedWindowIndex(), channelId);
                    playWindow.addFlag(playWindow.getSelectedWindowIndex(), "cloudDeviceState", state);
                    LogHelper.d("blue", "paas window index = " + playWindow.getSelectedWindowIndex(), null);
                    addPlaybackCamera(playWindow.getSelectedWindowIndex(), true, channelId, playbackType, netStartTime, netEndTime);
                } else {
                    controller.startPlayTask(playWindow.getSelectedWindowIndex(), channelId, netStartTime, netEndTime, playbackType, false);

                    CloudDeviceState state = new CloudDeviceState();
                    state.setCloud(false);
                    state.setChannelId(channelId);
                    playWindow.setChannelId(playWindow.getSelectedWindowIndex(), channelId);
                    playWindow.addFlag(playWindow.getSelectedWindowIndex(), "cloudDeviceState", state);
                    LogHelper.d("blue", "local window index = " + playWindow.getSelectedWindowIndex(), null);
                    addPlaybackCamera(playWindow.getSelectedWindowIndex(), false, channelId, playbackType, netStartTime, netEndTime);
                }

                refreshGoCloudButton();
                refreshCloudButtons();
                cellPlaying[playWindow.getSelectedWindowIndex()] = true;
            }

        });
    }

    private LinearLayout menuLayoutMain;
    private LinearLayout menuLayoutCut;
    private ImageView menuCloseButton;
    private ImageView menuCameraButton;

    private ImageView menuCloseButtonHor;
    private ImageView menuCameraButtonHor;
    private ImageView menuRecordButtonHor;
    private ImageView menuSoundButtonHor;
    private ImageView menuFisheyeButtonHor;

    private ImageView menuCutButton;
    private ImageView cutStartButton;
    private ImageView cutStopButton;
    private ImageView menuRecordButton;
    private ImageView menuSoundButton;
    private ImageView menuFisheyeButton;
    /**
     * Set by markCutStart and markCutStop and read by downloadClip as the SDK download range; the
     * progress values are seek-bar seconds used to check the order of the two marks.
     */
    private NET_TIME cutStartTime;
    private NET_TIME cutStopTime;
    private Date cutStartDate;
    private Date cutStopDate;
    private float cutStartProgress;
    private float cutStopProgress;

    private Button titleBackButton;
    private Button titleSelectButton;
    private Button manageButton;

    private Animation hideAnimation;
    private Animation showAnimation;

    /**
     * Close is disabled and cut hidden in push modes, where the single frozen window must stay
     * open. Fisheye shows only if "FishEye" is in the CCTV feature list. cutStartButton's tag is 0
     * until markCutStart sets it to 1, which onSeekBarStop reads.
     */
    private void initMenus(View view) {
        menuLayoutMain = (LinearLayout) view.findViewById(R.id.playBackMenu_main);
        menuLayoutHor = (LinearLayout) view.findViewById(R.id.playBackMenu);
        menuLayoutCut = (LinearLayout) view.findViewById(R.id.playBackMenu_cut);
        menuCloseButton = (ImageView) view.findViewById(R.id.playback_menuclose);
        menuCloseButton.setOnClickListener(this);
        if (true == isPushEvent || true == isAlarmBoxPush) {
            menuCloseButton.setEnabled(false);
            menuCloseButton.setAlpha(76); // 30%透明度
        }

        menuCameraButton = (ImageView) view.findViewById(R.id.playback_menucamera);
        menuCameraButton.setOnClickListener(this);

        menuRecordButton = (ImageView) view.findViewById(R.id.playback_menurecord);
        menuRecordButton.setOnClickListener(this);

        menuSoundButton = (ImageView) view.findViewById(R.id.playback_menusound);
        menuSoundButton.setOnClickListener(this);

        menuFisheyeButton = (ImageView) view.findViewById(R.id.playback_menufisheye);
        menuFisheyeButton.setOnClickListener(this);
        if (CctvUtility.getCctvFeatureList().contains("FishEye")) {
            ((View) menuFisheyeButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) menuFisheyeButton.getParent()).setVisibility(View.GONE);
        }

        menuCutButton = (ImageView) view.findViewById(R.id.playback_menucut);
        menuCutButton.setOnClickListener(this);
        if (true == isPushEvent || true == isAlarmBoxPush) {
            ((View) menuCutButton.getParent()).setVisibility(View.GONE);
        }

        cutStartButton = (ImageView) view.findViewById(R.id.cut_start);
        cutStartButton.setTag(0);

        cutStartButton.setOnClickListener(this);

        cutStopButton = (ImageView) view.findViewById(R.id.cut_stop);
        cutStopButton.setOnClickListener(this);
        // Stop stays disabled until a start is marked; seek-bar presses and drops disable it
        // again.
        cutStopButton.setEnabled(false);
    }

    /**
     * Arguments are checked only for push flags here; the one-hour request is handled later in
     * onResume.
     */
    private void handleArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            handlePushEvent(bundle);
        }
    }

    /**
     * Queues one PendingPlayRequest per window, with retryCount set to the group size, and gives
     * each window its flag and DirectPBCamera. Only window 0 is started here, and its request is
     * removed from the head of the queue; the rest stay in pendingPlays for PlaybackController.
     */
    private void playGroupFromBundle(final Bundle bundle) {

        runIfWifiAllowed(new Runnable() {

            @Override
            public void run() {
                // 本地时间
                Date startDate = (Date) bundle.getSerializable("startTime");
                Date endDate = (Date) bundle.getSerializable("endTime");

                NET_TIME netStartTime = DateUtils.toNetTime(startDate);
                NET_TIME netEndTime = DateUtils.toNetTime(endDate);

                int playbackType = bundle.getInt("playbackType");

                List<Integer> channelIds = bundle.getIntegerArrayList("gIds");
                if (channelIds != null) {
                    // 根据播放窗口加入回调请求队列
                    PlaybackController.retryCount = channelIds.size();
                    for (int i = 0; i < channelIds.size(); i++) {
                        PlaybackController.pendingPlays.add(new PendingPlayRequest(i, channelIds.get(i), netStartTime, netEndTime, playbackType, true));
                        controller.setWindowState(WindowState.PROGRESS, i, null);
                        cellPlaying[i] = true;
                        // 设定各窗口对应的通道ID
                        if (channelIds.get(i) >= 1000000) {
                            CloudDeviceState state = new CloudDeviceState();
                            state.setCloud(true);
                            state.setChannelId(channelIds.get(i));
                            playWindow.setChannelId(i, channelIds.get(i));
                            playWindow.addFlag(i, "cloudDeviceState", state);
                            addPlaybackCamera(i, true, channelIds.get(i), playbackType, netStartTime, netEndTime);
                        } else {
                            CloudDeviceState state = new CloudDeviceState();
                            state.setCloud(false);
                            state.setChannelId(channelIds.get(i));
                            playWindow.setChannelId(i, channelIds.get(i));
                            playWindow.addFlag(i, "cloudDeviceState", state);
                            addPlaybackCamera(i, false, channelIds.get(i), playbackType, netStartTime, netEndTime);
                        }
                    }
                    // 播放第一个
                    if (channelIds.get(0) >= 1000000) {
                        controller.startPlayTaskFromDb(0, channelIds.get(0), netStartTime, netEndTime, playbackType, true, getActivity(),
                                AppSession.getSession().getUsername(3));
                    } else {
                        controller.startPlayTask(0, channelIds.get(0), netStartTime, netEndTime, playbackType, true);
                    }
                    PlaybackController.pendingPlays.remove(0);

                    refreshGoCloudButton();
                    refreshCloudButtons();
                }
            }

        });
    }

    /**
     * horizontalLayout and menuLayoutLandscape are the same view, so showing or hiding one shows
     * or hides the other. All landscape buttons share onClick with their portrait counterparts.
     */
    private void initHorizontalViews(View view) {
        horizontalLayout = view.findViewById(R.id.playback_hor);
        menuLayoutLandscape = (RelativeLayout) view.findViewById(R.id.playback_hor);

        menuCameraButtonHor = (ImageView) view.findViewById(R.id.playback_menucamera_hor);
        menuCameraButtonHor.setOnClickListener(this);

        playPauseButtonHor = (ImageView) view.findViewById(R.id.playBackPlay_hor);
        playPauseButtonHor.setOnClickListener(this);
        playFrameButtonHor = (ImageView) view.findViewById(R.id.playBackframe_hor);
        playFrameButtonHor.setOnClickListener(this);
        playFastButtonHor = (ImageView) view.findViewById(R.id.playBackfast_hor);
        playFastButtonHor.setOnClickListener(this);
        playSlowButtonHor = (ImageView) view.findViewById(R.id.playBackslow_hor);
        playSlowButtonHor.setOnClickListener(this);

        // 退出
        menuCloseButtonHor = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
        menuCloseButtonHor.setOnClickListener(this);
        // 全景模式
        menuFisheyeButtonHor = (ImageView) view.findViewById(R.id.playback_menufisheye_hor);
        menuFisheyeButtonHor.setOnClickListener(this);
        if (CctvUtility.getCctvFeatureList().contains("FishEye")) {
            ((View) menuFisheyeButtonHor.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) menuFisheyeButtonHor.getParent()).setVisibility(View.GONE);
        }
        // 声音
        menuSoundButtonHor = (ImageView) view.findViewById(R.id.playback_menusound_hor);
        menuSoundButtonHor.setOnClickListener(this);
        // 录像
        menuRecordButtonHor = (ImageView) view.findViewById(R.id.playback_menurecord_hor);
        menuRecordButtonHor.setOnClickListener(this);
        // 进度条
        seekBarHor = (DateSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
        seekBarHor.setWinIndex(0);
        Date date = new Date(System.currentTimeMillis());
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        seekBarHor.setStartDate(date);
        seekBarHor.setOnSeekBarChangeListener(this);

        if (true == isPushEvent || true == isAlarmBoxPush) {
            menuCloseButtonHor.setEnabled(false);
            menuCloseButtonHor.setAlpha(76); // 30%透明度
        }
    }

    /**
     * The dismiss listener clears the selection however the popup closes, so the next drag does
     * not start already marked for deletion.
     */
    private void initDeleteWindow() {
        View deleteWindow = View.inflate(getActivity(), R.layout.preview_delete_window, null);
        deleteWindowPopup = new PopupWindow(deleteWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteWindowPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                View contentView = deleteWindowPopup.getContentView();
                contentView.setSelected(false);
            }
        });
    }

    // 设置页面展示内容
    private void updateOrientationLayout() {
        // Portrait clears fullscreen and stops the hide timer; landscape sets fullscreen and shows
        // the auto-hiding menu. The window is then resized and the selected window's data redrawn
        // into whichever bar is now visible.
        if (isPortrait) {
            stopHideTimer();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showPortraitMenu();
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showLandscapeMenu();
        }
        updatePlayWindowLayout(isPortrait);
        updateTimeBar(playWindow.getSelectedWindowIndex(), false);
    }

    /**
     * Hides the portrait menu, slides the landscape one in and starts the five-second hide
     * countdown.
     */
    private void showLandscapeMenu() {
        horizontalLayout.setVisibility(View.VISIBLE);
        menuLayoutHor.setVisibility(View.GONE);
        menuLayoutLandscape.setVisibility(View.VISIBLE);
        menuLayoutLandscape.startAnimation(showAnimation);
        startHideTimer();
    }

    /**
     * Shows the play icon when the window is in frame-step mode ("framePlay" flag true) or is not
     * in STATUS_PLAYING, and the pause icon only during normal playback.
     */
    private void updatePlayPauseIcon(int winIndex) {
        Object framePlay = playWindow.getFlag(winIndex, "framePlay");
        if ((framePlay != null && ((Boolean) framePlay).booleanValue())
                || playWindow.getPlayerStatus(winIndex) != PlayerComponentApi.STATUS_PLAYING) {
            playPauseButton.setImageResource(R.drawable.playback_play_s);
            playPauseButtonHor.setImageResource(R.drawable.playback_play_s);
        } else {
            playPauseButton.setImageResource(R.drawable.playback_pause_s);
            playPauseButtonHor.setImageResource(R.drawable.playback_pause_s);
        }
    }

    private void showPortraitMenu() {
        horizontalLayout.setVisibility(View.GONE);
        menuLayoutHor.setVisibility(View.VISIBLE);
        menuLayoutLandscape.setVisibility(View.GONE);
        stopHideTimer();
    }

    /**
     * Maps a controller play state to the icon on both bars; states outside 0 to 4 leave the icons
     * as they are.
     */
    private void setPlayIcon(int status) {
        switch (status) {
        case DATA_STATE_COMPLETE:
            playPauseButton.setImageResource(R.drawable.playback_pause_s);
            playPauseButtonHor.setImageResource(R.drawable.playback_pause_s);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            playPauseButton.setImageResource(R.drawable.playback_play_s);
            playPauseButtonHor.setImageResource(R.drawable.playback_play_s);
            break;
        }
    }

    /**
     * Volatile because the timer thread reads these while the main thread writes them; the thread
     * also exits once timerThread no longer points to it.
     */
    private volatile boolean timerRunning;
    private volatile Thread timerThread;

    /**
     * Resets the countdown on each call but starts a thread only when none exists, so repeated
     * calls share one thread.
     */
    private void startHideTimer() {
        if (!isPortrait) {
            timerCount = 0;
            timerRunning = true;
            if (timerThread == null) {
                timerThread = new PlaybackTimerThread();
                timerThread.start();
            }
        }
    }

    /**
     * Clearing timerThread makes the running thread's check timerThread == this fail, so it exits
     * after its current one-second sleep; a later start creates a fresh thread.
     */
    private void stopHideTimer() {
        if (!isPortrait) {
            timerRunning = false;
            timerCount = 0;
            menuLayoutLandscape.clearAnimation();
            timerThread = null;
        }
    }

    /**
     * Restarting the count to 0 gives the user another five seconds after any touch.
     */
    private void resetHideTimer() {
        if (!isPortrait) {
            hideAnimation.reset();
            timerCount = 0;
        }
    }

    /**
     * A tap in landscape hides a visible menu through the animation, whose end listener then
     * removes it; a hidden menu is shown and the countdown restarted.
     */
    private void toggleLandscapeMenu() {
        if (!isPortrait) {
            if (menuLayoutLandscape.getVisibility() == View.VISIBLE) {
                menuLayoutLandscape.startAnimation(hideAnimation);
            } else {
                menuLayoutLandscape.setVisibility(View.VISIBLE);
                menuLayoutLandscape.startAnimation(showAnimation);
                startHideTimer();
            }
        }
    }

    /**
     * Opens the channel picker in single mode with the channels already playing; it starts from
     * the parent fragment when there is one, and onActivityResult handles the result under
     * INTENT_MOFIDY_GROUP_CODE.
     */
    private void openDeviceList() {
        Intent intent = new Intent();
        intent.putExtra("type", "singleopen");
        intent.putExtra("source", "playback");
        intent.putIntegerArrayListExtra("openChannels", controller.getPlayingWindowIds());

        intent.setClass(getActivity(), DeviceListPlaybackActivity.class);

        if (getParentFragment() == null) {
            startActivityForResult(intent, INTENT_MOFIDY_GROUP_CODE);
        } else {
            getParentFragment().startActivityForResult(intent, INTENT_MOFIDY_GROUP_CODE);
        }
    }

    // 下载视频
    private void downloadClip() {
        // Runs on a new thread. A snapshot becomes the clip thumbnail, the channel's device is
        // found and logged in through INetSDK.LoginEx2, and DownloadByTimeEx2 fetches the range
        // between the cut marks. On success the handle is mapped to its login and file name for
        // the position callback. On each failure path the thumbnail is deleted or the login
        // released.
        showProgress(R.string.common_msg_wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] createPhotoFileNames = StorageUtils.createPhotoFileNames(StorageUtils.getExternalStoragePath() + "/snapshot/video/");

                int winIndex = playWindow.getSelectedWindowIndex();
                // Snapshot result 1 counts as success; anything else ends the download before any
                // login.
                int result = playWindow.snapShot(winIndex, createPhotoFileNames[1]);
                if (result != 1) {
                    showToast(R.string.local_file_clould_download_failed);
                    dismissProgress();
                    return;
                }

                DeviceInfo deviceInfo = null;
                if (channelIds[winIndex] >= 1000000) {
                    ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                            .getChannelEntityById(channelIds[winIndex] - 1000000);
                    if (channelEntity == null) {
                        deviceInfo = null;
                    } else {
                        DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3));
                        DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
                        if (deviceEntity == null) {
                            deviceInfo = null;
                        } else {
                            // Cloud devices keep their password AES-encrypted with the account's
                            // cloud key, so it is decrypted before the SDK login.
                            deviceInfo = deviceEntity.toDevice();
                            deviceInfo.setPassword(Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getAccount().getCloudKey(),
                                    deviceInfo.getPassword()));
                        }
                    }
                } else {
                    deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelIds[winIndex]);
                }

                if (deviceInfo == null) {
                    showToast(R.string.local_file_clould_download_failed);
                    dismissProgress();
                    return;
                }

                String ip = null;
                int port = -1;
                int connType;

                // Device states 0 and 4 connect through the local address, with the port mapped in
                // the "mapport" preferences under the device serial, and use connection type 19. All
                // other states connect directly to the stored address and port with type 20.
                boolean bool = (deviceInfo.getState() == 0) || (deviceInfo.getState() == 4);

                if (bool) {
                    ip = "127.0.0.1";
                    // A serial with no mapped port yields -1, and login is still attempted with
                    // it.
                    SharedPreferences xmlSet = getActivity().getSharedPreferences("mapport", Context.MODE_PRIVATE);
                    port = xmlSet.getInt(deviceInfo.getSn(), -1);
                    connType = 19;
                } else {
                    ip = deviceInfo.getSn();
                    port = Integer.valueOf(deviceInfo.getPort());
                    connType = 20;
                }
                LogHelper.i("nxw_p2p", "ip:" + ip + "port:" + port + "UserName:" + deviceInfo.getUsername() + "CAP:"
                        + connType, null);
                // A zero login handle means failure; the SDK's last error code supplies the
                // message.
                long start = INetSDK.LoginEx2(ip, port, deviceInfo.getUsername(), deviceInfo.getPassword(), connType, "", null, null);

                if (start == 0) {
                    dismissProgress();
                    showToast(ErrorMessageUtils.getErrorMessage(INetSDK.GetLastError(), getActivity()));
                    deleteFile(createPhotoFileNames[1]);

                    return;
                }

                PartStatus part = null;
                if (channelIds[winIndex] >= 1000000) {
                    ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                            .getChannelEntityById(channelIds[winIndex] - 1000000);
                    if (channelEntity != null) {
                        part = channelEntity.toChannel();
                    }
                } else {
                    part = ChannelDao2.getInstance().getChannelById(channelIds[winIndex]);
                }
                if (part != null) {
                    long handle = INetSDK.DownloadByTimeEx2(start, part.getZone(), // 通道号
                            playbackTypes[winIndex] == -1 ? 0 : playbackTypes[winIndex], // 录像类型
                            cutStartTime, // 开始时间
                            cutStopTime, // 结束时间
                            createPhotoFileNames[0], // 保存路径
                            PlaybackFragment.this,// 下载进度回调
                            PlaybackFragment.this,// 下载数据回调
                            -1, null);
                    if (handle != 0) {
                        downloadLoginHandles.put(handle, start);
                        downloadFileNames.put(handle,
                                createPhotoFileNames[0].substring(createPhotoFileNames[0].lastIndexOf("/") + 1, createPhotoFileNames[0].lastIndexOf(".")));
                        System.out.println(downloadFileNames.toString());
                        showToast(R.string.pb_start_download_record);
                    } else {
                        deleteFile(createPhotoFileNames[1]);
                        showToast(ErrorMessageUtils.getErrorMessage(INetSDK.GetLastError(), getActivity()));
                        INetSDK.Logout(start);
                    }
                    dismissProgress();
                } else {
                    INetSDK.Logout(start);
                }
            }

        }).start();
    }

    /**
     * Enters cut mode only in portrait on a window that is playing and not recording, and it casts
     * the camera to DirectPBCamera. Device ids of 1000000 or more are looked up in DeviceDao (id
     * minus 1000000) and the channel by device IP and number, others in the ChannelDao2 and
     * DeviceDao2 stores. BackupCheckTask then reports to onResult.
     */
    private void openCutDevice() {
        int winIndex = playWindow.getSelectedWindowIndex();

        // 没录像正在播放则显示
        if (playWindow.isRecording(winIndex) || !playWindow.isStreamPlayed(winIndex)
                || !isPortrait) {
            return;
        }
        DirectPBCamera camera = (DirectPBCamera) playWindow.getCamera(winIndex);

        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        int channelNum = camera.channel;

        DeviceInfo device = null;
        PartStatus part = null;
        if (deviceId >= 1000000) {
            DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                    .getDeviceById(deviceId - 1000000);
            if (deviceEntity == null) {
                device = null;
                part = null;
            } else {
                device = deviceEntity.toDevice();
                ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                        .getChannelBySNAndNum(device.getIp(), channelNum);
                if (channelEntity == null) {
                    part = null;
                } else {
                    part = channelEntity.toChannel();
                }
            }
        } else {
            part = ChannelDao2.getInstance().getChannel(deviceId, channelNum);
            if (part != null) {
                device = DeviceDao2.getInstance().getDeviceById(deviceId);
            }
        }

        if (device == null || part == null) {
            return;
        }

        showProgress(R.string.common_msg_wait, false);
        new BackupCheckTask(device, part, PlaybackFragment.this).execute(new String[]{""});
    }

    /**
     * Records the start mark from the current bar position, draws it on the bar and enables the
     * stop button.
     */
    private void markCutStart() {
        cutStartButton.setTag(1);
        cutStartProgress = seekBar.getProgress();
        cutStartDate = seekBar.getDateAt(cutStartProgress);
        seekBar.setCutStartProgress(cutStartProgress);
        cutStartTime = DateUtils.toNetTime(cutStartDate);
        cutStopButton.setEnabled(true);
        cutStopButton.setAlpha(255);// 不透明
    }

    /**
     * A stop must lie after the start, otherwise cut mode ends with a toast. A valid stop longer
     * than 1800 s shows a toast but keeps cut mode so the user can mark again. Both dialog buttons
     * leave cut mode, and only confirm starts downloadClip.
     */
    private void markCutStop() {
        cutStopProgress = seekBar.getProgress();
        if (cutStopProgress > cutStartProgress) {
            cutStopDate = seekBar.getDateAt(cutStopProgress);
            seekBar.setCutStopProgress(cutStopProgress);
            // Example: start 10:00:00, stop 10:40:00 gives 2400 s, which is over the 1800 s limit,
            // so the clip is refused; 10:29:59 would pass.
            cutStopTime = DateUtils.toNetTime(cutStopDate);

            // 半小时限制
            if ((cutStopDate.getTime() - cutStartDate.getTime()) / 1000 > 1800) {
                showToast(R.string.playback_cut_time_invalid);
                return;
            }

            new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.pb_download_confirm).setCancelable(false)
                    .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                            seekBar.clearCut();
                            controlScrollLayout.setVisibility(View.VISIBLE);
                            menuLayoutCut.setVisibility(View.GONE);
                            manageButton.setVisibility(View.VISIBLE);
                            titleBackButton.setVisibility(View.VISIBLE);
                            titleSelectButton.setVisibility(View.GONE);

                            downloadClip();
                        }
                    }).setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                            dialog.dismiss();
                            seekBar.clearCut();

                            controlScrollLayout.setVisibility(View.VISIBLE);
                            menuLayoutCut.setVisibility(View.GONE);

                            manageButton.setVisibility(View.VISIBLE);
                            titleBackButton.setVisibility(View.VISIBLE);
                            titleSelectButton.setVisibility(View.GONE);
                        }
                    }).show();

        } else {
            showToast(R.string.pb_starttime_endtime);
            seekBar.clearCut();

            controlScrollLayout.setVisibility(View.VISIBLE);
            menuLayoutCut.setVisibility(View.GONE);

            manageButton.setVisibility(View.VISIBLE);
            titleBackButton.setVisibility(View.VISIBLE);
            titleSelectButton.setVisibility(View.GONE);
        }
    }
    /**
     * Control row hidden while cut mode shows menuLayoutCut, and restored by every exit path from
     * cut mode.
     */
    private View controlScrollLayout;

    /**
     * Leaves cut mode: clears the marks and restores the control row and the title buttons; it is
     * called whenever the selected window changes.
     */
    private void resetCut() {
        seekBar.clearCut();
        controlScrollLayout.setVisibility(View.VISIBLE);
        menuLayoutCut.setVisibility(View.GONE);

        manageButton.setVisibility(View.VISIBLE);
        titleBackButton.setVisibility(View.VISIBLE);
        titleSelectButton.setVisibility(View.GONE);
    }

    /**
     * For device windows a key frame is first forced through a temporary login, which is then
     * released. A window that is recording, or has no stream, stops recording unless the recording
     * began less than one second ago. Otherwise recording starts under "snapshot/video/"
     * ("snapshot/alarmbox/video/" for alarm-box pushes) and the start time is stored in the
     * "startTime" flag.
     */
    private void toggleRecord() {
        if (!(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
            PartStatus part = controller.getChannelInfoAt(playWindow.getSelectedWindowIndex());
            if (part != null) {
                DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(part.getPartType());

                if (deviceInfo != null) {
                    LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
                    DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());

                    // 强制生成I帧
                    INetSDK.MakeKeyFrame(loginHandle.handle, camera.channel, 0);
                    LoginManager.instance().release(String.valueOf(deviceInfo.getId())); // 释放登陆句柄
                }
            }
        }

        final int playingWindowIndex = playWindow.getSelectedWindowIndex();
        if (playWindow.isRecording(playingWindowIndex) || !playWindow.isStreamPlayed(playingWindowIndex)) {
            if (playWindow.getFlag(playingWindowIndex, "startTime") != null) {
                long startTime = (Long) playWindow.getFlag(playingWindowIndex, "startTime");
                long nowTime = System.currentTimeMillis();
                if (nowTime - startTime < 1000) {
                    // 录像时间不能小于1s

                    return;
                }
            }

            controller.stopRecording(playingWindowIndex, 1);

        } else {
            String recordPath;
            if (isAlarmBoxPush) {
                recordPath = StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "alarmbox/" + "video/";
            } else {
                recordPath = StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "video/";
            }
            controller.startRecording(playingWindowIndex, recordPath, 1);
            // 记录录像开始时间
            long startTime = System.currentTimeMillis();
            playWindow.addFlag(playingWindowIndex, "startTime", startTime);
        }

    }

    /**
     * Posted to uiHandler so callers on any thread can reset both bars and both play icons; null
     * checks cover calls made before the views exist.
     */
    private void resetPlayIcons() {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (seekBar != null) {
                    seekBar.reset();
                }
                if (seekBarHor != null) {
                    seekBarHor.reset();
                }

                if (playPauseButton != null) {
                    playPauseButton.setImageResource(R.drawable.playback_play_s);
                }
                if (playPauseButtonHor != null) {
                    playPauseButtonHor.setImageResource(R.drawable.playback_play_s);
                }
            }

        });
    }

    /**
     * Syncs the record icons with the newly selected window.
     */
    private void updateRecordButton() {
        setRecordingState(playWindow.isRecording(playWindow.getSelectedWindowIndex()));
    }

    /**
     * Same teardown as onDestroy except the hide timer; setting destroyed stops queued push
     * playback from starting.
     */
    @Override
    public void prepareExit() {
        // 页面销毁操作
        LogHelper.d(TAG, "返回键退出程序回调：回放界面", null);
        destroyed = true;
        controller.clearAll();
        controller.release();
    }

    @Override
    public void onPlayStateChanged(int windowIndex, int state) {
        setPlayIcon(state);
    }

    /**
     * Stops the failed window with its error text and ends its loading state; push modes add the
     * refresh state so the single window can be retried. The stop listener is called on the UI
     * thread.
     */
    @Override
    public void onPlayFailed(int winIndex, int error, int type) {

        controller.stopWindow(winIndex, ErrorMessageUtils.getErrorMessage(error, getActivity()));
        cellPlaying[winIndex] = false;

        if (isPushEvent || isAlarmBoxPush) {
            controller.setWindowState(WindowState.REFRESH, winIndex, null);
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (PlaybackListeners.stopListener != null) {
                    PlaybackListeners.stopListener.onStopped();
                }

            }
        });

    }

    /**
     * Cloud progress counts seconds from local midnight of the first record's day, so a time of
     * 09:00:30 on that day gives 32430. Device progress counts from the flag's start date and is
     * stored in the flag even when not drawn. A pressed bar or unselected window is not redrawn,
     * so dragging is not overridden.
     */
    @Override
    public void onPlaybackTime(int winIndex, Time time) {

        LogHelper.d("blue", "onPlayerTime winIndex=" + winIndex + " time=" + time.toString(), null);

        if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {// 检查是否是rtsp协议摄像头
            PlaybackRecordManager manager = (PlaybackRecordManager) adapterMap.get(winIndex);
            ArrayList<RecordInfo> records = manager.getRecords();
            long start = records.get(0).getStartTime();
            final Date startDate = new Date(start);
            final Date dayBegin = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate(), 0, 0, 0);
            final float progress = time.toSeconds() - dayBegin.getTime() / 1000L;
            lastSeekProgress = progress;
            if (seekBar.isPressed() || seekBarHor.isPressed()) {// 进度条是否被按住
                return;
            }
            if (winIndex != playWindow.getSelectedWindowIndex()) {
                return;
            }
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    seekBar.setProgress(progress);
                    seekBarHor.setProgress(progress);
                }
            });

            return;
        }

        final RecordQueryResult flag = (RecordQueryResult) playWindow.getFlag(winIndex, "winCell");
        if (flag == null) {// 检查是否存在回放视频流
            return;
        }
        float progress = time.toSeconds() - flag.getStartDate().getTime() / 1000L;
        flag.setProgress(progress);
        final float seekProgress = progress;
        if (seekBar.isPressed() || seekBarHor.isPressed()) {// 进度条是否被按住
            return;
        }
        if (winIndex != playWindow.getSelectedWindowIndex()) {
            return;
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                seekBar.setProgress(seekProgress);
                seekBarHor.setProgress(seekProgress);
            }
        });
    }

    /**
     * A successful recording start locks dragging on the selected window; a failure shows the
     * error and unlocks it.
     */
    @Override
    public void onStreamStateChange(final int winIndex, boolean successful, int errorId) {
        if (successful) {//录像开始
            setRecordingState(true);
            // 当前录像窗口禁止移动
            if (winIndex == playWindow.getSelectedWindowIndex()) {
                seekBar.setCanTouch(false);
                seekBarHor.setCanTouch(false);
            }
        } else {
            setRecordingState(false);
            showToast(errorId);

            LogHelper.d("blue", "onRecordResult false", null);

            // 重新允许操作
            if (winIndex == playWindow.getSelectedWindowIndex()) {
                seekBar.setCanTouch(true);
                seekBarHor.setCanTouch(true);
            }

        }
    }

    @Override
    public void handleHostMessage(Message msg) {
    }

    /**
     * Keeps the drag position in the window's "winCell" flag while moving; only device windows
     * have that flag.
     */
    @Override
    public void onSeekBarMove(DateSeekBar seekBar, float progress) {
        int selectedWindowIndex = playWindow.getSelectedWindowIndex();
        if (playWindow.getCamera(selectedWindowIndex) != null) {
            RecordQueryResult flag = (RecordQueryResult) playWindow.getFlag(selectedWindowIndex, "winCell");
            if (flag != null) {
                flag.setSeekProgress(progress);
            }
        }
    }

    @Override
    public void onSeekBarStart(DateSeekBar seekBar, float start, float end) {
        resetHideTimer();
    }

    /**
     * Pressing the bar pauses every window and disables the cut stop until the drop is resolved.
     */
    @Override
    public void onSeekBarPressed(DateSeekBar seekBar, float start, float end) {
        cutStopButton.setEnabled(false);
        controller.pauseAll();
        resetHideTimer();
    }

    /**
     * On a cloud window, a drop outside all segments snaps back to lastSeekProgress; otherwise the
     * stream is stopped and the window shows progress. On a device window, controller.findSeekTime
     * returns -1 for positions without records and the bar returns to the saved progress;
     * otherwise the window seeks. The cut stop is enabled again only if a start is marked.
     */
    @Override
    public void onSeekBarStop(DateSeekBar seekBar, long progress, int winIndex) {
        cutStopButton.setEnabled(false);
        if (playWindow.getCamera(winIndex) != null) {
            if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
                PlaybackRecordManager manager = (PlaybackRecordManager) adapterMap.get(winIndex);
                int index = manager.findSegmentIndex(progress);
                if (index == -1) {
                    seekBar.setProgress(lastSeekProgress);
                    return;
                }
                playWindow.stopAsync(winIndex);
                controller.setWindowState(WindowState.PROGRESS, playWindow.getSelectedWindowIndex(), null);
                cellPlaying[winIndex] = true;
                return;
            }
            final RecordQueryResult flag = (RecordQueryResult) playWindow.getFlag(winIndex, "winCell");
            if (flag == null) {
                return;
            }
            long seekTime = controller.findSeekTime(progress, flag);
            if (seekTime == -1) {
                // 停靠原位置
                seekBar.setProgress(flag.getProgress());
                return;
            }
            controller.seekWindow(winIndex, seekTime);
            // 检测结束点是否有效
            if (cutStartButton != null && (Integer) cutStartButton.getTag() == 1) {
                cutStopButton.setEnabled(true);
            }
        }
    }

    /**
     * When a device reports a change, fisheye mode is turned off. Each device window on the
     * current page whose device id matches is then relabelled "disconnected - device - channel".
     * Page cells run from page x cells to one less than (page+1) x cells, so page 0 with 4 cells
     * checks positions 0 to 3.
     */
    @Override
    public void onDeviceMessage(String name, int state, final int id) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                controller.disableFishEyeMode(false);

                int beg = playWindow.getCurrentPage() * playWindow.getPageCellNumber();
                int end = beg + playWindow.getPageCellNumber();
                for (int i = beg; i < end; ++i) {
                    int windowIndex = playWindow.getWinIndex(i);
                    if (playWindow.getCamera(windowIndex) instanceof RTSPCamera) {
                        continue;
                    }
                    DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
                    if (null == camera) {
                        continue;
                    }
                    DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(playWindow.getChannelId(windowIndex));
                    if (null == deviceInfo || deviceInfo.getId() != id) {
                        continue;
                    }
                    PartStatus part = ChannelDao2.getInstance().getChannel(id, camera.channel);

                    if (null == part) {
                        continue;
                    }
                    String msg = getActivity().getString(R.string.dev_state_disconnected);

                    String channelName = msg + " - " + deviceInfo.getName() + " - " + part.getSn();
                    controller.setWindowText(windowIndex, channelName);
                }

            }

        });
    }

    /**
     * Counts seconds while it is the current timer thread. At exactly 5 it posts the hide
     * animation; the count keeps rising past 5, so the menu is hidden once per reset rather than
     * every second.
     */
    private class PlaybackTimerThread extends Thread {
        @Override
        public void run() {
            while (timerRunning && timerThread == this) {
                timerCount++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (timerCount == 5) {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isPortrait) {
                                menuLayoutLandscape.startAnimation(hideAnimation);
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Mirrors the audio state on both sound buttons: image swap in portrait, selected state in
     * landscape.
     */
    @Override
    public void onConnectionChange(boolean started) {
        if (started) {
            menuSoundButton.setImageResource(R.drawable.playback_body_audioon_n);
            menuSoundButtonHor.setSelected(true);
        } else {
            menuSoundButton.setImageResource(R.drawable.playback_body_audiooff_n);
            menuSoundButtonHor.setSelected(false);
        }
    }

    @Override
    public void onFullScreenChange(boolean successful, int errorId) {
        if (!successful) {
            showToast(errorId);
        }
    }

    /**
     * Speed changes show a blocking progress dialog until onSpeedChangeEnd dismisses it.
     */
    @Override
    public void onSpeedChangeStart() {
        showProgress(R.string.common_msg_wait, false);
    }

    /**
     * Works on the selected window's state rather than winIndex. A bundle with a cloud id replays
     * through playCloudChannel. Otherwise the window is restarted, and push modes also rerun the
     * original arguments.
     */
    @Override
    public void onRefreshClick(int winIndex) {

        LogHelper.d("blue", "onReflash", null);
        CloudDeviceState state = (CloudDeviceState) playWindow.getFlag(playWindow.getSelectedWindowIndex(), "cloudDeviceState");
        Bundle bundle = state.getBundle();
        if (bundle != null && bundle.getInt("channelId", -1) >= 1000000) {
            LogHelper.d("blue", "onReflash paas way", null);
            playCloudChannel(bundle);
        } else {
            LogHelper.d("blue", "onReflash normal way", null);
            playWindow.playAsync(winIndex);
            if (isPushEvent || isAlarmBoxPush) {
                playLocalOrCloud(getArguments());
            }
        }

    }

    /**
     * Only code -1 is handled. Type -2 shows the no-record text (push modes add the refresh
     * state); other types go through MSG_PLAY_FAILED on the handler. Detached fragments ignore the
     * call.
     */
    @Override
    public void onPlayError(int winIndex, int code, int type) {
        if (getActivity() != null) {
            if (isDetached()) {
                return;
            }
            LogHelper.d("blue", "onPlayerResult winIndex= " + winIndex + " code=" + code + " type=" + type, null);
            if (code == -1) {
                if (type == -2) {
                    controller.stopWindow(winIndex, getString(R.string.pb_no_record));
                    if (isAlarmBoxPush || isPushEvent) {
                        controller.setWindowState(WindowState.REFRESH, winIndex, null);
                    }
                } else {
                    sendUiMessage(winIndex, ErrorMessageUtils.getErrorMessage(code, getActivity()), MSG_PLAY_FAILED);
                }
                cellPlaying[winIndex] = false;
            }
        }
    }

    @Override
    public void onSpeedChangeEnd() {
        dismissProgress();
    }

    /**
     * Replays the selected window's cloud bundle with type -1, which colours the bar as "all".
     */
    @Override
    public void onCloudReplay(int winIndex) {
        playbackTypes[playWindow.getSelectedWindowIndex()] = -1;
        CloudDeviceState state = (CloudDeviceState) playWindow.getFlag(playWindow.getSelectedWindowIndex(), "cloudDeviceState");
        playCloudChannel(state.getBundle());
    }

    /**
     * isFastTap debounces repeated taps so the picker is not opened twice.
     */
    @Override
    public void onOpenClick(int winIndex) {
        if (CctvUtility.isFastTap()) {
            return;
        }
        openDeviceList();
    }

    /**
     * Opens the picker in multi mode; a group result returns as RESULT_FIRST_USER to
     * onActivityResult.
     */
    @Override
    public void onManageClick() {
        Intent intent = new Intent();
        intent.putExtra("type", "multiopen");
        intent.putExtra("source", "playback");
        intent.putIntegerArrayListExtra("openChannels", controller.getPlayingWindowIds());
        intent.setClass(getActivity(), DeviceListPlaybackActivity.class);

        if (getParentFragment() == null) {
            startActivityForResult(intent, INTENT_MOFIDY_GROUP_CODE);
        } else {
            getParentFragment().startActivityForResult(intent, INTENT_MOFIDY_GROUP_CODE);
        }
    }

    @Override
    public void onFishEyeChanged(boolean started) {
        menuFisheyeButton.setSelected(started);
        menuFisheyeButtonHor.setSelected(started);
    }

    /**
     * The download data callback returns 0 and does nothing with the bytes.
     */
    @Override
    public int invoke(long lPlayHandle, int dwTotalSize, byte[] pBuffer, int dwBufSize) {
        return 0;
    }

    /**
     * Download position callback. Progress is downloaded x 100 / total, so 512 of 2048 gives 25. A
     * size of -1 marks the end: progress is 100, and the login is removed and logged out on a new
     * thread, outside the SDK callback. The listener receives progress and file name through
     * onError.
     */
    @Override
    public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize, int dwSerialNumber, NET_RECORDFILE_INFO fileinfo) {
        LogHelper.d("DownLoadInfo", "lPlayHandle = " + lPlayHandle + ", dwTotalSize = " + dwTotalSize + ", dwDownLoadSize = " + dwDownLoadSize, null);

        int progress = 100;
        if (dwDownLoadSize != -1) {
            progress = dwDownLoadSize * 100 / dwTotalSize;
        } else {
            final Long loginHandle = downloadLoginHandles.remove(lPlayHandle);
            if (loginHandle != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        INetSDK.Logout(loginHandle);
                    }
                }).start();
            }
        }

        String fileName = downloadFileNames.get(lPlayHandle);

        if (PlaybackListeners.playbackListener != null) {
            PlaybackListeners.playbackListener.onError(progress, fileName);
        }
    }

    /**
     * Registered as the SDK's message callback in onCreate. Command 12296 carries a
     * DEV_PLAY_RESULT, which is mapped to a window by its play handle and acted on only if that
     * window is on the current page. The method returns true when it handled the command.
     */
    @Override
    public boolean invoke(int lCommand, long lLoginID, Object pStuEvent, String pBuf, int dwBufLen) {
        // 设备回放结果事件
        if (lCommand == 12296) {
            DEV_PLAY_RESULT result = (DEV_PLAY_RESULT) pStuEvent;
            long playHanle = result.lPlayHandle;
            final int winIndex = playWindow.getWinIndexByPlayHandle(playHanle);
            final int winPosition = playWindow.getWinPosition(winIndex);
            int beg = playWindow.getCurrentPage() * playWindow.getPageCellNumber();
            int end = beg + playWindow.getPageCellNumber();
            if (winPosition >= beg && winPosition < end) {

                // Result code 1 stops the window with the NO_AUTH_ERROR message; other codes stop
                // it with the connect-failed text through runOnUiThread.
                if (result.dwResultCode == 1) {
                    controller.stopWindow(winIndex, ErrorMessageUtils.getErrorMessage(NO_AUTH_ERROR, getActivity()));

                } else {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            controller.stopWindow(winIndex, PlaybackFragment.this.getString(R.string.common_connect_failed));
                        }
                    });
                }
            }

            return true;
        }
        return false;

    }

    /**
     * Only cloud windows can be locked; the password dialog's answer comes back as an Event with
     * "IsNewPwd", handled in onMessageEvent.
     */
    @Override
    public void onLockClick(final int winIndex) {
        LogHelper.i("blue", "onClickLock", null);
        if (playWindow.getCamera(winIndex) != null && playWindow.getCamera(winIndex) instanceof RTSPCamera) {
            CloudPwdDialogFragment cloudPwdDialogFragment = new CloudPwdDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("devSN", ((RTSPCamera) playWindow.getCamera(winIndex)).getSn());
            bundle.putBoolean("needDeleteForgetPwd", true);
            cloudPwdDialogFragment.setArguments(bundle);
            cloudPwdDialogFragment.show(getFragmentManager(), "cloudPwdDialogFragment");
        }

    }

    /**
     * Resets the icons when window -1 or the selected window stops; other windows leave the shared
     * bars alone.
     */
    @Override
    public void onWindowStopped(int windowIndex) {
        if (windowIndex == -1 || windowIndex == playWindow.getSelectedWindowIndex()) {
            resetPlayIcons();
        }
    }

    @Override
    public void onWindowClose(int winIndex) {
    }

    @Override
    public void onWindowRefresh(int winIndex) {
    }

    /**
     * Device playback reached its end. Progress rewinds to the first file's start, so with a
     * midnight start date and a first file at 06:00 it becomes 21600. On the handler thread the
     * window is then stopped, its speed icon reset and the replay state shown.
     */
    @Override
    public void onPlaybackFinished(final int winIndex) {
        final RecordQueryResult flag = (RecordQueryResult) playWindow.getFlag(winIndex, "winCell");
        if (flag == null) {
            return;
        }

        flag.setProgress(DateUtils.toTimeValue(flag.getFiles().get(0).starttime) - flag.getStartDate().getTime() / 1000);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                playWindow.stopAsync(winIndex);
                controller.setSpeedIcon(winIndex, 2, 1.0f);
                updatePlayPauseIcon(winIndex);
                updateTimeBar(winIndex, false);
                playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                controller.setWindowState(WindowState.REPLAY, winIndex, null);
            }
        });
    }

    /**
     * Result of BackupCheckTask. Code 0 enters cut mode: the control row is hidden, the cut menu
     * and title select button are shown, no start is marked and stop is dimmed. Other codes show
     * no-permission or connect-failed.
     */
    @Override
    public void onResult(int errorId) {
        dismissProgress();
        if (errorId == 0) {
            // 进入剪取模式
            controlScrollLayout.setVisibility(View.GONE);
            menuLayoutCut.setVisibility(View.VISIBLE);

            manageButton.setVisibility(View.GONE);
            titleBackButton.setVisibility(View.GONE);
            titleSelectButton.setVisibility(View.VISIBLE);

            cutStartButton.setTag(0);
            cutStopButton.setEnabled(false);
            cutStopButton.setAlpha(76);
        } else {
            showToast(errorId == NO_AUTH_ERROR ? R.string.common_msg_no_permission : R.string.common_connect_failed);
        }
    }

    /**
     * Cloud counterpart of onPlaybackFinished; passing finished=true makes updateTimeBar place the
     * indicator at the first segment.
     */
    @Override
    public void onPlayFinished(final int winIndex) {
        LogHelper.d("blue", "paas onPlayFinished", null);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                playWindow.stopAsync(winIndex);
                controller.setSpeedIcon(winIndex, 2, 1.0f);
                updatePlayPauseIcon(winIndex);
                updateTimeBar(winIndex, true);
                playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                controller.setWindowState(WindowState.REPLAY, winIndex, null);
            }
        });

    }

    /**
     * RESULT_OK puts one channel into the selected window, with the same routing as
     * playFromBundle. RESULT_FIRST_USER replaces everything: audio and cameras are cleared, every
     * window gets the bundle's type and channel ids in list order, and "sourcemoduledoor" groups
     * use playCloudGroup while others use playGroupFromBundle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_MOFIDY_GROUP_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    playbackTypes[playWindow.getSelectedWindowIndex()] = bundle.getInt("playbackType");
                    channelIds[playWindow.getSelectedWindowIndex()] = bundle.getInt("channelId", -1);

                    if (!bundle.isEmpty()) {
                        if (bundle.getInt("channelId", -1) >= 1000000) {
                            ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                                    .getChannelEntityById(bundle.getInt("channelId", -1) - 1000000);
                            DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3));
                            int deviceType = deviceDao.getDeviceBySN(channelEntity.getDeviceSN()).getDeviceType();
                            if (deviceType == 5) {// 播放云窗口
                                playWindow.removeCamera(playWindow.getSelectedWindowIndex());
                                playbackTypes[playWindow.getSelectedWindowIndex()] = -1;
                                playCloudChannel(bundle);
                            } else {
                                playLocalOrCloud(bundle);
                            }
                        } else {
                            playLocalOrCloud(bundle);
                        }
                    }

                }
            }
        }
        if (requestCode == INTENT_MOFIDY_GROUP_CODE && resultCode == Activity.RESULT_FIRST_USER) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    playWindow.closeAllAudio();
                    playWindow.clearCameras();

                    for (int i = 0; i < 4; i++) {
                        playbackTypes[i] = bundle.getInt("playbackType");
                    }

                    List<Integer> intArray = bundle.getIntegerArrayList("gIds");
                    if (intArray != null) {
                        for (int i = 0; i < intArray.size(); i++) {
                            channelIds[i] = intArray.get(i);
                        }
                    }
                    if (!bundle.isEmpty()) {
                        if (bundle.getString("sourceModule") != null && "sourcemoduledoor".equals(bundle.getString("sourceModule"))) {
                            playCloudGroup(bundle);
                        } else {
                            playGroupFromBundle(bundle);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click restarts the landscape hide countdown; title_select only exists in cut mode
        // and leaves it.
        resetHideTimer();
        if (id == R.id.title_select) {// 退出剪取模式
            resetCut();
            return;
        }
        switch (id) {
        case R.id.playBackPlay: {
            controller.togglePlay(playWindow.getSelectedWindowIndex());
            break;
        }
        case R.id.playBackPlay_hor: {
            controller.togglePlay(playWindow.getSelectedWindowIndex());
            break;
        }
        case R.id.cut_start: {
            // 标记开始
            markCutStart();
            break;
        }
        case R.id.cut_stop: {
            // 标记结束
            markCutStop();
            break;
        }
        case R.id.playback_go_cloud_storeage:
            // If the cloud device query has finished, navigation happens at once. Otherwise
            // waitingCloudState is set and a thread waits REQUEST_TIMEOUT. Whichever clears the
            // flag first wins: the QueryOverEvent handler navigates, or the timeout thread shows
            // the timeout toast.
            if (MyApplication.getInstance().getDeviceCloudQueryOver()) {
                goToCloudStorage();
                return;
            }
            waitingCloudState = true;
            showProgress(R.string.common_msg_wait, false);
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(REQUEST_TIMEOUT);
                                LogHelper.d("blue", "wati 10s", null);
                                LogHelper.d("blue", "mIsWaitCloudState:" + waitingCloudState, null);
                                if (waitingCloudState) {
                                    waitingCloudState = false;
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgress();
                                                        showToast(R.string.common_msg_request_timeout);
                                                    }
                                                });
                                    }

                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
            break;
        case R.id.playback_go_help:
            // The help page opens only when the account has a cloud key.
            if (!TextUtils.isEmpty(AppSession.getAccount().getCloudKey()))
                CloudWebLauncher.openHelpPage(getActivity());
            break;
        case R.id.playBackslow:
            controller.changeSpeedAsync(getActivity(), playWindow.getSelectedWindowIndex(), false, windowNames.get(playWindow.getSelectedWindowIndex()));
            break;
        case R.id.playBackframe: {
            // Frame step needs a playing stream, and on window 0 also a window name from an
            // earlier start or stop; the name is written back because stepping replaces the
            // toolbar text.
            if (playWindow.getSelectedWindowIndex() == 0 && lastWindowName == null) {
                break;
            }
            if (!playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
                break;
            }
            controller.stepFrame(playWindow.getSelectedWindowIndex());
            playWindow.setToolbarText(playWindow.getSelectedWindowIndex(), windowNames.get(playWindow.getSelectedWindowIndex()));
            break;
        }
        case R.id.playBackfast:
            controller.changeSpeedAsync(getActivity(), playWindow.getSelectedWindowIndex(), true, windowNames.get(playWindow.getSelectedWindowIndex()));
            break;
        case R.id.playBackslow_hor: {
            controller.changeSpeedAsync(getActivity(), playWindow.getSelectedWindowIndex(), false, windowNames.get(playWindow.getSelectedWindowIndex()));
            break;
        }
        case R.id.playBackframe_hor: {
            if (playWindow.getSelectedWindowIndex() == 0 && lastWindowName == null) {
                break;
            }
            if (!playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
                break;
            }
            controller.stepFrame(playWindow.getSelectedWindowIndex());
            playWindow.setToolbarText(playWindow.getSelectedWindowIndex(), windowNames.get(playWindow.getSelectedWindowIndex()));
            break;

        }
        case R.id.playBackfast_hor:
            controller.changeSpeedAsync(getActivity(), playWindow.getSelectedWindowIndex(), true, windowNames.get(playWindow.getSelectedWindowIndex()));
            break;
        case R.id.playback_menuclose_hor:
        case R.id.playback_menuclose:
            // Close clears all window flags and controller state, disables the cloud button and
            // stops recording in all four windows with mode 2.
            playWindow.clearFlag();
            goCloudStorageView.setAlpha(0.5f);
            goCloudStorageView.setEnabled(false);
            controller.clearAll();
            resetPlayIcons();
            updatePlayPauseIcon(0);
            for (int i = 0; i < 4; ++i) {
                controller.stopRecording(i, 2);
            }
            setRecordingState(false);
            break;
        case R.id.playback_menucut:
            openCutDevice();
            break;
        case R.id.playback_menufisheye:
            controller.toggleFishEye(playWindow.getSelectedWindowIndex());
            break;
        case R.id.playback_menufisheye_hor:
            controller.toggleFishEye(playWindow.getSelectedWindowIndex());
            break;
        case R.id.playback_menusound:
            if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {// 没有播放不开启声音
                controller.toggleAudio(playWindow.getSelectedWindowIndex());
            }
            break;
        case R.id.playback_menusound_hor:
            if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
                controller.toggleAudio(playWindow.getSelectedWindowIndex());
            }
            break;
        case R.id.playback_menurecord:
            // Recording cannot start or stop while the window is paused; a tip is shown instead.
            if (playWindow.getPlayerStatus(playWindow.getSelectedWindowIndex()) == PlayerComponentApi.STATUS_PAUSE) {
                showToast(R.string.playback_stop_record_tips);
                return;
            }
            toggleRecord();
            break;
        case R.id.playback_menucamera:
            if (CctvUtility.isFastTap()) {
                return;
            }
            // Snapshots use the capture mode read from preferences in readArguments.
            controller.requestSnapshot(captureMode, playWindow.getSelectedWindowIndex());

            break;
        case R.id.playback_menucamera_hor:
            if (CctvUtility.isFastTap()) {
                return;
            }
            controller.requestSnapshot(captureMode, playWindow.getSelectedWindowIndex());

            break;
        case R.id.playback_menurecord_hor:
            if (playWindow.getPlayerStatus(playWindow.getSelectedWindowIndex()) == PlayerComponentApi.STATUS_PAUSE) {
                showToast(R.string.playback_stop_record_tips);
                return;
            }
            toggleRecord();

            break;

        default:
            break;
        }
    }

    /**
     * Landscape turns the CCTV mode off if on and hides the cloud row. Portrait shows the row only
     * when a cloud account is needed. The layout is rebuilt for the new orientation before the
     * base class is told.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            if (CctvUtility.isCctvStateOn(PlaybackFragment.this)) {
                CctvUtility.setCctvMode(PlaybackFragment.this, false);
            }
            cloudStorageLayout.setVisibility(View.GONE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            if (OEMMoudle.instance().isNeedCloudAccount()) {
                cloudStorageLayout.setVisibility(View.VISIBLE);

            } else {
                cloudStorageLayout.setVisibility(View.GONE);

            }
        }
        updateOrientationLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * readArguments must come first because handleArguments and onCreateView use the controller it
     * creates. The fragment then registers as the SDK's message callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        handleArguments();
        INetSDK.SetDVRMessCallBack(this);
        super.setLandscape(true);
    }

    /**
     * Door mode is switched off for playback windows. Orientation is computed again after
     * initViews so landscape launches get the fullscreen layout. adapterMap is created only here,
     * so cloud paths must not run before this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlayWindow.isDoorMode = false;
        final View view = inflater.inflate(R.layout.playback_layout, container, false);
        initViews(view);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        isPortrait = display.getWidth() <= display.getHeight();
        if (!isPortrait) {
            updateOrientationLayout();
        }

        playbackAdapter = new PlaybackRecordManager(getActivity(), playWindow, PlaybackFragment.this);
        adapterMap = new HashMap<Integer, Object>();

        return view;
    }

    /**
     * Marks the fragment destroyed, ends the timer thread's loop and releases the controller.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        timerRunning = false;
        controller.clearAll();
        controller.release();
        super.onDestroy();
    }

    /**
     * Read by the posted push Runnables so push playback does not start after prepareExit or
     * onDestroy.
     */
    private boolean destroyed;

    /**
     * After a new cloud password is confirmed, the selected window's RTSPCamera gets the encrypted
     * password as its PSK, is re-added, and its manager reloads the play URL.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        super.onMessageEvent(event);
        Bundle extras = event.getExtras();
        if (extras != null && "IsNewPwd".equals(extras.getString("IsNewPwd"))) {
            LogHelper.i("blue", "livepreview cloud confirm pwd", null);
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
            camera.setEncrypt(true);
            camera.setPsk(CryptoUtils.encryptPassword(extras.getString("CloudPwd")));
            playWindow.addCamera(playWindow.getSelectedWindowIndex(), camera);
            ((PlaybackRecordManager) adapterMap.get(playWindow.getSelectedWindowIndex())).loadPlayUrl(true);

        }
    }

    /**
     * True while a cloud-storage click waits for the device cloud query; cleared by whichever of
     * the timeout thread or QueryOverEvent acts first.
     */
    private boolean waitingCloudState = false;

    /**
     * On query completion the progress dialog is dismissed and, if a click is still waiting, cloud
     * storage opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QueryOverEvent event) {
        if ("CODE_QUERY_OVER".equals(event.getCode())) {
            dismissProgress();
            LogHelper.d("blue", "receive query over", null);
            LogHelper.d("blue", "mIsWaitCloudState:" + waitingCloudState, null);
            if (waitingCloudState) {
                waitingCloudState = false;
                goToCloudStorage();
            }
        }

    }

    /**
     * Offsetting by minus the window height anchors the drop target over the top edge of the play
     * window.
     */
    @Override
    public void onMoveWindowBegin(int index) {
        deleteWindowPopup.showAsDropDown(playWindow, 0, -playWindow.getHeight());
    }

    /**
     * A finishing activity consumes the drop. A selected drop target stops the window and ends its
     * loading state, returning true. Otherwise the popup closes and false is returned.
     */
    @Override
    public boolean onMoveWindowEnd(int index, float x, float y) {
        // Activity销毁状态
        if (getActivity().isFinishing()) {
            return true;
        }

        if (deleteWindowPopup != null && deleteWindowPopup.getContentView().isSelected()) {
            controller.stopWindow(index, "");
            cellPlaying[index] = false;
            dismissPopup(deleteWindowPopup);
            return true;
        }
        dismissPopup(deleteWindowPopup);
        return false;
    }

    /**
     * The drop target counts as hit while the finger is within the popup's height of the play
     * window's top on screen. With the window top at 300 and a 120 px popup, y up to 420 selects
     * it.
     */
    @Override
    public void onMovingWindow(int index, float x, float y) {

        if (!deleteWindowPopup.isShowing()) {
            return;
        }
        int[] mLocation = new int[2];
        playWindow.getLocationOnScreen(mLocation);
        View contentView = deleteWindowPopup.getContentView();
        if (y <= contentView.getHeight() + mLocation[1]) {
            deleteWindowPopup.getContentView().setSelected(true);
        } else {
            deleteWindowPopup.getContentView().setSelected(false);
        }
    }

    /**
     * After a page change the four visible positions are mapped to window indices, and any window
     * still loading is shown in the progress state again.
     */
    @Override
    public void onPageChange(int index, int oldIndex, int total) {
        for (int i = 0; i < 4; ++i) {
            int windowIndex = playWindow.getWinIndex(i);
            LogHelper.d("blue", "i:" + i + "index:" + windowIndex, null);
            if (cellPlaying[windowIndex]) {
                LogHelper.d("blue", "index:" + windowIndex, null);
                controller.setWindowState(WindowState.PROGRESS, windowIndex, null);
            }

        }

    }

    /**
     * Cloud windows map player results to messages: 4 (request OK), 5 (next segment), 7 (password
     * error, lock) and other failures, while 6 is ignored. Device windows resolve their device and
     * channel the same way openCutDevice does. Result 1 with param 0 starts the window, 1 with
     * another param is ignored, and any other result stops it with the error text.
     */
    @Override
    public void onPlayerResult(final int winIndex, int result, int param) {
        String msg = "onPlayerResult winIndex= " + winIndex + " code=" + result + " type=" + param;
        LogHelper.d("blue", msg, null);

        // 选择摄像头 拿到相关信息
        if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(winIndex);
            if (camera == null) {
                sendUiMessage(winIndex, ErrorMessageUtils.getErrorMessage(result, getActivity()), MSG_PLAY_STOPPED);
                return;
            }

            DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3)).getDeviceBySN(camera.getSn());

            ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3)).getChannelBySNAndNum(camera.getSn(),
                    camera.getChannelNum());
            if (deviceEntity == null || channelEntity == null) {
                sendUiMessage(winIndex, getString(R.string.push_chn_not_exist), MSG_PLAY_STOPPED);
                return;
            }
            String show;
            int what;
            if (result == 4) {// RTSP请求成功
                LogHelper.d("blue", "rtsp success", null);
                show = deviceEntity.getDeviceName() + "-" + channelEntity.getName();
                what = MSG_RTSP_SUCCEEDED;
            } else if (result == 5) {// 播放下一个片段
                show = ErrorMessageUtils.getErrorMessage(result, getActivity()) + " - " + deviceEntity.getDeviceName() + "-" + channelEntity.getName();
                what = MSG_PLAY_NEXT_SEGMENT;
            } else if (result == 6) {
                return;
            } else if (result == 7) {// 云密码错误
                show = getString(R.string.preview_cloud_pwd_error) + " - " + deviceEntity.getDeviceName() + "-" + channelEntity.getName();
                what = MSG_WINDOW_LOCKED;
            } else {// 其他错误
                show = ErrorMessageUtils.getErrorMessage(result, getActivity()) + " - " + deviceEntity.getDeviceName() + "-" + channelEntity.getName();
                what = MSG_RTSP_FAILED;
            }
            sendUiMessage(winIndex, show, what);

            return;
        }

        DirectPBCamera camera = (DirectPBCamera) playWindow.getCamera(winIndex);
        if (camera == null) {
            sendUiMessage(winIndex, ErrorMessageUtils.getErrorMessage(result, getActivity()), MSG_PLAY_STOPPED);
            return;
        }

        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        int channelNum = camera.channel;

        DeviceInfo device = null;
        PartStatus part = null;
        if (deviceId >= 1000000) {
            DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3)).getDeviceById(deviceId - 1000000);
            if (deviceEntity == null) {

                device = null;
                part = null;
            } else {
                device = deviceEntity.toDevice();
                ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3))
                        .getChannelBySNAndNum(device.getIp(), channelNum);
                if (channelEntity == null) {
                    part = null;
                } else {
                    part = channelEntity.toChannel();
                }
            }
        } else {
            part = ChannelDao2.getInstance().getChannel(deviceId, channelNum);
            if (part != null) {
                device = DeviceDao2.getInstance().getDeviceById(deviceId);
            }

        }

        if (part == null || device == null) {
            sendUiMessage(winIndex, getString(R.string.push_chn_not_exist), MSG_PLAY_STOPPED);
            return;
        }

        final String channelName = device.getName() + "-" + part.getSn();
        if (result == 1) {
            if (param == 0) {
                // Only the started case with param 0 posts a message; other params of result 1
                // leave the window as it is.
                final String show = channelName;
                // 登录成功
                sendUiMessage(winIndex, show, MSG_PLAY_STARTED);
            }
        } else {// 登录失败
            String errorString = ErrorMessageUtils.getErrorMessage(result, getActivity());
            final String show = errorString + " - " + channelName;
            sendUiMessage(winIndex, show, MSG_PLAY_STOPPED);
        }

    }

    /**
     * Error code 0 means a normal stop; any other value shows the storage-full message. The text
     * goes through MSG_RECORD_STOPPED so seek-bar unlocking happens on the handler thread.
     */
    @Override
    public void onRecordStop(final int winIndex, int errorCode) {
        setRecordingState(false);
        getString(R.string.pb_record_finish);

        String finishString;
        if (errorCode == 0) {
            // 录像已停止
            finishString = getString(R.string.pb_record_finish);
        } else {
            finishString = getString(R.string.common_msg_sdcard_full);
        }

        sendUiMessage(winIndex, finishString, MSG_RECORD_STOPPED);
    }

    /**
     * Resets push tab state, pending-open state and speed icon, and refreshes the cloud buttons.
     * Without a cloud key, windows whose device id is 1000000 or more are stopped. A pending
     * one-hour request plays from now minus 3,600,000 ms to now with type -1 through
     * playFromBundle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof PushEventsTabActivity) {
            ((PushEventsTabActivity) getActivity()).setCurrentFragment((Fragment) null);
            ((PushEventsTabActivity) getActivity()).setTopBarVisible(true);
        }
        controller.setOpenPending(false);
        controller.setSpeedIcon(playWindow.getSelectedWindowIndex(), 2, 1.0f);
        refreshGoCloudButton();
        refreshCloudButtons();
        if (TextUtils.isEmpty(AppSession.getAccount().getCloudKey())) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 4; i++) {
                        DirectPBCamera camera = (DirectPBCamera) playWindow.getCamera(i);
                        if (camera == null) {
                            continue;
                        } else {
                            int deviceId = Integer.valueOf(camera.loginParam.deviceID);
                            if (deviceId >= 1000000) {
                                controller.stopWindow(i, "");
                            }
                        }
                    }
                }
            });
        }

        if (isOneHourPlayback) {
            isOneHourPlayback = false;
            Date endDate = new Date();
            Date startDate = new Date(endDate.getTime() - 1000 * 60 * 60);
            final Bundle bundle = new Bundle();
            bundle.putInt("channelId", channelIdArg);
            bundle.putInt("playbackType", -1);
            bundle.putSerializable("startTime", startDate);
            bundle.putSerializable("endTime", endDate);
            playFromBundle(bundle);
        }

    }

    /**
     * Changing windows leaves cut mode. An empty window resets the bars. Otherwise dragging is
     * locked while that window records, and its time bar and play icon are redrawn.
     */
    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
        LogHelper.i("blue", "onSelectWinIndexChange oldWinIndex" + oldIndex + "newWinIndex" + newIndex, null);

        if (newIndex != oldIndex) {
            resetCut();
        }

        if (playWindow.getCamera(newIndex) == null) {
            seekBar.setWinIndex(newIndex);
            seekBarHor.setWinIndex(newIndex);
            resetPlayIcons();
        } else {
            if (playWindow.isRecording(newIndex)) {
                seekBar.setCanTouch(false);
                seekBarHor.setCanTouch(false);
            } else {
                seekBar.setCanTouch(true);
                seekBarHor.setCanTouch(true);
            }
            updateTimeBar(newIndex, false);
        }

        updatePlayPauseIcon(newIndex);

    }

    /**
     * Pauses everything and turns fisheye off. On the current page, running tasks are stopped and
     * shown as refresh in push modes or normal otherwise, while idle windows just lose their text
     * and flashing.
     */
    @Override
    public void onStop() {
        controller.pauseAll();
        controller.disableFishEyeMode(false);
        int beg = playWindow.getCurrentPage() * playWindow.getPageCellNumber();
        int end = beg + playWindow.getPageCellNumber();
        for (int i = beg; i < end; ++i) {
            int windowIndex = playWindow.getWinIndex(i);
            if (controller.isTaskRunning(windowIndex)) {
                controller.stopWindow(windowIndex, "");
                if (isPushEvent || isAlarmBoxPush) {
                    controller.setWindowState(WindowState.REFRESH, windowIndex, "");
                } else {
                    controller.setWindowState(WindowState.NORMAL, windowIndex, "");
                }
            } else {
                playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                controller.setWindowText(windowIndex, "");
                setPlayIcon(1);
            }
        }
        super.onStop();
    }

    /**
     * Only cloud windows report here. The device and channel names become the window title through
     * MSG_STREAM_PLAYED, or a missing-channel stop message.
     */
    @Override
    public void onStreamPlayed(int winIndex) {

        if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(winIndex);
            if (camera == null) {
                return;
            }
            DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getSession().getUsername(3)).getDeviceBySN(camera.getSn());
            ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getSession().getUsername(3)).getChannelBySNAndNum(camera.getSn(),
                    camera.getChannelNum());
            if (deviceEntity == null || channelEntity == null) {
                sendUiMessage(winIndex, getString(R.string.push_chn_not_exist), MSG_PLAY_STOPPED);
                return;
            }
            String name = deviceEntity.getDeviceName() + "-" + channelEntity.getName();
            sendUiMessage(winIndex, name, MSG_STREAM_PLAYED);
        }
    }

    @Override
    public void onStreamStartRequest(int windowIndex) {

    }

    /**
     * Syncs the record and cloud buttons with the newly selected window and toggles the landscape
     * menu on a window tap.
     */
    @Override
    public void onWindowSelected(final int index) {
        updateRecordButton();
        refreshGoCloudButton();
        refreshCloudButtons();
        toggleLandscapeMenu();
        int selectedWindowIndex = playWindow.getSelectedWindowIndex();
        LogHelper.d("blue", "selectedWindowIndex = " + selectedWindowIndex, null);
        LogHelper.d("blue", "getWinIndex = " + playWindow.getWinIndex(selectedWindowIndex), null);
        LogHelper.d("blue", "getWinPosition = " + playWindow.getWinPosition(selectedWindowIndex), null);

    }

    /**
     * True from issuing a play request until the first start, stop or failure for that window;
     * onPageChange uses it to restore the progress state after paging.
     */
    private boolean[] cellPlaying = {false, false, false, false};

}
