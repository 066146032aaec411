package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.direct.alarm.box.AlarmBoxFragment;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.alarm.wired.activity.WiredPreviewActivity;
import com.mm.android.direct.cctv.color.VideoColorSettings;
import com.mm.android.direct.cctv.preview.control.PreviewController;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutController;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightController;
import com.mm.android.direct.commonmodule.widget.scrollview.HorizontalselectedView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.talk.task.TalkController;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.logic.device.state.DeviceStateTask;
import com.mm.uc.PlayWindow;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment
  implements View.OnClickListener, CoaxialControlTask.Callback, DeviceStateTask.StateCallback, RainBrushQueryTask.RainBrushQueryCallback, RainBrushControlTask.RainBrushControlCallback, ConfigDispatcher.ConfigDispatchListener, TalkController.TalkListener, PreviewCallback.PreviewCallbackExtra, PreviewListener, PreviewCallback2, CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler
{
  public static LivePreviewFragment instance;
  private ImageView focusIcon;
  private ImageView zoomIcon;
  private ImageView alarmButton;
  private ImageView playIcon;
  private View mPanelTop;
  private ImageView alarmIcon;
  private View ptzControlMenu;
  private View focusPanelView;
  private HorizontalselectedView intervalSelector;
  private View smoothButton;
  private View flipButton;
  private View imageAdjustButton;
  private View adaptiveButton;
  private View smoothLayout;
  private View flipLayout;
  private View imageAdjustLayout;
  private View adaptiveLayout;
  private View flipPanel;
  private View extraPanel;
  private FlashlightController flashlightController;
  private PopupWindow netAdaptPopup;
  private View colorLayout;
  private View alarmPanel;
  private AlarmOutController alarmOutController;
  private ImageView brightnessIcon;
  private ImageView saturationIcon;
  private ImageView contrastIcon;
  private ImageView hueIcon;
  private ImageView lightIcon;
  private ImageView soundIcon;
  private View guidePtzGesture1View;
  private View guidePtzGesture2View;
  private View guidePtzGesture3View;
  private DeviceInfo alarmBoxInfo;
  private int alarmPage;
  private View selectedMenu;
  private PreviewController previewController;
  private ImageView cameraIcon;
  private LivePreviewManager controller;
  private SharedPreferences.Editor guideEditor;
  private Activity activity;
  private View rootView;
  private RelativeLayout controlLayout;
  private PlayWindow playWindow;
  private RelativeLayout bottomLayout;
  private PopupWindow deletePopup;
  private LinearLayout container;
  private ImageView cloudIcon;
  private ImageView bottomIcon;
  /**
   * Each slot is filled in initPtzMenu and stays null until then.
   */
  private VideoColorSettings[] cameraStates = new VideoColorSettings[256];
  private boolean alarmOutActive = false;
  private MenuTabClickListener clickListener = new MenuTabClickListener();

  /**
   * Sends a rain-brush control action for the camera in the selected window. Cloud-shifted device
   * IDs are resolved through the database; other IDs use the manager's current selection.
   */
  private void controlRainBrush(int action)
  {
    showProgress(R.string.common_msg_wait, false);

    int windowIndex = this.playWindow.getSelectedWindowIndex();
    DirectBaseCamera camera = (DirectBaseCamera)this.playWindow.getCamera(windowIndex);
    if (camera == null)
    {
      return; }
    // device ids of 1000000 and above are database ids shifted by 1000000
    if (Integer.parseInt(camera.getLoginParam().getDeviceID()) >= 1000000) {
      // For example, device ID "1000005" looks up database row 5. Integer.parseInt throws
      // NumberFormatException if the ID is not a decimal integer.
      DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getAccountInfo().getUsername(3)).getDeviceById(Integer.parseInt(camera.getLoginParam().getDeviceID()) - 1000000);

      // The command goes out only when the account has both the device row and a channel row for
      // its serial number and this camera's channel. Otherwise nothing is sent.
      if ((deviceEntity != null) && 
        (ChannelDao.getInstance(this.activity, AppSession.getAccountInfo().getUsername(3)).getChannelBySNAndNum(deviceEntity.getSN(), camera.channel) != null)) {
        // The stored password is AES-256 encrypted. It is decrypted with the session key before
        // the DeviceInfo is built.
        String password = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getCryptoConfig().getAesKey(), deviceEntity.getPassWord());

        DeviceInfo deviceInfo = deviceEntity.toDevice();
        deviceInfo.setPassword(password);
        // The interval comes from the selector text with "s" removed, so "5s" gives 5.
        // Integer.valueOf throws if anything other than an integer is left.
        new RainBrushControlTask(deviceInfo, action, this, camera.channel, Integer.valueOf(this.intervalSelector.getSelectedString().replace("s", "")))
          .execute(new String[0]);
        return;
      }
    } else {
      DeviceInfo deviceInfo = this.controller.getSelectedDevice();
      PartStatus partStatus = this.controller.getSelectedPart();
      // The selected device and part come from the manager, and the part's zone is used as the
      // channel. Without both, no task is started.
      if ((deviceInfo != null) && (partStatus != null))
        new RainBrushControlTask(deviceInfo, action, this, partStatus.getZone(), Integer.valueOf(this.intervalSelector.getSelectedString().replace("s", "")))
          .execute(new String[0]);
    }
  }

  /**
   * Builds the focus panel, gives every camera slot fresh color settings and wires up the menu
   * buttons. The smooth tab starts selected.
   */
  private void initPtzMenu(View view)
  {
    this.focusPanelView = View.inflate(this.activity, R.layout.ptz_control_menu, null);
    // The focus panel's Boolean tag starts as false.
    this.focusPanelView.setTag(Boolean.valueOf(false));
    // The loop bound matches the 256-slot cameraStates array, so change both together. Calling
    // this again throws away any per-camera color state.
    for (int i = 0; i < 256; i++) {
      VideoColorSettings colorSettings = new VideoColorSettings();
      this.cameraStates[i] = colorSettings;
    }

    this.colorLayout = view.findViewById(R.id.color_layout);

    this.smoothButton = view.findViewById(R.id.livepreview_body_smooth);
    this.flipButton = view.findViewById(R.id.livepreview_body_picture_flip);
    this.imageAdjustButton = view.findViewById(R.id.livepreview_body_imageadjustment);
    this.adaptiveButton = view.findViewById(R.id.livepreview_body_adaptive);
    this.smoothButton.setOnClickListener(this.clickListener);
    this.flipButton.setOnClickListener(this.clickListener);
    this.imageAdjustButton.setOnClickListener(this.clickListener);
    this.adaptiveButton.setOnClickListener(this.clickListener);

    this.smoothLayout = view.findViewById(R.id.smooth_layout);
    this.flipLayout = view.findViewById(R.id.flip_layout);
    this.imageAdjustLayout = view.findViewById(R.id.imageadjustment_layout);
    this.adaptiveLayout = view.findViewById(R.id.adaptive_layout);
    this.brightnessIcon = ((ImageView)view.findViewById(R.id.color_bri));
    // Each color icon starts with an Integer tag of 50.
    this.brightnessIcon.setTag(Integer.valueOf(50));
    this.brightnessIcon.setOnClickListener(new ImageAdjustClickListener(this.focusPanelView, 4));

    this.contrastIcon = ((ImageView)view.findViewById(R.id.color_con));
    this.contrastIcon.setTag(Integer.valueOf(50));
    this.contrastIcon.setOnClickListener(new ImageAdjustClickListener(this.focusPanelView, 5));

    this.saturationIcon = ((ImageView)view.findViewById(R.id.color_sat));
    this.saturationIcon.setTag(Integer.valueOf(50));
    this.saturationIcon.setOnClickListener(new ImageAdjustClickListener(this.focusPanelView, 7));

    this.hueIcon = ((ImageView)view.findViewById(R.id.color_hue));
    this.hueIcon.setTag(Integer.valueOf(50));
    this.hueIcon.setOnClickListener(new ImageAdjustClickListener(this.focusPanelView, 6));
    ((ImageView)view.findViewById(R.id.color_resert)).setOnClickListener(new VideoColorAdjustListener(8, false));

    LinearLayout mirrorLayout = (LinearLayout)view.findViewById(R.id.rotate_mirror);
    LinearLayout flipRotateLayout = (LinearLayout)view.findViewById(R.id.rotate_flip);
    LinearLayout clockwiseLayout = (LinearLayout)view.findViewById(R.id.rotate_clockwise);
    LinearLayout antiClockwiseLayout = (LinearLayout)view.findViewById(R.id.rotate_anit_clockwise);
    LinearLayout rotate180Layout = (LinearLayout)view.findViewById(R.id.rotate_180);
    ((LinearLayout)view.findViewById(R.id.rotate_reset)).setOnClickListener(this);
    mirrorLayout.setOnClickListener(this);
    flipRotateLayout.setOnClickListener(this);
    clockwiseLayout.setOnClickListener(this);
    antiClockwiseLayout.setOnClickListener(this);
    rotate180Layout.setOnClickListener(this);

    this.zoomIcon = ((ImageView)view.findViewById(R.id.menu_ptz_zoom_s));
    this.focusIcon = ((ImageView)view.findViewById(R.id.menu_focus_s));
    this.zoomIcon.setOnClickListener(this);
    this.focusIcon.setOnClickListener(this);

    // selectedMenu must refer to the tab that is shown selected with its layout visible (0 is
    // View.VISIBLE).
    this.smoothButton.setSelected(true);
    this.selectedMenu = this.smoothButton;
    this.smoothLayout.setVisibility(0);
  }

  /**
   * Where this goes depends on the host activity. CCTVMainActivity opens the alarm box with the
   * page and device, PartDetailActivity opens part editing, and WiredPreviewActivity finishes with
   * the back animation. Any other host does nothing.
   */
  private void openAlarmBox()
  {
    if ((getActivity() instanceof CCTVMainActivity)) {
      CCTVMainActivity mainActivity = (CCTVMainActivity)getActivity();
      AlarmBoxFragment alarmBoxFragment = new AlarmBoxFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("alarm_page", this.alarmPage);
      bundle.putSerializable("alarmBoxInfo", this.alarmBoxInfo);
      alarmBoxFragment.setArguments(bundle);
      mainActivity.switchFragment(alarmBoxFragment);
    } else if ((getActivity() instanceof PartDetailActivity)) {
      ((PartDetailActivity)getActivity()).switchFragment(new PartEditFragment(), -1);
    } else if ((getActivity() != null) && ((getActivity() instanceof WiredPreviewActivity))) {
      getActivity().finish();
      // The transition is set after finish so the closing uses the back animation.
      getActivity().overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
  }

  public enum SplitMode
  {
    CLOUDMODE, ONE, Four, Nine, SixTeen, NONE;
  }

  /**
   * Both buttons start a CoaxialControlTask the same way. Light sends 0 and sound sends 1 as the
   * fourth argument.
   */
  private void initLightAndSoundButtons(View view)
  {
    this.alarmPanel = view.findViewById(R.id.menu_second_pir);
    this.lightIcon = ((ImageView)view.findViewById(R.id.livepreview_light));
    this.soundIcon = ((ImageView)view.findViewById(R.id.livepreview_sound));
    this.lightIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        // Clicks are ignored until previewController exists.
        if (LivePreviewFragment.this.previewController == null) {
          return;
        }
        LivePreviewFragment.this.showProgress(R.string.common_msg_wait, false);

        PartStatus partStatus = null;
        DeviceInfo deviceInfo = null;
        // For an RTSPCamera, the device and channel are looked up in the database by serial number
        // and channel number. Any other camera uses the manager's current selection.
        if ((LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
          RTSPCamera camera = (RTSPCamera)LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
          ChannelEntity channelEntity = ChannelDao.getInstance(LivePreviewFragment.this.activity, AppSession.getAccountInfo().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
          DeviceEntity deviceEntity = DeviceDao.getInstance(LivePreviewFragment.this.activity, AppSession.getAccountInfo().getUsername(3)).getDeviceBySN(camera.getSn());
          if (deviceEntity != null)
            deviceInfo = deviceEntity.toDevice();
          if (channelEntity != null)
            partStatus = channelEntity.toChannel();
        }
        else {
          deviceInfo = LivePreviewFragment.this.controller.getSelectedDevice();
          partStatus = LivePreviewFragment.this.controller.getSelectedPart();
        }

        new CoaxialControlTask(deviceInfo, LivePreviewFragment.this.previewController.isCloudTalkable(), partStatus.getZone(), 0, true, LivePreviewFragment.this)
          .execute(new String[0]);
      }
    });
    this.soundIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        if (LivePreviewFragment.this.previewController == null) {
          return;
        }
        LivePreviewFragment.this.showProgress(R.string.common_msg_wait, false);

        PartStatus partStatus = null;
        DeviceInfo deviceInfo = null;
        if ((LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
          RTSPCamera camera = (RTSPCamera)LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
          ChannelEntity channelEntity = ChannelDao.getInstance(LivePreviewFragment.this.activity, AppSession.getAccountInfo().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
          DeviceEntity deviceEntity = DeviceDao.getInstance(LivePreviewFragment.this.activity, AppSession.getAccountInfo().getUsername(3)).getDeviceBySN(camera.getSn());
          if (deviceEntity != null)
            deviceInfo = deviceEntity.toDevice();
          if (channelEntity != null)
            partStatus = channelEntity.toChannel();
        }
        else {
          deviceInfo = LivePreviewFragment.this.controller.getSelectedDevice();
          partStatus = LivePreviewFragment.this.controller.getSelectedPart();
        }

        new CoaxialControlTask(deviceInfo, LivePreviewFragment.this.previewController.isCloudTalkable(), partStatus.getZone(), 1, true, LivePreviewFragment.this)
          .execute(new String[0]);
      }
    });
  }

  /**
   * Builds the network-adapt popup. Its three buttons differ only in the third setRealPlayPolicy
   * argument: normal sends 0, smooth sends 1 and time sends 2.
   */
  private void setupNetAdaptPopup() {
    View popupView = View.inflate(this.activity, R.layout.preview_choose_netadapt_layout, null);
    this.netAdaptPopup = new PopupWindow(popupView, getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width), 
      getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
    // A background drawable is set so outside touches can dismiss the popup; older Android
    // releases ignore setOutsideTouchable without one.
    this.netAdaptPopup.setBackgroundDrawable(new BitmapDrawable());
    this.netAdaptPopup.setOutsideTouchable(true);
    this.netAdaptPopup.setFocusable(true);
    ((ImageView)popupView.findViewById(R.id.livepreview_normal_btn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView) {
        LivePreviewFragment.this.showProgressMessage(LivePreviewFragment.this.getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
        // setRealPlayPolicy runs on a worker thread. Its result goes back through uiHandler as
        // message 1004 with a Long, so the reply is handled on the main thread.
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            // The selected window is read when the thread runs, not when the button was clicked.
            long result = LivePreviewFragment.this.playWindow.getPlayerComponent().setRealPlayPolicy(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), 255, 0, 3000, 0L);
            Message message = LivePreviewFragment.this.uiHandler.obtainMessage();
            message.what = 1004;
            message.obj = Long.valueOf(result);
            LivePreviewFragment.this.uiHandler.sendMessage(message);
          }
        })
          .start();
      }
    });
    ((ImageView)popupView.findViewById(R.id.livepreview_time_btn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView) {
        LivePreviewFragment.this.showProgressMessage(LivePreviewFragment.this.getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            long result = LivePreviewFragment.this.playWindow.getPlayerComponent().setRealPlayPolicy(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), 255, 2, 3000, 0L);
            Message message = LivePreviewFragment.this.uiHandler.obtainMessage();
            message.what = 1004;
            message.obj = Long.valueOf(result);
            LivePreviewFragment.this.uiHandler.sendMessage(message);
          }
        })
          .start();
      }
    });
    ((ImageView)popupView.findViewById(R.id.livepreview_smooth_btn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView) {
        LivePreviewFragment.this.showProgressMessage(LivePreviewFragment.this.getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            long result = LivePreviewFragment.this.playWindow.getPlayerComponent().setRealPlayPolicy(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), 255, 1, 3000, 0L);
            Message message = LivePreviewFragment.this.uiHandler.obtainMessage();
            message.what = 1004;
            message.obj = Long.valueOf(result);
            LivePreviewFragment.this.uiHandler.sendMessage(message);
          }
        })
          .start();
      }
    });
  }

  /**
   * Back returns from the flashlight panel to the main menu, and dismissing it resets the menus.
   */
  private void initFlashlight(View view)
  {
    this.extraPanel = view.findViewById(R.id.menu_second_flashlight);
    this.flashlightController = new FlashlightController(this.activity, this.extraPanel, this.playWindow, this.ptzControlMenu);
    this.flashlightController.setListener(new FlashlightController.Listener()
    {
      @Override
      public void onBack() {
        LivePreviewFragment.this.hideAllMenus();
        LivePreviewFragment.this.showMainMenu();
      }

      @Override
      public void onDismiss() {
        LivePreviewFragment.this.resetMenus();
      }
    });
  }

  /**
   * The hints are chained 1 to 2 to 3. Each click stores its flag as false with commit, a
   * synchronous write, before hiding that hint and showing the next.
   */
  private void initPtzGuideHints() {
    this.guidePtzGesture1View.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        // The keys are used exactly as spelled.
        LivePreviewFragment.this.guideEditor.putBoolean("first_ptz_guesture1", false);
        LivePreviewFragment.this.guideEditor.commit();
        LivePreviewFragment.this.guidePtzGesture1View.setVisibility(8);
        LivePreviewFragment.this.guidePtzGesture2View.setVisibility(0);
      }
    });
    this.guidePtzGesture2View.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        LivePreviewFragment.this.guideEditor.putBoolean("first_ptz_guesture2", false);
        LivePreviewFragment.this.guideEditor.commit();
        LivePreviewFragment.this.guidePtzGesture2View.setVisibility(8);
        LivePreviewFragment.this.guidePtzGesture3View.setVisibility(0);
      }
    });
    this.guidePtzGesture3View.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        LivePreviewFragment.this.guideEditor.putBoolean("first_ptz_guesture3", false);
        LivePreviewFragment.this.guideEditor.commit();
        LivePreviewFragment.this.guidePtzGesture3View.setVisibility(8);
      }
    });
  }

  private void initSmoothMenu(View view) {
    this.mPanelTop = view.findViewById(R.id.menu_second_smooth);
    this.mPanelTop.setOnClickListener(this);

    view.findViewById(R.id.horizontal_zoom).setOnClickListener(this);
    view.findViewById(R.id.horizontal_focusing).setOnClickListener(this);
  }

  private void initDeletePopup()
  {
    View popupView = View.inflate(getActivity(), R.layout.preview_delete_window, null);
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
    this.deletePopup = new PopupWindow(popupView, -1, -2);

    this.deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss() {
        // Dismissing the popup always clears the content view's selected state.
        LivePreviewFragment.this.deletePopup.getContentView().setSelected(false);
      }
    });
  }

  private void initPictureFlipMenu(View view)
  {
    this.flipPanel = view.findViewById(R.id.menu_second_picture_flip);
    this.flipPanel.setOnClickListener(this);

    view.findViewById(R.id.horizontal_mirror).setOnClickListener(this);
    view.findViewById(R.id.horizontal_rotate_180degress).setOnClickListener(this);
    view.findViewById(R.id.horizontal_rotate_90left).setOnClickListener(this);
    view.findViewById(R.id.horizontal_rotate_90right).setOnClickListener(this);
    view.findViewById(R.id.horizontal_rotate_180right).setOnClickListener(this);
  }

  /**
   * When the alarm output closes, the active flag and both alarm buttons are cleared before the
   * hide timer restarts.
   */
  private void initAlarmOut() {
    this.alarmOutController = new AlarmOutController(this.activity);
    this.alarmOutController.setListener(new AlarmOutController.Listener()
    {
      @Override
      public void onDismiss() {
        LivePreviewFragment.this.resetMenus();
      }

      @Override
      public void onAlarmOutClosed() {
        LivePreviewFragment.this.alarmOutActive = false;
        LivePreviewFragment.this.alarmButton.setSelected(false);
        LivePreviewFragment.this.alarmIcon.setSelected(false);
        LivePreviewFragment.this.startHideTimer();
      }
    });
  }

  // Counts seconds while running and hides the auto-hide layout after five of them
  private class HideTimerThread extends Thread
  {
    @Override
    public void run()
    {
      // The loop runs only while hideTimerRunning is true. An interrupted sleep is printed and the
      // loop goes on, so interrupting the thread does not stop it; clearing the flag does.
      while (LivePreviewFragment.this.hideTimerRunning) {
        LivePreviewFragment.this.elapsedSeconds += 1;
        try {
          Thread.sleep(1000L);
        } catch (InterruptedException interruptedException) {
          interruptedException.printStackTrace();
        }
        // The check is equality, so the hide is posted once, when the count reaches exactly 5. The
        // count goes up before each sleep, so a count starting at 0 reaches 5 after the fifth
        // increment, about four seconds in. Later seconds keep counting without hiding again.
        if (LivePreviewFragment.this.elapsedSeconds == 5)
          LivePreviewFragment.this.uiHandler.post(new Runnable()
          {
            @Override
            public void run() {
              // The layout is hidden only in landscape; in portrait the fifth second passes with
              // no effect.
              if (!LivePreviewFragment.this.isPortrait) {
                // 8 is View.GONE. The view is removed from layout first, then the hide animation
                // runs.
                LivePreviewFragment.this.autoHideLayout.setVisibility(8);
                LivePreviewFragment.this.autoHideLayout.startAnimation(LivePreviewFragment.this.hideAnimation);
              }
            }
          });
      }
    }
  }

  private enum WindowMode
  {
    NORMAL, 
    PLAYBACK_WINDOW, 
    PLAYBACK_OTHER_WINDOW, 
    PUSH_WINDOW;
  }
}
