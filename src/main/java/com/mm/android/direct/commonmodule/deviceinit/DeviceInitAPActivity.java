/*
 * Hosts the soft-AP setup steps as fragments in device_init_ap_content, beginning with the step-1
 * guide, and runs a LAN search for the device whose serial number came in the "result" extra.
 * startSearch posts this Runnable; each run is one tick a second, restarting the SDK search every
 * fifth tick and giving up after tick 60. SDK callbacks arrive in invoke, which reports through
 * the handler: 1 hands the matched device to DeviceInitActivity, 2 reports a timeout, 3 reports a
 * matched device whose last init-status bit is not 1. Fragments register themselves through
 * setCurrentFragment so onBackPressed can step between them.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.common.util.ByteUtils;

public class DeviceInitAPActivity extends BaseFragmentActivity implements CB_fSearchDevicesCB, Runnable {

    private long searchHandle = 0; // 设备搜索句柄
    /**
     * Set by stopDeviceSearch and cleared by startSearch; run checks it first and does nothing
     * once the search is stopped.
     */
    private boolean searchStopped = false;
    /**
     * One count per run tick, roughly one per second; drives both the restart cadence and the
     * timeout.
     */
    private int searchAttempts;
    /**
     * Set at the first serial match so later SDK callbacks for the same device are ignored until
     * startSearch resets it.
     */
    private boolean deviceFound;
    
    private DEVICE_NET_INFO_EX deviceNetInfo;
    
    private boolean fromAlarmBox = false;
    
    private CommonAlertDialog.Builder exitDialog;

    private BaseFragment currentFragment;

    // 页面的消息处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler binds to the creating thread's looper, so messages sent from invoke are
            // handled here; each one first closes the searching dialog.
            dismissProgress();
            switch (msg.what) {
                case 1:
                    // Stopping sets the flag and drops any pending run(), so no new search starts
                    // after the handoff.
                    stopDeviceSearch();

                    Intent intent = new Intent(DeviceInitAPActivity.this, DeviceInitActivity.class);
                    // The receiving activity has to read this exact key spelling.
                    intent.putExtra("devicNetInfo", deviceNetInfo);
                    intent.putExtra("fromAlarmBox", getIntent().getBooleanExtra("fromAlarmBox", false));
                    // Request code 100 is what onActivityResult matches on.
                    startActivityForResult(intent, 100);

                    break;
                case 2:
                    // The failure toast appears only while this window has focus; otherwise the
                    // message just ends after closing the dialog.
                    if (DeviceInitAPActivity.this != null && DeviceInitAPActivity.this.hasWindowFocus()) {
                        showToast(getResources().getString(
                                R.string.device_init_search_failed));
                    } else {
                        return;
                    }
                    break;
                case 3:
                	
                    // Stopping here ends the ticks; deviceFound stays true, so no further match is
                    // reported until startSearch is called again.
                    stopDeviceSearch();
                    showToast(getResources().getString(R.string.device_init_not_init));

                    break;

            }
        }
    };

    private void showFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.device_init_ap_content, fragment);
        // commitAllowingStateLoss lets the swap go ahead even after the activity state is saved,
        // where commit() would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_init_ap);
        
        showExitDialog();

        fromAlarmBox = getIntent().getBooleanExtra("fromAlarmBox", false);

        showFragment(new DeviceInitAPStep1GuideFragment());

    }
    
    /**
     * Builds the exit prompt: confirm finishes the activity, cancel only closes the dialog.
     */
    private void showExitDialog() {
        exitDialog = new CommonAlertDialog.Builder(this);
        exitDialog.setMessage(R.string.device_soft_ap_exit_tips);
        exitDialog.setCancelable3(false);
        exitDialog.setConfirmButton(R.string.common_confirm,
                        new CommonAlertDialog.OnAlertButtonClickListener() {

                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        });
        exitDialog.setCancelButton(R.string.common_cancel,
                        new CommonAlertDialog.OnAlertButtonClickListener() {

                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                dialog.dismiss();
                            }
                        });
    }

    /**
     * invoke compares this value with the device serial in upper case, so only an upper-case extra
     * can match.
     */
    private String getExpectedSerialNo() {
        return getIntent().getStringExtra("result");
    }

    /**
     * Resets all search state and posts run at once, so tick 0 starts an SDK search immediately.
     */
    public void startSearch() {
        showProgress(getResources().getString(R.string.device_init_searching), false);
        searchStopped = false;
        searchAttempts = 0;
        deviceFound = false;
        this.handler.post(this);
    }

    public void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public boolean isFromAlarmBox() {
        return fromAlarmBox;
    }

    @Override
    public void run() {
        if (searchStopped) {
            return;
        }

        // Ticks 0, 5, 10 … 60 stop any running SDK search before starting a new one, so only one
        // handle is held at a time.
        if (searchAttempts % 5 == 0) {
            if (searchHandle != 0) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }

            searchHandle = INetSDK.StartSearchDevices(DeviceInitAPActivity.this);
        }

        // With 1000 ms between posts, tick 60 comes about 60 seconds after startSearch; it stops
        // the search and sends the timeout message.
        if (searchAttempts == 60) {
            stopDeviceSearch();
            handler.obtainMessage(2).sendToTarget();
        } else {
            searchAttempts = searchAttempts + 1;
            this.handler.postDelayed(this, 1000);
        }
    }

	@Override
	public void invoke(DEVICE_NET_INFO_EX pDevNetInfo) {
		
		// The SDK may keep reporting devices; this flag lets only the first match act.
		if(deviceFound){
			return;
		}
		
		String devSn = ByteUtils.bytesToString(pDevNetInfo.szSerialNo);

        if (getExpectedSerialNo().equals(devSn.toUpperCase())) {
            deviceFound = true;
            
            // Only the last element of the bit array from byInitStatus is checked; for any value
            // other than 1 the bit goes out as message 3's obj, which the handler does not read.
            byte[] status = CommonUtils2.byteToBits(pDevNetInfo.byInitStatus);
            if(status[status.length - 1] != 1){
                Message msg = this.handler.obtainMessage(3, status[status.length - 1]);
                handler.sendMessage(msg);
            	return;
            }
            
            // Stored before message 1 is sent, so the handler finds it when it builds the intent.
            deviceNetInfo =  pDevNetInfo;

            this.handler.obtainMessage(1).sendToTarget();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100) {
		    // A 40004 result from the init screen is passed up unchanged and this activity closes
		    // too.
		    if(resultCode == 40004) {
		        setResult(40004);
		        finish();
		    }
		}
	}

	@Override
	public void onBackPressed() {
		// Back from step 1 closes the activity, back from step 2 returns to a new step-1 guide,
		// which registers itself again in onCreate.
		if (currentFragment instanceof DeviceInitAPStep1GuideFragment ) {
            finish();
        } else if(currentFragment instanceof DeviceinitAPStep2SetWifiFragment) {
            showFragment(new DeviceInitAPStep1GuideFragment());
        } else
        	super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops ticks and any SDK search so neither outlives the activity.
		stopDeviceSearch();
		super.onDestroy();
	}

	/**
	 * Safe to call repeatedly: the handle is stopped only when non-zero and then reset to 0.
	 */
	private void stopDeviceSearch() {
		searchStopped = true;
		handler.removeCallbacks(this);
		if (searchHandle != 0) {
			INetSDK.StopSearchDevices(searchHandle);
			searchHandle = 0;
		}
	}
    
    

}
