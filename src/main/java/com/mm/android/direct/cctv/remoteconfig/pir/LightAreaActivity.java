/*
 * Shows a live snapshot of one channel under a MotionAreaView grid, so the user can mark, clear or
 * pan over cells of a detection region, and then returns the edited region to the caller. onCreate
 * reads the "regionInfo" and "channel_id" extras, sizes the stacked views, wires the PlayWindow to
 * a LivePreviewManager and starts a snapshot timer for the channel. PreviewCallback2 player
 * results are turned into handler messages, and handleMessage applies the window tips, refresh
 * states and toasts. Both the title back button and the Back key copy the grid's areas into
 * regionInfo and finish with RESULT_OK, so leaving by either path returns the edited region.
 */
package com.mm.android.direct.cctv.remoteconfig.pir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.cctv.playwindow.PlayerController;
import com.mm.android.direct.cctv.preview.LivePreviewManager;
import com.mm.android.direct.cctv.preview.PreviewCallback2;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.widget.motionareaview.MotionAreaView;
import com.mm.android.direct.gdmssphone.CustomHScrollView;
import com.mm.android.direct.gdmssphone.CustomScrollView;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * 侦测区域设置主类
 */
public class LightAreaActivity extends Activity implements PreviewCallback2 {

    /**
     * Drives snapshots and playback for playWindow. It is created in initData before initViews
     * gives it the window, and it is cleared and released in onDestroy.
     */
    private LivePreviewManager playController;

    private MotionAreaView motionAreaView;
    /**
     * Three mode buttons; their click handlers keep exactly one of them shown as selected.
     */
    private ImageView dragButton, deleteButton, editButton;
    private FrameLayout motionWindowParent;
    private CustomScrollView vScrollView;
    private CustomHScrollView hScrollView;
    private PlayWindow playWindow;

    /**
     * viewWidth is the full screen width and viewHeight is four fifths of it. The scroll views,
     * play window and area view all get this same size, so they overlap exactly.
     */
    private int viewWidth, viewHeight;
    private int screenWidth, screenHeight;
    private int channelId;
    /**
     * Received from the caller and returned to it under the "regionInfo" extra. Its row and col
     * give the grid size, and its region holds the marked areas.
     */
    private RegionInfo regionInfo;

