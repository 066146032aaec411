/*
 * Plays one local door recording in a single-cell PlayWindow through a LocalFilePlayer, which
 * reports back via the PlaybackEventListener callbacks here. The file comes from the "fileName"
 * extra, or otherwise from the intent data path, which must end in ".dav". Start and failure
 * outcomes go through messageHandler as codes 102 and 103, so the UI changes happen on the
 * handler's thread. Progress has two modes: ".mp4" files count one second per time callback from a
 * known duration, and other files map reported clock times onto the start/end range, which also
 * enables dragging the seek bar with a time popup.
 */
package com.mm.android.direct.door.localfile;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Api.FileCamera;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.android.direct.cctv.localfile.LocalFilePlayer;
import com.mm.android.direct.cctv.localfile.PlaybackEventListener;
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

public class DoorFilePlayBackActivity extends BaseActivity implements
		PlaybackEventListener, View.OnClickListener, DVRSeekBar.SeekBarListener {
	private LocalFilePlayer fileManager;
	private PlayWindow playWindow;
	private DVRSeekBar seekBar;
	private PopupWindow timePopup;
	private RelativeLayout rootLayout;
	private RelativeLayout titleLayout;
	private ImageView playButton, slowButton, captureButton;
	private TextView startTimeText, endTimeText, timeText;
	private Time startTime, endTime;

	private int channel = 0;

	/**
	 * True between onSeekStart and onSeekStop. While it is set, onPlaybackTime leaves the bar
	 * alone so playback ticks don't move the thumb under the user's finger.
	 */
	private boolean seeking = false;
	private int popupY = 0;
	/**
	 * Zero means the drawable widths haven't been measured yet. The first onSeekStart measures
	 * them and also overwrites popupOffset.
	 */
	private int thumbWidth = 0;
	private int popupOffset = 40;
	/**
	 * Filled by getLocationOnScreen in onSeekStart and reused by every onSeekProgress to place the
	 * popup.
	 */
	private int[] screenLocation = new int[2];

	private String fileName;
	private String title, toolbarText;

	/**
	 * Created while the activity is constructed, so messages are handled on that thread. The
	 * isFinishing check drops results that arrive after exit. Code 102 marks the window as
	 * started, and code 103 shows the refresh state and clears the time labels. Both save the text
	 * in toolbarText for onPlaybackFinished.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;

			String info;
			switch (msg.what) {
			case 102: // playback started
				int windowIndex = msg.arg1;
				info = (String) msg.obj;
				fileManager.onPlayStarted(windowIndex, info);
				refreshPlayIcon(windowIndex);
				toolbarText = info;
				break;

			case 103: // playback failed
				windowIndex = msg.arg1;
				info = (String) msg.obj;

				fileManager.showRefresh(windowIndex, info);
				resetTimeDisplay();
				toolbarText = info;
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Lets results from any thread reach messageHandler. The window index travels in arg1 and the
	 * text in obj.
	 */
	private void sendPlayerMessage(int windowIndex, String info, int what) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = windowIndex;
		msg.obj = info;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Used only for ".mp4". setMax runs on the calling thread, and the label and bar reset is
	 * posted to the UI thread. The start label's tag is reset to 0 so advanceProgress counts from
	 * zero again.
	 */
	private void setDuration(long seconds) {
		seekBar.setMax(seconds);
		final String duration = DateFormatter.formatDuration(seconds);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				seekBar.setDVR(false);
				seekBar.setProgress(0);
				startTimeText.setText("00:00:00");
				endTimeText.setText(duration);
				startTimeText.setTag(0);
				seekBar.invalidate();
			}

		});
	}

	/**
	 * Progress is the current time minus startTime, in seconds. For example, a start of 10:00:00
	 * and a current time of 10:01:30 give 90. The clip rect from 0 to 90 marks the played part.
	 * startTime is non-null here because onPlaybackTime checks it first.
	 */
	private void updateProgress(final Time currentTime) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int progress = (int) (currentTime.toSeconds() - startTime
						.toSeconds());
				ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
				rects.add(new ClipRect(0L, progress));
				seekBar.setClipRects(rects);
				seekBar.setProgress(progress);
			}

		});
	}

	/**
	 * The maximum is the range length, for example 3600 for a one-hour file. Unlike setDuration,
	 * the labels show clock times rather than 00:00:00 and a duration.
	 */
	private void showTimeRange(Time startTime2, Time endTime2) {
		long seconds = startTime2.toSeconds();
		long duration = endTime2.toSeconds() - seconds;

		final String start = startTime2.toShortString();
		final String end = endTime2.toShortString();
		seekBar.setMax(duration);

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				seekBar.setDVR(false);
				seekBar.setProgress(0);
				startTimeText.setText(start);
				endTimeText.setText(end);

				seekBar.invalidate();
			}

		});
	}

	/**
	 * Must run before initViews, because initPlayWindow hands fileManager to the PlayWindow and
	 * bindPlaybackControls reads fileName. A null fileName sends startPlayback to the intent data
	 * instead.
	 */
	private void initData() {
		fileManager = new LocalFilePlayer();
		fileManager.setFilePrefix("door/");
		fileManager.setFileTimeListener(this);
		SoundPlayer mPlayer = new SoundPlayer(this);
		mPlayer.load(0, R.raw.capture);
		fileManager.setSnapshotListener(mPlayer);
		fileName = getIntent().getStringExtra("fileName");
		title = getIntent().getStringExtra("name");
	}

	/**
	 * Shows the pause icon only while window windowID is actually playing, and the play icon in
	 * every other state.
	 */
	private void refreshPlayIcon(int windowID) {
		int status = playWindow.getPlayerStatus(windowID);
		if (status == PlayerComponentApi.STATUS_PLAYING)
			playButton
					.setBackgroundResource(R.drawable.playback_body_pause_n);
		else
			playButton
					.setBackgroundResource(R.drawable.livepreview_window_play_n);
	}

	private void initViews() {
		bindTitleViews();
		initPlayWindow();
		bindCaptureButton();
		bindPlaybackControls();
		// exitFullscreen calls adjustPlayWindowSize again after clearing the fullscreen flag, so
		// the size is set twice.
		adjustPlayWindowSize();
		exitFullscreen();

	}

	/**
	 * Status 0 gets the pause icon, 1 to 4 get the play icon, and any other value leaves the icon
	 * as it is.
	 */
	private void setPlayIcon(int status) {
		switch (status) {
		case 0:
			playButton
					.setBackgroundResource(R.drawable.playback_body_pause_n);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			playButton
					.setBackgroundResource(R.drawable.livepreview_window_play_n);
			break;
		default:
			break;
		}
	}

	private void bindTitleViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.file_playBackRoot);
		titleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
		titleLayout.setVisibility(View.VISIBLE);

		ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setOnClickListener(this);

		TextView cameraName = (TextView) findViewById(R.id.title_center);
		// The title shows the first entry of push_display_type, not the file name held in title.
		cameraName.setText(this.getResources().getStringArray(
				R.array.push_display_type)[0]);

	}

	private void initPlayWindow() {
		playWindow = (PlayWindow) findViewById(R.id.playwindow);
		// Window index 0 is the one used throughout, so stop, seek and exit all pass 0.
		playWindow.init(1, 1, 0);
		playWindow.setWindowListener(fileManager);
		playWindow.setPlayerEventListener(fileManager);
		playWindow.setCellSelected(0);
		playWindow.setUIControlMode(0, 1);
		playWindow.hideToolbarBitRateText(0);
		fileManager.setPlayWindow(playWindow);
		fileManager.saveSnapshot(1);
	}

	private void bindCaptureButton() {
		captureButton = (ImageView) findViewById(R.id.menu_capture);
		captureButton.setOnClickListener(this);

	}

	private void bindPlaybackControls() {

		seekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		startTimeText = (TextView) findViewById(R.id.file_playBack_startTime);
		endTimeText = (TextView) findViewById(R.id.file_playBack_endTime);

		playButton = (ImageView) findViewById(R.id.menu_play);
		playButton.setOnClickListener(this);

		slowButton = (ImageView) findViewById(R.id.menu_slow);
		slowButton.setOnClickListener(this);

		timeText = new TextView(getApplicationContext());
		timeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		timeText.setGravity(Gravity.CENTER);
		timeText.setPadding(0, 0, 0, 20);
		timeText.setText("00:00:00");
		timeText.setTextColor(Color.WHITE);
		timePopup = new PopupWindow(timeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		timePopup.setOutsideTouchable(true);

		// Touch seeking is turned off for ".mp4" files. Their startTime also stays null, so all
		// three seek callbacks return early anyway.
		if (fileName != null) {
			if (fileName.endsWith(".mp4")) {
				seekBar.setCanTouch(false);
			}
		}
	}

	private void exitFullscreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		adjustPlayWindowSize();
	}

	/**
	 * Sets the play window to full screen width with a height of width minus dis. For example, a
	 * 320x480 screen gives dis 60 and a 320x260 window. A 1080x1920 screen gives a 1080x1080
	 * window.
	 */
	private void adjustPlayWindowSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		int dis = 0;
		if (screenWidth < 480 && screenHeight < 800) {
			dis = 60;
		} else if (screenWidth < 800 && screenHeight < 480) {
			dis = 60;
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth - dis);
		playWindow.setLayoutParams(layoutParams);
	}

	/**
	 * Posted through messageHandler so the bar is changed on the handler's thread even when the
	 * caller is a player callback.
	 */
	private void resetSeekBar() {
		messageHandler.post(new Runnable() {
			public void run() {
				seekBar.setProgress(0);
				seekBar.reset();
			}
		});
	}

	private void resetTimeDisplay() {
		messageHandler.post(new Runnable() {

			@Override
			public void run() {
				seekBar.reset();
				startTimeText.setText("00:00:00");
				endTimeText.setText("00:00:00");
				seekBar.invalidate();
			}
		});
	}

	/**
	 * Stops window 0 and detaches its listener before finish, so the player stops reporting to
	 * fileManager while the activity closes.
	 */
	private void exitPlayback() {
		if (playWindow != null) {
			playWindow.stop(0);
			playWindow.setWindowListener(null);
		}
		resetTimeDisplay();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Static flag on PlayWindow, cleared before the base onCreate and before any window is
		// built.
		PlayWindow.isDoorMode = false;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		CommonUtils3.configOem(this);
		setContentView(R.layout.door_file_playback);

		initData();
		initViews();

		// Runs after initViews because the 102/103 message it sends touches playWindow and
		// playButton.
		startPlayback();
	}

	@Override
	protected void onDestroy() {
		if (this.playWindow != null) {
			this.playWindow.stop(0);
			this.playWindow.setWindowListener(null);
		}
		// Drops pending 102/103 messages and posted resets, so none of them run after seekBar is
		// released and set to null below.
		messageHandler.removeCallbacksAndMessages(null);
		if (this.seekBar != null) {
			this.seekBar.release();
			this.seekBar = null;
		}
		super.onDestroy();
	}

	private void advanceProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// For example, a tag of 4 becomes 5, the bar shows 0 to 5, and 5 is stored back in
				// the tag.
				int progress = 0;
				// The tag holds the elapsed count between calls; each onPlaybackTime adds exactly
				// one, whatever time it reports.
				if (startTimeText.getTag() == null) {
					progress = 0;
				} else {
					progress = (Integer) startTimeText.getTag();
				}
				progress++;
				ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
				rects.add(new ClipRect(0L, progress));
				seekBar.setClipRects(rects);
				seekBar.setProgress(progress);
				startTimeText.setTag(progress);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitPlayback();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A return of 1 means success and the message carries the title. Any other value, including
	 * the initial -1 when the path isn't ".dav", sends code 103 with the error text. For a path
	 * ".../clip01.dav", the title becomes "clip01".
	 */
	protected void startPlayback() {
		int ret = -1;
		if (fileName != null) {
			ret = fileManager.playFile(fileName);
		} else {
			String filePath = getIntent().getData().getPath();
			if (filePath.endsWith(".dav")) {
				title = filePath.substring(filePath.lastIndexOf("/") + 1,
						filePath.lastIndexOf("."));
				ret = fileManager.playFile(filePath);
			} else {
				Toast toast = Toast.makeText(this, R.string.davplayer_notice,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		title = title == null ? "" : title;
		String info = ret == 1 ? title
				: ErrorMessageUtils.getErrorMessage(ret, this);
		sendPlayerMessage(0, info,
				ret == 1 ? 102
						: 103);
	}

	@Override
	public void onOpenClick(int windowIndex) {

	}

	@Override
	public void onConnectionChange(boolean isConnected) {

	}

	@Override
	public void onFishEyeChanged(boolean isOn) {

	}

	@Override
	public void onDeviceMessage(String message, int arg1, int arg2) {

	}

	@Override
	public void onFullScreenChange(boolean isFullScreen, int streamType) {
		if (!isFullScreen) {
			onSpeedChanged(streamType);
		}

	}

	@Override
	public void onMoveWindowBegin(int windowIndex) {

	}

	@Override
	public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
		return false;
	}

	@Override
	public void onMovingWindow(int windowIndex, float x, float y) {

	}

	@Override
	public void onPageChange(int pageCount, int pageIndex, int direction) {

	}

	/**
	 * A window without a camera counts as a failure. msgCode 1 with extValue 0 reports the start
	 * with the title, while msgCode 1 with any other extValue sends nothing. Every other code
	 * reports failure.
	 */
	@Override
	public void onPlayerResult(int windowIndex, int msgCode, int extValue) {
		FileCamera camera = (FileCamera) playWindow.getCamera(windowIndex);
		if (camera == null) {
			String info = ErrorMessageUtils.getErrorMessage(msgCode, this);
			sendPlayerMessage(windowIndex, info, 103);
			return;
		}

		if (msgCode == 1) {

			if (extValue ==0)
				sendPlayerMessage(windowIndex, title, 102);

		} else {
			String info = ErrorMessageUtils.getErrorMessage(msgCode, this);
			sendPlayerMessage(windowIndex, info, 103);
		}
	}

	@Override
	public void onSpeedChangeStart() {

	}

	/**
	 * resetSeekBar is posted to the handler, and the rest runs on the UI thread. It stops and
	 * hides window 0, resets the speed icon and the flashing, puts the window into REPLAY state
	 * and restores the toolbar text saved by the handler.
	 */
	@Override
	public void onPlaybackFinished(final int windowIndex) {
		if(isFinishing()){
			return;
		}
			resetSeekBar();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					playWindow.stop(0);
					playWindow.hidePlayRander(0);
					fileManager.setSpeedIcon(windowIndex,
							2, 1.0F);
					playWindow.stopToolbarBtnFlash(windowIndex, 0,
							IWindowComponent.FlashMode.Normal);
					refreshPlayIcon(windowIndex);
					fileManager.setWindowState(PlayerController.WindowState.REPLAY, 0, null);
					if (toolbarText != null)
						playWindow.setToolbarText(
								playWindow.getSelectedWindowIndex(), toolbarText);
				}
			});
		
	}

	@Override
	public void onSpeedChangeEnd() {

	}

	@Override
	public void onPlayStateChanged(int windowIndex, int status) {
		setPlayIcon(status);
	}

	@Override
	public void onPlayFailed(int windowIndex, int streamBitrate,
			int dataBitrate) {
	}

	@Override
	public void onRefreshClick(int windowIndex) {

	}

	@Override
	public void onLockClick(int windowIndex) {
	}

	@Override
	public void onCloudReplay(int windowIndex) {
	}

	@Override
	public void onRecordStop(int arg0, int arg1) {

	}

	@Override
	public void onSelectWinIndexChange(int windowIndex, int status) {

	}

	@Override
	public void onStreamPlayed(final int windowIndex) {
	}

	@Override
	public void onStreamStartRequest(int arg0) {

	}

	@Override
	public void onStreamStateChange(int streamType, boolean isAudioOpened,
			int windowIndex) {

	}

	@Override
	public void onPlaybackTime(int windowIndex, Time time) {
		// ".mp4" files ignore the reported time and just add one tick.
		if (fileName != null) {
			if (fileName.endsWith(".mp4")) {
				advanceProgress();
				return;
			}
		}

		// Non-".mp4" progress needs both ends of the range from onTimeRangeChanged, and it is
		// skipped while the user drags the bar.
		if (startTime == null) {
			return;
		}
		if (endTime == null) {
			return;
		}
		if (seeking)
			return;

		updateProgress(time);

	}

	@Override
	public void onTimeRangeChanged(int windowIndex, Time startTime2,
			Time endTime2) {
		// For ".mp4" only the length is used. startTime and endTime stay unset, which keeps the
		// seek and time callbacks on the tick path.
		if (fileName != null) {
			if (fileName.endsWith(".mp4")) {
				long seconds = endTime2.toSeconds() - startTime2.toSeconds();
				setDuration(seconds);
				return;
			}
		}
		this.startTime = startTime2;
		this.endTime = endTime2;
		showTimeRange(startTime2, endTime2);

	}

	@Override
	public void onWindowClose(int arg0) {

	}

	@Override
	public void onWindowRefresh(int windowIndex) {
	}

	@Override
	public void onWindowSelected(int arg0) {

	}

	@Override
	public void onWindowStopped(int windowIndex) {
		resetTimeDisplay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			exitPlayback();
			break;
		case R.id.menu_capture:
			// Taps that come too quickly after the last one are ignored, so a double tap doesn't
			// take two snapshots.
			if (CommonUtils3.isFastTap()) {
				break;
			}
			fileManager.requestSnapshot(channel,
					playWindow.getSelectedWindowIndex());
			break;
		case R.id.menu_play:
			fileManager.togglePlay(playWindow.getSelectedWindowIndex());
			break;
		case R.id.menu_slow:
			fileManager.changeSpeed(playWindow.getSelectedWindowIndex(), false,
					toolbarText);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only a window that is playing, and sets the playback_play_s icon directly instead
		// of going through refreshPlayIcon.
		if (playWindow.getPlayerStatus(playWindow.getSelectedWindowIndex()) == PlayerComponentApi.STATUS_PLAYING) {
			fileManager.pauseWindow(playWindow.getSelectedWindowIndex());
			playButton.setBackgroundResource(R.drawable.playback_play_s);
		}
	}

	@Override
	public void onSeekStart(DVRSeekBar volumeBar, float x, float y) {
		if (startTime == null) {
			return;
		}
		seeking = true;
		// The drawable widths are read once. popupOffset becomes half the time background's width
		// so the popup centres on the touch point.
		if (thumbWidth == 0) {
			popupOffset = this.getResources()
					.getDrawable(R.drawable.playback_body_timebg_n)
					.getIntrinsicWidth() / 2;
			thumbWidth = this.getResources()
					.getDrawable(R.drawable.thumb).getIntrinsicWidth();
		}
		volumeBar.getLocationOnScreen(screenLocation);
		int popupX = (int) x + screenLocation[0] - popupOffset;
		// Places the popup above the bar by 26 pixels plus the thumb width. For example, a bar at
		// screen y 900 with a 40-pixel thumb gives popupY 834.
		popupY = screenLocation[1]
				- 26 - thumbWidth;
		timePopup.showAtLocation(rootLayout, Gravity.TOP | Gravity.LEFT,
				popupX + thumbWidth / 2, popupY);
	}

	@Override
	public void onSeekStop(DVRSeekBar volumeBar) {
		if (startTime == null) {
			return;
		}
		// Converts the bar position into an absolute time. For example, a start of 36000 s and
		// progress 120 seek window 0 to 36120.
		long seconds = (long) volumeBar.getProgress();
		long seekTime = startTime.toSeconds() + seconds;
		fileManager.seekWindow(0, seekTime);
		seeking = false;
		timePopup.dismiss();

	}

	@Override
	public void onSeekProgress(DVRSeekBar volumeBar, float x, float y) {
		if (startTime == null) {
			return;
		}
		// Uses the same start-plus-progress sum as onSeekStop, so the popup shows the clock time
		// the release will seek to.
		int popupX = (int) x + screenLocation[0] - popupOffset;
		long seconds = (long) volumeBar.getProgress();
		long startSeconds = startTime.toSeconds();
		long secondsPast = startSeconds + seconds;
		Time time = new Time(secondsPast);
		String timeText = time.toShortString();
		this.timeText.setText(timeText);
		// -1 keeps the popup's current size
		timePopup.update(popupX + thumbWidth / 2, popupY, -1, -1);

	}

}
