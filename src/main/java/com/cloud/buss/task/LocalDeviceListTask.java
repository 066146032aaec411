/*
 * Searches the local network for devices for up to 15 seconds, turns each found entry into a
 * DeviceInfo and saves it through DeviceDao2, inserting new rows or updating matching ones. The
 * app key decrypts each entry's auth code into a per-device key, did. That key in turn decrypts
 * the user name, the password and, for some connect modes, the address used as the SN. Door
 * devices become PushDeviceInfo objects that carry push fields. A DeviceRefreshEvent is posted
 * after the search whether or not devices were found.
 */
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.entity.DeviceConnectInfo;
import com.mm.android.mobilecommon.eventbus.event.DeviceRefreshEvent;
import com.mm.android.mobilecommon.utils.Easy4IpAesUtils;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 获取局域网设备
 */
public class LocalDeviceListTask extends AsyncTask<String,String,Integer> {
    /**
     * A device is matched by SN, port and group ID and updated if found. Otherwise it is inserted
     * with a random UUID string as its uid.
     */
    private void checkDeviceExistAndUpdate(DeviceInfo deviceInfo) {

        if (DeviceDao2.getInstance().existsByIpPortType(deviceInfo.getSn(), deviceInfo.getPort(), deviceInfo.getGroupId())){
            DeviceDao2.getInstance().updateDevice(deviceInfo);
        }else{
            // Only new rows get this value here; the update branch passes the object on without
            // calling setIp.
            deviceInfo.setIp(UUID.randomUUID().toString().trim());
            DeviceDao2.getInstance().insertDevice(deviceInfo);
        }
    }

    @Override
    protected Integer doInBackground(String... strings) {

        try {
            // The search timeout is 15 000 ms, and a null or empty result skips straight to the
            // refresh event.
            List<DeviceConnectInfo> deviceConnectInfos = AppSession.getDeviceService().searchLocalDevices(15 * 1000);
            if (deviceConnectInfos != null && deviceConnectInfos.size() > 0) {
                for (int i = 0; i < deviceConnectInfos.size(); i++) {
                    LogHelper.d("blue", "local did = " + deviceConnectInfos.get(i).getAuthCode(), null);
                    String did = Easy4IpAesUtils.decryptAes256(AppSession.getAppInfo().getAppKey(), deviceConnectInfos.get(i).getAuthCode());
                    LogHelper.d("blue", "decrypt did done", null);
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // Door entries are replaced by a PushDeviceInfo so the push ID and token can
                    // be set further down. Group IDs are 1 for DOOR, 2 for ALARM and 0 for
                    // anything else.
                    if ("DOOR".equals(deviceConnectInfos.get(i).getDeviceType())) {
                        deviceInfo = new PushDeviceInfo();
                        deviceInfo.setGroupId(1);
                    } else if ("ALARM".equals(deviceConnectInfos.get(i).getDeviceType())) {
                        deviceInfo.setGroupId(2);
                    } else {
                        deviceInfo.setGroupId(0);
                    }
                    deviceInfo.setDeviceName(deviceConnectInfos.get(i).getDeviceName());
                    // The port field receives the entry's IP address text and falls back to
                    // "37777" when that text is null or empty.
                    deviceInfo.setPort((deviceConnectInfos.get(i).getIpAddress() == null || "".equals(deviceConnectInfos.get(i).getIpAddress())) ? ("37777") : (deviceConnectInfos.get(i).getIpAddress()));
                    deviceInfo.setUsername(Easy4IpAesUtils.decryptAes256Compat(did, deviceConnectInfos.get(i).getUserName()));
                    deviceInfo.setPassword(Easy4IpAesUtils.decryptAes256Compat(did, deviceConnectInfos.get(i).getPassword()));
                    // Channel count is 0 when the main stream type is "StreamMain" and 1
                    // otherwise; type is set to 1 or 2 by the same test on the extra stream type.
                    if ("StreamMain".equals(deviceConnectInfos.get(i).getMainStreamType())) {
                        deviceInfo.setChannelCount(0);
                    } else {
                        deviceInfo.setChannelCount(1);
                    }
                    if ("StreamMain".equals(deviceConnectInfos.get(i).getExtraStreamType())) {
                        deviceInfo.setType(1);
                    } else {
                        deviceInfo.setType(2);
                    }
                    deviceInfo.setPlayNum(1);

                    // The contains test runs first, so any mode string holding "IP" maps to state
                    // 3 before the exact matches are tried. P2P modes take the P2P ID as the SN
                    // unchanged, while the IP and DDNS modes decrypt it with did. A mode that
                    // matches none of these leaves the SN and state unset.
                    if (deviceConnectInfos.get(i).getConnectMode().contains("IP")) {
                        deviceInfo.setSn(Easy4IpAesUtils.decryptAes256Compat(did, deviceConnectInfos.get(i).getDomainName()));
                        deviceInfo.setState(3);
                    } else if ("P2P".equals(deviceConnectInfos.get(i).getConnectMode())) {
                        deviceInfo.setSn(deviceConnectInfos.get(i).getP2pId());
                        deviceInfo.setState(4);
                    } else if ("P2POverSea".equals(deviceConnectInfos.get(i).getConnectMode())) {
                        deviceInfo.setSn(deviceConnectInfos.get(i).getP2pId());
                        deviceInfo.setState(0);
                    } else if ("DahuaDDNS".equals(deviceConnectInfos.get(i).getConnectMode())) {
                        deviceInfo.setSn(Easy4IpAesUtils.decryptAes256Compat(did, deviceConnectInfos.get(i).getDdnsHost()));
                        deviceInfo.setState(2);
                    } else if ("QuickDDNS".equals(deviceConnectInfos.get(i).getConnectMode())) {
                        deviceInfo.setSn(Easy4IpAesUtils.decryptAes256Compat(did, deviceConnectInfos.get(i).getDdnsHost()));
                        deviceInfo.setState(1);
                    }

                    deviceInfo.setSortIndex(1);

                    // These casts hold because every DOOR entry was built as a PushDeviceInfo
                    // above.
                    if ("DOOR".equals(deviceConnectInfos.get(i).getDeviceType())) {
                        ((PushDeviceInfo) deviceInfo).setPushId(deviceConnectInfos.get(i).getOwnerId());
                        ((PushDeviceInfo) deviceInfo).setPushToken(deviceConnectInfos.get(i).getShareCode());
                    }
                    checkDeviceExistAndUpdate(deviceInfo);
                }
            }
        }catch (ErrorInfo e) {
            // An ErrorInfo ends the whole loop, and devices already saved stay saved. The refresh
            // event below is still posted.
            e.printStackTrace();
        }

        EventBus.getDefault().post(new DeviceRefreshEvent(""));

        return null;
    }
}
