/*
 * Reads a config by numeric type over its own separate login. doTask picks either the local proxy
 * address or the device's serial and port, logs in with LoginEx2, calls GetConfig to fill data,
 * logs out, and returns 0 or the SDK's last error. The handle from the base task's login is not
 * used for the read. onPostExecute gives the listener the result, the channel and the filled data
 * object.
 */
package com.mm.device.config2;

import android.content.Context;
import android.content.SharedPreferences;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class P2pGetConfigTask extends AsyncLoginTask {
    private Context context;

    private int channel;

    private int configType;

    private Object data;

    private P2pGetConfigListener listener;

    public P2pGetConfigTask(Context appcontext, DeviceInfo loginDevice,
                            int channel, int configType, Object data, P2pGetConfigListener listener) {
        this.context = appcontext;
        this.channel = channel;
        this.mLoginDevice = loginDevice;
        this.configType = configType;
        this.data = data;
        this.listener = listener;
    }

    protected void notifyListener(Integer result) {
        if (listener != null) {
            listener.onP2pGetConfigResult(result, channel, data);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        // in states 0, 4 and 5 the device is reached through the local proxy port saved under "mapport"
        boolean useP2pLocalProxy = mLoginDevice.getState() == 0
                || mLoginDevice.getState() == 4
                || mLoginDevice.getState() == 5;
        String ip;
        int port;
        int cap;
        if (useP2pLocalProxy) {
            ip = "127.0.0.1";
            SharedPreferences redPreferences = context.getSharedPreferences("mapport", Context.MODE_PRIVATE);
            // If no entry is saved for the serial, the port is -1 and LoginEx2 is called with that
            // port.
            port = redPreferences.getInt(mLoginDevice.getSn(), -1);
            cap = 0x13;
        } else {
            // Outside the proxy states, the serial number itself is passed to LoginEx2 as the
            // address.
            ip = mLoginDevice.getSn();
            port = Integer.valueOf(mLoginDevice.getPort());
            cap = 0x14;
        }
        LogHelper.i("nxw_p2p", "ip:" + ip + "port:" + port + "UserName:"
                + mLoginDevice.getUsername() + "CAP:" + cap, null);
        // The returned handle is not tested; GetConfig runs on whatever value LoginEx2 gave.
        long nLoginHandle = INetSDK.LoginEx2(ip, port, mLoginDevice.getUsername(), mLoginDevice.getPassword(), cap, "", null,
                null);

        boolean ret = INetSDK.GetConfig(nLoginHandle, configType, channel, data, 5000, null);
        // The separate login is closed whether or not GetConfig succeeded.
        INetSDK.Logout(nLoginHandle);
        if (ret) {
            return 0;
        } else {
            return INetSDK.GetLastError();
        }
    }

    public interface P2pGetConfigListener {
        public void onP2pGetConfigResult(int result, int channel, Object data);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyListener(result);
    }
}
