/*
 * Fills a config packet with the output index as its channel, writes it through ConfigHelper on
 * the logged-in handle, and hands the listener the result together with the index and the mode
 * that was sent.
 */
package com.mm.core.config.alarm;

import com.company.NetSDK.CFG_EXALARMOUTPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

/**
 * Writes the "ExAlarmOut" config of one alarm box output.
 */
public class SetBoxOutputTask extends AsyncLoginTask {
    private final int index;
    private final CFG_EXALARMOUTPUT_INFO config;
    private final TaskListener listener;

    public interface TaskListener {
        void onBoxOutputSet(int result, int index, int outputMode);
    }

    public SetBoxOutputTask(DeviceInfo device, int index, CFG_EXALARMOUTPUT_INFO config, TaskListener listener) {
        mLoginDevice = device;
        this.index = index;
        this.config = config;
        this.listener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        PacketParam packet = new PacketParam();
        packet.command = "ExAlarmOut";
        packet.channel = index;
        packet.config = config;
        SetConfigResult result = new SetConfigResult();
        // 0 means the write succeeded; on failure the code is the error that setNewDevConfig left
        // in the SetConfigResult.
        return ConfigHelper.getInstance().setNewDevConfig(loginHandle.handle, packet, result) ? 0 : result.error;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            // Passing the index and the sent nOutputMode lets the listener update that one output
            // without keeping its own copy; config must be non-null, since it is read here.
            listener.onBoxOutputSet(result, index, config.nOutputMode);
        }
    }
}
