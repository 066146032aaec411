package com.mm.common.util;

/**
 * Stream type numbering. Live view counts 0 for the main stream and 1 for the sub stream; record
 * searches and playback count 1 for main and 2 for sub.
 */
public class StreamUtils {
    private StreamUtils() {
    }

    /** The live stream for a stream choice: 0 picks the main stream, anything else the sub stream. */
    public static int toStreamType(int choice) {
        return choice == 0 ? 0 : 1;
    }

    /** The playback stream matching a live stream. */
    public static int fromStreamType(int liveStreamType) {
        return liveStreamType + 1;
    }

    /** The other playback stream: main for sub, sub for main. */
    public static int getOtherStreamType(int playbackStreamType) {
        return playbackStreamType == 1 ? 2 : 1;
    }
}
