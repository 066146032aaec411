package com.mm.encode;

import java.util.List;

/**
 * What one stream of a channel can be set to: codecs, resolutions, bit rate range and frame
 * rate limit.
 */
public class EncodeStreamConfig {
    public List<String> encodeModes;
    public List<String> resolutions;
    public int minBitRate;
    public int maxBitRate;
    public int maxFrameRate;
}
