/*
 * Plays one local recording in a single PlayWindow cell and mirrors its state onto two matching
 * control sets, a portrait menu row with a seek bar panel and a landscape overlay. onCreate builds
 * the LocalFilePlayer, wires the views and starts playback. Player callbacks then reach the UI
 * thread through runOnUiThread or the handler. For ".mp4" names the seek bar cannot be touched and
 * moves one step per time callback. Otherwise positions are seconds after startTime. In landscape
 * a background thread counts idle seconds and hides the overlay menus after about five.
 */
package com.mm.android.direct.cctv.localfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.mm.Api.FileCamera;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.android.direct.cctv.playwindow.PlayerController;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.widget.timebar.ClipRect;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

/**
 * Serves as click listener for both control sets, as the player event listener registered through
 * setFileTimeListener, and as the seek bar listener for both seek bars.
 */
public class FilePlayBackActivity extends BaseActivity implements View.OnClickListener, PlaybackEventListener, DVRSeekBar.SeekBarListener {


    // 横屏下计时，约5秒无操作后隐藏菜单
    private class HideControlsThread extends Thread {
        /**
         * Counts idle seconds in hideCounter. showMenus and startHideTimer set the counter back to
         * 0, which restarts the countdown without creating a new thread.
         */
        @Override
        public void run() {
            // The loop ends when hideTimerRunning is cleared or a newer thread has replaced this
            // one; the thread notices after its current one-second sleep.
            while (FilePlayBackActivity.this.hideTimerRunning && FilePlayBackActivity.this.hideThread == this) {
                // The counter rises before the sleep, so the check that sees 5 comes about five
                // seconds after the last reset.
                FilePlayBackActivity.this.hideCounter++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The equality test fires once per countdown. The counter goes on rising after
                // that without sending again, until some call sets it back to 0.
                if (FilePlayBackActivity.this.hideThread == this && FilePlayBackActivity.this.hideCounter == 5) {
                    FilePlayBackActivity.this.handler.sendEmptyMessage(MSG_HIDE_CTRL);
                }
            }
        }
    }

    /**
     * Handler message codes. The two player codes carry the window index in arg1 and a text in
     * obj, packed by sendPlayerMessage.
     */
    private static final int PLAYER_INIT_SUCCESSED = 102;
    private static final int PLAYER_INIT_FAILED = 103;
    private static final int MSG_HIDE_CTRL = 200;

    /**
     * Read from the "dss_config" preferences in initPlayer, with 0 when the key is missing, and
     * passed unchanged to requestSnapshot.
     */
    private int captureMode = 0;
    /**
     * Keeps the first text sent with an init message, either the name or the error string. It is
     * written back onto the window toolbar after a frame step, on a speed change and when playback
     * ends.
     */
    private String toolbarText;
    private RelativeLayout rootLayout, titleLayout;
    private PlayWindow playWindow;
    private LinearLayout menuLayout;

    private ImageView playButton, slowButton, fastButton, frameButton;
    private ImageView menuSoundButton, menuCameraButton, menuFishEyeButton;
    private RelativeLayout seekBarPanel;
    private DVRSeekBar seekBar;
    private TextView startTimeText, currentTimeText, endTimeText;
    private int popupY = 0; // 弹出窗口的左上角坐标 y
    private int thumbWidth = 0; // 拉杆宽度
    private int popupXOffset = 40; // 时间提示窗口背景图x轴偏移量
    private PopupWindow timePopup;
    private TextView timePopupText;
    /**
     * Taken from the intent in initPlayer. Null means the path comes from the intent data in
     * startPlayback. A name ending in ".mp4" selects the step-counter timeline.
     */
    private String fileName;
    /**
     * When a ".dav" path comes from the intent data, startPlayback replaces this with the file's
     * base name. A null value is turned into an empty string before it is sent.
     */
    private String name; // DVR成功回调存储该字段
    /**
     * Set only by the non-mp4 branch of onTimeRangeChanged. While they are null, onPlaybackTime
     * and all three seek callbacks return early.
     */
    private Time startTime, endTime;

    private RelativeLayout horLayout, horMenuLayout;
    private DVRSeekBar horSeekBar;
    private TextView horStartTimeText, horCurrentTimeText, horEndTimeText;
    private ImageView horSoundButton, horCameraButton, horFishEyeButton;
    private ImageView horPlayButton, horFrameButton, horFastButton, horSlowButton;

    private LocalFilePlayer playbackController;
    /**
     * The UI thread and HideControlsThread both touch these three fields. A thread keeps looping
     * only while it is still the instance stored in hideThread.
     */
    private int hideCounter = 0;
    private boolean hideTimerRunning = false;
    private HideControlsThread hideThread;
    private Animation slideAnimation;
    /**
     * Worked out again from the display size in initPlayer and from the configuration in
     * onConfigurationChanged. Every landscape-only branch tests it.
     */
    private boolean portrait = true;// 默认启动竖屏

