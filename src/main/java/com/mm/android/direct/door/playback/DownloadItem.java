package com.mm.android.direct.door.playback;

import com.company.NetSDK.NET_TIME;

/**
 * A queued record search of one window: channel, time span and stream. Channel ids of 1000000 and
 * above are cloud channels.
 */
class DownloadItem {
    int winIndex;
    int chnId;
    NET_TIME start;
    NET_TIME end;
    int streamType;
    boolean netOnly;
}
