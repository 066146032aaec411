/*
 * Shows the recorded playback of one camera channel as still frames, with a seek bar over the
 * recorded segments, play and pause, snapshot capture and zoomable copies of the frame. A channel
 * request arrives as a Bundle, either from the fragment arguments or from the channel picker's
 * result. showFromArguments resolves the device and channel, builds a PlaybackController and
 * starts replay on a background thread. The controller reports back through the PlaybackCallback
 * methods: status codes pass through uiHandler, and other updates are posted with runOnUiThread.
 * The layout switches between a fixed portrait menu and a landscape overlay that hides itself
 * after five idle seconds, and between one enlarged pane and the main pane plus three zoomable
 * panes.
 */
package com.mm.android.direct.cctv.playbackimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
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
import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.commonmodule.utility.MiscUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.commonmodule.widget.GestureImageView;
import com.mm.android.direct.commonmodule.widget.timebar.ClipRect;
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

public class PlaybackPictureFragment extends BaseFragment implements View.OnClickListener, PlaybackCallback, GestureImageView.OnGestureClickListener, CCTVMainActivity.ExitCallback, DVRSeekBar.SeekBarListener
{
    // pic
    private View playLayout;
    /**
     * Holds sourceImage. Its size comes from applyLayoutSize(-1), and handleGestureClick resets
     * its background when the selection moves off the main pane.
     */
    private LinearLayout sourceParent;
    private ImageView sourceImage;
    private TextView statusText;
    /**
     * Kept in step with GESTURE_IDS: entry i of each array belongs to the same pane, and
     * selectedIndex i + 1 refers to that pane.
     */
    private static final int[] GESTURE_PARENT_IDS = { R.id.gesture1_parent, R.id.gesture2_parent, R.id.gesture3_parent };
    private LinearLayout[] gestureParents = new LinearLayout[3];
    private static final int[] GESTURE_IDS = { R.id.gesture1, R.id.gesture2, R.id.gesture3 };
    private GestureImageView[] gestureViews = new GestureImageView[3];

    // menu item
    private LinearLayout menuLayout;
    /**
     * Root of the landscape overlay, shown instead of menuLayout and controlLayout when not in
     * portrait.
     */
    private View horizontalPlaybackView;
    /**
     * The landscape menu bar that slides in and out; the auto-hide timer acts on it.
     */
    private RelativeLayout twoMenuHor;
    private ImageView menuCapture;
    private ImageView menuCaptureHor;
    private ImageView menuClose;
    private ImageView menuCloseHor;
    private ImageView menuSwitch;
    private ImageView menuSwitchHor;

    // control item
    private LinearLayout controlLayout;
    private DVRSeekBar seekBar;
    private DVRSeekBar seekBarHor;
    private TextView startTimeText;
    private TextView startTimeTextHor;
    private TextView endTimeText;
    private TextView endTimeTextHor;
    /**
     * Floating label above the seek bar thumb that shows the time being dragged to; onSeekStart
     * opens it, onSeekProgress moves it and onSeekStop dismisses it.
     */
    private PopupWindow timePopup;
    private TextView timePopupText;
    private ImageView playButton;
    private ImageView zoomIn;
    private ImageView zoomOut;
    private ImageView playButtonHor;
    private ImageView zoomInHor;
    private ImageView zoomOutHor;

    // sound
    private SoundPlayer soundPlayer;

    // menu animation
    private Animation hideAnimation;
    private Animation showAnimation;

    // constants
    private static final String PLAYBACK_SNAPSHOT_DIR = StorageUtils.getExternalStoragePath() + "/" + "snapshot/playback/";
    /**
     * Capture folder used instead of PLAYBACK_SNAPSHOT_DIR when alarmBoxMode is set.
     */
    private static final String ALARM_SNAPSHOT_DIR = StorageUtils.getExternalStoragePath() + "/" + "snapshot/alarmboxplayback/";

    // 控制器
    private PlaybackController controller;
    /**
     * Read once from the "isAlarmBoxPushEvent" argument. It selects the capture folders, makes the
     * fragment load from its arguments at start, and skips registration with CCTVMainActivity.
     */
    private boolean alarmBoxMode;
    /**
     * The Bundle of the current load, kept so that a tap on the refresh icon can run
     * showFromArguments again; resetPlayback(false) clears it.
     */
    private Bundle lastArgs;
    /**
     * Bounds of the requested range. Seek bar progress is measured from segmentStart, and null
     * means nothing is loaded.
     */
    private NET_TIME segmentStart;
    private NET_TIME segmentEnd;

    // 标识变量
    private int halfWidth;
    private int itemHeight;
    /**
     * The latest decoded frame, shown by sourceImage and by all three gesture panes.
     */
    private Bitmap snapshot;

    // 控制变量
    private int popupY = 0;
    /**
     * Stays 0 until onSeekStart measures the slider drawable, so 0 also serves as the "not
     * measured yet" flag.
     */
    private int sliderThumbWidth = 0;
    /**
     * Becomes half the popup background width once measured; 40 is used only before that.
     */
    private int popupOffset = 40;
    /**
     * Seek bar position on screen, filled by getLocationOnScreen.
     */
    private int[] location = new int[2];
    /**
     * 0 selects the main pane and 1 to 3 select gestureViews[0] to [2]. The zoom buttons act only
     * when it is not 0.
     */
    private int selectedIndex = 0;
    /**
     * Seconds since the last click or auto-hide restart. It is written by both the UI thread and
     * AutoHideThread.
     */
    private int idleSeconds = 0;
    /**
     * Prevents a second picker launch before onActivityResult arrives.
     */
    private boolean pickerOpen = false;
    /**
     * Set when the host activity is not CCTVMainActivity. It disables the close buttons and the
     * picker, and makes the fragment load from its arguments at start.
     */
    private boolean standalone = false;
    /**
     * Taken from the screen size at start, then updated on each configuration change.
     */
    private boolean portrait = true;
    /**
     * True shows only the enlarged main pane; false also shows the three gesture panes.
     */
    private boolean singleView = true;
    /**
     * Loop condition of AutoHideThread.
     */
    private boolean timerRunning;
    /**
     * Set by onDeviceReady. Play, snapshot, seeking and the popup time act only while it is set.
     */
    private boolean playbackActive = false;
    /**
     * Set when playback ends (code 6) and cleared by the title message (code 0). Snapshots are
     * refused while it is set.
     */
    private boolean textPending = false;
    /**
     * Set by showRefresh, so that the next tap on sourceImage reloads lastArgs.
     */
    private boolean refreshPending = false;
    /**
     * Set when playback ends. The next tap on the main pane or on a gesture pane frame resumes
     * through togglePlay instead of doing its normal action.
     */
    private boolean replayRequested = false;
    /**
     * The one current timer thread; setting it to null tells a running thread to end.
     */
    private Thread autoHideThread;

