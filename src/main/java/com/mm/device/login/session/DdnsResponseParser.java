/*
 * Turns an XML DDNS query response into DeviceInfo objects and returns the response's error code.
 * parseResponse trims the text to its <return> element, registers android.sax listeners and runs
 * Xml.parse. The text listeners of each <list> child copy values into instance fields. The <list>
 * end listener then builds the device from those fields, adds it to the caller's list and clears
 * them with reset. These fields live on one shared instance, so each entry's values are used and
 * cleared before the next <list> is read.
 */
package com.mm.device.login.session;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.mm.device.DeviceInfo;
import com.mm.util.crypto.CryptoUtil;
import com.mm.util.crypto.KeyDerivation;
import com.mm.util.text.StringEncoder;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.xml.sax.Attributes;

public class DdnsResponseParser {
    /**
     * Created on the first getInstance call and returned on every later call, so all callers share
     * the parse fields below.
     */
    private static DdnsResponseParser instance;
    /**
     * Holds the <errorCode> value parseResponse returns; it is set to -1 when a <return> element
     * starts.
     */
    private int errorCode = -1;
    /**
     * Per-entry scratch values filled by the text listeners of the current <list> element and
     * cleared by reset once that entry is added.
     */
    private String domainName;
    private String port;
    private String userName;
    private String password;
    private String devSequence;
    private String deviceName;
    /**
     * Device being built for the current <list> entry; a new one is created each time an entry
     * starts.
     */
    private DeviceInfo device;

    private DdnsResponseParser() {
    }

    public static DdnsResponseParser getInstance() {
        if (null == instance) {
            instance = new DdnsResponseParser();
        }
        return instance;
    }

    /**
     * Clears the per-entry fields so a tag missing from one entry cannot pick up the previous
     * entry's value; errorCode is not touched.
     */
    private void reset() {
        devSequence = null;
        domainName = null;
        port = null;
        userName = null;
        password = null;
        deviceName = null;
        device = null;
    }

    /*
    * Parses a <return> document holding an <errorCode> and <list> entries
    * with domainName, devname, port, loginUserName, loginUserPassword and
    * devSequence; every entry is added to deviceList as a DeviceInfo.
    */
    public int parseResponse(String response, List<DeviceInfo> deviceList, final int ddnsType) {
        // Null input, or input without both <return> and </return>, yields -1 before any parsing.
        if (null == response || response.contains("<return>") == false) {
            return -1;
        }
        if (response.contains("</return>") == false) {
            return -1;
        }

        int startResultIndex = response.indexOf("<return>");
        int endResultIndex = response.indexOf("</return>");
        if (startResultIndex == -1) {
            return -1;
        } else {
            if (endResultIndex == -1) {
                return -1;
            } else {
                // Keeps only the return element and drops text around it, e.g.
                // "hdr<return>...</return>tail" becomes "<return>...</return>", so the parser sees
                // a single root.
                response = response.substring(startResultIndex, endResultIndex + "</return>".length());
            }
        }

        //handle result
        RootElement returnElement = new RootElement("return");
        Element errorCodeResult = returnElement.getChild("errorCode");
        Element deviceListResult = returnElement.getChild("list");

        returnElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Clearing the code at the start of each parse keeps a value from an earlier call
                // from being returned.
                errorCode = -1;
            }
        });

        errorCodeResult.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                // Integer.valueOf throws on non-numeric text; the exception leaves Xml.parse, is
                // caught below and makes the call return -1.
                errorCode = Integer.valueOf(s);
            }
        });

        deviceListResult.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                device = new DeviceInfo();
            }
        });

        Element domainNameResult = deviceListResult.getChild("domainName");
        domainNameResult.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                domainName = s;
            }
        });

        Element deviceNameResult = deviceListResult.getChild("devname");
        deviceNameResult.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                deviceName = s;
            }
        });

        Element portResult = deviceListResult.getChild("port");
        portResult.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                port = s;
            }
        });

        Element userNameResult = deviceListResult.getChild("loginUserName");
        userNameResult.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                userName = s;
            }
        });
        Element passwordResult = deviceListResult.getChild("loginUserPassword");
        passwordResult.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                password = s;
            }
        });
        Element devSequenceResult = deviceListResult.getChild("devSequence");
        devSequenceResult.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                devSequence = s;
            }
        });

        deviceListResult.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // The serial starts as domainName and is then adjusted by ddnsType, which is also
                // stored as the device state.
                device.setSn(domainName);
                device.setState(ddnsType);

                switch (ddnsType) {
                    case 1:
                        // The suffix is appended only when missing, e.g. type 1 with domainName
                        // "cam7" gives "cam7.ddns-a.example", while "cam7.ddns-a.example" stays as
                        // it is.
                        if (!domainName.endsWith(".ddns-a.example")) {
                            device.setSn(device.getSn() + ".ddns-a.example");
                        }
                        break;
                    case 2:
                        if (!domainName.endsWith(".ddns-b.example")) {
                            device.setSn(device.getSn() + ".ddns-b.example");
                        }
                        break;
                    case 0:
                    case 4:
                        // For types 0 and 4 the serial comes from devSequence, and the username
                        // and password fields receive encrypted text that is decrypted below.
                        device.setSn(devSequence);
                        device.setUsername(userName);
                        device.setPassword(password);
                        break;
                    // Any other type keeps domainName as the serial and sets no credentials.
                    default:
                        break;
                }

                // An empty or "anyType{}" name falls back to the serial, e.g. type 1 with
                // domainName "cam7" gives the name "cam7.ddns-a.example".
                if (deviceName.equals("anyType{}") || deviceName.trim().length() == 0) {
                    deviceName = device.getSn();
                }
                device.setDeviceName(deviceName);
                device.setPort(port);

                try {
                    // One key is derived from the upper-cased devSequence plus a fixed suffix, and
                    // it decrypts both the username and the password after each is decoded by
                    // StringEncoder.
                    byte[] echos = CryptoUtil.makeKey(KeyDerivation
                            .derive(devSequence.toUpperCase() + "KEY_SUFFIX_PLACEHOLDER"));
                    String key = new String(echos, "UTF-8");
                    echos = CryptoUtil.decrypt(StringEncoder.decode(device.getUsername()), key);
                    String name = new String(echos, "UTF-8");
                    device.setUsername(name);
                    echos = CryptoUtil.decrypt(StringEncoder.decode(device
                            .getPassword()), key);
                    String pwd = new String(echos, "UTF-8");
                    device.setPassword(pwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without devSequence nothing can be decrypted, so username and password are blanked.
                if (devSequence == null) {
                    device.setUsername("");
                    device.setPassword("");
                }
                // Entries are added only after all their child tags have been read.
                deviceList.add(device);
                reset();
            }
        });

        try {
            // Parsing is synchronous, so every listener above runs inside this call; if it fails,
            // -1 is returned but entries added before the error stay in deviceList.
            Xml.parse(new ByteArrayInputStream(response.getBytes("utf-8")),
                    Xml.Encoding.UTF_8, returnElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Returns the <errorCode> value, or -1 if the document held none.
        return errorCode;
    }
}
