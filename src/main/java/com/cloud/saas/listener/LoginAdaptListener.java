package com.cloud.saas.listener;

import com.cloud.saas.saassdk.LCSDK_LoginListener;

import java.util.Observable;
import java.util.Observer;

/**
 * Lets an LCSDK_LoginListener sit in the login observer queue: each notification is handed on
 * to it.
 */
public class LoginAdaptListener implements Observer {
    private final LCSDK_LoginListener listener;

    public LoginAdaptListener(LCSDK_LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (listener != null) {
            listener.onLoginResult(data);
        }
    }
}
