// Stands in for the device SDK: the OPR_RIGHT_NEW structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class OPR_RIGHT_NEW implements Serializable {
    public int dwID;
    public char[] name = new char[32];
}
