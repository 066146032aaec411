/*
 * Callbacks that a playback controller sends out: progress as current of total, seek-bar attach,
 * tracking and changes, speed, selection changes with their count, save completion, and showing or
 * hiding a loading state.
 */
package com.mm.android.direct.cloud.devicemanager.listener;

import android.util.SparseBooleanArray;
import android.widget.SeekBar;

public abstract interface PlaybackControlListener
{
  public abstract void onProgress(int current, int total);
  
  public abstract void onSaveFinished();
  
  public abstract void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
  
  public abstract void showLoading();
  
  public abstract void onStartTracking(SeekBar seekBar);
  
  public abstract void onSeekBarAttached(SeekBar seekBar);
  
  public abstract void onSelectionChanged(SparseBooleanArray selection, int count);
  
  public abstract void onSpeedChanged(int speed);
  
  public abstract void hideLoading();
}
