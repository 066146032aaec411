/*
 * A process-wide singleton between the encode screens and EncodeController. Every request first
 * registers this manager as the controller's listener. The callbacks store the returned config,
 * caps and video standard, then pass them on to the one EncodeConfigListener. The setters edit the
 * first main or extra stream entry of encodeInfo in place, so a query callback must have filled it
 * before any setter is called. Saving is a chain: saveConfig starts startGetCaps, and
 * onSetEncodeDone either ends the save or goes on with startSetTitle, whose completion arrives in
 * onOperationDone.
 */
package com.mm.android.direct.cctv.remoteconfig.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.encode.ConfigResult;
import com.mm.encode.EncodeConfig;
import com.mm.device.DeviceInfo;
import com.mm.encode.EncodeController;
import com.mm.encode.EncodeOptions;
import com.mm.encode.ResolutionFormatter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the encode config of the channel being edited. Reads go through EncodeController; option
 * changes that alter what the device allows (codec, resolution, frame rate) ask the device again
 * for its limits, the rest only change the held config until saveConfig writes it and the channel
 * title.
 */
public class ChannelConfigManager implements EncodeController.EncodeListener {
    /**
     * One shared instance, so the listener, held config and saving state carry over between
     * screens. release clears only the config.
     */
    private static ChannelConfigManager instance;
    /**
     * Only one listener is kept: setting a new one replaces the old one, and results are dropped
     * while it is null.
     */
    private EncodeConfigListener listener;
    private CFG_ENCODE_INFO encodeInfo;
    private EncodeConfig encodeConfig;
    /**
     * Stored by saveConfig because onSetEncodeDone needs them to write the channel title once the
     * encode write succeeds.
     */
    private DeviceInfo savingDevice;
    private int savingChannel;
    private String savingName;
    /**
     * Taken from optionResult.streamType in each query callback and used by setResolution to size
     * named resolutions.
     */
    private int videoStandard;

    public static synchronized ChannelConfigManager getInstance() {
        if (instance == null) {
            instance = new ChannelConfigManager();
        }
        return instance;
    }

    public void setListener(EncodeConfigListener listener) {
        this.listener = listener;
    }

    public CFG_ENCODE_INFO getEncodeInfo() {
        return encodeInfo;
    }

    public EncodeConfig getEncodeConfig() {
        return encodeConfig;
    }

    /**
     * After release, encodeInfo stays null until the next query callback, so the setters need a
     * new query first.
     */
    public void release() {
        encodeInfo = null;
        encodeConfig = null;
    }

    /**
     * Reads the channel's config together with the device's channel names.
     */
    public void queryEncodeInfo(DeviceInfo device, int channel) {
        // The controller takes its listener through setListener, so this manager registers again
        // before every request it starts.
        EncodeController.getInstance().setListener(this);
        EncodeController.getInstance().startGetFull(device, channel);
    }

    public void loadEncodeConfig(DeviceInfo device, int channel) {
        EncodeController.getInstance().setListener(this);
        EncodeController.getInstance().startGetInfo(device, channel);
    }

    private CFG_VIDEOENC_OPT stream(boolean mainStream) {
        // Only index 0 of each stream array is edited; the other entries keep the values the
        // device sent.
        return mainStream ? encodeInfo.stuMainStream[0] : encodeInfo.stuExtraStream[0];
    }

    public void setBitrate(boolean mainStream, int bitrate) {
        stream(mainStream).stuVideoFormat.nBitRate = bitrate;
    }

    public void setBitrateControl(boolean mainStream, int index) {
        stream(mainStream).stuVideoFormat.emBitRateControl = index;
    }

    /**
     * index is a position in the quality list; the device counts qualities from 1.
     */
    public void setQuality(boolean mainStream, int index) {
        // Example: the third entry in the list, index 2, is stored as 3.
        stream(mainStream).stuVideoFormat.emImageQuality = index + 1;
    }

    public void setVideoEnable(boolean mainStream, boolean enabled) {
        stream(mainStream).bVideoEnable = enabled;
    }

    public void setAudioEnable(boolean mainStream, boolean enabled) {
        stream(mainStream).bAudioEnable = enabled;
    }