    // 界面消息处理
    private Handler uiHandler = new Handler()
    {
        // Turns controller status codes from onStatusChanged, and codes 0 and 6 that this fragment
        // sends itself, into UI changes.
        public void handleMessage(Message msg)
        {
            // Messages that arrive while the fragment is not visible are dropped, so a code sent
            // while hidden is lost rather than applied later.
            if (!isVisible())
            {
                return;
            }

            switch (msg.what)
            {
                default:
                break;
                // Code 0 carries the device and channel title built in onDeviceReady, and it also
                // ends the replay and refresh states.
                case 0:
                textPending = false;
                String text = (String) msg.obj;
                statusText.setText(text);
                refreshPending = false;
                break;
                // Codes 1, 4 and 7 stop playback fully through resetPlayback(false) and discard
                // lastArgs. Codes 2, 3 and 5 keep lastArgs and show the refresh icon, so a tap
                // retries the same request.
                case 1:
                showToast(R.string.pb_no_record);
                resetPlayback(false);
                break;
                case 2:
                showToast(R.string.local_file_clould_download_failed);
                resetPlayback(true);
                break;
                case 3:
                // arg1 carries the error number that ErrorMessageUtils turns into text.
                int error = msg.arg1;
                showToast(ErrorMessageUtils.getErrorMessage(error, getActivity()));
                resetPlayback(true);
                break;
                // resetPlayback runs first because its clearDisplay empties statusText; setting
                // the text afterwards keeps the message visible.
                case 4:
                resetPlayback(false);
                statusText.setText(R.string.push_chn_not_exist);
                break;
                case 5:
                resetPlayback(true);
                statusText.setText(R.string.dev_state_disconnected);
                break;
                // Code 6 is sent by onPlaybackFinished. It shows the replay icon and blocks
                // snapshots until a title message arrives.
                case 6:
                replayRequested = true;
                textPending = true;
                showReplay();
                break;
                case 7:
                resetPlayback(false);
                statusText.setText(R.string.common_msg_no_permission);
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sizes one pane: -1 is the main pane and 0 to 2 are the gesture panes. Sizes come from
     * halfWidth and itemHeight, so updateLayoutMode must set those first; the inner view is made 4
     * pixels shorter than its frame.
     */
    private void applyLayoutSize(int i)
    {
        int width;
        int height;
        if (i == -1)
        {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) sourceParent.getLayoutParams();

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) sourceImage.getLayoutParams();
            // In single view the main pane doubles, for example from 540 by 490 to 1080 by 980,
            // and the gesture panes are hidden.
            if (singleView)
            {
                width = halfWidth * 2;
                height = itemHeight * 2;
                rlp.width = width;
                rlp.height = height;
                sourceParent.setLayoutParams(rlp);
                llp.weight = rlp.width - 4;
                llp.height = rlp.height - 4;
                if (snapshot != null)
                {
                    // The image is cleared first and set again only if the snapshot has not been
                    // recycled, because drawing a recycled Bitmap throws.
                    sourceImage.setImageBitmap(null);
                    if (!snapshot.isRecycled())
                    {
                        sourceImage.setImageBitmap(snapshot);
                    }
                }
                for (int j = 0; j < 3; j++)
                {
                    gestureParents[j].setVisibility(View.GONE);
                    gestureViews[j].setVisibility(View.GONE);
                }
            }
            else
            {
                width = halfWidth;
                height = itemHeight;
                rlp.width = width;
                rlp.height = height;
                sourceParent.setLayoutParams(rlp);
                llp.weight = rlp.width - 4;
                llp.height = rlp.height - 4;
                if (snapshot != null)
                {
                    sourceImage.setImageBitmap(null);
                    if (!snapshot.isRecycled())
                    {
                        sourceImage.setImageBitmap(snapshot);
                    }
                }
                // In multi view each gesture pane gets the same snapshot on a black background.
                for (int j = 0; j < 3; j++)
                {
                    gestureParents[j].setVisibility(View.VISIBLE);
                    gestureViews[j].setVisibility(View.VISIBLE);
                    if (snapshot != null)
                    {
                        if (!snapshot.isRecycled())
                        {
                            gestureViews[j].setBitmap(snapshot);
                            if (getResourcesSafe() != null)
                            {
                                gestureViews[j].setBackgroundColor(getResourcesSafe().getColor(R.color.black));
                            }
                        }
                    }
                }
            }
            sourceImage.setLayoutParams(llp);
            sourceImage.setScaleType(ImageView.ScaleType.CENTER);
            // Bounds are adjusted only while a live snapshot is shown, so placeholder icons keep
            // their own size.
            sourceImage.setAdjustViewBounds(snapshot != null && !snapshot.isRecycled());
            sourceImage.invalidate();
        }
        else
        {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) gestureParents[i].getLayoutParams();

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) gestureViews[i].getLayoutParams();
            width = halfWidth;
            height = itemHeight;
            rlp.width = width;
            rlp.height = height;
            gestureParents[i].setLayoutParams(rlp);
            llp.weight = rlp.width - 4;
            llp.height = rlp.height - 4;
            gestureViews[i].setLayoutParams(llp);
            // In single view a gesture pane keeps its new size, and its visibility is left to
            // applyLayoutSize(-1).
            if (!singleView)
            {
                gestureParents[i].setVisibility(View.VISIBLE);
                gestureViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    // 显示图片
    private void showFromArguments(Bundle extras)
    {
        // Loads a channel's recording for the range in extras and starts playback. A finishing
        // activity or null extras does nothing.
        if (getActivity().isFinishing())
        {
            return;
        }
        if (extras == null)
        {
            return;
        }
        // Stored before any check that can fail, so that a tap on the refresh icon can retry this
        // same request.
        lastArgs = extras;
        // The previous frame is recycled before a new load, freeing its memory at once.
        if (snapshot != null)
        {
            if (sourceImage != null)
            {
                sourceImage.setImageBitmap(null);
            }
            snapshot.recycle();
            snapshot = null;
        }

        int channelId = extras.getInt("channelId", -1);
        Date startTime = (Date) extras.getSerializable("startTime");
        Date endTime = (Date) extras.getSerializable("endTime");
        NET_TIME start = null;
        NET_TIME end = null;
        // Without Date extras, both ends use the same year, month and day fields, so a range such
        // as startHour 10 to endHour 11 lies within one day. Missing fields default to 0.
        if (startTime == null)
        {
            int year = extras.getInt("year", 0);
            int month = extras.getInt("month", 0);
            int day = extras.getInt("day", 0);
            int startHour = extras.getInt("startHour", 0);
            int startMin = extras.getInt("startMinute", 0);
            int startSec = extras.getInt("startSecond", 0);
            int endHour = extras.getInt("endHour", 0);
            int endMin = extras.getInt("endMinute", 0);
            int endSec = extras.getInt("endSecond", 0);
            start = new NET_TIME();
            start.dwYear = year;
            start.dwMonth = month;
            start.dwDay = day;
            start.dwHour = startHour;
            start.dwMinute = startMin;
            start.dwSecond = startSec;

            end = new NET_TIME();
            end.dwYear = year;
            end.dwMonth = month;
            end.dwDay = day;
            end.dwHour = endHour;
            end.dwMinute = endMin;
            end.dwSecond = endSec;
        }
        else
        {
            start = DateUtils.toNetTime(startTime);
            end = DateUtils.toNetTime(endTime);
        }
        int platChannelId;
        DeviceInfo device;
        // ids from 1000000 on refer to channels kept in the cloud database
        if (channelId >= 1000000)
        {
            // For example, channelId 1000123 looks up cloud channel 123, and its device is then
            // found by the channel's serial number.
            platChannelId = channelId - 1000000;
            ChannelEntity channelEntityById = ChannelDao.getInstance(getActivity(),
                    AppSession.getInstance().getUsername(3)).getChannelEntityById(platChannelId);
            DeviceEntity deviceEntity = channelEntityById == null ? null : DeviceDao.getInstance(getActivity(),
                    AppSession.getInstance().getUsername(3)).getDeviceBySN(channelEntityById.getDeviceSN());
            device = deviceEntity == null ? null : deviceEntity.toDevice();
        }
        else
        {
            device = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
        }
        // Without a device nothing is started, and the old frame has already been cleared.
        if (device == null)
        {
            showToast(R.string.push_chn_not_exist);
            return;
        }
        PartStatus partStatus;
        // The channel is looked up again to read its zone, which is passed to the replay call.
        if (channelId >= 1000000)
        {
            platChannelId = channelId - 1000000;
            ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(),
                    AppSession.getInstance().getUsername(3)).getChannelEntityById(platChannelId);
            partStatus = channelEntity.toChannel();
        }
        else
        {
            partStatus = ChannelDao2.getInstance().getChannelById(channelId);
        }
        if (partStatus == null)
        {
            showToast(R.string.push_chn_not_exist);
            return;
        }
        final int zone = partStatus.getZone();
        // The range is stored before replay starts, so progress and seek callbacks can measure
        // from segmentStart.
        segmentStart = start;
        segmentEnd = end;
        // Tells a push events host that a switch is under way and shows a progress dialog;
        // onDeviceReady or a reset undoes both.
        notifySwitching(true);
        showProgress(getString(R.string.common_msg_connecting), false);
        // Each load builds its own controller and registers this fragment as its view, so results
        // return through the PlaybackCallback methods.
        controller = new PlaybackController();
        controller.setView(this);
        if (alarmBoxMode)
        {
            controller.setSaveDirectory(ALARM_SNAPSHOT_DIR);
            // Alarm box captures use their own save folder and cache folder name.
            controller.setCacheFolder("alarmbox/");
        }
        else
        {
            controller.setSaveDirectory(PLAYBACK_SNAPSHOT_DIR);
        }

        // Final copies let the background thread read these values.
        final DeviceInfo target = device;
        final NET_TIME startCopy = start;
        final NET_TIME endCopy = end;
        new Thread(new Runnable()
        {
            public void run()
            {
                // The replay call depends on the device id: from 1000000 up startReplay is used,
                // and below it startReplayAsync. Both run on this new thread, off the UI thread.
                if (target.getId() >= 1000000)
                {
                    controller.startReplay(target, zone, startCopy, endCopy);
                }
                else
                {
                    controller.startReplayAsync(target, zone, startCopy, endCopy);
                }
            }
        }).start();
    }

    /**
     * Finds all views, then sizes the panes and shows the menu for the current orientation.
     * updateLayoutMode needs the menu views, so it runs last.
     */
    private void initViews(View view)
    {
        initSourceViews(view);
        initSeekBars(view);
        initMenuViews(view);

        updateLayoutMode();
    }

    // 更新播放进度
    private void updateProgress(final NET_TIME currentTime)
    {
        // Moves both seek bars to the frame time, measured from segmentStart: a start value of
        // 5000 and a frame value of 5300 give progress 300. The caller may be off the UI thread,
        // so the update is posted.
        if (getActivity() == null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // While the portrait bar is being dragged its progress is left alone, so the
                // user's drag position is not overwritten.
                if (!seekBar.isPressed())
                {
                    // A reset can clear segmentStart between posting and running, so it is checked
                    // here.
                    if (segmentStart == null)
                    {
                        return;
                    }
                    seekBar.setProgress((float) (DateUtils.toTimeValue(currentTime) - DateUtils
                            .toTimeValue(segmentStart)));
                    seekBarHor.setProgress((float) (DateUtils.toTimeValue(currentTime) - DateUtils
                            .toTimeValue(segmentStart)));
                }
            }
        });
    }

    /**
     * Makes both seek bars span the range and marks the recorded segments as clip rectangles
     * relative to the start. With start 1000 and end 4600 the maximum is 3600, and a segment from
     * 1200 to 1800 becomes a clip from 200 to 600. A null start clears the bars and labels
     * instead.
     */
    private void updateTimeRange(NET_TIME start, NET_TIME end, ArrayList<Pair<NET_TIME, NET_TIME>> segments)
    {
        if (start == null)
        {
            resetTimeViews();
            return;
        }
        long startTime = DateUtils.toTimeValue(start);
        long endTime = DateUtils.toTimeValue(end);

        long max = endTime - startTime;
        // Labels show zero-padded hours, minutes and seconds, so 9, 5 and 3 become 09:05:03;
        // Locale.US keeps the digits ASCII.
        final String startString = String.format(Locale.US, "%02d:%02d:%02d", start.dwHour,
                start.dwMinute, start.dwSecond);
        final String endString = String.format(Locale.US, "%02d:%02d:%02d", end.dwHour,
                end.dwMinute, end.dwSecond);
        seekBar.setMax((float) max);
        seekBarHor.setMax((float) max);
        ArrayList<ClipRect> clipRects = new ArrayList<ClipRect>();
        new ClipRect(0, 0);
        for (Pair<NET_TIME, NET_TIME> pair : segments)
        {
            int clipStart = (int) (DateUtils.toTimeValue(pair.first) - startTime);
            int clipEnd = (int) (DateUtils.toTimeValue(pair.second) - startTime);
            ClipRect clipRect = new ClipRect(clipStart, clipEnd);
            clipRects.add(clipRect);
        }
        seekBar.setClipRects(clipRects);
        seekBarHor.setClipRects(clipRects);
        // Bar values are set on the calling thread; only the text labels and the redraws are
        // posted to the UI thread.
        if (getActivity() == null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                startTimeText.setText(startString);
                startTimeTextHor.setText(startString);
                endTimeText.setText(endString);
                endTimeTextHor.setText(endString);
                seekBar.invalidate();
                seekBarHor.invalidate();
            }
        });
    }

    /**
     * Decodes an image file in two passes. The first reads only the size; the second decodes at
     * full size or, above 10485760 pixels, at half size in each direction. A 4000 by 3000 image
     * has 12000000 pixels, so it loads as 2000 by 1500. A null path or an unreadable size gives
     * null.
     */
    private Bitmap decodeBitmap(String path)
    {
        if (path == null)
        {
            return null;
        }
        Bitmap bmp = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true;
            bmp = BitmapFactory.decodeFile(path, options);
            if ((options.outWidth == -1) || (options.outHeight == -1))
            {
                return null;
            }
            long bmpSize = options.outWidth * options.outHeight;
            // 不能大于10M
            if (bmpSize > 10 * 1024 * 1024)
            {
                options.inSampleSize = 2;
            }
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(path, options);
        }
        catch (OutOfMemoryError e)
        {
            // When memory runs out, the decode is retried once at half size with fresh options; an
            // error during that retry is not caught here.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bmp = BitmapFactory.decodeFile(path, options);
        }
        catch (Exception e)
        {
            // Other exceptions are printed and null is returned, because bmp is still null after
            // the bounds pass.
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Sets both play buttons from a state code. 0 shows the pause icon while playback runs, 1 to 4
     * show the play icon, and any other code changes nothing. onPlayStateChanged sends 0 or 2, and
     * onPlaybackFinished sends 1.
     */
    private void updatePlayIcon(final int state)
    {
        if (getActivity() == null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                switch (state)
                {
                    case 0:
                    {
                        playButton.setImageResource(R.drawable.playback_pause_back_s);
                        playButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
                    }
                    break;
                    case 2:
                    case 3:
                    case 4:
                    case 1:
                    {
                        playButton.setImageResource(R.drawable.playback_play_back_s);
                        playButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Binds the main pane and the three gesture panes and sizes each one. halfWidth and itemHeight
     * are still 0 at this point, so updateLayoutMode sizes them again afterwards.
     */
    private void initSourceViews(View view)
    {
        playLayout = view.findViewById(R.id.smart_picture_play_layout);

        sourceParent = (LinearLayout) view.findViewById(R.id.source_parent);
        sourceParent.setBackgroundResource(R.drawable.livepreview_body_videobg_n);

        sourceImage = (ImageView) view.findViewById(R.id.source);
        sourceImage.setOnClickListener(this);
        if (standalone)
        {
            sourceImage.setImageBitmap(null);
        }
        // text
        RelativeLayout textLayer = (RelativeLayout) view.findViewById(R.id.smartpic_text_back);
        statusText = ((TextView) textLayer.findViewById(R.id.smartpic_text));

        for (int i = 0; i < 3; i++)
        {
            gestureParents[i] = ((LinearLayout) view.findViewById(GESTURE_PARENT_IDS[i]));
            gestureParents[i].setOnClickListener(this);

            gestureViews[i] = ((GestureImageView) view.findViewById(GESTURE_IDS[i]));
            gestureViews[i].setOnGestureClickListener(this);
            applyLayoutSize(i);
        }
        applyLayoutSize(-1);
    }

    /**
     * With doRefresh, the controller stops but lastArgs is kept, and the refresh icon allows a
     * retry. Without it, playback ends completely: the state, range and lastArgs are cleared, the
     * display returns to the open-video icon, and the playback capture folder is emptied.
     */
    private void resetPlayback(boolean doRefresh)
    {
        if (doRefresh)
        {
            showRefresh();
        }
        else
        {
            if (controller != null)
            {
                controller.stop();
            }
            this.idleSeconds = 0;
            segmentStart = null;
            segmentEnd = null;
            lastArgs = null;
            playbackActive = false;
            refreshPending = false;
            notifySwitching(false);
            clearDisplay();
            dismissProgress();
            MiscUtils.clearDirectory(PLAYBACK_SNAPSHOT_DIR);
        }
    }

    /**
     * Detaches this fragment from the controller and, outside alarm box mode, from
     * CCTVMainActivity, undoing the registrations made in showFromArguments and onCreate.
     * prepareExit and onDestroy call it before release.
     */
    private void releaseController()
    {
        if (controller != null)
        {
            controller.setView(null);
        }
        if (!alarmBoxMode)
        {
            CCTVMainActivity.instance.setCurrentFragment(null);
        }
    }

    private void initMenuViews(View view)
    {
        menuLayout = (LinearLayout) view.findViewById(R.id.menu);

        menuCapture = (ImageView) view.findViewById(R.id.menucapture);
        menuCapture.setOnClickListener(this);

        menuClose = (ImageView) view.findViewById(R.id.playback_menuclose);
        menuClose.setOnClickListener(this);
        menuSwitch = (ImageView) view.findViewById(R.id.menuswitch);
        menuSwitch.setOnClickListener(this);

        if (standalone)
        {
            menuClose.setEnabled(false);
            // 30 * 255 / 100 is 76 in integer arithmetic, about 30 percent opacity on the 0 to 255
            // scale, which greys out the close button.
            menuClose.setAlpha(30 * 255 / 100);
        }

        // horizontal playback menu
        horizontalPlaybackView = view.findViewById(R.id.playback_hor);
        horizontalPlaybackView.setOnClickListener(this);
        twoMenuHor = (RelativeLayout) view.findViewById(R.id.playback_twomenu_hor);

        menuCaptureHor = (ImageView) view.findViewById(R.id.menucapture_hor);
        menuCaptureHor.setOnClickListener(this);
        menuCloseHor = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
        menuCloseHor.setOnClickListener(this);
        menuSwitchHor = (ImageView) view.findViewById(R.id.menuswitch_hor);
        menuSwitchHor.setOnClickListener(this);

        if (standalone)
        {
            menuCloseHor.setEnabled(false);
            menuCloseHor.setAlpha(30 * 255 / 100);
        }
    }

    /**
     * Only a PushEventsTabActivity host is told about switching; any other host is left alone.
     */
    private void notifySwitching(boolean switching)
    {
        if (getActivity() instanceof PushEventsTabActivity)
        {
            ((PushEventsTabActivity) getActivity()).setSwitching(switching);
        }
    }

    /**
     * Must run before initViews, because updateLayoutMode reads portrait and the landscape menu
     * starts showAnimation. A square screen counts as portrait.
     */
    private void initSoundAndAnimations()
    {
        SoundPlayer.getInstance().load(0, R.raw.capture);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        portrait = metrics.widthPixels <= metrics.heightPixels;
        soundPlayer = new SoundPlayer(getActivity());
        soundPlayer.load(0, R.raw.capture);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);
        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            // The menu is set to GONE only after the slide-out finishes, and only in landscape.
            // The timer then stays stopped until showMenuAnimated or the end of a seek starts it
            // again.
            public void onAnimationEnd(Animation animation)
            {
                if (!portrait)
                {
                    twoMenuHor.setVisibility(View.GONE);
                    stopAutoHide();
                }
            }
        });
    }

    /**
     * Binds both seek bars, which share this fragment as their listener, and builds the time popup
     * with placeholder text.
     */
    private void initSeekBars(View view)
    {
        controlLayout = (LinearLayout) view.findViewById(R.id.playBackControl);
        seekBar = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar);
        seekBar.setOnSeekBarChangeListener(this);

        startTimeText = (TextView) view.findViewById(R.id.playBackStartTime);
        endTimeText = (TextView) view.findViewById(R.id.playBackEndTime);

        timePopupText = new TextView(getActivity().getApplicationContext());
        timePopupText.setBackgroundResource(R.drawable.playback_body_timebg_n);
        timePopupText.setGravity(Gravity.CENTER);
        timePopupText.setPadding(0, 0, 0, 20);
        timePopupText.setText("00:00:00");
        timePopupText.setTextColor(Color.WHITE);
        // The popup sizes to its text and background.
        timePopup = new PopupWindow(timePopupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timePopup.setOutsideTouchable(true);

        playButton = (ImageView) view.findViewById(R.id.playBackPlay);
        playButton.setOnClickListener(this);
        zoomIn = (ImageView) view.findViewById(R.id.zoomin);
        zoomIn.setOnClickListener(this);
        zoomOut = (ImageView) view.findViewById(R.id.zoomout);
        zoomOut.setOnClickListener(this);

        seekBarHor = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
        seekBarHor.setOnSeekBarChangeListener(this);
        startTimeTextHor = (TextView) view.findViewById(R.id.playBackStartTime_hor);
        endTimeTextHor = (TextView) view.findViewById(R.id.playBackEndTime_hor);
        playButtonHor = (ImageView) view.findViewById(R.id.playBackPlay_hor);
        playButtonHor.setOnClickListener(this);
        zoomInHor = (ImageView) view.findViewById(R.id.zoomin_hor);
        zoomInHor.setOnClickListener(this);
        zoomOutHor = (ImageView) view.findViewById(R.id.zoomout_hor);
        zoomOutHor.setOnClickListener(this);
    }

    /**
     * Recomputes pane sizes from the screen and shows the matching menu. In portrait, the usable
     * height is the screen height minus the title, control bar and menu heights. The pane height
     * is half of that, or halfWidth if that height exceeds the width, less 50. For example, 1080
     * by 1920 with 400 taken off leaves 1520, which is more than 1080, so panes are 540 by 490.
     * Landscape goes full screen and uses half the height minus half the text strip height.
     */
    private void updateLayoutMode()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // When the fragment is not attached no resources are available, so sizes and menus keep
        // their old values, but the panes are still re-applied.
        if (getResourcesSafe() != null)
        {
            if (portrait)
            {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                int totalHeight = height
                        - getResourcesSafe().getDimensionPixelOffset(R.dimen.common_title_height)
                        - getResourcesSafe().getDimensionPixelOffset(R.dimen.playback_controlbar_height)
                        - getResourcesSafe().getDimensionPixelOffset(R.dimen.common_menu_height);
                halfWidth = width / 2;
                itemHeight = totalHeight > width ? halfWidth : totalHeight / 2;
                itemHeight -= 50;
                showPortraitMenu();
            }
            else
            {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                itemHeight = height / 2
                        - getResourcesSafe().getDimensionPixelOffset(R.dimen.playback_picture_text_height)
                        / 2;
                halfWidth = width / 2;
                showHorizontalMenu();
            }
        }
        // Index -1 comes first: it sizes the main pane and sets gesture visibility, and then 0 to
        // 2 size the gesture panes.
        for (int i = -1; i < 3; i++)
        {
            applyLayoutSize(i);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        // Orientations other than landscape and portrait leave portrait unchanged, but the layout
        // is redone in every case.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            portrait = false;
        }
        else if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            portrait = true;
        }
        updateLayoutMode();
        super.onConfigurationChanged(config);
    }

    /**
     * Handles taps on the main pane and on gesture pane frames, in priority order. A pending
     * replay resumes playback. A main pane tap after a refresh reloads lastArgs. Any other main
     * pane tap opens the picker when nothing is playing and the fragment is not standalone. A
     * gesture frame tap selects that pane. In landscape, every path except the replay path also
     * toggles the menu.
     */
    private void handleSourceClick(View view)
    {
        if (replayRequested)
        {
            replayRequested = false;
            togglePlay();
            return;
        }
        if (view.getId() == R.id.source && refreshPending)
        {
            showFromArguments(lastArgs);
        }
        else if (view instanceof ImageView)
        {
            if (!standalone)
            {
                if (!playbackActive)
                {
                    openChannelPicker();
                }
            }
        }
        else
        {
            for (int i = 0; i < 3; i++)
            {
                if (view == gestureParents[i])
                {
                    // Selecting pane i highlights its frame and unhighlights the previously
                    // selected gesture frame. For example, with selectedIndex 2, a tap on frame 0
                    // resets frame 1 and sets selectedIndex to 1.
                    if (selectedIndex != i + 1)
                    {
                        gestureParents[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                        if (selectedIndex != 0)
                        {
                            gestureParents[(selectedIndex - 1)]
                                    .setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                        }
                        selectedIndex = (i + 1);
                    }
                }
            }
        }
        if (!portrait)
        {
            showMenuAnimated();
        }
    }

    private void showHorizontalMenu()
    {
        // The landscape layout shows the overlay, hides the portrait bars, slides the menu in and
        // starts the five-second timer.
        horizontalPlaybackView.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        twoMenuHor.setVisibility(View.VISIBLE);
        twoMenuHor.startAnimation(showAnimation);
        startAutoHide();
    }

    /**
     * Selects the tapped gesture pane for zooming. The frame of the previous selection, which is
     * the main pane's frame when selectedIndex is 0, returns to the normal background. Tapping the
     * pane that is already selected changes nothing.
     */
    private void handleGestureClick(View view)
    {
        for (int i = 0; i < 3; i++)
        {
            if (view == gestureViews[i])
            {
                if (selectedIndex != i + 1)
                {
                    gestureParents[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                    LinearLayout llayout;
                    if (selectedIndex == 0)
                    {
                        llayout = sourceParent;
                    }
                    else
                    {
                        llayout = gestureParents[(selectedIndex - 1)];
                    }
                    llayout.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                    selectedIndex = (i + 1);
                    break;
                }
            }
        }
        if (!portrait)
        {
            showMenuAnimated();
        }
    }

    // 竖屏模式
    private void showPortraitMenu()
    {
        // Portrait shows the fixed menu and control bars and hides the overlay; a hide posted by
        // the timer acts only in landscape.
        horizontalPlaybackView.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        twoMenuHor.setVisibility(View.GONE);
        stopAutoHide();
    }

    /**
     * Stops the controller and switches every pane to a placeholder while keeping lastArgs;
     * refreshPending makes the next main pane tap rerun showFromArguments. The snapshot reference
     * is dropped, the seek bars go back to 0, and the selected gesture frame keeps its highlight.
     */
    private void showRefresh()
    {
        if (controller != null)
        {
            controller.stop();
        }
        refreshPending = true;
        idleSeconds = 0;
        notifySwitching(false);
        snapshot = null;
        seekBar.setProgress(0.0F);
        seekBarHor.setProgress(0.0F);
        sourceImage.setImageBitmap(null);
        sourceImage.setImageResource(R.drawable.livepreview_body_refresh_n);
        sourceImage.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
        for (int i = 0; i < 3; i++)
        {
            gestureViews[i].setBitmap(null);
            if (i == selectedIndex - 1)
            {
                gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
            }
            else
            {
                gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            }
        }
        sourceImage.setScaleType(ImageView.ScaleType.CENTER);
        sourceImage.setAdjustViewBounds(false);
        sourceImage.invalidate();
        playButton.setImageResource(R.drawable.playback_play_back_s);
        playButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);

        dismissProgress();
    }

    // 重播
    private void showReplay()
    {
        // Performs the same reset as showRefresh, but shows the replay icon and leaves
        // refreshPending unchanged. The handler sets replayRequested, so the next pane tap resumes
        // through togglePlay.
        if (controller != null)
        {
            controller.stop();
        }
        idleSeconds = 0;
        notifySwitching(false);
        snapshot = null;
        seekBar.setProgress(0.0F);
        seekBarHor.setProgress(0.0F);
        sourceImage.setImageBitmap(null);
        sourceImage.setImageResource(R.drawable.livepreview_body_replay_n);
        sourceImage.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
        for (int i = 0; i < 3; i++)
        {
            gestureViews[i].setBitmap(null);
            if (i == selectedIndex - 1)
            {
                gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
            }
            else
            {
                gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            }
        }
        sourceImage.setScaleType(ImageView.ScaleType.CENTER);
        sourceImage.setAdjustViewBounds(false);
        sourceImage.invalidate();
        playButton.setImageResource(R.drawable.playback_play_back_s);
        playButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
        dismissProgress();
    }

    /**
     * Asks the controller to save the current frame, but only while playback is active and no
     * replay is pending; a false result shows a failure toast. A saved image path comes back
     * through onSnapshotTaken.
     */
    private void takeSnapshot()
    {
        if (controller != null)
        {
            if(!playbackActive){
                return;
            }
            if(textPending){
                return;
            }
            if (!controller.saveSnapshot())
            {
                showToast(R.string.preview_snapshot_failed);
            }
        }
    }

    /**
     * Ignored until onDeviceReady marks playback active; the controller decides whether the call
     * pauses or resumes.
     */
    private void togglePlay()
    {
        if (controller != null)
        {
            if(!playbackActive){
                return;
            }
            controller.togglePlay();
        }
    }

    /**
     * Opens the channel list for a single channel with request code 102, launched from the parent
     * fragment when there is one. The chosen channel's extras return in onActivityResult and go to
     * showFromArguments.
     */
    private void openChannelPicker()
    {
        if (!pickerOpen)
        {
            ArrayList<Integer> channelsId = new ArrayList<Integer>();
            Intent i = new Intent();
            i.putIntegerArrayListExtra("openChannels", channelsId);
            i.putExtra("type", "singleopen");
            i.putExtra("source", "playpitcure");
            i.setClass(getActivity(), DeviceListPlaybackActivity.class);
            if (getParentFragment() == null)
            {
                startActivityForResult(i, 102);
            }
            else
            {
                getParentFragment().startActivityForResult(i, 102);
            }
            // Set after the launch and cleared in onActivityResult, so repeated taps open only one
            // picker.
            pickerOpen = true;
        }
    }

    private void clearDisplay()
    {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise. It
        // recycles the current frame and restores the empty state: the open-video icon, zero times
        // and empty status text.
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (snapshot != null)
                {
                    if (sourceImage != null)
                    {
                        sourceImage.setImageBitmap(null);
                    }
                    snapshot.recycle();
                    snapshot = null;
                }
                startTimeText.setText("00:00:00");
                startTimeTextHor.setText("00:00:00");
                endTimeText.setText("00:00:00");
                endTimeTextHor.setText("00:00:00");

                seekBar.reset();
                seekBarHor.reset();
                sourceImage.setImageBitmap(null);
                sourceImage.setImageResource(R.drawable.livepreview_body_openvideo_n);
                if (standalone)
                {
                    sourceImage.setImageBitmap(null);
                }
                sourceImage.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                for (int i = 0; i < 3; i++)
                {
                    gestureViews[i].setBitmap(null);
                    if (i == selectedIndex - 1)
                    {
                        gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                    }
                    else
                    {
                        gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                    }
                }
                sourceImage.setScaleType(ImageView.ScaleType.CENTER);
                sourceImage.setAdjustViewBounds(false);
                statusText.setText("");
                playButton.setImageResource(R.drawable.playback_play_back_s);
                playButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
            }
        });
    }

    private void resetTimeViews()
    {
        // Clears only the seek bars and time labels, for a range without a start; the frame and
        // the status text stay.
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                seekBar.reset();
                seekBarHor.reset();
                startTimeText.setText("00:00:00");
                startTimeTextHor.setText("00:00:00");
                endTimeText.setText("00:00:00");
                endTimeTextHor.setText("00:00:00");

                seekBar.invalidate();
                seekBarHor.invalidate();
            }
        });
    }

    private void showMenuAnimated()
    {
        // In landscape this toggles the overlay menu. If the menu is shown, the hide animation
        // runs and its end listener hides it; if it is hidden, it slides in and the timer
        // restarts. Portrait ignores the call.
        if (!portrait)
        {
            if (twoMenuHor.getVisibility() == View.VISIBLE)
            {
                twoMenuHor.startAnimation(hideAnimation);
            }
            else
            {
                twoMenuHor.setVisibility(View.VISIBLE);
                twoMenuHor.startAnimation(showAnimation);
                startAutoHide();
            }
        }
    }

    private void startAutoHide()
    {
        // Restarts the idle count, and starts a timer thread only when none is current; an
        // existing thread keeps running and counts from 0 again. After stopAutoHide a new thread
        // is created, and the old one ends at its next check because it is no longer
        // autoHideThread.
        if (!portrait)
        {
            idleSeconds = 0;
            timerRunning = true;
            if (autoHideThread == null)
            {
                autoHideThread = new AutoHideThread();
                autoHideThread.start();
            }
        }
    }

    private void stopAutoHide()
    {
        // Clears the flag and the thread reference, so the running loop exits after its current
        // sleep, and cancels any animation on the menu. It acts only in landscape.
        if (!portrait)
        {
            timerRunning = false;
            idleSeconds = 0;
            twoMenuHor.clearAnimation();
            autoHideThread = null;
        }
    }

    private void resetHideAnimation()
    {
        // Called on every accepted click, so the menu gets five fresh idle seconds; the hide
        // animation is reset as well.
        if (!portrait)
        {
            hideAnimation.reset();
            idleSeconds = 0;
        }
    }

    /**
     * Counts idle seconds while timerRunning is set. The hide animation is posted only when the
     * count is exactly 5, so it fires once per count. Any click (resetHideAnimation) or
     * startAutoHide sets the count back to 0, which arms it again. The loop ends when
     * stopAutoHide clears timerRunning or this thread is no longer autoHideThread. The hide
     * animation's end listener calls stopAutoHide.
     */
    private class AutoHideThread extends Thread
    {
        private AutoHideThread()
        {
        }

        public void run()
        {
            while (timerRunning && autoHideThread == this)
            {
                // The count rises before the sleep. Starting from 0, the fifth pass sets it to 5
                // and, after that pass's second of sleep, posts the hide, about five seconds after
                // the reset. Counting continues past 5 without posting again.
                idleSeconds = (idleSeconds + 1);
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
                // The UI thread may reset idleSeconds during the sleep, in which case this check
                // sees the new value.
                if (idleSeconds == 5)
                {
                    uiHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            // The orientation may have changed while the hide was waiting, so
                            // portrait is checked again on the UI thread.
                            if (!portrait)
                            {
                                twoMenuHor.startAnimation(hideAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * This is the back-key exit path: a full reset runs first, then the controller is detached and
     * released.
     */
    @Override
    public void prepareExit()
    {
        LogHelper.d("PlaybackPictureFragment", "返回键退出程序回调：图片回放界面", null);
        resetPlayback(false);
        releaseController();
        if (controller != null)
        {
            controller.release();
        }
    }

    /**
     * May be called off the UI thread. The code and arg1 are handed to uiHandler, whose cases
     * define what each code does.
     */
    @Override
    public void onStatusChanged(int what, int arg1)
    {
        Message msg = uiHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        uiHandler.sendMessage(msg);
    }

    /**
     * Frame times go straight to updateProgress, which posts to the UI thread; the channel number
     * is not used.
     */
    @Override
    public void onTimeChanged(int channel, NET_TIME frameTime)
    {
        updateProgress(frameTime);
    }

    /**
     * Messages from the host are not handled.
     */
    @Override
    public void handleHostMessage(Message msg)
    {
    }

    /**
     * The seek target is segment start plus bar progress. Start 1000 with progress 300 seeks to
     * 1300. The idle timer stopped in onSeekStart restarts here.
     */
    @Override
    public void onSeekStop(DVRSeekBar arg0)
    {
        // The popup closes in every case; the seek reaches the controller only while playback is
        // active.
        startAutoHide();
        timePopup.dismiss();
        if (playbackActive && controller != null)
        {
            long progress = (long) arg0.getProgress();
            long startTime = DateUtils.toTimeValue(segmentStart);
            long seekTime = startTime + progress;
            controller.seekTo((int) seekTime);
        }
    }

    /**
     * Keeps the popup above the thumb, at the height fixed in onSeekStart. With the bar at screen
     * x 100, touch x 250, offset 40 and thumb width 30, the popup goes to 100 + 250 - 40 + 15 =
     * 325. The text shows the target time only while playback is active.
     */
    @Override
    public void onSeekProgress(DVRSeekBar arg0, float arg1, float arg2)
    {
        int x = location[0] + (int) arg1 - popupOffset;
        timePopup.update(x + sliderThumbWidth / 2, popupY, -1, -1);
        if (playbackActive)
        {
            if (segmentStart == null)
            {
                return;
            }
            long progress = (long) arg0.getProgress();
            long startTime = DateUtils.toTimeValue(segmentStart);
            long seekTime = startTime + progress;
            Time time = new Time(seekTime);
            timePopupText.setText(time.toShortString());
        }
    }

    /**
     * On the first drag the popup offset and thumb width are read from their drawables, and the
     * zero check limits this to once. The timer stops during the drag, and the popup opens 26
     * pixels plus one thumb width above the bar's top edge.
     */
    @Override
    public void onSeekStart(DVRSeekBar seekBar, float eventX, float eventY)
    {
        if (sliderThumbWidth == 0 && getResourcesSafe() != null)
        {
            Drawable timeBackground = getResourcesSafe().getDrawable(R.drawable.playback_body_timebg_n);

            popupOffset = (timeBackground.getIntrinsicWidth() / 2);
            Drawable sliderBackground = getResourcesSafe().getDrawable(
                    R.drawable.playback_body_slider_n);

            sliderThumbWidth = sliderBackground.getIntrinsicWidth();
        }
        stopAutoHide();
        seekBar.getLocationOnScreen(location);
        int x = location[0] + (int) eventX - popupOffset;
        int y = location[1] - 26 - sliderThumbWidth;
        popupY = y;
        timePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT
                | Gravity.TOP, x + sliderThumbWidth / 2, y);
        if (playbackActive)
        {
            if (segmentStart == null)
            {
                return;
            }
            long progress = (long) seekBar.getProgress();
            long startTime = DateUtils.toTimeValue(segmentStart);
            long seekTime = startTime + progress;
            Time time = new Time(seekTime);
            timePopupText.setText(time.toShortString());
        }
    }

    /**
     * Request code 102 matches openChannelPicker. An empty or absent bundle starts nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        pickerOpen = false;
        // pickerOpen is cleared whatever the result.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK)
        {
            Bundle lastData = data.getExtras();
            if (lastData != null && !lastData.isEmpty())
            {
                showFromArguments(lastData);
            }
        }
    }

    /**
     * A tap rejected by MiscUtils.isFastTap is ignored completely, including the idle reset; every
     * accepted tap first resets the idle count.
     */
    @Override
    public void onClick(View arg0)
    {
        if (MiscUtils.isFastTap())
        {
            return;
        }
        resetHideAnimation();
        switch (arg0.getId())
        {
            default:
            break;
            case R.id.zoomin:
            case R.id.zoomin_hor:
            if (selectedIndex != 0)
            {
                // Zooming acts on the selected gesture pane; with the main pane selected nothing
                // happens.
                gestureViews[(selectedIndex - 1)].bigger();
            }
            break;
            case R.id.zoomout:
            case R.id.zoomout_hor:
            if (selectedIndex != 0)
            {
                gestureViews[(selectedIndex - 1)].smaller();
            }
            break;
            case R.id.playBackPlay:
            case R.id.playBackPlay_hor:
            togglePlay();
            break;
            case R.id.playback_menuclose:
            case R.id.playback_menuclose_hor:
            resetPlayback(false);
            break;
            case R.id.playback_hor:
            showMenuAnimated();
            break;
            case R.id.menuswitch_hor:
            case R.id.menuswitch:
            // Switching view mode resizes the main pane, which also shows or hides the gesture
            // panes.
            singleView = !singleView;
            applyLayoutSize(-1);
            break;
            case R.id.menucapture_hor:
            case R.id.menucapture:
            takeSnapshot();
            break;
            case R.id.source:
            case R.id.gesture1_parent:
            case R.id.gesture2_parent:
            case R.id.gesture3_parent:
            handleSourceClick(arg0);
            break;
            case R.id.gesture1:
            case R.id.gesture2:
            case R.id.gesture3:
            handleGestureClick(arg0);
            break;
        }
    }

    /**
     * Any host other than CCTVMainActivity makes the fragment standalone. Outside alarm box mode
     * the fragment registers as CCTVMainActivity's current fragment, which releaseController
     * undoes. The screen is kept on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof CCTVMainActivity)
        {
        }
        else
        {
            standalone = true;
        }
        Bundle data = getArguments();
        if (data != null)
        {
            alarmBoxMode = data.getBoolean("isAlarmBoxPushEvent", false);
        }
        if (!alarmBoxMode)
        {
            CCTVMainActivity.instance.setCurrentFragment(this);
        }
        super.setLandscape(true);
        if (getActivity() != null)
        {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Order matters here: sound and animations are set up before the views, because laying out for
     * landscape starts the show animation. Standalone and alarm box modes load their channel from
     * the arguments at once; otherwise the channel comes from the picker.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.smart_picture, container, false);
        initSoundAndAnimations();
        initViews(layout);
        if ((standalone) || (alarmBoxMode))
        {
            Bundle data = getArguments();
            if (data != null && !data.isEmpty())
            {
                showFromArguments(data);
            }
        }
        return layout;
    }

    /**
     * Stops the timer loop and releases the controller; the view-level reset has already run in
     * onDestroyView.
     */
    @Override
    public void onDestroy()
    {
        timerRunning = false;
        autoHideThread = null;
        releaseController();
        if (controller != null)
        {
            controller.release();
        }
        super.onDestroy();
    }

    /**
     * resetPlayback(false) stops playback, recycles the frame and empties the capture folder when
     * the view goes away.
     */
    @Override
    public void onDestroyView()
    {
        // 重置参数
        resetPlayback(false);
        super.onDestroyView();
    }

    /**
     * Redraws the main pane when the fragment resumes.
     */
    @Override
    public void onResume()
    {
        sourceImage.invalidate();
        super.onResume();
    }

    /**
     * Leaving while playing switches to the refresh state, so that on return a tap on the main
     * pane reloads lastArgs.
     */
    @Override
    public void onStop()
    {
        if(playbackActive){
            showRefresh();
        }
        super.onStop();
    }
    
    /**
     * Returns the fragment's Resources only while it is attached, otherwise null; callers skip
     * resource work when the result is null.
     */
    private Resources getResourcesSafe(){
        if(isAdded()){
            return getResources();
        }
        return null;
    }
    /**
     * The saved image is decoded and shown on the UI thread.
     */
    @Override
    public void onSnapshotTaken(final String path)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    showSnapshot(path);
                }
            });
        }
    }

    /**
     * Decodes the capture and shows it on black in the main pane and, in multi view, in all three
     * gesture panes, which share the same bitmap. A failed decode leaves snapshot null and the
     * display unchanged.
     */
    private void showSnapshot(String path)
    {
        snapshot = decodeBitmap(path);
        if (snapshot != null)
        {
            // When the fragment is not attached, the decoded bitmap stays in snapshot but is not
            // shown.
            if (getResourcesSafe() == null)
            {
                return;
            }
            sourceParent.invalidate();
            if (!snapshot.isRecycled())
            {
                sourceImage.setImageBitmap(snapshot);
            }
            sourceImage.setBackgroundColor(getResourcesSafe().getColor(R.color.black));
            sourceImage.setAdjustViewBounds(true);
            if (!singleView)
            {
                for (int i = 0; i < 3; i++)
                {
                    if (!snapshot.isRecycled())
                    {
                        gestureViews[i].setBitmap(snapshot);
                        gestureViews[i].setBackgroundColor(getResourcesSafe().getColor(R.color.black));
                    }
                }
            }
        }
    }

    /**
     * The segment list is drawn against the range stored by showFromArguments.
     */
    @Override
    public void onSegmentsLoaded(ArrayList<Pair<NET_TIME, NET_TIME>> segments)
    {
        updateTimeRange(segmentStart, segmentEnd, segments);
    }

    @Override
    public void onPlayStateChanged(boolean playing)
    {
        updatePlayIcon(playing ? 0 : 2);
    }

    /**
     * Shows the play icon, moves both bars back to progress 0, then sends code 6 so the handler
     * shows the replay icon.
     */
    @Override
    public void onPlaybackFinished()
    {
        updatePlayIcon(1);
        updateProgress(segmentStart);
        Message msg = uiHandler.obtainMessage();
        msg.what = 6;
        uiHandler.sendMessage(msg);
    }

    /**
     * Marks playback active and clears the progress and switching state, even when device is null.
     * It then builds a "device-channel" title and sends it as code 0, which also clears
     * textPending and refreshPending. If the channel is not found, no title is sent.
     */
    @Override
    public void onDeviceReady(DeviceInfo device, int channel)
    {
        playbackActive = true;
        dismissProgress();
        notifySwitching(false);
        if (device == null)
        {
            return;
        }
        String text;
        if (device.getId() >= 1000000)
        {
            ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(),
                    AppSession.getInstance().getUsername(3)).getChannelBySNAndNum(
                    device.getSn(), channel);
            if (channelEntity == null)
            {
                return;
            }
            // Cloud channels use the channel's name; other channels use the PartStatus serial.
            text = device.getDeviceName() + "-" + channelEntity.getName();
        }
        else
        {
            PartStatus partStatus = ChannelDao2.getInstance()
                    .getChannel(device.getId(), channel);
            if (partStatus == null)
            {
                return;
            }
            text = device.getDeviceName() + "-" + partStatus.getSn();
        }
        Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = text;
        uiHandler.sendMessage(msg);
    }

}
