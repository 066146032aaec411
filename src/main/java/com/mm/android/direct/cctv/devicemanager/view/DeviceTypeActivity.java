/*
 * Shows the add-device menu, where the user picks wifi, wired, device initialization or import,
 * and each pick opens the matching screen. All taps go through one onClick. The wifi, wired and
 * import screens are started for a result. onActivityResult then either passes a 101 result and
 * its extras on to this screen's caller, or closes this screen once the import screen returns. The
 * title back image and the back key both close this screen the same way. A one-time tip dialog
 * appears on creation until the user turns it off.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.cctv.devicemanager.DDNSManagerActivity;
import com.mm.android.direct.cctv.devicemanager.WifiTypeActivity;
import com.mm.android.direct.cctv.devicemanager.WiredTypeActivity;
import com.mm.android.direct.commonmodule.deviceinit.SelectDevTypeActivity;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;

public class DeviceTypeActivity extends BaseFragmentActivity implements OnClickListener{
    
    /**
     * Filled from the "dss_config" preferences on each import tap; the shown code reads them
     * nowhere else.
     */
    private boolean autoLoginEnabled;
    private boolean ddnsLogined;
    
    /** 初始化界面 **/
    private void initViews() {
        
        ImageView leftImgBtn = (ImageView)findViewById(R.id.title_left_image);
        leftImgBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImgBtn.setOnClickListener(this);
        
        TextView centerTx = (TextView)findViewById(R.id.title_center);
        centerTx.setText(R.string.dev_add_device);
        
        findViewById(R.id.wifi_device).setOnClickListener(this);
        findViewById(R.id.wired_device).setOnClickListener(this);
        findViewById(R.id.init_device_layout).setOnClickListener(this);
        showAddDeviceTips();
        
        View importDeviceView=  findViewById(R.id.import_device);
        String code = PreferenceHelper.getFirstSelectCountry(this);
        //国家为CA或US,或者不需要云账号时,显示导入设备入口
        if((code != null && (code.equals("CA") || code.equals("US"))|| !OEMMoudle.instance().isNeedCloudAccount())){
            importDeviceView.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the entry stays hidden, so it only fires once the
        // entry has been made visible above.
        importDeviceView.setOnClickListener(this);
    }
    
    private void showAddDeviceTips() {
        // The confirm button only dismisses, so the tip shows again on the next visit; only the
        // cancel button clears the preference and stops it for good.
        if (PreferenceHelper.isFirstAddDeviceInitTip(DeviceTypeActivity.this)) {
            new CommonAlertDialog.Builder(this)
                    .setMessage(R.string.add_devices_tips)
                    .setConfirmButton(
                            R.string.add_device_init_ever_tip,
                            new CommonAlertDialog.OnAlertButtonClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                   .setCancelButton(
                    		R.string.add_device_init_never_tip, 
                    		new CommonAlertDialog.OnAlertButtonClickListener() {
						@Override
						public void onClick(CommonAlertDialog dialog, int which) {
							dialog.dismiss();
							PreferenceHelper.setFirstAddDeviceInitTip(DeviceTypeActivity.this, false);
						}
					})
                    .show();
        }
    }
    
    private void closeWithAnimation() {
        // RESULT_CANCELED lets the caller tell a plain exit apart from the 101 result forwarded in
        // onActivityResult.
        setResult(RESULT_CANCELED);
        finish();
        // Called after finish so the exit uses these slide-back animations instead of the default
        // transition.
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any child returning 101 has its extras copied into a fresh intent and relayed with the
    	// same code, and this screen closes, so the result reaches whoever opened the menu.
    	if(resultCode == 101) {
    		Intent outIntent = new Intent();
    		outIntent.putExtras(data);
    		setResult(101, outIntent);
    		finish();
    	}

    	// 102 is the import screen's request code; this screen closes whatever result code came
    	// back.
    	if(requestCode == 102) {
    		finish();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = null;
        switch (id) {
            case R.id.wifi_device:
                intent = new Intent(DeviceTypeActivity.this, WifiTypeActivity.class);
                // Request code 88 has no branch of its own in onActivityResult; a wifi or wired
                // result only matters when its result code is 101.
                startActivityForResult(intent,88);
                break;
            case R.id.wired_device:
                intent = new Intent(DeviceTypeActivity.this, WiredTypeActivity.class);
                startActivityForResult(intent, 88);
                break;
            case R.id.title_left_image:
                closeWithAnimation();
                break;
            case R.id.init_device_layout:
                intent = new Intent(DeviceTypeActivity.this,
                    SelectDevTypeActivity.class);
                // Started without a result, so nothing from this screen reaches onActivityResult.
                startActivity(intent);
            break;
            case R.id.import_device:
            	intent = new Intent();
            	SharedPreferences settings = getSharedPreferences("dss_config",Context.MODE_PRIVATE);
            	autoLoginEnabled = settings.getBoolean("ddnsAutoLogin", false);
                // The defaults differ: with neither key stored, autoLoginEnabled is false but
                // ddnsLogined is true, so the "accountManger" extra is still set.
                ddnsLogined = settings.getBoolean("ddnsLogined", true);
                if(autoLoginEnabled || ddnsLogined){//云登录成功
                	intent.putExtra("accountManger", true);
                }
            	intent.setClass(DeviceTypeActivity.this, DDNSManagerActivity.class);
            	startActivityForResult(intent,102);
            break;
            default:
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_type_list_layout);
        
        initViews();
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            closeWithAnimation();
            // Back is handled like the title back image and returns without calling super for this
            // key.
            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }

}
