package com.mm.android.direct.cctv;

import com.company.NetSDK.INetSDK;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;

import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Adds the stand-in device to the local device list the way the add-device screen stores it. */
public final class StandInDevice {
    private StandInDevice() {
    }

    /** Returns the id of the device's first channel. */
    public static int add(String password) {
        DeviceInfo info = new DeviceInfo();
        info.setGroupId(0);
        // added by IP (connect mode 3), as the wired type screen's IP row adds it
        info.setState(3);
        info.setDeviceName("Stand-in");
        info.setSn(INetSDK.setting("address"));
        info.setPort(INetSDK.setting("port"));
        info.setUsername(INetSDK.setting("user"));
        info.setPassword(password);
        info.setIp(UUID.randomUUID().toString());
        // the channel count is kept as the play number; the channel count column holds the main stream (0)
        info.setPlayNum(Integer.parseInt(INetSDK.setting("channels")));
        info.setType(1);
        info.setEnabled(true);
        DeviceDao2.getInstance().insertDevice(info);
        int deviceId = DeviceDatabase.getInstance().getSequence("devices");
        ChannelDao2.getInstance().insertChannelNames(deviceId, info.getPlayNum(), "Channel");
        return ChannelDao2.getInstance().getChannel(deviceId, 0).getId();
    }

    /** Runs the main looper until done holds (at most about ten seconds) while background tasks finish. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
