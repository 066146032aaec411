/*
 * Runs two queries one after the other on a background thread for a single device. First it asks
 * UpGradeServer for the version info and keeps the first entry, then it asks UpGradeModule for the
 * upgrade status and percent. Only the version query's code is reported. The status query's
 * outcome shows only as null status and percent when it returns no array.
 */
package com.cloud.buss.upgrade;

import android.os.AsyncTask;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.params.DeviceVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads a device's version with the upgrade on offer, and its upgrade state. The listener gets
 * the version query's result, the status and percent (null when unknown) and the version.
 */
public class QueryDeviceStatusTask extends AsyncTask<String, Integer, Integer> {
    private final DeviceEntity entity;
    private final QueryDeviceStatueListener listener;
    /**
     * Holds [0] the status and [1] the percent as UpGradeModule returns them; it is null when no
     * answer came back.
     */
    private String[] progress;
    private DeviceVersion version;

    public interface QueryDeviceStatueListener {
        void onQueryDeviceStatueResult(int result, String upgradeStatus, String upgradePercent, DeviceVersion deviceVersion);
    }

    public QueryDeviceStatusTask(DeviceEntity entity, QueryDeviceStatueListener listener) {
        this.entity = entity;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        List<DeviceVersion> versions = new ArrayList<DeviceVersion>();
        // The one-element list asks about this device only. The call fills versions in place and
        // returns the code that is reported later.
        int result = UpGradeServer.instance().queryDeviceVersion(Collections.singletonList(entity.getSN()), versions);
        // If no version comes back, version stays null and the listener gets null for it.
        if (!versions.isEmpty()) {
            version = versions.get(0);
        }
        // Runs whatever the version query returned, so a failed version query can still come with
        // a status.
        progress = UpGradeModule.instance().queryUpgradeStatus(entity.getSN());
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            // A null array gives null for both status and percent. A non-null array is read at
            // index 1 as well, so it needs at least two elements.
            listener.onQueryDeviceStatueResult(result, progress == null ? null : progress[0],
                    progress == null ? null : progress[1], version);
        }
    }
}
