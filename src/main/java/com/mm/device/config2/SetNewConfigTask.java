/*
 * Writes a string-named config in the background. doTask wraps the channel, command and data in a
 * PacketParam, and ConfigHelper packs it to text and sends it on the handle from the base task's
 * login. onPostExecute then reports 0 or the error code to the listener.
 */
package com.mm.device.config2;

import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

public class SetNewConfigTask extends AsyncLoginTask {

    private int channel;

    private String config;

    private Object data;

    private SetNewConfigListener listener;

    public SetNewConfigTask(DeviceInfo loginDevice, int cHANNEL,
                            String command, Object data, SetNewConfigListener listener) {
        this.channel = cHANNEL;
        this.mLoginDevice = loginDevice;
        this.config = command;
        this.data = data;
        this.listener = listener;
    }

    protected void notifyListener(Integer result) {

        if (listener != null) {
            listener.onSetNewConfigResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {

        PacketParam Packetparam = new PacketParam();
        Packetparam.channel = channel;
        Packetparam.command = config;
        // data is the config object that PacketData packs according to the command string.
        Packetparam.config = data;
        SetConfigResult Configres = new SetConfigResult();
        boolean flag = ConfigHelper.getInstance().setNewDevConfig(loginHandle.handle, Packetparam, Configres);
        // Configres.error holds the SDK's last error from either packing or sending; only success
        // returns 0.
        return flag ? 0 : Configres.error;
    }

    public interface SetNewConfigListener {
        public void onSetNewConfigResult(int result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyListener(result);
    }
}
