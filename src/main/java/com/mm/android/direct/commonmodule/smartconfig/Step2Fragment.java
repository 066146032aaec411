/*
 * Runs the device Wi-Fi setup step. The target network name, password and device serial come from
 * the fragment arguments. They are packed into a byte payload that the LinkIPC sender multicasts,
 * while SmartConfigSender is started with the same values. At the same time run() ticks once a
 * second on the handler, restarting an INetSDK device search every 5 ticks. A device whose serial
 * matches makes invoke() post message 1, which opens Step3Fragment; after 60 ticks message 2 shows
 * the error layout instead. stopSearch() is the teardown shared by success, timeout and destroy,
 * and the loading image's tag holds the tick count.
 */
package com.mm.android.direct.commonmodule.smartconfig;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.lc.smartConfig.LinkIPC;
import com.mm.android.lc.smartConfig.SmartConfigSender;
import com.mm.common.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

public class Step2Fragment extends BaseFragment implements View.OnClickListener, 
		CB_fSearchDevicesCB, SmartConfigActivity.KeyDownListener, Runnable {
	
	/**
	 * Auth-mode codes written into the payload. 255 is the result when the capabilities string is
	 * null, empty or matches no pattern.
	 */
	private static final int SMART_MODE_ENCRYPTION_NULL = 255;
	private static final int SMART_MODE_ENCRYPTION_WEP_OPEN = 2;
	private static final int SMART_MODE_ENCRYPTION_WEP_SHARED = 3;
	private static final int SMART_MODE_ENCRYPTION_WPA_PSK_TKIP = 4;
	private static final int SMART_MODE_ENCRYPTION_WPA_PSK_CCMP = 5;
	private static final int SMART_MODE_ENCRYPTION_WPA2_PSK_TKIP = 6;
	private static final int SMART_MODE_ENCRYPTION_WPA2_PSK_AES = 7;
	private static final int SMART_MODE_ENCRYPTION_WPA_TKIP = 8;
	private static final int SMART_MODE_ENCRYPTION_WPA_CCMP = 9;
	private static final int SMART_MODE_ENCRYPTION_WPA2_TKIP = 10;
	private static final int SMART_MODE_ENCRYPTION_WPA2_AES = 11;
	private static final int SMART_MODE_ENCRYPTION_WPA2_PSK_CCMP = 12;
	
	private String ssid;
	private String ssidPassword;
	private String deviceSn;
	
	private View configLayout;
	private View errorLayout;
	private TextView retryButton;
	private TextView restartButton;
	private ImageView loadingImage;
	
	private LinkIPC linkIpc;
	private SmartConfigSender smartConfigSender;
	/**
	 * Set by stopSearch() and by a serial match, and cleared by startConfig(). While it is true,
	 * onKeyDown() consumes key events.
	 */
	private boolean stopped = false;
	/**
	 * Handle returned by INetSDK.StartSearchDevices. 0 means no search is running, and it is
	 * checked before every stop.
	 */
	private long searchHandle = 0;
	
	/**
	 * Message 1 is posted from invoke() when the device is found, and message 2 is posted from
	 * run() on timeout. Messages that arrive while the fragment is not visible are dropped, so a
	 * late result after leaving the screen does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isVisible()) {
				return;
			}
			switch (msg.what) {
				case 1: {
					stopSearch();
					Step3Fragment fragment = new Step3Fragment();
					// The same arguments bundle is forwarded, so Step3Fragment reads its keys from
					// it.
					fragment.setArguments(getArguments());
					replaceStep(fragment);
				}
				break;
				case 2: {
					onConfigTimeout();
				}
				break;
				default: {
				}
			}
		}
	};
	
	/**
	 * Maps a ScanResult capabilities string to an auth code by substring search on the upper-cased
	 * text. WPA2 is tested before WPA because every "WPA2" string also contains "WPA". Example:
	 * "[WPA2-PSK-CCMP][ESS]" fails the four earlier WPA2 patterns and returns 12.
	 * "[WPA-PSK-TKIP+CCMP]" matches WPA-PSK-TKIP first and returns 4.
	 */
	private int parseSecurityType(String encryption) {
        int result = SMART_MODE_ENCRYPTION_NULL;
        if (encryption != null) {
            if(encryption.length() <= 0){
            	return 255;
            }
            encryption = encryption.toUpperCase(Locale.US);
            if (encryption.indexOf("WPA2") != -1) {
                if (encryption.indexOf("WPA2-PSK-TKIP") != -1) {
                    result = SMART_MODE_ENCRYPTION_WPA2_PSK_TKIP;
                } else if (encryption.indexOf("WPA2-PSK-AES") != -1) {
                    result = SMART_MODE_ENCRYPTION_WPA2_PSK_AES;
                } else if (encryption.indexOf("WPA2-TKIP") != -1) {
                    result = SMART_MODE_ENCRYPTION_WPA2_TKIP;
                } else if (encryption.indexOf("WPA2-AES") != -1) {
                    result = SMART_MODE_ENCRYPTION_WPA2_AES;
                } else if (encryption.indexOf("WPA2-PSK-CCMP") != -1) {
                    result = SMART_MODE_ENCRYPTION_WPA2_PSK_CCMP;
                }
            } else if (encryption.indexOf("WPA") != -1) {
                if (encryption.indexOf("WPA-PSK-TKIP") != -1) {
                    result = SMART_MODE_ENCRYPTION_WPA_PSK_TKIP;
                } else if (encryption.indexOf("WPA-PSK-CCMP") != -1) {
                    result = SMART_MODE_ENCRYPTION_WPA_PSK_CCMP;
                } else if (encryption.indexOf("WPA-TKIP") != -1) {
                    result = SMART_MODE_ENCRYPTION_WPA_TKIP;
                } else if (encryption.indexOf("WPA-CCMP") != -1) {
                    result = SMART_MODE_ENCRYPTION_WPA_CCMP;
                }
            } else if (encryption.indexOf("WEP") != -1) {
                if (encryption.indexOf("WEP_Open") != -1) {
                    result = SMART_MODE_ENCRYPTION_WEP_OPEN;
                } else if (encryption.indexOf("WEP_Shared") != -1) {
                    result = SMART_MODE_ENCRYPTION_WEP_SHARED;
                }
            }
        }
        return result;
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// readArguments() creates the two senders here, so stopSearch() and startConfig() can use
		// them later. Sending itself only starts in onViewCreated().
		View view = inflater.inflate(R.layout.smartconfig_step2, container, false);
		readArguments();
		initViews(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SmartConfigActivity) {
			SmartConfigActivity configActivity = (SmartConfigActivity)activity;
			configActivity.setStep(2);
			configActivity.setCloseButtonSelected(false);
		}
		// Stopping and then starting restarts the animation from its first frame.
		AnimationDrawable anim = (AnimationDrawable) loadingImage.getBackground();
		anim.stop();
		anim.start();
		startConfig();
	}
	
	@Override
	public void onDestroy() {
		// Stops both senders, cancels pending ticks and ends the SDK search when the fragment goes
		// away.
		stopSearch();
		super.onDestroy();
	}
	
	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			ssid = args.getString("ssid");
			ssidPassword = args.getString("ssidPassword");
			deviceSn = args.getString("devSN");
		}
		linkIpc = new LinkIPC();
		smartConfigSender = new SmartConfigSender();
	}
	
	private void replaceStep(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// commitAllowingStateLoss keeps the commit from throwing when the handler fires after the
		// activity has saved its state.
		transaction.replace(R.id.fragment_comment, fragment);
		transaction.commitAllowingStateLoss();
	}
	
	private void initViews(View view) {
		configLayout = view.findViewById(R.id.config_layout);
		errorLayout = view.findViewById(R.id.error_layout);
		retryButton = (TextView)view.findViewById(R.id.retry);
		restartButton = (TextView)view.findViewById(R.id.restart);
		loadingImage = (ImageView)view.findViewById(R.id.loading_image);
		
		retryButton.setOnClickListener(this);
		restartButton.setOnClickListener(this);
		
		// A "type" of 2 swaps in a different loading animation; any other value keeps the layout's
		// default.
		int type = getArguments().getInt("type");
		if (type == 2) {
			loadingImage.setBackgroundResource(R.drawable.alarmbox_smarconfig_loading);
		}
	}
	
	/**
	 * Resets the tick count to 0, stops both senders, removes queued run() callbacks and ends the
	 * search. It can be called more than once, because the SDK stop only runs while searchHandle
	 * is non-zero.
	 */
	private void stopSearch() {
		loadingImage.setTag(0);
		smartConfigSender.stop();
		linkIpc.native_multi_stop();
		stopped = true;
		handler.removeCallbacks(this);
		if (searchHandle != 0) {
			INetSDK.StopSearchDevices(searchHandle);
			searchHandle = 0;
		}
	}
	
	private void startConfig() {
		stopped = false;
		
		// The capabilities string is looked up only when the phone is connected to the same SSID.
		// Quotes are removed before comparing, because getSSID() may return the name wrapped in
		// quotes.
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        ScanResult scanResult = null;
        if(wifiManager != null) {
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().replaceAll("\"", "").equals(ssid)){
				// 查找当前连接网络的扫描结果
				List<ScanResult> scanResultlist = wifiManager.getScanResults();
				if (scanResultlist != null) {
					for (ScanResult scan : scanResultlist) {
						if (scan.SSID.replaceAll("\"", "").equals(ssid)) {
							scanResult = scan;
							break;
						}
					}
				}
			}
        }
        
        // With no matching scan result, the payload carries auth mode 0 and the sender gets an
        // empty capabilities string.
        String authModeString = "";
        byte authMode = 0;
		if(scanResult != null){
			authMode = (byte) parseSecurityType(scanResult.capabilities);
			authModeString = scanResult.capabilities;
		}	
        
        byte[] ssidBuf = {};
        byte[] ssidPWDBuf = {};
        byte[] snBuf = {};
    	byte ssidLen = 0;
    	byte ssidPWDLen = 0;
    	byte snLen = 0;
    	
    	// Each length is cast to a single byte and measured in UTF-8 bytes, not characters.
    	try {
    		ssidLen = (byte) ssid.getBytes("UTF-8").length;
    		ssidBuf = ssid.getBytes("UTF-8");
    		ssidPWDLen = (byte) (TextUtils.isEmpty(ssidPassword) ? 0 : ssidPassword.getBytes("UTF-8").length);
    		ssidPWDBuf = TextUtils.isEmpty(ssidPassword) ? null : ssidPassword.getBytes("UTF-8");
    		snLen = (byte) deviceSn.getBytes("UTF-8").length;
    		snBuf = deviceSn.getBytes("UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	
    	// Payload layout: 0x10, auth mode, SSID length, SSID bytes, password length, password
    	// bytes (left out when the password is empty), serial length, serial bytes. Example: SSID
    	// "home" (4), password "pass1234" (8) and serial "ABC" (3) give 1+1+1+4+1+8+1+3 = 20
    	// bytes.
    	ByteBuffer byteBuffer = ByteBuffer.allocate(255);
    	byteBuffer.put((byte) 0x10);
    	byteBuffer.put(authMode);
    	byteBuffer.put(ssidLen);
    	byteBuffer.put(ssidBuf);
    	byteBuffer.put(ssidPWDLen);
    	if (ssidPWDBuf != null)
    		byteBuffer.put(ssidPWDBuf);
    	byteBuffer.put(snLen);
    	byteBuffer.put(snBuf);
    	
    	// flip() sets the limit to the bytes written, so only those 20 or so bytes are copied, not
    	// all 255.
    	byteBuffer.flip();
    	byte[] buffer = new byte[byteBuffer.limit()];
    	byteBuffer.get(buffer);
    	
    	// The first tick runs right away with count 0, so a device search starts at once.
    	handler.post(this);
        smartConfigSender.start(ssid, ssidPassword, authModeString, deviceSn, getActivity(), handler);
        linkIpc.native_multi_start(buffer);
	}
	
	/**
	 * The tick count was already reset to 0 by stopSearch() during the timeout, so a retry gets a
	 * fresh 60-tick window.
	 */
	private void retry() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SmartConfigActivity) {
			SmartConfigActivity configActivity = (SmartConfigActivity)activity;
			configActivity.setCloseButtonSelected(false);
		}
		configLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		startConfig();
	}
	
	private void goBack() {
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
	}
	
	/**
	 * Stops all sending and searching, then swaps the progress view for the error view with its
	 * retry and restart buttons.
	 */
	private void onConfigTimeout() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SmartConfigActivity) {
			SmartConfigActivity configActivity = (SmartConfigActivity)activity;
			configActivity.setCloseButtonSelected(true);
		}
		stopSearch();
		configLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleHostMessage(Message msg) {
		
	}

	@Override
	public void invoke(DEVICE_NET_INFO_EX devInfo) {
		String sn = ByteUtils.bytesToString(devInfo.szSerialNo);
		if (sn != null) {
			Log.d("DEVICE_NET_INFO_EX", "sn: " + sn);
		}
		if (deviceSn.equals(sn)) {
			stopped = true;
			handler.obtainMessage(1).sendToTarget();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.retry:
			retry();
			break;
		case R.id.restart:
			goBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (stopped) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		int count = 0;
		if (loadingImage.getTag() != null) {
			count = (Integer) loadingImage.getTag();
		}
		// 每5秒重新开始搜索设备，60秒后超时
		if (count % 5 == 0) {
			if (searchHandle != 0) {
				INetSDK.StopSearchDevices(searchHandle);
				searchHandle = 0;
			}
			searchHandle = INetSDK.StartSearchDevices(this);
		}
		if (count == 60) {
			handler.obtainMessage(2).sendToTarget();
		} else {
			loadingImage.setTag(++ count);
			handler.postDelayed(this, 1000);
		}
	}
	
}
