// Stands in for the native name-solution library behind INameSolution: a device handle for a
// serial number or an address comes from the stand-in device (com.company.NetSDK), through the
// app's own LoginManager. Its serial, the cloud serials it is also registered under (cloudSerials
// in device.properties), the devices of the cloud account stand-in and those of the DDNS account
// (stubs/ddns-account.properties) are solved to its address; it is online only on the P2P servers
// its p2pServers setting names. GetDeviceList answers the DDNS account's devices for its user and
// password (account-based services send the password as PasswordEncryptor gives it); the device
// login fields go as plain text, as no key of the service can be had here.
package com.mm.shadows;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.util.crypto.PasswordEncryptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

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

    private static Properties ddns() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("ddns.account.settings", "stubs/ddns-account.properties"))) {
            p.load(in);
        } catch (Exception e) {
            // no DDNS account
        }
        return p;
    }

    /** The number of the DDNS device with that serial or domain (a domain may carry its service's suffix), 0 for none. */
    private static int ddnsDevice(Properties p, String address) {
        for (int i = 1; i <= Integer.parseInt(p.getProperty("device.count", "0")); i++) {
            String domain = p.getProperty("device." + i + ".domain", "");
            if (address.equalsIgnoreCase(p.getProperty("device." + i + ".sn")) || address.equalsIgnoreCase(domain)
                    || address.toLowerCase().startsWith(domain.toLowerCase() + ".")) {
                return i;
            }
        }
        return 0;
    }

    static boolean solved(String address) {
        return address.equalsIgnoreCase(INetSDK.setting("serial")) || listed("cloudSerials", address)
                || Easy4IpComponentApi.instance().CheckDeviceInfo(address, "").contains("\"DevExist\":\"true\"")
                || ddnsDevice(ddns(), address) > 0;
    }

    /** Serial logins (types 0 and 3) and DDNS domains are solved to the stand-in device's address when the device is one it stands for. */
    @Implementation
    protected LoginHandle GetDeviceHandle(DeviceLoginInfo info, char[] realIp) {
        String address = info.LoginDeviceType == 1 || info.LoginDeviceType == 2 ? info.domain : info.deviceSequence;
        if (address != null && solved(address)) {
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

    /**
     * The DDNS account's devices as the service answers them: errorCode 0 with a list entry per
     * device, 1 when it has none, 2 for a wrong user or password.
     */
    @Implementation
    protected String GetDeviceList(String server, String username, String passwd) {
        Properties p = ddns();
        String password = p.getProperty("account.password", "");
        if (username == null || !username.equals(p.getProperty("account.user"))
                || !(password.equals(passwd) || PasswordEncryptor.encrypt(password).equals(passwd))) {
            return "<return><errorCode>2</errorCode></return>";
        }
        int count = Integer.parseInt(p.getProperty("device.count", "0"));
        StringBuilder xml = new StringBuilder("<return><errorCode>").append(count == 0 ? 1 : 0).append("</errorCode>");
        for (int i = 1; i <= count; i++) {
            String k = "device." + i + ".";
            xml.append("<list><domainName>").append(p.getProperty(k + "domain")).append("</domainName><devname>")
                    .append(p.getProperty(k + "name")).append("</devname><port>").append(p.getProperty(k + "port"))
                    .append("</port><loginUserName>").append(p.getProperty(k + "user")).append("</loginUserName><loginUserPassword>")
                    .append(p.getProperty(k + "password")).append("</loginUserPassword><devSequence>")
                    .append(p.getProperty(k + "sn")).append("</devSequence></list>");
        }
        return xml.append("</return>").toString();
    }
}
