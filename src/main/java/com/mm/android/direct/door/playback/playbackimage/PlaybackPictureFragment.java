/*
 * Shows still images taken from a recorded playback, either as one large picture or as a grid of
 * four, with a time seek bar, a snapshot button and separate portrait and landscape control menus.
 * Playback starts from a Bundle, which is either the fragment arguments or the result of the
 * device-list activity: openPlayback resolves the device and channel, creates a
 * RecordImageDownloader with this fragment as its callback, and starts it on a worker thread. The
 * downloader reports back through the PlaybackImageCallback methods, which hand UI work to the UI
 * thread directly or send numbered messages to uiHandler, where each code maps to a reset, refresh
 * or replay. updateLayoutForOrientation computes cellWidth and cellHeight, and relayoutCell
 * applies them to the views. In landscape, an AutoHideThread counts idle seconds and slides the
 * bottom menu away after five.
 */
package com.mm.android.direct.door.playback.playbackimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.commonmodule.widget.GestureImageView;
import com.mm.android.direct.commonmodule.widget.timebar.ClipRect;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.DateUtils;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the click, gesture, downloader-callback, exit and seek-bar listener interfaces
 * itself, so all of those events arrive in methods of this class and share its fields.
 */
public class PlaybackPictureFragment extends BaseFragment implements View.OnClickListener,
        GestureImageView.OnGestureClickListener, PlaybackImageCallback,
        CCTVMainActivity.ExitCallback, DVRSeekBar.SeekBarListener {
    /**
     * 主Activity控件
     */
    private LinearLayout sourceParent;
    /**
     * Main picture. Its clicks go through onClick to handleSourceClick, where its id decides
     * whether a reload from the saved arguments happens.
     */
    private ImageView sourceView;
    /**
     * Shows the device-channel label from onPlayStarted, or an error string set by uiHandler;
     * resetViews empties it.
     */
    private TextView smartPicText;
    private LinearLayout menuLayout;

    /**
     * 竖屏控制菜单控件
     */
    private ImageView menuCaptureImage;
    private ImageView menuCloseImage;
    private ImageView menuSwitchImage;

    /**
     * 横屏控制菜单控件
     */
    private View playbackHor;
    /**
     * Bottom landscape menu. showMenuAnimated toggles it, and it is set to GONE when hideAnimation
     * ends.
     */
    private RelativeLayout twoMenuHor;
    private ImageView menuCaptureHorImage;
    private ImageView menuCloseHorImage;
    private ImageView menuSwitchHorImage;

    /**
     * 回放控制控件
     */
    private LinearLayout playBackControl;
    private DVRSeekBar seekBar;
    /**
     * Mirrors seekBar. Every progress, max and clip update is applied to both bars, so either
     * orientation shows the same state.
     */
    private DVRSeekBar seekBarHor;
    private TextView startTimeText;
    private TextView startTimeHorText;
    private TextView endTimeText;
    private TextView endTimeHorText;
    /**
     * Floats above the seek bar during a drag. onSeekStart shows and positions it, and
     * onSeekProgress moves it.
     */
    private PopupWindow timePopup;
    private TextView timePopupText;
    private ImageView playImage;
    private ImageView playHorImage;
    private ImageView zoomOutImage;
    private ImageView zoomOutHorImage;
    private ImageView zoomInImage;
    private ImageView zoomInHorImage;

    /**
     * 声音播放
     */
    private SoundPlayer soundPlayer;
    /**
     * 菜单动画
     */
    private Animation hideAnimation;
    /**
     * Played when a menu is shown. hideAnimation carries a listener that finishes hiding the
     * landscape menu.
     */
    private Animation showAnimation;

    /**
     * 横竖屏以及全屏标示
     */
    private boolean isEmbedded;
    /**
     * Set from the display metrics at creation and from onConfigurationChanged. The menu timer and
     * animation methods do nothing while it is true.
     */
    private boolean isPortrait;

    /**
     * 菜单自动隐藏
     */
    private volatile boolean menuTimerRunning;
    /**
     * Volatile because AutoHideThread reads it on its own thread. The thread loops only while it
     * is still the object stored here, so setting this to null stops it after its current sleep.
     */
    private volatile Thread menuTimer;
    /**
     * Seconds since the last menu interaction. The timer hides the menu when the count equals 5,
     * so any reset to 0 postpones the hide.
     */
    private int idleSeconds;

    /**
     * 记录时间坐标
     */
    private int popupY = 0;
    /**
     * Stays 0 until the first onSeekStart reads the slider drawable width; that zero check is how
     * the one-time measurement is detected.
     */
    private int sliderWidth = 0;
    /**
     * Replaced by half the popup background width on the first onSeekStart, before it is used, so
     * the popup is centred on the touch x.
     */
    private int popupOffset = 40;
    /**
     * Screen coordinates of the seek bar. onSeekStart fills them and onSeekProgress reuses them.
     */
    private int[] seekBarLocation = new int[2];

    /**
     * 单击图片和主图片布局
     */
    private static final int gestureParentIds[] = new int[]{R.id.gesture1_parent,
            R.id.gesture2_parent,
            R.id.gesture3_parent};
    /**
     * Paired by index with gestureParentIds: index i is cell i, whose selection number in
     * selectedIndex is i + 1.
     */
    private static final int gestureIds[] = new int[]{R.id.gesture1, R.id.gesture2, R.id.gesture3};
    /**
     * Both arrays hold three entries, allocated in onCreate before any view lookup fills them.
     */
    private LinearLayout cellLayouts[];
    private GestureImageView cellImages[];
    /**
     * 0 means the main picture is selected; 1 to 3 mean cellImages[selectedIndex - 1]. The zoom
     * buttons act only when it is non-zero.
     */
    private int selectedIndex = 0; //当前选择的视频下标
    /**
     * Half the screen width. In compact layout the main picture uses twice this width and twice
     * cellHeight.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * 重连回调
     */
    private Bundle arguments;
    /**
     * 相关状态
     */
    private boolean deviceListOpen = false;
    /**
     * Set true in onPlayStarted and false in resetPlayback. Snapshot, the play button and seeking
     * act only while it is true.
     */
    private boolean isPlaying = false;
    /**
     * Set true by refreshPreview, so a tap on the main picture reopens playback from the saved
     * arguments; cleared when message 0 delivers the label.
     */
    private boolean isLoading = false;
    /**
     * Set when playback ends (message 6). The next tap routed to handleSourceClick then calls
     * togglePlay and skips all other handling.
     */
    private boolean needsReplay = false;
    /**
     * 回放播放器
     */
    private RecordImageDownloader playbackPlayer;
    /**
     * 视频录像时间
     */
    private NET_TIME startTime;
    /**
     * Stored only after the device and channel lookups succeed. startTime is the origin for every
     * seek-bar offset.
     */
    private NET_TIME endTime;

    /**
     * The last decoded snapshot, shared by the main picture and the cells. openPlayback and
     * resetViews recycle it.
     */
    private Bitmap currentBitmap;

    // 是否是从报警事件推送过来的
    private boolean isAlarmBoxEvent;

    /**
     * 大图布局类型
     */
    private boolean isCompactLayout = true;

    /**
     * 本地回放截图路径
     */
    private static final String playbackSnapshotPath = StorageUtils.getExternalStoragePath() + "/snapshot/playback/";
    /**
     * Used only for alarm-box events; resetPlayback clears only playbackSnapshotPath.
     */
    private static final String alarmBoxSnapshotPath = StorageUtils.getExternalStoragePath() + "/snapshot/alarmbox/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any host other than DoorActivity counts as embedded: the close buttons are disabled, the
        // device list is never opened, and playback starts straight from the arguments.
        if (!(getActivity() instanceof DoorActivity)) {
            isEmbedded = true;
        }

        cellLayouts = new LinearLayout[3];
        cellImages = new GestureImageView[3];

        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments or a missing key leave the flag false.
            isAlarmBoxEvent = args.getBoolean("isAlarmBoxPushEvent", false);
        }
        if (isAlarmBoxEvent) {
        }

        super.setLandscape(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_picture, container, false);
        // Runs before initViews because updateLayoutForOrientation reads the isPortrait value set
        // here.
        initPlayerAndAnimations();
        initViews(view);
        // Only embedded or alarm-box instances open playback from their arguments; the others wait
        // for a device-list result in onActivityResult.
        if (isEmbedded == true || isAlarmBoxEvent == true) {
            Bundle args = getArguments();
            if (null != args && !args.isEmpty()) {
                openPlayback(args);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag and the reference makes the timer thread's loop condition false, so
        // the thread ends after its current sleep.
        menuTimerRunning = false;
        menuTimer = null;
        // Detaches the callback before destroy, so the downloader stops calling into this
        // fragment.
        releasePlayer();
        if (playbackPlayer != null) {
            playbackPlayer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A full reset, not a refresh: it stops the player, clears the times and arguments, and
        // empties the playback snapshot directory.
        resetPlayback(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        sourceView.invalidate();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Leaves the refresh image in place while playing, so a tap on return reopens from the
        // arguments; refreshPreview also stops the downloader.
        if (isPlaying) {
            refreshPreview();
        }
        super.onStop();
    }

    private void initViews(View view) {
        findSourceViews(view);
        findSeekViews(view);
        findMenuViews(view);
        // Runs last because it sizes and shows the views found by the three calls above.
        updateLayoutForOrientation();
    }

    private void initPlayerAndAnimations() {
        SoundPlayer.getInstance().load(0, R.raw.capture);
        // 横竖屏
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        // A square screen counts as portrait. For example, 1080 x 1920 gives true and 1920 x 1080
        // gives false.
        if (dm.widthPixels <= dm.heightPixels) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        //声音播放器
        soundPlayer = new SoundPlayer(getActivity());
        soundPlayer.load(0, R.raw.capture);
        // 场景变化动画
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the hide finishes in landscape, the menu is gone and the timer stopped, so
                // the next tap shows the menu again with a fresh count.
                if (isPortrait) {
                } else {
                    twoMenuHor.setVisibility(View.GONE);
                    stopMenuTimer();
                }
            }

        });
    }

    /**
     * 查找视频图片视图
     */
    private void findSourceViews(View view) {
        //主图片
        sourceParent = (LinearLayout) view.findViewById(R.id.source_parent);
        sourceParent.setBackgroundResource(R.drawable.livepreview_body_videobg_n);

        sourceView = (ImageView) view.findViewById(R.id.source);
        sourceView.setOnClickListener(this);

        if (isEmbedded) {
            sourceView.setImageBitmap(null);
        }
        smartPicText = (TextView) ((RelativeLayout) view.findViewById(R.id.smartpic_text_back)).findViewById(R.id.smartpic_text);

        // Each cell gets a click listener on its parent and a gesture listener on its image. The
        // sizes applied by relayoutCell here are recomputed when initViews later calls
        // updateLayoutForOrientation.
        for (int i = 0; i < 3; i++) {
            //子视频布局
            cellLayouts[i] = (LinearLayout) view.findViewById(gestureParentIds[i]);
            cellLayouts[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            cellLayouts[i].setOnClickListener(this);
            //子视频图片
            cellImages[i] = (GestureImageView) view.findViewById(gestureIds[i]);
            cellImages[i].setOnGestureClickListener(this);
            cellImages[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);

            relayoutCell(i);
        }

        //主视频布局
        relayoutCell(-1);
    }

    /**
     * 查找控制菜单视图
     */
    private void findMenuViews(View view) {

        menuLayout = (LinearLayout) view.findViewById(R.id.menu);
        menuCaptureImage = (ImageView) view.findViewById(R.id.menucapture);
        menuCaptureImage.setOnClickListener(this);
        menuCloseImage = (ImageView) view.findViewById(R.id.playback_menuclose);
        menuCloseImage.setOnClickListener(this);
        menuSwitchImage = (ImageView) view.findViewById(R.id.menuswitch);
        menuSwitchImage.setOnClickListener(this);

        if (isEmbedded) {
            menuCloseImage.setEnabled(false);
            // 76 of 255 is about 30 percent opacity, which marks the close button as disabled.
            menuCloseImage.setAlpha(76);
        }
        // 横屏菜单
        playbackHor = view.findViewById(R.id.playback_hor);
        twoMenuHor = (RelativeLayout) view.findViewById(R.id.playback_twomenu_hor);
        // A clickable menu consumes taps on its background, so they do not reach the picture
        // beneath it.
        twoMenuHor.setClickable(true);
        menuCaptureHorImage = (ImageView) view.findViewById(R.id.menucapture_hor);
        menuCaptureHorImage.setOnClickListener(this);
        menuCloseHorImage = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
        menuCloseHorImage.setOnClickListener(this);
        menuSwitchHorImage = (ImageView) view.findViewById(R.id.menuswitch_hor);
        menuSwitchHorImage.setOnClickListener(this);
        if (isEmbedded) {
            menuCloseHorImage.setEnabled(false);
            menuCloseHorImage.setAlpha(76);
        }
    }

    /**
     * 查找动态播放时间视图
     */
    private void findSeekViews(View view) {
        playBackControl = (LinearLayout) view.findViewById(R.id.playBackControl);
        seekBar = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        startTimeText = (TextView) view.findViewById(R.id.playBackStartTime);
        endTimeText = (TextView) view.findViewById(R.id.playBackEndTime);
        // The popup text is built in code and wrapped in a PopupWindow sized to its content.
        timePopupText = new TextView(getActivity().getApplicationContext());
        timePopupText.setBackgroundResource(R.drawable.playback_body_timebg_n);
        timePopupText.setGravity(Gravity.CENTER);
        timePopupText.setPadding(0, 0, 0, 20);
        timePopupText.setText("00:00:00");
        timePopupText.setTextColor(0xFFFFFFFF);
        timePopup = new PopupWindow(timePopupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timePopup.setOutsideTouchable(true);

        playImage = (ImageView) view.findViewById(R.id.playBackPlay);
        playImage.setOnClickListener(this);
        zoomInImage = (ImageView) view.findViewById(R.id.zoomin);
        zoomInImage.setOnClickListener(this);
        zoomOutImage = (ImageView) view.findViewById(R.id.zoomout);
        zoomOutImage.setOnClickListener(this);

        // 横屏播放
        seekBarHor = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
        seekBarHor.setOnSeekBarChangeListener(this);
        startTimeHorText = (TextView) view.findViewById(R.id.playBackStartTime_hor);
        endTimeHorText = (TextView) view.findViewById(R.id.playBackEndTime_hor);

        playHorImage = (ImageView) view.findViewById(R.id.playBackPlay_hor);
        playHorImage.setOnClickListener(this);
        zoomInHorImage = (ImageView) view.findViewById(R.id.zoomin_hor);
        zoomInHorImage.setOnClickListener(this);
        zoomOutHorImage = (ImageView) view.findViewById(R.id.zoomout_hor);
        zoomOutHorImage.setOnClickListener(this);
    }

    /**
     * 重新布局视频列表
     *
     * @param index -1为主图,其他为小图
     */
    @SuppressWarnings("deprecation")
    private void relayoutCell(int index) {

        RelativeLayout.LayoutParams layoutParams; // 布局参数
        LinearLayout.LayoutParams imageParams;
        // Index -1 sizes the main picture and sets which cells are visible for the current layout
        // mode; 0 to 2 size a single cell.
        if (index == -1) {
            //主图片
            layoutParams = (RelativeLayout.LayoutParams) sourceParent.getLayoutParams();
            imageParams = (LinearLayout.LayoutParams) sourceView.getLayoutParams();
            if (isCompactLayout) { //显示一张大图
                // Compact mode makes the main picture twice the cell size. For example, cells of
                // 540 x 490 give a parent of 1080 x 980 and an image weight of 1076 with height
                // 976.
                layoutParams.width = cellWidth * 2;
                layoutParams.height = cellHeight * 2;
                sourceParent.setLayoutParams(layoutParams);

                // 由于设置了LinearLayout为小层布局,设置weight属性为宽度
                imageParams.weight = layoutParams.width - 4;
                imageParams.height = (layoutParams.height - 4);
                if (currentBitmap != null) {
                    // The bitmap is cleared first so the ImageView drops its old drawable before
                    // the same bitmap is set again; a recycled bitmap is never set back.
                    sourceView.setImageBitmap(null);
                    if (!currentBitmap.isRecycled())
                        sourceView.setImageBitmap(currentBitmap);
                }
                for (int i = 0; i < 3; i++) {
                    //隐藏子视频布局
                    cellLayouts[i].setVisibility(View.GONE);
                    cellImages[i].setVisibility(View.GONE);
                }
            } else { //显示四张图
                // Grid mode: the main picture takes one cell, and all three cells are shown with
                // the same bitmap on black.
                layoutParams.width = cellWidth;
                layoutParams.height = cellHeight;
                sourceParent.setLayoutParams(layoutParams);

                // 由于设置了LinearLayout为小层布局,设置weight属性为宽度
                imageParams.weight = layoutParams.width - 4;
                imageParams.height = layoutParams.height - 4;
                if (currentBitmap != null) {
                    sourceView.setImageBitmap(null);
                    if (!currentBitmap.isRecycled())
                        sourceView.setImageBitmap(currentBitmap);
                }
                for (int i = 0; i < 3; i++) {
                    cellLayouts[i].setVisibility(View.VISIBLE);
                    cellImages[i].setVisibility(View.VISIBLE);
                    if (currentBitmap != null && !currentBitmap.isRecycled()) {
                        cellImages[i].setBitmap(currentBitmap);
                        cellImages[i].setBackgroundColor(getResources().getColor(R.color.black));
                    }
                }
            }
            sourceView.setLayoutParams(imageParams);
            sourceView.setScaleType(ScaleType.CENTER);
            // Bounds are adjusted only when a usable bitmap is shown.
            sourceView.setAdjustViewBounds(currentBitmap != null && !currentBitmap.isRecycled());
            sourceView.invalidate();
        } else {
            //子视频布局
            layoutParams = (RelativeLayout.LayoutParams) cellLayouts[index].getLayoutParams();
            //子视频图片
            imageParams = (LinearLayout.LayoutParams) cellImages[index].getLayoutParams();

            //布局参数
            layoutParams.width = cellWidth;
            layoutParams.height = cellHeight;
            cellLayouts[index].setLayoutParams(layoutParams);

            //图片参数
            imageParams.weight = layoutParams.width - 4;
            imageParams.height = layoutParams.height - 4;
            cellImages[index].setLayoutParams(imageParams);

            // In compact mode this leaves visibility alone; relayoutCell(-1) is what hides the
            // cells there.
            if (!isCompactLayout) { //显示大图需要隐藏窗口，显示四窗口
                cellLayouts[index].setVisibility(View.VISIBLE);
                cellImages[index].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 打开回放
     */
    private void openPlayback(Bundle args) {
        // Exits quietly when the activity is finishing or there is nothing to open.
        if (getActivity().isFinishing()) {
            return;
        }
        if (args == null) {
            return;
        }

        // Kept so handleSourceClick can reopen the same playback after a refresh.
        arguments = args;

        // The old snapshot is detached from the view before it is recycled, so the view never
        // draws a recycled bitmap.
        if (currentBitmap != null) {
            if (sourceView != null) {
                sourceView.setImageBitmap(null);
            }
            currentBitmap.recycle();
            currentBitmap = null;
        }

        int channelId = args.getInt("channelId", -1);
        Date startDate = (Date) args.getSerializable("startTime");
        Date endDate = (Date) args.getSerializable("endTime");
        final NET_TIME startTime;
        final NET_TIME endTime;
        // Without Date extras, the window is built from separate keys and the end time shares the
        // start's year, month and day. For example, startHour 9 and endHour 10 give a one-hour
        // window on that day; absent keys count as 0.
        if (startDate == null) {
            int startYear = args.getInt("year", 0);
            int startMonth = args.getInt("month", 0);
            int startDay = args.getInt("day", 0);
            int startHour = args.getInt("startHour", 0);
            int startMinute = args.getInt("startMinute", 0);
            int startSecond = args.getInt("startSecond", 0);
            int endHour = args.getInt("endHour", 0);
            int endMinute = args.getInt("endMinute", 0);
            int endSecond = args.getInt("endSecond", 0);
            startTime = new NET_TIME();
            startTime.dwYear = startYear;
            startTime.dwMonth = startMonth;
            startTime.dwDay = startDay;
            startTime.dwHour = startHour;
            startTime.dwMinute = startMinute;
            startTime.dwSecond = startSecond;
            endTime = new NET_TIME();
            endTime.dwYear = startYear;
            endTime.dwMonth = startMonth;
            endTime.dwDay = startDay;
            endTime.dwHour = endHour;
            endTime.dwMinute = endMinute;
            endTime.dwSecond = endSecond;
        } else {
            startTime = DateUtils.toNetTime(startDate);
            endTime = DateUtils.toNetTime(endDate);
        }

        final DeviceInfo targetDevice;
        // Channel ids at or above 1000000 are looked up in ChannelDao and DeviceDao with the
        // offset removed, so 1000012 becomes entity id 12. Smaller ids go to DeviceDao2.
        if (channelId >= 1000000) {
            ChannelEntity entity = ChannelDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getChannelEntityById(channelId - 1000000);
            DeviceEntity deviceEntity = entity == null ? null : DeviceDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getDeviceBySN(entity.getDeviceSN());
            targetDevice = deviceEntity == null ? null : deviceEntity.toDevice();
        } else {
            targetDevice = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
        }
        if (targetDevice == null) {
            showToastResource(R.string.push_chn_not_exist);
            return;
        }

        PartStatus ps = null;
        // The channel lookup uses the same id split as the device lookup above.
        if(channelId >= 1000000) {
            ps = ChannelDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getChannelEntityById(channelId-1000000).toChannel();
        }
        else {
            ps = ChannelDao2.getInstance().getChannelById(channelId);
        }
        if (ps == null) {
            showToastResource(R.string.push_chn_not_exist);
            return;
        }
        // The zone is passed to the downloader together with the device and the time window.
        final int zone = ps.getZone();

        // The fields are updated only here, so a failed lookup returns early and leaves the
        // previous window untouched.
        this.startTime = startTime;
        this.endTime = endTime;
        setParentLoading(true);
        showProgress(getString(R.string.common_msg_connecting), false);

        playbackPlayer = new RecordImageDownloader();
        playbackPlayer.setCallback(this);

        // Alarm-box events save to their own directory and get a tag.
        if (isAlarmBoxEvent) {
        	playbackPlayer.setSavePath(alarmBoxSnapshotPath);
            playbackPlayer.setSnapshotTag("alarmbox/");
        } else {
            playbackPlayer.setSavePath(playbackSnapshotPath);
        }

        // Starts the downloader off the UI thread. The callbacks below pass UI work back through
        // runOnUiThread or uiHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Devices with an id of 1000000 or more use startPlayback; smaller ids use
                // restartPlayback.
                if (targetDevice.getId() >= 1000000) {
                    playbackPlayer.startPlayback(targetDevice, zone, startTime, endTime);
                } else {
                    playbackPlayer.restartPlayback(targetDevice, zone, startTime, endTime);
                }
            }
        }).start();
    }

    /**
     * With isRefresh true, it only stops the player and shows the refresh image, keeping the
     * arguments for a retry. With false, it also clears the times, arguments and flags, resets the
     * views and deletes the playback snapshot directory.
     */
    private void resetPlayback(boolean isRefresh) {
        if (isRefresh) {
            refreshPreview();
            return;
        }
        if (playbackPlayer != null) {
            playbackPlayer.stop();
        }
        idleSeconds = 0;
        startTime = null;
        endTime = null;
        arguments = null;
        isPlaying = false;
        isLoading = false;
        setParentLoading(false);

        resetViews();
        dismissProgress();

        CommonUtils3.clearDirectory(playbackSnapshotPath);
    }

    private void releasePlayer() {
        if (playbackPlayer != null) {
            playbackPlayer.setCallback(null);
        }
        if (!isAlarmBoxEvent) {
        } else {
        }
    }

    /**
     * 刷新需要重新打开设备
     */
    private void refreshPreview() {
        if (playbackPlayer != null) {
            playbackPlayer.stop();
        }
        // Marks the refresh state that lets a tap on the main picture call
        // openPlayback(arguments).
        isLoading = true;
        idleSeconds = 0;
        setParentLoading(false);

        currentBitmap = null;
        seekBar.setProgress(0f);
        seekBarHor.setProgress(0f);
        sourceView.setImageBitmap(null);
        sourceView.setImageResource(R.drawable.livepreview_body_refresh_n);
        sourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);

        for (int i = 0; i < 3; i++) {
            cellImages[i].setBitmap(null);
            // The selected cell (i == selectedIndex - 1) keeps its highlighted background; the
            // others get the normal one.
            if (i == selectedIndex - 1) {
                cellImages[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
            } else {
                cellImages[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            }
        }

        sourceView.setScaleType(ScaleType.CENTER);
        sourceView.setAdjustViewBounds(false);
        sourceView.invalidate();
        playImage.setImageResource(R.drawable.playback_play_s);
        playHorImage.setImageResource(R.drawable.horizontal_playback_play_s);
        dismissProgress();
    }

    /**
     * 重播需要重新开启视频
     */
    private void replayPlayback() {
        // Same reset as refreshPreview, but it shows the replay image and leaves isLoading alone,
        // so the next tap reaches the needsReplay branch of handleSourceClick.
        if (playbackPlayer != null) {
            playbackPlayer.stop();
        }
        idleSeconds = 0;
        setParentLoading(false);

        currentBitmap = null;
        seekBar.setProgress(0f);
        seekBarHor.setProgress(0f);
        sourceView.setImageBitmap(null);
        sourceView.setImageResource(R.drawable.livepreview_body_replay_n);
        sourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);

        for (int i = 0; i < 3; i++) {
            cellImages[i].setBitmap(null);
            if (i == selectedIndex - 1) {
                cellImages[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
            } else {
                cellImages[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            }
        }

        sourceView.setScaleType(ScaleType.CENTER);
        sourceView.setAdjustViewBounds(false);
        sourceView.invalidate();
        playImage.setImageResource(R.drawable.playback_play_s);
        playHorImage.setImageResource(R.drawable.horizontal_playback_play_s);
        dismissProgress();
    }

    /**
     * 抓拍图片
     */
    private void takeSnapshot() {
        // Does nothing unless playback has started; a false return from saveSnapshot shows a
        // failure toast.
        if (playbackPlayer != null && isPlaying) {
            if (!playbackPlayer.saveSnapshot()) {
                showToastResource(R.string.preview_snapshot_failed);
            }
        }
    }

    /**
     * 暂停和播放
     */
    private void togglePlay() {
        // Calls only resume on the downloader. The play/pause icon changes when the downloader
        // reports back through onPlayingChanged.
        if (playbackPlayer != null && isPlaying) {
            playbackPlayer.resume();
        }
    }

    /**
     * 打开设备列表
     */
    private void openDeviceList() {
        // Blocks a second launch until onActivityResult clears the flag.
        if (deviceListOpen) {
            return;
        }
        ArrayList<Integer> openChannels = new ArrayList<Integer>();
        Intent intent = new Intent();

        // Sends an empty list of open channels, along with extras that tell the list activity
        // which screen and module opened it.
        intent.putIntegerArrayListExtra("openChannels", openChannels);
        intent.putExtra("type", "singleopen");
        //区别是哪个界面要打开设备列表
        intent.putExtra("source", "playpitcure");
        intent.putExtra("sourceModule", "sourcemoduledoor");
        intent.setClass(getActivity(), DeviceListPlaybackActivity.class);
        // Request code 102 must match the check in onActivityResult. When nested in another
        // fragment, the parent fragment starts the activity.
        if (getParentFragment() == null) {
            startActivityForResult(intent, 102);
        } else {
            getParentFragment().startActivityForResult(intent, 102);
        }
        deviceListOpen = true;
    }

    /**
     * 重置视图
     */
    private void resetViews() {
        // Posted to the UI thread, so callers on any thread can use it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentBitmap != null) {
                    if (sourceView != null) {
                        sourceView.setImageBitmap(null);
                    }
                    currentBitmap.recycle();
                    currentBitmap = null;
                }
                startTimeText.setText("00:00:00");
                startTimeHorText.setText("00:00:00");
                endTimeText.setText("00:00:00");
                endTimeHorText.setText("00:00:00");
                seekBar.reset();
                seekBarHor.reset();
                sourceView.setImageBitmap(null);
                sourceView.setImageResource(R.drawable.livepreview_body_openvideo_n);
                // Embedded instances show no placeholder image, only the background.
                if (isEmbedded) {
                    sourceView.setImageBitmap(null);
                }
                sourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);

                for (int i = 0; i < 3; i++) {
                    cellImages[i].setBitmap(null);
                    if (i == selectedIndex - 1) {
                        cellImages[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                    } else {
                        cellImages[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                    }
                }
                sourceView.setScaleType(ScaleType.CENTER);
                sourceView.setAdjustViewBounds(false);
                smartPicText.setText("");
                playImage.setImageResource(R.drawable.playback_play_s);
                playHorImage.setImageResource(R.drawable.horizontal_playback_play_s);
            }
        });
    }

    /**
     * 重置时间
     */
    private void clearTimeViews() {
        // Called when setTimeRange has no start time; it zeroes both bars and all four time
        // labels.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.reset();
                seekBarHor.reset();
                startTimeText.setText("00:00:00");
                startTimeHorText.setText("00:00:00");
                endTimeText.setText("00:00:00");
                endTimeHorText.setText("00:00:00");
                seekBar.invalidate();
                seekBarHor.invalidate();
            }
        });
    }

    /**
     * 展示、隐藏播放控制菜单
     */
    private void showMenuAnimated() {
        // Landscape only: hides the bottom menu when visible; otherwise shows it and restarts the
        // idle count.
        if (isPortrait) {

        } else {
            if (twoMenuHor.getVisibility() == View.VISIBLE) { //底部控制菜单可见的隐藏
                twoMenuHor.startAnimation(hideAnimation);
            } else { //底部控制菜单不可见的显示
                twoMenuHor.setVisibility(View.VISIBLE);
                twoMenuHor.startAnimation(showAnimation);
                startMenuTimer();
            }
        }
    }

    /**
     * 横屏.开启控制菜单计时
     */
    private void startMenuTimer() {
        if (isPortrait) {

        } else {
            idleSeconds = 0;
            menuTimerRunning = true;
            // Creates a thread only when none is stored. With a running thread, it just resets the
            // count and keeps the flag set.
            if (menuTimer == null) {
                menuTimer = new AutoHideThread();
                menuTimer.start();
            }
        }
    }

    /**
     * 横屏.停止控制菜单计时
     */
    private void stopMenuTimer() {
        if (isPortrait) {

        } else {
            menuTimerRunning = false;
            idleSeconds = 0;
            twoMenuHor.clearAnimation();
            // Dropping the reference makes any running AutoHideThread leave its loop after its
            // current sleep.
            menuTimer = null;
        }
    }

    /**
     * 操作时顺延隐藏动画
     */
    private void resetHideAnimation() {
        if (isPortrait) {

        } else {
            // Resets the hide animation and the idle count, so user activity postpones the
            // automatic hide.
            hideAnimation.reset();
            idleSeconds = 0;
        }
    }

    /**
     * 横屏控制菜单自动隐藏
     */
    private class AutoHideThread extends Thread {

        @Override
        public void run() {
            // Stops when the flag is cleared or another thread has replaced this one in menuTimer,
            // so at most one thread keeps counting.
            while (menuTimerRunning && menuTimer == this) {
                idleSeconds++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Fires once, when the count equals 5; the count keeps rising afterwards, so it
                // does not fire again until reset. A tap at second 3 resets the count to 0, and
                // the hide then comes 5 seconds later.
                if (idleSeconds == 5) {
                    // The Handler is created on the fragment's thread, so the posted animation
                    // runs on the UI thread rather than the timer thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isPortrait) {
                            } else {
                                twoMenuHor.startAnimation(hideAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 横竖屏切换时的菜单显示
     */
    private void showLandscapeMenu() {
        // Landscape hides the portrait menu and control bar, then animates in the landscape menu
        // and starts the idle timer.
        playbackHor.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.GONE);
        playBackControl.setVisibility(View.GONE);
        twoMenuHor.setVisibility(View.VISIBLE);
        twoMenuHor.startAnimation(showAnimation);
        startMenuTimer();
    }

    private void showPortraitMenu() {
        playbackHor.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
        playBackControl.setVisibility(View.VISIBLE);
        twoMenuHor.setVisibility(View.GONE);
        stopMenuTimer();
    }

    /**
     * 更新播放图标
     */
    private void updatePlayIcon(final int playState) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0 shows the pause icon, 1 to 4 show the play icon, and any other value leaves
                // the icons as they are. onPlayingChanged sends 0 when its flag is true and 2
                // otherwise; onPlaybackEnd sends 1.
                switch (playState) {
                    case 0:
                        playImage.setImageResource(R.drawable.playback_pause_s);
                        playHorImage.setImageResource(R.drawable.horizontal_playback_pause_s);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        playImage.setImageResource(R.drawable.playback_play_s);
                        playHorImage.setImageResource(R.drawable.horizontal_playback_play_s);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Codes 1 to 5 and 7 arrive through onError; 0 comes from onPlayStarted and 6 from
     * onPlaybackEnd.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving while the fragment is not visible are dropped.
            if (!isVisible()) {
                return;
            }

            switch (msg.what) {
                // Codes 4 and 7 do a full reset and then show a reason; code 5 refreshes, keeping
                // the arguments so a tap can retry.
                case 4: {
                    resetPlayback(false);
                    smartPicText.setText(R.string.push_chn_not_exist);
                }
                break;
                case 5: {
                    resetPlayback(true);
                    smartPicText.setText(R.string.dev_state_disconnected);
                }
                break;
                case 7: {
                    resetPlayback(false);
                    smartPicText.setText(R.string.common_msg_no_permission);
                }
                break;
                // The device-channel label from onPlayStarted. Clearing isLoading stops a
                // main-picture tap from reopening playback.
                case 0:
                    smartPicText.setText((String) msg.obj);
                    isLoading = false;
                    break;
                // No record gives a full reset; codes 2 and 3 refresh so the user can retry. Only
                // code 3 reads the error code from arg1.
                case 1:
                    showToastResource(R.string.pb_no_record);
                    resetPlayback(false);
                    break;
                case 2:
                    showToastResource(R.string.local_file_clould_download_failed);
                    resetPlayback(true);
                    break;
                case 3: {
                    int errorCode = msg.arg1;
                    showToast(ErrorMessageUtils.getErrorMessage(errorCode, getActivity()));
                    resetPlayback(true);
                }
                break;
                // Playback ended: needsReplay routes the next picture tap to togglePlay.
                case 6:
                    needsReplay = true;
                    replayPlayback();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void prepareExit() {
        LogHelper.d("PlaybackPictureFragment", "返回键退出程序回调：图片回放界面", null);
        // Same teardown as onDestroy, done early when the host activity exits.
        resetPlayback(false);
        releasePlayer();
        if (playbackPlayer != null) {
            playbackPlayer.destroy();
        }
    }

    @Override
    public void onError(int message, int errorCode) {
        // Forwards to uiHandler so the UI work runs on its thread. The message code becomes what,
        // and the error code becomes arg1.
        Message msg = uiHandler.obtainMessage();
        msg.what = message;
        msg.arg1 = errorCode;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void handleHostMessage(Message msg) {
    }

    @Override
    public void onSeekStop(DVRSeekBar view) {
        // Restarts the idle timer that onSeekStart stopped, and removes the time popup.
        startMenuTimer();
        timePopup.dismiss();

        if (isPlaying && playbackPlayer != null) {
            // The target is the bar's progress added to the start timestamp, so progress 90 seeks
            // 90 DateUtils timestamp units after startTime. The sum is narrowed to int for seek.
            long t = (long) view.getProgress() + DateUtils.toTimestamp(startTime);
            playbackPlayer.seek((int) t);
        }
    }

    @Override
    public void onSeekProgress(DVRSeekBar view, float downX, float moveX) {
        // The popup follows the touch x, shifted left by half its width and right by half the
        // slider width, at the y fixed in onSeekStart.
        int x = (int) downX + seekBarLocation[0] - popupOffset;
        // Passing -1 for width and height keeps the popup's current size.
        timePopup.update(x + sliderWidth / 2, popupY, -1, -1);

        if (isPlaying && startTime != null) {
            long t = (long) view.getProgress() + DateUtils.toTimestamp(startTime);
            Time time = new Time(t);
            timePopupText.setText(time.toShortString());
        }
    }

    @Override
    public void onSeekStart(DVRSeekBar view, float x, float y) {
        // Drawable sizes are read once, on the first drag.
        if (sliderWidth == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.playback_body_timebg_n);
            popupOffset = drawable.getIntrinsicWidth() / 2;

            Drawable drawableSlide = getResources().getDrawable(R.drawable.playback_body_slider_n);
            sliderWidth = drawableSlide.getIntrinsicWidth();
        }

        // Stops the idle timer so the menu stays up during the drag.
        stopMenuTimer();
        view.getLocationOnScreen(seekBarLocation);
        int popupX = (int) x + seekBarLocation[0] - popupOffset;

        // pupopY赋值
        popupY = seekBarLocation[1] - 26 - sliderWidth;
        timePopup.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.TOP | Gravity.LEFT, popupX + sliderWidth / 2, popupY);

        if (isPlaying && startTime != null) {
            long t = (long) view.getProgress() + DateUtils.toTimestamp(startTime);
            Time time = new Time(t);
            timePopupText.setText(time.toShortString());
        }
    }

    @Override
    public void onPlayStarted(DeviceInfo device, int channelIndex) {
        // Playing is marked, and progress dismissed, before the null check, so a null device still
        // leaves playback marked as started.
        isPlaying = true;
        dismissProgress();
        setParentLoading(false);

        if (device == null) {
            return;
        }

        String series = null;
        // The label lookup uses the same id split at 1000000 as openPlayback. A missing channel
        // means no label is sent.
        if (device.getId() >= 1000000) {
            ChannelEntity channel = ChannelDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getChannelBySNAndNum(device.getSn(), channelIndex);
            if (channel == null) {
                return;
            }
            // The label is the device name joined with "-" to the channel name, or with the
            // channel sn on the DeviceDao2 path.
            series = device.getDeviceName() + "-" + channel.getName();
        } else {
            PartStatus channel = ChannelDao2.getInstance().getChannel(device.getId(), channelIndex);
            if (channel == null) {
                return;
            }
            series = device.getDeviceName() + "-" + channel.getSn();
        }

        // Delivered as message 0, which sets the label and clears isLoading.
        Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = series;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onImagePath(final String path) {
        // Skipped when the fragment is detached; otherwise the decode and display run on the UI
        // thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSnapshot(path);
                }
            });
        }
    }

    private void showSnapshot(String path) {
        // A path that fails to decode leaves the views showing the previous image.
        currentBitmap = decodeBitmap(path);
        if (currentBitmap == null) {
            return;
        }

        sourceParent.invalidate();
        if (!currentBitmap.isRecycled())
            sourceView.setImageBitmap(currentBitmap);
        sourceView.setBackgroundColor(getResources().getColor(R.color.black));
        sourceView.setAdjustViewBounds(true);

        // Only grid mode copies the snapshot into the three cells; compact mode hides them.
        if (!isCompactLayout) {
            for (int i = 0; i < 3; i++) {
                if (!currentBitmap.isRecycled()) {
                    cellImages[i].setBitmap(currentBitmap);
                    cellImages[i].setBackgroundColor(getResources().getColor(R.color.black));
                }
            }
        }
    }

    @Override
    public void showRecordSegments(ArrayList<android.util.Pair<NET_TIME, NET_TIME>> recordSegments) {
        // Uses the window stored by openPlayback rather than anything passed in by the downloader.
        setTimeRange(startTime, endTime, recordSegments);
    }

    @Override
    public void onPlayingChanged(boolean isPause) {
        updatePlayIcon(isPause ? 0 : 2);
    }

    @Override
    public void onTimeChanged(int channelIndex, NET_TIME time) {
        updateProgress(time);
    }

    @Override
    public void onPlaybackEnd() {
        updatePlayIcon(1);
        // Returns the bar to the start, then message 6 puts the screen into the replay state.
        updateProgress(startTime);

        Message msg = uiHandler.obtainMessage();
        msg.what = 6;
        uiHandler.sendMessage(msg);
    }

    /**
     * 展示时间刻度,绘制seek片段（展示录像状态）
     */
    private void setTimeRange(final NET_TIME startTime, final NET_TIME endTime, ArrayList<Pair<NET_TIME, NET_TIME>> recordSegments) {
        // With no window, only the time views are cleared and no clips are drawn.
        if (startTime == null) {
            clearTimeViews();
            return;
        }

        // Every segment is drawn as an offset from the start time. For example, a segment from
        // start+600 to start+1200 becomes a clip from 600 to 1200 on a bar whose max is the window
        // length.
        long offset = DateUtils.toTimestamp(startTime);
        final long duration = DateUtils.toTimestamp(endTime) - offset;
        final String startStr = String.format(Locale.US, "%02d:%02d:%02d",
                startTime.dwHour, startTime.dwMinute, startTime.dwSecond);
        final String endStr = String.format(Locale.US, "%02d:%02d:%02d",
                endTime.dwHour, endTime.dwMinute, endTime.dwSecond);
        // The max and the clips are set on the calling thread; only the label text and the redraw
        // are posted to the UI thread.
        seekBar.setMax(duration);
        seekBarHor.setMax(duration);

        final ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
        new ClipRect(0L, 0L);
        int left;
        int right;
        for (android.util.Pair<NET_TIME, NET_TIME> pair : recordSegments) {
            left = (int) (DateUtils.toTimestamp(pair.first) - offset);
            right = (int) (DateUtils.toTimestamp(pair.second) - offset);
            rects.add(new ClipRect(left, right));
        }

        seekBar.setClipRects(rects);
        seekBarHor.setClipRects(rects);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startTimeText.setText(startStr);
                startTimeHorText.setText(startStr);

                endTimeText.setText(endStr);
                endTimeHorText.setText(endStr);

                seekBar.invalidate();
                seekBarHor.invalidate();

            }
        });
    }

    /**
     * 更新当前时间
     */
    private void updateProgress(final NET_TIME time) {
        // Updates are dropped once detached and skipped until a start time exists.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is not overwritten while either bar is pressed, so a drag is
                    // not pulled back by incoming time updates.
                    if (!seekBar.isPressed() && !seekBarHor.isPressed() && startTime != null) {
                        seekBar.setProgress(DateUtils.toTimestamp(time) - DateUtils.toTimestamp(startTime));
                        seekBarHor.setProgress(DateUtils.toTimestamp(time) - DateUtils.toTimestamp(startTime));
                    }
                }
            });
        }
    }

    /**
     * 加载图片,如果图片像素数大于10M,则加载一半大小
     */
    private Bitmap decodeBitmap(String path) {
        // Returns null for a null path, undecodable bounds or other exceptions. An
        // OutOfMemoryError triggers one retry at half size.
        Bitmap bitmap = null;
        if (path == null) {
            return null;
        }
        try {
            Options options = new Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;

            bitmap = BitmapFactory.decodeFile(path, options);
            // BitmapFactory reports -1 dimensions when the file cannot be decoded.
            if (options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }

            // The limit is 10485760 pixels. For example, 4000 x 3000 is 12000000, so inSampleSize
            // 2 decodes it at 2000 x 1500.
            final int MAXSIZE = 10 * 1024 * 1024;
            if (options.outWidth * options.outHeight > MAXSIZE) {
                options.inSampleSize = 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any result, so the device list can be opened again even after a cancel.
        deviceListOpen = false;
        // Only a successful result from the request made in openDeviceList opens playback.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {

            Bundle args = data.getExtras();
            if (null != args && !args.isEmpty()) {
                openPlayback(args);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored.
        if (CommonUtils3.isFastTap()) {
            return;
        }

        // Any handled click postpones the landscape menu's automatic hide.
        resetHideAnimation();
        switch (v.getId()) {
            case R.id.menuswitch:
            case R.id.menuswitch_hor:
                // Switches between one large picture and the four-picture grid, then relays out
                // the main picture and cell visibility.
                isCompactLayout = !isCompactLayout;
                relayoutCell(-1);
                break;
            case R.id.menucapture:
            case R.id.menucapture_hor:
                takeSnapshot();
                break;
            case R.id.zoomin:
            case R.id.zoomin_hor:
                // Zoom acts on the selected cell's image; nothing happens while the main picture
                // is selected.
                if (selectedIndex != 0) {
                    cellImages[selectedIndex - 1].bigger();
                }
                break;
            case R.id.zoomout:
            case R.id.zoomout_hor:
                if (selectedIndex != 0) {
                    cellImages[selectedIndex - 1].smaller();
                }
                break;
            case R.id.playback_menuclose:
            case R.id.playback_menuclose_hor:
                resetPlayback(false);
                break;
            case R.id.playBackPlay:
            case R.id.playBackPlay_hor:
                togglePlay();
                break;
            case R.id.source:
            case R.id.gesture1_parent:
            case R.id.gesture2_parent:
            case R.id.gesture3_parent:
                handleSourceClick(v);
                break;
            case R.id.gesture1:
            case R.id.gesture2:
            case R.id.gesture3:
                handleGestureClick(v);
                break;
        }
    }

    /**
     * 处理图片点击事件
     */
    private void handleSourceClick(View v) {
        // The replay state takes priority over every other tap and skips the menu toggle.
        if (needsReplay) {
            needsReplay = false;
            togglePlay();
            return;
        } else if (v.getId() == R.id.source && isLoading) {
            openPlayback(arguments);
        } else if (v instanceof ImageView) {
            if (!isEmbedded && !isPlaying) {
                openDeviceList();
            }
        } else {
            // The remaining views are the cell parents: the tapped one is highlighted, the
            // previous one reset, and the selection number set to i + 1.
            for (int i = 0; i < 3; i++) {
                if (v == cellLayouts[i] && selectedIndex != i + 1) { //点击了子图片
                    //背景图
                    cellLayouts[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                    cellImages[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                    if (selectedIndex != 0) {
                        cellLayouts[selectedIndex - 1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                        cellImages[selectedIndex - 1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                    }
                    //选择的窗口索引
                    selectedIndex = i + 1;
                    break;
                }
            }
        }
        // After any handled tap other than a replay, landscape toggles the bottom menu.
        if (isPortrait) {
        } else {
            showMenuAnimated();
        }
    }

    /**
     * 单个视频布局处理点击
     */
    private void handleGestureClick(View v) {
        // Tapping a cell image highlights only its parent layout. The previous selection, or the
        // main parent when selectedIndex is 0, is reset to the normal background.
        for (int i = 0; i < 3; i++) {
            if (v == cellImages[i] && selectedIndex != i + 1) {
                //设置背景图
                cellLayouts[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                if (selectedIndex == 0) {
                    sourceParent.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                } else {
                    cellLayouts[selectedIndex - 1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                }

                //选择窗口索引
                selectedIndex = i + 1;
                break;
            }
        }
        if (isPortrait) {
        } else {
            showMenuAnimated();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientations other than landscape and portrait keep the previous flag.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
        // Recomputes the cell sizes and swaps the menus before the superclass handles the change.
        updateLayoutForOrientation();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 根据横竖屏切换视频布局
     */
    private void updateLayoutForOrientation() {

        //屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Portrait subtracts the title, control bar and menu heights. If the rest is taller than
        // the screen width, cellHeight is cellWidth - 50; otherwise it is half the rest minus 50.
        // For example, 1080 x 1920 with 400 of bars leaves 1520, giving cells of 540 x 490.
        if (isPortrait) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //计算视频宽高
            int sceenHeight = screenHeight
                    - getResources().getDimensionPixelOffset(R.dimen.common_title_height)
                    - getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height)
                    - getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
            cellWidth = screenWidth / 2;
            cellHeight = (sceenHeight > screenWidth ? cellWidth : sceenHeight / 2) - 50;
            showPortraitMenu();
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //计算视频宽高
            cellHeight = screenHeight / 2
                    - getActivity().getResources().getDimensionPixelOffset(R.dimen.playback_picture_text_height) / 2;
            cellWidth = screenWidth / 2;
            showLandscapeMenu();
        }

        //重新布局
        for (int i = -1; i < 3; i++) {
            relayoutCell(i);
        }
    }

    /**
     * 主界面线程管理
     */
    private void setParentLoading(boolean isLoading) {
        // Only a PushEventsTabActivity host is told about the loading state.
        if (getActivity() instanceof PushEventsTabActivity) {
            ((PushEventsTabActivity) getActivity()).setSwitching(isLoading);
        }
    }
}
