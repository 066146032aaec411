/*
 * Turns connectivity broadcasts into EventBus ChannelCommand posts. A connected, available mobile
 * or Wi-Fi network posts "Connect". Any other state, for any network type, posts "DisConnect".
 */
package com.mm.android.direct.gdmssphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mm.android.dahua.utility.LogHelper;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeForAppReceiver extends BroadcastReceiver {

    /**
     * Gives the Chinese log label for mobile or Wi-Fi and an empty string for any other type. It
     * is only used in log text.
     */
    private String getNetworkName(int type) {
        String name = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            name = "移动手机数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            name = "WIFI网络";
        }
        return name;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The Wi-Fi state actions that MyApplication also registers for arrive here but are
        // ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                return;
            }
            NetworkInfo.State state = networkInfo.getState();
            // A connected network of another type, such as Ethernet, posts nothing. A disconnect
            // of any type still posts "DisConnect".
            if (NetworkInfo.State.CONNECTED == state && networkInfo.isAvailable()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    LogHelper.d("blue", getNetworkName(networkInfo.getType()) + " 连上", null);
                    EventBus.getDefault().post(new ChannelCommand("Connect"));
                }
            } else {
                LogHelper.d("blue", getNetworkName(networkInfo.getType()) + " 断开", null);
                EventBus.getDefault().post(new ChannelCommand("DisConnect"));
            }
        }
    }
}
