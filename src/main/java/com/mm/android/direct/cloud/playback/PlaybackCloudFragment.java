/*
 * Plays one cloud-stored recording in a single-cell play window, with a play, sound, capture and
 * record menu, a seek bar whose progress counts seconds from the record's start, and a time popup
 * that follows the thumb while dragging. onCreate builds the presenter from the fragment
 * arguments, onCreateView wires every view to that presenter, and onViewCreated calls reload,
 * which passes a Wi-Fi check before asking the presenter to query the record. Player callbacks
 * reach the fragment through the view interface and are turned into uiHandler messages or posts,
 * so UI changes run on the handler's thread. A password request opens a dialog whose answer
 * returns through an EventBus event that re-runs the query. The seeking flag stops time updates
 * while the thumb is held, and the portrait flag limits the menu's auto-hide to landscape.
 */
package com.mm.android.direct.cloud.playback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.storage.preference.PlaybackSettings;
import com.mm.android.direct.cctv.playwindow.PlayWindowPolicy;
import com.mm.android.direct.cloud.helper.CloudBaseFragment;
import com.mm.android.direct.cctv.playwindow.PlayerController;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.widget.timebar.ClipRect;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.eventmassage.DoorPushEventsTabActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.Event;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.dialog.CheckAlertDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.NetworkUtil;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and as the listener for both seek bar interfaces; the platform and
 * DVRSeekBar callbacks mirror each other and share the same popup and seek logic.
 */
