// Stands in for the device SDK: the NET_AREA_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class NET_AREA_INFO {
}
