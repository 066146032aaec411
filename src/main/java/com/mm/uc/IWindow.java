package com.mm.uc;

import android.view.SurfaceView;
import android.widget.RelativeLayout;

/**
 * One cell of the play window as its users see it: its display view and overlay controls.
 */
public interface IWindow {
	SurfaceView getDispalyView();

	void setToolBar(RelativeLayout bar);

	CellWindowBar getToolBar();

	int getViewType();

	void setViewType(int type);

	void stopVideo();

	void playVideo();

	void showPlayRander();

	void hidePlayRander();

	void showOpenBtn();

	void hideOpenBtn();

	void showLockBtn();

	void hideLockBtn();

	void showReplayBtn();

	void hideReplayBtn();

	void showRefreshBtn();

	void hideRefreshBtn();

	void showWaitProgress();

	void hideWaitProgress();

	boolean isWaitProgressVisibility();

	void showHelpBack();

	void hideHelpBack();

	void onHideRecordbar();

	boolean isLockShow();

	boolean isReplayShow();
}
