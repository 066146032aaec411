// Stands in for the device SDK: the SDK_IN_DOWNLOAD_REMOTE_FILE structure, with the members its callers use.
package com.company.NetSDK;

public class SDK_IN_DOWNLOAD_REMOTE_FILE {
    public String pszFileName;
    public String pszFileDst;
}
