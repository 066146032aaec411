package com.mm.android.direct.cctv.playbackimage;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;

/**
 * Controller events. Calls can arrive on the timer thread or a worker thread, not only the UI
 * thread.
 */
public abstract interface PlaybackCallback
{
  public abstract void onDeviceReady(DeviceInfo pDevice, int paramInt);

  public abstract void onSnapshotTaken(String pFileName);

  public abstract void onSegmentsLoaded(ArrayList<Pair<NET_TIME, NET_TIME>> paramArrayList);

  public abstract void onPlayStateChanged(boolean pIsPlaying);

  public abstract void onPlaybackFinished();

  public abstract void onTimeChanged(int paramInt, NET_TIME paramNET_TIME);

  public abstract void onStatusChanged(int pStatus, int pErrorCode);
}
