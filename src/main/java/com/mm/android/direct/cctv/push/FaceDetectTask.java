/*
 * Works on a device session that AsyncLoginTask logs in. The constructor fixes three remote and
 * three local paths. doTask fetches each missing picture with the device SDK and keeps one code
 * per picture. onPostExecute then passes those codes and the local paths to the listener.
 */
package com.mm.android.direct.cctv.push;

import android.os.Environment;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_IN_DOWNLOAD_REMOTE_FILE;
import com.company.NetSDK.SDK_OUT_DOWNLOAD_REMOTE_FILE;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

import java.io.File;

/**
 * Downloads the three pictures of a face comparison alarm (the capture, the matched database face
 * and the original scene) into snapshot/faceComparision, named by alarm time and record id. A
 * picture already there is not downloaded again.
 */
public class FaceDetectTask extends AsyncLoginTask {
    private final String[] remotePaths;
    private final String[] localPaths = new String[3];
    /**
     * Per picture: -1 until tried, and it stays -1 when no remote path was given. Otherwise it
     * becomes 0 when the file exists or downloads, or the SDK's last error.
     */
    private final int[] results = {-1, -1, -1};
    private final FaceResultListener listener;

    public FaceDetectTask(DeviceInfo deviceInfo, int recordId, String capturePath, String matchedPath,
                          String originalPath, String time, FaceResultListener listener) {
        this.mLoginDevice = deviceInfo;
        this.listener = listener;
        this.remotePaths = new String[]{capturePath, matchedPath, originalPath};
        // Removes spaces, colons and dashes from the time and appends the record id. For example,
        // time "12:30:05" with record id 7 gives "1230057", then "capture.jpg" and the other
        // suffixes.
        String prefix = Environment.getExternalStorageDirectory().getPath() + "/snapshot/faceComparision/"
                + time.replace(" ", "").replace(":", "").replace("-", "") + recordId;
        localPaths[0] = prefix + "capture.jpg";
        localPaths[1] = prefix + "dataBase.jpg";
        localPaths[2] = prefix + "oriCap.jpg";
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        for (int i = 0; i < 3; i++) {
            // A null, empty or literal "null" path means the alarm has no such picture; its code
            // stays -1.
            if (remotePaths[i] == null || "".equals(remotePaths[i]) || "null".equals(remotePaths[i])) {
                continue;
            }
            File local = new File(localPaths[i]);
            // An existing file counts as ready without a device call, so a repeat run fetches only
            // what is missing.
            if (local.exists()) {
                results[i] = 0;
                continue;
            }
            // Creates the target folders before the SDK writes; the mkdirs result is not checked.
            local.getParentFile().mkdirs();
            SDK_IN_DOWNLOAD_REMOTE_FILE in = new SDK_IN_DOWNLOAD_REMOTE_FILE();
            in.pszFileName = remotePaths[i];
            in.pszFileDst = localPaths[i];
            // A true return from the SDK becomes 0, and false becomes INetSDK.GetLastError() read
            // straight after the call.
            results[i] = INetSDK.DownloadRemoteFile(loginHandle.handle, in, new SDK_OUT_DOWNLOAD_REMOTE_FILE(), 20000)
                    ? 0 : INetSDK.GetLastError();
        }
        // The task's own result is always 0; the outcome travels per picture in results.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onFaceResult(results[0], results[1], results[2], localPaths[0], localPaths[1], localPaths[2]);
        }
    }

    public interface FaceResultListener {
        /**
         * Each ready value is 0 when that picture is on the phone.
         */
        void onFaceResult(int isCaptureReady, int isMatchReady, int isOriginalReady, String capturePath,
                          String matchedPath, String originalPath);
    }
}
