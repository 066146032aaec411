/*
 * Hosts a grid of video cells (CellWindow) in an absolute layout and acts as a facade over two
 * collaborators: a WindowControlApi that tracks pages, split mode, window-index/position mapping
 * and selection, and a PlayerComponentApi that plays the cameras. The constructors build the
 * resource object and then call initVideoWindow, which wires the policy, event manager and both
 * components and applies a four-cell split. The first setSplitMode builds the cell array, and
 * later calls rearrange it. Touches go through dispatchTouchEvent and dealSelecedEvent, which
 * change selection at once or post a delayed single click on mClickHandler. Playback calls set the
 * page handle's playing flag, update the cell's UI and forward to the player; uninit releases
 * everything and turns onLayout into a no-op.
 */
package com.mm.uc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.mm.Api.Camera;
import com.mm.Api.CameraFactory;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.Api.WindowControlApi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both Handler fields below are anonymous subclasses held by this view, which is what the
 * HandlerLeak lint check flags.
 */
@SuppressLint({"UseSparseArrays", "HandlerLeak"})
public class PlayWindow extends AbsoluteLayout implements IWindowComponent {
    public static boolean isDoorMode = false;
    // Size of the cell array built by getCellWindowArray. Loops over all slots (lookups by
    // position, refreshAllSurfaceView, uninit) rely on the array holding exactly this many
    // entries.
    final int MAX_NUMBER = 16;
    // Message id for the delayed single click posted by dealSelecedEvent and consumed by
    // mClickHandler.
    private static final int clickMSG_ID = 5;
    // Delay in milliseconds before a tap on the already-selected cell is reported as a click; a
    // second tap within this time cancels it.
    private static final int click_DelayTime = 400;
    // Slot array of cells. A slot index is not a grid position: each cell carries its own
    // position, which resetSplitMode, doResetCellPosition and swapWindowPosition reassign.
    CellWindow[] mCellWindow;
    CellWindowPosition mPosition;
    PlayWindowResource mResource;
    WindowControlApi mWinComponent;
    EventManager mEventManager;
    PlayerComponentApi mPlayComponent;
    IWindowPolicy mPolicy;
    // Page number and cell count last passed to initPageWindow or resetSplitMode;
    // mPrePageCellNumber keeps the count before the latest resetSplitMode.
    int mPageIndex, mPageCellNumber, mPrePageCellNumber;
    IWindowListener mListener;
    // Raw screen coordinates of the last ACTION_DOWN, compared against later raw coordinates in
    // isMoving.
    float mDownX, mDownY;
    // Set on the first onLayout so initAddCellView runs once.
    boolean bAddCellView = false;
    boolean mForcusLayout = false;
    IPlayerEventListener mPlayerEventListener;
    // False until the first setSplitMode, which then builds the cells with initPageWindow; later
    // calls use resetSplitMode.
    private boolean isPageWinInit;
    // Set by uninit; onLayout then does nothing, because the components it would reach have been
    // destroyed.
    private boolean isComponentReleased = false;

    public PlayWindow(Context context) {
        super(context, null, 0);
        // setAttribute must run before initVideoWindow, which reads mResource to set the
        // background.
        setAttribute(context, null);
        initVideoWindow(context);
    }

    public PlayWindow(Context context, AttributeSet attr) {
        super(context, attr, 0);
        setAttribute(context, attr);
        initVideoWindow(context);
    }

    public PlayWindow(Context context, AttributeSet attr, int defSystyle) {
        super(context, attr, defSystyle);
        setAttribute(context, attr);
        initVideoWindow(context);
    }

    // Runs on each single-pointer ACTION_DOWN. It hit-tests the cells in slot order and takes only
    // the first visible cell containing the touch. Tapping an unselected cell selects it at once.
    // Tapping the selected cell posts a click after click_DelayTime, unless the previous down came
    // less than 300 ms earlier; in that case any pending click is removed and none is posted.
    // Example: downs at 1000 and 1200 ms on the selected cell post a click at 1000 and remove it
    // at 1200.
    private void dealSelecedEvent(MotionEvent event) {
        long nCurTime = event.getEventTime();
        // On the very first down the gap becomes 0, so a first tap on the selected cell falls into
        // the under-300 ms branch and posts no click.
        if (mLastDownTime == 0) {
            mLastDownTime = nCurTime;
        }
        int len = getPageHandle().getSplitNumber();
        boolean bCheckTap = false;
        for (int i = 0; i < len; i++) {
            Rect r = new Rect();
            // getHitRect is in this layout's coordinates, which matches event.getX/getY as seen by
            // this view.
            mCellWindow[i].getHitRect(r);
            boolean b = r.contains((int) event.getX(), (int) event.getY());
            if (b && bCheckTap == false && mCellWindow[i].getVisibility() == View.VISIBLE) {
                bCheckTap = true;
                int winIndex = getPageHandle().getSelectWinIndex();
                int selectPostion = getPageHandle().getPositionByWinIndex(winIndex);
                if (mCellWindow[i].getPosition() != selectPostion) {
                    onWindowUserClick(mCellWindow[i], selectPostion, true);
                } else {
                    if (!mCellWindow[i].isShowFocusState()) {
                        mCellWindow[i].showFocus();
                    }
                    if (mClickHandler.hasMessages(clickMSG_ID)) {
                        mClickHandler.removeMessages(clickMSG_ID);
                    }
                    if ((nCurTime - mLastDownTime) < 300) {
                        mLastDownTime = nCurTime;
                        // Leaving the loop here skips lostFocusCell for the slots after the hit
                        // cell.
                        break;
                    }
                    Message msg = new Message();
                    msg.what = clickMSG_ID;
                    msg.obj = mCellWindow[i];
                    msg.arg1 = selectPostion;
                    mClickHandler.sendMessageDelayed(msg, click_DelayTime);
                }
            } else {
                mCellWindow[i].lostFocusCell();
            }
        }
        // Every down updates the reference time, so the 300 ms window is always measured from the
        // previous down, whatever it hit.
        mLastDownTime = nCurTime;
    }

    // Shows only the given cell among the active slots and stretches it over the whole view. An
    // empty position gets its placeholder view instead of the render surface, and the focus frame
    // is redrawn if the cell had it.
    private void doMaxCellWindow(CellWindow cellWin) {
        int len = getPageHandle().getSplitNumber();
        for (int i = 0; i < len; i++) {
            if (mCellWindow[i] != cellWin) {
                mCellWindow[i].hideCellWindow();
            } else {
                mCellWindow[i].showCellWindow();
            }
        }
        Rect r = new Rect(0, 0, getWidth(), getHeight());
        int pos = cellWin.getPosition();
        if (getPageHandle().isCellEmpty(pos)) {
            cellWin.hidePlayRander();
            cellWin.showDefaultView();
            if (cellWin.isShowFocusState()) {
                cellWin.showFocus();
            }
        }
        setRelativeParam(cellWin, r);
    }

    // Maps the split number to rows: 1, 4, 9 and 16 give 1, 2, 3 and 4 rows; 6 also divides by 3.
    // Any other split returns 0. Example: height 900 with split 9 gives 300.
    private int getCellHeight(int height) {
        int iHeight = 0;
        int len = getPageHandle().getSplitNumber();
        switch (len) {
            case 1:
                iHeight = height;
                break;
            case 4:
                iHeight = height / 2;
                break;
            case 6:
            case 9:
                iHeight = height / 3;
                break;
            case 16:
                iHeight = height / 4;
                break;
            default:
                break;
        }
        return iHeight;
    }

