package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CFG_ANALYSERULES_INFO;
import com.company.NetSDK.CFG_CAP_VIDEOINPUT_INFO_EX;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.playwindow.PlayerController.WindowState;
import com.mm.android.direct.cctv.preview.component.PreviewComponent;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutController;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightController;
import com.mm.android.direct.cctv.window.WindowInfo;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.commonmodule.widget.rudder.Rudder;
import com.mm.android.direct.commonmodule.widget.scrollview.HorizontalselectedView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.dialog.CheckAlertDialog;
import com.mm.device.DeviceInfo;
import com.mm.devicectrl.RainBrushControlTask.RainBrushControlCallback;
import com.mm.devicectrl.RainBrushQueryTask.RainBrushQueryCallback;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.device.config2.ConfigDispatcher.ConfigDispatchListener;
import com.mm.talk.task.TalkController.TalkListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;
import com.mm.android.direct.more.guide.GuideActivity;

import java.util.ArrayList;
import java.util.List;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.device.PartStatus;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.talk.task.TalkController;
import com.mm.entity.TalkParams;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import com.company.NetSDK.CB_fAttachVK;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.NET_VKINFO;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.storage.preference.PlaybackSettings;
import com.mm.android.direct.gdmssphone.PreviewChannelRecorder;
import com.mm.android.direct.gdmssphone.setting.UniSettingFragment;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.playback.PlaybackTask;
import com.mm.device.ChannelDao2;
import com.mm.device.PreChannelDao;
import com.mm.common.util.DateUtils;
import java.util.Date;
import android.graphics.Rect;
import com.company.NetSDK.NET_VIDEOIN_IMAGE_INFO;
import com.mm.android.direct.commonmodule.widget.scrollview.CustomHorizontalScrollView;
import com.mm.android.mobilecommon.utils.NetworkUtil;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import com.company.NetSDK.CFG_IVS_LETRACK_INFO;
import com.mm.Api.Camera;
import com.mm.android.direct.commonmodule.utility.CommonUtils;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import java.util.Iterator;
import java.util.Map;
import android.content.Context;
import android.view.WindowManager;
import com.company.NetSDK.CFG_ANALYSEGLOBAL_INFO;
import com.mm.android.direct.cctv.playwindow.PlayWindowPolicy;
import com.mm.android.direct.cctv.preview.control.PreviewController;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.cctv.playwindow.PlayerController;
import com.mm.device.GroupDao;
import com.mm.entity.TalkStateParams;
import com.mm.android.direct.alarm.box.AlarmBoxFragment;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.alarm.wired.activity.WiredPreviewActivity;
import com.mm.android.direct.cctv.color.VideoColorSettings;
import android.widget.AdapterView;
import android.widget.ListView;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.direct.commonmodule.widget.wheel.PresetWheelPicker;
import com.mm.android.direct.commonmodule.widget.wheel.WheelView;
import com.mm.device.DeviceGroup;
import android.view.KeyEvent;
import android.widget.Button;
import com.mm.android.direct.commonmodule.widget.wheel.WheelPicker;
import com.mm.talk.task.TalkResult;
import com.mm.uc.IWindowComponent.FlashMode;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;
import android.Manifest;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.a.b.videocolor.GetSystemInfoTask;
import com.mm.uc.CellWindow;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.mobilecommon.utils.ErrorHelper;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.PlayerComponentApi;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.baseclass.Event;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.RootTagUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.view.MotionEvent;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.android.direct.commonmodule.widget.EncodeOptionsPanel;
import com.mm.android.provider.ProviderManager;

