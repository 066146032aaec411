/*
 * Single entry point for the encode tasks: each start method builds one task with this controller
 * as its callback and executes it. Every callback is forwarded, minus its channel argument, to the
 * one registered EncodeListener. With no listener set, results are dropped.
 */
package com.mm.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.device.DeviceInfo;
import com.mm.encode.ConfigResult;
import com.mm.encode.EncodeConfig;

import java.util.ArrayList;

public class EncodeController implements
        EncodeCapsTask.EncodeCapsCallback,
        EncodeFullTask.EncodeFullCallback,
        EncodeInfoTask.EncodeInfoCallback,
        SetEncodeTask.SetEncodeCallback,
        SetChannelTitleTask.SetChannelTitleCallback {
    /**
     * Created lazily by getInstance with no locking; its single listener receives the results of
     * every task started through it.
     */
    private static EncodeController instance;
    private EncodeListener listener;

    public static EncodeController getInstance() {
        if (instance == null) {
            instance = new EncodeController();
        }
        return instance;
    }

    /**
     * Starts a SetEncodeTask, while startGetCapsAll starts the EncodeCapsTask that queries
     * capabilities on the given cfg.
     */
    public void startGetCaps(DeviceInfo deviceInfo, int channel, CFG_ENCODE_INFO cfg) {
        new SetEncodeTask(deviceInfo, channel, cfg, this).execute();
    }

    public void startGetCapsAll(DeviceInfo deviceInfo, int channel, CFG_ENCODE_INFO cfg) {
        new EncodeCapsTask(deviceInfo, channel, cfg, this).execute();
    }

    public void startSetTitle(DeviceInfo deviceInfo, int channel, CFG_ENCODE_INFO cfg, String title) {
        new SetChannelTitleTask(deviceInfo, channel, title, cfg, this).execute();
    }

    public void startGetInfo(DeviceInfo deviceInfo, int channel) {
        new EncodeInfoTask(deviceInfo, channel, this).execute();
    }

    public void startGetFull(DeviceInfo deviceInfo, int channel) {
        new EncodeFullTask(deviceInfo, channel, this).execute();
    }

    /**
     * Replaces any earlier listener, so only one receives results; passing null silences them.
     */
    public void setListener(EncodeListener encodeListener) {
        this.listener = encodeListener;
    }

    @Override
    public void onSetEncodeDone(int result) {
        if(listener != null) {
            listener.onSetEncodeDone(result);
        }
    }

    @Override
    public void onOperationDone(int result) {
        if(listener != null) {
            listener.onOperationDone(result);
        }
    }

    /**
     * Reported through listener.onEncodeInfo, the same method EncodeInfoTask results use, so the
     * listener cannot tell these two tasks apart.
     */
    @Override
    public void onEncodeCaps(int retCode, int channel, CFG_ENCODE_INFO cfg, EncodeConfig capsResult, ConfigResult optionResult) {
        if(listener != null) {
            listener.onEncodeInfo(retCode, cfg, capsResult, optionResult);
        }
    }

    /**
     * The list gathered by EncodeFullTask is passed on as the listener's channels argument.
     */
    @Override
    public void onEncodeFull(int retCode, int channel, CFG_ENCODE_INFO cfg, EncodeConfig capsResult, ConfigResult optionResult, ArrayList<String> channels) {
        if(listener != null) {
            listener.onEncodeFull(retCode, cfg, capsResult, optionResult, channels);
        }
    }

    @Override
    public void onEncodeInfo(int retCode, int channel, CFG_ENCODE_INFO cfg, EncodeConfig capsResult, ConfigResult optionResult) {
        if(listener != null) {
            listener.onEncodeInfo(retCode, cfg, capsResult, optionResult);
        }
    }

    public interface EncodeListener {
        void onOperationDone(int retCode);
        void onEncodeInfo(int retCode, CFG_ENCODE_INFO encodeInfo, EncodeConfig capsResult,
                          ConfigResult optionResult);
        void onSetEncodeDone(int ret);
        void onEncodeFull(int retCode, CFG_ENCODE_INFO encodeInfo, EncodeConfig capsResult,
                          ConfigResult optionResult, ArrayList<String> channels);
    }
}
