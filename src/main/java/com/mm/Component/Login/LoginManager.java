package com.mm.Component.Login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.Component.NameSolution.DeviceLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one device session per device id. A login reuses an open session; release gives a use
 * back and keeps the session for the next user; logout closes it. Each login gets a handle of its
 * own for the session, so a user that clears its handle (a talk that stops) leaves the others
 * theirs.
 */
public class LoginManager {
    private static LoginManager instance;
    private final List<ILoginListener> listeners = new ArrayList<>();
    private final Map<String, LoginHandle> sessions = new HashMap<>();
    private final Map<String, Integer> uses = new HashMap<>();

    public static synchronized LoginManager instance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void attachListener(ILoginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Serial logins (types 0 and 3) reach the device by its serial number, domain logins (types 1
     * and 2) by the domain or address. The listeners may still refuse a device that answered.
     */
    public synchronized LoginHandle login(DeviceLoginInfo info, String address) {
        LoginHandle open = sessions.get(info.deviceID);
        if (open != null) {
            uses.put(info.deviceID, uses.get(info.deviceID) + 1);
            return copy(open);
        }
        LoginHandle loginHandle = new LoginHandle();
        loginHandle.deviceId = info.deviceID;
        NET_DEVICEINFO_Ex deviceInfo = new NET_DEVICEINFO_Ex();
        Integer error = new Integer(0);
        loginHandle.handle = INetSDK.LoginEx2(address, info.port, info.user, info.passWord, 0, null, deviceInfo, error);
        if (loginHandle.handle == 0) {
            loginHandle.errorCode = INetSDK.GetLastError();
            return loginHandle;
        }
        loginHandle.channelNumber = deviceInfo.nChanNum;
        loginHandle.alarmInNumber = deviceInfo.nAlarmInPortNum;
        loginHandle.alarmOutNumber = deviceInfo.nAlarmOutPortNum;
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.deviceId = info.deviceID;
        loginInfo.devicePort = info.port;
        for (ILoginListener listener : new ArrayList<>(listeners)) {
            if (!listener.onDeviceRealLogin(loginInfo, loginHandle, info.deviceID)) {
                INetSDK.Logout(loginHandle.handle);
                loginHandle.handle = 0;
                return loginHandle;
            }
        }
        sessions.put(info.deviceID, loginHandle);
        uses.put(info.deviceID, 1);
        return copy(loginHandle);
    }

    private static LoginHandle copy(LoginHandle session) {
        LoginHandle handle = new LoginHandle();
        handle.handle = session.handle;
        handle.deviceId = session.deviceId;
        handle.errorCode = session.errorCode;
        handle.leftLogTimes = session.leftLogTimes;
        handle.channelNumber = session.channelNumber;
        handle.alarmInNumber = session.alarmInNumber;
        handle.alarmOutNumber = session.alarmOutNumber;
        handle.dvrType = session.dvrType;
        return handle;
    }

    public synchronized void release(String deviceId) {
        Integer count = uses.get(deviceId);
        if (count != null && count > 0) {
            uses.put(deviceId, count - 1);
        }
    }

    public synchronized void logout(String deviceId) {
        LoginHandle loginHandle = sessions.remove(deviceId);
        uses.remove(deviceId);
        if (loginHandle == null) {
            return;
        }
        for (ILoginListener listener : new ArrayList<>(listeners)) {
            listener.onBeforeLogout(deviceId);
        }
        INetSDK.Logout(loginHandle.handle);
    }

    public synchronized void logoutAllDevice() {
        for (String deviceId : new ArrayList<>(sessions.keySet())) {
            logout(deviceId);
        }
    }
}
