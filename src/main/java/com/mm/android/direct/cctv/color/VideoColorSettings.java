/*
 * Reads and writes the colour settings of one device channel through the shared VideoColorManager.
 * load must run first, because it records the device and channel that save uses and creates
 * channelColor on the first call, reusing it on later loads.
 */
package com.mm.android.direct.cctv.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.device.DeviceInfo;
import com.mm.a.b.videocolor.VideoColorManager;

public class VideoColorSettings {
    public AV_CFG_ChannelVideoColor channelColor;

    private DeviceInfo device;
    private int channel;

    /**
     * Resets brightness, contrast, hue and saturation of the first colour entry to 50 and sends
     * them to the device at once.
     */
    public void setDefaultColor() {
        AV_CFG_VideoColor color = channelColor.stuColor[0];
        color.nBrightness = 50;
        color.nContrast = 50;
        color.nHue = 50;
        color.nSaturation = 50;
        save();
    }

    public void load(DeviceInfo device, int channel) {
        this.device = device;
        this.channel = channel;

        if (channelColor == null) {
            channelColor = new AV_CFG_ChannelVideoColor();
        }
        VideoColorManager.getInstance().getVideoColor(device, channel, channelColor);
    }

    public void save() {
        VideoColorManager.getInstance().setVideoColor(device, channel, channelColor);
    }

    public AV_CFG_VideoColor getColor() {
        return channelColor.stuColor[0];
    }
}