    // Column width by the same split table as getCellHeight: 1080 wide with split 4 gives 540, and
    // an unlisted split gives 0.
    private int getCellWidth(int width) {
        int iWidth = 0;
        int len = getPageHandle().getSplitNumber();
        switch (len) {
            case 1:
                iWidth = width;
                break;
            case 4:
                iWidth = width / 2;
                break;
            case 6:
            case 9:
                iWidth = width / 3;
                break;
            case 16:
                iWidth = width / 4;
                break;
            default:
                break;
        }
        return iWidth;
    }

    // Converts a rect into AbsoluteLayout params (width, height, x, y); the cell argument does not
    // affect the result.
    private LayoutParams getRelativeParam(CellWindow cell, Rect r) {
        return new LayoutParams(r.right - r.left, r.bottom - r.top, r.left,
                r.top);
    }

    // Order matters: the policy is bound to this view first, then the event manager, which is the
    // listener for both components. The player component receives the window component's page
    // handle so both share one page and index mapping. setSplitMode(4) then builds the first four
    // cells through initPageWindow.
    private void initVideoWindow(Context context) {
        mPolicy = new WindowPolicy();
        mPolicy.initWindowPolicy(this);
        mResource.setPlayWinBackground(this);
        mEventManager = new EventManager(this);
        // 创建窗口控制类
        mWinComponent = new WindowControlApi(mEventManager);
        mPlayComponent = new PlayerComponentApi();
        mPlayComponent.setWindowListener(mEventManager);
        mPlayComponent.setPageHandle(mWinComponent.getPageHandle());
        setSplitMode(4);
    }

    // Places each active slot at the rect that CellWindowPosition computes for slot i within the
    // given bounds.
    private void layoutScreenByDefault(int left, int top, int right, int bottom) {
        Rect r = new Rect(left, top, right, bottom);
        int len = getPageHandle().getSplitNumber();
        for (int i = 0; i < len; i++) {
            setRelativeParam(mCellWindow[i], mPosition.getCellWindowRect(i, r));
        }
    }

    // In normal mode every active slot gets its grid rect. When a cell is maximised, only the
    // selected window's cell is resized to the full bounds and the hidden cells keep their params.
    private void refreshLayout(int width, int height) {
        if (!getPageHandle().isMaxingCell()) {
            layoutScreenByDefault(0, 0, width, height);
        } else {
            Rect r = new Rect(0, 0, width, height);
            int selindex = getSelectedWindowIndex();
            int position = getPageHandle().getPositionByWinIndex(selindex);
            CellWindow cell = (CellWindow) getWindowByPosition(position);
            setRelativeParam(cell, r);
        }
    }

    // Updates layout params first, then lets each active cell redraw its own contents.
    private void refreshView(int width, int height) {
        refreshLayout(width, height);
        refreshAllCellWindow();
    }

    private void setAttribute(Context context, AttributeSet attr) {
        mResource = new PlayWindowResource(context, attr);
    }

    // Edits the cell's existing params, so the cell must already carry AbsoluteLayout params. The
    // height is one pixel short of the rect: a 300-pixel-tall rect gives a 299-pixel cell.
    private void setRelativeParam(CellWindow window, Rect rect) {
        LayoutParams pLayoutParams = (LayoutParams) window.getLayoutParams();
        pLayoutParams.x = rect.left;
        pLayoutParams.y = rect.top;
        pLayoutParams.width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        pLayoutParams.height = height - 1;
        window.setLayoutParams(pLayoutParams);
    }

    // Only re-lays out the grid when asked to and no cell is maximised; the result is true in
    // every case.
    private boolean setSplitModeInside(boolean bAni) {
        if (bAni) {
            if (!getPageHandle().isMaxingCell()) {
                layoutScreenByDefault(0, 0, getWidth(), getHeight());
            }
        }
        return true;
    }

    @Override
    public boolean addBrotherCamera(int winIndex, int index, Camera camera) {
        // The camera travels to the player component as its JSON string form.
        return mPlayComponent.addBrotherCamera(winIndex, index,
                camera.toJsonString());
    }

    @Override
    public void addCamera(int winIndex, Camera camera) {
        // The player component registers the camera first, then the page handle records the window
        // as occupied. Last, the hardware-decoding choice is read from the "dss_config"
        // preferences (default false) and passed as the GPU setting for that window.
        mPlayComponent.addCamera(winIndex, camera.toJsonString());
        insertCellWindow(winIndex);

        boolean isUseHg = getContext().getSharedPreferences("dss_config", Context.MODE_PRIVATE)
                .getBoolean("harddecoding", false);
        mPlayComponent.setUseGpu(winIndex, isUseHg);
    }

    // Per-window annotations: window index to a map of caller-defined keys and values. Only
    // clearFlag empties it; removing a camera leaves its flags in place.
    private Map<Integer, Map<Object, Object>> mFlagStore = new HashMap<Integer, Map<Object, Object>>();

    @Override
    public boolean addFlag(int winIndex, Object key, Object value) {
        // The inner map is created on the first flag for a window; a repeated key overwrites its
        // earlier value.
        if (mFlagStore.containsKey(winIndex)) {
            mFlagStore.get(winIndex).put(key, value);
        } else {
            Map<Object, Object> annotations = new HashMap<Object, Object>();
            annotations.put(key, value);
            mFlagStore.put(winIndex, annotations);
        }
        return true;
    }

    @Override
    public void addStrategy(int winIndex, int buttonFunIndex,
            int pauseStrategyIndex) {
        mPlayComponent.addStrategy(winIndex, buttonFunIndex, pauseStrategyIndex);
    }

