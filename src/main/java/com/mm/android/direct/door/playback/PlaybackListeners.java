/*
 * Process-wide static slots for a manage-click listener and a playback-result listener; the manage
 * listener can be set or cleared, and the result listener is a public field.
 */
package com.mm.android.direct.door.playback;

public class PlaybackListeners {

	public static ManageListener manageListener;
	public static void clearManageListener() {
		manageListener = null;
	}
	public static void setManageListener(ManageListener manageListener) {
		PlaybackListeners.manageListener = manageListener;
	}
	
	public interface ManageListener{
		public void onManageClick();
	}

	public static ResultListener resultListener;
	
	public interface ResultListener{
		public void onPlaybackResult(int groupId, String sn);
	}
}
