package com.cloud.buss.upgrade;

import android.os.AsyncTask;

/**
 * Asks the cloud how far a device's upgrade is. The listener gets 20000 with the status and
 * percent, or -1 when the cloud gave no answer.
 */
public class QueryUpgradeProgressTask extends AsyncTask<String, Integer, Integer> {
    private final QueryProgressListener listener;
    private final String sn;
    private String[] progress;

    public interface QueryProgressListener {
        void QueryProgressResult(int result, String serial, String status, String percent);
    }

    public QueryUpgradeProgressTask(QueryProgressListener listener, String sn) {
        this.listener = listener;
        this.sn = sn;
    }

    @Override
    protected Integer doInBackground(String... params) {
        progress = UpGradeModule.instance().queryUpgradeStatus(sn);
        return progress == null || progress[0] == null ? -1 : 20000;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.QueryProgressResult(result, sn, result == 20000 ? progress[0] : null, result == 20000 ? progress[1] : null);
        }
    }
}
