/*
 * Builds the toolbar strip shown on a cell window. It holds a weighted channel-name label, a
 * video-mode label, a bit-rate label and three image buttons, all styled by the shared IResource.
 * The constructor takes the IResource from the parent CellWindow, and the parent's page handle
 * supplies the toolbar text for the window's position. A button flashes because its own daemon
 * Timer posts a message every 500 ms to the handler, which flips that button between focus and
 * normal state on the handler's thread. showDefaultView and stopShining cancel the timers and the
 * pending messages to end the flashing.
 */
package com.mm.uc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.Common.CommonUtils;
import com.mm.UIControl.UCImageView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class CellWindowBar extends LinearLayout
{
	/**
	 * Fixed view IDs for the three labels, distinct from one another and from the button IDs
	 * below.
	 */
	private final int textID = 0x5f000001;
	private final int videoModeTextID = 0x5f000002;
	private final int bitRateTextID = 0x5f000003;
	private TextView mTextView;
	private TextView mVideoModeTextView;
	private TextView mBitRateTextView;

	private final int button1ID = 0x5f000004;
	private final int button2ID = 0x5f000005;
	private final int button3ID = 0x5f000006;
	/**
	 * Buttons addressed by index 0, 1 and 2 in getBtnByIndex, setToolbarImage, the shining methods
	 * and the handler.
	 */
	private UCImageView mButton1, mButton2, mButton3;
	/**
	 * Supplies text properties, paddings, backgrounds and image IDs; reInit replaces it when the
	 * style changes.
	 */
	private IResource mResource;

	/**
	 * Owning window; its position and page handle decide which toolbar text and button images are
	 * shown.
	 */
	private CellWindow mParentWin;

	public CellWindowBar(Context context, CellWindow parent)
	{
		super(context);
		mParentWin = parent;
		// The resource must be set before initCellWindowBar, because every label setup reads
		// padding and marquee settings from it.
		mResource = parent.getCusResource();
		// The buttons are created here and never reassigned, so every later method that touches
		// them works on non-null instances.
		mButton1 = new UCImageView(context);
		mButton2 = new UCImageView(context);
		mButton3 = new UCImageView(context);
		initCellWindowBar(context);
	}

	/**
	 * 增加码率显示空间
	 * 
	 * @param context
	 * @param parent
	 */
	private void AddBitRateText(Context context, LinearLayout parent)
	{
		// Wrap-content with no weight, so the bit-rate label takes only the width of its text.
		LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mBitRateTextView = new TextView(context);
		mBitRateTextView.setId(bitRateTextID);
		mResource.setToolbarProperty(mBitRateTextView);
		mBitRateTextView.setPadding(mResource.getTextPaddingLeft(), 0, 0, 0);
		mBitRateTextView.setGravity(Gravity.CENTER_VERTICAL);
		mBitRateTextView.setLayoutParams(layoutparams);
		mBitRateTextView.setSingleLine();
		// A scrolling marquee needs a single line, an endless repeat limit (-1) and focusability
		// in touch mode, so all three are set together.
		if (mResource.isToolbarTextMarquee())
		{
			mBitRateTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mBitRateTextView.setMarqueeRepeatLimit(-1);
			mBitRateTextView.setFocusableInTouchMode(true);
		}
		parent.addView(mBitRateTextView);
	}

	/**
	 * 增加通道名称显示空间
	 * 
	 * @param context
	 * @param parent
	 */
	private void AddText(Context context, LinearLayout parent)
	{
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the name label absorb the spare width, which pushes the video-mode and
		// bit-rate labels to the right.
		layoutparams.weight = 1;
		mTextView = new TextView(context);
		mTextView.setId(textID);
		mResource.setToolbarProperty(mTextView);
		mTextView.setPadding(mResource.getTextPaddingLeft(), 0, 0, 0);
		mTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTextView.setLayoutParams(layoutparams);
		mTextView.setSingleLine();
		if (mResource.isToolbarTextMarquee())
		{
			mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mTextView.setMarqueeRepeatLimit(-1);
			mTextView.setFocusableInTouchMode(true);
		}
		parent.addView(mTextView);
	}

	/**
	 * 增加码流显示空间
	 * 
	 * @param context
	 * @param parent
	 */
	private void AddVideoModeText(Context context, LinearLayout parent)
	{
		LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mVideoModeTextView = new TextView(context);
		mVideoModeTextView.setId(videoModeTextID);
		mResource.setToolbarProperty(mVideoModeTextView);
		mVideoModeTextView.setPadding(mResource.getTextPaddingLeft(), 0, 0, 0);
		mVideoModeTextView.setGravity(Gravity.CENTER_VERTICAL);
		mVideoModeTextView.setLayoutParams(layoutparams);
		mVideoModeTextView.setSingleLine();
		if (mResource.isToolbarTextMarquee())
		{
			mVideoModeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mVideoModeTextView.setMarqueeRepeatLimit(-1);
			mVideoModeTextView.setFocusableInTouchMode(true);
		}
		parent.addView(mVideoModeTextView);
		// Set after setToolbarProperty, so white overrides any color the resource applied to this
		// label.
		mVideoModeTextView.setTextColor(Color.WHITE);
	}

	/**
	 * 增加按扭
	 * 
	 * @param context
	 * @param parent
	 * @param button
	 * @param reID
	 * @param id
	 */
	private void addButton(Context context, LinearLayout parent,
			UCImageView button, int reID, int id)
	{
		button.setId(button3ID);
		button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		button.setPadding(0, 0, mResource.getImageBtnGap(), 0);
		button.setNormalSrc(CommonUtils.loadBitmap(context, getResourceID(2,
				true)));
		button.setFocusSrc(CommonUtils
				.loadBitmap(context, getResourceID(2, false)));
		button.setTouchEnable(false);
		parent.addView(button);
	}

	/**
	 * Maps 0, 1 and 2 to the three buttons; any other index yields null.
	 */
	private UCImageView getBtnByIndex(int Index)
	{
		UCImageView btn = null;
		switch (Index)
		{
		case 0:
			btn = mButton1;
			break;
		case 1:
			btn = mButton2;
			break;
		case 2:
			btn = mButton3;
			break;
		default:
			break;
		}
		return btn;
	}

	/**
	 * Returns 0 while the bar has no parent. Otherwise it maps the window's position to a window
	 * index through the page handle, fetches that window's toolbar text, and asks the resource for
	 * the image of button index in its normal or focus form.
	 */
	private int getResourceID(int index, boolean isNormalSrc)
	{
		// 控制栏已经隐藏
		if (getParent() == null)
		{
			return 0;
		} else
		{
			int position = mParentWin.getPosition();
			int winIndex = mParentWin.getPageHandle()
					.getWinIndexByPostion(position);
			String text = mParentWin.getPageHandle().getToolbarText(winIndex);
			return mResource.getToolbarImageID(index, text, isNormalSrc);
		}

	}

	/**
	 * init window bar
	 * 
	 * @param context
	 */
	private void initCellWindowBar(Context context)
	{
		// Leaves a 1 px border on the left, right and bottom; the gravity packs children to the
		// right and centres them vertically.
		setPadding(1, 0, 1, 1);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mResource.setPlayWinBackground(this);
		// The order of adding sets the left-to-right order: name, video mode, bit rate.
		AddText(context, this);
		AddVideoModeText(context, this);
		AddBitRateText(context, this);
	}

	/**
	 * 清除工具栏码率
	 */
	public void clearToolbarBitRateText(String text)
	{
		if (mBitRateTextView == null)
		{
			return;
		}
		mBitRateTextView.setText("");
	}

	/**
	 * 清除工具栏码流
	 */
	public void clearToolbarVideoModeText(String text)
	{
		if (mVideoModeTextView == null)
		{
			return;
		}
		mVideoModeTextView.setText("");
		// Dropping the background also removes the mode badge that setToolbarVideoModeText applies
		// to non-empty text.
		mVideoModeTextView.setBackgroundResource(0);
	}

	public void hideToolbarBitRateText()
	{
		if (mBitRateTextView == null)
		{
			return;
		}
		mBitRateTextView.setVisibility(View.GONE);
	}

	/**
	 * Paired with showFocus, so the bar's background swaps between the resource's normal and
	 * focused looks.
	 */
	protected void lostFocus()
	{
		mResource.setToolbarNormalBackground(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * when change style reload resource
	 * 
	 * @param context
	 * @param resource
	 */
	public void reInit(Context context, IResource resource)
	{
		// The resource is swapped first so that reloading and refreshing both use the new style.
		mResource = resource;
		reLoadResource();
		refreshToolbar();
	}

	/**
	 * reload resource
	 */
	public void reLoadResource()
	{
		// Each button gets a normal and a focus bitmap for its own index; while the bar is
		// detached, getResourceID yields 0 for every image.
		mButton1.setNormalSrc(CommonUtils.loadBitmap(getContext(),
				getResourceID(0, true)));
		mButton1.setFocusSrc(CommonUtils.loadBitmap(getContext(),
				getResourceID(0, false)));
		mButton2.setNormalSrc(CommonUtils.loadBitmap(getContext(),
				getResourceID(1, true)));
		mButton2.setFocusSrc(CommonUtils.loadBitmap(getContext(),
				getResourceID(1, false)));
		mButton3.setNormalSrc(CommonUtils.loadBitmap(getContext(),
				getResourceID(2, true)));
		mButton3.setFocusSrc(CommonUtils.loadBitmap(getContext(),
				getResourceID(2, false)));
	}

	public void refreshToolbar()
	{
		// Applied before the page-handle check, so the name label's style updates even when no
		// page handle exists.
		mResource.setToolbarProperty(mTextView);
		int pos = mParentWin.getPosition();

		if (mParentWin.getPageHandle() == null)
		{
			return;
		}
		int winIndex = mParentWin.getPageHandle()
				.getWinIndexByPostion(pos);
		String text = mParentWin.getPageHandle().getToolbarText(winIndex);
		mTextView.setText(text);
		// The bit rate resets to a zero reading until setToolbarBitRateText supplies a new value.
		mBitRateTextView.setText("0KB/s");
	}
	
	/**
	 * Removes every pending toggle message, so no queued flash step runs after a reset.
	 */
	public void removeAllMsgHandle(){
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 设置工具栏码率
	 */
	public void setToolbarBitRateText(String text)
	{
		if (mBitRateTextView == null)
		{
			return;
		}
		mBitRateTextView.setText(text);
	}

	/**
	 * 
	 * @param index
	 * @param mode
	 *            String
	 */
	public void setToolbarImage(int index, String mode)
	{
		// Only the normal-state bitmap changes, and the focus bitmap keeps what reLoadResource
		// loaded; indices outside 0 to 2 change nothing.
		int resourceId = mResource.getToolbarImageID(index, mode, true);
		switch (index)
		{
		case 0:
			mButton1.setNormalSrc(CommonUtils.loadBitmap(getContext(),
					resourceId));
			break;
		case 1:
			mButton2.setNormalSrc(CommonUtils.loadBitmap(getContext(),
					resourceId));
			break;
		case 2:
			mButton3.setNormalSrc(CommonUtils.loadBitmap(getContext(),
					resourceId));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置工具栏按钮的可见性
	 * 
	 * @param index
	 * @param visibility
	 */
	public void setToolbarImageVisible(int index, int visibility)
	{
		if (index > 2)
		{
			Log.d("apptest", "setToolbarImageVisible fail");
			return;
		}
		UCImageView btn = null;
		if (index == 0)
		{
			btn = mButton1;
		} else if (index == 1)
		{
			btn = mButton2;
		} else if (index == 2)
		{
			btn = mButton3;
		} else
		{
			Log.d("apptest", "setToolbarImageVisible fail " + index);
			return;
		}
		btn.setVisibility(visibility);
	}

	/**
	 * 设置工具栏码流
	 * 
	 * @param text
	 */
	public void setToolbarVideoModeText(String text)
	{
		if (mVideoModeTextView != null)
		{
			mVideoModeTextView.setText(text);
			// Non-empty text gets the mode_bg drawable, looked up by name in com.mm.res.phone, as
			// a badge; null or empty text clears the background.
			mVideoModeTextView
					.setBackgroundResource(text == null || "".equals(text) ? 0
							: CommonUtils.getResourseIdByName(
									"com.mm.res.phone", "drawable", "mode_bg"));
		}
	}

	/**
	 * 切换到默认额背景图片
	 */
	public void showDefaultView()
	{
		// Timers are cancelled before the handler is cleared; otherwise a tick between the two
		// steps could queue a toggle that survives the clear.
		for (int i = 0; i < 3; i++)
		{
			if (mTimer[i] != null)
			{
				mTimer[i].cancel();
			}
		}
		removeAllMsgHandle();
		// The buttons go back to normal only after flashing has stopped, so no later toggle flips
		// them again.
		mButton1.setNormalState();
		mButton2.setNormalState();
		mButton3.setNormalState();

		// The labels reset to the window's name, no mode and a zero bit rate.
		int pos = mParentWin.getPosition();
		int winIndex = mParentWin.getPageHandle()
				.getWinIndexByPostion(pos);
		String text = mParentWin.getPageHandle().getToolbarText(winIndex);
		mTextView.setText(text);
		mVideoModeTextView.setText("");
		mVideoModeTextView.setBackgroundResource(0);
		mBitRateTextView.setText("0KB/s");
	}

	protected void showFocus()
	{
		mResource.setToolbarFocusBackground(this);
	}

	public void showToolbarBitRateText()
	{
		if (mBitRateTextView == null)
		{
			return;
		}
		mBitRateTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * One flash timer per button index; an entry stays non-null after cancel, and calling cancel
	 * again on a cancelled Timer has no effect.
	 */
	Timer mTimer[] = new Timer[3];

	/**
	 * start toolbar shining
	 * 
	 * @param index
	 * @param mode
	 * @return boolean
	 */
	public boolean startShining(int index, IWindowComponent.FlashMode mode)
	{
		if (index > 2)
		{
			return false;
		}
		// Normal mode just holds the button in focus state. Other modes start a daemon timer that
		// fires at once and then every 500 ms, so the button toggles twice a second, one full
		// blink per second.
		if (mode == IWindowComponent.FlashMode.Normal)
		{
			UCImageView btn = getBtnByIndex(index);
			btn.setFocusState();
			return true;
		}
		// Any running timer is cancelled first, so two timers never drive the same button.
		if (mTimer[index] != null)
		{
			mTimer[index].cancel();
		}
		mTimer[index] = new Timer(true);

		mTimer[index].schedule(new BtnTimerTask(index), 0, // 第一次执行
				500);
		return true;
	}

	/**
	 * stop toolbar shining
	 * 
	 * @param index
	 * @param mode
	 * @return boolean
	 */
	public boolean stopShining(int index, IWindowComponent.FlashMode mode)
	{
		if (index > 2)
		{
			return false;
		}
		// Normal mode never started a timer, so only the other modes cancel one.
		if (mode != IWindowComponent.FlashMode.Normal)
		{
			if (mTimer[index] != null)
			{
				mTimer[index].cancel();
			}
		}
		// Drops a toggle already queued by the last tick before the button is forced back to
		// normal.
		handler.removeMessages(index);
		UCImageView btn = getBtnByIndex(index);
		btn.setNormalState();
		return true;
	}

	/**
	 * Runs on the timer's background thread and only posts the button index, leaving the view
	 * changes to the handler's thread.
	 */
	class BtnTimerTask extends TimerTask
	{
		int mIndex = 0;

		BtnTimerTask(int index)
		{
			mIndex = index;
		}

		@Override
		public void run()
		{
			Message message = new Message();
			message.what = mIndex;
			handler.sendMessage(message);
		}
	}

	/**
	 * Each message toggles button msg.what, so the 500 ms ticks produce alternating focus and
	 * normal states.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			UCImageView btn = getBtnByIndex(msg.what);
			if (btn.isFocus())
			{
				btn.setNormalState();
			} else
			{
				btn.setFocusState();
			}
		}
	};
}
