/*
 * Declares how a play window is driven, with most calls naming the cell by window index. It covers
 * cameras and a second brother camera per window; play, pause, resume, seek and stop; audio,
 * recording and snapshots; zoom and translation; split mode and pages; and toolbar images, text
 * and flashing. A window index and a cell's position on screen are separate numbers, converted by
 * getWinIndex and getWinPosition.
 */
package com.mm.uc;

import com.mm.Api.Camera;
import com.mm.Api.Time;

import java.util.Map;

/**
 * A play window as its users drive it: cameras by window index, playing, recording, snapshots,
 * split and pages, toolbar and control modes.
 */
public interface IWindowComponent {
	/**
	 * Has the single value Normal, so the toolbar flash calls can take only that mode.
	 */
	enum FlashMode {
		Normal
	}

	boolean addBrotherCamera(int winIndex, int index, Camera camera);

	void addCamera(int winIndex, Camera camera);

	/**
	 * Attaches an arbitrary key and value to a window index; getFlag takes the same pair of window
	 * index and key.
	 */
	boolean addFlag(int winIndex, Object key, Object value);

	void addStrategy(int winIndex, int buttonFunIndex, int pauseStrategyIndex);

	void cleanStrategy();

	void cleanToolbarText(int winIndex);

	void clearCameras();

	void clearCellWindow();

	void closeAllAudio();

	void disableEZoom(int winIndex);

	void disablePTZ(int winIndex);

	void enableEZoom(int winIndex);

	void enablePTZ(int winIndex);

	Map<Integer, Camera> getAllCameras();

	Camera getBrotherCamera(int winIndex);

	Camera getCamera(int winIndex);

	long getCurTime(int winIndex);

	int getCurrentPage();

	Object getFlag(int winIndex, Object key);

	int getPageCellNumber();

	int getPageCount();

	float getPlaySpeed(int winIndex);

	int getPlayerStatus(int winIndex);

	float getScale(int winIndex);

	int getSelectedWindowIndex();

	int getSplitNumber();

	float getTranslateX(int winIndex);

	float getTranslateY(int winIndex);

	int getUIControlMode(int winIndex);

	int getWinIndex(int position);

	int getWinPosition(int winIndex);

	IWindow getWindow(int winIndex);

	void hidePlayRander(int winIndex);

	void init(int windowNum, int splitMode, int maxCameraNum);

	void insertCellWindow(int winIndex);

	boolean isRecording(int winIndex);

	boolean isStreamPlayed(int winIndex);

	boolean isWindowMaximized();

	void maximizeWindow(int winIndex);

	void notifyPTZEvent(int winIndex, IWindowListener.Direction dir);

	/**
	 * Each of pause, play, resume, seek and stop has an int-returning form and a void Async form,
	 * and pause, play, resume and stop also have a CurPage form that takes no index.
	 */
	int pause(int winIndex);

	void pauseAsync(int winIndex);

	void pauseCurPageAsync();

	int play(int winIndex);

	void playAsync(int winIndex);

	void playAudio(int winIndex);

	void playCurPageAsync();

	/**
	 * Unlike the add calls, the remove calls take a single index and no camera.
	 */
	void removeBrotherCamera(int index);

	void removeCamera(int index);

	void removeCellWindow(int winIndex);

	int resume(int winIndex);

	void resumeAsync(int winIndex);

	void resumeCurPageAsync();

	void resumeWindow(int index);

	void scale(int winIndex, int scale);

	int seek(int winIndex, Time time);

	void seekAsync(int winIndex, Time time);

	void setCameras(Map<Integer, Camera> cameras);

	boolean setCellSelected(int index);

	void setFreezeMode(boolean enable);

	void setIdentity(int winIndex);

	void setNetworkParameter(int winIndex);

	void setPlaySpeed(int winIndex, float speed);

	boolean setSplitMode(int splitMode);

	void setToolbarImage(String resName, int index);

	void setToolbarImageVisible(int selectedIndex, int buttonIndex, int visible);

	void setToolbarText(int selectIndex, String text);

	void setUIControlMode(int index, int mode);

	void setWindowListener(IWindowListener listener);

	void showPlayRander(int winIndex);

	void showToolbarImage(int winIndex, int toolbarType, String imageName);

	int snapShot(int winIndex, String filename);

	int startRecord(int winIndex, String filename, int type);

	/**
	 * The start and stop flash calls take the same window, button index and mode.
	 */
	boolean startToolbarBtnFlash(int winIndex, int buttonIndex, FlashMode mode);

	int stop(int winIndex);

	void stopAsync(int winIndex);

	int stopAudio(int winIndex);

	void stopCurPageAsync();

	int stopRecord(int winIndex);

	boolean stopToolbarBtnFlash(int winIndex, int buttonIndex, FlashMode mode);

	boolean switchPlayer(int winIndex, boolean enable);

	void switchToPage(int winIndex);

	void translate(int winIndex, float dx, float dy);
}
