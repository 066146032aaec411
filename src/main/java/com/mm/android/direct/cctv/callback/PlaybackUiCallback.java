package com.mm.android.direct.cctv.callback;

/**
 * The playback screen as its cloud record lists report to it.
 */
public interface PlaybackUiCallback extends PlaybackCallback2 {
}
