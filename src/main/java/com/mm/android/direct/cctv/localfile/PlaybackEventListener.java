package com.mm.android.direct.cctv.localfile;

import com.mm.Api.Time;
import com.mm.android.direct.cctv.playback.PlaybackWindowCallback;

/**
 * Playback window events plus the time range of the file being played.
 */
public interface PlaybackEventListener extends PlaybackWindowCallback {
    void onTimeRangeChanged(int index, Time startTime, Time endTime);
}
