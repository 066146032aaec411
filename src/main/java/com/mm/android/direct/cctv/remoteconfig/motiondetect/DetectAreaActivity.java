/*
 * Lets the user edit a motion-detection grid drawn over a live snapshot of one channel, then hands
 * the edited config back to the caller. onCreate reads a CFG_MOTION_INFO extra and copies its
 * region grid into areas. It sizes every view to the screen width with a 4:5 height and has
 * LivePreviewManager start a snapshot timer on the single play window. Player events arrive
 * through the PreviewCallback2 methods; the few that act post messages to a main-thread Handler,
 * which updates the presenter's window state. Leaving by the back key or the title button writes
 * the MotionAreaView grid into motionInfo and returns it as the "motionDetect" extra with
 * RESULT_OK.
 */
package com.mm.android.direct.cctv.remoteconfig.motiondetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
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
 * Most PreviewCallback2 methods below are empty. Only onPlayerResult, onStreamPlayed,
 * onControlReflash and requestPlay do any work.
 */
public class DetectAreaActivity extends Activity implements PreviewCallback2 {

    /**
     * Grid of per-cell detection bytes, sized rows by columns as given by motionInfo. On exit it
     * is replaced by the view's edited copy.
     */
    private byte[][] areas;
    private FrameLayout motionWindowParent;
    private MotionAreaView motionAreaView;
    private ImageView editButton, deleteButton, dragButton;
    private CustomHScrollView hScrollView;
    private CustomScrollView vScrollView;
    private CFG_MOTION_INFO motionInfo;
    /**
     * viewHeight is always screenWidth * 4 / 5; on a 1080-pixel-wide display that is 864.
     */
    private int channelId, displayWidth, displayHeight, screenWidth, viewHeight;
    private LivePreviewManager presenter;
    private PlayWindow playWindow;
    /**
     * Stays true only until the first onStart, so the playback that onCreate starts is not started
     * again.
     */
    private boolean firstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detect_area);
        // Order matters: initViews reads areas and presenter, which initData sets, and
        // startPlayback needs the playWindow that initViews binds to the presenter.
        initData();
        initViews();
        startPlayback();
    }

    private void startPlayback() {
        // If the channel is gone, the grid editor still works but no snapshot is requested.
        if (ChannelDao2.getInstance().getChannelById(channelId) == null) {
            CommonUtils3.showToast(this, R.string.push_chn_not_exist);
            return;
        }
        // playWindow is initialised with one cell in initViews, so the selected index is that
        // cell.
        presenter.startSnapshotTimer(playWindow.getSelectedWindowIndex(), channelId);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter; if the activity is being destroyed without finishing,
        // releaseAndFinish also calls finish.
        releaseAndFinish();
        super.onDestroy();
    }

    /**
     * Created on the main thread, so player callbacks that post here have their UI work run there;
     * messages arriving after finish are dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Sent by onStreamPlayed once a stream has started, marking that window as
                // playing.
                case 1001:
                    final int WINDOW_NUM = msg.arg1; // 窗口
                    presenter.setWindowState(PlayerController.WindowState.PLAYING, WINDOW_NUM, null);
                    break;
                // onPlayerResult sends this with an empty string when ext is 1 and plugRet is 0.
                case 102:
                    // 显示错误描述文字
                    int win_num = msg.arg1;
                    String errorMessage = (String) msg.obj;
                    presenter.setWindowTip(win_num, errorMessage);
                    break;
                // Sent by onPlayerResult for any other failure: the window shows its refresh state
                // and the error text is toasted.
                case 103:
                    // 失败在那个窗口
                    int failId = msg.arg1;

                    String message = (String) msg.obj;
                    presenter.showRefreshState(failId);
                    CommonUtils3.showToastMessage(DetectAreaActivity.this, message);
                    break;
                // Carries its window number and text in the message Bundle under "num" and
                // "textName", not in arg1 and obj.
                case 105:
                    int num = msg.getData().getInt("num");
                    String stringExtra = msg.getData().getString("textName");
                    presenter.showRefreshState(num);
                    CommonUtils3.showToastMessage(DetectAreaActivity.this, stringExtra);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * obtainMessage takes a pooled Message bound to this handler; the window id travels in arg1.
     */
    private void sendMessage(int windowId, int what) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = windowId;
        handler.sendMessage(message);
    }

    /**
     * Same as sendMessage, but also puts the text in obj, where cases 102 and 103 cast it back to
     * String.
     */
    private void sendMessageWithObj(int windowId, String error, int what) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = windowId;
        message.obj = error;
        handler.sendMessage(message);
    }

    private void initData() {
        // The extra must be present: a null here throws at the abDetectRegion check below.
        motionInfo = (CFG_MOTION_INFO) getIntent().getSerializableExtra("motionDetect");
        Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        screenWidth = displayWidth;
        viewHeight = screenWidth * 4 / 5;
        // With abDetectRegion set, the grid comes from the first region entry; otherwise from the
        // top-level fields. In both cases byRegion must be at least nMotionRow by nMotionCol, and
        // cells are copied one by one so motionInfo is left unchanged until exit.
        if (motionInfo.abDetectRegion) {
            areas = new byte[motionInfo.stuRegion[0].nMotionRow][motionInfo.stuRegion[0].nMotionCol];
            for (int i = 0; i < areas.length; i++) {
                for (int j = 0; j < areas[i].length; j++) {
                    areas[i][j] = motionInfo.stuRegion[0].byRegion[i][j];
                }
            }
        } else {
            areas = new byte[motionInfo.nMotionRow][motionInfo.nMotionCol];
            for (int i = 0; i < areas.length; i++) {
                for (int j = 0; j < areas[i].length; j++) {
                    areas[i][j] = motionInfo.byRegion[i][j];
                }
            }
        }
        presenter = new LivePreviewManager(this);
        // Defaults to -1 when the extra is absent; startPlayback then looks up that id.
        channelId = getIntent().getIntExtra("channel_id", -1);
        // The presenter reports playback events back through the PreviewCallback2 methods of this
        // activity.
        presenter.setCallback(this);
    }

    private void initViews() {

        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_region);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves and leaves exactly as the back key does in onKeyDown: the edited grid is
                // read from the view, written into motionInfo, and returned to the caller.
                areas = motionAreaView.getAreas();
                MotionDetectConfigSetter.getInstance().setDetectRegion(motionInfo, areas);
                Intent intent = new Intent();
                intent.putExtra("motionDetect", motionInfo);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);

            }
        });

        vScrollView = (CustomScrollView) findViewById(R.id.motion_vScroll);
        hScrollView = (CustomHScrollView) findViewById(R.id.motion_hScroll);
        // Each view gets LayoutParams of its parent's type (RelativeLayout or FrameLayout), all
        // screenWidth by viewHeight, so the grid overlay and the video line up.
        vScrollView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, viewHeight));
        hScrollView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, viewHeight));

        motionWindowParent = (FrameLayout) findViewById(R.id.motion_window_parent);
        motionWindowParent.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, viewHeight));
        playWindow = (PlayWindow) findViewById(R.id.playwindow);
        playWindow.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, viewHeight));
        playWindow.init(1, 1, 0);
        // The presenter receives the window's touch and player events and relays them to this
        // activity through its callback.
        playWindow.setWindowListener(presenter);
        playWindow.setPlayerEventListener(presenter);
        presenter.setPlayWindow(playWindow);

        motionAreaView = (MotionAreaView) findViewById(R.id.motion_areaView);
        motionAreaView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, viewHeight));
        // The area view is given the scroll views and the play window so it can work with the
        // scrolled, overlaid video beneath it.
        motionAreaView.setScrollViews(vScrollView, hScrollView);
        motionAreaView.setPlayView(playWindow);
        // Reads areas[0], so the grid must have at least one row; an empty grid throws here.
        motionAreaView.setGridSize(areas.length, areas[0].length);
        motionAreaView.setAreas(areas);
        editButton = (ImageView) findViewById(R.id.motion_edit);
        // Edit mode (0) is shown as the starting selection.
        editButton.setSelected(true);
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Modes are 0 for edit, 1 for delete and 2 for drag. Scrolling is turned off in
                // edit and delete so touches mark or clear cells instead of moving the view.
                motionAreaView.setMode(0);
                deleteButton.setSelected(false);
                editButton.setSelected(true);
                dragButton.setSelected(false);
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
                // Only drag mode turns scrolling on, letting the user pan a view larger than the
                // screen.
                motionAreaView.setMode(2);
                deleteButton.setSelected(false);
                editButton.setSelected(false);
                dragButton.setSelected(true);
                vScrollView.setScrollEnable(true);
                hScrollView.setScrollEnable(true);
            }
        });
    }

    private void releaseAndFinish() {
        // The presenter is cleared and released before any finish, so no snapshot timer or player
        // outlives the activity.
        presenter.clearAll();
        presenter.release();
        // When called from onDestroy after finish, this guard stops a second finish and
        // transition.
        if (isFinishing()) {
            return;
        }
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so the result is always set with the edited grid before
            // finishing; other keys go to the default handling.
            areas = motionAreaView.getAreas();
            MotionDetectConfigSetter.getInstance().setDetectRegion(motionInfo, areas);
            Intent intent = new Intent();
            intent.putExtra("motionDetect", motionInfo);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the current page whenever the activity leaves the screen; onStart restarts it on
        // return.
        playWindow.stopCurPageAsync();
    }

    @Override
    protected void onStart() {
        if (firstStart) {
            firstStart = false;
        } else {
            // Posted rather than called directly, so playback resumes after onStart and
            // super.onStart have returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playWindow.playCurPageAsync();
                }
            });
        }
        super.onStart();
    }

    public void onPlayStateChanged(int windowId, boolean isSync, int errCode) {

    }

    public boolean onSlipping(int windowId, IWindowListener.Direction dir) {
        return false;
    }

    public void onSlipBegin(IWindowListener.Direction dir) {

    }

    public void onSlipEnd(IWindowListener.Direction dir) {

    }

    public void onZoom(int windowId, IWindowListener.ZoomType type) {

    }

    public void onPageInfo(int windowId, int currentPage, int totalPage) {

    }

    public void onWindowClick(int windowId) {

    }

    @Override
    public void onWindowRefresh(int windowId) {

    }

    @Override
    public void onWindowClose(int windowId) {

    }

    @Override
    public void onStreamStartRequest(int windowId) {

    }

    @Override
    public void onWindowSelected(int windowId) {

    }

    public void onClose() {

    }

    public void onWindowDoubleClick(int windowId) {

    }

    public void onWindowLongPress(int windowId) {

    }

    public void onStartTimeChanged(long startTime) {

    }

    public void onTimeChanged(long time) {

    }

    public void onRefresh() {

    }

    public void onSnapStateChanged(int windowId, int snap, int ntermType) {

    }

    public void onWindowLevelChanged(int windowId, int level, int snap, int type) {

    }

    public void onFileSaved(String path, int windowId, int type) {

    }

    public void onDialChanged(boolean isDial) {

    }

    /**
     * Replays one window; onControlReflash uses it when the user asks for a refresh.
     */
    public void requestPlay(int windowId) {
        playWindow.playAsync(windowId);
    }

    public void onWindowData(int windowId, Bundle data) {

    }

    public boolean onStatusChanged(int windowId, int status) {
        return false;
    }

    public void onWindowsExchanged(int fromIndex, int toIndex) {

    }

    @Override
    public void onSelectWinIndexChange(int toIndex, int fromIndex) {

    }

    public void onZoomStateChanged(boolean isStartZoom, int screenWidth) {

    }

    public void onZoomChanged(boolean isZoom, int bitmapWidth) {

    }

    @Override
    public void onRecordStop(int windowId, int result) {

    }

    @Override
    public void onPlayerResult(int win, int ext, int plugRet) {
        // Resolves the failing window's camera. Without a camera, the text comes from ext alone.
        // With one, the device id must parse as an integer, and a missing channel or device record
        // gives the "channel does not exist" text.
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(win);
        String errorMessage;
        if (camera == null) {
            errorMessage = ErrorMessageUtils.getErrorMessage(ext, this);
        } else {
            int deviceId = Integer.valueOf(camera.loginParam.deviceID);
            int channel = camera.channel;
            PartStatus partStatus = ChannelDao2.getInstance().getChannel(deviceId, channel);
            DeviceInfo findDeviceById = DeviceDao2.getInstance().getDeviceById(deviceId);
            if (partStatus == null || findDeviceById == null) {
                errorMessage = getString(R.string.push_chn_not_exist);
            } else {
                // ext of 1 never produces a toast: plugRet 0 sends message 102 with an empty tip,
                // and any other plugRet does nothing.
                if (ext == 1) {
                    switch (plugRet) {
                        case 0:
                            sendMessageWithObj(win, "", 102);
                            return;
                        default:
                            return;
                    }
                } else {
                    errorMessage = ErrorMessageUtils.getErrorMessage(ext, this);
                }
            }
        }
        // Every path that sets errorMessage ends here, posting it as message 103 for the window.
        sendMessageWithObj(win, errorMessage, 103);
    }

    @Override
    public void onPageChange(int winCnt, int curPage, int totalPage) {

    }

    @Override
    public void onMoveWindowBegin(int win) {
        // The window-move callbacks below only log and, for the end event, return false.
        LogHelper.d("robin", "onMoveWindowBegin", null);

    }

    @Override
    public void onMovingWindow(int win, float moveX, float moveY) {
        LogHelper.d("robin", "onMovingWindow", null);

    }

    @Override
    public boolean onMoveWindowEnd(int win, float moveX, float moveY) {
        LogHelper.d("robin", "onMoveWindowEnd", null);
        return false;
    }

    @Override
    public void onStreamPlayed(int win) {
        // Hands the stream-started event to the handler, which marks the window playing on the
        // main thread.
        sendMessage(win, 1001);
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
        // A refresh tap on a window's control replays that window.
        requestPlay(winIndex);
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
    public void onFullScreenChange(boolean screenOnOff,int windowPos) {
    }

    @Override
    public void onDeviceMessage(String message,int windowPos,int what) {
    }

    @Override
    public void onStreamStateChange(int oldState,boolean isStreamStarted,int windowPos) {
    }
}
