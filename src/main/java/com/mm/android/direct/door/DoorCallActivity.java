/*
 * Runs the incoming door-call screen, started from a push message whose "msg" extra names the
 * calling door. loadDeviceFromIntent resolves the caller as a cloud entity (ids from 1000000 up)
 * or a direct device and creates the ringtone player and the preview controller. onCreate and
 * onNewIntent then build the views, start the preview behind a Wi-Fi check and start a one-second
 * Timer that closes the call after about 30 seconds. Answering hands the call's extras to
 * MainActivity, and hanging up, the timeout or a closed-state event ends the screen.
 * elapsedSeconds is shared between the Timer thread and the main thread.
 */
package com.mm.android.direct.door;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.RTSPCamera;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.door.eventmassage.PushMessageManager;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.gdmssphone.baseclass.Event;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.storage.preference.PlaybackSettings;
import com.mm.android.mobilecommon.dialog.CheckAlertDialog;
import com.mm.android.mobilecommon.dialog.CheckAlertDialog.OnCheckAlertButtonClickListener;
import com.mm.android.mobilecommon.dialog.CheckAlertDialog.OnCheckChangedListener;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.NetworkUtil;
import com.mm.device.DeviceDao2;
import com.mm.device.PushDeviceInfo;
import com.mm.talk.task.TalkEngine;
import com.mm.uc.PlayWindow;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passed to the controller as its view in bindWindow, which reaches this screen through
 * onPlayError and onLockClick.
 */
public class DoorCallActivity extends BaseFragmentActivity implements View.OnClickListener, DoorPreviewView {

	private PlayWindow playWindow;

	private RelativeLayout playWindowParent;

    /**
     * Created in loadDeviceFromIntent and registered as the play window's listener in
     * initPlayWindow, so it must exist before initViews runs.
     */
    private DoorPreviewController presenter;

	private TextView deviceTitleView;

	private Timer timer;
	/**
	 * Channel id from the push message; values from 1000000 up select the cloud path in
	 * loadDeviceFromIntent and startPlayback.
	 */
	private int deviceId;
	/**
	 * Set only on the cloud path; startPlayback picks the path from deviceId, so a value left over
	 * from an earlier call is not read.
	 */
	private DeviceEntity deviceEntity;
	private String deviceName;
	/**
	 * Counted up by CallTimeoutTask on the Timer thread and reset to 0 wherever the timer is
	 * cancelled, so the next timer counts again from 0.
	 */
	private int elapsedSeconds = 0;

	private TimerTask timeoutTask;
	/**
	 * Set only on the direct path and read by startPlayback for its status.
	 */
	private PushDeviceInfo device;
	private SoundPlayer ringtonePlayer;
    /**
     * Chooses between the full-width square-ish preview with a title bar and the full-screen
     * preview without one.
     */
    private boolean isPortrait = true;
    private View titleBar;

	/**
	 * Reads the pushed "msg" extra and resolves the caller; with no extra, or a caller no longer
	 * stored, the screen finishes at once.
	 */
	private void loadDeviceFromIntent() {
		String msg = getIntent().getStringExtra("msg");
		if (msg == null) {
			device = null;
			finish();
			return;
		}
		// Only the channelId of the parsed message is used here.
		deviceId = PushMessageManager.getInstance().parseMessage(msg).channelId;
		// ids from 1000000 up belong to cloud devices
		if(deviceId >= 1000000){
			DeviceDao deviceDao = DeviceDao.getInstance(this, AppSession.getInstance().getUsername(3));
			// Cloud entities are stored without the offset, so id 1000005 looks up entity 5; a
			// missing entity closes the call, as a deleted door does.
			deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
			if(null != deviceEntity){
				deviceName = deviceEntity.getDeviceName();
			}else{
				finish();
				return;
			}
		}else{
			device = (PushDeviceInfo) DeviceDao2.getInstance().getDeviceById(deviceId);
			// A door deleted since the push closes the call, as a missing message does.
			if (device == null) {
				finish();
				return;
			}
			deviceName = device.getName();
		}

		//通话提示音
		ringtonePlayer = new SoundPlayer(this);
		// Sound id 0 is the one later played by the delayed runnable and stopped by hangUpCall,
		// answerCall, onDestroy and onNewIntent.
		ringtonePlayer.load(0, R.raw.c);

        // A new controller for each call; onNewIntent releases the previous one before this runs
        // again.
        presenter = new DoorPreviewController();
	}

