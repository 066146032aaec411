/*
 * Wraps LCSDK_Login for device login and keeps a per-serial cache of private ports.
 * getDeviceLoginParams turns stored device entities into DeviceLoginParams. fetchDevicePort looks
 * up each device's private port and caches it. It passes only devices with a newly found, usable
 * port to addP2PDevices, which serialises them with Gson and hands them to the SDK. Most calls run
 * their SDK work on a new thread and return at once; isDeviceOnline calls the SDK directly.
 */
package com.cloud.buss.commonmodule;

import android.text.TextUtils;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.saassdk.LCSDK_Login;
import com.google.gson.Gson;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginSAASModule {
    /**
     * This is the single instance, created lazily by instance(), since the constructor is private.
     */
    private static LoginSAASModule mModule;
    private Gson mGson = new Gson();

    /**
     * Maps a serial number to its private port. A serial present here is skipped by later
     * fetchDevicePort calls.
     */
    private HashMap<String, Integer> mPortList = new HashMap<>();

    /**
     * Returns true as soon as the thread is started, before the SDK has received the devices. It
     * does not report the SDK's result.
     */
    public boolean addP2PDevices(final List<DeviceLoginParams> devices) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceLoginParams = mGson.toJson(devices);
                LCSDK_Login.getInstance().addDevices(deviceLoginParams);
            }
        }).start();

        return true;
    }


    public static LoginSAASModule instance() {
        if (mModule == null) {
            mModule = new LoginSAASModule();
        }
        return mModule;
    }

    private LoginSAASModule() {
    }

    public void disConnectAllSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LCSDK_Login.getInstance().disConnectAll();
            }
        }).start();
    }

    public void fetchDevicePort(final List<DeviceLoginParams> devices) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DeviceLoginParams> lastDevices = new ArrayList<DeviceLoginParams>();
                for (DeviceLoginParams dp : devices) {
                    if (mPortList.get(dp.getSn()) != null) {
                        continue;
                    }

                    int port = Easy4IpComponentApi.instance().GetDevicePrivatePort(dp.getSn());
                    // A port of 37777, zero or a negative value is not cached, so those serials
                    // are queried again on the next call.
                    if (port == 37777 || port <= 0) {
                        continue;
                    }

                    mPortList.put(dp.getSn(), port);
                    // The caller's DeviceLoginParams object is updated in place with the new port
                    // before it is sent.
                    dp.setPort(port);
                    lastDevices.add(dp);
                }

                if (lastDevices.size() != 0) {
                    addP2PDevices(lastDevices);
                }

            }
        }).start();
    }

    public int isDeviceOnline(String deviceSN) {
        return LCSDK_Login.getInstance().getDevState(deviceSN);
    }

    public void reConnectAllSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LCSDK_Login.getInstance().disConnectAll();
                // disConnectAll runs before reConnectAll on the same thread, so the reconnect
                // always follows the disconnect.
                LCSDK_Login.getInstance().reConnectAll();
            }
        }).start();
    }

    // 根据device entity列表，生成设备登录参数
    public List<DeviceLoginParams> getDeviceLoginParams(List<DeviceEntity> devices, String token) {
        ArrayList<DeviceLoginParams> deviceLoginParams = new ArrayList<>();
        if (devices != null) {
            for (DeviceEntity device : devices) {
                String aesPwd = device.getPassWord();
                String encPwd = Easy4IpComponentApi.instance().AesDecrypt256(token, aesPwd);
                // Platform 2 maps to type 1, and any other platform to type 0.
                int type = device.getDevPlatform() == 2 ? 1 : 0;
                int port = 37777;

                if (device.getDevPlatform() == 2) {
                    // Platform 2 uses rtspPort if it is positive, else 554. Other platforms parse
                    // the stored port string, or use 37777 when it is empty. For example, port
                    // "8000" gives 8000.
                    port = device.getRtspPort() > 0 ? device.getRtspPort() : 554;
                } else {
                    port = TextUtils.isEmpty(device.getPort()) ? 37777 : Integer.parseInt(device.getPort());
                }

                DeviceLoginParams params = new DeviceLoginParams(device.getSN(), type, port, device.getUserName(), encPwd);
                ExtP2PInfo extP2PInfo = new ExtP2PInfo();
                // Every device gets one extra P2P entry whose destination port is rtspPort if
                // positive, else 554, whatever its platform.
                extP2PInfo.setDstPort(device.getRtspPort() > 0 ? device.getRtspPort() : 554);
                List<ExtP2PInfo> infos = new ArrayList<>();
                infos.add(extP2PInfo);
                params.setExtP2PInfo(infos);
                deviceLoginParams.add(params);
            }
        }

        return deviceLoginParams;
    }

}
