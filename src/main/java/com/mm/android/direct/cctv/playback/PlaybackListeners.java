/*
 * Holds one static error listener and one static stop listener that any code can set, replace or
 * clear; each setter overwrites the previous listener and each clear sets it to null.
 */
package com.mm.android.direct.cctv.playback;

public class PlaybackListeners
{

	public static PlaybackErrorListener playbackListener;
	public static PlaybackStopListener    stopListener;

	public interface PlaybackErrorListener
	{

		public abstract void onError(int error, String path);
	}

	public interface PlaybackStopListener
	{

		public abstract void onStopped();
	}

	public static void clearErrorListener() {
		playbackListener = null;
	}

	public static void clearStopListener() {
		stopListener = null;
	}

	public static void setErrorListener(PlaybackErrorListener pErrorListener) {
		playbackListener = pErrorListener;
	}

	public static void setStopListener(PlaybackStopListener pStopListener) {
		stopListener = pStopListener;
	}
}
