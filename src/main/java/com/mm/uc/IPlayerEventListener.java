/*
 * Receives the events of a play window's players, each naming the window index it came from: login
 * and stream start, received data and play time, file time range, resolution changes, frame loss,
 * disconnects, recording stop, and the end or stop of play.
 */
package com.mm.uc;

import com.mm.Api.Time;

/**
 * Stream events of the play window's players, by window index.
 */
public interface IPlayerEventListener {
	void notifyStop(int winIndex);

	void onBadFile(int winIndex);

	void onFileTime(int winIndex, Time beginTime, Time endTime);

	void onFrameLost(int winIndex);

	void onLoginResult(int winIndex, int result);

	void onNetworkDisconnected(int winIndex);

	void onPlayFinished(int winIndex);

	void onPlayerResult(int winIndex, int code, int type);

	void onPlayerTime(int winIndex, Time time);

	void onReceiveData(int winIndex, int length);

	void onRecordStop(int winIndex, int code);

	void onResolutionChanged(int winIndex, int width, int height, int streamIndex);

	void onStreamPlayed(int winIndex);

	void onStreamSpeed(int winIndex, int speed);

	void onStreamStartRequest(int winIndex);
}
