/*
 * Events PlaybackController sends to its view: device ready, each picture shown with its record
 * index and start time, the loaded time segments, play state changes, the end of playback and
 * numeric status codes.
 */
package com.mm.android.direct.cctv.playbackimage;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;

public abstract interface PlaybackCallback
{
  public abstract void onDeviceReady(DeviceInfo pDevice, int channel);

  public abstract void onSnapshotTaken(String pFileName);

  public abstract void onSegmentsLoaded(ArrayList<Pair<NET_TIME, NET_TIME>> segments);

  public abstract void onPlayStateChanged(boolean pIsPlaying);

  public abstract void onPlaybackFinished();

  public abstract void onTimeChanged(int recordIndex, NET_TIME startTime);

  public abstract void onStatusChanged(int pStatus, int pErrorCode);
}
