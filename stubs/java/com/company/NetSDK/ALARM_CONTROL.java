// Stands in for the device SDK: the ALARM_CONTROL structure, with the members its callers use.
package com.company.NetSDK;

public class ALARM_CONTROL {
}