    /**
     * mode is a codec name, or an H.264 profile name, which selects H.264 with that profile.
     */
    public void setEncodeMode(DeviceInfo device, int channel, boolean mainStream, String mode) {
        CFG_VIDEOENC_OPT opt = stream(mainStream);
        // indexOf gives -1 for a name that is not in a list, so a mode found in neither list
        // leaves the codec unchanged but still asks again for caps.
        int codec = Arrays.asList(EncodeOptions.CODEC_NAMES).indexOf(mode);
        int profile = Arrays.asList(EncodeOptions.H264_PROFILE_NAMES).indexOf(mode);
        // A name in both lists is handled as a profile when a profile is already enabled;
        // otherwise a codec name sets only emCompression. Example: a profile name at index 1 sets
        // the codec to H.264 and emProfile to 2.
        if (codec >= 0 && !(profile >= 0 && opt.stuVideoFormat.abProfile)) {
            opt.stuVideoFormat.emCompression = codec;
        } else if (profile >= 0) {
            opt.stuVideoFormat.emCompression = Arrays.asList(EncodeOptions.CODEC_NAMES).indexOf("H.264");
            opt.stuVideoFormat.abProfile = true;
            opt.stuVideoFormat.emProfile = profile + 1;
        }
        requestCaps(device, channel);
    }

    /**
     * resolution holds a name of the resolution list, sized by the device's video standard, or the
     * size as "width*height".
     */
    public void setResolution(DeviceInfo device, int channel, boolean mainStream, String resolution) {
        int[] size = ResolutionFormatter.parseResolution(resolution, videoStandard);
        // A width of 0 from the parser leaves the stored size unchanged, but caps are still asked
        // for again.
        if (size[0] != 0) {
            stream(mainStream).stuVideoFormat.nWidth = size[0];
            stream(mainStream).stuVideoFormat.nHeight = size[1];
        }
        requestCaps(device, channel);
    }

    public void setFramerate(DeviceInfo device, int channel, boolean mainStream, int frameRate) {
        stream(mainStream).stuVideoFormat.nFrameRate = frameRate;
        requestCaps(device, channel);
    }

    private void requestCaps(DeviceInfo device, int channel) {
        EncodeController.getInstance().setListener(this);
        // The whole edited encodeInfo is passed in, so the device is asked about the new
        // combination of options.
        EncodeController.getInstance().startGetCapsAll(device, channel, encodeInfo);
    }

    /**
     * Writes info to the device, then the channel name unless name is null; onSaveResult gets the first failure or 0.
     */
    public void saveConfig(DeviceInfo device, int channel, String name, CFG_ENCODE_INFO info) {
        savingDevice = device;
        savingChannel = channel;
        savingName = name;
        // The config being saved replaces the held one, so the title write and any later edits use
        // it.
        encodeInfo = info;
        EncodeController.getInstance().setListener(this);
        EncodeController.getInstance().startGetCaps(device, channel, info);
    }

    @Override
    public void onSetEncodeDone(int ret) {
        // A failed encode write, or a null name, ends the save here with that code. Otherwise the
        // title write follows, and its result reaches the listener through onOperationDone.
        if (ret != 0 || savingName == null) {
            onOperationDone(ret);
            return;
        }
        EncodeController.getInstance().startSetTitle(savingDevice, savingChannel, encodeInfo, savingName);
    }

    @Override
    public void onOperationDone(int retCode) {
        if (listener != null) {
            listener.onSaveResult(retCode);
        }
    }

    @Override
    public void onEncodeInfo(int retCode, CFG_ENCODE_INFO info, EncodeConfig capsResult, ConfigResult optionResult) {
        encodeInfo = info;
        encodeConfig = capsResult;
        videoStandard = optionResult.streamType;
        if (listener != null) {
            listener.onEncodeInfoReceived(retCode, info, capsResult, optionResult);
        }
    }

    @Override
    public void onEncodeFull(int retCode, CFG_ENCODE_INFO info, EncodeConfig capsResult, ConfigResult optionResult,
                             ArrayList<String> channels) {
        encodeInfo = info;
        encodeConfig = capsResult;
        videoStandard = optionResult.streamType;
        if (listener != null) {
            listener.onEncodeInfoListReceived(retCode, info, capsResult, optionResult, channels);
        }
    }

    public interface EncodeConfigListener {
        void onEncodeInfoReceived(int result, CFG_ENCODE_INFO info, EncodeConfig config, ConfigResult configResult);

        void onEncodeInfoListReceived(int result, CFG_ENCODE_INFO info, EncodeConfig config, ConfigResult configResult,
                                      ArrayList<String> channelNames);

        void onSaveResult(int error);

        void onEventReceived(int eventId);
    }
}
