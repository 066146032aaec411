/*
 * Routes grid gestures and player callbacks between a PlayWindow and the rest of the system: the
 * page handle, the page container, the player component and the two listeners. Cell callbacks
 * arrive with a cell, are converted from cell position to window index through the page handle,
 * and go to the player component and then to getListener(). Player events update the matching cell
 * first and are then forwarded to getPlayerEventListener(). A long press stores the dragged cell
 * in mDragCell, and dispatchTouchEvent then moves it until up or cancel, using lastX, lastY,
 * desWidth and desHeight. Maximize and restore set mNotifyMaxFlag or mNotifyResumeFlag, which
 * block double clicks until notifyMaxResume reports the change and clears the flag.
 */
package com.mm.uc;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;

import com.mm.Api.IWindowCall;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;

import java.util.HashMap;
import java.util.Map;

/**
 * Most methods below dereference mPlayWin without a null check, so they rely on it being set from
 * construction until releaseRefToPlayWindow.
 */
public class EventManager implements IWindowCall,IMessage
{
    /**
     * Set once in the constructor and cleared only by releaseRefToPlayWindow.
     */
    PlayWindow mPlayWin;
    
    /**
     * Built from the play window's policy in the constructor and again in refreshMovePolicy. The
     * onCellMoveDown, onCellMoving and onCellMoveEnd callbacks delegate to it.
     */
    IWindowMove mWindowMove;
    
    // 控制图片策略
    ControlImageStrategy mControlStrategy = new ControlImageStrategy(0);
    
    /**
     * Built with argument 1, where the control strategy uses 0. videoStateChange uses it for the
     * surface image, and setSurfaceStategy can replace it.
     */
    ControlImageStrategy mSurfaceStrategy = new ControlImageStrategy(1);
    
    /**
     * Gate for videoStateChange: while false, video state changes reach neither strategy.
     */
    boolean mViewStrategyEnable = false;
    
    // 最后一次双击的时间
    long lastDbClick = 0;
    
    /**
     * The cell being dragged after a long press. While it is non-null, dispatchTouchEvent handles
     * move, up and cancel events for it.
     */
    CellWindow mDragCell = null;
    
    /**
     * Raw X of the last drag move, or -1 before the first move. lastX and lastY both at -1 tells
     * doEndMoveCellWinEvent that the cell never moved.
     */
    int lastX = -1;
    
    int lastY = -1;
    
    /**
     * Horizontal distance from the cell's left edge to the finger, recorded on the first drag move
     * so the cell keeps that offset under the finger. It is -1 when no drag offset is recorded.
     */
    int desWidth = -1;
    
    /**
     * Vertical distance from the cell's top edge to the finger, recorded together with desWidth
     * and reset with it.
     */
    int desHeight = -1;
    
    /**
     * Maps each cell's display view to its Surface. onSurfaceCreated adds entries and
     * onSurfaceDestroyed removes them. onSurfaceChanged and getWinIndexViewEx read it, so a lookup
     * before creation or after destruction gives null.
     */
    Map<SurfaceView, Surface> surfaceMap = new HashMap<SurfaceView, Surface>();
    
    /**
     * Set when a maximize starts and cleared at the end of notifyMaxResume. While set, onDBCLick
     * swallows double clicks.
     */
    boolean mNotifyMaxFlag = false;
    
    /**
     * Set when a restore starts and cleared at the end of notifyMaxResume. While set, onDBCLick
     * swallows double clicks.
     */
    boolean mNotifyResumeFlag = false;
    
    /**
     * Page index saved by onDBCLick and doMaxResumeCellWin. notifyMaxResume reports it as the
     * previous page after a maximize.
     */
    int mLastPageIndex = 0;
    
    /**
     * Window index of the cell being maximized or restored, read later by notifyMaxResume.
     */
    int mMaxResumeWinIndex = 0;
    
    public static void ________________________________________________窗口事件回调()
    {
    }
    
    public static void ________________________________________________End()
    {
    }
    
    /**
     * The move policy is created and initialized against the same play window, exactly as
     * refreshMovePolicy does.
     */
    EventManager(PlayWindow playWin)
    {
        mPlayWin = playWin;
        mWindowMove = mPlayWin.getPolicy().createMoveWindowPolicy();
        mWindowMove.initWindowMove(mPlayWin);
    }
    
