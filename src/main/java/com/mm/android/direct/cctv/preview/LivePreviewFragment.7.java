package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.playwindow.PlayerController;
import com.mm.android.direct.cctv.preview.control.PreviewController;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.commonmodule.widget.rudder.Rudder;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.GroupDao;
import com.mm.device.GroupInfo;
import com.mm.device.PartStatus;
import com.mm.entity.TalkStateParams;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.talk.task.TalkController;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.logic.device.state.StateTask;
import com.mm.logic.device.video.VideoColorTask;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, StateTask.Callback,
		VideoColorTask.VideoColorListener, RainBrushQueryTask.RainBrushQueryCallback,
		RainBrushControlTask.RainBrushControlCallback, ConfigDispatcher.ConfigDispatchListener,
		TalkController.TalkListener, PreviewHelper.PreviewCallbackExtra, PreviewListener,
		com.mm.android.direct.cctv.preview.PreviewCallback2, CCTVMainActivity.ExitCallback,
		CCTVMainActivity.KeyDownHandler {
    private Activity activity;
    private View rootView;
    private View controlBarB;
    private View bottomBar2;
    private View bottomBar4;
    private LinearLayout bottomBar3;
    private ImageView infoButton;
    private ImageView cruiseIconA;
    private ImageView recordIconA;
    private View mPanelB;
    private LivePreviewManager controller;
    private PlayWindow playWindow;
    private static int splitCount = 4;
    private Rudder rudder;
    private View fullscreenPanel;
    private int mSplitIndex;
    private RelativeLayout parentFunctionLayout;
    private View ptzControlMenu;
    private View helpView;
    private PreviewController previewController;
    private ImageView splitModeIcon;
    private ImageView smoothIcon;
    private ImageView flipIcon;
    private ImageView imageAdjustIcon;
    private ImageView adaptiveIcon;
    private ImageView homeRecordIcon;
    private ImageView rotateIcon;
    private ImageView horFavoriteIcon;
    private ImageView playIcon;
    private RelativeLayout landscapeLayout;
    private RelativeLayout controlLayout;
    private RelativeLayout bottomLayout;
    private ImageView talkButton2;
    private ImageView alarmIcon;
    private ImageView cloudIcon2;
    private ImageView bottomIcon;
    private RelativeLayout footerLayout;
    private RelativeLayout autoHideLayout;
    private View cloudMenuLayout;
    private ImageView autoTrackIcon;
    private ImageView memoryIcon;
    private ImageView homeFavoriteIcon;
    private ImageView talkButton;
    private ImageView audioButton;
    private ImageView playbackIcon2;
    private ImageView recordMenuIcon;
    private ImageView captureIcon;
    public static LivePreviewFragment instance;
    private boolean isPushMode = false;
    private boolean isPushAlarmBox = false;
    private boolean interceptBack = false;
    private boolean isAudioOn = false;
    private boolean isTalking = false;
    private PageTips pageTips;
    private int alarmPage;
    private DeviceInfo alarmBoxInfo;
    private LinearLayout container;
    private int[] linkChannelNums;
    private boolean doorCallReady;
    private View startButton;
    private View pushOverlay;
    private List<GroupInfo> channelList = new ArrayList<GroupInfo>();
    private String pendingSerial;
    private int currentWindowIndex;
    private String doorTarget;
    private String doorCallId;
    private ImageView snapshotIcon;
    private ImageView bottomRecordIcon;
    private ImageView rightIcon;
    private String deviceAbilities;
    private IWindowListener.Direction ptzDirection;

    {
        // Door-call and PTZ state start cleared: no pending serial, window 0, no target, and no
        // rudder direction.
        pendingSerial = null;
        doorCallReady = false;
        currentWindowIndex = 0;
        doorTarget = null;
        doorCallId = null;
        ptzDirection = IWindowListener.Direction.Unkown_Value;
    }

    /**
     * Counts whole seconds while hideTimerRunning stays true. The hide step runs only when the
     * counter equals 5, so it fires once for each count that starts below 5.
     */
    private class AutoHideThread extends Thread {

        @Override
        public void run() {
            while (LivePreviewFragment.this.hideTimerRunning) {
                LivePreviewFragment.this.elapsedSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (LivePreviewFragment.this.elapsedSeconds == 5) {
                    // Views may only be changed on the UI thread, so the hide is posted to
                    // uiHandler instead of running on this worker thread.
                    LivePreviewFragment.this.uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // In portrait the auto-hide layout is left as it is. Only landscape
                            // hides it.
                            if (!LivePreviewFragment.this.isPortrait) {
                                LivePreviewFragment.this.autoHideLayout.setVisibility(View.GONE);
                                LivePreviewFragment.this.autoHideLayout.startAnimation(LivePreviewFragment.this.hideAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW and PUSH_WINDOW are the play-window modes.
     */
    private static enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW;
    }

    /**
     * CLOUDMODE, ONE, Four, Nine and SixTeen are the split layouts. NONE means none is set.
     */
    public static enum SplitMode {

        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE;
    }

    private void findLandscapeViews(View view) {
        this.landscapeLayout = (RelativeLayout) view.findViewById(R.id.preview_landscape);
        this.bottomBar2 = view.findViewById(R.id.normal_right_menu);
        this.autoHideLayout = (RelativeLayout) view.findViewById(R.id.preview32_landscape);
        this.bottomBar3 = (LinearLayout) view.findViewById(R.id.preview32_land_menu);
        this.cloudMenuLayout = view.findViewById(R.id.menu_hor_layout_cloud);

        ImageView tempImg = (ImageView) view.findViewById(R.id.menu_h_camera);
        tempImg.setOnClickListener(this);

        this.splitModeIcon = (ImageView) view.findViewById(R.id.menu_hor_window_mode);
        splitModeIcon.setOnClickListener(this);
        this.smoothIcon = (ImageView) view.findViewById(R.id.menu_hor_smooth);
        smoothIcon.setOnClickListener(this);
        this.flipIcon = (ImageView) view.findViewById(R.id.menu_hor_picture_flip);
        flipIcon.setOnClickListener(this);
        this.imageAdjustIcon = (ImageView) view.findViewById(R.id.menu_hor_imageadjustment);
        imageAdjustIcon.setOnClickListener(this);
        this.adaptiveIcon = (ImageView) view.findViewById(R.id.menu_hor_adaptive);
        adaptiveIcon.setOnClickListener(this);
        this.infoButton = (ImageView) view.findViewById(R.id.menu_hor_start);
        infoButton.setOnClickListener(this);
        this.recordIconA = (ImageView) view.findViewById(R.id.menu_hor_stream);
        recordIconA.setOnClickListener(this);
        this.cloudIcon2 = (ImageView) view.findViewById(R.id.menu_hor_cloud);
        cloudIcon2.setOnClickListener(this);
        // deviceAbilities must be set before this method runs. Matching is by substring, so any
        // ability text containing "PTZ" shows the cloud icon.
        if(this.deviceAbilities.contains("PTZ")) {
        	cloudIcon2.setVisibility(View.VISIBLE);
        }else {
        	cloudIcon2.setVisibility(View.GONE);
        }
        this.bottomIcon = (ImageView) view.findViewById(R.id.menu_hor_fisheye);
        bottomIcon.setOnClickListener(this);
        this.autoTrackIcon = (ImageView) view.findViewById(R.id.menu_hor_autotrack);
        autoTrackIcon.setOnClickListener(this);
        this.rotateIcon = (ImageView) view.findViewById(R.id.menu_hor_rotate);
        rotateIcon.setOnClickListener(this);
        this.horFavoriteIcon = (ImageView) view.findViewById(R.id.menu_hor_favorite);
        horFavoriteIcon.setOnClickListener(this);
        this.cruiseIconA = (ImageView) view.findViewById(R.id.menu_hor_sound);
        cruiseIconA.setSelected(false);
        cruiseIconA.setOnClickListener(this);
        this.talkButton2 = (ImageView) view.findViewById(R.id.menu_h_talk);
        talkButton2.setOnClickListener(this);
        // 报警输出
        this.alarmIcon = (ImageView) view.findViewById(R.id.menu_hor_alarm);
        alarmIcon.setOnClickListener(this);
        // The alarm output button appears only when deviceAbilities contains "AlarmOut".
        if(this.deviceAbilities.contains("AlarmOut")) {
        	alarmIcon.setVisibility(View.VISIBLE);
        }else {
        	alarmIcon.setVisibility(View.GONE);
        }
        this.homeRecordIcon = (ImageView) view.findViewById(R.id.menu_h_record);
        homeRecordIcon.setOnClickListener(this);
        this.controlBarB = view.findViewById(R.id.menu_hor_ptz);
        controlBarB.setOnClickListener(this);
        this.bottomBar4 = view.findViewById(R.id.menu_hor_focus);
        bottomBar4.setOnClickListener(this);
        // rudder
        this.rudder = ((Rudder) view.findViewById(R.id.hor_rudder));
        this.rudder.setRudderListener(new Rudder.RudderListener() {

            @Override
            public void onRudderMove(int paramInt, IWindowListener.Direction direction) {
                if (direction == IWindowListener.Direction.Unkown_Value) {
                    if (previewController.isCloudTalkable()) {
                        previewController.ptzMove(ptzDirection, false);
                    } else {
                        sendPtzMove(ptzDirection, true);
                    }
                    ptzDirection = IWindowListener.Direction.Unkown_Value;
                } else {
                    // Repeated events for the same direction are ignored. Only a change of
                    // direction sends commands.
                    if (direction != ptzDirection) {
                        playWindow.notifyPTZEvent(currentWindowIndex, direction);
                        if (previewController.isCloudTalkable()) {
                            previewController.ptzMove(ptzDirection, false);
                        } else {
                            // The old direction is sent with true before the new one is sent with
                            // false. The cloud path sends only the old direction here.
                            sendPtzMove(ptzDirection, true);
                        }
                        ptzDirection = direction;
                        if (!previewController.isCloudTalkable()) {
                            sendPtzMove(direction, false);
                        }
                    }
                }
            }
        });

        view.findViewById(R.id.menu_hor_ptz_zoom).setOnClickListener(new PtzButtonPair(ptzControlMenu, 1));
        view.findViewById(R.id.menu_hor_ptz_aperture).setOnClickListener(new PtzButtonPair(ptzControlMenu, 3));
        view.findViewById(R.id.menu_hor_ptz_locate).setOnClickListener(this);
        // 镜像 翻转 旋转
        this.mPanelB = view.findViewById(R.id.menu_second_rotate_hor);
        LinearLayout LinearLayoutA_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_mirror);
        LinearLayout LinearLayoutB_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_flip);
        LinearLayout LinearLayoutC_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_clockwise);
        LinearLayout LinearLayoutD_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_anit_clockwise);
        LinearLayout LinearLayoutE_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_180);
        LinearLayout LinearLayoutF_hor = (LinearLayout) mPanelB.findViewById(R.id.rotate_reset);
        LinearLayoutF_hor.setOnClickListener(this);
        LinearLayoutA_hor.setOnClickListener(this);
        LinearLayoutB_hor.setOnClickListener(this);
        LinearLayoutC_hor.setOnClickListener(this);
        LinearLayoutD_hor.setOnClickListener(this);
        LinearLayoutE_hor.setOnClickListener(this);
    }

    /**
     * Keeps the home-menu and landscape record icons in the same selected state.
     */
    private void setRecordingSelected(boolean selected) {
        recordMenuIcon.setSelected(selected);
        homeRecordIcon.setSelected(selected);
    }

    private void loadChannelList() {
        // The list is cleared and refilled in place, so holders of channelList see the new groups.
        this.channelList.clear();
        this.channelList.addAll(GroupDao.getInstance().getAllGroups(getActivity(), AppSession.getInstance().getUsername(3)));
    }

    private void initViews2(View view) {
        this.parentFunctionLayout = (RelativeLayout) view.findViewById(R.id.parent_fuction_layout);
        // ptzControlMenu must be inflated here before findLandscapeViews passes it to
        // PtzButtonPair. Its Boolean tag starts as false.
        this.ptzControlMenu = View.inflate(activity, R.layout.ptz_control_menu, null);
        this.ptzControlMenu.setTag(Boolean.valueOf(false));

        initHomeMenu(view);
        initPtzMenu2(view);
        initRotateMenu(view);

        initPtzMenu(view);
        initStreamMenu(view);
        initSmoothMenu(view);
        initPictureFlipMenu(view);
        initImageAdjustMenu(view);
        initAdaptiveMenu(view);
        initFavoriteMenu(view);
        initLocationMenu(view);
        initWindowsMenu(view);
        // 外部网络自适应
        initNetAdaptMenu(view);
        // 雨刷
        initRainbrushMenu(view);
        initFavoritePopup(view);
        // 常亮
        initFlashlight(view);
        initAlarmOut();
        initLightAndSoundButtons(view);
    }

    private void readArguments() {
        Bundle args = this.getArguments();
        // 从arguments中读取参数
        if (args != null) {
            this.isPushAlarmBox = args.getBoolean("isPushAlarmBox", false);
            this.interceptBack = args.getBoolean("isPushWireAlarm", false);
            this.isAudioOn = args.getBoolean("isWireAlarmSingle", false);
            this.isPushMode = args.getBoolean("isAlarmBoxPushEvent", false);
            // Any of the three alarm push flags opens the alarm box device list and reads the
            // alarm device and page. In that case this fragment is not registered as current.
            // controller must already be set.
            if (isPushAlarmBox || isPushMode || interceptBack) {
                this.controller.openDeviceList("alarmbox/");
                this.alarmBoxInfo = (DeviceInfo) args.getSerializable("alarm_device");
                this.alarmPage = args.getInt("alarm_page");
            } else {
                CCTVMainActivity.instance.setCurrentFragment(this);
            }
            // 处理其他
            this.handlePreviewArgs(args);
            this.handlePushEvent(args);
            this.handleAlarmPush(args);
        } else {
            // With no arguments this fragment is always registered as the current one.
            CCTVMainActivity.instance.setCurrentFragment(this);
        }
    }

    private void initHomeMenu(View view) {
        this.helpView = view.findViewById(R.id.menu_second_home);
        this.memoryIcon = (ImageView) this.helpView.findViewById(R.id.home_memory_switch);
        this.memoryIcon.setOnClickListener(this);
        this.homeFavoriteIcon = (ImageView) this.helpView.findViewById(R.id.home_favorite);
        this.homeFavoriteIcon.setOnClickListener(this);
        this.audioButton = (ImageView) this.helpView.findViewById(R.id.home_start);
        this.audioButton.setOnClickListener(this);
        this.playbackIcon2 = (ImageView) this.helpView.findViewById(R.id.home_menu_playback);
        this.playbackIcon2.setOnClickListener(this);
        this.recordMenuIcon = (ImageView) this.helpView.findViewById(R.id.home_menu_record);
        this.recordMenuIcon.setOnClickListener(this);
        this.captureIcon = (ImageView) this.helpView.findViewById(R.id.home_menu_capture);
        this.captureIcon.setOnClickListener(this);
        this.pageTips = (PageTips) view.findViewById(R.id.preview_pageTips);
        this.updatePageTips();

        // getHeight() returns 0 until layout has run. Posting defers the read until after the
        // first layout pass.
        helpView.post(new Runnable(){

			@Override
			public void run() {
				mSplitIndex = view.findViewById(R.id.function_layout).getHeight();
			}

		});

    }

    private void handleDoorCall(boolean isAudioOn) {
        // Nothing happens unless a talk is in progress. If the door call is ready the existing
        // talk is toggled; otherwise a talk task starts for doorTarget.
        if (!this.isTalking)
            return;

        if (this.doorCallReady) {
            this.previewController.toggleTalk(true, null);
        } else {
            TalkStateParams localTalkStateParams = new TalkStateParams();
            localTalkStateParams.target = this.doorTarget;
            TalkController.getInstance().startTalkTask(localTalkStateParams);
        }
    }

    private void handlePushPlay() {
        LogHelper.d("pushReaPlay", "监视推送信息：" + pendingSerial, null);
        // pendingSerial is split on "::". Index 1 is the device id, 2 the channel, 3 the alarm
        // type, and in playback mode 8 the talk target and 9 the call id. Fewer fields throws
        // ArrayIndexOutOfBoundsException.
        String[] splits = pendingSerial.split("::");
        String idText = splits[1];
        String chanText = splits[2];

        if (splits[3].equals("AlarmLocal")) {
            DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(Integer.parseInt(idText));
            // For AlarmLocal the channel is clamped to the last playable one. With getPlayNum() 4
            // and channel 6, chanText becomes "3".
            if (deviceInfo.getPlayNum() - 1 < (Integer.valueOf(chanText))) {
                chanText = "" + (deviceInfo.getPlayNum() - 1);
            }
        }
        if (this.isPlaybackMode()) {
            // The literal text "NULL" in field 8 means no talk target.
            if (("NULL").equals(splits[8])) {
                this.doorTarget = null;
            } else {
                this.doorTarget = splits[8];
            }
            this.doorCallId = splits[9];
            LogHelper.d("door", "mTarget:" + this.doorTarget + ",mCallID:" + this.doorCallId, null);
        }

        final PartStatus selectedPart;
        // For example, id 1000005 loads device 5 from DeviceDao, and the channel is then found by
        // that device's SN.
        if (Integer.parseInt(idText) >= 1000000) {	// 编号>=1000000时，减去1000000后从数据库查询
            DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getInstance()
                    .getUsername(3)).getDeviceById(Integer.parseInt(idText) - 1000000);
            selectedPart = ChannelDao.getInstance(getActivity(), AppSession.getInstance().getUsername(
                    3)).getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(chanText))
                    .toChannel();
        } else {
            selectedPart = ChannelDao2.getInstance().getChannel(
                    Integer.parseInt(idText),
                    Integer.parseInt(chanText));
        }
        // An unknown channel shows the push_chn_not_exist message in the selected window, and
        // nothing is played.
        if (selectedPart == null) {
            String pushMsg = this.activity.getString(R.string.push_chn_not_exist);
            this.sendMessage(playWindow.getSelectedWindowIndex(),pushMsg,103);
            return;
        }
        runTask(new Runnable(){

			@Override
			public void run() {
				// With linked channels, every linked channel is looked up on the same device.
				// Channels that are not found are dropped from the list before playIdList.
				if (linkChannelNums != null && linkChannelNums.length > 0) {
					List<Integer> channels = new ArrayList<Integer>();
					for (int i = 0; i < linkChannelNums.length; i++) {
						PartStatus selectedPart;
						if (Integer.parseInt(idText) >= 1000000) {
			                DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getInstance()
			                        .getUsername(3)).getDeviceById(Integer.parseInt(idText) - 1000000);
			                selectedPart = ChannelDao.getInstance(getActivity(), AppSession.getInstance().getUsername(
			                        3)).getChannelBySNAndNum(deviceEntity.getSN(), linkChannelNums[i])
			                        .toChannel();
			            } else {
			            	selectedPart = ChannelDao2.getInstance().getChannel(
			                        Integer.parseInt(idText),
			                        linkChannelNums[i]);
			            }
						if(selectedPart != null) {
							channels.add(selectedPart.getPartType());
						}
					}
					controller.playIdList(channels);
					// 联动通道之外的窗口置空
					for(int i = linkChannelNums.length;i< 4;i++) {
						controller.setWindowState(PlayerController.WindowState.NONE, i, null);
					}
				} else {
					int id = selectedPart.getPartType();
					// An id of 1000000 or more is looked up by id minus 1000000 in the
					// ChannelDao/DeviceDao tables. Platform 2 devices play through
					// playPlatformChannel.
					if (id >= 1000000) {
						ChannelEntity channelEntity = ChannelDao.getInstance(activity, AppSession.getInstance()
								.getUsername(3)).getChannelEntityById(id - 1000000);
						if (channelEntity != null) {
							DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getInstance()
									.getUsername(3)).getDeviceBySN(channelEntity.getDeviceSN());
							if (deviceEntity.getDevPlatform() == 2) {
								controller.playPlatformChannel(playWindow.getSelectedWindowIndex(), channelEntity, deviceEntity);
							} else {
								controller.playChannel(playWindow.getSelectedWindowIndex(), channelEntity);
							}
						}
					} else {
						controller.playChannelById(playWindow.getSelectedWindowIndex(), id);
					}
				}
			}

		});
    }

    private void setSplitMode(int splitMode) {
        // The toolbar refresh and fish-eye exit run even when the split count does not change.
        refreshToolbar(true);
        this.exitFishEyeMode(false);

        if (playWindow.getPageCellNumber() == splitMode) {
            return;
        }

        // The tag keeps the requested split count even when it is not 4, 9 or 16. In that case no
        // icon in the switch is changed.
        pushOverlay.setTag(Integer.valueOf(splitMode));
        switch (splitMode) {
            case 4:
                ((ImageView) pushOverlay).setImageResource(R.drawable.livepreview_window_foursplit);
                splitModeIcon.setImageResource(R.drawable.livepreview_window_foursplit);
                break;
            case 9:
                ((ImageView) pushOverlay).setImageResource(R.drawable.livepreview_window_ninesplit);
                splitModeIcon.setImageResource(R.drawable.livepreview_window_ninesplit);
                break;
            case 16:
                ((ImageView) pushOverlay).setImageResource(R.drawable.livepreview_window_sixteensplit);
                splitModeIcon.setImageResource(R.drawable.livepreview_window_sixteensplit);
                break;
        }


        // Native surfaces are released for all 16 cells, the largest split, before the layout
        // changes. Cells left over from a bigger split are then not kept.
        for (int i = 0; i < 16; i++) {
            playWindow.getPlayerComponent().onSurfaceViewNativeWindowDestroy(i);
        }
        playWindow.setSplitMode(splitMode);
        // The layout is saved before the RTSP page reconnects using the new count.
        controller.saveMemoryPreview(true);
        if (playWindow.isRecording(0)) {
            playWindow.reLoadReocordResource(0);
        }
        // splitCount is static, so the last split count is shared by every instance of this
        // fragment.
        splitCount = splitMode;
        controller.reconnectRtspPage(splitCount, playWindow.getCurrentPage());
    }

    private void initRotateMenu(View view) {
        this.fullscreenPanel = view.findViewById(R.id.menu_second_rotate);
        LinearLayout LinearLayoutA = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_mirror);
        LinearLayout LinearLayoutB = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_flip);
        LinearLayout LinearLayoutC = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_clockwise);
        LinearLayout LinearLayoutD = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_anit_clockwise);
        LinearLayout LinearLayoutE = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_180);
        LinearLayout LinearLayoutF = (LinearLayout) fullscreenPanel.findViewById(R.id.rotate_reset);
        LinearLayoutF.setOnClickListener(this);
        LinearLayoutA.setOnClickListener(this);
        LinearLayoutB.setOnClickListener(this);
        LinearLayoutC.setOnClickListener(this);
        LinearLayoutD.setOnClickListener(this);
        LinearLayoutE.setOnClickListener(this);
    }


    /**
     * Keeps the portrait and landscape start buttons in the same selected state.
     */
    private void setStartSelected(boolean selected) {
        startButton.setSelected(selected);
        infoButton.setSelected(selected);
    }


    /**
     * parentHeight = display - header - control - toolbar, for example 1920 - 100 - 200 - 150 =
     * 1470. The three heights must be fixed pixel values. MATCH_PARENT and WRAP_CONTENT are
     * negative constants.
     */
    private void adjustLayoutHeight() {
        int headerHeight = this.controlLayout.getLayoutParams().height;
        int ctrlHeight = this.bottomLayout.getLayoutParams().height;
        int toolbarHeight = this.footerLayout.getLayoutParams().height;
        int displayHeight = ((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay().getHeight();
        int parentHeight = displayHeight - headerHeight - ctrlHeight - toolbarHeight;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.parentFunctionLayout.getLayoutParams();
        params.height = parentHeight;
        this.parentFunctionLayout.setLayoutParams(params);
    }
}
