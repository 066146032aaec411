package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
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
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutController;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.config.CoaxialControlTask;
import com.mm.devicectrl.RainBrushControlTask;
import com.mm.devicectrl.RainBrushQueryTask;
import com.mm.a.b.videocolor.VideoColorManager;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.talk.task.TalkController;
import com.mm.talk.TalkParams;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

/**
 * Only tells lint that API-16 calls are intended; it adds no runtime version check.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, CoaxialControlTask.Callback,
        VideoColorManager.VideoColorListener, RainBrushQueryTask.RainBrushQueryCallback,
        RainBrushControlTask.RainBrushControlCallback, ConfigDispatcher.ConfigDispatchListener,
        TalkController.TalkListener, PreviewCallback.PreviewCallbackExtra, PreviewNotifier.PreviewListener,
        PreviewCallback2, CCTVMainActivity.ExitCallback, CCTVMainActivity.KeyDownHandler {
   public static LivePreviewFragment instance;
   private ImageView adaptiveMenuItem;
   private ImageView audioIcon;
   private ImageView soundIcon;
   private ImageView recordIcon;
   private ImageView playIcon;
   private ImageView audioIcon2;
   private ImageView focusIcon;
   private ImageView captureButton;
   private ImageView fishEyeIcon;
   private ImageView autoTrackButton;
   private ImageView bottomIcon;
   private ImageView snapshotIcon;
   private ImageView selectedButton;
   private View helpView;
   private int mSplitIndex;
   private View mPanelTop;
   private View ptzControlMenu;
   private View focusPanelView;
   private View flipPanel;
   private View hintView;
   private View alarmPanel;
   private View favMenuItem;
   private View floatingPanel;
   private View splitPanel;
   private View previewPanel;
   private PopupWindow popupWindow;
   private View colorLayout;
   private View snapshotPanel;
   private AlarmOutController alarmOutController;
   private Animation hideAnimation;
   private PageTips pageTips;
   private View guidePtzGesture1View;
   private View pushOverlay;
   private View splitButton;
   private Animation showAnimation;
   private Thread hideTimer;
   private View fourSplitButton2;
   private View nineSplitButton2;
   private View sixteenSplitButton;
   private View bottomBar4;
   private ImageView bottomRecordIcon;
   private LivePreviewManager controller;
   private SharedPreferences preferences;
   private Activity activity;
   private View rootView;
   private RelativeLayout controlLayout;
   private PlayWindow playWindow;
   private RelativeLayout bottomLayout;
   private LinearLayout container;
   private RelativeLayout footerLayout;
   private RelativeLayout autoHideLayout;
   private LinearLayout bottomBar3;
   private View cloudMenuLayout;
   private ImageView cloudIcon2;
   private ImageView talkButton;
   private View alarmButton;
   private boolean autoHideEnabled = false;
   private boolean isPushMode = false;
   private boolean isPortrait = true;
   private boolean isTalking = false;
   private boolean alarmOutActive = false;
   private boolean hideTimerRunning = false;
   private boolean cloudMode = false;
   private boolean isFishEyeActive = false;
   private boolean isPanelShown = false;
   private boolean isSingleCell = false;
   private boolean maximized = false;
   private int maxRetryCount = 30;
   /**
    * Seconds since the last reset, counted by AutoHideThread. startHideTimer, stopHideTimer and
    * resetHideAnimation set it back to 0, which restarts the five-second wait.
    */
   private int elapsedSeconds = 0;
   private boolean autoTrackToggle = false;

   // Hides the landscape control layout after five seconds without interaction.
   private class AutoHideThread extends Thread {
      @Override
      public void run() {
         // The flag is read once per pass, so after stopHideTimer clears it the thread still
         // finishes its current one-second sleep before exiting.
         while(LivePreviewFragment.this.hideTimerRunning) {
            // The count goes up before the sleep, so from 0 the test below sees 1 after one second
            // and 5 after about five seconds.
            ++LivePreviewFragment.this.elapsedSeconds;

            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e1) {
               e1.printStackTrace();
            }

            // The test is equality, not "at least": the hide is posted once, and the count keeps
            // climbing past 5 without posting again until something resets it to 0.
            if(LivePreviewFragment.this.elapsedSeconds == 5) {
               // Views may only be changed on the UI thread, so the hide is posted to uiHandler.
               LivePreviewFragment.this.uiHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     // Orientation is checked again here because the device may have turned to
                     // portrait during the wait, and portrait keeps the controls shown.
                     if(!LivePreviewFragment.this.isPortrait) {
                        // 8 is View.GONE; the hide animation starts after the layout is already
                        // gone.
                        LivePreviewFragment.this.autoHideLayout.setVisibility(8);
                        LivePreviewFragment.this.autoHideLayout.startAnimation(LivePreviewFragment.this.hideAnimation);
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
    * A press while talking goes to handleDoorCall(true) instead of starting another talk. With no
    * stream playing in the selected window, nothing happens.
    */
   private void playCurrentWindow(View view) {
      int index = this.playWindow.getSelectedWindowIndex();
      if(this.isTalking) {
         this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
         this.handleDoorCall(true);
         return;
      }

      if(!this.controller.isSelectedStreamPlayed()) {
         return;
      }

      this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
      this.controller.stopAudio();
      DirectBaseCamera camera = (DirectBaseCamera)this.playWindow.getCamera(index);
      TalkParams params;
      int channelNumber;
      // Device ids from 1000000 upward are database devices, offset by 1000000.
      if(Integer.parseInt(camera.getLoginParam().getDeviceID()) >= 1000000) {
         DeviceEntity tmp3 = DeviceDao.getInstance(this.activity, AppSession.getSession().getUsername(3)).getDeviceById(Integer.parseInt(camera.getLoginParam().getDeviceID()) - 1000000);
         if(tmp3 == null) {
            return;
         }

         ChannelEntity channel = ChannelDao.getInstance(this.activity, AppSession.getSession().getUsername(3)).getChannelBySNAndNum(tmp3.getSN(), camera.channel);
         if(channel == null) {
            return;
         }

         // The stored password is encrypted. It is decrypted with the session security key before
         // being put on the DeviceInfo used for talk.
         String psw = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getKey(), tmp3.getPassWord());
         DeviceInfo dev = tmp3.toDevice();
         dev.setPassword(psw);
         params = new TalkParams();
         params.windowIndex = index;
         params.device = dev;
         params.enabled = true;
         channelNumber = channel.getNum();
      } else {
         DeviceInfo dev = this.controller.getSelectedDevice();
         PartStatus statue = this.controller.getSelectedPartStatus();
         if(dev == null || statue == null) {
            return;
         }

         params = new TalkParams();
         params.windowIndex = index;
         params.device = dev;
         params.enabled = true;
         // For devices outside the database, the talk channel is the selected part's zone, not a
         // channel entity number.
         channelNumber = statue.getZone();
      }

      // The talk task takes the channel as text, so channel 3 becomes "3".
      params.channelId = String.valueOf(channelNumber);
      TalkController.getInstance().startTalkTask(params);
   }

   private void updatePageTips() {
      // getCurrentPage is zero-based, so the first page is shown as page 1 of the page count.
      int currentPage = this.playWindow.getCurrentPage() + 1;
      int pages = this.playWindow.getPageCount();
      this.pageTips.updatePages(pages, currentPage, this.isPortrait);
      PageTips pageTips;
      // Only a count of exactly one hides the tips; any other count, including zero, shows them.
      if(pages == 1) {
         pageTips = this.pageTips;
         pageTips.setVisibility(8);
      } else {
         pageTips = this.pageTips;
         pageTips.setVisibility(0);
      }
   }

   /**
    * Toggles fish-eye for the selected window. Local devices are ignored, and nothing changes when
    * the window has no stream.
    */
   private void selectFishEyeView(View selectedButton) {
      if(!this.controller.isSelectedLocalDevice()) {
         int windowIndex = this.playWindow.getSelectedWindowIndex();
         if(selectedButton.isSelected()) {
            this.hideAllMenus();
            this.showMainMenu();
            this.exitFishEyeMode(true);
         } else if(!this.playWindow.isStreamPlayed(windowIndex)) {
            ;
         } else {
            // Other modes are left before enableFishEye is tried, so they stay exited even if
            // fish-eye cannot be enabled.
            this.exitAllModes(false);
            this.showMainMenu();
            if(!this.playWindow.enableFishEye(windowIndex)) {
               ;
            } else {
               this.playWindow.setIdentity(windowIndex);
               this.playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
               this.playWindow.disableEZoom(windowIndex);
               this.isFishEyeActive = true;
               // A one-cell page already fills the view. On a multi-cell page the window is
               // maximized, and maximized is set to record that.
               if(this.playWindow.getPageCellNumber() == 1) {
                  this.isSingleCell = true;
               } else {
                  this.isSingleCell = false;
                  this.maximized = true;
                  this.playWindow.maximizeWindow(windowIndex);
               }

               selectedButton.setSelected(true);
               this.selectedButton = (ImageView)selectedButton;
               // The gesture guide shows while the preference is unset or true; the key is read as
               // spelled.
               if(this.preferences.getBoolean("first_ptz_guesture1", true)) {
                  this.guidePtzGesture1View.setVisibility(View.VISIBLE);
               } else {
                  this.guidePtzGesture1View.setVisibility(View.GONE);
               }
            }
         }
      }
   }

   /**
    * Besides hiding panels, this clears the selection on the push overlay and split button so
    * their state matches the hidden panels.
    */
   private void hideAllPanels() {
      this.splitPanel.setVisibility(8);
      this.floatingPanel.setVisibility(8);
      this.mPanelTop.setVisibility(8);
      this.flipPanel.setVisibility(8);
      this.hintView.setVisibility(8);
      this.alarmPanel.setVisibility(8);
      this.favMenuItem.setVisibility(8);
      this.pushOverlay.setSelected(false);
      this.splitButton.setSelected(false);
   }

   /**
    * Runs on a new thread because the database lookups, password decryption and login block; every
    * view change is sent back with runOnUiThread. Nothing happens with no stream, no camera, an
    * open alarm-out panel or a local device.
    */
   private void loginSelectedCamera(View selectedButton) {
      (new Thread(new Runnable() {
         @Override
         public void run() {
            if(!LivePreviewFragment.this.controller.isSelectedStreamPlayed()) {
               return;
            } else if(LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex()) == null) {
               ;
            } else if(LivePreviewFragment.this.alarmOutActive) {
               ;
            } else if(LivePreviewFragment.this.controller.isSelectedLocalDevice()) {
               ;
            } else {
               DeviceInfo dev;
               DirectBaseCamera camera = (DirectBaseCamera)LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
               if(camera == null) {
                  return;
               }

               // A non-numeric device id throws NumberFormatException on this worker thread.
               int deviceID = Integer.valueOf(camera.loginParam.deviceID);
               if(deviceID >= 1000000) {
                  DeviceEntity deviceEntity = DeviceDao.getInstance(LivePreviewFragment.this.activity, AppSession.getSession().getUsername(3)).getDeviceById(deviceID - 1000000);
                  if(deviceEntity == null) {
                     return;
                  }

                  ChannelEntity channel = ChannelDao.getInstance(LivePreviewFragment.this.activity, AppSession.getSession().getUsername(3)).getChannelBySNAndNum(camera.loginParam.deviceSequence, camera.channel);
                  if(channel == null) {
                     return;
                  }

                  String psw = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getKey(), deviceEntity.getPassWord());
                  dev = deviceEntity.toDevice();
                  dev.setPassword(psw);
               } else {
                  dev = DeviceDao2.getInstance().getDeviceById(deviceID);
                  if(LivePreviewFragment.this.controller.buildDirectCamera(camera) == null) {
                     return;
                  }

                  if(dev == null) {
                     return;
                  }
               }

               LivePreviewFragment.this.getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     LivePreviewFragment.this.exitAllModes(true);
                     LivePreviewFragment.this.showMainMenu();
                     LivePreviewFragment.this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
                  }
               });
               // Set before the login result is known, so it stays true even when login fails.
               LivePreviewFragment.this.autoTrackToggle = true;
               LoginHandle loginHandle = LivePreviewFragment.this.loginDevice(dev);
               // A zero handle counts as a failed login, and only the progress dialog is
               // dismissed. Any other handle goes to handleLoginResult with the camera's channel.
               if(loginHandle.handle == 0L) {
                  LivePreviewFragment.this.getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        LivePreviewFragment.this.dismissProgress();
                     }
                  });
               } else {
                  LivePreviewFragment.this.handleLoginResult(loginHandle, camera.channel);
               }
            }
         }
      })).start();
   }

   /**
    * Only acts in cloud mode. In landscape it also resets the panels, which restarts the hide
    * timer.
    */
   private void hideOverlays() {
      if(this.cloudMode) {
         this.removeOverlayViews();
         if(this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
         }

         if(!this.isPortrait) {
            this.resetPanels();
         }
      }
   }

   private void switchToOtherWindowView(final View selectedButton) {
      if(!this.controller.isSelectedLocalDevice()) {
         final int windowIndex = this.playWindow.getSelectedWindowIndex();
         // Pressing the already-selected button only clears isPanelShown; no mode is exited here.
         if(this.selectedButton == selectedButton) {
            this.isPanelShown = false;
         } else if(!this.playWindow.isStreamPlayed(windowIndex)) {
            ;
         } else {
            this.showProgress(this.getActivity().getResources().getString(com.mm.android.direct.qseeplus.R.string.common_msg_get_cfg), false);
            (new Thread(new Runnable() {
               @Override
               public void run() {
                  LivePreviewFragment.this.uiHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        LivePreviewFragment.this.dismissProgress();
                        LivePreviewFragment.this.exitPtzMode(false);
                        LivePreviewFragment.this.exitFishEyeMode(false);
                        LivePreviewFragment.this.setupFocusControls(LivePreviewFragment.this.ptzControlMenu);
                        LivePreviewFragment.this.playWindow.setIdentity(windowIndex);
                        LivePreviewFragment.this.playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                        LivePreviewFragment.this.playWindow.disableEZoom(windowIndex);
                        LivePreviewFragment.this.isPanelShown = true;
                        if(LivePreviewFragment.this.playWindow.getPageCellNumber() == 1) {
                           LivePreviewFragment.this.isSingleCell = true;
                        } else {
                           LivePreviewFragment.this.isSingleCell = false;
                           LivePreviewFragment.this.maximized = true;
                           LivePreviewFragment.this.playWindow.maximizeWindow(windowIndex);
                        }

                        if(!LivePreviewFragment.this.autoHideEnabled && LivePreviewFragment.this.isPushMode) {
                           return;
                        }
                     }
                  });
               }
            })).start();
         }
      }
   }

   /**
    * Each tag records whether that view is currently added to bottomLayout. Both tags must already
    * hold a Boolean; a null tag fails when unboxed.
    */
   private void removeOverlayViews() {
      if((Boolean)this.ptzControlMenu.getTag()) {
         this.bottomLayout.removeView(this.ptzControlMenu);
         this.ptzControlMenu.setTag(Boolean.valueOf(false));
      }

      if((Boolean)this.focusPanelView.getTag()) {
         this.bottomLayout.removeView(this.focusPanelView);
         this.focusPanelView.setTag(Boolean.valueOf(false));
      }
   }

   private void selectPushWindow(final View selectedButton) {
      if(!this.controller.isSelectedLocalDevice()) {
         final int windowIndex = this.playWindow.getSelectedWindowIndex();
         // A second press turns the panel off. It resets the bottom bars, which restarts the hide
         // timer, then leaves PTZ mode.
         if(selectedButton.isSelected()) {
            this.isPanelShown = false;
            selectedButton.setSelected(false);
            this.resetPanels();
            this.exitPtzMode(true);
         } else if(!this.controller.isSelectedStreamPlayed()) {
            ;
         } else {
            this.showProgress(this.getActivity().getResources().getString(com.mm.android.direct.qseeplus.R.string.common_msg_get_cfg), false);
            (new Thread(new Runnable() {
               @Override
               public void run() {
                  LivePreviewFragment.this.uiHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        LivePreviewFragment.this.exitAllModes(true);
                        LivePreviewFragment.this.dismissProgress();
                        LivePreviewFragment.this.exitPtzMode(false);
                        LivePreviewFragment.this.setupFocusControls(LivePreviewFragment.this.ptzControlMenu);
                        LivePreviewFragment.this.exitFishEyeMode(false);
                        LivePreviewFragment.this.playWindow.setIdentity(windowIndex);
                        LivePreviewFragment.this.playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                        LivePreviewFragment.this.playWindow.disableEZoom(windowIndex);
                        LivePreviewFragment.this.isPanelShown = true;
                        if(LivePreviewFragment.this.playWindow.getPageCellNumber() == 1) {
                           LivePreviewFragment.this.isSingleCell = true;
                        } else {
                           LivePreviewFragment.this.isSingleCell = false;
                           LivePreviewFragment.this.maximized = true;
                           LivePreviewFragment.this.playWindow.maximizeWindow(windowIndex);
                        }

                        selectedButton.setSelected(true);
                        LivePreviewFragment.this.selectedButton = (ImageView)selectedButton;
                        // The hide timer is stopped so the landscape controls stay visible while
                        // this panel is open.
                        LivePreviewFragment.this.stopHideTimer();
                     }
                  });
               }
            })).start();
         }
      }
   }

   /**
    * Restores the normal bottom bars and removes overlays. The hide timer restarts only in
    * landscape.
    */
   private void resetPanels() {
      cloudIcon2.setSelected(false);
      startHideTimer();
      cloudMenuLayout.setVisibility(8);
      bottomBar4.setVisibility(0);
      bottomBar3.setVisibility(0);
      removeOverlayViews();
   }

   private void toggleSelectionPanel(View selectedButton) {
      if(this.controller.isSelectedLocalDevice()) {
         return;
      }

      if(!this.controller.isSelectedStreamPlayed()) {
         return;
      }

      // Pressing the active tool again closes the menus instead of reopening the color panel.
      if(this.selectedButton == selectedButton) {
         this.hideAllMenus();
         this.showMainMenu();
         return;
      }

      // All other modes are exited first, so only one tool panel is open at a time.
      this.exitAllModes(true);
      this.selectedButton = (ImageView)selectedButton;
      selectedButton.setSelected(true);
      this.playSelectedWindow();
      this.colorLayout.setVisibility(0);
      this.colorLayout.startAnimation(this.showAnimation);
   }

   /**
    * Portrait never auto-hides, so this does nothing there. Repeated calls only reset the count,
    * because a new thread is made only when hideTimer is null.
    */
   private void startHideTimer() {
      if(!this.isPortrait) {
         this.elapsedSeconds = 0;
         this.hideTimerRunning = true;
         if(this.hideTimer == null) {
            this.hideTimer = new AutoHideThread();
            this.hideTimer.start();
         }
      }
   }

   private void selectWindowView2(View selectedButton) {
      if(!this.controller.isSelectedLocalDevice()) {
         if(this.selectedButton == selectedButton) {
            this.clearSelectedMenu();
         } else {
            if(!this.controller.isSelectedStreamPlayed()) {
               return;
            }

            this.exitAllModes(true);
            this.showMainMenu();
            this.selectedButton = (ImageView)selectedButton;
            selectedButton.setSelected(true);
         }

         // Called on both paths, selecting and deselecting, always with maxRetryCount (30 unless
         // changed).
         this.controller.onToolSelected(this.maxRetryCount);
      }
   }

   /**
    * Clearing the flag lets the running thread exit at its next check. Nulling hideTimer lets the
    * next startHideTimer create a fresh thread. clearAnimation stops a hide animation already
    * under way.
    */
   private void stopHideTimer() {
      if(!this.isPortrait) {
         this.hideTimerRunning = false;
         this.elapsedSeconds = 0;
         this.autoHideLayout.clearAnimation();
         this.hideTimer = null;
      }
   }

   /**
    * Handles each state of the selected window. With no camera, nothing happens. If it is playing,
    * it is stopped and every tool mode is left. If it is still loading (wait progress shown), the
    * press is ignored so play is not started twice. Otherwise it is played.
    */
   private void togglePlayback(final View selectedButton) {
      if(!this.playWindow.isCameraExist(this.playWindow.getSelectedWindowIndex())) {
         ;
      } else if(this.controller.isSelectedStreamPlayed()) {
         this.controller.stopWindow(this.playWindow.getSelectedWindowIndex(), "");
         selectedButton.setSelected(!selectedButton.isSelected());
         this.exitFishEyeMode(false);
         this.exitPtzMode(false);
         this.exitToolMode(false);
      } else if(this.playWindow.getWindow(this.playWindow.getSelectedWindowIndex()).isWaitProgressVisibility()) {
         ;
      } else {
         this.runIfNetworkAllowed(new Runnable() {
            @Override
            public void run() {
               // RTSP cameras are played through their cloud device and channel records, looked up
               // by serial number. If either record is missing nothing plays, but the button still
               // flips.
               if(LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
                  RTSPCamera camera = (RTSPCamera)LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
                  DeviceEntity tmpDevice = DeviceDao.getInstance(LivePreviewFragment.this.activity, AppSession.getSession().getUsername(3)).getDeviceBySN(camera.getSn());
                  if(tmpDevice != null) {
                     ChannelEntity tmpChannel = ChannelDao.getInstance(LivePreviewFragment.this.activity, AppSession.getSession().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                     if(tmpChannel != null) {
                        LivePreviewFragment.this.controller.playCloudChannelWithDevice(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), tmpChannel, tmpDevice);
                     }
                  }
               } else {
                  LivePreviewFragment.this.playWindow.playAsync(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
               }

               selectedButton.setSelected(!selectedButton.isSelected());
            }
         });
      }
   }

   /**
    * Restarts the five-second wait and rewinds the hide animation; portrait does nothing.
    */
   private void resetHideAnimation() {
      if(!this.isPortrait) {
         this.hideAnimation.reset();
         this.elapsedSeconds = 0;
      }
   }

   /**
    * Opens the alarm-out panel for the selected camera once; while alarmOutActive is true, further
    * presses return early.
    */
   private void showAlarmOutPanel(View selectedButton) {
      if(this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex()) != null) {
         if(this.alarmOutActive) {
            return;
         }

         int xOffset = 0;
         this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_get_cfg, false);
         selectedButton.setSelected(true);
         int deviceId = Integer.valueOf(((DirectBaseCamera)this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex())).loginParam.deviceID);
         this.alarmOutController.setDeviceId(deviceId);
         this.alarmOutController.setPortrait(this.isPortrait);
         int x;
         int y;
         int height;
         // Portrait example: mSplitIndex 100, container 50 and footer 80 give y = 150 and yOffset
         // = 230, passed as -230. In landscape the play window's sides are swapped: 1920 wide by
         // 1080 high gives x = 1080, y = 1920 and xOffset = 840.
         if(this.isPortrait) {
            x = this.playWindow.getWidth();
            y = this.mSplitIndex + this.container.getHeight();
            height = this.footerLayout.getHeight();
         } else {
            x = this.playWindow.getHeight();
            y = this.playWindow.getWidth();
            xOffset = this.playWindow.getWidth() - x;
            height = this.bottomBar3.getHeight();
         }

         int yOffset = height + y;
         this.alarmOutController.show(this.rootView, x, y, xOffset, -yOffset);
         // The hide timer is stopped so the controls stay up while the panel is shown.
         this.stopHideTimer();
         this.alarmOutActive = true;
      }
   }

   private void showSnapshotPanel(View selectedButton) {
      this.exitAllModes(true);
      this.selectedButton = (ImageView)selectedButton;
      selectedButton.setSelected(true);
      this.snapshotPanel.setVisibility(0);
      this.snapshotPanel.startAnimation(this.showAnimation);
   }

   /**
    * Always returns false.
    */
   private boolean isPlaybackMode() {
      return false;
   }

   private void toggleSplitPanel() {
      if(this.splitButton.isSelected()) {
         this.splitPanel.setVisibility(8);
      } else {
         this.splitPanel.setVisibility(View.VISIBLE);
      }

      this.splitButton.setSelected(!this.splitButton.isSelected());
      // The split button's tag holds the current cell count as text. Only 4, 9 and 16 mark a
      // button, any other number marks none, and a non-numeric tag throws.
      int playMode = Integer.parseInt(this.splitButton.getTag().toString());
      this.fourSplitButton2.setSelected(playMode == 4);
      this.nineSplitButton2.setSelected(playMode == 9);
      this.sixteenSplitButton.setSelected(playMode == 16);
      // splitButton must be an ImageView here, or the cast throws.
      this.selectedButton = (ImageView)splitButton;
      // When helpView is hidden, the toggle above is overridden: other modes are exited and the
      // split panel is forced open and selected.
      if(this.helpView.getVisibility() != View.VISIBLE) {
         this.exitAllModes(true);
         this.splitPanel.setVisibility(View.VISIBLE);
         this.splitButton.setSelected(true);
         this.helpView.setVisibility(View.VISIBLE);
      }
   }

   private void loadCameraConfig(View selectButton) {
      DeviceInfo device;
      // While previewPanel is visible, the press exits all modes and shows helpView instead of
      // running the query.
      if(this.previewPanel.getVisibility() == 0) {
         this.exitAllModes(true);
         this.helpView.setVisibility(View.VISIBLE);
      } else if(!this.controller.isSelectedStreamPlayed()) {
         ;
      } else {
         this.showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
         DirectBaseCamera camera = (DirectBaseCamera)this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex());
         // Database devices need their stored password decrypted before the rain-brush query.
         // Others use the controller's selected device as it is.
         if(Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
            DeviceEntity tmpDevice = DeviceDao.getInstance(this.activity, AppSession.getSession().getUsername(3)).getDeviceById(Integer.parseInt(camera.loginParam.deviceID) - 1000000);
            String psw = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getKey(), tmpDevice.getPassWord());
            device = tmpDevice.toDevice();
            device.setPassword(psw);
         } else {
            device = this.controller.getSelectedDevice();
         }

         (new RainBrushQueryTask(device, this, selectButton)).execute(new String[0]);
      }
   }
}
