/*
 * Shows a device's current and available firmware versions and runs the upgrade, reporting
 * progress until it finishes or fails. The device is looked up by the "devSN" extra, and the
 * version data comes from the "deviecVersion" extra. Devices on platform 2 are upgraded through
 * UpGradeModule.upgradeDevice, whose success starts a Timer that polls progress every 2 seconds
 * into QueryProgressResult. Other devices use UpGradeModule.startUpgrade and report through
 * onPrgress and onError. Progress, error and finish reports are posted to uiHandler, and the
 * volatile upgradeDone flag, set when MSG_FINISH is handled, keeps later reports off the screen.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.buss.upgrade.QueryUpgradeProgressTask;
import com.cloud.buss.upgrade.UpGradeModule;
import com.cloud.buss.upgrade.UpgradeDeviceTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.params.DeviceVersion;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.codec.DescriptionCodec;
import com.mm.android.direct.cloud.ui.CloudBaseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.baseclass.Event;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.message.AlarmEventType;
import com.mm.android.mobilecommon.utils.NetworkUtil;
import com.mm.common.util.DateUtils;
import com.mm.easy4IpApi.IAppListener;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class CloudUpgradeActivity extends BaseActivity implements QueryUpgradeProgressTask.QueryProgressListener,
        UpgradeDeviceTask.UpgradeDeviceListener, IAppListener {

    private ImageView leftImage;
    private TextView titleText;
    private ImageView rightImage;
    private TextView currentVersionText;
    private TextView latestVersionText;
    private TextView descriptionText;
    private TextView upgradeButton;
    private DeviceEntity device;
    private View progressPanel;
    private ScrollView contentScroll;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Its versions fill the text views, and its upgrade build and URL feed startUpgrade.
     */
    private DeviceVersion versionInfo;
    private Timer pollTimer;
    /**
     * Checked inside each timer run, so stopPolling silences a run that is already queued before
     * the timer is cancelled.
     */
    private boolean polling = true;
    /**
     * Last accepted polled status and percent, used by QueryProgressResult to drop stale reports;
     * the start values let the first report through.
     */
    private int lastPercent = 0;
    private String lastStatus = "";
    /**
     * Set when the handler processes MSG_FINISH and checked by the callbacks before they post
     * anything; volatile so a write on one thread is seen by the others.
     */
    private volatile boolean upgradeDone;
    
    private void loadDeviceInfo() {
        // The device row is read from the DAO of the user returned by AppSession's getUsername(3).
        this.versionInfo = (DeviceVersion) this.getIntent()
                .getExtras().getSerializable("deviecVersion");
        String serial = this.getIntent().getExtras().getString("devSN");
        this.device = DeviceDao.getInstance(this,
                AppSession.getInstance().getUsername(3)).getDeviceBySN(serial);
    }
    
    private void initViews() {
        this.initTitleBar();
        this.currentVersionText = (TextView) this.findViewById(R.id.current_version);
        this.latestVersionText = (TextView) this.findViewById(R.id.latest_version);
        this.descriptionText = (TextView) this.findViewById(R.id.upgrage_description);
        this.upgradeButton = (TextView) this.findViewById(R.id.upgrade);
        this.contentScroll = (ScrollView) this.findViewById(R.id.cloud_upgrade_content);
        this.progressPanel = this.findViewById(R.id.progress_panel);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progressbar);
        this.progressText = (TextView)this.findViewById(R.id.progress_text);
        
        // Needs the views found above and versionInfo from loadDeviceInfo, which is why onCreate
        // loads the data first.
        this.showVersionInfo();
        
        // The upgrade starts only after the user confirms the hint dialog; cancel just dismisses
        // it.
        this.upgradeButton.setOnClickListener(new View.OnClickListener() {
                                                  public void onClick(View v) {
                                                      new CommonAlertDialog.Builder(
                                                              CloudUpgradeActivity.this)
                                                              .setMessage(
                                                                      R.string.device_settings_cloud_upgrade_hints)
                                                              .setCancelButton(
                                                                      R.string.common_cancel,
                                                                      new CommonAlertDialog.OnAlertButtonClickListener() {
                                                                          public void onClick(
                                                                                  CommonAlertDialog dialog,
                                                                                  int which) {
                                                                              dialog.dismiss();
                                                                          }
                                                                      })
                                                              .setConfirmButton(
                                                                      R.string.common_confirm,
                                                                      new CommonAlertDialog.OnAlertButtonClickListener() {
                                                                          public void onClick(
                                                                                  CommonAlertDialog dialog,
                                                                                  int which) {
                                          startUpgrade();
                                                                          }
                                                                      }).show();
                                                  }
                                              });
    }

    private void handleUpgradeStatus(){
        // Resumes an upgrade that was already running when the screen opened, using the
        // "upgradeStatus" and "upgradePercent" extras.
        String status = this.getIntent().getExtras().getString("upgradeStatus");
        String percent = this.getIntent().getExtras().getString("upgradePercent");
        if(status!=null){
            // These statuses call startUpgrade and replay the stored percent as step 1, 2 or 3.
            // For example, "upgrade" with "40" becomes onPrgress(2, 40) and shows upgrading 40%,
            // while "reboot" is step 3, which onPrgress treats as finished.
            if("download".equals(status) || "upgrade".equals(status) || "reboot".equals(status)){
                this.startUpgrade();
                if(percent!=null && !"".equals(percent)){
                    int _prgress = Integer.valueOf(percent);
                    this.onPrgress(	"download".equals(status) ? 1:
                        			("upgrade".equals(status) ? 2:3), _prgress);
                }
            }
            
            //在打开界面做进度查询操作
            if(this.device.getDevPlatform() == 2 && ("downloading".equals(status) || "upgrading".equals(status))){
                // For platform 2 the upgrade request is not sent again: calling
                // UpgradeDeviceResult with the success code 20000 starts polling directly, and a
                // stored percent is shown at once through updateProgress.
                this.upgradeDone = false;
                upgradeButton.setVisibility(View.GONE);
            	progressPanel.setVisibility(View.VISIBLE);
                this.UpgradeDeviceResult(20000);
                
            	if(percent!=null && !"".equals(percent)){
            		updateProgress("", status, percent);
            	}
            }
        }
        
    }
    
    private void initTitleBar() {
        this.leftImage = (ImageView) this.findViewById(R.id.title_left_image);
        this.leftImage.setBackgroundResource(R.drawable.title_btn_back);
        this.leftImage.setVisibility(View.VISIBLE);
        this.leftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CloudUpgradeActivity.this.finish();
            }
        });
        this.titleText = (TextView) this.findViewById(R.id.title_center);
        this.titleText.setText(R.string.device_settings_cloud_upgrade_title);
        this.rightImage = (ImageView) this.findViewById(R.id.title_right_image);
        this.rightImage.setVisibility(View.INVISIBLE);
    }
    
    private void showVersionInfo() {
        // Nothing is shown when no version data was passed.
        if (this.versionInfo != null) {
            this.currentVersionText.setText(this.versionInfo.getSWVersion());
            this.latestVersionText.setText(this.versionInfo.getUpgradeVersion());
            // When the installed build is not older than the upgrade build there is nothing to
            // install: the description, button and content are hidden, and the no-version string
            // goes to onSpeedChanged.
            if (this.versionInfo.getSoftBuild().compareTo(this.versionInfo.getUpgradeBuild()) >= 0) {
                this.descriptionText.setVisibility(View.GONE);
                this.upgradeButton.setVisibility(View.GONE);
                this.contentScroll.setVisibility(View.GONE);
                this.onSpeedChanged(R.string.device_settings_cloud_upgrade_no_version);
            }
            else {
                try {
                    // The description is stored encoded; it is decoded with DescriptionCodec and
                    // read as UTF-8, and an encoding failure leaves the text as the layout set it.
                    this.descriptionText
                            .setText(new String(DescriptionCodec.decode(this.versionInfo
                                    .getUpgradeDescription()), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                this.upgradeButton.setVisibility(View.VISIBLE);
                this.contentScroll.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void QueryProgressResult(int result, String serial, String status, String percent) {
        // 20000 is the success code; other results are ignored.
        if (result == 20000) {
            // Drops reports that go backwards within the same status: after downloading 60,
            // downloading 55 is skipped, while downloading 60 again or upgrading 5 is shown. A
            // non-numeric percent throws here.
            if (!lastStatus.equals(status) || lastPercent <= Integer.parseInt(percent)) {
                updateProgress(serial, status, percent);
                lastStatus = status;
                lastPercent = Integer.parseInt(percent);
            }
            // Polling stops once the device reports upgrading at 100 or idle, the cases
            // updateProgress turns into finish or error.
            if ((status.equals("upgrading") && percent.equals("100")) || status.equals("idle")) {
                stopPolling();
            }
        }
    }
    
    @Override
    public void UpgradeDeviceResult(int result) {
        // On success a new Timer queries at once and then every 2000 ms on its own thread; on
        // failure the failed message shows and the upgrade button comes back.
        if (result == 20000) {
            polling = true;
            pollTimer = new Timer();
            pollTimer.scheduleAtFixedRate(new TimerTask(){
                public void run() {
                    if (polling) {   
                        UpGradeModule.instance().queryUpgradeProgress(CloudUpgradeActivity.this,
                                device.getSN());
                    } 
                }
            }, 0, 2000);
        } else {
            this.onSpeedChanged(R.string.device_settings_cloud_upgrade_faild);
            showProgress(true);
        }
    }
    
    private static final int MSG_ERROR = 2;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 3;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and its
     * messages touch the views there.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_PROGRESS:
                // obj carries the text and arg2 the percent for the bar.
                String info = (String) msg.obj;
                progressText.setText(info);
                progressBar.setProgress(msg.arg2);
                break;

            case MSG_ERROR:
                // An error arriving after a finished upgrade is ignored; otherwise the button
                // returns and the failure message shows.
                if (upgradeDone) break;
                upgradeButton.setVisibility(View.VISIBLE);
                progressPanel.setVisibility(View.GONE);
                onSpeedChanged(R.string.device_settings_cloud_upgrade_faild);
                break;
            case MSG_FINISH:
                // Set before anything else, so progress or error arriving afterwards is dropped by
                // updateProgress, onPrgress, onError and this handler.
                upgradeDone = true;
                currentVersionText.setText(versionInfo.getUpgradeVersion());
                
                contentScroll.setVisibility(View.GONE);
                progressPanel.setVisibility(View.GONE);
                onSpeedChanged(R.string.device_settings_cloud_upgrade_success);
                break;
            }
        };
    };

    
    public void startUpgrade() {
        // Without a network the upgrade is not attempted and only the network message is shown.
        if(!NetworkUtil.isNetworkAvailable(CloudUpgradeActivity.this)){
            onSpeedChanged(R.string.common_network_exception);
            return;
        }

        // Clearing upgradeDone lets a retry after a finish or failure report again; the panel
        // restarts at 0% with the download text.
        upgradeDone = false;
        upgradeButton.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        progressText.setText(getResources().getString(R.string.device_settings_cloud_upgrade_download));
        progressBar.setProgress(0);

        if (device.getDevPlatform() == 2) { 
            UpGradeModule.instance().upgradeDevice(
                    CloudUpgradeActivity.this, device.getSN(), versionInfo.getUpgradeUrl());
        }else{
            // Other platforms get the upgrade build formatted with this pattern by
            // DateUtils.formatCompact, plus this activity as listener for onPrgress and onError.
            String date = DateUtils.formatCompact(versionInfo.getUpgradeBuild(),"yyyy-MM-dd HH:mm:ss");
            UpGradeModule.instance().startUpgrade(this.device, date,this);
        }
    }
    
    /**
     * Maps a polled status to text and a handler message. Downloading and upgrading append the
     * percent, and idle gives the complete text. Upgrading or idle at "100" posts finish, and idle
     * at any other percent posts error -123. Everything else posts progress, so the percent must
     * parse as an int there.
     */
    public void updateProgress(String serial, String status, String percent) {
        if(upgradeDone) return;
        
        String info = null;
        if (status.equals("downloading")) {
            info = getString(R.string.device_settings_cloud_upgrade_download) + percent + "%";
        } else if (status.equals("upgrading")) {
            info = getString(R.string.device_settings_cloud_upgrade_upgrading) + percent + "%";
        } else if (status.equals("idle")) {
            info = getString(R.string.device_settings_cloud_upgrade_complete);
        }

        Message msg;
        if ((status.equals("upgrading") && percent.equals("100"))
                || (status.equals("idle") && percent.equals("100"))) {
            uiHandler.sendEmptyMessage(MSG_FINISH);
        } else if(status.equals("idle")){
        	msg = uiHandler.obtainMessage(MSG_ERROR, -123);
            uiHandler.sendMessage(msg);
        }else {
            LogHelper.d("upgrade", "onPrgress " + info, null);
            msg = uiHandler.obtainMessage(MSG_PROGRESS, 0, Integer.parseInt(percent), info);
            uiHandler.sendMessage(msg);
        }
    }
    
    public void showProgress(boolean onlyButton) {
        // true restores the upgrade button and hides the progress panel; false does the reverse.
        if (onlyButton) {
            upgradeButton.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
        }
        else {
            upgradeButton.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
        }
    }
    
    public void stopPolling() {
        // Can be called repeatedly: the flag is cleared again and cancelling an already cancelled
        // Timer has no further effect.
        polling = false;
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cloud_device_update);
        this.loadDeviceInfo();
        this.initViews();
        // Runs last because resuming may call startUpgrade and post to the handler, which need the
        // views and device loaded above.
        this.handleUpgradeStatus();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so the timer thread no longer queries progress for a closed screen.
        this.stopPolling();
    }

    @Override
    public void onError(int moduleId, int errorCode) {
        // Errors after a finished upgrade are dropped before they reach the handler.
        if(upgradeDone) return;

        Message msg = uiHandler.obtainMessage(MSG_ERROR, errorCode);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onPrgress(int step, int precent) {
        if(upgradeDone) return;
        
        String info = null;
        // Step 1 is download, 2 upgrading, 3 installing and 4 complete.
        switch(step) {
        case 1:
            info = getString(R.string.device_settings_cloud_upgrade_download) + precent + "%";
            break;
        case 2:
            info = getString(R.string.device_settings_cloud_upgrade_upgrading) + precent + "%";
            break;
        case 3:
            info = getString(R.string.device_settings_cloud_upgrade_installing);
            break;
        case 4:
            info = getString(R.string.device_settings_cloud_upgrade_complete);
            break;
        }
        Message msg;
        // Step 2 at 100 or any step above 2 counts as finished: onPrgress(2, 100) or onPrgress(3,
        // 0) post MSG_FINISH, while onPrgress(1, 100) is still progress.
        if((step == 2 && precent == 100) || step > 2){
            uiHandler.sendEmptyMessage(MSG_FINISH);
            LogHelper.d("upgrade", "onUpgradeFinshed", null);
        }else{
	        LogHelper.d("upgrade", "onPrgress " + info, null);
	        msg = uiHandler.obtainMessage(MSG_PROGRESS, step ,precent, info);
	        uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUpgradeFinshed() {
        
    }

    @Override
    public void onMessageEvent(Event event) {
        
        // The outcome applies only when the event's serial matches this device.
        // accessUpgradeSuccess or upgradeSuccess, in any letter case, finishes; any other state
        // posts error -120.
        if (event instanceof CloudBaseActivity && event.getName().equals("upgradeComplete")) {
            if (device != null) {
                Bundle bundle = event.getExtras();
                String serialNo = bundle.getString("devSN");
                if (!TextUtils.isEmpty(serialNo) && serialNo.equals(device.getSN())) {
                    String status = bundle.getString("upgradeState");
                    if (status != null
                            && (AlarmEventType.accessUpgradeSuccess.name().equalsIgnoreCase(status)
                                || AlarmEventType.upgradeSuccess.name().equalsIgnoreCase(status))) {
                        uiHandler.sendEmptyMessage(MSG_FINISH);
                    } else {
                        Message msg = uiHandler.obtainMessage(MSG_ERROR, -120);
                        uiHandler.sendMessage(msg);
                    }
                }
            }
            // Polling stops for every such event, including one whose serial belongs to another
            // device or when device is null.
            stopPolling();
        }
    }
}