/**
 * The fragment is registered as the listener of many parties: LivePreviewManager through
 * setCallback, PreviewController through its constructor, VideoColorManager and TalkController
 * through setListener in onCreateView, ConfigDispatcher before each request, and the rain brush
 * and coaxial tasks through their constructors. Most results therefore arrive in the callback
 * methods near the end of the class. ExitCallback and KeyDownHandler let CCTVMainActivity forward
 * the back-key exit and key presses.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, CoaxialControlTask.Callback,
        VideoColorManager.VideoColorListener, RainBrushQueryCallback, RainBrushControlCallback,
        ConfigDispatchListener, TalkListener, PreviewController.PreviewCallbackExtra, PreviewListener,
        PreviewCallback2, CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler {

    /**
     * Background counter that hides the landscape side panel after about five idle seconds. It
     * runs until hideTimerRunning is cleared or hideTimer no longer refers to it; an interrupt is
     * only logged and does not end the loop.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            // Checking hideTimer == this lets stopHideTimer end this thread just by nulling the
            // field; a later startHideTimer then starts a fresh thread, and this one leaves the
            // loop at its next check instead of counting alongside it.
            while (hideTimerRunning && hideTimer == this) {
                // elapsedSeconds is shared with the UI thread: startHideTimer, stopHideTimer and
                // resetHideAnimation set it back to 0, so a tap in landscape restarts the
                // five-second count.
                elapsedSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop keeps its one-second pace and only
                    // the two conditions above end it.
                    e.printStackTrace();
                }
                // The test is for exactly 5, so the hide is posted once per count; the counter
                // keeps rising after that until something resets it, and a reset to 0 lets the
                // panel hide again five seconds later.
                if (elapsedSeconds == 5) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isPortrait is checked again on the UI thread because the orientation
                            // can change between the post and its run; in portrait the landscape
                            // panel is left alone.
                            if (!isPortrait) {
                                autoHideLayout.setVisibility(View.GONE);
                                // The view is set GONE first and then given the fade-out
                                // animation, the same order toggleRightPanel and onClick use when
                                // they hide this layout.
                                autoHideLayout.startAnimation(hideAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Picks a set of enabled and dimmed toolbar buttons in applyWindowMode; onCreateView applies
     * PUSH_WINDOW for push, playback, channel push and wired alarm previews.
     */
    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    /**
     * Points at the fragment created most recently; onCreate sets it and onDestroy clears it, so
     * readers must expect null.
     */
    public static LivePreviewFragment instance;
    private static int defaultCount = 4;
    private ImageView mBtnMusicLan;
    private ImageView mBtnCaption;
    private ImageView mBtnBallLan;
    private ImageView mBtnLocalRecord;
    private ImageView mBtnCaptureSinglePort;
    private ImageView mBtnCapturePortrait;
    private ImageView mBtnFishEyeLan;
    private ImageView mBtnTrackOpen;
    private ImageView mBtnTrackClose;
    private ImageView mBtnTrackConfig;
    private ImageView mBtnFullscreenLandscape;
    private ImageView mBtnPlayback;
    private ImageView mBtnScreenSplit;
    private ImageView mBtnEnlargement;
    private ImageView mBtnRemoteControl;
    private ImageView mBtnPush;
    private ImageView mBtnSunlight;
    private ImageView mBtnOperation;
    private ImageView selectedButton;
    private View mPanelTop;
    private View helpView;
    /**
     * Height of function_layout, measured in a runnable posted from initHomeMenu so that layout
     * has finished; showAlarmOutPanel adds it to the portrait y position. It stays 0 until that
     * runnable has run.
     */
    private int mSplitIndex;
    private ImageView mBtnSnapshot;
    private View mTrackBtnLayout;
    private ImageView mBtnAudioLan;
    private ImageView mBtnVideoRecord;
    private ImageView mBtnBack;
    private ImageView imgLeftPlus;
    private ImageView splitModeIcon;
    private ImageView imgLeftMinus;
    private ImageView imgLeftAdjustSave;
    private ImageView imgLeftAdjustX;
    private ImageView imgLeftMinutePlus;
    private ImageView imgLeftMinuteMinus;
    private ImageView imgLeftCodeStreamSave;
    private ImageView imgLeftCodeStreamX;
    private ImageView mTipTitleGesture;
    private View ptzControlMenu;
    private View mPanelB;
    private View mPanelBottom;
    private View rightArrowControlLayout;
    private HorizontalselectedView mTrackScanbar;
    private View codeStreamControl;
    private View flipPanel;
    private View windowControlPanel;
    private View codeStreamA;
    private View codeStreamB;
    private View colorLayout;
    private View imageAdjustLayout;
    private View adaptiveLayout;
    private View alarmPanel;
    private View parentTalkLayout;
    private View wholeWindowA;
    private View wholeWindowB;
    private View fullscreenPanel;
    private View imgMenuHighTab;
    private View imgMenuMidTab;
    private View netAdaptMenuItem;
    private View imgMenuLowTab;
    private View btnFourSplit;
    private FlashlightController flashlightController;
    private PopupWindow popupWindow;
    private PopupWindow favoritePopup;
    private PopupWindow cloudPopup;
    private PopupWindow netAdaptPopup;
    private View btnNineSplit;
    private View btnTwelveSplit;
    private AlarmOutController alarmOutController;
    private ImageView imgRightSplitOk;
    private ImageView imgRightSplitX;
    private ImageView imgBottomFavorite;
    private ImageView brightnessIcon;
    private ImageView contrastIcon;
    private ImageView saturationIcon;
    private ImageView hueIcon;
    private ImageView lightIcon;
    private PreviewController previewCallbackA;
    private PreviewController previewCallbackB;
    private Animation hideAnimation;
    private ImageView soundIcon;
    private ImageView imageAdjustIcon;
    private ImageView mTipContentGesture1;
    private ImageView mTipContentGesture2;
    private ImageView mTipContentGesture3;
    private ImageView mLine1;
    private View startLayout;
    private View pushOverlay;
    private View btnSixteenSplit;
    private View favoriteLayout;
    private View guidePtzGesture1View;
    private View guidePtzGesture2View;
    private View guidePtzGesture3View;
    private View portraitRudderLayout;
    private int controlViewWidth;
    /**
     * Channel numbers linked to a push event, read in handlePushEvent. When non-empty the window
     * starts with four cells, handlePushPlay plays each linked channel, and updateWindowStates
     * gives empty cells the NONE state instead of the normal one.
     */
    private int[] linkChannelNums;
    private DeviceInfo selectedDevice;
    /**
     * Cached result of computeScrollHalfWidth; 0 means not yet measured, and any positive value is
     * returned without measuring again.
     */
    private int mScrollHalfWidth;
    private ImageView flashlightIcon;
    private Rudder rudder;
    private String currentName;
    /**
     * Video input capabilities fetched in onVideoColorGet. ImageAdjustClickListener checks the
     * brightness, contrast, hue and saturation support flags only once this is set; while it is
     * null every adjustment is allowed.
     */
    private CFG_CAP_VIDEOINPUT_INFO_EX videoInputInfo;
    private View landscapeRudderLayout;
    private View landscapeLeftLayout;
    private CheckAlertDialog waitDialog;
    private CommonAlertDialog commonDialog;
    private View idlePanel;
    private View virtualMenu;
    private Animation showAnimation;
    /**
     * The AutoHideThread currently counting, or null. startHideTimer creates a thread only when
     * this is null, and the thread stops by itself once this no longer refers to it.
     */
    private Thread hideTimer;
    private int pendingIndex;
    private View controlMenu;
    private View ptzUp;
    private View ptzDown;
    private View ptzLeft;
    private View ptzRight;
    private View favMenuItem;
    private View adaptiveMenuItem;
    private View ptzLayout;
    private View mediaLayout;
    private View interactLayout;
    private PreviewComponent previewComponent;
    private ImageView recordIcon;
    /**
     * Created in initFragment and given to the PlayWindow as both window and player listener in
     * initPlayWindow; playback, recording, PTZ commands, window states and audio all go through
     * it.
     */
    private LivePreviewManager controller;
    /**
     * After initFragment this holds the preview_guide preferences (dss_config is read there
     * through a local variable only); selectFishEyeView reads first_ptz_guesture1 from it and
     * guideEditor writes the guide flags.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Activity activity;
    private View rootView;
    private RelativeLayout parentFunctionLayout;
    private RelativeLayout controlLayout;
    private ImageView talkIcon;
    private PlayWindow playWindow;
    private RelativeLayout playLayout;
    private PopupWindow deletePopup;
    private LinearLayout bottomLayout;
    private RelativeLayout footerLayout;
    private RelativeLayout autoHideLayout;
    private LinearLayout controlPanelLayout;
    private RelativeLayout landscapeLayout;
    private View cloudMenuLayout;
    private ImageView audioIcon;
    private View codeLayout;
    private View showIpView;
    private ImageView ptzIcon;
    private WindowInfo[] windowInfos = new WindowInfo[256];
    private String currentDeviceId = null;
    /**
     * Set from the isPushEvent argument in handlePushEvent. While true the title bar stays hidden,
     * the talk long press does nothing, the first cell hides its open button and initPlayWindow
     * picks a one- or four-cell layout.
     */
    private boolean autoHideEnabled = false;
    /**
     * Set from isAlarmBoxPushEvent in readArguments and again in handleAlarmPush. It selects the
     * one-cell layout, the alarm box recording folders and the PUSH_WINDOW button set, and blocks
     * the delete bar while dragging.
     */
    private boolean isPushMode = false;
    private boolean isLoginPending = false;
    private boolean isTalkPending = false;
    private boolean isLongClickFrozen = false;
    /**
     * Recomputed from the display in initFragment and onCreateView and from the configuration in
     * onConfigurationChanged; a square display counts as portrait because the test is width <=
     * height.
     */
    private boolean isPortrait = true;
    /**
     * Allows onPlayerResult a single stream type retry for instant playback; message cases 1002
     * and 1003 clear it when playback starts or fails.
     */
    private boolean isPlaybackSwitching = false;
    private boolean collectTrackFlag = false;
    private boolean trackAll = false;
    private boolean isControlPanelExpanded = false;
    private boolean bFromPlatform = false;
    /**
     * Loop flag for AutoHideThread: startHideTimer sets it, stopHideTimer and onDestroy clear it.
     */
    private boolean hideTimerRunning = false;
    /**
     * True while PTZ mode is on; onPtzClick and fetchConfigAndSelect set it after the PTZ check
     * passes. exitPtzMode acts only while it is true and clears it, and while it is true the
     * handler's case 102 turns on PTZ gestures for a cell that starts playing.
     */
    private boolean cloudMode = false;
    private boolean isFishEyeMode = false;
    /**
     * True while the tool panel mode opened by toggleToolView, togglePlaybackView,
     * switchToOtherWindowView or selectPushWindow is on; exitToolMode acts only while it is true.
     * It also stops page reconnects in onPageChange and blocks the delete bar while dragging.
     */
    private boolean isPanelShown = false;
    private boolean isTalkOn = false;
    private boolean isSoundOn = false;
    private boolean isNew = true;
    private boolean isFullScreen = false;
    private boolean isPaused = false;
    /**
     * Favorite groups, shared by reference with both PreviewCallback adapters. loadChannelList
     * clears and refills this same list, so the adapters show the new groups after
     * notifyDataSetChanged without being handed a new list.
     */
    private List<DeviceGroup> channelList = new ArrayList<>();
    private int currentPage = 0;
    private int pageCount = 0;
    private int selectedIndex = 0;
    private int ptzSpeed = 5;
    private int timeoutSeconds = 30;
    private int lastWindowIndex = -1;
    private int lastChannelIndex = -1;
    private int elapsedSeconds = 0;
    private int clickCount = 0;
    /**
     * Set by onWindowDBClick so that the onPageChange it causes skips the RTSP page reconnect and
     * keeps the record bars; onPageChange clears it again.
     */
    private boolean doubleClickFlag = false;
    /**
     * Target of the talk state check that handleDoorCall starts when no door call is ready;
     * handlePushPlay fills it, storing the text NULL from the push message as null.
     */
    private String doorTarget = null;
    private String doorCallId = null;
    private boolean autoTopFlag = false;
    /**
     * Account device whose talk onTalkError starts once the current talk has stopped;
     * onActivityResult stores it when a new talk is asked for during a running one, and
     * onTalkError clears it after use.
     */
    private DeviceEntity currentDevice = null;
    /**
     * Config command used both to read the rules in loadTrackRule and to write them in
     * toggleAutoTrack.
     */
    private String analyseRuleName = "VideoAnalyseRule";
    /**
     * Shared rule buffer sized for 100 rules: loadTrackRule fills it from the device and
     * toggleAutoTrack edits and writes back the same object, so the write must follow a successful
     * read on the same login.
     */
    private CFG_ANALYSERULES_INFO analyseRuleInfo = new CFG_ANALYSERULES_INFO(100);
    /**
     * Last read enable state of the auto-track rule; toggleAutoTrack flips it after a successful
     * write to pick the on or off toast.
     */
    private boolean autoTrackEnabled = false;
    /**
     * Set before the login in loginSelectedCamera so toggleAutoTrack flips the rule's enable flag;
     * cleared after a successful write.
     */
    private boolean autoTrackToggle = false;
    /**
     * Direction of the PTZ move in progress, shared by both rudders, PtzTouchListener2 and the
     * arrow pad; Unkown_Value means no move. A new direction first ends the stored one, then
     * replaces it.
     */
    private IWindowListener.Direction ptzDirection = IWindowListener.Direction.Unkown_Value;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Worker
     * threads and player callbacks reach the UI through it: sendHandlerMessage, sendErrorMessage
     * and postMessage send the what codes handled below, and other code posts Runnables to it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives while the fragment is not visible is dropped, so failures
            // reported in the background leave the cell as it was.
            if (!isVisible()) {
                return;
            }
            switch (msg.what) {
                case -2147483269: {
                    // talk rejected: no permission
                    Bundle bd = msg.getData();
                    int id = bd.getInt("num");
                    String name = bd.getString("textName");
                    String err = getString(R.string.common_msg_no_permission) + " - " + name;
                    // The window is stopped and shown with the error first, then refreshed with
                    // the same text and code so its state matches the other failure cases.
                    controller.stopAndRefresh(id, err);
                    controller.refreshWindow(id, err, -2147483269);
                    LogHelper.i("info", "NET_ERROR_TALK_RIGHTLESS", null);
                    // The help button is shown only when the layout has one or four cells; with
                    // nine or sixteen cells the failed cell is left without it. The failure cases
                    // below repeat this check.
                    if (playWindow.getSplitNumber() == 1
                            || playWindow.getSplitNumber() == 4) {
                        playWindow.getWindow(id).showHelpBack();
                    }
                    break;
                }
                // Sent by onPlayerResult for an RTSP result of 7, with a password error title. The
                // window is stopped whatever page it is on, but only a window on the current page
                // gets the LOCK state.
                case 113: {
                    int windId = msg.arg1;
                    String text = (String) msg.obj;
                    playWindow.stopAsync(windId);
                    if (controller.isWindowOnCurrentPage(windId)) {
                        controller.setWindowState(WindowState.LOCK, windId, text);
                    }
                    break;
                }
                // Sent by onPlayerResult when a stream reports result 1 with type 0. Only while
                // PTZ mode is on does the window give up digital zoom for PTZ gestures.
                case 102: {
                    int windId = msg.arg1;
                    String url = (String) msg.obj;
                    if (controller.isWindowOnCurrentPage(windId)) {
                        if (cloudMode) {
                            playWindow.disableEZoom(windId);
                            playWindow.enablePTZ(windId);
                        }
                    }
                    break;
                }
                // General failure code: onPlayerResult, onStreamPlayed and handlePushPlay send it
                // with the text in obj and the error code in arg2. Windows off the current page
                // are skipped.
                case 103: {
                    int windId = msg.arg1;
                    String error = (String) msg.obj;
                    if (controller.isWindowOnCurrentPage(windId)) {
                        controller.refreshWindow(windId, error, msg.arg2);
                        LogHelper.i("info", "MSG_PLAY_FAIL", null);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(windId).showHelpBack();
                        }
                    }
                    break;
                }
                // Here the data comes in a Bundle under num, textName and code instead of the
                // message args, as postMessage delivers it from onWindowMessage.
                case 105: {
                    int winId = msg.getData().getInt("num");
                    if (controller.isWindowOnCurrentPage(winId)) {
                        String error = msg.getData().getString("textName");
                        int code = msg.getData().getInt("code");
                        controller.refreshWindow(winId, error, code);
                        LogHelper.i("info", "MSG_DISCONNECT", null);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(winId).showHelpBack();
                        }
                    }
                    break;
                }
                // Sent by onRecordStop. It stops the flashing of toolbar button 2 on that window,
                // the same button number takeSnapshot's recording uses, and shows the finish or
                // storage message.
                case 106: {
                    playWindow.stopToolbarBtnFlash(msg.arg1, 2, IWindowComponent.FlashMode.Normal);
                    showToast((String) msg.obj);
                    break;
                }
                // The text is prefixed with common_connect_failed, so a textName of Cam-1 is shown
                // as the connect-failed text followed by - Cam-1.
                case 107: {
                    Bundle bd = msg.getData();
                    int id = bd.getInt("num");
                    String err = bd.getString("textName");
                    err = getString(R.string.common_connect_failed) + " - " + err;
                    int error = bd.getInt("code");
                    controller.refreshWindow(id, err, error);
                    LogHelper.i("info", "MSG_OTHER_PLAY_FAIL", null);
                    if (playWindow.getSplitNumber() == 1
                            || playWindow.getSplitNumber() == 4) {
                        playWindow.getWindow(id).showHelpBack();
                    }
                    break;
                }
                // onPlayerResult sends 108 for an RTSP result of 4 after it has already started
                // the window's audio, so nothing more is done here.
                case 108: {
                    break;
                }
                // Default RTSP failure code from onPlayerResult: unlike 110 the window is stopped
                // first, whatever page it is on, and the error is shown only on the current page.
                case 109: {
                    int windId = msg.arg1;
                    String text = (String) msg.obj;
                    playWindow.stopAsync(windId);
                    if (controller.isWindowOnCurrentPage(windId)) {
                        controller.refreshWindow(windId, text, msg.arg2);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(windId).showHelpBack();
                        }
                    }
                    break;
                }
                // Sent by onPlayerResult when err is -1; the window is not stopped, only refreshed
                // with the text.
                case 110: {
                    int windId = msg.arg1;
                    String text = (String) msg.obj;
                    if (controller.isWindowOnCurrentPage(windId)) {
                        controller.refreshWindow(windId, text, msg.arg2);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(windId).showHelpBack();
                        }
                    }
                    break;
                }
                // Sent by onStreamPlayed with the device and channel name; showRefresh puts that
                // title on the window.
                case 1001: {
                    int id = msg.arg1;
                    String err = (String) msg.obj;
                    if (controller.isWindowOnCurrentPage(id)) {
                        controller.showRefresh(id, err);
                    }
                    break;
                }
                // Sent by onPlayerResult when instant playback starts. Digital zoom comes back,
                // the cell is snapshotted, the retry flag clears so a later failure may retry, and
                // updateButtonStates disables the tools that do not apply during playback.
                case 1002: {
                    dismissProgress();
                    int id = msg.arg1;
                    String err = (String) msg.obj;
                    if (controller.isWindowOnCurrentPage(id)) {
                        playWindow.enableEZoom(id);
                        controller.saveSnapshot(id);
                        isPlaybackSwitching = false;
                        updateButtonStates(true, id);
                        controller.showRefresh(id, err);
                    }
                    break;
                }
                case 1003: {
                    // playback failed
                    dismissProgress();
                    Bundle bd = msg.getData();
                    int id = bd.getInt("num");
                    String err = bd.getString("error");
                    String log = bd.getString("textName");
                    int error = bd.getInt("code");
                    // The window and the toast get different text: the window gets both parts
                    // joined by a dash, for example Timeout and Cam-1 give Timeout - Cam-1, while
                    // the toast shows only the first.
                    String msgerror = err + " - " + log;
                    if (controller.isWindowOnCurrentPage(id)) {
                        controller.refreshWindow(id, msgerror, error);
                        LogHelper.i("info", "PLAYBACK_FAIL", null);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(id).showHelpBack();
                        }
                        showToast(err);
                        isPlaybackSwitching = false;
                        // Stopping playback with true hands the window back to live view after the
                        // failure.
                        controller.stopPlayback(id, true);
                        LogHelper.d("playback", "即时回放失败，跳转到监视----" + msgerror, null);
                    }
                    break;
                }
                // Result of setRealPlayPolicy from the net adapt buttons, boxed as Long; 0 is
                // reported as success and any other value as failure.
                case 1004: {
                    dismissProgress();
                    if (((Long) msg.obj).longValue() == 0L) {
                        showToast(getActivity().getResources().getString(R.string.preview_netadapt_setting_succeed));
                        break;
                    }
                    showToast(getActivity().getResources().getString(R.string.preview_netadapt_setting_failed));
                    break;
                }
                default:
                    break;
            }
            // The base handler is called after the switch, so unhandled codes reach it too.
            super.handleMessage(msg);
        }
    };

    /**
     * One shared listener for the four body tabs (smooth, flip, image adjust, adaptive) wired in
     * initPtzMenu.
     */
    private BodyTabClickListener clickListener = new BodyTabClickListener();

    /**
     * Only logs; all setup happens in onCreate and onCreateView, after the fragment is attached.
     */
    public LivePreviewFragment() {
        Log.d("LivePreviewFragment", "LivePreviewFragment");
    }

    /**
     * Restores the portrait layout; switchOrientationLayout calls it when the screen turns
     * portrait.
     */
    private void showPreviewControls() {
        // Push and alarm box previews have no title bar, so it stays hidden in portrait too.
        if (autoHideEnabled || isPushMode) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        footerLayout.setVisibility(View.VISIBLE);
        parentFunctionLayout.setVisibility(View.VISIBLE);

        landscapeLayout.setVisibility(View.GONE);
        autoHideLayout.setVisibility(View.GONE);

        // A showing delete bar is re-anchored to the title bar, because in landscape it was placed
        // against the play window.
        if (deletePopup.isShowing()) {
            deletePopup.update(titleLayout, 0, 0, -1, -2);
        }
        hideAllMenus();
        showMainMenu();
        // stopHideTimer acts only when isPortrait is false; once portrait, a still running
        // AutoHideThread skips its hide step through its own isPortrait check.
        stopHideTimer();

        // Instant playback keeps some tools disabled, so the button states are applied again for
        // the selected cell after the layout change.
        if (controller.isPlaybackActive()) {
            updateButtonStates(controller.isPlaybackActive(), playWindow.getSelectedWindowIndex());
        }
    }

    /**
     * Shows the shared plus/minus panel as zoom controls: PTZ code 4 on the plus button and 5 on
     * the minus button, sent on touch by PtzTouchListener. The view's tag must already hold a
     * Boolean saying whether it is added; a null tag fails when unboxed.
     */
    private void setupZoomControls(final View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView plus = (ImageView) view.findViewById(R.id.child_plus);
        ImageView minus = (ImageView) view.findViewById(R.id.child_minus);
        // The panel is added to the play window's parent only once; the tag turns true here and
        // removeOverlayViews turns it back to false when it removes the panel.
        if (!(boolean) view.getTag()) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
            // Bottom margin: portrait uses DEFAULT_PADDING, landscape lifts the panel above
            // bottomBar3, plus the padding in both; for example a padding of 20 and a 120 px bar
            // give 140 px in landscape.
            int bottomPadding = padding + (isPortrait ? LivePreviewManager.DEFAULT_PADDING : bottomBar3.getHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.setMargins(lp.leftMargin, lp.topMargin, padding, bottomPadding);
            RelativeLayout parent = (RelativeLayout) playWindow.getParent();
            parent.addView(view, lp);
            view.setTag(true);
        }
        // New touch listeners replace the old ones on each call, so the same panel can switch
        // between zoom, focus and aperture just by rebinding.
        plus.setOnTouchListener(new PtzTouchListener(4));
        plus.setBackgroundResource(R.drawable.ptz_enlarge_big);
        minus.setOnTouchListener(new PtzTouchListener(5));
        minus.setBackgroundResource(R.drawable.ptz_enlarge_narrow);
    }

    /**
     * Sets the landscape split icon from the cells per page; one and four cells share the
     * four-split icon, and counts other than 1, 4, 9 and 16 leave the icon as it was.
     */
    private void updateSplitIcon() {
        int splits = playWindow.getPageCellNumber();
        if (splits == 1 || splits == 4) {
            splitModeIcon.setImageResource(R.drawable.livepreview_window_foursplit);
            return;
        }
        switch (splits) {
            case 9:
                splitModeIcon.setImageResource(R.drawable.livepreview_window_ninesplit);
                return;
            case 16:
                splitModeIcon.setImageResource(R.drawable.livepreview_window_sixteensplit);
                break;
        }
    }

    /**
     * Same placement as setupZoomControls but binds focus: PTZ code 7 on the plus button and 6 on
     * the minus button, with the focus icons.
     */
    private void setupFocusControls(final View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView plus = (ImageView) view.findViewById(R.id.child_plus);
        ImageView minus = (ImageView) view.findViewById(R.id.child_minus);
        if (!(boolean) view.getTag()) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
            int bottomPadding = padding + (isPortrait ? LivePreviewManager.DEFAULT_PADDING : bottomBar3.getHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.setMargins(lp.leftMargin, lp.topMargin, padding, bottomPadding);
            RelativeLayout parent = (RelativeLayout) playWindow.getParent();
            parent.addView(view, lp);
            view.setTag(true);
        }
        plus.setOnTouchListener(new PtzTouchListener(7));
        plus.setBackgroundResource(R.drawable.ptz_focus_big);
        minus.setOnTouchListener(new PtzTouchListener(6));
        minus.setBackgroundResource(R.drawable.ptz_focus_narrow);
    }

    /**
     * Called when the already selected cell is tapped again; in landscape it shows or hides the
     * right panel, and in portrait it does nothing.
     */
    private void toggleRightPanel() {
        if (isPortrait) {
            return;
        }
        if (autoHideLayout.getVisibility() == View.VISIBLE) {
            autoHideLayout.setVisibility(View.GONE);
            autoHideLayout.startAnimation(hideAnimation);
            // Hiding the panel also removes the plus/minus overlays and stops the auto-hide count.
            removeOverlayViews();
            stopHideTimer();
        } else {
            autoHideLayout.setVisibility(View.VISIBLE);
            autoHideLayout.startAnimation(showAnimation);
            // The count starts only while the PTZ menu is hidden, so the panel stays up while PTZ
            // is in use.
            if (cloudMenuLayout.getVisibility() == View.GONE) {
                startHideTimer();
            }
            // With the tool panel mode on, the focus controls are put back over the play window.
            if (isPanelShown) {
                setupFocusControls(ptzControlMenu);
            }
        }
    }

    /**
     * Toggles the net adapt menu for the selected cell. A second tap, seen by the menu already
     * being visible, exits all modes and returns to the home menu.
     */
    private void selectWindowView(View curr) {
        if (netAdaptMenuItem.getVisibility() == View.VISIBLE) {
            exitAllModes(true);
            helpView.setVisibility(View.VISIBLE);
        } else {
            exitAllModes(true);
            selectedButton = (ImageView) curr;
            selectedButton.setSelected(true);
            netAdaptMenuItem.setVisibility(View.VISIBLE);
            netAdaptMenuItem.startAnimation(showAnimation);
        }
    }

    /**
     * Closes the stream setting, favorite, delete and PTZ popups and the alarm out panel;
     * dismissPopup skips null or hidden popups and clears each popup's selected content view.
     */
    private void dismissPopups() {
        dismissPopup(streamSettingPopup);
        dismissPopup(favoritePopup);
        dismissPopup(deletePopup);
        dismissPopup(popupWindow);

        if (alarmOutController != null) {
            alarmOutController.dismiss();
        }
    }

   private ImageView audioIcon2;
   private ImageView focusIcon;
   private ImageView captureButton;
   private ImageView fishEyeIcon;
   private ImageView autoTrackButton;
   private ImageView bottomIcon;
   private ImageView snapshotIcon;
   private View focusPanelView;
   private View hintView;
   private View splitPanel;
   private View previewPanel;
   private PageTips pageTips;
   private View splitButton;
   private View fourSplitButton2;
   private View nineSplitButton2;
   private View sixteenSplitButton;
   private View bottomBar4;
   private ImageView bottomRecordIcon;
   private LinearLayout container;
   private LinearLayout bottomBar3;
   private ImageView cloudIcon2;
   private ImageView talkButton;
   private View alarmButton;
   /**
    * True while a talk is running. onTalkStarted and onEvent set it; onTalkError, onRelease and
    * failed onEvent results clear it. Many actions end the talk through handleDoorCall first.
    */
   private boolean isTalking = false;
   /**
    * Busy flag shared by the alarm out panel and the talk and channel dialogs: it stops a second
    * one from opening. onAlarmOutClosed and every onActivityResult clear it.
    */
   private boolean alarmOutActive = false;
   private boolean isFishEyeActive = false;
   /**
    * Records whether the page had a single cell when a mode was entered. The exit methods call
    * resumeWindow only when it is false, because only then was the window maximized.
    */
   private boolean isSingleCell = false;
   /**
    * Set right before maximizeWindow or resumeWindow and in onWindowDBClick, so the
    * onSelectWinIndexChange those cause is swallowed instead of being taken as a tap on the cell.
    */
   private boolean maximized = false;
   /**
    * Length passed to toggleInstantPlayback, set in initFragment from the prePlaybackTime index: 0
    * to 11 map to 5 to 60 in steps of 5 (index 3 gives 20), and any other index gives 15.
    */
   private int maxRetryCount = 30;

   public enum SplitMode {
      CLOUDMODE,
      ONE,
      Four,
      Nine,
      SixTeen,
      NONE
   }

   /**
    * Despite its name this starts or stops a device talk for the selected cell's device. With a
    * talk running it only shows progress and ends the talk through handleDoorCall; otherwise it
    * builds TalkParams and starts the talk task, whose result arrives in onTalkStarted.
    */
   private void playCurrentWindow(View view) {
      int index = this.playWindow.getSelectedWindowIndex();
      if(this.isTalking) {
         this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
         this.handleDoorCall(true);
         return;
      }

      // A talk starts only when the selected cell is playing.
      if(!this.controller.isSelectedStreamPlayed()) {
         return;
      }

      this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
      // Preview audio is stopped before the talk task starts.
      this.controller.stopAudio();
      DirectBaseCamera camera = (DirectBaseCamera)this.playWindow.getCamera(index);
      TalkParams params;
      int channelNumber;
      // Device ids from 1000000 upward are database devices, offset by 1000000.
      if(Integer.parseInt(camera.getLoginParam().getDeviceID()) >= 1000000) {
         // The stored password is decrypted with the session key before the device is used; the
         // same pattern recurs wherever an account device is logged in.
         DeviceEntity tmp3 = DeviceDao.getInstance(this.activity, AppSession.getSession().getUsername(3)).getDeviceById(Integer.parseInt(camera.getLoginParam().getDeviceID()) - 1000000);
         // A missing device or channel removes the progress shown above and gives up without a
         // message.
         if(tmp3 == null) {
            this.dismissProgress();
            return;
         }

         ChannelEntity channel = ChannelDao.getInstance(this.activity, AppSession.getSession().getUsername(3)).getChannelBySNAndNum(tmp3.getSN(), camera.channel);
         if(channel == null) {
            this.dismissProgress();
            return;
         }

         String psw = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getKey(), tmp3.getPassWord());
         DeviceInfo dev = tmp3.toDevice();
         dev.setPassword(psw);
         params = new TalkParams();
         params.channel = index;
         params.device = dev;
         params.enabled = true;
         // The channel number comes from the channel entity for account devices and from the
         // selected part's zone for local devices.
         channelNumber = channel.getNum();
      } else {
         DeviceInfo dev = this.controller.getSelectedDevice();
         PartStatus statue = this.controller.getSelectedChannelInfo();
         if(dev == null || statue == null) {
            this.dismissProgress();
            return;
         }

         params = new TalkParams();
         params.channel = index;
         params.device = dev;
         params.enabled = true;
         channelNumber = statue.getZone();
      }

      // The channel number is sent as text, for example channel 3 becomes the string 3.
      params.targetId = String.valueOf(channelNumber);
      TalkController.getInstance().startTalkTask(params);
   }

   /**
    * Converts the 0-based page index to the 1-based number PageTips shows, for example index 1 of
    * 3 pages shows page 2 of 3; with a single page the tips are hidden.
    */
   private void updatePageTips() {
      int currentPage = this.playWindow.getCurrentPage() + 1;
      int pages = this.playWindow.getPageCount();
      this.pageTips.updatePages(pages, currentPage, this.isPortrait);
      PageTips pageTips;
      if(pages == 1) {
         pageTips = this.pageTips;
         pageTips.setVisibility(View.GONE);
      } else {
         pageTips = this.pageTips;
         pageTips.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Toggles fish-eye mode on the selected cell; local devices are ignored. A selected button
    * exits the mode and restores the window; a cell that is not playing, or where enableFishEye
    * returns false, is left as it is.
    */
   private void selectFishEyeView(View selectedButton) {
      if(!this.controller.isSelectedLocalDevice()) {
         int windowIndex = this.playWindow.getSelectedWindowIndex();
         if(selectedButton.isSelected()) {
            this.hideAllMenus();
            this.showMainMenu();
            this.exitFishEyeMode(true);
         } else if(!this.playWindow.isStreamPlayed(windowIndex)) {
            ;
         } else {
            // Other modes are left without restoring the window size, because fish-eye maximizes
            // the window again below.
            this.exitAllModes(false);
            this.showMainMenu();
            if(!this.playWindow.enableFishEye(windowIndex)) {
               ;
            } else {
               // setIdentity resets the cell's view, as onWindowDBClick does when the scale is
               // above 1, and digital zoom stays off while fish-eye is on; exitFishEyeMode turns
               // it back on.
               this.playWindow.setIdentity(windowIndex);
               this.playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
               this.playWindow.disableEZoom(windowIndex);
               this.isFishEyeActive = true;
               // A one-cell page needs no maximize; on larger pages maximized is set before
               // maximizeWindow so the selection change it causes is ignored.
               if(this.playWindow.getPageCellNumber() == 1) {
                  this.isSingleCell = true;
               } else {
                  this.isSingleCell = false;
                  this.maximized = true;
                  this.playWindow.maximizeWindow(windowIndex);
               }

               selectedButton.setSelected(true);
               this.selectedButton = (ImageView)selectedButton;
               // The first PTZ gesture guide shows until its tap stores false under
               // first_ptz_guesture1 in initPtzGuideHints.
               if(this.preferences.getBoolean("first_ptz_guesture1", true)) {
                  this.guidePtzGesture1View.setVisibility(View.VISIBLE);
               } else {
                  this.guidePtzGesture1View.setVisibility(View.GONE);
               }
            }
         }
      }
   }

   /**
    * Called at the start of onClick after the fast-click check, so a tap first closes the split,
    * stream, smooth, flip, image adjust, alarm and favorite panels and clears the split and stream
    * switch selections.
    */
   private void hideAllPanels() {
      this.splitPanel.setVisibility(View.GONE);
      this.streamMenu.setVisibility(View.GONE);
      this.mPanelTop.setVisibility(View.GONE);
      this.flipPanel.setVisibility(View.GONE);
      this.hintView.setVisibility(View.GONE);
      this.alarmPanel.setVisibility(View.GONE);
      this.favMenuItem.setVisibility(View.GONE);
      this.pushOverlay.setSelected(false);
      this.splitButton.setSelected(false);
   }

   /**
    * Toggles the device's auto-track rule for the selected cell. Login and config calls block, so
    * the work runs on a new thread and only UI changes go back through runOnUiThread. Cells
    * without a playing stream or camera, with alarmOutActive set, or from local devices are
    * ignored.
    */
   private void loginSelectedCamera(View selectedButton) {
      (new Thread(new Runnable() {
         @Override
         public void run() {
            if(!LivePreviewFragment.this.controller.isSelectedStreamPlayed()) {
               return;
            } else if(LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex()) == null) {
               ;
            } else if(LivePreviewFragment.this.alarmOutActive) {
               ;
            } else if(LivePreviewFragment.this.controller.isSelectedLocalDevice()) {
               ;
            } else {
               DeviceInfo dev;
               DirectBaseCamera camera = (DirectBaseCamera)LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
               if(camera == null) {
                  return;
               }

               // The camera's device id is a string; ids from 1000000 name account devices, which
               // also need a channel entry for this channel before they are used.
               int deviceID = Integer.valueOf(camera.loginParam.deviceID);
               if(deviceID >= 1000000) {
                  DeviceEntity deviceEntity = DeviceDao.getInstance(LivePreviewFragment.this.activity, AppSession.getSession().getUsername(3)).getDeviceById(deviceID - 1000000);
                  if(deviceEntity == null) {
                     return;
                  }

                  ChannelEntity channel = ChannelDao.getInstance(LivePreviewFragment.this.activity, AppSession.getSession().getUsername(3)).getChannelBySNAndNum(camera.loginParam.deviceSequence, camera.channel);
                  if(channel == null) {
                     return;
                  }

                  String psw = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getKey(), deviceEntity.getPassWord());
                  dev = deviceEntity.toDevice();
                  dev.setPassword(psw);
               } else {
                  dev = DeviceDao2.getInstance().getDeviceById(deviceID);
                  // A local device also needs channel info for the camera, else nothing is done.
                  if(LivePreviewFragment.this.controller.getChannelInfo(camera) == null) {
                     return;
                  }

                  if(dev == null) {
                     return;
                  }
               }

               // Menus and progress change on the UI thread while the login below keeps running on
               // this thread.
               LivePreviewFragment.this.getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     LivePreviewFragment.this.exitAllModes(true);
                     LivePreviewFragment.this.showMainMenu();
                     LivePreviewFragment.this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
                  }
               });
               // Set before the login so toggleAutoTrack flips the rule's enable flag rather than
               // only rewriting its schedule.
               LivePreviewFragment.this.autoTrackToggle = true;
               LoginHandle loginHandle = LivePreviewFragment.this.loginDevice(dev);
               // A handle of 0 means the login failed; loginDevice has already posted its error
               // toast, so only the progress is removed.
               if(loginHandle.handle == 0L) {
                  LivePreviewFragment.this.getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        LivePreviewFragment.this.dismissProgress();
                     }
                  });
               } else {
                  // camera.channel is the channel used for reading and writing the rules.
                  LivePreviewFragment.this.handleLoginResult(loginHandle, camera.channel);
               }
            }
         }
      })).start();
   }

   /**
    * Only in PTZ mode: removes the overlays, closes the PTZ popup and, in landscape, restores the
    * side bars through resetPanels.
    */
   private void hideOverlays() {
      if(this.cloudMode) {
         this.removeOverlayViews();
         if(this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
         }

         if(!this.isPortrait) {
            this.resetPanels();
         }
      }
   }

   /**
    * Opens the tool panel mode with focus controls for the selected cell. The thread only posts
    * straight back to uiHandler, so the work itself runs on the UI thread after the progress
    * dialog is shown. Tapping the already selected button only clears isPanelShown.
    */
   private void switchToOtherWindowView(final View selectedButton) {
      if(!this.controller.isSelectedLocalDevice()) {
         final int windowIndex = this.playWindow.getSelectedWindowIndex();
         if(this.selectedButton == selectedButton) {
            this.isPanelShown = false;
         } else if(!this.playWindow.isStreamPlayed(windowIndex)) {
            ;
         } else {
            this.showProgress(this.getActivity().getResources().getString(com.mm.android.direct.qseeplus.R.string.common_msg_get_cfg), false);
            (new Thread(new Runnable() {
               @Override
               public void run() {
                  LivePreviewFragment.this.uiHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        LivePreviewFragment.this.dismissProgress();
                        LivePreviewFragment.this.exitPtzMode(false);
                        LivePreviewFragment.this.exitFishEyeMode(false);
                        LivePreviewFragment.this.setupFocusControls(LivePreviewFragment.this.ptzControlMenu);
                        LivePreviewFragment.this.playWindow.setIdentity(windowIndex);
                        LivePreviewFragment.this.playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                        LivePreviewFragment.this.playWindow.disableEZoom(windowIndex);
                        LivePreviewFragment.this.isPanelShown = true;
                        if(LivePreviewFragment.this.playWindow.getPageCellNumber() == 1) {
                           LivePreviewFragment.this.isSingleCell = true;
                        } else {
                           LivePreviewFragment.this.isSingleCell = false;
                           LivePreviewFragment.this.maximized = true;
                           LivePreviewFragment.this.playWindow.maximizeWindow(windowIndex);
                        }

                        if(!LivePreviewFragment.this.autoHideEnabled && LivePreviewFragment.this.isPushMode) {
                           return;
                        }
                     }
                  });
               }
            })).start();
         }
      }
   }

   /**
    * Each tag records whether that view is currently added over the play window (to the play
    * window's parent). Both tags must already hold a Boolean; a null tag fails when unboxed.
    */
   private void removeOverlayViews() {
      if((Boolean)this.ptzControlMenu.getTag()) {
         // Removing through the parent lets setupZoomControls, setupFocusControls and the button
         // pair listeners add the same view again later.
         if(this.ptzControlMenu.getParent() != null) ((ViewGroup) this.ptzControlMenu.getParent()).removeView(this.ptzControlMenu);
         this.ptzControlMenu.setTag(Boolean.valueOf(false));
      }

      if((Boolean)this.focusPanelView.getTag()) {
         if(this.focusPanelView.getParent() != null) ((ViewGroup) this.focusPanelView.getParent()).removeView(this.focusPanelView);
         this.focusPanelView.setTag(Boolean.valueOf(false));
      }
   }

   /**
    * Landscape focus button. A selected button ends the tool panel mode and restores the side
    * bars; otherwise, with the stream playing, all modes are exited, focus controls shown, the
    * cell maximized on a multi-cell page and the auto-hide count stopped.
    */
   private void selectPushWindow(final View selectedButton) {
      if(!this.controller.isSelectedLocalDevice()) {
         final int windowIndex = this.playWindow.getSelectedWindowIndex();
         if(selectedButton.isSelected()) {
            this.isPanelShown = false;
            selectedButton.setSelected(false);
            this.resetPanels();
            this.exitPtzMode(true);
         } else if(!this.controller.isSelectedStreamPlayed()) {
            ;
         } else {
            this.showProgress(this.getActivity().getResources().getString(com.mm.android.direct.qseeplus.R.string.common_msg_get_cfg), false);
            (new Thread(new Runnable() {
               @Override
               public void run() {
                  LivePreviewFragment.this.uiHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        LivePreviewFragment.this.exitAllModes(true);
                        LivePreviewFragment.this.dismissProgress();
                        LivePreviewFragment.this.exitPtzMode(false);
                        LivePreviewFragment.this.setupFocusControls(LivePreviewFragment.this.ptzControlMenu);
                        LivePreviewFragment.this.exitFishEyeMode(false);
                        LivePreviewFragment.this.playWindow.setIdentity(windowIndex);
                        LivePreviewFragment.this.playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                        LivePreviewFragment.this.playWindow.disableEZoom(windowIndex);
                        LivePreviewFragment.this.isPanelShown = true;
                        if(LivePreviewFragment.this.playWindow.getPageCellNumber() == 1) {
                           LivePreviewFragment.this.isSingleCell = true;
                        } else {
                           LivePreviewFragment.this.isSingleCell = false;
                           LivePreviewFragment.this.maximized = true;
                           LivePreviewFragment.this.playWindow.maximizeWindow(windowIndex);
                        }

                        selectedButton.setSelected(true);
                        LivePreviewFragment.this.selectedButton = (ImageView)selectedButton;
                        LivePreviewFragment.this.stopHideTimer();
                     }
                  });
               }
            })).start();
         }
      }
   }

   /**
    * Returns the landscape side to its idle layout: PTZ icon unselected, cloud menu hidden, both
    * bars shown, overlays removed and the auto-hide count restarted.
    */
   private void resetPanels() {
      cloudIcon2.setSelected(false);
      startHideTimer();
      cloudMenuLayout.setVisibility(View.GONE);
      bottomBar4.setVisibility(View.VISIBLE);
      bottomBar3.setVisibility(View.VISIBLE);
      removeOverlayViews();
   }

   /**
    * Opens the color panel for the selected cell after loading its settings; local devices and
    * cells that are not playing are ignored, and a second tap on the same button returns to the
    * main menu.
    */
   private void toggleSelectionPanel(View selectedButton) {
      if(this.controller.isSelectedLocalDevice()) {
         return;
      }

      if(!this.controller.isSelectedStreamPlayed()) {
         return;
      }

      if(this.selectedButton == selectedButton) {
         this.hideAllMenus();
         this.showMainMenu();
         return;
      }

      this.exitAllModes(true);
      this.selectedButton = (ImageView)selectedButton;
      selectedButton.setSelected(true);
      this.loadSelectedWindowConfig();
      this.colorLayout.setVisibility(View.VISIBLE);
      this.colorLayout.startAnimation(this.showAnimation);
   }

   /**
    * Landscape only. The count restarts at 0 on each call; a new thread starts only when none
    * exists, so a call while one runs just delays the hide by another five seconds.
    */
   private void startHideTimer() {
      if(!this.isPortrait) {
         this.elapsedSeconds = 0;
         this.hideTimerRunning = true;
         if(this.hideTimer == null) {
            this.hideTimer = new AutoHideThread();
            this.hideTimer.start();
         }
      }
   }

   /**
    * Instant playback button. A second tap clears the selection, a first tap needs a playing
    * stream; in both cases the controller then toggles instant playback with maxRetryCount.
    */
   private void selectWindowView2(View selectedButton) {
      if(!this.controller.isSelectedLocalDevice()) {
         if(this.selectedButton == selectedButton) {
            this.clearSelectedMenu();
         } else {
            if(!this.controller.isSelectedStreamPlayed()) {
               return;
            }

            this.exitAllModes(true);
            this.showMainMenu();
            this.selectedButton = (ImageView)selectedButton;
            selectedButton.setSelected(true);
         }

         this.controller.toggleInstantPlayback(this.maxRetryCount);
      }
   }

   /**
    * Landscape only. Nulling hideTimer makes the running thread leave its loop at its next check,
    * up to a second later, and clearAnimation stops a fade in progress.
    */
   private void stopHideTimer() {
      if(!this.isPortrait) {
         this.hideTimerRunning = false;
         this.elapsedSeconds = 0;
         this.autoHideLayout.clearAnimation();
         this.hideTimer = null;
      }
   }

   /**
    * Start/stop button for the selected cell. A cell without a camera is ignored, a playing cell
    * is stopped and all modes left without restoring size, a cell showing its wait progress is
    * ignored, and otherwise the cell plays after the network check.
    */
   private void togglePlayback(final View selectedButton) {
      if(!this.playWindow.isCameraExist(this.playWindow.getSelectedWindowIndex())) {
         ;
      } else if(this.controller.isSelectedStreamPlayed()) {
         this.controller.stopWindow(this.playWindow.getSelectedWindowIndex(), "");
         selectedButton.setSelected(!selectedButton.isSelected());
         this.exitFishEyeMode(false);
         this.exitPtzMode(false);
         this.exitToolMode(false);
      } else if(this.playWindow.getWindow(this.playWindow.getSelectedWindowIndex()).isWaitProgressVisibility()) {
         ;
      } else {
         // If the user declines play on mobile data the runnable never runs, so the button
         // selection does not change.
         this.runIfNetworkAllowed(new Runnable() {
            @Override
            public void run() {
               // RTSP cameras are replayed by looking up their device and channel by serial
               // number; other cameras replay through playAsync.
               if(LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
                  RTSPCamera camera = (RTSPCamera)LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
                  DeviceEntity tmpDevice = DeviceDao.getInstance(LivePreviewFragment.this.activity, AppSession.getSession().getUsername(3)).getDeviceBySN(camera.getSn());
                  if(tmpDevice != null) {
                     ChannelEntity tmpChannel = ChannelDao.getInstance(LivePreviewFragment.this.activity, AppSession.getSession().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                     if(tmpChannel != null) {
                        LivePreviewFragment.this.controller.playCloudChannelWithDevice(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), tmpChannel, tmpDevice);
                     }
                  }
               } else {
                  LivePreviewFragment.this.playWindow.playAsync(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
               }

               // The selection flips even when the RTSP lookup above found no device or channel.
               selectedButton.setSelected(!selectedButton.isSelected());
            }
         });
      }
   }

   /**
    * Called at the start of onClick after the fast-click check; in landscape it rewinds the hide
    * animation and restarts the five-second count.
    */
   private void resetHideAnimation() {
      if(!this.isPortrait) {
         this.hideAnimation.reset();
         this.elapsedSeconds = 0;
      }
   }

   /**
    * Shows the alarm out panel for the selected cell's device. alarmOutActive blocks a second open
    * until onAlarmOutClosed clears it, and the auto-hide count stops while the panel is up.
    */
   private void showAlarmOutPanel(View selectedButton) {
      if(this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex()) != null) {
         if(this.alarmOutActive) {
            return;
         }

         int xOffset = 0;
         this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_get_cfg, false);
         selectedButton.setSelected(true);
         int deviceId = Integer.valueOf(((DirectBaseCamera)this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex())).loginParam.deviceID);
         this.alarmOutController.setDeviceId(deviceId);
         this.alarmOutController.setPortrait(this.isPortrait);
         int x;
         int y;
         int height;
         // Position: in portrait x is the window width and y the home menu height plus the
         // container height; in landscape x and y are the window height and width and xOffset
         // their difference, so a 1920 by 1080 play window gives x 1080, y 1920 and xOffset 840.
         if(this.isPortrait) {
            x = this.playWindow.getWidth();
            y = this.mSplitIndex + this.container.getHeight();
            height = this.footerLayout.getHeight();
         } else {
            x = this.playWindow.getHeight();
            y = this.playWindow.getWidth();
            xOffset = this.playWindow.getWidth() - x;
            height = this.bottomBar3.getHeight();
         }

         // The panel is placed above the bar: the vertical offset passed is minus (bar height +
         // y), for example y 300 with a 120 px footer gives -420.
         int yOffset = height + y;
         this.alarmOutController.show(this.rootView, x, y, xOffset, -yOffset);
         this.stopHideTimer();
         this.alarmOutActive = true;
      }
   }

   /**
    * Opens the alarm panel (menu_second_pir) with the light and sound buttons; onClick calls it
    * when the coaxial state read is 3.
    */
   private void showSnapshotPanel(View selectedButton) {
      this.exitAllModes(true);
      this.selectedButton = (ImageView)selectedButton;
      selectedButton.setSelected(true);
      this.alarmPanel.setVisibility(View.VISIBLE);
      this.alarmPanel.startAnimation(this.showAnimation);
   }

   /**
    * Separate from the isPlaybackMode field; handlePushPlay calls this method, which returns
    * false.
    */
   private boolean isPlaybackMode() {
      return false;
   }

   /**
    * Toggles the split panel and marks the four, nine or sixteen button matching the count stored
    * in the split switch's tag.
    */
   private void toggleSplitPanel() {
      if(this.splitButton.isSelected()) {
         this.splitPanel.setVisibility(View.GONE);
      } else {
         this.splitPanel.setVisibility(View.VISIBLE);
      }

      this.splitButton.setSelected(!this.splitButton.isSelected());
      // The split switch's tag holds the current cell count (setSplitMode keeps it there). Only 4,
      // 9 and 16 mark a button, any other number marks none, and a non-numeric tag throws.
      int playMode = Integer.parseInt(this.pushOverlay.getTag().toString());
      this.fourSplitButton2.setSelected(playMode == 4);
      this.nineSplitButton2.setSelected(playMode == 9);
      this.sixteenSplitButton.setSelected(playMode == 16);
      this.selectedButton = (ImageView)splitButton;
      // With the home menu hidden, all modes are exited and the split panel and home menu are
      // forced open, overriding the toggle above.
      if(this.helpView.getVisibility() != View.VISIBLE) {
         this.exitAllModes(true);
         this.splitPanel.setVisibility(View.VISIBLE);
         this.splitButton.setSelected(true);
         this.helpView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Wiper button: with the rain brush menu open it exits all modes; otherwise it asks the
    * selected cell's device whether it supports the rain brush. The answer arrives in
    * onResult(int, Object, View), which opens the menu.
    */
   private void loadCameraConfig(View selectButton) {
      DeviceInfo device;
      if(this.previewPanel.getVisibility() == View.VISIBLE) {
         this.exitAllModes(true);
         this.helpView.setVisibility(View.VISIBLE);
      } else if(!this.controller.isSelectedStreamPlayed()) {
         ;
      } else {
         this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
         DirectBaseCamera camera = (DirectBaseCamera)this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex());
         if(Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
            DeviceEntity tmpDevice = DeviceDao.getInstance(this.activity, AppSession.getSession().getUsername(3)).getDeviceById(Integer.parseInt(camera.loginParam.deviceID) - 1000000);
            String psw = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getKey(), tmpDevice.getPassWord());
            device = tmpDevice.toDevice();
            device.setPassword(psw);
         } else {
            // For a local device the controller's selected device is used as it is.
            device = this.controller.getSelectedDevice();
         }

         (new RainBrushQueryTask(device, this, selectButton)).execute(new String[0]);
      }
   }

	private ImageView flashlightButton;

	private ImageView ptzButton;

	private ImageView cloudIcon;

	private View bottomPanel;

	private ImageView alarmOutButton;

	private View controlBarB;


	private View bottomBar;



	/**
	 * Created in initPlayWindow; its isCloudTalkSupported answer decides the cloud branch in most
	 * handlers.
	 */
	private com.mm.android.direct.cctv.preview.control.PreviewController previewController;

	private ImageView fishEyeButton;

	private ImageView canvasChangeButton;


	private boolean isPlaybackMode = false;

	/**
	 * Set from isPushWireAlarm. The title back button and the back key then return through
	 * openAlarmBox, recordings go to the alarm box folders, and onCreateView starts the channel
	 * given as channel_id.
	 */
	private boolean interceptBack = false;

	/**
	 * Set when sound is toggled during a talk; the toggle is held back and applied by onRelease or
	 * onTalkError once the talk stops.
	 */
	private boolean isPresetShown = false;

	/**
	 * onStart uses this to auto-play channels only on the first start; later starts replay the
	 * current page.
	 */
	private boolean firstStart = true;

	/**
	 * Id of the device in the running talk, offset by 1000000 for account devices (see onEvent);
	 * -1 when none. onDeviceMessage compares it with the disconnected device.
	 */
	private int mTalkId = -1;

	/**
	 * 检索录像文件
	 */
	private void searchRecordFiles() {
		DeviceInfo deviceInfo = null;
		PartStatus channel = null;
		// The cell info stored under winCell gives the fallback serial, channel number and channel
		// id.
		WinCellInfo cell = (WinCellInfo) playWindow.getFlag(playWindow.getSelectedWindowIndex(), "winCell");
		int channelID = 0;
		// Two lookups: account channels by serial and number, falling back to the cell's channel
		// id, or local channels by the cell's channel id.
		if (previewController.isTalkSupported()) {
			if (cell != null) {
				String deviceSN = cell.getSn(); //设备 SN
				int winChannelId = cell.getChannelNum();
				// A camera in the cell overrides the cell info: RTSP cameras give their serial and
				// channel number, direct cameras their login serial and channel.
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
					RTSPCamera cloutCamera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					String sn = cloutCamera.getSn();
					int channelNum = cloutCamera.getChannelNum();
					deviceSN = sn;
					winChannelId = channelNum;
				} else if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof DirectBaseCamera) {
					DirectBaseCamera direct = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					String sn = direct.getLoginParam().deviceSequence;
					int channelNum = direct.getChannel();
					deviceSN = sn;
					winChannelId = channelNum;
				}
				ChannelDao channelDao = ChannelDao.getInstance(activity, AppSession.getUserInfo().getUsername(3));
				ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(deviceSN, winChannelId);
				if (channelEntity == null) {
					channelEntity = channelDao.getChannelEntityById(cell.getChannelId() - 1000000);
				}
				if (channelEntity == null) {
					return;
				}
				// The id passed to showPlayback is in account form, for example entity 42 becomes
				// 1000042.
				channelID = channelEntity.getId() + 1000000;

				channel = channelEntity.toChannel();
				DeviceDao devDao = DeviceDao.getInstance(activity, AppSession.getUserInfo().getUsername(3));
				DeviceEntity entity = devDao.getDeviceBySN(channelEntity.getDeviceSN());
				deviceInfo = entity.toDevice();
				String realPassword = Easy4IpComponentApi.instance()
						.AesDecrypt256(AppSession.getConfig().getKey(), deviceInfo.getPassword());
				deviceInfo.setPassword(realPassword);
			}
		} else {
			if (cell != null) {
				channelID = cell.getChannelId();
				channel = ChannelDao2.getInstance().getChannelById(channelID);
				deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelID);
			}
		}

		if (channel == null) {
			return;
		}

		if (deviceInfo == null) {
			return;
		}
		Date currentDate = new Date();
		// The search covers the last hour: start is now minus 3,600,000 ms.
		NET_TIME startTime = DateUtils.toNetTime(new Date(currentDate.getTime() - 60 * 60 * 1000));
		NET_TIME endTime = DateUtils.toNetTime(currentDate);
		showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
		int channelRef = channelID;
		new PlaybackTask(playWindow.getSelectedWindowIndex(), deviceInfo, channel, startTime, endTime, -1,
				new PlaybackTask.PlaybackCallback() {
					@Override
					public void onPlaybackReady(int nHandle, int nError, DeviceInfo device, PartStatus resultChannel, List<NET_RECORDFILE_INFO> fileList, int beginNum,
							int endNum, boolean isFinished, String error, long diffSec) {
						// The search finishes later, so the fragment may be detached by then; in
						// that case nothing is shown.
						if (isAdded()) {
							dismissProgress();
							// Any file in that hour opens the playback screen for the channel;
							// none gives the no-record toast.
							if (fileList.size() > 0) {
								if (getActivity() != null && getActivity() instanceof CCTVMainActivity) {
									((CCTVMainActivity)getActivity()).showPlayback(channelRef);
								}
							} else {
								showToastResource(com.mm.android.direct.qseeplus.R.string.pb_no_record);
							}
						}
					}
				}, false, new CB_fAttachVK() {
			@Override
			public void invoke(long arg1, long arg2, int arg3, NET_VKINFO arg4) {
			}
		}).execute();
	}

	// 顶部的TAB选中
	private void selectTab(View view) {
		if (controller.isSelectedLocalDevice()) {
			return;
		}
		if (!controller.isSelectedStreamPlayed()) {
			return;
		}
		if (selectedButton == view) {
			hideAllMenus();
			showMainMenu();
			return;
		}
		exitAllModes(true);
		selectedButton = (ImageView) view;
		view.setSelected(true);
		(isPortrait ? fullscreenPanel : mPanelB).setVisibility(View.VISIBLE);
	}

	/**
	 * Despite its name this starts or stops recording of the selected cell, after asking the
	 * device for a key frame on the cell's channel.
	 */
	private void takeSnapshot() {
		int windowIndex = playWindow.getSelectedWindowIndex();
		if (!playWindow.isStreamPlayed(windowIndex)) {
			return;
		}
		DirectBaseCamera windowCamera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
		// Device login blocks, so the key frame request runs on a worker thread and the recording
		// toggle is posted back to the UI thread afterwards.
		new Thread(new Runnable() {
		@Override
		public void run() {
		DeviceInfo deviceInfo = null;
		LoginHandle loginHandle;
		if (Integer.parseInt(windowCamera.loginParam.deviceID) >= 1000000) {
			DeviceEntity eleDevEntity = DeviceDao.getInstance(activity, AppSession.getUserInfo().getUsername(3))
					.getDeviceById(Integer.parseInt(windowCamera.loginParam.deviceID) - 1000000);
			if (eleDevEntity != null) {
				String realPassword = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getConfig().getKey(), eleDevEntity.getPassWord());
				deviceInfo = eleDevEntity.toDevice();
				deviceInfo.setPassword(realPassword);
				loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
				// The login is taken only for the key frame request and released right after by
				// device id.
				INetSDK.MakeKeyFrame(loginHandle.handle, windowCamera.channel, 0);
				LoginManager.instance().release(String.valueOf(eleDevEntity.toDevice().getId()));
			}
		} else {
			deviceInfo = controller.getDeviceByWin(playWindow.getSelectedWindowIndex());
			if (deviceInfo != null) {
				loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
				INetSDK.MakeKeyFrame(loginHandle.handle, windowCamera.channel, 0);
				LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
			}
		}
		uiHandler.post(new Runnable() {
		@Override
		public void run() {

		// A playing cell that is not recording starts recording; anything else stops it.
		if (!playWindow.isRecording(windowIndex) && playWindow.isStreamPlayed(windowIndex)) {
			String directory = null;
			// Alarm box previews save under snapshot/alarmbox/video/ in external storage, other
			// previews under snapshot/video/.
			if (isPlaybackMode || isPushMode || interceptBack) {
				directory  = com.mm.android.direct.commonmodule.utility.StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "alarmbox/" + "video/";
			} else {
				directory = com.mm.android.direct.commonmodule.utility.StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "video/";
			}
			controller.startRecording(windowIndex, directory, 2);
			long currentTime = System.currentTimeMillis();
			// The start time flag lets the stop branch ignore a stop within 1000 ms of the start,
			// for example a second tap 600 ms later does nothing.
			playWindow.addFlag(windowIndex, "startTime", currentTime);
		} else {
			if (playWindow.getFlag(windowIndex, "startTime") != null) {
				long startTime = (long) playWindow.getFlag(windowIndex, "startTime");
				long currentTime = System.currentTimeMillis();
				if (currentTime - startTime < 1000) {
					return;
				}
			}
			controller.stopRecording(windowIndex, 2);
		}
		}
		});
		}
		}).start();
	}

	/**
	 * Same recording toggle as takeSnapshot without the key frame request; onClick uses it for
	 * cloud cells.
	 */
	private void takeSnapshotOnly() {
		int windowIndex = playWindow.getSelectedWindowIndex();
		if (!playWindow.isRecording(windowIndex) && playWindow.isStreamPlayed(windowIndex)) {
			String directory = null;
			if (isPlaybackMode || isPushMode || interceptBack) {
				directory  = com.mm.android.direct.commonmodule.utility.StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "alarmbox/" + "video/";
			} else {
				directory = com.mm.android.direct.commonmodule.utility.StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "video/";
			}
			controller.startRecording(windowIndex, directory, 2);
			long currentTime = System.currentTimeMillis();
			playWindow.addFlag(windowIndex, "startTime", currentTime);
		} else {
			if (playWindow.getFlag(windowIndex, "startTime") != null) {
				long startTime = (long) playWindow.getFlag(windowIndex, "startTime");
				long currentTime = System.currentTimeMillis();
				if (currentTime - startTime < 1000) {
					return;
				}
			}
			controller.stopRecording(windowIndex, 2);
		}
	}

	/**
	 * Talk long press: opens the talk device list with the current talk id as request 122, whose
	 * result starts the talk in onActivityResult. alarmOutActive stays set until a result comes
	 * back.
	 */
	private void openTalkActivity() {
		if (!alarmOutActive) {
			Intent intent = new Intent();
			intent.putExtra("talkId", mTalkId);
			intent.setClass(activity, DeviceTalkActivity.class);
			startActivityForResult(intent, 122);
			alarmOutActive = true;
		}
	}

	/**
	 * The first-use guide, in its closable pager mode.
	 */
	private void showFirstUseGuide() {
		Intent intent = new Intent();
		intent.putExtra("isCanCanle", true);
		intent.setClass(activity, GuideActivity.class);
		startActivity(intent);
	}

	/**
	 * Sound button. During a talk the talk is ended and the audio toggle held back through
	 * isPresetShown; otherwise the selected cell's audio is toggled. Cells that are not playing
	 * are ignored.
	 */
	private void alarmOutControl() {
		if (!controller.isSelectedStreamPlayed()) {
			return;
		}
		if (isTalking) {
			isPresetShown = true;
			handleDoorCall(true);
		} else {
			controller.toggleAudio(playWindow.getSelectedWindowIndex());
		}
	}

	private void showStop() {
		removeOverlayViews();
		exitPtzMode(true);
		bottomBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示收藏夹
	 */
	private void showPopupMenu() {
		loadChannelList();
		favoritePopup.showAtLocation(playWindow, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 设备通道
	 */
	private void openChannelDialog() {
		int channelId = 0;
		if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
			RTSPCamera cloutCamera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());

			ChannelDao channelDao = ChannelDao.getInstance(activity,
					AppSession.getUserInfo().getUsername(3));
			String sn = cloutCamera.getSn();
			int channelNum = cloutCamera.getChannelNum();
			ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(sn, channelNum);
			if (channelEntity == null) {
				return;
			}
			channelId = channelEntity.getId() + 1000000;
		} else {
			DirectBaseCamera windowCamera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
			if (windowCamera == null) {
				return;
			}
			if (Integer.parseInt(windowCamera.loginParam.deviceID) < 1000000) {
				PartStatus directChannel = controller.getChannelInfo(windowCamera);
				if (directChannel == null) {
					return;
				}
				channelId = directChannel.getId();
			} else {
				ChannelDao channelDao = ChannelDao.getInstance(activity,
						AppSession.getUserInfo().getUsername(3));
				String sn = windowCamera.loginParam.deviceSequence;
				int channelNum = windowCamera.channel;
				ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(sn, channelNum);
				channelId = channelEntity.getId() + 1000000;
			}
		}
		// alarmOutActive stops a second dialog while one is open; onActivityResult clears it.
		if (!alarmOutActive) {
			Intent intent = new Intent();
			intent.putExtra("type", 5);
			intent.putExtra("channel_id", channelId);
			intent.setClass(activity, DialogActivity.class);
			startActivityForResult(intent, 5);
			alarmOutActive = true;
		}
	}

	/***
	 * 隐藏所有展开面板
	 */
	private void hideTabPanels() {
		if (selectedButton != null) {
			selectedButton.setSelected(false);
		}
		fullscreenPanel.setVisibility(View.GONE);
		mPanelB.setVisibility(View.GONE);

		showMainMenu();
	}

	/***
	 * 更新声音状态
	 */
	private void updateAudioState() {
		if (isPortrait) {
			mBtnFullscreenLandscape.setSelected(controller.isSelectedStreamPlayed());
		} else {
			infoButton.setSelected(controller.isSelectedStreamPlayed());
		}

	}

	/****
	 * 播放所有通道
	 */
	private void autoPlayAllChannels() {
		if (firstStart) {
			if (PlaybackSettings.getInstance(activity).isMemoryPlayback() &&
					PreChannelDao.getInstance().getPreChannel() != null) {
				PlaybackSettings.getInstance(activity).setMemoryPlayback(false);
				showMemoryPlaybackTip();
			} else if (PlaybackSettings.getInstance(activity).isAllTypePlayback()) {
				Runnable playAllTypeChannelsMethod = new Runnable() {
					@Override
					public void run() {
						Log.d("LivePreviewFragment", "playAllTypeChannels end: " + System.currentTimeMillis());
						showProgress(getString(com.mm.android.direct.qseeplus.R.string.common_msg_wait), false);
						controller.restorePreview();
					}
				};
				runIfNetworkAllowed(playAllTypeChannelsMethod);
			}
		}
	}

	/**
	 * Confirm opens the general settings page (general_goto 1) and selects the settings tab;
	 * cancel only closes the dialog.
	 */
	private void showMemoryPlaybackTip() {
		new CommonAlertDialog.Builder(getActivity())
				.setMessage(com.mm.android.direct.qseeplus.R.string.set_memory_playback_tip).setCancelable3(false)
				.setConfirmButton(com.mm.android.direct.qseeplus.R.string.set_memory_playback_sure,
						new CommonAlertDialog.OnAlertButtonClickListener() {
							@Override
							public void onClick(CommonAlertDialog dialog, int which) {
								if (getActivity() != null && getActivity() instanceof CCTVMainActivity) {
									Fragment settingFragment = new UniSettingFragment();
									Bundle args = new Bundle();
									args.putInt("general_goto", 1);
									settingFragment.setArguments(args);
									((CCTVMainActivity) getActivity()).switchFragment(settingFragment);
									((CCTVMainActivity) getActivity()).selectSettingsTab();
								}
							}
						})
				.setCancelButton(com.mm.android.direct.qseeplus.R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
					@Override
					public void onClick(CommonAlertDialog dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Steps a color value by 10 and clamps it to 0..100, for example 95 up gives 100 and 5 down
	 * gives 0.
	 */
	private int adjustLevel(int level, boolean increase) {
		if (increase) {
			level += 10;
		} else {
			level -= 10;
		}

		if (level > 100) {
			level = 100;
		}
		if (level < 0) {
			level = 0;
		}

		return level;
	}

	/**
	 * Half point for the toolbar scroll arrows: the content width minus half of 82 dp, for example
	 * 1200 px content at 3x density (82 dp = 246 px) gives 1200 - 123 = 1077. The result is cached
	 * after the first positive value.
	 */
	private int computeScrollHalfWidth(HorizontalScrollView scrollView) {
		if (mScrollHalfWidth > 0) {
			return mScrollHalfWidth;
		}

		LinearLayout contentView = (LinearLayout) scrollView.getChildAt(0);
		mScrollHalfWidth = contentView.getWidth();
		mScrollHalfWidth -= CommonUtils3.dipToPx(activity, 82.0F) / 2;
		return mScrollHalfWidth;
	}

	/**
	 * Blocking login; a failed login (handle 0) posts its error toast to the UI thread, so this
	 * can be called from a worker thread.
	 */
	private LoginHandle loginDevice(DeviceInfo deviceInfo) {
		LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
		if (handle.handle == 0L) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(ErrorMessageUtils.getErrorMessage(handle.errorCode, activity));
				}
			});
		}
		return handle;
	}

	/**
	 * 切换主辅码流
	 */
	private void switchStreamType(int windowIndex, int streamType, View view) {
		if (previewController.isCloudTalkSupported()) {
			RTSPCamera cloudCamera = (RTSPCamera) playWindow.getCamera(windowIndex);
			playWindow.stop(windowIndex);
			controller.playRtspCamera(windowIndex, cloudCamera, streamType);
		} else {
			DirectBaseCamera windowCamera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
			if (windowCamera == null) {
				return;
			}
			if (windowCamera.getStreamType() == streamType) {
				return;
			}
			windowCamera.setStreamType(streamType);
			playWindow.stop(windowIndex);
			playWindow.addCamera(windowIndex, windowCamera);
			playWindow.playAsync(windowIndex);
			PartStatus channel = ChannelDao2.getInstance().getChannel(
					Integer.valueOf(windowCamera.loginParam.deviceID).intValue(), windowCamera.channel);
			PreviewChannelRecorder.getInstance().record(Integer.valueOf(channel.getId()));
			controller.saveMemoryPreview(false);
		}
		View selectedTab;
		// Stream type 2 selects the HD button; any other value selects the SD button.
		if (streamType == 2) {
			sdStreamButton.setSelected(false);
			selectedTab = hdStreamButton;
		} else {
			hdStreamButton.setSelected(false);
			selectedTab = sdStreamButton;
		}
		selectedTab.setSelected(true);
	}

	/**
	 * Sends a what code to uiHandler with the window index in arg1 and text in obj; arg2 stays 0.
	 */
	private void sendHandlerMessage(int arg1, String obj, int what) {
		Message message = uiHandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.obj = obj;
		uiHandler.sendMessage(message);
	}

	private void sendHandlerMessage(int arg1, String obj, int what, int arg2) {
		Message message = uiHandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.obj = obj;
		message.arg2 = arg2;
		uiHandler.sendMessage(message);
	}

	/**
	 * Sends the data in a Bundle under num, textName, error and code, the keys case 1003 reads.
	 */
	private void sendErrorMessage(int num, String error, String textName, int what, int code) {
		Message message = uiHandler.obtainMessage();
		message.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt("num", num);
		bundle.putString("textName", textName);
		bundle.putString("error", error);
		bundle.putInt("code", code);
		message.setData(bundle);
		uiHandler.sendMessage(message);
	}

	/**
	 * 根据参数播放云设备通道或分组通道
	 */
	private void startPreviewFromArguments(Bundle bundle) {
		// Two argument kinds: previewType cloud plays all channels of one device by serial,
		// platform 2 devices asynchronously; otherwise gIds lists groups to play, and a missing or
		// empty list does nothing.
		String previewType = bundle.getString("previewType");
		Handler handler;
		Runnable runnable;
		if (previewType != null && previewType.equals("cloud")) {
			String deviceSN = bundle.getString("deviceSN");
			handler = this.uiHandler;
			runnable = new Runnable() {
				@Override
				public void run() {
					DeviceEntity deviceBySN = DeviceDao.getInstance(activity,
							AppSession.getUserInfo().getUsername(3)).getDeviceBySN(deviceSN);
					if (deviceBySN != null) {
						List<ChannelEntity> channelListBySN = ChannelDao.getInstance(activity,
								AppSession.getUserInfo().getUsername(3)).getChannelListBySN(deviceSN);
						if (deviceBySN.getDevPlatform() == 2) {
							controller.playChannelListAsync(channelListBySN);
							return;
						}
						controller.playChannelList(channelListBySN);
					}
				}
			};
		} else {
			ArrayList<Integer> groupIds = bundle.getIntegerArrayList("gIds");
			if (groupIds == null) {
				return;
			}
			if (groupIds.isEmpty()) {
				return;
			}
			handler = this.uiHandler;
			runnable = new Runnable() {
				@Override
				public void run() {
					Runnable playTask = new Runnable() {
						@Override
						public void run() {
							controller.playMixedList(groupIds);
						}
					};
					if (getActivity() != null) {
						runIfNetworkAllowed(playTask);
					}
				}
			};
		}
		// Posted instead of run at once: readArguments calls this from onCreate, before
		// onCreateView has built the play window the controller plays into.
		handler.post(runnable);
	}

	/**
	 * Order matters: initPlayWindow creates previewController, initViews2 inflates ptzControlMenu
	 * before findLandscapeViews hands it to PtzButtonPair, and switchOrientationLayout needs the
	 * landscape views found just before it.
	 */
	private void initViews(View rootView) {
		initTitleBar(rootView);
		bindPtzGuide(rootView);
		bindSwitchViews(rootView);
		initPlayWindow(rootView);
		initDeletePopup();
		initMenuButtons(rootView);
		initViews2(rootView);
		findLandscapeViews(rootView);
		switchOrientationLayout();
		adjustLayoutHeight();
	}
    private ImageView playbackIcon;
    private ImageView ivLeftArrow;
    private ImageView netAdaptIcon;
    private ImageView rotateButton;
    private ImageView homeRecordIcon;
    private ImageView memoryIcon;
    private ImageView homeFavoriteIcon;
    private ImageView audioButton;
    /**
     * Feature list from CommonUtils3.getCctvFeatureList; contains checks on it show or hide the
     * smart track, PTZ, fish-eye, alarm out, wiper and light-and-sound buttons.
     */
    private String deviceAbilities;
    /**
     * Image operation chosen in onClick (9, 10, 12, 13, 14 or 15), kept until onGetConfigResult
     * applies it to the fetched config.
     */
    private int imageAdjustMode;
    /**
     * Push message kept by handlePushEvent; handlePushPlay splits it on :: for the device, channel
     * and alarm type.
     */
    private String pendingSerial = null;
    private boolean isBusy = false;
    /**
     * Set once loadTrackRule has found an auto-track rule; handleLoginResult uses it to choose
     * between the not-supported and the failed toast.
     */
    private boolean autoTrackDisabled = false;
    /**
     * Written by the PTZ check thread and read by the runnable it posts; 4 and 5 are failure
     * results, and it stays 0 when the check is skipped.
     */
    private int configResult = 0;
    /**
     * PTZ speed from the ptz setting in dss_config, default 5, sent as a byte with PTZ commands.
     */
    private int ptzMode = 5;

    /**
     * Fetches the cell's image config (NET_VIDEOIN_IMAGE_INFO, config 1302) through
     * ConfigDispatcher; onGetConfigResult then applies adjustMode and writes it back. A cell that
     * is not playing returns to the main menu.
     */
    private void requestImageInfo(View button, int adjustMode) {
        imageAdjustMode = adjustMode;
        int windowIndex = playWindow.getSelectedWindowIndex();

        if (playWindow.isStreamPlayed(windowIndex)) {
            showProgress(R.string.common_msg_wait, false);
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
            DeviceInfo deviceInfo = null;

            int deviceId = Integer.parseInt(camera.loginParam.deviceID);
            if (deviceId >= 1000000) {
                DeviceDao dao = DeviceDao.getInstance(activity, AppSession.getUserManager().getUsername(3));
                DeviceEntity entity = dao.getDeviceById(deviceId - 1000000);
                String deviceBlow = AppSession.getCryptoManager().getAesKey();
                String blowfish = entity.getPassWord();
                blowfish = Easy4IpComponentApi.instance().AesDecrypt256(deviceBlow, blowfish);
                deviceInfo = entity.toDevice();
                deviceInfo.setPassword(blowfish);
            } else {
                deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
            }
            NET_VIDEOIN_IMAGE_INFO videoInImage = new NET_VIDEOIN_IMAGE_INFO();
            // The listener is set before each request because the dispatcher is a shared instance.
            ConfigDispatcher.getInstance().setListener(this);
            ConfigDispatcher.getInstance().getP2pConfig(getActivity(), deviceInfo, camera.channel, 1302, videoInImage);
        } else {
            hideAllMenus();
            showMainMenu();
        }
    }

    /**
     * Opens the stream menu and highlights HD or SD for the cell's current type. flag is true for
     * cloud cells, whose type comes from the winCell flag; other cells use the direct camera's
     * type, and local devices are ignored for them.
     */
    private void selectStreamButton(View button, boolean flag) {
        if (!flag && controller.isSelectedLocalDevice()) {
            return;
        }
        if (selectedButton == button) {
            hideAllMenus();
            showMainMenu();
            return;
        }
        if (!controller.isSelectedStreamPlayed()) {
            return;
        }
        if (helpView.getVisibility() != View.VISIBLE) {
            exitAllModes(true);
            helpView.setVisibility(View.VISIBLE);
        }
        selectedButton = (ImageView) button;
        button.setSelected(true);
        int windowIndex = playWindow.getSelectedWindowIndex();
        streamMenu.setVisibility(View.VISIBLE);
        int streamType = flag
                ? ((WinCellInfo) playWindow.getFlag(windowIndex, "winCell")).getPreviewType()
                : ((DirectBaseCamera) playWindow.getCamera(windowIndex)).getStreamType();
        View selectedItem;
        // Stream type 2 highlights the HD button, and any other value highlights the SD button.
        // Exactly one of the two stays selected.
        if (streamType == 2) {
            sdStreamButton.setSelected(false);
            selectedItem = hdStreamButton;
        } else {
            hdStreamButton.setSelected(false);
            selectedItem = sdStreamButton;
        }
        selectedItem.setSelected(true);
    }

    /**
     * Portrait PTZ button. A first tap checks PTZ support on a worker thread (skipped when flag is
     * true, for cloud cells) and on success turns on PTZ mode, maximizes the cell and shows the
     * PTZ menu; a second tap exits all modes. Local devices are ignored unless flag is true.
     */
    private void fetchConfigAndSelect(View button, boolean flag) {
        if (!flag && (controller.isSelectedLocalDevice())) {
            return;
        }
        int windowIndex = playWindow.getSelectedWindowIndex();
        if (selectedButton != button) {
            // Check if stream is playing
            if (!playWindow.isStreamPlayed(windowIndex)) {
                return;
            }
            showProgress(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset before the check so a skipped check reads as 0.
                    configResult = 0;
                    if (!flag) {
                        configResult = controller.checkPtzSupport();
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            // 5 shows the SDK's last error, 4 shows no permission, and anything
                            // else enters PTZ mode.
                            if (configResult == 5) {
                                showToast(ErrorMessageUtils.getErrorMessage(INetSDK.GetLastError(),
                                        getActivity()));
                            } else if (configResult == 4) {
                                showToast(R.string.common_msg_no_permission);
                            } else {
                                hideAllMenus();
                                exitFishEyeMode(false);
                                playWindow.setIdentity(windowIndex);
                                playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                                playWindow.disableEZoom(windowIndex);
                                playWindow.enablePTZ(windowIndex);
                                cloudMode = true;
                                if (playWindow.getPageCellNumber() == 1) {
                                    isSingleCell = true;
                                } else {
                                    isSingleCell = false;
                                    maximized = true;
                                    playWindow.maximizeWindow(windowIndex);
                                }
                                button.setSelected(true);
                                selectedButton = (ImageView)button;
                                idlePanel.setVisibility(View.GONE);
                                bottomPanel.setVisibility(View.VISIBLE);
                                bottomPanel.startAnimation(showAnimation);
                                if (!autoHideEnabled && isPushMode) {
                                    return;
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            exitAllModes(true);
            showMainMenu();
        }
    }

    /**
     * Closes a popup if showing and clears its content view's selected state, which the delete bar
     * uses to mark a drop; null popups are skipped.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup.getContentView().setSelected(false);
        }
    }

    /**
     * Runs on loginSelectedCamera's thread. If the rules were read and an auto-track rule found,
     * it is toggled; otherwise the progress is removed and a toast explains.
     */
    private void handleLoginResult(LoginHandle handle, int result) {
        if (loadTrackRule(handle, result)) {
            toggleAutoTrack(handle, result);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
            // Not supported is shown when no auto-track rule has been found so far and the SDK
            // reports no error; the failed message otherwise.
            if (!autoTrackDisabled && INetSDK.GetLastError() == 0) {
                showToast(R.string.auto_track_setting_not_support);
            } else {
                showToast(R.string.auto_track_getting_failed);
            }
        }
    }

    /**
     * Enables or dims the toolbar buttons for a window mode. ImageView's int alpha runs from 0 to
     * 255, so 255 is opaque and 50 dimmed; splitButton and pushOverlay in PUSH_WINDOW use View's
     * float alpha 0.5.
     */
    private void applyWindowMode(WindowMode mode) {
        switch (mode) {
            case NORMAL:
                helpView.setEnabled(true);
                memoryIcon.setEnabled(true);
                memoryIcon.setAlpha(255);
                homeFavoriteIcon.setEnabled(true);
                homeFavoriteIcon.setAlpha(255);
                audioButton.setEnabled(true);
                audioButton.setAlpha(255);
                playbackIcon.setEnabled(true);
                playbackIcon.setAlpha(255);
                snapshotIcon.setEnabled(true);
                snapshotIcon.setAlpha(255);
                fishEyeButton.setEnabled(true);
                fishEyeButton.setAlpha(255);
                captureButton.setEnabled(true);
                captureButton.setAlpha(255);
                netAdaptIcon.setEnabled(true);
                netAdaptIcon.setAlpha(255);
                cloudIcon.setEnabled(true);
                cloudIcon.setAlpha(255);
                ivLeftArrow.setSelected(false);
                memoryIcon.setSelected(false);
                autoTrackIcon.setEnabled(true);
                autoTrackIcon.setAlpha(255);
                splitModeIcon.setEnabled(true);
                splitModeIcon.setAlpha(255);
                horFavoriteIcon.setEnabled(true);
                horFavoriteIcon.setAlpha(255);
                cloudIcon2.setEnabled(true);
                cloudIcon2.setAlpha(255);
                bottomIcon.setEnabled(true);
                bottomIcon.setAlpha(255);
                homeRecordIcon.setEnabled(true);
                homeRecordIcon.setAlpha(255);
                infoButton.setEnabled(true);
                infoButton.setAlpha(255);
                break;
            case PLAYBACK_WINDOW:
                helpView.setEnabled(false);
                memoryIcon.setEnabled(false);
                memoryIcon.setAlpha(50);
                homeFavoriteIcon.setEnabled(false);
                homeFavoriteIcon.setAlpha(50);
                audioButton.setEnabled(false);
                audioButton.setAlpha(50);
                playbackIcon.setEnabled(false);
                playbackIcon.setAlpha(50);
                snapshotIcon.setEnabled(false);
                snapshotIcon.setAlpha(50);
                fishEyeButton.setEnabled(false);
                fishEyeButton.setAlpha(50);
                captureButton.setEnabled(false);
                captureButton.setAlpha(50);
                netAdaptIcon.setEnabled(false);
                netAdaptIcon.setAlpha(50);
                cloudIcon.setEnabled(false);
                cloudIcon.setAlpha(50);
                ivLeftArrow.setSelected(true);
                memoryIcon.setSelected(true);
                autoTrackIcon.setEnabled(false);
                autoTrackIcon.setAlpha(50);
                splitModeIcon.setEnabled(false);
                splitModeIcon.setAlpha(50);
                horFavoriteIcon.setEnabled(false);
                horFavoriteIcon.setAlpha(50);
                cloudIcon2.setEnabled(false);
                cloudIcon2.setAlpha(50);
                bottomIcon.setEnabled(false);
                bottomIcon.setAlpha(50);
                homeRecordIcon.setEnabled(false);
                homeRecordIcon.setAlpha(50);
                infoButton.setEnabled(false);
                infoButton.setAlpha(50);
                break;
            case PLAYBACK_OTHER_WINDOW:
                helpView.setEnabled(false);
                memoryIcon.setEnabled(false);
                memoryIcon.setAlpha(50);
                homeFavoriteIcon.setEnabled(false);
                homeFavoriteIcon.setAlpha(50);
                audioButton.setEnabled(false);
                audioButton.setAlpha(50);
                snapshotIcon.setEnabled(false);
                snapshotIcon.setAlpha(50);
                playbackIcon.setEnabled(true);
                playbackIcon.setAlpha(255);
                captureButton.setEnabled(true);
                captureButton.setAlpha(255);
                netAdaptIcon.setEnabled(true);
                netAdaptIcon.setAlpha(255);
                cloudIcon.setEnabled(true);
                cloudIcon.setAlpha(255);
                ivLeftArrow.setSelected(false);
                memoryIcon.setSelected(false);
                autoTrackIcon.setEnabled(false);
                autoTrackIcon.setAlpha(50);
                autoTrackIcon.setEnabled(false);
                autoTrackIcon.setAlpha(50);
                splitModeIcon.setEnabled(false);
                splitModeIcon.setAlpha(50);
                horFavoriteIcon.setEnabled(false);
                horFavoriteIcon.setAlpha(50);
                cloudIcon2.setEnabled(false);
                cloudIcon2.setAlpha(50);
                homeRecordIcon.setEnabled(true);
                homeRecordIcon.setAlpha(255);
                infoButton.setEnabled(false);
                infoButton.setAlpha(50);
                break;
            case PUSH_WINDOW:
                helpView.setEnabled(false);
                splitButton.setEnabled(false);
                splitButton.setAlpha(0.5f);
                pushOverlay.setEnabled(false);
                pushOverlay.setAlpha(0.5f);
                memoryIcon.setEnabled(false);
                memoryIcon.setAlpha(50);
                homeFavoriteIcon.setEnabled(false);
                homeFavoriteIcon.setAlpha(50);
                audioButton.setEnabled(false);
                audioButton.setAlpha(50);
                ivLeftArrow.setEnabled(false);
                ivLeftArrow.setAlpha(50);
                memoryIcon.setEnabled(false);
                memoryIcon.setAlpha(50);
                splitModeIcon.setEnabled(false);
                splitModeIcon.setAlpha(50);
                horFavoriteIcon.setEnabled(false);
                horFavoriteIcon.setAlpha(50);
                infoButton.setEnabled(false);
                infoButton.setAlpha(50);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a direction to a PTZ command: 0 to 3 for up, down, left and right with the speed on one
     * axis, 32 to 35 for the diagonals with the speed on both. Callers pass false when a move
     * begins and true when it ends, and Unkown_Value sends nothing.
     */
    private void sendPtzMove(IWindowListener.Direction direction, boolean isStart) {
        int winIndex = playWindow.getSelectedWindowIndex();
        byte speed = (byte)ptzMode;
        switch (direction) {
            case Up:
                controller.sendPtzControl(winIndex, 0, (byte) 0, speed, isStart);
                break;
            case Down:
                controller.sendPtzControl(winIndex, 1, (byte) 0, speed, isStart);
                break;
            case Left:
                controller.sendPtzControl(winIndex, 2, (byte) 0, speed, isStart);
                break;
            case Right:
                controller.sendPtzControl(winIndex, 3, (byte) 0, speed, isStart);
                break;
            case Left_up:
                controller.sendPtzControl(winIndex, 32, speed, speed, isStart);
                break;
            case Right_up:
                controller.sendPtzControl(winIndex, 33, speed, speed, isStart);
                break;
            case Left_down:
                controller.sendPtzControl(winIndex, 34, speed, speed, isStart);
                break;
            case Right_down:
                controller.sendPtzControl(winIndex, 35, speed, speed, isStart);
                break;
            default:
                break;
        }
    }

    /**
     * On Wi-Fi the action runs at once. On other networks it waits for the dialog unless the user
     * confirmed before, in which case a toast warns and the action runs.
     */
    private void runIfNetworkAllowed(Runnable action) {
        if (!NetworkUtil.isWifiConnected(activity)) {
            PlaybackSettings settings = PlaybackSettings.getInstance(activity);
            if (!settings.isNonWifiConfirmed()) {
                showNonWifiDialog(action);
                return;
            } else {
                showToast(R.string.non_wifi_play_tip);
            }
        }
        action.run();
    }

    /**
     * Sends a what code with a Bundle to uiHandler; used for window messages from the controller.
     */
    private void postMessage(int what, Bundle data) {
        Message msg = uiHandler.obtainMessage();
        msg.what = what;
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }

    /**
     * Reads a push event from the arguments: linked channels, the push message and pushType, where
     * 3 sets isLoginPending. The play runs in a posted runnable because this is reached from
     * onCreate, before the views exist.
     */
    private void handlePushEvent(Bundle bundle) {
        autoHideEnabled = bundle.getBoolean("isPushEvent", false);
        if (autoHideEnabled) {
            linkChannelNums = bundle.getIntArray("linkChannelNums");
            pendingSerial = bundle.getString("msg");
            int type = bundle.getInt("pushType", 2);
            if (type == 3) {
                isLoginPending = true;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (autoHideEnabled) {
                        playWindow.getWindowByPosition(0).hideOpenBtn();
                    }
                    handlePushPlay();
                }
            });
        }
    }

    /**
     * Builds the portrait toolbar and wires its buttons to onClick. Buttons for features missing
     * from deviceAbilities are hidden by hiding their parent cell.
     */
    private void initMenuButtons(View parentView) {
        showSplitPopup(parentView);
        setupNetAdaptPopup();
        container = (LinearLayout)parentView.findViewById(R.id.speed_menu);
        footerLayout = (RelativeLayout)parentView.findViewById(R.id.menu_layout);
        footerLayout.bringToFront();
        // splitButton was set to stream_switch in bindSwitchViews; from here on it refers to
        // menu_split.
        splitButton = (ImageView)parentView.findViewById(R.id.menu_split);
        splitButton.setOnClickListener(this);
        playbackIcon = (ImageView)parentView.findViewById(R.id.menu_record);
        playbackIcon.setOnClickListener(this);
        audioIcon = (ImageView)parentView.findViewById(R.id.menu_capture);
        audioIcon.setOnClickListener(this);
        ivLeftArrow = (ImageView)parentView.findViewById(R.id.menu_playback);
        ivLeftArrow.setOnClickListener(this);
        autoTrackButton = (ImageView)parentView.findViewById(R.id.menu_autotrack);
        autoTrackButton.setOnClickListener(this);
        // Each contains check hides the whole button cell, so the toolbar closes up around missing
        // features.
        if (deviceAbilities.contains("SmartTrack")) {
            ((View) autoTrackButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) autoTrackButton.getParent()).setVisibility(View.GONE);
        }
        snapshotIcon = (ImageView)parentView.findViewById(R.id.menu_cloud);
        snapshotIcon.setOnClickListener(this);
        if (deviceAbilities.contains("PTZ")) {
            ((View) snapshotIcon.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) snapshotIcon.getParent()).setVisibility(View.GONE);
        }
        fishEyeButton = (ImageView)parentView.findViewById(R.id.menu_fisheye);
        fishEyeButton.setOnClickListener(this);
        if (deviceAbilities.contains("FishEye")) {
            ((View) fishEyeButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) fishEyeButton.getParent()).setVisibility(View.GONE);
        }
        canvasChangeButton = (ImageView)parentView.findViewById(R.id.menu_canvas_change);
        canvasChangeButton.setOnClickListener(this);
        rotateButton = (ImageView)parentView.findViewById(R.id.menu_rotate);
        rotateButton.setOnClickListener(this);
        captureButton = (ImageView)parentView.findViewById(R.id.menu_stream);
        captureButton.setOnClickListener(this);

        // Alarm
        alarmButton = (ImageView)parentView.findViewById(R.id.menu_alarm);
        alarmButton.setOnClickListener(this);
        if (deviceAbilities.contains("AlarmOut")) {
            ((View) alarmButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) alarmButton.getParent()).setVisibility(View.GONE);
        }
        netAdaptIcon = (ImageView)parentView.findViewById(R.id.menu_netadapt);
        netAdaptIcon.setOnClickListener(this);
        // Sound
        bottomRecordIcon = (ImageView)parentView.findViewById(R.id.menu_sound);
        bottomRecordIcon.setOnClickListener(this);
        talkButton = (ImageView)parentView.findViewById(R.id.menu_talk);
        talkButton.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so the normal talk click can still run
        // when the finger lifts.
        talkButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (autoHideEnabled) {
                    return false;
                }
                if (isPushMode) {
                    return false;
                }
                openTalkActivity();
                return false;
            }
        });
        // Color
        cloudIcon = (ImageView)parentView.findViewById(R.id.menu_color);
        cloudIcon.setOnClickListener(this);
        alarmOutButton = (ImageView)parentView.findViewById(R.id.menu_wiper);
        alarmOutButton.setOnClickListener(this);
        if (deviceAbilities.contains("Wiper")) {
            ((View) alarmOutButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) alarmOutButton.getParent()).setVisibility(View.GONE);
        }
        flashlightButton = (ImageView)parentView.findViewById(R.id.menu_pir);
        flashlightButton.setOnClickListener(this);
        if (deviceAbilities.contains("LightSound")) {
            ((View) flashlightButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) flashlightButton.getParent()).setVisibility(View.GONE);
        }

        final CustomHorizontalScrollView hScrollView = (CustomHorizontalScrollView)parentView.findViewById(R.id.hscroll_layout);
        final ImageView leftPull = (ImageView)parentView.findViewById(R.id.leftpull);
        final ImageView rightPull = (ImageView)parentView.findViewById(R.id.rightpull);
        hScrollView.setSmoothScrollingEnabled(true);

        hScrollView.setHandler(uiHandler);

        hScrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(CustomHorizontalScrollView.ScrollState state) {
                switch (state) {
                    case IDLE:
                    case TOUCH_SCROLL:
                        Rect rect = new Rect();
                        hScrollView.getDrawingRect(rect);
                        int width = rect.right;
                        computeScrollHalfWidth(hScrollView);
                        int l = hScrollView.getScrollX();
                        // Near the left edge (scrollX at most 50) or when the visible right edge
                        // is short of the half point, the right arrow shows; otherwise it turns
                        // INVISIBLE and keeps its space. The left arrow stays hidden in both
                        // cases.
                        if (l <= 50 || width < mScrollHalfWidth) {
                            leftPull.setVisibility(View.GONE);
                            rightPull.setVisibility(View.VISIBLE);
                        } else {
                            leftPull.setVisibility(View.GONE);
                            rightPull.setVisibility(View.INVISIBLE);
                        }
                        LogHelper.e("Scroll边缘", "" + l, null);
                        break;
                    case FLING:
                        break;
                    default:
                        return;
                }
            }
        });
    }

	/**
	 * Static, so shared by all instances; initPlayWindow resets it to 4 and setSplitMode stores
	 * each new count.
	 */
	private static int splitCount = 4;


	private ImageView alarmIcon;

	private ImageView titleRightImage;
	private ImageView infoButton;
	private ImageView fourSplitButton;
	private ImageView nineSplitButton;
	private View bottomBar2;
	private RelativeLayout titleLayout;

	/**
	 * Last selected cell index from onSelectWinIndexChange; used by the landscape rudder, the
	 * arrow pad and push snapshot starts.
	 */
	private int currentWindowIndex = 0;

	/**
	 * Replaces any dialog still showing. Confirm runs the action, adding a toast when the allow
	 * box is checked; cancel clears the allow flag; the check box writes the flag directly.
	 */
	private void showNonWifiDialog(final Runnable action) {
		if (waitDialog != null) {
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
				waitDialog = null;
			}
		}
		waitDialog = new CheckAlertDialog.Builder(activity).setCancelable(false)
				.setConfirmButton(R.string.non_wifi_play_sure, new CheckAlertDialog.OnCheckAlertButtonClickListener() {
					@Override
					public void onClick(CheckAlertDialog checkAlertDialog, int which) {
						if (PlaybackSettings.get(LivePreviewFragment.this.getActivity()).isAllowed()) {
							LivePreviewFragment.this.showToast(R.string.non_wifi_play_continue_tip);
						}
                        action.run();
					}
				})
				.setCancelButton(R.string.non_wifi_play_stop, new CheckAlertDialog.OnCheckAlertButtonClickListener() {
			@Override
			public void onClick(CheckAlertDialog check_alert_dialog, int which) {
				if (LivePreviewFragment.this.getActivity() != null) {
					PlaybackSettings.get(LivePreviewFragment.this.getActivity()).setAllowed(false);
				}
				check_alert_dialog.dismiss();
			}
		}).setCheckMessage(R.string.non_wifi_play_check_message)
				.setCheckLayoutVisible(true)
				.setChecked(PlaybackSettings.get(this.getActivity()).isAllowed())
				.setCheckText(R.string.non_wifi_play_check_text,
				new CheckAlertDialog.OnCheckChangedListener() {
					@Override
					public void onCheckChanged(
							CheckAlertDialog checkAlertDialog, boolean isChecked) {
						PlaybackSettings.get(LivePreviewFragment.this.getActivity()).setAllowed(isChecked);
					}
				}).create();
		waitDialog.show();
	}

	/** 设备选择跳转 */
	private void openDeviceList(String type) {
		ArrayList<Integer> open_channels = new ArrayList<>();
		Map<Integer, Camera> all_cameras = playWindow.getAllCameras();
		Iterator<Integer> iter = all_cameras.keySet().iterator();
		while (iter.hasNext()) {
			int key = iter.next();
			int channel;
			if (all_cameras.get(key) instanceof RTSPCamera) {
				RTSPCamera camera = (RTSPCamera) all_cameras.get(key);
				ChannelEntity channelEntity = ChannelDao
						.getInstance(activity,
								AppSession.getSession().getUsername(3)).getChannelBySNAndNum(
										camera.getSn(), camera.getChannelNum());
				if (channelEntity == null)
					continue;

				channel = 1000000 + channelEntity.getId();
				open_channels.add(channel);
			} else {
				DirectBaseCamera camera = (DirectBaseCamera) all_cameras
						.get(key);
				int device_type = Integer.parseInt(camera.loginParam.deviceID);
				// ids from 1000000 on are channels stored in the channel database
				if (device_type < 1000000) {
					PartStatus part_status = controller.getChannelInfo(camera);
					if (part_status == null)
						continue;

					channel = part_status.getPartType();
				} else {
					ChannelEntity channelEntity = ChannelDao
							.getInstance(
									activity,
									AppSession
											.getSession()
											.getUsername(3))
							.getChannelBySNAndNum(
									camera.loginParam.deviceSequence,
									camera.channel);
					if (channelEntity == null)
						continue;

					channel = 1000000 + channelEntity.getId();
				}
				open_channels.add(channel);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("source", "live");
		intent.putIntegerArrayListExtra("openChannels", open_channels);
		intent.putExtra("mDeviceListIsRequest", MyApplication.getInstance().isReady);
		intent.setClass(activity, DeviceListActivity.class);
		// Request 120; onActivityResult plays the chosen channel or groups in the selected cell.
		startActivityForResult(intent, 120);
	}

	/**
	 * Portrait makes the play area a square of screen width, 45 px shorter on screens under 480 by
	 * 800 in either orientation; for example 320 by 480 gives 320 by 275. Landscape fills the
	 * parent.
	 */
	private void resizePlayWindow(boolean reorder) {

		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		LogHelper
				.d("LivePreviewFragment",
						"screenWidth：" + width + ", screenHeight:"
								+ height, null);
		int lowSizeHeight = 0;
		if ((width < 480 && height < 800)
				|| (width < 800 && height < 480)) {
			lowSizeHeight = 45;
		}

		RelativeLayout.LayoutParams linearParams = null;
		if (reorder) {
			LogHelper.d("LivePreviewFragment", "lowSizeHeight:"
					+ lowSizeHeight, null);
			linearParams = new RelativeLayout.LayoutParams(width,
					width - lowSizeHeight);
		} else {
			linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		bottomLayout.setLayoutParams(linearParams);
	}

	/**
	 * Reads the analyse rules with a 1 MB buffer and returns true if one is an auto-track rule;
	 * with several such rules the last one decides autoTrackEnabled.
	 */
	private boolean loadTrackRule(final LoginHandle loginHandle, final int uiChannel) {
		boolean result = false;
		long lLoginID = loginHandle.handle;
		int nChannelID = uiChannel;
		if(getDevConfig(analyseRuleName, analyseRuleInfo, lLoginID, nChannelID, 1024 * 1024)) {
			for (int i = 0; i < analyseRuleInfo.nRuleCount; i++) {
				// 366: auto-track rule
				if(analyseRuleInfo.pRuleBuf[i].dwRuleType != 366){
					continue;
				}
				autoTrackEnabled = ((CFG_IVS_LETRACK_INFO)analyseRuleInfo.pIvsRuleBuf[i]).bRuleEnable;
				autoTrackDisabled = true;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Packs the config object into a zero-filled char buffer and writes it with a 5000 ms timeout;
	 * both steps must succeed.
	 */
	public static boolean setNewDevConfig(String strCommand, Object objCfg, long lLoginID, int nChannelID, int nbufferSize) {
		Integer error = new Integer(0);
		Integer restart = new Integer(0);
		char[] buf = new char[nbufferSize];
		for (int i = 0; i < nbufferSize; i++) {
			buf[i] = '\0';
		}

		if (INetSDK.PacketData(strCommand, objCfg, buf, nbufferSize)
				&& INetSDK.SetNewDevConfig(lLoginID, strCommand, nChannelID, buf, nbufferSize, error, restart, 5000)) {
			return true;
		}

		return false;
	}


	/**
	 * Alarm box push: starts the given ChannelID in the current cell after the network check,
	 * unless isBusy is set. Posted so the play window exists by then.
	 */
	private void handleAlarmPush(final Bundle bundle) {
		isPushMode = bundle.getBoolean("isAlarmBoxPushEvent", false);
		if (isPushMode) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isBusy) {
						return;
					}
					final int channelId = bundle.getInt("ChannelID");
					Runnable action = new Runnable() {

						@Override
						public void run() {
							controller.startSnapshotTimer(currentWindowIndex, channelId);
						}
					};
					playWindow.getWindowByPosition(0).hideOpenBtn();
					runIfNetworkAllowed(action);
				}
			});
		}
	}

	/**
	 * Alarm box and wired alarm previews turn back into a return to the alarm box and hide the
	 * device list button; otherwise back goes through CommonUtils.handleBackPressed and the right
	 * button opens the multi-select device list.
	 */
	private void initTitleBar(View root) {
		titleLayout = (RelativeLayout) root.findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.VISIBLE);
		TextView center = (TextView) root.findViewById(R.id.title_center);
		center.setText(R.string.fun_preview);
		ImageView leftImage = (ImageView) root.findViewById(R.id.title_left_image);
		leftImage.setVisibility(View.VISIBLE);
		if (isPlaybackMode || interceptBack) {
			leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		}

		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(CommonUtils.isFastTap()) {
					return;
				}
				if(isPlaybackMode || interceptBack){
					openAlarmBox();
				}else {
					CommonUtils.handleBackPressed(LivePreviewFragment.this);
				}
			}
		});
		titleRightImage = (ImageView) root.findViewById(R.id.title_right_image);
		if(isPlaybackMode || interceptBack){
			((View) titleRightImage.getParent()).setVisibility(View.INVISIBLE);
		}else {
			((View) titleRightImage.getParent()).setVisibility(View.VISIBLE);
			titleRightImage.setOnClickListener(new  OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(CommonUtils.isFastTap()) {
						return;
					}
					openDeviceList("multiopen");
				}
			});
		}
	}

	/**
	 * Zoom button: enters PTZ mode with zoom controls. The support check is skipped when skipCheck
	 * is true (cloud cells), and without it the tap is ignored during instant playback. A selected
	 * button exits PTZ mode instead.
	 */
	private void onPtzClick(final View button, final boolean skipCheck) {
		if (!skipCheck && controller.isPlaybackActive()) {
			return;
		}
		final int windowIndex = playWindow.getSelectedWindowIndex();
		if (button.isSelected()) {
			resetPanels();
			exitPtzMode(true);
			return;
		}
		if (!controller.isSelectedStreamPlayed()) {
			return;
		}
		showProgress(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				configResult = 0;
				if (!skipCheck) {
					configResult = controller.checkPtzSupport();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						// 5 shows the SDK's last error and 4 no permission; both leave PTZ mode
						// off.
						if (configResult == 5) {
							showToast(ErrorMessageUtils.getErrorMessage(INetSDK.GetLastError(),
									getActivity()));
							return;
						}
						if (configResult == 4) {
							showToast(R.string.common_msg_no_permission);
							return;
						}
						hideAllMenus();
						exitToolMode(false);
						exitFishEyeMode(false);
						playWindow.setIdentity(windowIndex);
						playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
						playWindow.disableEZoom(windowIndex);
						playWindow.enablePTZ(windowIndex);
						cloudMode = true;
						if (playWindow.getPageCellNumber() == 1) {
							isSingleCell = true;
						} else {
							isSingleCell = false;
							maximized = true;
							playWindow.maximizeWindow(windowIndex);
						}
						button.setSelected(true);
						selectedButton = (ImageView) button;
						AnimationUtils.loadAnimation(activity, R.anim.menu_slide_right);
						setupZoomControls(ptzControlMenu);
						// PTZ mode replaces the landscape side bars with the cloud menu.
						bottomBar.setVisibility(View.GONE);
						bottomBar3.setVisibility(View.GONE);
						bottomBar2.setVisibility(View.GONE);
						cloudMenuLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs after loadTrackRule on the same login. For each auto-track rule it flips the enable
	 * flag when autoTrackToggle is set and sets the time sections to the whole day, then writes
	 * all rules back.
	 */
	private void toggleAutoTrack(LoginHandle loginHandle, int uiChannel) {
		long lLoginID = loginHandle.handle;
		int nChannelID = uiChannel;
		for (int i = 0; i < analyseRuleInfo.nRuleCount; i++) {
			if(analyseRuleInfo.pRuleBuf[i].dwRuleType != 366){
				continue;
			}
			CFG_IVS_LETRACK_INFO temp = (CFG_IVS_LETRACK_INFO)analyseRuleInfo.pIvsRuleBuf[i];
			if (autoTrackToggle) {
                if (temp.bRuleEnable) {
                    temp.bRuleEnable = false;
                } else {
                    temp.bRuleEnable = true;
                }
			}

			// whole-day schedule for every day of the week
			for(int j = 0; j < 7; j++) {
				for(int k = 0; k < 10; k++) {
					// All 7 days times 10 sections get the same 00:00:00 to 23:59:59 span.
					temp.stuTimeSection[j][k].dwRecordMask = 22;
					temp.stuTimeSection[j][k].nBeginHour = 0;
					temp.stuTimeSection[j][k].nBeginMin = 0;
					temp.stuTimeSection[j][k].nBeginSec = 0;
					temp.stuTimeSection[j][k].nEndHour = 23;
					temp.stuTimeSection[j][k].nEndMin = 59;
					temp.stuTimeSection[j][k].nEndSec = 59;
				}
			}
		}

		// After a good write the global scene is written too; a failure there shows a toast but
		// the on or off toast still follows.
		if (setNewDevConfig(analyseRuleName, analyseRuleInfo, lLoginID, nChannelID, 1024 * 1024)) {
			if (!setupAnalyseGlobal(loginHandle, uiChannel)) {
				int resId = R.string.auto_track_getting_failed;
				showToast(resId);
			}
			int resId;
			// The toast follows the flag read earlier: a rule that was on turns off and shows the
			// off message, and the other way round.
			if (autoTrackEnabled) {
				autoTrackEnabled = false;
				resId = R.string.auto_track_detect_off;
			} else {
				autoTrackEnabled = true;
				resId = R.string.auto_track_detect_on;
			}
			showToast(resId);
			autoTrackToggle = false;
		} else {
			int resId = R.string.device_function_control_failed;
			showToast(resId);
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
			}
		});
	}

	/**
	 * Resets the menus for the orientation, then exits PTZ, fish-eye and tool modes; turnOff
	 * decides whether the window size is restored.
	 */
	private void refreshToolbar(boolean turnOff) {
		if (isPortrait) {
			hideAllMenus();
			showMainMenu();
		} else {
			resetPanels();
			if (selectedButton != null) {
				selectedButton.setSelected(false);
				removeOverlayViews();
			}
		}
		exitPtzMode(turnOff);
		exitFishEyeMode(turnOff);
		exitToolMode(turnOff);
	}

	/**
	 * windowMode is a window index. With instant playback on and both the pending and the selected
	 * window equal to it, the playback buttons are selected and the other tools disabled. Playback
	 * in another window only disables the playback buttons; without playback they are enabled and
	 * unselected. In both of those cases the other tools are enabled.
	 */
	private void updateButtonStates(boolean canPlayback, int windowMode) {
		int selectedWindowIndex = playWindow.getSelectedWindowIndex();
		if (canPlayback) {
			if (controller.getPendingWindowIndex() == windowMode
					&& selectedWindowIndex == windowMode) {
				ivLeftArrow.setSelected(true);
				memoryIcon.setSelected(true);

				CommonUtils.setViewEnabledWithFade(ivLeftArrow, true);
				CommonUtils.setViewEnabledWithFade(memoryIcon, true);

				CommonUtils.setViewEnabledWithFade(captureButton, false);
				CommonUtils.setViewEnabledWithFade(mBtnFullscreenLandscape, false);
				CommonUtils.setViewEnabledWithFade(alarmButton, false);
				CommonUtils.setViewEnabledWithFade(cloudIcon, false);
				CommonUtils.setViewEnabledWithFade(snapshotIcon, false);
				CommonUtils.setViewEnabledWithFade(fishEyeButton, false);
				CommonUtils.setViewEnabledWithFade(alarmIcon, false);
				CommonUtils.setViewEnabledWithFade(cloudIcon2, false);
				CommonUtils.setViewEnabledWithFade(bottomIcon, false);
				CommonUtils.setViewEnabledWithFade(recordIcon, false);
				CommonUtils.setViewEnabledWithFade(audioIcon2, false);
				CommonUtils.setViewEnabledWithFade(bottomBar4, false);
				CommonUtils.setViewEnabledWithFade(controlBarB, false);
				CommonUtils.setViewEnabledWithFade(recordIconA, false);
				CommonUtils.setViewEnabledWithFade(infoButton, false);

				return;
			}

			ivLeftArrow.setSelected(false);
			memoryIcon.setSelected(false);
			CommonUtils.setViewEnabledWithFade(ivLeftArrow, false);
			CommonUtils.setViewEnabledWithFade(memoryIcon, false);
		} else {
			ivLeftArrow.setSelected(false);
			memoryIcon.setSelected(false);
			CommonUtils.setViewEnabledWithFade(ivLeftArrow, true);
			CommonUtils.setViewEnabledWithFade(memoryIcon, true);
		}

		CommonUtils.setViewEnabledWithFade(captureButton, true);
		CommonUtils.setViewEnabledWithFade(mBtnFullscreenLandscape, true);
		CommonUtils.setViewEnabledWithFade(alarmButton, true);
		CommonUtils.setViewEnabledWithFade(cloudIcon, true);
		CommonUtils.setViewEnabledWithFade(snapshotIcon, true);
		CommonUtils.setViewEnabledWithFade(fishEyeButton, true);
		CommonUtils.setViewEnabledWithFade(alarmIcon, true);
		CommonUtils.setViewEnabledWithFade(cloudIcon2, true);
		CommonUtils.setViewEnabledWithFade(bottomIcon, true);
		CommonUtils.setViewEnabledWithFade(recordIcon, true);
		CommonUtils.setViewEnabledWithFade(audioIcon2, true);
		CommonUtils.setViewEnabledWithFade(bottomBar4, true);
		CommonUtils.setViewEnabledWithFade(controlBarB, true);
		CommonUtils.setViewEnabledWithFade(recordIconA, true);
		CommonUtils.setViewEnabledWithFade(infoButton, true);
	}

	/**
	 * Builds the split popup whose four, nine and sixteen buttons call setSplitMode. The empty
	 * BitmapDrawable background lets outside touches close it. sixteenSplitButton is replaced
	 * later by initWindowsMenu.
	 */
	private void showSplitPopup(View viewAnchor) {
		View popupRoot = View.inflate(activity,
				R.layout.preview_choose_split_layout, null);
		cloudPopup = new PopupWindow(
				popupRoot,
				getResources().getDimensionPixelOffset(
						R.dimen.popup_up_split_width),
				getResources().getDimensionPixelOffset(
						R.dimen.popup_up_split_height));
		cloudPopup.setBackgroundDrawable(new BitmapDrawable());
		cloudPopup.setOutsideTouchable(true);
		cloudPopup.setFocusable(true);
		cloudPopup
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});

		fourSplitButton = (ImageView) popupRoot
				.findViewById(R.id.livepreview_foursplit_btn);
		fourSplitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSplitMode(4);
			}
		});

		nineSplitButton = (ImageView) popupRoot
				.findViewById(R.id.livepreview_ninesplit_btn);
		nineSplitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSplitMode(9);
			}
		});

		sixteenSplitButton = (ImageView) popupRoot
				.findViewById(R.id.livepreview_sixteensplit_btn);
		sixteenSplitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSplitMode(16);
			}
		});
	}

	    private ImageView rotateIcon;
	    private View toolButton, toolBarButton;
	private View soundButton;
	private View favoriteSwitchView;
	/**
	 * Set from isWireAlarmSingle; for a wired alarm preview it picks a frozen one-cell layout
	 * instead of four cells.
	 */
	private boolean isAudioOn = false;
	/**
	 * Snapshot mode from captureMode in dss_config, passed to requestSnapshot.
	 */
	private int captureMode = 0;

	/**
	 * Landscape locate button: enters the tool panel mode with zoom controls on the selected cell.
	 * A second tap on the same button only clears isPanelShown; local devices are ignored unless
	 * isForce is true.
	 */
	private void togglePlaybackView(View pbButton, boolean isForce) {
		if (!isForce && controller.isSelectedLocalDevice()) {
			return;
		}

		final int windowIndex = playWindow.getSelectedWindowIndex();
		if (selectedButton == pbButton) {
			isPanelShown = false;
			return;
		}

		// No stream should not be allowed to click on playback button.
		if (!playWindow.isStreamPlayed(windowIndex)) {
			return;
		}

		showProgress(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						exitPtzMode(false);
						exitFishEyeMode(false);
						setupZoomControls(ptzControlMenu);

						playWindow.setIdentity(windowIndex);
						playWindow.stopToolbarBtnFlash(windowIndex, 0,
								IWindowComponent.FlashMode.Normal);
						playWindow.disableEZoom(windowIndex);

						isPanelShown = true;

						// Maximize window
						if (playWindow.getPageCellNumber() == 1) {
							isSingleCell = true;
						} else {
							isSingleCell = false;
							maximized = true;
							playWindow.maximizeWindow(windowIndex);
						}

						if (!autoHideEnabled && isPushMode) {
							return;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Leaves PTZ mode: PTZ gestures off, digital zoom on, and with isResume the maximized window
	 * resized back unless the page had one cell. In landscape the side bars return.
	 */
	private void exitPtzMode(boolean isResume) {
		// Cloud Menu handle
		if (cloudMode) {
			hideOverlays();
			int windowIndex = playWindow.getSelectedWindowIndex();
			playWindow.disablePTZ(windowIndex);
			playWindow.enableEZoom(windowIndex);
			if (isResume) {
				if (!isSingleCell) {
					// Set before resumeWindow so the selection change it causes is ignored.
					maximized = true;
					playWindow.resumeWindow(windowIndex);
				}
			}

			cloudMode = false;
			if (!isPortrait) {
				bottomBar2.setVisibility(View.VISIBLE);
				bottomBar3.setVisibility(View.VISIBLE);
				cloudMenuLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the global analyse config with a 4096-char buffer, copies the bytes of LeTrack over
	 * the start of szSceneType, empties the first scene list entry and writes it back; false if
	 * either step fails.
	 */
	private boolean setupAnalyseGlobal(LoginHandle loginHandle, int index) {
		CFG_ANALYSEGLOBAL_INFO info = new CFG_ANALYSEGLOBAL_INFO(10, 10);
		boolean ret = getDevConfig("VideoAnalyseGlobal", info, loginHandle.handle, index, 4096);
		if (ret) {
			byte[] cfgStr = "LeTrack".getBytes();
			System.arraycopy(cfgStr, 0, info.szSceneType, 0, cfgStr.length);
			info.szSceneTypeList[0] = "".getBytes();
			ret = setNewDevConfig("VideoAnalyseGlobal", info, loginHandle.handle, index, 4096);
		}

		return ret;
	}

	/**
	 * Bind all widgets about PTZ guide
	 */
	private void bindPtzGuide(View rootView) {
		guidePtzGesture1View = rootView.findViewById(R.id.guide_ptz_gesture1);
		guidePtzGesture2View = rootView.findViewById(R.id.guide_ptz_gesture2);
		guidePtzGesture3View = rootView.findViewById(R.id.guide_ptz_gesture3);

		initPtzGuideHints();
	}

	/**
	 * Landscape PTZ button: enters the tool panel mode with zoom controls; a selected button exits
	 * it and restores the side bars. Local devices are ignored unless isForce is true.
	 */
	private void toggleToolView(final View v, boolean isForce) {
		if (!isForce && controller.isSelectedLocalDevice()) {
			return;
		}

		final int windowIndex = playWindow.getSelectedWindowIndex();
		if (v.isSelected()) {
			isPanelShown = false;
			v.setSelected(false);
			resetPanels();
			exitPtzMode(true);
		} else {
			if (!controller.isSelectedStreamPlayed()) {
				return;
			}

			showProgress(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							exitAllModes(true);

							dismissProgress();

							exitPtzMode(false);
							setupZoomControls(ptzControlMenu);
							exitFishEyeMode(false);

							playWindow.setIdentity(windowIndex);
							playWindow.stopToolbarBtnFlash(windowIndex, 0,
									IWindowComponent.FlashMode.Normal);
							playWindow.disableEZoom(windowIndex);

							isPanelShown = true;

							// Maximize window
							if (playWindow.getPageCellNumber() == 1) {
								isSingleCell = true;
							} else {
								isSingleCell = false;
								maximized = true;
								playWindow.maximizeWindow(windowIndex);
							}

							v.setSelected(true);
							selectedButton = (ImageView) v;
							stopHideTimer();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Leaves fish-eye mode: fish-eye off, digital zoom on, both fish-eye buttons unselected, and
	 * with isResume the window resized back unless the page had one cell.
	 */
	private void exitFishEyeMode(boolean isResume) {
		if (isFishEyeActive) {
			int windowIndex = playWindow.getSelectedWindowIndex();
			// Disable fish eye
			playWindow.disableFishEye(windowIndex);
			playWindow.enableEZoom(windowIndex);
			fishEyeButton.setSelected(false);
			bottomIcon.setSelected(false);
			if (isResume) {
				if (!isSingleCell) {
					maximized = true;
					playWindow.resumeWindow(windowIndex);
				}
			}

			isFishEyeActive = false;
		}
	}

	/**
	 * Top switches over the play window: start, stream, sound, split and favorite, all handled by
	 * onClick.
	 */
	private void bindSwitchViews(View rootView) {
		mBtnFullscreenLandscape = rootView.findViewById(R.id.start_switch);
		splitButton = rootView.findViewById(R.id.stream_switch);
		soundButton = rootView.findViewById(R.id.sound_switch);
		pushOverlay = rootView.findViewById(R.id.spilt_switch);
		favoriteSwitchView = rootView.findViewById(R.id.favorite_switch);

		mBtnFullscreenLandscape.setOnClickListener(this);
		splitButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		pushOverlay.setOnClickListener(this);
		favoriteSwitchView.setOnClickListener(this);
	}

	/**
	 * Leaves the tool panel mode: clears the tool buttons, removes overlays, closes the PTZ popup,
	 * resets the landscape bars, turns fish-eye off and digital zoom on, and restores size when
	 * isResume is set.
	 */
	private void exitToolMode(boolean isResume) {
		if (isPanelShown) {
			toolButton.setSelected(false);
			toolBarButton.setSelected(false);
			recordIcon.setSelected(false);
			audioIcon2.setSelected(false);

			removeOverlayViews();

			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			if (!isPortrait) {
				resetPanels();
			}

			// Enable digital zoom and exit fish eye mode
			int windowIndex = playWindow.getSelectedWindowIndex();
			playWindow.disableFishEye(windowIndex);
			playWindow.enableEZoom(windowIndex);

			if (isResume) {
				if (!isSingleCell) {
					maximized = true;
					playWindow.resumeWindow(windowIndex);
				}
			}

			isPanelShown = false;
		}
	}

	private CommonAlertDialog repushDialog;
	private void showRepushDialog() {
		if (repushDialog != null) {
			if (repushDialog.isShowing()) {
				repushDialog.dismiss();
				repushDialog = null;
			}
		}

		repushDialog = new CommonAlertDialog.Builder(activity)
									.setCancelable2(false)
									.setMessage(R.string.alarm_repush_content)
									.setConfirmButton(R.string.alarm_repush_ok, new CommonAlertDialog.ClickListener() {
										@Override
										public void onClick(CommonAlertDialog dialog, int which) {
											CCTVMainActivity mainActivity = (CCTVMainActivity)getActivity();
											mainActivity.switchPage(0, 0);
										}
									})
									.setCancelButton(R.string.common_cancel, new CommonAlertDialog.ClickListener() {
										@Override
										public void onClick(CommonAlertDialog dialog, int which) {
											dialog.dismiss();
										}
									})
									.setCheckMessage(R.string.alarm_repush_content)
									.setCheckVisible(true)
									.setChecked(true)
									.setCheckBox(R.string.alarm_repush_tag, new CommonAlertDialog.CheckListener() {
										@Override
										public void onCheckChanged(CommonAlertDialog dialog, boolean isCheck) {
										}
									})
									.show();
	}

	/**
	 * Chooses the cell layout from the mode flags: push events use four cells with linked channels
	 * or one frozen cell; alarm box and playback previews one cell without the open button; normal
	 * previews sixteen windows with splitCount per page; wired alarm previews four cells, or one
	 * frozen cell when isAudioOn.
	 */
	private void initPlayWindow(View rootView) {
		splitCount = 4;

		bottomLayout = (LinearLayout) rootView.findViewById(R.id.playwindow_parent);
		playWindow = (PlayWindow) rootView.findViewById(R.id.playwindow);
		if(autoHideEnabled == true) {
			if(linkChannelNums != null && linkChannelNums.length > 0) {
				playWindow.init(4, 4, 0);
			} else {
				playWindow.init(1, 1, 0);
				playWindow.setFreezeMode(true);
			}
		} else {
			if(isPushMode == true || isPlaybackMode == true) {
				playWindow.init(1, 1, 0);
				playWindow.getWindowByPosition(0).hideOpenBtn();
			} else {
				if(interceptBack == false){
					playWindow.init(16, splitCount, 0);
				} else {
					if(isAudioOn == false) {
						playWindow.init(4, 4, 0);
					} else {
						playWindow.init(1, 1, 0);
						playWindow.getWindowByPosition(0).hideOpenBtn();
						playWindow.setFreezeMode(true);
					}
				}
			}
		}

		// The controller receives both window and player events and reports back through the
		// callback set in initFragment.
		playWindow.setWindowListener(controller);
		playWindow.setPlayerEventListener(controller);
		playWindow.setWindowPolicy(new PlayWindowPolicy());
		playWindow.setCellSelected(0); //Default is first cell
		controller.setPlayWindow(playWindow);
		controller.setPostHandler(uiHandler);
		// previewController exists only from here on, so handlers that call it must not run before
		// initViews.
		previewController = new PreviewController(getActivity(), playWindow, this);
	}

	/**
	 * Menus go first, then PTZ, fish-eye and tool modes, each acting only if its own flag is set.
	 */
	private void exitAllModes(boolean isResume) {
		// Menu UI handle
		hideAllMenus();
		// Exit PTZ mode
		exitPtzMode(isResume);
		// Exit Fish-eye mode
		exitFishEyeMode(isResume);
		// Tool mode
		exitToolMode(isResume);
	}
	/**
	 * Editor of the preview_guide preferences; the PTZ guide steps commit through it.
	 */
	private SharedPreferences.Editor guideEditor;

	/**
	 * Called from onCreate before readArguments, which needs the controller created here.
	 */
	private void initFragment() {
		this.activity = getActivity();

		controller = new LivePreviewManager(activity);
		controller.setCallback(this);

		// Keeps the screen on during preview; prepareExit clears the flag.
		this.activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// Set screen
																// always on

		SharedPreferences preferences = activity.getSharedPreferences(
				"dss_config", Context.MODE_PRIVATE);
		// This local preferences (dss_config) shadows the field; only the guide preferences are
		// kept in the field.
		captureMode = preferences.getInt("captureMode", 0);
		ptzMode = preferences.getInt("ptz", 5);

		this.preferences = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
		guideEditor = this.preferences.edit();

		// The saved index picks maxRetryCount; the default index 5 gives 30.
		int index = preferences.getInt("prePlaybackTime", 5);
		switch (index) {
		case 0:
			maxRetryCount = 5;
			break;
		case 1:
			maxRetryCount = 10;
			break;
		case 2:
			maxRetryCount = 15;
			break;
		case 3:
			maxRetryCount = 20;
			break;
		case 4:
			maxRetryCount = 25;
			break;
		case 5:
			maxRetryCount = 30;
			break;
		case 6:
			maxRetryCount = 35;
			break;
		case 7:
			maxRetryCount = 40;
			break;
		case 8:
			maxRetryCount = 45;
			break;
		case 9:
			maxRetryCount = 50;
			break;
		case 10:
			maxRetryCount = 55;
			break;
		case 11:
			maxRetryCount = 60;
			break;
		default:
			maxRetryCount = 15;
			break;
		}

		// Player sound
		SoundPlayer player = new SoundPlayer(this.activity);
		// The capture sound becomes the controller's snapshot listener.
		player.load(0, R.raw.capture);
		controller.setSnapshotListener(player);

		// Initialize UI
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		// A square display counts as portrait.
		isPortrait = display.getWidth() <= display.getHeight();
		hideAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.alpha_over);
		showAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.alpha_on);

		getResources().getDimensionPixelOffset(
				R.dimen.control_view_height);
		controlViewWidth = getResources().getDimensionPixelOffset(
				R.dimen.control_view_width);

		loadChannelList();

		// Needed before initMenuButtons and findLandscapeViews, which hide buttons by feature.
		deviceAbilities = CommonUtils3.getCctvFeatureList();
	}
    private ImageView cruiseIconA;
    private ImageView recordIconA;
    private ImageView smoothIcon;
    private ImageView flipIcon;
    private ImageView adaptiveIcon;
    private ImageView horFavoriteIcon;
    private ImageView talkButton2;
    private ImageView autoTrackIcon;
    private ImageView playbackIcon2;
    private ImageView recordMenuIcon;
    private ImageView captureIcon;
    /**
     * Set from isPushAlarmBox; with the other alarm flags it selects the alarmbox/ file prefix.
     */
    private boolean isPushAlarmBox = false;
    /**
     * Kept with alarmBoxInfo so openAlarmBox can return to the same page and device.
     */
    private int alarmPage;
    private DeviceInfo alarmBoxInfo;
    /**
     * Read by handleDoorCall and the talk paths and cleared by onRelease; onEvent sets the
     * separate mIsDoorCallReady.
     */
    private boolean doorCallReady;
    private View startButton;
    private ImageView rightIcon;

    {
        pendingSerial = null;
        doorCallReady = false;
        currentWindowIndex = 0;
        doorTarget = null;
        doorCallId = null;
        ptzDirection = IWindowListener.Direction.Unkown_Value;
    }

    /**
     * Finds the landscape views and wires them to onClick; PTZ and alarm out buttons are hidden
     * for missing features.
     */
    private void findLandscapeViews(View view) {
        this.landscapeLayout = (RelativeLayout) view.findViewById(R.id.preview_landscape);
        this.bottomBar2 = view.findViewById(R.id.normal_right_menu);
        this.autoHideLayout = (RelativeLayout) view.findViewById(R.id.preview32_landscape);
        this.bottomBar3 = (LinearLayout) view.findViewById(R.id.preview32_land_menu);
        this.cloudMenuLayout = view.findViewById(R.id.menu_hor_layout_cloud);

        ImageView tempImg = (ImageView) view.findViewById(R.id.menu_h_camera);
        tempImg.setOnClickListener(this);

        this.splitModeIcon = (ImageView) view.findViewById(R.id.menu_hor_window_mode);
        splitModeIcon.setOnClickListener(this);
        this.smoothIcon = (ImageView) view.findViewById(R.id.menu_hor_smooth);
        smoothIcon.setOnClickListener(this);
        this.flipIcon = (ImageView) view.findViewById(R.id.menu_hor_picture_flip);
        flipIcon.setOnClickListener(this);
        this.imageAdjustIcon = (ImageView) view.findViewById(R.id.menu_hor_imageadjustment);
        imageAdjustIcon.setOnClickListener(this);
        this.adaptiveIcon = (ImageView) view.findViewById(R.id.menu_hor_adaptive);
        adaptiveIcon.setOnClickListener(this);
        this.infoButton = (ImageView) view.findViewById(R.id.menu_hor_start);
        infoButton.setOnClickListener(this);
        this.recordIconA = (ImageView) view.findViewById(R.id.menu_hor_stream);
        recordIconA.setOnClickListener(this);
        // toolButton and cloudIcon2 are the same view, as are toolBarButton and controlBarB below;
        // exitToolMode clears the selection through these aliases.
        this.toolButton = this.cloudIcon2 = (ImageView) view.findViewById(R.id.menu_hor_cloud);
        cloudIcon2.setOnClickListener(this);
        if(this.deviceAbilities.contains("PTZ")) {
        	((View) cloudIcon2.getParent()).setVisibility(View.VISIBLE);
        }else {
        	((View) cloudIcon2.getParent()).setVisibility(View.GONE);
        }
        this.bottomIcon = (ImageView) view.findViewById(R.id.menu_hor_fisheye);
        bottomIcon.setOnClickListener(this);
        this.autoTrackIcon = (ImageView) view.findViewById(R.id.menu_hor_autotrack);
        autoTrackIcon.setOnClickListener(this);
        this.rotateIcon = (ImageView) view.findViewById(R.id.menu_hor_rotate);
        rotateIcon.setOnClickListener(this);
        this.horFavoriteIcon = (ImageView) view.findViewById(R.id.menu_hor_favorite);
        horFavoriteIcon.setOnClickListener(this);
        this.cruiseIconA = (ImageView) view.findViewById(R.id.menu_hor_sound);
        cruiseIconA.setSelected(false);
        cruiseIconA.setOnClickListener(this);
        this.talkButton2 = (ImageView) view.findViewById(R.id.menu_h_talk);
        talkButton2.setOnClickListener(this);
        // 报警输出
        this.alarmIcon = (ImageView) view.findViewById(R.id.menu_hor_alarm);
        alarmIcon.setOnClickListener(this);
        if(this.deviceAbilities.contains("AlarmOut")) {
        	((View) alarmIcon.getParent()).setVisibility(View.VISIBLE);
        }else {
        	((View) alarmIcon.getParent()).setVisibility(View.GONE);
        }
        this.homeRecordIcon = (ImageView) view.findViewById(R.id.menu_h_record);
        homeRecordIcon.setOnClickListener(this);
        this.toolBarButton = this.controlBarB = view.findViewById(R.id.menu_hor_ptz);
        controlBarB.setOnClickListener(this);
        this.bottomBar4 = view.findViewById(R.id.menu_hor_focus);
        bottomBar4.setOnClickListener(this);
        // rudder
        this.rudder = ((Rudder) view.findViewById(R.id.hor_rudder));
        // Landscape rudder. Releasing the stick (Unkown_Value) ends the stored move and clears it;
        // a new direction is shown on the cell, the old move ended and, for direct devices, the
        // new one started. Repeats of the same direction do nothing.
        this.rudder.setRudderListener(new Rudder.RudderListener() {

            @Override
            public void onRudderMove(int distance, IWindowListener.Direction direction) {
                if (direction == IWindowListener.Direction.Unkown_Value) {
                    if (previewController.isCloudTalkSupported()) {
                        previewController.ptzMove(ptzDirection, false);
                    } else {
                        sendPtzMove(ptzDirection, true);
                    }
                    ptzDirection = IWindowListener.Direction.Unkown_Value;
                } else {
                    if (direction != ptzDirection) {
                        playWindow.notifyPTZEvent(currentWindowIndex, direction);
                        if (previewController.isCloudTalkSupported()) {
                            previewController.ptzMove(ptzDirection, false);
                        } else {
                            sendPtzMove(ptzDirection, true);
                        }
                        ptzDirection = direction;
                        if (!previewController.isCloudTalkSupported()) {
                            sendPtzMove(direction, false);
                        }
                    }
                }
            }
        });

        // Zoom and aperture reuse ptzControlMenu as their plus/minus panel, modes 1 and 3 of
        // PtzButtonPair.
        view.findViewById(R.id.menu_hor_ptz_zoom).setOnClickListener(new PtzButtonPair(ptzControlMenu, 1));
        view.findViewById(R.id.menu_hor_ptz_aperture).setOnClickListener(new PtzButtonPair(ptzControlMenu, 3));
        view.findViewById(R.id.menu_hor_ptz_locate).setOnClickListener(this);
        // 镜像 翻转 旋转
        this.mPanelB = view.findViewById(R.id.menu_second_rotate_hor);
        LinearLayout LinearLayoutA_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_mirror);
        LinearLayout LinearLayoutB_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_flip);
        LinearLayout LinearLayoutC_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_clockwise);
        LinearLayout LinearLayoutD_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_anit_clockwise);
        LinearLayout LinearLayoutE_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_180);
        LinearLayout LinearLayoutF_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_reset);
        LinearLayoutF_hor.setOnClickListener(this);
        LinearLayoutA_hor.setOnClickListener(this);
        LinearLayoutB_hor.setOnClickListener(this);
        LinearLayoutC_hor.setOnClickListener(this);
        LinearLayoutD_hor.setOnClickListener(this);
        LinearLayoutE_hor.setOnClickListener(this);
    }

    /**
     * Keeps the home menu and landscape record buttons in step.
     */
    private void setRecordingSelected(boolean selected) {
        recordMenuIcon.setSelected(selected);
        homeRecordIcon.setSelected(selected);
    }

    /**
     * Refills channelList in place so the adapters holding it stay valid.
     */
    private void loadChannelList() {
        this.channelList.clear();
        this.channelList.addAll(GroupDao.getInstance().getAllGroups(getActivity(), AppSession.getInstance().getUsername(3)));
    }

    /**
     * Builds the second-level menus. initPtzMenu must run before initImageAdjustMenu, which gives
     * focusPanelView to its listeners, and initCloudMenu inflates a new ptzControlMenu that
     * initFlashlight then receives.
     */
    private void initViews2(View view) {
        this.parentFunctionLayout = (RelativeLayout) view.findViewById(R.id.parent_fuction_layout);
        this.ptzControlMenu = View.inflate(activity, R.layout.ptz_control_menu, null);
        this.ptzControlMenu.setTag(Boolean.valueOf(false));

        initHomeMenu(view);
        initPtzMenu(view);
        initRotateMenu(view);

        initCloudMenu(view);
        initStreamMenu(view);
        initSmoothMenu(view);
        initPictureFlipMenu(view);
        initImageAdjustMenu(view);
        initAdaptiveMenu(view);
        initFavoriteMenu(view);
        initLocationMenu(view);
        initWindowsMenu(view);
        // 外部网络自适应
        initNetAdaptMenu(view);
        // 雨刷
        initRainbrushMenu(view);
        initFavoritePopup(view);
        // 常亮
        initFlashlight(view);
        initAlarmOut();
        initLightAndSoundButtons(view);
    }

    /**
     * Reads the mode flags from the arguments. Alarm box, push and wired alarm previews use the
     * alarmbox/ prefix and keep the device and page to return to; other previews register with
     * CCTVMainActivity as its current fragment.
     */
    private void readArguments() {
        Bundle args = this.getArguments();
        // 从arguments中读取参数
        if (args != null) {
            this.isPushAlarmBox = args.getBoolean("isPushAlarmBox", false);
            this.interceptBack = args.getBoolean("isPushWireAlarm", false);
            this.isAudioOn = args.getBoolean("isWireAlarmSingle", false);
            this.isPushMode = args.getBoolean("isAlarmBoxPushEvent", false);
            if (isPushAlarmBox || isPushMode || interceptBack) {
                this.controller.setFilePrefix("alarmbox/");
                this.alarmBoxInfo = (DeviceInfo) args.getSerializable("alarm_device");
                this.alarmPage = args.getInt("alarm_page");
            } else {
                CCTVMainActivity.instance.setCurrentFragment(this);
            }
            // 处理其他
            this.startPreviewFromArguments(args);
            // handlePushEvent and handleAlarmPush read their own flags from the same bundle, after
            // the preview arguments; each does nothing without its key.
            this.handlePushEvent(args);
            this.handleAlarmPush(args);
        } else {
            CCTVMainActivity.instance.setCurrentFragment(this);
        }
    }

    /**
     * Home menu with memory, favorite, start, playback, record and capture buttons, plus the page
     * tips.
     */
    private void initHomeMenu(View view) {
        this.helpView = view.findViewById(R.id.menu_second_home);
        this.memoryIcon = (ImageView) this.helpView.findViewById(R.id.home_memory_switch);
        this.memoryIcon.setOnClickListener(this);
        this.homeFavoriteIcon = (ImageView) this.helpView.findViewById(R.id.home_favorite);
        this.homeFavoriteIcon.setOnClickListener(this);
        this.audioButton = (ImageView) this.helpView.findViewById(R.id.home_start);
        this.audioButton.setOnClickListener(this);
        this.playbackIcon2 = (ImageView) this.helpView.findViewById(R.id.home_menu_playback);
        this.playbackIcon2.setOnClickListener(this);
        this.recordMenuIcon = (ImageView) this.helpView.findViewById(R.id.home_menu_record);
        this.recordMenuIcon.setOnClickListener(this);
        this.captureIcon = (ImageView) this.helpView.findViewById(R.id.home_menu_capture);
        this.captureIcon.setOnClickListener(this);
        this.pageTips = (PageTips) view.findViewById(R.id.preview_pageTips);
        this.updatePageTips();

        // Posted so the height is read after the layout pass; before that getHeight returns 0.
        helpView.post(new Runnable(){

			@Override
			public void run() {
				mSplitIndex = view.findViewById(R.id.function_layout).getHeight();
			}

		});

    }

    private void handleDoorCall(boolean isAudioOn) {
        // Nothing happens unless a talk is in progress. If the door call is ready the existing
        // talk is toggled; otherwise the talk with doorTarget is stopped.
        if (!this.isTalking)
            return;

        if (this.doorCallReady) {
            // A ready door call is toggled off through the preview controller.
            this.previewController.toggleTalk(true, null);
        } else {
            TalkStateParams talkStateParams = new TalkStateParams();
            talkStateParams.target = this.doorTarget;
            TalkController.getInstance().startStateCheck(talkStateParams);
        }
    }

    /**
     * Plays the channel named by a push message. Fields split on :: give the device id at 1, the
     * channel at 2, the alarm type at 3 and door fields at 8 and 9; for example
     * x::12::5::AlarmLocal gives device 12, channel 5 and type AlarmLocal.
     */
    private void handlePushPlay() {
        LogHelper.d("pushReaPlay", "监视推送信息：" + pendingSerial, null);
        String[] splits = pendingSerial.split("::");
        String idText = splits[1];
        String chanText = splits[2];

        // An account device (id from 1000000) has its channel clamped by the events screen.
        if (splits[3].equals("AlarmLocal") && Integer.parseInt(idText) < 1000000) {
            DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(Integer.parseInt(idText));
            // For local AlarmLocal pushes a channel beyond the device's play count is clamped to
            // the last one, for example a play count of 4 and channel 6 give channel 3.
            if (deviceInfo.getPlayNum() - 1 < (Integer.valueOf(chanText))) {
                chanText = "" + (deviceInfo.getPlayNum() - 1);
            }
        }
        if (this.isPlaybackMode()) {
            if (("NULL").equals(splits[8])) {
                this.doorTarget = null;
            } else {
                this.doorTarget = splits[8];
            }
            this.doorCallId = splits[9];
            LogHelper.d("door", "mTarget:" + this.doorTarget + ",mCallID:" + this.doorCallId, null);
        }

        final PartStatus selectedPart;
        if (Integer.parseInt(idText) >= 1000000) {	// 编号>=1000000时，减去1000000后从数据库查询
            DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getInstance()
                    .getUsername(3)).getDeviceById(Integer.parseInt(idText) - 1000000);
            ChannelEntity pushChannel = deviceEntity == null ? null : ChannelDao.getInstance(getActivity(), AppSession.getInstance().getUsername(
                    3)).getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(chanText));
            selectedPart = pushChannel == null ? null : pushChannel.toChannel();
        } else {
            selectedPart = ChannelDao2.getInstance().getChannel(
                    Integer.parseInt(idText),
                    Integer.parseInt(chanText));
        }
        // An unknown channel reports push_chn_not_exist on the selected cell through message 103.
        if (selectedPart == null) {
            String pushMsg = this.activity.getString(R.string.push_chn_not_exist);
            this.sendHandlerMessage(playWindow.getSelectedWindowIndex(),pushMsg,103);
            return;
        }
        runIfNetworkAllowed(new Runnable(){

			@Override
			public void run() {
				// With linked channels each one is looked up and all are played together, then
				// cells from the linked count up to 3 are set to NONE; two linked channels leave
				// cells 2 and 3 empty.
				if (linkChannelNums != null && linkChannelNums.length > 0) {
					List<Integer> channels = new ArrayList<Integer>();
					for (int i = 0; i < linkChannelNums.length; i++) {
						PartStatus selectedPart;
						if (Integer.parseInt(idText) >= 1000000) {
			                DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getInstance()
			                        .getUsername(3)).getDeviceById(Integer.parseInt(idText) - 1000000);
			                selectedPart = ChannelDao.getInstance(getActivity(), AppSession.getInstance().getUsername(
			                        3)).getChannelBySNAndNum(deviceEntity.getSN(), linkChannelNums[i])
			                        .toChannel();
			            } else {
			            	selectedPart = ChannelDao2.getInstance().getChannel(
			                        Integer.parseInt(idText),
			                        linkChannelNums[i]);
			            }
						if(selectedPart != null) {
							channels.add(selectedPart.getPartType());
						}
					}
					controller.playIdList(channels);
					// 联动通道之外的窗口置空
					for(int i = linkChannelNums.length;i< 4;i++) {
						controller.setWindowState(PlayerController.WindowState.NONE, i, null);
					}
				} else {
					// A single channel: account ids (1000000 and above) play as a cloud channel,
					// platform 2 with its device; local ids start through startSnapshotTimer, as
					// onActivityResult does for local channels.
					int id = selectedPart.getPartType();
					if (id >= 1000000) {
						ChannelEntity channelEntity = ChannelDao.getInstance(activity, AppSession.getInstance()
								.getUsername(3)).getChannelEntityById(id - 1000000);
						if (channelEntity != null) {
							DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getInstance()
									.getUsername(3)).getDeviceBySN(channelEntity.getDeviceSN());
							if (deviceEntity.getDevPlatform() == 2) {
								controller.playCloudChannelWithDevice(playWindow.getSelectedWindowIndex(), channelEntity, deviceEntity);
							} else {
								controller.playCloudChannel(playWindow.getSelectedWindowIndex(), channelEntity);
							}
						}
					} else {
						controller.startSnapshotTimer(playWindow.getSelectedWindowIndex(), id);
					}
				}
			}

		});
    }

    /**
     * Changes the cells per page. All modes are exited first and the same count returns early.
     * Otherwise the icons and the split switch tag are updated, the native surfaces of the 16
     * windows destroyed, the split applied, the layout saved for memory preview and the current
     * page's RTSP cells reconnected.
     */
    private void setSplitMode(int splitMode) {
        refreshToolbar(true);
        this.exitFishEyeMode(false);

        if (playWindow.getPageCellNumber() == splitMode) {
            return;
        }

        pushOverlay.setTag(Integer.valueOf(splitMode));
        switch (splitMode) {
            case 4:
                ((ImageView) pushOverlay).setImageResource(R.drawable.livepreview_window_foursplit);
                splitModeIcon.setImageResource(R.drawable.livepreview_window_foursplit);
                break;
            case 9:
                ((ImageView) pushOverlay).setImageResource(R.drawable.livepreview_window_ninesplit);
                splitModeIcon.setImageResource(R.drawable.livepreview_window_ninesplit);
                break;
            case 16:
                ((ImageView) pushOverlay).setImageResource(R.drawable.livepreview_window_sixteensplit);
                splitModeIcon.setImageResource(R.drawable.livepreview_window_sixteensplit);
                break;
        }


        // The surface of each of the 16 windows is released before the split changes, not only the
        // visible ones.
        for (int i = 0; i < 16; i++) {
            playWindow.getPlayerComponent().onSurfaceViewNativeWindowDestroy(i);
        }
        playWindow.setSplitMode(splitMode);
        controller.saveMemoryPreview(true);
        // If cell 0 is recording, its record resource is reloaded after the change.
        if (playWindow.isRecording(0)) {
            playWindow.reLoadReocordResource(0);
        }
        splitCount = splitMode;
        controller.reconnectRtspPage(splitCount, playWindow.getCurrentPage());
    }

    private void initRotateMenu(View view) {
        this.fullscreenPanel = view.findViewById(R.id.menu_second_rotate);
        LinearLayout LinearLayoutA = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_mirror);
        LinearLayout LinearLayoutB = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_flip);
        LinearLayout LinearLayoutC = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_clockwise);
        LinearLayout LinearLayoutD = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_anit_clockwise);
        LinearLayout LinearLayoutE = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_180);
        LinearLayout LinearLayoutF = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_reset);
        LinearLayoutF.setOnClickListener(this);
        LinearLayoutA.setOnClickListener(this);
        LinearLayoutB.setOnClickListener(this);
        LinearLayoutC.setOnClickListener(this);
        LinearLayoutD.setOnClickListener(this);
        LinearLayoutE.setOnClickListener(this);
    }


    private void setStartSelected(boolean selected) {
        audioButton.setSelected(selected);
        infoButton.setSelected(selected);
    }


    /**
     * Gives parentFunctionLayout the height left after the title, play area and footer, from their
     * layout params: for example 1920 - 150 - 1080 - 180 = 510.
     */
    private void adjustLayoutHeight() {
        int headerHeight = this.titleLayout.getLayoutParams().height;
        int ctrlHeight = this.bottomLayout.getLayoutParams().height;
        int toolbarHeight = this.footerLayout.getLayoutParams().height;
        int displayHeight = ((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay().getHeight();
        int parentHeight = displayHeight - headerHeight - ctrlHeight - toolbarHeight;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.parentFunctionLayout.getLayoutParams();
        params.height = parentHeight;
        this.parentFunctionLayout.setLayoutParams(params);
    }
  private ImageView zoomIcon;
  private HorizontalselectedView intervalSelector;
  private View smoothButton;
  private View flipButton;
  private View imageAdjustButton;
  private View adaptiveButton;
  private View smoothLayout;
  private View flipLayout;
  private View extraPanel;
  private View selectedMenu;
  private ImageView cameraIcon;
  /**
   * One color settings object per window index, 256 in all, created in initPtzMenu and loaded by
   * loadSelectedWindowConfig.
   */
  private VideoColorSettings[] cameraStates = new VideoColorSettings[256];

  /**
   * Sends a rain brush action (428, 429 or 430 from onClick) with the interval from the selector,
   * where 12s gives 12. The result arrives in onResult(boolean, ...).
   */
  private void controlRainBrush(int action)
  {
    showProgress(R.string.common_msg_wait, false);

    int windowIndex = this.playWindow.getSelectedWindowIndex();
    DirectBaseCamera camera = (DirectBaseCamera)this.playWindow.getCamera(windowIndex);
    if (camera == null)
    {
      return; }
    // device ids of 1000000 and above are database ids shifted by 1000000
    if (Integer.parseInt(camera.getLoginParam().getDeviceID()) >= 1000000) {
      DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getAccountInfo().getUsername(3)).getDeviceById(Integer.parseInt(camera.getLoginParam().getDeviceID()) - 1000000);

      // Account devices need both the device and its channel entry.
      if ((deviceEntity != null) && 
        (ChannelDao.getInstance(this.activity, AppSession.getAccountInfo().getUsername(3)).getChannelBySNAndNum(deviceEntity.getSN(), camera.channel) != null)) {
        String password = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getCryptoConfig().getAesKey(), deviceEntity.getPassWord());

        DeviceInfo deviceInfo = deviceEntity.toDevice();
        deviceInfo.setPassword(password);
        new RainBrushControlTask(deviceInfo, action, this, camera.channel, Integer.valueOf(this.intervalSelector.getSelectedString().replace("s", "")))
          .execute(new String[0]);
        return;
      }
    } else {
      DeviceInfo deviceInfo = this.controller.getSelectedDevice();
      PartStatus partStatus = this.controller.getSelectedChannelInfo();
      if ((deviceInfo != null) && (partStatus != null))
        new RainBrushControlTask(deviceInfo, action, this, partStatus.getZone(), Integer.valueOf(this.intervalSelector.getSelectedString().replace("s", "")))
          .execute(new String[0]);
    }
  }

  /**
   * Builds the color and rotate panel in the body and creates focusPanelView, the plus/minus panel
   * the image adjust listeners share.
   */
  private void initPtzMenu(View view)
  {
    this.focusPanelView = View.inflate(this.activity, R.layout.ptz_control_menu, null);
    this.focusPanelView.setTag(Boolean.valueOf(false));
    for (int i = 0; i < 256; i++) {
      VideoColorSettings colorSettings = new VideoColorSettings();
      this.cameraStates[i] = colorSettings;
    }

    this.colorLayout = view.findViewById(R.id.color_layout);

    this.smoothButton = view.findViewById(R.id.livepreview_body_smooth);
    this.flipButton = view.findViewById(R.id.livepreview_body_picture_flip);
    this.imageAdjustButton = view.findViewById(R.id.livepreview_body_imageadjustment);
    this.adaptiveButton = view.findViewById(R.id.livepreview_body_adaptive);
    this.smoothButton.setOnClickListener(this.clickListener);
    this.flipButton.setOnClickListener(this.clickListener);
    this.imageAdjustButton.setOnClickListener(this.clickListener);
    this.adaptiveButton.setOnClickListener(this.clickListener);

    this.smoothLayout = view.findViewById(R.id.smooth_layout);
    this.flipLayout = view.findViewById(R.id.flip_layout);
    this.imageAdjustLayout = view.findViewById(R.id.imageadjustment_layout);
    this.adaptiveLayout = view.findViewById(R.id.adaptive_layout);
    this.brightnessIcon = ((ImageView)view.findViewById(R.id.color_bri));
    this.brightnessIcon.setTag(Integer.valueOf(50));
    this.brightnessIcon.setOnClickListener(new ImageAdjustClickListener(this.focusPanelView, 4));

    this.contrastIcon = ((ImageView)view.findViewById(R.id.color_con));
    this.contrastIcon.setTag(Integer.valueOf(50));
    this.contrastIcon.setOnClickListener(new ImageAdjustClickListener(this.focusPanelView, 5));

    this.saturationIcon = ((ImageView)view.findViewById(R.id.color_sat));
    this.saturationIcon.setTag(Integer.valueOf(50));
    this.saturationIcon.setOnClickListener(new ImageAdjustClickListener(this.focusPanelView, 7));

    this.hueIcon = ((ImageView)view.findViewById(R.id.color_hue));
    this.hueIcon.setTag(Integer.valueOf(50));
    this.hueIcon.setOnClickListener(new ImageAdjustClickListener(this.focusPanelView, 6));
    ((ImageView)view.findViewById(R.id.color_resert)).setOnClickListener(new VideoColorAdjustListener(8, false));

    LinearLayout mirrorLayout = (LinearLayout)view.findViewById(R.id.rotate_mirror);
    LinearLayout flipRotateLayout = (LinearLayout)view.findViewById(R.id.rotate_flip);
    LinearLayout clockwiseLayout = (LinearLayout)view.findViewById(R.id.rotate_clockwise);
    LinearLayout antiClockwiseLayout = (LinearLayout)view.findViewById(R.id.rotate_anit_clockwise);
    LinearLayout rotate180Layout = (LinearLayout)view.findViewById(R.id.rotate_180);
    ((LinearLayout)view.findViewById(R.id.rotate_reset)).setOnClickListener(this);
    mirrorLayout.setOnClickListener(this);
    flipRotateLayout.setOnClickListener(this);
    clockwiseLayout.setOnClickListener(this);
    antiClockwiseLayout.setOnClickListener(this);
    rotate180Layout.setOnClickListener(this);

    this.zoomIcon = ((ImageView)view.findViewById(R.id.menu_ptz_zoom_s));
    this.focusIcon = ((ImageView)view.findViewById(R.id.menu_focus_s));
    this.zoomIcon.setOnClickListener(this);
    this.focusIcon.setOnClickListener(this);

    // selectedMenu must refer to the tab that is shown selected with its layout visible.
    this.smoothButton.setSelected(true);
    this.selectedMenu = this.smoothButton;
    this.smoothLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Goes back to where the alarm preview came from: the alarm box page in CCTVMainActivity, the
   * part edit page in PartDetailActivity, or by finishing WiredPreviewActivity.
   */
  private void openAlarmBox()
  {
    if ((getActivity() instanceof CCTVMainActivity)) {
      CCTVMainActivity mainActivity = (CCTVMainActivity)getActivity();
      AlarmBoxFragment alarmBoxFragment = new AlarmBoxFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("alarm_page", this.alarmPage);
      bundle.putSerializable("alarmBoxInfo", this.alarmBoxInfo);
      alarmBoxFragment.setArguments(bundle);
      mainActivity.switchFragment(alarmBoxFragment);
    } else if ((getActivity() instanceof PartDetailActivity)) {
      ((PartDetailActivity)getActivity()).switchFragment(new PartEditFragment(), -1);
    } else if ((getActivity() != null) && ((getActivity() instanceof WiredPreviewActivity))) {
      getActivity().finish();
      getActivity().overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
  }

  /**
   * Alarm panel buttons: light sends coaxial action 0 and sound action 1 for the selected cell's
   * channel zone; cloud cells look the channel up by serial.
   */
  private void initLightAndSoundButtons(View view)
  {
    this.alarmPanel = view.findViewById(R.id.menu_second_pir);
    this.lightIcon = ((ImageView)view.findViewById(R.id.livepreview_light));
    this.soundIcon = ((ImageView)view.findViewById(R.id.livepreview_sound));
    this.lightIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        if (LivePreviewFragment.this.previewController == null) {
          return;
        }
        LivePreviewFragment.this.showProgress(R.string.common_msg_wait, false);

        PartStatus partStatus = null;
        DeviceInfo deviceInfo = null;
        if ((LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
          RTSPCamera camera = (RTSPCamera)LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
          ChannelEntity channelEntity = ChannelDao.getInstance(LivePreviewFragment.this.activity, AppSession.getAccountInfo().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
          DeviceEntity deviceEntity = DeviceDao.getInstance(LivePreviewFragment.this.activity, AppSession.getAccountInfo().getUsername(3)).getDeviceBySN(camera.getSn());
          if (deviceEntity != null)
            deviceInfo = deviceEntity.toDevice();
          if (channelEntity != null)
            partStatus = channelEntity.toChannel();
        }
        else {
          deviceInfo = LivePreviewFragment.this.controller.getSelectedDevice();
          partStatus = LivePreviewFragment.this.controller.getSelectedChannelInfo();
        }

        // Without channel info the progress is removed and nothing is sent.
        if (partStatus == null) {
          LivePreviewFragment.this.dismissProgress();
          return;
        }
        new CoaxialControlTask(deviceInfo, LivePreviewFragment.this.previewController.isCloudTalkSupported(), partStatus.getZone(), 0, true, LivePreviewFragment.this)
          .execute(new String[0]);
      }
    });
    this.soundIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        if (LivePreviewFragment.this.previewController == null) {
          return;
        }
        LivePreviewFragment.this.showProgress(R.string.common_msg_wait, false);

        PartStatus partStatus = null;
        DeviceInfo deviceInfo = null;
        if ((LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
          RTSPCamera camera = (RTSPCamera)LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
          ChannelEntity channelEntity = ChannelDao.getInstance(LivePreviewFragment.this.activity, AppSession.getAccountInfo().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
          DeviceEntity deviceEntity = DeviceDao.getInstance(LivePreviewFragment.this.activity, AppSession.getAccountInfo().getUsername(3)).getDeviceBySN(camera.getSn());
          if (deviceEntity != null)
            deviceInfo = deviceEntity.toDevice();
          if (channelEntity != null)
            partStatus = channelEntity.toChannel();
        }
        else {
          deviceInfo = LivePreviewFragment.this.controller.getSelectedDevice();
          partStatus = LivePreviewFragment.this.controller.getSelectedChannelInfo();
        }

        new CoaxialControlTask(deviceInfo, LivePreviewFragment.this.previewController.isCloudTalkSupported(), partStatus.getZone(), 1, true, LivePreviewFragment.this)
          .execute(new String[0]);
      }
    });
  }

  /**
   * Builds the net adapt popup: normal sends policy 0, time 2 and smooth 1 to setRealPlayPolicy
   * for the selected cell, each on its own thread, with the result sent as message 1004.
   */
  private void setupNetAdaptPopup() {
    View popupView = View.inflate(this.activity, R.layout.preview_choose_netadapt_layout, null);
    this.netAdaptPopup = new PopupWindow(popupView, getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width), 
      getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
    this.netAdaptPopup.setBackgroundDrawable(new BitmapDrawable());
    this.netAdaptPopup.setOutsideTouchable(true);
    this.netAdaptPopup.setFocusable(true);
    ((ImageView)popupView.findViewById(R.id.livepreview_normal_btn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView) {
        LivePreviewFragment.this.showProgress(LivePreviewFragment.this.getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            long result = LivePreviewFragment.this.playWindow.getPlayerComponent().setRealPlayPolicy(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), 255, 0, 3000, 0L);
            Message message = LivePreviewFragment.this.uiHandler.obtainMessage();
            message.what = 1004;
            message.obj = Long.valueOf(result);
            LivePreviewFragment.this.uiHandler.sendMessage(message);
          }
        })
          .start();
      }
    });
    ((ImageView)popupView.findViewById(R.id.livepreview_time_btn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView) {
        LivePreviewFragment.this.showProgress(LivePreviewFragment.this.getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            long result = LivePreviewFragment.this.playWindow.getPlayerComponent().setRealPlayPolicy(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), 255, 2, 3000, 0L);
            Message message = LivePreviewFragment.this.uiHandler.obtainMessage();
            message.what = 1004;
            message.obj = Long.valueOf(result);
            LivePreviewFragment.this.uiHandler.sendMessage(message);
          }
        })
          .start();
      }
    });
    ((ImageView)popupView.findViewById(R.id.livepreview_smooth_btn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView) {
        LivePreviewFragment.this.showProgress(LivePreviewFragment.this.getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            long result = LivePreviewFragment.this.playWindow.getPlayerComponent().setRealPlayPolicy(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), 255, 1, 3000, 0L);
            Message message = LivePreviewFragment.this.uiHandler.obtainMessage();
            message.what = 1004;
            message.obj = Long.valueOf(result);
            LivePreviewFragment.this.uiHandler.sendMessage(message);
          }
        })
          .start();
      }
    });
  }

  /**
   * Flashlight menu controller; back returns to the main menu, dismiss only hides menus.
   */
  private void initFlashlight(View view)
  {
    this.extraPanel = view.findViewById(R.id.menu_second_flashlight);
    this.flashlightController = new FlashlightController(this.activity, this.extraPanel, this.playWindow, this.ptzControlMenu);
    this.flashlightController.setListener(new FlashlightController.Listener()
    {
      @Override
      public void onBack() {
        LivePreviewFragment.this.hideAllMenus();
        LivePreviewFragment.this.showMainMenu();
      }

      @Override
      public void onDismiss() {
        LivePreviewFragment.this.hideAllMenus();
      }
    });
  }

  /**
   * Three-step PTZ gesture guide: each tap stores its first_ptz_guesture flag as false and shows
   * the next step.
   */
  private void initPtzGuideHints() {
    this.guidePtzGesture1View.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        LivePreviewFragment.this.guideEditor.putBoolean("first_ptz_guesture1", false);
        LivePreviewFragment.this.guideEditor.commit();
        LivePreviewFragment.this.guidePtzGesture1View.setVisibility(View.GONE);
        LivePreviewFragment.this.guidePtzGesture2View.setVisibility(View.VISIBLE);
      }
    });
    this.guidePtzGesture2View.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        LivePreviewFragment.this.guideEditor.putBoolean("first_ptz_guesture2", false);
        LivePreviewFragment.this.guideEditor.commit();
        LivePreviewFragment.this.guidePtzGesture2View.setVisibility(View.GONE);
        LivePreviewFragment.this.guidePtzGesture3View.setVisibility(View.VISIBLE);
      }
    });
    this.guidePtzGesture3View.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        LivePreviewFragment.this.guideEditor.putBoolean("first_ptz_guesture3", false);
        LivePreviewFragment.this.guideEditor.commit();
        LivePreviewFragment.this.guidePtzGesture3View.setVisibility(View.GONE);
      }
    });
  }

  private void initSmoothMenu(View view) {
    this.mPanelTop = view.findViewById(R.id.menu_second_smooth);
    this.mPanelTop.setOnClickListener(this);

    view.findViewById(R.id.horizontal_zoom).setOnClickListener(this);
    view.findViewById(R.id.horizontal_focusing).setOnClickListener(this);
  }

  /**
   * Drop-to-delete bar shown while a cell is dragged; its content view's selected state marks the
   * drop zone, and dismissing clears it.
   */
  private void initDeletePopup()
  {
    View popupView = View.inflate(getActivity(), R.layout.preview_delete_window, null);
    this.deletePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    this.deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss() {
        LivePreviewFragment.this.deletePopup.getContentView().setSelected(false);
      }
    });
  }

  private void initPictureFlipMenu(View view)
  {
    this.flipPanel = view.findViewById(R.id.menu_second_picture_flip);
    this.flipPanel.setOnClickListener(this);

    view.findViewById(R.id.horizontal_mirror).setOnClickListener(this);
    view.findViewById(R.id.horizontal_rotate_180degress).setOnClickListener(this);
    view.findViewById(R.id.horizontal_rotate_90left).setOnClickListener(this);
    view.findViewById(R.id.horizontal_rotate_90right).setOnClickListener(this);
    view.findViewById(R.id.horizontal_rotate_180right).setOnClickListener(this);
  }

  /**
   * onAlarmOutClosed undoes showAlarmOutPanel: the busy flag and both alarm buttons are cleared
   * and the auto-hide count restarts.
   */
  private void initAlarmOut() {
    this.alarmOutController = new AlarmOutController(this.activity);
    this.alarmOutController.setListener(new AlarmOutController.Listener()
    {
      @Override
      public void onDismiss() {
        LivePreviewFragment.this.hideAllMenus();
      }

      @Override
      public void onAlarmOutClosed() {
        LivePreviewFragment.this.alarmOutActive = false;
        LivePreviewFragment.this.alarmButton.setSelected(false);
        LivePreviewFragment.this.alarmIcon.setSelected(false);
        LivePreviewFragment.this.startHideTimer();
      }
    });
  }

	private ImageView overlayIcon;
	private View streamMenu;
	private PopupWindow streamSettingPopup;
	/**
	 * Adapters over channelList: the popup one (mode 0) and the landscape list one (mode 1).
	 */
	private PreviewCallback favoritePopupAdapter;
	private PreviewCallback deviceAdapter;
	private View hdStreamButton;
	private View sdStreamButton;
	private View redLight;
	private ImageView stateButton;
	private ImageView moreIcon;
	/**
	 * image adjust menu
	 */
	private void initImageAdjustMenu(View view) {
		hintView = view.findViewById(R.id.menu_second_imageadjustment);
		hintView.setOnClickListener(this);
		view.findViewById(R.id.horizontal_brightness).setOnClickListener(
				new ImageAdjustClickListener(focusPanelView, 4));
		view.findViewById(R.id.horizontal_contrast).setOnClickListener(
				new ImageAdjustClickListener(focusPanelView, 5));
		view.findViewById(R.id.horizontal_imageadjustment).setOnClickListener(
				new ImageAdjustClickListener(focusPanelView, 6));
		view.findViewById(R.id.horizontal_saturation).setOnClickListener(
				new ImageAdjustClickListener(focusPanelView, 7));
		view.findViewById(R.id.horizontal_default).setOnClickListener(
				new VideoColorAdjustListener(8, false));
	}

	/**
	 * Loads the settings of the selected window when it plays; otherwise returns to the main menu.
	 */
	private void loadSelectedWindowConfig() {
		int index = playWindow.getSelectedWindowIndex();
		if (playWindow.isStreamPlayed(index)) {
			showProgress(R.string.common_msg_wait, false);
			DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(index);
			int deviceId = Integer.parseInt(camera.loginParam.deviceID);
			DeviceInfo device;
			// ids from 1000000 on belong to devices stored in the cloud database
			if (deviceId >= 1000000) {
				DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3))
						.getDeviceById(deviceId - 1000000);
				String password = Easy4IpComponentApi.instance()
						.AesDecrypt256(AppSession.getSecurityConfig().getAesKey(), deviceEntity.getPassWord());
				device = deviceEntity.toDevice();
				device.setPassword(password);
			} else {
				device = DeviceDao2.getInstance().getDeviceById(deviceId);
			}
			// Settings go into the slot for the selected window. cameraStates has 256 slots
			// indexed by window index.
			cameraStates[index].load(device, camera.channel);
			return;
		}
		hideAllMenus();
		showMainMenu();
	}

	/**
	 * adaptive menu
	 */
	private void initAdaptiveMenu(View view) {
		adaptiveMenuItem = view.findViewById(R.id.menu_second_adaptive);
		adaptiveMenuItem.setOnClickListener(this);
		view.findViewById(R.id.horizontal_auto).setOnClickListener(new NetAdaptClickListener());
		view.findViewById(R.id.horizontal_hd).setOnClickListener(new NetAdaptClickListener());
		view.findViewById(R.id.horizontal_sd).setOnClickListener(new NetAdaptClickListener());
	}

	/**
	 * location menu
	 */
	private void initLocationMenu(View view) {
		bottomBar = view.findViewById(R.id.menu_second_location);
		bottomBar.setOnClickListener(this);
		view.findViewById(R.id.back_cloud_hor).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomBar.setVisibility(View.GONE);
			}
		});

		View contentView = view.findViewById(R.id.ptz_view_id_hor);
		final PresetWheelPicker wheelPicker = new PresetWheelPicker(activity, contentView);
		contentView.findViewById(R.id.conform_hor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = playWindow.getSelectedWindowIndex();
				if (playWindow.isStreamPlayed(index)) {
					controller.sendPtzAsync(index, 10, (byte) 0, (byte) wheelPicker.getSelectedValue());
				}
			}
		});
	}

	/**
	 * favorite menu
	 */
	private void initFavoriteMenu(View view) {
		favMenuItem = view.findViewById(R.id.menu_second_fav);
		favMenuItem.setOnClickListener(this);
		view.findViewById(R.id.add).setOnClickListener(this);
		ListView listview = (ListView) view.findViewById(R.id.fav_list);
		deviceAdapter = new PreviewCallback(activity, channelList, 1);
		deviceAdapter.setListener(this);
		listview.setAdapter(deviceAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) == null) {
					return;
				}
				List<Integer> channels = new ArrayList<Integer>();
				AppSession.getSecurityConfig().getAesKey();
				ChannelDao dao;
				String sn;
				int channelNum;
				int channelSerial;
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
					RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					dao = ChannelDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3));
					sn = camera.getSn();
					channelNum = camera.getChannelNum();
					channelSerial = dao.getChannelBySNAndNum(sn, channelNum).getId() + 1000000;
				} else {
					DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					if (Integer.parseInt(camera.loginParam.deviceID) < 1000000) {
						PartStatus partStatus = controller.getChannelInfo(camera);
						if (partStatus == null) {
							return;
						}
						channelSerial = partStatus.getPartType();
					} else {
						dao = ChannelDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3));
						sn = camera.loginParam.deviceSequence;
						channelNum = camera.channel;
						channelSerial = dao.getChannelBySNAndNum(sn, channelNum).getId() + 1000000;
					}
				}
				channels.add(Integer.valueOf(channelSerial));
				DeviceGroup group = channelList.get(position);
				GroupDao.getInstance().setGroupChannels(group, channels, activity, AppSession.getAccountInfo().getUsername(3));
				showToastResource(R.string.fav_channel_success);
				if (deviceAdapter != null && favMenuItem != null && favMenuItem.getVisibility() == View.VISIBLE) {
					deviceAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * stream menu and its settings popup
	 */
	private void initStreamMenu(View view) {
		streamMenu = view.findViewById(R.id.menu_second_stream);
		streamMenu.setOnClickListener(this);
		hdStreamButton = streamMenu.findViewById(R.id.stream_hd);
		sdStreamButton = streamMenu.findViewById(R.id.stream_sd);
		View hdEditButton = streamMenu.findViewById(R.id.stream_hd_edit);
		View sdEditButton = streamMenu.findViewById(R.id.stream_sd_edit);
		hdStreamButton.setOnClickListener(new LivePreviewFragment.StreamTypeClickListener(2));
		sdStreamButton.setOnClickListener(new LivePreviewFragment.StreamTypeClickListener(3));
		View settingView = View.inflate(activity, R.layout.fream_setting, null);
		((WheelView) settingView.findViewById(R.id.wheel_resolution)).setValuePaintColor(100);
		((WheelView) settingView.findViewById(R.id.wheel_fream_rate)).setValuePaintColor(100);
		((WheelView) settingView.findViewById(R.id.wheel_bit_rate)).setValuePaintColor(100);
		streamSettingPopup = new PopupWindow(settingView, DensityUtils.dip2px(getContext(), 300.0F),
				DensityUtils.dip2px(getContext(), 120.0F));
		streamSettingPopup.setOutsideTouchable(true);
		streamSettingPopup.setBackgroundDrawable(new BitmapDrawable());
		hdEditButton.setOnClickListener(new VideoColorPopupListener(2));
		sdEditButton.setOnClickListener(new VideoColorPopupListener(3));
	}

	/**
	 * hides all second level menus
	 */
	private void hideAllMenus() {
		bottomPanel.setVisibility(View.GONE);
		helpView.setVisibility(View.GONE);
		streamMenu.setVisibility(View.GONE);
		splitPanel.setVisibility(View.GONE);
		netAdaptMenuItem.setVisibility(View.GONE);
		previewPanel.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);
		focusPanelView.setVisibility(View.GONE);
		fullscreenPanel.setVisibility(View.GONE);
		mPanelB.setVisibility(View.GONE);
		alarmPanel.setVisibility(View.GONE);
		extraPanel.setVisibility(View.GONE);

		if (selectedButton != null) {
			selectedButton.setSelected(false);
			removeOverlayViews();
		}
	}

	/**
	 * windows menu
	 */
	private void initWindowsMenu(View view) {
		splitPanel = view.findViewById(R.id.menu_second_windows);
		fourSplitButton2 = view.findViewById(R.id.livepreview_foursplit_btn);
		nineSplitButton2 = view.findViewById(R.id.livepreview_ninesplit_btn);
		sixteenSplitButton = view.findViewById(R.id.livepreview_sixteensplit_btn);

		splitPanel.setOnClickListener(this);
		fourSplitButton2.setOnClickListener(this);
		nineSplitButton2.setOnClickListener(this);
		sixteenSplitButton.setOnClickListener(this);
	}

	/**
	 * shows the main menu
	 */
	private void showMainMenu() {
		clearSelectedMenu();

		if (bottomPanel.getVisibility() == View.VISIBLE)
			return;
		bottomPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * network adapt menu
	 */
	private void initNetAdaptMenu(View view) {
		netAdaptMenuItem = view.findViewById(R.id.menu_second_netadapt);
		ImageView normalBtn = (ImageView) view.findViewById(R.id.livepreview_normal_btn);
		ImageView timeOutBtn = (ImageView) view.findViewById(R.id.livepreview_time_btn);
		ImageView smoothBtn = (ImageView) view.findViewById(R.id.livepreview_smooth_btn);
		normalBtn.setOnClickListener(new NetAdaptClickListener());
		timeOutBtn.setOnClickListener(new NetAdaptClickListener());
		smoothBtn.setOnClickListener(new NetAdaptClickListener());
	}

	private void clearSelectedMenu() {
		if (selectedButton != null) {
			selectedButton.setSelected(false);
			selectedButton = null;
		}
	}

	/**
	 * rain brush menu
	 */
	private void initRainbrushMenu(View view) {
		previewPanel = view.findViewById(R.id.menu_second_rainbrush);
		ImageView startBtn = (ImageView) previewPanel.findViewById(R.id.rainbrush_start);
		ImageView stopBtn = (ImageView) previewPanel.findViewById(R.id.rainbrush_stop);
		ImageView onceBtn = (ImageView) previewPanel.findViewById(R.id.rainbrush_once);
		startBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
		onceBtn.setOnClickListener(this);

		intervalSelector = (HorizontalselectedView) previewPanel.findViewById(R.id.horizontal_time_select);
		List<String> horizontalStringList = new ArrayList<String>();
		for (int i = 0; i < 256; i++) {
			horizontalStringList.add(i + "s");
		}
		intervalSelector.setData(horizontalStringList);
	}

	/**
	 * switches between the portrait and the fullscreen landscape layout
	 */
	private void switchOrientationLayout() {
		resizePlayWindow(isPortrait);
		if (isPortrait) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			showPreviewControls();
			// The height is a fixed 17 dp.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					DensityUtils.dip2px(activity, 17.0F));
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.livepreview_relativelayout);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.setMargins(0, DensityUtils.dip2px(activity, 0.0F), 0, 2);
			pageTips.setLayoutParams(params);
			pageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);
			pageTips.setTextColor(-1);
			pageTips.setTextSize(10);
			pageTips.bringToFront();
			updatePageTips();
		} else {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			enterFullscreenLayout();
			pageTips.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					DensityUtils.dip2px(activity, 17.0F));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.setMargins(0, DensityUtils.dip2px(activity, 5.0F), 0, 0);
			pageTips.setLayoutParams(params);
			pageTips.setBackGroud(R.drawable.horizontal_switching_bg);
			pageTips.setTextColor(getResources().getColor(R.color.white));
			pageTips.setTextSize(12);
			pageTips.setIndicatorDrawables(R.drawable.livepreview_body_selected_n,
					R.drawable.livepreview_body_selected_h);
			pageTips.bringToFront();
			updatePageTips();
			focusPanelView.setVisibility(View.GONE);
		}
		adjustLayoutHeight();
	}

	/**
	 * favorite popup
	 */
	private void initFavoritePopup(View view) {
		View popupView = View.inflate(activity, R.layout.menu_second_favorite, null);
		((LinearLayout) popupView.findViewById(R.id.add)).setOnClickListener(this);
		int listHeight = DensityUtils.dip2px(activity, 48.0F) * 3;
		ListView listview = (ListView) popupView.findViewById(R.id.favorite_list);
		listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight));
		listview.setHeaderDividersEnabled(false);
		listview.addHeaderView(new View(getActivity()));
		favoritePopupAdapter = new PreviewCallback(activity, channelList, 0);
		favoritePopupAdapter.setListener(this);
		listview.setAdapter(favoritePopupAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) == null) {
					return;
				}
				// the list has one header view
				int groupIndex = position - 1;
				List<Integer> channels = new ArrayList<Integer>();
				AppSession.getSecurityConfig().getAesKey();
				ChannelDao dao;
				String sn;
				int channelNum;
				int channelSerial;
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
					RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					dao = ChannelDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3));
					sn = camera.getSn();
					channelNum = camera.getChannelNum();
					channelSerial = dao.getChannelBySNAndNum(sn, channelNum).getId() + 1000000;
				} else {
					DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					if (Integer.parseInt(camera.loginParam.deviceID) < 1000000) {
						PartStatus partStatus = controller.getChannelInfo(camera);
						if (partStatus == null) {
							return;
						}
						channelSerial = partStatus.getPartType();
					} else {
						dao = ChannelDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3));
						sn = camera.loginParam.deviceSequence;
						channelNum = camera.channel;
						channelSerial = dao.getChannelBySNAndNum(sn, channelNum).getId() + 1000000;
					}
				}
				channels.add(Integer.valueOf(channelSerial));
				DeviceGroup group = channelList.get(groupIndex);
				GroupDao.getInstance().setGroupChannels(group, channels, activity, AppSession.getAccountInfo().getUsername(3));
				showToastResource(R.string.fav_channel_success);
				if (favoritePopupAdapter != null && favoritePopup != null && favoritePopup.isShowing()) {
					favoritePopupAdapter.notifyDataSetChanged();
				}
			}
		});
		popupView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				favoritePopup.dismiss();
			}
		});
		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		int width = defaultDisplay.getWidth();
		int height = defaultDisplay.getHeight();
		int popupWidth = width <= height ? width : height;
		favoritePopup = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		favoritePopup.setBackgroundDrawable(new BitmapDrawable());
		favoritePopup.setOutsideTouchable(true);
		favoritePopup.setFocusable(true);
	}

	/**
	 * fullscreen layout
	 */
	private void enterFullscreenLayout() {
		titleLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		parentFunctionLayout.setVisibility(View.GONE);
		landscapeLayout.setVisibility(View.VISIBLE);

		autoHideLayout.bringToFront();
		autoHideLayout.setVisibility(View.VISIBLE);

		updateSplitIcon();
		if (deletePopup.isShowing()) {
			deletePopup.update(playWindow, 0, -playWindow.getWidth(), -1, -2);
		}
		startHideTimer();
	}
    public static LivePreviewFragment sInstance;
    private ImageView mRainBrushIcon;
    private boolean mIsDoorCallReady = false;
    private LinearLayout mBottomLayout3;
    private int mCurrentIndex = 0;
    private int mTalkIndex = -1;
    private ImageView mControlIcon;
    private ImageView mMenuIcon;

    private void initCloudMenu(View parent) {
        bottomPanel = parent.findViewById(R.id.menu_second_cloud);
        ptzControlMenu = View.inflate(activity, R.layout.ptz_control_menu, null);
        ptzControlMenu.setTag(false);

        View ptzView = View.inflate(activity, R.layout.ptz_view, null);
        popupWindow = new PopupWindow(ptzView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        final View wheelPanel = parent.findViewById(R.id.ptz_view_id);
        final WheelPicker wheel = new WheelPicker(activity, wheelPanel);

        View gpsView = wheelPanel.findViewById(R.id.conform);

        gpsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int windowindex = playWindow.getSelectedWindowIndex();
                if (playWindow.isStreamPlayed(windowindex)) {
                    controller.sendPtzAsync(windowindex, 10, (byte) 0, (byte) wheel.getCurrentValue());
                }
            }
        });

        rudder = (Rudder) parent.findViewById(R.id.rudder);
        rudder.setRudderListener(new Rudder.RudderListener() {
            @Override
            public void onRudderMove(int deltaX, Direction direction) {
                // Unkown_Value means the stick was released, which ends the move in the current
                // direction and clears ptzDirection.
                if (direction == Direction.Unkown_Value) {
                    if (previewController.isCloudTalkSupported()) {
                        previewController.ptzMove(ptzDirection, false);
                    } else {
                        sendPtzMove(ptzDirection, true);
                    }
                    ptzDirection = Direction.Unkown_Value;
                } else {
                    if (direction == ptzDirection) {
                        return;
                    }
                    playWindow.notifyPTZEvent(mCurrentIndex, direction);
                    if (previewController.isCloudTalkSupported()) {
                        previewController.ptzMove(ptzDirection, false);
                    } else {
                        sendPtzMove(ptzDirection, true);
                    }
                    ptzDirection = direction;
                    if (!previewController.isCloudTalkSupported())
                        sendPtzMove(direction, false);
                }
            }
        });

        ptzUp = (ImageView) parent.findViewById(R.id.ptz_up);
        ptzDown = (ImageView) parent.findViewById(R.id.ptz_down);
        ptzLeft = (ImageView) parent.findViewById(R.id.ptz_left);
        ptzRight = (ImageView) parent.findViewById(R.id.ptz_right);
        ptzUp.setOnTouchListener(new PtzTouchListener2());
        ptzDown.setOnTouchListener(new PtzTouchListener2());
        ptzLeft.setOnTouchListener(new PtzTouchListener2());
        ptzRight.setOnTouchListener(new PtzTouchListener2());

        Button zoomIn = (Button) bottomPanel.findViewById(R.id.cloud_ptz_zoom);
        zoomIn.setOnClickListener(new PtzButtonPair(ptzControlMenu, 1));

        Button iris = (Button) bottomPanel.findViewById(R.id.cloud_ptz_aperture);
        iris.setOnClickListener(new PtzButtonPair(ptzControlMenu, 3));

        idlePanel = bottomPanel.findViewById(R.id.ptz_layout);
        View backCloudMenu = bottomPanel.findViewById(R.id.back_cloud);
        backCloudMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idlePanel.setVisibility(View.GONE);
            }
        });
        Button ptz = (Button) bottomPanel.findViewById(R.id.cloud_ptz_ptz);
        ptz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewController.isCloudTalkSupported()) {
                    showToast(R.string.livepreview_function_paas_not_support);
                    return;
                }
                removeOverlayViews();
                if (isPortrait) {
                    idlePanel.setVisibility(View.VISIBLE);
                } else {
                    popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, bottomBar3.getHeight());
                }
            }
        });
        recordIcon = (ImageView) parent.findViewById(R.id.menu_focus);
        recordIcon.setOnClickListener(this);

        audioIcon2 = (ImageView) parent.findViewById(R.id.menu_ptz_zoom);
        audioIcon2.setOnClickListener(this);

    }

    @Override
    public void prepareExit() {
        LogHelper.d("LivePreviewFragment", "返回键退出程序回调：实时监视界面", null);

        controller.stopAudio();
        controller.startPreviewAfterSave();
        controller.release();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sInstance = null;
        System.gc();
    }

    @Override
    public void onSetNewConfigResult(int nRet) {
        dismissProgress();
        if (nRet != 0) {
            if (nRet == -2147483623) {
                showToast(ErrorMessageUtils.getErrorMessage(nRet, activity));
                return;
            }
        }
    }

    public void updateWindowStates(int splitMode, int index) {
        int start = splitMode * index;
        int end = start + splitMode;
        controller.playAudioIfOn(playWindow.getSelectedWindowIndex());
        for (int i = start; i < end; i++) {
            int windex = playWindow.getWinIndex(i);
            if (playWindow.getCamera(windex) != null) {
                // STATUS_STOPED without a lock and STATUS_FAILED both show the refresh state, and
                // any status not listed falls to the normal state.
                switch (playWindow.getPlayerStatus(windex)) {
                case PlayerComponentApi.STATUS_PLAYING:
                    controller.updateToolbarPlaying(windex);
                    break;
                case PlayerComponentApi.STATUS_STOPED:
                    if (playWindow.isLockShow(windex)) {
                        controller.showLockState(windex);
                    } else {
                        controller.showRefreshState(windex);
                    }
                    break;
                case PlayerComponentApi.STATUS_REQUESING:
                    controller.showProgressState(windex);
                    break;
                case PlayerComponentApi.STATUS_FAILED:
                    controller.showRefreshState(windex);
                    break;
                default:
                    controller.showNormalState(windex);
                    break;
                }
            } else {
                if (linkChannelNums != null && linkChannelNums.length > 0) {
                    controller.setWindowState(WindowState.NONE, windex, null);
                } else {
                    controller.showNormalState(windex);
                }
            }
        }
    }

    @Override
    public void onMaximizeWindowSize(int layoutMode, int oldLayoutMode, int tag) {
        controller.saveMemoryPreview(true);
        updatePageTips();
    }

    @Override
    public void onSplitNumber(int splitMode, int index, int url, int winIndex) {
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
            isTalking = true;
            talkButton.setImageResource(R.drawable.menu_first_talkon);
            talkButton2.setSelected(true);

            if (index == -1) {
                if (mTalkIndex != -1) {
                    playWindow.stopToolbarBtnFlash(mTalkIndex, 1, FlashMode.Normal);
                }
            } else {
                WinCellInfo cellInfo = controller.getWinCellInfo(index);
                if (cellInfo != null) {
                    cellInfo.setTalking(true);
                    playWindow.startToolbarBtnFlash(index, 1, FlashMode.Normal); // 图标闪动，标识开启对讲
                }
            }
            mTalkIndex = index;
            mTalkId = talkId;
        } else {
            isTalking = false;
            talkButton.setImageResource(R.drawable.menu_first_talkoff);
            talkButton2.setSelected(false);

            if (mTalkIndex != -1) {
                playWindow.stopToolbarBtnFlash(mTalkIndex, 1, FlashMode.Normal);
            }
            String nRetStr = (nRet == -3) ? //
                    ErrorMessageUtils.getErrorMessage(result.code, activity) : //
                    ErrorMessageUtils.getTalkErrorMessage(result.code, activity);
            showToast(nRetStr);
            mTalkIndex = -1;
            mTalkId = -1;
        }
    }

    @Override
    public void onGetConfigResult(int nRet, int channel, Object variable) {
        if (nRet != 0) {
            dismissProgress();
            showToast(ErrorMessageUtils.getErrorMessage(nRet, activity));
            return;
        }
        if (!(variable instanceof NET_VIDEOIN_IMAGE_INFO)) {
            dismissProgress();
            showToast(R.string.common_msg_dev_not_supported);
            return;
        }
        NET_VIDEOIN_IMAGE_INFO info = (NET_VIDEOIN_IMAGE_INFO) variable;
        switch (imageAdjustMode) {
        case 9:
            info.bMirror = info.bMirror ? false : true;
            break;
        case 10:
            info.bFlip = info.bFlip ? false : true;
            break;
        case 12:
            if ((2 == info.nRotate90) || (0 != info.nRotate90))
                info.nRotate90 = 0;
            else
                info.nRotate90 = 1;
            break;
        case 13:
            if ((1 == info.nRotate90) || (0 != info.nRotate90))
                info.nRotate90 = 0;
            else
                info.nRotate90 = 2;
            break;
        case 14:
            info.bMirror = !info.bMirror;
            info.bFlip = !info.bFlip;
            break;
        case 15:
            info.bMirror = false;
            info.bFlip = false;
            info.nRotate90 = 0;
        default:
            break;
        }

        int windowIndex = playWindow.getSelectedWindowIndex();
        int deviceId = Integer.parseInt(((DirectBaseCamera) playWindow.getCamera(windowIndex)).loginParam.deviceID);
        DeviceInfo device = null;
        // cloud devices carry their database id offset by 1000000
        if (deviceId >= 1000000) {
            DeviceDao dao = DeviceDao.getInstance(activity, AppSession.getUserInfo().getUsername(3));
            DeviceEntity entity = dao.getDeviceById(deviceId - 1000000);
            String pwd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getAesKey(),
                    entity.getPassWord());
            device = entity.toDevice();
            device.setPassword(pwd);

        } else {
            device = DeviceDao2.getInstance().getDeviceById(deviceId);
        }
        ConfigDispatcher.getInstance().setListener(this);
        ConfigDispatcher.getInstance().setConfig(device, channel, 1302, info);
    }

    @Override
    public void onWindowMessage(int msgId, Bundle data) {
        postMessage(msgId, data);
    }

    @Override
    public void onPtzZoomEnd(int windowIndex, ZoomType zoomType) {
        // Cloud-talkable devices zoom through the preview controller, and the others send code 5
        // to zoom in or 4 to zoom out with ptzMode as the last byte.
        if (previewController.isCloudTalkSupported()) {
            previewController.ptzZoom(zoomType, false, false);
        } else {
            int ptzcode;
            if (zoomType == ZoomType.ZOOM_IN) {
                ptzcode = 5;
                controller.sendPtzAsync(windowIndex, ptzcode, (byte) 0, (byte) ptzMode);
            } else if (zoomType == ZoomType.ZOOM_OUT) {
                ptzcode = 4;
                controller.sendPtzAsync(windowIndex, ptzcode, (byte) 0, (byte) ptzMode);
            }
        }
    }

    @Override
    public void onResult(int errorType, Object result, View view) {
        dismissProgress();
        if ((errorType == 0) && (result instanceof Boolean)) {
            boolean support = (Boolean) result;
            if (support) {

                exitAllModes(true);

                selectedButton = (ImageView) view;
                view.setSelected(true);

                previewPanel.setVisibility(View.VISIBLE);
                previewPanel.startAnimation(showAnimation);

            } else {
                showToast(R.string.rain_brush_unsupport);
            }
        } else {
            showToast(ErrorMessageUtils.getErrorMessage(errorType, activity));
        }
    }

    @Override
    public void onStreamStateChange(int statusCode, boolean isSetMode, int successMsg) {
        if (!isSetMode) {
            showToast(successMsg);
            isSetMode = false;
        } else {
            isSetMode = true;
        }
        setRecordingSelected(isSetMode);
    }

    @Override
    public void onPlayHandleReady(long talkId) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (isTalking) {
                    showProgress(R.string.common_msg_wait, false);
                    handleDoorCall(false);
                }
            }
        });
    }

    @Override
    public void handleHostMessage(Message message) {
    }

    @Override
    public void onSlippingEnd(Direction direction) {
        int currentIndex = playWindow.getSelectedWindowIndex();
        playWindow.notifyPTZEvent(currentIndex, direction);
        if (!previewController.isCloudTalkSupported()) {
            sendPtzMove(direction, false);
        }
    }

    @Override
    public boolean onWindowLongPressBegin(int windIndex, Direction direction) {
        return cloudMode || isFishEyeActive || isPanelShown || autoHideEnabled || isPushMode;
    }

    @Override
    public void onPicture(String text) {
        showToast(text);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (interceptBack)) {
            openAlarmBox();
            return false;
        }
        return true;
    }

    @Override
    public void onEvent(String recvRtspMsg, int authFalg, String sn) {

        LogHelper.i("blue", "rtsp talk result_var1: " + recvRtspMsg + "var2: " + authFalg, null);
        dismissProgress();
        if (recvRtspMsg.equals("1")) {

            isTalking = true;
            mIsDoorCallReady = true;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    talkButton.setImageResource(R.drawable.menu_first_talkon);
                    talkButton2.setSelected(true);
                }
            });

            WinCellInfo cellInfo = controller.getWinCellInfo(authFalg);
            if (cellInfo != null) {
                cellInfo.setTalking(true);
                playWindow.startToolbarBtnFlash(authFalg, 1, FlashMode.Normal); // 图标闪动，标识开启对讲
            }
            mTalkIndex = authFalg;
            DeviceEntity entity = DeviceDao.getInstance(activity, AppSession.getUserInfo().getUsername(3))
                    .getDeviceBySN(sn);
            mTalkId = entity.getId() + 1000000;
            return;

        } else if (recvRtspMsg.equals("-1")) {
            isTalking = false;
            mIsDoorCallReady = false;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    talkButton.setImageResource(R.drawable.menu_first_talkoff);
                    talkButton2.setSelected(false);
                }
            });

            if (mTalkIndex != -1) {
                playWindow.stopToolbarBtnFlash(mTalkIndex, 1, FlashMode.Normal);
            }
            if (authFalg == 7) {
                showToast(R.string.door_paas_talk_pwd_error);
            } else {
                showToast(R.string.preview_talk_failed);
            }

        } else {
            isTalking = false;
            mIsDoorCallReady = false;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    talkButton.setImageResource(R.drawable.menu_first_talkoff);
                    talkButton2.setSelected(false);
                }
            });

            if (mTalkIndex != -1) {
                playWindow.stopToolbarBtnFlash(mTalkIndex, 1, FlashMode.Normal);
            }
            showToast(R.string.preview_talk_failed);
        }
        mTalkIndex = -1;
        mTalkId = -1;
    }

    @Override
    public void onConnectionChange(final boolean isOn) {
        if (isOn) {
            ((ImageView) soundButton).setImageResource(R.drawable.menu_first_soundon);
            bottomRecordIcon.setImageResource(R.drawable.menu_first_soundon);
            cruiseIconA.setImageResource(R.drawable.menu_first_soundon);
            cruiseIconA.setSelected(true);
        } else {
            ((ImageView) soundButton).setImageResource(R.drawable.menu_first_soundoff);
            bottomRecordIcon.setImageResource(R.drawable.menu_first_soundoff);
            cruiseIconA.setImageResource(R.drawable.menu_first_soundoff);
            cruiseIconA.setSelected(false);
        }
    }

    @Override
    public void onDeviceMessage(String dev_ip, int ret_id, int dev_channel) {
        LogHelper.i("blue", "onDisConnectdevIp:" + dev_ip, null);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (selectedButton != null) {
                    hideAllMenus();
                    showMainMenu();
                }
                dismissPopups();
                if (isTalking && mTalkId == dev_channel) {
                    handleDoorCall(true);
                }
                controller.notifyDisconnectedWindows(dev_channel, activity);
                DeviceLoginHelper.getInstance().logoutDevice(dev_channel);
            }
        });

    }

    @Override
    public void onWindowClose(int windowIndex) {
    }

    @Override
    public void onWindowRefresh(int windowIndex) {
    }

    @Override
    public void onFullScreenChange(boolean successMsg, int currentIndex) {
        if (!successMsg) {
            showToast(currentIndex);
        }
    }

    @Override
    public void onResult(boolean isEnabled, int modifiedSettingId, int currentIndex, boolean taskSuccess,
            int controlFailedMsg, int setFailedMsg) {

        dismissProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if ((isEnabled && modifiedSettingId == 20000) || //
                (!isEnabled && modifiedSettingId == 0)) {
            showToast(R.string.rain_brush_control_success);
        } else {
            showToast(R.string.device_function_control_failed);
        }
    }
    private View mTalkLayout;

    private int talkWindowIndex = -1;

    public boolean getDevConfig(String commandType, Object info, long devHandle, int channelNum, int bufferSize) {
        Integer result = new Integer(0);
        char[] buffer = new char[bufferSize];
        boolean awaitSuccess = INetSDK.GetNewDevConfig(devHandle, commandType, channelNum, buffer, bufferSize, result, 10000);

        if (!awaitSuccess)
            return false;

        return INetSDK.ParseData(commandType, buffer, info, null);
    }

    @Override
    public void onPreviewStarted() {
        for (int i = 0; i < 16; i++) {
            controller.showNormalState(i);
        }
        setStartSelected(false);
        handleDoorCall(true);
        clearSelectedMenu();
        exitToolMode(true);
        exitPtzMode(true);
        exitFishEyeMode(true);
        talkButton.setImageResource(R.drawable.menu_first_talkoff);
        talkButton2.setSelected(false);
        memoryIcon.setImageResource(R.drawable.livepreview_body_memoryopen_n);
        ((TextView) helpView.findViewById(R.id.home_memory_word)).setText(R.string.preview_word_memory);
        controller.stopPlayback(controller.getPendingWindowIndex(), false);
        updatePageTips();
    }

    @Override
    public void onControlReflash(final int index) {
        runIfNetworkAllowed(new Runnable() {

            @Override
            public void run() {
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
    public void onResumeWindowSize(int previousPage, int currentPage, int state) {
        controller.saveMemoryPreview(true);
        updatePageTips();
    }

    @Override
    public void onPlayHandleClosed(long nTalkHandle) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleDoorCall(false);
                showToast(R.string.preview_talk_failed);
            }
        }, 1000);

    }

    @Override
    public void onSlippingBegin(final IWindowListener.Direction direction) {
        if (previewController.isCloudTalkSupported()) {
            previewController.ptzMove(direction, false);
        } else {
            sendPtzMove(direction, true);
        }
    }

    @Override
    public void onPlaybackStateChange(final boolean isForeground, final int windowIndex) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButtonStates(isForeground, windowIndex);
                dismissProgress();
            }
        });
    }

    @Override
    public boolean onWindowDBClick(int windowIndex, int playState) {
        LogHelper.d("LivePreviewFragment", "onWindowDBClick:" + windowIndex + ",type:" + playState, null);
        maximized = true;
        if (playWindow.getScale(windowIndex) > 1) {
            playWindow.setIdentity(windowIndex);
            playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
            return true;
        }
        if (playState == 1 && (cloudMode || isFishEyeActive || isPanelShown)) {
            exitAllModes(false);
            showMainMenu();
        }
        updatePageTips();
        doubleClickFlag = true;
        return false;
    }

    @Override
    public void onPreviewRefresh() {
        memoryIcon.setImageResource(R.drawable.livepreview_body_closeall_n);
        ((TextView) helpView.findViewById(R.id.home_memory_word)).setText(R.string.preview_word_close_all);
        controller.saveMemoryPreview(false);
        updatePageTips();
        dismissProgress();
    }

    @Override
    public void onResult(int result) {
        dismissProgress();
        if (result == 0) {
            showToast(R.string.rain_brush_control_success);
            return;
        }

        showToast(ErrorMessageUtils.getErrorMessage(result, activity));
    }

    @Override
    public void onSwapCell(int oldIndex, int newIndex) {
        LogHelper.d("LivePreviewFragment", "moveWinIndex:" + oldIndex + ",desWinIndex:" + newIndex, null);
        controller.saveMemoryPreview(true);
    }

    @Override
    public void onControlOpen(int index) {
        openDeviceList("singleopen");
    }

    @Override
    public void onOperationStart() {
        showProgress(R.string.common_msg_wait, false);
    }

    @Override
    public void onControlHelp(int index) {
        String tag = (String) ((CellWindow) playWindow.getWindow(index)).getTag();
        LogHelper.i("info","tag="+tag,null);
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
    public void onControlLock(int index) {
        LogHelper.i("blue", "onClickLock", null);
        if ((playWindow.getCamera(index) != null) && (playWindow.getCamera(index) instanceof RTSPCamera)) {
            CloudPwdDialogFragment cloudDialog = new CloudPwdDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("devSN", ((RTSPCamera) playWindow.getCamera(index)).getSn());
            bundle.putBoolean("needDeleteForgetPwd", true);
            cloudDialog.setArguments(bundle);
            cloudDialog.show(getFragmentManager(), "cloudPwdDialogFragment");
        }
    }

    @Override
    public void onRelease() {
        dismissProgress();
        talkWindowIndex = -1;
        mTalkId = -1;
        doorCallReady = false;
        isTalking = false;
        talkButton.setImageResource(R.drawable.menu_first_talkoff);
        talkButton2.setSelected(false);
        if (isPresetShown) {
            controller.toggleAudio(playWindow.getSelectedWindowIndex());
            isPresetShown = false;
        }
    }

    @Override
    public void onPtzZoomBegin(int winIndex) {

    }

    @Override
    public void onSplitLoaded(final int mode) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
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
    public void onTalkError(int errorCode) {
        if (!isVisible()) {
            return;
        }
        LogHelper.d("door", "onStopTalkResult:" + errorCode, null);
        dismissProgress();
        if (errorCode == 0) {
            isTalking = false;
            talkButton.setImageResource(R.drawable.menu_first_talkoff);
            talkButton2.setSelected(false);
            if (mTalkIndex != -1) {
                WinCellInfo winInfo = controller.getWinCellInfo(mTalkIndex);
                if (winInfo != null) {
                    winInfo.setTalking(false);
                    playWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
                }
            }
            mTalkIndex = -1;
            mTalkId = -1;
            if (isPresetShown) {
                controller.toggleAudio(playWindow.getSelectedWindowIndex());
                isPresetShown = false;
            }
            if (currentDevice != null) {
                showProgress(getString(R.string.common_msg_connecting), false);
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
            if (result != -2147483623) {
                result = 20003;
            }
            showToast(ErrorMessageUtils.getErrorMessage(result, activity));
            return;
        }
        showProgress(R.string.common_msg_wait, false);
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
        DeviceInfo device;
        int id = Integer.parseInt(camera.loginParam.deviceID);
        // ids from 1000000 up belong to cloud devices
        if (id >= 1000000) {
            DeviceEntity devicee = DeviceDao.getInstance(activity,
                    AppSession.getUserManager().getUsername(3)).getDeviceById(id - 1000000);
            String psd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurityConfig().getAesKey(),
                    devicee.getPassWord());
            device = devicee.toDevice();
            device.setPassword(psd);
        } else {
            device = DeviceDao2.getInstance().getDeviceById(id);
        }


        CFG_CAP_VIDEOINPUT_INFO_EX capsInfo = new CFG_CAP_VIDEOINPUT_INFO_EX();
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
        // the channel list a window's open button started is back, so an open button may start it again
        if (requestCode == 120) {
            controller.setControlOpening(false);
        }

        if (requestCode == 120 && resultCode != Activity.RESULT_CANCELED) {
            runIfNetworkAllowed(new Runnable() {

                @Override
                public void run() {
                    if (resultCode == Activity.RESULT_OK) {
                        int id = data.getIntExtra("channelId", -1);
                        if (id < 1000000) {
                            controller.startSnapshotTimer(playWindow.getSelectedWindowIndex(), id);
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
            if (resultCode == Activity.RESULT_OK) {
                loadChannelList();
                favoritePopupAdapter.notifyDataSetChanged();
                deviceAdapter.notifyDataSetChanged();
                showToast(R.string.fav_channel_success);
            }
        } else if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
            // Talk starts only after the RECORD_AUDIO check, and only from the onGuarantee(String,
            // int) callback. The other three callbacks do nothing.
            HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO,
                    new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onDeny(String permission, int position) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            showProgress(getString(R.string.common_msg_connecting),
                                    false);
                            controller.stopAudio();
                            int talkId = data.getIntExtra("talkId", -1);
                            DeviceInfo dev;
                            TalkParams talkParams;
                            if (talkId >= 1000000) {//cloud
                                LogHelper.i("blue", "talk cloud", null);
                                DeviceEntity deviceEntity = DeviceDao.getInstance(activity,
                                        AppSession.getUserManager().getUsername(3)).getDeviceById(
                                        talkId - 1000000);
                                if (!isTalking) {
                                    LogHelper.i("blue", "talk cloud isTalking false", null);
                                    previewController.toggleTalk(false, deviceEntity);
                                } else {
                                    LogHelper.i("blue", "talk cloud isTalking true", null);
                                    if (doorCallReady) {
                                        LogHelper.i("blue", "talk cloud mRTSPIsTalking true", null);
                                        previewController.toggleTalk(true, null);
                                    } else {
                                        LogHelper.i("blue", "talk cloud mRTSPIsTalking false", null);
                                        currentDevice = deviceEntity;
                                        handleDoorCall(true);
                                    }


                                    showProgress(getString(R.string.common_msg_connecting), false);

                                    if (deviceEntity.getDevPlatform() == 2) {
                                        LogHelper.i("blue", "talk cloud paas true", null);
                                        if (!previewController.hasAbility("AudioTalk", deviceEntity)) {
                                            onRelease();
                                            showToast(R.string.livepreview_function_paas_not_support);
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
                                dev = DeviceDao2.getInstance().getDeviceById(talkId);
                                if (isTalking) {
                                    LogHelper.i("blue", "talk normal isTalking true", null);
                                    if (!doorCallReady) {
                                        LogHelper.i("blue", "talk normal mRTSPIsTalking false", null);
                                        TalkController.getInstance().startConnect(dev, -1);
                                    } else {
                                        LogHelper.i("blue", "talk normal mRTSPIsTalking true", null);
                                        previewController.toggleTalk(true, null);
                                        showProgress(getString(R.string.common_msg_connecting), false);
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
                                    LogHelper.i("blue", "talk normal isTalking false", null);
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

	    private ImageView toolIcon;

	@Override
	public void onClick(View view) {
		if (CommonUtils3.isFastClick())
			return;

		final int id = view.getId();
		resetHideAnimation();
		hideAllPanels();

		switch (id) {
		case R.id.menu_h_camera:
		case R.id.home_menu_capture:
		case R.id.menu_capture:
			removeOverlayViews();
			controller.requestSnapshot(captureMode, playWindow.getSelectedWindowIndex());
			break;
		case R.id.start_switch:
		case R.id.menu_hor_start:
		case R.id.home_start:
			togglePlayback(view);
			break;
		case R.id.menu_stream:
			selectStreamButton(view, previewController.isCloudTalkSupported());
			break;
		case R.id.stream_switch:
			splitPanel.setVisibility(View.GONE);
			pushOverlay.setSelected(false);
			selectStreamButton(view, previewController.isCloudTalkSupported());
			break;
		case R.id.menu_hor_stream:
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			selectStreamButton(view, previewController.isCloudTalkSupported());
			break;
		case R.id.menu_talk:
		case R.id.menu_h_talk:
			HiPermission.create(getActivity()).checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback()
			{
				@Override
				public void onClose() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onDeny(String permission, int position) {
				}
				@Override
				public void onGuarantee(String permission, int position) {
					LogHelper.i("blue", "talk click", (StackTraceElement)null);
					removeOverlayViews();
					if (doorCallReady) {
						LogHelper.i("blue", "talk click mRTSPIsTalking true", (StackTraceElement)null);
						previewController.toggleTalk(true, null);
					}
					else{
						LogHelper.i("blue", "talk click mRTSPIsTalking false", (StackTraceElement)null);
						if (isTalking) {
							LogHelper.i("blue", "talk click isTalking true", (StackTraceElement)null);
							playCurrentWindow(view);
						}
						else {
							LogHelper.i("blue", "talk click isTalking false", (StackTraceElement)null);
							if (previewController.isCloudTalkSupported()) {
								if (!playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
									return;
								}
								if (!previewController.hasAbility("AudioTalk", null)) {
									showToast(R.string.livepreview_function_paas_not_support);
									return;
								}
								controller.stopAudio();
								LogHelper.i("blue", "talk click paas true", (StackTraceElement)null);
								RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
								DeviceEntity device = DeviceDao.getInstance(activity, AppSession.getInstance().getUsername(3)).getDeviceBySN(camera.getSn());
								previewController.setPendingPassword(camera.getPsk());
								previewController.toggleTalk(false, device);
							} else {
								LogHelper.i("blue", "talk click paas false", (StackTraceElement)null);
								playCurrentWindow(view);
							}
						}
					}
				}
			});
			break;
		case R.id.menu_autotrack:
		case R.id.menu_hor_autotrack:
			if (previewController.isCloudTalkSupported()) {
				previewController.querySmartTrack();
				return;
			}
			loginSelectedCamera(view);
			break;
		case R.id.menu_netadapt:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
				selectWindowView(view);
			}
			break;
		case R.id.menu_playback:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			selectWindowView2(view);
			break;
		case R.id.home_menu_playback:
			if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) != null) {
				searchRecordFiles();
			}
			break;
		case R.id.menu_canvas_change:
		case R.id.menu_color:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			toggleSelectionPanel(view);
			break;
		case R.id.menu_pir:
			if (!controller.isSelectedStreamPlayed()) {
				return;
			}
			if (selectedButton == view) {
				hideAllMenus();
				showMainMenu();
				return;
			}
			if(previewController.isSharedDevice()){
				showToast(R.string.livepreview_function_share_not_support_pir);
				return;
			}
			showProgress(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
			if (controller != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int configState = controller.getCoaxialState();
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
								switch (configState) {
									case 3:
										showSnapshotPanel(view);
										break;
									case 4:
										showToast(R.string.livepreview_function_paas_not_support);
										return;
									case 5:
										break;
									default:
										showToast(ErrorHelper.getErrorMessage(configState, getActivity()));
										return;
								}

							}
						});
					}
				}).start();
			}
			return;
		case R.id.menu_alarm:
		case R.id.menu_hor_alarm:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			showAlarmOutPanel(view);
			break;
		case R.id.menu_hor_favorite:
			if (favMenuItem.getVisibility() == View.GONE) {
				if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
					autoHideLayout.setVisibility(View.GONE);
					autoHideLayout.startAnimation(hideAnimation);
					removeOverlayViews();
					stopHideTimer();
				}
				loadChannelList();
				favMenuItem.setVisibility(View.VISIBLE);
				return;
			}
			favMenuItem.setVisibility(View.GONE);
			break;
		case R.id.add:
			openChannelDialog();
			if (!isPortrait) {
				favMenuItem.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.favorite_switch:
		case R.id.home_favorite:
			showPopupMenu();
			break;
		case R.id.menu_split:
			toggleSplitPanel();
			break;
		case R.id.spilt_switch:
			streamMenu.setVisibility(View.GONE);
			splitButton.setSelected(false);
			toggleSplitPanel();
			break;
		case R.id.menu_hor_window_mode:
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			toggleSplitPanel();
			break;

		case R.id.menu_hor_cloud:
			if (previewController.isCloudTalkSupported()) {
				if (!previewController.hasAbility("PTZ", null)) {
					showToast(R.string.livepreview_function_paas_not_support);
					return;
				}
				if (!isPortrait) {
					bottomBar2.setVisibility(View.GONE);
					bottomBar3.setVisibility(View.GONE);
					cloudMenuLayout.setVisibility(View.VISIBLE);
				}
				toggleToolView(view, previewController.isCloudTalkSupported());
			} else {
				if (!isPortrait) {
					bottomBar2.setVisibility(View.GONE);
					bottomBar3.setVisibility(View.GONE);
					cloudMenuLayout.setVisibility(View.VISIBLE);
				}
				toggleToolView(view, false);
			}
			break;
		case R.id.menu_cloud:
			if (previewController.isCloudTalkSupported()) {
				if (!previewController.hasAbility("PTZ", null)) {
					showToast(R.string.livepreview_function_paas_not_support);
					return;
				}
				fetchConfigAndSelect(view, previewController.isCloudTalkSupported());
			} else {
				fetchConfigAndSelect(view, false);
			}
			break;
		case R.id.menu_rotate:
		case R.id.menu_hor_rotate:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			selectTab(view);
			break;
		case R.id.rotate_reset:
			requestImageInfo(view, 15);
			break;

		case R.id.horizontal_mirror:
		case R.id.rotate_mirror:
			flipPanel.setVisibility(View.GONE);
			requestImageInfo(view, 9);
			break;
		case R.id.horizontal_rotate_90right:
		case R.id.rotate_anit_clockwise:
			flipPanel.setVisibility(View.GONE);
			requestImageInfo(view, 13);
			break;
		case R.id.horizontal_rotate_90left:
		case R.id.rotate_clockwise:
			flipPanel.setVisibility(View.GONE);
			requestImageInfo(view, 12);
			break;
		case R.id.horizontal_rotate_180right:
		case R.id.rotate_180:
			flipPanel.setVisibility(View.GONE);
			requestImageInfo(view, 14);
			break;

		case R.id.rotate_flip:
		case R.id.horizontal_rotate_180degress:
			flipPanel.setVisibility(View.GONE);
			requestImageInfo(view, 10);
			break;
		case R.id.menu_hor_ptz:
			toggleToolView(view, previewController.isCloudTalkSupported());
			break;
		case R.id.menu_hor_ptz_locate:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			togglePlaybackView(view, false);
			break;
		case R.id.menu_h_record:
		case R.id.home_menu_record:
		case R.id.menu_record:
			removeOverlayViews();
			if (previewController.isCloudTalkSupported()) {
				takeSnapshotOnly();
				return;
			}
			takeSnapshot();
			break;
		case R.id.menu_ptz_zoom_s:
		case R.id.menu_ptz_zoom:
		case R.id.horizontal_zoom:
			mPanelTop.setVisibility(View.GONE);
			onPtzClick(view, previewController.isCloudTalkSupported());
			break;
		case R.id.menu_focus_s:
		case R.id.menu_focus:
		case R.id.horizontal_focusing:
			mPanelTop.setVisibility(View.GONE);
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			switchToOtherWindowView(view);
			break;
		case R.id.home_memory_switch:
			if (playWindow.getAllCameras().size() == 0) {
				runIfNetworkAllowed(new Runnable() {
					@Override
					public void run() {
						controller.restorePreview();
					}
				});
			} else {
				controller.restorePreview();
			}
			break;

		case R.id.menu_fisheye:
		case R.id.menu_hor_fisheye:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			selectFishEyeView(view);
			break;
		case R.id.livepreview_sixteensplit_btn:
			splitPanel.setVisibility(View.GONE);
			setSplitMode(16);
			break;
		case R.id.livepreview_ninesplit_btn:
			splitPanel.setVisibility(View.GONE);
			setSplitMode(9);
			break;
		case R.id.livepreview_foursplit_btn:
			splitPanel.setVisibility(View.GONE);
			setSplitMode(4);
			break;
		case R.id.menu_second_imageadjustment:
			hintView.setVisibility(View.GONE);
			break;
		case R.id.menu_second_smooth:
			mPanelTop.setVisibility(View.GONE);
			break;
		case R.id.menu_second_location:
			bottomBar.setVisibility(View.GONE);
			break;
		case R.id.menu_second_picture_flip:
			flipPanel.setVisibility(View.GONE);
			break;
		case R.id.menu_second_adaptive:
			adaptiveMenuItem.setVisibility(View.GONE);
			break;
		case R.id.menu_second_stream:
			streamMenu.setVisibility(View.GONE);
			splitButton.setSelected(false);
			recordIconA.setSelected(false);
			selectedButton = null;
			break;
		case R.id.menu_second_windows:
			splitPanel.setVisibility(View.GONE);
			pushOverlay.setSelected(false);
			selectedButton = null;
			break;
		case R.id.menu_second_fav:
			favMenuItem.setVisibility(View.GONE);
			break;
		case R.id.menu_hor_picture_flip:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			if (controller.isPlaybackActive()) {
				return;
			}
			if (!controller.isSelectedStreamPlayed()) {
				return;
			}
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			flipPanel.setVisibility(flipPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_hor_smooth:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			if (controller.isPlaybackActive()) {
				return;
			}
			if (!controller.isSelectedStreamPlayed()) {
				return;
			}
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			mPanelTop.setVisibility(mPanelTop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_hor_imageadjustment:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			if (controller.isPlaybackActive()) {
				return;
			}
			if (!controller.isSelectedStreamPlayed()) {
				return;
			}
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			resetPanels();
			hintView.setVisibility(hintView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_hor_adaptive:

			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			if (controller.isPlaybackActive()) {
				return;
			}
			if (!controller.isSelectedStreamPlayed()) {
				return;
			}
			if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
				autoHideLayout.setVisibility(View.GONE);
				autoHideLayout.startAnimation(hideAnimation);
				removeOverlayViews();
				stopHideTimer();
			}
			adaptiveMenuItem.setVisibility(adaptiveMenuItem.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_hor_focus:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			selectPushWindow(view);
			break;
		case R.id.menu_sound:
		case R.id.menu_hor_sound:
		case R.id.sound_switch:
			alarmOutControl();
			break;
		case R.id.rainbrush_once:
			controlRainBrush(428);
			break;
		case R.id.rainbrush_start:
			controlRainBrush(429);
			break;
		case R.id.rainbrush_stop:
			controlRainBrush(430);
			break;
		case R.id.menu_wiper:
			if (previewController.isCloudTalkSupported()) {
				showToast(R.string.rain_brush_unsupport);
				return;
			}
			loadCameraConfig(view);
			break;

		default:
			break;
		}


	}
    private ImageView recordButton;
    private ImageView streamButton;
    private int playLayoutHeight;
    private ImageView fullscreenButton;
    private View rootTagView;
    private View rootTagCancelView;
    private ImageView backButton;
    private View toolbarLayout;
    private boolean isChannelPushMode = false;
    private boolean isDestroyed = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playWindow.resetDrag();
        removeOverlayViews();
        hideOverlays();
        hideTabPanels();
        refreshToolbar(true);
        dismissPopups();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            isPortrait = false;
            if (CommonUtils3.isCctvStateOn(this)) {
                CommonUtils3.setCctvMode(this, false);
            }
            if (cloudPopup != null && cloudPopup.isShowing()){
                cloudPopup.dismiss();
            }
            if (netAdaptPopup != null && netAdaptPopup.isShowing()){
                netAdaptPopup.dismiss();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            captureButton.setSelected(false);
            isPortrait = true;
        }
        switchOrientationLayout();
        adjustLayoutHeight();
        if (isPanelShown) {
            exitToolMode(false);
        }
        if (isFishEyeActive) {
            fishEyeButton.setSelected(true);
            cloudIcon.setSelected(true);
        } else {
            fishEyeButton.setSelected(false);
            cloudIcon.setSelected(false);
        }
        if (cloudMode){
            cloudIcon2.setSelected(true);
            snapshotIcon.setSelected(true);
            if (isPortrait) {
                hideAllMenus();
                selectedButton = (ImageView) rootView.findViewById(R.id.menu_cloud);
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.startAnimation(showAnimation);
            } else {
                AnimationUtils.loadAnimation(activity, R.anim.menu_slide_right);
                stopHideTimer();
                bottomBar2.setVisibility(View.GONE);
                bottomBar3.setVisibility(View.GONE);
                cloudMenuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            selectedButton = null;
            cloudIcon2.setSelected(false);
            snapshotIcon.setSelected(false);
        }
        recordIconA.setSelected(false);
        updateAudioState();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        initFragment();
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        PlayWindow.isDoorMode = false;
        LogHelper.d("LivePreviewFragment", this.toString() + ":onCreateView", null);
        rootView = inflater.inflate(R.layout.preview32, group, false);
        initViews(rootView);
        rootTagView = rootView.findViewById(R.id.root_tag);
        rootTagCancelView = rootView.findViewById(R.id.root_tag_cancle);
        rootTagView.setVisibility(RootTagUtils.isShowRootTag() ? View.VISIBLE : View.GONE);
        rootTagCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                rootTagView.setVisibility(View.GONE);
            }
        });
        if (isPushMode || isPlaybackMode || isChannelPushMode || interceptBack) {
            applyWindowMode(WindowMode.PUSH_WINDOW);
        }
        VideoColorManager.getInstance().setListener(this);
        TalkController.getInstance().setListener(this);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        isPortrait = defaultDisplay.getWidth() <= defaultDisplay.getHeight();
        if (!isPortrait) {
            switchOrientationLayout();
            updatePageTips();
        }
        if (isChannelPushMode || interceptBack) {
            final int channelId = getArguments().getInt("channel_id");
            runIfNetworkAllowed(new Runnable() {

                @Override
                public void run() {
                    controller.startSnapshotTimer(currentWindowIndex, channelId);
                }
            });
        }
        if (PreferenceHelper.shouldShowGuide(getContext())) {
            PreferenceHelper.clearShowGuide(getContext());
            if (DeviceDao2.getInstance().countDevices() != 0) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showFirstUseGuide();
                    }
                }, 200L);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        hideTimerRunning = false;
        dismissPopups();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onDestroy", null);
        controller.stopAllRecords();
        controller.clearAll();
        controller.release();
        instance = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        super.onMessageEvent(event);
        Bundle data = event.getExtras();
        if (data != null) {
            String IsNewPwd = data.getString("IsNewPwd");
            if ("IsNewPwd".equals(IsNewPwd)) {
                LogHelper.i("blue", "livepreview cloud confirm pwd", null);
                RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                camera.setEncrypt(true);
                camera.setPsk(CryptoUtils.encrypt(data.getString("CloudPwd")));
                playWindow.addCamera(playWindow.getSelectedWindowIndex(), camera);
                playWindow.playAsync(playWindow.getSelectedWindowIndex());
                return;
            }
        }

        if ("checkShare".equals(event.getName())) {//关于设备共享的通知的处理
            Map<Integer, Camera> camerasMaps = playWindow.getAllCameras();
            for (Map.Entry<Integer, Camera> entry : camerasMaps.entrySet()) {
                if (entry.getValue() instanceof RTSPCamera) {
                    RTSPCamera rtspCamera = (RTSPCamera) entry.getValue();
                    DeviceEntity de = DeviceDao.getInstance(getActivity(), AppSession.getCurrentSession().getUsername(3)).getDeviceBySN(rtspCamera.getSn());
                    if (de != null) {
                        continue;
                    }
                } else if (entry.getValue() instanceof DirectRTCamera) {
                    DirectRTCamera directRTCamera = (DirectRTCamera) entry.getValue();
                    if (Integer.parseInt(directRTCamera.getLoginParam().getDeviceID()) > 1000000) {
                        DeviceEntity entity = DeviceDao.getInstance(getActivity(), AppSession.getCurrentSession().getUsername(3)).getDeviceById(Integer.parseInt(directRTCamera.getLoginParam().getDeviceID()) - 1000000);
                        if (entity != null) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                controller.setWindowTip(entry.getKey(), "");
            }

        }

    }

    @Override
    public void onMoveWindowBegin(int index) {
        if (cloudMode || isFishEyeActive || isPanelShown || isPushMode || isPlaybackMode || isChannelPushMode || interceptBack)
        return;
        deletePopup.showAsDropDown(playWindow, 0, -playWindow.getHeight());
    }

    @Override
    public boolean onMoveWindowEnd(int index, float x, float y) {
        LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:" + index, null);
        if (getActivity().isFinishing()) {
            return true;
        }
        if (deletePopup != null && deletePopup.getContentView().isSelected()) {
            if (talkWindowIndex == index) {
                handleDoorCall(true);
            }
            controller.setWindowTip(index, "");
            controller.setControlOpening(false);
            dismissPopup(deletePopup);
            if (controller.isPlaybackActive() && controller.getPendingWindowIndex() == index) {
                controller.stopPlayback(index, false);
            }
            if(selectedButton != null){
                hideAllMenus();
                showMainMenu();
            }
            setStartSelected(false);
            return true;
        }
        dismissPopup(deletePopup);
        return false;
    }

    @Override
    public void onMovingWindow(int index, float x, float y) {
        if (!deletePopup.isShowing()) {
            return;
        }
        int[] location = new int[2];
        playWindow.getLocationOnScreen(location);
        if (y > (location[1] + deletePopup.getContentView().getHeight())) {
            deletePopup.getContentView().setSelected(false);
        } else {
            deletePopup.getContentView().setSelected(true);
        }
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int curMaxPageNum) {
        LogHelper.d("changepage", "onpaggeChange： newPage：" + newPage + " ,  oldPage:" + oldPage, null);
        updateWindowStates(playWindow.getPageCellNumber(), newPage);
        updatePageTips();
        if (!doubleClickFlag &&!cloudMode && !isPanelShown) {
            controller.reconnectRtspPage(playWindow.getPageCellNumber(), newPage);
        }
        if (doubleClickFlag) {
            doubleClickFlag = false;
        } else {
            playWindow.hideAllRecordbar();
        }
    }

    @Override
    public void onPlayerResult(final int winId, final int err, final int what) {
        final int index = controller.toRealWinIndex(winId);
        LogHelper.d("LivePreviewFragment", "播放结果回调，index：" + index + "code=" + err + "type=" + what, null);
        int selectedWin = playWindow.getSelectedWindowIndex();
        if (what == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (talkWindowIndex == index) {
                        handleDoorCall(true);
                    }
                    // window ids from 10000 up belong to the playback player of a window
                    if (winId >= 10000 && controller.isPlaybackActive()) {
                        controller.stopPlayback(index, false);
                        playWindow.switchPlayer(index, false);
                    }
                    playWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
                }
            });
            return;
        }
        if (err == -1) {
            sendHandlerMessage(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), 110, err);
        }
        if (playWindow.getCamera(index) instanceof RTSPCamera) {
            RTSPCamera camera = ((RTSPCamera) playWindow.getCamera(index));
            if (camera == null) {
                sendHandlerMessage(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), 103, err);
                return;
            }
            LogHelper.i("blue", "rtsp camera code = " + err + "type=" + what, null);
            String title = "";
            DeviceEntity device = DeviceDao.getInstance(activity, AppSession.getCurrentSession().getUsername(3)).getDeviceBySN(camera.getSn());
            ChannelEntity channel = ChannelDao.getInstance(activity, AppSession.getCurrentSession().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
            if (device == null || channel == null) {
                sendHandlerMessage(index, getString(R.string.push_chn_not_exist), 103, err);
                return;
            }
            int what2 = 109;
            if (err == 7) {
                title = getString(R.string.preview_cloud_pwd_error) + " - " + device.getDeviceName() + "-" + channel.getName();
                what2 = 113;
            } else if (err == 3) {
                title = getString(R.string.common_msg_pwd_modify_login_error) + " - " + device.getDeviceName() + "-" + channel.getName();
            } else if (err == 4) {
                title = device.getDeviceName() + "-" + channel.getName();
                what2 = 108;
                if (what == 0) {
                    if (selectedWin == index) {
                        controller.playAudioIfOn(index);
                    }
                }else {
                    return;
                }
            } else {
                title = ErrorMessageUtils.getErrorMessage(err, getActivity()) + " - " + device.getDeviceName() + "-" + channel.getName();
            }
            sendHandlerMessage(index, title, what2, err);
        } else {
            DirectBaseCamera direct = ((DirectBaseCamera) playWindow.getCamera(index));
            if (direct == null) {
                sendHandlerMessage(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), 103, err);
                return;
            }
            if (direct.loginParam.deviceID == null || direct.loginParam.deviceID.equals("")) {
                sendHandlerMessage(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), 103, err);
                return;
            }
            String title = "";
            int what2 = 103;
            int devId = Integer.valueOf(direct.loginParam.deviceID);
            if (devId >= 1000000) {
                DeviceEntity de = DeviceDao.getInstance(getActivity(), AppSession.getCurrentSession().getUsername(3)).getDeviceById(devId - 1000000);
                if (de == null) {
                    sendHandlerMessage(index, getString(R.string.push_chn_not_exist), 103, err);
                    return;
                }
                ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AppSession.getCurrentSession().getUsername(3)).getChannelBySNAndNum(de.getSN(), direct.channel);
                if (channelEntity == null) {
                    sendHandlerMessage(index, getString(R.string.push_chn_not_exist), 103, err);
                    return;
                }
                title = de.getDeviceName() + "-" + channelEntity.getName();
                if (err == 1) {
                    if (what == 0) {
                        if (selectedWin == index) {
                            controller.playAudioIfOn(index);
                        }
                        sendHandlerMessage(index, title, 102, err);
                    }
                    return;
                }
                title = ErrorMessageUtils.getErrorMessage(err, getActivity()) + " - " + title;
            } else {
                PartStatus partStatus = controller.getChannelInfo(direct);
                DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(devId);
                if (partStatus == null || deviceInfo == null) {
                    sendHandlerMessage(index, getString(R.string.push_chn_not_exist), 103, err);
                    return;
                }
                title = deviceInfo.getDeviceName() + "-" + partStatus.getSn();
                if (!controller.isWindowOnCurrentPage(index)) {
                    if (winId >= 10000) {
                        sendErrorMessage(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), title, 1003, err);
                        return;
                    } else {
                        sendHandlerMessage(index, ErrorMessageUtils.getErrorMessage(err, getActivity()) + " - " + title, 103, err);
                        return;
                    }
                }
                if (winId >= 10000) {
                    if (!controller.isPlaybackActive()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Camera camera = playWindow.getCamera(index);
                                if (camera != null && camera instanceof DirectPBCamera) {
                                    playWindow.switchPlayer(index, true);
                                    playWindow.playAsync(index);
                                }
                            }
                        });
                        return;
                    }
                    if (err == 1) {
                        if (what == 0) {
                            controller.getWinCellInfo(index).setPlayback(true);
                            if (selectedWin == index){
                                controller.playAudioIfOn(index);
                            }
                            LogHelper.d("playback","即时回放成功",null);
                            sendHandlerMessage(index, title, 1002, err);
                            return;
                        }
                        return;
                    } else if (err == -2147483624 && !isPlaybackSwitching) {
                        isPlaybackSwitching = true;
                        final DirectPBCamera brotherCamera = (DirectPBCamera) playWindow.getCamera(index);
                        LogHelper.d("playback", "即时回放，切换码流",null);
                        brotherCamera.setStreamType(brotherCamera.getStreamType() == 1 ? 2 : 1);
                        playWindow.switchPlayer(index, false);
                        playWindow.addBrotherCamera(index, 10000, brotherCamera);
                        playWindow.switchPlayer(index, false);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                playWindow.playAsync(index);
                            }
                        });
                        return;
                    } else {
                        sendErrorMessage(index, ErrorMessageUtils.getErrorMessage(err, getActivity()), title, 1003, err);
                        return;
                    }
                }
                if (err == 1) {
                    if (what == 0) {
                        if (selectedWin == index) {
                            controller.playAudioIfOn(index);
                        }
                        sendHandlerMessage(index, title, 102, err);
                        return;
                    }
                    return;
                } else {
                    title = ErrorMessageUtils.getErrorMessage(err, getActivity()) + " - " + title;
                }
            }
            sendHandlerMessage(index, title, what2, err);
        }
    }

    @Override
    public void onRecordStop(int winId, int err) {
        setRecordingSelected(false);
        int index = controller.toRealWinIndex(winId);
        String msg = getString(R.string.pb_record_finish);
        if (err == 0) {
            msg = getString(R.string.pb_record_finish);
        } else {
            msg = getString(R.string.common_msg_sdcard_full);
        }
        sendHandlerMessage(index, msg, 106);
    }

    @Override
    public void onResume() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onResume", null);
        super.onResume();
        controller.setInBackground(false);
        if (favoritePopupAdapter != null) {
            favoritePopupAdapter.setLoginInfo(AppSession.getActiveSession().getLoginState());
        }
    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
        if (controller.isSelectedStreamPlayed()) {
            setStartSelected(true);
        } else {
            setStartSelected(false);
        }
        LogHelper.d("LivePreviewFragment", "onSelectWinIndexChange:newWinIndex:" + newWinIndex + ",oldWinIndex:" + oldWinIndex, null);
        currentWindowIndex = newWinIndex;
        if (maximized) {
            maximized = false;
            return;
        }
        if (newWinIndex == oldWinIndex) {
            toggleRightPanel();
        } else {
            if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE)
                resetHideAnimation();
            updateButtonStates(controller.isPlaybackActive(), newWinIndex);
            if (selectedButton != null) {
                hideAllMenus();
                showMainMenu();
            }
            controller.playAudioIfOn(newWinIndex);
        }
    }

    @Override
    public void onStart() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStart", null);
        if (firstStart) {
            if (getArguments() == null) {
                autoPlayAllChannels();
            }
            firstStart = false;
        } else {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    playWindow.playCurPageAsync();
                    controller.refreshCameras();
                }
            });
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStop", null);
        controller.stopSnapshotTimer();
        handleDoorCall(true);
        exitAllModes(false);
        showMainMenu();
        int pendingWindow = controller.getPendingWindowIndex();
        controller.stopPlayback(pendingWindow, true);
        playWindow.stopCurPageAsync();
        setStartSelected(false);
    }
    private ImageView controlIconA;
    
    @Override
    public void onStreamPlayed(final int realIndex)
    {
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                int selectIndex = playWindow.getSelectedWindowIndex();
                if (realIndex == selectIndex) {
                    setStartSelected(true);
                }
            }
        });
        
        final int winIndex = controller.toRealWinIndex(realIndex);
        {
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
                        sendHandlerMessage(winIndex, deviceEntity.getDeviceName() + "-" + channelEntity.getName(),
                                1001);
                        
                        getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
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
                            sendHandlerMessage(winIndex, deviceEntity.getDeviceName() + "-" + channelEntity.getName(),
                                    1001);
                            return;
                        }
                    }
                }
                else {
                    PartStatus partStatus = controller.getChannelInfo(camera);
                    DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
                    if (partStatus != null && deviceInfo != null) {
                        sendHandlerMessage(winIndex, deviceInfo.getDeviceName() + "-" + partStatus.getSn(),
                                1001);
                        return;
                    }
                }
            }
        }
        sendHandlerMessage(winIndex, getString(R.string.push_chn_not_exist), 103);
    }
    
    @Override
    public void onStreamStartRequest(int winIndex)
    {
        LogHelper.d("LivePreviewFragment", "onStreamStartRequest:" + winIndex, null);
        controller.setWindowState(WindowState.PROGRESS, winIndex, null);
    }
    
    @Override
    public void onWindowSelected(int windowIndex) {
        LogHelper.d("LivePreviewFragment", "onWindowSelected:"+windowIndex, null);
        setRecordingSelected(playWindow.isRecording(windowIndex));
    }

    class VideoColorPopupListener implements View.OnClickListener {
        
        private int streamType;
        
        public VideoColorPopupListener(int type) {
            streamType = type;
        }
        
        @Override
        public void onClick(View v) {
            if (previewController.isCloudTalkSupported()) {
                showToastResource(R.string.livepreview_function_paas_not_support);
                return;
            }


            int winIndex = playWindow.getSelectedWindowIndex();
            if (!playWindow.isStreamPlayed(winIndex))
            {
                return;
            }
            
            View contentView = streamSettingPopup.getContentView();
            
            DeviceInfo deviceInfo;
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
            int deviceId = Integer.valueOf(camera.getLoginParam().deviceID);
            int chanNum = camera.getChannel();
            
            if (deviceId >= 1000000) {
                DeviceDao deviceDao = DeviceDao.getInstance(activity, ProviderManager.getAccountProvider().getUsername(3));
                DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
                String ff = Easy4IpComponentApi.instance().AesDecrypt256(ProviderManager.getSecurityProvider().getEncryptKey(),
                        deviceEntity.getPassWord());
                deviceInfo = deviceEntity.toDevice();
                deviceInfo.setPassword(ff);
            } else {

                deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
            }
            
            if (deviceInfo == null) {
                return;
            }
            
            if (chanNum < 0) {
                return;
            }
            
            final EncodeOptionsPanel panel = new EncodeOptionsPanel(activity, deviceInfo, chanNum, streamType, contentView);
            panel.setListener(new EncodeOptionsPanel.ConfigCallback() {
                
                @Override
                public void onFailed(int errorCode) {
                    if (-2147483623 == errorCode) {
                        showToastResource(R.string.common_msg_no_permission);
                        return;
                    }
                    
                    showToastResource(R.string.common_msg_get_cfg_failed);
                }
                
                @Override
                public void onChanged(int returnValue) {
                    if (returnValue == 0) {
                        showToastResource(R.string.common_msg_save_cfg_success);
                    }
                    else if (-2147483623 == returnValue) {
                        showToastResource(R.string.common_msg_no_permission);
                    }
                    else {
                        showToastResource(R.string.common_msg_save_cfg_failed);
                    }
                }
            });
            panel.requestConfig();
            
            streamSettingPopup.showAtLocation(playWindow, Gravity.CENTER, 0,
                    -CommonUtils3.dipToPx(getContext(), 100.0F));
            streamSettingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                
                @Override
                public void onDismiss() {
                    panel.setListener(null);
                }
            });
        }
        
    }
    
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
                if (previewController.isCloudTalkSupported()) {
                    RTSPCamera  camera = (RTSPCamera) playWindow.getCamera(windowIndex);
                    WinCellInfo obj = (WinCellInfo) playWindow.getFlag(windowIndex,"winCell");
                    if ((camera == null) || (obj.getPreviewType() == streamType)) {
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
                new CommonAlertDialog.Builder(activity)
                        .setMessage(R.string.preview_recoding)
                        .setCancelable3(false)
                        .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                        	
                        	@Override
                        	public void onClick(CommonAlertDialog dialog, int which) {
                        		activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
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
    
    class NetAdaptClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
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
                    showProgress(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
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
                    return;
            }
        }
        
        @Override
        public void onClick(View v) {
            if (previewController.isCloudTalkSupported()) {
                if (mode == 3) {
                    showToastResource(R.string.livepreview_function_paas_not_support);
                    return;
                }
            }

            Boolean isShown = (Boolean) container.getTag();
            if (!isShown) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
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
                pw.addView(container, layoutParams);
                container.setTag(true);
            }
            
            plusButton.setOnTouchListener(new PtzTouchListener(plusCode));
            plusButton.setBackgroundResource(plusIcon);
            minusButton.setOnTouchListener(new PtzTouchListener(minusCode));
            minusButton.setBackgroundResource(minusIcon);
        }
        
    }
    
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
                    showToastResource(R.string.livepreview_function_paas_not_support);
                    return false;
                }
                IWindowListener.ZoomType zoomType = IWindowListener.ZoomType.ZOOM_IN;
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
            if (cameraStates[winId] == null) {
                return;
            }
            
            if (!playWindow.isStreamPlayed(winId))
            {
                return;
            }
            
            showProgress(R.string.common_msg_wait, false);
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
                    cameraStates[winId].setDefaultColor();
                    return;
                }
                default:
                    break;
            }
            
            cameraStates[winId].save();
            
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }

        }

    }


	private class BodyTabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == selectedButton) {
				return;
			}
			v.setSelected(true);
			selectedMenu.setSelected(false);
			selectedMenu = v;
			removeOverlayViews();
			if (null != focusPanelView) {
				focusPanelView.setVisibility(View.GONE);
			}
			switch (v.getId()) {
			case R.id.livepreview_body_smooth:
				smoothLayout.setVisibility(View.VISIBLE);
				flipLayout.setVisibility(View.GONE);
				imageAdjustLayout.setVisibility(View.GONE);
				adaptiveLayout.setVisibility(View.GONE);
				break;
			case R.id.livepreview_body_picture_flip:
				smoothLayout.setVisibility(View.GONE);
				flipLayout.setVisibility(View.VISIBLE);
				imageAdjustLayout.setVisibility(View.GONE);
				adaptiveLayout.setVisibility(View.GONE);
				break;
			case R.id.livepreview_body_imageadjustment:
				smoothLayout.setVisibility(View.GONE);
				flipLayout.setVisibility(View.GONE);
				imageAdjustLayout.setVisibility(View.VISIBLE);
				adaptiveLayout.setVisibility(View.GONE);
				break;
			case R.id.livepreview_body_adaptive:
				smoothLayout.setVisibility(View.GONE);
				flipLayout.setVisibility(View.GONE);
				imageAdjustLayout.setVisibility(View.GONE);
				adaptiveLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	}

	private ImageView previewIcon;


	class PtzTouchListener2 implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				IWindowListener.Direction newCandidate = IWindowListener.Direction.Unkown_Value;
				switch (v.getId()) {
				case R.id.ptz_up:
					newCandidate = IWindowListener.Direction.Up;
					break;
				case R.id.ptz_left:
					newCandidate = IWindowListener.Direction.Left;
					break;
				case R.id.ptz_right:
					newCandidate = IWindowListener.Direction.Right;
					break;
				case R.id.ptz_down:
					newCandidate = IWindowListener.Direction.Down;
					break;
				}

				if (newCandidate != ptzDirection) {
					playWindow.notifyPTZEvent(currentWindowIndex, newCandidate);
					// stop the previous direction before starting the new one
					if (previewController.isCloudTalkSupported()) {
						previewController.ptzMove(ptzDirection, false);
					} else {
						sendPtzMove(ptzDirection, true);
					}
					ptzDirection = newCandidate;

					if (!previewController.isCloudTalkSupported()) {
						sendPtzMove(ptzDirection, false);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (previewController.isCloudTalkSupported()) {
					previewController.ptzMove(ptzDirection, false);
				} else {
					sendPtzMove(ptzDirection, true);
				}
				ptzDirection = IWindowListener.Direction.Unkown_Value;
			}

			return true;
		}
	}

	private class ImageAdjustClickListener implements View.OnClickListener {
		private ImageView plusButton;
		private ImageView minusButton;
		private int mode;
		private int plusIcon;
		private int minusIcon;
		private View container;
		private RelativeLayout.LayoutParams layoutParams;

		public ImageAdjustClickListener(View container, int mode) {
			super();
			this.container = container;
			this.mode = mode;
			plusButton = (ImageView) container.findViewById(R.id.child_plus);
			minusButton = (ImageView) container.findViewById(R.id.child_minus);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			container.bringToFront();
			switch (mode) {
			case 4: // 亮度
				plusIcon = R.drawable.contrast_brightness_big;
				minusIcon = R.drawable.contrast_brightness_reduce;
				break;
			case 5: // 对比度
				plusIcon = R.drawable.contrast_contrast_big;
				minusIcon = R.drawable.contrast_contrast_reduce;
				break;
			case 6: // 色调
				plusIcon = R.drawable.contrast_chroma_big;
				minusIcon = R.drawable.contrast_chroma_reduce;
				break;
			case 7: // 饱和度
				plusIcon = R.drawable.contrast_saturation_big;
				minusIcon = R.drawable.contrast_saturation_reduce;
				break;
			}

		}

		@Override
		public void onClick(View v) {

			// Because && binds tighter than ||, each mode is checked only against its own support
			// flag, and modes outside 4 to 7 always pass. The check is skipped while videoInputInfo
			// has not been read yet.
			if (videoInputInfo != null && (mode == 4 && videoInputInfo.bSupportBrightness == false
					|| mode == 5
					&& videoInputInfo.bSupportContrast == false
					|| mode == 6
					&& videoInputInfo.bSupportHue == false
					|| mode == 7
					&& videoInputInfo.bSupportSaturation == false)) {
				showToastResource(R.string.livepreview_function_paas_not_support);
				return;
			}
			// the panel is added to the play window's parent only once
			if (!(Boolean) container.getTag()) {
				int right_margin = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
				int bottom_margin = LivePreviewManager.DEFAULT_PADDING;
				if (!isPortrait) {
					bottom_margin = bottomBar3.getHeight();
				}
				bottom_margin = bottom_margin + right_margin;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, right_margin, bottom_margin);
				((RelativeLayout) playWindow.getParent()).addView(container, layoutParams);
				container.setTag(true);
			}
			container.setVisibility(View.VISIBLE);
			plusButton.setOnClickListener(new VideoColorAdjustListener(mode, true));
			plusButton.setBackgroundResource(plusIcon);
			minusButton.setOnClickListener(new VideoColorAdjustListener(mode, false));
			minusButton.setBackgroundResource(minusIcon);
			if (hintView != null) {
				hintView.setVisibility(View.GONE);
			}
		}

	}
}
