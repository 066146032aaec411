/*
 * Runs the second step of soft-AP device setup. It shows which Wi-Fi network the phone is on,
 * keeps that text current through a connectivity broadcast receiver, and lets the user open the
 * system Wi-Fi settings or go on. The receiver is registered in onCreate and unregistered in
 * onDestroy, and each change calls onNetworkChanged, which reruns updateCurrentWifiText on the UI
 * thread. That method also stores the cleaned SSID in a field that the Next button checks. When
 * the SSID is non-empty, the DHCP gateway address is formatted as dotted text and handed to step 3
 * under deviceIP.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;

public class DeviceSoftAPStep2SetWifiFragment extends BaseFragment implements View.OnClickListener, NetworkChangeReceiver.NetworkStateListener {
    private NetworkChangeReceiver networkReceiver;
    private TextView currentWifiText;
    /**
     * Holds the SSID with quotes removed, or an empty string when no network name is known. It is
     * set only by updateCurrentWifiText and read by onClick to block Next.
     */
    private String ssid;//WiFi名称

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_soft_ap_step2_setwifi, container, false);
        // The text view must be looked up here, before refreshWifi, because updateCurrentWifiText
        // writes into it.
        initViews(rootView);
        refreshWifi();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy ties the receiver to the
        // fragment's whole lifetime rather than to its view.
        registerWifiReceiver();
    }

    /**
     * 初始化布局控件
     *
     * @param rootView 子布局
     */
    private void initViews(View rootView) {
        //返回按钮
        View titleLayout = rootView.findViewById(R.id.deivce_soft_ap_step2_setwifi_title);
        TextView centerText = (TextView) titleLayout.findViewById(R.id.title_center);
        centerText.setText(R.string.device_soft_ap_config);
        ImageView backButton = (ImageView) titleLayout.findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_manage_back_btn);
        backButton.setOnClickListener(this);
        //两个按钮
        View goWifiConifig = rootView.findViewById(R.id.deivce_soft_ap_step2_setwifi_go_wifi_config);
        TextView goNext = (TextView) rootView.findViewById(R.id.deivce_soft_ap_step2_setwifi_wifi_connected_next);
        goWifiConifig.setOnClickListener(this);
        goNext.setOnClickListener(this);
        //热点照片
        ImageView hotspotImg = (ImageView) rootView.findViewById(R.id.alarmbox_step2_hotspot);
        // The host must be a DeviceSoftAPActivity for this cast to work. Only the DOOR module
        // swaps the hotspot picture, and every other module keeps the picture set by the layout.
        String moduleName = ((DeviceSoftAPActivity) getActivity()).getModuleName();
        if ("DOOR".equals(moduleName)) {
            hotspotImg.setImageResource(R.drawable.vto_body_vto_hotspot);
        }
        //Wifi信息
        currentWifiText = (TextView) rootView.findViewById(R.id.deivce_soft_ap_step2_setwifi_current_wifi);
    }

    private void showFragment(BaseFragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, fragment);
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state; the swap is not kept if that saved state is restored later.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 注册网络变化的监听器
     */
    private void registerWifiReceiver() {
        if (getActivity() != null) {
            ((DeviceSoftAPActivity) getActivity()).setCurrentFragment(this);
        }
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
        networkReceiver.setListener(this);
    }

    private void refreshWifi() {
        updateCurrentWifiText();
    }

    /**
     * 进入第一步引导页面
     */
    private void showGuideFragment() {
        DeviceSoftAPStep1GuideFragment fragment = new DeviceSoftAPStep1GuideFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    private void updateCurrentWifiText() {
        // Connection state and SSID are read separately. A non-connected state writes the no-Wi-Fi
        // text first, but the SSID check below still runs and decides the final text.
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // wifi未连接的情况
        if (wifiInfo.getState() != NetworkInfo.State.CONNECTED) {
            currentWifiText.setText(getString(R.string.device_soft_ap_current_wifi) + getString(R.string.device_soft_ap_step2_no_wifi_state));
        }
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        ssid = "";
        if (info != null) {
            // getSSID wraps a readable name in double quotes, so a raw value of "Home" in quotes
            // becomes Home here, and replaceAll drops every quote character.
            ssid = info.getSSID().replaceAll("\"", "");
        }
        // Android reports <unknown ssid> when the name cannot be read, so that value is treated
        // the same as having no network.
        if (ssid.equals("<unknown ssid>")) {
            ssid = "";
        }
        //设备未连接网络的情况
        if ("".equals(ssid)) {
            currentWifiText.setText(getString(R.string.device_soft_ap_current_wifi) + getString(R.string.device_soft_ap_step2_no_wifi_state));
        } else {
            currentWifiText.setText(getString(R.string.device_soft_ap_current_wifi) + ssid);
        }
    }

    @Override
    public void onNetworkChanged() {
        if (getActivity() != null) {
            // Posting through runOnUiThread keeps the view update on the main thread, and the null
            // check skips the update once the fragment has no activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCurrentWifiText();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // The listener is cleared as well, so a broadcast that is still pending no longer
            // reaches this fragment.
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void handleHostMessage(Message msg) {

    }

    public String getGatewayIp() {
        // DhcpInfo.gateway stores the first octet in the lowest byte, so the bytes are read from
        // low to high: 0x0101A8C0 gives 192.168.1.1. An empty string is returned when no DHCP info
        // is available.
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getDhcpInfo() == null) {
            return "";
        }
        long ipAddress = wifiManager.getDhcpInfo().gateway;
        return new StringBuffer().append(String.valueOf((int) (ipAddress & 0xff))).append('.')
                .append(String.valueOf((int) ((ipAddress >> 8) & 0xff))).append('.')
                .append(String.valueOf((int) ((ipAddress >> 16) & 0xff))).append('.')
                .append(String.valueOf((int) ((ipAddress >> 24) & 0xff))).toString();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly are dropped before any action, so a double tap cannot push
        // two fragments.
        if (CommonUtils3.isFastTap()) {
            return;
        }
        BaseFragment fragment;
        switch (v.getId()) {
            //点击返回第一页
            case R.id.title_left_image:
                showGuideFragment();
                break;
            case R.id.deivce_soft_ap_step2_setwifi_go_wifi_config:
                // 跳转至Wifi设置页面
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Request code 99 is passed along but no result is read here; the Wi-Fi text
                // refreshes through the connectivity receiver when the user comes back.
                startActivityForResult(intent, 99);
                break;
            case R.id.deivce_soft_ap_step2_setwifi_wifi_connected_next:
                // An empty SSID means no Wi-Fi name was found, so Next stops here and shows a
                // toast.
                if ("".equals(ssid)) {
                    showToastResource(R.string.device_soft_ap_step2_no_wifi);
                    return;
                }
                Bundle bundle = new Bundle();
                String ip = getGatewayIp();
                // Step 3 keeps this bundle and adds to it, so deviceIP reaches step 4, which
                // connects to that address.
                bundle.putString("deviceIP", ip);
                fragment = new DeviceSoftAPStep3EditInfoFragment();
                fragment.setArguments(bundle);
                showFragment(fragment);
            default:
                break;
        }
    }
}
