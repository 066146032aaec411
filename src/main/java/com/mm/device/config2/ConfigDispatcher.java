/*
 * Runs device configuration reads and writes in two ways: synchronously, through INetSDK calls on
 * a login handle the caller already holds, or asynchronously, by starting one of four login tasks
 * that report back to this object. Each task gets the dispatcher itself as its callback. The
 * callback methods forward to the single registered ConfigDispatchListener: both read paths go to
 * onGetConfigResult and both write paths go to onSetNewConfigResult. A result of 0 means success
 * and any other value is the error code the task returned; if no listener is set when a task
 * finishes, its result is dropped.
 */
package com.mm.device.config2;

import android.annotation.SuppressLint;
import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.mm.device.DeviceInfo;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.entity.DevConfigParam;
import com.mm.entity.DevConfigResult;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

/**
 * The UseValueOf lint check flags the new Integer(0) boxes created below as SDK out-arguments, and
 * this annotation silences it.
 */
@SuppressLint("UseValueOf")
public class ConfigDispatcher implements GetConfigTask.GetConfigListener, P2pGetConfigTask.P2pGetConfigListener,
        SetNewConfigTask.SetNewConfigListener, SetConfigTask.SetConfigListener {

    /**
     * getInstance creates this lazily without locking, and the public constructor still allows
     * separate instances, each with its own listener.
     */
    private static ConfigDispatcher instance;

    /**
     * Size in chars of the scratch buffers for packed and unpacked config text: 30 * 1024 gives
     * 30720.
     */
    private final int bufferSize = 30 * 1024;

    /**
     * Only one listener is held and setListener replaces it, so a task still running reports to
     * whichever listener is current when it finishes.
     */
    private ConfigDispatchListener listener;

    public ConfigDispatcher() {
    }

    public static ConfigDispatcher getInstance() {
        if (instance == null) {
            instance = new ConfigDispatcher();
        }
        return instance;
    }

    @Override
    public void onSetNewConfigResult(int result) {
        if (listener != null) {
            listener.onSetNewConfigResult(result);
        }
    }

    @Override
    public void onGetConfigResult(int result, int channel, Object data) {
        if (listener != null) {
            listener.onGetConfigResult(result, channel, data);
        }
    }

    /**
     * execute returns at once, and the result arrives later through onP2pGetConfigResult.
     */
    public void getP2pConfig(Context appContext, DeviceInfo loginDevice, int channel, int configType, Object data) {
        new P2pGetConfigTask(appContext, loginDevice, channel, configType, data, this).execute();
    }

    public void setListener(ConfigDispatchListener listener) {
        this.listener = listener;
    }

    public void setConfig(DeviceInfo loginDevice, int channel, int configType, Object data) {
        new SetConfigTask(loginDevice, channel, configType, data, this).execute();
    }

    public void getConfig(DeviceInfo loginDevice, int channel, String command, Object data) {
        new GetConfigTask(loginDevice, channel, command, data, this).execute();
    }

    /**
     * Returns the SDK's boolean unchanged and never reads the error box, so no error code reaches
     * the caller; the SDK fills result.results.
     */
    public boolean getDevConfig(long nLoginHandle, DevConfigParam devParam, DevConfigResult result) {
        Integer error = new Integer(0);
        boolean getDevConfig = INetSDK.GetDevConfig(nLoginHandle, devParam.command, devParam.channel, result.results, error, 5000);
        if (!getDevConfig) {
            return false;
        }
        return true;
    }

    /**
     * Fetches the config text into buffer, then ParseData turns it into result.data, which must
     * already hold an object of the type matching params.command. On a fetch failure, error is the
     * SDK's last error; on a parse failure it is -1.
     */
    public boolean getNewDevConfig(long nLoginHandle, CallInfoParams params, CallRequest result) {
        Integer nerror = new Integer(0);
        char[] buffer = new char[bufferSize];
        boolean getnewdevconfig = INetSDK.GetNewDevConfig(nLoginHandle, params.command, params.channel, buffer, bufferSize,
                nerror, 5000);

        if (!getnewdevconfig) {
            result.error = INetSDK.GetLastError();
            return false;
        }
        boolean parse = INetSDK.ParseData(params.command, buffer, result.data, null);
        if (!parse) {
            result.error = -1;
            return false;
        }
        return true;
    }

    public boolean setNewDevConfig(long nLoginHandle, PacketParam params, SetConfigResult result) {
        Integer nerror = new Integer(0);
        Integer nRestart = new Integer(0);
        char[] szBuffer = new char[bufferSize];
        // Packs params.config into text first and sends the text only if packing succeeded. The
        // write error comes from the nerror box, and nRestart is not read after the call.
        boolean packetData = INetSDK.PacketData(params.command, params.config, szBuffer, bufferSize);
        if (!packetData) {
            result.error = INetSDK.GetLastError();
            return false;
        }

        boolean setnewdevconfig = INetSDK.SetNewDevConfig(nLoginHandle, params.command, params.channel, szBuffer, bufferSize,
                nerror, nRestart, 5000);
        if (!setnewdevconfig) {
            result.error = nerror;
            return false;
        }
        return true;

    }

    public interface ConfigDispatchListener {
        void onSetNewConfigResult(int result);

        void onGetConfigResult(int result, int channel, Object data);
    }

    /**
     * Results from plain SetConfigTask also go through onSetNewConfigResult, so the listener
     * cannot tell which write path produced them.
     */
    @Override
    public void onSetConfigResult(int result) {
        if (listener != null) {
            listener.onSetNewConfigResult(result);
        }
    }

    @Override
    public void onP2pGetConfigResult(int result, int channel, Object data) {
        if (listener != null) {
            listener.onGetConfigResult(result, channel, data);

        }
    }

    public void setNewConfig(DeviceInfo loginDevice, int channel, String command, Object data) {
        new SetNewConfigTask(loginDevice, channel, command, data, this).execute();
    }

}