    @Override
    public boolean isDraging()
    {
    	// True from the drag branch of onLongCLick until the next up or cancel, a drag end, or
    	// resetDrag.
    	return mDragCell != null;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The result is true only when a drag is active and the event is a move, up or cancel.
        // Every other event returns false unhandled.
        boolean bHandle = false;
        
        if (mDragCell != null)
        {
            CellWindow selectedCell = mDragCell;
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                {
                    // The page handle gets first say on each move. When it returns false, the cell
                    // does not move and the method returns false, while mDragCell stays set.
                    if (!mPlayWin.getPageHandle().onLongClickMoving(selectedCell.getPosition(),
                            ev.getRawX(),
                            ev.getRawY()))
                    {
                        return false;
                    }
                    // Moves the cell to follow the raw screen point; the offset math is in
                    // doingMoveCellWinEvent.
                    doingMoveCellWinEvent(selectedCell, ev.getRawX(), ev.getRawY());
                    bHandle = true;
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    // Up and cancel are treated the same. The page handle finishes the long-press
                    // move, then the drag is dropped so later events pass through.
                    mPlayWin.getPageHandle().onLongClickMoveEnd(selectedCell.getPosition(),
                            ev.getRawX(),
                            ev.getRawY());
                    mDragCell = null;
                    bHandle = true;
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        return bHandle;
    }
    
    public void onRecordState(int win, boolean bRecord)
    {
        
    }
    
    /**
     * Forwards the change to the listener when there is one and reports true in every case.
     */
    @Override
    public boolean onSelectWinIndexChange(int oldIndex, int index)
    {
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onSelectWinIndexChange(oldIndex, index);
        }
        return true;
    }
    
    @Override
    public void onDoingZoom(CellWindow cell, float value)
    {
        Log.d("apptest", "onDoingZoom");
        // Without a listener the gesture is dropped entirely, including the local zoom on the
        // player component.
        if (mPlayWin.getListener() == null)
        {
            return;
        }
        int nIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        // EPTZ and fish-eye cells zoom locally on the player component, and the listener receives
        // the resulting scale rather than the raw gesture value. PTZ cells only pass the raw value
        // to the listener. Cells with none of these modes ignore the gesture.
        if (mPlayWin.getPageHandle().isEPTZEnable(cell.getPosition()) || mPlayWin.getPageHandle().isFishEyeEnable(cell.getPosition()))
        {
            mPlayWin.getPlayerComponent().onEZooming(nIndex, value);
            // 获取缩放的比例
            float scale = mPlayWin.getPlayerComponent().getScale(nIndex);
            mPlayWin.getListener().onEZooming(nIndex, scale);
        }
        else if (mPlayWin.getPageHandle().isPTZEnable(cell.getPosition()))
        {
            mPlayWin.getListener().onPTZZooming(nIndex, value);
        }
    }
    
    @Override
    public void onZoomBegin(CellWindow cell)
    {
        if (mPlayWin.getListener() == null)
        {
            return;
        }
        int nIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        // Same split as onDoingZoom: EPTZ or fish-eye starts a local zoom and tells the listener,
        // while PTZ only tells the listener.
        if (mPlayWin.getPageHandle().isEPTZEnable(cell.getPosition()) || mPlayWin.getPageHandle().isFishEyeEnable(cell.getPosition()))
        {
            mPlayWin.getPlayerComponent().onEZoomBegin(nIndex);
            mPlayWin.getListener().onEZoomBegin(nIndex);
        }
        else if (mPlayWin.getPageHandle().isPTZEnable(cell.getPosition()))
        {
            mPlayWin.getListener().onPTZZoomBegin(nIndex);
        }
    }
    
    @Override
    public void onZoomEnd(CellWindow cell, int eventType)
    {
        Log.d("apptest", "onZoomEnd");
        // An eventType above 1 maps to ZOOM_OUT and 1 or less to ZOOM_IN. For example, 2 gives
        // ZOOM_OUT and 0 gives ZOOM_IN. The type is computed before the listener check but only
        // used on the PTZ path.
        IWindowListener.ZoomType type = eventType > 1 ? IWindowListener.ZoomType.ZOOM_OUT : IWindowListener.ZoomType.ZOOM_IN;
        if (mPlayWin.getListener() == null)
        {
            return;
        }
        int nIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        if (mPlayWin.getPageHandle().isEPTZEnable(cell.getPosition()) || mPlayWin.getPageHandle().isFishEyeEnable(cell.getPosition()))
        {
            mPlayWin.getPlayerComponent().onEZoomEnd(nIndex);
            mPlayWin.getListener().onEZoomEnd(nIndex);
            // The cell counts as scaled only when the scale exceeds 1 by at least 0.0001. For
            // example, 1.5 sets the flag, while 1.00005 or anything below 1 clears it.
            float scale = mPlayWin.getScale(nIndex);
            boolean showFlag = (scale - 1.0f) >= 0.0001;
            cell.setScaled(showFlag);
        }
        else if (mPlayWin.getPageHandle().isPTZEnable(cell.getPosition()))
        {
            // The PTZ cell receives the zoom type first, then the listener gets the same type with
            // the window index.
            cell.onZoom(type);
            mPlayWin.getListener().onPTZZoomEnd(nIndex, type);
        }
    }
    
    @Override
    public boolean onTranslateBegin(CellWindow cell)
    {
        boolean bHandle = false;
        // Panning applies only to EPTZ or fish-eye cells; any other cell returns false at once.
        if (!mPlayWin.getPageHandle().isEPTZEnable(cell.getPosition()) && !mPlayWin.getPageHandle().isFishEyeEnable(cell.getPosition()))
        {
            return false;
        }
        int winIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        // Returns true only when the player component accepts the start, a listener exists, and
        // that listener also returns true.
        if (mPlayWin.getPlayerComponent().onTranslateBegin(winIndex))
        {
            if (mPlayWin.getListener() != null)
            {
            	bHandle = mPlayWin.getListener().onTranslateBegin(winIndex);
            }
            return bHandle;
        }
        
        return bHandle;
    }
    
    @Override
    public boolean onTranslate(CellWindow cell, float orgX, float orgY)
    {
        int nIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        // The player component always pans. The listener is told when present, and the method
        // returns false in every case.
        mPlayWin.getPlayerComponent().onTranslating(nIndex, orgX, orgY);
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onTranslate(nIndex, orgX, orgY);
        }
        boolean bHandle = false;
        return bHandle;
    }
    
    @Override
    public boolean onTranslateEnd(CellWindow cell)
    {
        int nIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        // The result comes from the player component but is returned only when a listener exists.
        // With no listener the method returns false, even though the component already ended the
        // pan.
        boolean bHandle = mPlayWin.getPlayerComponent().onTranslateEnd(nIndex);
        if (mPlayWin.getListener() != null)
        {
        	mPlayWin.getListener().onTranslateEnd(nIndex);
        	return bHandle;
        }
        return false;
    }
    
    @Override
    public boolean onFishEyeBegin(CellWindow cell, float orgX, float orgY)
    {
        // Fish-eye gestures go straight to the player component only when fish-eye is on for the
        // cell. Otherwise begin and end return false and doing does nothing.
        if (!mPlayWin.getPageHandle().isFishEyeEnable(cell.getPosition()))
        {
            return false;
        }
        int nIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        return mPlayWin.getPlayerComponent().onFishEyeBegin(nIndex, orgX, orgY);
    }
    
    @Override
    public void onFishEyeDoing(CellWindow cell, float orgX, float orgY)
    {
        if (!mPlayWin.getPageHandle().isFishEyeEnable(cell.getPosition()))
        {
            return;
        }
        int nIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        mPlayWin.getPlayerComponent().onFishEyeDoing(nIndex, orgX, orgY);
    }
    
    @Override
    public boolean onFishEyeEnd(CellWindow cell)
    {
        if (!mPlayWin.getPageHandle().isFishEyeEnable(cell.getPosition()))
        {
            return false;
        }
        int nIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        return mPlayWin.getPlayerComponent().onFishEyeEnd(nIndex);
    }
    
    @Override
    public void onFlinging(CellWindow cell, IWindowListener.Direction direction)
    {
        
    }
    