    /**
     * True only until the first onStart. That first call skips the replay because onCreate has
     * already started the snapshot timer.
     */
    private boolean firstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detect_area);

        // initData must run before initViews, because the views are sized from viewWidth and
        // viewHeight and bound to playController and regionInfo, all of which are set there.
        initData();
        initViews();
        startPlayback();
    }

    private void startPlayback() {
        ChannelDao2 channelDao = ChannelDao2.getInstance();
        PartStatus channelStatus = channelDao.getChannelById(channelId);
        // An unknown channel only shows a toast. No snapshot timer is started and the screen stays
        // open.
        if (channelStatus == null) {
            CommonUtils3.showToast(this,R.string.push_chn_not_exist);
        } else {
            // Uses the window currently selected in playWindow, which initViews has already
            // initialised with a single window.
            playController.startSnapshotTimer(playWindow.getSelectedWindowIndex(), channelId);
        }
    }

    // Message codes: 102 play opened, 103 play failed (text in obj),
    // 105 play failed (text in bundle), 1001 stream played
    private Handler handler = new Handler() {
        // The handler is created as a field while the activity is built, so handleMessage runs on
        // the main thread whatever thread the player callback came from.
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finishing has begun are dropped, so no view or toast is
            // touched on a closing screen.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 102:
                    onPlayerOpened(msg);
                    break;
                case 103:
                    onPlayerFailed(msg);
                    break;
                case 105:
                    onPlayerError(msg);
                    break;
                case 1001:
                    onPlayerSuccess(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void onPlayerOpened(Message msg) {
        int windowIndex = msg.arg1;
        // For code 102, onPlayerResult sends an empty string, so a successful open sets the window
        // tip to empty text.
        String errorInfo = (String)msg.obj;
        playController.setWindowTip(windowIndex, errorInfo);
    }

    private void onPlayerFailed(Message msg) {
        int windowIndex = msg.arg1;
        // Code 103 carries the error text in obj and the window index in arg1, as built by
        // sendMessageWithText.
        String text = (String) msg.obj;
        playController.showRefreshState(windowIndex);
        CommonUtils3.showToastMessage(this, text);
    }

    private void onPlayerError(Message msg) {
        // Code 105 reads its text from the "textName" key and its window index from the "num" key
        // of the message bundle, not from obj and arg1.
        Bundle bundle = msg.getData();
        String text = bundle.getString("textName");
        int windowIndex = bundle.getInt("num");
        playController.showRefreshState(windowIndex);
        CommonUtils3.showToastMessage(this,text);
    }

    private void onPlayerSuccess(Message msg) {
        int windowIndex = msg.arg1;
        // Code 1001, sent from onStreamPlayed, moves the window to the PLAYING state.
        playController.setWindowState(PlayerController.WindowState.PLAYING, windowIndex, null);
    }

    @Override
    protected void onStart() {
        // Later starts follow an onStop that stopped the current page, so they replay it.
        if (firstStart) {
            firstStart = false;
        } else {
            // Posted rather than called directly, so the replay runs on the main thread after
            // onStart has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playWindow.playCurPageAsync();
                }
            });
        }
        super.onStart();
    }

    private void initData() {
        regionInfo = (RegionInfo) getIntent()
                .getSerializableExtra("regionInfo");
        channelId = getIntent().getIntExtra("channel_id", -1);
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getWidth and getHeight give the screen size in pixels. screenHeight is stored,
        // but only the width feeds the view size.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        viewWidth = screenWidth;
        // Integer arithmetic: a 1080-pixel-wide screen gives 1080 * 4 / 5 = 864 pixels of height;
        // 1081 pixels also gives 864.
        viewHeight = viewWidth * 4 / 5;
        playController = new LivePreviewManager(this);
        // This activity receives the preview callbacks and forwards them through the handler.
        playController.setCallback(this);
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.remote_region);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the edited areas back into regionInfo before it is put into the result
                // intent. onKeyDown repeats the same steps for the Back key.
                regionInfo.region = motionAreaView.getAreas();
                Intent intent = new Intent();
                intent.putExtra("regionInfo", regionInfo);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.activity_right_back,
                        R.anim.activity_left_back);
            }
        });

        vScrollView = (CustomScrollView) findViewById(R.id.motion_vScroll);
        hScrollView = (CustomHScrollView) findViewById(R.id.motion_hScroll);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                viewWidth, viewHeight);
        vScrollView.setLayoutParams(layoutParams);
        hScrollView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth,
                viewHeight));

        motionWindowParent = (FrameLayout) findViewById(R.id.motion_window_parent);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                viewWidth, viewHeight);
        motionWindowParent.setLayoutParams(params);

        playWindow = (PlayWindow) findViewById(R.id.playwindow);
        FrameLayout.LayoutParams playParam = new FrameLayout.LayoutParams(
                viewWidth, viewHeight);
        playWindow.setLayoutParams(playParam);
        playWindow.init(1,1,0);
        // Links the two objects both ways: playWindow reports its window events to playController,
        // and playController is given playWindow to play into.
        playWindow.setWindowListener(playController);
        playController.setPlayWindow(playWindow);

        motionAreaView = (MotionAreaView) findViewById(R.id.motion_areaView);
        FrameLayout.LayoutParams moParam = new FrameLayout.LayoutParams(
                viewWidth, viewHeight);
        motionAreaView.setLayoutParams(moParam);
        motionAreaView.setScrollViews(vScrollView, hScrollView);
        motionAreaView.setPlayView(playWindow);
        // The grid takes its row count, column count and starting areas from the caller's
        // regionInfo. That extra must be present, because it is dereferenced here without a null
        // check.
        motionAreaView.setGridSize(regionInfo.row, regionInfo.col);
        motionAreaView.setAreas(regionInfo.region);

        editButton = (ImageView) findViewById(R.id.motion_edit);
        // Edit is shown selected at start, and neither scroll view is enabled here.
        editButton.setSelected(true);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionAreaView.setMode(0);
                deleteButton.setSelected(false);
                editButton.setSelected(true);
                dragButton.setSelected(false);
                // Edit mode (0) and delete mode (1) turn scrolling off on both scroll views.
                vScrollView.setScrollEnable(false);
                hScrollView.setScrollEnable(false);
            }
        });

        deleteButton = (ImageView) findViewById(R.id.motion_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionAreaView.setMode(1);
                deleteButton.setSelected(true);
                editButton.setSelected(false);
                dragButton.setSelected(false);
                vScrollView.setScrollEnable(false);
                hScrollView.setScrollEnable(false);
            }
        });

        dragButton = (ImageView) findViewById(R.id.motion_drag);
        dragButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionAreaView.setMode(2);
                deleteButton.setSelected(false);
                editButton.setSelected(false);
                dragButton.setSelected(true);
                // Only drag mode (2) turns scrolling on for both scroll views.
                vScrollView.setScrollEnable(true);
                hScrollView.setScrollEnable(true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key saves and returns the same way as the title back button and consumes the
        // event. Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            regionInfo.region = motionAreaView.getAreas();
            Intent intent = new Intent();
            intent.putExtra("regionInfo", regionInfo);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the current page once the activity is no longer visible; the next onStart replays
        // it.
        playWindow.stopCurPageAsync();
    }

    private void release() {
        // clearAll runs before release on playController.
        playController.clearAll();
        playController.release();
        // When the activity is destroyed without finish having been called, finish is called here
        // with the same back transition.
        if (isFinishing()) {
            return;
        }
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * The empty overrides from here to the end of the class receive callbacks that this screen
     * does not act on.
     */
    @Override
    public void onPageChange(int newPage, int oldPage, int cause) {
    }

    @Override
    public void onStreamStartRequest(int winIndex) {
    }

    @Override
    public void onStreamPlayed(int windowIndex) {
       // Forwarded as code 1001 so the handler can mark the window as PLAYING.
       sendMessage(windowIndex, 1001);
    }

    @Override
    public void onPlayerResult(int windowIndex, int resultCode, int errorCode) {
        PartStatus channelStatus;
        DeviceInfo deviceInfo;
        // A null camera skips the channel and device lookups, and the result code alone is turned
        // into error text.
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
        String errorText;
        if (camera == null) {
            errorText = ErrorMessageUtils.getErrorMessage(resultCode,this);
            sendMessageWithText(windowIndex, errorText, 103);
        } else {
            // deviceID is parsed as an int and used to look up both the channel and the device.
            // This local channelId is the camera's channel and hides the field of the same name.
            int deviceIdInt = Integer.valueOf(camera.loginParam.deviceID);
            int channelId = camera.channel;
            ChannelDao2 channelDao = ChannelDao2.getInstance();
            channelStatus = channelDao.getChannel(deviceIdInt, channelId);
            DeviceDao2 deviceDao = DeviceDao2.getInstance();
            deviceInfo = deviceDao.getDeviceById(deviceIdInt);
            if (null == channelStatus || null == deviceInfo) {
                errorText = getString(R.string.push_chn_not_exist);
                sendMessageWithText(windowIndex, errorText, 103);
            } else {
                // resultCode 1 with errorCode 0 sends 102. resultCode 1 with any other errorCode
                // sends nothing. Any other resultCode sends 103 with its error text. Example:
                // resultCode 1 with errorCode 5 posts no message at all.
                if (resultCode == 1) {
                    if (errorCode == 0) {
                        sendMessageWithText(windowIndex, "", 102);
                    }
                } else {
                    errorText = ErrorMessageUtils.getErrorMessage(resultCode,this);
                    sendMessageWithText(windowIndex, errorText, 103);
                }
            }
        }
    }

    private void sendMessage(int windowIndex, int type) {
        // obtainMessage takes a Message from the handler's pool that is already addressed to this
        // handler. sendMessageWithText does the same and also sets obj.
        Message message = handler.obtainMessage();
        message.what = type;
        message.arg1 = windowIndex;
        handler.sendMessage(message);
    }

    private void sendMessageWithText(int windowIndex, String text, int type) {
        Message message = handler.obtainMessage();
        message.what = type;
        message.arg1 = windowIndex;
        message.obj = text;
        handler.sendMessage(message);
    }

    @Override
    public void onRecordStop(int winIndex, int code) {
    }

    public void onWindowFlagChanged(int i, boolean b, int i1) {
    }

    public void onWindowSizeChanged(int i, int i1) {
    }

    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
    }

    @Override
    public void onWindowSelected(int winIndex) {
    }

    public void onWindowClosed(int i) {
    }

    public void onWindowDoubleClicked(int i) {
    }

    public void onWindowLongPressed(int i) {
    }

    public void onWindowOpened(int i) {
    }

    @Override
    public void onWindowRefresh(int i) {
    }

    public void onStartTime(long l) {
    }

    public void onEndTime(long l) {
    }

    @Override
    public void onMovingWindow(int winIndex, float x, float y) {
        // These three move-window callbacks only write a debug log.
        Log.d("jane", "onMovingWindow");
    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y) {
        Log.d("jane", "onMoveWindowEnd");

        return false;
    }

    @Override
    public void onMoveWindowBegin(int winIndex) {
        Log.d("jane", "onMoveWindowBegin");

    }

    /**
     * A play request coming from the window starts playback in that same window.
     */
    public void onPlayRequested(int winIndex) {
        playWindow.playAsync(winIndex);
    }

    public void onPageCleared() {
    }

    public void onPtzStart(IWindowListener.Direction direction) {
    }

    public void onPtzStop(IWindowListener.Direction direction) {
    }

    public void onAudioStateChanged(boolean b) {
    }

    public void onSoundStateChanged(boolean b, int i) {
    }

    public void onRecordStateChanged(boolean b, int i) {
    }

    public void onFileSaved(String s, int i, int i1) {
    }

    public void onWindowZoom(int i, IWindowListener.ZoomType zoomType) {
    }

    public void onPageRefreshed() {
    }

    public void onWindowRectChanged(int i, int i1, int i2, int i3) {
    }

    /**
     * The boolean callbacks in this class return false and take no other action.
     */
    public boolean onWindowSlip(int i, IWindowListener.Direction direction) {
        return false;
    }

    public void onWindowInfoChanged(int i, int i1, int i2) {
    }

    public void onWindowMoved(int i, int i1, int i2) {
    }

    public boolean onWindowClick(int i, int i1) {
        return false;
    }

    public void onWindowExtraData(int i, Bundle bundle) {
    }

    @Override
    public void onWindowMessage(int what, Bundle data) {
    }

    @Override
    public void onPreviewRefresh() {
    }

    @Override
    public void onPreviewStarted() {
    }

    @Override
    public void onPlaybackStateChange(boolean playback, int winIndex) {
    }

    @Override
    public void onPlayHandleReady(long handle) {
    }

    @Override
    public void onPlayHandleClosed(long handle) {
    }

    @Override
    public void onSplitLoaded(int split) {
    }

    @Override
    public void onControlOpen(int winIndex) {
    }

    @Override
    public void onControlReflash(int winIndex) {
    }

    @Override
    public void onControlHelp(int winIndex) {
    }

    @Override
    public void onControlLock(int winIndex) {
    }

    @Override
    public void onMaximizeWindowSize(int winIndex, int width, int height) {
    }

    @Override
    public void onResumeWindowSize(int winIndex, int width, int height) {
    }

    @Override
    public void onPtzZoomBegin(int winIndex) {
    }

    @Override
    public void onPtzZoomEnd(int winIndex, IWindowListener.ZoomType zoomType) {
    }

    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {
    }

    @Override
    public void onSplitNumber(int prevCount, int currCount, int prevPageHead, int currPageHead) {
    }

    @Override
    public void onSwapCell(int position, int anotherPosition) {
    }

    /**
     * Double-click and long-press callbacks return false and do nothing else.
     */
    @Override
    public boolean onWindowDBClick(int winIndex, int index) {
        return false;
    }

    @Override
    public boolean onWindowLongPressBegin(int winIndex, IWindowListener.Direction direction) {
        return false;
    }

    @Override
    public void onConnectionChange(boolean onOff) {
    }

    @Override
    public void onWindowClose(int windowPos) {
    }

    @Override
    public void onFullScreenChange(boolean screenOnOff,int windowPos) {
    }

    @Override
    public void onDeviceMessage(String message,int windowPos,int what) {
    }

    /**
     * Stream state changes are ignored. This screen tracks playback only through onStreamPlayed
     * and onPlayerResult.
     */
    @Override
    public void onStreamStateChange(int oldState,boolean isStreamStarted,int windowPos) {
    }
}