    // Delivers the delayed single click. If the finger is still down when the message arrives, it
    // reposts itself every 100 ms until ACTION_UP or ACTION_CANCEL sets bClickUp. A move past the
    // threshold, a second pointer or a new down removes it first.
    final Handler mClickHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == clickMSG_ID) {
                if (bClickUp) {
                    CellWindow cell = (CellWindow) msg.obj;
                    int selectPostion = msg.arg1;
                    onWindowUserClick(cell, selectPostion, true);
                } else {
                    Message nextMsg = new Message();
                    nextMsg.what = clickMSG_ID;
                    nextMsg.obj = msg.obj;
                    nextMsg.arg1 = msg.arg1;
                    mClickHandler.sendMessageDelayed(nextMsg, 100);
                }
            }
        }
    };
    // Cleared on ACTION_DOWN and set on ACTION_UP or ACTION_CANCEL, so a click fires only after
    // the finger lifts.
    boolean bClickUp = false;

    public void cancelNotifyClick() {
        if (mClickHandler.hasMessages(clickMSG_ID)) {
            mClickHandler.removeMessages(clickMSG_ID);
        }
    }

    @Override
    public void cleanStrategy() {
        // Clears the player component's cameras but, unlike clearCameras, leaves page state and
        // cell views untouched.
        mPlayComponent.clearCameras();
    }

    @Override
    public void cleanToolbarText(int winIndex) {
        // The empty text is stored in the page handle, and the toolbar redraw then reads it.
        mWinComponent.setToolbarText(winIndex, "");
        CellWindow head = (CellWindow) getWindow(winIndex);
        if (head != null) {
            head.getToolBar().refreshToolbar();
        }
    }

    @Override
    public void clearCameras() {
        // The player side is cleared first, then the page state and cells through clearCellWindow.
        mPlayComponent.clearCameras();
        clearCellWindow();
    }

    public void clearCameras(int startIndex) {
        mPlayComponent.clearCameras();
        clearCellWindow(startIndex);
    }

    @Override
    public void clearCellWindow() {
        // After the page handle drops its cameras, each active slot is reinitialised, positions
        // 0..split-1 are reassigned slot by slot, and listeners are told that all cameras were
        // removed.
        this.getPageHandle().clearCamera();
        int len = getRealPageCellNumber();
        for (int i = 0; i < len; i++) {
            mCellWindow[i].initCellWindow(getCustomResource(), getEventHandle(),
                    getPolicy());
        }
        this.doResetCellPosition(0, this.getSplitNumber());
        this.getEventHandle().onEvent(
                IWindowListener.EventType.Event_Remove_All_Camera, "", "");
    }

    // Like clearCellWindow, but only slots from startIndex upward are reinitialised. Example:
    // startIndex 2 with four cells reinitialises slots 2 and 3. When startIndex is at or past the
    // cell count, no slot is reinitialised, but positions are still reset and the event still
    // fires.
    public void clearCellWindow(int startIndex) {
        this.getPageHandle().clearCamera();
        int len = getRealPageCellNumber();
        if (startIndex < len) {
            for (int i = 0; i < len; i++) {
                if (i > startIndex - 1) {
                    mCellWindow[i].initCellWindow(getCustomResource(),
                            getEventHandle(), getPolicy());
                }
            }
        }
        this.doResetCellPosition(0, this.getSplitNumber());
        this.getEventHandle().onEvent(
                IWindowListener.EventType.Event_Remove_All_Camera, "", "");
    }

    public void clearFlag() {
        this.mFlagStore.clear();
    }

    @Override
    public void closeAllAudio() {
        this.mPlayComponent.closeAllAudio();
    }

    @Override
    public void disableEZoom(int winIndex) {
        mWinComponent.setEPTZMode(winIndex, false);
    }

    public void disableFishEye(int winIndex) {
        mPlayComponent.disableFishEye(winIndex);
        mWinComponent.setFishEyeMode(winIndex, false);
    }

    @Override
    public void disablePTZ(int winIndex) {
        mWinComponent.setPTZMode(winIndex, false);
    }

    // Treats the gesture as a move once the squared raw distance exceeds 300, about 17.3 pixels.
    // Example: dx 10 and dy 15 give 100 + 225 = 325, which counts as moving.
    boolean isMoving(MotionEvent ev) {
        float moveX = ev.getRawX() - mDownX;
        float moveY = ev.getRawY() - mDownY;
        if (moveX * moveX + moveY * moveY > 300) {
            return true;
        }
        return false;
    }

    long mLastDownTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() == 1) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                bClickUp = false;
                dealSelecedEvent(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE
                    && isMoving(ev)) {
                if (mClickHandler.hasMessages(clickMSG_ID)) {
                    mClickHandler.removeMessages(clickMSG_ID);
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                bClickUp = true;
            }
            boolean bConsumed = getEventHandle().dispatchTouchEvent(ev);
            if (bConsumed) {
                return true;
            }
        } else {
            cancelNotifyClick();
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    // Gives slot i the position srcIndex + i, and refreshes the stream-type indicator of each cell
    // whose mapped window has a camera. The span desIndex - srcIndex must not exceed the number of
    // slots. Example: (0, 4) assigns positions 0..3 to slots 0..3.
    public boolean doResetCellPosition(int srcIndex, int desIndex) {
        int i = 0;
        for (int j = srcIndex; j < desIndex; j++, i++) {
            mCellWindow[i].setPosition(j);
            int winIndex = getPageHandle().getWinIndexByPostion(j);
            if (mPlayComponent.isCameraExist(winIndex)) {
                int streamType = mPlayComponent.getStreamType(winIndex);
                mCellWindow[i].switchStreamTypeShow(streamType);
            }
        }
        return true;
    }

    @Override
    public void enableEZoom(int winIndex) {
        mWinComponent.setEPTZMode(winIndex, true);

    }

    public boolean enableFishEye(int winIndex) {

        // The fish-eye UI mode is switched on only when the player accepts it.
        if (mPlayComponent.enableFishEye(winIndex)) {
            mWinComponent.setFishEyeMode(winIndex, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void enablePTZ(int winIndex) {
        // Electronic zoom is switched off first, so it is never left on together with PTZ by this
        // call.
        disableEZoom(winIndex);
        mWinComponent.setPTZMode(winIndex, true);
    }

    // Returns the slot index of the cell in the array, or -1 if it is not there. The counter
    // equals the loop index.
    public int getAbsolutePostion(CellWindow window) {
        int count = 0;
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i] == window) {
                return count;
            } else {
                count++;
            }
        }
        return -1;
    }

    @Override
    public Map<Integer, Camera> getAllCameras() {
        Map<Integer, Camera> cameras = new LinkedHashMap<>();
        //返回cameraIndex; 按照 {indexs:[1,2,3]}
        String cameraIndex = this.mPlayComponent.getAllCameraIndex();
        if (cameraIndex != null && cameraIndex.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(cameraIndex);
                JSONArray systemjsonobject = jsonObject.getJSONArray("indexs");
                for (int i = 0; i < systemjsonobject.length(); i++) {
                    Camera camera = getCamera(systemjsonobject.getInt(i));
                    cameras.put(systemjsonobject.getInt(i), camera);
                }
            } catch (JSONException e) {
                // A parse error is only printed, and whatever entries were read before it are
                // returned.
                e.printStackTrace();
            }
        }
        return cameras;
    }

    @Override
    public Camera getBrotherCamera(int winIndex) {
        String info = mPlayComponent.getBrotherCamera(winIndex);
        // Both null and an empty string mean that no brother camera is bound to this window.
        if (info == null) {
            return null;
        }
        if (info.length() == 0) {
            return null;
        }
        Camera camera = CameraFactory.getCameraByJson(info);
        return camera;
    }

    @Override
    public Camera getCamera(int winIndex) {
        // Negative indexes return null without asking the player.
        if (winIndex < 0) {
            return null;
        }
        Camera camera;
        String info = mPlayComponent.getCamera(winIndex);
        if (info == null) {
            return null;
        }
        if (info.length() == 0) {
            return null;
        } else {
            // The JSON description from the player is turned back into a Camera by the factory.
            camera = CameraFactory.getCameraByJson(info);
        }
        return camera;
    }

    protected CellWindowPosition getCellPosition() {
        return mPosition;
    }

    // While a cell is maximised every cell reports the full view rect; otherwise it gets the grid
    // rect of its slot.
    public Rect getCellRect(CellWindow window, int width, int height) {
        Rect r = new Rect(0, 0, width, height);
        int i = getAbsolutePostion(window);
        if (getPageHandle().isMaxingCell()) {
        } else {
            return mPosition.getCellWindowRect(i, r);
        }
        return r;
    }

    protected CellWindow[] getCellWin() {
        return mCellWindow;
    }

    // Builds a new set of MAX_NUMBER cells, all GONE and given positions 0..15. It then detaches
    // every current child of this layout and attaches only the first len cells, each bound to this
    // view and initialised. Cells from len upward exist but have no parent until resetSplitMode
    // adds them.
    public CellWindow[] getCellWindowArray(int len) {
        CellWindow[] window = new CellWindow[MAX_NUMBER];
        // 创建一个数量等于最大支持窗口数量的窗口数组
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (window[i] == null) {
                window[i] = new CellWindow(getContext());
                window[i].setVisibility(View.GONE);
                window[i].setPosition(i);
            }
        }
        detachAllViewsFromParent();
        for (int i = 0; i < len; i++) {
            window[i].setPlayWindow(PlayWindow.this);
            window[i].initCellWindow(getCustomResource(), getEventHandle(),
                    getPolicy());
            if (window[i].getParent() == null) {
                addView(window[i]);
            }
        }
        return window;
    }

    public int getChannelId(int winIndex) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            // Returns 0 when no cell shows the window.
            return win.getChannelId();
        }
        return 0;
    }

    @Override
    public long getCurTime(int winIndex) {
        return mPlayComponent.getCurTime(winIndex);
    }

    @Override
    public int getCurrentPage() {
        return mWinComponent.getCurrentPageIndex();
    }

    protected IResource getCustomResource() {
        return mResource;
    }

    // Finds the first visible other active cell that the policy says the dragged cell overlaps
    // enough to swap with, without swapping. Returns null if none does.
    protected CellWindow getDesSwapCell(CellWindow win) {
        int len = getPageHandle().getSplitNumber();
        CellWindow[] array = getCellWin();
        for (int i = 0; i < len; i++) {
            if (array[i] != win) {
                if (array[i].getVisibility() == View.VISIBLE) {
                    if (getPolicy().isWindowSwapEventHappen(array[i], win)) {
                        return array[i];
                    }
                }
            }
        }
        return null;
    }

    protected IMessage getEventHandle() {
        return mEventManager;
    }

    @Override
    public Object getFlag(int winIndex, Object key) {
        if (mFlagStore.containsKey(winIndex)) {
            return mFlagStore.get(winIndex).get(key);
        }
        return null;
    }

    protected IWindowListener getListener() {
        return mListener;
    }

    // A maximised view counts as one cell per page; otherwise the page holds one cell per split
    // slot.
    @Override
    public int getPageCellNumber() {
        int cellNumber = 0;
        if (mWinComponent.isMaxingCell()) {
            cellNumber = 1;
        } else {
            cellNumber = getSplitNumber();
        }
        return cellNumber;
    }

    @Override
    public int getPageCount() {
        return mWinComponent.getTotalPageNumber();
    }

    public WindowControlApi getPageHandle() {
        return mWinComponent;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public PlayWindow getPageWin() {
        return PlayWindow.this;
    }

    @Override
    public float getPlaySpeed(int winIndex) {
        return mPlayComponent.getPlaySpeed(winIndex);
    }

    public PlayerComponentApi getPlayerComponent() {
        return mPlayComponent;
    }

    public IPlayerEventListener getPlayerEventListener() {
        return mPlayerEventListener;
    }

    @Override
    public int getPlayerStatus(int winIndex) {

        return mPlayComponent.getPlayerStatus(winIndex);
    }

    protected IWindowPolicy getPolicy() {
        return mPolicy;
    }

    // Searches all slots, including inactive ones, for the cell at this position; null if none.
    public SurfaceView getPositionView(int position) {
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i].getPosition() == position) {
                return mCellWindow[i].getDispalyView();
            }
        }
        return null;
    }


    protected PlayWindow getPreCellMovingWin(boolean bPre) {
        return null;
    }

    // Same rule as getPageCellNumber: the number of active slots, 1 while a cell is maximised.
    protected int getRealPageCellNumber() {
        int len = 0;
        if (getPageHandle().isMaxingCell()) {
            len = 1;
        } else {
            len = getPageHandle().getSplitNumber();
        }
        return len;
    }

    @Override
    public float getScale(int winIndex) {
        return mPlayComponent.getScale(winIndex);
    }

    @Override
    public int getSelectedWindowIndex() {
        return getPageHandle().getSelectWinIndex();
    }

    @Override
    public int getSplitNumber() {
        return mWinComponent.getSplitNumber();
    }

    public int getToolbarVisiblity(int winIndex) {
        // This local shadows the cell array field inside this method.
        CellWindow mCellWindow = (CellWindow) getWindow(winIndex);
        if (mCellWindow != null) {
            return mCellWindow.getToolbarVisiblity();
        }
        // -1 signals that no cell shows the window.
        return -1;
    }

    @Override
    public float getTranslateX(int winIndex) {
        return mPlayComponent.getTranslateX(winIndex);
    }

    @Override
    public float getTranslateY(int winIndex) {
        return mPlayComponent.getTranslateY(winIndex);
    }

    @Override
    public int getUIControlMode(int winIndex) {
        return mWinComponent.getUIControlMode(winIndex);
    }

    @Override
    public int getWinIndex(int position) {
        return mWinComponent.getWinIndexByPostion(position);
    }

    public int getWinIndexByPlayHandle(long playHandle) {
        int winIndex = mPlayComponent.getWinIndexByPlayHandle(playHandle);
        return winIndex;
    }

    @Override
    public int getWinPosition(int winIndex) {
        return mWinComponent.getPositionByWinIndex(winIndex);
    }

    @Override
    public IWindow getWindow(int winIndex) {
        // Window index goes to a position through the page handle, then position to a cell.
        return getWindowByPosition(mWinComponent.getPositionByWinIndex(winIndex));
    }

    public IWindow getWindowByPosition(int position) {
        // Linear search over every slot; logs and returns null when no cell has the position, and
        // callers check for null.
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i].getPosition() == position) {
                return mCellWindow[i];
            }
        }
        Log.d("apptest", "PageWindow getWindowByPosition Error!!!");
        return null;
    }


    public void hideAllRecordbar() {
        // The loop variable is used as a window index, so windows 0..15 are visited, whichever
        // positions they are mapped to.
        for (int i = 0; i < MAX_NUMBER; i++) {
            CellWindow window = (CellWindow) getWindow(i);
            if (window != null) {
                window.hideCellWindowRecord();
            }
        }
    }


    @Override
    public void hidePlayRander(int winIndex) {
        if ((CellWindow) getWindow(winIndex) != null) {
            ((CellWindow) getWindow(winIndex)).hidePlayRander();
        }
    }


    public void hideRecordbar(int winIndex) {
        // Does nothing when the window is not on screen.
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.hideCellWindowRecord();
        }
    }

    public void hideToolbar(int winIndex, int time) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.hideCellWindowbar(time);
        }
    }

    public void hideToolbarBitRateText(int winIndex) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.getToolBar().hideToolbarBitRateText();
        }
    }

    @Override
    public void init(int windowNum, int splitMode, int maxCameraNum) {
        // Only the split mode is applied here.
        setSplitMode(splitMode);
    }

    // Runs once on the first layout. Active slots get their grid params and become VISIBLE, and
    // the rest are GONE. Each visible child is then laid out at its param origin with the split
    // table's cell size, because this layout pass has already run. Example: 1080x720 with split 4
    // gives 540x360 cells.
    public void initAddCellView() {
        int pageWidth = getMeasuredWidth();
        int pageHeight = getMeasuredHeight();
        Rect r = new Rect(0, 0, pageWidth, pageHeight);
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (i < getPageHandle().getSplitNumber()) {
                mCellWindow[i].setLayoutParams(getRelativeParam(
                        mCellWindow[i], mPosition.getCellWindowRect(i, r)));
                mCellWindow[i].setVisibility(View.VISIBLE);
            } else {
                mCellWindow[i].setVisibility(View.GONE);
            }
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == View.GONE)
                continue;
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view
                    .getLayoutParams();
            view.requestLayout();
            int width = getCellWidth(pageWidth);
            int height = getCellHeight(pageHeight);
            view.layout(params.x, params.y, params.x + width, params.y + height);
        }
    }

    // First-time page setup. It builds the cell array and position calculator for pageCellNumber
    // cells, stops any video on the active cells, and gives focus to slot 0 only. Slots from the
    // cell count up to the manager's MAX_NUM are hidden, which relies on that bound not exceeding
    // the array's MAX_NUMBER entries.
    public boolean initPageWindow(int pageIndex, int pageCellNumber) {
        mPageIndex = pageIndex;
        mPageCellNumber = pageCellNumber;
        mCellWindow = getCellWindowArray(mPageCellNumber);
        mPosition = new CellWindowPosition(mPageCellNumber);
        for (int i = 0; i < mPageCellNumber; i++) {
            mCellWindow[i].stopVideo();
            mCellWindow[i].reloadToolbarResource();
            mCellWindow[i].showCellWindow();
            if (i == 0) {
                mCellWindow[i].showFocus();
            } else {
                mCellWindow[i].lostFocus();
            }
        }
        for (int i = mPageCellNumber; i < CellWindowManager.getInstance().MAX_NUM; i++) {
            if (mCellWindow[i] != null) {
                mCellWindow[i].hideCellWindow();
            }
        }
        setSplitModeInside(true);
        return true;
    }

    @Override
    public void insertCellWindow(int winIndex) {
        // Only marks the window as occupied in the page handle; the player component is not
        // involved.
        mWinComponent.addCamera(winIndex);
    }

    public boolean isCameraExist(int winIndex) {
        return mPlayComponent.isCameraExist(winIndex);
    }

    public boolean isCameraMapEmpty() {
        return mPlayComponent.isCameraMapEmpty();
    }

    public boolean isLockShow(int winIndex) {
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            return window.isLockShow();
        }
        return false;
    }

    public boolean isPositionExist(int position) {
        // Only the active slots are checked, so a position held by a GONE slot counts as absent.
        int splitNum = getPageHandle().getSplitNumber();
        for (int i = 0; i < splitNum; i++) {
            if (mCellWindow[i].getPosition() == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isRecording(int winIndex) {
        return mPlayComponent.isRecording(winIndex);
    }

    public boolean isReplayShow(int winIndex) {
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            return window.isReplayShow();
        }
        return false;
    }


    @Override
    public boolean isStreamPlayed(int winIndex) {
        return mPlayComponent.isStreamPlayed(winIndex);
    }


    public boolean isWindowExist(int indexInCurPage) {
        return false;
    }

    @Override
    public boolean isWindowMaximized() {
        return mWinComponent.isMaxingCell();
    }

    // Uses the measured size, so it only gives useful rects after a measure pass.
    protected void layoutAllCell() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        layoutAllCell(width, height);
    }

    // Places each visible child directly at its computed rect. This bypasses the stored layout
    // params, so a later layout pass uses the params again.
    public void layoutAllCell(int width, int height) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view == null)
                continue;
            if (view.getVisibility() == View.GONE)
                continue;
            CellWindow cell = (CellWindow) view;
            Rect rect = getCellRect(cell, width, height);
            view.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    // Raising the cell to the top of the z-order keeps it above the hidden siblings while it fills
    // the view.
    protected void maxCellWin(CellWindow cell) {
        this.bringChildToFront(cell);
        doMaxCellWindow(cell);
        Log.d("apptest", "VideoWindow max cell win");
    }

    // Only acts when no cell is maximised and the window exists. resumeWindow is the reverse
    // case, and both go through the same event manager toggle.
    @Override
    public void maximizeWindow(int winIndex) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win == null || mWinComponent.isMaxingCell()) {
            return;
        } else {
            mEventManager.doMaxResumeCellWin(win);
        }
    }

    @Override
    public void notifyPTZEvent(int winIndex, IWindowListener.Direction dir) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.showDictionPic(dir);
        }
    }

    // After a page change the selected window's cell is maximised again if the view is in
    // maximised mode, then it receives focus.
    protected void notifyPageChange(int winIndex) {
        int position = getPageHandle().getPositionByWinIndex(winIndex);
        CellWindow cell = (CellWindow) getWindowByPosition(position);
        if (cell == null) {
            return;
        }
        if (getPageHandle().isMaxingCell()) {
            cell.bringToFront();
            doMaxCellWindow(cell);
        }
        setCellSelected(cell, false);
    }

    // The player's stream type is updated only when the window has a cell on screen.
    public void notifyStreamTypeChanged(int winIndex, int streamType) {
        CellWindow cellWindow = (CellWindow) getWindow(winIndex);
        if (cellWindow != null) {
            cellWindow.switchStreamTypeShow(streamType);
            mPlayComponent.setStreamType(winIndex, streamType);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While the event manager reports a drag the layout pass is skipped, so the dragged cell's
        // position is not reset. The first pass builds the cells' params and then posts message 0
        // so refreshLayout runs after this pass. A change of bounds refreshes params and contents
        // using the new width r - l and height b - t.
        if (!isComponentReleased) {
            if (mEventManager.isDraging())
                return;
            super.onLayout(changed, l, t, r, b);
            if (bAddCellView == false) {
                bAddCellView = true;
                initAddCellView();
                handler.sendEmptyMessage(0);
            }
            this.getEventHandle().notifyMaxResume();
            if (changed) {
                refreshView(r - l, b - t);
            }
        }
    }

    // Makes the cell's window the selected one in the page handle, updates the focus frames, and
    // reports the old and new selected positions to the event manager.
    protected void onWindowUserClick(CellWindow cell, int selectPostion, boolean bAni) {
        int pos = cell.getPosition();
        int winIndex = getPageHandle().getWinIndexByPostion(pos);
        getPageHandle().setSelectWinIndex(winIndex);
        setCellSelected(cell, bAni);
        this.getEventHandle().onCurrentSelecteChange(selectPostion, pos);
    }

    @Override
    public int pause(int winIndex) {
        // The playing flag is cleared before the player call, so it changes even if the pause
        // fails.
        getPageHandle().setPlayingFlag(winIndex, false);
        return mPlayComponent.pause(winIndex);
    }

    @Override
    public void pauseAsync(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, false);
        mPlayComponent.pauseAsync(winIndex);
    }

    @Override
    public void pauseCurPageAsync() {
        mPlayComponent.pauseCurPageAsync();
    }

    @Override
    public int play(int winIndex) {
        // The flag and render surface are set up before the synchronous play call; the record
        // counter is reset and stream-speed measurement starts.
        getPageHandle().setPlayingFlag(winIndex, true);
        showPlayRander(winIndex);

        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.stopRecordCount();
            win.hideCellWindowRecord();
            win.startCalculateStreamSpeed();
        }
        return mPlayComponent.play(winIndex);
    }

    @Override
    public void playAsync(int winIndex) {
        // Unlike play, the async request is sent before the cell's counters are reset.
        getPageHandle().setPlayingFlag(winIndex, true);
        showPlayRander(winIndex);

        mPlayComponent.playAsync(winIndex);

        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.stopRecordCount();
            win.hideCellWindowRecord();
            win.startCalculateStreamSpeed();
        }
    }

    @Override
    public void playAudio(int winIndex) {
        this.mPlayComponent.playAudio(winIndex);
        // The "denoise" preference (default 5) is shifted down by one before it is passed on as
        // the enhance mode. Example: the default gives mode 4, and a stored 1 gives 0.
        int delicateMode = getContext().getSharedPreferences("dss_config",
                Context.MODE_PRIVATE).getInt("denoise", 5) - 1;
        Log.d("dev_playAudio_mode", delicateMode + "");
        getPlayerComponent().setSEnhanceMode(winIndex, delicateMode);
    }

    public int playContinuousFrame(int winIndex) {
        return mPlayComponent.playContinuousFrame(winIndex);
    }

    @Override
    public void playCurPageAsync() {
        mPlayComponent.playCurPageAsync();

        // Positions of the current page are page * cellNum through page * cellNum + cellNum - 1.
        // Example: page 2 with four cells covers positions 8..11, and while maximised the single
        // position equals the page number. Only windows with a camera start speed measurement.
        int cellNum = this.getPageCellNumber();
        int startIndex = this.getCurrentPage() * cellNum;
        int endIndex = startIndex + cellNum - 1;

        for (int i = startIndex; i <= endIndex; i++) {
            int winIndex = getWinIndex(i);
            if (isCameraExist(winIndex)) {
                CellWindow cellWindow = (CellWindow) getWindow(winIndex);
                if (cellWindow != null) {
                    cellWindow.startCalculateStreamSpeed();
                }
            }
        }

    }


    public int playNextFrame(int winIndex) {
        return mPlayComponent.playNextFrame(winIndex);
    }


    public void reLoadReocordResource(int winIndex) {
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.reLoadReocordResource();
        }
    }


    public void recordbarGone(int winIndex) {
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.cellWindowRecordGone();
        }
    }

    protected void refreshAllCellWindow() {
        int len = getRealPageCellNumber();
        for (int i = 0; i < len; i++) {
            mCellWindow[i].refreshCellWindow();
        }
    }


    public void refreshAllSurfaceView() {

        // Switching each visible surface to INVISIBLE and back puts every shown SurfaceView
        // through a visibility change; hidden surfaces are left alone.
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i].getSurfaceView() != null && mCellWindow[i].getSurfaceView().getVisibility() == View.VISIBLE) {
                mCellWindow[i].getSurfaceView().setVisibility(View.INVISIBLE);
                mCellWindow[i].getSurfaceView().setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshSurfaceViewSize(int winIndex) {
        if (getWindow(winIndex) == null) {
            return;
        }
        int player_W = getWindow(winIndex).getDispalyView().getWidth();
        int player_H = getWindow(winIndex).getDispalyView().getHeight();
        // A zero width or height means the display view has not been laid out, so the player is
        // not told about it; the surface argument passed is null.
        if (player_W != 0 && player_H != 0) {
            mPlayComponent.onSurfaceViewNativeWindowChange(winIndex, null, player_W, player_H);
        }
    }

    @Override
    public void removeBrotherCamera(int index) {
        mPlayComponent.removeBrotherCamera(index);
    }

    @Override
    public void removeCamera(int index) {
        // Fish-eye is turned off before the player drops the camera, then the cell shows its
        // placeholder and the page handle frees the window.
        disableFishEye(index);
        mPlayComponent.removeCamera(index);
        removeCellWindow(index);
    }

    @Override
    public void removeCellWindow(int winIndex) {
        CellWindow cellWindow = (CellWindow) getWindow(winIndex);
        if (cellWindow != null) {
            // The cell switches to its placeholder before the page handle forgets the window.
            cellWindow.showDefaultView();
            cellWindow.refreshCellWindow();
        }

        mWinComponent.removeCamera(winIndex);
    }

    public void resetDrag() {
        mEventManager.resetDrag();
    }

    // Updates layout params from the measured size and then lays out the children at once, without
    // waiting for a layout pass.
    public void resetPostion() {
        int pageWidth = getMeasuredWidth();
        int pageHeight = getMeasuredHeight();
        refreshLayout(pageWidth, pageHeight);
        this.layoutAllCell(pageWidth, pageHeight);
    }

    // Rebuilds the grid for a new cell count, rejecting counts above MAX_NUMBER. Slots past the
    // previous count are attached and initialised. Every slot gets the next position starting at
    // currentPage * pageCellNumber, and slots whose position changes have their record bar and
    // buttons reset. Slots past the new count are stopped, hidden and detached, then the grid is
    // re-laid out. Example: four cells to nine on page 0 adds slots 4..8 with positions 0..8.
    public boolean resetSplitMode(int pageCellNumber, int pageIndex) {
        if (pageCellNumber > MAX_NUMBER) {
            return false;
        }
        mPrePageCellNumber = mPageCellNumber;
        int prePageNum = mPageCellNumber;
        mPageCellNumber = pageCellNumber;
        mPosition = new CellWindowPosition(mPageCellNumber);
        mPageIndex = pageIndex;
        // The page comes from the window component, not the pageIndex argument. Example: nine
        // cells to four on page 1 gives positions 4..7.
        int start = this.getCurrentPage() * pageCellNumber;
        for (int i = 0; i < pageCellNumber; i++) {
            if (i >= prePageNum) {
                if (mCellWindow[i].getParent() == null) {
                    addView(mCellWindow[i]);
                }
                mCellWindow[i].initCellWindow(getCustomResource(),
                        getEventHandle(), getPolicy());
                mCellWindow[i].reloadToolbarResource();

            }
            // Compared before setPosition below, so only cells that move to a new position are
            // reset.
            if (mCellWindow[i].getPosition() != start) {
                mCellWindow[i].stopRecordCount();
                mCellWindow[i].hideCellWindowRecord();
                mCellWindow[i].startCalculateStreamSpeed();
                mCellWindow[i].setSendStreamSpeedFlag(true);
                mCellWindow[i].hideAllBtn();
            }
            mCellWindow[i].setPosition(start++);
            if (i >= prePageNum) {
                mCellWindow[i].showCellWindow();
            }
        }
        for (int i = pageCellNumber; i < CellWindowManager.getInstance().MAX_NUM; i++) {
            if (mCellWindow[i] != null) {
                mCellWindow[i].stopCalculateStreamSpeed();
                mCellWindow[i].setSendStreamSpeedFlag(false);
                mCellWindow[i].stopRecordCount();
                mCellWindow[i].hideCellWindowRecord();
                mCellWindow[i].hideCellWindow();
                removeView(mCellWindow[i]);
            }
        }
        for (int i = 0; i < pageCellNumber; i++) {
            mCellWindow[i].refreshCellWindow();
        }
        layoutScreenByDefault(0, 0, this.getWidth(), this.getHeight());
        // Slot 0 has its contents removed and is initialised again after every rebuild.
        mCellWindow[0].removeViewContain();
        mCellWindow[0].initCellWindow(getCustomResource(), getEventHandle(),
                getPolicy());

        return true;
    }

    @Override
    public int resume(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, true);
        // Unlike play, the render surface is shown after the player call returns.
        int ret = mPlayComponent.resume(winIndex);
        showPlayRander(winIndex);
        return ret;
    }

    @Override
    public void resumeAsync(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, true);
        mPlayComponent.resumeAsync(winIndex);
        showPlayRander(winIndex);
    }

    // Restores the grid after maximise. No layout happens here because setSplitModeInside receives
    // false; message 1 refreshes params and contents on a later pass of the handler.
    protected void resumeCellWin(CellWindow cell) {
        setSplitModeInside(false);
        for (int i = 0; i < getPageHandle().getSplitNumber(); i++) {
            mCellWindow[i].showCellWindow();
        }
        this.setCellSelected(cell, false);
        handler.sendEmptyMessage(1);
        Log.d("apptest", "VideoWindow restore cell win");
    }

    @Override
    public void resumeCurPageAsync() {
        mPlayComponent.resumeCurPageAsync();
    }

    @Override
    public void resumeWindow(int index) {
        CellWindow cellWindow = (CellWindow) getWindow(index);
        if (!mWinComponent.isMaxingCell()) {
            return;
        } else {
            if (cellWindow == null) {
                return;
            }
            mEventManager.doMaxResumeCellWin(cellWindow);
        }
    }

    // Deferred layout work on the thread that created the view. What 0 re-places cells at the
    // measured size, 1 also refreshes their contents, and 2 takes the size from an Intent's
    // "width" and "height" extras, which default to 0.
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshLayout(getMeasuredWidth(), getMeasuredHeight());
            } else if (msg.what == 1) {
                refreshView(getMeasuredWidth(), getMeasuredHeight());
            } else if (msg.what == 2) {
                Intent intent = (Intent) msg.obj;
                int pageWidth = intent.getIntExtra("width", 0);
                int pageHeight = intent.getIntExtra("height", 0);
                refreshLayout(pageWidth, pageHeight);
            }
        }
    };

    @Override
    public void scale(int winIndex, int scale) {
        mPlayComponent.scale(winIndex, scale);
    }

    @Override
    public int seek(int winIndex, Time time) {
        // The player takes the seek target in seconds.
        return mPlayComponent.seek(winIndex, time.toSeconds());
    }

    public void seekAsync(int winIndex, int time) {
        mPlayComponent.seekAsync(winIndex, time);
    }

    @Override
    public void seekAsync(int winIndex, Time time) {
        mPlayComponent.seekAsync(winIndex, time.toSeconds());
    }

    @Override
    public void setCameras(Map<Integer, Camera> cameras) {
        return;
    }

    public void setCellMoveFlag(boolean enalbe) {
        mWinComponent.setMoveMode(enalbe);
    }

    // While maximised only the given cell is focused and the hidden cells keep their state.
    // Otherwise the given cell gains focus and every other active slot loses it. Returns 0 in both
    // cases.
    protected int setCellSelected(CellWindow sele, boolean blUserSele) {
        if (getPageHandle().isMaxingCell()) {
            sele.setFocusCell();
            return 0;
        }
        int len = getRealPageCellNumber();
        for (int i = 0; i < len; i++) {
            if (mCellWindow[i] == sele) {
                mCellWindow[i].setFocusCell();
            } else {
                mCellWindow[i].lostFocusCell();
            }
        }
        return 0;
    }

    public void setCellSelected(CellWindow sele) {
        setCellSelected(sele, false);
    }

    @Override
    public boolean setCellSelected(int index) {
        // Returns false when the window has no cell on screen.
        CellWindow cell = (CellWindow) getWindow(index);
        if (cell == null) {
            return false;
        }
        setCellSelected(cell, true);
        return true;
    }

    public void setChannelId(int winIndex, int channelId) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.setChannelId(channelId);
        }
    }

    public void setControlBtnStrategy(ControlImageStrategy stategy) {
        // Each strategy setter accepts one type only: 0 for control buttons, 1 for the surface and
        // 2 for toolbar buttons. A mismatch is logged and ignored.
        if (stategy.getStategyType() != 0) {
            Log.d("apptest", "setControlBtnStategy stategy fail");
            return;
        }
        mEventManager.setControlBtnStategy(stategy);
    }

    @Override
    public void setFreezeMode(boolean enable) {
        mWinComponent.setFreezeMode(enable);
    }

    @Override
    public void setIdentity(int winIndex) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            // The cell's scaled state is cleared before the player resets its transform.
            win.setScaled(false);
        }
        mPlayComponent.setIdentity(winIndex);
    }

    @Override
    public void setNetworkParameter(int winIndex) {
        mPlayComponent.setNetworkParameter(winIndex);
    }

    @Override
    public void setPlaySpeed(int winIndex, float speed) {
        mPlayComponent.setPlaySpeed(winIndex, speed);
    }

    public void setPlayerEventListener(IPlayerEventListener listener) {
        mPlayerEventListener = listener;
    }

    @Override
    public boolean setSplitMode(int splitMode) {
        // If the selected window is recording, its elapsed record time is read before the cells
        // are rebuilt and written onto slot 0 afterwards. Otherwise slot 0 gets "00:00:00".
        int selindex = this.getSelectedWindowIndex();
        String recordSec = "00:00:00";
        if (this.mPlayComponent.isRecording(selindex)) {
            CellWindow cellWindow = (CellWindow) getWindow(selindex);
            if (cellWindow != null) {
                recordSec = cellWindow.getCurrentRecordTime();
            }
        }

        // The window component can veto the change before any cell is touched; false is then
        // returned and nothing changes.
        if (!mWinComponent.onPreSetSpllitWindow(splitMode)) {
            Log.d("apptest", "onPreSetSpllitWindow fail");
            return false;
        }
        if (isPageWinInit) {
            resetSplitMode(splitMode, mWinComponent.getCurrentPageIndex());
            mCellWindow[0].setRecordStartTime(recordSec);
        } else {
            isPageWinInit = true;
            initPageWindow(mWinComponent.getCurrentPageIndex(), splitMode);
        }
        // The after-hook can still fail once the cells have been rebuilt. In that case false is
        // returned with the new layout already applied and the contents not refreshed.
        if (!mWinComponent.onAfterSetSpllitWindow(splitMode)) {
            Log.d("apptest", "onAfterSetSpllitWindow fail");
            Test.time = System.currentTimeMillis();
            return false;
        }
        refreshAllCellWindow();
        return true;
    }

    public void setSurfaceStrategy(ControlImageStrategy stategy) {
        if (stategy.getStategyType() != 1) {
            Log.d("apptest", "setSurfaceStategy stategy fail");
            return;
        }
        mEventManager.setSurfaceStategy(stategy);
    }

    public void setToolbarBtnStrategy(int index, ControlImageStrategy stategy) {
        if (stategy.getStategyType() != 2) {
            Log.d("apptest", "setToolbarBtnStategy stategy fail");
            return;
        }
        mEventManager.setToolbarBtnStategy(index, stategy);
    }

    public void setToolbarHeight(int height) {
        mResource.setToolbarHeight(height);
        refreshAllCellWindow();
    }

    @Override
    public void setToolbarImage(String resName, int index) {
        mResource.setToolbarImage(resName, index);
    }

    @Override
    public void setToolbarImageVisible(int selectedIndex, int buttonIndex, int visible) {
        CellWindow cell = (CellWindow) getWindow(selectedIndex);
        if (cell != null) {
            cell.setToolbarImageVisible(buttonIndex, visible);
        }
    }

    @Override
    public void setToolbarText(int selectIndex, String text) {
        mWinComponent.setToolbarText(selectIndex, text);
        CellWindow cell = (CellWindow) getWindow(selectIndex);
        if (cell != null && cell.getToolBar() != null) {
            cell.getToolBar().refreshToolbar();
        }
    }

    @Override
    public void setUIControlMode(int index, int mode) {
        mWinComponent.setUIControlMode(index, mode);
    }

    public void setViewStrategyFlag(boolean state) {
        mEventManager.setViewStrategyFlag(state);
    }

    @Override
    public void setWindowListener(IWindowListener listener) {
        mListener = listener;
    }

    // 配置事件政策
    public void setWindowPolicy(IWindowPolicy policy) {
        // A null policy falls back to the default one. The event manager refreshes its move policy
        // afterwards so dragging follows the new rules.
        if (policy == null)
            policy = new WindowPolicy();
        mPolicy = policy;
        mPolicy.initWindowPolicy(this);
        mEventManager.refreshMovePolicy();
    }

    // For each active slot on an empty position, a visible cell switches from the render surface
    // to the placeholder and keeps its focus frame; a hidden cell only redraws its toolbar.
    public void showEmptyCellView() {
        int len = getPageHandle().getSplitNumber();
        for (int i = 0; i < len; i++) {
            int pos = mCellWindow[i].getPosition();
            if (getPageHandle().isCellEmpty(pos)) {
                if (mCellWindow[i].getVisibility() == View.VISIBLE) {
                    mCellWindow[i].hidePlayRander();
                    mCellWindow[i].showDefaultView();
                    if (mCellWindow[i].isShowFocusState()) {
                        mCellWindow[i].showFocus();
                    }
                } else {
                    mCellWindow[i].getToolBar().refreshToolbar();
                }
            }
        }
    }

    // Shows focus on the cell under a drag. The dragged cell (preMove) keeps whatever focus state
    // it had, and every other active slot loses focus.
    protected void showMovingFocus(CellWindow preMove, CellWindow curArea) {
        int len = getRealPageCellNumber();
        for (int i = 0; i < len; i++) {
            if (mCellWindow[i] == curArea) {
                mCellWindow[i].setFocusCell();
            } else if (mCellWindow[i] != preMove) {
                mCellWindow[i].lostFocusCell();
            }
        }
    }

    @Override
    public void showPlayRander(int winIndex) {
        if ((CellWindow) getWindow(winIndex) != null) {
            ((CellWindow) getWindow(winIndex)).showPlayRander();
        }
    }

    public void showRecordbar(int winIndex) {
        CellWindow cellWindow = (CellWindow) getWindow(winIndex);
        if (cellWindow != null) {
            cellWindow.showCellWindowRecord();
        }
    }

    public void showToolbar(int winIndex) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.showCellWindowbar();
        }
    }

    public void showToolbarBitRateText(int winIndex) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.getToolBar().showToolbarBitRateText();
        }
    }

    @Override
    public void showToolbarImage(int winIndex, int toolbarType, String imageName) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.setToolbarImage(toolbarType, imageName);
            win.refreshCellWindow();
        }
    }

    @Override
    public int snapShot(int winIndex, String filename) {
        return mPlayComponent.snapShot(winIndex, filename);
    }

    @Override
    public int startRecord(int winIndex, String filename, int type) {
        // A result of 1 is treated as success and starts the record bar and counter on the cell;
        // any other value leaves the UI unchanged.
        int ret = mPlayComponent.startRecord(winIndex, filename, type);
        if (ret == 1) {
            CellWindow window = (CellWindow) getWindow(winIndex);
            if (window != null) {
                window.showCellWindowRecord();
                window.startRecordCount();
            }
        }
        return ret;
    }

    public int startRecordEx(int winIndex, String filename, int type,
                             long maxSegmentTime) {
        // Same as startRecord, with the segment limit passed to the player.
        int ret = mPlayComponent.startRecordEx(winIndex, filename, type,
                maxSegmentTime);
        if (ret == 1) {
            CellWindow window = (CellWindow) getWindow(winIndex);
            if (window != null) {
                window.showCellWindowRecord();
                window.startRecordCount();
            }
        }
        return ret;
    }

    @Override
    public boolean startToolbarBtnFlash(int winIndex, int buttonIndex,
                                        FlashMode mode) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        // Returns false when the window has no cell or the cell has no toolbar.
        if (win == null || win.getToolBar() == null) {
            return false;
        }
        return win.getToolBar().startShining(buttonIndex, mode);
    }

    @Override
    public int stop(int winIndex) {
        // UI state is reset first: the flag is cleared, fish-eye switched off, the render surface
        // hidden and the counters stopped, all before the player stops.
        getPageHandle().setPlayingFlag(winIndex, false);

        disableFishEye(winIndex); // 停止播放关闭鱼眼
        hidePlayRander(winIndex);

        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.stopRecordCount();
            win.hideCellWindowRecord();
            win.stopCalculateStreamSpeed();
        }
        return mPlayComponent.stop(winIndex);
    }

    @Override
    public void stopAsync(int winIndex) {
        // Same teardown as stop, followed by the asynchronous stop request.
        getPageHandle().setPlayingFlag(winIndex, false);

        disableFishEye(winIndex); // 停止播放关闭鱼眼
        hidePlayRander(winIndex);

        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null) {
            win.stopRecordCount();
            win.hideCellWindowRecord();
            win.stopCalculateStreamSpeed();
        }
        mPlayComponent.stopAsync(winIndex);
    }

    @Override
    public int stopAudio(int winIndex) {
        return mPlayComponent.stopAudio(winIndex);
    }

    @Override
    public void stopCurPageAsync() {
        mPlayComponent.stopCurPageAsync();

        // Covers the same position range as playCurPageAsync and stops the counters of windows
        // with cameras.
        int cellNum = this.getPageCellNumber();
        int startIndex = this.getCurrentPage() * cellNum;
        int endIndex = startIndex + cellNum - 1;

        for (int i = startIndex; i <= endIndex; i++) {
            int winIndex = getWinIndex(i);
            if (isCameraExist(winIndex)) {
                CellWindow cellWindow = (CellWindow) getWindow(winIndex);
                if (cellWindow != null) {
                    cellWindow.stopRecordCount();
                    cellWindow.hideCellWindowRecord();
                    cellWindow.stopCalculateStreamSpeed();
                }
            }
        }

    }

    // Takes slot indexes, not positions, over the half-open range [startIndex, endIndex).
    public void stopPrePageResource(int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            if (mCellWindow[i] != null) {
                mCellWindow[i].setSendStreamSpeedFlag(false);
            }
        }
    }

    @Override
    public int stopRecord(int winIndex) {
        // The cell's record UI is reset before the player stops, whatever the player returns.
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.stopRecordCount();
            window.hideCellWindowRecord();
        }
        return mPlayComponent.stopRecord(winIndex);
    }

    @Override
    public boolean stopToolbarBtnFlash(int winIndex, int buttonIndex,
                                       FlashMode mode) {
        CellWindow win = (CellWindow) getWindow(winIndex);
        if (win != null && win.getToolBar() != null) {
            return win.getToolBar().stopShining(buttonIndex, mode);
        } else {
            return false;
        }
    }

    // Swaps the dragged cell with the cell at the target position. The page handle swaps its
    // mapping first; then each cell takes the other's position and moves into the slot given by
    // its position modulo the split count. Example: split 4, dragged cell at 5 and target 6 puts
    // the target cell in slot 1 and the dragged cell in slot 2. Message 0 then re-places both.
    protected void swapWindowPosition(int position, CellWindow cell) {// 交换两个窗口位置
        getPageHandle().doSwapCell(cell.getPosition(), position);
        CellWindow split = (CellWindow) getWindowByPosition(position);
        int index = cell.getPosition() % this.getSplitNumber();
        mCellWindow[index] = split;
        split.setPosition(cell.getPosition());
        index = position % this.getSplitNumber();
        mCellWindow[index] = cell;
        cell.setPosition(position);
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean switchPlayer(int winIndex, boolean enable) {
        return mPlayComponent.switchPlayer(winIndex, enable);
    }

    @Override
    public void switchToPage(int winIndex) {
        // The page that holds the window is shown first, then the window's cell is selected.
        int pageIndex = mWinComponent.getPageIndexByWinIndex(winIndex);
        mWinComponent.switchPage(pageIndex);
        setCellSelected(winIndex);
    }

    @Override
    public void translate(int winIndex, float dx, float dy) {
        mPlayComponent.translate(winIndex, dx, dy);
    }

    // Swaps the dragged cell with the first visible other active cell that the policy reports as a
    // swap target. Returns that target's window index as read before the swap, or -1 if nothing
    // swapped.
    protected int trySwapWindow(CellWindow win) {// 尝试进行窗口交换
        int len = getRealPageCellNumber();
        CellWindow array[] = getCellWin();
        for (int i = 0; i < len; i++) {
            if (array[i] != win) {
                if (array[i].getVisibility() == View.VISIBLE) {
                    if (getPolicy().isWindowSwapEventHappen(array[i], win)) {
                        int winIndex = getPageHandle().getWinIndexByPostion(
                                array[i].getPosition());
                        swapWindowPosition(array[i].getPosition(), win);
                        return winIndex;
                    }
                }
            }
        }
        return -1;
    }

    // Pending handler messages are removed first so no queued refresh or click runs after release.
    // The cells' handlers and children are cleared, both components are destroyed and dropped, and
    // the released flag stops further layout work.
    public void uninit() {
        handler.removeCallbacksAndMessages(null);
        mClickHandler.removeCallbacksAndMessages(null);

        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i] != null) {
                mCellWindow[i].removeAllMessageHandle();
                mCellWindow[i].removeAllViews();
            }
        }
        if (mWinComponent != null) {
            mWinComponent.destroy();
            mWinComponent = null;
        }
        if (mPlayComponent != null) {
            mPlayComponent.uninit();
            mPlayComponent.destroyObject();
            mPlayComponent = null;
        }
        isComponentReleased = true;
    }
}
