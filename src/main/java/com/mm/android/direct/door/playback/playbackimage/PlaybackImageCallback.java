/*
 * Receives events from RecordImageDownloader as it plays recorded images: the found record time
 * ranges, each image path and its time, play state changes, errors as two integers, and the end of
 * playback.
 */
package com.mm.android.direct.door.playback.playbackimage;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;

public interface PlaybackImageCallback {
    void showRecordSegments(ArrayList<Pair<NET_TIME, NET_TIME>> segmentList);

    void onImagePath(String path);

    void onPlayStarted(DeviceInfo device, int channel);

    void onError(int errCode, int step);

    void onPlayingChanged(boolean playing);

    void onTimeChanged(int index, NET_TIME time);

    void onPlaybackEnd();
}
