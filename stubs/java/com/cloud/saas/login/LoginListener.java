// Stand-in for the SaaS P2P login library's listener hub (the library can't be had): the
// observers added hear of each device state change.
package com.cloud.saas.login;

import java.util.Observable;

public class LoginListener extends Observable {
    private static final LoginListener INSTANCE = new LoginListener();

    public static LoginListener getInstance() {
        return INSTANCE;
    }
}
