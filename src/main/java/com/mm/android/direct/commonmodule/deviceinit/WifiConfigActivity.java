/*
 * Runs a device's Wi-Fi setup. The user confirms the phone's current Wi-Fi and enters its
 * password, and startConfig then broadcasts the SSID, password and device serial through
 * SmartConfigSender and LinkIPC. While that runs, run() ticks once a second on the handler and
 * restarts an SDK device search every five ticks. invoke checks each search result; when the
 * serial matches, it posts message 1 or 3, and run posts 2 after 60 ticks. The handler always
 * calls stopConfig before acting on a message, then opens DeviceInitActivity or shows an error
 * panel. While the back arrow is hidden, onKeyDown swallows Back.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.commonmodule.smartconfig.SmartConfigActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.lc.smartConfig.LinkIPC;
import com.mm.android.lc.smartConfig.SmartConfigSender;
import com.mm.common.util.ByteUtils;
import com.mm.common.util.NetUtils;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own search callback (invoke), timer task (run) and key listener, so all
 * three share the fields below without extra objects.
 */
@SuppressLint("HandlerLeak")
public class WifiConfigActivity extends BaseActivity implements OnClickListener,
        CB_fSearchDevicesCB, SmartConfigActivity.KeyDownListener, Runnable {

    private RelativeLayout configLayout, errorLayout;

    private LinearLayout passwordArea;

    private EditText passwordEdit;

    private ImageView displayPasswordButton;

    private ImageView titleLeftImage;

    private ImageView loadingImage;

    private TextView ssidText;

    private TextView retryButton;

    private TextView errorIcon;

    /**
     * Read from the "devSN" extra. It is written into the payload and compared with upper-cased
     * serials from search results, so it must be non-null and upper case to ever match.
     */
    private String serialNumber;

    private SmartConfigSender smartConfigSender;

    private DEVICE_NET_INFO_EX deviceInfo;

    /**
     * Set once the matching device is reported, so later callbacks from the same or a restarted
     * search are ignored. Each startSmartConfig resets it.
     */
    private boolean deviceFound;

    /**
     * Handle of the running SDK search. A value of 0 means no search is running, and run and
     * stopConfig check for 0 before stopping one.
     */
    private long searchHandle = 0;

    private LinkIPC linkIpc;

    /**
     * Created with the activity, so it is bound to the looper of the thread that builds it.
     * Messages posted from invoke are therefore handled there, not in the callback.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message message) {
            // Stopping first ends the animation, both broadcasts, the tick loop and the search, so
            // none of them keep running behind the next screen or the error panel.
            stopConfig();

            switch (message.what) {
                // The device matched and passed the init check. deviceInfo is handed to
                // DeviceInitActivity under request code 100, and onActivityResult handles the
                // reply.
                case 1:
                    Intent intent = new Intent(WifiConfigActivity.this, DeviceInitActivity.class);
                    intent.putExtra("devicNetInfo", deviceInfo);
                    startActivityForResult(intent, 100);
                    break;
                // Posted by run after 60 ticks with no match.
                case 2:
                    showConfigFailed();
                    break;
                // Posted by invoke when the matched device fails the init-status check.
                case 3:
                    showNotInitialized();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Maps a ScanResult capabilities string to a numeric code by substring search on its
     * upper-cased form. Null, empty or unmatched strings give 255. For example,
     * "[WPA2-PSK-CCMP][ESS]" gives 12 and "[WPA-PSK-TKIP]" gives 4, while a WPA2 string with none
     * of the listed suffixes also stays 255.
     */
    private int getEncryptionType(String capabilities) {
        int encryptionType;
        encryptionType = 255;
        if (capabilities != null) {
            if (capabilities.length() <= 0) {
                return encryptionType;
            }

            // Locale.US keeps the upper-casing the same whatever the device locale is, so the
            // ASCII tokens below still match.
            String ecf = capabilities.toUpperCase(Locale.US);

            // WPA2 must be tested before WPA, because "WPA" is a substring of every "WPA2" token.
            if (ecf.indexOf("WPA2") != -1) {
                if (ecf.indexOf("WPA2-PSK-TKIP") != -1) {
                    encryptionType = 6;
                } else if (ecf.indexOf("WPA2-PSK-AES") != -1) {
                    encryptionType = 7;
                } else if (ecf.indexOf("WPA2-TKIP") != -1) {
                    encryptionType = 10;
                } else if (ecf.indexOf("WPA2-AES") != -1) {
                    encryptionType = 11;
                } else if (ecf.indexOf("WPA2-PSK-CCMP") != -1) {
                    encryptionType = 12;
                }
            } else if (ecf.indexOf("WPA") != -1) {
                if (ecf.indexOf("WPA-PSK-TKIP") != -1) {
                    encryptionType = 4;
                } else if (ecf.indexOf("WPA-PSK-CCMP") != -1) {
                    encryptionType = 5;
                } else if (ecf.indexOf("WPA-TKIP") != -1) {
                    encryptionType = 8;
                } else if (ecf.indexOf("WPA-CCMP") != -1) {
                    encryptionType = 9;
                }
            } else if (ecf.indexOf("WEP") != -1) {
                if (ecf.indexOf("WEP_OPEN") != -1) {
                    encryptionType = 2;
                } else if (ecf.indexOf("WEP_SHARED") != -1) {
                    encryptionType = 3;
                }
            }
        }

        return encryptionType;
    }

    /**
     * Must run after setContentView. It also creates the two broadcasters, which startSmartConfig
     * and stopConfig use without null checks.
     */
    private void initViews() {
        passwordArea = (LinearLayout) findViewById(R.id.wifi_config_password_area);
        configLayout = (RelativeLayout) findViewById(R.id.config_layout);
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        passwordEdit = (EditText) findViewById(R.id.wifi_config_password);
        displayPasswordButton = (ImageView) findViewById(R.id.display_password);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        ssidText = (TextView) findViewById(R.id.wifi_ssid);
        retryButton = (TextView) findViewById(R.id.retry);
        errorIcon = (TextView) findViewById(R.id.error_icon);

        TextView nextButton = (TextView) findViewById(R.id.wifi_config_next);
        nextButton.setOnClickListener(this);
        displayPasswordButton.setOnClickListener(this);
        // Next and retry share one click path in onClick.
        retryButton.setOnClickListener(this);

        linkIpc = new LinkIPC();
        smartConfigSender = new SmartConfigSender();
    }

    /**
     * The back arrow finishes with no result. The close image sets result 40004, which
     * onActivityResult also passes up when a child returns it.
     */
    private void initTitleBar() {
        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
        titleCenter.setText(getResources().getString(R.string.smartconfig_step1));
        titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setBackgroundResource(R.drawable.common_title_close);

        titleLeftImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiConfigActivity.this.finish();
            }
        });
        rightImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiConfigActivity.this.setResult(40004);
                finish();
            }
        });
    }

    /**
     * Shows the error panel without retry. The back arrow stays hidden, so onKeyDown keeps
     * swallowing Back and only the close image leaves.
     */
    private void showNotInitialized() {
        passwordArea.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        configLayout.setVisibility(View.GONE);
        titleLeftImage.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.GONE);

        errorIcon.setText(getResources().getString(R.string.device_init_not_init));
    }

    /**
     * Same panel as showNotInitialized, but with retry visible; retry goes back through onClick to
     * startConfig.
     */
    private void showConfigFailed() {
        passwordArea.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        configLayout.setVisibility(View.GONE);
        titleLeftImage.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        errorIcon.setText(getResources().getString(R.string.wifi_config_failed));
    }

    /**
     * Hiding the back arrow also marks the screen as busy for onKeyDown. The loading image's
     * background must be an AnimationDrawable or the cast throws.
     */
    private void startConfig() {
        passwordArea.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        configLayout.setVisibility(View.VISIBLE);
        titleLeftImage.setVisibility(View.INVISIBLE);

        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getBackground();
        drawable.start();

        startSmartConfig();
    }

    /**
     * Called from onResume, so the SSID refreshes after the user returns from system Wi-Fi
     * settings. When Wi-Fi is off, only a toast is shown and the old text stays.
     */
    private void updateSsid() {
        if (!(NetUtils.isWifiConnected(this))) {
            this.showToast(getResources().getString(R.string.smartconfig_msg_no_wifi));
        } else {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                return;
            }
            String ssid = info.getSSID();
            // WifiInfo.getSSID wraps UTF-8 names in double quotes, which are removed before
            // display and later comparison.
            ssid = ssid.replaceAll("\"", "");
            ssidText.setText(ssid);
        }
    }

    /**
     * Builds the payload from the displayed SSID and typed password. It then starts the tick loop
     * and both broadcasts.
     */
    private void startSmartConfig() {
        String ssid = ssidText.getText().toString();
        String password = passwordEdit.getText().toString();

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String ecf = "";
        ScanResult result = null;

        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();

            if (info != null && info.getSSID() != null) {
                String cSsid = info.getSSID().replaceAll("\"", "");

                // The scan list is searched only while the phone is still connected to the shown
                // SSID, and the first scan entry with that SSID is used.
                if (cSsid.equals(ssid)) {
                    List<ScanResult> results = wifiManager.getScanResults();

                    if (results != null) {
                        for (ScanResult r : results) {
                            String cSsidSr = r.SSID.replaceAll("\"", "");

                            if (cSsidSr.equals(ssid)) {
                                result = r;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Stays 0 with an empty capability string when no scan entry is found. This is distinct
        // from the 255 that getEncryptionType returns for unknown types.
        int encryption = 0;

        if (result != null) {
            encryption = getEncryptionType(result.capabilities);
            ecf = result.capabilities;
        }

        byte eb = (byte) encryption;

        // Lengths are byte counts in the platform default charset, cast to byte.
        byte ssidLength = (byte) ssid.getBytes().length;
        byte[] ssidBuffer = ssid.getBytes();

        byte passwordLength;

        // An empty password is sent as length 0 with no bytes following it.
        if (TextUtils.isEmpty(password)) {
            passwordLength = 0;
        } else {
            passwordLength = (byte) password.getBytes().length;
        }

        byte[] passwordBuffer;

        if (TextUtils.isEmpty(password)) {
            passwordBuffer = null;
        } else {
            passwordBuffer = password.getBytes();
        }

        byte serialLength = (byte) serialNumber.getBytes().length;
        byte[] serialBuffer = serialNumber.getBytes();

        // Layout: 16, encryption, SSID length, SSID, password length, password, serial length,
        // serial. SSID "home", no password and serial "AB12" give 1+1+1+4+1+4+1+4 = 17 bytes.
        // Fields totalling more than 255 bytes make put throw BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(255);
        buffer.put((byte) 16);
        buffer.put(eb);
        buffer.put(ssidLength);
        buffer.put(ssidBuffer);
        buffer.put(passwordLength);

        if (passwordBuffer != null) {
            buffer.put(passwordBuffer);
        }

        buffer.put(serialLength);
        buffer.put(serialBuffer);
        // flip sets the limit to the bytes written, so b receives exactly the payload and not the
        // whole 255-byte buffer.
        buffer.flip();

        byte[] b = new byte[buffer.limit()];
        buffer.get(b);

        // Reset before the search starts so invoke accepts a new match. The first run is posted at
        // once, and its tick count starts at 0.
        deviceFound = false;
        handler.post(this);
        smartConfigSender.start(ssid, password, ecf, serialNumber, this, handler);
        linkIpc.native_multi_start(b);
    }

    /**
     * Resets the tick counter in the image tag to 0 so the next run starts a fresh 60-tick window.
     * It is called from the handler and from onDestroy, and the search is stopped only if a handle
     * is held.
     */
    private void stopConfig() {
        loadingImage.setTag(0);
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getBackground();
        drawable.stop();
        loadingImage.clearAnimation();
        smartConfigSender.stop();
        linkIpc.native_multi_stop();
        this.handler.removeCallbacks(this);

        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_wifi_config);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Must be read before any click, because startSmartConfig and invoke dereference it.
        serialNumber = getIntent().getStringExtra("devSN");
        initViews();
        initTitleBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSsid();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 40004 result from DeviceInitActivity is passed up and closes this screen too. Any
        // other result returns to the password form with the back arrow visible, so Back works
        // again.
        if (requestCode == 100 && resultCode == 40004) {
            this.setResult(40004);
            this.finish();
        } else if (requestCode == 100) {
            passwordArea.setVisibility(View.VISIBLE);
            configLayout.setVisibility(View.GONE);
            titleLeftImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wifi_config_next:
            // Both buttons hide the keyboard, require Wi-Fi and restart configuration from the
            // current SSID and password.
            case R.id.retry:
                hideKeyboard();
                if (!(NetUtils.isWifiConnected(this))) {
                    this.showToast(getResources().getString(R.string.smartconfig_msg_no_wifi));
                } else {
                    startConfig();
                }
                break;
            case R.id.display_password:
                // The cursor position is saved and restored so it stays where it was after the
                // transformation method changes.
                int endIndex = passwordEdit.getSelectionStart();
                boolean shouldDisplay = displayPasswordButton.isSelected();

                // A selected button means the password is currently shown, so a tap masks it
                // again.
                if (shouldDisplay) {
                    displayPasswordButton.setSelected(false);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    displayPasswordButton.setSelected(true);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }

                Selection.setSelection(passwordEdit.getText(), endIndex);
                break;
            default:
                break;
        }
    }

    @Override
    public void invoke(DEVICE_NET_INFO_EX netInfo) {
        // Only the first matching report is handled per run.
        if (deviceFound) {
            return;
        }

        String sn = ByteUtils.bytesToString(netInfo.szSerialNo);

        // Only the search result's serial is upper-cased, so serialNumber must already be upper
        // case.
        if (serialNumber.equals(sn.toUpperCase())) {
            deviceFound = true;

            byte[] array = CommonUtils2.byteToBits(netInfo.byInitStatus);
            // The last element of the array built from byInitStatus decides the path: any value
            // other than 1 leads to the not-initialised panel.
            if (array[array.length - 1] != 1) {
                Message msg = handler.obtainMessage(3, array[array.length - 1]);
                handler.sendMessage(msg);
            } else {
                // Stored before the message is sent, because the handler reads deviceInfo when it
                // opens DeviceInitActivity.
                this.deviceInfo = netInfo;
                handler.obtainMessage(1).sendToTarget();
            }
        }
    }

    @Override
    public void run() {
        // The tick count is kept in the loading image's tag, which stopConfig resets to 0.
        int count = 0;

        if (loadingImage.getTag() != null) {
            count = (Integer) loadingImage.getTag();
        }

        // On counts 0, 5, 10 … 55 the search is stopped and started again, which is 12 restarts,
        // one every five seconds.
        if (count % 5 == 0) {
            if (searchHandle != 0) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }

            searchHandle = INetSDK.StartSearchDevices(this);
        }

        // The run with count 60 is the 61st call, about 60 seconds after the start. It reports the
        // timeout and does not reschedule itself.
        if (count == 60) {
            handler.obtainMessage(2).sendToTarget();
        } else {
            loadingImage.setTag(++count);
            handler.postDelayed(this, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Stops broadcasts, the tick loop and the SDK search before the activity is torn down, so
        // none of them outlive it.
        stopConfig();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hidden back arrow marks configuration or an error panel, and Back is swallowed
        // there.
        if (keyCode == KeyEvent.KEYCODE_BACK && titleLeftImage.getVisibility() == View.INVISIBLE) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
