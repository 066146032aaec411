// Stands in for the device SDK: the NET_RECORDFILE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_RECORDFILE_INFO implements Serializable {
    public int ch;
    public int size;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public byte nRecordFileType;
}
