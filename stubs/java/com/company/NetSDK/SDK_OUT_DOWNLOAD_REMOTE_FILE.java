// Stands in for the device SDK: the SDK_OUT_DOWNLOAD_REMOTE_FILE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_OUT_DOWNLOAD_REMOTE_FILE implements Serializable {
}
