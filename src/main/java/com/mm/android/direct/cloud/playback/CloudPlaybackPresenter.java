/*
 * Runs cloud playback of one device's records in a single play window and relays player events to
 * a CloudPlaybackView. queryRecords hands a RecordInfo, device name and the local handler to
 * CloudPlayer, and the handler turns a -99 message into a failed player result. Clicks on the
 * back, play/pause, sound, snapshot and record buttons act on window 0 through the inherited
 * playWindow. Callbacks from PlayerController (stream, record, time, finish and window events) are
 * mostly forwarded to the view. Recording keeps a "startTime" flag on window 0, and stop requests
 * within one second of it are ignored.
 */
package com.mm.android.direct.cloud.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.cloud.connect.CloudPlayer;
import com.mm.android.direct.cctv.playwindow.PlayerController;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.session.AppSession;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

public class CloudPlaybackPresenter extends PlayerController implements View.OnClickListener {
    private String devSn;
    private CloudPlaybackView view;
    private CloudPwdDialogFragment pwdDialog;
    private CloudPlayer cloudHelper;
    /**
     * Snapshot mode passed to requestSnapshot, read once from the "dss_config" preferences with 0
     * when unset.
     */
    private int captureMode = 0;
    /**
     * Receives messages from CloudPlayer.playCamera and reports what = -99 as player result code
     * -1 on window 0; other messages are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -99) {
                LogHelper.d("blue", "Connect error", null);
                view.onPlayerResult(0, -1, -1);
            }
        }
    };
    public CloudPlaybackPresenter(Context context, CloudPlaybackView view, String devSn) {
        this.devSn = devSn;
        this.view = view;
        this.cloudHelper = new CloudPlayer();
        SharedPreferences preferences = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        captureMode = preferences.getInt("captureMode", 0);
        // Registers this presenter for the PlayerController callbacks overridden below.
        setCallback(this);
    }
    @Override
    public void release() {
        cloudHelper.connect();
        super.release();
    }
    @Override
    public void onStreamStateChange(int windowIndex, boolean success, int result) {
        if (!success) {
            view.showToast(result);
            if (windowIndex == playWindow.getSelectedWindowIndex()) {
                view.setControlsEnabled(true);
                view.setRecordingState(false);
            }
        } else if(windowIndex == playWindow.getSelectedWindowIndex()){
            view.setControlsEnabled(false);
            view.setRecordingState(true);
        }
    }
    public void showPwdDialog(FragmentManager fm, boolean hasInputPwd) {
        // A dialog that is already showing is kept, so repeated calls open no second copy.
        // Otherwise a new fragment gets the serial and the hasInputPwd flag as arguments.
        if (pwdDialog != null && pwdDialog.isVisible()) {
            return;
        }
        pwdDialog = new CloudPwdDialogFragment();
        Bundle args = new Bundle();
        args.putString("devSN", devSn);
        args.putBoolean("hasInputPwd", hasInputPwd);
        pwdDialog.setArguments(args);
        pwdDialog.show(fm, "cloudPwdDialogFragment");
    }
    public void queryRecords(RecordInfo recordInfo, String devName) {
        // The view is cleared first. Playback starts only when the cloud account token is non-null
        // and non-empty, and otherwise nothing more happens.
        view.clearState();
        if (!TextUtils.isEmpty(AppSession.getCloudAccount().getToken())) {
            cloudHelper.playCamera(recordInfo, devName, handler);
        }
    }

    @Override
    public void onConnectionChange(boolean connected) {
        view.setAudioMuted(connected);
    }

    @Override
    public void onFullScreenChange(boolean fullScreen, int result) {
        // A result is shown as a toast only when leaving full screen.
        if(!fullScreen) {
            view.showToast(result);
        }
    }

    public void stopAudio() {
        // Does nothing while audio is off; otherwise closes audio on every window and tells the
        // view it is muted.
        if (audioOn) {
            playWindow.closeAllAudio();
            audioOn = false;
            view.setAudioMuted(audioOn);
        }
    }
    public void setPlayWindow2(PlayWindow window) {
        cloudHelper.setPlayWindow(window);
    }

    public void startAudio() {
        // Plays window 0's audio only when audioOn is already set, so this never turns audio on.
        if (audioOn) {
            playWindow.playAudio(0);
        }
    }
    @Override
    public void onClick(View view) {
        // Repeated fast taps are dropped before any button is handled.
        if (CommonUtils3.isFastTap()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.playback_cloud_back) {
            this.view.onBack();
        } else if (id == R.id.playback_cloud_menu_start) {
            // Play/pause button: playState stays 0 for resume and reload, becomes 2 after a pause
            // and 1 for any other status.
            if (playWindow.getCamera(0) != null){
                int playerStatus = playWindow.getPlayerStatus(0);
                int playState = 0;
                if (playerStatus == PlayerComponentApi.STATUS_PLAYING) {
                    playWindow.pauseAsync(0);
                    if (playWindow.isRecording(0)) {
                        this.view.setControlsEnabled(true);
                        if (playWindow.getFlag(0,"startTime") != null){
                            long time = (long)playWindow.getFlag(0,"startTime");
                            // A recording started less than 1000 ms ago keeps running. For
                            // example, started at t and pressed at t+400, this returns before
                            // stopRecording and setPlayerState, after pauseAsync has already been
                            // issued.
                            if (System.currentTimeMillis() - time < 1000) {
                                return;
                            }
                        }
                        stopRecording(0, 1);
                    }
                    playState = 2;
                } else if (playerStatus == PlayerComponentApi.STATUS_PAUSE) {
                    playWindow.resumeAsync(0);
                } else if (playerStatus == PlayerComponentApi.STATUS_STOPED) {
                    this.view.reload();
                } else {
                    playState = 1;
                }
                this.view.setPlayerState(playState);
            }
        } else if (id == R.id.playback_cloud_menu_sound) {
            if (!playWindow.isStreamPlayed(0)) {
                return;
            }
            toggleAudio(0);
        } else if (id == R.id.playback_cloud_menu_capture) {
            setCameraType(this.view.getDeviceType());
            if (!playWindow.isStreamPlayed(0)) {
                return;
            }
            requestSnapshot(this.captureMode, 0);
        } else if (id == R.id.playback_cloud_menu_capture_hor) {
            setCameraType(this.view.getDeviceType());
            if (!playWindow.isStreamPlayed(0)) {
                return;
            }
            requestSnapshot(this.captureMode, 0);
        } else if (id == R.id.playback_cloud_menu_record) {
            // Recording is refused while the selected window is paused. The stream and recording
            // checks after it use window 0.
            if(playWindow.getPlayerStatus(playWindow.getSelectedWindowIndex()) == PlayerComponentApi.STATUS_PAUSE){
                this.view.showToast(R.string.playback_stop_record_tips);
                return;
            }
            if (!playWindow.isStreamPlayed(0)) {
                return;
            }
            if (!playWindow.isRecording(0)) {
                this.view.setControlsEnabled(false);
                // The file goes under external storage in "/snapshot/door/video/" for a "door"
                // device type and "/snapshot/video/" for any other. The start time is stored so
                // the one-second rule can be applied on stop.
                startManualRecord(0, ("door".equals(this.view.getDeviceType()) ? StorageUtils.getExternalStoragePath() + "/snapshot/door/" : StorageUtils.getExternalStoragePath() + "/snapshot/") + "video/", 1);
                playWindow.addFlag(0,"startTime",System.currentTimeMillis());
            } else {
                this.view.setControlsEnabled(true);
                if (playWindow.getFlag(0,"startTime") != null){
                    long time = (long)playWindow.getFlag(0,"startTime");
                    if (System.currentTimeMillis() - time < 1000) {
                        return;
                    }
                }
                stopRecording(0, 1);
            }
        } else if (id == R.id.playback_cloud_menu_record_hor) {
            if(playWindow.getPlayerStatus(playWindow.getSelectedWindowIndex()) == PlayerComponentApi.STATUS_PAUSE){
                this.view.showToast(R.string.playback_stop_record_tips);
                return;
            }
            if (!playWindow.isStreamPlayed(0)) {
                return;
            }
            if (!playWindow.isRecording(0)) {
                this.view.setControlsEnabled(false);
                startManualRecord(0, ("door".equals(this.view.getDeviceType()) ? StorageUtils.getExternalStoragePath() + "/snapshot/door/" : StorageUtils.getExternalStoragePath() + "/snapshot/") + "video/", 1);
                playWindow.addFlag(0,"startTime",System.currentTimeMillis());
            } else {
                this.view.setControlsEnabled(true);
                if (playWindow.getFlag(0,"startTime") != null){
                    long time = (long)playWindow.getFlag(0,"startTime");
                    if (System.currentTimeMillis() - time < 1000) {
                        return;
                    }
                }
                stopRecording(0, 1);
            }
        }
    }
    @Override
    public void onControlClick(int windowIndex, IWindowListener.ControlType controlType) {
        // Both refresh and replay buttons reload the playback through the view.
        if (controlType == IWindowListener.ControlType.Control_Reflash || controlType == IWindowListener.ControlType.Control_Replay) {
            view.reload();
        }
    }
    @Override
    public void onPlayFinished(int windowIndex) {
        view.onPlayFinished(windowIndex);
    }
    @Override
    public void onPlayerResult(int windowIndex, int code, int type) {
        LogHelper.d("blue", "onPlayerResult" + "winIndex" + windowIndex + "code" + code + "type" + type, null);
        view.onPlayerResult(windowIndex, code, type);
    }
    @Override
    public void onPlayerTime(int windowIndex, Time time) {
        LogHelper.d("blue", "onPlayerTime" + "winIndex: " + windowIndex + "Time: " + time.toString(), null);
        view.onPlayerTime(windowIndex, time);
    }
    @Override
    public void onRecordStop(int windowIndex, int result) {
        view.setRecordingState(false);
        // Result 0 means the record finished normally, and any other value is shown as the
        // storage-full message.
        view.showToast(result == 0 ? R.string.pb_record_finish : R.string.common_msg_sdcard_full);
    }
    @Override
    public void onStreamPlayed(int windowIndex) {
        view.onStreamPlayed(windowIndex);
    }

    @Override
    public boolean onWindowDBClick(int windowIndex, int rate) {
        LogHelper.d("blue", "onWindowDBClick", null);
        if (playWindow.getScale(windowIndex) > 1.0f){
            LogHelper.d("blue", "onWindowDBClick true" , null);
            playWindow.setIdentity(windowIndex);
            playWindow.stopToolbarBtnFlash(windowIndex,0, IWindowComponent.FlashMode.Normal);
            return true;
        }else {
            LogHelper.d("blue", "onWindowDBClick false" , null);
            return false;
        }
    }
    @Override
    public void onWindowSelected(int windowIndex) {
        // The base selection handling runs before the view is told.
        super.onWindowSelected(windowIndex);
        view.onWindowSelected();
    }
}
