/*
 * Maps six video-view states (empty, pre-play, playing, stop, pause, error) to one action on a
 * CellWindow, using one of two per-state tables: control-button images or surface show/hide. A
 * constructor fills either the six ControlImageType fields or the six SurfaceType fields and sets
 * mStrategyType. showPlayViewImage picks the per-state method, which reads mStrategyType to choose
 * the matching field and hands it to doImageAction or doSurfaceAction, each turning the value into
 * a single CellWindow call. A toolbar strategy fills no table, so every show call does nothing for
 * it.
 */
package com.mm.uc;

import android.util.Log;

public class ControlImageStrategy
{
    /**
     * Button overlay choices; doImageAction turns each into one CellWindow call, with
     * ControlImage_hide hiding all buttons.
     */
    enum ControlImageType {ControlImage_hide,Open_Image,wait,replay_Image,reflash_Image,lock_Image};
    enum SurfaceType {Surface_show,Surface_hide};
    enum ToolbarBtnType {Speed,Talk,Recording,Zoom};
    
    /**
     * Kinds stored in mStrategyType; the per-state show methods act only on the first two and fall
     * to their default branch for any other.
     */
    final static int Control_Image_Strategy = 0;
    final static int Surface_Image_Strategy = 1;
    final static int Toolbar_Image_Strategy = 2;
    
    /**
     * Values for the state argument of showPlayViewImage; any other int is ignored there.
     */
    final static int state_empty            = 0; //视频界面状态空
    final static int state_prePlay          = 1; //视频的准备状态,等待状态
    final static int state_playing          = 2; //视频播放
    final static int state_stop             = 3; //视频结束
    final static int state_pause            = 4; //视频暂停
    final static int state_error            = 5; //视频错误
    
    /**
     * Per-state tables; each constructor fills at most one of the two sets, so the set not
     * matching mStrategyType stays null.
     */
    ControlImageType    mCEmpty,mCPrePlay,mCPlaying,mCStop,mCPause,mCError;
    SurfaceType         mSEmpty,mSPrePlay,mSPlaying,mSStop,mSPause,mSError;
    int                 mStrategyType;
    
    /**
     * Preset tables: the control kind shows an open button when empty, a wait spinner before play
     * and a replay button on error, and hides buttons otherwise; the surface kind hides the
     * surface when empty or stopped and shows it in every other state.
     */
    ControlImageStrategy(int strategyType)
    {
        if(strategyType == Control_Image_Strategy)
        {
            mCEmpty = ControlImageType.Open_Image;
            mCPrePlay = ControlImageType.wait;
            mCPlaying = ControlImageType.ControlImage_hide;
            mCStop = ControlImageType.ControlImage_hide;
            mCPause = ControlImageType.ControlImage_hide;
            mCError = ControlImageType.replay_Image;
            
            // mStrategyType is not assigned on this path; it keeps its default 0, which equals
            // Control_Image_Strategy, so dispatch still reaches the control table.
            return;
        }
        if(strategyType == Surface_Image_Strategy)
        {
            mStrategyType = Surface_Image_Strategy;
            mSEmpty = SurfaceType.Surface_hide;
            mSPrePlay = SurfaceType.Surface_show;
            mSPlaying = SurfaceType.Surface_show;
            mSStop = SurfaceType.Surface_hide;
            mSPause = SurfaceType.Surface_show;
            mSError = SurfaceType.Surface_show;
            
            return;
        }
        // Any other kind leaves mStrategyType at 0 and both tables null, so later show calls reach
        // doImageAction with null and only log.
        Log.d("apptest", "control image stategy happen error");
    }
    /**
     * Custom control table, one button choice per state, in the order of the state constants.
     */
    public ControlImageStrategy(ControlImageType empty,ControlImageType preplay,ControlImageType playing,
            ControlImageType stop,ControlImageType pause,ControlImageType error)
    {
        mStrategyType = Control_Image_Strategy;
        mCEmpty = empty;
        mCPrePlay = preplay;
        mCPlaying = playing;
        mCStop = stop;
        mCPause = pause;
        mCError = error;
    }
    public ControlImageStrategy(SurfaceType empty,SurfaceType preplay,SurfaceType playing,
            SurfaceType stop,SurfaceType pause,SurfaceType error)
    {
        mStrategyType = Surface_Image_Strategy;
        mSEmpty = empty;
        mSPrePlay = preplay;
        mSPlaying = playing;
        mSStop = stop;
        mSPause = pause;
        mSError = error;
    }
    /**
     * Sets only the kind, so both tables stay null and the show methods take their default branch
     * for kind 2.
     */
    public ControlImageStrategy(ToolbarBtnType toolbar,IWindowComponent.FlashMode empty)
    {
        mStrategyType = Toolbar_Image_Strategy;
    }
    
