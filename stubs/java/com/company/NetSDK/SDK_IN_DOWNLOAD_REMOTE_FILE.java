// Stands in for the device SDK: the SDK_IN_DOWNLOAD_REMOTE_FILE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_DOWNLOAD_REMOTE_FILE implements Serializable {
    public String pszFileName;
    public String pszFileDst;
}
