/*
 * Runs the door-station live preview. One camera plays in window 0 of a PlayWindow, and it can be
 * a cloud device (DeviceEntity shown through an RTSPCamera) or a direct device (DeviceInfo or
 * PushDeviceInfo shown through a DirectBaseCamera). onCreate builds the presenter, onCreateView
 * attaches it and builds both orientation layouts, and onViewCreated reads the launch arguments or
 * a push message to start playback and, for push messages, talk. Talk state lives in two places:
 * the isTalking field for the direct path (presenter.postDoorEvent and postStopEvent, answered by
 * onTalkStarted and onTalkError) and DoorTalkManager's flag for the cloud path (answered by
 * onTalkResult and onTalkStop). Stopping, switching device and leaving the screen therefore stop
 * both paths together.
 */
package com.mm.android.direct.door;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.storage.preference.PlaybackSettings;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.alarm.eventmanager.EventsTabActivity;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.commonmodule.utility.FragmentUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.door.eventmassage.DoorEvent;
import com.mm.android.direct.door.eventmassage.DoorPushEventsTabActivity;
import com.mm.android.direct.door.eventmassage.PushMessageManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.Event;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.dialog.CheckAlertDialog;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.NetworkUtil;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.device.ChannelDao2;
import com.mm.device.PushDeviceInfo;
import com.mm.device.login.session.DdnsResultListener;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.query.AccessCapsTask;
import com.mm.talk.task.TalkController;
import com.mm.talk.task.TalkResult;
import com.mm.uc.PlayWindow;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as view and callback sink for several singletons. initViews registers it with
 * DeviceLoginHelper, TalkController and DoorTalkManager, and onDestroy removes it from
 * DeviceLoginHelper. All UI changes must happen on the main thread, so callbacks from other
 * threads hop over with runOnUiThread or the handler.
 */
