/*
 * Downloads one remote file from a logged-in device through the network SDK into a local snapshot
 * folder and reports the outcome to a DownloadListener. The constructor works out the local path
 * and makes sure its folder exists. doTask, given the login handle, creates the local file and
 * runs the download, deleting the file if the download fails. onPostExecute hands the code, local
 * path and remote name to the listener, where 0 means success.
 */
package com.mm.logic.login.download;

import android.os.Environment;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_IN_DOWNLOAD_REMOTE_FILE;
import com.company.NetSDK.SDK_OUT_DOWNLOAD_REMOTE_FILE;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

import java.io.File;

public class RemoteFileDownloadTask extends AsyncLoginTask {
    private DownloadListener listener;
    private final String snapshotDir = Environment.getExternalStorageDirectory()
            .getPath() + "/snapshot/perimeter/";
    private String remoteFileName;

    private String localPath;

    public RemoteFileDownloadTask(DeviceInfo device, String src, DownloadListener task) {
        remoteFileName = src;
        listener = task;
        mLoginDevice = device;
        // localPath is the folder plus the last '/' segment of src with every ".jpg" removed, e.g.
        // "/pics/front/img01.jpg" splits into 4 parts, index 3 is "img01.jpg", so the file is
        // saved as snapshotDir + "img01".
        String[] sn = src.split("/");

        localPath = snapshotDir +
                remoteFileName.split("/")[sn.length - 1].replace(".jpg", "");
        File dir = new File(snapshotDir);
        // mkdirs also creates any missing parent directories, such as "snapshot".
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    protected void deliverResult(Integer result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onDownloadFinished(result, localPath, remoteFileName);
        }
    }

    @Override
    protected Integer doTask(LoginHandle LoginHandle, String... str) {
        SDK_IN_DOWNLOAD_REMOTE_FILE deReq = new SDK_IN_DOWNLOAD_REMOTE_FILE();
        deReq.pszFileDst = new String(localPath);
        deReq.pszFileName = new String(remoteFileName);

        File downloadImage = new File(localPath);
        // The target file is created empty before the download; if creating it fails, the
        // exception is printed and the download still runs.
        if (!downloadImage.exists()) {
            try {
                downloadImage.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SDK_OUT_DOWNLOAD_REMOTE_FILE deRes = new SDK_OUT_DOWNLOAD_REMOTE_FILE();
        boolean bRet = INetSDK.DownloadRemoteFile(LoginHandle.handle, deReq, deRes,
                20000);

        // Success is 0 here, unlike the 20000 the access tasks use; on failure the local file is
        // deleted and the SDK's last error is returned.
        int err = 0;
        if (!bRet) {
            File downloadImage1 = new File(localPath);
            downloadImage1.delete();
            err = INetSDK.GetLastError();
        }

        return err;
    }

    /**
     * Receives the error code, the local file path and the remote file name.
     */
    public interface DownloadListener {
        void onDownloadFinished(int nError, String cachePath, String webPath);
    }

    @Override
    protected void onPostExecute(Object errorCode) {
        deliverResult((Integer) errorCode);
    }
}
