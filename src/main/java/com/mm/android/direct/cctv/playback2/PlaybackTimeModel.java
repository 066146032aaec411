/*
 * Holds the start and end of a playback time range and keeps two listeners in step with them.
 * windowListener shows the chosen times and any error, while segmentListener opens and closes the
 * calendar and time pickers. Choosing a date with updateStartTime or updateEndTime opens the time
 * picker. applyStartTime or applyEndTime then stores the final value and closes the picker.
 */
package com.mm.android.direct.cctv.playback2;

import com.mm.android.direct.cctv.callback.PlaybackCallback;
import com.mm.android.direct.cctv.callback.PlaybackTimeCallback;
import com.mm.android.direct.cctv.callback.PlaybackTimeSetCallback;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.DateUtils;

import java.util.Date;

public class PlaybackTimeModel {

    private Date startTime;
    private Date endTime;

    private PlaybackTimeSetCallback windowListener;
    private PlaybackTimeCallback segmentListener;
    private PlaybackCallback playerListener;

    public PlaybackTimeModel() {
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * A which of 1 opens the calendar for the start time; any other value opens it for the end
     * time.
     */
    public void dispatchTime(int which) {
        if (null != segmentListener) {
            if (which == 1) {
                segmentListener.showCalendarForStart(startTime);
            } else {
                segmentListener.showCalendarForEnd(endTime);
            }
        }
    }

    public void setPlayerListener(PlaybackCallback playerListener) {
        this.playerListener = playerListener;
    }

    public void setSegmentListener(PlaybackTimeCallback segmentListener) {
        this.segmentListener = segmentListener;
    }

    public void setWindowListener(PlaybackTimeSetCallback windowListener) {
        this.windowListener = windowListener;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void applyStartTime(Date time, String str) {
        startTime = DateUtils.normalize(time);
        if (null != windowListener) {
            windowListener.updateStartTimeText(startTime);
        }
        if (null != segmentListener) {
            segmentListener.dismissTimePicker();
        }
    }

    /**
     * First checks that start is before end, then checks the span. The limit is 600 seconds when
     * mode is "playpitcure" and three days (259200 seconds) otherwise. For example, an 11-minute
     * span in that mode gives 660 seconds and fails. Both times must already be set. On failure
     * the message id goes to windowListener and false is returned.
     */
    public boolean validate(String mode) {
        int errorMessageId = 0;
        boolean isPic = "playpitcure".equals(mode);
        if (startTime.compareTo(endTime) >= 0) {
            errorMessageId = R.string.playback_time_invalid;
        } else if (isPic) {
            if ((endTime.getTime() - startTime.getTime()) / 1000 > 10 * 60) {
                errorMessageId = R.string.pb_picture_time_invalid;
            }
        } else if (!isPic && (endTime.getTime() - startTime.getTime()) / 1000 > 3 * 24 * 60 * 60) {
            errorMessageId = R.string.playback_time_too_long;
        }
        if (errorMessageId == 0) {
            return true;
        } else {
            if (windowListener != null) windowListener.showError(errorMessageId);
            return false;
        }
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void applyEndTime(Date selectedDate, String tag) {
        endTime = DateUtils.normalize(selectedDate);
        if (null != windowListener) {
            windowListener.updateEndTimeText(endTime);
        }
        if (null != segmentListener) {
            segmentListener.dismissTimePicker();
        }
    }

    public void updateStartTime(Date time) {
        startTime = DateUtils.normalize(time);
        if (null != windowListener) {
            windowListener.updateStartTimeText(startTime);
        }
        if (null != segmentListener) {
            segmentListener.showTimePickerForStart(startTime);
            segmentListener.dismissCalendar();
        }
    }

    /**
     * Unlike updateStartTime, this does not store the time; endTime changes only through
     * applyEndTime or setEndTime.
     */
    public void updateEndTime(Date time) {
        if (null != segmentListener) {
            segmentListener.showTimePickerForEnd(DateUtils.normalize(time));
            segmentListener.dismissCalendar();
        }
    }

}
