/*
 * Reads one channel's encode config from the device into a new CFG_ENCODE_INFO, queries the
 * capabilities that go with it, and reports the code and all result objects to EncodeInfoCallback.
 * Unlike EncodeFullTask it fetches no name list, and unlike EncodeCapsTask it does not take its
 * config from the caller.
 */
package com.mm.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;
import com.mm.encode.ConfigResult;
import com.mm.encode.EncodeConfig;

public class EncodeInfoTask extends AsyncLoginTask {
    private int channel;
    private CFG_ENCODE_INFO encodeInfo;
    private EncodeConfig encodeConfig;
    private ConfigResult videoStandard;
    private EncodeInfoCallback callback;

    public EncodeInfoTask(DeviceInfo deviceInfo, int channel, EncodeInfoCallback callback) {
        this.channel = channel;
        this.mLoginDevice = deviceInfo;
        this.callback = callback;
        this.encodeInfo = new CFG_ENCODE_INFO();
        this.encodeConfig = new EncodeConfig();
        this.videoStandard = new ConfigResult();
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        // getEncodeCaps reads the config that setEncodeInfo loads, so a nonzero code returns early
        // and skips the capability query.
        int ret = EncodeConfigurator.getInstance().setEncodeInfo(handle.handle, channel, encodeInfo);
        if (ret != 0) {
            return ret;
        }
        return EncodeConfigurator.getInstance().getEncodeCaps(handle.handle, channel, videoStandard, encodeInfo, encodeConfig);
    }

    protected void notifyResult(Integer i) {
        if (callback != null) {
            callback.onEncodeInfo(i, channel, encodeInfo, encodeConfig, videoStandard);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }

    public interface EncodeInfoCallback {
        void onEncodeInfo(int retCode, int channel, CFG_ENCODE_INFO encodeInfo, EncodeConfig encodeConfig,
                          ConfigResult videoStandard);
    }
}
