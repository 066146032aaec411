// Stands in for the native name-solution library behind INameSolution: a device handle for a
// serial number or an address comes from the stand-in device (com.company.NetSDK), through the
// app's own LoginManager. Its serial and the cloud serials it is also registered under
// (cloudSerials in device.properties) are solved to its address; it is online only on the P2P
// servers its p2pServers setting names.
package com.mm.shadows;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(INameSolution.class)
public class ShadowINameSolution {

    private static boolean listed(String key, String value) {
        for (String item : INetSDK.setting(key).split(",")) {
            if (!item.trim().isEmpty() && item.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** Serial logins (types 0 and 3) are solved to the stand-in device's address when the serial is one of its own. */
    @Implementation
    protected LoginHandle GetDeviceHandle(DeviceLoginInfo info, char[] realIp) {
        String address = info.LoginDeviceType == 1 || info.LoginDeviceType == 2 ? info.domain : info.deviceSequence;
        if (address != null && (address.equalsIgnoreCase(INetSDK.setting("serial")) || listed("cloudSerials", address))) {
            address = INetSDK.setting("address");
            // solved by serial, the device is reached on its own port whatever port the record holds
            info.port = Integer.parseInt(INetSDK.setting("port"));
        }
        if (address != null && realIp != null) {
            address.getChars(0, Math.min(address.length(), realIp.length), realIp, 0);
        }
        return LoginManager.instance().login(info, address);
    }

    /** 0 means online, as the callers read it: the stand-in device's serial on a server it is registered on. */
    @Implementation
    protected int isDeviceOnline(String sn, String server) {
        return sn != null && sn.equalsIgnoreCase(INetSDK.setting("serial")) && listed("p2pServers", server) ? 0 : -1;
    }
}
