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
import com.mm.android.direct.cctv.playwindow.WindowState;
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
import com.mm.model.ChannelInfo;
import com.mm.device.DeviceInfo;
import com.mm.sdk.device.coaxial.task.CoaxialControlCallback;
import com.mm.devicectrl.RainBrushControlCallback;
import com.mm.devicectrl.RainBrushQueryCallback;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.device.config2.ConfigDispatchListener;
import com.mm.talk.task.TalkListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, CoaxialControlCallback,
        VideoColorManager.VideoColorListener, RainBrushQueryCallback, RainBrushControlCallback,
        ConfigDispatchListener, TalkListener, PreviewController.PreviewCallbackExtra, PreviewListener,
        PreviewCallback2, CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler {

    /**
     * Background counter that hides the landscape side panel after about five idle seconds. It
     * runs until hideTimerRunning is cleared; an interrupt is only logged and does not end the
     * loop.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            while (hideTimerRunning) {
                // The count goes up before the sleep, so the check after the fifth sleep sees 5.
                elapsedSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This checks for exactly 5, so the hide is posted once per run of the counter.
                // Later ticks go past 5 and never match again unless elapsedSeconds is set back.
                if (elapsedSeconds == 5) {
                    // View changes must run on the main thread, so they are posted to uiHandler. A
                    // posted Runnable bypasses handleMessage, so the isVisible guard there does
                    // not apply to it.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // In portrait the panel is left as it is, because auto-hide only
                            // concerns the landscape overlay.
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

    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    public static LivePreviewFragment instance;
    private static int defaultCount = 4;
    private ImageView mBtnMusicLan;
    private ImageView mBtnCaption;
    private ImageView mBtnBallLan;
    private ImageView mBtnLocalRecord;
    private ImageView mBtnCaptureSinglePort;
    private ImageView mBtnCapturePortrait;
    private ImageView mBtnFishEyeLan;
    private ImageView mIvLeftArrow;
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
    private PopupWindow popupRight;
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
    private PageTips mPageTips;
    private View startLayout;
    private View pushOverlay;
    private View btnSixteenSplit;
    private View favoriteLayout;
    private View guidePtzGesture1View;
    private View guidePtzGesture2View;
    private View guidePtzGesture3View;
    private View portraitRudderLayout;
    private int controlViewWidth;
    private int[] linkChannelNums;
    private DeviceInfo selectedDevice;
    private int mScrollHalfWidth;
    private ImageView flashlightIcon;
    private Rudder rudder;
    private String currentName;
    private CFG_CAP_VIDEOINPUT_INFO_EX videoInputInfo;
    private View landscapeRudderLayout;
    private View landscapeLeftLayout;
    private CheckAlertDialog waitDialog;
    private CommonAlertDialog commonDialog;
    private View idlePanel;
    private View virtualMenu;
    private Animation showAnimation;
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
    private LivePreviewManager controller;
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
    private ImageView cruiseIcon;
    private View codeLayout;
    private View showIpView;
    private ImageView ptzIcon;
    /**
     * Fixed table of 256 window slots, filled by window index.
     */
    private WindowInfo[] windowInfos = new WindowInfo[256];
    private String currentDeviceId = null;
    private boolean autoHideEnabled = false;
    private boolean isPushMode = false;
    private boolean isLoginPending = false;
    private boolean isTalkPending = false;
    private boolean isLongClickFrozen = false;
    private boolean isPortrait = true;
    private boolean isPlaybackSwitching = false;
    private boolean collectTrackFlag = false;
    private boolean trackAll = false;
    private boolean isControlPanelExpanded = false;
    private boolean bFromPlatform = false;
    private boolean hideTimerRunning = false;
    private boolean cloudMode = false;
    private boolean isFishEyeMode = false;
    private boolean isPanelShown = false;
    private boolean isTalkOn = false;
    private boolean isSoundOn = false;
    private boolean isNew = true;
    private boolean isFullScreen = false;
    private boolean isPaused = false;
    private List<ChannelInfo> channelList = new ArrayList<>();
    private int currentPage = 0;
    private int pageCount = 0;
    private int selectedIndex = 0;
    private int ptzSpeed = 5;
    private int timeoutSeconds = 30;
    private int lastWindowIndex = -1;
    private int lastChannelIndex = -1;
    private int elapsedSeconds = 0;
    private int clickCount = 0;
    private boolean doubleClickFlag = false;
    private String doorTarget = null;
    private String doorCallId = null;
    private boolean autoTopFlag = false;
    private DeviceEntity currentDevice = null;
    private String analyseRuleName = "VideoAnalyseRule";
    private CFG_ANALYSERULES_INFO analyseRuleInfo = new CFG_ANALYSERULES_INFO(100);
    private boolean autoTrackEnabled = false;
    private boolean autoTrackToggle = false;
    private IWindowListener.Direction ptzDirection = IWindowListener.Direction.Unkown_Value;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the fragment is not visible are dropped, not deferred, so
            // their window updates are lost.
            if (!isVisible()) {
                return;
            }
            switch (msg.what) {
                // The message code is also passed on as the error code for the window.
                case -2147483269: {
                    // talk rejected: no permission
                    Bundle bd = msg.getData();
                    int id = bd.getInt("num");
                    String name = bd.getString("textName");
                    String err = getString(R.string.common_msg_no_permission) + " - " + name;
                    controller.showNoPermission(id, err);
                    controller.refreshWindow(id, err, -2147483269);
                    LogHelper.i("info", "NET_ERROR_TALK_RIGHTLESS", null);
                    // The help overlay is only shown in 1- and 4-cell layouts. The same check is
                    // repeated in the other failure cases below.
                    if (playWindow.getSplitNumber() == 1
                            || playWindow.getSplitNumber() == 4) {
                        playWindow.getWindow(id).showHelpBack();
                    }
                    break;
                }
                case 113: {
                    int windId = msg.arg1;
                    String text = (String) msg.obj;
                    // The stream is stopped for any window. The lock state is only drawn when that
                    // window is on the page being shown.
                    playWindow.stopAsync(windId);
                    if (controller.isWindowOnCurrentPage(windId)) {
                        controller.setWindowState(WindowState.LOCK, windId, text);
                    }
                    break;
                }
                case 102: {
                    int windId = msg.arg1;
                    String url = (String) msg.obj;
                    if (controller.isWindowOnCurrentPage(windId)) {
                        // In cloud mode, e-zoom is switched off and PTZ is enabled for the window
                        // that started.
                        if (cloudMode) {
                            playWindow.disableEZoom(windId);
                            playWindow.enablePTZ(windId);
                        }
                    }
                    break;
                }
                case 103: {
                    int windId = msg.arg1;
                    String error = (String) msg.obj;
                    if (controller.isWindowOnCurrentPage(windId)) {
                        // msg.arg2 carries the error code and msg.obj carries the text.
                        controller.refreshWindow(windId, error, msg.arg2);
                        LogHelper.i("info", "MSG_PLAY_FAIL", null);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(windId).showHelpBack();
                        }
                    }
                    break;
                }
                case 105: {
                    // This case reads its values from the Bundle ("num", "textName", "code"), not
                    // from arg1 and obj.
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
                case 106: {
                    // Stops the flashing of the window's toolbar button 2 and shows msg.obj as a
                    // toast.
                    playWindow.stopToolbarBtnFlash(msg.arg1, 2, IWindowComponent.FlashMode.Normal);
                    showToast((String) msg.obj);
                    break;
                }
                case 107: {
                    Bundle bd = msg.getData();
                    int id = bd.getInt("num");
                    String err = bd.getString("textName");
                    // The text in the Bundle is shown after a generic connect-failed prefix,
                    // without checking which page is shown.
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
                case 108: {
                    break;
                }
                case 109: {
                    int windId = msg.arg1;
                    String text = (String) msg.obj;
                    // Unlike case 110, this case stops the window before the failure is shown.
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
                case 1001: {
                    int id = msg.arg1;
                    String err = (String) msg.obj;
                    if (controller.isWindowOnCurrentPage(id)) {
                        controller.showPlayError(id, err);
                    }
                    break;
                }
                case 1002: {
                    // The progress dialog is dismissed even when the window is no longer on the
                    // current page.
                    dismissProgress();
                    int id = msg.arg1;
                    String err = (String) msg.obj;
                    if (controller.isWindowOnCurrentPage(id)) {
                        playWindow.enableEZoom(id);
                        controller.saveSnapshot(id);
                        // When the switch to playback ends, e-zoom is turned back on, a snapshot
                        // is saved and the flag is cleared, so the buttons can be updated for the
                        // live state.
                        isPlaybackSwitching = false;
                        updateButtonStates(true, id);
                        controller.showPlayError(id, err);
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
                    // The shown text joins the error and the detail, for example "Timeout" and
                    // "Cam 1" give "Timeout - Cam 1".
                    String msgerror = err + " - " + log;
                    if (controller.isWindowOnCurrentPage(id)) {
                        controller.refreshWindow(id, msgerror, error);
                        LogHelper.i("info", "PLAYBACK_FAIL", null);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(id).showHelpBack();
                        }
                        showToast(err);
                        // The flag is cleared before stopPlayback, so the window goes back to live
                        // view as a finished switch.
                        isPlaybackSwitching = false;
                        controller.stopPlayback(id, true);
                        LogHelper.d("playback", "即时回放失败，跳转到监视----" + msgerror, null);
                    }
                    break;
                }
                case 1004: {
                    dismissProgress();
                    // msg.obj must be a non-null Long. A value of 0 means success and any other
                    // value means failure.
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
            // Reached for every message that passes the visibility check, including unknown codes.
            super.handleMessage(msg);
        }
    };

    private BodyTabClickListener clickListener = new BodyTabClickListener();

    public LivePreviewFragment() {
        Log.d("LivePreviewFragment", "LivePreviewFragment");
    }

    /**
     * Restores the portrait or normal layout. The landscape overlays are hidden, menus are reset
     * and the auto-hide timer is stopped.
     */
    private void showPreviewControls() {
        // In auto-hide or push mode the control strip stays hidden even in this layout.
        if (autoHideEnabled || isPushMode) {
            controlLayout.setVisibility(View.GONE);
        } else {
            controlLayout.setVisibility(View.VISIBLE);
        }

        footerLayout.setVisibility(View.VISIBLE);
        parentFunctionLayout.setVisibility(View.VISIBLE);

        landscapeLayout.setVisibility(View.GONE);
        autoHideLayout.setVisibility(View.GONE);

        if (deletePopup.isShowing()) {
            deletePopup.update(controlLayout, 0, 0, -1, -2);
        }
        hideAllMenus();
        showMainMenu();
        stopHideTimer();

        // Button states are only refreshed while playback is active.
        if (controller.isPlaybackActive()) {
            updateButtonStates(controller.isPlaybackActive(), playWindow.getSelectedWindowIndex());
        }
    }

    /**
     * Places the zoom plus and minus buttons at the bottom right of the play window's parent and
     * connects them to PTZ touch handling.
     */
    private void setupZoomControls(final View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView plus = (ImageView) view.findViewById(R.id.child_plus);
        ImageView minus = (ImageView) view.findViewById(R.id.child_minus);
        // The view's tag must already hold a Boolean, because a null tag fails on unboxing. A
        // value of true means the view was already added, so it is never added twice.
        if (!(boolean) view.getTag()) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
            // In landscape the bottom margin adds the control panel's height, so the buttons sit
            // above that panel.
            int bottomPadding = padding + (isPortrait ? LivePreviewManager.DEFAULT_PADDING : controlPanelLayout.getHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.setMargins(lp.leftMargin, lp.topMargin, padding, bottomPadding);
            RelativeLayout parent = (RelativeLayout) playWindow.getParent();
            parent.addView(view, lp);
            view.setTag(true);
        }
        // The touch listeners and backgrounds are set on every call, replacing the earlier ones.
        // Only the PTZ codes differ from setupFocusControls.
        plus.setOnTouchListener(new PtzTouchListener(4));
        plus.setBackgroundResource(R.drawable.ptz_enlarge_big);
        minus.setOnTouchListener(new PtzTouchListener(5));
        minus.setBackgroundResource(R.drawable.ptz_enlarge_narrow);
    }

    /**
     * Shows the split icon that matches the number of cells per page.
     */
    private void updateSplitIcon() {
        int splits = playWindow.getPageCellNumber();
        // A single cell shares the four-split icon.
        if (splits == 1 || splits == 4) {
            splitModeIcon.setImageResource(R.drawable.livepreview_window_foursplit);
            return;
        }
        // Any count other than 1, 4, 9 or 16 leaves the icon as it was.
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
     * Same placement rules as setupZoomControls, but the buttons send the focus codes. Plus sends
     * 7 and minus sends 6, the reverse of the zoom order.
     */
    private void setupFocusControls(final View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView plus = (ImageView) view.findViewById(R.id.child_plus);
        ImageView minus = (ImageView) view.findViewById(R.id.child_minus);
        if (!(boolean) view.getTag()) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
            int bottomPadding = padding + (isPortrait ? LivePreviewManager.DEFAULT_PADDING : controlPanelLayout.getHeight());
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
     * Shows or hides the landscape side panel. It does nothing in portrait.
     */
    private void toggleRightPanel() {
        if (isPortrait) {
            return;
        }
        if (autoHideLayout.getVisibility() == View.VISIBLE) {
            autoHideLayout.setVisibility(View.GONE);
            autoHideLayout.startAnimation(hideAnimation);
            // Hiding the panel also removes the overlay views and stops the timer, so the timer
            // thread cannot hide the panel a second time.
            removeOverlayViews();
            stopHideTimer();
        } else {
            autoHideLayout.setVisibility(View.VISIBLE);
            autoHideLayout.startAnimation(showAnimation);
            // While the cloud menu is open, the timer is not started, so the panel stays up.
            if (cloudMenuLayout.getVisibility() == View.GONE) {
                startHideTimer();
            }
            // If the PTZ panel was showing, the focus controls are added again when the panel
            // comes back.
            if (isPanelShown) {
                setupFocusControls(ptzControlMenu);
            }
        }
    }

    /**
     * Acts as a toggle. If the net-adapt menu is already visible, a second press closes all modes
     * and shows the help view. Otherwise curr, which must be an ImageView, becomes the selected
     * button.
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
     * Closes every popup this fragment may have open.
     */
    private void dismissPopups() {
        dismissPopup(popupRight);
        dismissPopup(favoritePopup);
        dismissPopup(deletePopup);
        dismissPopup(popupWindow);

        // alarmOutController may still be null if the alarm-out feature was never opened.
        if (alarmOutController != null) {
            alarmOutController.dismiss();
        }
    }
}
