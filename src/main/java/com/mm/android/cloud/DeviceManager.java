/*
 * Interface, extending Initializable, that declares account and device operations: login, logout
 * and password checks by phone; device add, check, modify, pause, restore, remove, replace and
 * sync by an AccountVerification; third-party bind and unbind; and location and stream settings.
 * Most operations take a Handler and return void, so their outcome is not available from the call
 * itself. The getters and isOnline and isLoggedIn answer directly.
 */
package com.mm.android.cloud;

import android.os.Handler;

import com.mm.android.mobilecommon.base.Initializable;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.entity.account.DeviceInfo;

public interface DeviceManager extends Initializable {
    void addDevice(AccountVerification accountVerification, Handler handler);

    void addDeviceWithName(AccountVerification accountVerification, String name, Handler handler);

    /**
     * bindDevice and unbindDevice take the same pair of third-party type and access token.
     */
    void bindDevice(AccountVerification.ThirdPartyType thirdPartyType, String accessToken, Handler handler);

    void changePassword(String phone, String oldPassword, String newPassword, Handler handler);

    void checkDevice(AccountVerification accountVerification, Handler handler);

    void disconnect();

    DeviceInfo getCurrentDevice();

    String getToken();

    String getUsername();

    String getAppKey();

    String getServerAddress();

    String getNickname();

    long getTimestamp();

    String getRegion();

    boolean isOnline();

    boolean isLoggedIn();

    void login(String phone, Handler handler);

    void logout(Handler handler);

    void modifyDevice(AccountVerification accountVerification, Handler handler);

    void verifyPassword(String phone, String password, Handler handler);

    void pauseDevice(AccountVerification accountVerification, Handler handler);

    void refresh(Handler handler);

    void removeDevice(AccountVerification accountVerification, Handler handler);

    void replaceDevice(AccountVerification accountVerification, AccountVerification replacement, Handler handler);

    void reset();

    void restoreDevice(AccountVerification accountVerification, Handler handler);

    void saveCredentials(String username, String password);

    /**
     * Unlike setLocation, this variant also carries a phone, a region and an isPlug flag alongside
     * the coordinates.
     */
    void setCloudLocation(String phone, String region, double latitude, double longitude, boolean isPlug, Handler handler);

    void setLocation(double latitude, double longitude, Handler handler);

    void setStreamType(int channelId, int streamType, Handler handler);

    void syncDevice(AccountVerification accountVerification, Handler handler);

    void unbindDevice(AccountVerification.ThirdPartyType thirdPartyType, String accessToken, Handler handler);
}
