/*
 * Reads encode capabilities from a device through INetSDK and writes channel-title and encode
 * settings back to it. getEncodeCaps is the main path: it reads the video standard, packs the
 * given encode config into a buffer for GetDevCaps, then fills stream index 0 of an EncodeConfig's
 * main and extra arrays through the private fill helpers. It fills codec names, sorted
 * resolutions, a frame-rate ceiling and a bit-rate range. The helpers share one capability struct
 * and may change the passed config, so their order matters.
 */
package com.mm.encode;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.mm.device.config2.ConfigHelper;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.encode.ConfigResult;
import com.mm.encode.EncodeConfig;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public class EncodeConfigurator {
    /**
     * Created lazily by getInstance with no locking; every caller shares the one instance, which
     * holds no other state.
     */
    private static EncodeConfigurator instance;

    public static EncodeConfigurator getInstance() {
        if (instance == null) {
            instance = new EncodeConfigurator();
        }
        return instance;
    }

    // Packs the encode config as JSON and asks the device for its encode capabilities
    private boolean queryEncodeCaps(NET_OUT_ENCODE_CFG_CAPS caps, Long loginId, int channel, CFG_ENCODE_INFO cfg) {
        // PacketData writes the packed config into a char buffer; each char is then narrowed to a
        // byte, keeping only its low 8 bits, and all 10240 bytes are sent whatever the packed
        // length.
        char[] temp = new char[10240];
        byte[] encodeBytes = new byte[10240];

        if (!INetSDK.PacketData("Encode", cfg, temp, 10240)) {
            return false;
        }

        for (int i = 0; i < 10240; i++) {
            encodeBytes[i] = (byte) temp[i];
        }

        NET_IN_ENCODE_CFG_CAPS encodeCapsIn = new NET_IN_ENCODE_CFG_CAPS();
        encodeCapsIn.nChannelId = channel;
        encodeCapsIn.nStreamType = 0;
        encodeCapsIn.pchEncodeJson = encodeBytes;
        return INetSDK.GetDevCaps(loginId, 2, encodeCapsIn, caps, 5000);
    }

    public int setChannelTitle(long loginId, int channel, String channelName) {
        PacketParam packetParams = new PacketParam();
        packetParams.channel = channel;
        packetParams.command = "ChannelTitle";

        AV_CFG_ChannelName channelNameConfig = new AV_CFG_ChannelName();
        // A fixed 64-byte array; the UTF-8 bytes are copied to its start and the remaining bytes
        // stay zero.
        byte[] nameBytes = new byte[64];

        try {
            byte[] temp = channelName.getBytes("utf-8");
            System.arraycopy(temp, 0, nameBytes, 0, temp.length);
            channelNameConfig.szName = nameBytes;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -1;
        }

        packetParams.config = channelNameConfig;
        SetConfigResult configResult = new SetConfigResult();

        // Returns 0 when the config helper reports success, else the error it left in
        // configResult; -1 is returned only from the encoding exception above.
        return ConfigHelper.getInstance().setNewDevConfig(loginId, packetParams, configResult)
                ? 0 : configResult.error;
    }

    /**
     * Runs getNewDevConfig for the channel's "Encode" config, with cfg as the request's config
     * object. Returns 0 on success, else request.error. The tasks call this before
     * getEncodeCaps, which reads cfg.
     */
    public int setEncodeInfo(long loginId, int channel, CFG_ENCODE_INFO cfg) {
        CallInfoParams params = new CallInfoParams();
        params.channel = channel;
        params.command = "Encode";

        CallRequest request = new CallRequest();
        request.data = cfg;

        return ConfigHelper.getInstance().getNewDevConfig(loginId, params, request)
                ? 0 : request.error;
    }

    /**
     * Only index 0 of the capability and stream arrays is used; the main and extra codec lists are
     * built independently, each from its own encode-mode mask.
     */
    private void fillEncodeMode(NET_OUT_ENCODE_CFG_CAPS caps, EncodeConfig config) {
        List<String> mainCodecs = EncodeOptions.getCodecNames(caps.stuMainFormatCaps[0].dwEncodeModeMask,
                caps.stuMainFormatCaps[0]);
        config.mainStreams[0].encodeModes = mainCodecs;

        List<String> extraCodecs = EncodeOptions.getCodecNames(caps.stuExtraFormatCaps[0].dwEncodeModeMask,
                caps.stuExtraFormatCaps[0]);
        config.extraStreams[0].encodeModes = extraCodecs;
    }

    /**
     * With fromInfo true the lists come from the device's per-compression resolution tables, keyed
     * by the compression each stream currently uses in cfg, and the masks are not read; with
     * fromInfo false they come from the two masks. Each list is sorted largest area first.
     */
    private void fillCodecLists(boolean fromInfo, int mainMask, int extraMask,
                                ConfigResult optionResult, CFG_ENCODE_INFO cfg,
                                NET_OUT_ENCODE_CFG_CAPS caps, EncodeConfig outConfig) {
        ResolutionComparator comparator = new ResolutionComparator();

        if (fromInfo) {
            int mainCompression = cfg.stuMainStream[0].stuVideoFormat.emCompression;
            NET_STREAM_CFG_CAPS mainCaps = caps.stuMainFormatCaps[0];
            outConfig.mainStreams[0].resolutions = EncodeOptions.getIndivResolutions(mainCompression, mainCaps);
            Collections.sort(outConfig.mainStreams[0].resolutions, comparator);

            int extraCompression = cfg.stuExtraStream[0].stuVideoFormat.emCompression;
            NET_STREAM_CFG_CAPS extraCaps = caps.stuExtraFormatCaps[0];
            outConfig.extraStreams[0].resolutions = EncodeOptions.getIndivResolutions(extraCompression, extraCaps);
            Collections.sort(outConfig.extraStreams[0].resolutions, comparator);
        } else {
            outConfig.mainStreams[0].resolutions = EncodeOptions.getResolutionNames(mainMask);
            Collections.sort(outConfig.mainStreams[0].resolutions, comparator);

            outConfig.extraStreams[0].resolutions = EncodeOptions.getResolutionNames(extraMask);
            Collections.sort(outConfig.extraStreams[0].resolutions, comparator);
        }
    }

    /**
     * If caps report both min and max bit-rate options as 0, the range is estimated by
     * computeBitRates. It uses the stream's current frame rate, twice that as the frame ceiling,
     * and its size and compression. If either bound is nonzero, both are copied from caps as they
     * are. For example, 25 fps at 1280x720 with a compression other than 5 estimates 1536 to
     * 10240.
     */
    private void fillBitRates(NET_OUT_ENCODE_CFG_CAPS caps, CFG_ENCODE_INFO cfg,
                              EncodeConfig outConfig) {
        if (caps.stuMainFormatCaps[0].nMinBitRateOptions == 0 && caps.stuMainFormatCaps[0].nMaxBitRateOptions == 0) {
            int frameRate = (int) cfg.stuMainStream[0].stuVideoFormat.nFrameRate;
            int[] bitRates = {0, 0};
            EncodeOptions.computeBitRates(frameRate, frameRate * 2,
                    cfg.stuMainStream[0].stuVideoFormat.nWidth, cfg.stuMainStream[0].stuVideoFormat.nHeight,
                    cfg.stuMainStream[0].stuVideoFormat.emCompression, bitRates);
            outConfig.mainStreams[0].minBitRate = bitRates[0];
            outConfig.mainStreams[0].maxBitRate = bitRates[1];
        } else {
            outConfig.mainStreams[0].minBitRate = caps.stuMainFormatCaps[0].nMinBitRateOptions;
            outConfig.mainStreams[0].maxBitRate = caps.stuMainFormatCaps[0].nMaxBitRateOptions;
        }

        if (caps.stuExtraFormatCaps[0].nMinBitRateOptions == 0 && caps.stuExtraFormatCaps[0].nMaxBitRateOptions == 0) {
            int frameRate = (int) cfg.stuExtraStream[0].stuVideoFormat.nFrameRate;
            int[] bitRates = {0, 0};
            EncodeOptions.computeBitRates(frameRate, frameRate * 2,
                    cfg.stuExtraStream[0].stuVideoFormat.nWidth, cfg.stuExtraStream[0].stuVideoFormat.nHeight,
                    cfg.stuExtraStream[0].stuVideoFormat.emCompression, bitRates);
            outConfig.extraStreams[0].minBitRate = bitRates[0];
            outConfig.extraStreams[0].maxBitRate = bitRates[1];
        } else {
            outConfig.extraStreams[0].minBitRate = caps.stuExtraFormatCaps[0].nMinBitRateOptions;
            outConfig.extraStreams[0].maxBitRate = caps.stuExtraFormatCaps[0].nMaxBitRateOptions;
        }
    }

    /**
     * Each stream's ceiling is nFPSMax if nonzero, else the per-resolution maximum found by the
     * stream's current width and height, else 25. A configured rate above the ceiling is lowered
     * in cfg itself; e.g. nFPSMax 0, a table entry of 30 and a configured 60 give a ceiling of 30
     * and set the rate to 30.
     */
    private void fillFrameRate(NET_OUT_ENCODE_CFG_CAPS caps, CFG_ENCODE_INFO cfg, EncodeConfig outConfig) {
        if (caps.stuMainFormatCaps[0].nFPSMax != 0) {
            outConfig.mainStreams[0].maxFrameRate = caps.stuMainFormatCaps[0].nFPSMax;
        } else {
            int resIndex = ResolutionFormatter.getResolutionIndex(
                    cfg.stuMainStream[0].stuVideoFormat.nWidth, cfg.stuMainStream[0].stuVideoFormat.nHeight);
            // A negative index skips the table lookup and falls through to 25, as does a zero
            // table entry.
            if (resIndex >= 0 && caps.stuMainFormatCaps[0].nResolutionFPSMax[resIndex] != 0) {
                outConfig.mainStreams[0].maxFrameRate = caps.stuMainFormatCaps[0].nResolutionFPSMax[resIndex];
            } else {
                outConfig.mainStreams[0].maxFrameRate = 25;
            }
        }

        if (cfg.stuMainStream[0].stuVideoFormat.nFrameRate > outConfig.mainStreams[0].maxFrameRate) {
            cfg.stuMainStream[0].stuVideoFormat.nFrameRate = outConfig.mainStreams[0].maxFrameRate;
        }

        if (caps.stuExtraFormatCaps[0].nFPSMax != 0) {
            outConfig.extraStreams[0].maxFrameRate = caps.stuExtraFormatCaps[0].nFPSMax;
        } else {
            int resIndex = ResolutionFormatter.getResolutionIndex(
                    cfg.stuExtraStream[0].stuVideoFormat.nWidth, cfg.stuExtraStream[0].stuVideoFormat.nHeight);
            if (resIndex >= 0 && caps.stuExtraFormatCaps[0].nResolutionFPSMax[resIndex] != 0) {
                outConfig.extraStreams[0].maxFrameRate = caps.stuExtraFormatCaps[0].nResolutionFPSMax[resIndex];
            } else {
                outConfig.extraStreams[0].maxFrameRate = 25;
            }
        }

        if (cfg.stuExtraStream[0].stuVideoFormat.nFrameRate > outConfig.extraStreams[0].maxFrameRate) {
            cfg.stuExtraStream[0].stuVideoFormat.nFrameRate = outConfig.extraStreams[0].maxFrameRate;
        }
    }

    /**
     * Fills outConfig and optionResult for one channel from the device's capabilities and the
     * config in cfg. Returns -1 on a null argument, a main stream with no encode modes or an empty
     * resolution list. Returns INetSDK.GetLastError() when either SDK query fails. A failure after
     * the first query can leave outConfig partly filled.
     */
    public int getEncodeCaps(long loginId, int channel, ConfigResult optionResult,
                             CFG_ENCODE_INFO cfg, EncodeConfig outConfig) {
        if (optionResult == null || cfg == null) {
            return -1;
        }

        if (outConfig == null) {
            return -1;
        }

        SDKDEV_SYSTEM_ATTR_CFG[] systemAttrConfig = new SDKDEV_SYSTEM_ATTR_CFG[]{new SDKDEV_SYSTEM_ATTR_CFG()};
        if (!INetSDK.GetDevConfig(loginId, 1, 0, systemAttrConfig, null, 5000)) {
            return INetSDK.GetLastError();
        }
        // The video standard is stored before the capability query, so it is set even when later
        // steps fail.
        optionResult.setVideoStandard(systemAttrConfig[0].byVideoStandard);

        NET_OUT_ENCODE_CFG_CAPS caps = new NET_OUT_ENCODE_CFG_CAPS();
        if (!queryEncodeCaps(caps, loginId, channel, cfg)) {
            return INetSDK.GetLastError();
        }

        // Only the main stream's mask is checked; an extra stream with mask 0 still passes and
        // gets an empty codec list.
        if (caps.stuMainFormatCaps[0].dwEncodeModeMask == 0) {
            return -1;
        }

        fillEncodeMode(caps, outConfig);

        // fromInfo is fixed to true here, so the zero masks below are not read.
        boolean fromInfo = true;
        int mainMask = 0;
        int extraMask = 0;
        fillCodecLists(fromInfo, mainMask, extraMask, optionResult, cfg, caps, outConfig);

        if (outConfig.extraStreams[0].resolutions.size() == 0) {
            return -1;
        }

        if (outConfig.mainStreams[0].resolutions.size() == 0) {
            return -1;
        }

        // Must run before fillBitRates: it may lower cfg's frame rates, and the bit-rate estimate
        // reads the lowered values.
        fillFrameRate(caps, cfg, outConfig);
        fillBitRates(caps, cfg, outConfig);

        return 0;
    }

    /**
     * Sets each stream's I-frame interval to twice its frame rate, truncated (25 fps gives 50),
     * then writes the whole encode config back. Unlike setChannelTitle, a failed write returns
     * INetSDK.GetLastError() rather than the helper's result error.
     */
    public int setIFrameInterval(long loginId, int channel, CFG_ENCODE_INFO cfg) {
        if (cfg == null) {
            return -1;
        }

        cfg.stuMainStream[0].stuVideoFormat.nIFrameInterval =
                (int) (cfg.stuMainStream[0].stuVideoFormat.nFrameRate * 2.0f);
        cfg.stuExtraStream[0].stuVideoFormat.nIFrameInterval =
                (int) (cfg.stuExtraStream[0].stuVideoFormat.nFrameRate * 2.0f);

        PacketParam packetParam = new PacketParam();
        packetParam.channel = channel;
        packetParam.command = "Encode";
        packetParam.config = cfg;

        SetConfigResult result = new SetConfigResult();
        boolean ok = ConfigHelper.getInstance().setNewDevConfig(loginId, packetParam, result);
        return ok ? 0 : INetSDK.GetLastError();
    }
}
