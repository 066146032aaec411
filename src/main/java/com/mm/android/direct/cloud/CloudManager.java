package com.mm.android.direct.cloud;

import android.content.Context;

import com.cloud.saas.saassdk.LCSDK_Login;
import com.cloud.saas.saassdk.LCSDK_RestApi;

/**
 * Starts the cloud side of the app: the P2P login service and the REST client. init at start
 * sets up the P2P service; init(context, true) after a session resumes also connects its devices
 * again. The certificate path is the pem copied from the assets for the TLS connections.
 */
public class CloudManager {
    private static final CloudManager INSTANCE = new CloudManager();
    private Context context;
    private String certificatePath;

    public static CloudManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        init(context, false);
    }

    public void init(Context context, boolean reconnect) {
        this.context = context.getApplicationContext();
        LCSDK_RestApi.getInstance();
        if (reconnect) {
            LCSDK_Login.getInstance().reConnectAll();
        }
    }

    public void setCertificatePath(String path) {
        this.certificatePath = path;
    }
}
