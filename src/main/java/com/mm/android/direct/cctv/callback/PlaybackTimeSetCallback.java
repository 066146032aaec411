package com.mm.android.direct.cctv.callback;

import java.util.Date;

/**
 * The playback time screen's texts and error message.
 */
public interface PlaybackTimeSetCallback {
    void updateStartTimeText(Date date);

    void updateEndTimeText(Date date);

    void showError(int messageId);
}
