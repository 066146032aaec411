package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.app.AppSession;
import com.mm.android.direct.cctv.color.VideoColorSettings;
import com.mm.android.direct.commonmodule.utility.DensityUtils;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.commonmodule.widget.scrollview.HorizontalselectedView;
import com.mm.android.direct.commonmodule.widget.wheel.PresetWheelPicker;
import com.mm.android.direct.commonmodule.widget.wheel.WheelView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.Device;
import com.mm.device.DeviceGroup;
import com.mm.device.DeviceManager;
import com.mm.device.GroupDao;
import com.mm.device.PartStatus;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.module.common.talk.TalkTask;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.module.device.videocolor.VideoColorTask;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
		CoaxialControlTask.Callback, VideoColorTask.VideoColorListener, RainBrushQueryTask.RainBrushQueryCallback,
		RainBrushControlTask.RainBrushControlCallback, ConfigDispatcher.ConfigDispatchListener, TalkTask.TalkListener,
		PreviewCallback.PreviewCallbackExtra, PreviewNotifier.PreviewListener, PreviewCallback2,
		CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler {

	public static LivePreviewFragment instance;
	private ImageView recordIcon;
	private ImageView playbackIcon;
	private ImageView playIcon;
	private ImageView audioIcon;
	private ImageView snapshotIcon;
	private ImageView overlayIcon;
	private ImageView selectedButton;
	private View helpView;
	private View bottomPanel;
	private View focusPanelView;
	private View fullscreenPanel;
	private View mPanelB;
	private HorizontalselectedView intervalSelector;
	private View hintView;
	private View adaptiveMenuItem;
	private View favMenuItem;
	private View bottomBar;
	private View streamMenu;
	private View splitPanel;
	private View netAdaptMenuItem;
	private View extraPanel;
	private View previewPanel;
	private PopupWindow streamSettingPopup;
	private PopupWindow favoritePopup;
	private View colorLayout;
	private View alarmPanel;
	private PreviewCallback favoritePopupAdapter;
	private PreviewCallback deviceAdapter;
	private PageTips pageTips;
	private View hdStreamButton;
	private View sdStreamButton;
	private View fourSplitButton2;
	private View nineSplitButton2;
	private View sixteenSplitButton;
	private ImageView bottomIcon;
	private LivePreviewManager controller;
	private Activity activity;
	private RelativeLayout parentFunctionLayout;
	private RelativeLayout controlLayout;
	private PlayWindow playWindow;
	private PopupWindow deletePopup;
	private LinearLayout container;
	private RelativeLayout footerLayout;
	private RelativeLayout autoHideLayout;
	private RelativeLayout landscapeLayout;
	private View redLight;
	private ImageView stateButton;
	private ImageView moreIcon;
	private View cloudMenuLayout;
	private View controlBarB;
	private ImageView fishEyeIcon;
	/**
	 * One color settings slot per play window index, 256 in all.
	 */
	private VideoColorSettings[] manualParams = new VideoColorSettings[256];
	private boolean isPortrait = true;
	private List<DeviceGroup> channelList = new ArrayList<DeviceGroup>();

	/**
	 * Counts the seconds while the hide timer runs and hides the landscape bar after five of them.
	 */
	private class AutoHideThread extends Thread {
		@Override
		public void run() {
			// The loop stops only when hideTimerRunning is false. An interrupt is printed and
			// counting goes on.
			while (hideTimerRunning) {
				// The count goes up before the sleep, so it reaches 5 after about five seconds of
				// sleeping.
				elapsedSeconds++;

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}

				// The test is equality, not >=, so the hide is posted once per count even though
				// the counter keeps growing.
				if (elapsedSeconds == 5) {
					// Views are changed on the UI handler, not on this background thread.
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							// Orientation is checked when the runnable runs, so a switch to
							// portrait during the wait leaves the bar alone.
							if (!isPortrait) {
								autoHideLayout.setVisibility(View.GONE);
								autoHideLayout.startAnimation(hideAnimation);
							}
						}
					});
				}
			}
		}
	}

	private enum WindowMode {
		NORMAL,
		PLAYBACK_WINDOW,
		PLAYBACK_OTHER_WINDOW,
		PUSH_WINDOW
	}

	public enum SplitMode {
		CLOUDMODE,
		ONE,
		Four,
		Nine,
		SixTeen,
		NONE
	}

	/**
	 * image adjust menu
	 */
	private void initImageAdjustMenu(View view) {
		hintView = view.findViewById(R.id.menu_second_imageadjustment);
		hintView.setOnClickListener(this);
		view.findViewById(R.id.horizontal_brightness).setOnClickListener(
				new ImageAdjustClickListener(focusPanelView, 4));
		view.findViewById(R.id.horizontal_contrast).setOnClickListener(
				new ImageAdjustClickListener(focusPanelView, 5));
		view.findViewById(R.id.horizontal_imageadjustment).setOnClickListener(
				new ImageAdjustClickListener(focusPanelView, 6));
		view.findViewById(R.id.horizontal_saturation).setOnClickListener(
				new ImageAdjustClickListener(focusPanelView, 7));
		view.findViewById(R.id.horizontal_default).setOnClickListener(
				new VideoColorAdjustListener(8, false));
	}

	/**
	 * Loads the settings of the selected window when it plays; otherwise returns to the main menu.
	 */
	private void loadSelectedWindowConfig() {
		int index = playWindow.getSelectedWindowIndex();
		// Only a window with a playing stream has settings to load. Any other window closes the
		// menus and returns to the main menu.
		if (playWindow.isStreamPlayed(index)) {
			showProgressDialog(R.string.common_msg_wait, false);
			DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(index);
			int deviceId = Integer.parseInt(camera.loginParam.deviceID);
			Device device;
			// ids from 1000000 on belong to devices stored in the cloud database
			if (deviceId >= 1000000) {
				// The cloud row id is the device id minus 1000000, so device id 1000042 reads
				// entity 42.
				DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3))
						.getDeviceById(deviceId - 1000000);
				// The stored password is encrypted and is decrypted with the session AES key
				// before it is put on the device.
				String password = Easy4IpComponentApi.instance()
						.AesDecrypt256(AppSession.getSecurityConfig().getAesKey(), deviceEntity.getPassWord());
				device = deviceEntity.toDevice();
				device.setPassword(password);
			} else {
				device = DeviceManager.getInstance().getDeviceById(deviceId);
			}
			// Settings go into the slot for the selected window. manualParams has 256 slots
			// indexed by window index.
			manualParams[index].load(device, camera.channel);
			return;
		}
		hideAllMenus();
		showMainMenu();
	}

	/**
	 * adaptive menu
	 */
	private void initAdaptiveMenu(View view) {
		adaptiveMenuItem = view.findViewById(R.id.menu_second_adaptive);
		adaptiveMenuItem.setOnClickListener(this);
		view.findViewById(R.id.horizontal_auto).setOnClickListener(new NetAdaptClickListener());
		view.findViewById(R.id.horizontal_hd).setOnClickListener(new NetAdaptClickListener());
		view.findViewById(R.id.horizontal_sd).setOnClickListener(new NetAdaptClickListener());
	}

	/**
	 * location menu
	 */
	private void initLocationMenu(View view) {
		bottomBar = view.findViewById(R.id.menu_second_location);
		bottomBar.setOnClickListener(this);
		view.findViewById(R.id.back_cloud_hor).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes only the location panel. Other menus keep their state.
				bottomBar.setVisibility(View.GONE);
			}
		});

		View contentView = view.findViewById(R.id.ptz_view_id_hor);
		final PresetWheelPicker wheelPicker = new PresetWheelPicker(activity, contentView);
		contentView.findViewById(R.id.conform_hor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = playWindow.getSelectedWindowIndex();
				// PTZ commands go only to a window that is playing a stream.
				if (playWindow.isStreamPlayed(index)) {
					// The picked preset is cast to a byte. Only its low eight bits reach the
					// command, and only for a playing window.
					controller.sendPtzAsync(index, 10, (byte) 0, (byte) wheelPicker.getSelectedValue());
				}
			}
		});
	}

	/**
	 * favorite menu
	 */
	private void initFavoriteMenu(View view) {
		favMenuItem = view.findViewById(R.id.menu_second_fav);
		favMenuItem.setOnClickListener(this);
		view.findViewById(android.support.v7.appcompat.R.id.add).setOnClickListener(this);
		ListView listview = (ListView) view.findViewById(R.id.fav_list);
		deviceAdapter = new PreviewCallback(activity, channelList, 1);
		deviceAdapter.setListener(this);
		listview.setAdapter(deviceAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a camera in the selected window there is no channel to add.
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) == null) {
					return;
				}
				List<Integer> channels = new ArrayList<Integer>();
				AppSession.getSecurityConfig().getAesKey();
				ChannelDao dao;
				String sn;
				int channelNum;
				int channelSerial;
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
					RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					dao = ChannelDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3));
					sn = camera.getSn();
					channelNum = camera.getChannelNum();
					// The serial is the channel's database id plus 1000000, the same offset used
					// for cloud device ids. Channel row 7 gives 1000007.
					channelSerial = dao.getChannelBySNAndNum(sn, channelNum).getId() + 1000000;
				} else {
					DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					// Direct devices with ids below 1000000 are stored by part type, not by
					// channel serial.
					if (Integer.parseInt(camera.loginParam.deviceID) < 1000000) {
						PartStatus partStatus = controller.isCloudDevice(camera);
						// Without a part status nothing is saved and no toast is shown.
						if (partStatus == null) {
							return;
						}
						channelSerial = partStatus.getPartType();
					} else {
						dao = ChannelDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3));
						sn = camera.loginParam.deviceSequence;
						channelNum = camera.channel;
						channelSerial = dao.getChannelBySNAndNum(sn, channelNum).getId() + 1000000;
					}
				}
				channels.add(Integer.valueOf(channelSerial));
				// This list has no header view, so position indexes channelList directly.
				DeviceGroup group = channelList.get(position);
				// The group gets a list that holds only the selected channel.
				GroupDao.getInstance().setGroupChannels(group, channels, activity, AppSession.getAccountInfo().getUsername(3));
				showToast3(R.string.fav_channel_success);
				// Refreshes the list only while the favorite menu is on screen.
				if (deviceAdapter != null && favMenuItem != null && favMenuItem.getVisibility() == View.VISIBLE) {
					deviceAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * stream menu and its settings popup
	 */
	private void initStreamMenu(View view) {
		streamMenu = view.findViewById(R.id.menu_second_stream);
		streamMenu.setOnClickListener(this);
		hdStreamButton = streamMenu.findViewById(R.id.stream_hd);
		sdStreamButton = streamMenu.findViewById(R.id.stream_sd);
		View hdEditButton = streamMenu.findViewById(R.id.stream_hd_edit);
		View sdEditButton = streamMenu.findViewById(R.id.stream_sd_edit);
		// Stream type codes 2 and 3 are shared with the edit listeners below, so HD and SD must
		// keep the same codes in both places.
		hdStreamButton.setOnClickListener(new LivePreviewFragment.StreamTypeClickListener(2));
		sdStreamButton.setOnClickListener(new LivePreviewFragment.StreamTypeClickListener(3));
		// The settings popup content is inflated once and reused for both the HD and SD edit
		// buttons.
		View settingView = View.inflate(activity, R.layout.fream_setting, null);
		((WheelView) settingView.findViewById(R.id.wheel_resolution)).setValuePaintColor(100);
		((WheelView) settingView.findViewById(R.id.wheel_fream_rate)).setValuePaintColor(100);
		((WheelView) settingView.findViewById(R.id.wheel_bit_rate)).setValuePaintColor(100);
		// A 300 by 120 dp popup, converted to pixels for this screen's density.
		streamSettingPopup = new PopupWindow(settingView, DensityUtils.dip2px(getContext(), 300.0F),
				DensityUtils.dip2px(getContext(), 120.0F));
		streamSettingPopup.setOutsideTouchable(true);
		// A background drawable is needed for an outside touch to dismiss the PopupWindow.
		streamSettingPopup.setBackgroundDrawable(new BitmapDrawable());
		// Edit listeners use the same stream codes as the select listeners above.
		hdEditButton.setOnClickListener(new StreamEditClickListener(2));
		sdEditButton.setOnClickListener(new StreamEditClickListener(3));
	}

	/**
	 * hides all second level menus
	 */
	private void hideAllMenus() {
		bottomPanel.setVisibility(View.GONE);
		helpView.setVisibility(View.GONE);
		streamMenu.setVisibility(View.GONE);
		splitPanel.setVisibility(View.GONE);
		netAdaptMenuItem.setVisibility(View.GONE);
		previewPanel.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);
		focusPanelView.setVisibility(View.GONE);
		fullscreenPanel.setVisibility(View.GONE);
		mPanelB.setVisibility(View.GONE);
		alarmPanel.setVisibility(View.GONE);
		extraPanel.setVisibility(View.GONE);

		if (selectedButton != null) {
			selectedButton.setSelected(false);
			// Overlay views are removed only when a menu button was selected. Unlike
			// clearSelectedMenu, this keeps the selectedButton reference.
			removeOverlayViews();
		}
	}

	/**
	 * windows menu
	 */
	private void initWindowsMenu(View view) {
		splitPanel = view.findViewById(R.id.menu_second_windows);
		fourSplitButton2 = view.findViewById(R.id.livepreview_foursplit_btn);
		nineSplitButton2 = view.findViewById(R.id.livepreview_ninesplit_btn);
		sixteenSplitButton = view.findViewById(R.id.livepreview_sixteensplit_btn);

		splitPanel.setOnClickListener(this);
		fourSplitButton2.setOnClickListener(this);
		nineSplitButton2.setOnClickListener(this);
		sixteenSplitButton.setOnClickListener(this);
	}

	/**
	 * shows the main menu
	 */
	private void showMainMenu() {
		// The selection is cleared even when the main menu is already showing.
		clearSelectedMenu();

		if (bottomPanel.getVisibility() == View.VISIBLE)
			return;
		bottomPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * network adapt menu
	 */
	private void initNetAdaptMenu(View view) {
		netAdaptMenuItem = view.findViewById(R.id.menu_second_netadapt);
		ImageView normalBtn = (ImageView) view.findViewById(R.id.livepreview_normal_btn);
		ImageView timeOutBtn = (ImageView) view.findViewById(R.id.livepreview_time_btn);
		ImageView smoothBtn = (ImageView) view.findViewById(R.id.livepreview_smooth_btn);
		normalBtn.setOnClickListener(new NetAdaptClickListener());
		timeOutBtn.setOnClickListener(new NetAdaptClickListener());
		smoothBtn.setOnClickListener(new NetAdaptClickListener());
	}

	private void clearSelectedMenu() {
		if (selectedButton != null) {
			selectedButton.setSelected(false);
			selectedButton = null;
		}
	}

	/**
	 * rain brush menu
	 */
	private void initRainbrushMenu(View view) {
		previewPanel = view.findViewById(R.id.menu_second_rainbrush);
		ImageView startBtn = (ImageView) previewPanel.findViewById(R.id.rainbrush_start);
		ImageView stopBtn = (ImageView) previewPanel.findViewById(R.id.rainbrush_stop);
		ImageView onceBtn = (ImageView) previewPanel.findViewById(R.id.rainbrush_once);
		startBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
		onceBtn.setOnClickListener(this);

		intervalSelector = (HorizontalselectedView) previewPanel.findViewById(R.id.horizontal_time_select);
		List<String> horizontalStringList = new ArrayList<String>();
		// Entry i reads "is", so the selected index equals the interval in seconds, from 0 to 255.
		for (int i = 0; i < 256; i++) {
			horizontalStringList.add(i + "s");
		}
		intervalSelector.setData(horizontalStringList);
	}

	/**
	 * switches between the portrait and the fullscreen landscape layout
	 */
	private void switchOrientationLayout() {
		// The orientation is applied before the window flags and layouts are swapped below.
		applyOrientation(isPortrait);
		if (isPortrait) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			exitFullscreenLayout();
			// -2 is WRAP_CONTENT. The height is a fixed 17 dp.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2,
					DensityUtils.dip2px(activity, 17.0F));
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.livepreview_relativelayout);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.setMargins(0, DensityUtils.dip2px(activity, 0.0F), 0, 2);
			pageTips.setLayoutParams(params);
			pageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);
			// -1 is the ARGB int for opaque white.
			pageTips.setTextColor(-1);
			pageTips.setTextSize(10);
			pageTips.bringToFront();
			refreshPageTips();
		} else {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			enterFullscreenLayout();
			pageTips.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2,
					DensityUtils.dip2px(activity, 17.0F));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.setMargins(0, DensityUtils.dip2px(activity, 5.0F), 0, 0);
			pageTips.setLayoutParams(params);
			pageTips.setBackGroud(R.drawable.horizontal_switching_bg);
			pageTips.setTextColor(getResources().getColor(R.color.white));
			pageTips.setTextSize(12);
			pageTips.setIndicatorDrawables(R.drawable.livepreview_body_selected_n,
					R.drawable.livepreview_body_selected_h);
			pageTips.bringToFront();
			refreshPageTips();
			// The focus panel is hidden in landscape.
			focusPanelView.setVisibility(View.GONE);
		}
		// The menu layout is updated after either branch so it matches the new orientation.
		updateMenuLayout();
	}

	/**
	 * favorite popup
	 */
	private void initFavoritePopup(View view) {
		View popupView = View.inflate(activity, R.layout.menu_second_favorite, null);
		((LinearLayout) popupView.findViewById(android.support.v7.appcompat.R.id.add)).setOnClickListener(this);
		// Three rows of 48 dp. On a density 2 screen that is 96 * 3 = 288 px.
		int listHeight = DensityUtils.dip2px(activity, 48.0F) * 3;
		ListView listview = (ListView) popupView.findViewById(R.id.favorite_list);
		// -1 is MATCH_PARENT for the width.
		listview.setLayoutParams(new LinearLayout.LayoutParams(-1, listHeight));
		listview.setHeaderDividersEnabled(false);
		// This empty header moves every item position up by one. The click handler relies on that.
		listview.addHeaderView(new View(getActivity()));
		favoritePopupAdapter = new PreviewCallback(activity, channelList, 0);
		favoritePopupAdapter.setListener(this);
		listview.setAdapter(favoritePopupAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) == null) {
					return;
				}
				// the list has one header view
				int groupIndex = position - 1;
				List<Integer> channels = new ArrayList<Integer>();
				AppSession.getSecurityConfig().getAesKey();
				ChannelDao dao;
				String sn;
				int channelNum;
				int channelSerial;
				if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
					RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					dao = ChannelDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3));
					sn = camera.getSn();
					channelNum = camera.getChannelNum();
					channelSerial = dao.getChannelBySNAndNum(sn, channelNum).getId() + 1000000;
				} else {
					DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					if (Integer.parseInt(camera.loginParam.deviceID) < 1000000) {
						PartStatus partStatus = controller.isCloudDevice(camera);
						if (partStatus == null) {
							return;
						}
						channelSerial = partStatus.getPartType();
					} else {
						dao = ChannelDao.getInstance(activity, AppSession.getAccountInfo().getUsername(3));
						sn = camera.loginParam.deviceSequence;
						channelNum = camera.channel;
						channelSerial = dao.getChannelBySNAndNum(sn, channelNum).getId() + 1000000;
					}
				}
				channels.add(Integer.valueOf(channelSerial));
				// Uses groupIndex, not position, because of the header view added to this list.
				DeviceGroup group = channelList.get(groupIndex);
				GroupDao.getInstance().setGroupChannels(group, channels, activity, AppSession.getAccountInfo().getUsername(3));
				showToast3(R.string.fav_channel_success);
				// Refreshes the list only while the popup is showing.
				if (favoritePopupAdapter != null && favoritePopup != null && favoritePopup.isShowing()) {
					favoritePopupAdapter.notifyDataSetChanged();
				}
			}
		});
		popupView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				favoritePopup.dismiss();
			}
		});
		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		int width = defaultDisplay.getWidth();
		int height = defaultDisplay.getHeight();
		// The width is the shorter screen side, so the popup fits in both orientations. On a 1080
		// by 1920 screen that is 1080.
		int popupWidth = width <= height ? width : height;
		// -2 makes the popup height wrap its content.
		favoritePopup = new PopupWindow(popupView, popupWidth, -2);
		favoritePopup.setBackgroundDrawable(new BitmapDrawable());
		favoritePopup.setOutsideTouchable(true);
		// The popup is focusable so it receives key and touch input while it is open.
		favoritePopup.setFocusable(true);
	}

	/**
	 * fullscreen layout
	 */
	private void enterFullscreenLayout() {
		controlLayout.setVisibility(View.GONE);
		// Portrait controls are hidden before the landscape layout is shown.
		footerLayout.setVisibility(View.GONE);
		parentFunctionLayout.setVisibility(View.GONE);
		landscapeLayout.setVisibility(View.VISIBLE);

		// Brought to the front so the landscape bar draws above the play window.
		autoHideLayout.bringToFront();
		autoHideLayout.setVisibility(View.VISIBLE);

		// Refreshes the split icon for the landscape bar before it is shown.
		updateSplitIcon();
		if (deletePopup.isShowing()) {
			// A delete popup that is already showing is moved against playWindow to match the new
			// layout. Width -1 keeps its current width.
			deletePopup.update(playWindow, 0, -playWindow.getWidth(), -1, -2);
		}
		// The timer starts after the bar is shown, so the bar hides again after five seconds.
		startHideTimer();
	}
}
