/*
 * Fills a list with the version entries for the given serial numbers on a background thread. It
 * passes the query's result code and that same list to the listener on the main thread.
 */
package com.cloud.buss.upgrade;

import android.os.AsyncTask;

import com.cloud.params.DeviceVersion;

import java.util.ArrayList;
import java.util.List;

/** Reads the versions of the given devices and the upgrades the cloud offers for them. */
public class QueryDeviceVersionTask extends AsyncTask<String, Integer, Integer> {
    private final List<String> snList;
    private final QueryDeviceVersionListener listener;
    /**
     * Filled in place by queryDeviceVersion and handed to the listener as this same list. It is
     * empty when the query added nothing.
     */
    private final List<DeviceVersion> versions = new ArrayList<DeviceVersion>();

    public interface QueryDeviceVersionListener {
        void onQueryDeviceVersionResult(int result, List<DeviceVersion> versions);
    }

    public QueryDeviceVersionTask(List<String> snList, QueryDeviceVersionListener listener) {
        this.snList = snList;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The params are ignored; the serial numbers come from the constructor.
        return UpGradeServer.instance().queryDeviceVersion(snList, versions);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onQueryDeviceVersionResult(result, versions);
        }
    }
}