	private void initViews() {
		titleBar = findViewById(R.id.title);
		TextView titleName = (TextView) titleBar.findViewById(R.id.title_center);
		ImageView titleLeft = (ImageView) titleBar.findViewById(R.id.title_left_image);
		ImageView titleRight = (ImageView) titleBar.findViewById(R.id.title_right_image);
		deviceTitleView = (TextView) findViewById(R.id.device_title);
		ImageView answerBtn = (ImageView) findViewById(R.id.answer);
		ImageView hangUpBtn = (ImageView) findViewById(R.id.hang_up);

		titleLeft.setVisibility(View.GONE);
		titleRight.setVisibility(View.GONE);

		titleName.setText(deviceName);
		deviceTitleView.setText(deviceName);

		answerBtn.setOnClickListener(this);
		hangUpBtn.setOnClickListener(this);

		initPlayWindow();
        // Reads the play window height that initPlayWindow has just set, so it must come after it.
        updateAnswerLayout();
    }

    /**
     * Runs the runnable at once on Wi-Fi, or off Wi-Fi when the saved setting allows it, with a
     * toast; otherwise the runnable waits for the dialog's answer.
     */
    private void runWithWifiCheck(final Runnable runnable) {
        if (NetworkUtil.isWifi(this)) {
            runnable.run();
        } else {
            if (PlaybackSettings.getInstance(this).isNonWifiPlayAllowed()) {
                showToast(R.string.non_wifi_play_tip);
                runnable.run();
            }else{
                showNonWifiDialog(runnable);
            }
        }
    }

