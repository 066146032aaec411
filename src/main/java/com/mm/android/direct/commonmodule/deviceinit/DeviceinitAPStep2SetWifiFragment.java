/*
 * Shows the device's access-point Wi-Fi setup step. It tells the user which Wi-Fi network the
 * phone is on, opens the system Wi-Fi settings on request, and only lets them go on to the device
 * search once a network name is known. A connectivity broadcast receiver is registered in onCreate
 * and unregistered in onDestroy. Its listener callback re-reads the current SSID on the UI thread,
 * so the shown network name and the currentSsid field stay current while the user switches
 * networks in settings.
 */
package com.mm.android.direct.commonmodule.deviceinit;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;

public class DeviceinitAPStep2SetWifiFragment extends BaseFragment
        implements OnClickListener, NetworkChangeReceiver.NetworkStateListener {
    /**
     * Created and registered in onCreate and unregistered in onDestroy; it calls onNetworkChanged
     * through the listener set on it.
     */
    private NetworkChangeReceiver networkReceiver;
    /**
     * Holds the phone's current Wi-Fi SSID without quotes, or "" when there is none;
     * updateWifiText sets it and the Next handler reads it.
     */
    private String currentSsid;

    @Override
    public void handleHostMessage(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before any view exists, lets network changes refresh the label from
        // the very first connectivity broadcast after the view is built.
        registerNetworkReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_init_ap_step2_setwifi, container, false);
        initViews(view);
        // Fills in the current-network label as soon as the view is inflated, so it does not wait
        // for the first connectivity broadcast.
        refreshWifiInfo();
        return view;
    }

    private void initViews(View view) {
        View titleView = view.findViewById(R.id.deivce_init_ap_step2_setwifi_title);
        TextView title = (TextView) titleView.findViewById(R.id.title_center);
        title.setText(R.string.device_soft_ap_config);
        ImageView backButton = (ImageView) titleView.findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_manage_back_btn);
        backButton.setOnClickListener(this);
        View gowifiConfig = view.findViewById(R.id.deivce_init_ap_step2_setwifi_go_wifi_config);
        TextView next = (TextView) view.findViewById(R.id.deivce_init_ap_step2_setwifi_wifi_connected_next);
        gowifiConfig.setOnClickListener(this);
        next.setOnClickListener(this);
        currentWifiText = (TextView) view.findViewById(R.id.deivce_init_ap_step2_setwifi_current_wifi);

        ImageView img = (ImageView) view.findViewById(R.id.alarmbox_step2_hotspot);
        // The layout's default image is kept only when the host activity reports that the flow
        // came from an alarm box; otherwise the other hotspot picture is used.
        if (!((DeviceInitAPActivity) getActivity()).isFromAlarmBox()) {
            img.setImageResource(R.drawable.vto_body_vto_hotspot);
        }
    }

    private void registerNetworkReceiver() {
        if (getActivity() != null) {
            ((DeviceInitAPActivity) getActivity()).setCurrentFragment(this);
        }
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The listener is attached right after registration; until then a broadcast reaching the
        // receiver has no listener to forward to.
        getActivity().registerReceiver(networkReceiver, filter);
        networkReceiver.setListener(this);
    }

    private void switchFragment(BaseFragment newFragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.device_init_ap_content, newFragment);
        // commitAllowingStateLoss keeps a back tap that lands after the activity has saved its
        // state from throwing, at the cost of that transaction possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // A tap that CommonUtils3.isFastTap() reports as too quick is dropped, so a double tap
        // cannot, for example, launch two settings screens.
        if (CommonUtils3.isFastTap()) {
            return;
        }

        switch (v.getId()) {
            case R.id.deivce_init_ap_step2_setwifi_go_wifi_config:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // The user joins the network in system settings; the label updates through the
                // connectivity receiver rather than a result callback.
                startActivityForResult(intent, 99);
                break;

            case R.id.deivce_init_ap_step2_setwifi_wifi_connected_next:
                // An empty SSID, which includes the "<unknown ssid>" case, blocks the step with a
                // toast; any other value hands control to the host activity's startSearch().
                if ("".equals(currentSsid)) {
                    showToastResource(R.string.device_soft_ap_step2_no_wifi);
                } else {
                    ((DeviceInitAPActivity) getActivity()).startSearch();
                }
                break;

            case R.id.title_left_image:
                // Back goes to step 1 by replacing this fragment in the shared content container,
                // not by popping a back stack.
                switchFragment(new DeviceInitAPStep1GuideFragment());
                break;

            default:
                break;
        }
    }

    private void refreshWifiInfo() {
        updateWifiText();
    }

    /**
     * Assigned in initViews, so updateWifiText must not run before onCreateView has inflated the
     * layout.
     */
    private TextView currentWifiText;

    private void updateWifiText() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Shows the no-Wi-Fi label early; the SSID check below then writes the label again either
        // way.
        if (mWiFiNetworkInfo.getState() != NetworkInfo.State.CONNECTED) {
            currentWifiText.setText(getString(R.string.device_soft_ap_current_wifi)
                    + getString(R.string.device_soft_ap_step2_no_wifi_state));
        }

        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wiFiInfo = wm.getConnectionInfo();
        currentSsid = "";
        if (wiFiInfo != null) {
            currentSsid = wiFiInfo.getSSID();
            // Android reports SSIDs in double quotes, so "\"HomeNet\"" becomes HomeNet here.
            currentSsid = currentSsid.replaceAll("\"", "");
        }
        // "<unknown ssid>" is what Android reports when the name cannot be read, and it is treated
        // the same as no network.
        if (currentSsid.equals("<unknown ssid>")) {
            currentSsid = "";
        }
        if ("".equals(currentSsid)) {
            currentWifiText.setText(
                    getString(R.string.device_soft_ap_current_wifi) + getString(R.string.device_soft_ap_step2_no_wifi_state));
        } else {
            currentWifiText.setText(getString(R.string.device_soft_ap_current_wifi) + currentSsid);
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Unregistering and clearing the listener happen only while attached; getActivity()
            // returning null skips both.
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkChanged() {
        if (getActivity() != null) {
            // The broadcast callback may not run on the main thread, so the TextView update is
            // posted to the UI thread, and it is skipped once the fragment is detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateWifiText();
                }
            });
        }
    }
}
