/*
 * Registers, configures and removes a device's mobile push notification through INetSDK calls
 * keyed by a login handle. The subscription methods copy app values and a map from event key to
 * channel list into SDK input structs. deleteConfig and sendNotificationConfig instead send JSON
 * bodies built by DeleteConfigRequest, SetConfigRequest or PushConfigBuilder through
 * TransmitInfoForWeb. The two setXxxSubscribe methods take the push server from OEMMoudle
 * defaults, replaced by a named entry in the AppSession push server list when one exists. Boolean
 * methods return the SDK result, and int methods return 0 on success or INetSDK.GetLastError()
 * otherwise.
 */
package com.mm.push.config;

import android.annotation.SuppressLint;

import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_IN_ENABLE_PUSH_MOBILE_PUSHER;
import com.company.NetSDK.NET_IN_GET_MOBILE_PUSHER_CAPS;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY;
import com.company.NetSDK.NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_OUT_ENABLE_PUSH_MOBILE_PUSHER;
import com.company.NetSDK.NET_OUT_GET_MOBILE_PUSHER_CAPS;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.entity.PushServerEntry;
import com.mm.model.PushParams;
import com.mm.model.ResponseBuffer;
import com.mm.entity.TransmitParams;
import com.mm.common.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({"UseValueOf"})
public class MobilePushManager {
    // Created on the first getInstance call and reused afterward.
    private static MobilePushManager instance;

    public static MobilePushManager getInstance() {
        if (instance == null) {
            instance = new MobilePushManager();
        }
        return instance;
    }

    // Copies name, suffix and type from param into a DeleteConfigRequest and sends its JSON
    // through TransmitInfoForWeb with a timeout argument of 10000, while the 10240-byte array
    // receives the reply. Returns 0 on success or INetSDK.GetLastError() on failure.
    public int deleteConfig(long loginHandle, TransmitParams param) {
        byte[] maxData = new byte[10240];
        ResponseBuffer buffer = new ResponseBuffer();
        DeleteConfigRequest request = new DeleteConfigRequest();
        request.configName = param.configName;
        request.configSuffix = param.configSuffix;
        request.type = param.type;
        if (INetSDK.TransmitInfoForWeb(loginHandle, request.toJsonBytes(), maxData, 10000)) {
            buffer.setData(maxData);
            return 0;
        }
        buffer.setData(maxData);
        return INetSDK.GetLastError();
    }

    // Fills an add-notification struct sized to the number of subscription keys, with server type
    // 2 and gateway type 4. String fields are written as UTF-8 into the struct's byte arrays via
    // ByteUtils, then AddMobilePusherNotification is called with a 5000 timeout and its result is
    // returned.
    public boolean addNotification(long loginHandle, PushParams param) {
        NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION stuIn = new NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION(param.subscribes.size());
        stuIn.emServerType = 2;
        stuIn.emPushGatewayType = 4;
        // periodOfValidity is a long narrowed by cast, so values above Integer.MAX_VALUE wrap
        // around.
        stuIn.nPeriodOfValidity = (int) param.periodOfValidity;
        ByteUtils.stringToBytes(param.registerId, "utf-8", stuIn.szRegisterID);
        ByteUtils.stringToBytes(param.appId, "utf-8", stuIn.szAppID);
        ByteUtils.stringToBytes(param.authServerAddr, "utf-8", stuIn.szAuthServerAddr);
        stuIn.nAuthServerPort = param.authServerPort;
        ByteUtils.stringToBytes(param.pushServerMainAddr, "utf-8", stuIn.stuPushServerMain.szAddress);
        stuIn.stuPushServerMain.nPort = param.pushServerMainPort;
        ByteUtils.stringToBytes(param.pushServerAddr, "utf-8", stuIn.szPushServerAddr);
        stuIn.nPushServerPort = param.pushServerPort;
        ByteUtils.stringToBytes(param.user, "utf-8", stuIn.szUser);
        ByteUtils.stringToBytes(param.devName, "utf-8", stuIn.szDevName);
        ByteUtils.stringToBytes(param.devId, "utf-8", stuIn.szDevID);
        // j indexes pstuSubscribes in map iteration order, and every entry fills one slot, so j
        // ends at subscribes.size(), the size the struct was built with.
        int j = 0;
        // Keys have the form "Code" or "Code&SubCode"
        for (Map.Entry<String, ArrayList<Integer>> entry : param.subscribes.entrySet()) {
            String code = entry.getKey();
            // A key "AlarmLocal&Sub" splits into code "AlarmLocal" and sub-code "Sub", and a key
            // without "&" leaves szSubCode unwritten.
            String[] strArray = code.split("&");
            ByteUtils.stringToBytes(strArray[0], "utf-8", stuIn.pstuSubscribes[j].szCode);
            if (strArray.length > 1) {
                ByteUtils.stringToBytes(strArray[1], "utf-8", stuIn.pstuSubscribes[j].szSubCode);
            }
            // nChnNum records how many channel indexes follow, and each one is copied in list
            // order into nIndexs.
            stuIn.pstuSubscribes[j].nChnNum = entry.getValue().size();
            for (int i = 0; i < entry.getValue().size(); i++) {
                stuIn.pstuSubscribes[j].nIndexs[i] = entry.getValue().get(i).intValue();
            }
            j++;
        }
        return INetSDK.AddMobilePusherNotification(loginHandle, stuIn, new NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION(), 5000);
    }

