package com.mm.android.direct.gdmssphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for connectivity changes by the Wi-Fi setup screens; passes each change on to the
 * screen's listener.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkStateListener {
        void onNetworkChanged();
    }

    private NetworkStateListener listener;

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNetworkChanged();
        }
    }
}
