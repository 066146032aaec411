/*
 * In one task, loads a channel's encode config from the device, queries the capabilities that
 * match it and gathers a name list through ChannelNameQuery. The return code and all result
 * objects then go to EncodeFullCallback.
 */
package com.mm.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.a.b.channelname.ChannelNameQuery;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;
import com.mm.encode.ConfigResult;
import com.mm.encode.EncodeConfig;

import java.util.ArrayList;

public class EncodeFullTask extends AsyncLoginTask {
    private int channel;
    /**
     * Filled by ChannelNameQuery.queryChannelNames at the start of doTask, so the callback
     * receives it even when the encode steps fail.
     */
    private ArrayList<String> resolutionNames;
    private CFG_ENCODE_INFO encodeInfo;
    private EncodeConfig encodeConfig;
    private ConfigResult videoStandard;
    private EncodeFullCallback callback;

    public EncodeFullTask(DeviceInfo deviceInfo, int channel, EncodeFullCallback callback) {
        this.channel = channel;
        this.mLoginDevice = deviceInfo;
        this.callback = callback;
        this.encodeInfo = new CFG_ENCODE_INFO();
        this.videoStandard = new ConfigResult();
        this.encodeConfig = new EncodeConfig();
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        resolutionNames = new ArrayList<>();
        ChannelNameQuery.getInstance().queryChannelNames(handle, -1, resolutionNames);

        // setEncodeInfo must fill the fresh encodeInfo before getEncodeCaps reads it; a nonzero
        // code ends the task and is reported as is, leaving encodeConfig unfilled.
        int ret = EncodeConfigurator.getInstance().setEncodeInfo(handle.handle, channel, encodeInfo);
        if (ret != 0) {
            return ret;
        }
        return EncodeConfigurator.getInstance().getEncodeCaps(handle.handle, channel, videoStandard, encodeInfo, encodeConfig);
    }

    protected void notifyResult(Integer i) {
        if (callback != null) {
            callback.onEncodeFull(i, channel, encodeInfo, encodeConfig, videoStandard, resolutionNames);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        // Expects the Integer that doTask returned.
        notifyResult((Integer) o);
    }

    public interface EncodeFullCallback {
        void onEncodeFull(int retCode, int channel, CFG_ENCODE_INFO encodeInfo, EncodeConfig encodeConfig,
                          ConfigResult videoStandard, ArrayList<String> resolutionNames);
    }
}
