/*
 * One shared instance, with both methods locked on it. getChannels returns a copy, so a caller can
 * read or change the result without touching the record.
 */
package com.mm.android.direct.gdmssphone;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels opened in live preview, most recent first (each once, at most 16).
 */
public class PreviewChannelRecorder {
    private static final int MAX = 16;
    private static final PreviewChannelRecorder INSTANCE = new PreviewChannelRecorder();
    private final List<Integer> channels = new ArrayList<>();

    public static PreviewChannelRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(Integer channelId) {
        // Takes the Integer, so remove(Object) drops the value rather than an index, which keeps
        // each channel once; recording 5 on [3, 5, 7] gives [5, 3, 7].
        channels.remove(channelId);
        channels.add(0, channelId);
        if (channels.size() > MAX) {
            // Only one entry can be over the limit, so dropping the seventeenth keeps 16.
            channels.remove(MAX);
        }
    }

    public synchronized List<Integer> getChannels() {
        return new ArrayList<>(channels);
    }
}
