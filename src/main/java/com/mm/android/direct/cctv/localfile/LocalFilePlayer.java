/*
 * Plays a single local recording in cell 0 of a PlayWindow, as a PlaybackController specialised
 * for files. It forwards the file's start and end time to a listener, and flashes toolbar button 0
 * while the picture is zoomed in.
 */
package com.mm.android.direct.cctv.localfile;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.cctv.playback.PlaybackController;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

public class LocalFilePlayer extends PlaybackController
{
	private PlaybackEventListener fileTimeListener;

	public int playFile(String path)
	{
		if (playWindow == null)
		{
			// -1 means no window has been attached; otherwise the result of the window's play call
			// is returned.
			return -1;
		}
		FileCamera file = new FileCamera();
		file.setFilePath(path);
		playWindow.addCamera(0, file);
		return playWindow.play(0);
	}

	@Override
	public void release()
	{
		clearAll();
		fileTimeListener = null;
		super.release();
	}

	public void setFileTimeListener(PlaybackEventListener l)
	{
		// The listener is registered with the base and also kept here, so onFileTime can pass on
		// the time range.
		super.setPlaybackListener(l);
		fileTimeListener = l;
	}

	@Override
	public void setPlayWindow(PlayWindow playWindow)
	{
		super.setPlayWindow(playWindow);
		this.playWindow.setFreezeMode(true);
		this.playWindow.setCellMoveFlag(false);
	}

	@Override
	public void onEZooming(int index, float scale)
	{
		super.onEZooming(index, scale);
		if (playWindow == null)
		{
			return;
		}

		// A scale of 1 or less means not zoomed, so the flash on toolbar button 0 stops.
		if (scale <= 1)
		{
			playWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
			return;
		}

		playWindow.startToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
	}

	@Override
	public void onFileTime(int index, Time startTime, Time endTime)
	{
		super.onFileTime(index, startTime, endTime);
		if (fileTimeListener != null)
		{
			fileTimeListener.onTimeRangeChanged(index, startTime, endTime);
		}
	}

	@Override
	public boolean onWindowDBClick(int index, int status)
	{
		float scale = playWindow.getScale(index);
		// A double tap only resets a zoomed cell back to identity scale and stops the flash; it
		// always returns false.
		if (scale > 1)
		{
			playWindow.setIdentity(index);
			playWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
		}
		return false;
	}
}