    int getStategyType()
    {
        return this.mStrategyType;
    }
    
    void doToolbarAction(CellWindow cw,ToolbarBtnType type)
    {
        
    }
    /**
     * Compares type against each value in turn and makes one CellWindow call; an unmatched value
     * such as null only logs.
     */
    void doImageAction(CellWindow cw,ControlImageType type)
    {
        if(type == ControlImageType.ControlImage_hide)
        {
            cw.hideAllBtn();
            return ;
        }
        if(type == ControlImageType.Open_Image)
        {
            cw.showOpenBtn();
            return ;
        }
        if(type == ControlImageType.reflash_Image)
        {
            cw.showRefreshBtn();
            return ;
        }
        if(type == ControlImageType.replay_Image)
        {
            cw.showReplayBtn();
            return ;
        }
        if(type == ControlImageType.lock_Image)
        {
            cw.showLockBtn();
            return ;
        }
        if(type == ControlImageType.wait)
        {
            cw.showWaitProgress();
            return ;
        }
        Log.d("apptest", "doImageAction happen error");
        
        
    }
    

    /**
     * Surface_hide stops playback and Surface_show starts it; null matches neither and does
     * nothing, without logging.
     */
    void doSurfaceAction(CellWindow cw,SurfaceType type)
    {
        if(type == SurfaceType.Surface_hide)
        {
            cw.stopVideo();
            return ;
        }
        if(type == SurfaceType.Surface_show)
        {
            cw.playVideo();
            return ;
        }
    }
    
    /**
     * Entry point routing states 0 to 5 to their show methods. For example, state_prePlay (1) with
     * the preset control table reaches showWaitProgress, and state_stop (3) with the preset
     * surface table reaches stopVideo.
     */
    void showPlayViewImage(CellWindow cw,int state)
    {
        switch (state) {
        case state_empty:
            showEmptyImage(cw);
            break;
        case state_prePlay:
            showPrePlayImage(cw);
            break;
        case state_playing:
            showPlayingImage(cw);
            break;
        case state_stop:
            showStopImage(cw);
            break;
        case state_pause:
            showPauseImage(cw);
            break;
        case state_error:
            showErrorImage(cw);
            break;
        default:
            break;
        }
        
    }
    /**
     * The kind decides whether the control or the surface entry for this state is applied; the
     * same pattern repeats in each show method below.
     */
    void showEmptyImage(CellWindow cw) {
        switch (mStrategyType) {
        case Control_Image_Strategy:
            doImageAction(cw,mCEmpty);
            break;
        case Surface_Image_Strategy:
            doSurfaceAction(cw,mSEmpty);
            break;
        default:
            break;
        }
    }
    void showPrePlayImage(CellWindow cw) {
        switch (mStrategyType) {
        case Control_Image_Strategy:
            doImageAction(cw,mCPrePlay);
            break;
        case Surface_Image_Strategy:
            doSurfaceAction(cw,mSPrePlay);
            break;
        default:
            break;
        }
        
    }
    void showPlayingImage(CellWindow cw) {
        switch (mStrategyType) {
        case Control_Image_Strategy:
            doImageAction(cw,mCPlaying);
            break;
        case Surface_Image_Strategy:
            doSurfaceAction(cw,mSPlaying);
            break;
        default:
            break;
        }
        
    }
    void showPauseImage(CellWindow cw) {
        switch (mStrategyType) {
        case Control_Image_Strategy:
            doImageAction(cw,mCPause);
            break;
        case Surface_Image_Strategy:
            doSurfaceAction(cw,mSPause);
            break;
        default:
            break;
        }
    }
    
    /**
     * With the preset tables, stop hides all buttons for the control kind and calls stopVideo for
     * the surface kind.
     */
    void showStopImage(CellWindow cw) {
        switch (mStrategyType) {
        case Control_Image_Strategy:
            doImageAction(cw,mCStop);
            break;
            
        case Surface_Image_Strategy:
            doSurfaceAction(cw,mSStop);
            break;
        default:
            break;
        }
    }
    /**
     * With the preset tables, error shows the replay button for the control kind and calls
     * playVideo for the surface kind.
     */
    void showErrorImage(CellWindow cw) {
        switch (mStrategyType) {
        case Control_Image_Strategy:
            doImageAction(cw,mCError);
            break;
            
        case Surface_Image_Strategy:
            doSurfaceAction(cw,mSError);
            break;
        default:
            break;
        }
    }
}