    private void showNonWifiDialog(final Runnable runnable) {
        new CheckAlertDialog.Builder(this)
                .setCancelable(false)
                .setConfirmButton(R.string.non_wifi_play_sure, new OnCheckAlertButtonClickListener() {
                    @Override
                    public void onClick(CheckAlertDialog dialog, int which) {
                        // The checkbox listener below saves its state on each change, so this
                        // reads the box as the user left it.
                        if (PlaybackSettings.getInstance(DoorCallActivity.this).isNonWifiPlayAllowed()) {
                            showToast(R.string.non_wifi_play_continue_tip);
                        }
                        runnable.run();
                    }
                })
                .setCancelButton(R.string.non_wifi_play_stop, new OnCheckAlertButtonClickListener() {
                    @Override
                    public void onClick(CheckAlertDialog dialog, int which) {
                        // Stopping clears the setting and ends the call without running the
                        // runnable.
                        PlaybackSettings.getInstance(DoorCallActivity.this).setNonWifiPlayAllowed(false);
                        hangUpCall();
                        dialog.dismiss();
                    }
                })
                .setCheckMessage(R.string.non_wifi_play_check_message)
                .setCheckLayoutVisible(true)
                .setChecked(PlaybackSettings.getInstance(this).isNonWifiPlayAllowed())
                .setCheckText(R.string.non_wifi_play_check_text, new OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(CheckAlertDialog dialog, boolean isChecked) {
                        PlaybackSettings.getInstance(DoorCallActivity.this).setNonWifiPlayAllowed(isChecked);
                    }
                })
                .show();
    }

    private void initPlayWindow() {
		playWindowParent = (RelativeLayout) findViewById(R.id.playwindow_parent);
		playWindow = (PlayWindow) findViewById(R.id.playwindow);
        playWindow.init(1, 1, 0);
        playWindow.setWindowListener(presenter);
        playWindow.setPlayerEventListener(presenter);
        playWindow.getWindowByPosition(0).hideOpenBtn();
        setPlayWindowSize(isPortrait);
    }

    private void updateAnswerLayout() {
        // 通话按钮动态设置位置
        int playHeigh = playWindowParent.getLayoutParams().height;
        // Height left below the preview, less 200 px; with a 1920 px display and a 1030 px preview
        // the button area is 690 px.
        int hangupHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - playHeigh - 200;
        View answerLayout = findViewById(R.id.door_call_answer_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) answerLayout
                .getLayoutParams();
        int bottom = 0;
        if (isPortrait) {
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = hangupHeight;
            bottom = 0;
        } else {
            // Landscape uses a fixed 800 px wide area lifted 50 px from the bottom; hangupHeight
            // is not used here.
            layoutParams.width = 800;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bottom = 50;
        }
        layoutParams.bottomMargin = bottom;
        answerLayout.setLayoutParams(layoutParams);
    }

    private void refreshLayout() {
        setPlayWindowSize(isPortrait);
        // The title bar takes screen space only in portrait.
        titleBar.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        updateAnswerLayout();
    }

	private void startPlayback() {
		if(deviceId >= 1000000) {
            runWithWifiCheck(new Runnable() {
                @Override
                public void run() {
                    startCloudPreview(deviceEntity);
                }
            });
		}else {
			// A direct device with a nonzero status gets no preview; the controller only hides its
			// controls for window 0.
			if (device.getStatus() != 0) {
				presenter.hideControls(0);
			} else {
				runWithWifiCheck(new Runnable() {
					@Override
					public void run() {
						startDevicePreview(deviceId);
					}
				});

			}
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hang_up:
				hangUpCall();
				break;
			case R.id.answer:
				answerCall();
				break;
		}
	}

	/**
	 * Stops the ringtone off the main thread and closes the screen.
	 */
	private void hangUpCall() {
		if (ringtonePlayer != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					// Checked again inside the thread because another stop may have cleared the
					// field since the outer check.
					if (ringtonePlayer != null) {
						ringtonePlayer.stop(0);
						ringtonePlayer = null;
					}
				}
			}).start();
		}

		// The screen closes here only once the timer exists; onCreate creates it right after
		// startPlayback.
		if (timer != null) {
			timer.cancel();
			// Reset so a later timer starts counting from 0.
			elapsedSeconds = 0;
			finish();
		}
	}

	private void answerCall() {
		if (ringtonePlayer != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (ringtonePlayer != null) {
						ringtonePlayer.stop(0);
						ringtonePlayer = null;
					}
				}
			}).start();
		}
		Intent intent = new Intent();
		// All extras, including the push "msg", go on to MainActivity, with source 9 added.
		intent.putExtras(getIntent().getExtras());
		intent.putExtra("source", 9);
		// For a cloud stream the camera's encryption flag and key travel with the intent.
		if(playWindow.getCamera(0) instanceof RTSPCamera){
			RTSPCamera camera = (RTSPCamera) playWindow.getCamera(0);
			intent.putExtra("CloudEncrypt", camera.isEncrypt());
			intent.putExtra("CloudPsk", camera.getPsk());
		}
		// CLEAR_TOP brings an existing MainActivity forward and clears activities above it;
		// NEW_TASK allows starting it from a call screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.door_call_layout);

        // Read before initViews because initPlayWindow sizes the preview from isPortrait; other
        // orientation values keep the default true.
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }

        loadDeviceFromIntent();
        // loadDeviceFromIntent may already have finished the screen, leaving the controller and
        // caller unset, so nothing below may run.
        if (isFinishing()) {
            return;
        }

        initViews();

        presenter.bindWindow(playWindow, this);
        presenter.setDoorState(true, deviceId);

        // The preview starts before the timer, and the timer's first tick runs at once (delay 0).
        startPlayback();
        timer = new Timer();
		timeoutTask = new CallTimeoutTask();
		timer.scheduleAtFixedRate(timeoutTask, 0, 1000);
        // Posted on the main thread 200 ms later; the null check covers a call ended within that
        // time.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ringtonePlayer != null) {
                    ringtonePlayer.play(0, 14);
                }
            }
        }, 200);

        // Also hides the title bar when the screen opens in landscape.
        refreshLayout();
    }


    /**
     * Receives the timeout message from the Timer thread so that finish runs on the main thread.
     */
    private Handler timeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cancelling the timer stops further timeout messages, which would otherwise
				// arrive each second.
				if (timer != null) {
					timer.cancel();
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	// ends the call after about 30 seconds without an answer
	private class CallTimeoutTask extends TimerTask{

		@Override
		public void run() {
			// With ticks every 1000 ms from time 0, elapsedSeconds reaches 31 at the tick at 30 s,
			// so the message first goes out at the tick at 31 s, the 32nd run.
			if (elapsedSeconds > 30) {
				Message msg = timeoutHandler.obtainMessage(0);
				timeoutHandler.sendMessage(msg);
			} else {
				elapsedSeconds++;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown mirrors hangUpCall, but the ringtone stops on a background thread while the
		// screen goes away.
		if (timer != null){
			timer.cancel();
			elapsedSeconds = 0;
		}
		if (ringtonePlayer != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (ringtonePlayer != null) {
						ringtonePlayer.stop(0);
						ringtonePlayer = null;
					}
				}
			}).start();
		}


		// The camera is removed from window 0 before the controller is released.
		if (playWindow != null) {
			playWindow.removeCamera(0);
			presenter.release();
		}
		super.onDestroy();
	}


	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Event event) {
		super.onMessageEvent(event);
		final Bundle bundle = event.getExtras();
		// A new cloud password event reopens the selected window's stream with the encrypted
		// password, behind the same Wi-Fi check.
		if(null != bundle && "IsNewPwd".equals(bundle.getString("IsNewPwd"))){
            runWithWifiCheck(new Runnable() {
                @Override
                public void run() {
                    LogHelper.i("blue", "doorpreview cloud confirm pwd", null);
                    // The selected window's camera is cast to RTSPCamera, since cloud passwords
                    // apply only to cloud streams.
                    final RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                    camera.setEncrypt(true);
                    camera.setPsk(CryptoUtils.encrypt(bundle.getString("CloudPwd")));
                    playWindow.getWindow(playWindow.getSelectedWindowIndex()).showWaitProgress();
                    playWindow.addCamera(playWindow.getSelectedWindowIndex(), camera);
                    playWindow.playAsync(playWindow.getSelectedWindowIndex());
                }
            });
			return;
		}
		String name = event.getName();
		LogHelper.i("nxw_type", "receiver uid:" + name, null);
		// Checked for null first because the map holds Boolean objects; only an explicit false
		// ends the call, while absent or true keep it.
		if(null != MyApplication.getInstance().getListStateMap().get(name)){
			if (!MyApplication.getInstance().getListStateMap().get(name)){
				LogHelper.i("nxw_type", "receiver uid and close", null);
				hangUpCall();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (timer != null){
			timer.cancel();
			elapsedSeconds = 0;
		}
		// Stopped on the calling thread here, so the field is cleared before loadDeviceFromIntent
		// assigns the new caller's player.
		if (ringtonePlayer != null) {
			ringtonePlayer.stop(0);
			ringtonePlayer = null;
		}
		// The previous caller's preview is released before its controller, as in onDestroy.
		if (playWindow != null) {
			playWindow.removeCamera(0);
			presenter.release();
		}
		setIntent(intent);
		loadDeviceFromIntent();
		// loadDeviceFromIntent has finished the screen when the call names no stored caller,
		// direct or cloud.
		if (!isFinishing()) {
			// As in onCreate: the new caller's name and controller replace the previous ones and
			// its preview starts.
			initViews();
			presenter.bindWindow(playWindow, this);
			presenter.setDoorState(true, deviceId);
			startPlayback();
			timer = new Timer();
			timeoutTask = new CallTimeoutTask();
			timer.scheduleAtFixedRate(timeoutTask, 0, 1000);
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ringtonePlayer != null) {
                        ringtonePlayer.play(0, 14);
                    }
                }
            }, 200);
		}
	}

	@Override
	protected void onResume() {
		// Stores "DOOR" as the in-memory position before the base resume runs.
		PreferenceHelper.saveInMemoryPosition(getApplicationContext(), "DOOR");
		super.onResume();
	}

	public void startDevicePreview(int deviceId) {
		// -1 means no device to open.
		if (deviceId == -1) {
			return;
		}
		TalkEngine.getInstance().stopSound();
		TalkEngine.getInstance().stopSampleAudio();
		// Sound, sample audio and any running talk are stopped before the new stream opens.
		if(DoorTalkManager.getInstance().isTalking()){
			DoorTalkManager.getInstance().releaseTalker();
			DoorTalkManager.getInstance().pauseSampleAudio();
		}

		// Looked up again so a device removed since loadDeviceFromIntent opens nothing.
		PushDeviceInfo device = (PushDeviceInfo) DeviceDao2.getInstance().getDeviceById(deviceId);
		if (null == device) {
			return;
		}
        presenter.openDirectDevice(deviceId, 3);

	}

	public void startCloudPreview(DeviceEntity device) {
		TalkEngine.getInstance().stopSound();
		TalkEngine.getInstance().stopSampleAudio();
		if(DoorTalkManager.getInstance().isTalking()){
			DoorTalkManager.getInstance().releaseTalker();
			DoorTalkManager.getInstance().pauseSampleAudio();
		}

		// Window 0 is emptied before the controller picks a player for the entity.
		playWindow.removeCamera(0);

		// Entities on platform 2 use playCloudDevice; any other value uses playEntityDevice.
		if (device.getDevPlatform() == 2){
			presenter.playCloudDevice(device);
		}else{
			presenter.playEntityDevice(device);
		}
	}

	public void setPlayWindowSize(boolean portrait) {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int adjust = 0;
		// Small displays such as 320x480 take 45 px off; in portrait that gives a 320x225 preview,
		// while 1080 px wide gives 1080x1030.
		if ((width < 480 && height < 800) || (width < 800 && height < 480)) {
			adjust = 45;
		}
        RelativeLayout.LayoutParams params = null;
        if (portrait) {
			params = new RelativeLayout.LayoutParams(width, (width - adjust - 50));
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		playWindowParent.setLayoutParams(params);
	}

	@Override
	public void onPlayError(final int deviceType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only cloud streams change the title; the entity is found by the camera's serial
				// number.
				if(playWindow.getCamera(0) instanceof RTSPCamera){
					RTSPCamera camera = (RTSPCamera) playWindow.getCamera(0);
					DeviceDao deviceDao = DeviceDao.getInstance(DoorCallActivity.this, AppSession.getInstance().getUsername(3));
					DeviceEntity device = deviceDao.getDeviceBySN(camera.getSn());
					if(null != device){
						if(deviceType == 4){
							deviceTitleView.setText(device.getDeviceName());
						}else{
							// deviceType is used as a string resource id whose text prefixes the
							// name, except for type 4, which shows the name alone.
							deviceTitleView.setText(getString(deviceType) + "-" + device.getDeviceName());
						}
					}
				}
			}
		});
	}

	@Override
	public void onLockClick(int windowIndex) {
		LogHelper.i("blue",  "onClickLock", null);
        // Windows holding no camera or a non-cloud camera open no dialog.
        if (playWindow.getCamera(windowIndex) != null && playWindow.getCamera(windowIndex) instanceof RTSPCamera) {
            CloudPwdDialogFragment fragment = new CloudPwdDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("devSN", ((RTSPCamera) playWindow.getCamera(windowIndex)).getSn());
            bundle.putBoolean("needDeleteForgetPwd",true);
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), "cloudPwdDialogFragment");

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // Other orientation values keep the previous layout choice.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }

        refreshLayout();
    }

}