    // Builds an Android-type subscription (emServerType 2) and sends it with SetMobileSubscribe.
    // The server address and port come from OEMMoudle, and are then replaced by the first
    // AppSession entry named "p2p-android-alarm" if one exists.
    public boolean setAndroidSubscribe(long loginHandle, String registerID, long period, Map<String, ArrayList<Integer>> subscribes, String devName, String devId) {
        String pushServer;
        List<PushServerEntry> list = AppSession.getInstance().getPushServerList();
        pushServer = OEMMoudle.instance().getAndroidPushServer();
        // Port 15900 remains when the OEM port string is not a valid integer, because the parse
        // exception is caught and only printed.
        int port = 15900;
        try {
            port = Integer.valueOf(OEMMoudle.instance().getAndroidPushPort());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty list keeps the OEM values; otherwise the first matching entry wins and
        // the loop stops.
        if (!(list == null || list.isEmpty())) {
            for (PushServerEntry item : list) {
                if (item.getName().equals("p2p-android-alarm")) {
                    pushServer = item.getAddress();
                    port = item.getPort();
                    break;
                }
            }
        }
        String authServer = "https://" + pushServer + "/accounts/ClientLogin";
        String androidPushServeraddr = "https://" + pushServer + "/gcm/send";
        String androidPushServermain = "https://" + pushServer + "/gcm/send";
        int length = subscribes.size();
        // The struct gets one slot per map entry, which is an upper bound. Entries skipped below
        // leave slots unused, and nSubScribeMax later says how many were filled.
        NET_MOBILE_PUSH_NOTIFY stuIn = new NET_MOBILE_PUSH_NOTIFY(length);
        ByteUtils.stringToBytes(registerID, "utf-8", stuIn.szRegisterID);
        stuIn.emServerType = 2;
        stuIn.nPeriodOfValidity = (int) period;
        ByteUtils.stringToBytes(authServer, "utf-8", stuIn.szAuthServerAddr);
        // The one resolved port is used for the auth server, the push server and the main push
        // server alike.
        stuIn.nAuthServerPort = port;
        ByteUtils.stringToBytes(androidPushServeraddr, "utf-8", stuIn.szPushServerAddr);
        stuIn.nPushServerPort = port;
        ByteUtils.stringToBytes(androidPushServermain, "utf-8", stuIn.stuPushServerMain.szAddress);
        stuIn.stuPushServerMain.nPort = port;
        ByteUtils.stringToBytes(devName, "utf-8", stuIn.szDevName);
        ByteUtils.stringToBytes(devId, "utf-8", stuIn.szDevID);
        // The OEM API key goes into szUser, and the password is written as an empty string.
        ByteUtils.stringToBytes(OEMMoudle.instance().getApiKey(), "utf-8", stuIn.szUser);
        ByteUtils.stringToBytes("", "utf-8", stuIn.szPassword);
        int num = 0;
        // Only known event codes with at least one channel are counted
        for (Map.Entry<String, ArrayList<Integer>> entry : subscribes.entrySet()) {
            // Keys map to event codes: VideoMotion to 284, AlarmLocal to 285 and AlarmIPC to 370,
            // each with emSubCode -1.
            if (entry.getKey().equals("VideoMotion")) {
                if (entry.getValue() == null || entry.getValue().size() <= 0) {
                    continue;
                }
                stuIn.pstuSubscribes[num].nCode = 284;
                stuIn.pstuSubscribes[num].emSubCode = -1;
                stuIn.pstuSubscribes[num].nChnNum = entry.getValue().size();
                for (int i = 0; i < entry.getValue().size(); i++) {
                    stuIn.pstuSubscribes[num].nIndexs[i] = entry.getValue().get(i).intValue();
                }
            } else if (entry.getKey().equals("AlarmLocal")) {
                if (entry.getValue() == null || entry.getValue().size() <= 0) {
                    continue;
                }
                stuIn.pstuSubscribes[num].nCode = 285;
                stuIn.pstuSubscribes[num].emSubCode = -1;
                stuIn.pstuSubscribes[num].nChnNum = entry.getValue().size();
                for (int i = 0; i < entry.getValue().size(); i++) {
                    stuIn.pstuSubscribes[num].nIndexs[i] = entry.getValue().get(i).intValue();
                }
            } else if (!entry.getKey().equals("AlarmIPC") || entry.getValue() == null || entry.getValue().size() <= 0) {
                continue;
            } else {
                stuIn.pstuSubscribes[num].nCode = 370;
                stuIn.pstuSubscribes[num].emSubCode = -1;
                stuIn.pstuSubscribes[num].nChnNum = entry.getValue().size();
                for (int i = 0; i < entry.getValue().size(); i++) {
                    stuIn.pstuSubscribes[num].nIndexs[i] = entry.getValue().get(i).intValue();
                }
            }
            // num advances only for written entries. For example, {VideoMotion:[0,1], Other:[2],
            // AlarmIPC:[]} fills one slot and sets nSubScribeMax to 1.
            num++;
        }
        stuIn.nSubScribeMax = num;
        // The two boxed zeros are passed through to SetMobileSubscribe along with a 5000 timeout,
        // and the SDK's success flag is returned as is.
        return INetSDK.SetMobileSubscribe(loginHandle, stuIn, new Integer(0), new Integer(0), 5000);
    }

    // Switches push on or off on the device and returns the SDK's success flag.
    public boolean enablePush(long loginHandle, boolean enable) {
        NET_IN_ENABLE_PUSH_MOBILE_PUSHER stuIn = new NET_IN_ENABLE_PUSH_MOBILE_PUSHER();
        stuIn.bEnablePush = enable;
        return INetSDK.EnablePushMobilePusher(loginHandle, stuIn, new NET_OUT_ENABLE_PUSH_MOBILE_PUSHER(), 5000);
    }

    // Returns four flags in the order enable push, add notification, delete notification and
    // priority support. On SDK failure all four are false, from the untouched default array.
    public boolean[] getPushCaps(long loginHandle) {
        boolean[] abilities = new boolean[4];
        NET_IN_GET_MOBILE_PUSHER_CAPS stuIn = new NET_IN_GET_MOBILE_PUSHER_CAPS();
        NET_OUT_GET_MOBILE_PUSHER_CAPS stuOut = new NET_OUT_GET_MOBILE_PUSHER_CAPS();
        if (INetSDK.GetMobilePusherCaps(loginHandle, stuIn, stuOut, 5000)) {
            return new boolean[]{stuOut.bEnablePush, stuOut.bAddNotification, stuOut.bDelNotification, stuOut.bSupportPriority};
        }
        return abilities;
    }

    // Identifies the notification to remove by register ID and app ID only, and ignores the other
    // PushParams fields.
    public boolean delNotification(long loginHandle, PushParams param) {
        NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION stuIn = new NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION();
        ByteUtils.stringToBytes(param.registerId, "utf-8", stuIn.szRegisterID);
        ByteUtils.stringToBytes(param.appId, "utf-8", stuIn.szAppID);
        return INetSDK.DelMobilePusherNotification(loginHandle, stuIn, new NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION(), 5000);
    }

    // Follows the same flow as setAndroidSubscribe with iOS values: server type 1, default port
    // 15901, the "p2p-ios-alarm" list entry, the bare server address instead of URLs, and the
    // literal "ios" as user.
    public boolean setIosSubscribe(long loginHandle, String registerID, long period, Map<String, ArrayList<Integer>> subscribes, String devName, String devId) {
        String iosPushServer;
        List<PushServerEntry> list = AppSession.getInstance().getPushServerList();
        iosPushServer = OEMMoudle.instance().getIOSPushServerAddr();
        int port = 15901;
        try {
            port = Integer.valueOf(OEMMoudle.instance().getIOSPushServerPort());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!(list == null || list.isEmpty())) {
            for (PushServerEntry item : list) {
                if (item.getName().equals("p2p-ios-alarm")) {
                    iosPushServer = item.getAddress();
                    port = item.getPort();
                    break;
                }
            }
        }
        int length = subscribes.size();
        NET_MOBILE_PUSH_NOTIFY stuIn = new NET_MOBILE_PUSH_NOTIFY(length);
        int num = 0;
        stuIn.emServerType = 1;
        stuIn.nPeriodOfValidity = (int) period;
        ByteUtils.stringToBytes(registerID, "utf-8", stuIn.szRegisterID);
        // The resolved address and port go into the redirect, main and push server fields alike,
        // and no auth server or password is set here.
        ByteUtils.stringToBytes(iosPushServer, "utf-8", stuIn.stuPushRedirectServer.szAddress);
        stuIn.stuPushRedirectServer.nPort = port;
        ByteUtils.stringToBytes(iosPushServer, "utf-8", stuIn.stuPushServerMain.szAddress);
        stuIn.stuPushServerMain.nPort = port;
        ByteUtils.stringToBytes(iosPushServer, "utf-8", stuIn.szPushServerAddr);
        stuIn.nPushServerPort = port;
        ByteUtils.stringToBytes("ios", "utf-8", stuIn.szUser);
        ByteUtils.stringToBytes(devName, "utf-8", stuIn.szDevName);
        ByteUtils.stringToBytes(devId, "utf-8", stuIn.szDevID);
        // Only known event codes with at least one channel are counted
        for (Map.Entry<String, ArrayList<Integer>> entry : subscribes.entrySet()) {
            if (entry.getKey().equals("VideoMotion")) {
                if (entry.getValue() == null || entry.getValue().size() <= 0) {
                    continue;
                }
                stuIn.pstuSubscribes[num].nCode = 284;
                stuIn.pstuSubscribes[num].emSubCode = -1;
                stuIn.pstuSubscribes[num].nChnNum = entry.getValue().size();
                for (int i = 0; i < entry.getValue().size(); i++) {
                    stuIn.pstuSubscribes[num].nIndexs[i] = entry.getValue().get(i).intValue();
                }
            } else if (entry.getKey().equals("AlarmLocal")) {
                if (entry.getValue() == null || entry.getValue().size() <= 0) {
                    continue;
                }
                stuIn.pstuSubscribes[num].nCode = 285;
                stuIn.pstuSubscribes[num].emSubCode = -1;
                stuIn.pstuSubscribes[num].nChnNum = entry.getValue().size();
                for (int i = 0; i < entry.getValue().size(); i++) {
                    stuIn.pstuSubscribes[num].nIndexs[i] = entry.getValue().get(i).intValue();
                }
            } else if (!entry.getKey().equals("AlarmIPC") || entry.getValue() == null || entry.getValue().size() <= 0) {
                continue;
            } else {
                stuIn.pstuSubscribes[num].nCode = 370;
                stuIn.pstuSubscribes[num].emSubCode = -1;
                stuIn.pstuSubscribes[num].nChnNum = entry.getValue().size();
                for (int i = 0; i < entry.getValue().size(); i++) {
                    stuIn.pstuSubscribes[num].nIndexs[i] = entry.getValue().get(i).intValue();
                }
            }
            num++;
        }
        stuIn.nSubScribeMax = num;
        boolean ret = INetSDK.SetMobileSubscribe(loginHandle, stuIn, new Integer(0), new Integer(0), 5000);
        // Failure is logged before the result is returned, so callers still see false.
        if (!ret) {
            LogHelper.d("push", "SetMobilePushNotify failed", null);
        }
        return ret;
    }

    // Chooses a JSON builder by param.pushType: 1 uses SetConfigRequest.toAndroidJsonBytes, 2 uses
    // PushConfigBuilder and 3 uses SetConfigRequest.toJpushJsonBytes. Any other value fails
    // without contacting the device. Returns 0 on success or INetSDK.GetLastError() otherwise.
    public int sendNotificationConfig(long loginHandle, PushParams param) {
        boolean ret;
        byte[] revData = new byte[10240];
        ResponseBuffer buffer = new ResponseBuffer();
        if (param.pushType == 1) {
            SetConfigRequest request = new SetConfigRequest();
            // The register ID becomes the table key, so the config entry is stored under it.
            request.tableKey = param.registerId;
            request.periodOfValidity = param.periodOfValidity;
            request.user = param.user;
            request.password = param.password;
            request.subscribes = param.subscribes;
            request.authServerAddr = param.authServerAddr;
            request.authServerPort = param.authServerPort;
            request.pushServerAddr = param.pushServerAddr;
            request.pushServerMainAddr = param.pushServerMainAddr;
            request.pushServerPort = param.pushServerPort;
            request.pushServerMainPort = param.pushServerMainPort;
            request.devName = param.devName;
            request.devId = param.devId;
            ret = INetSDK.TransmitInfoForWeb(loginHandle, request.toAndroidJsonBytes(), revData, 10000);
        } else if (param.pushType == 2) {
            PushConfigBuilder request = new PushConfigBuilder();
            // Only this branch passes configKey, appId and callNoAnsweredNumber, because
            // SetConfigRequest has no such fields.
            request.configKey = param.configKey;
            request.registerId = param.registerId;
            request.periodOfValidity = param.periodOfValidity;
            request.user = param.user;
            request.password = param.password;
            request.subscribes = param.subscribes;
            request.authServerAddr = param.authServerAddr;
            request.authServerPort = param.authServerPort;
            request.pushServerAddr = param.pushServerAddr;
            request.mainServerAddress = param.pushServerMainAddr;
            request.pushServerPort = param.pushServerPort;
            request.mainServerPort = param.pushServerMainPort;
            request.devName = param.devName;
            request.devId = param.devId;
            request.appId = param.appId;
            request.callNoAnsweredNumber = param.callNoAnsweredNumber;
            ret = INetSDK.TransmitInfoForWeb(loginHandle, request.toBytes(), revData, 10000);
        } else if (param.pushType == 3) {
            SetConfigRequest request = new SetConfigRequest();
            request.tableKey = param.registerId;
            request.periodOfValidity = param.periodOfValidity;
            request.user = param.user;
            request.password = param.password;
            request.subscribes = param.subscribes;
            request.authServerAddr = param.authServerAddr;
            request.authServerPort = param.authServerPort;
            request.pushServerAddr = param.pushServerAddr;
            request.pushServerMainAddr = param.pushServerMainAddr;
            request.pushServerPort = param.pushServerPort;
            request.pushServerMainPort = param.pushServerMainPort;
            request.devName = param.devName;
            request.devId = param.devId;
            ret = INetSDK.TransmitInfoForWeb(loginHandle, request.toJpushJsonBytes(), revData, 10000);
        } else {
            // An unknown type still reaches the failure path below, so it logs and returns
            // whatever GetLastError currently reports.
            ret = false;
        }
        buffer.setData(revData);
        if (ret) {
            return 0;
        }
        // The log line appends only the low 16 bits of the last error; for example, 0x80000017
        // logs 23.
        LogHelper.d("push", "\u7481\u3224\u69c4\u6fb6\u8fab\u89e6\u951b\u5c84\u654a\u7487\ue21c\u721c\u951b\ufffd" + (INetSDK.GetLastError() & 65535), null);
        return INetSDK.GetLastError();
    }
}