public class DoorPreviewFragment extends BaseFragment implements View.OnClickListener, DdnsResultListener,
        TalkController.TalkListener, AccessCapsTask.AccessCapsListener, DoorActivity.KeyHandler, TalkCallback, TalkResultListener {
    private View rootView;
    private LinearLayout portraitMenuLayout;
    private RelativeLayout landMenuLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout landscapeLayout;
    private RelativeLayout controlLayout;
    private PlayWindow playWindow;
    private ImageView portraitTalkButton;
    private ImageView landTalkButton;
    private ImageView soundButton;
    private ImageView landSoundButton;
    private ImageView streamButton;
    private ImageView landStreamButton;
    private TextView unlockNum;
    private TextView unlockNumLand;
    private View secondOpenMenu;
    private View landSecondOpenMenu;
    /**
     * Created in onCreate, so it already exists when onCreateView calls attachView. Nearly every
     * playback, audio, recording and direct-talk action goes through it.
     */
    private DoorPreviewController2 presenter;
    /**
     * Forwarded unchanged with pushMsgId to every postDoorEvent and postStopEvent call. It is
     * reset to false whenever a direct talk fails or stops, and when a push arrives while the app
     * is in the background.
     */
    boolean talkPending = false;
    private View playWindowParent;
    private RelativeLayout functionLayout;
    /**
     * Chooses which menu set (portrait LinearLayout or landscape RelativeLayout) each refresh
     * touches. It starts true and changes only in onConfigurationChanged.
     */
    boolean isPortrait = true;

    /**
     * Gate for starting playback on a metered network. The runnable runs at once when the launch
     * arguments carry "NoAnswerCall", or when Wi-Fi is connected. Off Wi-Fi with non-Wi-Fi play
     * allowed in PlaybackSettings, it shows a tip toast and then runs. Off Wi-Fi with it
     * disallowed, the runnable is handed to the dialog and runs only if the user confirms. For
     * example, on mobile data with the setting off, playDevice does nothing until the confirm
     * button is pressed.
     */
    private void runIfWifiAllowed(Runnable runnable) {
        if(this.getArguments() != null && this.getArguments().getBoolean("NoAnswerCall")) {
            runnable.run();
        } else {
            if(!NetworkUtil.isWifiConnected(this.getContext())) {
                if(!PlaybackSettings.getInstance(this.getContext()).isNonWifiPlayAllowed()) {
                    this.showNonWifiDialog(runnable);
                    return;
                }

                this.showToastResource(R.string.non_wifi_play_tip);
            }

            runnable.run();
        }
    }

    /**
     * Non-cancelable confirm dialog with a checkbox bound straight to the non-Wi-Fi setting.
     * Ticking the box writes the setting immediately, before either button is pressed. Confirm
     * runs the deferred playback and shows an extra toast only when the box is ticked. Cancel
     * turns the setting off and dismisses without running anything, so playback never starts.
     */
    private void showNonWifiDialog(final Runnable runnable) {
        CheckAlertDialog.Builder builder = new CheckAlertDialog.Builder(this.getContext());
        builder.setCancelable(false).setConfirmButton(R.string.non_wifi_play_sure, new CheckAlertDialog.OnCheckAlertButtonClickListener() {
            public void onClick(CheckAlertDialog dialog, int which) {
                if(PlaybackSettings.getInstance(DoorPreviewFragment.this.getActivity()).isNonWifiPlayAllowed()) {
                    DoorPreviewFragment.this.showToastResource(R.string.non_wifi_play_continue_tip);
                }

                runnable.run();
            }
        }).setCancelButton(R.string.non_wifi_play_stop, new CheckAlertDialog.OnCheckAlertButtonClickListener() {
            public void onClick(CheckAlertDialog dialog, int which) {
                PlaybackSettings.getInstance(DoorPreviewFragment.this.getActivity()).setNonWifiPlayAllowed(false);
                dialog.dismiss();
            }
        }).setCheckMessage(R.string.non_wifi_play_check_message).setCheckLayoutVisible(true).setChecked(PlaybackSettings.getInstance(this.getActivity()).isNonWifiPlayAllowed()).setCheckText(R.string.non_wifi_play_check_text, new CheckAlertDialog.OnCheckChangedListener() {
            public void onCheckChanged(CheckAlertDialog dialog, boolean checked) {
                PlaybackSettings.getInstance(DoorPreviewFragment.this.getActivity()).setNonWifiPlayAllowed(checked);
            }
        }).show();
    }

    /**
     * Reports only the direct-path flag. Code that must know whether any talk is running also
     * checks DoorTalkManager.getInstance().isTalking(), as onClick and onStop do.
     */
    public boolean isTalking() {
        return this.isTalking;
    }

    /**
     * Covers only the direct-device talk path. It is written by setTalkUi on the UI thread and
     * directly by onTalkResult.
     */
    boolean isTalking = false;
    /**
     * True while the landscape controls are showing. showControls and landscape layout set it
     * true; hideControls and portrait layout set it false. toggleControls reads it to decide
     * whether to hide or show.
     */
    boolean controlsHidden = true;
    private Animation slideInAnimation;
    private RelativeLayout titleHint;
    private TextView deviceTitle;
    private ImageView recordIcon;
    private ImageView closeDeviceIcon;
    private View previewRecord;
    private View landRecord;
    private PopupWindow deletePopup;
    private boolean pushAlarmBox;
    private View titleView;

    /**
     * Lets onStart skip the replay on the first start, because onCreateView and onViewCreated
     * already start playback then.
     */
    private boolean firstStart = true;
    /**
     * Set from talkIndex when a direct talk starts with result 0, and reset to -1 when talk stops,
     * fails or the talk device disconnects. onDeviceDisconnected(int) compares it with the
     * disconnected id to decide whether the running talk belongs to that device.
     */
    private int talkWindowIndex = -1;
    /**
     * Content of the push DoorEvent that opened the screen. It travels with every direct talk
     * start and stop and is cleared to null when that talk ends or fails.
     */
    private String pushMsgId;
    private boolean alarmBoxPushEvent;
    /**
     * When true, rotating to landscape hides the controls, and toggleControls will not show them
     * again.
     */
    private boolean landHideDeferred = false;
    /**
     * Read from the "dss_config" preferences in onCreateView, defaulting to 0.
     */
    private int captureMode = 0;
    /**
     * Created at field initialisation without a looper argument, so it runs on the looper of the
     * thread that builds the fragment. Timer ticks reach it through onTimerMessage, and onStart,
     * onDialingAborted and handleArguments post work onto it to run after the current call
     * returns.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                // blink the record indicator while recording
                case 1003:
                    if (DoorPreviewFragment.this.recordIcon.getVisibility() == View.GONE) {
                        DoorPreviewFragment.this.recordIcon.setVisibility(View.VISIBLE);
                    } else {
                        DoorPreviewFragment.this.recordIcon.setVisibility(View.GONE);
                    }

                    // Each tick first flips the icon, then hides it for good if window 0 is no
                    // longer recording. This keeps a stray tick that arrives after recording stops
                    // from leaving the icon visible.
                    if (!DoorPreviewFragment.this.presenter.isRecording(0)) {
                        DoorPreviewFragment.this.recordIcon.setVisibility(View.GONE);
                        break;
                    }
            }

        }
    };


    /**
     * Stops both talk paths at once: the direct one through the presenter and the cloud one
     * through DoorTalkManager with a null device. It does not touch buttons or audio, so callers
     * follow it with resetTalkUi or resumeLiveAudio.
     */
    private void stopTalking() {
        this.presenter.postStopEvent(true, this.talkPending, this.pushMsgId);
        DoorTalkManager.getInstance().toggleTalk(true, null);
    }

    /**
     * Direct channel that a push message asked to preview. Its preview mode drives the talk
     * callbacks: when it is null or its mode is 0, they skip the menu refresh.
     */
    private PushDeviceInfo pendingChannel;
    /**
     * Kept in a field because the RECORD_AUDIO grant callback in onViewCreated runs later and
     * starts cloud talk against this device.
     */
    private DeviceEntity pushDevice;
    /**
     * Written by playDeviceById before its null check, so a failed lookup clears the previous
     * channel. toggleRecord uses it to log in and request a key frame.
     */
    private PushDeviceInfo currentChannel;

    /**
     * Stops live audio and clears the mute selection on both sound buttons. It leaves the talk
     * buttons alone; setTalkUi handles those.
     */
    private void resetTalkUi() {
        this.presenter.stopLiveAudio();
        setSoundSelected(false);
    }

    /**
     * Picks what to play from three kinds of launch arguments. A message-intent push sets freeze
     * mode first, then plays the cloud device looked up by serial number. A "cloud" preview type
     * posts the same lookup to the handler, so it runs after view creation finishes. Otherwise
     * "gIds" is read as an int device id. When that key holds an ArrayList instead, Bundle.getInt
     * returns the -1 default, and the first list element is used as a channel id. The list must
     * hold at least one element.
     */
    private void handleArguments(Bundle bundle) {
        boolean msgIntentPush = bundle.getBoolean("isMsgIntentPush", false);
        if (msgIntentPush) {
            this.presenter.setFreezeMode(true);
            final String deviceSn = bundle.getString("deviceSN");
            DeviceEntity device = DeviceDao.getInstance(this.getActivity(), AppSession.getInstance().getUsername(3)).
                    getDeviceBySN(deviceSn);
            if (device != null) {
                this.playDevice(device, false);
            }
        } else {
            String previewType = bundle.getString("previewType");
            if (previewType != null && previewType.equals("cloud")) {
                final String deviceSn = bundle.getString("deviceSN");
                this.handler.post(new Runnable() {
                    public void run() {
                        DeviceEntity device = DeviceDao.getInstance(DoorPreviewFragment.this.getActivity(), AppSession.getInstance().getUsername(3)).getDeviceBySN(deviceSn);
                        if (device != null) {
                            DoorPreviewFragment.this.playDevice(device, false);
                        }

                    }
                });
            } else {
                int deviceId = bundle.getInt("gIds", -1);
                if (deviceId != -1) {
                    this.playDeviceById(deviceId);
                } else {
                    ArrayList<Integer> channelIds = bundle.getIntegerArrayList("gIds");
                    if (channelIds != null) {
                        DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelIds.get(0));
                        if (deviceInfo != null) {
                            this.playDeviceById(deviceInfo.getId());
                        }
                    }
                }
            }
        }

    }

    /**
     * Besides closing the popup, it clears the content view's selection so the next drag starts
     * unselected.
     */
    private void dismissPopup(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
            window.getContentView().setSelected(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Static flag set before inflation, so the PlayWindow that the layout inflates sees door
        // mode from construction onward.
        PlayWindow.isDoorMode = true;
        this.rootView = inflater.inflate(R.layout.door_previewfragment, container, false);
        // attachView must come before initUi, because initUi ends in updateLayoutForOrientation,
        // which calls presenter.adjustLayout. adjustMenuHeight must come after initUi, which finds
        // the layouts it measures.
        this.presenter.attachView(this, this.rootView, this);
        this.captureMode = this.getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE).getInt("captureMode", 0);
        this.initUi(this.rootView);
        this.updateLayoutForOrientation();
        this.adjustMenuHeight(this.rootView);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // The two alarm-box flags are checked independently, so both can start playback.
            // "DeviceID" defaults to 0 when absent, which passes playDeviceById's -1 guard.
            // "deviceId" defaults to -1, which playDeviceById ignores.
            boolean alarmBoxEvent = arguments.getBoolean("isAlarmBoxPushEvent", false);
            if (alarmBoxEvent) {
                LogHelper.i("blue_door_play", "onCreateView", null);
                int deviceId = arguments.getInt("DeviceID");
                this.playDeviceById(deviceId);
            }

            boolean alarmBox = arguments.getBoolean("isPushAlarmBox", false);
            if (alarmBox) {
                LogHelper.i("blue_door_play", "onCreateView_else", null);
                int deviceId = arguments.getInt("deviceId", -1);
                this.playDeviceById(deviceId);
            }
        }

        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.getArguments() == null) {
            return;
        }
        this.handleArguments(this.getArguments());
        if (!this.getArguments().getBoolean("type", false)) {
            return;
        }
        String message = this.getArguments().getString("msg");
        if (message == null) {
            return;
        }
        DoorEvent doorEvent = PushMessageManager.getInstance().parseMessage(message);
        if (doorEvent == null) {
            return;
        }
        if (doorEvent.channelId >= 1000000) {
            LogHelper.i("blue", "door cloud msg", null);
            // The push can carry its own encryption flag and key. They go to both the presenter
            // and DoorTalkManager before playDevice, so the stream and the later talk use the same
            // key. The value is checked to be a Boolean before the cast.
            if (this.getArguments().get("CloudEncrypt") != null && this.getArguments().get("CloudEncrypt") instanceof Boolean) {
                boolean encrypt = (Boolean) this.getArguments().get("CloudEncrypt");
                String psk = (String) this.getArguments().get("CloudPsk");
                this.presenter.setEncryptOverride(encrypt, psk);
                DoorTalkManager.getInstance().setPendingPsk(encrypt, psk);
            }

            // Removes the 1000000 offset to get the cloud device id. For example, channelId
            // 1000042 looks up device 42, and an unknown id ends the method before anything plays.
            this.pushDevice = DeviceDao.getInstance(this.getActivity(), AppSession.getInstance().getUsername(3)).getDeviceById(doorEvent.channelId - 1000000);
            if (this.pushDevice == null) {
                return;
            }

            this.playDevice(this.pushDevice, true);
            // Talk starts only after RECORD_AUDIO is granted. A denial or closed prompt leaves the
            // preview playing without talk.
            HiPermission.create(this.getActivity()).checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback() {
                public void onClose() {
                }

                public void onFinish() {
                }

                public void onDeny(String permission, int position) {
                }

                public void onGuarantee(String permission, int position) {
                    DoorTalkManager.getInstance().toggleTalk(false, DoorPreviewFragment.this.pushDevice);
                }
            });
        } else {
            // Direct branch: the event's channelId is used here as a device id for both the lookup
            // and playDeviceById.
            this.pendingChannel = (PushDeviceInfo) DeviceDao2.getInstance().getDeviceById(doorEvent.channelId);
            if (this.pendingChannel == null) {
                return;
            }

            this.pushMsgId = doorEvent.content;
            boolean inBackground = this.getArguments().getBoolean("status_background", false);
            // Preview mode 0 plays video through playDeviceById. Any other mode only queries
            // access capabilities and shows the replay state for window 0.
            if (this.pendingChannel.getPreviewMode() == 0) {
                this.presenter.setPlaybackState(true, doorEvent.channelId);
                LogHelper.i("blue_door_play", "onViewCreated", null);
                this.playDeviceById(doorEvent.channelId);
            } else {
                (new AccessCapsTask(this.pendingChannel, this)).executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                // When the app was in the background, the talk context is dropped, so the talk
                // started below goes out with talkPending false and no message id.
                if (inBackground) {
                    LogHelper.i("door_blue_", " isback", null);
                    this.talkPending = false;
                    this.pushMsgId = null;
                }

                this.presenter.showReplayState(0);
            }

            // This permission request runs for both preview modes. The grant starts a direct talk
            // unless one is already running, and the progress shown here is dismissed in
            // onTalkStarted or handleTalkResult.
            HiPermission.create(this.getActivity()).checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback() {
                public void onClose() {
                }

                public void onFinish() {
                }

                public void onDeny(String permission, int position) {
                }

                public void onGuarantee(String permission, int position) {
                    if (!DoorPreviewFragment.this.isTalking()) {
                        DoorPreviewFragment.this.showProgress(R.string.common_msg_wait, false);
                        DoorPreviewFragment.this.presenter.postDoorEvent(DoorPreviewFragment.this.pendingChannel, DoorPreviewFragment.this.talkPending, DoorPreviewFragment.this.pushMsgId);
                    }
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen rotates freely and stays on while the preview is open.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created here, before any view exists, so the fragment's later lifecycle calls can always
        // reach it.
        this.presenter = new DoorPreviewController2();
        // One animation instance serves both menus and both second-open menus.
        this.slideInAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.bottom_to_top);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == 2) {
            this.isPortrait = false;
            if (FragmentUtils.isDoorAlarmEnabled(this)) {
                FragmentUtils.setDoorMode(this, false);
            }
        } else if (configuration.orientation == 1) {
            this.isPortrait = true;
        }

        // Only a menu that is currently gone is replayed, so a visible menu does not restart its
        // slide-in.
        if (this.isPortrait) {
            if (this.portraitMenuLayout.getVisibility() == View.GONE) {
                this.hidePortraitMenu();
                this.showPortraitMenu();
            }
        } else if (this.landMenuLayout.getVisibility() == View.GONE) {
            this.hideLandMenu();
            this.showLandMenu();
        }

        this.updateLayoutForOrientation();
        // Raised after the relayout so the talk button stays drawn above the play window in both
        // orientations.
        this.portraitTalkButton.bringToFront();
        if (!this.isPortrait && this.landHideDeferred) {
            this.hideControls();
        }

        // Without a camera in window 0 there is nothing to unlock, so both unlock counters are
        // hidden.
        if (this.playWindow == null || !this.playWindow.isCameraExist(0)) {
            this.unlockNumLand.setVisibility(View.GONE);
            this.unlockNum.setVisibility(View.GONE);
        }

        // Both second-open menus are closed on every rotation, so neither is left open in the
        // orientation the user left.
        this.landSecondOpenMenu.setVisibility(View.GONE);
        this.secondOpenMenu.setVisibility(View.GONE);
    }

    private void hidePortraitMenu() {
        this.secondOpenMenu.setVisibility(View.GONE);
        this.portraitMenuLayout.setVisibility(View.GONE);
    }

    private void hideLandMenu() {
        this.landSecondOpenMenu.setVisibility(View.GONE);
        this.landMenuLayout.setVisibility(View.GONE);
    }

    private void showPortraitMenu() {
        // The guard stops a repeated call from restarting the slide-in on a menu that is already
        // showing. This is why callers hide first when they want the animation to replay.
        if (this.portraitMenuLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        this.portraitMenuLayout.setVisibility(View.VISIBLE);
        this.portraitMenuLayout.startAnimation(this.slideInAnimation);
    }

    private void showLandMenu() {
        if (this.landMenuLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        this.landMenuLayout.setVisibility(View.VISIBLE);
        this.landMenuLayout.startAnimation(this.slideInAnimation);
    }

    /**
     * Each door button closes both the portrait and landscape second-open menus, then opens door
     * index 0 or 1 through the confirm dialog. A tap on the menu itself goes to onClick, which
     * just closes both menus.
     */
    private void initPortraitOpenMenu(View view) {
        this.secondOpenMenu = view.findViewById(R.id.menu_second_open);
        ImageView openFirst = (ImageView) this.secondOpenMenu.findViewById(R.id.open1);
        ImageView openSecond = (ImageView) this.secondOpenMenu.findViewById(R.id.open2);
        openFirst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                DoorPreviewFragment.this.secondOpenMenu.setVisibility(View.GONE);
                DoorPreviewFragment.this.landSecondOpenMenu.setVisibility(View.GONE);
                DoorPreviewFragment.this.openDoor(0);
            }
        });
        openSecond.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                DoorPreviewFragment.this.secondOpenMenu.setVisibility(View.GONE);
                DoorPreviewFragment.this.landSecondOpenMenu.setVisibility(View.GONE);
                DoorPreviewFragment.this.openDoor(1);
            }
        });
        this.secondOpenMenu.setOnClickListener(this);
    }

    /**
     * Landscape twin of initPortraitOpenMenu. It looks up the same view id from the same root and
     * attaches the same handlers.
     */
    private void initLandOpenMenu(View view) {
        this.landSecondOpenMenu = view.findViewById(R.id.menu_second_open);
        ImageView openFirst = (ImageView) this.landSecondOpenMenu.findViewById(R.id.open1);
        ImageView openSecond = (ImageView) this.landSecondOpenMenu.findViewById(R.id.open2);
        openFirst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                DoorPreviewFragment.this.secondOpenMenu.setVisibility(View.GONE);
                DoorPreviewFragment.this.landSecondOpenMenu.setVisibility(View.GONE);
                DoorPreviewFragment.this.openDoor(0);
            }
        });
        openSecond.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                DoorPreviewFragment.this.secondOpenMenu.setVisibility(View.GONE);
                DoorPreviewFragment.this.landSecondOpenMenu.setVisibility(View.GONE);
                DoorPreviewFragment.this.openDoor(1);
            }
        });
        this.landSecondOpenMenu.setOnClickListener(this);
    }

    /**
     * Menu height is display height minus play window height minus function area height minus 200
     * pixels. For example, 1920 - 600 - 300 - 200 gives 820. The two heights come straight from
     * layout params, so they must be fixed pixel sizes for the result to hold.
     */
    private void adjustMenuHeight(View view) {
        int playWindowHeight = this.playWindowParent.getLayoutParams().height;
        int functionHeight = this.functionLayout.getLayoutParams().height;
        int menuHeight = ((WindowManager)this.getActivity().getSystemService("window")).getDefaultDisplay().getHeight() - playWindowHeight - functionHeight - 200;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.menuLayout.getLayoutParams();
        layoutParams.height = menuHeight;
        this.menuLayout.setLayoutParams(layoutParams);

    }

    /**
     * Requires the camera in that window to be a DirectBaseCamera whose login deviceID is a
     * decimal string. A cloud RTSPCamera would fail the cast.
     */
    private DeviceInfo getDeviceInfo(int windowIndex) {
        int deviceId = Integer.valueOf(((DirectBaseCamera)this.playWindow.getCamera(windowIndex)).loginParam.deviceID).intValue();
        return DeviceDao2.getInstance().getDeviceById(deviceId);
    }

    /**
     * Caches the layout views and registers this fragment with DeviceLoginHelper, TalkController
     * and DoorTalkManager. A tap on the empty root or landscape area brings back the matching menu
     * only when it is hidden.
     */
    public void initViews(View view) {
        this.rootLayout = (RelativeLayout)view.findViewById(R.id.root_layout);
        this.playWindowParent = view.findViewById(R.id.playwindow_parent);
        this.functionLayout = (RelativeLayout)view.findViewById(R.id.parent_fuction_layout);
        this.menuLayout = (RelativeLayout)view.findViewById(R.id.rl_menu_layout);
        this.portraitMenuLayout = (LinearLayout)view.findViewById(R.id.menu_layout);
        this.landMenuLayout = (RelativeLayout)view.findViewById(R.id.preview32_land_menu);
        this.landscapeLayout = (RelativeLayout)view.findViewById(R.id.door_landscapte_layout);
        this.controlLayout = (RelativeLayout)view.findViewById(R.id.door_preview_control_layout);
        this.playWindow = (PlayWindow)view.findViewById(R.id.playwindow);
        DeviceLoginHelper.getInstance().addListener(this);
        TalkController.getInstance().setListener(this);
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                if (DoorPreviewFragment.this.portraitMenuLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                DoorPreviewFragment.this.hidePortraitMenu();
                DoorPreviewFragment.this.showPortraitMenu();
            }
        });
        this.landscapeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                if (DoorPreviewFragment.this.landMenuLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                DoorPreviewFragment.this.hideLandMenu();
                DoorPreviewFragment.this.showLandMenu();
            }
        });
        DoorTalkManager.getInstance().init(this.getActivity(),this.playWindow,this);
    }

    @Override
    public void handleHostMessage(Message message) {}

    /**
     * Plays a cloud-side DeviceEntity behind the Wi-Fi gate. Platform value 2 goes through
     * presenter.playDevice, and every other value goes through playDirectByEntity. With
     * refreshMenu true, it also refreshes the menus, clears mute, and stops any talk on either
     * path, so talk does not continue against the device being replaced.
     */
    public void playDevice(final DeviceEntity device, final boolean refreshMenu) {
        this.runIfWifiAllowed(new Runnable() {
            public void run() {
                if (device.getDevPlatform() == 2) {
                    DoorPreviewFragment.this.presenter.playDevice(device);
                } else {
                    DoorPreviewFragment.this.presenter.playDirectByEntity(device);
                }

                DoorPreviewFragment.this.updateStreamIcon(device.getPreviewType());
                DoorPreviewFragment.this.deviceTitle.setText(device.getDeviceName());
                DoorPreviewFragment.this.showTitleHint();
                if (refreshMenu) {
                    DoorPreviewFragment.this.updateMenuVisibility();
                    DoorPreviewFragment.this.setSoundSelected(false);
                    if (DoorPreviewFragment.this.isTalking()) {
                        DoorPreviewFragment.this.stopTalking();
                        DoorPreviewFragment.this.presenter.resumeLiveAudio();
                    }

                    if (DoorTalkManager.getInstance().isTalking()) {
                        LogHelper.i("blue", "play before is mRTSPIsTalking", null);
                        DoorTalkManager.getInstance().toggleTalk(true,null);
                    }
                }

            }
        });
    }

    /**
     * Hides the unlock counter for the current orientation and replays the menu slide-in. The
     * counter comes back only when onAccessCaps reports true.
     */
    private void updateMenuVisibility() {
        if (this.isPortrait) {
            this.unlockNum.setVisibility(View.GONE);
            this.hidePortraitMenu();
            this.showPortraitMenu();
        } else {
            this.unlockNumLand.setVisibility(View.GONE);
            this.hideLandMenu();
            this.showLandMenu();
        }

    }

    /**
     * Despite its name, this opens the chosen door. The progress dialog stays up until
     * showOpenDoorResult dismisses it.
     */
    public void startPlayChannel(PushDeviceInfo channel, int doorIndex) {
        this.showProgress(this.getString(R.string.common_msg_wait), false);
        this.presenter.openDoor(channel, doorIndex);
    }

    /**
     * Opens DoorDeviceListActivity with request code 120, and onActivityResult handles the pick.
     * For "multiopen", the current channel is passed as "openChannels". A cloud camera sends its
     * channel entity id plus 1000000, so id 7 becomes 1000007. A direct camera sends the part type
     * of its channel 0.
     */
    public void openDeviceList(String type) {
        Intent intent = new Intent();
        ChannelEntity channelEntity;
        ArrayList<Integer> openChannels;
        int deviceId;
        PartStatus channel;
        if ("multiopen".equals(type)) {
            RTSPCamera rtspCamera;
            DirectBaseCamera directCamera;
            // An empty window 0 also lands in the else branch, because instanceof is false for
            // null. The cast of null succeeds and the null check below then skips the extra.
            if (this.playWindow.getCamera(0) instanceof RTSPCamera) {
                rtspCamera = (RTSPCamera)this.playWindow.getCamera(0);
                if (rtspCamera != null) {
                    channelEntity = ChannelDao.getInstance(this.getActivity(), AppSession.getInstance().getUsername(3)).getChannelBySNAndNum(rtspCamera.getSn(), rtspCamera.getChannelNum());
                    if (channelEntity != null) {
                        openChannels = new ArrayList<>();
                        // cloud channel ids are offset by 1000000
                        openChannels.add(channelEntity.getId() + 1000000);
                        intent.putIntegerArrayListExtra("openChannels", openChannels);
                    }
                }
            } else {
                directCamera = (DirectBaseCamera)this.playWindow.getCamera(0);
                if (directCamera != null) {
                    deviceId = Integer.parseInt(directCamera.loginParam.deviceID);
                    channel = ChannelDao2.getInstance().getChannel(deviceId, 0);
                    // When channel 0 is not yet stored, a default entry named "channel1" is
                    // synced, and the lookup is repeated once.
                    if (channel == null) {
                        ChannelDao2.getInstance().syncChannelNames(deviceId, new String[]{"channel1"});
                        channel = ChannelDao2.getInstance().getChannel(deviceId, 0);
                    }

                    if (channel != null) {
                        openChannels = new ArrayList<>();
                        openChannels.add(channel.getPartType());
                        intent.putIntegerArrayListExtra("openChannels", openChannels);
                    }
                }
            }
        }

        intent.putExtra("type", type);
        intent.setClass(this.getActivity(), DoorDeviceListActivity.class);
        this.startActivityForResult(intent, 120);
    }

    @Override
    public void onDomainResolved(String address, int port, String deviceId) {
        if (!this.isVisible()) {
            return;
        }
        this.onDeviceDisconnected(Integer.parseInt(deviceId));
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Portrait leaves fullscreen and shows the menu, function area and portrait menu. Landscape
     * enters fullscreen and shows the landscape and control layouts instead. The title bar is
     * visible only in portrait and only outside the two event-tab activities. In both orientations
     * the talk button is made visible, and the presenter resizes the play area.
     */
    public void updateLayoutForOrientation() {
        if (this.isPortrait) {
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!this.alarmBoxPushEvent) {
                boolean alarmBox = this.pushAlarmBox;
            }

            this.menuLayout.setVisibility(View.VISIBLE);
            this.functionLayout.setVisibility(View.VISIBLE);
            this.portraitMenuLayout.setVisibility(View.VISIBLE);
            this.landscapeLayout.setVisibility(View.GONE);
            this.controlLayout.setVisibility(View.GONE);
            this.controlsHidden = false;
            if (!(this.getActivity() instanceof DoorPushEventsTabActivity) && !(this.getActivity() instanceof EventsTabActivity)) {
                this.titleView.setVisibility(View.VISIBLE);
            } else {
                this.titleView.setVisibility(View.GONE);
            }
        } else {
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!this.alarmBoxPushEvent) {
                boolean alarmBox = this.pushAlarmBox;
            }

            this.menuLayout.setVisibility(View.GONE);
            this.functionLayout.setVisibility(View.GONE);
            this.portraitMenuLayout.setVisibility(View.GONE);
            this.landscapeLayout.setVisibility(View.VISIBLE);
            this.controlLayout.setVisibility(View.VISIBLE);
            this.controlsHidden = true;
            this.titleView.setVisibility(View.GONE);
        }

        this.portraitTalkButton.setVisibility(View.VISIBLE);
        this.presenter.adjustLayout(this.isPortrait);
    }

    @Override
    public void onOpenClick(int windowIndex) {
        this.openDeviceList("singleopen");
    }

    /**
     * Reads the alarm-box flags before building views. "isAlarmBoxPushEvent" wins, so only one of
     * alarmBoxPushEvent and pushAlarmBox is stored. The init calls must stay in this order:
     * initViews finds playWindow for the rest, and the sound buttons must exist before the talk
     * inits call setTalkUi. When initPortraitTalk runs, landTalkButton is still null, so only
     * initLandTalk's setTalkUi call actually styles the buttons.
     */
    public void initUi(View view) {
        Bundle arguments = this.getArguments();
        if (arguments != null && arguments.getBoolean("isAlarmBoxPushEvent", false)) {
            this.alarmBoxPushEvent = arguments.getBoolean("isAlarmBoxPushEvent", false);
            this.presenter.setAlarmBox(true);
        } else if (arguments != null && arguments.getBoolean("isPushAlarmBox", false)) {
            this.pushAlarmBox = arguments.getBoolean("isPushAlarmBox", false);
            this.presenter.setAlarmBox(true);
        }

        this.titleView = view.findViewById(R.id.title);
        TextView titleCenter = (TextView)view.findViewById(R.id.title_center);
        titleCenter.setText(R.string.mian_menu_door);
        View titleLeft = view.findViewById(R.id.title_left_image);
        titleLeft.setOnClickListener(this);
        View titleRight = view.findViewById(R.id.title_right_image);
        titleRight.setOnClickListener(this);
        titleRight.setVisibility(View.VISIBLE);
        if (this.pushAlarmBox) {
            titleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
            titleRight.setVisibility(View.INVISIBLE);
        }

        this.initViews(view);
        this.initPortraitControls(view);
        this.initPortraitTalk(view);
        this.initLandControls(view);
        this.initLandTalk(view);
        this.initDeviceTitle(view);
        this.initPortraitOpenMenu(view);
        this.initLandOpenMenu(view);
    }

    @Override
    public void onTalkResult(String result, int errorCode, String extra) {
        LogHelper.i("blue", "rtsp talk result_var1: " + result + "var2: " + errorCode, null);
        this.dismissProgress();
        this.presenter.resumeLiveAudio();
        if (result.equals("1")) {
            this.isTalking = true;
            DoorTalkManager.getInstance().setTalking(true);
            this.setTalkUi(true);
            return;
        }
        if (result.equals("-1")) {
            if (errorCode == 7) {
                this.showToastResource(R.string.door_paas_talk_pwd_error);
            } else {
                this.showToastResource(R.string.preview_talk_failed);
            }
            this.isTalking = false;
            DoorTalkManager.getInstance().setTalking(false);
            this.setTalkUi(false);
            return;
        }
        this.isTalking = false;
        DoorTalkManager.getInstance().setTalking(false);
        this.setTalkUi(false);
        this.showToastResource(R.string.preview_talk_failed);
    }

    @Override
    public void onTalkStarted(final int result, final int windowIndex, final int talkIndex, final TalkResult talkResult) {
        if (!this.isVisible()) {
            return;
        }
        LogHelper.d("blue", "onStartTalkResult:" + result, null);
        this.dismissProgress();
        if (result == 0) {
            this.handleTalkResult(result);
            this.talkWindowIndex = talkIndex;
        } else if(result == -4) {
            this.showToast(this.getResources().getString(R.string.preview_talk_already_opend));
            if(this.pendingChannel == null || this.pendingChannel.getPreviewMode() == 0) {
                return;
            }

            this.updateMenuVisibility();
        } else {
            this.talkWindowIndex = -1;
            this.showToast(ErrorMessageUtils.getErrorMessage(result, this.getActivity()));
            this.talkPending = false;
            this.pushMsgId = null;
            if(this.pendingChannel == null || this.pendingChannel.getPreviewMode() == 0) {
                return;
            }

            this.updateMenuVisibility();
        }

    }

    @Override
    public void onTalkError(final int result) {
        if (!this.isVisible()) {
            return;
        }

        LogHelper.d("blue", "onStopTalkResult:" + result, null);
        this.dismissProgress();
        if(result == 0) {
            this.resetTalking();
        }

        this.talkWindowIndex = -1;
        this.talkPending = false;
        this.pushMsgId = null;
    }

    @Override
    public void onDeviceDisconnected() {
        if(this.getActivity() != null) {
            if(!this.isVisible()) {
                return;
            }

            this.talkWindowIndex = -1;
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    DoorPreviewFragment.this.showProgress(R.string.common_msg_wait, false);
                    DoorPreviewFragment.this.presenter.postStopEvent(false, DoorPreviewFragment.this.talkPending, DoorPreviewFragment.this.pushMsgId);
                }
            });
        }

    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onTimerMessage(int what) {
        this.sendMessage(this.handler, what, null);
    }

    @Override
    public void onRecordStop(int windowIndex, int errorCode) {
        if (!this.isVisible()) {
            return;
        }
        this.setRecordingState(false, windowIndex, errorCode);
    }

    @Override
    public void onCameraRemoved(int windowIndex, boolean stopped) {
        if (stopped) {
            this.setRecordingState(false, windowIndex, 0);
        }
    }

    @Override
    public void onAudioStateChanged(boolean enabled) {
    }

    @Override
    public void onDialingAborted(long delay) {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                DoorPreviewFragment.this.showProgress(R.string.common_msg_connecting, false);
                DoorPreviewFragment.this.presenter.postStopEvent(true, DoorPreviewFragment.this.talkPending, DoorPreviewFragment.this.pushMsgId);
            }
        }, 1000L);
    }

    @Override
    public void onAccessCaps(boolean result) {
        if(this.playWindow.getCamera(0) == null) {
            if(this.pendingChannel == null || this.pendingChannel.getPreviewMode() != 1) {
                LogHelper.d("blue", "onQueryStateResult camera null or sound not only", null);
                return;
            }

            LogHelper.d("blue", "onQueryStateResult camera null and sound only", null);
            if(result) {
                this.unlockNum.setVisibility(View.VISIBLE);
                this.unlockNumLand.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            LogHelper.d("blue", "onQueryStateResult not return, result =" + result, null);
            if(result) {
                this.unlockNum.setVisibility(View.VISIBLE);
                this.unlockNumLand.setVisibility(View.VISIBLE);
                return;
            }
        }

        this.unlockNum.setVisibility(View.GONE);
        this.unlockNumLand.setVisibility(View.GONE);
    }

    public void showTitleHint() {
        this.titleHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLockClick(int windowIndex) {
        LogHelper.i("blue", "onClickLock", null);
        if (this.playWindow.getCamera(windowIndex) != null && this.playWindow.getCamera(windowIndex) instanceof RTSPCamera) {
            CloudPwdDialogFragment fragment = new CloudPwdDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("devSN", ((RTSPCamera) this.playWindow.getCamera(windowIndex)).getSn());
            bundle.putBoolean("needDeleteForgetPwd", true);
            fragment.setArguments(bundle);
            fragment.show(this.getFragmentManager(), "cloudPwdDialogFragment");
        }
    }

    /**
     * Direct-path talk toggle. Starting needs a played stream and a DeviceInfo for window 0, and
     * live audio is closed before the start request. Stopping posts a user stop and refreshes the
     * menus only for a pending channel whose preview mode is not 0. The progress shown here is
     * dismissed by the talk callbacks.
     */
    public void toggleTalk(View view) {
        if (!this.isTalking()) {
            if (!this.presenter.isStreamPlayed(0)) {
                return;
            }
            DeviceInfo deviceInfo = this.getDeviceInfo(0);
            if (deviceInfo == null) {
                return;
            }

            this.presenter.closeAudio();
            this.showProgress(R.string.common_msg_connecting, false);
            this.presenter.postDoorEvent(deviceInfo, this.talkPending, this.pushMsgId);
        } else {
            this.showProgress(R.string.common_msg_connecting, false);
            this.presenter.postStopEvent(true, this.talkPending, this.pushMsgId);
            if (this.pendingChannel == null || this.pendingChannel.getPreviewMode() == 0) {
                return;
            }

            this.updateMenuVisibility();
        }

    }

    public void initPortraitControls(View view) {
        this.soundButton = (ImageView)view.findViewById(R.id.preview_sound);
        this.soundButton.setOnClickListener(this);
        ImageView snapshotButton = (ImageView)view.findViewById(R.id.preview_snapshot);
        snapshotButton.setOnClickListener(this);
        this.previewRecord = view.findViewById(R.id.preview_record);
        this.previewRecord.setOnClickListener(this);
        this.streamButton = (ImageView)view.findViewById(R.id.preview_stream);
        this.streamButton.setOnClickListener(this);
    }

    /**
     * Clears window 0 through the presenter and blanks the title. Callers hide the title hint and
     * deal with talk themselves.
     */
    public void closeDevice() {
        this.presenter.clearFirstWindow();
        this.deviceTitle.setText("");
    }

    @Override
    public void onPlayError(final int stateResId) {
        if (this.getActivity() == null) {
            return;
        }
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (DoorPreviewFragment.this.playWindow.getCamera(0) instanceof RTSPCamera) {
                    RTSPCamera camera = (RTSPCamera) DoorPreviewFragment.this.playWindow.getCamera(0);
                    DeviceEntity device = DeviceDao.getInstance(DoorPreviewFragment.this.getActivity(),
                            AppSession.getInstance().getUsername(3)).getDeviceBySN(camera.getSn());
                    if (device != null) {
                        if (stateResId == 4) {
                            DoorPreviewFragment.this.deviceTitle.setText(device.getDeviceName());
                        } else {
                            DoorPreviewFragment.this.deviceTitle.setText(DoorPreviewFragment.this.getString(stateResId) + "-" + device.getDeviceName());
                        }
                    }
                }
            }
        });
    }

    /**
     * Works only in landscape. When the controls are showing it hides them; when they are hidden
     * it shows them, unless a deferred hide is pending.
     */
    public void toggleControls() {
        if (this.isPortrait) {
            return;
        }

        if (this.controlsHidden) {
            this.hideControls();
        } else if (!this.landHideDeferred) {
            this.showControls();
        }

    }

    /**
     * Posts to the UI thread, where runOnUiThread runs immediately if already there. It writes
     * isTalking, swaps the talk icons, and enables the sound buttons only while talking (full
     * opacity); otherwise they are half transparent and disabled. The null check covers calls made
     * during view setup before both talk buttons exist.
     */
    public void setTalkUi(final boolean talking) {
        if (this.getActivity() == null) {
            return;
        }
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                DoorPreviewFragment.this.isTalking = talking;
                if (DoorPreviewFragment.this.portraitTalkButton != null && DoorPreviewFragment.this.landTalkButton != null) {
                    if (DoorPreviewFragment.this.isTalking) {
                        DoorPreviewFragment.this.portraitTalkButton.setImageResource(R.drawable.vto_livepreview_body_call_h);
                        DoorPreviewFragment.this.landTalkButton.setImageResource(R.drawable.horizontal_livepreview_body_call_h);
                        DoorPreviewFragment.this.landSoundButton.setAlpha(1.0F);
                        DoorPreviewFragment.this.landSoundButton.setEnabled(true);
                        DoorPreviewFragment.this.soundButton.setAlpha(1.0F);
                        DoorPreviewFragment.this.soundButton.setEnabled(true);
                    } else {
                        DoorPreviewFragment.this.portraitTalkButton.setImageResource(R.drawable.vto_livepreview_body_call_n);
                        DoorPreviewFragment.this.landTalkButton.setImageResource(R.drawable.horizontal_livepreview_body_call_n);
                        DoorPreviewFragment.this.landSoundButton.setAlpha(0.5F);
                        DoorPreviewFragment.this.landSoundButton.setEnabled(false);
                        DoorPreviewFragment.this.soundButton.setAlpha(0.5F);
                        DoorPreviewFragment.this.soundButton.setEnabled(false);
                    }
                }

            }
        });
    }

    /**
     * Result 0 marks talk on. Any other value marks it off and shows the mapped error. Live audio
     * resumes and progress closes in both cases.
     */
    public void handleTalkResult(int result) {
        if (result == 0) {
            this.setTalkUi(true);
        } else {
            this.setTalkUi(false);
            this.showToast(ErrorMessageUtils.getErrorMessage(result, this.getActivity()));
        }

        this.presenter.resumeLiveAudio();
        this.dismissProgress();
    }

    public void initPortraitTalk(View view) {
        this.unlockNum = (TextView)view.findViewById(R.id.unlock_num);
        this.unlockNum.setVisibility(View.GONE);
        this.portraitTalkButton = (ImageView)view.findViewById(R.id.menu_starttalk);
        this.setTalkUi(false);
        this.portraitTalkButton.setOnClickListener(this);
        ImageView unlockButton = (ImageView)view.findViewById(R.id.menu_unlock);
        unlockButton.setOnClickListener(this);
    }

    public void hideTitleHint() {
        this.titleHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Result 0 counts as success; every other value shows the failure toast.
     */
    public void showOpenDoorResult(int result) {
        this.dismissProgress();
        this.showToastResource((result == 0) ? R.string.open_door_success : R.string.open_door_failed);
    }

    public void initLandControls(View view) {
        this.landSoundButton = (ImageView)view.findViewById(R.id.land_sound);
        this.landSoundButton.setOnClickListener(this);
        ImageView snapshotButton = (ImageView)view.findViewById(R.id.land_snapshot);
        snapshotButton.setOnClickListener(this);
        this.landRecord = view.findViewById(R.id.land_record);
        this.landRecord.setOnClickListener(this);
        this.landStreamButton = (ImageView)view.findViewById(R.id.land_streamtype);
        this.landStreamButton.setOnClickListener(this);
    }

    /**
     * The portrait talk button is shown and hidden together with the landscape controls, so it
     * does not float over the bare video.
     */
    public void showControls() {
        this.landscapeLayout.setVisibility(View.VISIBLE);
        this.controlLayout.setVisibility(View.VISIBLE);
        this.portraitTalkButton.setVisibility(View.VISIBLE);
        this.controlsHidden = true;
    }

    public void initLandTalk(View view) {
        this.unlockNumLand = (TextView)view.findViewById(R.id.unlock_num_land);
        this.unlockNumLand.setVisibility(View.GONE);
        this.landTalkButton = (ImageView)view.findViewById(R.id.bar_starttalk);
        this.setTalkUi(false);
        this.landTalkButton.setOnClickListener(this);
        ImageView unlockButton = (ImageView)view.findViewById(R.id.bar_unlock);
        unlockButton.setOnClickListener(this);
    }

    /**
     * During a direct talk, the door is looked up with TalkController's state used as a device id.
     * Otherwise it uses window 0's device, and only when that stream is playing. The device must
     * be a PushDeviceInfo for the cast. Nothing opens until the user confirms the dialog.
     */
    public void openDoor(final int doorIndex) {
        DeviceInfo deviceInfo;
        if(this.isTalking) {
            deviceInfo = DeviceDao2.getInstance().getDeviceById(TalkController.getInstance().getState());
        } else if(this.presenter.isStreamPlayed(0)) {
            deviceInfo = this.getDeviceInfo(0);
        } else {
            deviceInfo = null;
        }

        if(deviceInfo == null) {
            return;
        }

        final PushDeviceInfo channel = (PushDeviceInfo)deviceInfo;
        (new CommonAlertDialog.Builder(this.getActivity())).setMessage(R.string.door_open_makesure).setCancelable(false).setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
            public void onClick(CommonAlertDialog dialog, int which) {
                DoorPreviewFragment.this.startPlayChannel(channel, doorIndex);
            }
        }).setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Finds the title hint views, wires the close icon to closeDevice plus hiding the hint, and
     * builds the drag-to-close popup that sits over the top of the play window.
     */
    public void initDeviceTitle(View view) {
        this.titleHint = (RelativeLayout)view.findViewById(R.id.title_hint);
        this.deviceTitle = (TextView)view.findViewById(R.id.device_title);
        this.recordIcon = (ImageView)view.findViewById(R.id.record_icon);
        this.closeDeviceIcon = (ImageView)view.findViewById(R.id.close_device_icon);
        this.closeDeviceIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                DoorPreviewFragment.this.closeDevice();
                DoorPreviewFragment.this.hideTitleHint();
            }
        });
        View popupView = View.inflate(this.getActivity(), R.layout.door_preview_delete_window, null);
        // Clearing the selection on dismiss keeps a later drag from closing the device by
        // accident.
        this.deletePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                DoorPreviewFragment.this.deletePopup.getContentView().setSelected(false);
            }
        });
    }

    public void hideControls() {
        this.landscapeLayout.setVisibility(View.GONE);
        this.controlLayout.setVisibility(View.GONE);
        this.portraitTalkButton.setVisibility(View.GONE);
        this.controlsHidden = false;
    }

    /**
     * Full UI reset after a talk ends: talk buttons off, live audio back on, mute cleared,
     * progress closed.
     */
    public void resetTalking() {
        this.setTalkUi(false);
        this.presenter.resumeLiveAudio();
        this.setSoundSelected(false);
        this.dismissProgress();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        super.onMessageEvent(event);
        Bundle extras = event.getExtras();
        if(extras != null && "IsNewPwd".equals(extras.getString("IsNewPwd"))) {
            LogHelper.i("blue", "doorpreview cloud confirm pwd", null);
            RTSPCamera camera = (RTSPCamera)this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex());
            camera.setEncrypt(true);
            camera.setPsk(CryptoUtils.encode(extras.getString("CloudPwd")));
            this.playWindow.addCamera(this.playWindow.getSelectedWindowIndex(), camera);
            this.presenter.playSelectedCamera(CryptoUtils.encode(extras.getString("CloudPwd")));
        }
    }

    /**
     * Value 2 selects the "clear" icons; any other value, such as the 3 passed by playDeviceById,
     * selects the "smooth" icons. Both orientations are updated on the UI thread.
     */
    public void updateStreamIcon(final int streamType) {
        if (this.getActivity() == null) {
            return;
        }
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ImageView landButton;
                int landIcon;
                if (streamType == 2) {
                    DoorPreviewFragment.this.streamButton.setImageResource(R.drawable.vto_livepreview_body_clear_n);
                    landButton = DoorPreviewFragment.this.landStreamButton;
                    landIcon = R.drawable.horizontal_livepreview_body_clear_n;
                } else {
                    DoorPreviewFragment.this.streamButton.setImageResource(R.drawable.vto_livepreview_body_smooth_n);
                    landButton = DoorPreviewFragment.this.landStreamButton;
                    landIcon = R.drawable.horizontal_livepreview_body_smooth_n;
                }

                landButton.setImageResource(landIcon);
            }
        });
    }



    /**
     * Plays a direct device by id; -1 is ignored. Before the lookup, it refreshes the menus, stops
     * the talk if the direct-path flag is set, and clears mute. The Wi-Fi gate then wraps the
     * capability query, the stream icon, the replay with stream value 3, and the title. When the
     * lookup fails, currentChannel becomes null and nothing plays.
     */
    public void playDeviceById(final int deviceId) {
        if (deviceId == -1) {
            return;
        }

        this.updateMenuVisibility();
        if (this.isTalking()) {
            this.stopTalking();
            this.presenter.resumeLiveAudio();
        }

        this.setSoundSelected(false);
        final PushDeviceInfo channel = (PushDeviceInfo)DeviceDao2.getInstance().getDeviceById(deviceId);
        this.currentChannel = channel;
        if (channel == null) {
            return;
        }
        this.runIfWifiAllowed(new Runnable() {
            public void run() {
                (new AccessCapsTask(channel, DoorPreviewFragment.this)).execute(new String[0]);
                DoorPreviewFragment.this.updateStreamIcon(3);
                DoorPreviewFragment.this.presenter.replayDirectDevice(deviceId, 3);
                DoorPreviewFragment.this.deviceTitle.setText(channel.getName());
                DoorPreviewFragment.this.showTitleHint();

            }
        });
    }

    /**
     * Keeps the portrait and landscape sound buttons in step. Selected means muted.
     */
    private void setSoundSelected(boolean selected) {
        this.soundButton.setSelected(selected);
        this.landSoundButton.setSelected(selected);
    }

    /**
     * Direct-path mute toggle, active only while isTalking is set. When the presenter reports live
     * audio idle, it calls stopLiveAudio and marks the buttons selected; otherwise it starts live
     * audio and clears the selection.
     */
    public void toggleSound() {
        if (!this.isTalking()) {
            return;
        }
        boolean muted = false;
        if (this.presenter.isLiveAudioIdle()) {
            this.presenter.stopLiveAudio();
            muted = true;
        } else {
            this.presenter.startLiveAudio();
        }

        this.setSoundSelected(muted);
    }

    /**
     * Never shown on alarm-box screens. The vertical offset of minus the play window's height
     * moves the drop-down from below the window up to its top edge.
     */
    public void showPopupAt(int windowIndex) {
        if (!this.pushAlarmBox) {
            if (this.alarmBoxPushEvent) {
                return;
            }

            this.deletePopup.showAsDropDown(this.playWindow, 0, -this.playWindow.getHeight());
        }
    }

    /**
     * The drag counts as over the popup while y, in screen coordinates, is no lower than the
     * popup's bottom edge. For example, with the window top at 300 and a popup 120 high, y 420
     * selects it and y 421 clears it.
     */
    public void updatePopupSelection(int windowIndex, float x, float y) {
        if (!this.deletePopup.isShowing()) {
            return;
        }
        int[] location = new int[2];
        this.playWindow.getLocationOnScreen(location);
        if (y <= (float)(location[1] + this.deletePopup.getContentView().getHeight())) {
            this.deletePopup.getContentView().setSelected(true);
        } else {
            this.deletePopup.getContentView().setSelected(false);
        }

    }

    /**
     * Dropping a window on the selected popup closes the device, hides the title, refreshes the
     * menus and stops talk on both paths. The popup is then deselected and dismissed either way.
     * It always returns false.
     */
    public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
        if (this.deletePopup != null) {
            if (this.deletePopup.getContentView().isSelected()) {
                LogHelper.d("blue", "onMoveWindowEnd close start", null);
                this.closeDevice();
                this.hideTitleHint();
                this.updateMenuVisibility();
                this.stopTalking();
                this.resetTalkUi();
                LogHelper.d("blue", "onMoveWindowEnd close end", null);
            }

            this.deletePopup.getContentView().setSelected(false);
            this.dismissPopup(this.deletePopup);
        }

        return false;
    }

    /**
     * Starting a recording starts the presenter's timer. Stopping cancels the timers, hides the
     * record icon and toasts either "finished" or, for a nonzero errorCode, "storage full". Both
     * record buttons mirror the state.
     */
    public void setRecordingState(boolean recording, int windowIndex, int errorCode) {
        if (recording) {
            this.presenter.startCloudTimer();
        } else {
            this.getString(R.string.pb_record_finish);
            String message = this.getString(errorCode != 0 ? R.string.common_msg_sdcard_full : R.string.pb_record_finish);
            this.presenter.cancelTimers();
            this.recordIcon.setVisibility(View.GONE);
            this.showToast(message);
        }

        this.previewRecord.setSelected(recording);
        this.landRecord.setSelected(recording);
    }

    /**
     * Ignored until window 0's stream plays. The new stream type is left to the presenter.
     */
    public void toggleStream() {
        if (!this.presenter.isStreamPlayed(0)) {
            return;
        }
        this.presenter.switchStreamType();
    }

    /**
     * The mount check comes before the space check, so an unmounted card reports "no card" rather
     * than "full". It returns true only when both pass.
     */
    public boolean checkStorage() {
        int messageId = 0;
        if (!StorageUtils.isExternalStorageMounted()) {
            messageId = R.string.common_msg_no_sdcard;
        } else if (!StorageUtils.hasEnoughSpace()) {
            messageId = R.string.common_msg_sdcard_full;
        }

        if (messageId != 0) {
            this.showToastResource(messageId);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The stream check looks at window 0, but the snapshot is taken from the selected window.
     */
    public void snapshot() {
        if (!this.presenter.isStreamPlayed(0)) {
            return;
        }

        if (!this.checkStorage()) {
            return;
        }

        this.presenter.takeSnapshot(this.playWindow.getSelectedWindowIndex());
    }

    /**
     * Stops a running recording. Otherwise, for a direct camera with a known channel, it logs in
     * to get a handle, asks the device for a key frame on the camera's channel, and releases the
     * login by channel id. Recording on window 0 then starts and the UI marks it.
     */
    public void toggleRecord() {
        if (!this.presenter.isStreamPlayed(0)) {
            return;
        }

        if (!this.checkStorage()) {
            return;
        }

        if (this.presenter.isRecording(0)) {
            this.presenter.stopRecord(0);
        } else {
            if (!(this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
                DirectBaseCamera camera = (DirectBaseCamera) this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex());
                if (currentChannel != null) {
                    INetSDK.MakeKeyFrame(DeviceLoginHelper.getInstance().loginDevice(currentChannel).handle, camera.channel, 0);
                    LoginManager.instance().release(String.valueOf(currentChannel.getId()));
                }
            }

            this.presenter.startRecord(0);
            this.setRecordingState(true, 0, 0);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 120 && data != null) {
            int channelId = data.getExtras().getInt("channelId");
            if (channelId >= 1000000) {
                ChannelEntity channelEntity = ChannelDao.getInstance(this.getActivity(), AppSession.getInstance().getUsername(3)).getChannelEntityById(channelId - 1000000);
                if (channelEntity != null) {
                    DeviceEntity device = DeviceDao.getInstance(this.getActivity(), AppSession.getInstance().getUsername(3)).getDeviceBySN(channelEntity.getDeviceSN());
                    if (device != null) {
                        this.playWindow.removeCamera(0);
                        this.playDevice(device, true);
                        return;
                    }
                }
            } else {
                DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
                if (deviceInfo != null) {
                    this.playDeviceById(deviceInfo.getId());
                    return;
                }
            }

            int deviceId = data.getExtras().getInt("gIds");
            DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
            if (deviceInfo != null) {
                this.playDeviceById(deviceInfo.getId());
                return;
            }

            String previewType = data.getStringExtra("previewType");
            if (previewType != null && previewType.equals("cloud")) {
                String deviceSn = data.getStringExtra("deviceSN");
                DeviceEntity device = DeviceDao.getInstance(this.getActivity(), AppSession.getInstance().getUsername(3)).getDeviceBySN(deviceSn);
                if (device != null) {
                    this.playDevice(device, false);
                    return;
                }
            }
        }

        // Result 200 carries channel ids. The first id is resolved to a stored channel, whose part
        // type is then used as the channel id to find its device. Result 1000 carries a device id
        // directly, and a missing one becomes -1, which playDeviceById ignores.
        if (200 == resultCode && data != null) {
            ArrayList<Integer> channelIds = data.getExtras().getIntegerArrayList("gIds");
            if (channelIds == null) {
                return;
            }

            PartStatus channel = ChannelDao2.getInstance().getChannelById(channelIds.get(0).intValue());
            if (channel == null) {
                return;
            }

            DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channel.getPartType());
            if (deviceInfo == null) {
                return;
            }

            this.playDeviceById(deviceInfo.getId());
        } else if (1000 == resultCode && data != null) {
            this.playDeviceById(data.getIntExtra("gIds", -1));
        }

    }

    @Override
    public void onClick(final View view) {
        switch(view.getId()) {
            case R.id.land_sound:
            case R.id.preview_sound:
                // Cloud devices mute through DoorTalkManager's sampled audio, and direct devices
                // through the presenter's live audio.
                if (DoorTalkManager.getInstance().isPaasDevice()) {
                    this.toggleLandSound();
                } else {
                    this.toggleSound();
                }

                if (this.portraitMenuLayout.getVisibility() == View.GONE) {
                    this.hidePortraitMenu();
                    this.showPortraitMenu();
                }
                break;
            case R.id.menu_second_open:
                this.secondOpenMenu.setVisibility(View.GONE);
                this.landSecondOpenMenu.setVisibility(View.GONE);
                break;
            case R.id.menu_unlock:
                if (this.secondOpenMenu.getVisibility() == View.VISIBLE) {
                    this.secondOpenMenu.setVisibility(View.GONE);
                } else {
                    // Unlock is refused for cloud cameras. With the unlock counter showing, the
                    // two-door menu opens; otherwise door 0 is opened through the confirm dialog.
                    if (this.playWindow.getCamera(0) != null && this.playWindow.getCamera(0) instanceof RTSPCamera) {
                        this.showToastResource(R.string.livepreview_function_paas_not_support);
                        return;
                    }
                    if (this.unlockNum.getVisibility() == View.VISIBLE) {
                        this.secondOpenMenu.setVisibility(View.VISIBLE);
                        this.secondOpenMenu.startAnimation(this.slideInAnimation);
                    } else {
                        this.openDoor(0);
                    }
                }
                break;
            case R.id.bar_unlock:
                if (this.landSecondOpenMenu.getVisibility() == View.VISIBLE) {
                    this.landSecondOpenMenu.setVisibility(View.GONE);
                    return;
                }

                if (this.playWindow.getCamera(0) != null && this.playWindow.getCamera(0) instanceof RTSPCamera) {
                    this.showToastResource(R.string.livepreview_function_paas_not_support);
                    return;
                }

                if (this.unlockNumLand.getVisibility() == View.VISIBLE) {
                    this.hideLandMenu();
                    this.landSecondOpenMenu.setVisibility(View.VISIBLE);
                    this.landSecondOpenMenu.startAnimation(this.slideInAnimation);
                } else {
                    this.openDoor(0);
                }
                break;
            case R.id.land_streamtype:
            case R.id.preview_stream:
                this.toggleStream();
                if (this.portraitMenuLayout.getVisibility() == View.GONE) {
                    this.hidePortraitMenu();
                    this.showPortraitMenu();
                }
                break;
            case R.id.land_snapshot:
            case R.id.preview_snapshot:
                this.snapshot();
                if (this.portraitMenuLayout.getVisibility() == View.GONE) {
                    this.hidePortraitMenu();
                    this.showPortraitMenu();
                }
                break;
            case R.id.land_record:
            case R.id.preview_record:
                this.toggleRecord();
                if (this.portraitMenuLayout.getVisibility() == View.GONE) {
                    this.hidePortraitMenu();
                    this.showPortraitMenu();
                }
                break;
            case R.id.title_right_image:
                this.openDeviceList("singleopen");
                break;
            case R.id.menu_starttalk:
            case R.id.bar_starttalk:
                // Talk is allowed when window 0 is playing, when no push channel is pending, or
                // when the pending channel's preview mode is not 0.
                if ((this.presenter.isStreamPlayed(0) || this.pendingChannel == null || this.pendingChannel.getPreviewMode() != 0)) {
                    HiPermission.create(this.getActivity()).checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback() {
                        public void onClose() {
                        }

                        public void onFinish() {
                        }

                        public void onDeny(String permission, int position) {
                        }

                        public void onGuarantee(String permission, int position) {
                            LogHelper.i("blue", "talk click", null);
                            // A running cloud talk is stopped. A running direct talk falls through
                            // to toggleTalk, which stops it. With nothing running, a cloud device
                            // needs a playing selected window and the "AudioTalk" ability, and its
                            // talk starts with the camera's own key. Any other device starts a
                            // direct talk through toggleTalk.
                            if (DoorTalkManager.getInstance().isTalking()) {
                                LogHelper.i("blue", "talk click mRTSPIsTalking true", null);
                                DoorTalkManager.getInstance().toggleTalk(true,null);
                            } else {
                                LogHelper.i("blue", "talk click mRTSPIsTalking false", null);
                                if (DoorPreviewFragment.this.isTalking()) {
                                    LogHelper.i("blue", "talk click mIsTalking true", null);
                                } else {
                                    LogHelper.i("blue", "talk click mIsTalking false", null);
                                    if (DoorTalkManager.getInstance().isPaasDevice()) {

                                        if (!DoorPreviewFragment.this.playWindow.isStreamPlayed(DoorPreviewFragment.this.playWindow.getSelectedWindowIndex())) {
                                            return;
                                        }
                                        if (!DoorTalkManager.getInstance().hasAbility("AudioTalk",null)) {
                                            DoorPreviewFragment.this.showToastResource(R.string.livepreview_function_paas_not_support);
                                            return;
                                        }

                                        DoorPreviewFragment.this.presenter.closeAudio();
                                        LogHelper.i("blue", "talk click paas true", null);
                                        RTSPCamera rtspCamera = (RTSPCamera) DoorPreviewFragment.this.playWindow.getCamera(DoorPreviewFragment.this.playWindow.getSelectedWindowIndex());
                                        DeviceEntity baseDevice = DeviceDao.getInstance(DoorPreviewFragment.this.getActivity(),
                                                AppSession.getInstance().getUsername(3)).getDeviceBySN(rtspCamera.getSn());
                                        DoorTalkManager.getInstance().setPendingPsk(rtspCamera.isEncrypt(),rtspCamera.getPsk());
                                        DoorTalkManager.getInstance().toggleTalk(false,baseDevice);
                                        return;
                                    } else {
                                        LogHelper.i("blue", "talk click paas false", null);
                                    }
                                }

                                DoorPreviewFragment.this.toggleTalk(view);
                            }

                        }
                    });
                }
                break;

            case R.id.title_left_image:
                // On the alarm-box part screen, back replaces this fragment with PartEditFragment
                // instead of the normal back handling. The host activity must then be a
                // PartDetailActivity.
                if (this.pushAlarmBox) {
                    ((PartDetailActivity) this.getActivity()).switchFragment(new PartEditFragment(), -1);
                    return;
                }

                FragmentUtils.handleBackPressed(this);
        }

    }

    @Override
    public void onTalkStart() {
        // Cloud talk is connecting. The progress shown here is closed by onTalkResult.
        this.showProgress(R.string.common_msg_wait, false);
    }

    /**
     * Cloud-path counterpart of onTalkError. It also clears DoorTalkManager's flag.
     */
    @Override
    public void onTalkStop() {
        // While hidden, nothing is reset, so both talk flags keep their old values.
        LogHelper.d("blue", "onStopTalkResult paas", null);
        if (!this.isVisible()) {
            return;
        }
        this.resetTalking();
        DoorTalkManager.getInstance().setTalking(false);
        this.talkWindowIndex = -1;
        this.talkPending = false;
        this.pushMsgId = null;
    }

    /**
     * Cloud-path mute toggle, used for both orientations despite its name. It works only while
     * DoorTalkManager reports a talk, pausing sampled audio when enabled and resuming it
     * otherwise.
     */
    public void toggleLandSound() {
        if (!DoorTalkManager.getInstance().isTalking()) {
            return;
        }

        boolean muted;
        if (DoorTalkManager.getInstance().isAudioEnabled()) {
            DoorTalkManager.getInstance().pauseSampleAudio();
            muted = true;
        } else {
            DoorTalkManager.getInstance().resumeSampleAudio();
            muted = false;
        }

        this.setSoundSelected(muted);
    }

    /**
     * On the UI thread, the running direct talk is stopped only when talkWindowIndex equals the
     * given id. Then, for a direct camera in window 0 whose login deviceID equals that id, the
     * stream stops and the refresh state and a disconnected toast are shown. Cloud cameras and
     * other devices are left playing.
     */
    public void onDeviceDisconnected(final int deviceId) {
        if (this.getActivity() == null) {
            return;
        }

        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (DoorPreviewFragment.this.isTalking && DoorPreviewFragment.this.talkWindowIndex == deviceId) {
                    DoorPreviewFragment.this.showProgress(R.string.common_msg_connecting, false);
                    DoorPreviewFragment.this.presenter.postStopEvent(true, DoorPreviewFragment.this.talkPending, DoorPreviewFragment.this.pushMsgId);
                    DoorPreviewFragment.this.setTalkUi(false);
                    DoorPreviewFragment.this.setSoundSelected(false);
                }

                if(!(DoorPreviewFragment.this.playWindow.getCamera(0) instanceof RTSPCamera)) {
                    DirectBaseCamera camera = (DirectBaseCamera)DoorPreviewFragment.this.playWindow.getCamera(0);
                    if(camera == null) {
                        return;
                    }

                    if(deviceId != Integer.parseInt(camera.loginParam.deviceID)) {
                        return;
                    }

                    DoorPreviewFragment.this.playWindow.stopAsync(0);
                    DoorPreviewFragment.this.presenter.showRefreshState(0);
                    DoorPreviewFragment.this.showToast(DoorPreviewFragment.this.getString(R.string.dev_state_disconnected));
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.firstStart) {
            this.firstStart = false;
        } else {
            this.handler.post(new Runnable() {
                public void run() {
                    DoorPreviewFragment.this.hideTitleHint();
                    DoorPreviewFragment.this.stopTalking();
                    DoorPreviewFragment.this.resetTalkUi();
                    DoorPreviewFragment.this.presenter.replay();

                }
            });
        }
    }

    /**
     * Stops audio, window 0 and talk on both paths, so onStart has to restart playback through
     * replay.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.presenter.closeAudio();
        this.playWindow.stopAsync(0);
        if (this.isTalking) {
            this.presenter.postStopEvent(true, this.talkPending, this.pushMsgId);
        }
        if (DoorTalkManager.getInstance().isTalking()) {
            LogHelper.i("blue", "onStop talk ,mRTSPIsTalking true", null);
            DoorTalkManager.getInstance().toggleTalk(true,null);
        }
    }

    @Override
    public void onDestroy() {
        this.presenter.clearFirstWindow();
        this.presenter.setFragment(null);
        this.presenter.closeAudio();
        this.presenter.release();
        DeviceLoginHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