    @Override
    public boolean onFlingBegin(CellWindow cell, IWindowListener.Direction direction)
    {
        Log.d("apptest", "onFlingBegin");
        // Returns false only for a cell with EPTZ on and PTZ off. Every other cell, including one
        // with neither mode, reports the slide start to the listener and returns true.
        if (!mPlayWin.getPageHandle().isPTZEnable(cell.getPosition()) && mPlayWin.getPageHandle().isEPTZEnable(cell.getPosition()))
        {
            return false;
        }
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onSlippingBegin(direction);
        }
        return true;
    }
    
    @Override
    public boolean onFlingEnd(CellWindow cell, IWindowListener.Direction direction)
    {
        Log.d("apptest", "onFlingEnd");
        boolean bHandle = false;
        // PTZ cells show a direction image and EPTZ cells are only marked handled. The listener
        // hears the slide end in every case, even when the result is false.
        if (mPlayWin.getPageHandle().isPTZEnable(cell.getPosition()))
        {
            cell.showDictionPic(direction);
            bHandle = true;
        }
        else if (mPlayWin.getPageHandle().isEPTZEnable(cell.getPosition()))
        {
            bHandle = true;
        }
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onSlippingEnd(direction);
        }
        return bHandle;
    }
    
    @Override
    public boolean onDirectionEvent(IWindowListener.Direction direction)
    {
        if (mPlayWin.getListener() != null)
        {
            // The listener decides the result; with no listener the event counts as unhandled.
            return mPlayWin.getListener().onDirectionEvent(direction);
        }
        return false;
    }
    
    /**
     * When newPage does not exist as a position in the page container, resets positions for the
     * whole split-sized block that contains it. For example, split 4 and newPage 6 give start
     * (6/4)*4 = 4 and end 8.
     */
    private void SetMaxStateNewPagePostion(int newPage)
    {
        if (!mPlayWin.getPageWin().isPositionExist(newPage))
        {
            int currentPageSplit = mPlayWin.getPageHandle().getSplitNumber();
            int currentPageStartPos = (newPage / currentPageSplit) * currentPageSplit;
            int currentPageEndPos = currentPageStartPos + currentPageSplit;
            // 如果不存在，那么就将newPage所在页的窗口的position全部设置为index
            mPlayWin.getPageWin().doResetCellPosition(currentPageStartPos, currentPageEndPos);
        }
    }
    
    @Override
    public void onPageChange(int newPage, int orgPage, int eventSrc, int cause)
    {
        // In the maximized state, newPage is checked as a position and its block is reset only if
        // missing. Otherwise the block starting at newPage*split is reset; for example, page 2
        // with split 4 resets 8 up to 12.
        if (mPlayWin.getPageHandle().isMaxingCell())
        {
            // 最大化状态下位置要发生改变
            if (cause == 0)
            {
                // Only cause 0 refreshes every surface view. The calls from notifyMaxResume pass
                // cause 1 or 2, so they skip this refresh.
                mPlayWin.refreshAllSurfaceView();
            }
            SetMaxStateNewPagePostion(newPage);
        }
        else
        {
            int currentPageSplit = mPlayWin.getPageHandle().getSplitNumber();
            int currentPageStartPos = (newPage * currentPageSplit);
            int currentPageEndPos = currentPageStartPos + currentPageSplit;
            mPlayWin.getPageWin().doResetCellPosition(currentPageStartPos, currentPageEndPos);
        }
        // Empty cells are shown after the positions are reset and before any listener hears about
        // the page change.
        mPlayWin.getPageWin().showEmptyCellView();
        // 进行页切换，需要通知一下
        callBackOnPageChange(newPage, orgPage, eventSrc, cause);
    }
    
    @Override
    public boolean onNomorePage(boolean isNextpage)
    {
        // Unlike onNoMorePage, reports true whether or not a listener exists.
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onNoMorePage(isNextpage);
        }
        return true;
    }
    
    @Override
    public void onNoMorePage(boolean isNextPage)
    {
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onNoMorePage(isNextPage);
        }
    }
    
    @Override
    public boolean doResetCellPosition(int startIndex, int endIndex)
    {
        // The page container does the work; the result is true in every case.
        mPlayWin.getPageWin().doResetCellPosition(startIndex, endIndex);
        return true;
    }
    
    @Override
    public boolean onDBCLick(CellWindow cell)
    {
        // A double click is swallowed, returning true, while a restore or maximize is pending,
        // until notifyMaxResume clears the flag.
        if (mNotifyResumeFlag)
        {
            // 如果正在恢复，过滤双击事件
            return true;
        }
        if (mNotifyMaxFlag)
        {
            // 如果正在最大化，过滤双击事件 ，防止再次最大化
            return true;
        }
        // Debounce: a click passes only if none passed before or at least 1000 ms have gone by.
        // For example, after one accepted at 5000 ms, a click at 5800 ms is swallowed and one at
        // 6000 ms passes. The timestamp is updated before the listener runs, so a click the
        // listener consumes also restarts the window.
        if (lastDbClick == 0 || (System.currentTimeMillis() - lastDbClick) >= 1000)
        {
            lastDbClick = System.currentTimeMillis();
            if (mPlayWin.getListener() != null)
            {
                boolean bMax = mPlayWin.getPageHandle().isMaxingCell();
                // A listener returning true takes over the double click. The second argument is 1
                // when a cell is currently maximized, otherwise 0.
                if (mPlayWin.getListener().onWindowDBClick(mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition()),
                        bMax ? 1 : 0))
                {
                    return true;
                }
            }
            
            // Freeze mode keeps the click from the page handle, though the listener has already
            // been asked.
            if (mPlayWin.getPageHandle().isFreezeMode())
            {
                Log.d("apptest",  "onDBCLick is invalid in freeze mode");
                return true;
            }
            CellWindow mDBClickCell = cell;

            int index = mDBClickCell.getPosition();
            // The current page is saved before the page handle acts, so notifyMaxResume can report
            // the page this double click started from.
            mLastPageIndex = mPlayWin.getPageHandle().getCurrentPageIndex();
            Log.d("PlayerManager_test","onDBCLick enter=>" +index);
            return mPlayWin.getPageHandle().onDBClick(mDBClickCell.getPosition());
        }
        else
        {
            Log.d("PlayerManager_test",  "onDBCLick is too quick");
            return true;
        }
    }
	
    @Override
    public boolean onMoveWindowBegin(int index)
    {
    	return false;
    }
    
    @Override
    public boolean onLongClickMoveBegin(int index, float nDownRawX, float nDownRawY)
    {
    	// 第一步找到当前的窗口
        int pos = mPlayWin.getPageHandle().getPositionByWinIndex(index);
        
        // 窗口拉到手机栈顶
    	CellWindow selectedCell  = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
    	// Without a cell at the position nothing is selected and the long press is not handled.
    	if (selectedCell == null)
    	{
    		return false;
    	}
        mPlayWin.getPageWin().bringChildToFront(selectedCell);
        
        // 设置窗口为选中状态
        mPlayWin.setCellSelected(selectedCell);
        
        // 窗口事件通知给用户
        if (mPlayWin.getListener() != null) 
        {
            // The press point minus the cell's x and y is bucketed into a direction by
            // getDirection.
            IWindowListener.Direction nLongPressPosInCell = getDirection(nDownRawX - selectedCell.getX(), nDownRawY - selectedCell.getY(), selectedCell.getWidth(), selectedCell.getHeight());
            // A listener returning true consumes the press, skipping the freeze check and the
            // move-begin notice.
            if (mPlayWin.getListener().onWindowLongPressBegin(index, nLongPressPosInCell))
            {
                return true;
            }
        }
        
        // In freeze mode the press is consumed without announcing a window move.
        if (mPlayWin.getPageHandle().isFreezeMode())
        {
            return true;
        }
        
        // 通知窗口开始拖动
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onMoveWindowBegin(index);
        }
        // Returns false here and for a missing cell. True comes only from the listener consuming
        // the press or from freeze mode.
        return false;
    }
    
    @Override
    public boolean onLongClickMoving(int index, float nMoveRawX, float nMoveRawY)
    {
    	int pos = mPlayWin.getPageHandle().getPositionByWinIndex(index);
    	CellWindow selectedCell  = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
    	// The lookup mirrors onLongClickMoveBegin. A missing cell returns false before the
    	// listener is asked.
    	if (selectedCell == null)
    	{
    		return false;
    	}
    	
    	if (mPlayWin.getListener() != null) 
    	{
    	    IWindowListener.Direction nLongPressPosInCell = getDirection(nMoveRawX - selectedCell.getX(), nMoveRawY - selectedCell.getY(), selectedCell.getWidth(), selectedCell.getHeight());
            // Returns true when the listener consumes the point or freeze mode is on. Otherwise it
            // returns false, with no other work done.
            if (mPlayWin.getListener().onWindowLongPressing(index, nLongPressPosInCell))
            {
                return true;
            }
    	}
    	
    	if (mPlayWin.getPageHandle().isFreezeMode())
    	{
    	    return true;
    	}
    	return false;
    }
    
    @Override
    public boolean onLongClickMoveEnd(int index, float nDownRawX, float nDownRawY)
    {
        int pos = mPlayWin.getPageHandle().getPositionByWinIndex(index);
        CellWindow selectedCell  = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
        if (selectedCell == null)
        {
            return false;
        }
        
        if (mPlayWin.getListener() != null) 
        {
            IWindowListener.Direction nLongPressPosInCell = getDirection(nDownRawX - selectedCell.getX(), nDownRawY - selectedCell.getY(), selectedCell.getWidth(), selectedCell.getHeight());
            // A listener returning true consumes the drop, and no swap, snap-back or drag reset
            // happens here.
            if (mPlayWin.getListener().onWindowLongPressEnd(index, nLongPressPosInCell))
            {
                return true;
            }
        }
        
        // Freeze mode skips the drop handling entirely and returns false.
        if (mPlayWin.getPageHandle().isFreezeMode())
        {
            return false;
        }
        
        // Hands off the swap, snap-back, relayout and drag reset; the result is false whatever
        // that step does.
        doEndMoveCellWinEvent(nDownRawX, nDownRawY, selectedCell);
        return false;
    }
    
    /**
     * Completes a drag once the finger lifts. It notifies the listener, may swap the cell with the
     * one under it, snaps the cell back to its grid rectangle when no swap happened, relays out
     * every cell and clears the drag state.
     */
    private void doEndMoveCellWinEvent(float nDownRawX, float nDownRawY, CellWindow selectedCell)
    {
        int position = selectedCell.getPosition();
        int index = mPlayWin.getPageHandle().getWinIndexByPostion(position);
        // 未发生移动时只通知拖动结束
        if (lastX == -1 && lastY == -1 && mPlayWin.getListener() != null)
        {
            // lastX and lastY are already -1 on this early return, and the offsets are left as
            // they are. Without a listener the full path below runs, even for a cell that never
            // moved.
            mDragCell = null;
            mPlayWin.getListener().onMoveWindowEnd(index, nDownRawX, nDownRawY);
            return;
        }
        int pos = -1;
        // A swap is tried only when a listener exists, returns false from onMoveWindowEnd, and the
        // policy allows swapping on move end. Otherwise pos stays -1, which is also the value
        // treated below as no swap.
        if (mPlayWin.getListener() != null && !mPlayWin.getListener().onMoveWindowEnd(index, nDownRawX, nDownRawY)
            && mPlayWin.getPolicy().isWindowSwapInMoveEnd())
        {
            pos = mPlayWin.getPageWin().trySwapWindow(selectedCell);
        }
        if (mPlayWin.getPolicy().isShowSwapWindowColor())
        {
            mPlayWin.setCellSelected(selectedCell);
        }
        // The grid rectangle uses the cell's position after any swap, but it is applied only when
        // pos is -1.
        Rect cellRect = getCellRect(selectedCell.getPosition());
        if (cellRect != null && pos == -1)
        {
            // Snaps the cell back into its grid slot, since during the drag it was laid out at the
            // finger.
            setRelativeParam(selectedCell, cellRect);
        }
        // Every cell is laid out again in both the swap and snap-back cases, then the dragged
        // cell's player window refreshes its own layout.
        mPlayWin.layoutAllCell();
        selectedCell.getCellPlayWin().refreshLayout();
        if (cellRect != null && pos == -1)
        {
            // Focus is cleared and shown again only for a cell that was snapped back.
            selectedCell.lostFocus();
            selectedCell.showFocus();
        }
        // Resetting all four drag values lets the next drag record a fresh offset on its first
        // move.
        mDragCell = null;
        lastX = -1;
        lastY = -1;
        desWidth = -1;
        desHeight = -1;
    }
    
    /**
     * Pins the cell to cellRect by writing its AbsoluteLayout params and also laying it out at
     * once, so it is in place before the requested layout pass runs. For example, Rect(10, 20,
     * 110, 80) gives x 10, y 20, width 100 and height 60. Without layout params nothing changes.
     */
    private void setRelativeParam(CellWindow selectedCell, Rect cellRect)
    {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)selectedCell.getLayoutParams();
        if (params == null)
        {
            return;
        }
        params.x = cellRect.left;
        params.y = cellRect.top;
        params.width = (cellRect.right - cellRect.left);
        params.height = (cellRect.bottom - cellRect.top);
        selectedCell.setLayoutParams(params);
        selectedCell.requestLayout();
        selectedCell.layout(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
    }
    
    @Override
    public void onWindowSelected(int index)
    {
         if (mPlayWin.getListener() != null)
         {
             mPlayWin.getListener().onWindowSelected(index);
         }
    }
    
    @Override
    public void onWindowUnSelected(int index)
    {
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onWindowUnSelected(index);
        }
    }
    
    @Override
    public void onCurrentSelecteChange(int oldSelectIndex, int index)
    {
        // The listener first hears the old index unselected, then the new index selected, in that
        // order.
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onWindowUnSelected(oldSelectIndex);
            mPlayWin.getListener().onWindowSelected(index);
        }
    }
    
    @Override
    public void onSwapCell(int srcIndex, int desIndex)
    {
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onSwapCell(srcIndex, desIndex);
        }
    }
    
    /**
     * The first move only records the finger's offset inside the cell, and later moves place the
     * cell's top-left at the finger minus that offset. For example, with the cell's left at 100
     * and the finger at 130, the offset is 30, and a later move to 200 lays the cell out from 170.
     */
    private void doingMoveCellWinEvent(CellWindow cell, float nDownRawX, float nDownRawY)
    {
        int pos = cell.getPosition();
        int index = mPlayWin.getPageHandle().getWinIndexByPostion(pos);
        // 第一次移动时记录按下点相对窗口的偏移，之后按偏移移动窗口
        if (lastX != -1 && lastY != -1)
        {
            int relaX = (int)nDownRawX - desWidth;
            int relaY = (int)nDownRawY - desHeight;
            cell.layout(relaX, relaY, relaX + cell.getWidth(), relaY + cell.getHeight());
            lastX = (int)nDownRawX;
            lastY = (int)nDownRawY;
        }
        else
        {
            lastX = (int)nDownRawX;
            lastY = (int)nDownRawY;
            desWidth = lastX - cell.getLeft();
            desHeight = lastY - cell.getTop();
        }
        // The listener gets the truncated raw point even on the first move, when the cell has not
        // moved yet.
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onMovingWindow(index, lastX, lastY);
        }
        // Depending on policy, a swap is tried on every move. The swap target is highlighted
        // unless it already shows focus.
        if (mPlayWin.getPolicy().isWindowSwapInMoving())
        {
            mPlayWin.getPageWin().trySwapWindow(cell);
        }
        if (mPlayWin.getPolicy().isShowSwapWindowColor())
        {
            CellWindow desCell = mPlayWin.getPageWin().getDesSwapCell(cell);
            if (desCell != null && !desCell.isShowFocusState())
            {
                mPlayWin.getPageWin().showMovingFocus(cell, desCell);
            }
        }
    }
    
    @Override
    public void notifyPlay(int index)
    {
        // Marks the window as playing, shows its render view, then refreshes its surface size.
        // notifyStop only clears the flag and hides the view.
        mPlayWin.getPageHandle().setPlayingFlag(index, true);
        mPlayWin.showPlayRander(index);
        mPlayWin.refreshSurfaceViewSize(index);
    }
    
    @Override
    public void notifyStop(int index)
    {
        mPlayWin.getPageHandle().setPlayingFlag(index, false);
        mPlayWin.hidePlayRander(index);
    }
    
    @Override
    public void onBadFile(int index)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onBadFile(index);
        }
    }
    
    @Override
    public void onFileTime(int index, long startTime, long endTime)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            // The raw start and end values are wrapped in Time objects for the listener.
            mPlayWin.getPlayerEventListener().onFileTime(index, new Time(startTime), new Time(endTime));
        }
    }
    
    @Override
    public void onFrameLost(int index)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onFrameLost(index);
        }
    }
    
    @Override
    public void onLoginResult(int index, int result)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onLoginResult(index, result);
        }
    }
    
    @Override
    public void onNetworkDisconnected(int index)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onNetworkDisconnected(index);
        }
    }
    
    @Override
    public void onPlayFinished(int index)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onPlayFinished(index);
        }
    }
    
    @Override
    public void onPlayerResult(int index, int code, int eventType)
    {
        // The cell's speed-sending flag follows the event type: 0 turns it on, 1 turns it off, and
        // other values leave it alone. The listener is told afterwards whether or not a cell was
        // found.
        int nPos = mPlayWin.getPageHandle().getPositionByWinIndex(index);
        CellWindow Cell = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(nPos);
        if (Cell != null)
        {
            // 0: 播放成功, 1: 播放失败
            if (eventType == 0)
            {
                Cell.setSendStreamSpeedFlag(true);
            }
            else if (eventType == 1)
            {
                Cell.setSendStreamSpeedFlag(false);
            }
        }
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onPlayerResult(index, code, eventType);
        }
    }
    
    @Override
    public void onPlayerTime(int index, long time)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onPlayerTime(index, new Time(time));
        }
    }
    
    @Override
    public void onReceiveData(int index, int bytes)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onReceiveData(index, bytes);
        }
        // The listener is told first, then the cell found by window index through getWindow
        // refreshes its byte count.
        CellWindow nPos = (CellWindow)mPlayWin.getWindow(index);
        if (nPos != null)
        {
            nPos.refreshReceivingBytes(bytes);
        }
    }
    
    @Override
    public void onRecordStop(int index, int code)
    {
        // The cell's record counter and indicator are stopped before the listener is notified.
        CellWindow Cell = (CellWindow)mPlayWin.getWindow(index);
        if (Cell != null)
        {
            Cell.stopRecordCount();
            Cell.hideCellWindowRecord();
        }
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onRecordStop(index, code);
        }
    }
    
    @Override
    public void onResolutionChanged(int index, int codeWidth, int codeHeight, int streamIndex)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onResolutionChanged(index,
                codeWidth,
                codeHeight,
                streamIndex);
        }
    }
    
    @Override
    public void onStreamPlayed(int index)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onStreamPlayed(index);
        }
    }
    
    @Override
    public void onStreamSpeed(int index, int speed)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onStreamSpeed(index, speed);
        }
    }
    
    @Override
    public void onStreamStartRequest(int index)
    {
        if (mPlayWin.getPlayerEventListener() != null)
        {
            mPlayWin.getPlayerEventListener().onStreamStartRequest(index);
        }
    }
    
    @Override
    public boolean onCellMoveDown(CellWindow cell, MotionEvent event)
    {
        // Cell down, moving and end gestures pass unchanged to the move policy and return its
        // result.
        return mWindowMove.onCellDown(cell, event);
    }
    
    @Override
    public boolean onCellMoveEnd(CellWindow cell, MotionEvent down, MotionEvent currentEvent, float verticalMinDistance, float nMinVelocity, IWindowListener.Direction eDir, boolean isSimpleClick)
    {
        return mWindowMove.onCellMoveEnd(cell,
            down,
            currentEvent,
            verticalMinDistance,
            nMinVelocity,
            eDir,
            isSimpleClick);
    }
    
    @Override
    public boolean onCellMoving(CellWindow cell, MotionEvent down, MotionEvent currentEvent, float verticalMinDistance, float nMinVelocity, IWindowListener.Direction eDir)
    {
        return mWindowMove.onCellMoving(cell,
            down,
            currentEvent,
            verticalMinDistance,
            nMinVelocity,
            eDir);
    }

    @Override
    public void onSurfaceChanged(CellWindow cell, SurfaceHolder holder, int format, int width)
    {
        // Passes the Surface cached for this cell's display view. If none is cached, the component
        // receives null.
        int index = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        Surface surface = surfaceMap.get(cell.getDispalyView());
        mPlayWin.getPlayerComponent().onSurfaceViewNativeWindowChange(index, surface, format, width);
    }
    
    @Override
    public void onSurfaceCreated(CellWindow cell, SurfaceHolder holder)
    {
        int index = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        // Any old entry for this view is dropped. The holder's current Surface is then cached and
        // passed to the player component with the window index.
        if (surfaceMap.containsKey(cell.getDispalyView()))
        {
            surfaceMap.remove(cell.getDispalyView());
        }
        Surface surface = cell.getDispalyView().getHolder().getSurface();
        surfaceMap.put(cell.getDispalyView(), surface);
        mPlayWin.getPlayerComponent().onSurfaceViewNativeWindowCreate(index,
            surface);
    }
    
    @Override
    public Surface getWinIndexViewEx(int nWinIndex)
    {
        // Maps window index to cell and then to the cached Surface. The result is null when the
        // surface has not been created yet or was already destroyed.
        CellWindow cell = (CellWindow)mPlayWin.getWindow(nWinIndex);
        return surfaceMap.get(cell.getDispalyView());
    }
    
    @Override
    public void onSurfaceDestroyed(CellWindow cell, SurfaceHolder holder)
    {
        // The cache entry is removed before the player component is told to destroy its native
        // window.
        if (surfaceMap.containsKey(cell.getDispalyView()))
        {
            surfaceMap.remove(cell.getDispalyView());
        }
        int index = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        mPlayWin.getPlayerComponent().onSurfaceViewNativeWindowDestroy(index);
    }
    
    /**
     * 获取对应的cell的位置
     */
    private Rect getCellRect(int position)
    {
        // The reference rectangle spans the whole play window from (0, 0).
        Rect windowRect = new Rect(0, 0, mPlayWin.getWidth(), mPlayWin.getHeight());
        Log.d("apptest", "getCellRect");
        
        Rect cellRect = null;
        // A cell that is not the maximized one gets the slot for its position modulo the cells per
        // page. For example, position 6 with 4 cells per page gives slot 2. The maximized cell
        // gets the single-cell rectangle.
        if (mPlayWin.getPageHandle().getMaxingCellWinIndex() != mPlayWin.getPageHandle().getWinIndexByPostion(position))
        {
            cellRect = mPlayWin.getPageWin().getCellPosition()
                .getCellWindowRect(position % mPlayWin.getPageWin().getRealPageCellNumber(),
                    windowRect);
        }
        else
        {
            cellRect = mPlayWin.getPageWin().getCellPosition().getOneCellWindowRect(windowRect);
        }
        return cellRect;
    }
    
    private boolean callBackOnPageChange(int newPage, int oldPage, int eventSrc, int cause)
    {
        // Order: the play window is told first, then the player component, then the listener, and
        // finally the cells of the new page are refreshed.
        mPlayWin.notifyPageChange(eventSrc);
        mPlayWin.getPlayerComponent().onChangePage(newPage, oldPage, cause);
        if (mPlayWin.getListener() != null)
        {
            mPlayWin.getListener().onPageChange(newPage, oldPage, cause);
        }
        refreshCurPageShow(mPlayWin.getPageHandle().getSplitNumber(), newPage);
        return true;
    }
    
    private void refreshCurPageShow(int split, int page)
    {
        // Walks the split slots of the page. For example, page 1 with split 4 covers 4 to 7. Each
        // slot is mapped to a window index, and slots with no camera or no window are skipped.
        int startSrc = page * split;
        int endSrc = startSrc + split;
        CellWindow nPos = null;
        
        for (int i = startSrc; i < endSrc; i++)
        {
            int nIndex = mPlayWin.getWinIndex(i);
            if (mPlayWin.getCamera(nIndex) != null)
            {
                nPos = (CellWindow)mPlayWin.getWindow(nIndex);
            }
            else
            {
                continue;
            }
            if (nPos != null)
            {
                // Each cell with a camera restarts speed calculation. Record indicators are synced
                // with isRecording only for windows whose status is playing.
                nPos.startCalculateStreamSpeed();
                nPos.setSendStreamSpeedFlag(true);
                
                // 0: 正在播放
                if (mPlayWin.getPlayerStatus(nIndex) == PlayerComponentApi.STATUS_PLAYING)
                {
                    if (mPlayWin.isRecording(nIndex))
                    {
                        nPos.startRecordCount();
                        nPos.showCellWindowRecord();
                    }
                    else
                    {
                        nPos.stopRecordCount();
                        nPos.hideCellWindowRecord();
                    }
                    
                }
            }
            else
            {
                continue;
            }
        }
        
    }
    
    @Override
    public boolean doSetToolbarText(int pos, String text)
    {
        // Refreshes the cell's toolbar when both the cell and the toolbar exist. The result is
        // true in every case, including a missing cell.
        CellWindow cell = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
        if (cell != null)
        {
            if (cell.getToolBar() == null)
            {
                return true;
            }
            else
            {
                cell.getToolBar().refreshToolbar();
            }
        }
        return true;
    }
    
    @Override
    public boolean doHideFocusCell(int pos)
    {
        // Returns false only when no cell is at the position.
        CellWindow cell = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
        if (cell == null)
        {
            return false;
        }
        else
        {
            cell.lostFocusCell();
            return true;
        }
    }
    
    @Override
    public boolean doMaxCell(int pos)
    {
        CellWindow cell = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
        // Records the window index and sets the max flag before maximizing, so notifyMaxResume can
        // report it and double clicks stay blocked meanwhile. mLastPageIndex is not updated here,
        // so the value from the last double click or doMaxResumeCellWin is reported.
        mMaxResumeWinIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        Log.d("PlayerManager_test", "doMaxCell mMaxResumeWinIndex:" + mMaxResumeWinIndex + " Pos:" + cell.getPosition());
        mNotifyMaxFlag = true;
        mPlayWin.maxCellWin(cell);
        return true;
    }
    
    @Override
    public boolean doResumeCell(int pos)
    {
        CellWindow cell = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
        // Records the window index and sets the resume flag before restoring, for the same reason
        // as doMaxCell.
        mMaxResumeWinIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        Log.d("PlayerManager_test", "doResumeCell mMaxResumeWinIndex:" + mMaxResumeWinIndex + " Pos:" + cell.getPosition());
        mNotifyResumeFlag = true;
        mPlayWin.resumeCellWin(cell);
        return true;
    }
    
    @Override
    public boolean doShowFocusCell(int pos)
    {
        CellWindow cell = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
        if (cell == null)
        {
            return false;
        }
        else
        {
            cell.setFocusCell();
            return true;
        }
    }
    
    @Override
    public boolean doShowPTZPic(int pos, int cellindex)
    {
        CellWindow cell = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
        IWindowListener.Direction d = null;
        // Maps cellindex to a direction: 0 and 9 give Unkown_Value, 1 to 4 give Left, Right, Up
        // and Down, and 5 to 8 give the four diagonals. Any other value returns true without
        // showing an image.
        switch (cellindex)
        {
            case 0:
            case 9:
            {
                d = IWindowListener.Direction.Unkown_Value;
                break;
            }
            case 1:
            {
                d = IWindowListener.Direction.Left;
                break;
            }
            case 2:
            {
                d = IWindowListener.Direction.Right;
                break;
            }
            case 3:
            {
                d = IWindowListener.Direction.Up;
                break;
            }
            case 4:
            {
                d = IWindowListener.Direction.Down;
                break;
            }
            case 5:
            {
                d = IWindowListener.Direction.Left_up;
                break;
            }
            case 6:
            {
                d = IWindowListener.Direction.Right_up;
                break;
            }
            case 7:
            {
                d = IWindowListener.Direction.Left_down;
                break;
            }
            case 8:
            {
                d = IWindowListener.Direction.Right_down;
                break;
            }
            
            default:
            {
                return true;
            }
        }
        cell.showDictionPic(d);
        return true;
    }
    
    public static void ________________________________________________播放事件回调()
    {
    }
    
    @Override
    public boolean onSplitNumber(int newSplitNum, int oldSplitNum, int curPage, int cause)
    {
    	// The player component hears first and the listener second. Then the current page's cells
    	// are refreshed using the new split.
    	mPlayWin.getPlayerComponent().onChangeSplit(newSplitNum, oldSplitNum, curPage, cause);
        if (mPlayWin.getListener() != null) 
        {
        	mPlayWin.getListener().onSplitNumber(newSplitNum, oldSplitNum, curPage, cause);
        }
        refreshCurPageShow(newSplitNum, curPage);
        return true;
    }
    
    @Override
    public void onControlClick(CellWindow cell, IWindowListener.ControlType ctrType)
    {
        Log.d("apptest", "onControlClick");
        if (mPlayWin.getListener() != null)
        {
            // The window index is looked up only when a listener will receive it.
            int index = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
            mPlayWin.getListener().onControlClick(index, ctrType);
        }
    }
    
    @Override
    public boolean onEvent(IWindowListener.EventType eventCode, String devCode, String Content)
    {
        if (mPlayWin.getListener() != null)
        {
            return mPlayWin.getListener().onEvent(eventCode, devCode, Content);
        }
        return false;
    }
    
    @Override
    public boolean onLongCLick(CellWindow cell, float downX, float downY)
    {
        Log.d("apptest","onLongCLick");
        // Any pending click notification from the page container is cancelled before anything
        // else.
        mPlayWin.getPageWin().cancelNotifyClick();
        int index = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        
        if (mPlayWin.getListener() != null)
        {
            // A listener returning true consumes the press, and no drag starts.
            if (mPlayWin.getListener().onWindowLongPressed(index))
            {
                return true;
            }
        }
        
        // 长按开始拖动
        mDragCell = cell;
        // Bringing the cell to the front keeps it drawn above its neighbours while it is dragged.
        mPlayWin.getPageWin().bringChildToFront(cell);
        mPlayWin.setCellSelected(cell);
        mPlayWin.getPageHandle().onLongClickBegin(cell.getPosition(), downX, downY);
        return true;
    }
    
    /**
     * 设置surfaceview的图片策略
     * 
     * @param surfaceStrategy
     */
    public void setSurfaceStategy(ControlImageStrategy surfaceStrategy)
    {
        mSurfaceStrategy = surfaceStrategy;
    }
    
    /**
     * 设置caption的状态图片
     * 
     * @param toolbarBtn
     * @param btnstrategy
     */
    public void setToolbarBtnStategy(int toolbarBtn, ControlImageStrategy btnstrategy)
    {
        // Indexes 0 to 2 are accepted but change nothing, and the strategy is not stored. Any
        // other index only logs.
        switch (toolbarBtn)
        {
            case 0:
            case 1:
            case 2:
                return;
            
            default:
                Log.d("apptest", "setToolbarBtnStategy index error");
                break;
        }
    }
    
    /**
     * 设置控制工具条的按钮样式
     * 
     * @param btnstrategy
     */
    public void setControlBtnStategy(ControlImageStrategy btnstrategy)
    {
        mControlStrategy = btnstrategy;
    }
    
    public void setViewStrategyFlag(boolean isStrategy)
    {
        mViewStrategyEnable = isStrategy;
    }
    
    public void videoStateChange(int index, int state)
    {
        // Does nothing unless setViewStrategyFlag(true) was called. After that, both strategies
        // receive the cell at the window's position along with the state.
        if (!mViewStrategyEnable)
        {
            return;
        }
        int pos = mPlayWin.getPageHandle().getPositionByWinIndex(index);
        CellWindow cell = (CellWindow)mPlayWin.getPageWin().getWindowByPosition(pos);
        mSurfaceStrategy.showPlayViewImage(cell, state);
        mControlStrategy.showPlayViewImage(cell, state);
    }
    
    /**
     * Splits the cell into thirds. The left and right thirds win first, then the top and bottom
     * thirds of the middle column, and the centre falls back to Up. For example, with width and
     * height 300, (150, 250) gives Down, (50, y) gives Left for any y, and (150, 150) gives Up.
     */
    IWindowListener.Direction getDirection(float x, float y, int width, int height)
    {
        if (x < width / 3.0f)
        {
            return IWindowListener.Direction.Left;
        }
        else if (x > width * 2 / 3.0f)
        {
            return IWindowListener.Direction.Right;
        }
        else if (y < height / 3.0f)
        {
            return IWindowListener.Direction.Up;
        }
        else if (y > height * 2 / 3.0f)
        {
            return IWindowListener.Direction.Down;
        }
        else
        {
            return IWindowListener.Direction.Up;
        }
    }
    
    public void refreshMovePolicy()
    {
        // Rebuilds the move policy from the current policy object, as the constructor does. The
        // previous policy is replaced without being released.
        mWindowMove = mPlayWin.getPolicy().createMoveWindowPolicy();
        mWindowMove.initWindowMove(mPlayWin);
    }
    
    public void resetDrag()
    {
    	// Clears only mDragCell; lastX, lastY and the offsets keep their values.
    	mDragCell = null;
    }
    
    @Override
    public void notifyMaxResume()
    {
        // Completes a pending maximize or restore. If both flags are set, only the maximize is
        // handled in this call.
        if (mNotifyMaxFlag)
        {
            Log.d("PlayerManager_test", "notifyMaxResume max");
            if (mPlayWin.getListener() != null)
            {
                mPlayWin.getListener()
                    .onMaximineWindowSize(mMaxResumeWinIndex,
                        mLastPageIndex,
                        mPlayWin.getPageHandle().getSplitNumber());
            }
            // The player component hears after the listener, and the window index is then passed
            // as the eventSrc of the page change with cause 1.
            mPlayWin.getPlayerComponent().onMaxWindow(mMaxResumeWinIndex, mLastPageIndex, mPlayWin.getPageHandle().getSplitNumber());
            
            // 最大化事件
            onPageChange(mPlayWin.getPageHandle().getCurrentPageIndex(), mLastPageIndex, mMaxResumeWinIndex, 1);
            // The flag is cleared only after onPageChange, so double clicks stay blocked until the
            // whole notification has run.
            mNotifyMaxFlag = false;
        }
        else if (mNotifyResumeFlag)
        {
            Log.d("PlayerManager_test", "notifyMaxResume resume");
            if (mPlayWin.getListener() != null)
            {
                mPlayWin.getListener()
                    .onResumeWindowSize(mMaxResumeWinIndex,
                        mPlayWin.getPageHandle().getCurrentPageIndex(),
                        mPlayWin.getPageHandle().getSplitNumber());
            }
            mPlayWin.getPlayerComponent().onResumeWindow(mMaxResumeWinIndex,
                mPlayWin.getPageHandle().getCurrentPageIndex(),
                mPlayWin.getPageHandle().getSplitNumber());
            
            // For the restore, the cell's current position is passed where onPageChange takes the
            // original page, and 2 is passed as the cause.
            int pos = mPlayWin.getPageHandle().getPositionByWinIndex(mMaxResumeWinIndex);
            int targetPage = mPlayWin.getPageHandle().getCurrentPageIndex();
            // 恢复事件
            onPageChange(targetPage,
                pos,
                mMaxResumeWinIndex,
                2);
            // Clearing the flag last unblocks double clicks only after the restore's page change
            // has finished.
            mNotifyResumeFlag = false;
        }
    }
    
    public boolean doMaxResumeCellWin(CellWindow cell)
    {
        // Page and window index are recorded even when the page handle later refuses.
        mLastPageIndex = mPlayWin.getPageHandle().getCurrentPageIndex();
        Log.d("PlayerManager_test", "doMaxResumeCellWin enter" + mLastPageIndex);
        mMaxResumeWinIndex = mPlayWin.getPageHandle().getWinIndexByPostion(cell.getPosition());
        // This toggles the cell: when a cell is maximized, it asks the page handle to restore;
        // otherwise it asks it to maximize. Only when the page handle agrees is the flag set and
        // the play window resized, and a refusal returns false.
        if (mPlayWin.getPageHandle().isMaxingCell())
        {
            if (mPlayWin.getPageHandle().onResumeWindow(cell.getPosition()))
            {
                mNotifyResumeFlag = true;
                mPlayWin.resumeCellWin(cell);
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            if (mPlayWin.getPageHandle().onMaxWindow(cell.getPosition()))
            {
                mNotifyMaxFlag = true;
                mPlayWin.maxCellWin(cell);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean doPageChange(int nNewPage, int nOriPage, int nEventSrc, int cause)
    {
        // 1: 最大化, 2: 最大化恢复
        if (cause == 2 || cause == 1)
        {
            return false;
        }
        onPageChange(nNewPage, nOriPage, nEventSrc, cause);
        return true;
    }
    
    // 释放引用
    public void releaseRefToPlayWindow()
    {
        // The move policy drops its reference first. After this, methods that use mPlayWin must
        // not be called.
        mWindowMove.releaseRefToPlayWindow();
        mPlayWin = null;
    }
    
}