public class PlaybackCloudFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, CloudPlaybackView,
                                                                      CCTVMainActivity.KeyDownHandler, DVRSeekBar.SeekBarListener{
    /**
     * Created in initPlayer during onCreate; initViews and initPlayWindow register it as click,
     * window and player listener, so it must exist before onCreateView runs.
     */
    private CloudPlaybackPresenter presenter;
    private RelativeLayout rootLayout;
    private View backButton;
    private ImageView startButton;
    private ImageView soundButton;
    private ImageView captureButton;
    private ImageView recordButton;
    private ImageView recordHorButton;
    private View playRelativeLayout;
    private PlayWindow playWindow;
    private DVRSeekBar seekBar;
    private TextView timeText;
    private TextView allTimeText;
    /**
     * Record start time in seconds (the record stores milliseconds, divided by 1000 in reload);
     * seek bar progress is a second offset added to it.
     */
    private long baseTime;
    private View menuAll;
    private View snapshotRecordMenu;
    private View snapshotRecordHorMenu;

    private Animation hideAnimation;

    private PopupWindow timePopup;
    private TextView timePopupText;
    /**
     * Screen y for the time popup, set at seek start to 26 px plus one thumb width above the bar's
     * top edge.
     */
    private int popupY = 0;
    /**
     * Zero means the drawable widths have not been read yet; the first seek start loads this and
     * popupOffsetX once.
     */
    private int thumbWidth = 0;

    /**
     * Half the popup background width; 40 is used only until the first seek start replaces it with
     * the drawable's real half-width.
     */
    private int popupOffsetX = 40;
    /**
     * Screen position of the seek bar (x, y), filled at each seek start and reused by the progress
     * callbacks to place the popup.
     */
    private int[] location = new int[2];

    /**
     * Password passed to the record query; starts as the record's file URL value and may be
     * replaced by the device's cloud password in initPlayer.
     */
    private String pwd;
    /**
     * Set once a new password arrives by event; after that, a 111 refusal is reported back to the
     * password dialog.
     */
    private boolean pwdConfirmed = false;
    private RecordInfo recordInfo;

    /**
     * True while the thumb is held; onPlayerTime ignores updates then, so playback time does not
     * pull the thumb away from the finger.
     */
    private boolean seeking = false;
    private boolean portrait = true;

    /**
     * Runs the landscape menu auto-hide; onDestroy clears it.
     */
    private Handler hideHandler = new Handler();

    /**
     * Built with no looper argument, so it binds to the looper of the thread that creates the
     * fragment. Messages are dropped while the fragment is not visible.
     */
    private Handler uiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (!isVisible())
            {
                return;
            }
            switch (msg.what)
            {
                // Stream is playing: mark cell as playing, enable zoom, show the stop icon, start
                // sound and report success to the password dialog.
                case 112:
                {
                    int index = msg.arg1;
                    presenter.setWindowState(PlayerController.WindowState.PLAYING, index, "");
                    playWindow.enableEZoom(index);
                    startButton.setImageResource(R.drawable.livepreview_window_stop_n);

                    presenter.startAudio();
                    reportPwdResult(112);
                    break;
                }
                // Playback failed: show the resolved error text, hide the render surface and put
                // the cell into the refresh state so the user can retry.
                case 103:
                {
                    String msgStr = (String) msg.obj;
                    int index = msg.arg1;
                    showToast(msgStr);
                    playWindow.hidePlayRander(index);
                    presenter.setWindowState(PlayerController.WindowState.REFRESH,index, "");
                    break;
                }
                // Password needed: cell 0 goes to refresh and the dialog opens; a refusal is
                // reported only for a password the user has already sent.
                case 111:
                {
                    presenter.setWindowState(PlayerController.WindowState.REFRESH,0, "");
                    presenter.showPwdDialog(getFragmentManager(), pwdConfirmed);
                    if (pwdConfirmed) {
                        reportPwdResult(111);
                    }
                    break;
                }

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Tells the password dialog how the password it sent fared (112 played, 111 refused), once a
     * dialog shown for it has come up.
     */
    private void reportPwdResult(final int result) {
        // Receivers tell this result apart from other events by the "IsResult" marker in the
        // bundle; the code sits under the "result" key.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("IsResult", "IsResult");
                bundle.putInt("result", result);
                EventBus.getDefault().post(new CloudBaseFragment(bundle));
            }
        });
    }

    /**
     * The record goes into the arguments under "recordInfo", so it must be Serializable;
     * initPlayer reads it back from the same key.
     */
    public static PlaybackCloudFragment newInstance(RecordInfo info) {
        PlaybackCloudFragment instance = new PlaybackCloudFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("recordInfo", info);
        instance.setArguments(bundle);
        return instance;
    }


    /**
     * initPlayWindow runs first because it sets playRelativeLayout, which updateLayout resizes at
     * the end; every button sends clicks to the presenter.
     */
    private void initViews(View rootView)
    {
        initPlayWindow(rootView);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.playBackRoot);
        backButton = rootView.findViewById(R.id.playback_cloud_back);
        backButton.setOnClickListener(presenter);
        startButton = (ImageView) rootView.findViewById(R.id.playback_cloud_menu_start);
        startButton.setOnClickListener(presenter);
        soundButton = (ImageView) rootView.findViewById(R.id.playback_cloud_menu_sound);
        soundButton.setOnClickListener(presenter);
        captureButton = (ImageView) rootView.findViewById(R.id.playback_cloud_menu_capture);
        captureButton.setOnClickListener(presenter);
        rootView.findViewById(R.id.playback_cloud_menu_capture_hor).setOnClickListener(presenter);

        recordButton = (ImageView) rootView.findViewById(R.id.playback_cloud_menu_record);
        recordButton.setOnClickListener(presenter);
        recordHorButton = (ImageView) rootView.findViewById(R.id.playback_cloud_menu_record_hor);
        recordHorButton.setOnClickListener(presenter);

        seekBar = (DVRSeekBar)rootView.findViewById(R.id.playback_cloud_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        timeText = (TextView) rootView.findViewById(R.id.playback_cloud_time);
        allTimeText = (TextView) rootView.findViewById(R.id.playback_cloud_all_time);
        menuAll = rootView.findViewById(R.id.playback_cloud_menu_all);
        snapshotRecordMenu = rootView.findViewById(R.id.playback_cloud_menu_snapshot_or_record);
        snapshotRecordHorMenu = rootView.findViewById(R.id.playback_cloud_menu_snapshot_or_record_hor);


        // Popup text shows "00:00:00" until the first drag sets a real time.
        timePopupText = new TextView(getActivity());
        timePopupText.setBackgroundResource(R.drawable.playback_body_timebg_n);
        timePopupText.setGravity(Gravity.CENTER);
        timePopupText.setPadding(0, 0, 0, 20);
        timePopupText.setText("00:00:00");
        timePopupText.setTextColor(Color.WHITE);

        // The popup takes the size of its text and background.
        timePopup = new PopupWindow(timePopupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timePopup.setOutsideTouchable(true);

        // Applies the starting layout; portrait starts true, and onConfigurationChanged applies
        // the layout again on rotation.
        updateLayout(portrait);

    }

    /**
     * On Wi-Fi the task runs at once. Off Wi-Fi, if the stored setting forbids it the confirmation
     * dialog opens and only its positive button runs the task; if allowed, a tip toast is shown
     * and the task runs.
     */
    private void checkWifiAndPlay(Runnable r){
        if(!NetworkUtil.isWifi(getActivity())){
            if(!PlaybackSettings.getInstance(getActivity()).isNonWifiPlayAllowed()){
                showNonWifiDialog(r);
                return;
            }else{
                showToastResource(R.string.non_wifi_play_tip);
            }
        }
        r.run();
    }

    /**
     * The window has a single cell (init(1, 1, 0)), which is why the rest of the fragment always
     * works on index 0. The presenter receives this same window through both setters.
     */
    private void initPlayWindow(View rootView){
        playRelativeLayout = rootView.findViewById(R.id.playback_relativelayout);
        this.playWindow = (PlayWindow) rootView.findViewById(R.id.playwindow);
        this.playWindow.init(1, 1, 0);

        this.playWindow.setFreezeMode(true);

        // Hides the cell's open button, since the stream is started by this fragment and not from
        // the cell.
        this.playWindow.getWindowByPosition(0).hideOpenBtn();

        this.playWindow.setWindowListener(presenter);
        this.playWindow.setPlayerEventListener(presenter);
        this.playWindow.setWindowPolicy(new PlayWindowPolicy());
        this.playWindow.setCellSelected(0);
        this.playWindow.setUIControlMode(3, 1);
        this.playWindow.addStrategy(1002, 0, 102);
        this.playWindow.addStrategy(1002, 1, 106);
        this.playWindow.addStrategy(1003, 0, 103);

        this.presenter.setPlayWindow(playWindow);
        this.presenter.setPlayWindow2(playWindow);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. The checkbox writes the
     * allow-on-mobile setting as soon as it changes, the negative button resets it to false, and
     * the positive button runs the task, showing an extra tip if the box is ticked.
     */
    private void  showNonWifiDialog(final Runnable r){
        new CheckAlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setPositiveButton(R.string.non_wifi_play_sure, new CheckAlertDialog.OnCheckAlertButtonClickListener() {
                    @Override
                    public void onClick(CheckAlertDialog dialog, int which) {
                        if(PlaybackSettings.getInstance(getActivity()).isNonWifiPlayAllowed()){
                            showToastResource(R.string.non_wifi_play_continue_tip);
                        }
                        r.run();
                    }
                })
                .setNegativeButton(R.string.non_wifi_play_stop, new CheckAlertDialog.OnCheckAlertButtonClickListener() {
                    @Override
                    public void onClick(CheckAlertDialog dialog, int which) {
                        PlaybackSettings.getInstance(getActivity()).setNonWifiPlayAllowed(false);
                        dialog.dismiss();
                    }
                })
                .setMessage(R.string.non_wifi_play_check_message)
                .showCheckBox(true)
                .setChecked(PlaybackSettings.getInstance(getActivity()).isNonWifiPlayAllowed())
                .setCheckText(R.string.non_wifi_play_check_text, new CheckAlertDialog.OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(CheckAlertDialog dialog, boolean checked) {
                        PlaybackSettings.getInstance(getActivity()).setNonWifiPlayAllowed(checked);
                    }
                })
                .show();

    }
    /**
     * Sizes the play area and places the menu. Portrait makes the video as tall as the screen is
     * wide, less 60 px on small screens, while landscape makes it as tall as the screen. Example:
     * portrait 320x480 is small, so the height is 320 - 60 = 260; portrait 1080x1920 gives 1080;
     * landscape 1920x1080 gives 1080.
     */
    private void updateLayout(boolean isPortrait){
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = d.getWidth();
        int screenHeight = d.getHeight();
        // Small means under 480x800 in either orientation; only those screens lose 60 px.
        int screenMin = (screenWidth < 480 && screenHeight < 800 || (screenWidth < 800 && screenHeight < 480)) ?
                            60 : 0;
        int playWindowWidth = isPortrait ? screenWidth - screenMin : screenHeight;
        ViewGroup.LayoutParams playLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, playWindowWidth);
        playRelativeLayout.setLayoutParams(playLP);

        // Portrait puts a 49 dp menu below the video and shows the vertical snapshot and record
        // row.
        if(isPortrait){
            ViewGroup.LayoutParams menuLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(getActivity(),49));
            ((RelativeLayout.LayoutParams)menuLp).addRule(RelativeLayout.BELOW, R.id.playback_relativelayout);
            menuAll.setLayoutParams(menuLp);

            snapshotRecordMenu.setVisibility(View.VISIBLE);
            snapshotRecordHorMenu.setVisibility(View.GONE);
        }else{
            ViewGroup.LayoutParams menuLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(getActivity(),80));
            ((RelativeLayout.LayoutParams)menuLp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            menuAll.setLayoutParams(menuLp);
            menuAll.bringToFront();

            snapshotRecordMenu.setVisibility(View.GONE);
            snapshotRecordHorMenu.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keeps the screen on while this fragment lives (cleared in onDestroy), prepares the menu hide
     * animation and builds the presenter from the arguments.
     */
    private void initPlayer()
    {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);
        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            // Views are only hidden once the slide-out ends; starting the animation by itself
            // leaves them visible.
            public void onAnimationEnd(Animation animation)
            {
                menuAll.setVisibility(View.GONE);
                snapshotRecordHorMenu.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
            }
        });

        this.recordInfo = (RecordInfo) getArguments().getSerializable("recordInfo");

        this.pwd = recordInfo.getFileUrl();
        // For a non-zero channel index the device is looked up by the record's file URL value
        // under the current user, and its cloud password is used when it is not empty.
        if(recordInfo.getChannelIndex() != 0){
            DeviceEntity tDevice = DeviceDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getDeviceBySN(recordInfo.getFileUrl());
            if(!TextUtils.isEmpty(tDevice.getCloudFreePwd())){
                this.pwd = tDevice.getCloudFreePwd();
            }
        }
        this.presenter = new CloudPlaybackPresenter(getActivity(), this, recordInfo.getFileUrl());
        // Loads the capture sound and gives it to the presenter as its snapshot listener.
        SoundPlayer sp = new SoundPlayer(getActivity());
        sp.load(0,R.raw.capture);
        this.presenter.setSnapshotListener(sp);

    }

    private void scheduleHide(){
        // Hides the menu after 5000 ms.
        hideHandler.postDelayed(hideMenuTask, 5000);
    }
    private void cancelHide(){
        hideHandler.removeCallbacks(hideMenuTask);
    }
    /**
     * Removing first keeps at most one pending hide, so each call restarts the full 5 s.
     */
    private void restartHide(){
        hideHandler.removeCallbacks(hideMenuTask);
        hideHandler.postDelayed(hideMenuTask, 5000);
    }
    /**
     * Slides both landscape menus out together; the animation listener in initPlayer makes them
     * GONE at the end.
     */
    Runnable hideMenuTask = new Runnable()
    {
        public void run()
        {
            menuAll.startAnimation(hideAnimation);
            snapshotRecordHorMenu.startAnimation(hideAnimation);
        }
    };

    /**
     * Runs the query only after the Wi-Fi check lets it through. Example: start 1,000,000 ms and
     * end 1,600,000 ms give baseTime 1000 s and a seek bar range of 0 to 600 s, with the thumb at
     * 0.
     */
    @Override
    public void reload()
    {
        checkWifiAndPlay(new Runnable() {
            @Override
            public void run() {
                PlaybackCloudFragment.this.presenter.queryRecords(recordInfo, pwd);

                baseTime = recordInfo.getStartTime()/1000;
                timeText.setText(new Time(recordInfo.getStartTime()/1000).toShortString());
                allTimeText.setText(new Time(recordInfo.getEndTime()/1000).toShortString());
                int total = (int)((recordInfo.getEndTime() - recordInfo.getStartTime())/1000);
                seekBar.reset();
                seekBar.setMax(total);
                seekBar.setProgress(0);
                seekBar.setDVR(false);
                seekBar.invalidate();
            }
        });

    }

    @Override
    public void showToast(int errorRes)
    {
        showToastResource(errorRes);
    }

    @Override
    public void onPlayerResult(int index, int errorCode, int resultCode)
    {
        // Code 1 reports that the stream has started (message 102, which the handler leaves alone);
        // 11 asks for the password. Any other code carries a message text.
        Message msg = uiHandler.obtainMessage();
        if(errorCode == 1){
            msg.what = 102;
            msg.arg1 = index;
        }else if(errorCode == 11){
            msg.what = 111;
            msg.arg1 = index;
        }else{
            msg.what = 103;
            msg.arg1 = index;
            // The error text is resolved here, on the calling thread, with the current activity.
            msg.obj = ErrorMessageUtils.getErrorMessage(errorCode, getActivity());
        }
        uiHandler.sendMessage(msg);
    }

    /**
     * Example: baseTime 1000 and a reported time of 1120 s put the thumb at 120 and mark 0 to 120
     * as one played clip.
     */
    @Override
    public void onPlayerTime(int index, final Time time)
    {
        if(seeking){
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int currentSeekBarPos = (int) (time.toSeconds() - baseTime);
                ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
                clips.add(new ClipRect(0, currentSeekBarPos));
                seekBar.setClipRects(clips);
                seekBar.setProgress(currentSeekBarPos);
            }
        });
    }

    @Override
    public void handleHostMessage(Message msg) {

    }

    /**
     * Seeks only after the stream has played; the popup is dismissed and the landscape hide
     * restarted in any case. Releasing at the end is pulled back one second (600 of 600 seeks to
     * 599), and clearState first puts the cell into the progress state.
     */
    @Override
    public void onSeekStop(DVRSeekBar seekBar) {
        seeking = false;
        if(!portrait){
            restartHide();
        }
        timePopup.dismiss();
        if(!playWindow.isStreamPlayed(0))
        {
            return;
        }
        int progress = (int)seekBar.getProgress();
        clearState();
        if (progress == seekBar.getMax())
        {
            progress -= 1;
        }

        playWindow.seekAsync(0, progress);
    }

    @Override
    public void onSeekProgress(DVRSeekBar seekBar, float x, float y) {
        // The popup's left edge is the touch x plus the bar's screen x, minus half the popup
        // background width, plus half the thumb width. location and popupY are filled in
        // onSeekStart.
        int moveX = (int) x + location[0] - this.popupOffsetX;
        long offset = (long)seekBar.getProgress();
        // Popup shows the absolute time: baseTime plus the thumb's offset in seconds.
        String timeStr = new Time(baseTime + offset).toShortString();
        timePopupText.setText(timeStr);
        timePopup.update(moveX + this.thumbWidth / 2, this.popupY, -1, -1);
    }


    @Override
    public void setRecordingState(boolean recording)
    {
        // Both the portrait and landscape record buttons show the same state.
        recordButton.setSelected(recording);
        recordHorButton.setSelected(recording);
    }

    /**
     * Always returns false, so the back key is still reported as unhandled after onBack has run.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBack();
        }
        return false;
    }

    @Override
    public String getDeviceType() {
        // Reports "door" or "cctv" by host activity type and an empty string for any other host.
        if(getActivity() instanceof DoorActivity){
            return "door";
        }else if(getActivity() instanceof CCTVMainActivity){
            return "cctv";
        }

        return "";
    }

    @Override
    public void setPlayerState(int state)
    {
        // State 0 shows the stop icon and states 1 to 4 show the play icon; any other value leaves
        // the icon unchanged.
        switch (state)
        {
            case 0:
                startButton.setImageResource(R.drawable.livepreview_window_stop_n);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                startButton.setImageResource(R.drawable.livepreview_window_play_n);
                break;
        }
    }


    /**
     * Starts a drag: blocks time updates, stops the landscape auto-hide and shows the popup above
     * the thumb. Example: bar top at y 1200 and a thumb 30 px wide give popupY = 1200 - 26 - 30 =
     * 1144.
     */
    @Override
    public void onSeekStart(DVRSeekBar seekBar, float x, float y) {
        seeking = true;
        cancelHide();
        if (this.thumbWidth == 0)
        {
            this.popupOffsetX = (this.getResources().getDrawable(R.drawable.playback_body_timebg_n)
                                                 .getIntrinsicWidth() / 2);

            this.thumbWidth = this.getResources().getDrawable(R.drawable.thumb).getIntrinsicWidth();
        }
        seekBar.getLocationOnScreen(this.location);
        int moveX = (int) x + this.location[0] - this.popupOffsetX;
        this.popupY = (this.location[1] - 26 - this.thumbWidth);
        // x and y are absolute screen offsets.
        this.timePopup.showAtLocation(this.rootLayout, Gravity.TOP | Gravity.LEFT, moveX + this.thumbWidth / 2, this.popupY);
    }

    @Override
    public void setControlsEnabled(boolean enabled)
    {
        // Only the seek bar is switched; the menu buttons keep working.
        this.seekBar.setCanTouch(enabled);
    }

    /**
     * Sets the fragment tagged "tag_CloudRecordQueryFragment" as the current fragment of whichever
     * host type matches, then pops this fragment off the back stack.
     */
    @Override
    public void onBack()
    {
        if(getActivity() instanceof CCTVMainActivity){
            ((CCTVMainActivity) getActivity()).setCurrentFragment(getFragmentManager()
                    .findFragmentByTag("tag_CloudRecordQueryFragment"));

        }
        if(getActivity() instanceof DoorActivity){
            ((DoorActivity) getActivity()).setCurrentFragment(getFragmentManager()
                    .findFragmentByTag("tag_CloudRecordQueryFragment"));

        }
        if(getActivity() instanceof  PushEventsTabActivity){
            ((PushEventsTabActivity) getActivity()).setCurrentFragment(getFragmentManager()
                    .findFragmentByTag("tag_CloudRecordQueryFragment"));

        }

        getFragmentManager().popBackStack();
    }

    @Override
    public void onStreamPlayed(int index)
    {
        // Goes through the same 112 message as a successful result, so zoom, sound and the
        // password report run from one place.
        Message msg = uiHandler.obtainMessage();
        msg.what = 112;
        msg.arg1 = index;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void setAudioMuted(boolean muted)
    {
        // Muted shows the sound-on drawable and unmuted shows the sound-off drawable.
        if (muted)
        {
            soundButton.setImageResource(R.drawable.menu_first_soundon);
        }
        else
        {
            soundButton.setImageResource(R.drawable.menu_first_soundoff);
        }
    }

    @Override
    public void onWindowSelected()
    {

        // Tapping the video toggles the menus only in landscape: visible menus slide out and the
        // pending hide is dropped, hidden ones come back with a new 5 s hide. In portrait the menu
        // stays put.
        if(!portrait){
            if (menuAll.getVisibility() == View.VISIBLE)
            {
                menuAll.startAnimation(this.hideAnimation);
                snapshotRecordHorMenu.startAnimation(this.hideAnimation);
                this.hideHandler.removeCallbacks(this.hideMenuTask);
            }
            else
            {
                this.menuAll.setVisibility(View.VISIBLE);
                snapshotRecordHorMenu.setVisibility(View.VISIBLE);
                scheduleHide();
            }
        }


    }

    @Override
    public void onPlayFinished(final int window)
    {
        // Stops the cell, sets the icon from the player's real status, moves the cell to the
        // replay state and clears the seek bar's progress and clips.
        this.uiHandler.post(new Runnable()
        {
            public void run()
            {
                playWindow.stopAsync(window);
                if(playWindow.getPlayerStatus(window) == PlayerComponentApi.STATUS_PLAYING){
                    startButton.setImageResource(R.drawable.livepreview_window_stop_n);
                }else{
                    startButton.setImageResource(R.drawable.livepreview_window_play_n);
                }

                presenter.setWindowState(PlayerController.WindowState.REPLAY, window, null);
                seekBar.setProgress(0);
                seekBar.reset();
            }
        });
    }

    @Override
    public void clearState()
    {
        // Posted, so the progress state is set after any UI work already queued.
        this.uiHandler.post(new Runnable()
        {
            public void run()
            {
                presenter.setWindowState(PlayerController.WindowState.PROGRESS, 0, "");
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape starts the auto-hide timer. Portrait cancels it and shows the full menu
        // without the horizontal row. Both then size the layout again for the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            portrait = false;
            restartHide();
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            portrait = true;
            cancelHide();
            menuAll.setVisibility(View.VISIBLE);
            snapshotRecordHorMenu.setVisibility(View.GONE);
        }

        updateLayout(portrait);

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here so it exists before onCreateView registers it as listener.
        initPlayer();

        if(getActivity() != null){
            if(getActivity() instanceof PushEventsTabActivity){
                ((PushEventsTabActivity)getActivity()).setCurrentFragment(this);
            }else if(getActivity() instanceof DoorPushEventsTabActivity){
                ((DoorPushEventsTabActivity) getActivity()).setCurrentFragment(this);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playback_cloud_layout, container,false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy()
    {
        // Clears pending hides and player messages so none of them touch views after destroy.
        hideHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        if (this.presenter != null)
        {

            presenter.release();
        }
        if(playWindow != null){
            playWindow.setWindowListener(null);
        }
        presenter.stopAudio();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * A new password sets pwdConfirmed and runs the query again with the password from the event.
     * A "DisConnect" event stops playback, recording and sound on cell 0 and resets its state and
     * the play icon.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        super.onMessageEvent(event);

        Bundle bundle = event.getExtras();
        if (bundle != null && "IsNewPwd".equals(bundle.getString("IsNewPwd"))){
            LogHelper.i("blue","cloud confirm pwd", null);
            pwdConfirmed = true;
            presenter.queryRecords(recordInfo, bundle.getString("CloudPwd"));
        }


        String op = event.getName();
        // Events with no name only take part in the password check above.
        if (op == null || "".equals(op)) {
            return;
        }

        if ("DisConnect".equals(op))
        {
            if(presenter != null && playWindow != null){
                this.presenter.stopSnapshotTimer();
                this.playWindow.stopAsync(0);
                this.playWindow.stopRecord(0);
                this.playWindow.stopAudio(0);
                this.playWindow.hidePlayRander(0);
                presenter.setWindowState(PlayerController.WindowState.REFRESH, 0, "");
                this.startButton.setImageResource(R.drawable.livepreview_window_play_n);
            }

        }

    }


    /**
     * Refreshes the popup as the progress changes: the text becomes baseTime plus progress, and
     * the popup moves along with the bar's screen position.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int moveX = (int)seekBar.getScaleX() + location[0] - this.popupOffsetX;
        long offset = (long)seekBar.getProgress();
        String timeStr = new Time(baseTime + offset).toShortString();
        timePopupText.setText(timeStr);
        timePopup.update(moveX + this.thumbWidth / 2, this.popupY, -1, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the host's current fragment and allows sensor rotation;
        // onStop locks the screen back to portrait.
        if(getActivity() != null){
            if(getActivity() instanceof CCTVMainActivity){
                ((CCTVMainActivity)getActivity()).setCurrentFragment(this);
            }else if(getActivity() instanceof DoorActivity){
                ((DoorActivity)getActivity()).setCurrentFragment((Fragment) this);
            }else if(getActivity() instanceof DoorPushEventsTabActivity){
                ((DoorPushEventsTabActivity)getActivity()).setCurrentFragment(this);
            }else if(getActivity() instanceof PushEventsTabActivity){
                ((PushEventsTabActivity)getActivity()).setCurrentFragment(this);
            }

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Same start of drag as onSeekStart, for the platform SeekBar callback.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
        cancelHide();
        if (this.thumbWidth == 0)
        {
            this.popupOffsetX = (this.getResources().getDrawable(R.drawable.playback_body_timebg_n)
                    .getIntrinsicWidth() / 2);

            this.thumbWidth = this.getResources().getDrawable(R.drawable.thumb).getIntrinsicWidth();
        }
        seekBar.getLocationOnScreen(this.location);
        int moveX = (int) seekBar.getScaleX() + this.location[0] - this.popupOffsetX;
        this.popupY = (this.location[1] - 26 - this.thumbWidth);
        this.timePopup.showAtLocation(this.rootLayout, Gravity.TOP | Gravity.LEFT, moveX + this.thumbWidth / 2, this.popupY);
    }

    /**
     * Leaving the screen stops playback, recording and sound on cell 0 and resets the cell and the
     * play icon, so on return the user must start playing again.
     */
    @Override
    public void onStop() {
        if(getActivity() != null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.presenter.stopSnapshotTimer();
        this.playWindow.stopAsync(0);
        this.playWindow.stopRecord(0);
        this.playWindow.stopAudio(0);
        presenter.setWindowState(PlayerController.WindowState.REFRESH, 0, "");
        this.startButton.setImageResource(R.drawable.livepreview_window_play_n);
        super.onStop();
    }

    /**
     * Same as onSeekStop, for the platform SeekBar callback.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        if(!portrait){
            restartHide();
        }
        timePopup.dismiss();
        if(!playWindow.isStreamPlayed(0))
        {
            return;
        }
        int progress = seekBar.getProgress();
        clearState();
        if (progress == seekBar.getMax())
        {
            progress -= 1;
        }

        playWindow.seekAsync(0, progress);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // reload writes to the time labels and the seek bar, so it must run after onCreateView has
        // found them.
        reload();
    }




}
