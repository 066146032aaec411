/*
 * Runs the encode-capability query for one channel on a config the caller supplies, then hands the
 * filled results to a callback. doTask calls EncodeConfigurator.getEncodeCaps with the task's own
 * EncodeConfig and ConfigResult. onPostExecute then passes the return code and those same objects
 * to EncodeCapsCallback.
 */
package com.mm.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;
import com.mm.encode.ConfigResult;
import com.mm.encode.EncodeConfig;

public class EncodeCapsTask extends AsyncLoginTask {
    private int channel;
    /**
     * Comes from the caller and is not reloaded here, so it must already hold the channel's encode
     * config; getEncodeCaps may lower its frame rates in place.
     */
    private CFG_ENCODE_INFO encodeInfo;
    private EncodeConfig encodeConfig;
    private ConfigResult videoStandard;
    private EncodeCapsCallback callback;

    public EncodeCapsTask(DeviceInfo deviceInfo, int channel, CFG_ENCODE_INFO cfg, EncodeCapsCallback callback) {
        this.channel = channel;
        this.mLoginDevice = deviceInfo;
        this.encodeInfo = cfg;
        this.encodeConfig = new EncodeConfig();
        this.videoStandard = new ConfigResult();
        this.callback = callback;
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        return EncodeConfigurator.getInstance().getEncodeCaps(handle.handle, channel, videoStandard, encodeInfo, encodeConfig);
    }

    protected void notifyResult(Integer i) {
        if (callback != null) {
            callback.onEncodeCaps(i, channel, encodeInfo, encodeConfig, videoStandard);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }

    public interface EncodeCapsCallback {
        void onEncodeCaps(int retCode, int channel, CFG_ENCODE_INFO encodeInfo,
                          EncodeConfig capsResult, ConfigResult optionResult);
    }
}
