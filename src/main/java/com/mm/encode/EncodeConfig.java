package com.mm.encode;

/**
 * The encode options of a channel's main and extra streams; element 0 is the one filled.
 */
public class EncodeConfig {
    public EncodeStreamConfig[] mainStreams = {new EncodeStreamConfig()};
    public EncodeStreamConfig[] extraStreams = {new EncodeStreamConfig()};
}
