/*
 * Shows a record button beside an elapsed-time label and counts the time in whole seconds.
 * startTimeCount starts a Timer whose thread posts a message to the handler every second, and the
 * handler advances the counter and redraws the label as HH:MM:SS. stopTimeCount cancels the Timer
 * and posts a reset message. The counter fields are changed in the handler and in
 * setRecordStartTime.
 */
package com.mm.uc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.Common.CommonUtils;
import com.mm.UIControl.UCImageView;

import java.util.Timer;
import java.util.TimerTask;

public class CellWindowRecord extends LinearLayout {

	private CellWindow mParentWin;
	private UCImageView mRecordButton;
	private TextView mRecordTextView;
	private IResource mResource;
	private int seconds = 0;
	private int minutes = 0;
	private int hours = 0;
	private Timer m_timer;
	private static final int RecordButtonID = 1593835527;
	private static final int RecordTextViewID = 1593835528;
	/**
	 * Bound to the Looper of the thread that creates the bar. A message with what 10 resets the
	 * counter; any other adds one second, so 00:59:59 becomes 01:00:00.
	 */
	final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
			if (msg.what != 10) {
				seconds++;
				if (seconds == 60) {
					++minutes;
					seconds = 0;
				}
				if (minutes == 60) {
					++hours;
					minutes = 0;
				}
				mRecordTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
			} else {
				seconds = 0;
				minutes = 0;
				hours = 0;
				mRecordTextView.setText("00:00:00");
			}
        }
    };
	private void AddRecordButton(Context context,
			CellWindowRecord toolbar, int buttonId, int reserved) {
		mRecordButton.setId(buttonId);
		mRecordButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mRecordButton.setNormalSrc(CommonUtils.loadBitmap(context,
				getResourceID(2, true)));
		mRecordButton.setFocusSrc(CommonUtils.loadBitmap(context,
				getResourceID(2, false)));
		mRecordButton.setTouchEnable(false);
		toolbar.addView(mRecordButton);
		mRecordButton.bringToFront();
		mRecordButton.setFocusState();
	}

	private void AddRecordText(Context context,
			CellWindowRecord toolbar) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight =  1.0f;
		mRecordTextView = new TextView(context);
		mRecordTextView.setId(RecordTextViewID);
		mResource.setToolbarProperty(mRecordTextView);
		mRecordTextView.setPadding(0, 0, 0, 0);
		mRecordTextView.setGravity(Gravity.CENTER_VERTICAL);
		mRecordTextView.setLayoutParams(layoutParams);
		mRecordTextView.setSingleLine();
		toolbar.addView(mRecordTextView);
		mRecordTextView.setText("00:00:00");
		mRecordTextView.bringToFront();
	}

	public CellWindowRecord(Context context, CellWindow win) {
		super(context);
		mParentWin = win;
		mResource = mParentWin.getCusResource();
		seconds = 0;
		minutes = 0;
		hours = 0;
		mRecordButton = new UCImageView(context);
		initCellWindowRecord(context);
	}

	/**
	 * While the bar has no parent, as in the constructor, this returns 0 without asking the page.
	 * The constructor therefore loads images for id 0, and reLoadResource must be called after
	 * attachment to get the real ones.
	 */
	private int getResourceID(int imageType, boolean isNormal) {
		if (this.getParent() == null)
			return 0;
		int i = this.mParentWin.getPageHandle().getWinIndexByPostion(
				this.mParentWin.getPosition());
		String str = this.mParentWin.getPageHandle().getToolbarText(i);
		return this.mResource.getToolbarImageID(imageType, str, isNormal);
	}

	private void initCellWindowRecord(Context context) {
		this.setPadding(1, 0, 0, 0);
		this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		this.mResource.setPlayWinBackground(this);

		AddRecordButton(context, this, RecordButtonID, 0);
		AddRecordText(context, this);
	}

	public String getCurrentRecordTime() {
		if (this.mRecordTextView == null) {
			return "00:00:00";
		} else {
			CharSequence str = this.mRecordTextView.getText();
			return str.toString();
		}
	}

	public void reLoadResource() {
		this.mRecordButton.setNormalSrc(CommonUtils.loadBitmap(this
				.getContext(), this.getResourceID(2, true)));
		this.mRecordButton.setFocusSrc(CommonUtils.loadBitmap(this
				.getContext(), this.getResourceID(2, false)));
	}

	public void refreshRecordbar() {
		this.mRecordButton.setFocusState();

	}

	public void removeAllMsgHandle() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Seeds the counter from an "HH:MM:SS" string without updating the label, so the next tick
	 * shows the seeded time plus one second. Fewer than three parts or a non-numeric field throws.
	 */
	public void setRecordStartTime(String strTime) {
		int hour;
		int min;
		int sec;
		String[] strTimes;
		if (this.mRecordTextView != null) {
			strTimes = strTime.split(":");
			hour = Integer.parseInt(strTimes[0]);
			min = Integer.parseInt(strTimes[1]);
			sec = Integer.parseInt(strTimes[2]);
			this.hours = hour;
			this.minutes = min;
			this.seconds = sec;
		}
	}

	/**
	 * Cancelling first keeps two timers from ticking together; the delay of 0 makes the first tick
	 * come at once.
	 */
	public void startTimeCount() {
		if (this.m_timer != null) {
			this.m_timer.cancel();
			this.m_timer = null;
		}
		this.m_timer = new Timer();
		this.m_timer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0L, 1000L);
	}

	/**
	 * Ticks queued before the reset are handled first; the reset then returns the label to
	 * 00:00:00.
	 */
	public void stopTimeCount() {
		if (this.m_timer != null) {
			this.m_timer.cancel();
			this.m_timer = null;
		}
		Message msg = new Message();
		msg.what = 10;
		handler.sendMessage(msg);
	}
	
}
