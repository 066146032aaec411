// Stands in for the device SDK: the USER_INFO_NEW structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class USER_INFO_NEW implements Serializable {
    public char[] name = new char[128];
    public char[] passWord = new char[128];
    public int[] rights;
}
