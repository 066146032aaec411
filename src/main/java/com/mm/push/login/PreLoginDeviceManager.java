/*
 * Picks stored devices for early login and hands them to INameSolution, through a lazily created
 * singleton.
 */
package com.mm.push.login;

import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class PreLoginDeviceManager {
    private static PreLoginDeviceManager instance;

    public static PreLoginDeviceManager getInstance() {
        if (instance == null) {
            instance = new PreLoginDeviceManager();
        }
        return instance;
    }

    // Hands at most five devices in state 0 or 4 to the name solution for pre-login
    public void loadPreLoginDevices() {
        // Type 0 devices are read decrypted, and their list order decides which devices make the
        // cap.
        List<DeviceInfo> devices = DeviceDao2.getInstance().getDecryptedDevicesByType(0);
        List<DeviceLoginInfo> loginDevices = new ArrayList<>();
        for (DeviceInfo deviceInfo : devices) {
            // The cap is checked before each device, so the list never exceeds five and later
            // devices are not read.
            if (loginDevices.size() >= 5) {
                break;
            }
            int state = deviceInfo.getState();
            // Devices in other states are skipped without counting toward the cap.
            if (state == 0 || state == 4) {
                loginDevices.add(DeviceLoginHelper.getInstance().createLoginInfo(deviceInfo));
            }
        }
        INameSolution.instance().setPreLoginDevice(loginDevices);
    }
}