    /**
     * True from onSeekStart until onSeekStop. While it is set, onPlaybackTime drops non-mp4
     * updates, so incoming positions do not drag the thumb away from the user's finger.
     */
    private boolean seeking = false;

    /**
     * Filled with the seek bar's screen position in onSeekStart and reused by onSeekProgress to
     * place the popup.
     */
    private int[] seekBarLocation = new int[2];


    /**
     * Built with no Looper argument while the activity is created on the main thread, so messages
     * and posted runnables run on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finish() are dropped, so the views and the controller are
            // not touched during teardown.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_HIDE_CTRL: {
                    // Portrait has no auto-hiding menus. In landscape only the slide animation
                    // starts here, and its end listener sets the views to GONE.
                    if (portrait == false) {
                        horMenuLayout.startAnimation(slideAnimation);
                        ((View) horCameraButton.getParent()).startAnimation(slideAnimation);
                    }
                    break;
                }
                case PLAYER_INIT_SUCCESSED: {
                    // 操作器初始化成功
                    int playIndex = msg.arg1;
                    String camerName = (String) msg.obj;
                    // obj is null when onPlayerResult reports success, and the file name when
                    // startPlayback does.
                    playbackController.onPlayStarted(playIndex, camerName);
                    updatePlayButton(playIndex);
                    // The first init message wins. Later success or failure messages do not
                    // replace the toolbar text.
                    if (toolbarText == null) {
                        toolbarText = camerName;
                    }
                    break;
                }
                case PLAYER_INIT_FAILED: {
                    // 操作器初始化失败
                    int playIndex = msg.arg1;
                    String msgStr = (String) msg.obj;
                    playbackController.showRefresh(playIndex, msgStr);
                    resetTimeDisplays();
                    if (toolbarText == null) {
                        toolbarText = msgStr;
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Lets callbacks on any thread report results. The message is handled later on the handler's
     * thread, in the order sent.
     */
    private void sendPlayerMessage(int index, String des, int what) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = index;
        message.obj = des;
        handler.sendMessage(message);
    }

    /**
     * Timeline for mp4 files, counted in steps from 0. setMax runs on the caller's thread, and the
     * text and progress reset is posted to the UI thread. Example: a range of 10 to 130 seconds
     * gives a max of 120.
     */
    private void setTotalDuration(long totalDuration) {
        if (seekBar == null || horSeekBar == null) {
            return;
        }

        seekBar.setMax((float) totalDuration);
        horSeekBar.setMax((float) totalDuration);

        final String hhmmss = DateFormatter.formatDuration(totalDuration);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setDVR(false);
                horSeekBar.setDVR(false);
                seekBar.setProgress(0);
                horSeekBar.setProgress(0);

                startTimeText.setText("00:00:00");
                horStartTimeText.setText("00:00:00");
                endTimeText.setText(hhmmss);
                horEndTimeText.setText(hhmmss);

                // The current-time text is hidden, and the tags are set to 0 because
                // advanceFrameProgress counts up from that value.
                currentTimeText.setVisibility(View.INVISIBLE);
                horCurrentTimeText.setVisibility(View.INVISIBLE);
                currentTimeText.setTag(0);
                horCurrentTimeText.setTag(0);

                seekBar.invalidate();
                horSeekBar.invalidate();
            }
        });
    }

    // 回放时间回调
    private void updateProgress(final Time time) {

        // Runs on the UI thread and checks for null there, because onDestroy may have cleared the
        // seek bars before the runnable runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seekBar == null || horSeekBar == null) {
                    return;
                }
                // Offset from the file start. Example: startTime 10:00:00 and time 10:01:30 give
                // position 90, so the thumb sits at 90 and the played clip spans 0 to 90.
                int position = (int) (time.toSeconds() - startTime.toSeconds());
                ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
                rects.add(new ClipRect(0, position));
                seekBar.setClipRects(rects);
                horSeekBar.setClipRects(rects);
                seekBar.setProgress(position);
                horSeekBar.setProgress(position);
                currentTimeText.setText(time.toShortString());
                horCurrentTimeText.setText(time.toShortString());
            }
        });
    }

    /**
     * Timeline for non-mp4 files, in seconds after start. Example: 09:00:00 to 09:30:00 gives a
     * max of 1800, and onSeekStop maps progress back by adding start.toSeconds().
     */
    private void setPlayRange(final Time start, final Time end) {
        if (seekBar == null || horSeekBar == null) {
            return;
        }
        // Only the difference of the two second counts is used, so both must come from the same
        // clock.
        long globalStartTime = start.toSeconds();
        long globalEndTime = end.toSeconds();
        final String startStr = start.toShortString();
        final String endStr = end.toShortString();

        seekBar.setMax((float) (globalEndTime - globalStartTime));
        horSeekBar.setMax((float) (globalEndTime - globalStartTime));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setDVR(false);
                horSeekBar.setDVR(false);
                seekBar.setProgress(0);
                horSeekBar.setProgress(0);

                startTimeText.setText(startStr);
                horStartTimeText.setText(startStr);
                endTimeText.setText(endStr);
                horEndTimeText.setText(endStr);

                currentTimeText.setVisibility(View.VISIBLE);
                horCurrentTimeText.setVisibility(View.VISIBLE);
                currentTimeText.setText(startStr);
                horCurrentTimeText.setText(startStr);

                seekBar.invalidate();
                horSeekBar.invalidate();
            }
        });
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // The controller must exist before initViews, because initPlayWindow registers it as the
        // window and player listener.
        playbackController = (new LocalFilePlayer());
        playbackController.setFileTimeListener(this);
        // 获取默认抓图按照方式
        SharedPreferences sp = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        captureMode = sp.getInt("captureMode", 0);
        // 抓图声音，加载默认音效
        SoundPlayer soundPlayer = new SoundPlayer(this);
        // Loads the capture sound under id 0. The SoundPlayer then serves as the controller's
        // snapshot listener.
        soundPlayer.load(0, R.raw.capture);
        playbackController.setSnapshotListener(soundPlayer);
        // 获取是否从告警录像跳转过来
        boolean isAlarmbox = getIntent().getBooleanExtra("isAlarmbox", false);
        if (isAlarmbox == true) {
            // Files opened from the alarm box list are played with this prefix passed to the
            // controller.
            playbackController.setFilePrefix("alarmbox/");
        }

        // 根据屏幕宽高判断横竖屏
        Display display = getWindowManager().getDefaultDisplay();
        // A square display counts as portrait, because the test is width <= height.
        int height = display.getHeight();
        int width = display.getWidth();

        // 竖屏
        if (width <= height) {
            portrait = true;
        } else {
            portrait = false;
        }

        fileName = this.getIntent().getStringExtra("fileName");
        name = getIntent().getStringExtra("name"); // 获取名字，
        // One animation instance is shared by the landscape menu and the camera button's parent.
        // Its end listener hides both and stops the timer.
        slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_to_bottom);

        // 动画监听
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Portrait is checked again when the animation ends, because the screen may have
                // rotated while it ran.
                if (!portrait) {
                    horMenuLayout.setVisibility(View.GONE);
                    ((View) horCameraButton.getParent()).setVisibility(View.GONE);
                    stopHideTimer();
                }

            }
        });
    }

    // 更新"播放"按钮状态
    private void updatePlayButton(int playWindow) {
        // The parameter is a window index that hides the field, so the PlayWindow view is reached
        // through this.playWindow. Any status other than STATUS_PLAYING shows the play icon.
        if (this.playWindow.getPlayerStatus(playWindow) == PlayerComponentApi.STATUS_PLAYING) { // 播放
            playButton.setImageResource(R.drawable.playback_pause_s);
            horPlayButton.setImageResource(R.drawable.playback_pause_s);
        } else { // 暂停
            playButton.setImageResource(R.drawable.playback_play_s);
            horPlayButton.setImageResource(R.drawable.playback_play_s);
        }
    }

    /**
     * Order matters: updateWindowLayout uses titleLayout and horCameraButton, so it must run after
     * initTitleBar and initMenuViews. It runs a second time inside updateLayoutForOrientation.
     */
    private void initViews() {
        initTitleBar();
        initPlayWindow();
        initMenuViews();
        initSeekBarViews();
        updateWindowLayout();
        updateLayoutForOrientation();
    }

    // 根据显示回放状态设置按钮图标
    private void setPlayIcon(int playbackstatus) {
        // Status 0 shows pause, 1 to 4 show play, and any other value leaves both icons as they
        // are.
        switch (playbackstatus) {
            case 0:
                playButton.setImageResource(R.drawable.playback_pause_s);
                horPlayButton.setImageResource(R.drawable.playback_pause_s);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                playButton.setImageResource(R.drawable.playback_play_s);
                horPlayButton.setImageResource(R.drawable.playback_play_s);
                break;
            default:
                break;
        }
    }

    // 初始化标题栏
    private void initTitleBar() {
        rootLayout = (RelativeLayout) findViewById(R.id.file_playBackRoot);
        titleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
        titleLayout.setVisibility(View.VISIBLE);
        ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        backButton.setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.title_center);
        String[] stringArray = getResources().getStringArray(R.array.push_display_type);
        // The title is the first entry of the push_display_type array, not the file name.
        titleTextView.setText(stringArray[0]);
    }

    // 初始化显示窗口
    private void initPlayWindow() {
        playWindow = (PlayWindow) findViewById(R.id.playwindow);
        // Only one cell is used. Later calls pass either index 0 or the selected window index.
        playWindow.init(1, 1, 0);
        playWindow.setWindowListener(playbackController);
        playWindow.setPlayerEventListener(playbackController);
        playWindow.setCellSelected(0);
        playWindow.setUIControlMode(0, 1);
        playWindow.hideToolbarBitRateText(0);
        // The controller gets the window after the listeners are in place and before saveSnapshot
        // and playback start.
        playbackController.setPlayWindow(playWindow);
        playbackController.saveSnapshot(1);
    }

    // 初始化菜单栏
    private void initMenuViews() {
        menuLayout = (LinearLayout) findViewById(R.id.file_playBack_menu);

        menuSoundButton = (ImageView) findViewById(R.id.file_hor_menusound);
        menuSoundButton.setOnClickListener(this);
        menuCameraButton = (ImageView) findViewById(R.id.file_hor_menucamera);
        menuCameraButton.setOnClickListener(this);

        menuFishEyeButton = (ImageView) findViewById(R.id.file_hor_menufisheye);
        menuFishEyeButton.setOnClickListener(this);

        // Fish-eye buttons, in both the portrait and landscape sets, are shown only when the
        // feature list contains "FishEye". Their parent containers are toggled rather than the
        // buttons.
        if (CommonUtils3.getCctvFeatureList().contains("FishEye")) {
            ((View) menuFishEyeButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) menuFishEyeButton.getParent()).setVisibility(View.GONE);
        }
        // The landscape overlay has two parts: this menu and the parent of horCameraButton. Both
        // are shown, animated and hidden together.
        horMenuLayout = (RelativeLayout) findViewById(R.id.playback_twomenu_hor);
        horSoundButton = (ImageView) findViewById(R.id.file_playback_menusound_hor);
        horSoundButton.setOnClickListener(this);
        horCameraButton = (ImageView) findViewById(R.id.file_playback_menucamera_hor);
        horCameraButton.setOnClickListener(this);
        horFishEyeButton = (ImageView) findViewById(R.id.file_playBackFishEye_hor);
        horFishEyeButton.setOnClickListener(this);
        if (CommonUtils3.getCctvFeatureList().contains("FishEye")) {
            ((View) horFishEyeButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) horFishEyeButton.getParent()).setVisibility(View.GONE);
        }
    }

    // 初始化底部时间轴和控制按钮
    private void initSeekBarViews() {
        seekBarPanel = (RelativeLayout) findViewById(R.id.file_playBack_seekbarPanel);
        seekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        startTimeText = (TextView) findViewById(R.id.file_playBack_startTime);
        currentTimeText = (TextView) findViewById(R.id.file_playBack_currentTime);
        endTimeText = (TextView) findViewById(R.id.file_playBack_endTime);

        playButton = (ImageView) findViewById(R.id.file_playback_play);
        playButton.setOnClickListener(this);
        slowButton = (ImageView) findViewById(R.id.file_playback_slow);
        slowButton.setOnClickListener(this);
        fastButton = (ImageView) findViewById(R.id.file_playback_fast);
        fastButton.setOnClickListener(this);
        frameButton = (ImageView) findViewById(R.id.file_playback_frame);
        frameButton.setOnClickListener(this);

        horLayout = (RelativeLayout) findViewById(R.id.file_playback_hor);
        horSeekBar = (DVRSeekBar) findViewById(R.id.file_playBackSeekBar_hor);
        horSeekBar.setOnSeekBarChangeListener(this);

        horStartTimeText = (TextView) findViewById(R.id.file_playBackStartTime_hor);
        horEndTimeText = (TextView) findViewById(R.id.file_playBackEndTime_hor);
        horCurrentTimeText = (TextView) findViewById(R.id.file_playBackCurrentTime_hor);

        horPlayButton = (ImageView) findViewById(R.id.file_playBackPlay_hor);
        horPlayButton.setOnClickListener(this);
        horFrameButton = (ImageView) findViewById(R.id.file_playBackframe_hor);
        horFrameButton.setOnClickListener(this);
        horFastButton = (ImageView) findViewById(R.id.file_playBackfast_hor);
        horFastButton.setOnClickListener(this);
        horSlowButton = (ImageView) findViewById(R.id.file_playBackslow_hor);
        horSlowButton.setOnClickListener(this);

        // 添加时间提示窗口
        timePopupText = new TextView(getApplicationContext());
        timePopupText.setBackgroundResource(R.drawable.playback_body_timebg_n);
        // -1 below is opaque white.
        timePopupText.setGravity(Gravity.CENTER);
        timePopupText.setPadding(0, 0, 0, 20);
        timePopupText.setText("00:00:00");
        timePopupText.setTextColor(-1);

        timePopup = new PopupWindow(timePopupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timePopup.setOutsideTouchable(true);

        // fileName is already set by initPlayer here. Paths taken from the intent data leave
        // fileName null, so those seek bars stay touchable.
        if (fileName != null && fileName.endsWith(".mp4")) {
            seekBar.setCanTouch(false);
            horSeekBar.setCanTouch(false);
        }
    }

    private void updateLayoutForOrientation() {
        if (portrait == true) {
            // The status bar is hidden only in landscape.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // updateWindowLayout resizes the player, and updateControlPanels then swaps the portrait
        // and landscape control sets.
        updateWindowLayout();
        updateControlPanels();
    }

    // 适配窗口显示(window)
    @SuppressWarnings("deprecation")
    private void updateWindowLayout() {
        // The title bar shows only in portrait, and the camera button's parent only in landscape.
        if (portrait == true) {
            titleLayout.setVisibility(View.VISIBLE);
            ((View) horCameraButton.getParent()).setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.GONE);
            ((View) horCameraButton.getParent()).setVisibility(View.VISIBLE);
        }

        Display disp = getWindowManager().getDefaultDisplay();

        int reswidth = 0;
        int resheight = 0;

        int width = disp.getWidth();
        int height = disp.getHeight();

        // Small-screen test. Example: a 320x480 portrait display gives a 320x260 player. A
        // 720x1280 portrait display gives a 720x720 square. Landscape always fills the display.
        if ((width < 480 && height < 800) || (width < 800 && height < 480)) {
            if (portrait == true) {
                reswidth = width;
                resheight = width - 60;
            } else {
                reswidth = width;
                resheight = height;
            }
        } else {
            if (portrait == true) {
                resheight = width - 0;
                reswidth = width;
            } else {
                resheight = height;
                reswidth = width;
            }
        }

        // New RelativeLayout params replace any layout rules the window had before.
        RelativeLayout.LayoutParams playerParam = new RelativeLayout.LayoutParams(reswidth,resheight);

        playWindow.setLayoutParams(playerParam);
    }

    // 更新按钮位置
    private void updateControlPanels() {
        if (portrait == true) {//竖屏
            showPortraitControls();
        } else {//横屏
            showHorizontalControls();
        }
    }

    // 显示横屏控件
    private void showHorizontalControls() {
        menuLayout.setVisibility(View.GONE);
        seekBarPanel.setVisibility(View.GONE);

        horLayout.setVisibility(View.VISIBLE);
    }

    // 显示竖屏控件
    private void showPortraitControls() {
        menuLayout.setVisibility(View.VISIBLE);
        seekBarPanel.setVisibility(View.VISIBLE);
        horLayout.setVisibility(View.GONE);
    }

    /**
     * Posted through the handler so it runs on the UI thread. It clears progress and the played
     * clip but leaves max and the texts alone.
     */
    private void resetSeekBarsDelayed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(0);
                horSeekBar.setProgress(0);
                seekBar.clearClips();
                horSeekBar.clearClips();
            }
        });
    }

    /**
     * Sets all six time texts to zero and clears the clips. It keeps max, progress and the tags.
     */
    private void resetTimeDisplays() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.clearClips();
                horSeekBar.clearClips();
                startTimeText.setText("00:00:00");
                horStartTimeText.setText("00:00:00");
                endTimeText.setText("00:00:00");
                horEndTimeText.setText("00:00:00");
                currentTimeText.setText("00:00:00");
                horCurrentTimeText.setText("00:00:00");
                seekBar.invalidate();
                horSeekBar.invalidate();
            }
        });
    }

    // MP4格式回调的时候调用一次，seekbar增加一步
    private void advanceFrameProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seekBar == null || horSeekBar == null) {
                    return;
                }

                // The tag holds the step count, and null counts as 0. Example: a tag of 41 moves
                // the thumb and clip to 42 and stores 42.
                int lastTime = currentTimeText.getTag() == null ? 0 : (Integer) currentTimeText.getTag();
                int currentTime = ++lastTime;

                ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
                rects.add(new ClipRect(0, currentTime));
                seekBar.setClipRects(rects);
                horSeekBar.setClipRects(rects);
                seekBar.setProgress(currentTime);
                horSeekBar.setProgress(currentTime);
                currentTimeText.setTag(currentTime);
                horCurrentTimeText.setTag(currentTime);
            }
        });
    }

    /**
     * Detaches the window listener before finish(), so window events stop reaching this activity
     * while it closes.
     */
    private void closeMethod() {
        if (playWindow != null) {
            playWindow.setWindowListener(null);
        }
        resetTimeDisplays();
        finish();
    }

    /**
     * Landscape only. Clearing the flag and hideThread makes the running thread leave its loop
     * after its current sleep. Clearing the animations stops any slide that is under way.
     */
    private void stopHideTimer() {
        if (portrait == false) {
            hideTimerRunning = false;
            hideCounter = 0;
            horMenuLayout.clearAnimation();
            ((View) horCameraButton.getParent()).clearAnimation();
            hideThread = null;
        }
    }

    /**
     * Runs on every click. In landscape it brings back hidden overlays and sets the counter back
     * to 0, which extends the countdown of a running thread.
     */
    private void showMenus() {
        if (portrait == false) {
            if (horMenuLayout.getVisibility() == View.GONE) {
                horMenuLayout.setVisibility(View.VISIBLE);
            }
            if (((View) horCameraButton.getParent()).getVisibility() == View.GONE) {
                ((View) horCameraButton.getParent()).setVisibility(View.VISIBLE);
            }
            slideAnimation.reset();
            hideCounter = 0;
        }
    }

    /**
     * A new thread starts only when hideThread is null. Otherwise the existing thread keeps
     * running with its counter set back to 0.
     */
    private void startHideTimer() {
        if (portrait == false) {
            hideCounter = 0;
            hideTimerRunning = true;
            if (hideThread == null) {
                hideThread = new HideControlsThread();
                hideThread.start();
            }
        }
    }

    /**
     * A tap on the window toggles each overlay part on its own. A visible part slides out and its
     * end listener hides it. A hidden part is shown and starts the countdown. A second
     * startHideTimer call only sets the counter back to 0.
     */
    private void toggleMenus() {
        if (portrait == false) {
            if (horMenuLayout.getVisibility() == View.VISIBLE) {
                horMenuLayout.startAnimation(slideAnimation);
            } else {
                horMenuLayout.setVisibility(View.VISIBLE);
                startHideTimer();
            }
            if (((View) horCameraButton.getParent()).getVisibility() == View.VISIBLE) {
                ((View) horCameraButton.getParent()).startAnimation(slideAnimation);
            } else {
                ((View) horCameraButton.getParent()).setVisibility(View.VISIBLE);
                startHideTimer();
            }
        }
    }

    protected void startPlayback() {

        int result = -1;
        if (fileName != null) {
            result = playbackController.playFile(fileName); // 开始回放
        } else {
            // With no fileName extra, the path comes from the intent's data URI. Only ".dav" paths
            // are played. Any other path shows a toast, and the result stays -1 and is reported as
            // a failure.
            String fileUrl = this.getIntent().getData().getPath();
            if (fileUrl.endsWith(".dav")) {
                // Keeps the text between the last '/' and the last '.', for example
                // "/sdcard/rec/cam1.dav" gives "cam1".
                name = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.lastIndexOf("."));
                result = playbackController.playFile(fileUrl); // 开始回放，当文件路径不是通过选择结果返回，而是从Intent中获取数据
            } else {
                Toast toast = Toast.makeText(FilePlayBackActivity.this, R.string.davplayer_notice, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        if (name == null) {
            name = "";
        }
        // 1 is success. Any other code is turned into a message by ErrorMessageUtils and shown
        // through showRefresh.
        if (result == 1) {
            sendPlayerMessage(0, name, PLAYER_INIT_SUCCESSED);// 显示文件名
        } else {
            String errorStr = ErrorMessageUtils.getErrorMessage(result, this);
            sendPlayerMessage(0, errorStr, PLAYER_INIT_FAILED);// 显示错误原因
        }
    }

    @Override
    public void onPlayStateChanged(int index, final int playbackStatus) {
        setPlayIcon(playbackStatus);
    }

    @Override
    public void onDeviceMessage(String arg0, int arg1, int arg2) {}

    @Override
    public void onMovingWindow(int index, float x, float y) {}

    @Override
    public void onMoveWindowBegin(int index) {}

    @Override
    public boolean onMoveWindowEnd(int index, float x, float y) {
        return false;
    }

    @Override
    public void onPageChange(int index, int last, int now) {}

    @Override
    public void onSelectWinIndexChange(int lastIndex, int nowIndex) {}

    @Override
    public void onWindowSelected(int index) {
        // Tapping the video toggles the landscape overlays. In portrait it does nothing.
        toggleMenus();
    }

    @Override
    public void onPlayFailed(int index, final int progress, final int total) {}

    @Override
    public void onPlaybackTime(int index, final Time time) {
        // For mp4 the time value is ignored, and each callback advances the step counter by one.
        if (fileName != null && fileName.endsWith(".mp4")) {
            advanceFrameProgress();
        } else {
            // Non-mp4 positions wait until onTimeRangeChanged has stored the range, and they are
            // skipped during a drag.
            if (startTime == null || endTime == null) {
                return;
            }

            if (seeking == true) {
                return;
            }

            updateProgress(time);
        }
    }

    @Override
    public void onTimeRangeChanged(int index, Time startTime, Time endTime) {
        if (fileName != null && fileName.endsWith(".mp4")) {
            // The mp4 branch stores no start or end time. startTime stays null, so the seek
            // callbacks return at once, which matches the untouchable seek bar.
            setTotalDuration(endTime.toSeconds() - startTime.toSeconds());
        } else {
            this.startTime = startTime;
            this.endTime = endTime;
            setPlayRange(startTime, endTime);
        }
    }

    @Override
    public void onStreamStateChange(int index, boolean isLoading, int percents) {}

    @Override
    public void onSeekStop(DVRSeekBar seekBar) {
        if (startTime == null) {
            return;
        }

        // Progress is seconds after startTime. Example: startTime 08:00:00 and progress 300 seek
        // to 08:05:00.
        long seekValue = (long) seekBar.getProgress();

        long time = startTime.toSeconds() + seekValue;

        playbackController.seekWindow(0, time);

        // Clearing the flag only after seekWindow lets onPlaybackTime resume with positions from the new
        // place.
        seeking = false;
        startHideTimer();
        timePopup.dismiss();

    }

    @Override
    public void onSeekProgress(DVRSeekBar seekBar, float thumbX, float thumbY) {
        if (startTime == null) {
            return;
        }

        // 动态移动popWidow
        int x = ((int) thumbX + seekBarLocation[0]) - popupXOffset;

        long seekValue = (long) seekBar.getProgress();
        long time = startTime.toSeconds() + seekValue;
        String timeStr = new Time(time).toShortString();
        timePopupText.setText(timeStr);
        // popupY from onSeekStart is reused, so the popup only moves sideways; -1 keeps its
        // size.
        timePopup.update(x + thumbWidth / 2, popupY, -1, -1);

    }

    @Override
    public void onWindowStopped(int windowIndex) {
        resetTimeDisplays();
    }

    @Override
    public void onPlaybackFinished(final int windowIndex) {
        // After finish() the views are left alone. Otherwise the window is stopped and reset for
        // replay on the UI thread.
        if (isFinishing()) {
            return;
        }
        resetSeekBarsDelayed();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playWindow.stop(0);
                playWindow.hidePlayRander(0);
                // The speed display is reset to 1.0 so a finished file does not keep its fast or
                // slow marker.
                playbackController.setSpeedIcon(windowIndex, 2, (float) 1.0);
                playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                playWindow.setToolbarText(windowIndex, toolbarText);
                updatePlayButton(windowIndex);
                // The window goes into the REPLAY state.
                playbackController.setWindowState(PlayerController.WindowState.REPLAY, 0, null);
                // Fish-eye mode is left when the file ends.
                playbackController.disableFishEyeMode(false);
            }
        });
    }

    @Override
    public void onConnectionChange(boolean isOpen) {
        // Portrait shows audio through the icon image, while landscape uses the selected state of
        // its button.
        if (isOpen == true) {
            menuSoundButton.setImageResource(R.drawable.playback_body_audioon_n);
            horSoundButton.setSelected(true);
        } else {
            menuSoundButton.setImageResource(R.drawable.playback_body_audiooff_n);
            horSoundButton.setSelected(false);
        }
    }

    @Override
    public void onFullScreenChange(boolean arg0, int windowIndex) {
        if (arg0 == false) {
            onSpeedChanged(windowIndex);
        }
    }

    @Override
    public void onSpeedChangeStart() {}

    @Override
    public void onOpenClick(int arg0) {}

    @Override
    public void onSeekStart(DVRSeekBar seekBar, float thumbX, float thumbY) {
        if (startTime == null) {
            return;
        }

        seeking = true;

        // A thumbWidth of 0 means not yet measured, so both drawable sizes are read on the first
        // drag only.
        if (thumbWidth == 0) {
            // 计算弹出窗口左上角的坐标
            popupXOffset = getResources().getDrawable(R.drawable.playback_body_timebg_n).getIntrinsicWidth() / 2;

            thumbWidth = getResources().getDrawable(R.drawable.thumb).getIntrinsicWidth();
        }
        // The menus must stay up while the user drags; onSeekStop restarts the countdown.
        stopHideTimer();
        seekBar.getLocationOnScreen(seekBarLocation);
        int x = (((int) thumbX + seekBarLocation[0]) - popupXOffset);
        int seekBarHeight = 26;
        // The popup sits above the bar by a fixed 26 plus the thumb width. Example: a bar top of
        // 1000 and a thumb of 40 give y 934. onSeekProgress keeps this y.
        popupY = seekBarLocation[1] - seekBarHeight - thumbWidth;

        // x and y are measured from the top-left of the screen.
        timePopup.showAtLocation(rootLayout, Gravity.TOP | Gravity.LEFT, x + thumbWidth / 2, popupY);
    }

    // 鱼眼标识
    @Override
    public void onFishEyeChanged(boolean isShow) {
        menuFishEyeButton.setSelected(isShow);
        horFishEyeButton.setSelected(isShow);
    }

    @Override
    public void onSpeedChangeEnd() {}

    @Override
    public void onRefreshClick(int arg0) {}

    @Override
    public void onLockClick(int arg0) {}

    @Override
    public void onCloudReplay(int arg0) {}

    @Override
    public void onWindowClose(int arg0) {}

    @Override
    public void onStreamPlayed(int arg0) {}

    @Override
    public void onStreamStartRequest(int arg0) {}

    @Override
    public void onWindowRefresh(int arg0) {}

    @Override
    public void onClick(View v) {
        // Every click, back included, first brings back the landscape overlays and restarts their
        // countdown.
        showMenus();
        int id = v.getId();
        switch (id) {
            case R.id.title_left_image: // 返回
                closeMethod();
                break;

            case R.id.file_playback_play: // 播放
            case R.id.file_playBackPlay_hor:
                playbackController.togglePlay(playWindow.getSelectedWindowIndex());
                break;

            case R.id.file_hor_menufisheye:
            case R.id.file_playBackFishEye_hor:
                playbackController.toggleFishEye(playWindow.getSelectedWindowIndex());
                break;

            case R.id.file_playback_frame: // 逐帧
            case R.id.file_playBackframe_hor:
                playbackController.stepFrame(playWindow.getSelectedWindowIndex());
                // The toolbar text is set again after a frame step.
                playWindow.setToolbarText(playWindow.getSelectedWindowIndex(), toolbarText);
                break;

            case R.id.file_playback_slow: // 慢放
            case R.id.file_playBackslow_hor:
                // false asks for slower play and true for faster. Both pass toolbarText to the
                // controller.
                playbackController.changeSpeedAsync(this, playWindow.getSelectedWindowIndex(), false, toolbarText);
                break;

            case R.id.file_playback_fast: // 快放
            case R.id.file_playBackfast_hor:
                playbackController.changeSpeedAsync(this, playWindow.getSelectedWindowIndex(), true, toolbarText);
                break;

            case R.id.file_hor_menucamera:
            case R.id.file_playback_menucamera_hor: {
                // Taps that come too quickly are ignored, so they do not take duplicate snapshots.
                if (CommonUtils3.isFastTap()) {
                    return;
                }
                playbackController.requestSnapshot(captureMode, playWindow.getSelectedWindowIndex());
                break;
            }

            case R.id.file_hor_menusound:
            case R.id.file_playback_menusound_hor: // 声音
                playbackController.toggleAudio(playWindow.getSelectedWindowIndex());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // stopHideTimer runs before portrait is updated, so it acts only when the screen is
        // leaving landscape.
        playbackController.disableFishEyeMode(false);
        stopHideTimer();
        super.onConfigurationChanged(newConfig);
        // 2 and 1 are Configuration's landscape and portrait values. Any other value keeps the
        // previous mode.
        if (newConfig.orientation == 2) {
            portrait = false;
        } else if (newConfig.orientation == 1) {
            portrait = true;
        }
        updateLayoutForOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen follows the device, and onConfigurationChanged relays the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // This static flag on PlayWindow is cleared before super.onCreate and before any view is
        // built.
        PlayWindow.isDoorMode = false;
        super.onCreate(savedInstanceState);
        // The screen stays on during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtils3.initAppConfig(this);
        setContentView(R.layout.file_playback);
        // initPlayer sets fileName, portrait and the controller, which initViews needs. Playback
        // starts only after every view exists.
        initPlayer();
        initViews();
        startPlayback(); // 开始回放
    }

    @Override
    protected void onDestroy() {
        // Ends the hide thread's loop after its current sleep even if hideThread is still set.
        hideTimerRunning = false;
        // Seek bars are released and set to null, so posted runnables that check for null return
        // without touching them.
        if (seekBar != null) {
            seekBar.release();
            seekBar = null;
        }

        if (horSeekBar != null) {
            horSeekBar.release();
            horSeekBar = null;
        }

        if (playWindow != null) {
            playWindow.setWindowListener(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through closeMethod so the window listener is detached first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeMethod();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 进入后台或锁屏时，正在播放则暂停
        int playWindow = this.playWindow.getSelectedWindowIndex();
        if (this.playWindow.getPlayerStatus(playWindow) == PlayerComponentApi.STATUS_PLAYING) {
            playbackController.pauseWindow(this.playWindow.getSelectedWindowIndex());
            playButton.setImageResource(R.drawable.playback_play_s);
            horPlayButton.setImageResource(R.drawable.playback_play_s);
        }
    }

    @Override
    public void onPlayerResult(int index, int result, int arg2) {
        // A null camera is reported as a failure under the given error code.
        FileCamera camera = (FileCamera) playWindow.getCamera(index);
        if (camera == null) {
            String errorMsg = ErrorMessageUtils.getErrorMessage(result, this);
            sendPlayerMessage(index, errorMsg, PLAYER_INIT_FAILED);
            return;
        }

        if (result == 1) {
            // With result 1, success is sent only when arg2 is 0. Any other arg2 sends no message.
            if (arg2 == 0) {
                sendPlayerMessage(index, null, PLAYER_INIT_SUCCESSED);
            }
        } else {
            String errorStr = ErrorMessageUtils.getErrorMessage(result, this);
            sendPlayerMessage(index, errorStr, PLAYER_INIT_FAILED);
        }
    }

    @Override
    public void onRecordStop(int index, int result) {}

    @Override
    protected void onStop() {
        // The controller is released on every stop, before the superclass handles onStop.
        playbackController.release();
        super.onStop();
    }

}
