// Stands in for the device SDK: the USER_INFO_NEW structure, with the members its callers use.
package com.company.NetSDK;

public class USER_INFO_NEW {
    public char[] name = new char[128];
    public char[] passWord = new char[128];
    public int[] rights;
}
