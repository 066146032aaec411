package com.mm.android.direct.cctv.preview;

import android.os.Bundle;

import com.mm.android.direct.cctv.playwindow.PlayerWindowListener;
import com.mm.uc.IWindowListener;

/**
 * What the live preview manager reports to the preview screen, on top of the play window events:
 * window messages, the cell controls pressed, maximise, zoom, slipping, playback and the restored
 * split.
 */
public interface PreviewCallback2 extends PlayerWindowListener {
    void onWindowMessage(int what, Bundle data);

    void onPreviewRefresh();

    void onPreviewStarted();

    void onPlaybackStateChange(boolean playback, int winIndex);

    void onPlayHandleReady(long handle);

    void onPlayHandleClosed(long handle);

    void onSplitLoaded(int split);

    void onControlOpen(int winIndex);

    void onControlReflash(int winIndex);

    void onControlHelp(int winIndex);

    void onControlLock(int winIndex);

    void onMaximizeWindowSize(int winIndex, int width, int height);

    void onResumeWindowSize(int winIndex, int width, int height);

    void onPtzZoomBegin(int winIndex);

    void onPtzZoomEnd(int winIndex, IWindowListener.ZoomType zoomType);

    void onSlippingBegin(IWindowListener.Direction direction);

    void onSlippingEnd(IWindowListener.Direction direction);

    void onSplitNumber(int prevCount, int currCount, int prevPageHead, int currPageHead);

    void onSwapCell(int position, int anotherPosition);

    boolean onWindowDBClick(int winIndex, int index);

    boolean onWindowLongPressBegin(int winIndex, IWindowListener.Direction direction);
}
