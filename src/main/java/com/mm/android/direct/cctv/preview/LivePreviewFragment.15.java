package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.company.NetSDK.CFG_CAP_VIDEOINPUT_INFO_EX;
import com.mm.android.direct.cctv.preview.control.PreviewController;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.logic.device.color.VideoColorTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.logic.device.stream.StreamTask;
import com.mm.logic.service.config.ConfigDispatchTask;
import com.mm.logic.service.talk.TalkTask;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, StreamTask.Callback,
		VideoColorTask.VideoColorListener, RainBrushQueryTask.RainBrushQueryCallback,
		RainBrushControlTask.RainBrushControlCallback, ConfigDispatchTask.ConfigDispatchListener, TalkTask.TalkListener,
		PreviewHelper.PreviewCallbackExtra, PreviewListener, PreviewCallback2, CCTVMainActivity.ExitCallback,
		CCTVMainActivity.KeyDownHandler {

	public static LivePreviewFragment instance;
	private View rootView;
	private RelativeLayout controlLayout;
	private View hintView;
	private PlayWindow playWindow;
	private LinearLayout bottomBar3;

	private CFG_CAP_VIDEOINPUT_INFO_EX videoInputInfo;

	private ImageView selectedButton;
	private View selectedMenu;
	private View focusPanelView;

	private View menuViewE;
	private View flipLayout;
	private View imageAdjustLayout;
	private View adaptiveLayout;
	private boolean isPortrait = true;

	private class BodyTabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == selectedButton) {
				return;
			}
			v.setSelected(true);
			// selectedMenu must be non-null here. It is deselected before the reference moves to
			// the clicked tab.
			selectedMenu.setSelected(false);
			selectedMenu = v;
			// Overlays and the focus panel are cleared before one of the four layouts is shown.
			removeOverlayViews();
			if (null != focusPanelView) {
				focusPanelView.setVisibility(View.GONE);
			}
			// Exactly one of the four layouts is left visible. An unknown id changes none of them.
			switch (v.getId()) {
			case R.id.livepreview_body_smooth:
				menuViewE.setVisibility(View.VISIBLE);
				flipLayout.setVisibility(View.GONE);
				imageAdjustLayout.setVisibility(View.GONE);
				adaptiveLayout.setVisibility(View.GONE);
				break;
			case R.id.livepreview_body_picture_flip:
				menuViewE.setVisibility(View.GONE);
				flipLayout.setVisibility(View.VISIBLE);
				imageAdjustLayout.setVisibility(View.GONE);
				adaptiveLayout.setVisibility(View.GONE);
				break;
			case R.id.livepreview_body_imageadjustment:
				menuViewE.setVisibility(View.GONE);
				flipLayout.setVisibility(View.GONE);
				imageAdjustLayout.setVisibility(View.VISIBLE);
				adaptiveLayout.setVisibility(View.GONE);
				break;
			case R.id.livepreview_body_adaptive:
				menuViewE.setVisibility(View.GONE);
				flipLayout.setVisibility(View.GONE);
				imageAdjustLayout.setVisibility(View.GONE);
				adaptiveLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	}

	private ImageView previewIcon;

	private ImageView playIcon;

	private PreviewController previewController;

	private enum WindowMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
	};

	public enum SplitMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
	};


	class PtzTouchListener2 implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				IWindowListener.Direction newCandidate = IWindowListener.Direction.Unkown_Value;
				switch (v.getId()) {
				case R.id.ptz_up:
					newCandidate = IWindowListener.Direction.Up;
					break;
				case R.id.ptz_left:
					newCandidate = IWindowListener.Direction.Left;
					break;
				case R.id.ptz_right:
					newCandidate = IWindowListener.Direction.Right;
					break;
				case R.id.ptz_down:
					newCandidate = IWindowListener.Direction.Down;
					break;
				}

				// A repeated ACTION_DOWN on the same direction sends nothing. Only a change stops
				// the old direction and starts the new one.
				if (newCandidate != ptzDirection) {
					playWindow.notifyPTZEvent(currentWindowIndex, newCandidate);
					// stop the previous direction before starting the new one
					if (previewController.isCloudTalkable()) {
						// The boolean means the opposite in the two calls. ptzMove takes false to
						// stop, while sendPtzMove takes true to stop.
						previewController.ptzMove(ptzDirection, false);
					} else {
						sendPtzMove(ptzDirection, true);
					}
					ptzDirection = newCandidate;

					// On the cloud path, nothing starts the new direction here. Only the previous
					// one is stopped.
					if (!previewController.isCloudTalkable()) {
						sendPtzMove(ptzDirection, false);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (previewController.isCloudTalkable()) {
					previewController.ptzMove(ptzDirection, false);
				} else {
					sendPtzMove(ptzDirection, true);
				}
				// Resetting to Unkown_Value lets the next ACTION_DOWN count as a change, even on
				// the same button.
				ptzDirection = IWindowListener.Direction.Unkown_Value;
			}

			// Returning true for ACTION_DOWN is what makes Android deliver the matching ACTION_UP,
			// which stops the movement.
			return true;
		}
	}

	private int currentWindowIndex = 0;

	private IWindowListener.Direction ptzDirection = IWindowListener.Direction.Unkown_Value;

	private class ImageAdjustClickListener implements View.OnClickListener {
		private ImageView plusButton;
		private ImageView minusButton;
		private int mode;
		private int plusIcon;
		private int minusIcon;
		private View container;
		private RelativeLayout.LayoutParams layoutParams;

		public ImageAdjustClickListener(View container, int mode) {
			super();
			this.container = container;
			this.mode = mode;
			plusButton = (ImageView) container.findViewById(R.id.child_plus);
			minusButton = (ImageView) container.findViewById(R.id.child_minus);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			container.bringToFront();
			// Modes outside 4 to 7 leave both icon ids at 0.
			switch (mode) {
			case 4: // 亮度
				plusIcon = R.drawable.contrast_brightness_big;
				minusIcon = R.drawable.contrast_brightness_reduce;
				break;
			case 5: // 对比度
				plusIcon = R.drawable.contrast_contrast_big;
				minusIcon = R.drawable.contrast_contrast_reduce;
				break;
			case 6: // 色调
				plusIcon = R.drawable.contrast_chroma_big;
				minusIcon = R.drawable.contrast_chroma_reduce;
				break;
			case 7: // 饱和度
				plusIcon = R.drawable.contrast_saturation_big;
				minusIcon = R.drawable.contrast_saturation_reduce;
				break;
			}

		}

		@Override
		public void onClick(View v) {

			// Because && binds tighter than ||, each mode is checked only against its own support
			// flag, and modes outside 4 to 7 always pass. videoInputInfo must be set before any
			// click.
			if (mode == 4 && videoInputInfo.bSupportBrightness == false
					|| mode == 5
					&& videoInputInfo.bSupportContrast == false
					|| mode == 6
					&& videoInputInfo.bSupportHue == false
					|| mode == 7
					&& videoInputInfo.bSupportSaturation == false) {
				showToast3(R.string.livepreview_function_paas_not_support);
				return;
			}
			// the panel is added to the play window's parent only once
			if (!(Boolean) container.getTag()) {
				int right_margin = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
				int bottom_margin = LivePreviewManager.DEFAULT_PADDING;
				// In landscape, the panel sits above the bottom bar. For example, a 96 px bar plus
				// 16 px padding gives a bottom margin of 112 px.
				if (!isPortrait) {
					bottom_margin = bottomBar3.getHeight();
				}
				bottom_margin = bottom_margin + right_margin;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, right_margin, bottom_margin);
				((RelativeLayout) playWindow.getParent()).addView(container, layoutParams);
				container.setTag(true);
			}
			container.setVisibility(View.VISIBLE);
			// Both listeners are replaced on every click so they carry this panel's mode.
			plusButton.setOnClickListener(new VideoColorAdjustListener(mode, true));
			plusButton.setBackgroundResource(plusIcon);
			minusButton.setOnClickListener(new VideoColorAdjustListener(mode, false));
			minusButton.setBackgroundResource(minusIcon);
			if (hintView != null) {
				hintView.setVisibility(View.GONE);
			}
		}

	}
}
