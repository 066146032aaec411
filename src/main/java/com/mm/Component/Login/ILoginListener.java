package com.mm.Component.Login;

public interface ILoginListener {
    /** Returning false refuses the login; loginHandle.errorCode then says why. */
    boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle loginHandle, String deviceId);

    void onBeforeLogout(String deviceId);

    void onDisConnect(String deviceId, int port, String address);
}
